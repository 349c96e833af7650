/*
 * Loads a whole store into a list when it is opened, and rewrites the whole file after every
 * change. The file holds an int count, then for each record an int length followed by its bytes.
 * Record id n is list index n - 1, so ids are positions in the list. Data is copied on the way in
 * and on the way out, so the arrays a caller holds never alias the stored ones.
 */
package platform.storage;

import com.mr.doodle.momark.Doodle_MoMark;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * J2ME style record store: numbered byte records (the first id is 1), kept in one file per store
 * in the app's private files directory. Every change is written through, so the records survive a
 * restart of the app.
 */
public final class RecordStore {

	private final File file;

	private final ArrayList<byte[]> records = new ArrayList<byte[]>();

	private RecordStore(final File file) {
		this.file = file;
	}

	/**
	 * Opens the named store; a missing store is created empty when create is set.
	 */
	public static RecordStore open(final String name, final boolean create) throws IOException {
		// Doodle_MoMark.instance must already be set, because the files directory comes from it.
		RecordStore store = new RecordStore(new File(Doodle_MoMark.instance.getFilesDir(), name + ".rms"));
		if (store.file.exists()) {
			DataInputStream in = new DataInputStream(new FileInputStream(store.file));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					store.records.add(data);
				}
			} finally {
				in.close();
			}
		} else if (create) {
			// A newly created store is written at once as a file with a zero count.
			store.write();
		} else {
			throw new IOException("record store not found: " + name);
		}
		return store;
	}

	public int getNumRecords() {
		return records.size();
	}

	/**
	 * Adds a record and returns its id.
	 */
	public int addRecord(final byte[] data, final int offset, final int length) throws IOException {
		records.add(copy(data, offset, length));
		write();
		// After the add, the size equals the new id, so the third record gets id 3.
		return records.size();
	}

	public void setRecord(final int recordId, final byte[] data, final int offset, final int length)
			throws IOException {
		// An id outside 1 to the record count makes the list throw IndexOutOfBoundsException.
		records.set(recordId - 1, copy(data, offset, length));
		write();
	}

	public byte[] getRecord(final int recordId) {
		byte[] data = records.get(recordId - 1);
		return copy(data, 0, data.length);
	}

	/**
	 * Nothing stays open between calls, so closing more than once is harmless.
	 */
	public void close() {
	}

	private static byte[] copy(final byte[] data, final int offset, final int length) {
		byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}

	private void write() throws IOException {
		// FileOutputStream truncates the file, so every write rewrites the whole store, and its
		// cost grows with the total size.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeInt(records.size());
			for (byte[] data : records) {
				out.writeInt(data.length);
				out.write(data);
			}
		} finally {
			out.close();
		}
	}
}
