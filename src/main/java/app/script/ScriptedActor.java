/*
 * Per-tick scripts for level objects (camera zones, auto-scrollers, moving platforms, pickups,
 * hazards and triggers) all run from moveTowardTarget through one switch on the actor's type.
 * Scripts keep settings and progress mostly in the inherited counters array, whose slot meanings
 * differ per type. Many step a small state machine on actionId and animationId, often waiting for
 * animator flag 4 before moving on. They read and write shared static state: GameWorld.player, the
 * Camera fields, Actor.cameraFlags and the three static Actor references below, which every
 * instance sees. render draws type 36 as a chain of repeated sprites and otherwise adds transition
 * rectangles and the ray marker over the base drawing.
 */
package app.script;

import app.data.GameDataLoader;
import app.display.Graphics;
import app.effect.Camera;
import app.effect.ScreenTransition;
import com.engine.math.Geometry;
import com.engine.sprite.anim.Hud;
import com.engine.audio.SoundManager;
import game.GameUtil;
import game.GameWorld;

/**
 * Actor whose behaviour is picked by GameDataLoader.actorTypes[classId]. Each script reads its
 * settings from records only while the flag set in reset() is present, then clears it.
 */
public final class ScriptedActor extends Actor {
	/**
	 * Spawn made by type-4 scrollers and shared by every instance; while it is non-null no
	 * scroller spawns again, until a type-4 settings load sets it back to null.
	 */
	public static Actor sharedActor = null;
	/**
	 * Latest actor spawned by any type-5 trigger; it is removed before the next type-5 spawn, so
	 * only one survives.
	 */
	private static Actor lastSpawned = null;
	/**
	 * Actor linked by a type-5 trigger; while it is non-null no type-5 instance links again.
	 */
	private static Actor linkedTarget = null;
    /**
     * Row 0 holds a single 0 and row 1 a single 1; type 33 plays them as its resting and moving
     * animation ids.
     */
    private static final byte[][] stepTable = new byte[][] { new byte[1],
	    { 1 } };
    /**
     * Type-34 launch velocities, kept in fixed-point with 8 fractional bits (record value << 8).
     */
    private int startX, startY, endX, endY;
    /**
     * Animation id saved by type 44 at its settings load and restored when its action 3 ends.
     */
    private int returnState;
    /**
     * Pause counter for the type-32 sweep modes; -1 until first used.
     */
    public int stepCounter = -1;

    private boolean active = false;
    boolean flagged = false;

	/**
	 * Used by the type-4 scroller, where counters[1] is the vertical and counters[2] the
	 * horizontal step per tick. Each test compares one of the player's box edges (pixel position
	 * plus an animator.boxes offset) with a view edge and requires the step on that axis to have a
	 * given sign. At most one branch runs, and hitSolid is only set here, never cleared.
	 */
	private void blockPlayerOutOfView() {
	    Player player = GameWorld.player;

	    // Vertical axis
	    if (Camera.viewRect[3] <= (player.posY >> 8) + player.animator.boxes[1] && counters[1] < 0) {
	        player.hitSolid = true;
	    } else if (Camera.viewRect[1] >= (player.posY >> 8) + player.animator.boxes[3] && counters[1] > 0) {
	        player.hitSolid = true;
	    }
	    // Horizontal axis
	    else if (Camera.viewRect[0] >= (player.posX >> 8) + player.animator.boxes[2] && counters[2] > 0) {
	        player.hitSolid = true;
	    } else if (Camera.viewRect[2] <= (player.posX >> 8) + player.animator.boxes[0] && counters[2] < 0) {
	        player.hitSolid = true;
	    }
	}

	/**
	 * Spawn-wave helper for the type-3 arena: counters[valueSlot] is the type to spawn (negative
	 * disables the wave), counters[counterSlot] counts ticks and counters[limitSlot] is the
	 * period. When the count reaches the period it restarts at 0 and one actor spawns, while
	 * pendingCount, shared by all waves, stays below counters[22]. For a single wave with period
	 * 30 and cap 4, spawns come on ticks 30, 60, 90 and 120. After a spawn, current is switched to
	 * action 8 unless it is in action 4 or 124.
	 */
	private void advanceCounter(int valueSlot, int counterSlot, int limitSlot) {
	    if (counters[valueSlot] >= 0 && pendingCount < counters[22]) {
	        counters[counterSlot]++;
	        if (counters[counterSlot] >= counters[limitSlot]) {
	            counters[counterSlot] = 0;
	            pendingCount++;
	            spawnActor(counters[valueSlot], -1, -1, false);
	            if (current != null) {
	                int activeAction = current.actionId;
	                if (activeAction != 4 && activeAction != 124) {
	                    current.setAction(8);
	                }
	            }
	        }
	    }
	}

