package app.data;

import game.GameWorld;
import game.Debug;
import app.ResourceLoader;
import com.engine.render.anim.ResourceReader;
import com.engine.render.Sprite;
import com.engine.render.map.MapLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Holds the tables read from the bundled .bin resources as static fields. Each load method
 * replaces the arrays it fills, and other code reads them straight from here.
 */
public final class GameDataLoader {
    public static short[] sceneOffsets;
    public static int layerCount;
    public static short[] layerIds;
    public static byte[] layerSizes;
    public static short[][] layerSprites;
    public static byte[][][] layerData;
    public static int[][] keyArrays;
    public static String[][] choiceTexts;
    public static short[][][] choiceTargets;
    public static String[] choiceNames;
    public static short[][] choiceLinks;
    public static int[] choiceState;
    public static short[][] cssRules;
    private static GameDataLoader instance;
    public static int configCount = 0;
    public static int[] configOffsets;
    public static int slotCount;
    public static short sectionCount;
    public static short pageCount;
    public static int stateCount;
    public static short[] stateKeysA;
    public static short[] stateKeysB;
    public static byte[] stateFlagA;
    public static byte[] stateFlagB;
    public static short cellWidth;
    public static short cellHeight;
    public static short gridCols;
    public static short gridRows;
    public static ResourceReader[] slots;
    public static Sprite[] pages;
    public static short[][] sectionLinks;
    public static byte[] stateFlagC;
    public static int sceneWidth;
    public static int sceneKey;
    public static int sceneFlags;
    public static short sceneMode;
    public static int sceneCount;
    public static short[] sceneData;
    public static ResourceReader[] slotCache = new ResourceReader[100];
    public static Sprite[] pageCache = new Sprite[100];

    private GameDataLoader() {
    }

    /**
     * All state is static, so the instance carries no data of its own. It only gives callers an
     * object to hold.
     */
    public static GameDataLoader getInstance() {
        if (instance == null) {
            instance = new GameDataLoader();
        }
        return instance;
    }

