/*
 * Plays stage 1 of the shipped data through AppDriver and checks walking, jumping, collisions,
 * damage, stomps, attacks and the spawning of actors. Each test starts from playStage(0) on screen
 * 4, sets the player's position directly, then advances frames and reads GameWorld's actor tables.
 * posX is fixed point with 8 fraction bits, while setPosition and the boxes use whole pixels, so
 * 480 px is 480 << 8 in posX. Keys are bits of the mask that pressKey sets and releaseKey clears.
 */
package app.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.data.GameDataLoader;
import app.effect.Camera;
import com.mr.doodle.momark.AppDriver;
import game.GameWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stage 1 of the shipped data, played through the app: the map's floor is tile row 20 (y 320), its
 * side walls are tile columns 0-1 and 78-79, a one-way platform (type 17) spans x 384-511 at y 272.
 * Actor 6 is a patrolling enemy (type 53), actor 8 a boss (type 52, 4 hp) at x 1040, out of the
 * first view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.FrameSurfaceView.class)
public class PlayStageTest {

    /**
     * Key bits combine with |, as in UP | RIGHT below; UP_LEFT is a bit of its own, not UP | LEFT.
     */
    private static final int UP = 1, LEFT = 4, RIGHT = 8, UP_LEFT = 32, FIRE = 16384;

    private AppDriver app;
    private Player player;

    @Before
    public void startStage() {
        app = new AppDriver();
        app.playStage(0);
        assertEquals(4, GameWorld.screenId);
        player = GameWorld.player;
    }

    @After
    public void stop() {
        app.stop();
    }

    private static Actor actor(int id) {
        // actorSlots maps an actor record id to its slot in actors; a negative slot means the
        // actor is not in play, and null is returned.
        short slot = GameWorld.actorSlots[id];
        return slot < 0 ? null : GameWorld.actors[slot];
    }

    private static short[] box(Actor actor) {
        short[] box = new short[4];
        // Box kind 1 is filled as left, top, right and bottom, the order in which the assertions
        // read it.
        actor.takeBox(1, box);
        return box;
    }

    private void hold(int keys, int frames) {
        GameWorld.pressKey(keys);
        app.frames(frames);
        // The keys are released only after the frames have run, so they count as held for exactly
        // that many frames.
        GameWorld.releaseKey(keys);
    }

    /** Runs frames until the player is back in action 0, at least one and at most n. */
    private void untilOnFoot(int n) {
        // One frame always runs first, so the check never reads the action left over from before.
        app.frames(1);
        for (int i = 1; i < n && player.actionId != 0; i++) {
            app.frames(1);
        }
    }

    @Test
    public void playerWalksJumpsThroughThePlatformAndLandsOnIt() {
        int startX = player.posX;
        hold(RIGHT, 10);
        assertEquals(1, player.actionId);
        assertEquals(1, player.facingSign());
        // Ten frames of walking move 40 px, 4 px a frame, which is 40 << 8 in posX.
        assertEquals(startX + (40 << 8), player.posX);
        app.frames(1);
        assertEquals(0, player.actionId);

        // jump pressed from standing while forward is held: the jump is kept, not turned into a walk
        hold(UP | RIGHT, 1);
        assertEquals(6, player.actionId);
        untilOnFoot(40);

        // under the platform: the jump rises through it and lands on its top
        player.setPosition(480, 319);
        // A frame on the floor first, so that the jump below starts from standing.
        app.frames(1);
        hold(UP, 1);
        assertEquals(6, player.actionId);
        untilOnFoot(40);
        // A bottom of 271 is the pixel row just above the platform at y 272, so the player stands
        // on it rather than having dropped back through.
        assertEquals(271, box(player)[3]);
        // A jump straight up leaves x unchanged.
        assertEquals(480 << 8, player.posX);

        // the back diagonal turns the player and jumps that way
        hold(UP_LEFT, 1);
        assertEquals(6, player.actionId);
        assertEquals(-1, player.facingSign());
        app.frames(3);
        assertTrue(player.posX < 480 << 8);
    }

