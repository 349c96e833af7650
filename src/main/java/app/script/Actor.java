/*
 * Defines the base actor of the scripted world: an entity with an 8.8 fixed-point position and an
 * animator whose boxes give its body and hit rectangles. It also keeps a word of state bits that
 * is partly saved into its record in GameDataLoader.actorData, and a stats array. In the order the
 * method comments give, preUpdate steps the animation and stun timer, and moveTowardTarget handles
 * triggers, received hits and knockback. applyMovement then calls moveWithCollision, which sweeps
 * box 1 through the 16 px tile map, snaps onto ground and lets collideWithMap record contact flags
 * for the moved box. Hits flow from pushOthers or pushPlayer, which set bit 0x800000 on the target
 * and fill its stateSnapshot, to the target's moveTowardTarget, which turns them into damage. The
 * static scratchBoxA and scratchBoxB are shared by all actors and refilled by takeBox callers, so
 * their contents last only until the next such call.
 */
package app.script;

import game.Debug;
import game.GameUtil;
import game.GameWorld;
import app.data.GameDataLoader;
import app.effect.Camera;
import app.effect.ScreenTransition;
import com.engine.actor.ActorRegistry;
import com.engine.sprite.anim.Hud;
import com.engine.render.map.MapLoader;
import com.engine.math.Geometry;
import app.display.Graphics;

import java.util.Vector;

public class Actor {
    public static Actor current;
    /**
     * Shared camera request read by updateCamera: its top byte carries lock and hold bits, and its
     * two low bytes override this actor's events when they are non-zero.
     */
    public static int cameraFlags;
    /**
     * Pixel x used as the camera center while a lock bit in cameraFlags asks for it; cameraLockY
     * is the matching y.
     */
    public static int cameraLockX;
    public static int cameraLockY;
    /**
     * Lowered by setAction(4) for an actor with bit 0x80 only while it is at or above 0, so 0
     * becomes -1 and it stays there.
     */
    public static int pendingCount = 0;
    /**
     * Scratch rectangles shared by all actors; takeBox, readStats and collideWith overwrite them,
     * so a value read from one holds only until the next call that fills it.
     */
    public static short[] scratchBoxA = new short[4];
    public static short[] scratchBoxB = new short[4];
    // tile type masks: ceilingBlockMask stops horizontal moves, sideBlockMask vertical ones,
    // topBlockMask only downward ones
    public static int topBlockMask = 131072;
    /**
     * Each mask holds bit 1 << type for the tile types it covers, since moveWithCollision tests it
     * against 1 << typeAt; sideBlockMask is ceilingBlockMask plus type 7.
     */
    public static int sideBlockMask = 101504;
    public static int ceilingBlockMask = 101376;
    /**
     * Indexed by box edge (0 left, 1 top, 2 right, 3 bottom) when moveWithCollision snaps a
     * leading edge to a tile: a left or top edge lands on the first pixel past the tile, a right
     * or bottom edge on the last pixel before it. Moving right into column 5 gives 5 * 16 - 1 =
     * 79, moving left gives (5 + 1) * 16 = 96.
     */
    private static final short[] tileBiasMin = {1, 1, 0, 0};
    private static final short[] tileBiasMax = {0, 0, -1, -1};
    /**
     * getDefaultData hands out this array itself, not a copy, so a write through the returned
     * array changes it for every later call.
     */
    public static final byte[] defaultPayload = {2, 3, 8, 9, 7};
    /**
     * Length of each actor's routeBuffer, read when that field's initialiser runs.
     */
    public static byte routeBufferSize = 5;

	public boolean hidden;
    public boolean locked;
    public boolean invincible = false;
    public boolean frozen = false;
    /**
     * Gives frames, boxes and per-animation hit data; reset creates it from spriteId when none
     * exists, and dispose releases it and sets it null.
     */
    public Hud animator;

	/**
	 * Pool slot in GameWorld, -1 when none; initFromRecord claims one only while this is negative,
	 * and tryRelease sets it back to -1.
	 */
	public int slot;
    /**
     * Index of this actor's record in GameDataLoader.actorData; when negative, readRecord and
     * overlapsActor use the record at lastSlot instead.
     */
    public int instanceIndex;
    public int classId;
    public int groupId;
    /**
     * Prefab index a spawned actor copies from; reset sets it to -1, so spawnActor has to assign
     * it after reset.
     */
    public int lastSlot = -1;
	public int layer;
    // positions, speeds and accelerations are 8.8 fixed point
	public int posX;
	public int posY;
	public int prevX;
	public int prevY;
	public int velocityX;
	public int velocityY;
	public int accelX;
	public int accelY;
	public int facing;
	public int actionId;
	public int spriteId;
	public int animationId;
	public byte[] frameData;
	public boolean released;
	/**
	 * Fallback camera settings: updateCamera takes its low byte for the vertical offset and its
	 * second byte for the horizontal lead when cameraFlags leaves those bytes zero.
	 */
	public int events;
    int cameraY;
    /**
     * Move taken this call in 8.8, written by moveWithCollision; collideWith widens boxes by it
     * and tickSlide counts it down.
     */
    public int slideX;
    public int slideY;
    boolean clampBounds;
	/**
	 * Bit 0x1000000 turns on the tile sweep in moveWithCollision, bit 1 adds a 20 px ground probe
	 * when velocityY is 0, and bit 32 holds position and velocity still.
	 */
	public int moveFlags;
	/**
	 * One-call push in 8.8 added to the move in moveWithCollision and cleared at its end;
	 * moveTowardTarget writes knockback here for classes with attribute 8.
	 */
	public int pendingVx;
	public int pendingVy;
    /**
     * Turns moveWithCollision's ground probe upward instead of downward.
     */
    boolean gravityUp;
    /**
     * Result bits of the last moveWithCollision: 1 probe, 4 horizontal stop, 8 vertical stop or
     * ground snap, 0x40 or 0x80 for the tile's mirror bit, 0x100 for types 8 and 9.
     */
    int collisionFlags;
	public boolean hitSolid;
	public boolean wallAhead,collidedBottom;
    public boolean collidedFront;
    public boolean hitLeft;
    public boolean blockBehind;
    public boolean hitCeiling,touchedWall,onGround;
	/**
	 * While above 0, takeDamage ignores hits; preUpdate lowers it by one per call.
	 */
	public int stunTimer;
	public boolean knocked;
	/**
	 * setFlags, clearFlags and hasFlag only touch its low 30 bits; remove and engage save bits 0
	 * to 7 plus bits 28 and 29 into record field 2.
	 */
	public int stateBits;
	public int attackTimer;
	public boolean sliding;
    /**
     * Remaining slide distance in 8.8, reduced by the size of slideX and slideY on each tickSlide;
     * sliding ends when both reach 0.
     */
    public int slideCountX,slideCountY;
	/**
	 * While true, tickQueue runs the queued animation; when it ends it decrements
	 * ActorRegistry.busyCount.
	 */
	public boolean busy;
	public int nextAnimId;
	public int queuedAnimId;
	/**
	 * Calls left before queuedAnimId plays; set to -1 once it has played, so it plays only once.
	 */
	public int queueDelay;
	/**
	 * Number of times animator flag 4 must be seen before busy ends.
	 */
	public int repeatCount;
	public boolean loopAnim;
	/**
	 * Set by moveWithCollision when the last sweep moved down or not at all vertically;
	 * collideWithMap then counts tile type 17 as floor.
	 */
	public boolean narrowGap;
    boolean ready;
	public int prevActionId;
    /**
     * Index of this actor's path in the running script's data, -1 when it is not on a path.
     */
    public int listIndex;
	public byte[][] animFrames;
	public byte[][] animTiming;
	public short spawnIndex;
    public short sortKey = 0;
    /**
     * Index 1 is kept in 0..stats[2] and 3 in 0..stats[4]; 5 is added to damage dealt; 7, 15 and
     * 19 drive tryLevelUp; 25 and 26 mirror the current and previous action.
     */
    public short[] stats = new short[38];
    /**
     * Zeroed by reset.
     */
    public int[] counters = new int[27];
	/**
	 * Current key of followPath; kept between calls so the next search starts from it.
	 */
	public int frameIndex = 0;
    public Vector children = new Vector<>();
    /**
     * fromBox is box 1 before a move; clampBox limits the move while clampBounds is true and is
     * reopened by resetBounds.
     */
    short[] fromBox = new short[4];
    short[] clampBox = new short[4];
    private int[] bounds = new int[4];
    private int[] startBounds = new int[4];
    private short[] tmpBox = new short[4];
    /**
     * Received hit, filled by the hitting actor's copyStateFrom: hit type, hit frame, signed
     * knockback, damage and the hitter's facing.
     */
    public int[] stateSnapshot = new int[5];
	/**
	 * Direction of the last received hit; playAnim resets it to 0, and moveTowardTarget then falls
	 * back to facingSign.
	 */
	int pushDirection;
	boolean facingSet;
	byte clipX0,clipY0;
    byte clipX1,clipY1;
    public int userData;
    public Actor target;
	/**
	 * Floating texts; each entry holds text, age, speed, x, y, radius, phase and x drift as
	 * strings, rewritten by renderChatBubbles on each call.
	 */
	Vector<String[]> textQueue=new Vector<String[]>();

    /**
     * Id of the bubble shown above the actor, -1 for none; showBubble sets it and clearBubble
     * resets it.
     */
    public int bubbleId = -1;
    Hud bubble;
    public boolean dodged;
    public short dodgeChance;
    boolean pendingHit;

    public int[] routeBuffer = new int[routeBufferSize];

    public short auxValue;
    /**
     * Cleared by raycastActor unless the ray stopped on a blocking tile or the view edge.
     */
    Hud rayMarker;
    /**
     * End point of the last raycastActor walk, in 8.8.
     */
    int hitX;
    int hitY;
    public boolean touchedBlock;
    public boolean clearAhead;
    public boolean edgeLeft;
    public boolean edgeRight;
    public boolean hazardBelow;
    public boolean hazardAbove;
    public boolean waterLeft;
    public boolean waterRight;
    boolean wallAheadBottom;
    boolean ladderLeft;
    boolean ladderRight;
    /**
     * Point in 8.8 set by collideWithMap when it meets tile type 11, 16 or 2 near the box.
     */
    int ladderX;
    int ladderY;
    boolean wallBelow;
    boolean wallLeft;
    public boolean wallAbove;
    public boolean wallBelowSet;
    /**
     * Set by collideWithMap for a type 11 floor tile; stepDir is -dir when the tile beyond it is
     * open, else dir.
     */
    int stepX;
    int stepY;
    int stepDir;
    boolean edgeDrop;
    /**
     * x of the edge point found by collideWithMap, in 8.8.
     */
    int edgeDropX;
    boolean pitFlag;

    private int tickCounter = 0;

