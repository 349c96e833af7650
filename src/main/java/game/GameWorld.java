/*
 * Runs the game's frame loop and the screen state machine. A thread asks for a repaint about every
 * 70 ms, and each paint steps KeyReplay, calls update on the current screen and then renders it.
 * This class also implements Screen, and its update, render, onEnter and onExit handle screen ids
 * 4, 7, 15 to 19 and 23 by switching on screenId. Level actors live in a fixed pool of 250 slots,
 * linked by nextActor and prevActor into an active list and a free list. tickActors activates
 * records whose rect meets the camera view, releases the ones that leave it, and updates each live
 * actor. Key and touch input both become bit masks in KeyReplay.recordedKeys, and every field is
 * static and shared with other classes.
 */
package game;

import android.pay.PayBlock;
import android.pay.PayCallback;
import android.pay.PayDialog;
import android.pay.PayHandler;
import android.pay.PayRecord;
import android.pay.text.BitmapFont;
import android.pay.text.PayStore;
import android.pay.text.TextLayout;

import app.display.Image;
import app.display.Displayable;
import app.display.TextFont;
import app.display.Graphics;

import com.engine.audio.SoundManager;
import com.engine.sprite.Sprite;
import com.engine.sprite.anim.ResourceReader;
import com.engine.sprite.anim.Hud;
import com.engine.render.map.MapView;
import com.engine.render.map.MapLoader;
import com.engine.math.Geometry;
import com.engine.script.SceneState;
import com.engine.actor.ActorRegistry;
import com.engine.text.TextRenderer;
import com.engine.ui.AssetLoader;
import com.engine.ui.ControlPad;
import com.engine.ui.DrawHandler;
import com.mr.doodle.momark.Doodle_MoMark;

import app.data.GameDataLoader;
import app.effect.Camera;
import app.effect.ScreenTransition;
import app.effect.Transition;
import app.input.KeyReplay;
import app.save.SaveManager;
import app.scene.MainMenuScreen;
import app.scene.Screen;
import app.scene.ScreenFactory;
import app.scene.SettingsScreen;
import app.script.Actor;
import app.script.ScriptedActor;
import app.script.Player;
import app.script.PropActor;
import game.ui.UiStyle;

import java.util.Enumeration;
import java.util.Hashtable;

public final class GameWorld extends Displayable implements Screen, Runnable {
    public static Hud pauseMenuAnim;
    public static Hud pauseCursorAnim;
    /**
     * Counts frames on screen 4 starting from 0. update lowers timeLeft and sets this back to 0
     * each time it reaches 12.
     */
    public static int frameCounter;
    public static Image timeImage;
    public static Image scoreImage;
    public static Image hpFrameImage;
    public static Image hpImage;
    public static Image controlOnImage;
    public static Image controlOffImage;
    public static Image extraImage;
    public static Image chaImage;
    public static Image gouImage;
    public static Image pauseImage;
    public static Image startImage;
    public static int progress;
    public static short dialogType;
    public static short dialogActorId;
    public static short portraitMode;
    public static short portraitAction;
    public static short dialogTextId;
    public static short scriptArgument;
    public static short scriptOption;
    public static Player player;
    // No script runs until one is started, as after releaseLevel.
    public static int scriptIndex = -1;
    /**
     * Stays -1 until updateScript's first call for a script sets up its actors. From then on it
     * counts steps until GameDataLoader.scriptLengths[scriptIndex] ends the script through
     * endScript.
     */
    public static int scriptStep = -1;
    /**
     * Rises by 3 per step in normal play and by 1 per call while ScreenTransition.paused, so a
     * paused script steps once every three calls. endScript sets it to -1.
     */
    public static int scriptTick;
    public static int scriptActorId = -1;
    public static Actor scriptActor;
    /**
     * Wall-clock start of the level in milliseconds. Leaving the pause screen adds the paused span
     * to it, so elapsed time leaves the pause out.
     */
    public static long levelStartTime;
    public static long pauseStartTime;
    static int tipState;
    static int tipTimer;
    static int tipX;
    static int tipY;
    static int tipIndex;
    public static boolean tipVisible;
    static int savedPlayerX;
    static int savedPlayerY;
    static int savedProgress;
    public static short scriptTarget;
    public static short scriptValue;
    public static Actor dialogActor;
    public static int choiceOffset;
    public static int selectedChoice;
    public static String[] choiceTexts;
    public static String promptText;
    public static byte choiceId;
    public static Hud portraitAnim;
    public static Graphics graphics;
    public static boolean inputLocked;
    static int lastKeyCode;
    public static int[] stageData;
    public static int[] stageRecords;
    public static int stage;
    public static int stageCount;
    /**
     * Heads of the two lists over the actor pool, with -1 meaning the list is empty. resetLevel
     * puts all 250 slots on the free list, activateActor moves a slot to the head of the active
     * list, and releaseActor moves it back.
     */
    public static int activeHead;
    public static int freeHead;
    /**
     * Shared cursor for walks that may release actors on the way. The next slot is read before the
     * current actor runs, because releaseActor rewrites that slot's nextActor to point into the
     * free list. drawGameFrame also uses it to walk drawNext.
     */
    public static int iterNext;
    /**
     * Maps an actor record id to its pool slot, or to -1 while the record has no live actor.
     * releaseLevel sets it to null, so it must be set again before resetLevel, which writes into
     * it without creating it.
     */
    public static short[] actorSlots;
    /**
     * Holds one cell mask per actor record, built by resetLevel with computeCellMask from the
     * record's rect. tickActors ANDs each one with the mask of the camera view.
     */
    public static long[] actorCellMasks;
    public static int screenId;
    public static ControlPad controlPad;
    public static boolean purchased;
    private static Image cachedImage;
    private static String dialogText;
    private static int dialogSignCount;
    private static short[] dialogSigns;
    private static int dialogColor;
    private static int savedColor;
    /**
     * Marks the page window into dialogText or promptText: characters from dialogStart up to
     * dialogEnd are drawn. The drawing code lowers dialogEnd to the point where a page overflows
     * and raises it to the text length when it draws the last character. A dialogEnd equal to the
     * length therefore means the text is finished.
     */
    private static int dialogStart;
    private static int dialogEnd;
    public static int timeLeft;
    public static int score;
    public static int previousScore;
    public static int wrapIndex;
    public static int wrapLine;
    public static int previousScreenId;
    private static int promptRestart;
    private static int[][] dialogTags;
    private static int[] dialogRect;
    private static int[] choiceRect;
    private static int autoAdvanceTimer;
    private static int[] dialogStyles;
    private static short[][] choiceTargets;
    private static short[] promptSigns;
    /**
     * visibleChoices rows are drawn, starting at row choiceScroll, out of totalChoices rows in
     * all. setDialogState resets the scroll to 0.
     */
    private static byte visibleChoices;
    private static byte totalChoices;
    private static byte choiceScroll;
    private static long frameStartTime;
    /**
     * Entry point given to enterLevel. updateMenuState uses entryId and hasEntry when startMode is
     * 2.
     */
    private static int entryX;
    private static int entryY;
    private static int entryId;
    private static boolean hasEntry;
    public static boolean debugMode;
    public static int screenTimer;
    public static MapView levelView;
    public static Screen currentScreen;
    public static TextRenderer textRenderer;
    public static int charsPerLine;
    public static Thread gameThread;
    public static GameWorld instance;
    public static int scrollStepX;
    public static int scrollStepY;
    public static int scrollTargetX;
    public static int scrollTargetY;
    /**
     * Camera scroll state for screen 17, in fixed point with 8 fraction bits. onEnter sets the
     * start point and the step per frame. update adds the step each frame and centres the camera
     * on scrollX >> 8 and scrollY >> 8.
     */
    public static int scrollX;
    public static int scrollY;
    public static int scrollFrames;
    /**
     * Chooses which branch updateMenuState takes. enterLevel sets it to 2.
     */
    public static byte startMode;
    static String[] tipLines;
    public static boolean initialized = false;
    public static int loadProgress = 0;
    public static DrawHandler drawHandler = SpriteRotator.getInstance();
    public static GameDataLoader gameData = GameDataLoader.getInstance();
    public static AssetLoader assetLoader = AssetLoader.getInstance();
    /**
     * Fixed point with 8 fraction bits, so 1280 moves the scroll 5 pixels per frame. onEnter puts
     * it back to 1280 when it is zero or negative.
     */
    public static int scrollSpeed = 1280;
    private static int playerActorId = 0;
    private static boolean confirmReturn = false;
    public static boolean paused = false;
    public static int cursorX = 320;
    public static int cursorY = 114;
    /**
     * Cursor y for each of the four pause-menu rows. update copies the selected row's entry into
     * cursorY, and render hands that to the cursor animation.
     */
    public static final int[] cursorRows = {114, 160, 207, 242};
    private static int[] bonusTimes = {600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600};
    private static final int[] textColors = {255, 255, 65280, 16711680, 16777215};
    private static final TextFont[] fonts = {UiStyle.smallFont, UiStyle.plainFont, UiStyle.largeFont};
    private static final int[] fontIndices;
    private static final int[] colorIndices;
    private static final int[] styleIndices;
    public static boolean running;
    public static int previousStage;
    public static Actor[] actors;
    /**
     * nextActor and prevActor link pool slots into the active list and the free list, and -1 ends
     * a list.
     */
    public static int[] nextActor;
    public static int[] prevActor;
    /**
     * drawGameFrame rebuilds this every frame, linking the visible slots in layer order.
     */
    public static int[] drawNext;
    /**
     * Type used when activateActor is forced with a negative actor id. setPendingActorType sets
     * it, and it goes back to -1 once an activation has used it.
     */
    public static int pendingActorType;
    public static boolean levelViewDirty;
    /**
     * Actor snapshots taken by enterLevel, keyed by the decimal string of a packed stage and
     * instance id. updateMenuState restores the entries of the stage being entered, and
     * clearActorCaches empties the table.
     */
    private static Hashtable savedActorStates;
    public static int speedLevel;
    public static int modeLevel;
    /**
     * Copy of GameDataLoader.actorData taken by saveCheckpoint and copied back when continuing on
     * screen 23. actorData may therefore hold at most 6000 shorts.
     */
    static short[] savedActorData;
    static int[] savedPlayerProps;
    public static ResourceReader[] animationPool;
    public static Sprite[] spritePool;
    private static boolean firstRun;
    public static boolean soundOn;
    public static boolean musicOn;
    public static boolean vibrateOn;
    public static boolean helpShown;
    /**
     * Best score per stage, indexed by stage like stageTimeLimits. updateScore raises an entry
     * when a new total beats it.
     */
    public static int[] bestScores;
    // The highest stage unlocked in level select, kept in the save.
    public static int maxLevel;
    public static Image bestScoreImage;
    // Animation slots of the stage being loaded, between LoadingThread's steps.
    public static int[] activeTiles;
    public static int[] visibleTiles;
    // Started by the loading screen, which leaves only once they are done.
    public static Transition transition = new Transition();
    public static Transition overlayTransition = new Transition();
    public static boolean cancel;
    // When set, GameUtil.wrapText measures with this font instead of the one passed in.
    public static BitmapFont customFont;
    public static boolean bonusUnlocked;
    public static final int[] stageTimeLimits;
    public static final int digitIndex;
    public static final int upperIndex;
    public static final int lowerIndex;
    public static final int charsetLength;
    public static int lineSpacing;
    public static int charSpacing;
    static final int defaultLineHeight;
    public static Image[] buttonImages;
    public static final short[][] buttonRects;
    public static final short[] controlToggleRect;
    public static final short[][] mainMenuRects;
    public static final short[][] settingsRects;
    public static final short[][] pauseMenuRects;
    public static final short[][] arrowRects;
    public static short[][] slotRects;
    public static short[][] confirmRects;
    public static boolean touchMode;
    public static PayCallback payDialog;
    public static PayCallback payBlock;
    public static PayCallback payHandler;
    public static PayCallback payRecord;
    public static boolean loading;

