/*
 * Drives the app from the main menu through the stage flow using keys, touches and direct
 * GameWorld.switchScreen calls, asserting screenId and the progress statics after each step. The
 * ids used are 2 main menu, 27 story, 31 level select, 3 loading, 4 stage, 7 pause, 9 help, 21
 * settings, 24 result, 23 continue and 6 ending. Touch (620, 340) acts as back throughout.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.data.GameDataLoader;
import app.scene.MainMenuScreen;
import com.mr.doodle.momark.AppDriver;

/**
 * Pause, level clear and result, continue, ending and the saved progress, from the
 * main menu through level select and loading into stage 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi", shadows = AppDriver.FrameSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageFlowTest {
	/**
	 * Android's key codes for the digits 2, 5 and 8.
	 */
	static final int KEY_2 = 9, KEY_5 = 12, KEY_8 = 15;

	AppDriver app;

	/** A key press, then a frame with it released, so that the next press is a new one. */
	void key(int keyCode) {
		app.key(keyCode);
		app.frames(1);
	}

	/** Starts the app afresh, as after a restart: the save is all that is kept. */
	void launch() {
		// These values are static and outlive an AppDriver. Zeroing them means that whatever is
		// seen after launch comes from the save alone, as the restart in the clearing test needs.
		GameWorld.stage = 0;
		GameWorld.maxLevel = 0;
		GameWorld.bestScores = new int[16];
		GameWorld.selectedChoice = 0;
		MainMenuScreen.selected = 0;
		app = new AppDriver();
		app.frames(30);
		assertEquals(2, GameWorld.screenId);
	}

	/** Confirms the selected stage in level select and waits out the loading screen. */
	void loadSelectedStage() {
		key(KEY_5);
		assertEquals(3, GameWorld.screenId);
		// Bounded at 200 frames, so a loading screen that never ends fails the assertion below
		// instead of hanging the test.
		for (int i = 0; i < 200 && GameWorld.screenId == 3; i++) {
			app.frames(1);
		}
		assertEquals(4, GameWorld.screenId);
	}

	/** A first game: the story, then level select on stage 1, then the stage. */
	void startFirstGame() {
		launch();
		key(KEY_5);
		assertEquals(27, GameWorld.screenId);
		key(KEY_5);
		assertEquals(31, GameWorld.screenId);
		loadSelectedStage();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void pauseStopsTheStageTimeAndItsMenuReturnsToPlayHelpSettingsOrTheMainMenu() {
		startFirstGame();
		app.touch(20, 340);
		assertEquals(7, GameWorld.screenId);
		int timeLeft = GameWorld.timeLeft;
		// While playing, thirty frames would take at least two steps off the time, since it counts
		// down every twelve frames.
		app.frames(30);
		assertEquals(timeLeft, GameWorld.timeLeft);
		// The pause menu rows sit at x 300: y 100 resumes, 145 opens help, 190 opens settings and
		// 230 asks before leaving for the main menu.
		app.touch(300, 145);
		assertEquals(9, GameWorld.screenId);
		app.touch(620, 340);
		assertEquals("help goes back to the pause menu", 7, GameWorld.screenId);
		app.touch(300, 190);
		assertEquals(21, GameWorld.screenId);
		app.touch(620, 340);
		assertEquals("settings go back to the pause menu", 7, GameWorld.screenId);
		app.touch(300, 100);
		assertEquals(4, GameWorld.screenId);
		app.frames(24);
		assertTrue("the time runs again", GameWorld.timeLeft < timeLeft);

		app.touch(20, 340);
		app.touch(300, 230);
		// Back answers no to the leave question, so the stage data stays loaded; the second time,
		// key 5 answers yes.
		app.touch(620, 340);
		assertEquals("no keeps the pause menu", 7, GameWorld.screenId);
		assertNotNull(GameDataLoader.actorData);
		app.touch(300, 230);
		key(KEY_5);
		assertEquals(2, GameWorld.screenId);
		assertNull("the stage is released", GameDataLoader.actorData);
	}

	@Test
	public void clearingAStageScoresItUnlocksTheNextAndKeepsBothAfterARestart() {
		startFirstGame();
		GameWorld.score = 70;
		// For example, with 120 time left and stats[1] at 5, the sum is 120 + 500 + 70 = 690. It
		// is taken before the switch because the assertions below expect score to become this sum.
		int total = GameWorld.timeLeft + GameWorld.player.stats[1] * 100 + 70;
		// what the goal actor does when the player reaches it
		GameWorld.switchScreen(24);
		app.frames(2);
		// the result shows: the best score's icon is drawn, not covered by a fill
		Bitmap best = GameWorld.bestScoreImage.getBitmap();
		// Compares row 10 of the icon with screen row 284 from x 260; more than half matching is
		// enough, so a few differing pixels do not fail the check.
		int shown = 0;
		for (int x = 0; x < best.getWidth(); x++) {
			shown += best.getPixel(x, 10) == app.screen().getPixel(260 + x, 284) ? 1 : 0;
		}
		assertTrue(shown > best.getWidth() / 2);
		assertEquals(total, GameWorld.score);
		assertEquals(70, GameWorld.previousScore);
		assertEquals(total, GameWorld.bestScores[0]);
		key(KEY_5);
		assertEquals(31, GameWorld.screenId);
		assertEquals(1, GameWorld.stage);
		assertEquals(1, GameWorld.maxLevel);
		app.touch(620, 340);
		assertEquals(2, GameWorld.screenId);
		// The first driver is stopped here so the relaunch builds a new one; @After stops that
		// second driver.
		app.stop();

		launch();
		key(KEY_5);
		assertEquals("with a save, start goes straight to level select", 31, GameWorld.screenId);
		assertEquals(1, GameWorld.maxLevel);
		assertEquals(1, GameWorld.stage);
		app.touch(620, 340);
		// Goes back to the main menu, then key 8 and key 5 open screen 25, where bestScores[0]
		// must still hold the total read back from the save.
		key(KEY_8);
		key(KEY_5);
		assertEquals(25, GameWorld.screenId);
		assertEquals(total, GameWorld.bestScores[0]);
	}

	@Test
	public void theResultUnlocksOnlyAtTheFrontierAndTheLastStageEnds() {
		startFirstGame();
		// maxLevel 3 with stage 0 is a replay behind the frontier. Stage 3 at maxLevel 3 is on the
		// frontier and moves both to 4. Stage 15 is the last of the 16 that bestScores holds, so
		// clearing it opens the ending instead.
		GameWorld.maxLevel = 3;
		GameWorld.switchScreen(24);
		key(KEY_5);
		assertEquals(31, GameWorld.screenId);
		assertEquals("replaying an earlier stage unlocks nothing", 3, GameWorld.maxLevel);
		assertEquals(0, GameWorld.stage);

		GameWorld.stage = 3;
		GameWorld.switchScreen(24);
		key(KEY_5);
		assertEquals(4, GameWorld.maxLevel);
		assertEquals(4, GameWorld.stage);

		GameWorld.stage = 15;
		GameWorld.maxLevel = 15;
		GameWorld.switchScreen(24);
		key(KEY_5);
		assertEquals(6, GameWorld.screenId);
		assertEquals(15, GameWorld.maxLevel);
		key(KEY_2);
		assertEquals("any key leaves the ending", 2, GameWorld.screenId);
	}

	@Test
	public void aNegativeActorIdSetsNoPendingType() {
		startFirstGame();
		GameWorld.setPendingActorType(0);
		GameWorld.setPendingActorType(-1);
		assertEquals(-1, GameWorld.pendingActorType);
	}

	@Test
	public void aContinueRestoresTheCheckpointWithFullHpUntilNoneIsLeft() {
		startFirstGame();
		assertEquals(3, GameWorld.player.stats[8]);
		int checkpointX = GameWorld.player.posX;
		// Moves the player 100 << 8 units from the checkpoint so that the restore can be seen.
		GameWorld.player.posX += 100 << 8;
		GameWorld.player.stats[1] = 0;
		// what the player does once its death animation has played
		GameWorld.switchScreen(23);
		app.frames(1);
		// On the continue screen, (20, 340) accepts: one continue of stats[8] is used, stats[1]
		// refills to stats[2] and posX returns to the checkpoint.
		app.touch(20, 340);
		assertEquals(4, GameWorld.screenId);
		assertEquals(2, GameWorld.player.stats[8]);
		assertEquals(GameWorld.player.stats[2], GameWorld.player.stats[1]);
		assertEquals(checkpointX, GameWorld.player.posX);

		GameWorld.player.stats[8] = 0;
		GameWorld.switchScreen(23);
		app.frames(1);
		key(KEY_2);
		assertEquals("with no continue left any key goes to the main menu", 2, GameWorld.screenId);
		assertNull(GameDataLoader.actorData);
	}
}