    /**
     * clones the prefab actor at actorSlots[prefabIndex] into a newly activated actor; -1 for a
     * coordinate keeps the prefab's value. Returns null when no actor can be activated, and when
     * the prefab has no live actor the new one is removed and null returned
     */
    public static Actor spawnActor(final int prefabIndex, final int spawnX, final int spawnY, boolean flipped) {
        // The activated actor takes its type from this pending value, so it has to be set before
        // activateActor.
        GameWorld.setPendingActorType(prefabIndex);
        Actor spawned = GameWorld.activateActor(-1, true);
        if (spawned == null) {
            return null;
        }
        if (GameWorld.actorSlots[prefabIndex] != -1) {
            Actor source = GameWorld.actors[GameWorld.actorSlots[prefabIndex]];
            spawned.posX = spawnX == -1 ? source.posX : spawnX;
            spawned.posY = spawnY == -1 ? source.posY : spawnY;
            spawned.facing = source.facing;
            spawned.classId = source.classId;
            spawned.animationId = source.animationId;
            spawned.groupId = source.groupId;
           
            // A negative classId gives spriteId -1, which makes reset skip creating an animator.
            spawned.spriteId = spawned.classId < 0 ? -1 : GameDataLoader.stateKeysA[spawned.classId];

            // hasFlag drops the top two bits, so this tests bit 0x40; it and bit 0x80 below are
            // copied together with the invincible and frozen fields.
            if (source.hasFlag(-2147483584)) {
                spawned.invincible = true;
			  	spawned.setFlags(-2147483584);
            }
            if( source.hasFlag(-2147483520)) {
                spawned.frozen = true;
			  	spawned.setFlags(-2147483520);
            }

			// Facing is set before reset so that reset's playAnim starts with the right direction;
			// reset also sets lastSlot to -1, which is why lastSlot is written after it.
			spawned.setFacing(flipped ? -1 : 1);
			spawned.reset();
            spawned.lastSlot = prefabIndex;
            
            if (spawned.animationId != -1) {
                spawned.playAnim(spawned.animationId);
            }

            // Sets bits 0x8 and 0x4.
            spawned.setFlags(-2147483640);
            spawned.setFlags(-2147483644);
        } else {
            spawned.remove(false);
            spawned = null;
        }
        return spawned;
    }

    private int knockback() {
        // Knockback distance in pixels for the current animation at the animator's layer; callers
        // shift it into 8.8 or sign it by facing.
        return this.animator.getKnockback(this.animationId, this.animator.layer);
    }

    public static void writeStat(final int sceneId, final short statIndex, final int value) {
        // Writes one field of the record at actorOffsets[sceneId]; only the low byte of statIndex
        // picks the field, and a negative sceneId writes nothing.
        if (sceneId >= 0) {
            GameDataLoader.actorData[(statIndex & 255) + GameDataLoader.actorOffsets[sceneId]] = (short) value;
        }
    }

    public static short[] readStats(final int sceneId, final short[] out) {
        // Record fields 10 to 13 hold the box that overlapsActor tests against.
        System.arraycopy(GameDataLoader.actorData, GameDataLoader.actorOffsets[sceneId] + 10, out, 0, 4);
        return out;
    }

    /**
     * opens clampBox to nearly the full short range and turns the clamp off; the argument is not
     * read
     */
    private void resetBounds(final short[] ignored) {
        this.clampBox[0] = Short.MIN_VALUE + 1;
        this.clampBox[1] = Short.MIN_VALUE + 1;
        this.clampBox[2] = Short.MAX_VALUE;
        this.clampBox[3] = Short.MAX_VALUE;
        this.clampBounds = false;
    }

    public static short tileAt(final int x, final int y) {
        // Region lookup with the point shifted 320 px left and 180 px up.
        return GameUtil.regionAt(x - 320, y - 180);
    }

    private static short levelBonus(int idx,final int level) {
			int statIndex = 0;
            // Returns 100, 10 and 1 for idx 0, 1 and 2, and 0 for any other idx, whatever the
            // level.
            if (idx == 0) {
				statIndex = 100;
			} else if (idx == 1) {
				statIndex = 10;
			} else if (idx == 2) {
				statIndex = 1;
			}

            return (short) (statIndex);
    }

    private void clampToScreen() {
        // A single box edge, box[0] when facing right and box[2] when facing left, serves as the
        // inset on both sides.
        short rightExtent = this.facingSign() == 1 ? this.animator.boxes[0] : this.animator.boxes[2];
        // Stops the actor only when it sits at or past a limit and isn't moving back inside; with
        // centerX 1000 and an edge of -12, the left limit is 1000 - 320 + 12 = 692 px.
        if (this.posX <= Camera.centerX - 320 + Math.abs(rightExtent) << 8 && this.velocityX <= 0) {
            this.posX = Camera.centerX - 320 + Math.abs(rightExtent) << 8;
            this.velocityX = this.accelX = 0;
        } else if (this.posX >= Camera.centerX + 320 - Math.abs(rightExtent) << 8 && this.velocityX >= 0) {
            this.posX = Camera.centerX + 320 - Math.abs(rightExtent) << 8;
            this.velocityX = this.accelX = 0;
        }
    }

    public static int sign(final int value) {
        // Only exactly 1 maps to 1; 0, 2 and every negative value give -1.
        return value == 1 ? 1 : -1;
    }

    private int hitFrame() {
        // Frame the current animation jumps to on a hit, taken from the animator's data.
        return this.animator.getHitFrame(this.animationId, this.animator.layer);
    }

    public static int scaleBySpeed(final int value) {
        // While ScreenTransition.paused is true, every speed, acceleration and slide passed
        // through here is cut to a third by integer division toward zero: 1000 becomes 333 and
        // -1000 becomes -333.
        return ScreenTransition.paused ? value / 3 : value;
    }

    public static boolean isSolidTile(final int tile) {
        // Checks the low 6 bits: types 4 to 9 and 12 count, the same set as the 0x13f0 mask in
        // moveWithCollision's ground snap.
        return (tile & 63) >= 4 && (tile & 63) <= 9 || (tile & 63) == 12;
    }

    private static int advancePhase(final int value) {
        // Equals value + 4, because the added 128 is dropped by the final shift.
        return (value << 8) + (4 << 8) + 128 >> 8;
    }

    public final void tickQueue() {
        // Runs only while busy; a queueDelay above 0 uses up the whole call.
        if (this.busy) {
            if (this.queueDelay > 0) {
                --this.queueDelay;
                return;
            }
            // queueDelay goes to -1, so this branch fires once per queued animation.
            if (this.queuedAnimId > 0 && this.queueDelay == 0) {
                this.queueDelay = -1;
                this.animator.clearFlag(15);
                this.playAnim(this.queuedAnimId);
            }
            this.stepAnim();
            // Each sighting of animator flag 4 counts one repeat; the flag is cleared again unless
            // that was the last repeat, so the next sighting counts as a new pass.
            if (this.repeatCount > 0 && this.animator.isFlagSet(4)) {
                --this.repeatCount;
                if (this.repeatCount > 0) {
                    this.animator.clearFlag(4);
                }
            }
            // A repeatCount already at 0 ends busy on the first call after the delay.
            if (this.repeatCount == 0) {
                this.busy = false;
                ActorRegistry.busyCount--;
                // Without looping, the animation is pinned on its last frame.
                if (this.loopAnim) {
                    this.playAnim(this.nextAnimId);
                } else {
                    int frame = this.animator.getFrameCount(this.animationId) - 1;
                    this.animator.setFrame(this.animationId, frame, 1);
                }
            }
            // While the queue runs, the camera keeps following Camera.target, or the player when
            // no target is set.
            if (Camera.target != null) {
                Camera.target.updateCamera();
            } else {
                GameWorld.player.updateCamera();
            }
        }
    }

    public final int movementMode() {
        // Returns 1 while paused; otherwise effectCount 1 gives 1, 2 gives 3 only for classId 0, 0
        // gives 3 only for a non-zero classId, and any other count gives 3.
        return ScreenTransition.effectCount != 1 && (ScreenTransition.effectCount == 2 ? this.classId == 0 : ScreenTransition.effectCount != 0 || this.classId != 0) && !ScreenTransition.paused ? 3 : 1;
    }

    public final boolean tryLevelUp() {
        boolean leveled = false;
        // stats[7] must be positive and reach stats[15]; it then restarts at 0, and stats[19]
        // rises by one, capped at 99, before applyLevel rewrites the stats.
        if (this.stats[7] >= this.stats[15] && this.stats[7] > 0) {
            this.stats[7] = 0;
            ++this.stats[19];
            if (this.stats[19] >= 99) {
                this.stats[19] = 99;
            }
            this.applyLevel(this.stats[19]);
            leveled = true;
        }
        return leveled;
    }

    public final boolean canStand() {
        // Tests the tile under the actor's origin, with 16 px tiles; collidedBottom and edgeLeft
        // come from the last collideWithMap.
        int tile = GameWorld.levelView.map.typeAt((this.posX >> 8) / 16, (this.posY >> 8) / 16);
        return (this.collidedBottom || !this.edgeLeft) && !Actor.isSolidTile(tile);
    }

    public final Actor raycastActor(final int dx, final int dy, final boolean allowWrap, final int debugRectId, final int sourceListIndex) {
        Actor found = null;
        if (dx != 0 || dy != 0) {
            this.takeBox(1, scratchBoxA);
            // The ray starts at the center of box 1 in 8.8, since the sum of two edges times 128
            // is their mean shifted left by 8.
            int startX = (scratchBoxA[0] + scratchBoxA[2]) * 128;
            int startY = (scratchBoxA[1] + scratchBoxA[3]) * 128;
            int dist = Geometry.distance(dx, dy);
            // Normalises the direction and scales it to 512 px; a purely horizontal ray ends
            // 131072 (512 << 8) away, which makes steps 256 moves of 2 px each.
            int stepX = dx * 256 / dist << 9;
            int stepY = dy * 256 / dist << 9;
            int endX = startX + stepX;
            int endY = startY + stepY;
            int step = 0;
            int lastTileX = -1;
            int lastTileY = -1;
            // Stays -2 when the ray runs its full length, becomes -1 when it stops on tile type 10
            // or 17 or at the edge of the 640 by 360 view, and becomes the hit actor's instance
            // index otherwise.
            int hitResult = -2;
            int lenSum = Math.max(Math.abs(endX - startX), Math.abs(endY - startY)) / 2;
            int steps = lenSum >> 8;
            int clampTopY = Camera.cameraY;
            int progX = 0;
            int progY = 0;
            if (steps > 0) {
                progX = (endX - startX) / steps;
                progY = (endY - startY) / steps;
            }
            int curX = startX;
            int curY = startY;
            outer:
            for (; step < steps; curY += progY) {
                int tileX = (curX >> 8) / 16;
                int tileY = (curY >> 8) / 16;
                // Tile and view tests run only when the sample enters a new tile.
                if (tileX != lastTileX || tileY != lastTileY) {
                    lastTileX = tileX;
                    lastTileY = tileY;
                    if (GameWorld.levelView.map.typeAt(tileX, tileY) == 10 || GameWorld.levelView.map.typeAt(tileX, tileY) == 17 || curX >> 8 <= Camera.cameraX || curX >> 8 >= Camera.cameraX + 640 || curY >> 8 <= clampTopY || curY >> 8 >= Camera.cameraY + 360) {
                        hitResult = -1;
                        break;
                    }
                }
                for (int actorIdx = GameWorld.activeHead; actorIdx >= 0; actorIdx = GameWorld.nextActor[actorIdx]) {
                    Actor candidate = GameWorld.actors[actorIdx];
                    // Only actors whose class has attribute 32 can be hit, and their bottom edge
                    // is widened by one pixel.
                    if (candidate.hasAttr(32) && candidate != this && curX >= candidate.posX + (candidate.animator.boxes[0] << 8) && curX <= candidate.posX + (candidate.animator.boxes[2] << 8) && curY >= candidate.posY + (candidate.animator.boxes[1] << 8) && curY <= candidate.posY + (candidate.animator.boxes[3] + 1 << 8)) {
                        hitResult = candidate.instanceIndex;
                        break outer;
                    }
                }
                curX += progX;
                ++step;
            }
            this.hitX = curX;
            this.hitY = curY;
            if (hitResult != -1) {
                this.rayMarker = null;
            }
            // The debug line from the start to the stop point is queued only when the ray stopped
            // before its length ran out.
            if (hitResult != -2 && debugRectId >= 0) {
                ScreenTransition.queueRect(debugRectId, startX >> 8, startY >> 8, this.hitX >> 8, this.hitY >> 8);
            }
            if (hitResult >= 0) {
                // instanceIndex is mapped back to a pool slot through actorSlots
                found = GameWorld.actors[GameWorld.actorSlots[hitResult]];
            }
        }
        return found;
    }

