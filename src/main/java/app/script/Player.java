/*
 * Runs the player character once per game tick as a state machine keyed on actionId, with the
 * animation id as a sub-state. moveTowardTarget is the tick: it handles the knock-out and hit
 * timers, runs the branch for the current action, and then moves with map collision. The branches
 * read KeyReplay masks through try* helpers, each of which starts a new action and reports whether
 * it did. onTick separately chooses the actor being ridden and pushes the player out of it, and in
 * doing so sets the ground and ceiling flags that the state machine reads. The swing action keeps
 * its own anchor, length, angle and speed, which updateSwing advances before the tick turns them
 * into a position.
 */
package app.script;

import game.GameUtil;
import game.GameWorld;
import app.data.GameDataLoader;
import app.effect.Camera;
import app.effect.ScreenTransition;
import app.input.KeyReplay;
import com.engine.audio.SoundManager;
import com.engine.math.Geometry;
import com.engine.sprite.anim.Hud;
import app.display.Graphics;

/**
 * The player-controlled character: the per-tick action state machine, input handling,
 * riding on other actors and the swing action (26).
 */
public final class Player extends Actor implements Animated {

    /** Selects the walk action (2 while positive, else 1); counted down in action 2. */
    public static int comboCount;

    /** Keeps the HUD overlay visible while positive; counted down on each render. */
    public static int hitFlashTimer;

    /** While positive, every actor overlapping the player is knocked out. */
    public static int knockoutTimer;

    /** Overlay drawn above the player while any of the timers above is running. */
    public static Hud hudOverlay;

    /** Animation played once the intro animation of action 21 has finished. */
    public static int restAnim;

    /** Per-stage counters, set to 0 when a stage starts. */
    public static int bonusCount;
    public static int coins;
    public static int kills;
    public static int hits;

    Actor leftTarget;

    Actor rightTarget;

    /** Contact bits from collideWith for the actor ridden as target; 0 while nothing is ridden. */
    int mountId;

    /** Slide values saved by applyVelocity and restored by canInteract. */
    private int savedVelX;
    private int savedVelY;

    /**
     * Cleared, together with hasInput and attackPressed, at the end of each moveTowardTarget tick.
     */
    boolean turning;

    boolean hasInput;

    /** Swing length at which the swing action releases the player into a jump. */
    int jumpLimit;

    /** Whether UP/DOWN may change the swing length during the swing action. */
    boolean canAdjustHeight;

    /** Swing length in pixels. */
    int height;

    /** Angular speed of the swing. */
    int verticalSpeed;

    /** Swing anchor X. */
    int baseX;

    /** Swing anchor Y. */
    int baseY;

    /** Swing angle, clamped to 0..128; 64 is the rest position. */
    int angle;

    /**
     * Read by the airborne action 6 to enter the swing; also cleared when the swing is left by key
     * or by a hit.
     */
    boolean attackPressed;

    int swingIndex;

    /** Set when the swing comes to rest; the swing only updates while this is false. */
    boolean swayIdle = true;

    /** Whether a LEFT push may be applied to the swing. */
    boolean leftReady;

    /** Whether a RIGHT push may be applied to the swing. */
    boolean rightReady;

    /** Current swing direction. */
    boolean facingLeft;

    /**
     * Set by startSwing and by each reversal; while it is set, updateSwing watches for the angle
     * passing 64, where it either rests the swing or flips bounceStep.
     */
    boolean turnPending;

    /** Per-tick change of the swing speed. */
    int bounceStep = 2;

    /** Largest swing speed. */
    int maxSway = 15;

