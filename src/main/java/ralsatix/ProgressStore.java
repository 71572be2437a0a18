/*
 * Keeps two one-byte values, the stage reached and the music switch, as records 1 and 2 of one
 * record store; every load or save opens the store, touches one record and closes it, and a failed
 * load falls back to DEFAULTS.
 */
package ralsatix;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the stage reached and the music setting in the record store, one record each.
 */
public class ProgressStore {
	private static final String STORE_NAME = "ralsatix";
	private static final int PROGRESS_RECORD = 1;
	private static final int MUSIC_RECORD = 2;
	/** What a new store holds: no progress, music on. */
	private static final byte[] DEFAULTS = { 0, 1 };

	public void saveProgress(int stage) {
		write(PROGRESS_RECORD, stage);
	}

	public int loadProgress() {
		return read(PROGRESS_RECORD);
	}

	public void saveMusicOn(boolean on) {
		write(MUSIC_RECORD, on ? 1 : 0);
	}

	public boolean loadMusicOn() {
		return read(MUSIC_RECORD) == 1;
	}

	private RecordStore open() throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
		// RMS numbers a new store's records from 1, so seeding DEFAULTS in order makes record 1
		// the progress and record 2 the music switch.
		if (rs.getNumRecords() == 0) {
			for (int i = 0; i < DEFAULTS.length; i++) {
				rs.addRecord(DEFAULTS, i, 1);
			}
		}
		return rs;
	}

	private int read(int recordId) {
		try {
			RecordStore rs = open();
			try {
				return rs.getRecord(recordId)[0];
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			return DEFAULTS[recordId - 1];
		}
	}

	private void write(int recordId, int value) {
		try {
			RecordStore rs = open();
			try {
				// Only the low byte is kept and read returns it signed, so a stage of 200 would
				// load back as -56.
				rs.setRecord(recordId, new byte[] { (byte) value }, 0, 1);
			} finally {
				rs.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			System.out.println("error saving record " + recordId);
		}
	}
}