    public void reset() {
        this.velocityX = 0;
        this.velocityY = 0;
        this.accelX = 0;
        this.accelY = 0;
        this.stunTimer = 0;
        this.attackTimer = 0;
        // Setting bit 0x400000 here makes the playAnim below load the animation's motion into
        // velocity and acceleration.
        this.setFlags(1077936128);
        this.prevX = this.posX;
        this.prevY = this.posY;
        this.knocked = false;
        this.lastSlot = -1;
        this.sliding = false;
        this.busy = false;
        this.narrowGap = false;
        this.pendingHit = false;
        this.facingSet = false;
        this.locked = false;
        // An animator is created only when none exists, so a reset actor keeps the one it has.
        if (this.animator == null && this.spriteId != -1) {
            this.animator = new Hud(GameDataLoader.animations[this.spriteId], this.posX >> 8, this.posY >> 8);
        }
        for (int i = 0; i < this.counters.length; ++i) {
            this.counters[i] = 0;
        }
        this.listIndex = -1;
        this.target = null;
        this.textQueue.removeAllElements();
        // Replays the stored animationId, which also pushes facing and position into the animator.
        this.playAnim(this.animationId);
        ActorRegistry.resetTrigger(this);
        // Sets bit 0x80000.
        this.setFlags(1074266112);
        this.ready = true;
    }

    public final void setPosition(final int x, final int y) {
        // Takes whole pixels and stores them in 8.8.
        this.posX = x << 8;
        this.posY = y << 8;
    }

    public final void setAction(final int actionIndex, final int xOffset, final int yOffset) {
        // Shifts the origin onto the chosen box edge of the old animation, plays the new one, then
        // backs off by that edge of the new animation, so the edge stays put. With old right edge
        // 10, new edge 14 and posX 100 px, posX goes to 110 and then to 96, leaving the right edge
        // at 110; -1 leaves that axis alone.
        if (xOffset != -1) {
            this.posX += this.animator.boxes[xOffset] << 8;
        }
        if (yOffset != -1) {
            this.posY += this.animator.boxes[yOffset] << 8;
        }
        this.playAnim(actionIndex);
        if (xOffset != -1) {
            this.posX -= this.animator.boxes[xOffset] << 8;
        }
        if (yOffset != -1) {
            this.posY -= this.animator.boxes[yOffset] << 8;
        }
    }

    public void render(final Graphics screen) {
        // Draws at the pixel position, then draws the bubble, which clearBubble may drop.
        if (this.animator != null) {
            this.animator.setPosition(this.posX >> 8 , this.posY >> 8);
            this.animator.draw(screen , null);
            this.clearBubble(screen);
        }
    }

    public final void renderChatBubbles(final Graphics screen, final int screenX, final int screenY) {
        String[] sv;
        if (this.textQueue.size() == 0) {
            return;
        }
        int charWidth = 0;
        int charHeight = 0;
        // The number glyphs form a strip of 10 cells, so a cell is a tenth of the background
        // image; without a background the cell size stays 0.
        if (GameUtil.background != null) {
            charWidth = GameUtil.background.getWidth() / 10;
            charHeight = GameUtil.background.getHeight() / 10;
        }
        for (int j = 0; j < this.textQueue.size(); ++j) {
            sv = this.textQueue.elementAt(j);
            int duration = Integer.parseInt(sv[1]);
            int speed = Integer.parseInt(sv[2]);
            int curX = Integer.parseInt(sv[3]);
            int curY = Integer.parseInt(sv[4]);
            int radius = Integer.parseInt(sv[5]);
            int arcPhase = Integer.parseInt(sv[6]);
            int driftX = Integer.parseInt(sv[7]);
            // Texts starting with '-' are drawn as numbers that drift by driftX and fall by the
            // growing phase; speed 0 uses the background glyphs, any other speed the foreground
            // glyphs at height 10.
            if (sv[0].startsWith("-")) {
                if (speed == 0) {
                    int textW = String.valueOf(sv[0]).length() * charWidth >> 1;
                    curX += driftX;
                    // advancePhase adds 4, so the phase grows by 4 each frame and y by the phase: from
                    // 0 the number drops 4, 8, 12 pixels on successive frames
                    arcPhase = Actor.advancePhase(arcPhase);
                    GameUtil.drawNumbers(screen, GameUtil.background, String.valueOf(sv[0]), new int[] {0, curX, (curY += arcPhase),
                            textW << 1, charHeight}, 20);
                } else {
                    curX += driftX;
                    arcPhase = Actor.advancePhase(arcPhase);
                    int textW = String.valueOf(sv[0]).length() * charWidth >> 1;
                    GameUtil.drawNumbers(screen, GameUtil.foreground, String.valueOf(sv[0]), new int[] {0, curX, (curY += arcPhase),
                            textW << 1, 10}, 20);
                }
            } else {
                // Other texts rise 2 px per call: age 0 draws at screenY - 72, age 1 at screenY -
                // 74.
                int life = duration + 1;
                if (life > 0) {
                    GameUtil.drawCenteredText(screen, sv[0], screenX, screenY - 70 - life * 2, 33,
                                                       15979870, 0);
                }
            }
            // Each entry is taken out and put back at the same index with its age one higher, so
            // an entry added with age 0 is drawn six times and dropped after the sixth; --j keeps
            // the following entry from being skipped.
            this.textQueue.removeElementAt(j);
            if (duration + 1 >= 6) {
                --j;
                continue;
            }
            sv[1] = String.valueOf(duration + 1);
            sv[2] = String.valueOf(speed);
            sv[3] = String.valueOf(curX);
            sv[4] = String.valueOf(curY);
            sv[5] = String.valueOf(radius);
            sv[6] = String.valueOf(arcPhase);
            sv[7] = String.valueOf(driftX);
            this.textQueue.insertElementAt(sv, j);
        }
    }

    public final void writeOwnStat(final short statSource, final int value) {
        // Same as writeStat but for this actor's own record; nothing is written while
        // instanceIndex is negative.
        if (this.instanceIndex >= 0 && this.instanceIndex >= 0) {
            GameDataLoader.actorData[(statSource & 255) + GameDataLoader.actorOffsets[this.instanceIndex]] = (short) value;
        }
    }

    /**
     * only for an actor holding a slot: sets 0x100 and the removed flag 2, clears 0x200, and
     * stores stateBits masked to its low byte and bits 28 and 29 in record field 2. The next slot
     * is read before dispose so iterNext can move past this one
     */
    public final void remove(final boolean keepAlive) {
        if (this.slot >= 0) {
            this.setFlags(-2147483392);
            this.clearFlags(-2147483136);
            this.setFlags(-2147483646);
            this.velocityX = 0;
            if (this.instanceIndex >= 0) {
                this.writeOwnStat((short) 2, this.stateBits & 805306623);
            }
            int saveSlot = this.slot;
            int nextSaveSlot = GameWorld.nextActor[saveSlot];
            if (GameWorld.releaseActor(this.slot) != null) {
                this.dispose();
                if (GameWorld.iterNext == saveSlot) {
                    GameWorld.iterNext = nextSaveSlot;
                }
            }
            this.writeOwnStat((short) 2, this.stateBits & 805306623);
        }
    }

    public final void clampToBoundsX(final short[] bounds) {
        this.takeBox(1, scratchBoxA);
        // bounds is a pixel rectangle (left, top, right, bottom); only left and right are used,
        // with the same single-edge inset and stop rule as clampToScreen.
        short rightExtent = this.facingSign() == 1 ? this.animator.boxes[0] : this.animator.boxes[2];
        if (this.posX <= bounds[0] + Math.abs(rightExtent) << 8 && this.velocityX <= 0) {
            this.posX = bounds[0] + Math.abs(rightExtent) << 8;
            this.velocityX = this.accelX = 0;
        } else if (this.posX >= bounds[2] - Math.abs(rightExtent) << 8 && this.velocityX >= 0) {
            this.posX = bounds[2] - Math.abs(rightExtent) << 8;
            this.velocityX = this.accelX = 0;
        }
    }