    @Test
    public void floorAndSideWallStopTheMove() {
        player.setPosition(100, 250);
        app.frames(2);
        // Two frames after being placed 70 px above the floor, the player is in the air, in action
        // 6.
        assertEquals(6, player.actionId);
        untilOnFoot(40);
        // 319 is the last pixel row above the floor row, which starts at y 320.
        assertEquals(319, box(player)[3]);
        assertTrue(player.touchedWall);

        hold(LEFT, 30);
        // Columns 0 and 1 of 16 px tiles end at x 31, so the left edge stops at 32.
        assertEquals(32, box(player)[0]);
        assertEquals(319, box(player)[3]);
    }

    @Test
    public void enemyContactHurtsThenStunTimerGuardsUntilItRunsOut() {
        Actor enemy = actor(6);
        // on the floor in front of the patrolling enemy
        player.setPosition((enemy.posX >> 8) + 40, 319);
        int hp = player.stats[1];
        for (int i = 0; i < 60 && player.stats[1] == hp; i++) {
            app.frames(1);
        }
        assertEquals(hp - 1, player.stats[1]);
        assertEquals(5, player.actionId);
        assertEquals(20, player.stunTimer);

        // invulnerable while the timer runs, which preUpdate counts down once per frame
        assertFalse(player.takeDamage(10));
        assertEquals(hp - 1, player.stats[1]);
        // Moved away from the enemy so that no new contact disturbs the countdown.
        player.setPosition(100, 319);
        app.frames(5);
        // Five frames take the timer from 20 to 15, one per frame.
        assertEquals(15, player.stunTimer);
        app.frames(15);
        assertEquals(0, player.stunTimer);
        // Once the timer is at 0 the hit goes through: 10 more off, hp - 11 in all.
        assertTrue(player.takeDamage(10));
        assertEquals(hp - 11, player.stats[1]);
    }

    @Test
    public void stompHurtsTheEnemyAndBouncesThePlayer() {
        Actor enemy = actor(6);
        int hp = player.stats[1];
        int lastX = enemy.posX;
        app.frames(1);
        // The enemy's move in one frame, in fixed point; it is negative when the enemy walks left.
        int step = enemy.posX - lastX;
        // above the enemy's top, ahead by the frames the fall takes
        player.setPosition((enemy.posX + 10 * step >> 8), box(enemy)[1] - 60);
        boolean bounced = false;
        for (int i = 0; i < 30 && !bounced; i++) {
            app.frames(1);
            // Action 12 is the bounce after a stomp.
            bounced = player.actionId == 12;
        }
        assertTrue(bounced);
        // A negative velocityY moves the player up, away from the enemy.
        assertTrue(player.velocityY < 0);
        assertEquals(hp, player.stats[1]);
        // the enemy, updated before the player, takes the stomp on the next frame
        app.frames(1);
        assertEquals(4, enemy.actionId);
        // the dying enemy leaves once its animation has played
        for (int i = 0; i < 40 && actor(6) != null; i++) {
            app.frames(1);
        }
        assertNull(actor(6));
    }

    @Test
    public void attacksKillTheBossAndTheHitEffectsLeave() {
        // 60 px left of the boss at 1040, close enough for the camera to bring it in.
        player.setPosition(980, 319);
        Actor boss = null;
        for (int i = 0; i < 30 && boss == null; i++) {
            app.frames(1);
            boss = actor(8);
        }
        assertNotNull(boss);
        int bossX = boss.posX;
        app.frames(3);
        // it comes for the player
        assertTrue(boss.posX < bossX);

        int effects = 0;
        for (int i = 0; i < 120 && actor(8) != null; i++) {
            // Every frame the player is put back 24 px left of the boss and turned to face it,
            // since both move during the fight.
            player.setPosition((boss.posX >> 8) - 24, 319);
            if (player.facingSign() != 1) {
                player.mirror();
            }
            // Fire is pressed only while standing, so each press starts a new attack.
            if (player.actionId == 0) {
                hold(FIRE, 1);
            } else {
                app.frames(1);
            }
            // Keeps the largest number of hit effects seen at once in any frame.
            effects = Math.max(effects, hitEffects());
        }
        assertNull(actor(8));
        assertTrue(boss.stats[1] <= 0);
        assertTrue(effects > 0);
        // Twenty frames after the last hit, the effects have gone.
        app.frames(20);
        assertEquals(0, hitEffects());
    }

