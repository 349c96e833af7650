/*
 * Runs each frame's behaviour for several actor types, dispatching in moveTowardTarget on the type
 * that GameDataLoader.actorTypes gives for classId (52, 53, 57, 58, 59 and 64). Most types use a
 * one-shot init flag to load tuning records into fields or counters. On later frames they move
 * with collision, react to a hit flag, and step a small state machine keyed by actionId, in which
 * animator flag 4 marks a finished animation. Type 52 is the most involved: chooseBehaviour rolls
 * weighted bands, isNearTarget tests distance and line of sight to GameWorld.player, and
 * applyAction sets an action together with its animation. Box tests go through the static scratch
 * boxes on Actor.
 */
package app.script;

import com.engine.math.Geometry;
import game.GameUtil;
import game.GameWorld;
import app.data.GameDataLoader;
import app.effect.Camera;

/** Scripted actor whose behaviour is picked by its class id. */
public final class PropActor extends Actor {
  /**
   * One row per action id. Row 2 is empty, and row 4 holds two animations that applyAction picks
   * between by onGround.
   */
  private static int[][] animTable = new int[][] {{0}, {1}, new int[0],
      {2}, {5, 6}, {3, 4}, {7}};
  /**
   * Slot indices into counters, used only by class 57.
   */
  private static byte minSlot = 0;
  private static byte maxSlot = 1;
  private static byte timerSlot = 2;
  /**
   * chooseBehaviour checks these weights as cumulative thresholds on one roll, in the order stay,
   * forward, jump, rush, retreat, idle, attack. A band only has room when its weight exceeds the
   * previous one. Example: stayWeight 20 and forwardWeight 50 give bands of 20 and 30. In action
   * 1, stayWeight also serves as the percent passed to rollChance.
   */
  private short stayWeight;
  private short slowSpeed;
  /**
   * setMoveSpeeds sets this to walkSpeed for kinds 2 and 3, and to 0 for kinds 0 and 1.
   */
  private short vertMove;
  /**
   * nearRange and farRange are horizontal distances in pixels, passed to isNearTarget.
   */
  private short nearRange;
  private short farRange;
  private short forwardWeight;
  /**
   * Added to GameWorld.scrollX when a type 52 actor finishes action 4 and is removed.
   */
  private short scrollStep;
  private short cooldown;
  private int stateFlags;
  private short jumpWeight;
  private short rushWeight;
  private short retreatWeight;
  private short guardWeight;
  private short idleWeight;
  private short attackWeight;
  private short dodgeRate;
  private short lifeLimit;
  private short turnRate;
  private short pauseTime;
  private short knockback;
  private short dashSpeed;
  private short recoverTime;
  private short rangeNear;
  /**
   * hitTime, holdTime and idleTime are frame counts. Each is multiplied by movementMode before
   * being compared with attackTimer, which grows by movementMode each frame.
   */
  private short hitTime;
  private short holdTime;
  private short idleTime;
  /**
   * Action 8 compares this with attackTimer without scaling, because that case adds 1 per frame
   * rather than movementMode.
   */
  private short endTime;
  /**
   * Set to 0, 1 or 2 by chooseBehaviour. Mode 2 makes isNearTarget skip both the vertical-gap test
   * and the path test.
   */
  private short mode;
  private short currentMove;
  private short walkSpeed;
  private short runSpeed;
  /** Once stats[1] drops below this, routeBuffer[0] is spawned. */
  private short spawnThreshold;
  /**
   * Percent chance used by rollChance. It only takes effect until class 52 loads its own value.
   */
  private short mirrorChance = 40;
  /**
   * Starts true and gates type 52's spawn check, movement and per-action handling.
   */
  private boolean active = true;

  /** Damages the player when its box touches this actor. */
  private void hurtPlayerOnContact() {
    // Damage applies only to actors with attribute 16, never while this actor is in action 4, 5 or
    // 124, and never while the player is in action 4.
    if (this.hasAttr(16) && this.actionId != 4
        && this.actionId != 124
        && this.actionId != 5
        && GameWorld.player.actionId != 4) {
      // The scratch boxes are static and shared by all actors, so their contents are valid only
      // until the next takeBox or readStats call.
      this.takeBox(1, Actor.scratchBoxA);
      GameWorld.player.takeBox(1, Actor.scratchBoxB);
      if (GameUtil.rectsIntersect(Actor.scratchBoxA, Actor.scratchBoxB)) {
        // When canInteract returns true, no damage is dealt. A positive stunTimer also blocks
        // damage, so a player who was just hit is not hit again every frame while the boxes still
        // overlap.
        if (!GameWorld.player.canInteract(this, 2)
            && GameWorld.player.stunTimer <= 0) {
          GameWorld.player.takeDamage(1);
        }
      }
    }
  }