    public final void collideWithMap(final short[] box, final int dir, int pass) {
        // Every contact is recomputed from scratch; box is in pixels, and dir picks which side
        // counts as ahead.
        this.resetContacts();

        // A bottom on the last map row or above the map counts as a solid hit and skips every
        // other test.
        if (box[3] >= GameWorld.levelView.map.height - 1 || box[3] <= 0) {
            this.hitSolid = true;
            return;
        }
        // This writes into the caller's array: a top at or above the map edge is moved to pixel 1.
        if (box[1] <= 0)
        {
            box[1] = 1;
        }
        // The outer map columns act as walls: on the side the actor moves toward they set the
        // ahead contacts, on the other side the behind ones.
        if (box[0] <= 1)
        {
            if (dir > 0)
            {
                this.hitLeft = true;
                this.blockBehind = true;
            }
            else
            {
                this.wallAhead = true;
                this.collidedBottom = true;
                this.collidedFront = true;
            }
        }
        if (box[2] >= GameWorld.levelView.map.width - 1)
        {
            if (dir < 0)
            {
                this.hitLeft = true;
                this.blockBehind = true;
            }
            else
            {
                this.wallAhead = true;
                this.collidedBottom = true;
                this.collidedFront = true;
            }
        }

        // Worked example, box 20,32,45,63 moving right: columns 1 to 2, rows 2 to 3, center column
        // 2 and row 2. sideX2 = 46 / 16 = 2, so the ahead column is the lead column, and sideY2 =
        // 64 / 16 = 4 puts the floor scan one row below.
        int left = box[0] / 16;
        int right = box[2] / 16;
        int top = box[1] / 16;
        int bottom = box[3] / 16;
        int centerX = (box[0] + box[2]) / 32;
        int centerY = (box[1] + box[3]) / 32;
        int sideX = (box[0] - 1) / 16;
        int sideX2 = (box[2] + 1) / 16;
        int sideY = (box[1] - 1) / 16;
        int sideY2 = (box[3] + 1) / 16;
        // column behind the box, column ahead of it, leading and trailing edge columns
        int behindX;
        int aheadX;
        int leadX;
        int trailX;
        int frontMask;

        if (dir > 0) {
            behindX = sideX;
            aheadX = sideX2;
            leadX = right;
            trailX = left;
            // frontMask is the x within the tile for points set on the leading column: 15, its
            // last pixel, when moving right, and 0 when moving left.
            frontMask = 15;
        } else {
            frontMask = 0;
            behindX = sideX2;
            aheadX = sideX;
            leadX = left;
            trailX = right;
        }

        int row = top * GameWorld.levelView.map.columns;
        int bottomRow = bottom * GameWorld.levelView.map.columns;

        // Type 14 under the box center ends the scan with only hitSolid set.
        if ((GameWorld.levelView.map.tiles[bottomRow + centerX] & 63) == 14) {
            this.hitSolid = true;
            return;
        }

        int leadIndex = bottomRow + leadX;
        // Type 3 at the lead foot, with a wall tile next to it in the move direction, sets the
        // edge point; with leadX 2 moving right it is (32 + 15) << 8.
        if ((GameWorld.levelView.map.tiles[leadIndex] & 63) == 3) {
            if ((GameWorld.levelView.map.tiles[leadIndex + dir] & 127) >= 10) {
                this.edgeDrop = true;
                this.edgeDropX = leadX * 16 + frontMask << 8;
            }
        }

        int headRow = row + aheadX;
        int tileY = top - 1;
        // These loops start at top - 1 and increment first, so each one covers rows top to bottom
        // inclusive.
        while (tileY != bottom) {
            ++tileY;
            byte tile = GameWorld.levelView.map.tiles[headRow];
            // Types 10 and up block, except 17; this test masks the low 7 bits, while several
            // others mask the low 6.
            if ((tile & 127) >= 10 && (tile & 127) != 17) {
                this.wallAhead = true;
                if ((tile & 127) == 10) {
                    this.collidedBottom = true;
                }
                if (tileY == top) {
                    this.collidedFront = true;
                }
                if (tileY == bottom) {
                    this.wallAheadBottom = true;
                }
            }
            headRow += GameWorld.levelView.map.columns;
        }

        headRow = row + aheadX;
        tileY = top - 1;
        // Only rows from the top down to the center row are checked for types 11 and 16, and only
        // where the tile above is open; ladderY is the last pixel of the row above the tile.
        while (tileY != centerY) {
            ++tileY;
            byte tile = GameWorld.levelView.map.tiles[headRow];
            if ((tile & 63) == 11) {
                if ((GameWorld.levelView.map.tiles[headRow - GameWorld.levelView.map.columns] & 127) < 10) {
                    this.ladderLeft = true;
                    this.ladderX = leadX * 16 + frontMask << 8;
                    this.ladderY = tileY * 16 - 1 << 8;
                }
            } else if ((tile & 63) == 16) {
                if ((GameWorld.levelView.map.tiles[headRow - GameWorld.levelView.map.columns] & 127) < 10) {
                    this.ladderRight = true;
                    this.ladderX = leadX * 16 + frontMask << 8;
                    this.ladderY = tileY * 16 - 1 << 8;
                }
            }
            headRow += GameWorld.levelView.map.columns;
        }

        // The floor row is the bottom row, or the row under it when the box's bottom is the last
        // pixel of its row.
        int floorIndex = bottomRow + leadX;
        if (sideY2 > bottom) {
            floorIndex += GameWorld.levelView.map.columns;
        }
        int checkX = leadX + dir;
        // wallLeft starts true from resetContacts; type 11 under the lead column, or any wall in
        // the column just past the lead edge, clears it.
        if ((GameWorld.levelView.map.tiles[floorIndex] & 63) == 11) {
            this.wallLeft = false;
        }

        // checkX starts one past the lead and is stepped back before use, so columns leadX through
        // trailX are visited while floorIndex moves in step with them.
        while (checkX != trailX) {
            checkX -= dir;
            byte tile = GameWorld.levelView.map.tiles[floorIndex];
            if ((tile & 63) == 11) {
                this.wallBelow = true;
                this.stepDir = (GameWorld.levelView.map.tiles[floorIndex + dir] & 63) < 10 ? -dir : dir;
                this.stepY = sideY2 * 16 - 1 << 8;
                this.stepX = (this.stepDir > 0 ? -1 : 16) + checkX * 16 << 8;
            }
            if ((tile & 63) == 2) {
                this.wallBelowSet = true;
                this.ladderX = checkX * 16 + 8 << 8;
                this.ladderY = bottom * 16 + 16 - 1 << 8;
            }
            // Type 17 counts as floor only while narrowGap was set by the last sweep.
            if (((tile & 127) >= 10 && (tile & 127) != 17)
                || Actor.isSolidTile(tile)
                || (this.narrowGap && (tile & 127) == 17)) {
                this.touchedWall = true;
                if ((tile & 127) == 10) {
                    this.touchedBlock = true;
                }
                if (checkX == leadX) {
                    this.edgeLeft = true;
                }
                if (checkX == trailX) {
                    this.edgeRight = true;
                }
                if (checkX == centerX) {
                    this.clearAhead = true;
                }
                if ((tile & 63) == 14) {
                    this.hitSolid = true;
                }
            }
            floorIndex -= dir;
        }

        int behindIndex = behindX + row;
        tileY = top - 1;
        while (tileY != bottom) {
            ++tileY;
            byte tile = GameWorld.levelView.map.tiles[behindIndex];
            // Unlike the ahead column, the behind column also counts type 17.
            if ((tile & 127) >= 10) {
                this.hitLeft = true;
            }
            if ((tile & 127) == 10) {
                this.blockBehind = true;
            }
            behindIndex += GameWorld.levelView.map.columns;
        }

        int nextIndex = row + leadX + dir;
        int nextRow = top - 1;
        while (nextRow != bottom) {
            ++nextRow;
            if (nextIndex != -1) {
                if ((GameWorld.levelView.map.tiles[nextIndex] & 127) >= 10) {
                    this.wallLeft = false;
                }
            }
            nextIndex += GameWorld.levelView.map.columns;
        }

        int headIndex = row + leadX;
        // headIndex reads the row above when the box's top is the first pixel of its row; ownIndex
        // stays on the top row.
        int ownIndex = row + leadX;
        if (sideY < top) {
            headIndex -= GameWorld.levelView.map.columns;
        }

        checkX = leadX + dir;
        while (checkX != trailX) {
            checkX -= dir;
            byte tile = GameWorld.levelView.map.tiles[headIndex];
            byte own = GameWorld.levelView.map.tiles[ownIndex];
            if ((tile & 63) == 11) {
                if ((GameWorld.levelView.map.tiles[headIndex + dir] & 63) >= 10 && checkX != trailX) {
                    this.ladderLeft = true;
                    this.ladderY = sideY * 16 - 1 << 8;
                    this.ladderX = (dir > 0 ? -1 : 16) + checkX * 16 << 8;
                }
            }
            if ((own & 63) == 2) {
                this.wallAbove = true;
                this.ladderX = checkX * 16 + 8 << 8;
                // nextRow left the loop above equal to bottom, so this is the last pixel of the
                // bottom row.
                this.ladderY = (nextRow + 1) * 16 - 1 << 8;
            }
            if ((tile & 127) >= 10 && (tile & 127) != 17) {
                this.hitCeiling = true;
            }
            headIndex -= dir;
            ownIndex -= dir;
        }

        // After the loop, headIndex + dir is the head tile of the trailing column; a wall there
        // cancels ladderLeft when a ceiling was found.
        if (this.hitCeiling && this.ladderLeft) {
            if ((GameWorld.levelView.map.tiles[headIndex + dir] & 127) >= 10) {
                this.ladderLeft = false;
            }
        }
    }

    public boolean setAction(int param)
    {
        boolean changed = false;
        // -1 changes nothing and returns false; any other value is saved to record field 3 and
        // mirrored into stats[25] and stats[26].
        if (param != -1) {
            this.writeOwnStat((short) 3, param);
            this.prevActionId = this.actionId;
            this.actionId = param;
            if (this.animator != null) {
                // Animator flag 15 is cleared on every action change, as tickQueue also does
                // before playing a queued animation.
                this.animator.clearFlag(15);
            }
            short previous = (short) this.prevActionId;
            short currentAction = (short) this.actionId;
            this.stats[25] = currentAction;
            this.stats[26] = previous;
            this.attackTimer = 0;
            // Action 124 sets bit 0x200000.
            if (param == 124) {
                this.setFlags(1075838976);
            }
            // Action 4 ends invincible and frozen when bits 0x40 and 0x80 are set; the bits
            // themselves stay.
            if (param == 4) {
                if (this.hasFlag(-2147483584)) {
                    this.invincible = false;
                }
                if (this.hasFlag(-2147483520)) {
                    this.frozen = false;
                    if (pendingCount >= 0) {
                        pendingCount--;
                    }
                }
            }
            changed = true;
        }
        return changed;
    }

    public final boolean boxesIntersect(final Actor actor) {
        // Tests this actor's box 2 against the other's box 1; a null actor gives false.
        boolean intersects = false;
        if (actor != null) {
            this.takeBox(2, scratchBoxA);
            actor.takeBox(1, scratchBoxB);
            intersects = GameUtil.rectsIntersect(scratchBoxA, scratchBoxB);
        }
        return intersects;
    }

