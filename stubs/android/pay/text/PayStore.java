package android.pay.text;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import platform.storage.RecordStore;

/**
 * Stand-in for the SMS billing SDK's record store: a named record read and written as a data
 * stream, kept as record 1 of a {@link RecordStore} of that name.
 */
public class PayStore {

	private static PayStore instance;

	private DataInputStream in;

	private String writeName;

	private ByteArrayOutputStream bytes;

	private DataOutputStream out;

	public static PayStore getInstance() {
		if (instance == null) {
			instance = new PayStore();
		}
		return instance;
	}

	/** True when the named record has been written. */
	public static boolean exists(String name) {
		try {
			RecordStore store = RecordStore.open(name, false);
			boolean written = store.getNumRecords() > 0;
			store.close();
			return written;
		} catch (Exception e) {
			return false;
		}
	}

	public void openRead(String name) {
		try {
			RecordStore store = RecordStore.open(name, true);
			byte[] data = store.getRecord(1);
			store.close();
			in = new DataInputStream(new ByteArrayInputStream(data));
		} catch (Exception e) {
			in = null;
		}
	}

	public boolean readBoolean() {
		try {
			return in.readBoolean();
		} catch (Exception e) {
			return false;
		}
	}

	public void closeRead() {
		in = null;
	}

	public void openWrite(String name) {
		writeName = name;
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
	}

	public void writeBoolean(boolean value) {
		try {
			out.writeBoolean(value);
		} catch (Exception e) {
			// a byte array stream does not fail
		}
	}

	/** Stores what was written since openWrite as the record. */
	public void closeWrite() {
		try {
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.open(writeName, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.close();
		} catch (Exception e) {
			// the record keeps its old value
		}
		out = null;
		bytes = null;
	}
}