    static {
        fontIndices = new int[]{0, 1, 2};
        colorIndices = new int[]{0, 1, 2};
        styleIndices = new int[]{0, 1, 2};
        running = true;
        previousStage = -1;
        // The pool has 250 slots. resetLevel's list setup and all the link arrays use the same
        // count.
        actors = new Actor[250];
        nextActor = new int[250];
        prevActor = new int[250];
        drawNext = new int[250];
        MapView.init();
        pendingActorType = -1;
        levelViewDirty = true;
        savedActorStates = new Hashtable();
        speedLevel = 1;
        modeLevel = 0;
        savedActorData = new short[6000];
        // Holds a copy of player.stats. The continue code restores at most 38 entries.
        savedPlayerProps = new int[38];
        animationPool = new ResourceReader[20];
        spritePool = new Sprite[20];
        firstRun = true;
        soundOn = false;
        musicOn = false;
        vibrateOn = false;
        helpShown = false;
        bestScores = new int[16];
        // Frame budget for each stage, which resetLevel copies into timeLeft; stage 5, for
        // example, starts with 2000. There are 16 entries, as in bestScores, so stage runs from 0
        // to 15.
        stageTimeLimits = new int[]{1600, 1600, 1600, 1600, 2000, 2000, 2000, 2000, 3000, 3000, 3000, 3000, 4000, 4000, 4000, 4000};
        // These are positions in the character set string. Space is 0, a to z are 1 to 26, A to Z
        // are 27 to 52, digits are 53 to 62, and six marks follow. So digitIndex is 53, upperIndex
        // 27, lowerIndex 1 and charsetLength 69.
        digitIndex = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.!?-:".indexOf(48);
        upperIndex = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.!?-:".indexOf(65);
        lowerIndex = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.!?-:".indexOf(97);
        charsetLength = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789,.!?-:".length();
        lineSpacing = 20;
        charSpacing = 14;
        // Equals 21. drawWrappedText uses it to step between lines when there is no text renderer.
        defaultLineHeight = lineSpacing + 1;
        buttonImages = new Image[2];
        // Rects are {left, top, right, bottom} in the 640 by 360 game space, the same layout as
        // the full-screen rect {0, 0, 640, 360} in pointerPressed. Entries 5 and 6 are the
        // 40-pixel squares in the bottom-left and bottom-right corners. pointerPressed maps them
        // to masks 4096 and 8192.
        buttonRects = new short[][]{{120, 124, 160, 164}, {120, 260, 160, 300}, {50, 192, 90, 232}, {187, 192, 227, 232},
                {493, 196, 533, 236}, {0, 320, 40, 360}, {600, 320, 640, 360}};
        controlToggleRect = new short[]{590, 20, 640, 70};
        mainMenuRects = new short[][]{{290, 110, 390, 170}, {290, 190, 390, 250}, {290, 270, 390, 330}, {460, 110, 560, 170},
                {460, 190, 560, 250}, {460, 270, 560, 330}, {380, 300, 480, 390}};
        settingsRects = new short[][]{{458, 167, 502, 197}, {458, 257, 502, 287}};
        pauseMenuRects = new short[][]{{270, 85, 365, 115}, {270, 135, 365, 167}, {270, 175, 365, 205}, {270, 215, 365, 245}};
        arrowRects = new short[][]{{203, 330, 240, 360}, {403, 330, 441, 360}};
        slotRects = new short[][]{{256, 0, 387, 0}, {256, 0, 387, 0}, {256, 0, 387, 0}, {256, 0, 387, 0},
                {256, 0, 387, 0}, {256, 0, 387, 0}};
        confirmRects = new short[][]{{250, 332, 300, 360}, {336, 332, 377, 360}};
        touchMode = true;
        payDialog = null;
        payBlock = null;
        payHandler = null;
        payRecord = null;
        loading = false;
    }

    public GameWorld() {
        controlPad = new ControlPad();
        Doodle_MoMark.instance.getWindow().setFlags(1024, 1024);
        GameDataLoader.loadConfig();
        SceneState.init();
        GameDataLoader.loadCss();
        GameDataLoader.loadChoices();
        SoundManager.getInstance();
        timeImage = GameUtil.loadPng("time");
        scoreImage = GameUtil.loadPng("score");
        hpFrameImage = GameUtil.loadPng("hpTile");
        hpImage = GameUtil.loadPng("hp");
        pauseImage = GameUtil.loadPng("pause");
        startImage = GameUtil.loadPng("start");
        controlOnImage = GameUtil.loadPng("iscontrol");
        controlOffImage = GameUtil.loadPng("nocontrol");
        TextLayout.init(640, 360, true);
        payDialog = new PayDialog();
        PayStore payStore = PayStore.getInstance();
        // The purchased flag is read from the pay store only when its record exists; otherwise it
        // keeps its default of false. paint writes the flag back after a purchase request.
        if (PayStore.exists("Doodle_GBox_PayData")) {
            payStore.openRead("Doodle_GBox_PayData");
            purchased = payStore.readBoolean();
            payStore.closeRead();
        }
        payBlock = new PayBlock();
        payHandler = new PayHandler();
        payRecord = new PayRecord();
        textRenderer = new TextRenderer();
        TextRenderer.init();
        // Number of characters that fit 620 pixels when each takes half the font size plus 2. A
        // font size of 24 gives 620 / 14 = 44.
        charsPerLine = 620 / (TextRenderer.getFontSize() / 2 + 2);
        (gameThread = new Thread(this)).start();
        instance = this;
        switchScreen(0);
        Doodle_MoMark.setGameHeight(360);
        Doodle_MoMark.setGameWidth(640);
    }

    /** Builds a bit mask of the 256-pixel map cells covered by the given rectangle. */
    private static long computeCellMask(short[] rect) {
        int left = 0;
        // Shifting right by 8 turns map units into cell indices, and the subtraction binds before
        // the shift, so a map 1024 wide has columns 0 to 3. The rect's right and bottom edges are
        // clamped to the last cell, and its left and top edges to 0.
        int maxColumn = levelView.map.width - 1 >> 8;
        int bottom = levelView.map.height - 1 >> 8;
        int right = rect[2] >> 8;
        if (right > maxColumn) {
            right = maxColumn;
        }
        int rectBottom = rect[3] >> 8;
        if (rectBottom <= bottom) {
            bottom = rectBottom;
        }
        int top = rect[1] >> 8;
        if (top < 0) {
            top = 0;
        }
        int rectLeft = rect[0] >> 8;
        if (rectLeft >= 0) {
            left = rectLeft;
        }
        int columns = maxColumn + 1;
        long mask = 0L;
        // The bit index is row * columns + column. On a 1024 by 1024 map, rect {300, 600, 700,
        // 800} covers columns 1 to 2 and rows 2 to 3, so bits 9, 10, 13 and 14 are set. Java uses
        // only the low six bits of a long shift count, so different cells get different bits only
        // up to 64 cells.
        long rowBit = 1L << top * columns;
        for (; top <= bottom; top++) {
            for (int column = left; column <= right; column++) {
                mask |= rowBit << column;
            }
            rowBit <<= columns;
        }
        return mask;
    }

    /**
     * Takes the slot at the head of the free list. If initFromRecord accepts it, the slot moves to
     * the head of the active list and its actor is returned; otherwise null is returned and the
     * slot stays free. A non-negative actorId is a record id, and its slot is then stored in
     * actorSlots. A negative id with force set uses pendingActorType, and when no new object is
     * built, the object already in the slot is reused.
     */
    public static Actor activateActor(int actorId, boolean force) {
        Debug.assertTrue(freeHead >= 0, "No available actor shells!");
        Debug.assertTrue(actorId < 0 || actorSlots[actorId] < 0, "actor #" + actorId + " has been already activated.");
        short slot = (short) freeHead;
        create: {
            if (actorId >= 0 || force) {
                int type;
                if (actorId >= 0) {
                    // Without force, a record with the 2 bit set in its third short skips building
                    // a new object. initFromRecord then runs on the object already in the slot.
                    if ((GameDataLoader.actorData[GameDataLoader.actorOffsets[actorId] + 2] & 2) != 0 && !force) {
                        break create;
                    }
                    short kind = GameDataLoader.actorData[GameDataLoader.actorOffsets[actorId] + 0];
                    type = GameDataLoader.actorTypes[kind];
                } else {
                    type = pendingActorType;
                }
                if (type >= 0) {
                    // The type picks the class. The first list of types gets a ScriptedActor, the
                    // second list a PropActor, and any other type a plain Actor. A negative type
                    // builds nothing.
                    switch (type) {
                        case 3:
                        case 4:
                        case 5:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 36:
                        case 37:
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 60:
                        case 81:
                        case 102:
                        case 103:
                        case 104:
                            actors[slot] = new ScriptedActor();
                            break;
                        case 52:
                        case 53:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 64:
                            actors[slot] = new PropActor();
                            break;
                        default:
                            // The player object is kept here. resetLevel puts it in slot 0 and
                            // makes 0 the free head, so the first forced activation lands on it.
                            if (actors[slot] != player) {
                                actors[slot] = new Actor();
                            }
                            break;
                    }
                    // Each new object starts with slot -1. pendingActorType is then cleared, so it
                    // applies to one activation only.
                    actors[slot].slot = -1;
                    if (pendingActorType >= 0) {
                        pendingActorType = -1;
                    }
                }
            }
        }
        Actor actor;
        if (slot < 0) {
            actor = null;
        } else if (actors[slot].initFromRecord(slot, actorId, force)) {
            if (actorId >= 0) {
                actorSlots[actorId] = slot;
            }
            // move the slot from the free list to the head of the active list
            if ((freeHead = nextActor[slot]) >= 0) {
                prevActor[freeHead] = -1;
            }
            nextActor[slot] = activeHead;
            if (activeHead >= 0) {
                prevActor[activeHead] = slot;
            }
            activeHead = slot;
            Debug.incrementActorCount();
            actor = actors[slot];
        } else {
            actor = null;
        }
        return actor;
    }