    public final int collideWith(final Actor other, final int flags) {
        // Returns bits 4 and 8 for horizontal contact and 1 and 2 for vertical, each tested only
        // when its bit is asked for in flags; bit 16 also tests the plain boxes when the pair
        // isn't closing.
        other.takeBox(1, scratchBoxA);
        this.takeBox(1, scratchBoxB);
        boolean predict = (flags & 16) != 0;
        int result = 0;

        if ((flags & 4) == 4) {
            boolean side;
            int frameA;
            int frameB;
            if (!this.hasFlag(-2147483647)) {
                // side is true only when other isn't to the left of this actor and at least one of
                // them moves toward the other (other.slideX < 0 or this.slideX > 0); then other's
                // left edge and this actor's right edge are moved by their slides for the test and
                // put back.
                side = !(other.slideX >= 0 && this.slideX <= 0 || other.posX < this.posX);
                frameB = 2;
                frameA = 0;
            } else {
                // Facing left mirrors the test: other must not be to the right, and the tested
                // edges swap.
                side = !(other.slideX <= 0 && this.slideX >= 0 || other.posX > this.posX);
                frameB = 0;
                frameA = 2;
            }
            if (predict || side) {
                if (side) {
                    scratchBoxA[frameA] += other.slideX >> 8;
                    scratchBoxB[frameB] += this.slideX >> 8;
                }
                if (GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
                    result |= 4;
                }
                if (side) {
                    scratchBoxA[frameA] -= other.slideX >> 8;
                    scratchBoxB[frameB] -= this.slideX >> 8;
                }
            }
        }

        if ((flags & 8) == 8) {
            boolean side;
            int frameA;
            int frameB;
            if (!this.hasFlag(-2147483647)) {
                // Bit 8 is the mirror of bit 4 for the same facing.
                side = !(other.slideX <= 0 && this.slideX >= 0 || other.posX > this.posX);
                frameA = 2;
                frameB = 0;
            } else {
                side = !(other.slideX >= 0 && this.slideX <= 0 || other.posX < this.posX);
                frameA = 0;
                frameB = 2;
            }
            if (predict || side) {
                if (side) {
                    scratchBoxA[frameA] += other.slideX >> 8;
                    scratchBoxB[frameB] += this.slideX >> 8;
                }
                if (GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
                    result |= 8;
                }
                if (side) {
                    scratchBoxA[frameA] -= other.slideX >> 8;
                    scratchBoxB[frameB] -= this.slideX >> 8;
                }
            }
        }

        if ((flags & 1) == 1) {
            // Bit 1 needs this actor's vertical center at or below other's bottom and one of them
            // closing vertically; other's bottom and this actor's top move by their slides.
            boolean side = !(other.slideY <= 0 && this.slideY >= 0 || (this.posY >> 8) + (this.animator.boxes[1] + this.animator.boxes[3]) / 2 < (other.posY >> 8) + other.animator.boxes[3]);
            if (predict || side) {
                if (side) {
                    scratchBoxA[3] += other.slideY >> 8;
                    scratchBoxB[1] += this.slideY >> 8;
                }
                if (GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
                    result |= 1;
                }
                if (side) {
                    scratchBoxA[3] -= other.slideY >> 8;
                    scratchBoxB[1] -= this.slideY >> 8;
                }
            }
        }

        if ((flags & 2) == 2) {
            // Bit 2 mirrors bit 1 for other lying below.
            boolean side = !(other.slideY >= 0 && this.slideY <= 0 || (this.posY >> 8) + (this.animator.boxes[3] + this.animator.boxes[1]) / 2 > (other.posY >> 8) + other.animator.boxes[1]);
            if (predict || side) {
                // The horizontal widening by slideX isn't undone; this is the last test, and each
                // call refills the scratch boxes with takeBox.
                if (this.slideX > 0) {
                    scratchBoxB[2] += this.slideX >> 8;
                } else if (this.slideX < 0) {
                    scratchBoxB[0] += this.slideX >> 8;
                }
                if (other.slideX > 0) {
                    scratchBoxA[2] += other.slideX >> 8;
                } else if (other.slideX < 0) {
                    scratchBoxA[0] += other.slideX >> 8;
                }
                if (side) {
                    scratchBoxA[1] += other.slideY >> 8;
                    scratchBoxB[3] += this.slideY >> 8;
                }
                if (GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
                    result |= 2;
                }
                if (side) {
                    scratchBoxA[1] -= other.slideY >> 8;
                    scratchBoxB[3] -= this.slideY >> 8;
                }
            }
        }

        return result;
    }

    public final void takeBox(final int whichBox, final short[] out) {
        // Box 1 is animator.boxes 0 to 3, and any other number takes boxes 4 to 7; the copy is
        // moved to the pixel position.
        int srcOff = whichBox == 1 ? 0 : 4;
        System.arraycopy(this.animator.boxes, srcOff, out, 0, 4);
        GameUtil.moveRect(out, this.posX >> 8, this.posY >> 8);
    }

    public final void copyStateFrom(final Actor source) {
        for (int i = 0; i < this.stateSnapshot.length; ++i) {
            this.stateSnapshot[i] = 255;
        }
        // Reads the source's current animation, so it has to run before the source plays another
        // one.
        this.stateSnapshot[0] = source.animator.getHitType(source.animationId, source.animator.layer);
        this.stateSnapshot[1] = source.hitFrame();
        // For a receiver whose class has attribute 2, knockback is zero in both snapshots.
        if (this.hasAttr(2)) {
            source.stateSnapshot[2] = 0;
            this.stateSnapshot[2] = 0;
        } else {
            this.stateSnapshot[2] = source.knockback() * source.facingSign();
        }
        // Damage is the animation's value plus the source's stats[5].
        this.stateSnapshot[3] = source.animator.getDamage(source.animationId, source.animator.layer) + source.stats[5];
        this.stateSnapshot[4] = source.facingSign();
    }

    public final void clearBubble(final Graphics screen) {
        // drawHud runs on every call while a bubble exists; a true result drops the bubble and its
        // id.
        if (this.bubble != null && GameWorld.drawHud(screen, this.bubble)) {
            this.bubble = null;
            this.bubbleId = -1;
        }
    }

    public boolean moveTowardTarget() {
        boolean stateChanged = false;
        // Returns false only when skipped: on screen 2, while a waiting trigger actor stays
        // unreleased, or with bit 0x20 set; every other path returns true.
        if (GameWorld.screenId == 2) {
            return stateChanged;
        }
        // Triggers are checked only outside screens 15 to 19 and while ActorRegistry.busyCount and
        // moveCount are both 0.
        if (GameWorld.screenId != 16 && GameWorld.screenId != 19 && GameWorld.screenId != 15 && GameWorld.screenId != 17 && GameWorld.screenId != 18 && ActorRegistry.busyCount == 0 && ActorRegistry.moveCount == 0) {
            boolean skip = this.groupId >= 0 && !this.released && !ActorRegistry.paused;
            if (skip) {
                ActorRegistry.checkTrigger(this);
                this.stats[25] = -1;
                this.stats[26] = -1;
                // If checkTrigger released the actor it carries on in the same call; otherwise it
                // waits.
                skip = this.released;
            }
            if (skip) {
                return stateChanged;
            }
        }

        if (this.hasFlag(-2147483616)) {
            return stateChanged;
        }
        // Bit 0x800000 arrives from pushOthers or pushPlayer together with a filled stateSnapshot,
        // and is consumed once here.
        if (this.hasFlag(1082130432)) {
            this.clearFlags(1082130432);
            if (this.takeDamage(this.stateSnapshot[3])) {
                this.playAnim(0);
                // pushDirection is set after playAnim, because playAnim resets it to 0.
                this.pushDirection = this.stateSnapshot[4];
                this.animator.frame = this.stateSnapshot[1];
                // Classes with attribute 8 get the knockback as a one-call push for
                // moveWithCollision; others are moved at once.
                if (this.hasAttr(8)) {
                    this.pendingVx = this.stateSnapshot[2] << 8;
                } else {
                    this.posX += this.stateSnapshot[2] << 8;
                }
                this.facingSet = true;
                if (Camera.clampX) {
                    this.clampToBoundsX(Camera.viewRect);
                }
            }
        }
        if (!this.isReady()) {
            return true;
        }
        
        // The current animation's knockback applies only on its attack frames; its sign comes from
        // the last hit, or from facing when there was none.
        if (this.knockback() != 0) {
            stateChanged = true;
        }
        if (stateChanged) {
            int stride = this.pushDirection == 0 ? this.facingSign() : this.pushDirection;
            if (this.hasAttr(8)) {
                this.pendingVx = stride * (this.knockback() << 8);
            } else {
                this.posX += stride * (this.knockback() << 8);
            }
        }
        return true;
    }

    public boolean takeDamage(int amount) {
        boolean hit = false;
        // Returns false and changes nothing while stunned; otherwise it sets bit 0x100000 and
        // returns true, even for amount 0 or a dodge.
        if (this.stunTimer <= 0) {
            int change = -amount;
            if (change < 0 && this.stats[1] > 0 && this.stunTimer <= 0) {
                // A dodge leaves the stats alone and sets dodged, which is not cleared here; while
                // the player's action is 13 no dodge happens.
                if (GameUtil.randomPercent(0, 100) < this.dodgeChance && GameWorld.player.actionId != 13) {
                    this.dodged = true;
                } else {
                    if (GameWorld.player != this) {
                        GameWorld.player.takeBox(2, scratchBoxA);
                    }
                    // stats[1] is kept in 0..stats[2]: 30 hit for 45 becomes -15 and then 0.
                    this.stats[1] += change;
                    if (this.stats[1] <= 0) {
                        this.setFlags(1074790400);
                    }
                    if (this.stats[1] < 0) {
                        this.stats[1] = 0;
                    } else if (this.stats[1] > this.stats[2]) {
                        this.stats[1] = this.stats[2];
                    }
                }
            }
            this.setFlags(1074790400);
            hit = true;
        }
        return hit;
    }

    public final boolean isOffscreen(final int margin, final int margin2) {
        // margin widens the view rectangle left and right and margin2 up and down; only the pixel
        // origin is tested.
        int px = this.posX >> 8;
        int py = this.posY >> 8;
        return px < Camera.viewRect[0] - margin || px > Camera.viewRect[2] + margin || py < Camera.viewRect[1] - margin2 || py > Camera.viewRect[3] + margin2;
    }

    public final boolean initFromRecord(final int slotIndex, final int tableIndex, final boolean includeRemoved) {
        boolean modified = false;
        // Only an actor without a slot is filled; the result is true when the slot was taken.
        if (this.slot < 0) {
            this.instanceIndex = tableIndex;
            if (this.instanceIndex >= 0) {
                this.stateBits = this.readRecord(2);
                // A record with bit 2 set is skipped unless includeRemoved is true, and the actor
                // then stays without a slot.
                if (!includeRemoved && this.hasFlag(-2147483646)) {
                    return modified;
                }
                this.classId = this.readRecord(0);
                // Record positions are whole pixels.
                this.posX = this.readRecord(8) << 8;
                this.posY = this.readRecord(9) << 8;
                this.facing = this.readRecord(4);
                this.groupId = this.readRecord(5);
                this.layer = this.readRecord(14);
                this.spriteId = GameDataLoader.stateKeysA[this.classId];
                this.invincible = this.hasFlag(-2147483584);
                this.frozen = this.hasFlag(-2147483520);
                if (Debug.musicEnabled && this.hasFlag(-2147483640) && this.spriteId > 0 && GameDataLoader.animations[this.spriteId] == null) {
                    System.out.println("m_classID>>=" + this.classId + "   Animationsi's flag is not seleceted");
                }
                this.animationId = this.readRecord(7);
                this.actionId = this.readRecord(3);
            } else {
                // With no record, the raw word is stored: bits 0x8 and 0x4 test as set, and
                // hasFlag ignores the top bit.
                this.stateBits = -2147483636;
            }
            this.slot = slotIndex;
            modified = true;
        }
        return modified;
    }

