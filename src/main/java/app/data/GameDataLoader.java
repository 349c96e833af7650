/*
 * Reads the game's binary tables from config.bin, scenes.bin, keyarray.bin, choice.bin and css.bin
 * into public static arrays that other classes read directly. loadConfig fills configOffsets, the
 * per-scene sectionLinks and the state tables. loadScene then uses configOffsets to jump to one
 * scene's record and read its actor offsets, actor data and scripts, plus its key arrays when the
 * scene key is not negative. loadChoices and loadCss each read a whole file on their own. Every
 * loader reads big-endian values in file order through DataInputStream and handles its I/O
 * exceptions itself, so a failed read keeps any fields already assigned.
 */
package app.data;

import game.GameWorld;
import game.Debug;
import game.GameUtil;
import com.engine.sprite.anim.ResourceReader;
import com.engine.sprite.Sprite;
import com.engine.render.map.MapLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public final class GameDataLoader {
    /**
     * Start index of each actor's record in actorData, plus one end entry. loadScene fills it.
     */
    public static short[] actorOffsets;
    public static int scriptCount;
    public static short[] scriptLengths;
    public static byte[] scriptActorCounts;
    public static short[][] scriptActors;
    /**
     * Per script and per script actor, a block of 9-byte entries read raw from scenes.bin.
     */
    public static byte[][][] scriptData;
    /**
     * One int array per key entry. Its length is four times the count stored in keyarray.bin.
     */
    public static int[][] keyArrays;
    public static String[][] choiceOptions;
    public static short[][][] choiceTargets;
    public static String[] choicePrompts;
    public static short[][] choicePromptSigns;
    public static int[] choiceResults;
    public static short[][] textStyles;
    private static GameDataLoader instance;
    public static int configCount = 0;
    /**
     * Byte offset of each scene's record in scenes.bin, plus one end entry, indexed by scene.
     */
    public static int[] configOffsets;
    public static int animationCount;
    public static short sectionCount;
    public static short pageCount;
    public static int stateCount;
    public static short[] stateKeysA;
    public static short[] actorTypes;
    public static byte[] stateFlagA;
    public static byte[] stateFlagB;
    public static short bubbleAnimation;
    public static short portraitAnimation;
    public static short gridCols;
    public static short gridRows;
    public static ResourceReader[] animations;
    public static Sprite[] images;
    /**
     * Per scene, the slot indexes read from config.bin. LoadingThread turns them into slot bit
     * sets.
     */
    public static short[][] sectionLinks;
    public static byte[] stateFlagC;
    public static int sceneWidth;
    public static int sceneKey;
    public static int sceneFlags;
    public static short sceneMode;
    public static int actorCount;
    public static short[] actorData;
    /**
     * Fixed 100-entry arrays, allocated when the class loads.
     */
    public static ResourceReader[] slotCache = new ResourceReader[100];
    public static Sprite[] pageCache = new Sprite[100];

    private GameDataLoader() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards. It holds no
     * state, since every field is static.
     */
    public static GameDataLoader getInstance() {
        if (instance == null) {
            instance = new GameDataLoader();
        }
        return instance;
    }

    /**
     * Reads scene sceneIndex from scenes.bin by skipping configOffsets[sceneIndex] bytes, so
     * loadConfig must have run first.
     */
    public static void loadScene(int sceneIndex) {
        try {
            DataInputStream in = GameUtil.openDataStream("scenes.bin");
            in.skipBytes(configOffsets[sceneIndex]);
            sceneWidth = in.readShort();
            sceneKey = in.readShort();
            sceneFlags = in.readInt();
            sceneMode = in.readShort();
            int count = in.readShort();
            actorCount = count;
            // The GameWorld per-actor arrays are replaced here: one short slot and one long mask
            // per actor.
            GameWorld.actorSlots = new short[count];
            // There are count + 1 offsets because the last one marks the end. Entry i spans
            // offsets[i] to offsets[i + 1]; for example, {0, 8, 20} gives actorOffsets {0, 4, 10}
            // and an actorData of 10 shorts.
            int[] offsets = new int[actorCount + 1];
            actorOffsets = new short[actorCount + 1];
            GameWorld.actorCellMasks = new long[actorCount];
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = in.readInt();
                // Byte offsets are halved into short indexes into actorData. The short cast limits
                // them to 32767.
                actorOffsets[i] = (short) (offsets[i] >> 1);
            }
            // The last offset is the total byte length of the actor block, so actorData holds half
            // that many shorts.
            actorData = new short[offsets[actorCount] >> 1];
            for (int i = 0; i < actorData.length; i++) {
                actorData[i] = in.readShort();
            }
            // The script count is a single signed byte, so counts run from 0 to 127.
            scriptCount = in.readByte();
            scriptLengths = new short[scriptCount];
            scriptActorCounts = new byte[scriptCount];
            scriptActors = new short[scriptCount][];
            scriptData = new byte[scriptCount][][];
            for (int i = 0; i < scriptCount; i++) {
                scriptLengths[i] = in.readShort();
                byte size = in.readByte();
                scriptActorCounts[i] = size;
                scriptActors[i] = new short[size];
                scriptData[i] = new byte[size][];
                for (int j = 0; j < size; j++) {
                    scriptActors[i][j] = in.readShort();
                    byte dataSize = in.readByte();
                    // Each script entry is 9 bytes and dataSize counts entries, so a dataSize of 3
                    // reads 27 bytes.
                    scriptData[i][j] = new byte[dataSize * 9];
                    in.readFully(scriptData[i][j]);
                }
            }
            in.close();
            // A negative sceneKey means the scene has no key arrays, and keyArrays keeps its
            // previous value.
            if (sceneKey >= 0) {
                int targetKey = sceneKey;
                try {
                    DataInputStream keyIn = GameUtil.openDataStream("keyarray.bin");
                    // keyarray.bin starts with an entry count, then count + 1 int offsets. Each
                    // offset is measured from the end of that table, which is where skipBytes
                    // starts.
                    int[] keyOffsets = new int[keyIn.readShort() + 1];
                    for (int i = 0; i < keyOffsets.length; i++) {
                        keyOffsets[i] = keyIn.readInt();
                    }
                    keyIn.skipBytes(keyOffsets[targetKey]);
                    short total = keyIn.readShort();
                    keyArrays = new int[total][];
                    for (int i = 0; i < total; i++) {
                        // The stored length is in groups of four ints, so a stored 3 gives a
                        // 12-int array.
                        short arrayLen = (short) (keyIn.readShort() * 4);
                        keyArrays[i] = new int[arrayLen];
                        for (int j = 0; j < arrayLen; j++) {
                            keyArrays[i][j] = keyIn.readInt();
                        }
                    }
                    keyIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before loadScene and before LoadingThread uses animationCount, pageCount or
     * sectionLinks. Fields are read in file order.
     */
    public static void loadConfig() {
        try {
            DataInputStream in = GameUtil.openDataStream("config.bin");
            // The scene count is a signed byte. configOffsets gets one extra entry for the end
            // offset.
            int sceneCount = in.readByte();
            configCount = sceneCount;
            configOffsets = new int[sceneCount + 1];
            for (int i = 0; i < configOffsets.length; i++) {
                configOffsets[i] = in.readInt();
            }
            bubbleAnimation = in.readShort();
            portraitAnimation = in.readShort();
            gridCols = in.readShort();
            gridRows = in.readShort();
            animationCount = in.readShort();
            sectionCount = in.readShort();
            pageCount = in.readShort();
            // MapLoader.sprites is replaced on every call, unlike images and animations below.
            MapLoader.sprites = new Sprite[sectionCount];
            // images and animations are allocated only on the first call. Later calls keep those arrays
            // even if the counts change.
            if (images == null) {
                images = new Sprite[pageCount];
            }
            if (animations == null) {
                animations = new ResourceReader[animationCount];
            }
            // Each scene's link list is a short count followed by that many shorts.
            sectionLinks = new short[sceneCount][];
            for (int i = 0; i < sceneCount; i++) {
                short count = in.readShort();
                sectionLinks[i] = new short[count];
                for (int j = 0; j < sectionLinks[i].length; j++) {
                    sectionLinks[i][j] = in.readShort();
                }
            }
            // Each state record is two shorts then three bytes. The bytes are stored in the order
            // A, C, B, which the reads below follow.
            stateCount = in.readByte();
            stateKeysA = new short[stateCount];
            actorTypes = new short[stateCount];
            stateFlagA = new byte[stateCount];
            stateFlagC = new byte[stateCount];
            stateFlagB = new byte[stateCount];
            for (int i = 0; i < stateCount; i++) {
                stateKeysA[i] = in.readShort();
                actorTypes[i] = in.readShort();
                stateFlagA[i] = in.readByte();
                stateFlagC[i] = in.readByte();
                stateFlagB[i] = in.readByte();
            }
            in.close();
        } catch (Exception e) {
            // Load failures are printed only when Debug.musicEnabled is set; otherwise they pass
            // silently.
            if (Debug.musicEnabled) {
                System.out.println("config.binis  failing Load");
                e.printStackTrace();
            }
        }
    }

    /**
     * choiceResults starts at -1 for every entry. Per entry the file holds links, a name, then
     * options, each with its targets before its text.
     */
    public static void loadChoices() {
        try {
            DataInputStream in = GameUtil.openDataStream("choice.bin");
            // A size of zero leaves every choice array empty and reads nothing more.
            short size = in.readShort();
            choiceResults = new int[size];
            for (int i = 0; i < choiceResults.length; i++) {
                choiceResults[i] = -1;
            }
            int[] offsets = new int[size + 1];
            choicePrompts = new String[size];
            choicePromptSigns = new short[size][];
            choiceOptions = new String[size][];
            choiceTargets = new short[size][][];
            for (int i = 0; i < size + 1; i++) {
                offsets[i] = in.readInt();
            }
            for (int i = 0; i < size; i++) {
                short linkCount = in.readShort();
                choicePromptSigns[i] = new short[linkCount];
                for (int j = 0; j < linkCount; j++) {
                    choicePromptSigns[i][j] = in.readShort();
                }
                // readUTF reads a two-byte length followed by that many bytes of modified UTF-8.
                String name = in.readUTF();
                choicePrompts[i] = name;
                short optCount = in.readShort();
                choiceOptions[i] = new String[optCount];
                choiceTargets[i] = new short[optCount][];
                for (int j = 0; j < optCount; j++) {
                    short targetCount = in.readShort();
                    choiceTargets[i][j] = new short[targetCount];
                    for (int k = 0; k < targetCount; k++) {
                        choiceTargets[i][j][k] = in.readShort();
                    }
                    String optionText = in.readUTF();
                    choiceOptions[i][j] = optionText;
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads css.bin into textStyles: a short row count, then three shorts per row, so two rows
     * take 12 bytes after the count.
     */
    public static void loadCss() {
        try {
            int[] dims = new int[2];
            DataInputStream in = GameUtil.openDataStream("css.bin");
            dims[0] = in.readShort();
            dims[1] = 3;
            // Array.newInstance with dims {n, 3} builds a short[n][3], the same as new
            // short[n][3].
            textStyles = (short[][]) Array.newInstance(Short.TYPE, dims);
            for (int i = 0; i < textStyles.length; i++) {
                for (int j = 0; j < 3; j++) {
                    textStyles[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