	/**
	 * Ray hazard for type 32. counters[0] is the mode, counters[4] the moving angle or sweep
	 * position, and stats[5] the damage strikePlayer deals. Modes 0 and 1 sweep back and forth,
	 * mode 2 spins evenly spaced rays, and modes 3 and 4 fire one straight ray in a timed
	 * animation cycle.
	 */
	private void updateRays() {
	    if (hasFlag(1074266112)) {
	        clearFlags(1074266112);
	        counters[0] = readRecord(16399);
	        counters[1] = readRecord(16400);
	        counters[2] = readRecord(16401);
	        counters[5] = readRecord(16402);
	        counters[7] = readRecord(16403);
	        counters[6] = readRecord(16404);
	        counters[8] = readRecord(16405);
	        counters[9] = readRecord(16406);
	        stats[5] = readRecord(16407);
	        playAnim(1);
	    } else {
	        if (animationId == 0)
	            playAnim(1);

	        switch (counters[0]) {
	        case 0:
	        case 1:
	            // At either end of the sweep (±counters[1]) no ray is cast; stepCounter holds the
	            // sweep there for counters[2] ticks, then the direction flips. With counters[1] =
	            // 3 the position runs 3, 2, …, -3, pauses, then -2, …, 3.
	            if (counters[4] == -counters[1] || counters[4] == counters[1]) {
	                if (rayMarker != null) {
	                    rayMarker.release();
	                    rayMarker = null;
	                }
	                int threshold = counters[2];
	                // Bringing the initial -1 up to 0 makes the first pause count from 1 like the
	                // later ones.
	                if (stepCounter < 0)
	                    stepCounter = 0;
	                boolean resetStep = (++stepCounter >= threshold);
	                if (resetStep == false) {
	                    if (animationId != 2)
	                        playAnim(2);
	                    break;
	                }
	                stepCounter = 0;
	                if (animationId != 3)
	                    playAnim(3);
	                // Leaving the positive end sets counters[3] to 1 so the step below counts
	                // down; the negative end sets 0 to count up.
	                if (counters[4] > 0)
	                    counters[3] = 1;
	                else
	                    counters[3] = 0;
	            } else {
	                // Between the ends, the sweep position is the ray's x component and
	                // counters[7] its fixed y component.
	                Actor hit = raycastActor(counters[4], counters[7], true, 65280, counters[0]);
	                if (hit == GameWorld.player) {
	                    strikePlayer();
	                }
	            }
	            // Runs on mid-sweep ticks and on the tick a pause ends, but not during a pause,
	            // which leaves through the earlier break.
	            if (counters[3] == 1) {
	                counters[4]--;
	            } else {
	                counters[4]++;
	            }
	            break;

	        case 2:
	            if (counters[5] > 0) {
	                // Rays are spread over 360 degrees: counters[5] = 4 gives rays at counters[4],
	                // +90, +180 and +270. Integer division truncates, so 7 rays are 51 degrees
	                // apart.
	                int sectorSize = 360 / counters[5];
	                for (int i = 0; i < counters[5]; i++) {
	                    int angle = counters[4] + sectorSize * i;
	                    int vx = +Geometry.unitComponent(1, angle);
	                    int vy = -Geometry.unitComponent(0, angle);
	                    Actor hit = raycastActor(vx, vy, true, 16737677, counters[0]);
	                    if (hit == GameWorld.player) {
	                        strikePlayer();
	                    }
	                }
	                // Rotate by counters[6] per tick and wrap: 350 + 15 becomes 5, and 0 passes
	                // through 360 back to 0, keeping the angle in 0..359 for steps under a full
	                // turn.
	                counters[4] += counters[6];
	                if (counters[4] <= 0)
	                    counters[4] += 360;
	                if (counters[4] >= 360)
	                    counters[4] -= 360;
	                return;
	            }
	            break;
	        case 3:
	        case 4:
	            // attackTimer counts ticks in the current phase: animation 1 idles for counters[8]
	            // ticks, animation 2 runs until animator flag 4, and animation 3 casts the ray
	            // every tick for counters[9] ticks before returning to 1.
	            attackTimer++;

	            if (animationId == 1) {

	                if (rayMarker != null) {
	                    rayMarker.release();
	                    rayMarker = null;
	                }

	                if (attackTimer > counters[8]) {
	                    playAnim(2);
	                }
	            }

	            else if (animationId == 2) {
	                if (animator.isFlagSet(4)) {
	                    attackTimer = 0;
	                    playAnim(3);
	                }
	            } else {
	                if (animationId == 3) {
	                    if (attackTimer > counters[9]) {
	                        attackTimer = 0;
	                        playAnim(1);
	                    }
	                }

	                int vx = 0, vy = 0;

	                if (counters[0] == 3) {
	                    // Mode 3 casts along x and mode 4 along y, toward the negative side when
	                    // the flag is set and the positive side otherwise.
	                    vx = hasFlag(-2147483647) ? -256 : 256;

	                } else if (counters[0] == 4) {
	                    vx = 0;
	                    vy = hasFlag(-2147483647) ? -256 : 256;

	                }

	                Actor hit = raycastActor(vx, vy, true, 16711680, counters[0]);
	                if (hit == GameWorld.player) {
	                    strikePlayer();
	                }
	            }
	            break;

	        }
	    }
	}

	/**
	 * Deals stats[5] damage; player animation 0 plays, and true is returned, only when takeDamage
	 * reports the hit landed.
	 */
	private boolean strikePlayer() {
	    boolean hit = false;
	    if (GameWorld.player.takeDamage(stats[5])) {
	        GameWorld.player.playAnim(0);

	        hit = true;
	    }
	    return hit;
	}

	/**
	 * Actors with attribute 8 also get their motion reset and extra move flags before the base
	 * reset. The settings flag is set last, so the next script tick reloads every setting from the
	 * records.
	 */
	@Override
	public final void reset() {
	    if (hasAttr(8)) {
	        resetMotion();
	        moveFlags |= 16777217;
	    }
	    super.reset();
	    setFlags(1074266112);

	}

	/**
	 * Type 36 replaces the base drawing entirely and draws nothing without an animator. It places
	 * counters[1] + 1 copies of its sprite from the actor outward: the first counters[2] links
	 * step along angle counters[0] by counters[3] pixels each, and the rest hang straight down by
	 * the same length. Other types draw normally, then pending transition rectangles, then the ray
	 * marker.
	 */
	@Override
	public final void render(Graphics g) {
	    if (GameDataLoader.actorTypes[classId] == 36) {
	        if (animator == null)
	            return;

	        // While the player is in action 26 on this instance, the angle follows player.angle
	        // and the angled part covers the player's height: height 48 with 16-pixel links angles
	        // 3 links.
	        if (GameWorld.player.actionId == 26 && GameWorld.player.swingIndex == instanceIndex) {
	            counters[0] = GameWorld.player.angle;
	            counters[2] = GameWorld.player.height / counters[3];
	        } else {
	            // Otherwise updateSwing runs only for the instance in swingIndex, and only while
	            // swayIdle is false and the player is not in action 26; in either of those cases
	            // the angle returns to 64, the value loaded with the settings.
	            if (!(GameWorld.player.swayIdle || GameWorld.player.actionId == 26)) {
	                if (GameWorld.player.swingIndex == instanceIndex) {
	                    GameWorld.player.updateSwing();
	                    counters[0] = GameWorld.player.angle;
	                }
	            } else {
	                counters[0] = 64;
	            }
	        }

	        g.setColor(65280);

	        int px = posX;
	        int py = posY;

	        // Positions stay in fixed-point while stepping and are shifted to pixels only for
	        // drawing, so fractional Geometry offsets add up without per-link rounding.
	        for (int i = 0; i <= counters[1]; i++) {
	            if (i != 0) {
	                if (i <= counters[2]) {
	                    px += Geometry.offsetX(counters[3] << 8, counters[0]);
	                    py += Geometry.offsetY(counters[3] << 8, counters[0]);

	                } else {
	                    py += counters[3] << 8;
	                }
	            }
	            animator.setPosition(px >> 8, py >> 8);
	            animator.draw(g, null);
	        }
	        return;
	    }

	    super.render(g);
	    ScreenTransition.drawPendingRects(g);

	    // The marker is placed at the last ray hit (hitX, hitY in fixed-point), then updated and
	    // drawn on every render.
	    if (rayMarker != null) {
	        rayMarker.setPosition(hitX >> 8, hitY >> 8);
	        rayMarker.update();
	        rayMarker.draw(g, null);
	    }
	}

