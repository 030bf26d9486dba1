/*
 * Stores and reloads one score record in the MIDP record store "RoboWars Score". The record holds
 * a score, four pairs of top-score ints and column 2 of seven stats rows, written as 1 + 8 + 7 =
 * 16 ints (64 bytes). The constructor reads the first enumerated record and leaves the defaults
 * and empty set to true when anything fails. save replaces the fields, deletes the old record and
 * appends a new one, so read and write order must stay identical.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class HighScores {

	// Main High Score Var
	public boolean empty;
	public int score;
	public int[][] topScores;
	public int[][] stats;

	public HighScores() {
		// HighScores Var
		empty = true;
		// -1 is the "no score" marker that isEmpty checks.
		score = -1;
		topScores = new int[4][2];
		// Only column 2 of each stats row is persisted; columns 0 and 1 start at zero.
		stats = new int[7][3];

		RecordStore rs = null;
		RecordEnumeration re = null;

		//try to get high scores as they exist
		if (true) {
			try {
				// With create false, opening a store that does not exist throws, which leaves
				// empty true.
				rs = RecordStore.openRecordStore("RoboWars Score", false);
				re = rs.enumerateRecords(null, null, true);

				// Only the first record is read; if there are none, nextRecordId throws and the
				// catch below leaves the defaults.
				int id = re.nextRecordId();
				byte[] score_data = rs.getRecord(id);

				ByteArrayInputStream bais = new ByteArrayInputStream(score_data);
				DataInputStream is = new DataInputStream(bais);
				score = is.readInt();
				for (int i = 0; i < 4; i++) {
					topScores[i][0] = is.readInt();
					topScores[i][1] = is.readInt();
				}
				for (int i = 0; i < 7; i++) {
					stats[i][2] = is.readInt();
				}

				empty = false;
			} catch (Exception e) {
				empty = true;
			} finally {
				close(rs, re);
			}
		}
	}

	/**
	 * A score of -1 forces empty to true even after a record was loaded.
	 */
	final public boolean isEmpty() {
		if (score == -1) {
			return (empty = true);
		}
		return empty;
	}

	public final void save(final int score, final int[][] topScores, final int[][] stats) {
		RecordStore rs = null;
		RecordEnumeration re = null;
		int id = 0;

		try {
			rs = RecordStore.openRecordStore("RoboWars Score", true /*
						 * create
						 */);
			re = rs.enumerateRecords(null, null, true);
			// If the store has no record, nextRecordId throws, so id stays 0; MIDP record ids
			// start at 1, so 0 means none.
			id = re.nextRecordId();
		} catch (Exception ex) {
		}
		// Fill vars with new data
		this.score = score;
		// The caller's arrays are kept by reference, so later changes to them by the caller show
		// up here.
		this.topScores = topScores;
		this.stats = stats;
		empty = false;

		//Build data array
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(baos);

		try {
			// delete existing record
			if (id != 0) {
				// Deleting before adding keeps one record, which the constructor relies on when it
				// reads only the first.
				rs.deleteRecord(id);
			}

			// store data
			os.writeInt(this.score);
			for (int i = 0; i < 4; i++) {
				os.writeInt(this.topScores[i][0]);
				os.writeInt(this.topScores[i][1]);
			}
			for (int i = 0; i < 7; i++) {
				os.writeInt(this.stats[i][2]);
			}
			byte[] b = baos.toByteArray();
			rs.addRecord(b, 0, b.length);
		} catch (Exception e) {
		} finally {
			close(rs, re);
		}
	}

	// Releases the enumeration and closes the store, whether or not reading or writing failed.
	private static void close(final RecordStore rs, final RecordEnumeration re) {
		try {
			if (re != null)
				re.destroy();
			if (rs != null)
				rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
