/*
 * Saves and restores game progress as a single record in a platform record store. save serializes
 * state through writeState into a byte array and stores it as record 1 via writeRecord. load
 * fetches record 1 via readRecord and passes a stream over it to readState. Only the game record
 * name writes and reads real fields; for the other names the code checks, writeState returns the
 * empty stream contents and readState reads nothing.
 */
package app.save;

import game.GameWorld;
import platform.storage.RecordStore;
import game.GameUtil;
import app.script.Player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public final class SaveManager {
    /**
     * Two 16-byte buffers built in the static block. Saving the game record copies its first 16
     * bytes into buffers[0].
     */
    public static byte[][] buffers;
    public static boolean[] flags;
    public static Player storage;

    static {
        int[] dims = {2, 16};
        buffers = (byte[][]) Array.newInstance(Byte.TYPE, dims);
        flags = new boolean[2];
        storage = new Player();
    }

    /**
     * Returns false if serializing or storing throws, or if writeRecord reports failure. The tier
     * passed to writeState is always 1.
     */
    public static boolean save(String recordName, int recordId) {
        boolean result = true;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            byte[] data = writeState(recordName, 1, baos, dos);
            result = writeRecord(recordName, 1, data);
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Read order must mirror writeState exactly: an int, three short arrays, two ints, then one
     * int per saved counter. stage is read twice and the second value stays. bestScores must
     * have the same length at write and read time.
     */
    private static boolean readState(String recordName, int recordId, DataInputStream dis) throws IOException {
        // The record name selects the layout. Only this name reads fields; the other branches
        // return true without reading.
        if (recordName.equals("KINGOFHADES_GAME")) {
            System.out.println("-------read DB_NAME_GAME--------");
            GameWorld.stage = dis.readInt();

            com.engine.script.SceneState.vars = GameUtil.readShortArray(dis);
            com.engine.script.SceneState.switches = GameUtil.readShortArray(dis);
            com.engine.script.SceneState.savedVars = GameUtil.readShortArray(dis);

            GameWorld.stage = dis.readInt();
            GameWorld.maxLevel = dis.readInt();
            for (int i = 0; i < GameWorld.bestScores.length; i++) {
                GameWorld.bestScores[i] = dis.readInt();
            }
            System.out.println("-------read end--------");
            return true;
        } else if (recordName.equals("EVIL_HUNTER2_CONFIG")) {
            return true;
        } else if (!recordName.equals("EVIL_HUNTER2_CLEAR_GAME") && recordName.equals("EVIL_HUNTER2_JOIN")) {
            return true;
        }
        return true;
    }

    /**
     * Adds one-byte placeholder records until the store holds at least one, so that record 1
     * exists before setRecord overwrites it. Returns false if the store can't be opened or any
     * call throws.
     */
    private static boolean writeRecord(String recordName, int recordId, byte data[]) {
        boolean result = false;
        try {
            RecordStore recordStore = RecordStore.open(recordName, true);
            if (recordStore != null) {
                while (recordStore.getNumRecords() <= 0) {
                    recordStore.addRecord(new byte[1], 0, 1);
                }

                recordStore.setRecord(1, data, 0, data.length);
                recordStore.close();
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Writes through dos, whose bytes land in baos, and returns the contents of baos. The order
     * here is the order readState must follow.
     */
    private static byte[] writeState(String recordName, int tier, ByteArrayOutputStream baos, DataOutputStream dos) throws IOException {
        byte[] buffer = null;
        if (recordName.equals("KINGOFHADES_GAME")) {
            System.out.println("-------write DB_NAME_GAME--------");
            dos.writeInt(GameWorld.stage);

            GameUtil.writeShortArray(com.engine.script.SceneState.vars, dos);
            GameUtil.writeShortArray(com.engine.script.SceneState.switches, dos);
            GameUtil.writeShortArray(com.engine.script.SceneState.savedVars, dos);

            dos.writeInt(GameWorld.stage);
            dos.writeInt(GameWorld.maxLevel);
            for (int i = 0; i < GameWorld.bestScores.length; i++) {
                dos.writeInt(GameWorld.bestScores[i]);
            }
            System.out.println("-------write end--------");
            buffer = baos.toByteArray();
            // Copies exactly buffers[0].length bytes, 16, from the start of the serialized data.
            System.arraycopy(buffer, 0, buffers[0], 0, buffers[0].length);
            return buffer;
        } else if (recordName.equals("EVIL_HUNTER2_CONFIG")) {
            buffer = baos.toByteArray();
            return buffer;
        } else if (recordName.equals("EVIL_HUNTER2_CLEAR_GAME")) {
            buffer = baos.toByteArray();
            return buffer;
        } else if (recordName.equals("EVIL_HUNTER2_JOIN")) {
            buffer = baos.toByteArray();
            return buffer;
        }
        return null;
    }

    /**
     * Returns true once a stored record was found and parsed without an exception. An empty store
     * gives false and leaves game state unchanged.
     */
    public static boolean load(String recordName, int recordId) {
        boolean success = false;
        try {
            byte data[] = readRecord(recordName, 1);
            if (data != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                readState(recordName, 1, dis);
                dis.close();
                success = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    /**
     * Returns record 1, or null when the store has no records, can't be opened, or throws.
     */
    private static byte[] readRecord(String recordName, int recordId) {
        byte[] data;
        try {
            RecordStore recordStore = RecordStore.open(recordName, true);
            if (recordStore != null && recordStore.getNumRecords() > 0) {
                data = recordStore.getRecord(1);
                recordStore.close();
            } else {
                data = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            data = null;
        }
        return data;
    }
}