  /**
   * Positions are fixed point with 8 fractional bits, so >> 8 gives pixels (0x1200 gives 18). With
   * requireVisible set, the side test must agree with the flag. Outside mode 2 the vertical gap
   * must be under 47 pixels and a clear path must reach the bottom or top of the target's box.
   */
  private boolean isNearTarget(int range, boolean requireVisible) {
    boolean reached = false;
    Player target = GameWorld.player;
    int dx = this.posX >> 8;
    int dy = this.posY >> 8;
    int tx = target.posX >> 8;
    int ty = target.posY >> 8;
    // dx > tx is true when the actor is right of the player. With requireVisible, that result must
    // equal the flag test. The range test below is inclusive: a range of 40 accepts a 40-pixel
    // gap.
    if ((!requireVisible || dx > tx == this.hasFlag(-2147483647))
        && (this.mode == 2 || Math.abs(ty - dy) < 47)) {
      int top = this.animator.boxes[1] + dy;
      if ((this.mode == 2
              || GameUtil.isPathClear(dx, top, tx, target.animator.boxes[3] + ty)
              || GameUtil.isPathClear(dx, top, tx, target.animator.boxes[1] + ty))
          && Math.abs(dx - tx) <= range) {
        reached = true;
      }
    }
    return reached;
  }

  /**
   * setAction and setFlags run even for actions with no case here. Those return false and change
   * no animation, as action 6 from chooseBehaviour does. playAnim is not read.
   */
  private boolean applyAction(int action, boolean playAnim) {
    boolean applied = true;
    // The action is stored before the switch, so actionId holds the requested action even when
    // this method returns false.
    super.setAction(action);
    this.setFlags(1077936128);
    switch (action) {
      case 0:
        this.playAnim(PropActor.animTable[0][0]);
        break;
      case 1:
        this.playAnim(PropActor.animTable[1][0]);
        break;
      case 3:
        this.playAnim(PropActor.animTable[3][0]);
        break;
      case 4:
        // Row 4 of animTable is {5, 6}, so an actor on the ground plays animation 6 and one in the
        // air plays animation 5.
        if (this.onGround) {
          this.playAnim(PropActor.animTable[4][1]);
        } else {
          this.playAnim(PropActor.animTable[4][0]);
        }
        break;
      case 5:
        this.playAnim(PropActor.animTable[5][0]);
        break;
      case 11:
        // Action 11 plays animation 7 directly, which is the same value as animTable[6][0].
        this.playAnim(7);
        break;
      default:
        applied = false;
    }
    return applied;
  }

  /**
   * Starts action 1 when the target is within nearRange on the tested side, and reports whether it
   * did.
   */
  private boolean actIfTargetNear() {
    boolean applied = true;
    // The side test is required here, so the player must be within nearRange on the side that
    // matches the flag.
    if (this.isNearTarget(this.nearRange, true)) {
      this.applyAction(1, true);
    } else {
      applied = false;
    }
    return applied;
  }

  /**
   * A strict comparison, so a weight works as an exclusive upper bound on the roll.
   */
  private static boolean isBelow(int valueA, int valueB) {
    return valueA < valueB;
  }