    public final boolean hasFlag(final int flag) {
        // The top two bits of flag are dropped, so -2147483647 tests 0x1 and 1082130432 tests
        // 0x800000; the result is true only when every remaining bit is set.
        int mask = 1073741823 & flag;
        return (this.stateBits & mask) == mask;
    }

    public final boolean overlapsActor(final Actor other) {
        // Tests other's box 1 against the box in this actor's record fields 10 to 13, not against
        // its animator box.
        other.takeBox(1, scratchBoxA);
        if (this.instanceIndex == -1) {
            Actor.readStats(this.lastSlot, scratchBoxB);
        } else {
            Actor.readStats(this.instanceIndex, scratchBoxB);
        }
        return GameUtil.rectsIntersect(scratchBoxA, scratchBoxB);
    }

    public byte[][] getDefaultData() {
        // Builds a new outer array on each call, holding the shared defaultPayload and an empty
        // array.
        return new byte[][]{defaultPayload, new byte[0]};
    }

    public final void setFacing(final int direction) {
        // Bit 0x1 means facing left; a direction of 0 changes nothing.
        if (direction < 0) {
            this.setFlags(-2147483647);
            if (this.animator != null) {
                this.animator.setDirection(-1);
            }
        } else if (direction > 0) {
            this.clearFlags(-2147483647);
            if (this.animator != null) {
                this.animator.setDirection(1);
            }
        }
    }

    /**
     * while box 2 is non-empty and on an attack frame, every other live, unstunned actor with
     * class attribute 1 and flag 8 that it overlaps gets flag 0x800000 and a snapshot of this hit,
     * and this actor gets 0x10000
     */
    public void pushOthers() {
        this.takeBox(2, scratchBoxA);
        if (scratchBoxA[0] != scratchBoxA[2] && scratchBoxA[1] != scratchBoxA[3] && this.isReady()) {
            for (int i = GameWorld.activeHead; i != -1; i = GameWorld.nextActor[i]) {
                Actor candidate = GameWorld.actors[i];
                if (candidate != this && (GameDataLoader.stateFlagC[candidate.classId] & 1) != 0 && candidate.stats[1] > 0 && candidate.stunTimer <= 0 && candidate.hasFlag(-2147483640) && this.boxesIntersect(candidate)) {
                    // Before each snapshot, this actor's frame is moved to its hit frame, and
                    // copyStateFrom reads this actor's animation for damage and knockback.
                    this.setFlags(1073807360);
                    this.syncFrame();
                    candidate.setFlags(1082130432);
                    candidate.copyStateFrom(this);
                }
            }
        }
    }

    
    /**
     * Hook that moveWithCollision calls after moving and before it clears the pending push; empty
     * here.
     */
    public void onTick(){
    	
    }


    public final void setFlags(final int flags) {
        // Bits 30 and 31 of flags never reach stateBits.
        this.stateBits |= 1073741823 & flags;
    }

    public void applyVelocity() {
        // Acceleration goes into velocity first, so the updated velocity already moves the actor
        // this call.
        this.velocityX += Actor.scaleBySpeed(this.accelX);
        this.velocityY += Actor.scaleBySpeed(this.accelY);
        this.posX += Actor.scaleBySpeed(this.velocityX);
        this.posY += Actor.scaleBySpeed(this.velocityY);
    }

    public final void clearFlags(final int flags) {
        this.stateBits &= ~(1073741823 & flags);
    }

    public final boolean hasAttr(final int mask) {
        // Class attribute bits from GameDataLoader.stateFlagC, shared by every actor of the class.
        return (GameDataLoader.stateFlagC[this.classId] & mask) != 0;
    }

    public final short readRecord(final int offset) {
        short value;
        // Falls back to the lastSlot record when instanceIndex is negative and gives 0 when both
        // are negative; only the low byte of offset is used.
        if (this.instanceIndex < 0) {
            int saveIndex = this.lastSlot;
            value = saveIndex < 0 ? 0 : GameDataLoader.actorData[GameDataLoader.actorOffsets[saveIndex] + (offset & 255)];
        } else {
            value = GameDataLoader.actorData[(offset & 255) + GameDataLoader.actorOffsets[this.instanceIndex]];
        }
        return value;
    }

    public final boolean tryRelease() {
        boolean saved = false;
        // The slot is given up only when scriptIndex or listIndex is negative and bit 0x200 is
        // clear; remove clears that bit before releasing.
        if (this.slot >= 0 && (GameWorld.scriptIndex < 0 || this.listIndex < 0) && !this.hasFlag(-2147483136)) {
            this.slot = -1;
            saved = true;
        }
        return saved;
    }

    public final void dispose() {
        if (this.target != null) {
            this.target = null;
        }
        // The player's target is dropped if it points here; afterwards the animator is null, and
        // playAnim only records the id.
        if (GameWorld.player.target == this) {
            GameWorld.player.target = null;
        }
        if (this.animator != null) {
            this.animator.release();
            this.animator = null;
        }
    }

    public final void playAnim(final int animId) {
        // animationId is stored even when there is no animator.
        this.animationId = animId;
        if (this.animator == null) {
            System.out.println("actorID>>>" + this.instanceIndex + ">>>>的动画数据为null");
        } else {
            this.animator.setDirection(this.facingSign());
            this.animator.setPosition(this.posX >> 8 , this.posY >> 8 );
            this.animator.setAnimation(animId);
            // Motion from the animation replaces velocity and acceleration only while bit 0x400000
            // is set; this method sets the bit afterwards, so later calls keep loading motion
            // until something clears it. Facing left negates the x parts.
            if (this.hasFlag(1077936128)) {
                byte[] moveData = this.animator.getMotion();
                this.velocityX = moveData[0] << 8;
                this.velocityY = moveData[1] << 8;
                this.accelX = moveData[2] << 8;
                this.accelY = moveData[3] << 8;
                if (this.hasFlag(-2147483647)) {
                    this.velocityX = -this.velocityX;
                    this.accelX = -this.accelX;
                }
            }
            this.setFlags(1077936128);
            // Any new animation forgets the direction of the last hit.
            this.pushDirection = 0;
        }
    }

    public final int facingSign() {
        return this.hasFlag(-2147483647) ? -1 : 1;
    }

    public final void stepAnim() {
        if (this.animator != null) {
            this.animator.update();
        }
    }

    /**
     * runs every tick before the actor's logic: steps the animation and counts stunTimer down to
     * 0
     */
    public final void preUpdate() {
        this.stepAnim();
        if (this.stunTimer > 0) {
            --this.stunTimer;
        }
    }

    /**
     * runs after moveTowardTarget. ScriptedActor, PropActor and Player move themselves there, so
     * only a plain actor is moved here, by its velocity and the one-move push
     */
    public final void applyMovement() {
        if (this.getClass() == Actor.class) {
            this.moveWithCollision();
        }
    }

    /**
     * false releases the actor from its script the way engage releases the previous script
     * actor: off its path and removed
     */
    public final void setScripted(final boolean scripted) {
        if (!scripted) {
            this.listIndex = -1;
            this.remove(false);
        }
    }

    /**
     * only while the player's stats[1] is above 0; a different hovered actor is removed first.
     * This actor is marked removed in its record, and scriptStep -1 restarts path playback for
     * its group
     */
    public final void engage() {
        if (GameWorld.player.stats[1] > 0) {
            // Only one actor is engaged at a time; the previous one leaves its path and is
            // removed.
            if (GameWorld.scriptActor != null && GameWorld.scriptActor != this) {
                GameWorld.scriptActor.listIndex = -1;
                GameWorld.scriptActor.remove(false);
            }
            // initFromRecord will skip this record unless it is called with includeRemoved.
            this.setFlags(-2147483646);
            if (this.instanceIndex >= 0) {
                this.writeOwnStat((short) 2, this.stateBits & 805306623);
            }
            GameWorld.scriptIndex = GameWorld.findScriptForActor(this.instanceIndex);
            GameWorld.scriptActorId = this.instanceIndex;
            GameWorld.scriptActor = this;
            GameWorld.scriptStep = -1;
        }
    }

    public final void showBubble(final int id) {
        // Only a change of id does anything, and an existing bubble Hud is kept with just bubbleId
        // changing; a new Hud sits centered over box 1, 20 px above its top.
        if (this.bubbleId != id) {
            this.bubbleId = id;
            if (this.bubbleId != -1) {
                short animIndex = GameDataLoader.bubbleAnimation;
                if (this.bubble == null) {
                    this.bubble = new Hud(GameDataLoader.animations[animIndex], (this.posX >> 8) + (this.animator.boxes[0] + this.animator.boxes[2]) / 2, (this.posY >> 8) + this.animator.boxes[1] - 20, this.bubbleId);
                }
            }
        }
    }