	/**
	 * Runs the type's script only on ticks where the base moveTowardTarget returns true, and then
	 * always returns true, including when a case leaves early through break or break scriptSwitch.
	 */
	@Override
	public final boolean moveTowardTarget() {
		boolean result = false;

		if (super.moveTowardTarget()) {
			scriptSwitch: switch (GameDataLoader.actorTypes[classId]) {
            case 3: {
				// Type 3 is a camera zone with three modes. A non-zero counters[4] confines the
				// camera to this actor's stats rectangle. A non-zero counters[5] makes a wave
				// arena. Otherwise the player's overlap sets Actor.cameraFlags or the lock
				// coordinates.
				if (hasFlag(1074266112)) {
					counters[0] = readRecord(16399);
					counters[1] = readRecord(16400);
					counters[2] = readRecord(16401);
					counters[3] = readRecord(16402);
					counters[4] = readRecord(16403);
					counters[5] = readRecord(16406);
					counters[6] = readRecord(16404);
					counters[7] = readRecord(16405);
					counters[8] = readRecord(16407);
					counters[9] = readRecord(16408);
					counters[10] = readRecord(16409);
					counters[11] = readRecord(16410);
					counters[12] = readRecord(16411);
					counters[13] = readRecord(16412);
					counters[16] = readRecord(16413);
					counters[14] = readRecord(16414);
					counters[17] = readRecord(16415);
					counters[15] = readRecord(16416);
					counters[18] = readRecord(16417);
					counters[22] = readRecord(16418);
					counters[24] = readRecord(16419);
					// counters[24] is an instance number; actorSlots maps it to an index in
					// GameWorld.actors, and a negative slot leaves current unchanged.
					if (counters[24] >= 0 && GameWorld.actorSlots[counters[24]] >= 0) {
						current = GameWorld.actors[GameWorld.actorSlots[counters[24]]];
					}
					clearFlags(1074266112);
				}

				if (counters[4] != 0) {
					readStats(instanceIndex, scratchBoxA);
					GameWorld.player.takeBox(1, scratchBoxB);

					// A held vertical clamp is let go by the zone holding it (hidden true) once
					// the player's box leaves that zone's rectangle.
					if (Camera.clampY && !GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
						hidden = false;
					}

					// Walk the active-actor list (activeHead, then nextActor until a negative
					// index); any type-3 zone still hidden means a clamp is held, so this zone
					// does nothing more this tick.
					int i = GameWorld.activeHead, found = 0;
					while (i >= 0) {
						Actor actor = GameWorld.actors[i];

						if (GameDataLoader.actorTypes[actor.classId] == 3 && actor.hidden == true) {
							found = 1;
							break;
						}
						i = GameWorld.nextActor[i];
					}

					if (found != 0) {
						break;
					}
					if (found == 0) {
						Camera.clampY = false;
					}
					readStats(instanceIndex, scratchBoxA);
					GameWorld.player.takeBox(1, scratchBoxB);

					// No zone holds the clamp: the first zone the player is inside takes it, marks
					// itself hidden and copies its rectangle into Camera.worldRect.
					if (Camera.clampY == false && GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
						Camera.clampY = true;
						hidden = true;
						readStats(instanceIndex, scratchBoxA);
						System.arraycopy(scratchBoxA, 0, Camera.worldRect, 0, 4);

						// A zero in counters[8], [9], [10] or [11] opens the left, right, top or
						// bottom side out to 0 or to the map width or height minus 1.
						if (counters[8] == 0) {
							Camera.worldRect[0] = 0;
						}

						if (counters[9] == 0) {
							Camera.worldRect[2] = (short) ((GameWorld.levelView.map.width - 1));
						}

						if (counters[10] == 0) {
							Camera.worldRect[1] = 0;
						}

						if (counters[11] == 0) {
							Camera.worldRect[3] = (short) ((GameWorld.levelView.map.height - 1));
						}

						if (counters[12] == 1) {
							Camera.updateCamera(true);
						} else {
							Camera.updateCamera(false);
						}
					}
				} else if (counters[5] != 0) {
					// Arena mode: on the first overlap, the current view widened by counters[6] on
					// both x sides becomes Camera.clampRect; later overlaps keep that rectangle
					// because clampX is already true.
					if (overlapsActor(GameWorld.player)) {
						if (Camera.clampX == false) {
							System.arraycopy(Camera.viewRect, 0, Camera.clampRect, 0, 4);
							Camera.clampRect[0] -= counters[6];
							Camera.clampRect[2] += counters[6];
						}
						Camera.clampX = true;
					}
				} else {
					readStats(instanceIndex, scratchBoxA);
					GameWorld.player.takeBox(1, scratchBoxB);
					if (GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
						// Flag mode: with neither axis locked, the low four bits of counters[2] go
						// into bits 8–11 and those of counters[3] into bits 0–3 (3 and 5 add
						// 0x305); otherwise each locked axis records this actor's pixel position
						// and its own flag bit.
						if (counters[0] == 0 && counters[1] == 0) {
							Actor.cameraFlags |= (counters[2] & 0xF) << 8;
							Actor.cameraFlags |= (counters[3] & 0xF) & 0xF;
						} else if (counters[0] != 0 && counters[1] != 0) {
							Actor.cameraLockX = posX >> 8;
							Actor.cameraLockY = posY >> 8;
							Actor.cameraFlags |= 0x8000000;
						} else if (counters[0] != 0) {
							Actor.cameraFlags |= 0x2000000;
							Actor.cameraLockX = posX >> 8;
						} else if (counters[1] != 0) {
							Actor.cameraFlags |= 0x4000000;
							Actor.cameraLockY = posY >> 8;
						}
					} else {
						// Leaving the zone clears all camera flags only if this zone locks an
						// axis, and the break skips the animation-id bits below.
						if (counters[5] == 0) {
							if (counters[0] != 0 || counters[1] != 0) {
								Actor.cameraFlags = 0;
							}
						}
						break;
					}
				}
				// The animation id is OR-ed in from bit 24 upward on each tick the zone applies.
				Actor.cameraFlags |= (animationId << 24);
				if (counters[5] != 0) {
					if (Camera.clampX == false) {
						break;
					}
					// Waves keep spawning while counters[23] does not exceed counters[22];
					// advanceCounter separately caps the total spawned at counters[22] through
					// pendingCount.
					if (counters[23] <= counters[22]) {
						advanceCounter(13, 19, 16);
						advanceCounter(14, 20, 17);
						advanceCounter(15, 21, 18);
					}

					// The arena stays closed while any attribute-1 actor whose box overlaps
					// clampRect has the first flag, lacks the second and has invincible set; boxes
					// are animator.boxes offsets moved to the actor's pixel position.
					int i = GameWorld.activeHead;
					boolean allCleared = true;
					while (i != -1) {
						Actor actor = GameWorld.actors[i];
						if (actor != null) {
							if (actor.hasAttr(1) && actor.animator != null) {
								System.arraycopy(actor.animator.boxes, 0, scratchBoxA, 0, 4);
								GameUtil.moveRect(scratchBoxA, actor.posX >> 8, actor.posY >> 8);

								if (GameUtil.rectsIntersect(Camera.clampRect, scratchBoxA)) {
									if (actor.hasFlag(-2147483584)) {
										if (!actor.hasFlag(-2147483616)) {
											if (actor.invincible) {
												allCleared = false;
												break;
											}
										}
									}
								}
							}
						}
						i = GameWorld.nextActor[i];
					}

					// Once cleared, the clamp and spawn count reset, all camera flags drop and
					// this zone removes itself.
					if (allCleared && Camera.clampX) {
						Camera.clampX = false;
						pendingCount = 0;
						remove(false);
						Actor.cameraFlags = 0;
						counters[0] = 0;
						counters[1] = 0;
					}
				}
				break;
			}
			case 4: {
				// Type 4 is a camera scroller. Settings: counters[0] is the starting action (-1
				// means 0), counters[2] and counters[1] the horizontal and vertical steps in
				// fixed-point, and counters[3] a type to spawn.
				if (hasFlag(1074266112)) {
					clearFlags(1074266112);
					counters[0] = readRecord(16399);
					counters[2] = readRecord(16400) << 8;
					counters[1] = readRecord(16401) << 8;
					counters[3] = readRecord(16402);
					sharedActor = null;

					if (counters[0] == -1) {
						setAction(0);
					} else {
						setAction(counters[0]);
					}
					setFlags(-2147483644);
					writeOwnStat((short) 2, stateBits);
					break;
				}

				// Action 0 drops the camera flags and removes the scroller; action 1 centres the
				// camera vertically on it and locks both axes to its pixel position.
				if (actionId == 0) {
					Actor.cameraFlags = 0;
					remove(false);
				} else if (actionId == 1) {
					Camera.setCenter(Camera.centerX, posY >> 8);
					Actor.cameraLockX = posX >> 8;
					Actor.cameraLockY = posY >> 8;
					Actor.cameraFlags |= 0x8000000;
				}

				else if (actionId == 2) {

					// Vertical scroll: the actor is pulled back to the camera centre if it is past
					// it, then moves counters[1] per tick and the camera follows; a record value
					// of 2 gives 512 units, 2 pixels, per tick.
					if (counters[1] != 0) {
						if (Camera.centerY < (posY >> 8)) {
							posY = (Camera.centerY << 8);
						}
						posY += counters[1];
						Camera.setCenter(Camera.centerX, posY >> 8);
						Actor.cameraFlags |= 0x20000000;
					}

					if (counters[3] > 0) {
						// A spawn is made only while sharedActor is null, so all scrollers share
						// one spawn until a settings load clears it; a null return from spawnActor
						// retries on the next tick.
						if (sharedActor == null) {
                                int spawnX = (Camera.cameraX + 320) << 8;
                                int spawnY = (Camera.cameraY + 360 + 50) << 8;
                                sharedActor = spawnActor(counters[3], spawnX, spawnY, false);
                                readStats(counters[3], scratchBoxA);
						}
					}

					blockPlayerOutOfView();
				} else if (actionId == 3) {

					if(counters[2] != 0) {
						if (Camera.centerX < posX >> 8) {
							posX = (Camera.centerX << 8);
						}
						// cx is the centre less 320; the step is zeroed once cx is at or below 0
						// while moving negative, or at or past map width − 641 while moving
						// positive, so horizontal scroll stops at those limits.
						int cx = (Camera.centerX - 320);
						if((cx <= 0 && counters[2] < 0))
							counters[2] = 0;
						else if(cx >= GameWorld.levelView.map.width - 640 - 1 && counters[2] > 0)
							counters[2] = 0;
						posX += (counters[2]);
						Camera.setCenter((posX) >> 8, Camera.centerY);
						Actor.cameraFlags |= 0x40000000;
					}

					if (counters[3] > 0 && sharedActor == null) {
                        int spawnX = (Camera.cameraX + 320) << 8;
                        int spawnY = (Camera.cameraY + 360) << 8;
                        sharedActor = spawnActor(counters[3], spawnX, spawnY, false);
					}

					blockPlayerOutOfView();

				}
				break;
			}
			case 5: {
				// Type 5: counters[0] is the type spawned on entry and counters[2] the instance
				// number of a linked actor; linkedTarget is cleared so linking can happen again.
				if (hasFlag(1074266112)) {
					clearFlags(1074266112);
					linkedTarget = null;
					counters[0] = readRecord(16399);
					counters[2] = readRecord(16400);
					break;
				}

				// Fires only while counters[1] is 0, then sets it to 1. The previous actor spawned
				// by any type-5 instance is removed first, and the camera centres on this actor.
				if (overlapsActor(GameWorld.player) && counters[1] == 0) {
					setFlags(-2147483136);
					counters[1] = 1;

					if (lastSpawned != null) {
						lastSpawned.remove(false);
					}
					Actor actor = spawnActor(counters[0], posX, posY, false);

					if (actor != null) {
						actor.clearFlags(-2147483640);
						lastSpawned = actor;
					}
					Camera.setCenter((posX >> 8), (posY >> 8));
				}

				if (overlapsActor(GameWorld.player) && counters[2] > 0) {
					if (linkedTarget == null) {
						linkedTarget = GameWorld.actors[GameWorld.actorSlots[counters[2]]];
						linkedTarget.clearFlags(-2147483616);
						linkedTarget.writeOwnStat((short) 2, linkedTarget.stateBits);
						linkedTarget.clearFlags(-2147483640);

					}
				}
				break;
			}
			case 31: {
				// Type 31 cycles actions 0 → 1 → 2 → 3 → 0. counters[0], counters[2] and
				// counters[1] are the limits of actions 0, 1 and 3; counters[3] = 1 makes actions
				// 0 and 1 advance only while the player overlaps, 0 makes them always advance.
				if (hasFlag(1074266112)) {
					clearFlags(1074266112);
					counters[0] = readRecord(16400);
					counters[1] = readRecord(16401);
					counters[2] = readRecord(16402);
					counters[3] = readRecord(16399);
					setAction(0);
					break;
				}

				Player player = GameWorld.player;
				switch (actionId) {
				case 0:
					if (counters[3] == 1) {
						if (overlapsActor(player)) {
							// Step and limit are both scaled by movementMode(), so the wait counts
							// ticks: from 0, with mode 2 and counters[0] = 30, the timer passes 60
							// on the 31st tick.
							attackTimer += movementMode();
							if (attackTimer > counters[0] * movementMode()) {
								setAction(1);
								playAnim(1);
								animator.setFlag(8);
							}
						}
						break;
					}
					if (counters[3] == 0) {
						attackTimer += movementMode();
						if (attackTimer > counters[0] * movementMode()) {
							setAction(1);
							playAnim(1);
							animator.setFlag(8);
						}
					}
					break;

				case 1:
					if (counters[3] == 1) {
						if (overlapsActor(player)) {
							attackTimer += movementMode();
							if (attackTimer > counters[2] * movementMode()) {
								attackTimer = 0;
								setAction(2);
								playAnim(1);
								animator.setFlag(8);
							}
							break;
						}
						// In overlap mode, stepping off during action 1 restarts its count; apart
						// from this, only the change from action 1 to 2 zeroes attackTimer.
						attackTimer = 0;
						break;
					}
					if (counters[3] == 0) {
						attackTimer += movementMode();
						if (attackTimer > counters[2] * movementMode()) {
							attackTimer = 0;
							setAction(2);
							playAnim(1);
							animator.setFlag(8);
						}
					}
					break;

				case 2:
					attackTimer += movementMode();
					// Action 2 ends after a fixed count: starting from the zeroed timer, it passes
					// 10 steps on the 11th tick.
					if (attackTimer > movementMode() * 10) {
						setAction(3);
						playAnim(2);
					}
					break;

				case 3:
					attackTimer += movementMode();
					// Action 3 moves with collision every tick; when its time is up the actor
					// jumps back to prevX/prevY and returns to action 0.
					if (attackTimer > counters[1] * movementMode()) {
						setAction(0);
						playAnim(0);
						posX = prevX;
						posY = prevY;
					}
					moveWithCollision();
					animator.setFlag(8);
					break;
				}
				break;
			}
			case 32:
				updateRays();
				break;
			case 44: {
				if (hasFlag(1074266112)) {
					// Type 44 keeps its value in counters[0]. An actor already in action 2 keeps
					// flying; otherwise it returns to action 0 and saves its animation for action
					// 3 to restore.
					clearFlags(1074266112);
					counters[0] = readRecord(16399);

					if (actionId != 2) {
						setAction(0);
						returnState = animationId;
					}
					break;
				}

				switch (actionId) {
				case 0:
					// Action 0 waits for the player's box to touch this one, then plays animation
					// 1 in action 3 (with a sound if music is enabled); when that ends, action 2
					// steers toward a point offset from the camera origin at speed 30.
					takeBox(1, scratchBoxA);

					GameWorld.player.takeBox(1, scratchBoxB);
					if (GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
						setAction(3);
						playAnim(1);

						if (SoundManager.musicEnabled) {
							SoundManager.playSound(1, 1);
						}
					}

					break;

				case 2:

					// On arrival the value is added to stats[11] and the score once, as the actor
					// is removed in the same tick.
					if (GameUtil.steerActor(this, (Camera.cameraX + 201) << 8,
							(Camera.cameraY + 2) << 8, 30)) {
						GameWorld.player.stats[11] += counters[0];
						GameWorld.score += counters[0];

						remove(false);
					}
					moveWithCollision();

					break;

				case 3:
					if (animator.isFlagSet(4)) {
						setAction(2);
						playAnim(returnState);
					}
					break;
				}

				break;
			}
			case 33: {
				// Type 33 is a platform. counters[0] is the mode (0 starts when ridden or
				// displaced, 1 on a timer, 2 travels between two tile points). counters[1] is the
				// speed, counters[2] the distance in pixels, counters[3] the axis and first
				// direction, counters[4] the wait, and counters[9..12] the mode-2 tiles.
				if (hasFlag(1074266112)) {
					clearFlags(1074266112);
					counters[0] = readRecord(16399);
					counters[1] = readRecord(16400);
					counters[2] = readRecord(16401);
					counters[3] = readRecord(16402);
					counters[4] = readRecord(16403);
					counters[9] = readRecord(16404);
					counters[10] = readRecord(16405);
					counters[11] = readRecord(16406);
					counters[12] = readRecord(16407);

					if (counters[0] == 2) {
						if (counters[9] != -1 && counters[10] != -1) {
							// Tile coordinates become fixed-point tile centres: tile 3 gives (3·16
							// + 8) << 8 = 14336, pixel 56. A -1 keeps the current position, or
							// leaves the end point unset.
							counters[9] = ((counters[9] * 16 + 8) << 8);
							counters[10] = ((counters[10] * 16 + 8) << 8);
							prevX = posX = counters[9];
							prevY = posY = counters[10];
						}
						if (counters[11] != -1 && counters[12] != -1) {
							counters[11] = ((counters[11] * 16 + 8) << 8);
							counters[12] = ((counters[12] * 16 + 8) << 8);
							counters[13] = counters[11];
							counters[14] = counters[12];
						}
					}

					// counters[5] becomes the larger and counters[6] the smaller pixel bound, and
					// counters[7] the first direction. Values 0 and 2 start at the larger bound
					// moving −1; 1 and 3 start at the smaller moving +1; 0 and 1 use y, 2 and 3
					// use x. Start y 100, distance 48, value 0 gives bounds 100 and 52.
					if (counters[3] == 0) {
						counters[7] = -1;
						counters[5] = (prevY >> 8);
						counters[6] = (prevY >> 8) + (counters[2] * counters[7]);
					} else {
						if (counters[3] == 1) {
							counters[7] = 1;
							counters[6] = prevY >> 8;
							counters[5] = (prevY >> 8) + (counters[2] * counters[7]);
						} else if (counters[3] == 2) {
							counters[7] = -1;
							counters[5] = (prevX >> 8);
							counters[6] = (prevX >> 8) + (counters[2] * counters[7]);
						} else if (counters[3] == 3) {
							counters[7] = 1;
							counters[6] = (prevX >> 8);
							counters[5] = (prevX >> 8) + (counters[2] * counters[7]);
						}
					}
					setAction(0);
					playAnim(stepTable[0][0]);

					break;
				}

				takeBox(1, scratchBoxA);

				if (counters[0] == 2) {
					switch (actionId) {
					case 0:
						attackTimer += movementMode();
						// Unlike the other waits, this limit is not multiplied by movementMode().
						if (attackTimer >= counters[4]) {
							setAction(1);

							if (GameWorld.player.target != null && GameWorld.player.target == this) {
								GameWorld.player.posY = posY + (animator.boxes[1] << 8);
								GameWorld.player.pendingVx = velocityX;
							}
						}
						break;

					case 1:
						// On arrival the platform snaps to the target and swaps it: reaching the
						// start (prevX/prevY) targets the end next, reaching any other point
						// targets the start. break scriptSwitch skips the rider update after this
						// switch, so the rider is placed here instead.
						if (GameUtil.steerActor(this, counters[13], counters[14], counters[1])) {
							setAction(0);
							if (counters[13] == prevX && counters[14] == prevY) {
								posX = prevX;
								posY = prevY;
								counters[13] = counters[11];
								counters[14] = counters[12];
							} else {
								posX = counters[13];
								posY = counters[14];
								counters[13] = prevX;
								counters[14] = prevY;
							}
							if (GameWorld.player.target != null && GameWorld.player.target == this) {
								GameWorld.player.posY = posY + (animator.boxes[1] << 8);
							}
							break scriptSwitch;
						}

						moveWithCollision();

						break;
					}
				} else {
					switch (actionId) {
					case 0:
						attackTimer += movementMode();
						if (counters[0] == 1) {
							if (attackTimer > counters[4] * movementMode()) {
								setAction(1);

								playAnim(stepTable[1][0]);

								// Velocity is |speed| times the direction, shifted to fixed-point,
								// on x for counters[3] 2 and 3 and on y for 0 and 1.
								if (counters[3] != 1 && counters[3] != 0) {
									velocityX = Math.abs(counters[1]) * counters[7] << 8;
								} else {
									velocityY = Math.abs(counters[1]) * counters[7] << 8;
								}
							}
						} else if (counters[0] == 0) {
							// Mode 0 starts when player.target is this or when something has moved
							// it off prevX/prevY.
							if (GameWorld.player.target == this || (prevY != posY || prevX != posX)) {
								setAction(1);

								playAnim(stepTable[1][0]);

								if (counters[3] != 1 && counters[3] != 0) {
									velocityX = Math.abs(counters[1]) * counters[7] << 8;
								} else {
									velocityY = Math.abs(counters[1]) * counters[7] << 8;
								}
							}
						}
						break;

					case 1:
						// Moving toward the larger bound (counters[7] = 1) stops at counters[5],
						// otherwise at counters[6]. The position is clamped to the bound, the
						// direction flips and the platform waits in action 0, which does not apply
						// the velocity left set.
						applyVelocity();
						if (counters[7] == 1) {
							if (counters[3] == 1 || counters[3] == 0) {
								if (posY >= counters[5] << 8) {
									posY = counters[5] << 8;
									counters[7] *= -1;
									setAction(0);
									playAnim(stepTable[0][0]);
								}
							} else if (posX >= counters[5] << 8) {
								posX = counters[5] << 8;
								counters[7] *= -1;
								setAction(0);
								playAnim(stepTable[0][0]);
							}
						} else if (!(counters[3] == 1 || counters[3] == 0)) {
							if (posX <= counters[6] << 8) {
								posX = counters[6] << 8;
								counters[7] *= -1;

								setAction(0);
								playAnim(stepTable[0][0]);
							}
						} else if (posY <= counters[6] << 8) {
							posY = counters[6] << 8;
							counters[7] *= -1;
							setAction(0);
							playAnim(stepTable[0][0]);
						}
						break;
					}
				}

				// A player whose target is this platform is kept at its box top and carries its x
				// velocity through pendingVx, which is zero while the platform waits.
				if (GameWorld.player.target != null && GameWorld.player.target == this) {
					GameWorld.player.posY = posY + (animator.boxes[1] << 8);
					GameWorld.player.pendingVx = velocityX;
					if (actionId == 0) {
						GameWorld.player.pendingVx = 0;
					}
				}
				break;

			}
			case 34: {

				if (hasFlag(1074266112)) {
					clearFlags(1074266112);
					startX = readRecord(16399) << 8;
					startY = readRecord(16400) << 8;
					endX = readRecord(16401) << 8;
					endY = readRecord(16402) << 8;
					setAction(0);
					playAnim(0);
					break;
				}

				switch (actionId) {
				case 0:


					// When player.waterLeft is set and player.target is this, the player enters
					// action 6 with the end pair of velocities if its previous action was 17, the
					// start pair otherwise; accelY is endY either way.
					if (GameWorld.player.waterLeft && GameWorld.player.target == this) {
						setAction(2);
						playAnim(1);
						Player player = GameWorld.player;

						player.playAction(6, -1, false);

						player.playAnim(10);
						player.animator.setFlag(8);
                        if (player.prevActionId == 17) {
                            // mirror() is called when facingSign() and the chosen launch x differ
                            // in sign, so the player faces along the launch.
                            if (player.facingSign() * endX < 0) {
                                player.mirror();
                            }
                        }
                        else {
                            if (player.facingSign() * startX < 0) {
                                player.mirror();
                            }
                        }
                        if (player.prevActionId == 17) {
                            playAnim(1);
                            player.velocityX = endX;
                            player.velocityY = endY;
                        }
                        else {
                            player.velocityX = startX;
                            player.velocityY = startY;
                        }

						player.accelY = endY;

						player.clearFlags(1077936128);
					}

					break;

				case 2:
					if (animator.isFlagSet(4)) {
						setAction(0);
						playAnim(0);
					}

					break;
				}
				break;
			}
			case 36:

				// Settings: counters[3] is one link's height (this actor's box 1), counters[1] how
				// many links fit in the stats rectangle (80 pixels with 16-pixel links gives 5),
				// and counters[0] starts at 64.
				if (hasFlag(1074266112)) {
					takeBox(1, scratchBoxA);
					
					counters[3] = scratchBoxA[3] - scratchBoxA[1];
					readStats(instanceIndex, scratchBoxA);
					int l = scratchBoxA[3] - scratchBoxA[1];
					l = l / counters[3];
					
					counters[1] = l;
					counters[0] = 64;
					clearFlags(1074266112);
				}

				Player player = GameWorld.player;
				if (player.actionId != 26 && player.swayIdle) {
					clearFlags(-2147483136);
				} else {
					setFlags(-2147483136);
				}
				// A player in action 6 who overlaps and has not latched attackPressed is bound to
				// this instance: swingIndex, the anchor and jumpLimit (links × link height) are
				// set, and record 16399 = 1 allows height changes.
				if (!player.attackPressed && overlapsActor(player)) {
					if (player.actionId == 6) {
						player.attackPressed = true;

						player.swingIndex = instanceIndex;
						int i = 0;
						if (readRecord(16399) == 1) {
							i = 1;
						}
						player.canAdjustHeight = i != 0;
						player.jumpLimit = counters[1] * counters[3];
						player.baseX = posX;
						player.baseY = posY;
						player.knocked = true;

						// Height is set unless the player is in action 26, or its previous action
						// was 26 and attackTimer is under 5. Record 0 uses the full length;
						// otherwise the box top is cut to whole links below the anchor: 45 pixels
						// with 16-pixel links gives 2 links, height 32.
						if (player.actionId != 26 && (player.prevActionId != 26 || player.attackTimer >= 5)) {
							if (readRecord(16399) == 0) {
								player.height = player.jumpLimit;
							} else {
								player.takeBox(1, scratchBoxA);
								counters[2] = (scratchBoxA[1] - (posY >> 8)) / counters[3];
								player.height = counters[2] * counters[3];
							}
						}
					}
				}
				break;

			case 37:
				// The placed animation picks the settings: 0 and 2 take animIds[21][1] with facing
				// -1 and 1, and 4 takes animIds[21][0] with facing 0.
				if (hasFlag(1074266112)) {
					player = GameWorld.player;
					clearFlags(1074266112);
					if (animationId == 0) {
						counters[0] = Animated.animIds[21][1];
						counters[1] = -1;
					} else if (animationId == 2) {
						counters[0] = Animated.animIds[21][1];
						counters[1] = 1;
					} else if(animationId == 4) {
						counters[0] = Animated.animIds[21][0];
						counters[1] = 0;
					}
					this.setAction(0);
					break;
				}

				player = GameWorld.player;

				switch (actionId) {
				case 0:
					// When player.target is this, the player is aligned to this x, faced, put in
					// action 21 and given counters[0] as Player.restAnim; a facing of 0 becomes -1
					// when the flag is set. This actor plays the next animation id, then action 1
					// returns to the previous one on flag 4, e.g. 2 → 3 → 2.
					if (player.target != null && player.target.equals(this)) {
						player.posX = posX;
						player.setFacing(counters[1]);

						if(counters[1] == 0 && hasFlag(-2147483647))
							player.setFacing(-1);

						player.setAction(21);
						player.animator.setFlag(8);

						player.playAnim(Animated.animIds[21][3]);
						Player.restAnim = counters[0];
						
						this.playAnim(animationId + 1);
						
						setAction(1);
					}
					break;

				case 1:
					if (animator.isFlagSet(4)) {
						playAnim(animationId - 1);
						setAction(0);
					}
					break;
				}
				break;

			case 42:
				// Type 42 enters action 4 when the flag is seen during action 0, or when
				// player.waterRight is set and player.target is this, which also stops the
				// player's vertical motion. The flag is cleared on every tick it is seen, and
				// action 4 removes the actor on animator flag 4.
				if (hasFlag(1074266112)) {
					clearFlags(1074266112);
					setAction(0);
					playAnim(0);
					break;
				}

				if (this.hasFlag(1074790400)) {
					if (actionId == 0) {
						setAction(4);
						playAnim(1);
					}
					clearFlags(1074790400);
				}

				switch (actionId) {
				case 0:
					player = GameWorld.player;
					if (player.waterRight && player.target == this) {
						player.slideY = 0;
						player.velocityY = 0;
						setAction(4);
						playAnim(1);
					}
					break;

				case 4:
					if (animator.isFlagSet(4)) {

						remove(false);
					}
					break;
				}
				break;

			case 60:
			    // Type 60: counters[0] is the period and counters[1] a linked instance number,
			    // negative for none.
			    if (hasFlag(1074266112)) {
			        clearFlags(1074266112);
			        counters[0] = readRecord(16399);
			        counters[1] = readRecord(16400);
			        setAction(0);
			        break;
			    }

				if (actionId == 0) {
					Actor a = null;

					if (counters[1] >= 0) {
						a = GameWorld.actors[GameWorld.actorSlots[counters[1]]];
					}
					// Each period this actor plays animation 1 in action 3, and the linked actor
					// gets a flag cleared, its state bits written, action and animation reset and
					// one immediate moveTowardTarget, which re-enters this method if it is also a
					// ScriptedActor.
					attackTimer += movementMode();
					if (attackTimer >= counters[0] * movementMode()) {
						attackTimer = 0;
						setAction(3);
						playAnim(1);
						if (a != null) {
							a.clearFlags(-2147483616);
							a.writeOwnStat((short) 2, a.stateBits);
							a.setAction(0);
							a.playAnim(0);
							a.moveTowardTarget();
						}
					}

				} else if (actionId == 3) {
					// Action 3 pushes the player each tick until animator flag 4 returns it to
					// action 0.
					if (animator.isFlagSet(4)) {
						setAction(0);
						playAnim(0);
					}
					pushPlayer();
				}
				break;
			case 104:
				if (hasFlag(1074266112)) {
					clearFlags(1074266112);
					break;
				}
				if(animator.isFlagSet(4)) {
					remove(false);
				}
				break;
			case 103:
				if(hasFlag(1074266112)) {
					clearFlags(1074266112);
					break;
				}
				
				player = GameWorld.player;

				// Type 103 switches to screen 24 on each tick the player's box touches the stats
				// rectangle.
				readStats(instanceIndex, scratchBoxA);
				player.takeBox(1, scratchBoxB);

				if (GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
					GameWorld.switchScreen(24);
				}
				break;
			case 81:
				// Type 81 is a touch effect of kind counters[0]; counters[1] feeds comboCount or
				// the timers, and counters[2] and counters[3] are the kind-2 push speed and
				// acceleration. The sound plays on every touching tick.
				if (hasFlag(1074266112)) {
					clearFlags(1074266112);
					counters[0] = readRecord(16399);
					counters[1] = readRecord(16400);
					counters[2] = readRecord(16401);
					counters[3] = readRecord(16402);
					break;
				}
				takeBox(1, scratchBoxA);
				GameWorld.player.takeBox(1, scratchBoxB);
				if (GameUtil.rectsIntersect(scratchBoxA, scratchBoxB)) {
					SoundManager.playSound(1, 1);
					// Kind 0 removes the actor, ends hitFlashTimer, plays player action 2 and sets
					// comboCount. Kinds 0, 1 and 3 each show a HUD animation at the player's box
					// top less 5 pixels, facing as the player does.
					if (counters[0] == 0) {
						remove(false);
						if (Player.hitFlashTimer > 0) {
							Player.hitFlashTimer = 0;
						}
						GameWorld.player.playAction(2, -1, true);
						Player.comboCount = counters[1];
						Player.hudOverlay = new Hud(GameDataLoader.animations[29]);
						int x = (GameWorld.player.posX >> 8);
						int y = (GameWorld.player.posY >> 8) + GameWorld.player.animator.boxes[1] - 5;
						Player.hudOverlay.setPosition(x, y);
						Player.hudOverlay.setDirection(GameWorld.player.facingSign());
					} else if (counters[0] == 1) {
						remove(false);
						if (Player.comboCount > 0) {
							Player.comboCount = 0;
						}
						GameWorld.player.stunTimer = counters[1];
						Player.hitFlashTimer = counters[1];
						Player.hudOverlay = new Hud(GameDataLoader.animations[30]);
						int x = (GameWorld.player.posX >> 8);
						int y = (GameWorld.player.posY >> 8) + GameWorld.player.animator.boxes[1] - 5;
						Player.hudOverlay.setPosition(x, y);
						Player.hudOverlay.setDirection(GameWorld.player.facingSign());
					} else if (counters[0] == 2) {
						// Kind 2 keeps the actor, so it acts on every tick of contact; outside
						// action 26 the player gets action 11 with velocity and acceleration along
						// its facing: counters[2] = 3 facing -1 gives -768.
						if (GameWorld.player.actionId != 26) {
							GameWorld.player.playAction(11, -1, true);

							GameWorld.player.velocityX = ((counters[2] << 8)) * GameWorld.player.facingSign();
							GameWorld.player.accelX = ((counters[3] << 8)) * GameWorld.player.facingSign();
						}
					} else if(counters[0] == 3) {
						// Kind 3 sets knockoutTimer and stunTimer to counters[1].
						remove(false);
						if (Player.knockoutTimer > 0) {
							Player.knockoutTimer = 0;
						}

						Player.knockoutTimer = counters[1];
						GameWorld.player.stunTimer = counters[1];
						Player.hudOverlay = new Hud(GameDataLoader.animations[32]);
						int x = (GameWorld.player.posX >> 8);
						int y = (GameWorld.player.posY >> 8) + GameWorld.player.animator.boxes[1] - 5;
						Player.hudOverlay.setPosition(x, y);
						Player.hudOverlay.setDirection(GameWorld.player.facingSign());
					}
				}
				break;
            }
            result = true;
		}
		return result;
	}

	/**
	 * Two entries: defaultPayload, then an empty array.
	 */
	@Override
	public final byte[][] getDefaultData() {
		return new byte[][] { defaultPayload, new byte[0] };
	}
}