    /**
     * Finishes starting a level according to startMode: 0 is a new game with props[8] set to 3, 1
     * loads SaveManager.storage, and 2 re-enters a stage and restores the states saved by enterLevel.
     * All paths then reset per-run vars, take a checkpoint and write the save.
     */
    public static void updateMenuState() {
        switch (startMode) {
            case 0:
                resetLevel();
                player.resetStats();
                player.stats[8] = 3;
                switchScreen(4);
                break;
            case 1:
                resetLevel();
                player.copyFrom(SaveManager.storage);
                player.updateCamera();
                Camera.updateCamera(false);
                switchScreen(4);
                break;
            case 2: {
                resetLevel();
                player.moveToEntry(Player.entryPoint(entryId));
                player.playAction(0, -1, true);
                // One tick activates the actors around the entry point. Only actors that hold a
                // slot in actorSlots can take restored state.
                tickActors();
                int currentStage = stage;
                Enumeration enumeration = savedActorStates.keys();
                restore:
                while (enumeration.hasMoreElements()) {
                    String key = (String) enumeration.nextElement();
                    int packed = Integer.parseInt(key);
                    // Keys hold the instance id in the low 24 bits and the stage in the next 6, as
                    // enterLevel writes them. Entries from other stages are left in the table.
                    if (currentStage != (packed >> 24 & 0x3f)) {
                        continue;
                    }
                    int instanceId = packed & 0xffffff;
                    short[] values = (short[]) savedActorStates.get(key);
                    // The top two bits select a kind. enterLevel masks the stage to six bits, so
                    // the keys it writes always have kind 0.
                    switch (packed >> 30 & 3) {
                        case 0:
                            if (actorSlots[instanceId] < 0) {
                                // break restore leaves the labelled while loop. So an actor with
                                // no slot also ends the restore for every key enumerated after it.
                                break restore;
                            }
                            Actor actor = actors[actorSlots[instanceId]];
                            if (actor != null && actor.hasFlag(-2147483628)) {
                                byte[][] fields = actor.getDefaultData();
                                if (fields != null) {
                                    int valueIndex = 0;
                                    if (fields[0] != null) {
                                        // Values come back in the order enterLevel stored them,
                                        // first one per fields[0] entry. Each goes into the stat
                                        // table, and fields 2, 8, 9, 7 and 3 also set the live
                                        // state bits, the position converted to fixed point, the
                                        // animation and the action.
                                        int count = fields[0].length;
                                        for (int field = 0; field < count; field++) {
                                            short value = values[valueIndex++];
                                            Actor.writeStat(actor.instanceIndex, fields[0][field], value);
                                            if (fields[0][field] == 2) {
                                                actor.stateBits = value;
                                            } else if (fields[0][field] == 8) {
                                                actor.posX = value << 8;
                                            } else if (fields[0][field] == 9) {
                                                actor.posY = value << 8;
                                            } else if (fields[0][field] == 7) {
                                                actor.animationId = value;
                                                actor.playAnim(actor.animationId);
                                            } else if (fields[0][field] == 3) {
                                                actor.actionId = value;
                                                actor.setAction(actor.actionId);
                                            }
                                        }
                                    }
                                    // The second group goes into stats only when the actor lacks
                                    // that flag. When the group is skipped, valueIndex just stops
                                    // short of the array's end.
                                    if (!actor.hasFlag(-2147483392) && fields[1] != null) {
                                        int count = fields[1].length;
                                        for (int field = 0; field < count; field++) {
                                            actor.stats[fields[1][field]] = values[valueIndex++];
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                player.updateCamera();
                Camera.updateCamera(false);
                // A stage entered at an entry point goes to screen 16, which runs
                // SceneState.update, instead of straight to play on screen 4.
                if (hasEntry) {
                    switchScreen(16);
                    break;
                }
                switchScreen(4);
                break;
            }
            default:
                break;
        }
        for (int n = 0; n < SceneState.vars.length; n++) {
            if (SceneState.varTypes[n] == 2) {
                SceneState.vars[n] = 0;
            }
        }
        Camera.updateCamera(false);
        // True when GameDataLoader.sceneFlags has the 4 bit set. Addition binds before the shift, so
        // the player is placed at (view[0] + 40, view[3] - 40) pixels, converted to fixed point.
        if (hasSceneFlag((byte) 4)) {
            player.posX = Camera.viewRect[0] + 40 << 8;
            player.posY = Camera.viewRect[3] - 40 << 8;
        }
        saveCheckpoint();
        SaveManager.save("KINGOFHADES_GAME", 1);
        KeyReplay.reset();
    }

    /**
     * Sets how many choice rows show at once and how many exist. cycleChoice and drawDialogChoices
     * read these together with choiceScroll.
     */
    public static void setDialogState(byte visible, byte total) {
        visibleChoices = visible;
        totalChoices = total;
        choiceScroll = 0;
    }

    /**
     * Runs the old screen's onExit and a garbage collection before building the next screen.
     * ScreenFactory receives the old screen, and its result becomes currentScreen. screenTimer
     * restarts at 0, and previousScreenId keeps the id being left, which updateScript returns to
     * when a script on screen 19 ends.
     */
    public static void switchScreen(int screen) {
        if (currentScreen != null) {
            currentScreen.onExit();
            System.gc();
        }
        previousScreenId = screenId;
        screenId = screen;
        screenTimer = 0;
        if ((currentScreen = ScreenFactory.create((byte) screen, currentScreen)) == null) {
            System.out.println("current screen is null, plz check ScreenFactory Class");
        }
        if (currentScreen != null) {
            currentScreen.onEnter();
        }
    }

    /** Stores the state of all saveable actors, then loads the given stage entered at the given point. */
    public static void enterLevel(int targetStage, int x, int y, int entry, boolean option) {
        entryX = x;
        entryY = y;
        entryId = entry;
        hasEntry = true;
        // The first pass pushes the live flags, pixel position, animation and action into the stat
        // table. The second pass then reads stats back through readRecord.
        for (int slot = activeHead; slot >= 0; slot = nextActor[slot]) {
            Actor actor = actors[slot];
            if (actor != null && actor.hasFlag(-2147483628)) {
                Actor.writeStat(actor.instanceIndex, (short) 2, actor.stateBits);
                Actor.writeStat(actor.instanceIndex, (short) 8, actor.posX >> 8);
                Actor.writeStat(actor.instanceIndex, (short) 9, actor.posY >> 8);
                Actor.writeStat(actor.instanceIndex, (short) 7, actor.animationId);
                Actor.writeStat(actor.instanceIndex, (short) 3, actor.actionId);
            }
        }
        int currentStage = stage;
        for (int slot = activeHead; slot >= 0; slot = nextActor[slot]) {
            Actor actor = actors[slot];
            if (actor != null && actor.hasFlag(-2147483628)) {
                byte[][] fields = actor.getDefaultData();
                if (fields != null) {
                    int statCount;
                    if (fields[0] == null) {
                        statCount = 0;
                    } else {
                        statCount = fields[0].length;
                    }
                    int propCount;
                    if (fields[1] == null) {
                        propCount = 0;
                    } else {
                        propCount = fields[1].length;
                    }
                    // Values hold the fields[0] entries first and then the fields[1] entries, the
                    // order in which updateMenuState reads them back.
                    short[] values = new short[statCount + propCount];
                    int valueIndex = 0;
                    if (fields[0] != null) {
                        for (int field = 0; field < statCount; field++) {
                            values[valueIndex++] = actor.readRecord(fields[0][field]);
                        }
                    }
                    if (fields[1] != null) {
                        for (int field = 0; field < propCount; field++) {
                            values[valueIndex++] = actor.stats[fields[1][field]];
                        }
                    }
                    int instanceId = actor.instanceIndex;
                    // Worked key: instance 37 in stage 5 packs to 5 << 24 | 37 = 83886117, stored
                    // as the string "83886117". A later snapshot of the same actor in the same
                    // stage replaces the earlier one.
                    savedActorStates.put(String.valueOf((instanceId & 0xffffff) | ((currentStage & 0x3f) << 24)), values);
                }
            }
        }
        // startMode 2 makes updateMenuState take its re-entry branch, which restores these
        // snapshots.
        startMode = 2;
        loadStage(targetStage);
    }

    public static void drawBackground(Graphics g, int color) {
        g.setColor(color);
        g.setClip(0, 0, 640, 360);
        g.fillRect(0, 0, 640, 360);
    }

    /**
     * Draws one page of dialogText from dialogStart, wrapping inside rect, where rect[1] is x,
     * rect[2] is y and rect[3] is width. A page holds two lines. When a third line would start,
     * dialogEnd is set to that character, which ends the loop and marks where update's next page
     * begins.
     */
    private static void drawDialogText(Graphics g, int lines, int textColor, int[] rect, int borderColor) {
        int x = rect[1] + 4;
        int y = rect[2] + 1;
        g.setColor(dialogColor);
        g.setFont(UiStyle.smallFont);
        int index = dialogStart;
        int line = 0;
        for (; index < dialogEnd; index++) {
            int signIndex = 0;
            int offset = 0;
            boolean newLine;
            match:
            while (true) {
                // dialogSigns holds triples of {character index, kind, argument}, and the list is
                // scanned from the start for each character. Only the first triple with that index
                // acts. Kind 0 breaks the line, 1 shows a bubble on dialogActor with the argument
                // minus 1, 2 switches to the text style given by the argument, and 3 returns to
                // style 0.
                if (signIndex < dialogSigns.length / 3) {
                    if (index != dialogSigns[offset + 0]) {
                        offset += 3;
                        signIndex++;
                        continue;
                    }
                    switch (dialogSigns[offset + 1]) {
                        case 0:
                            newLine = true;
                            break match;
                        case 1:
                            if (dialogActor != null) {
                                offset += 2;
                                dialogActor.showBubble(dialogSigns[offset] - 1);
                                newLine = false;
                                break match;
                            }
                            break;
                        case 2: {
                            offset += 2;
                            short style = dialogSigns[offset];
                            g.setColor(getStyleColor(style));
                            g.setFont(getStyleFont(style));
                            newLine = false;
                            break match;
                        }
                        case 3:
                            g.setColor(getStyleColor(0));
                            g.setFont(getStyleFont(0));
                            newLine = false;
                            break match;
                        default:
                            signIndex++;
                            System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[signIndex]);
                            newLine = false;
                            break match;
                    }
                }
                newLine = false;
                break;
            }
            char ch = dialogText.charAt(index);
            // A line also breaks when the next character would pass rect[1] + rect[3]. Each break
            // moves down by UiStyle.lineHeight and back to the left margin of 4 pixels.
            if (newLine || g.getFont().charWidth(ch) + x > rect[1] + rect[3]) {
                line++;
                x = rect[1] + 4;
                y += UiStyle.lineHeight;
                if (line >= 2) {
                    dialogEnd = index;
                    continue;
                }
            }
            // savedColor keeps the current colour after each character. update uses it to carry a
            // style into the next page through dialogColor.
            savedColor = g.getColor();
            g.setColor(savedColor);
            g.drawChar(ch, x, y, 20);
            x += g.getFont().charWidth(ch);
            // Drawing the final character marks the text as finished for update.
            if (index == dialogText.length() - 1) {
                dialogEnd = dialogText.length();
            }
        }
        savedColor = g.getColor();
    }

    /**
     * Draws rows choiceScroll to choiceScroll + visibleChoices - 1, placing row r at y + (r -
     * choiceScroll) * line height, so the scrolled window starts at the top of rect. The selected
     * row is drawn with colour 126 and the others with 65535, and both pass 11010048 as the last
     * argument.
     */
    private static void drawDialogChoices(Graphics g, int[] rect, int textColor, int outlineColor) {
        int x = rect[1];
        int y = rect[2] + 3;
        int width = rect[3];
        int lineHeight = UiStyle.lineHeight;
        for (int row = choiceScroll; row < visibleChoices + choiceScroll; row++) {
            if (selectedChoice == row) {
                GameUtil.drawScrollingText(g, choiceTexts[row], x, y + (row - choiceScroll) * lineHeight, width, UiStyle.lineHeight, 126, 11010048);
            } else {
                GameUtil.drawScrollingText(g, choiceTexts[row], x, y + (row - choiceScroll) * lineHeight, width, UiStyle.lineHeight, 65535, 11010048);
            }
        }
    }

    /**
     * Drops the per-level record tables, script tables and event texts, and stops any script by
     * setting its indices to -1. With releaseResources set, it also releases and nulls every
     * loaded animation and image and clears MapLoader.sprites. Without it, the map's release
     * receives false and the loaded graphics stay.
     */
    public static void releaseLevel(boolean releaseResources) {
        GameDataLoader.actorData = null;
        GameDataLoader.actorOffsets = null;
        actorSlots = null;
        actorCellMasks = null;
        if (levelView != null) {
            levelView.map.release(releaseResources);
        }
        if (releaseResources) {
            for (int n = 0; n < GameDataLoader.animationCount; n++) {
                if (GameDataLoader.animations[n] != null) {
                    GameDataLoader.animations[n].release();
                    GameDataLoader.animations[n] = null;
                    System.out.println("DEBUG >>\u3000realse animation[" + n + "].");
                }
            }
            for (int n = 0; n < GameDataLoader.images.length; n++) {
                if (GameDataLoader.images[n] != null) {
                    GameDataLoader.images[n].release();
                    GameDataLoader.images[n] = null;
                }
            }
            MapLoader.sprites = null;
        }
        GameDataLoader.scriptLengths = null;
        GameDataLoader.scriptActorCounts = null;
        GameDataLoader.scriptActors = null;
        GameDataLoader.scriptData = null;
        scriptIndex = -1;
        scriptStep = -1;
        scriptActorId = -1;
        SceneState.eventData = null;
        SceneState.eventOffsets = null;
        SceneState.dialogTexts = null;
        if (cachedImage != null) {
            cachedImage = null;
        }
        System.gc();
    }

    /**
     * Every call in this class passes 4. The test reads the 4 bit of GameDataLoader.sceneFlags.
     */
    private static boolean hasSceneFlag(byte flag) {
        return (GameDataLoader.sceneFlags & 4) != 0;
    }

    /**
     * Advances the animation, then draws it. It returns true once the animation has flag 4 set
     * after the update, and a null animation gives false.
     */
    public static boolean drawHud(Graphics g, Hud anim) {
        boolean finished = false;
        if (anim != null) {
            anim.update();
            anim.draw(g, null);
            if (anim.isFlagSet(4)) {
                finished = true;
            }
        }
        return finished;
    }

    /**
     * Draws each character of a line separately through textRenderer, advancing by that
     * character's width. The line end is fixed at 15: text of 15 characters or fewer is a single
     * line, and longer text breaks after the last space at or before index 15. For example, a
     * score of 1250 at y 22 draws four digits from x 40, sets wrapIndex to -1 and returns false
     * because y is not negative.
     */
    public static boolean drawWrappedText(Graphics g, String text, int lineEnd, int x, int y, int anchor, int lines, int maxChars, boolean shadow, int shadowColor, int outlineColor) {
        wrapLine = 0;
        g.setClip(0, 0, 640, 360);
        int length = text.length();
        for (; lines > 0; lines--) {
            lineEnd = 15;
            if (15 < length) {
                for (; lineEnd > 0 && text.charAt(lineEnd) != ' '; lineEnd--) {
                }
                if (lineEnd > 0) {
                    lineEnd++;
                }
            } else {
                lineEnd = length;
            }
            // A line starting below 360 stops the drawing and returns false. Lines at y 0 or above
            // the screen are not drawn but still advance y.
            if (y > 360) {
                return false;
            }
            if (y > 0) {
                int offset = 0;
                for (int n = 0; n < lineEnd; n++) {
                    char ch = text.charAt(n);
                    textRenderer.drawText(g, String.valueOf(ch), x + offset, y, 20, 0, -1, (byte) 0);
                    offset = TextRenderer.stringWidth(String.valueOf(ch)) + offset;
                }
            }
            if (lineEnd == length) {
                wrapIndex = -1;
                return y < 0;
            }
            // Lines step by the renderer's line height, or by defaultLineHeight when textRenderer
            // is null. After the last allowed line, wrapIndex and dialogEnd receive that line's
            // end.
            if (textRenderer != null) {
                y = TextRenderer.getLineHeight() + y;
            } else {
                y = defaultLineHeight + y;
            }
        }
        wrapIndex = lineEnd;
        dialogEnd = lineEnd;
        return y < 0;
    }

    /**
     * The four shorts at offset 10 of an actor's record are its rect, in the same units
     * computeCellMask and Camera.viewRect use. The caller's array is filled and returned.
     */
    private static short[] readActorData(int actorId, short[] rect) {
        System.arraycopy(GameDataLoader.actorData, GameDataLoader.actorOffsets[actorId] + 10, rect, 0, 4);
        return rect;
    }

    /**
     * Moves choice up for key 5 and down for key 10 on a press or hold. It wraps at
     * choiceTexts.length and keeps choiceScroll so the choice stays inside the visible rows. With
     * 5 options and 3 visible, down from 2 gives 3 and scroll 1, showing rows 1 to 3, and down
     * from 4 wraps to 0 with scroll 0.
     */
    public static int cycleChoice(int choice) {
        if (!KeyReplay.isPressed(5) && !KeyReplay.isHeld(5)) {
            if (KeyReplay.isPressed(10) || KeyReplay.isHeld(10)) {
                choice++;
                if (choice >= visibleChoices && choice <= totalChoices && choiceScroll + visibleChoices < totalChoices) {
                    choiceScroll++;
                }
                if (choice == choiceTexts.length) {
                    choiceScroll = 0;
                    choice = 0;
                }
            }
        } else {
            choice--;
            if (choice < totalChoices - visibleChoices && choiceScroll >= choice && choiceScroll > 0) {
                choiceScroll--;
            }
            // Up from the first option wraps to the last option and scrolls to totalChoices -
            // visibleChoices, so the final rows show.
            if (choice == -1) {
                choice = choiceTexts.length - 1;
                choiceScroll = (byte) (totalChoices - visibleChoices);
            }
        }
        return choice;
    }

    /**
     * Runs preUpdate on every active actor. The next slot goes into iterNext first, so an actor
     * released during its own preUpdate cannot lead the walk into the free list. The dialog and
     * choice screens call this instead of tickActors.
     */
    public static void preUpdateActors() {
        for (int slot = activeHead; slot >= 0; slot = iterNext) {
            iterNext = nextActor[slot];
            actors[slot].preUpdate();
        }
    }

    private static void drawHudSafe(Graphics g, Hud anim) {
        if (anim != null) {
            anim.draw(g);
            anim.update();
        }
    }

    /**
     * Stops the running script. It clears the script indices and the tick, returns the script's
     * main actor to unscripted control, and puts ScreenTransition back in box mode. scriptActorId
     * must still be a valid record id here, because actorSlots is indexed with it before the slot
     * check.
     */
    public static void endScript() {
        scriptIndex = -1;
        scriptStep = -1;
        scriptTick = -1;
        short slot = actorSlots[scriptActorId];
        if (slot >= 0) {
            actors[slot].setScripted(false);
        }
        scriptActorId = -1;
        scriptActor = null;
        ScreenTransition.setMode(ScreenTransition.MODE_BOX);
        // updateScript sets listIndex to the player's place in the script's actor list, and to -1
        // otherwise. The player's state bits then keep only the low byte and bits 28 and 29 (mask
        // 0x300000ff).
        if (player.listIndex >= 0) {
            player.reset();
            player.playAction(0, -1, true);
            player.stateBits &= 0x300000ff;
            player.setFlags(1077936128);
        }
    }

    /**
     * Loads the image on first use and keeps it in chaImage. x and y are the screen size minus the
     * image size minus 4.
     */
    public static void drawChaIcon(Graphics g) {
        if (chaImage == null) {
            chaImage = GameUtil.loadPng("cha");
        }
        g.drawImage(chaImage, 640 - chaImage.getWidth() - 4, 360 - chaImage.getHeight() - 4, 20);
    }

    /**
     * Zeroes every scene var and switch and forgets all enterLevel snapshots, so a fresh run
     * cannot restore actor state from an earlier one.
     */
    public static void clearActorCaches() {
        for (int n = 0; n < SceneState.vars.length; n++) {
            SceneState.vars[n] = 0;
        }
        for (int n = 0; n < SceneState.switches.length; n++) {
            SceneState.switches[n] = 0;
        }
        savedActorStates.clear();
    }

    /**
     * Sets bits in KeyReplay.recordedKeys without touching the others, so several masks can be
     * down together. Touch input calls it with the same kind of masks that keyPressed produces.
     */
    public static void pressKey(int keys) {
        KeyReplay.recordedKeys |= keys;
        if (Debug.keyLogEnabled) {
            System.out.print("press -----> ");
        }
    }

    /**
     * Loaded on first use. x is 4, and y is 360 minus the image height minus 4.
     */
    public static void drawGouIcon(Graphics g) {
        if (gouImage == null) {
            gouImage = GameUtil.loadPng("gou");
        }
        g.drawImage(gouImage, 4, 360 - gouImage.getHeight() - 4, 20);
    }

    /**
     * Draws one play frame over a black background: the map, actors in layer order and their chat
     * bubbles, then effects and transitions. The HUD comes last, with the control toggle, the HP
     * bar, score, time and a screen-dependent button.
     */
    private static void drawGameFrame(Graphics g) {
        drawBackground(g, 0);
        ScreenTransition.updateShake();
        // The map is left out while a transition covers the full screen or the scene flag is set,
        // so the black background shows in its place.
        if (!ScreenTransition.isFullScreen() && !hasSceneFlag((byte) 4)) {
            levelView.draw(g, Camera.cameraX, Camera.cameraY);
        }
        // sort visible actors by layer into a draw list
        int slot = activeHead;
        int first = -1;
        for (; slot >= 0; slot = nextActor[slot]) {
            int layer = actors[slot].layer;
            if (layer >= 0 && actors[slot].hasFlag(-2147483640)) {
                int previous = -1;
                int current;
                int next;
                // Insertion walks drawNext until it reaches an equal or higher layer, so a slot
                // seen later goes in front of equal-layer slots seen earlier. The active list runs
                // newest first, so among equal layers the oldest actor draws first and the newest
                // ends up on top. Only actors with a non-negative layer and that flag set are
                // listed.
                for (current = first; current >= 0 && actors[current].layer < layer; current = next) {
                    next = drawNext[current];
                    previous = current;
                }
                if (previous < 0) {
                    first = slot;
                } else {
                    drawNext[previous] = slot;
                }
                drawNext[slot] = current;
            }
        }
        iterNext = first;
        while (iterNext >= 0) {
            actors[iterNext].render(g);
            iterNext = drawNext[iterNext];
        }
        // Bubbles are drawn for every active actor after all bodies, so they sit on top. Each goes
        // at the actor's world pixel position minus the camera.
        for (int overlaySlot = activeHead; overlaySlot >= 0; overlaySlot = nextActor[overlaySlot]) {
            Actor actor = actors[overlaySlot];
            actor.renderChatBubbles(g, (actor.posX >> 8) - Camera.cameraX, (actor.posY >> 8) - Camera.cameraY);
        }
        short[] playerFrame = player.animator.boxes;
        g.setColor(16301247);
        g.drawLine(80, 0, 80, 360);
        Hud.drawEffects(g);
        ScreenTransition.render(g);
        ScreenTransition.drawEffects(g);
        if (touchMode) {
            g.drawImage(controlOffImage, 640 - controlOffImage.getWidth() - 10, 20, 20);
        } else {
            g.drawImage(controlOnImage, 640 - controlOnImage.getWidth() - 10, 20, 20);
        }
        int barWidth = hpImage.getWidth();
        int barHeight = hpImage.getHeight();
        short hp = player.stats[1];
        short maxHp = player.stats[2];
        g.drawImage(hpFrameImage, 1, 1, 20);
        g.setColor(0);
        g.drawRect(20, 5, barWidth + 2, barHeight + 1);
        // The bar is clipped to its share of the width: an image 100 wide with 30 of 120 HP shows
        // 25 pixels. The clip then goes back to the full screen. stats[2] must not be 0.
        g.setClip(21, 6, barWidth * hp / maxHp, barHeight);
        g.drawImage(hpImage, 21, 6, 20);
        g.setClip(0, 0, 640, 360);
        g.drawImage(scoreImage, 1, 20, 20);
        // Score and time go through drawWrappedText as single lines at x 40.
        drawWrappedText(g, String.valueOf(score), 0, 40, 22, 20, 1, 15, false, 0, 0);
        g.drawImage(timeImage, 1, 42, 20);
        drawWrappedText(g, String.valueOf(timeLeft), 0, 40, 40, 20, 1, 15, false, 0, 0);
        // Screen 4 shows the pause image and screen 7 the start image, at x 0 and y 360 minus the
        // image height. buttonRects[5] takes touches in that corner.
        if (screenId == 4) {
            g.drawImage(pauseImage, 0, 360 - pauseImage.getHeight(), 20);
        } else if (screenId == 7) {
            g.drawImage(startImage, 0, 360 - startImage.getHeight(), 20);
        }
    }

    /**
     * Clears only the given bits. pointerReleased clears all of them at once.
     */
    public static void releaseKey(int keys) {
        KeyReplay.recordedKeys &= ~keys;
        if (Debug.keyLogEnabled) {
            System.out.print("release <----- ");
        }
    }

    private static void drawScriptFrame(Graphics g) {
        drawGameFrame(g);
    }

    public static void resetTip() {
        tipIndex = 0;
        tipY = 0;
        tipX = 0;
        tipTimer = 0;
        tipState = 0;
        tipLines = null;
        tipVisible = false;
    }

    /**
     * Looks up the type of record actorId the same way activateActor does, or gives -1 for a
     * negative id. The next forced activation with a negative id then builds that type.
     */
    public static void setPendingActorType(int actorId) {
        pendingActorType = actorId < 0 ? -1 : GameDataLoader.actorTypes[GameDataLoader.actorData[GameDataLoader.actorOffsets[actorId] + 0]];
    }

    /**
     * Draws the play frame and then, once ScreenTransition.flashDone is set, the dialog page.
     * Types 0 and 3 also draw the portrait, while types 1 and 2 draw text only.
     */
    private static void drawDialogScreen(Graphics g) {
        drawGameFrame(g);
        switch (dialogType) {
            case 0:
            case 3:
                if (portraitMode == 0) {
                    if (ScreenTransition.flashDone) {
                        drawHudSafe(g, portraitAnim);
                        drawDialogText(g, 2, -1, dialogRect, 5582096);
                    }
                    break;
                }
                if (ScreenTransition.flashDone) {
                    // When portraitMode is not 0, the portrait's loops are set to -1 every frame
                    // before drawing. This needs portraitAnim to exist.
                    portraitAnim.setLoops(-1);
                    drawHudSafe(g, portraitAnim);
                    drawDialogText(g, 2, -1, dialogRect, 5582096);
                }
                break;
            case 1:
            case 2:
                if (ScreenTransition.flashDone) {
                    drawDialogText(g, 2, -1, dialogRect, 5582096);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves a slot from the active list back to the head of the free list when the actor's
     * tryRelease agrees, and clears the slot's actorSlots entry. If tryRelease refuses, it returns
     * null and changes nothing. The object stays in actors[slot], so activateActor can reuse it.
     */
    public static Actor releaseActor(int slot) {
        int instanceId = actors[slot].instanceIndex;
        Debug.assertTrue(instanceId < 0 || actorSlots[instanceId] >= 0, "actor " + instanceId + " has not been activated yet.");
        Actor actor;
        if (actors[slot].tryRelease()) {
            if (instanceId >= 0) {
                actorSlots[instanceId] = -1;
            }
            // unlink from the active list and push onto the free list
            if (prevActor[slot] >= 0) {
                nextActor[prevActor[slot]] = nextActor[slot];
            } else {
                activeHead = nextActor[slot];
            }
            if (nextActor[slot] >= 0) {
                prevActor[nextActor[slot]] = prevActor[slot];
            }
            prevActor[slot] = -1;
            nextActor[slot] = freeHead;
            if (freeHead >= 0) {
                prevActor[freeHead] = (short) slot;
            }
            freeHead = (short) slot;
            Debug.actorCount--;
            if (Debug.trace) {
                Debug.trace(" -- _active_actors_count " + Debug.actorCount);
            }
            actor = actors[slot];
        } else {
            actor = null;
        }
        return actor;
    }

    private static void drawSceneFrame(Graphics g) {
        drawGameFrame(g);
    }

    /**
     * Returns the live actor for a record, first forcing its activation and calling reset when it
     * has no slot. The forced path skips the record's 2-bit check. The result of activateActor is
     * used directly, so the activation must succeed.
     */
    public static Actor getOrActivateActor(int actorId) {
        if (actorSlots[actorId] < 0) {
            activateActor(actorId, true).reset();
        }
        return actors[actorSlots[actorId]];
    }

    /**
     * Returns the lowest script index whose actor list contains actorId, or -1 when no script
     * lists it.
     */
    public static int findScriptForActor(int actorId) {
        for (int script = 0; script < GameDataLoader.scriptCount; script++) {
            for (int n = 0; n < GameDataLoader.scriptActorCounts[script]; n++) {
                if (GameDataLoader.scriptActors[script][n] == actorId) {
                    return script;
                }
            }
        }
        return -1;
    }

    /**
     * Adds the time left and 100 per point of stats[1] to the running score, and raises bestScores
     * for the stage. With score 2000, timeLeft 900 and stats[1] at 5, the new score is 2000 + 900
     * + 500 = 3400.
     */
    public static void updateScore() {
        previousScore = score;
        if ((score = timeLeft + player.stats[1] * 100 + previousScore) > bestScores[stage]) {
            bestScores[stage] = score;
        }
    }

    /**
     * Remembers the stage being left. Screen 3 is then entered with stage already set to the new
     * one.
     */
    public static void loadStage(int newStage) {
        previousStage = stage;
        stage = newStage;
        switchScreen(3);
    }

    /**
     * Column 1 of a text style selects the font. Values other than 0, 1 and 2 fall back to the
     * small font.
     */
    private static TextFont getStyleFont(int style) {
        TextFont font;
        switch (GameDataLoader.textStyles[style][1]) {
            case 0:
                font = UiStyle.smallFont;
                break;
            case 1:
                font = UiStyle.plainFont;
                break;
            case 2:
                font = UiStyle.largeFont;
                break;
            default:
                font = UiStyle.smallFont;
                break;
        }
        return font;
    }

    /**
     * Color index 0 is white (0xFFFFFF). Other indices come from UiStyle.palette.
     */
    private static int getStyleColor(int style) {
        short colorIndex = GameDataLoader.textStyles[style][0];
        int color;
        switch (colorIndex) {
            case 0:
                color = 16777215;
                break;
            default:
                color = UiStyle.palette[colorIndex];
                break;
        }
        return color;
    }

    /**
     * Rebuilds the actor pool for the current stage and resets the camera, transitions, counters,
     * score and timer. Every slot gets a fresh Actor except slot 0, which gets the one Player;
     * that Player is created on the first call and kept across levels. stage must already be set,
     * because timeLeft is read from stageTimeLimits[stage].
     */
    private static void resetLevel() {
        // Old actors' animators are released before their objects are replaced.
        for (int n = 0; n < actors.length; n++) {
            if (actors[n] != null && actors[n].animator != null) {
                actors[n].animator.release();
                actors[n].animator = null;
            }
            actors[n] = new Actor();
        }
        if (player == null) {
            player = new Player();
        }
        player.animator = null;
        actors[0] = player;
        if (Debug.trace) {
            Debug.actorCount = 0;
        }
        // Chains all 250 slots into the free list in order, 0 first, and leaves the active list
        // empty.
        for (int n = 0; n < 250; n++) {
            nextActor[n] = (short) (n + 1);
            prevActor[n] = (short) (n - 1);
            actors[n].slot = -1;
        }
        prevActor[0] = -1;
        nextActor[249] = -1;
        activeHead = -1;
        freeHead = 0;
        // Every record starts without a slot, and its cell mask is computed once from its rect.
        // This loop must come before the player is activated, because activateActor asserts that
        // the record has no slot and then stores one.
        for (int n = 0; n < GameDataLoader.actorCount; n++) {
            actorSlots[n] = -1;
            readActorData(n, Actor.scratchBoxB);
            actorCellMasks[n] = computeCellMask(Actor.scratchBoxB);
        }
        Camera.clampX = false;
        Camera.clampY = false;
        ScreenTransition.reset();
        // Record 0 is activated with force into slot 0, the free head, where activateActor keeps
        // the player object.
        activateActor(playerActorId, true);
        player.reset();
        Player.bonusCount = 0;
        SceneState.active = false;
        player.updateCamera();
        Camera.updateCamera(false);
        ActorRegistry.busyCount = 0;
        ActorRegistry.moveCount = 0;
        levelViewDirty = true;
        ScreenTransition.viewX = 0;
        ScreenTransition.viewY = 0;
        Actor.current = null;
        Actor.pendingCount = 0;
        KeyReplay.reset();
        // The map view takes the new camera position with levelViewDirty set to true.
        levelView.update(Camera.cameraX, Camera.cameraY, levelViewDirty);
        levelStartTime = System.currentTimeMillis();
        timeLeft = stageTimeLimits[stage];
        score = 0;
        Player.coins = 0;
        Player.kills = 0;
        Player.hits = 0;
    }

    /**
     * Runs one game step. Actors go first, then the running script drives the camera or the camera
     * updates itself, and then the map view follows the camera. levelViewDirty applies to one map
     * update and is cleared after it.
     */
    private static void updateGame() {
        tickActors();
        if (scriptIndex >= 0) {
            updateScript();
        } else if (screenId == 17) {
            Camera.updateCamera(false);
        } else {
            Camera.updateCamera(true);
        }
        levelView.update(Camera.cameraX, Camera.cameraY, levelViewDirty);
        levelViewDirty = false;
    }

    private static void tickActors() {
        boolean scripted = true;
        long viewMask = computeCellMask(Camera.viewRect);
        // activate actors near the view and release the ones that left it
        for (int actorId = GameDataLoader.actorCount - 1; actorId >= 0; actorId--) {
            // An actor is live when its record has the 4 bit in its third short. Otherwise it is
            // live when the record's cell mask meets the view's mask and its rect intersects the
            // view.
            boolean alwaysActive = (GameDataLoader.actorData[GameDataLoader.actorOffsets[actorId] + 2] & 4) == 4;
            boolean cellVisible = (actorCellMasks[actorId] & viewMask) != 0L;
            boolean overlaps = GameUtil.rectsIntersect(Camera.viewRect, readActorData(actorId, Actor.scratchBoxB));
            boolean active = alwaysActive || (cellVisible && overlaps);
            // Ids run from high to low, and each activation goes to the head of the active list.
            // So actors activated in one pass end up in ascending id order from the head.
            short slot = actorSlots[actorId];
            if (active) {
                if (slot < 0) {
                    Actor actor = activateActor(actorId, false);
                    if (actor != null) {
                        // An exception from reset is printed and the pass goes on, so one actor
                        // cannot stop the others.
                        try {
                            actor.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (slot >= 0) {
                Actor actor = releaseActor(slot);
                if (actor != null) {
                    actor.dispose();
                }
            }
        }
        // Script movement applies only once updateScript has started the script's steps.
        if (scriptStep < 0 || scriptIndex < 0) {
            scripted = false;
        }
        for (int slot = activeHead; slot >= 0; slot = iterNext) {
            iterNext = nextActor[slot];
            Actor actor = actors[slot];
            // Each actor takes one of four paths. Script actors follow their path, sliding actors
            // advance their slide while ActorRegistry.moveCount is positive, and busy actors work
            // their queue while busyCount is positive. All other actors move normally, and the
            // sliding and busy paths are not used on screen 19.
            if (scripted && actor.listIndex >= 0) {
                actor.preUpdate();
                actor.followPath();
            } else if (ActorRegistry.moveCount > 0 && actor.sliding && screenId != 19) {
                actor.preUpdate();
                actor.tickSlide();
                // When the events no longer run and the current event has finished, the pass
                // switches to screen 16 and returns. Later actors are not updated this frame.
                if (!SceneState.updateEvents() && SceneState.currentEvent != null && SceneState.currentEvent.finished) {
                    switchScreen(16);
                    return;
                }
            } else if (ActorRegistry.busyCount > 0 && actor.busy && screenId != 19) {
                actor.tickQueue();
                if (!SceneState.updateCutscenes() && SceneState.currentEvent != null && SceneState.currentEvent.finished) {
                    switchScreen(16);
                    return;
                }
            } else {
                actor.preUpdate();
                // On screen 17 the player stands still while other actors keep moving, and no
                // camera update happens here.
                if (screenId == 17) {
                    if (actor != player) {
                        actor.moveTowardTarget();
                        actor.applyMovement();
                    }
                } else {
                    actor.moveTowardTarget();
                    actor.applyMovement();
                    // If moving an actor has left screenId at 16, the pass stops before any camera
                    // update.
                    if (screenId == 16) {
                        return;
                    }
                    // A set Camera.target takes the camera. Otherwise the player moves it when the
                    // player's turn comes.
                    if (Camera.target != null) {
                        Camera.target.updateCamera();
                    } else if (player == actor) {
                        player.updateCamera();
                    }
                }
            }
        }
    }

    /**
     * On the first call for a script, while scriptStep is -1, it gives each of the script's actors
     * its list index, activating the actor if needed, and takes no step. Later calls advance the
     * step and end the script at GameDataLoader.scriptLengths[scriptIndex]. Until then they steer
     * the camera by a record value of scriptActor, which must be set before scriptIndex.
     */
    private static void updateScript() {
        if (scriptStep < 0) {
            // listIndex is cleared on all active actors first, so only this script's actors take
            // the scripted path in tickActors.
            for (int slot = activeHead; slot >= 0; slot = nextActor[slot]) {
                actors[slot].listIndex = -1;
            }
            scriptStep = 0;
            scriptTick = 0;
            for (int n = 0; n < GameDataLoader.scriptActorCounts[scriptIndex]; n++) {
                Actor actor = getOrActivateActor(GameDataLoader.scriptActors[scriptIndex][n]);
                actor.listIndex = n;
                actor.frameIndex = 0;
                actor.followPath();
            }
            // A record value of 0 or 1 switches ScreenTransition to its rounds mode; other values
            // leave the mode alone.
            if (scriptActor.readRecord(16399) != 0 && scriptActor.readRecord(16399) != 1) {
                return;
            }
            ScreenTransition.setMode(ScreenTransition.MODE_ROUNDS);
            return;
        }
        // While ScreenTransition.paused is set, steps come every third call. From a tick of 3,
        // three calls raise it to 4, 5 and 6, and the step advances at 6. Otherwise both advance
        // on every call, the tick by 3 so it keeps the same scale.
        if (ScreenTransition.paused) {
            if (++scriptTick % 3 == 0) {
                scriptStep++;
            }
        } else {
            scriptTick += 3;
            scriptStep++;
        }
        if (scriptStep >= GameDataLoader.scriptLengths[scriptIndex]) {
            endScript();
            // A script shown on screen 19 returns to the screen that was left for it.
            if (screenId == 19) {
                switchScreen(previousScreenId);
            }
        } else if (scriptActor.readRecord(16399) != 2 && scriptActor.readRecord(16399) != 1) {
            Camera.centerX = scriptActor.posX >> 8;
            Camera.centerY = scriptActor.posY >> 8;
            if (scriptActor.frameIndex == 0) {
                Camera.updateCamera(true);
            } else {
                Camera.updateCamera(false);
            }
        } else {
            Camera.updateCamera(true);
            if (scriptActor.readRecord(16399) == 1) {
                player.updateCamera();
            }
        }
    }

    /**
     * Records what the continue branch of update restores: 38 player stats, the position,
     * progress, scene vars and the whole actor record table. player.stats needs at least 38
     * entries, and actorData may hold at most 6000.
     */
    private static void saveCheckpoint() {
        for (int n = 0; n < savedPlayerProps.length; n++) {
            savedPlayerProps[n] = player.stats[n];
        }
        savedPlayerX = player.posX;
        savedPlayerY = player.posY;
        savedProgress = progress;
        for (int n = 0; n < SceneState.savedVars.length; n++) {
            SceneState.savedVars[n] = SceneState.vars[n];
        }
        System.arraycopy(GameDataLoader.actorData, 0, savedActorData, 0, GameDataLoader.actorData.length);
    }

    @Override
    public final void pointerPressed(int x, int y) {
        // Scaling uses integer arithmetic: with gameWidth 640 and screenWidth 1280, a touch at x
        // 1000 becomes 640 * 1000 / 1280 = 500.
        int gameX = Doodle_MoMark.gameWidth * x / Doodle_MoMark.screenWidth;
        int gameY = Doodle_MoMark.gameHeight * y / Doodle_MoMark.screenHeight;
        if (payDialog == null || !payDialog.handlePointer(gameX, gameY)) {
            // While paused, a touch anywhere on screen sends key code 5 to keyPressed. keyPressed
            // unpauses on any code that keyToMask maps to a non-zero mask.
            if (paused) {
                short[] fullScreen = new short[4];
                fullScreen[2] = 640;
                fullScreen[3] = 360;
                if (GameUtil.rectContains(fullScreen, gameX, gameY)) {
                    keyPressed(5);
                }
            } else if (screenId == 2) {
                for (int n = 0; n < mainMenuRects.length; n++) {
                    if (GameUtil.rectContains(mainMenuRects[n], gameX, gameY)) {
                        // 20480 is 16384 | 4096. The row that was hit becomes the menu's
                        // selection.
                        pressKey(20480);
                        MainMenuScreen.selected = n;
                        break;
                    }
                }
            } else if (screenId == 4) {
                if (GameUtil.rectContains(controlToggleRect, gameX, gameY)) {
                    touchMode = !touchMode;
                } else if (touchMode) {
                    // A touch within 20 pixels of the player's box 1, compared in world
                    // coordinates by adding the camera, presses 16384. Otherwise Player.touchZone
                    // picks a mask. The grown box is built in the shared Actor.scratchBoxA.
                    player.takeBox(1, Actor.scratchBoxA);
                    Actor.scratchBoxA[0] -= 20;
                    Actor.scratchBoxA[1] -= 20;
                    Actor.scratchBoxA[2] += 20;
                    Actor.scratchBoxA[3] += 20;
                    if (GameUtil.rectContains(Actor.scratchBoxA, Camera.cameraX + gameX, Camera.cameraY + gameY)) {
                        pressKey(16384);
                    } else {
                        // Zones 0 to 5 map to masks 4, 8, 1, 2, 32 and 64, and other zones press
                        // nothing.
                        switch (Player.touchZone(gameX, gameY)) {
                            case 0:
                                pressKey(4);
                                break;
                            case 1:
                                pressKey(8);
                                break;
                            case 2:
                                pressKey(1);
                                break;
                            case 3:
                                pressKey(2);
                                break;
                            case 4:
                                pressKey(32);
                                break;
                            case 5:
                                pressKey(64);
                                break;
                            default:
                                break;
                        }
                        // The corner buttons are checked even after a zone press, so one touch can
                        // set both.
                        if (GameUtil.rectContains(buttonRects[5], gameX, gameY)) {
                            pressKey(4096);
                        } else if (GameUtil.rectContains(buttonRects[6], gameX, gameY)) {
                            pressKey(8192);
                        }
                    }
                }
            } else if (screenId == 21) {
                for (int n = 0; n < settingsRects.length; n++) {
                    if (GameUtil.rectContains(settingsRects[n], gameX, gameY)) {
                        pressKey(20480);
                        SettingsScreen.selected = n;
                        break;
                    }
                }
                if (GameUtil.rectContains(buttonRects[6], gameX, gameY)) {
                    pressKey(8192);
                }
            } else if (screenId == 7) {
                for (int n = 0; n < pauseMenuRects.length; n++) {
                    if (GameUtil.rectContains(pauseMenuRects[n], gameX, gameY)) {
                        pressKey(20480);
                        selectedChoice = n;
                        break;
                    }
                }
                if (GameUtil.rectContains(buttonRects[5], gameX, gameY)) {
                    pressKey(4096);
                } else if (GameUtil.rectContains(buttonRects[6], gameX, gameY)) {
                    pressKey(8192);
                }
            } else if (screenId == 31) {
                if (GameUtil.rectContains(arrowRects[0], gameX, gameY)) {
                    pressKey(1);
                } else if (GameUtil.rectContains(arrowRects[1], gameX, gameY)) {
                    pressKey(2);
                }
                if (GameUtil.rectContains(buttonRects[5], gameX, gameY)) {
                    pressKey(4096);
                } else if (GameUtil.rectContains(buttonRects[6], gameX, gameY)) {
                    pressKey(8192);
                }
            } else if (screenId == 15) {
                short[] fullScreen = new short[4];
                fullScreen[2] = 640;
                fullScreen[3] = 360;
                if (GameUtil.rectContains(fullScreen, gameX, gameY)) {
                    pressKey(20480);
                }
            } else if (GameUtil.rectContains(buttonRects[5], gameX, gameY)) {
                pressKey(4096);
            } else if (GameUtil.rectContains(buttonRects[6], gameX, gameY)) {
                pressKey(8192);
            }
            // Each press keeps the previous touch point and restarts the press and hold counters.
            // stepCount stores how many frames passed since the last press.
            if (controlPad != null) {
                ControlPad.pressed = true;
                ControlPad.longPress = false;
                ControlPad.lastTouch.x = ControlPad.touch.x;
                ControlPad.lastTouch.y = ControlPad.touch.y;
                ControlPad.touch.x = gameX;
                ControlPad.touch.y = gameY;
                ControlPad.cursor.x = gameX;
                ControlPad.cursor.y = gameY;
                ControlPad.pressFrames = 0;
                ControlPad.holdFrames = 0;
                ControlPad.stepCount = ControlPad.frameCount;
                ControlPad.frameCount = 0;
            }
        }
    }

    @Override
    protected final void paint(Graphics g) {
        ScreenTransition.activeLayers = ScreenTransition.getLayerTimers();
        graphics = g;
        boolean dialogShowing;
        if (payDialog != null) {
            // Request type 1 with result 0 sets purchased. The flag is written to the pay store
            // whatever the result, and the result is then cleared so it is handled once.
            if (payDialog.getRequestType() == 1) {
                switch (payDialog.getResult()) {
                    case 0:
                        purchased = true;
                        break;
                    default:
                        break;
                }
                PayStore payStore = PayStore.getInstance();
                payStore.openWrite("Doodle_GBox_PayData");
                payStore.writeBoolean(purchased);
                payStore.closeWrite();
                payDialog.clearResult();
            } else if (payDialog.getRequestType() == 2) {
                switch (payDialog.getResult()) {
                    case 0:
                        switchScreen(2);
                        break;
                    default:
                        break;
                }
                payDialog.clearResult();
            }
            dialogShowing = payDialog.isShowing();
        } else {
            dialogShowing = false;
        }
        KeyReplay.step();
        if (currentScreen != null) {
            if (!dialogShowing) {
                currentScreen.update();
            }
            if (loading) {
                drawBackground(g, 16777215);
                g.setColor(0);
                g.drawString("\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e...", 320, 180, 17);
            } else {
                currentScreen.render(g);
                if (screenId == 4 && !touchMode) {
                    controlPad.draw(g);
                }
                if (payDialog != null) {
                    payDialog.draw(g);
                }
            }
        }
    }

    @Override
    public final void pointerDragged(int x, int y) {
        int gameX = Doodle_MoMark.gameWidth * x / Doodle_MoMark.screenWidth;
        int gameY = Doodle_MoMark.gameHeight * y / Doodle_MoMark.screenHeight;
        if (controlPad != null) {
            ControlPad.pressed = false;
            ControlPad.longPress = true;
            ControlPad.touch.x = gameX;
            ControlPad.touch.y = gameY;
        }
    }

    @Override
    public final void render(Graphics g) {
        switch (screenId) {
            case 4:
                drawGameFrame(g);
                break;
            case 7: {
                // Choosing row 3 on the pause menu sets confirmReturn. The menu is then replaced
                // by a question and the two icons until update confirms or cancels.
                if (confirmReturn) {
                    drawBackground(g, 16777215);
                    drawChaIcon(g);
                    drawGouIcon(g);
                    textRenderer.drawText(g, "\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?", 320, 180, 3, 0, -1, (byte) 0);
                    break;
                }
                drawBackground(g, 16777215);
                // Hud draws from the shared ResourceReader.activeSprites table. It points at the menu
                // assets only while the pause menu draws, then goes back.
                Sprite[] previousImages = ResourceReader.activeSprites;
                ResourceReader.activeSprites = AssetLoader.sprites;
                pauseMenuAnim.draw(g);
                pauseCursorAnim.setPosition(cursorX, cursorY);
                pauseCursorAnim.draw(g);
                textRenderer.drawText(g, "\u7ee7\u7eed\u6e38\u620f", 320, 96, 3, 0, -1, (byte) 0);
                textRenderer.drawText(g, "\u5e2e\u52a9", 320, 146, 3, 0, -1, (byte) 0);
                textRenderer.drawText(g, "\u8bbe\u7f6e", 320, 186, 3, 0, -1, (byte) 0);
                textRenderer.drawText(g, "\u8fd4\u56de\u4e3b\u83dc\u5355", 320, 226, 3, 0, -1, (byte) 0);
                ResourceReader.activeSprites = previousImages;
                break;
            }
            case 15:
                drawDialogScreen(g);
                break;
            case 16:
                drawSceneFrame(g);
                break;
            case 17:
                drawGameFrame(g);
                break;
            case 18:
                drawGameFrame(g);
                if (ScreenTransition.flashDone) {
                    // The choice prompt pages like drawDialogText, but with up to four lines and
                    // no left margin. Each character is outlined by drawing it in 65535 one pixel
                    // to each side before drawing it in the real colour. Sign kind 1 does nothing
                    // here, and kind 2 reads its style from the third short of the triple.
                    String prompt = promptText;
                    short[] signs = promptSigns;
                    int[] rect = dialogRect;
                    int x = rect[1];
                    int y = rect[2] + 3;
                    g.setColor(dialogColor);
                    g.setFont(UiStyle.smallFont);
                    int index = dialogStart;
                    int line = 0;
                    for (; index < dialogEnd; index++) {
                        int signIndex = 0;
                        int offset = 0;
                        boolean newLine;
                        while (true) {
                            if (signIndex >= signs.length / 3) {
                                newLine = false;
                                break;
                            }
                            if (index != signs[offset + 0]) {
                                offset += 3;
                                signIndex++;
                                continue;
                            }
                            switch (signs[offset + 1]) {
                                case 0:
                                    newLine = true;
                                    break;
                                case 1:
                                    newLine = false;
                                    break;
                                case 2: {
                                    short style = signs[offset + 2];
                                    g.setColor(getStyleColor(style));
                                    g.setFont(getStyleFont(style));
                                    newLine = false;
                                    break;
                                }
                                case 3:
                                    g.setColor(getStyleColor(0));
                                    g.setFont(getStyleFont(0));
                                    newLine = false;
                                    break;
                                default:
                                    signIndex++;
                                    System.out.println("matchDialogSign():no match the dialog text sign = " + signs[signIndex]);
                                    newLine = false;
                                    break;
                            }
                            break;
                        }
                        char ch = prompt.charAt(index);
                        if (newLine || g.getFont().charWidth(ch) + x > rect[1] + rect[3]) {
                            line++;
                            x = rect[1];
                            y += UiStyle.lineHeight;
                            if (line >= 4) {
                                dialogEnd = index;
                                continue;
                            }
                        }
                        // outlined character
                        savedColor = g.getColor();
                        g.setColor(65535);
                        g.drawChar(ch, x + 1, y, 20);
                        g.drawChar(ch, x - 1, y, 20);
                        g.drawChar(ch, x, y + 1, 20);
                        g.drawChar(ch, x, y - 1, 20);
                        g.setColor(savedColor);
                        g.drawChar(ch, x, y, 20);
                        x += g.getFont().charWidth(ch);
                        if (index == prompt.length() - 1) {
                            dialogEnd = prompt.length();
                        }
                    }
                    // The options are drawn in choiceRect after the prompt.
                    drawDialogChoices(g, choiceRect, 65535, 11010048);
                }
                break;
            case 19:
                drawScriptFrame(g);
                break;
            case 23:
                drawBackground(g, 16777215);
                drawChaIcon(g);
                drawGouIcon(g);
                textRenderer.drawText(g, "\u662f\u5426\u7ee7\u7eed\u6e38\u620f?", 320, 180, 3, 0, -1, (byte) 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void keyPressed(int keyCode) {
        if (!inputLocked) {
            int keys = KeyReplay.keyToMask(keyCode);
            if (paused) {
                if (keys != 0) {
                    paused = false;
                    if (SoundManager.musicEnabled && screenId == 2) {
                        SoundManager.playSound(4, -1);
                    }
                }
            } else {
                lastKeyCode = keyCode;
                pressKey(keys);
            }
        }
    }

    @Override
    public final void pointerReleased(int x, int y) {
        int gameX = Doodle_MoMark.gameWidth * x / Doodle_MoMark.screenWidth;
        int gameY = Doodle_MoMark.gameHeight * y / Doodle_MoMark.screenHeight;
        if (payDialog != null && !payDialog.isShowing()) {
            if (controlPad != null) {
                ControlPad.pressed = false;
                ControlPad.longPress = false;
                ControlPad.touch.x = gameX;
                ControlPad.touch.y = gameY;
            }
            KeyReplay.recordedKeys = 0;
        }
    }

    @Override
    protected final void onHide() {
        paused = true;
        running = false;
        if (gameThread != null) {
            SoundManager.stopEffect(4);
            gameThread = null;
        }
    }

    @Override
    protected final void keyReleased(int keyCode) {
        if (!inputLocked) {
            int keys = KeyReplay.keyToMask(keyCode);
            lastKeyCode = 0;
            releaseKey(keys);
        }
    }

    @Override
    protected final void onShow() {
        // running is set before any new thread starts, so that thread's loop runs.
        running = true;
        paused = false;
        // A new thread starts only when onHide has dropped the old one.
        if (gameThread == null) {
            (gameThread = new Thread(this)).start();
            if (SoundManager.soundEnabled && screenId == 2) {
                SoundManager.playSound(4, -1);
            }
        }
        // Keys held when the app was hidden are forgotten.
        KeyReplay.reset();
    }

    @Override
    public final void update() {
        switch (screenId) {
            case 4: {
                // The case goes on after switchScreen(7), so this frame still runs the game
                // update. The same press can also fast-forward a script below.
                if (KeyReplay.isPressed(4096)) {
                    switchScreen(7);
                }
                // timeLeft drops by 1 every 12 frames, which at run's 70 ms frames is about 0.84
                // seconds.
                if (++frameCounter % 12 == 0) {
                    timeLeft--;
                    frameCounter = 0;
                }
                // Sampled before updateGame, so a script that starts during this frame cannot be
                // skipped until the next one.
                boolean scriptRunning = scriptIndex >= 0;
                updateGame();
                // skip the running script to its end
                if (scriptActor != null && scriptActor.readRecord(16399) == 0 && scriptRunning && KeyReplay.isPressed(4096)) {
                    // Runs whole game steps within one frame until endScript sets scriptIndex back
                    // to -1. Only scripts whose actor's record value is 0 can be skipped.
                    while (scriptIndex >= 0 && scriptStep >= 0) {
                        updateGame();
                    }
                }
                break;
            }
            case 7:
                // selectedChoice stays within 0 to 3 because onEnter set four choiceTexts, and
                // cursorRows has a y for each.
                selectedChoice = cycleChoice(selectedChoice);
                cursorY = cursorRows[selectedChoice];
                // While confirming, 20480 releases the level and returns to screen 2, and 8192
                // cancels back to the menu.
                if (confirmReturn) {
                    if (KeyReplay.isPressed(20480)) {
                        releaseLevel(true);
                        switchScreen(2);
                        ScreenTransition.resetHudTimer(14);
                        break;
                    }
                    if (KeyReplay.isPressed(8192)) {
                        confirmReturn = false;
                    }
                    break;
                }
                // The rows lead to screens 4, 9 and 21, or to the return question. The
                // KeyReplay.reset below drops this frame's input so it is not read again.
                if (KeyReplay.isPressed(20480)) {
                    switch (selectedChoice) {
                        case 0:
                            switchScreen(4);
                            break;
                        case 1:
                            switchScreen(9);
                            break;
                        case 2:
                            switchScreen(21);
                            break;
                        case 3:
                            confirmReturn = true;
                            break;
                        default:
                            break;
                    }
                }
                KeyReplay.reset();
                break;
            case 15:
                preUpdateActors();
                if (ScreenTransition.flashDone) {
                    switch (dialogType) {
                        case 2:
                            // this dialog type advances by itself
                            if (KeyReplay.isPressed(16384)) {
                                autoAdvanceTimer = 0;
                                break;
                            }
                            // After 19 frames without a press, 0x4000 (16384) is injected, so the
                            // page advances about every 1.3 seconds.
                            if (++autoAdvanceTimer > 18) {
                                autoAdvanceTimer = 0;
                                KeyReplay.recordedKeys |= 0x4000;
                            }
                            break;
                        default:
                            break;
                    }
                    // dialogEnd is as the last render left it. If it equals the text length, the
                    // final page was drawn, so the window closes and screen 16 follows. Otherwise
                    // the next page starts where the last one stopped and keeps its colour.
                    if (KeyReplay.isPressed(16384)) {
                        if (dialogEnd == dialogText.length()) {
                            ScreenTransition.restoreEffect(ScreenTransition.mainWindow);
                            switchScreen(16);
                        } else {
                            dialogStart = dialogEnd;
                            dialogEnd = dialogText.length();
                            dialogColor = savedColor;
                        }
                        KeyReplay.reset();
                    }
                }
                break;
            case 16:
                SceneState.update();
                break;
            case 17:
                // The scroll ends on screen 16 once the frame count from onEnter runs out.
                if (scrollFrames == 0) {
                    switchScreen(16);
                    break;
                }
                scrollFrames--;
                scrollX += scrollStepX;
                scrollY += scrollStepY;
                Camera.setCenter(scrollX >> 8, scrollY >> 8);
                updateGame();
                break;
            case 18:
                preUpdateActors();
                if (ScreenTransition.flashDone) {
                    // Choice navigation works as in cycleChoice, but with keys 1 and 2 and an
                    // input reset after each move.
                    if (!KeyReplay.isPressed(1) && !KeyReplay.isHeld(1)) {
                        if (KeyReplay.isPressed(2) || KeyReplay.isHeld(2)) {
                            if (++selectedChoice >= visibleChoices && selectedChoice <= totalChoices && choiceScroll + visibleChoices < totalChoices) {
                                choiceScroll++;
                            }
                            if (selectedChoice == choiceTexts.length) {
                                selectedChoice = 0;
                                choiceScroll = 0;
                            }
                            KeyReplay.reset();
                        }
                    } else {
                        if (--selectedChoice < totalChoices - visibleChoices && choiceScroll >= selectedChoice && choiceScroll > 0) {
                            choiceScroll--;
                        }
                        if (selectedChoice == -1) {
                            selectedChoice = choiceTexts.length - 1;
                            choiceScroll = (byte) (totalChoices - visibleChoices);
                        }
                        KeyReplay.reset();
                    }
                    // Key 8 pages the prompt. From the last page it starts again at 0; otherwise
                    // it shows the next page.
                    if (KeyReplay.isPressed(8)) {
                        if (dialogEnd == promptText.length()) {
                            dialogStart = 0;
                            dialogEnd = promptText.length();
                        } else {
                            promptRestart = dialogStart;
                            dialogStart = dialogEnd;
                            dialogEnd = promptText.length();
                        }
                        KeyReplay.reset();
                    }
                    if (KeyReplay.isPressed(16384)) {
                        // The selected row is stored as the answer for this choice id before
                        // returning to screen 16.
                        GameDataLoader.choiceResults[choiceId] = selectedChoice;
                        switchScreen(16);
                        KeyReplay.reset();
                    }
                }
                break;
            case 19: {
                // Screen 19 calls tickActors and updateScript directly instead of updateGame, has
                // no timer, and moves the map view itself.
                boolean scriptRunning = scriptIndex >= 0;
                tickActors();
                updateScript();
                // skip the running script to its end, as on screen 4
                if (scriptActor != null && scriptActor.readRecord(16399) == 0 && scriptRunning && KeyReplay.isPressed(4096)) {
                    while (scriptIndex >= 0 && scriptStep >= 0) {
                        tickActors();
                        updateScript();
                    }
                }
                levelView.update(Camera.cameraX, Camera.cameraY, levelViewDirty);
                levelViewDirty = false;
                break;
            }
            case 23:
                // stats[8] is set to 3 on a new game and lowered by each continue. When it is 0 or
                // less, any key returns to the main menu.
                if (player.stats[8] <= 0) {
                    if (KeyReplay.hasPressed()) {
                        releaseLevel(true);
                        switchScreen(2);
                    }
                    break;
                }
                if (KeyReplay.isPressed(20480)) {
                    // continue from the last checkpoint
                    player.resetStats();
                    // resetLevel restarts the timer, the score and the pool. The checkpoint is
                    // then copied back over the record table, stats, position and progress, and
                    // stats[1] is refilled from stats[2].
                    resetLevel();
                    System.arraycopy(savedActorData, 0, GameDataLoader.actorData, 0, GameDataLoader.actorData.length);
                    for (int n = 0; n < savedPlayerProps.length; n++) {
                        if (n < 38) {
                            player.stats[n] = (short) savedPlayerProps[n];
                        }
                    }
                    player.posX = savedPlayerX;
                    player.posY = savedPlayerY;
                    progress = savedProgress;
                    player.stats[1] = player.stats[2];
                    player.updateCamera();
                    Camera.updateCamera(false);
                    for (int n = 0; n < SceneState.vars.length; n++) {
                        if (SceneState.varTypes[n] == 2) {
                            SceneState.vars[n] = 0;
                        }
                    }
                    // Vars of type 2 are zeroed first, and then savedVars overwrite vars from
                    // index 0 for their whole length.
                    for (int n = 0; n < SceneState.savedVars.length; n++) {
                        SceneState.vars[n] = SceneState.savedVars[n];
                    }
                    // The count is lowered before saveCheckpoint runs, so the new checkpoint keeps
                    // the lowered value.
                    player.stats[8]--;
                    switchScreen(4);
                    saveCheckpoint();
                    break;
                }
                if (KeyReplay.isPressed(8192)) {
                    releaseLevel(true);
                    switchScreen(2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onExit() {
        switch (screenId) {
            case 7:
                // Adds the paused span to levelStartTime and unloads the asset group loaded for
                // the menu.
                levelStartTime += System.currentTimeMillis() - pauseStartTime;
                confirmReturn = false;
                AssetLoader.unload(new int[]{3});
                break;
            case 15:
                if (dialogActor != null) {
                    dialogActor = null;
                }
                dialogText = null;
                dialogSignCount = 0;
                dialogSigns = null;
                dialogTags = null;
                dialogRect = null;
                dialogStyles = null;
                // The portrait is released and nulled here because onEnter only builds a portrait
                // when none exists.
                if (portraitAnim != null) {
                    portraitAnim.release();
                    portraitAnim = null;
                }
                break;
            case 16:
                SceneState.active = false;
                KeyReplay.reset();
                break;
            case 18:
                KeyReplay.reset();
                ScreenTransition.clearEffect(ScreenTransition.mainWindow);
                ScreenTransition.clearEffect(ScreenTransition.choiceWindow);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onEnter() {
        switch (screenId) {
            case 4:
                frameCounter = 0;
                // Play draws from the level's images. The pause menu switches this table only
                // while it draws.
                ResourceReader.activeSprites = GameDataLoader.images;
                break;
            case 7: {
                pauseStartTime = System.currentTimeMillis();
                // The start time lets onExit add the paused span to levelStartTime, and asset
                // group 3 supplies the menu and cursor animations.
                AssetLoader.loadResources(new int[]{3});
                (pauseMenuAnim = new Hud(AssetLoader.animations[3])).setPosition(320, 180);
                (pauseCursorAnim = new Hud(AssetLoader.animations[3])).setAnimation(1);
                pauseCursorAnim.setPosition(cursorX, cursorY);
                pauseCursorAnim.setFlag(8);
                // These four entries set where cycleChoice wraps on the pause screen.
                choiceTexts = new String[]{"continue", "option", "help", "return"};
                setDialogState((byte) 4, (byte) choiceTexts.length);
                break;
            }
            case 15: {
                dialogActor = SceneState.findActor(dialogActorId);
                dialogText = SceneState.dialogTexts[dialogTextId];
                dialogSignCount = (dialogSigns = SceneState.dialogSigns[dialogTextId]).length / 3;
                short action = portraitAction;
                if (action != -1) {
                    short animationIndex = GameDataLoader.portraitAnimation;
                    int portraitX = 30;
                    // The portrait goes at x 30, or at x 600 when portraitMode is 1, and at y 274.
                    // An existing portrait is kept.
                    if (portraitMode == 1) {
                        portraitX = 600;
                    }
                    if (portraitAnim == null) {
                        portraitAnim = new Hud(GameDataLoader.animations[animationIndex], portraitX, 274, action);
                    }
                }
                dialogStart = 0;
                dialogEnd = dialogText.length();
                dialogColor = 16777215;
                switch (dialogType) {
                    case 0:
                    case 2:
                    case 3:
                        ScreenTransition.mainWindow = ScreenTransition.addEffect(10, 282, 620, 72, ScreenTransition.FX_BOX, ScreenTransition.defaultStyle, 3);
                        // Dialog rects are {0, x, y, width, height}, and the drawing code does not
                        // read index 0. update restores the window effect kept in mainWindow when
                        // the dialog ends.
                        dialogRect = new int[]{0, 10, 282, 620, 72};
                        return;
                    case 1:
                        ScreenTransition.mainWindow = ScreenTransition.addEffect(20, 150, 600, 60, ScreenTransition.FX_ONWEST, ScreenTransition.defaultStyle, 3);
                        dialogRect = new int[]{0, 20, 150, 600, 60};
                        return;
                    default:
                        return;
                }
            }
            case 17: {
                // Addition binds before the shift, so this is the screen centre in fixed point.
                // With Camera.cameraX 100 and Camera.cameraY 50 it gives 420 << 8 and 230 << 8.
                scrollX = Camera.cameraX + 320 << 8;
                scrollY = Camera.cameraY + 180 << 8;
                int angle = Geometry.angleOf(scrollTargetX - scrollX, scrollTargetY - scrollY);
                if (scrollSpeed <= 0) {
                    scrollSpeed = 1280;
                }
                // The step per frame comes from Geometry using scrollSpeed at the angle to the
                // target. The frame count is the distance in pixels divided by the speed in whole
                // pixels, so at the default 5 pixels a distance of 100 gives 20 frames.
                scrollStepX = Geometry.offsetX(scrollSpeed, angle);
                scrollStepY = Geometry.offsetY(scrollSpeed, angle);
                scrollFrames = Geometry.distance(Math.abs(scrollX - scrollTargetX) >> 8, Math.abs(scrollY - scrollTargetY) >> 8) / (scrollSpeed >> 8);
                break;
            }
            case 18: {
                promptText = GameDataLoader.choicePrompts[choiceId];
                promptSigns = GameDataLoader.choicePromptSigns[choiceId];
                choiceTexts = GameDataLoader.choiceOptions[choiceId];
                choiceTargets = GameDataLoader.choiceTargets[choiceId];
                dialogStart = 0;
                dialogEnd = promptText.length();
                // The row left from the pause menu may lie past these options.
                selectedChoice = 0;
                // Three rows are shown when there are at least three options, and two otherwise.
                if (choiceTexts.length >= 3) {
                    setDialogState((byte) 3, (byte) choiceTexts.length);
                } else {
                    setDialogState((byte) 2, (byte) choiceTexts.length);
                }
                ScreenTransition.mainWindow = ScreenTransition.addEffect(10, 258, 620, 92, ScreenTransition.FX_ONWEST, ScreenTransition.defaultStyle, 3);
                dialogRect = new int[]{0, 10, 258, 620, 92};
                ScreenTransition.choiceWindow = ScreenTransition.addEffect(50, 144, 540, 72, ScreenTransition.FX_ONWEST, ScreenTransition.defaultStyle, 3);
                choiceRect = new int[]{0, 50, 144, 540, 72};
                KeyReplay.reset();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void run() {
        while (running) {
            long frameEnd = System.currentTimeMillis() + 70L;
            frameStartTime = System.currentTimeMillis();
            // Uses the same condition under which paint draws the control pad: screen 4 with
            // touchMode off.
            if (screenId == 4 && !touchMode) {
                controlPad.update();
            }
            repaint();
            while (frameEnd > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        // Only a stop that was not caused by onHide, which sets paused, disposes the game
        // screen.
        if (!running && !paused) {
            GameScreen.instance.dispose();
            GameScreen.instance.setPaused(true);
        }
    }
}