  /** Rolls the weighted table and starts the next behaviour. */
  private void chooseBehaviour() {
    int branch;
    // A roll in one of the three movement bands sets mode and speeds, then rolls again while the
    // player is not within farRange. Each reroll overwrites mode and speeds, so the last roll's
    // values are the ones that stand.
    do {
      int value = GameUtil.randomPercent(0, 100);
      // isBelow is strict, so a roll equal to a weight falls through to the next band.
      if (isBelow(value, this.stayWeight)) {
        this.mode = 0;
        this.setMoveSpeeds(this.mode);
        branch = 3;
      } else if (isBelow(value, this.forwardWeight)) {
        this.mode = 1;
        this.setMoveSpeeds(this.mode);
        branch = 3;
      } else if (isBelow(value, this.jumpWeight)) {
        this.mode = 2;
        this.setMoveSpeeds(this.mode);
        branch = 3;
      } else if (isBelow(value, this.rushWeight)) {
        branch = 1;
      } else if (isBelow(value, this.retreatWeight)) {
        branch = 2;
      } else if (isBelow(value, this.idleWeight)) {
        branch = 0;
      } else if (isBelow(value, this.attackWeight)) {
        branch = 6;
      } else {
        // A roll at or above attackWeight leaves branch at -1, which matches no case below, so the
        // current action continues.
        branch = -1;
      }
    } while (branch == 3 && !this.isNearTarget(this.farRange, false));
    // Action 16 is never overridden here, so a running action 16 keeps going until its animation
    // ends.
    switch (branch) {
      case 0:
        // actIfTargetNear runs first and may itself call applyAction(1), so the actionId tested
        // afterwards is whatever that call left. Both branches here end in action 0 when that test
        // passes.
        if (this.actIfTargetNear() && this.actionId != 16) {
          this.applyAction(0, true);
        } else if (this.actionId != 16) {
          this.applyAction(0, true);
        }
        break;
      case 1:
        // actIfTargetNear can run in up to two conditions, and each run may start action 1. The
        // final outcome is action 9 when the player is also within farRange, and action 1
        // otherwise.
        if (this.actIfTargetNear() && this.isNearTarget(this.farRange, false)
            && this.actionId != 16) {
          this.applyAction(9, true);
        } else if (this.actIfTargetNear() && this.actionId != 16) {
          this.applyAction(1, true);
        } else if (this.actionId != 16) {
          this.applyAction(1, true);
        }
        break;
      case 2:
        if (this.actIfTargetNear() && this.isNearTarget(this.farRange, false)
            && this.actionId != 16) {
          this.applyAction(9, true);
        } else if (this.actIfTargetNear() && this.actionId != 16) {
          this.applyAction(2, true);
        } else if (this.rollChance(this.mirrorChance) && this.actionId != 16) {
          this.mirror();
          this.applyAction(1, true);
        } else if (this.actionId != 16) {
          this.applyAction(0, true);
        }
        break;
      case 3:
        // Branch 3 means a movement mode was chosen with the player within farRange. Action 9 has
        // no case in applyAction, so only the action and the flags change.
        this.applyAction(9, true);
        break;
      case 6:
        this.applyAction(6, true);
        break;
      case 9:
        if (this.rollChance(this.mirrorChance)) {
          this.mirror();
          this.applyAction(1, true);
        } else {
          this.applyAction(0, true);
        }
        break;
    }
  }

  /**
   * Called through this but static. chance is a percent threshold on the same roll as chooseBehaviour.
   */
  private static boolean rollChance(int chance) {
    // The comparison is strict, like isBelow, so the roll must be below chance for this to pass.
    return GameUtil.randomPercent(0, 100) < chance;
  }

  /**
   * Mode 2 moves at slowSpeed horizontally and walkSpeed vertically. Kind 3 is never passed from
   * chooseBehaviour.
   */
  private void setMoveSpeeds(int kind) {
    // Any kind other than 0 to 3 leaves currentMove and vertMove unchanged.
    if (kind == 0) {
      this.currentMove = this.walkSpeed;
      this.vertMove = 0;
    } else if (kind == 1) {
      this.currentMove = this.runSpeed;
      this.vertMove = 0;
    } else if (kind == 2) {
      this.currentMove = this.slowSpeed;
      this.vertMove = this.walkSpeed;
    } else if (kind == 3) {
      this.currentMove = this.dashSpeed;
      this.vertMove = this.walkSpeed;
    }
  }

  @Override
  public final void reset() {
    // Actors with attribute 8 also drop their motion and contacts and set extra move flags before
    // the base reset.
    if (this.hasAttr(8)) {
      this.resetMotion();
      this.resetContacts();
      // OR keeps all existing move flags and only adds these bits.
      this.moveFlags |= 16777217;
    }
    super.reset();
  }