    /**
     * Magnitude given to bounceStep when the swing starts or is pushed from rest.
     */
    int swayRate = 2;

/** Starts walking while forward is held, unless the player stands on a non-solid tile. */
private boolean tryWalk() {
    if (KeyReplay.isHeld(directionKey(true))) {
        // Positions are 8.8 fixed point, so >> 8 gives pixels and / 16 gives the tile; e.g. posX
        // 8448 is pixel 33, tile 2.
        int tileX = (posX >> 8) / 16;
        int tileY = (posY >> 8) / 16;
        // The walk is refused only when the player stands (collidedBottom) on a non-solid tile;
        // while airborne the tile is not checked.
        boolean overGap = collidedBottom && !Actor.isSolidTile(GameWorld.levelView.map.typeAt(tileX, tileY));
        if (!overGap) {
            if (comboCount > 0) {
                playAction(2, -1, true);
            } else {
                playAction(1, -1, true);
            }
            return true;
        }
    }
    return false;
}

/** Starts the jump (action 6) on key 1 or on a diagonal press; returns true if it started. */
private boolean tryJump() {
    boolean started = false;
    // Straight jump; only the diagonal branches below also set velocityX.
    if (KeyReplay.isPressed(1) || KeyReplay.isHeld(1)) {
        if (SoundManager.musicEnabled) {
            SoundManager.playSound(2, 1);
        }

        playAction(6, -1, true);
        started = true;
    } else if (KeyReplay.isPressed(this.diagonalKey(true))) {
        if (SoundManager.musicEnabled) {
            SoundManager.playSound(2, 1);
        }

        playAction(6, -1, true);
        // (facingSign() * 8) << 8 is ±2048, which is 8 pixels per tick in 8.8 fixed point.
        velocityX = facingSign() * 8 << 8;
        started = true;
    } else if (KeyReplay.isPressed(this.diagonalKey(false))) {
        if (SoundManager.musicEnabled) {
            SoundManager.playSound(2, 1);
        }

        // mirror runs before the speed is computed, so facingSign here is the facing after mirror.
        mirror();
        playAction(6, -1, true);
        velocityX = facingSign() * 8 << 8;
        started = true;
    }

    return started;
}

/** Switches to the falling pose of action 6 when the player is not standing on anything. */
private boolean tryFall() {
    // Returns true when it starts a fall and false when touchedWall shows support; onTick sets
    // touchedWall while the player stands on a mount.
    boolean falling = true;
    if (touchedWall) {
        falling = false;
    } else {
        knocked = true;
        // setAction is used rather than playAction because playAction would clear knocked, which
        // action 6 treats as being airborne.
        setAction(6);
        playAnim(animIds[6][10]);
    }
    return falling;
}

/** Starts action 3 when key 0x4000 is pressed. */
private boolean tryAttack() {
    boolean started = true;
    if (KeyReplay.isPressed(0x4000)) {
        playAction(3, -1, true);
    } else {
        started = false;
    }

    return started;
}

/** Applies horizontal air control; pressing backwards turns the player around. */
private void applyAirControl() {
    // 3072 is 12 pixels per tick; pendingVx is added to slideX by onTick during its mount tests
    // and taken off afterwards.
    if (KeyReplay.isPressed(directionKey(false))) {
        mirror();
        pendingVx = facingSign() * 3072;
    }

    if (KeyReplay.isPressed(directionKey(true)) || KeyReplay.isHeld(directionKey(true))) {
        pendingVx = facingSign() * 3072;
    }
}

/** Lands (action 10) once the player stands on something. */
private boolean tryLand() {
    boolean landed = true;
    // touchedWall acts as the ground test, as in tryFall; playAction(10) picks the landing
    // animation from the current one.
    if (touchedWall) {
        knocked = false;
        playAction(10, -1, true);
    } else {
        landed = false;
    }

    return landed;
}

/** Leaves the hanging action and returns to action 9, 22 or 0. */
private void leaveHang() {
    if (actionId == 15) {
        setAction(Animated.animIds[0][0], 8, -1);
    }
    // Animation 9/8 leads out through action 22; any other animation leads towards idle.
    if (animationId == animIds[9][8]) {
        playAnim(animIds[22][0]);
    } else {
        playAnim(animIds[0][0]);
    }
    // Probes the map one step ahead with box 1; if hitCeiling is set afterwards, the player stays
    // in the hanging action 9.
    takeBox(1, scratchBoxA);
    collideWithMap(scratchBoxA, facingSign(), 0);
    if (hitCeiling) {
        playAction(9, -1, true);
    } else if (animationId == animIds[22][0]) {
        playAction(22, -1, true);
        // playAction has no animation case for 22, so the animation chosen above stays selected;
        // it is then put on frame 1 and run at speed 1.
        int currentAnim = animationId;
        if (animator != null) {
            animator.setFrame(1);
            playAnim(currentAnim);
            animator.speed = 1;
        }
    } else {
        playAction(0, -1, true);
    }
}

/** Bounces off the first damageable actor the player touches and damages it. */
private boolean tryStomp() {
    boolean bounced = false;
    // Walks the active list from activeHead through nextActor until -1. It skips actors without
    // attributes 1 and 4, actors in action 4 or 124, and actors that canInteract says were not
    // landed on.
    int slot = GameWorld.activeHead;

    while (slot != -1) {
        Actor other = GameWorld.actors[slot];
        if (!other.hasAttr(1) || other.actionId == 4 || other.actionId == 124 || !other.hasAttr(4)
                || !canInteract(other, 2)) {
            slot = GameWorld.nextActor[slot];
            continue;
        }

        // Only the first actor touched is considered.
        if (GameDataLoader.actorTypes[other.classId] != 57 || other.animationId != 3) {
            other.pendingHit = true;
            // boxes[1] is the pixel offset of the target's box top, shifted into 8.8 so the player
            // stands on it.
            posY = other.posY + (other.animator.boxes[1] << 8);
            int oldVelX = velocityX;
            int oldVelY = velocityY;
            // During action 17 the target still takes damage, but the player does not bounce.
            if (actionId != 17) {
                clearFlags(1077936128);
                playAction(12, -1, true);
                // Below 3840 (15 px per tick) the bounce is a fixed -2560; faster falls rebound at
                // two thirds, e.g. 6000 gives -4000.
                if (oldVelY < 3840) {
                    velocityY = -2560;
                } else {
                    velocityY = -(oldVelY * 2 / 3);
                }

                // The horizontal speed from before playAction is written back, so it carries into
                // the bounce.
                velocityX = oldVelX;
                SoundManager.playSound(5, 1);
                Actor effect = spawnActor(readRecord(16399), posX, posY, facingSign() == -1);
                if (effect != null) {
                    effect.playAnim(0);
                }
            }

            other.takeDamage(3);
            bounced = true;
        }
        break;
    }
    return bounced;
}

/** Places the player on the swing and starts it swinging. */
private void startSwing() {
    // Hangs the player straight below the anchor, height pixels down, at the rest angle 64.
    posX = baseX;
    posY = baseY + (height << 8);
    facingLeft = facingSign() == -1;
    angle = 64;
    turnPending = true;
    swayIdle = false;
    leftReady = true;
    rightReady = true;
    // Facing left gives speed 8 and step +swayRate, facing right gives -8 and -swayRate;
    // updateSwing flips the step on its first tick because the angle starts at 64 with turnPending
    // set.
    verticalSpeed = facingSign() == -1 ? 8 : -8;
    bounceStep = facingSign() == -1 ? swayRate : -swayRate;
    moveFlags |= 32;
}

/**
 * Zone of a touch at screen pixel (x, y) around the player's box: 2 above it, 4 and 5 above and
 * to the left or right, 0 and 1 beside it, 3 below it.
 */
public static int touchZone(int x, int y) {
    // Overwrites the shared scratchBoxA and converts the box to screen pixels with the camera. The
    // bottom edge is never tested, so any point at or below the top edge and inside the box's
    // width is zone 3.
    GameWorld.player.takeBox(1, scratchBoxA);
    int left = scratchBoxA[0] - Camera.cameraX;
    int top = scratchBoxA[1] - Camera.cameraY;
    int right = scratchBoxA[2] - Camera.cameraX;
    if (y < top) {
        return x < left ? 4 : x > right ? 5 : 2;
    }
    if (x < left) {
        return 0;
    }
    if (x > right) {
        return 1;
    }
    return 3;
}

/** Pixel position of the entry actor: record fields 8 and 9. */
public static short[] entryPoint(int actorId) {
    // actorOffsets gives each actor's start index in the flat actorData table.
    int offset = GameDataLoader.actorOffsets[actorId];
    return new short[] {GameDataLoader.actorData[offset + 8], GameDataLoader.actorData[offset + 9]};
}

/** Puts the player at a pixel position from entryPoint. */
public final void moveToEntry(short[] point) {
    setPosition(point[0], point[1]);
}

/** Key mask of the forward (true) or backward (false) direction. */
private int directionKey(boolean forward) {
    // hasFlag(-2147483647) XOR forward: without that flag forward is key 8 and backward key 4, and
    // with it they swap.
    return hasFlag(-2147483647) ^ forward ? 8 : 4;
}

/** Key mask of the forward (true) or backward (false) diagonal. */
private int diagonalKey(boolean forward) {
    // Same swap for the diagonals: without the flag forward is 64 and backward 32.
    return forward != hasFlag(-2147483647) ? 64 : 32;
}

@Override
public final void reset() {
    super.reset();
    // 16777217 is 0x1000001, bits 0 and 24 of moveFlags; fall runs before idle is started.
    moveFlags |= 16777217;
    fall();
    playAction(0, -1, true);
}

/**
 * Copies position and stats from another Player instance into this one.
 */
public final void copyFrom(Player other) {
    if (other != null) {
        posX = other.posX;
        posY = other.posY;
        // Copies this.stats.length entries, so other.stats must be at least that long; a null
        // source changes nothing.
        System.arraycopy(other.stats, 0, stats, 0, stats.length);
    }
}

@Override
public final void render(Graphics graphics) {
    if (this.animator != null) {
        this.clearBubble(graphics);

        // Blink while the post-hit timer runs.
        if (this.stunTimer <= 0 || this.stunTimer % 2 == 0) {
            this.animator.setPosition(this.posX >> 8, this.posY >> 8);
            this.animator.draw(graphics, null);
        }

        // Counted down once per render call, not per game tick.
        if (hitFlashTimer > 0) {
            hitFlashTimer--;
        }

        if (comboCount > 0 || hitFlashTimer > 0 || knockoutTimer > 0) {
            // The overlay follows GameWorld.player rather than this instance, placed 20 pixels
            // above the top of its box.
            int overlayX = GameWorld.player.posX >> 8;
            int overlayY = (GameWorld.player.posY >> 8) + GameWorld.player.animator.boxes[1] - 20;
            hudOverlay.setPosition(overlayX, overlayY);
            hudOverlay.setDirection(this.facingSign());
            hudOverlay.update();
            hudOverlay.draw(graphics, null);
        } else {
            // With all three timers idle the overlay is dropped, so hudOverlay must be assigned
            // again before comboCount, hitFlashTimer or knockoutTimer turns positive.
            hudOverlay = null;
        }
    }
}

@Override
public final boolean setAction(int action) {
    super.setAction(action);
    // Bit 0 of moveFlags is set only for actions 0, 1, 2 and 10 while nothing is ridden; -2 clears
    // it otherwise.
    if ((action == 1 || action == 0 || action == 2 || action == 10) && target == null) {
        moveFlags |= 1;
    } else {
        moveFlags &= -2;
    }
    events = 2059;
    switch (action) {
        case 26:
            // Runs on every entry to action 26, including entries made through playAction.
            startSwing();
            break;
        default:
            break;
    }

    return true;
}

public final boolean playAction(int action, int unused, boolean withAnimation) {
    this.setAction(action);
    // knocked is cleared after setAction, so action 6 started here begins with knocked false and
    // sets it again on its next tick.
    knocked = false;
    if (withAnimation) {
        // Most actions start on entry 0 of their animation row; actions 6, 12 and 17 start on
        // entry 1, action 10 picks its own, and actions with no case keep the current animation.
        switch (action) {
            case 0:
                playAnim(animIds[0][0]);
                break;
            case 1:
                playAnim(animIds[1][0]);
                break;
            case 2:
                playAnim(animIds[2][0]);
                break;
            case 3:
                playAnim(animIds[3][0]);
                break;
            case 5:
                playAnim(animIds[5][0]);
                break;
            case 6:
                playAnim(animIds[6][1]);
                break;
            case 7:
                playAnim(animIds[7][0]);
                break;
            case 9:
                playAnim(animIds[9][0]);
                break;
            case 10:
                // Landing straight after animation 6/12 uses landing entry 1, otherwise entry 0.
                if (animationId == animIds[6][12]) {
                    setAction(animIds[10][1], 8, -1);
                } else {
                    setAction(animIds[10][0], 8, -1);
                }
                break;
            case 11:
                playAnim(animIds[11][0]);
                break;
            case 12:
                playAnim(animIds[12][1]);
                break;
            case 17:
                playAnim(animIds[17][1]);
                break;
            case 26:
                startSwing();
                break;
            default:
                break;
        }
    }

    return true;
}

/** Tests whether the player lands on the given actor, leaving the slide values unchanged. */
public final boolean canInteract(Actor other, int mode) {
    // mode is not used; the probe always tests contact bit 2, and the original slide values are
    // restored so the probe leaves them as they were.
    this.applyVelocity();
    int contact = this.collideWith(other, 2);
    slideX = this.savedVelX;
    slideY = this.savedVelY;
    return (contact & 2) != 0;
}

@Override
public final boolean moveTowardTarget() {
    // All per-tick logic runs only when the base class returns true; afterwards the method returns
    // false only on screens 2 and 23.
    if (super.moveTowardTarget()) {
        // Decremented before use, so a value of n knocks out overlapping actors on n - 1 ticks.
        if (knockoutTimer > 0) {
            knockoutTimer--;
        }

        if (knockoutTimer > 0) {
            takeBox(1, scratchBoxA);
            for (int slot = GameWorld.activeHead; slot != -1; slot = GameWorld.nextActor[slot]) {
                Actor other = GameWorld.actors[slot];
                // Knocked-out actors get stats[1] set to 0 and the flag value 1074790400, which
                // the block below treats as the player's own hit flag.
                if (other != this && other.actionId != 4 && other.actionId != 124) {
                    other.takeBox(1, scratchBoxB);
                    if (GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
                        other.stats[1] = 0;
                        other.setFlags(1074790400);
                        other.pendingHit = true;
                    }
                }
            }
        }

        // While in action 4 this branch is always taken, so action 4 is not restarted each tick;
        // it starts when stats[1] is not positive or hitSolid is set.
        if ((stats[1] > 0 && !hitSolid) || actionId == 4) {
            // Got hit: start action 5 and spawn the hit effect.
            if (hasFlag(1074790400)) {
                moveFlags |= 0x1000000;
                // -33 clears bit 5, the bit startSwing sets for the swing, so a hit also ends
                // swing movement.
                moveFlags &= -33;
                setFlags(1077936128);
                setAction(5);
                playAnim(animIds[5][0]);
                takeBox(1, scratchBoxA);
                Actor effect = spawnActor(
                        readRecord(16399), (scratchBoxA[0] + scratchBoxA[2]) / 2 << 8,
                        (scratchBoxA[1] + scratchBoxA[3]) / 2 << 8, facingSign() == -1
                );
                if (effect != null) {
                    effect.playAnim(4);
                    effect.stunTimer = 100;
                }
                // render skips drawing on odd stunTimer values while it is positive.
                stunTimer = 20;
                clearFlags(1074790400);
                facingSet = false;
                // Clearing the held mask makes keys that are still down count as fresh presses on
                // the next step.
                KeyReplay.reset();
            }
        } else {
            // Start action 4, which changes the scene once its animation ends.
            setAction(4);
            playAnim(animIds[4][0]);
            moveFlags |= 0x1000000;
            moveFlags &= -33;
            attackPressed = false;
            clearFlags(1074790400);
            facingSet = false;
            KeyReplay.reset();
        }

        // Each 1000 of stats[11] becomes one stats[8], at most once per tick; e.g. 2500 becomes
        // 1500 now and 500 on the next tick.
        if (stats[11] >= 1000) {
            stats[11] -= 1000;
            stats[8]++;
        }

        switch (actionId) {
            case 0: {
                int idleAnim = animIds[0][0];
                int[][] anims = animIds;
                if (ScreenTransition.paused) {
                    ScreenTransition.paused = false;
                }
                // Idle first tests falling and attacking; only while the idle animation plays does
                // it turn, jump or walk, in that order.
                if (!tryFall() && !tryAttack() && animationId == idleAnim) {
                    attackTimer += movementMode();
                    if (KeyReplay.isHeld(directionKey(false)) || KeyReplay.isPressed(directionKey(false))) {
                        mirror();
                    } else if (!tryJump()) {
                        tryWalk();
                    }
                }
                break;
            }
            case 1: {
                int walkAnim = animIds[1][0];
                int[][] anims = animIds;
                // Once forward is released the walk ends: it turns and walks on if backward is
                // held, and goes idle otherwise.
                if (!tryJump() && !tryFall() && !tryAttack() && animationId == walkAnim
                        && !KeyReplay.isHeld(directionKey(true))) {
                    if (KeyReplay.isHeld(directionKey(false))) {
                        mirror();
                        playAction(1, -1, true);
                    } else {
                        playAction(0, -1, true);
                    }
                }
                break;
            }
            case 2: {
                attackTimer += movementMode();
                int runAnim = animIds[2][0];
                if (tryFall() || tryJump() || tryAttack() || tryJump()) {
                    break;
                }

                // Counts down one per running tick; e.g. from 3 the run becomes a walk on the
                // fourth tick, at -1.
                --comboCount;
                if (animationId == runAnim) {
                    if (KeyReplay.isHeld(directionKey(true))) {
                        if (comboCount < 0 && KeyReplay.isHeld(directionKey(true))) {
                            playAction(1, -1, true);
                        } else if (comboCount > 0 && KeyReplay.isHeld(directionKey(false))) {
                            mirror();
                            playAction(2, -1, true);
                        }
                    } else {
                        playAction(0, -1, true);
                    }
                }
                break;
            }
            case 3:
                // Ends to idle at animator flag 4, clearing 1073807360, the value pushOthers sets
                // on the player when a hit connects.
                if (!tryFall()) {
                    if (animator.isFlagSet(4)) {
                        this.playAction(0, -1, true);
                        this.clearFlags(1073807360);
                    }

                    this.pushOthers();
                }
                break;
            case 4:
                // Switches to screen 23 once the death animation reaches flag 4; on that screen
                // this method stops moving the player.
                if (animationId == animIds[4][0] && animator.isFlagSet(4)) {
                    GameWorld.switchScreen(23);
                    KeyReplay.reset();
                }
                break;
            case 5:
                if (!tryJump() && animator.isFlagSet(4)) {
                    playAction(0, -1, true);
                }
                break;
            case 6: {
                int riseAnim = animIds[6][1];
                int fallAnim = animIds[6][2];
                int[][] anims = animIds;
                int fallAnim2 = animIds[6][4];
                int recoverAnim = animIds[6][9];
                int wallAnim = animIds[6][12];
                int riseAnim2 = animIds[6][3];
                boolean handled = false;
                attackTimer += movementMode();
                // knocked is false on the tick a jump starts, so landing and stomping are tested
                // only from the next tick.
                if (knocked) {
                    if (this.tryLand()) {
                        handled = true;
                    } else if (this.tryStomp()) {
                        handled = true;
                    } else {
                        // Re-entering the swing needs a previous action other than 26 or
                        // attackTimer above 5, so a player who has just left it does not grab it
                        // again at once.
                        if (attackPressed && (prevActionId != 26 || attackTimer > 5)) {
                            setAction(Animated.animIds[26][0], -1, 1);
                            setAction(26);
                            this.animator.setFlag(8);
                            handled = true;
                        }

                        if (!handled) {
                            this.applyAirControl();
                            // Moving up into a ceiling reverses the vertical speed, e.g. -1024
                            // becomes 1024.
                            if (velocityY <= 0 && hitCeiling) {
                                velocityY = -velocityY;
                            }
                        }
                    }
                }

                if (!handled) {
                    // While rising, the fall animation starts at the apex, once velocityY is no
                    // longer negative.
                    if (animationId == riseAnim || animationId == riseAnim2) {
                        if (animationId != animIds[6][0]) {
                            knocked = true;
                        }

                        if (velocityY >= 0) {
                            clearFlags(1077936128);
                            this.playAnim(fallAnim);
                        }
                    } else if (animationId == recoverAnim) {
                        if (animator.isFlagSet(4)) {
                            this.tryFall();
                        }

                        knocked = true;
                    } else if (animationId == fallAnim || animationId == fallAnim2) {
                        this.tryLand();
                    } else if (animationId == wallAnim) {
                        this.tryLand();
                    }
                }
                break;
            }
            case 7:
                if (animator.isFlagSet(4)) {
                    this.mirror();
                    this.playAction(0, -1, true);
                }
                break;
            case 9: {
                int hangAnim = animIds[9][0];
                int dropAnim = animIds[9][1];
                int catchAnim = animIds[9][2];
                int[][] anims = animIds;
                int turnAnim = animIds[9][4];
                int strikeAnim = animIds[9][5];
                int climbAnim = animIds[9][7];
                if (!tryFall()) {
                    if (animationId == catchAnim) {
                        if (animator.isFlagSet(4)) {
                            this.playAnim(hangAnim);
                        }
                    } else if (animationId == dropAnim) {
                        if (animator.isFlagSet(4)) {
                            this.leaveHang();
                        }
                    } else if (animationId == hangAnim) {
                        if (animationId == hangAnim) {
                            animator.setFlag(1);
                        }

                        boolean released = KeyReplay.isPressed(1);
                        if (released) {
                            this.leaveHang();
                            KeyReplay.reset();
                        } else if (KeyReplay.isPressed(this.directionKey(false))) {
                            this.mirror();
                        } else if (KeyReplay.wasTapped(this.directionKey(true))) {
                            animator.setFlag(1);
                            this.playAnim(climbAnim);
                        }
                    } else if (animationId == turnAnim) {
                        if (animator.isFlagSet(4)) {
                            this.playAnim(hangAnim);
                        }
                    } else if (animationId == strikeAnim || animationId == strikeAnim + 1) {
                        if (animator.isFlagSet(4)) {
                            this.playAnim(hangAnim);
                        }

                        this.pushOthers();
                    } else if (animationId == climbAnim && animator.isFlagSet(4)) {
                        this.playAnim(hangAnim);
                    }
                }
                break;
            }
            case 10:
                if (!tryFall() && !tryWalk() && !tryJump() && !tryFall() && !tryAttack()
                        && animator.isFlagSet(4)) {
                    playAction(0, -1, true);
                }
                break;
            case 11:
                // Continues only when moving against the facing (positive speed facing -1, or
                // negative speed facing 1): the speed is zeroed and a fall is tried.
                if ((velocityX <= 0 || facingSign() != -1) && (velocityX >= 0 || facingSign() != 1)) {
                    break;
                }
                velocityX = 0;
                this.tryFall();

                break;
            case 12: {
                int startAnim = animIds[12][0];
                int riseAnim = animIds[12][1];
                int[][] anims = animIds;
                int fallAnim = animIds[6][2];

                // A stomp can chain from this bounce; air control applies only when none happens.
                if (!this.tryStomp()) {
                    this.applyAirControl();
                    if (animationId == startAnim) {
                        if (animator.isFlagSet(4)) {
                            this.clearFlags(1077936128);
                            this.playAnim(riseAnim);
                        }

                        knocked = true;
                    } else if (animationId == riseAnim) {
                        // The rise turns into a fall on slideY, not on velocityY as in action 6.
                        if (slideY >= 0) {
                            this.playAnim(fallAnim);
                        }
                    } else {
                        this.tryLand();
                    }
                }
                break;
            }
            case 17: {
                int windupAnim = animIds[17][0];
                int strikeAnim = animIds[17][1];
                if (animationId == windupAnim) {
                    if (animator.isFlagSet(4)) {
                        this.playAnim(strikeAnim);
                    }
                } else if (animationId == strikeAnim) {
                    // Each strike tick tests every active actor: type 42 only gets the hit flag,
                    // while other damageable actors that are landed on take 6 damage with a shake,
                    // and the player's stunTimer is set to 20.
                    for (int slot = GameWorld.activeHead; slot != -1; slot = GameWorld.nextActor[slot]) {
                        Actor other = GameWorld.actors[slot];
                        if (GameDataLoader.actorTypes[other.classId] == 42) {
                            if (this.canInteract(other, 2)) {
                                other.setFlags(1074790400);
                            }
                        } else if (other.hasAttr(1) && other.hasAttr(4) && other.actionId != 4
                                && other.actionId != 124 && this.canInteract(other, 2)) {
                            ScreenTransition.startShake(2, 1000);
                            other.takeDamage(6);
                            stunTimer = 20;
                        }
                    }

                    this.tryLand();
                }
                break;
            }
            case 21: {
                int introAnim = animIds[21][3];
                int runAnim = animIds[21][0];
                int airAnim = animIds[21][1];
                if (animationId == introAnim) {
                    if (animator.isFlagSet(4)) {
                        // At the end of the intro the animator is put on frame 8 and restAnim is
                        // played.
                        this.animator.setFrame(8);
                        playAnim(restAnim);
                    }
                } else if (animationId == runAnim) {
                    if (touchedWall) {
                        playAction(0, -1, true);
                    } else {
                        if (velocityY >= 0) {
                            setFlags(8);
                            tryFall();
                        }

                        if (KeyReplay.isHeld(directionKey(false))) {
                            mirror();
                            // 768 is 3 pixels per tick, signed by the facing after any mirror.
                            velocityX = 768 * facingSign();
                        } else if (KeyReplay.isHeld(directionKey(true))) {
                            velocityX = 768 * facingSign();
                        }
                    }
                } else if (animationId == airAnim && velocityY >= 0) {
                    tryFall();
                }
                break;
            }
            case 26:
                // Swinging: UP/DOWN change the length, LEFT/RIGHT push the swing.
                if (this.animator.isFlagSet(4)) {
                    // Once a push or length animation reaches flag 4 and its key is no longer
                    // held, the swing returns to its base animation 26/0.
                    if (animationId == Animated.animIds[26][1] && !KeyReplay.isHeld(4)
                            || animationId == Animated.animIds[26][2] && !KeyReplay.isHeld(8)
                            || animationId == Animated.animIds[26][4] && !KeyReplay.isHeld(2)
                            || animationId == Animated.animIds[26][3] && !KeyReplay.isHeld(1)) {
                        this.playAnim(Animated.animIds[26][0]);
                    }
                }
                if (KeyReplay.isPressed(0x4000)) {
                    // Key 0x4000 leaves the swing as a jump: action 6 with its rise animation, bit
                    // 24 set and swing bit 5 cleared.
                    this.setAction(6);
                    setAction(Animated.animIds[6][1], 0, 1);
                    setFlags(8);
                    this.moveFlags |= 0x1000000;
                    moveFlags &= -33;
                    attackPressed = false;
                    break;
                }
                if (this.canAdjustHeight && (KeyReplay.isPressed(1) || KeyReplay.isHeld(1))) {
                    // Key 1 shortens the swing by 2 per tick, never below 5 pixels.
                    this.height -= 2;
                    if (this.height < 5) {
                        this.height = 5;
                    }
                    if (animationId != Animated.animIds[26][3]) {
                        this.playAnim(Animated.animIds[26][3]);
                        this.animator.setFlag(8);
                    }
                }

                if (canAdjustHeight && (KeyReplay.isPressed(2) || KeyReplay.isHeld(2))) {
                    // Key 2 lengthens it by 5 per tick; reaching jumpLimit drops the player, e.g.
                    // height 40 with jumpLimit 50 lets go on the second tick.
                    this.height += 5;
                    if (animationId != Animated.animIds[26][4]) {
                        this.playAnim(Animated.animIds[26][4]);
                        this.animator.setFlag(8);
                    }

                    if (this.height >= jumpLimit) {
                        this.tryFall();
                        setAction(animIds[6][2], -1, 3);
                        moveFlags |= 0x1000000;
                        moveFlags &= -33;
                        break;
                    }
                }

                if (KeyReplay.isHeld(4) && leftReady) {
                    if (animationId != Animated.animIds[26][1]) {
                        playAnim(Animated.animIds[26][1]);
                        setFlags(8);
                    }

                    if (swayIdle) {
                        verticalSpeed = 8;
                        swayIdle = false;
                        facingLeft = true;
                        turnPending = false;
                        bounceStep = -swayRate;
                    } else if (verticalSpeed <= 0) {
                        // A push adds speed whichever way the swing moves: from -6 a LEFT push
                        // gives -9 (half the magnitude, rounded toward zero), and from 5 it gives
                        // 9; updateSwing then caps it at maxSway.
                        verticalSpeed += -Math.abs(verticalSpeed / 2);
                    } else {
                        verticalSpeed += 4;
                    }
                    // Each push is allowed once per half-swing. updateSwing sets it ready again on
                    // reversal or rest.
                    leftReady = false;
                }

                if (KeyReplay.isHeld(8) && rightReady) {
                    if (animationId != Animated.animIds[26][2]) {
                        playAnim(Animated.animIds[26][2]);
                        setFlags(8);
                    }

                    if (swayIdle) {
                        verticalSpeed = -8;
                        swayIdle = false;
                        facingLeft = false;
                        turnPending = false;
                        bounceStep = swayRate;
                    } else if (verticalSpeed >= 0) {
                        verticalSpeed += Math.abs(verticalSpeed / 2);
                    } else {
                        verticalSpeed -= 4;
                    }
                    rightReady = false;
                }

                updateSwing();
                // The position is the anchor plus the Geometry offsets for the length (in 8.8) at
                // the current angle.
                int offsetX = Geometry.offsetX(height << 8, angle);
                int offsetY = Geometry.offsetY(height << 8, angle);
                this.posX = offsetX + baseX;
                this.posY = baseY + offsetY;
            default:
                break;
        }

        this.turning = false;
        this.attackPressed = false;
        this.hasInput = false;
        if (GameWorld.screenId == 2 || GameWorld.screenId == 23) {
            return false;
        }
        this.moveWithCollision();
        // When Camera.clampX is set, the player is kept horizontally inside Camera.viewRect.
        if (Camera.clampX) {
            this.clampToBoundsX(Camera.viewRect);
        }
    }
    return true;
}

@Override
public final boolean takeDamage(int damage) {
    if (super.takeDamage(damage)) {
        // Only damage the base class accepts sets stunTimer, which render uses for blinking.
        this.stunTimer = 20;

        return true;
    } else {
        return false;
    }

}

@Override
public final byte[][] getDefaultData() {
    byte[][] data = new byte[][]{this.defaultPayload, new byte[0]};

    return data;
}

public final void resetStats() {
    for (int index = 0; index < this.stats.length; ++index) {
        this.stats[index] = 0;
    }

    // applyLevel(1) runs on zeroed stats.
    this.applyLevel(1);
}

/** Applies the player's attack box to every actor it overlaps. */
@Override
public final void pushOthers() {
    this.takeBox(2, scratchBoxA);
    // Nothing happens when box 2 has zero width or height, or when isReady is false.
    if (scratchBoxA[0] != scratchBoxA[2] && scratchBoxA[1] != scratchBoxA[3] && this.isReady()) {
        for (int slot = GameWorld.activeHead; slot != -1; slot = GameWorld.nextActor[slot]) {
            Actor other = GameWorld.actors[slot];
            // Type 42 actors not in action 4, and type 57 actors in animation 0 or 1, only get the
            // hit flag. Other actors also need class flag bit 0, positive stats[1], no stun and
            // flag -2147483640, and must not be in action 4 or 124 or be type 56.
            if (GameDataLoader.actorTypes[other.classId] == 42 && other.actionId != 4) {
                if (this.boxesIntersect(other)) {
                    other.setFlags(1074790400);
                }
            } else if (GameDataLoader.actorTypes[other.classId] == 57
                    && (other.animationId == 0 || other.animationId == 1)) {
                if (this.boxesIntersect(other)) {
                    other.setFlags(1074790400);
                }
            } else if ((GameDataLoader.stateFlagC[other.classId] & 1) != 0 && other.stats[1] > 0 && other.stunTimer <= 0
                    && other.hasFlag(-2147483640) && other.actionId != 4 && other.actionId != 124
                    && GameDataLoader.actorTypes[other.classId] != 56 && this.boxesIntersect(other)) {
                // This value on the player is cleared by the attack action when its animation
                // ends.
                this.setFlags(1073807360);
                this.syncFrame();
                other.setFlags(1082130432);
                other.copyStateFrom(this);
                Actor effect = spawnActor(
                        this.readRecord(16399), (scratchBoxB[0] + scratchBoxB[2]) / 2 << 8,
                        (scratchBoxB[1] + scratchBoxB[3]) / 2 << 8, this.facingSign() == -1
                );
                if (effect != null) {
                    effect.playAnim(2);
                    effect.stunTimer = 100;
                }

                SoundManager.playSound(0, 1);
            }
        }
    }
}

/** Picks the actor the player rides on and pushes the player out of it. */
@Override
public final void onTick() {
    // Nothing is done while sliding. Only actors with attribute 32 for which isOffscreen(30, 30)
    // is false are considered; if the player itself qualifies, only the pendingVx adjustment
    // applies to it.
    if (!this.sliding) {
        for (int slot = GameWorld.activeHead; slot != -1; slot = GameWorld.nextActor[slot]) {
            Actor other = GameWorld.actors[slot];
            if (other.hasAttr(32) && !other.isOffscreen(30, 30)) {
                // pendingVx is counted in the mount test and taken off at the end of the
                // iteration, unless separation zeroed slideX; e.g. slideX 100 with pendingVx 3072
                // is tested as 3172 and returns to 100.
                if (this.pendingVx != 0) {
                    slideX += pendingVx;
                }

                if (other != this) {
                    boolean mounted;
                    // Breaking out of detach ends with no mount and breaking out of resolve keeps
                    // one. Falling out of the switch keeps any mount still held, so separation
                    // also runs while other actors are iterated.
                    resolve: {
                        detach: {
                            switch (GameDataLoader.actorTypes[other.classId]) {
                                case 31:
                                case 33:
                                case 34:
                                case 37:
                                case 41: {
                                    // Types 31, 33, 34, 37 and 41: a ridden actor is kept while
                                    // the two boxes overlap; otherwise a landing contact (bit 2)
                                    // mounts it.
                                    if (target == other && target != null) {
                                        target.takeBox(1, scratchBoxA);
                                        this.takeBox(1, scratchBoxB);
                                        if (target == other && !GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
                                            this.mountId = 0;
                                            target = null;
                                            break detach;
                                        }
                                        break;
                                    }

                                    int contact = this.collideWith(other, 2);
                                    if ((contact & 2) != 0) {
                                        this.mountId = contact;
                                        target = other;
                                        mounted = true;
                                        break resolve;
                                    }
                                    break;
                                }
                                case 42:
                                    // Type 42 mounts on any of contact bits 1, 2, 4 or 8, and is
                                    // let go when the boxes part or it enters action 4.
                                    if (target == other && target != null || other.actionId == 4) {
                                        if (target == other) {
                                            target.takeBox(1, scratchBoxA);
                                            this.takeBox(1, scratchBoxB);
                                            if (!GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
                                                this.mountId = 0;
                                                target = null;
                                                break detach;
                                            }
                                        }
                                    } else {
                                        int contact = this.collideWith(other, 15);
                                        if ((contact & 15) != 0) {
                                            this.mountId = contact;
                                            target = other;
                                            mounted = true;
                                            break resolve;
                                        }
                                    }

                                    if (other.actionId == 4 && target == other) {
                                        this.mountId = 0;
                                        target = null;
                                        break detach;
                                    }
                                    break;
                                case 57:
                                    // Type 57 can be ridden only in animation 3, landing from
                                    // above; in any other animation it is let go.
                                    if (other.animationId == 3) {
                                        if (target != other || target == null) {
                                            int contact = this.collideWith(other, 2);
                                            if ((contact & 2) != 0) {
                                                this.mountId = contact;
                                                this.target = other;
                                                mounted = true;
                                                break resolve;
                                            }
                                        }

                                        if (target != null && target == other) {
                                            target.takeBox(1, scratchBoxA);
                                            this.takeBox(1, scratchBoxB);
                                            if (target == other && !GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
                                                this.mountId = 0;
                                                this.target = null;
                                                break detach;
                                            }
                                        }
                                        break;
                                    }

                                    if (target == other) {
                                        this.mountId = 0;
                                        target = null;
                                        break detach;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            if (target != null) {
                                mounted = true;
                                break resolve;
                            }
                        }
                        mounted = false;
                    }

                    if (mounted && target != null) {
                        // Push the player out of the mount along the axis it approached from.
                        Actor mount = this.target;
                        boolean resolved;
                        if (mount == null) {
                            resolved = false;
                        } else {
                            clipX0 = -1;
                            clipX1 = -1;
                            clipY0 = -1;
                            clipY1 = -1;
                            int ownX = posX;
                            int mountX = mount.posX;
                            // offsetY is the player's vertical distance from the mount in pixels;
                            // box edges are pixel offsets from each actor's position.
                            int offsetY = posY - mount.posY >> 8;
                            short[] box = Actor.scratchBoxA;
                            // The mount's box is copied into the shared scratchBoxA, so box and
                            // mountBox are the same array.
                            System.arraycopy(mount.animator.boxes, 0, box, 0, 4);
                            short[] mountBox = Actor.scratchBoxA;
                            separate: {
                                // Moving down with contact bit 2 puts the player on the mount's
                                // top edge and stops all slide and accelY. Moving up with bit 1
                                // puts the player's top edge on the mount's bottom.
                                if (this.slideY > 0) {
                                    if ((this.mountId & 2) != 0) {
                                        this.posY = mount.posY + (mountBox[1] << 8);
                                        clipY1 = 10;
                                        this.slideX = 0;
                                        this.slideX = 0;
                                        this.slideY = 0;
                                        this.slideY = 0;
                                        this.accelY = 0;
                                        break separate;
                                    }
                                } else if (this.slideY < 0) {
                                    if ((this.mountId & 1) != 0) {
                                        this.posY = mount.posY + (mountBox[3] << 8) - (this.animator.boxes[1] << 8);
                                        clipY0 = 10;
                                        break separate;
                                    }
                                } else {
                                    // With no vertical slide, the edges must meet exactly in
                                    // pixels to count as standing on or under the mount.
                                    if (this.animator.boxes[3] + offsetY == mountBox[1]) {
                                        clipY1 = 10;
                                        break separate;
                                    }

                                    if (offsetY + this.animator.boxes[1] == mountBox[3]) {
                                        clipY0 = 10;
                                        break separate;
                                    }
                                }

                                // If no vertical case applies, a side contact pushes the player
                                // one pixel (256) clear. Bit 4 places it right of the mount when
                                // flag -2147483647 is set and left otherwise, and bit 8 does the
                                // reverse. E.g. a mount at pixel 100 with right edge 8 and a
                                // player left edge of -6 gives pixel 115, one pixel clear of 108.
                                if ((this.mountId & 4) != 0) {
                                    if (hasFlag(-2147483647)) {
                                        clipX0 = 10;
                                    } else {
                                        clipX1 = 10;
                                    }

                                    if (clipX0 == 10) {
                                        int anchorX = mount.posX;
                                        this.posX = ((mount.animator.boxes[2] - this.animator.boxes[0]) << 8) + anchorX;
                                        this.posX += 256;
                                        if (target != null) {
                                            this.slideX = 0;
                                            this.velocityX = 0;
                                        }
                                    } else if (clipX1 == 10) {
                                        int anchorX = mount.posX;
                                        this.posX = ((mount.animator.boxes[0] - this.animator.boxes[2]) << 8) + anchorX;
                                        this.posX -= 256;
                                        if (target != null) {
                                            this.slideX = 0;
                                            this.velocityX = 0;
                                        }
                                    }
                                } else if ((this.mountId & 8) != 0) {
                                    if (!hasFlag(-2147483647)) {
                                        clipX0 = 10;
                                    } else {
                                        clipX1 = 10;
                                    }

                                    if (clipX0 == 10) {
                                        int anchorX = mount.posX;
                                        this.posX = ((mount.animator.boxes[2] - this.animator.boxes[0]) << 8) + anchorX;
                                        this.posX += 256;
                                        if (target != null) {
                                            this.slideX = 0;
                                            this.velocityX = 0;
                                        }
                                    } else if (clipX1 == 10) {
                                        int anchorX = mount.posX;
                                        this.posX = ((mount.animator.boxes[0] - this.animator.boxes[2]) << 8) + anchorX;
                                        this.posX -= 256;
                                        if (target != null) {
                                            this.slideX = 0;
                                            this.velocityX = 0;
                                        }
                                    }
                                }
                            }

                            resolved = true;
                        }

                        // The clip results feed the map collision flags. Standing on a mount sets
                        // touchedWall, which tryFall and tryLand treat as being on the ground, so
                        // riding never starts a fall.
                        if (resolved) {
                            if (clipY0 == 10) {
                                this.hitCeiling = true;
                                this.waterRight = true;
                            }

                            if (clipY1 == 10) {
                                this.touchedWall = true;
                                this.waterLeft = true;
                            }

                            // clipX0 means the mount is on the player's left, so a mount in front
                            // of the facing sets hazardBelow and one behind sets hazardAbove.
                            if (clipX0 == 10 && facingSign() == -1 || clipX1 == 10 && facingSign() == 1) {
                                this.hazardBelow = true;
                            }

                            if (clipX0 == 10 && facingSign() == 1 || clipX1 == 10 && facingSign() == -1) {
                                hazardAbove = true;
                            }
                        }
                    }
                }

                if (pendingVx != 0 && slideX != 0) {
                    slideX -= pendingVx;
                }
            }
        }

    }
}

/** Saves the current slide values and recomputes them from velocity and acceleration. */
@Override
public final void applyVelocity() {
    // These saved values are what canInteract restores after its probe.
    this.savedVelX = slideX;
    this.savedVelY = slideY;
    slideX = velocityX + scaleBySpeed(accelX);
    slideY = velocityY + scaleBySpeed(accelY);
}

/** Advances the swing angle by one tick, reversing direction at the ends and coming to rest when slow. */
public final void updateSwing() {
    if (!this.swayIdle) {
        // A reversal happens when the speed reaches zero or points back the other way: the
        // direction flips, the speed restarts at 0 and both pushes are allowed again.
        if (!this.facingLeft && this.verticalSpeed >= 0 || this.facingLeft && this.verticalSpeed <= 0) {
            this.facingLeft = !this.facingLeft;
            this.verticalSpeed = 0;
            this.turnPending = true;
            this.rightReady = true;
            this.leftReady = true;
        } else if ((this.facingLeft && this.angle >= 64 || !this.facingLeft && this.angle <= 64)
                && this.turnPending) {
            if (Math.abs(this.verticalSpeed) <= 2) {
                this.swayIdle = true;
                this.verticalSpeed = 0;
                if (this.actionId == 26) {
                    this.posX = this.baseX;
                }

                this.rightReady = true;
                this.leftReady = true;

                return;
            }

            this.bounceStep = -this.bounceStep;
            this.turnPending = false;
            this.angle = 64;
        }

        // Facing left with swayRate 2, the first tick flips the step to -2, and the speed runs 6,
        // 4, 2, 0, reverses, then -2, -4, -6 back to angle 64. Without pushes, each midpoint speed
        // drops by 2 until the swing rests.
        this.verticalSpeed += this.bounceStep;
        // Caps the magnitude at maxSway, e.g. 18 becomes 15.
        if (Math.abs(this.verticalSpeed) >= this.maxSway) {
            this.verticalSpeed = this.verticalSpeed > 0 ? this.maxSway : -this.maxSway;
        }

        this.angle += this.verticalSpeed;
        if (this.angle < 0) {
            this.angle = 0;
        } else if (this.angle > 128) {
            this.angle = 128;
        }
    }
}

}