    /**
     * plays the key frames of listIndex in the running script against GameWorld.scriptStep.
     * frameIndex steps backward or forward until scriptStep equals a key time or lies between
     * two keys, and it persists between calls, so the search starts where it left off
     */
    public final void followPath() {
        // each key frame is 9 bytes: time, animation id, x, y, command bits
        byte[] book = GameDataLoader.scriptData[GameWorld.scriptIndex][this.listIndex];
        // Number of 9-byte keys in this path.
        int keyCount = book.length / 9;
        int base;
        while (true) {
            base = this.frameIndex * 9;
            byte command = book[base + 8];
            if (GameWorld.scriptStep == GameUtil.combineBytes(book[base], book[base + 1])) {
                // a key's commands fire only on ticks where scriptTick is a multiple of 3
                if (GameWorld.scriptTick % 3 == 0) {
                    // Command bit 2 clears bit 0x8 and its absence sets it; bit 1 sets facing
                    // left; bit 8 ends the path without moving; bit 4 removes any actor except the
                    // script actor.
                    if ((command & 2) == 2) {
                        this.clearFlags(-2147483640);
                    } else {
                        this.setFlags(-2147483640);
                    }
                    if ((command & 1) == 1) {
                        this.setFlags(-2147483647);
                    } else {
                        this.clearFlags(-2147483647);
                    }
                    if ((command & 8) == 8) {
                        this.listIndex = -1;
                        return;
                    }
                    if ((command & 4) == 4 && this.instanceIndex != GameWorld.scriptActorId) {
                        this.listIndex = -1;
                        this.remove(false);
                        return;
                    }
                    // For actors of type 2 the animation id doubles as a command: 1 and 2 pause
                    // and resume ScreenTransition, 9 to 11 pick its mode, 12 and 13 unlock and
                    // lock input, and any other id ends the script when spriteId is 3.
                    int animId = book[base + 2] & 255;
                    this.posX = GameUtil.combineBytes(book[base + 4], book[base + 4 + 1]) << 8;
                    this.posY = GameUtil.combineBytes(book[base + 6], book[base + 6 + 1]) << 8;
                    if (GameDataLoader.actorTypes[this.classId] == 2) {
                        if (animId == 1) {
                            ScreenTransition.setPaused(true);
                        } else if (animId == 2) {
                            ScreenTransition.setPaused(false);
                        }
                        if (animId == 9) {
                            ScreenTransition.setMode(1);
                        } else if (animId == 10) {
                            ScreenTransition.setMode(2);
                        } else if (animId == 11) {
                            ScreenTransition.setMode(0);
                        } else if (animId == 12) {
                            GameWorld.inputLocked = false;
                        } else if (animId == 13) {
                            GameWorld.inputLocked = true;
                        } else if (this.spriteId == 3) {
                            GameWorld.endScript();
                        }
                    }
                    this.playAnim(animId);
                }
                break;
            }
            // Past the last key's time, or strictly between this key and the next, the search
            // stops and the current key stays.
            if (GameWorld.scriptStep > (GameUtil.combineBytes(book[book.length - 9], book[book.length - 9 + 1]) & 0xFFFF) || GameWorld.scriptStep > GameUtil.combineBytes(book[base], book[base + 1]) && GameWorld.scriptStep < GameUtil.combineBytes(book[base + 9], book[base + 9 + 1])) {
                break;
            }
            // Before this key the search steps back; before the first key, bit 0x8 is cleared and
            // the actor waits at key 0.
            if (GameWorld.scriptStep < GameUtil.combineBytes(book[base], book[base + 1])) {
                --this.frameIndex;
                if (this.frameIndex < 0) {
                    this.clearFlags(-2147483640);
                    this.frameIndex = 0;
                    return;
                }
                continue;
            }
            // At or past the next key's time the search steps forward and tests again.
            if (GameWorld.scriptStep >= GameUtil.combineBytes(book[base + 9], book[base + 9 + 1])) {
                ++this.frameIndex;
            }
        }

        // Interpolation runs only for an actor at rest and not on the last key; an actor with any
        // speed or acceleration moves by physics instead.
        if (this.velocityX == 0 && this.velocityY == 0 && this.accelX == 0 && this.accelY == 0) {
            if (this.frameIndex < --keyCount) {
                short curX = GameUtil.combineBytes(book[base + 4], book[base + 4 + 1]);
                short curY = GameUtil.combineBytes(book[base + 6], book[base + 6 + 1]);
                short nextX = GameUtil.combineBytes(book[base + 4 + 9], book[base + 4 + 9 + 1]);
                short nextY = GameUtil.combineBytes(book[base + 6 + 9], book[base + 6 + 9 + 1]);
                // key times count in units of 3 ticks: keys at 10 (x 100) and 12 (x 130) give span
                // 6, and at scriptTick 33 elapsed is 3 and x is 100 + 30 * 3 / 6 = 115
                int span = (GameUtil.combineBytes(book[base + 9], book[base + 9 + 1]) - GameUtil.combineBytes(book[base], book[base + 1])) * 3;
                int elapsed = GameWorld.scriptTick - GameUtil.combineBytes(book[base], book[base + 1]) * 3;
                this.posX = curX + (nextX - curX) * elapsed / span << 8;
                this.posY = elapsed * (nextY - curY) / span + curY << 8;
            }
        } else {
            this.velocityX += Actor.scaleBySpeed(this.accelX);
            this.velocityY += Actor.scaleBySpeed(this.accelY);
            this.posX += Actor.scaleBySpeed(this.velocityX);
            this.posY += Actor.scaleBySpeed(this.velocityY);
        }
    }

    public final void applyLevel(final int level) {
        // Through levelBonus this sets stats[1] and [2] to 100, [3] and [4] to 10, [5] to 1, and
        // [6] and [15] to 0, and stores the level in stats[19].
        this.stats[1] = this.stats[2] = Actor.levelBonus(0, level);
        this.stats[3] = this.stats[4] = Actor.levelBonus(1, level);
        this.stats[5] = Actor.levelBonus(2, level);
        this.stats[6] = Actor.levelBonus(3, level);
        this.stats[19] = (short) level;
        this.stats[15] = Actor.levelBonus(4, level);
    }

    public final void updateCamera() {
        // the low byte and second byte fall back to this actor's own settings when the shared flags leave them zero
        int flags = cameraFlags & -16777216 | ((cameraFlags & 255) != 0 ? cameraFlags : this.events) & 255 | ((cameraFlags & 65280) != 0 ? cameraFlags : this.events) & 65280;
        // Bits 0x10000000 and 0x20000000 keep cameraY from the last call; otherwise the low byte
        // sets the offset, where 8 centers on the actor's y and 10 puts cameraY 44 px above it.
        if ((flags & 268435456) == 0 && (flags & 536870912) == 0) {
            this.cameraY = (this.posY >> 8) - ((flags & 255) - 8) * 22;
        }
        // The second byte gives a horizontal lead of 40 px per step away from 8: a second byte of
        // 10 gives ((0xA00 - 0x800) >> 8) * 40 = 80 px.
        int offsetX = ((flags & 65280) - 2048 >> 8) * 40;
        // The lead flips for a left-facing actor only when it came from events.
        if (this.facingSign() == -1 && (cameraFlags & 65280) == 0) {
            offsetX = -offsetX;
        }
        int screenX = (this.posX >> 8) - offsetX;
        // 0x02000000 locks x to cameraLockX, 0x04000000 locks y to cameraLockY, and 0x08000000
        // locks both; an x lock also keeps the actor inside the view through clampToScreen.
        if ((flags & 33554432) != 0) {
            screenX = cameraLockX;
            this.clampToScreen();
        } else if ((flags & 67108864) != 0) {
            this.cameraY = cameraLockY;
        } else if ((flags & 134217728) != 0) {
            screenX = cameraLockX;
            this.cameraY = cameraLockY;
            this.clampToScreen();
        }

        // 0x40000000 or 0x20000000 holds the camera on its current center.
        if ((flags & 1073741824) != 0 || (flags & 536870912) != 0) {
            screenX = Camera.centerX;
            this.cameraY = Camera.centerY;
        }
        Camera.setCenter(screenX, this.cameraY);
        // With none of the lock or hold bits set, cameraFlags is cleared, so a byte override lasts
        // one call.
        if ((flags & 33554432) == 0 && (flags & 67108864) == 0 && (flags & 134217728) == 0 && (flags & 268435456) == 0 && (flags & 1073741824) == 0 && (flags & 536870912) == 0) {
            cameraFlags = 0;
        }
    }

    public final void decayAttack() {
        // Counts down by one per call and stops at 0.
        --this.attackTimer;
        if (this.attackTimer <= 0) {
            this.attackTimer = 0;
        }
    }

    public final void resetMotion() {
        // Turns the tile sweep off until moveFlags is set again, and drops any pending push and
        // clamp.
        this.moveFlags = 0;
        this.pendingVx = 0;
        this.pendingVy = 0;
        this.collisionFlags = 0;
        this.resetBounds(null);
    }

