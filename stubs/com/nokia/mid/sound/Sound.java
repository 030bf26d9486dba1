package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's UI API Sound, the phone's tone player, which no registry serves. It keeps
 * the tune and gain it is given and its playing or stopped state, and tells its listener of each
 * change. It makes no noise.
 */
public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;

	byte[] data;
	int gain;
	public int state = SOUND_STOPPED;
	private SoundListener listener;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
	}

	public void setSoundListener(SoundListener listener) {
		this.listener = listener;
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void play(int loops) {
		setState(SOUND_PLAYING);
	}

	public void stop() {
		setState(SOUND_STOPPED);
	}

	private void setState(int state) {
		this.state = state;
		if (listener != null)
			listener.soundStateChanged(this, state);
	}
}
