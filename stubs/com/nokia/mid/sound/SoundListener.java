package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's UI API SoundListener, which no registry serves: told of each state change
 * of a Sound.
 */
public interface SoundListener {

	void soundStateChanged(Sound sound, int state);
}