  @Override
  public final boolean moveTowardTarget() {
    boolean applied = false;
    // Type behaviour runs only when the base method returns true. Otherwise this method returns
    // false and ready is not cleared.
    if (super.moveTowardTarget()) {
      // Dispatch uses the mapped type, so different class ids can share a behaviour. A type with
      // no case here gets only the ready reset below.
      switch (GameDataLoader.actorTypes[this.classId]) {
        case 52: {
          // A one-shot flag loads every tuning value from the records. The break ends this frame
          // before any movement runs.
          if (this.hasFlag(1074266112)) {
            this.clearFlags(1074266112);
            // stats[1] and stats[2] start from the same record. stats[1] is the value that the
            // later checks against zero and spawnThreshold read.
            this.stats[1] = this.stats[2] = this.readRecord(16399);
            this.stats[5] = this.readRecord(16400);
            this.stayWeight = this.readRecord(16401);
            this.forwardWeight = this.readRecord(16402);
            this.jumpWeight = this.readRecord(16403);
            this.rushWeight = this.readRecord(16404);
            this.retreatWeight = this.readRecord(16405);
            this.guardWeight = this.readRecord(16406);
            this.idleWeight = this.readRecord(16407);
            this.attackWeight = this.readRecord(16408);
            this.turnRate = this.readRecord(16412);
            this.mirrorChance = this.readRecord(16413);
            // dodgeChance on the base actor and dodgeRate take the same record.
            this.dodgeChance = this.dodgeRate = this.readRecord(16409);
            this.lifeLimit = this.readRecord(16411);
            this.recoverTime = this.readRecord(16410);
            this.rangeNear = this.readRecord(16415);
            this.hitTime = this.readRecord(16416);
            this.holdTime = this.readRecord(16417);
            this.idleTime = this.readRecord(16418);
            this.pauseTime = this.readRecord(16414);
            this.nearRange = this.readRecord(16419);
            this.walkSpeed = this.readRecord(16420);
            this.runSpeed = this.readRecord(16421);
            this.slowSpeed = this.readRecord(16422);
            this.farRange = this.readRecord(16423);
            this.stateFlags = this.readRecord(16426);
            // routeBuffer[0] holds the spawn argument. A negative record means the spawn check,
            // which needs a value of 0 or more, never fires.
            this.routeBuffer[0] = this.readRecord(16425);
            this.spawnThreshold = this.readRecord(16424);
            this.knockback = this.readRecord(16428);
            this.dashSpeed = this.readRecord(16429);
            this.scrollStep = this.readRecord(16430);
            // setAction is called here rather than applyAction, so no animation is started on this
            // frame.
            this.fall();
            this.setAction(0);
            break;
          } else if (this.hasFlag(1074790400)) {
            this.clearFlags(1074790400);
            // With stats[1] at zero or below this starts action 4. Otherwise the actor turns
            // toward the player.
            if (this.stats[1] <= 0) {
              this.applyAction(4, true);
            } else {
              // When the player is in action 13, stunTimer and dodged are cleared before the dodge
              // test, so this hit never takes the action 11 path.
              if (GameWorld.player.actionId == 13) {
                this.stunTimer = 0;
                this.dodged = false;
              }
              if (this.dodged) {
                this.dodged = false;
                // Action 11 stops forward motion in the per-action switch and picks a new
                // behaviour once its animation ends.
                this.applyAction(11, true);
              }
              this.clearFlags(1074790400);
              // The per-action cases read animator flag 4 as "animation finished", so clearing it
              // here stops a finish from before the hit being acted on.
              this.animator.clearFlag(4);
              this.animator.setFlag(8);
              Actor target = GameWorld.player;
              int diff = this.posX - target.posX;
              // The values share a sign when the actor lies on the side it faces. Example: diff
              // 512 with facing 1 gives a mirror.
              if ((diff ^ this.facingSign()) >= 0) {
                this.mirror();
              }
            }
          }
          Player target = GameWorld.player;
          // The box is copied so that moveRect shifts only the scratch rectangle, not the
          // animator's box.
          System.arraycopy(
              this.animator.boxes,
              0,
              Actor.scratchBoxA,
              0,
              4);
          GameUtil.moveRect(
              Actor.scratchBoxA,
              this.posX >> 8,
              this.posY >> 8);
          // scratchBoxA now holds the actor's box in world pixels, which is compared with the
          // camera's view rectangle.
          boolean inView =
              GameUtil.rectsIntersect(
                  Camera.viewRect,
                  Actor.scratchBoxA);
          if (inView) {
            // (box[0] + box[2]) << 7 is the box centre in fixed point. Example: box 10 to 30 gives
            // 40 << 7 = 5120, which is 20 pixels. The sum binds before the shift.
            int centerX =
                this.posX
                    + (this.animator.boxes[2]
                        + this.animator.boxes[0]
                        << 7);
            int targetCenterX =
                target.posX
                    + (target.animator.boxes[2]
                        + target.animator.boxes[0]
                        << 7);
            // An on-screen actor competes for one of the player's two target slots by which side
            // of the player's centre its own centre lies on. It takes that slot when the slot is
            // empty or holds a farther actor.
            boolean lhs = centerX < targetCenterX;
            // Only an actor left of the player's centre with stats[1] above 0 competes for
            // leftTarget. Any other actor competes for rightTarget.
            boolean lhsBounded = lhs && this.stats[1] > 0 && inView;
            Actor preferred;
            if (lhsBounded) {
              preferred = target.leftTarget;
            } else {
              preferred = target.rightTarget;
            }
            // With stats[1] at 0 or below, haveBounded is false, so replace is true and the actor
            // always takes rightTarget.
            boolean haveBounded = preferred != null && this.stats[1] > 0;
            // A slot holder that is farther from the player than this actor is replaced. Ties keep
            // the holder, because the comparison is strict.
            boolean replace = !haveBounded
                || Geometry.distance(target.posX
                        - preferred.posX,
                    target.posY
                        - preferred.posY)
                    > Geometry.distance(
                        target.posX - this.posX,
                        target.posY - this.posY);
            if (replace) {
              if (lhsBounded) {
                target.leftTarget = this;
              } else {
                target.rightTarget = this;
              }
            }
          }
          this.hurtPlayerOnContact();
          if (this.active) {
            // The spawn fires once, when stats[1] first drops below spawnThreshold. Setting -1 marks
            // it as spent.
            if (this.routeBuffer[0] >= 0
                && this.stats[1] < this.spawnThreshold) {
              Actor.spawnActor(this.routeBuffer[0], -1, -1, false);
              this.routeBuffer[0] = -1;
            }
            // Movement runs before the clamp and before the action switch, so both of those see
            // the new position.
            this.moveWithCollision();
            // The clamp is skipped while Camera.clampX is off and during action 15.
            if (Camera.clampX
                && this.hasFlag(-2147483584)
                && this.actionId != 15) {
              this.clampToBoundsX(Camera.clampRect);
            }
            switch (this.actionId) {
              case 0:
                // The timer grows by movementMode each frame and is compared with idleTime *
                // movementMode, so idleTime counts frames whatever the step size. Example: step 2
                // and idleTime 30 reach 60 after 30 frames.
                this.attackTimer += this.movementMode();
                this.actIfTargetNear();
                if (this.actionId != 16
                    && this.attackTimer
                        >= this.idleTime * this.movementMode()) {
                  this.chooseBehaviour();
                }
                break;
              case 1:
                this.attackTimer += this.movementMode();
                if (this.actionId != 16) {
                  // Whenever canStand returns true, the actor turns around.
                  if (this.canStand()) {
                    this.mirror();
                  }
                  // walkSpeed serves as the pixel range here and stayWeight as the percent.
                  // Example: walkSpeed 30 needs the player within 30 pixels on the tested side.
                  if (this.isNearTarget(this.walkSpeed, true)
                      && this.rollChance(this.stayWeight)) {
                    this.applyAction(3, true);
                  }
                }
                break;
              case 2:
                this.attackTimer += this.movementMode();
                if (this.canStand()) {
                  this.mirror();
                }
                if (this.attackTimer
                    >= this.holdTime * this.movementMode()) {
                  this.chooseBehaviour();
                }
                // Actions 2 and 3 both call pushPlayer every frame.
                this.pushPlayer();
                break;
              case 3:
                short lagSpeed = this.mode;
                // Action 3 returns to action 0 once its animation ends.
                if (this.animator.isFlagSet(4)) {
                  this.applyAction(0, true);
                }
                this.pushPlayer();
                break;
              case 4:
                if (this.animator.isFlagSet(4)) {
                  // A finished action 4 removes the actor and advances scrollX by scrollStep.
                  this.remove(false);
                  GameWorld.scrollX += this.scrollStep;
                }
                break;
              case 5:
                if (this.animator.isFlagSet(4)) {
                  if (this.stats[1] > 0) {
                    this.applyAction(0, true);
                  } else if (this.stats[1] <= 0) {
                    this.applyAction(4, true);
                    // cooldown is reset only when the hurt animation ends with stats[1] at 0 or
                    // below.
                    this.cooldown = 0;
                  }
                }
                break;
              case 8:
                // Example: endTime 20 calls chooseBehaviour on the frame attackTimer reaches 20.
                ++this.attackTimer;
                if (this.attackTimer >= this.endTime) {
                  this.chooseBehaviour();
                }
                break;
              case 9:
                this.attackTimer += this.movementMode();
                // Action 9 ends on hitTime, on a hit to the left, or once edgeRight is false.
                if (this.attackTimer >= this.hitTime * this.movementMode()
                    || this.hitLeft || !this.edgeRight) {
                  this.chooseBehaviour();
                }
                break;
              case 11:
                // Forward or zero horizontal motion is stopped. Motion against the facing
                // direction is kept.
                if (this.velocityX * this.facingSign() >= 0) {
                  this.accelX = 0;
                  this.velocityX = 0;
                }
                if (this.animator.isFlagSet(4)) {
                  this.chooseBehaviour();
                }
                break;
              case 16:
                if (this.animator.isFlagSet(4)) {
                  this.chooseBehaviour();
                }
                break;
              // Action 124 waits for its animation to finish before the actor is removed.
              case 124:
                if (this.animator.isFlagSet(4)) {
                  this.remove(false);
                }
                break;
            }
          }
          break;
        }
        case 53: {
          if (this.hasFlag(1074266112)) {
            this.clearFlags(1074266112);
            // counters[0] picks the axis: 0 for horizontal, 1 for vertical, any other value for no
            // movement. Speed is stored in fixed point, bounds in pixels, and counters[9] holds
            // the direction.
            this.counters[0] = this.readRecord(16399);
            // The speed is shifted into fixed point. Example: record 2 becomes 512, which is 2
            // pixels per frame.
            this.counters[3] =
                this.readRecord(16400) << 8;
            this.counters[1] =
                this.counters[2] =
                    this.readRecord(16401);
            this.counters[4] = this.readRecord(16402);
            // readStats fills scratchBoxA with this instance's bounds in pixels. Indices 0 and 2
            // become the x limits in counters[5] and counters[7], and indices 1 and 3 become the y
            // limits in counters[6] and counters[8].
            this.readStats(this.instanceIndex,
                Actor.scratchBoxA);
            this.counters[5] =
                Actor.scratchBoxA[0];
            this.counters[6] =
                Actor.scratchBoxA[1];
            this.counters[7] =
                Actor.scratchBoxA[2];
            this.counters[8] =
                Actor.scratchBoxA[3];
            this.setAction(2);
            this.playAnim(0);
            // A horizontal mover starts with direction 2 (right). Any other axis value starts with
            // direction 1 (up).
            this.counters[9] = this.counters[0] != 0 ? 1 : 2;
          } else {
            this.moveWithCollision();
            this.hurtPlayerOnContact();
            // A hit switches to action 4 with animation 1. Case 4 removes the actor once that
            // animation ends.
            if (this.hasFlag(1074790400)) {
              this.setAction(4);
              this.playAnim(1);
              this.clearFlags(1074790400);
            }
            switch (this.actionId) {
              case 2:
                // Example with bounds 100 to 200 and direction 2: at 200 pixels no move branch
                // matches, so the direction becomes 0, and the actor moves left from the next
                // frame on.
                if (this.counters[0] == 0) {
                  // A turn happens on a frame with no movement. 2 and 0 mean right and left, 3 and
                  // 1 mean down and up.
                  if (this.posX >> 8 < this.counters[7]
                      && this.counters[9] == 2) {
                    this.posX += this.counters[3];
                  } else if (this.posX >> 8 > this.counters[5]
                      && this.counters[9] == 0) {
                    this.posX -= this.counters[3];
                  } else if (this.posX >> 8 <= this.counters[5]) {
                    this.counters[9] = 2;
                  } else if (this.posX >> 8 >= this.counters[7]) {
                    this.counters[9] = 0;
                  }
                } else {
                  // The vertical path follows the same pattern, with counters[6] and counters[8]
                  // as the limits.
                  if (this.counters[0] == 1) {
                    if (this.posY >> 8 < this.counters[8]
                        && this.counters[9] == 3) {
                      this.posY += this.counters[3];
                    } else if (this.posY >> 8 > this.counters[6]
                        && this.counters[9] == 1) {
                      this.posY -= this.counters[3];
                    } else if (this.posY >> 8 <= this.counters[6]) {
                      this.counters[9] = 3;
                    } else if (this.posY >> 8 >= this.counters[8]) {
                      this.counters[9] = 1;
                    }
                  }
                }
                break;
              case 4:
                if (this.animator.isFlagSet(4)) {
                  this.remove(false);
                }
                break;
            }
          }
          break;
        }
        case 57: {
          if (this.hasFlag(1074266112)) {
            this.clearFlags(1074266112);
            this.setAction(1);
            this.playAnim(0);
            // The patrol bounds come from this instance's stored rectangle rather than from
            // records.
            this.readStats(this.instanceIndex,
                Actor.scratchBoxA);
            // These bounds are shifted into fixed point, so they are compared with posX directly.
            this.counters[
                    PropActor.minSlot] =
                Actor.scratchBoxA[0] << 8;
            this.counters[PropActor.maxSlot] =
                Actor.scratchBoxA[2] << 8;
            // The limit stays in raw units, while attackTimer grows by movementMode. Example:
            // limit 60 with step 2 passes after 31 frames.
            this.counters[
                    PropActor.timerSlot] =
                this.readRecord(16399);
          } else {
            this.moveWithCollision();
            this.hurtPlayerOnContact();
            if (this.hasFlag(1074790400)) {
              // A hit during action 1 starts action 5 with animation 1. A hit during action 5
              // while animation 1 is playing switches to animation 2.
              if (this.actionId == 1) {
                this.setAction(5);
                this.playAnim(1);
              } else {
                if (this.actionId == 5
                    && this.animationId == 1) {
                  this.playAnim(2);
                }
              }
              this.clearFlags(1074790400);
            }
            switch (this.actionId) {
              case 1:
                // The actor walks between the two bounds and turns only at the bound it is facing.
                if (this.facingSign() == 1) {
                  if (this.posX >= this.counters[
                          PropActor.maxSlot]) {
                    this.mirror();
                  }
                } else {
                  if (this.facingSign() == -1) {
                    if (this.posX <= this.counters[
                            PropActor.minSlot]) {
                      this.mirror();
                    }
                  }
                }
                break;
              case 2:
                // Action 2 is the only action of this type that applies velocity.
                this.applyVelocity();
                this.attackTimer += this.movementMode();
                if (this.attackTimer > this.counters[
                        PropActor.timerSlot]) {
                  this.setAction(9);
                  this.playAnim(4);
                }
                // While the player targets this actor, the player's posY is pinned to this actor's
                // posY plus its box top.
                if (GameWorld.player.target == this) {
                  GameWorld.player.posY =
                      this.posY
                          + (this.animator.boxes[1]
                              << 8);
                }
                break;
              case 5:
                // When animation 1 ends, the actor returns to patrolling. When animation 2 ends,
                // action 2 starts with animation 3.
                if (this.animationId == 1) {
                  if (this.animator.isFlagSet(4)) {
                    this.setAction(1);
                    this.playAnim(0);
                  }
                } else {
                  if (this.animationId == 2) {
                    if (this.animator.isFlagSet(4)) {
                      this.setAction(2);
                      this.playAnim(3);
                    }
                  }
                }
                break;
              case 9:
                if (this.animator.isFlagSet(4)) {
                  this.setAction(10);
                  this.playAnim(5);
                  // The position goes back to where it was before the latest move.
                  this.posX = this.prevX;
                  this.posY = this.prevY;
                }
                break;
              case 10:
                if (this.animator.isFlagSet(4)) {
                  this.setAction(1);
                  this.playAnim(0);
                  // fall() runs after the return to action 1.
                  this.fall();
                }
                break;
            }
          }
          break;
        }
        case 58: {
          if (this.hasFlag(1074266112)) {
            this.clearFlags(1074266112);
            // counters[0] is the firing interval and counters[1] is the spawn argument passed to
            // spawnActor.
            this.counters[0] = this.readRecord(16399);
            this.counters[1] = this.readRecord(16400);
            this.setAction(0);
          } else if (this.actionId == 0) {
            this.attackTimer += this.movementMode();
            // The trigger area is this instance's stored rectangle, tested against the player's
            // box 1.
            this.readStats(this.instanceIndex,
                Actor.scratchBoxA);
            GameWorld.player.takeBox(1,
                Actor.scratchBoxB);
            // Fires only when the player's box overlaps the stored rectangle and the timer passes
            // counters[0] * movementMode. The timer is then reset.
            if (GameUtil.rectsIntersect(Actor.scratchBoxA,
                    Actor.scratchBoxB)
                && this.attackTimer
                    > this.counters[0] * this.movementMode()) {
              // Example: counters[0] 20 with movementMode 2 fires on the first frame the timer
              // passes 40, and counting then restarts from 0.
              this.attackTimer = 0;
              this.setAction(3);
              this.playAnim(1);
            }
          } else if (this.actionId == 3) {
            // Spawning happens on each action 3 frame where isReady is true, and stops once the
            // animation ends.
            if (this.isReady()) {
              this.takeBox(2, Actor.scratchBoxA);
              // The spawn point is the corner of box 2 in fixed point, and the spawned actor is
              // flipped when this one faces -1.
              Actor spawned =
                  Actor.spawnActor(this.counters[1],
                      Actor.scratchBoxA[0] << 8,
                      Actor.scratchBoxA[1] << 8,
                      this.facingSign() == -1);
              if (spawned != null) {
                spawned.playAnim(0);
                // The spawned actor's own records set its velocities, each shifted into fixed
                // point.
                spawned.velocityY =
                    spawned.readRecord(16399) << 8;
                spawned.accelY =
                    spawned.readRecord(16400) << 8;
                // This is (record * facing) << 8. Example: record 3 and facing -1 give -768.
                spawned.velocityX =
                    spawned.readRecord(16401)
                        * this.facingSign() << 8;
              }
            }
            // The timer was already zeroed when firing, so the next interval starts from the
            // return to action 0.
            if (this.animator.isFlagSet(4)) {
              this.setAction(0);
              this.playAnim(0);
            }
          }
          break;
        }
        case 59:
          // This type has no init flag, so it moves every frame from its first frame onward.
          this.moveWithCollision();
          // Animation 0 travels until it hurts the player once or touches a wall. Animation 1 then
          // plays out before removal.
          if (this.animationId == 1) {
            // The end animation keeps pushing the player until it finishes.
            this.pushPlayer();
            if (this.animator.isFlagSet(4)) {
              this.remove(false);
            }
          } else if (this.animationId == 0) {
            this.takeBox(1, Actor.scratchBoxA);
            GameWorld.player.takeBox(1,
                Actor.scratchBoxB);
            // Damage is dealt at most once, because switching to animation 1 ends this check.
            if (GameUtil.rectsIntersect(Actor.scratchBoxA,
                    Actor.scratchBoxB)
                && GameWorld.player.stunTimer
                    <= 0) {
              GameWorld.player.takeDamage(1);
              this.playAnim(1);
            } else if (this.touchedWall) {
              this.playAnim(1);
            }
          }
          break;
        case 64: {
          if (this.hasFlag(1074266112)) {
            this.clearFlags(1074266112);
            // The first frame starts action 6 with animation 1.
            this.setAction(6);
            this.playAnim(1);
          } else {
            this.moveWithCollision();
            this.hurtPlayerOnContact();
            if (this.hasFlag(1074790400)) {
              this.setAction(4);
              this.playAnim(4);
              this.clearFlags(1074790400);
            }
            switch (this.actionId) {
              case 4:
                // A dying class 64 actor is removed through action 124 once it is 10 units
                // offscreen.
                if (this.isOffscreen(10, 10)) {
                  // Action 124 removes the actor on the next frame.
                  this.setAction(124);
                }
                break;
              case 6:
                if (this.animationId == 1) {
                  // Animation 1 changes to animation 2 once velocityY is no longer negative.
                  if (this.velocityY >= 0) {
                    this.playAnim(2);
                  }
                } else {
                  if (this.animationId == 2) {
                    if (this.animator.isFlagSet(4)) {
                      this.playAnim(3);
                    }
                  } else {
                    if (this.animationId == 3) {
                      if (this.isOffscreen(10, 10)) {
                        this.remove(false);
                      }
                    }
                  }
                }
                break;
              case 124:
                this.remove(false);
                break;
            }
          }
          break;
        }
      }
      // ready is cleared after every handled frame, whichever type ran.
      this.ready = false;
      applied = true;
    }
    return applied;
  }

  @Override
  public final byte[][] getDefaultData() {
    // The second payload is always empty.
    return new byte[][] {this.defaultPayload, new byte[0]};
  }
}
