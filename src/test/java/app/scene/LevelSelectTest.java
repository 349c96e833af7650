/*
 * Drives the app from start to level select with three stages unlocked, and finds which stage the
 * selection marker sits on by sampling screen pixels. Keys 2 and 8 and the two on-screen arrows
 * move the marker, wrapping over the unlocked stages only. Back returns to the main menu and
 * writes the save. Confirm opens the loading screen and then the stage's map.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.display.Image;
import com.mr.doodle.momark.AppDriver;
import game.GameUtil;
import game.GameWorld;

/** Level select with stages 1 to 3 unlocked, driven by keys and taps as on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi", shadows = AppDriver.FrameSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelSelectTest {
	/**
	 * Key codes as AppDriver.key takes them; here 2 moves up, 8 moves down and 5 confirms.
	 */
	static final int KEY_2 = 9, KEY_5 = 12, KEY_8 = 15;
	/** The map points of stages 1 to 3, where their icons and the selection marker are centred. */
	static final int[][] POINTS = { { 94, 71 }, { 130, 80 }, { 160, 73 } };

	AppDriver app;

	/** A key press, then a frame with it released, so that the next press is a new one. */
	void key(int keyCode) {
		app.key(keyCode);
		app.frames(1);
	}

	/** A first game with maxLevel 2: start, the story, then level select on stage 1. */
	@Before
	public void toLevelSelect() {
		GameWorld.stage = 0;
		// maxLevel 2 unlocks stages 0 to 2, so the marker cycles over the three points in POINTS.
		GameWorld.maxLevel = 2;
		GameWorld.bestScores = new int[16];
		MainMenuScreen.selected = 0;
		app = new AppDriver();
		// Thirty frames bring the app to the main menu with entry 0, the start entry, selected.
		app.frames(30);
		key(KEY_5);
		assertEquals(27, GameWorld.screenId);
		key(KEY_5);
		assertEquals(31, GameWorld.screenId);
		assertEquals(0, markedStage());
	}

	@After
	public void stop() {
		app.stop();
	}

	/** The stage whose map point has the selection marker's frame drawn around it, or -1. */
	int markedStage() {
		Image marker = GameUtil.loadPng("select");
		// The marker's own colour at x 1, half way down, is taken as the colour of its frame.
		int frame = marker.getBitmap().getPixel(1, marker.getHeight() / 2);
		int marked = -1;
		for (int i = 0; i < POINTS.length; i++) {
			// When a marker of width w is centred on a point, its pixel at x 1 lies at the point's
			// x minus w/2 plus 1; for stage 0 that is 94 - w/2 + 1, at y 71.
			if (app.screen().getPixel(POINTS[i][0] - marker.getWidth() / 2 + 1, POINTS[i][1]) == frame) {
				assertEquals("one marker only", -1, marked);
				marked = i;
			}
		}
		return marked;
	}

	@Test
	public void upDownAndTheArrowsWrapOverTheUnlockedStagesAndBackSavesToTheMenu() {
		key(KEY_8);
		assertEquals(1, markedStage());
		key(KEY_8);
		assertEquals(2, markedStage());
		key(KEY_8);
		assertEquals("down from the last unlocked stage wraps to the first", 0, markedStage());
		key(KEY_2);
		assertEquals("up from the first wraps to the last unlocked", 2, markedStage());
		key(KEY_2);
		assertEquals(1, markedStage());

		app.touch(420, 342);
		app.frames(1);
		assertEquals("the right arrow is down", 2, markedStage());
		app.touch(420, 342);
		app.frames(1);
		assertEquals(0, markedStage());
		app.touch(220, 342);
		app.frames(1);
		assertEquals("the left arrow is up", 2, markedStage());

		// The bottom-right tap is back: it leaves for the main menu, screen 2, and writes the
		// save.
		app.touch(620, 340);
		assertEquals(2, GameWorld.screenId);
		// as after a restart: start finds the save and reads the unlocked stages from it
		GameWorld.maxLevel = 0;
		// Entry 0 is still selected, so confirm starts the game again; with a save present it
		// skips the story (27) and goes straight to level select (31).
		key(KEY_5);
		assertEquals(31, GameWorld.screenId);
		assertEquals(2, GameWorld.maxLevel);
	}

	@Test
	public void confirmLoadsTheSelectedStageAndShowsIt() {
		key(KEY_2);
		assertEquals(2, markedStage());
		key(KEY_5);
		assertEquals(3, GameWorld.screenId);
		assertEquals(2, GameWorld.stage);
		assertEquals("the loading screen is white", 0xFFFFFFFF, app.screen().getPixel(320, 200));
		// Loading runs over several frames, and up to 200 are allowed before screen 3 must give
		// way to the stage, screen 4.
		for (int i = 0; i < 200 && GameWorld.screenId == 3; i++) {
			app.frames(1);
		}
		assertEquals(4, GameWorld.screenId);
		assertEquals(2, GameWorld.stage);
		assertNotEquals("the stage's map is drawn", 0xFFFFFFFF, app.screen().getPixel(320, 200));
	}
}
