/*
 * Loads scene data from events.bin and runs one scene at a time as a small command interpreter.
 * init reads the var and switch tables once, and load reads a stage's dialog texts, sign lists and
 * scene table. start builds the current scene and moves to screen 16. Its update runs commands
 * until one hands control to a dialog, choice, camera, script or level screen, and it runs again
 * when that screen returns. Move and animation commands only set actor fields and ActorRegistry
 * counts, which command 7 waits on.
 */
package com.engine.script;

import app.data.GameDataLoader;
import app.input.KeyReplay;
import app.script.Actor;
import com.engine.actor.ActorRegistry;
import game.GameUtil;
import game.GameWorld;

import java.io.DataInputStream;

/**
 * Scene vars and switches, the stage's dialog texts and scenes, and the scene runner of screen 16.
 * The data comes from "events.bin": the var and switch tables first, then one section per stage.
 * An instance is a scene being run, and currentEvent holds it.
 */
public final class SceneState {
    /**
     * Scene vars, written by command 8 and tested by command 9, indexed straight from the command
     * words.
     */
    public static short[] vars;
    /**
     * One type per var as read by init.
     */
    public static short[] varTypes;
    /**
     * Allocated by init with the same length as vars.
     */
    public static short[] savedVars;
    /**
     * Sized by init from the switch count; its entries start at 0.
     */
    public static short[] switches;
    /** Dialog texts of the stage, and for each a list of sign triples {char index, kind, argument}. */
    public static String[] dialogTexts;
    /**
     * One flat array per text: sign n takes entries 3n, 3n + 1 and 3n + 2.
     */
    public static short[][] dialogSigns;
    /**
     * The stage's scenes, one after another. A scene starts with its trigger kind and argument,
     * then its commands. Scene s starts at eventOffsets[s] and ends before eventOffsets[s + 1].
     */
    public static short[] eventData;
    /**
     * One entry longer than the scene count; the last entry is the total length of eventData.
     */
    public static short[] eventOffsets;
    /**
     * update sets this to true on every call.
     */
    public static boolean active;
    /**
     * The scene that update runs; when null, update returns to screen 4.
     */
    public static SceneState currentEvent;
    /** Set while the scene waits for its actors on the level screen; tickActors then returns to 16. */
    public boolean finished;
    /** The scene's first word in eventData, and the command to run next. */
    private int start;
    /**
     * An absolute index into eventData, not relative to start.
     */
    private int position;
    /** The choice whose result picks where the scene goes on, or -1. */
    private int choice = -1;

