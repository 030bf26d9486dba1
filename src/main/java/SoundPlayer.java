/*
 * Holds a fixed set of tone sounds and plays or stops them by index. The constructor decodes the
 * hex strings in loadSoundData into the shared static soundData table, then initSounds builds one
 * Sound per entry, so an index into soundData is also an index into sounds. playSound and
 * stopSound act only on those prebuilt objects and swallow any Exception, so a failed load or a
 * bad index gives silence rather than an error.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public final class SoundPlayer implements SoundListener {
	public boolean enabled = false;
	private Sound[] sounds;
	public static byte[][] soundData;

	public SoundPlayer() {
		// enabled is set before loading, so it stays true even when initSounds fails and its
		// exception is dropped below.
		enabled = true;

		try {
			initSounds();
		} catch (Exception e) {
		}
	}

	/**
	 * index picks the tune in soundData; gain is passed to setGain and loops to play().
	 */
	public final void playSound(int index, int gain, int format, int loops) {
		if (enabled)
			try {
				// Other formats are ignored, matching the tone format every entry was built with.
				if (format == Sound.FORMAT_TONE) {
					sounds[index].setGain(gain);
					sounds[index].play(loops);
				}
			} catch (Exception exception) {
			}
	}

	public final void soundStateChanged(Sound sound, int state) {
	}

	public final void stopSound(int index, int state) {
		try {
			// state comes from the caller, not from the Sound, so stop runs only when the caller
			// passes SOUND_PLAYING.
			if (state == Sound.SOUND_PLAYING)
				sounds[index].stop();
		} catch (Exception exception) {
		}
	}

	private void initSounds() {
		loadSoundData();
		sounds = new Sound[soundData.length];
		for (int i = 0; i < soundData.length; i++) {
			sounds[i] = new Sound(soundData[i], Sound.FORMAT_TONE);
			// Callbacks arrive in soundStateChanged, which ignores them.
			sounds[i].setSoundListener(this);
			sounds[i].init(soundData[i], Sound.FORMAT_TONE);
		}
	}

	private static byte[] hexToBytes(String hex) throws Exception {
		if ((hex.length() % 2) != 0) {
			throw new Exception("Must be an even number of hex digits");
		}

		byte[] bytes = new byte[hex.length() / 2];

		for (int i = 0; i < bytes.length; i++) {
			String hexPair = hex.substring(i * 2, i * 2 + 2);
			// Integer.parseInt accepts a leading minus sign, so a pair such as "-1" would
			// otherwise decode to -1.
			if (hexPair.charAt(0) == '-') {
				throw new Exception("Invalid hex digit: " + hexPair.charAt(0));
			}
			int value;
			try {
				value = Integer.parseInt(hexPair, 16);
			} catch (NumberFormatException e) {
				throw new Exception("Invalid hex digits: " + hexPair);
			}
			// The cast keeps the low 8 bits, so "4A" gives 74 and "FF" gives 255, stored as -1.
			bytes[i] = (byte) value;
		}

		return bytes;
	}

	private static void loadSoundData() {
		try {
			byte[] data0 = hexToBytes("024A3A7125B9D1C9BD91D58DD1A5BDB80400451ACAE6A04285584286205586A06A05584206205606A04205284205586A242851856042056042056042052042046042055000");
			byte[] data1 = hexToBytes("024A3A611D85B5953DD995C80400231ECAE6906D06906105D06104D24186106906105D0610610000");
			byte[] data2 = hexToBytes("024A3A5915B991A5B99C04005D1ECAEA28C4906289912410A290490610828A412418420A2904906108289B0A309B0BB0CA12408A290490610828A412418420A29000");
			byte[] data3 = hexToBytes("024A3A594D95B1958DD004000D1ECAE6606205A000");
			byte[] data4 = hexToBytes("024A3A5515B9D195C80400131CCAEA2F03102D02F02F0000");
			byte[] data5 = hexToBytes("024A3A5135BDD99404000B1ACAE520560000");
			byte[] data6 = hexToBytes("024A3A5109BDBDB404000D28CAE6606606E000");
			byte[] data7 = hexToBytes("024A3A615DA5B93195D995B00400351CCAE6E04286E84205A8428A290490A28B5124204286E86E04285A84205A84206DA000");
			byte[] data8 = hexToBytes("024A3A4D09D5E404000F20CAE5A05A0560620000");
			byte[] data9 = hexToBytes("024A3A654DD185C9D11D85B59404003118CAEA2B03302B0490828D408C12420420A290290490828A41241000");
			byte[] data10 = hexToBytes("024A3A5515B9D195C804000D1CCAE5204E045800");
			byte[] data11 = hexToBytes("024A3A5D15E1C1B1BD919404000B20CAE6205E0000");

			// Array position is the index passed to playSound and stopSound: data0 is index 0 and
			// data11 is index 11.
			soundData = new byte[][] { data0, data1, data2, data3, data4, data5, data6, data7, data8, data9, data10,
					data11 };

		} catch (Exception exception) {
			// An odd-length or non-hex string lands here, and soundData is not assigned.
			System.out.println("Sound not supported");
		}
	}
}