    public final void moveWithCollision() {
        // Bit 0x1000000 of moveFlags selects the swept, tile-aware move; without it the slide is
        // just the scaled velocity.
        if ((this.moveFlags & 16777216) != 0) {
            this.collisionFlags = 0;
            this.takeBox(1, this.fromBox);
            // With an empty box 1 the sweep is skipped, and slideX and slideY keep their last
            // values.
            if (this.fromBox[0] != this.fromBox[2] && this.fromBox[1] != this.fromBox[3]) {
                // The pending push adds to this move only and is cleared at the end.
                int moveX = this.velocityX + this.pendingVx;
                int moveY = this.velocityY + this.pendingVy;
                // A resting actor with moveFlags bit 1 probes 20 px (5120 in 8.8) toward the
                // ground, downward unless gravityUp is set.
                if (this.velocityY == 0 && (this.moveFlags & 1) != 0) {
                    this.collisionFlags |= 1;
                    moveY = this.gravityUp ? -5120 : 5120;
                }
                // Only the leading edges move: direcX is 2 (right) for a move of 0 or more, else
                // 0, and direcY is 3 (bottom) or 1 (top).
                int direcX = moveX >= 0 ? 2 : 0;
                int direcY = moveY >= 0 ? 3 : 1;
                System.arraycopy(this.fromBox, 0, this.tmpBox, 0, 4);
                this.tmpBox[direcX] += moveX >> 8;
                this.tmpBox[direcY] += moveY >> 8;
                int flag = 0;
                if (this.tmpBox[direcX] == this.fromBox[direcX] && this.tmpBox[direcY] == this.fromBox[direcY]) {
                    flag = 0;
                } else {
                    // The clamp covers a single move; resetBounds opens it again.
                    if (this.clampBounds) {
                        if (this.tmpBox[direcX] < this.clampBox[0] || this.tmpBox[direcX] > this.clampBox[2]) {
                            this.tmpBox[direcX] = this.clampBox[direcX];
                            flag = 4;
                        }
                        if (this.tmpBox[direcY] < this.clampBox[1] || this.tmpBox[direcY] > this.clampBox[3]) {
                            this.tmpBox[direcY] = this.clampBox[direcY];
                            flag |= 8;
                        }
                        this.resetBounds(null);
                    }

                    // walk the tiles swept by the leading edges, column by column
                    int edgeBias = direcY >> 1;
                    int fromX = this.fromBox[direcX] >> 4;
                    int backX = this.fromBox[2 - direcX] >> 4;
                    int toX = this.tmpBox[direcX] >> 4;
                    // Tiles are 16 px; when moving down, fromY starts one pixel under the bottom
                    // edge, so a bottom edge on pixel 191 starts at row 12, the row below it.
                    int fromY = edgeBias + this.fromBox[direcY] >> 4;
                    int backY = this.fromBox[4 - direcY] >> 4;
                    int toY = this.tmpBox[direcY] >> 4;
                    int incX = direcX - 1;
                    int incY = direcY - 2;
                    // firstRow marks columns at or past the leading x column, and midX marks rows
                    // at or past the leading y row; when the y edge changes row the sweep starts
                    // at the trailing column, so the box's whole width is checked for vertical
                    // stops.
                    boolean firstRow = fromY == toY;
                    int specX = firstRow ? fromX : backX;
                    int limitX = toX + incX;
                    int limitY = toY + incY;
                    this.narrowGap = incY == 1;
                    outer:
                    for (; specX != limitX; specX += incX) {
                        if (!firstRow) {
                            firstRow = specX == fromX;
                        }
                        boolean midX = firstRow ? false : true;
                        for (int digY = firstRow ? backY : fromY; digY != limitY; digY += incY) {
                            if (!midX) {
                                midX = digY == fromY;
                            }
                            int tileFlag = 1 << GameWorld.levelView.map.typeAt(specX, digY);
                            int localFlag = 0;

                            if ((ceilingBlockMask & tileFlag) != 0) {
                                localFlag = 4;
                            }

                            if ((sideBlockMask & tileFlag) != 0) {
                                localFlag |= 8;
                            }

                            if ((tileFlag & topBlockMask) != 0) {
                                localFlag |= 0x200;
                            }

                            // A vertical stop (a sideBlockMask type, or topBlockMask when moving
                            // down) snaps the leading y edge and shortens limitY so later columns
                            // stop at that row: moving down onto row 12 gives 12 * 16 - 1 = 191,
                            // moving up into it gives 13 * 16 = 208.
                            if (midX && ((localFlag & 8) != 0 || (localFlag & 0x200) != 0 && incY == 1)) {
                                flag |= 8;
                                this.tmpBox[direcY] = (short) ((tileBiasMin[direcY] + digY << 4) + tileBiasMax[direcY]);
                                limitY = digY + incY;
                                break;
                            }
                            // A ceilingBlockMask type in a column ahead of the box snaps the
                            // leading x edge and ends the sweep.
                            if (firstRow && (localFlag & 4) != 0) {
                                flag |= 4;
                                this.tmpBox[direcX] = (short) ((tileBiasMin[direcX] + specX << 4) + tileBiasMax[direcX]);
                                break outer;
                            }
                        }
                    }
                }
                this.collisionFlags |= flag;
                this.bounds[0] = this.tmpBox[0];
                this.bounds[1] = this.tmpBox[1];
                this.bounds[2] = this.tmpBox[2];
                this.bounds[3] = this.tmpBox[3];
                if ((this.moveFlags & 4) != 0) {
                    this.collisionFlags |= flag;
                }

                this.startBounds[0] = this.fromBox[0];
                this.startBounds[1] = this.fromBox[1];
                this.startBounds[2] = this.fromBox[2];
                this.startBounds[3] = this.fromBox[3];
                this.bounds[0] = this.tmpBox[0];
                this.bounds[1] = this.tmpBox[1];
                this.bounds[2] = this.tmpBox[2];
                this.bounds[3] = this.tmpBox[3];
                // How far the leading edges may actually move, in pixels.
                int adjustX = this.bounds[direcX] - this.startBounds[direcX];
                int adjustY = this.bounds[direcY] - this.startBounds[direcY];

                // The ground snap runs only when the actor is not moving up.
                if (this.velocityY >= 0) {
                    // snap the feet onto slopes and ground tiles
                    int px = (this.posX >> 8) + adjustX;
                    int py = (this.posY >> 8) + adjustY;

                    int tileX = px >> 4;
                    int tileY = py >> 4;
                    int tileType = GameWorld.levelView.map.typeAt(tileX, tileY);
                    int tileBitMask = 1 << tileType;
                    int groundY;

                    ground:
                    {
                        // 0x13f0 is the isSolidTile set; an empty sample is retried one pixel
                        // lower, and when neither is solid there is no ground.
                        if ((tileBitMask & 0x13f0) == 0) {
                            tileY = py + 1 >> 4;
                            tileType = GameWorld.levelView.map.typeAt(tileX, tileY);
                            tileBitMask = 1 << tileType;
                            if ((tileBitMask & 0x13f0) == 0) {
                                groundY = -1;
                                break ground;
                            }
                        } else if ((tileBitMask & 0x80) != 0) {
                            tileY--;
                            tileType = GameWorld.levelView.map.typeAt(tileX, tileY);
                            tileBitMask = 1 << tileType;
                            if ((tileBitMask & 0x13f0) == 0) {
                                tileY++;
                                tileType = GameWorld.levelView.map.typeAt(tileX, tileY);
                                tileBitMask = 1 << tileType;
                            }
                        }

                        // 0x1370 is the solid set without type 7. offsetX is the sample's x within
                        // the tile, mirrored when bit 0x80 of MapLoader.lastTileFlags is clear
                        if ((tileBitMask & 0x1370) != 0) {
                            int offsetX = px & 0xf;
                            if ((MapLoader.lastTileFlags & 0x80) == 0) {
                                offsetX = 16 - offsetX;
                                this.collisionFlags |= 0x40;
                            } else {
                                this.collisionFlags |= 0x80;
                            }

                            // Types 4 to 6 sink offsetX / 3 from the tile's bottom plus 16 px per
                            // type below 6, and types 8 and 9 sink offsetX / 2 plus 16 px per type
                            // below 9. Type 6 in row 10 with offsetX 9 gives 176 - 3 = 173, and
                            // type 5 gives 176 - 25 / 3 = 168.
                            if ((tileBitMask & 0x70) != 0) {
                                groundY = (tileY + 1 << 4) - (offsetX + (6 - tileType << 4)) / 3;
                            } else if ((tileBitMask & 0x300) != 0) {
                                groundY = (tileY + 1 << 4) - (offsetX + (9 - tileType << 4)) / 2;
                                this.collisionFlags |= 0x100;
                            } else {
                                groundY = (tileY + 1 << 4) - offsetX;
                            }
                        } else {
                            // Only type 7 reaches here, landing on the tile's top.
                            groundY = tileY << 4;
                        }
                    }

                    if (groundY >= 0) {
                        // Sets adjustY so that the origin ends one pixel above groundY.
                        adjustY = groundY - py - 1 + adjustY;
                        this.collisionFlags |= 8;
                    }
                }

                // A move that kept its whole pixels also keeps its fraction: moveX 600 with
                // adjustX 2 stays 600, while a stop at adjustX 1 gives 256.
                if (moveX >> 8 == adjustX) {
                    this.slideX = moveX;
                } else {
                    this.slideX = adjustX << 8;
                }
                if (moveY >> 8 == adjustY) {
                    this.slideY = moveY;
                } else {
                    this.slideY = adjustY << 8;
                }
            }
            // Contacts are taken for the box where the move will put it, before posX and posY
            // change.
            this.takeBox(1, scratchBoxA);
            if (this.slideX != 0) {
                scratchBoxA[0] += Actor.scaleBySpeed(this.slideX) >> 8;
                scratchBoxA[2] += Actor.scaleBySpeed(this.slideX) >> 8;
            }
            if (this.slideY != 0) {
                scratchBoxA[1] += Actor.scaleBySpeed(this.slideY) >> 8;
                scratchBoxA[3] += Actor.scaleBySpeed(this.slideY) >> 8;
            }
            this.collideWithMap(scratchBoxA, this.facingSign(), 0);
        } else {
            this.collisionFlags = 0;
            this.slideX = Actor.scaleBySpeed(this.velocityX);
            this.slideY = Actor.scaleBySpeed(this.velocityY);
        }
        // moveFlags bit 32 keeps the actor in place with its velocity unchanged, while slides and
        // contacts are still computed.
        if ((this.moveFlags & 32) == 0) {
            this.posX += Actor.scaleBySpeed(this.slideX);
            this.posY += Actor.scaleBySpeed(this.slideY);
            this.velocityX += Actor.scaleBySpeed(this.accelX);
            this.velocityY += Actor.scaleBySpeed(this.accelY);
        }
        // onTick still sees this call's pending push.
        this.onTick();
        this.pendingVx = 0;
        this.pendingVy = 0;
    }

    public final void fall() {
        // Skipped for action 126; otherwise it makes one move with velocityY at 100 px, stopped by
        // tiles only when the sweep is on, then sets velocityY back to 0.
        if (this.actionId != 126) {
            this.velocityY = 100 << 8;
            this.moveWithCollision();
            this.velocityY = 0;
        }
    }

    public final void mirror() {
        // Flips box 1 about the origin and shifts posX by left + right so the box covers the same
        // pixels: edges -4 and 20 give posX + 16 and edges -20 and 4, still spanning posX - 4 to
        // posX + 20. Box 2's x edges are flipped about the new origin, and boxes 8 and 9 are
        // negated.
        short left = this.animator.boxes[0];
        short right = this.animator.boxes[2];
        this.posX += left + right << 8;
        this.animator.setBox(0, -right);
        this.animator.setBox(2, -left);
        short top = this.animator.boxes[8];
        short bottom = this.animator.boxes[9];
        this.animator.setBox(8, -top);
        this.animator.setBox(9, -bottom);
        short topL = this.animator.boxes[4];
        short topR = this.animator.boxes[6];
        this.animator.setBox(4, -topR);
        this.animator.setBox(6, -topL);
        this.setFacing(-this.facingSign());
        this.animator.setDirection(this.facingSign());
        this.velocityX = -this.velocityX;
        this.accelX = -this.accelX;
    }

    public final void resetContacts() {
        this.hitSolid = false;
        this.wallAhead = false;
        this.hitLeft = false;
        this.hitCeiling = false;
        this.touchedWall = false;
        this.clearAhead = false;
        this.edgeLeft = false;
        this.edgeRight = false;
        this.wallAheadBottom = false;
        this.wallBelow = false;
        this.ladderLeft = false;
        this.ladderRight = false;
        this.edgeDrop = false;
        this.pitFlag = false;
        // Every contact starts false except wallLeft, which starts true and is cleared by
        // collideWithMap.
        this.wallLeft = true;
        this.wallAbove = false;
        this.wallBelowSet = false;
        this.collidedFront = false;
        this.hazardBelow = false;
        this.hazardAbove = false;
        this.waterLeft = false;
        this.waterRight = false;
        this.blockBehind = false;
        this.collidedBottom = false;
    }

    public final void syncFrame() {
        this.animator.frame = this.hitFrame();
    }

    public final boolean isReady() {
        // True on an attack frame of the current animation while animator.status is 0; false when
        // there is no animator.
        return this.animator != null && this.animator.isAttackFrame(this.animationId, this.animator.layer) && this.animator.status == 0;
    }

    public final void pushPlayer() {
        this.takeBox(2, scratchBoxA);
        // Like pushOthers but for the player only, without the class, health, stun or flag tests
        // and without setting any bit on this actor.
        if (scratchBoxA[0] != scratchBoxA[2] && scratchBoxA[1] != scratchBoxA[3] && this.isReady() && this.boxesIntersect(GameWorld.player)) {
            this.syncFrame();
            GameWorld.player.setFlags(1082130432);
            GameWorld.player.copyStateFrom(this);
        }
    }

    public final void clampStats() {
        if (this.stats[3] < 0) {
            this.stats[3] = 0;
        } else if (this.stats[3] > this.stats[4]) {
            this.stats[3] = this.stats[4];
        }
        if (this.stats[1] < 0) {
            this.stats[1] = 0;
        } else if (this.stats[1] > this.stats[2]) {
            this.stats[1] = this.stats[2];
        }
    }

    public final void tickSlide() {
        // A zero slide zeroes its counter at once; otherwise the counter shrinks by the slide's
        // size.
        if (this.slideX == 0) {
            this.slideCountX = 0;
        } else {
            this.slideCountX -= Math.abs(this.slideX);
        }
        if (this.slideCountX <= 0) {
            this.slideCountX = 0;
        }
        if (this.slideY == 0) {
            this.slideCountY = 0;
        } else {
            this.slideCountY -= Math.abs(this.slideY);
        }
        if (this.slideCountY <= 0) {
            this.slideCountY = 0;
        }
        if (this.slideCountX <= 0 && this.slideCountY <= 0) {
            this.sliding = false;
            --ActorRegistry.moveCount;
        }
        // While sliding, the camera is updated before the move, and then the actor moves again
        // through moveWithCollision.
        if (this.sliding) {
            if (Camera.target != null) {
                Camera.target.updateCamera();
            } else {
                GameWorld.player.updateCamera();
            }
            this.moveWithCollision();
        }
    }
}