    /**
     * Requires loadConfig to have run, since configOffsets gives this scene's byte offset in
     * scenes.bin. sceneIndex must be below configOffsets.length.
     */
    public static void loadScene(int sceneIndex) {
        try {
            DataInputStream in = ResourceLoader.openDataStream("scenes.bin");
            in.skip(configOffsets[sceneIndex]);
            sceneWidth = in.readShort();
            sceneKey = in.readShort();
            sceneFlags = in.readInt();
            sceneMode = in.readShort();
            int count = in.readShort();
            sceneCount = count;
            GameWorld.sceneLengths = new short[count];
            // There are count + 1 offsets because the last one marks the end. Entry i spans
            // offsets[i] to offsets[i + 1]; for example, {0, 8, 20} gives sceneOffsets {0, 4, 10}
            // and a sceneData of 10 shorts.
            int[] offsets = new int[sceneCount + 1];
            sceneOffsets = new short[sceneCount + 1];
            GameWorld.sceneStamps = new long[sceneCount];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = in.readInt();
                // Byte offsets are halved into short indexes into sceneData. The short cast limits
                // them to 32767.
                sceneOffsets[i] = (short) (offsets[i] >> 1);
            }
            sceneData = new short[offsets[sceneCount] >> 1];
            for (int i = 0; i < sceneData.length; i++) {
                sceneData[i] = in.readShort();
            }
            layerCount = in.readByte();
            layerIds = new short[layerCount];
            layerSizes = new byte[layerCount];
            layerSprites = new short[layerCount][];
            layerData = new byte[layerCount][][];
            for (int i = 0; i < layerCount; i++) {
                layerIds[i] = in.readShort();
                byte size = in.readByte();
                layerSizes[i] = size;
                layerSprites[i] = new short[size];
                layerData[i] = new byte[size][];
                for (int j = 0; j < size; j++) {
                    layerSprites[i][j] = in.readShort();
                    byte dataSize = in.readByte();
                    // Each entry holds dataSize records of 9 bytes each, so dataSize 3 reads 27
                    // bytes. readByte is signed, so a negative size makes the allocation throw and
                    // ends the whole load in the outer catch.
                    layerData[i][j] = new byte[dataSize * 9];
                    in.read(layerData[i][j]);
                }
            }
            in.close();
            // A negative sceneKey skips key arrays, and keyArrays then keeps whatever the previous
            // scene loaded.
            if (sceneKey >= 0) {
                int targetKey = sceneKey;
                try {
                    DataInputStream in2 = ResourceLoader.openDataStream("keyarray.bin");
                    // keyarray.bin starts with a count and count + 1 int offsets. The skip below
                    // counts from the end of that table, not from the file start.
                    int[] offsets2 = new int[in2.readShort() + 1];
                    for (int i = 0; i < offsets2.length; i++) {
                        offsets2[i] = in2.readInt();
                    }
                    in2.skip(offsets2[targetKey]);
                    short total = in2.readShort();
                    keyArrays = new int[total][];
                    for (int i = 0; i < total; i++) {
                        // Lengths are stored in units of 4 ints, so a stored 3 reads 12 ints.
                        short arrayLen = (short) (in2.readShort() * 4);
                        keyArrays[i] = new int[arrayLen];
                        for (int j = 0; j < arrayLen; j++) {
                            keyArrays[i][j] = in2.readInt();
                        }
                    }
                    in2.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before loadScene and before LoadingThread uses slotCount, pageCount or
     * sectionLinks. Fields are read in file order.
     */
    public static void loadConfig() {
        try {
            DataInputStream in = ResourceLoader.openDataStream("config.bin");
            // readByte is signed, so the table holds at most 127 sections.
            int sectionCount0 = in.readByte();
            configCount = sectionCount0;
            configOffsets = new int[sectionCount0 + 1];
            for (int i = 0; i < configOffsets.length; i++) {
                configOffsets[i] = in.readInt();
            }
            cellWidth = in.readShort();
            cellHeight = in.readShort();
            gridCols = in.readShort();
            gridRows = in.readShort();
            slotCount = in.readShort();
            sectionCount = in.readShort();
            pageCount = in.readShort();
            MapLoader.sprites = new Sprite[sectionCount];
            // pages and slots are allocated only on the first call. Later calls keep those arrays
            // even if the counts change.
            if (pages == null) {
                pages = new Sprite[pageCount];
            }
            if (slots == null) {
                slots = new ResourceReader[slotCount];
            }
            // Indexed by the section count read first, not by the sectionCount field read later.
            sectionLinks = new short[sectionCount0][];
            for (int i = 0; i < sectionCount0; i++) {
                short count = in.readShort();
                sectionLinks[i] = new short[count];
                for (int j = 0; j < sectionLinks[i].length; j++) {
                    sectionLinks[i][j] = in.readShort();
                }
            }
            stateCount = in.readByte();
            stateKeysA = new short[stateCount];
            stateKeysB = new short[stateCount];
            stateFlagA = new byte[stateCount];
            // Reads go A, C, B per entry, and that order must match the file.
            stateFlagC = new byte[stateCount];
            stateFlagB = new byte[stateCount];
            for (int i = 0; i < stateCount; i++) {
                stateKeysA[i] = in.readShort();
                stateKeysB[i] = in.readShort();
                stateFlagA[i] = in.readByte();
                stateFlagC[i] = in.readByte();
                stateFlagB[i] = in.readByte();
            }
            in.close();
        } catch (Exception e) {
            // Failures are silent unless Debug.musicEnabled is set.
            if (Debug.musicEnabled) {
                System.out.println("config.binis  failing Load");
                e.printStackTrace();
            }
        }
    }

    /**
     * choiceState starts at -1 for every entry. Per entry the file holds links, a name, then
     * options, each with its targets before its text.
     */
    public static void loadChoices() {
        try {
            DataInputStream in = ResourceLoader.openDataStream("choice.bin");
            short size = in.readShort();
            choiceState = new int[size];
            for (int i = 0; i < choiceState.length; i++) {
                choiceState[i] = -1;
            }
            int[] offsets = new int[size + 1];
            choiceNames = new String[size];
            choiceLinks = new short[size][];
            choiceTexts = new String[size][];
            choiceTargets = new short[size][][];
            for (int i = 0; i < size + 1; i++) {
                offsets[i] = in.readInt();
            }
            for (int i = 0; i < size; i++) {
                short linkCount = in.readShort();
                choiceLinks[i] = new short[linkCount];
                for (int j = 0; j < linkCount; j++) {
                    choiceLinks[i][j] = in.readShort();
                }
                String name = in.readUTF();
                choiceNames[i] = name;
                short optCount = in.readShort();
                choiceTexts[i] = new String[optCount];
                choiceTargets[i] = new short[optCount][];
                for (int j = 0; j < optCount; j++) {
                    short targetCount = in.readShort();
                    choiceTargets[i][j] = new short[targetCount];
                    for (int k = 0; k < targetCount; k++) {
                        choiceTargets[i][j][k] = in.readShort();
                    }
                    String optionText = in.readUTF();
                    choiceTexts[i][j] = optionText;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadCss() {
        try {
            int[] dims = new int[2];
            DataInputStream in = ResourceLoader.openDataStream("css.bin");
            dims[0] = in.readShort();
            dims[1] = 3;
            // Builds short[count][3]; a count of 5 reads 15 shorts.
            cssRules = (short[][]) Array.newInstance(Short.TYPE, dims);
            for (int i = 0; i < cssRules.length; i++) {
                for (int j = 0; j < 3; j++) {
                    cssRules[i][j] = in.readShort();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