    /**
     * Reads the var and switch tables: the var count, one type per var (type 2 vars go back to 0
     * whenever a level starts), then the switch count.
     */
    public static void init() {
        // Empty tables come first, so a failed read still leaves every array usable with length 0.
        vars = new short[0];
        varTypes = new short[0];
        switches = new short[0];
        try {
            DataInputStream in = GameUtil.openDataStream("events.bin");
            int count = in.readShort();
            vars = new short[count];
            varTypes = new short[count];
            for (int n = 0; n < count; n++) {
                // One byte per type in the file, which is why load skips count bytes to pass them.
                varTypes[n] = in.readByte();
            }
            switches = new short[in.readShort()];
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so savedVars exists even when the file could not be read.
        savedVars = new short[vars.length];
    }

    /**
     * Reads the stage's section. After the tables that init reads come the stage count and one int
     * byte offset per stage, counted from the end of those offsets.
     */
    public static void load(int stage) {
        // Any scene of the previous stage is dropped and actor triggers are enabled again before
        // reading.
        currentEvent = null;
        ActorRegistry.paused = false;
        try {
            DataInputStream in = GameUtil.openDataStream("events.bin");
            int count = in.readShort();
            // Skips the one-byte var types; the next short is the switch count, which init already
            // used.
            in.skip(count);
            in.readShort();
            // One offset per stage; after this loop the stream sits where the offsets count from,
            // so skipping offsets[stage] reaches the stage's section.
            int[] offsets = new int[in.readShort()];
            for (int n = 0; n < offsets.length; n++) {
                offsets[n] = in.readInt();
            }
            in.skip(offsets[stage]);
            int textCount = in.readShort();
            dialogTexts = new String[textCount];
            dialogSigns = new short[textCount][];
            for (int n = 0; n < textCount; n++) {
                dialogTexts[n] = in.readUTF();
                // The stored number counts signs, so a text with 2 signs holds 6 shorts.
                dialogSigns[n] = new short[in.readShort() * 3];
                for (int k = 0; k < dialogSigns[n].length; k++) {
                    dialogSigns[n][k] = in.readShort();
                }
            }
            int sceneCount = in.readShort();
            eventOffsets = new short[sceneCount + 1];
            for (int n = 0; n <= sceneCount; n++) {
                eventOffsets[n] = in.readShort();
            }
            // With offsets {0, 7, 19}, the two scenes fill 19 words: scene 0 is words 0..6 and
            // scene 1 is words 7..18.
            eventData = new short[eventOffsets[sceneCount]];
            for (int n = 0; n < eventData.length; n++) {
                eventData[n] = in.readShort();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts scene s: its trigger kind is set to -1 so it starts only once per stage load, actor
     * triggers wait until it ends, and screen 16 runs it.
     */
    public static void start(int scene) {
        currentEvent = new SceneState();
        // start points at the trigger kind; the first command sits two words later, past kind and
        // argument.
        currentEvent.start = eventOffsets[scene];
        currentEvent.position = currentEvent.start + 2;
        // Overwritten in place, so resetTrigger and checkTrigger both see a started scene until
        // load reads the stage again.
        eventData[currentEvent.start] = -1;
        ActorRegistry.paused = true;
        GameWorld.switchScreen(16);
    }

    /**
     * Runs the current scene's commands until one hands over to another screen. Each command is
     * an opcode and its arguments; targets count from the scene's first word:
     * 0 end; 1 dialog (type, actor id, portrait mode, portrait action, text id) on 15;
     * 2 choice (choice id) on 18, going on at the chosen option's first target if it has one;
     * 3 camera scroll (centre x, y in pixels, speed in pixels per frame) on 17;
     * 4 script (actor id) on 19; 5 move (actor id, dx, dy in pixels, frames);
     * 6 animation (actor id, animation id, repeats); 7 wait on the level screen for the moves and
     * animations; 8 set var (var, value); 9 go on at target unless var equals value (var, value,
     * target); 10 stage change (stage, x, y, entry); 11 key replay (key array index).
     */
    public static void update() {
        active = true;
        SceneState scene = currentEvent;
        if (scene == null) {
            GameWorld.switchScreen(4);
            return;
        }
        scene.finished = false;
        // A choice set by command 2 is resolved on the next call, after screen 18 has stored its
        // result. An option with no targets goes on after the choice command.
        if (scene.choice >= 0) {
            short[] targets = GameDataLoader.choiceTargets[scene.choice][GameDataLoader.choiceResults[scene.choice]];
            if (targets.length > 0) {
                // Targets are relative to the scene start, like command 9's: target 10 in a scene
                // starting at 40 goes to word 50.
                scene.position = scene.start + targets[0];
            }
            scene.choice = -1;
        }
        short[] data = eventData;
        while (true) {
            int at = scene.position;
            switch (data[at]) {
                case 1:
                    GameWorld.dialogType = data[at + 1];
                    GameWorld.dialogActorId = data[at + 2];
                    GameWorld.portraitMode = data[at + 3];
                    GameWorld.portraitAction = data[at + 4];
                    GameWorld.dialogTextId = data[at + 5];
                    // Position moves past the five arguments before leaving, so the next update
                    // resumes after the dialog.
                    scene.position = at + 6;
                    GameWorld.switchScreen(15);
                    return;
                case 2:
                    scene.choice = data[at + 1];
                    // The screen reads the choice as a byte, while the scene keeps the full value.
                    GameWorld.choiceId = (byte) scene.choice;
                    scene.position = at + 2;
                    GameWorld.switchScreen(18);
                    return;
                case 3:
                    // Pixels become 8.8 fixed point: x 100 gives 25600.
                    GameWorld.scrollTargetX = data[at + 1] << 8;
                    GameWorld.scrollTargetY = data[at + 2] << 8;
                    GameWorld.scrollSpeed = data[at + 3] << 8;
                    scene.position = at + 4;
                    GameWorld.switchScreen(17);
                    return;
                case 4:
                    // The position is saved before handing over, so the return from screen 19
                    // resumes after this command.
                    scene.position = at + 2;
                    GameWorld.getOrActivateActor(data[at + 1]).engage();
                    GameWorld.switchScreen(19);
                    return;
                case 5: {
                    Actor actor = GameWorld.getOrActivateActor(data[at + 1]);
                    // The 8.8 distance is spread over the frames: dx 30 in 10 frames gives 7680 /
                    // 10 = 768, 3 pixels a frame. slideCount holds the whole distance in the same
                    // units.
                    actor.velocityX = (data[at + 2] << 8) / data[at + 4];
                    actor.velocityY = (data[at + 3] << 8) / data[at + 4];
                    actor.slideCountX = Math.abs(data[at + 2]) << 8;
                    actor.slideCountY = Math.abs(data[at + 3]) << 8;
                    // Counted once per actor, so a new move given while it still slides does not
                    // raise moveCount again.
                    if (!actor.sliding) {
                        actor.sliding = true;
                        ActorRegistry.moveCount++;
                    }
                    scene.position = at + 5;
                    break;
                }
                case 6: {
                    Actor actor = GameWorld.getOrActivateActor(data[at + 1]);
                    // Queued without delay and not looping, so it ends after its repeats; busy is
                    // counted once per actor, as with moves.
                    actor.queuedAnimId = data[at + 2];
                    actor.queueDelay = 0;
                    actor.repeatCount = data[at + 3];
                    actor.loopAnim = false;
                    if (!actor.busy) {
                        actor.busy = true;
                        ActorRegistry.busyCount++;
                    }
                    scene.position = at + 4;
                    break;
                }
                case 7:
                    // Position moves on first. If actors are still busy, the scene waits on screen
                    // 4 with finished set and resumes after this command; otherwise it goes
                    // straight on.
                    scene.position = at + 1;
                    if (updateEvents()) {
                        scene.finished = true;
                        GameWorld.switchScreen(4);
                        return;
                    }
                    break;
                case 8:
                    // The value is stored as given into the var the command names.
                    vars[data[at + 1]] = data[at + 2];
                    scene.position = at + 3;
                    break;
                case 9:
                    // With var 3 = 1, "9 3 1 20" goes on at at + 4; with var 3 = 0, it jumps to
                    // start + 20.
                    if (vars[data[at + 1]] == data[at + 2]) {
                        scene.position = at + 4;
                    } else {
                        scene.position = scene.start + data[at + 3];
                    }
                    break;
                case 10:
                    // end runs before enterLevel, so the scene is cleared and triggers are live
                    // again before the new stage is built.
                    end();
                    GameWorld.enterLevel(data[at + 1], data[at + 2], data[at + 3], data[at + 4], false);
                    return;
                case 11:
                    // Loads one of the game's key arrays for replay, then goes straight on to the
                    // next command.
                    KeyReplay.load(GameDataLoader.keyArrays[data[at + 1]]);
                    scene.position = at + 2;
                    break;
                default:
                    // Opcode 0 and any unknown opcode both end the scene and return to screen 4.
                    end();
                    GameWorld.switchScreen(4);
                    return;
            }
        }
    }

    /**
     * Clears the scene and lifts the trigger lock; the scene's trigger word stays -1.
     */
    private static void end() {
        currentEvent = null;
        ActorRegistry.paused = false;
    }

    /** True while actors moved or animated by the scene have not finished. */
    public static boolean updateEvents() {
        return ActorRegistry.moveCount > 0 || ActorRegistry.busyCount > 0;
    }

    /**
     * Same test as updateEvents.
     */
    public static boolean updateCutscenes() {
        return updateEvents();
    }

    /** The active actor with the given id, or null. */
    public static Actor findActor(int actorId) {
        // actorSlots maps an id to its slot in actors; a negative slot means the actor is not
        // active.
        if (actorId < 0 || GameWorld.actorSlots[actorId] < 0) {
            return null;
        }
        return GameWorld.actors[GameWorld.actorSlots[actorId]];
    }
}