    @Test
    public void hitClass64ActorLeavesOnceOffscreen() {
        // the boss's class played as class 64
        int classId = GameDataLoader.actorData[GameDataLoader.actorOffsets[8]];
        short type = GameDataLoader.actorTypes[classId];
        GameDataLoader.actorTypes[classId] = 64;
        try {
            player.setPosition(980, 319);
            for (int i = 0; i < 30 && actor(8) == null; i++) {
                app.frames(1);
            }
            Actor actor = actor(8);
            assertTrue(actor.takeDamage(1));
            // left of the view, while its record's rect still keeps it active
            actor.setPosition(100, 319);
            // Three frames for the actor to find itself out of view and leave.
            app.frames(3);
            assertNull(actor(8));
        } finally {
            // actorTypes is shared static data; it is restored even when an assertion fails, so
            // later tests play the shipped type.
            GameDataLoader.actorTypes[classId] = type;
        }
    }

    /** Spawned copies of the player's hit effect (the prefab in record word 15). */
    private static int hitEffects() {
        int count = 0;
        int prefabClass = actor(GameWorld.player.readRecord(16399)).classId;
        // Walks the active list from activeHead through nextActor until the slot is negative.
        for (int slot = GameWorld.activeHead; slot >= 0; slot = GameWorld.nextActor[slot]) {
            Actor actor = GameWorld.actors[slot];
            // Only actors with a negative instanceIndex and the prefab's class are counted.
            if (actor.instanceIndex < 0 && actor.classId == prefabClass) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void fallingOutOfTheMapKillsThePlayer() {
        // 20 px below the bottom edge of the map.
        player.setPosition(300, GameWorld.levelView.map.height + 20);
        app.frames(2);
        assertEquals(4, player.actionId);
        // Up to 60 frames for the death to end on screen 23.
        for (int i = 0; i < 60 && GameWorld.screenId == 4; i++) {
            app.frames(1);
        }
        assertEquals(23, GameWorld.screenId);
    }

    @Test
    public void noHpLeftKillsThePlayer() {
        player.stats[1] = 3;
        // 5 damage against 3 hp leaves 0, not -2.
        player.takeDamage(5);
        assertEquals(0, player.stats[1]);
        // The death action starts on the next frame.
        app.frames(1);
        assertEquals(4, player.actionId);
    }

    @Test
    public void touchesAroundThePlayerPickTheDirectionZones() {
        short[] box = box(player);
        // The box is in map pixels but touchZone takes screen coordinates, so the camera offset is
        // subtracted.
        int left = box[0] - Camera.cameraX, top = box[1] - Camera.cameraY, right = box[2] - Camera.cameraX;
        int middleY = (box[1] + box[3]) / 2 - Camera.cameraY;
        // The zone follows where the tap lies: 2 above, 4 above left, 5 above right, 0 left, 1
        // right, and 3 low on the screen at y 350.
        assertEquals(2, Player.touchZone((left + right) / 2, top - 50));
        assertEquals(4, Player.touchZone(left - 50, top - 50));
        assertEquals(5, Player.touchZone(right + 50, top - 50));
        assertEquals(0, Player.touchZone(left - 50, middleY));
        assertEquals(1, Player.touchZone(right + 50, middleY));
        assertEquals(3, Player.touchZone((left + right) / 2, 350));

        // a tap on the player attacks, one beside it on the left turns it that way
        app.touch((left + right) / 2, middleY);
        // Action 3 is the attack.
        assertEquals(3, player.actionId);
        untilOnFoot(20);
        app.touch(left - 50, middleY);
        app.frames(1);
        assertEquals(-1, player.facingSign());
    }

    @Test
    public void actorsStartWhenTheCameraReachesThemAndLeaveBehindIt() {
        // The boss starts out of view, so it is not yet in play.
        assertNull(actor(8));
        player.setPosition(900, 319);
        for (int i = 0; i < 30 && actor(8) == null; i++) {
            app.frames(1);
        }
        // type 52 is built as the prop and boss behaviour
        assertTrue(actor(8) instanceof PropActor);

        // Back at the left end; the camera follows the player and the boss is left behind it.
        player.setPosition(64, 319);
        for (int i = 0; i < 60 && actor(8) != null; i++) {
            app.frames(1);
        }
        assertNull(actor(8));
        // The view's right edge is now left of x 900.
        assertTrue(Camera.viewRect[2] < 900);
    }
}
