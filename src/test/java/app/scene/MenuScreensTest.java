/*
 * Starts the app on the main menu and drives each entry's screen with key presses and taps on a
 * 640 by 360 screen. The six entries sit in two columns at y 140, 220 and 300. Taps at x 340 hit
 * entries 0 to 2 (start, ranking, help) and taps at x 510 hit entries 3 to 5 (settings, about,
 * exit). A tap at (620, 340) returns to the menu from each of these screens, and every step checks
 * the screen id it lands on.
 */
package app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.display.Image;
import app.save.SaveManager;
import com.engine.audio.SoundManager;
import com.mr.doodle.momark.AppDriver;
import game.GameUtil;
import game.GameWorld;

/** The main menu and the screens it opens, driven by keys and taps as on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi", shadows = AppDriver.FrameSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuScreensTest {
	/**
	 * Key codes for keys 2, 4, 5, 6 and 8: 2 and 8 move the menu cursor, 4 and 6 turn help pages,
	 * and 5 confirms.
	 */
	static final int KEY_2 = 9, KEY_4 = 11, KEY_5 = 12, KEY_6 = 13, KEY_8 = 15;

	AppDriver app;

	/** A key press, then a frame with it released, so that the next press is a new one. */
	void key(int keyCode) {
		app.key(keyCode);
		app.frames(1);
	}

	@Before
	public void toMainMenu() {
		// selected is static and would otherwise carry over from an earlier test.
		MainMenuScreen.selected = 0;
		app = new AppDriver();
		app.frames(30);
		assertEquals(2, GameWorld.screenId);
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void mainMenuCursorWrapsAndConfirmOpensTheEntryByKeyAndByTouch() {
		key(KEY_8);
		assertEquals(1, MainMenuScreen.selected);
		assertEquals(MainMenuScreen.cursorPositions[1], MainMenuScreen.cursorY);
		// From entry 1, two presses up go to entry 0 and then wrap round to 5.
		key(KEY_2);
		key(KEY_2);
		assertEquals("up from the first entry wraps to the last", 5, MainMenuScreen.selected);
		// Down from 5 wraps to 0 and then moves on to 1, the ranking.
		key(KEY_8);
		key(KEY_8);
		key(KEY_5);
		assertEquals("entry 1 is the ranking", 25, GameWorld.screenId);
		app.touch(620, 340);
		assertEquals(2, GameWorld.screenId);
		// the tap on an entry's rect selects it and confirms at once
		app.touch(510, 220);
		assertEquals(10, GameWorld.screenId);
		app.touch(620, 340);
		app.touch(340, 300);
		assertEquals(9, GameWorld.screenId);
		app.touch(620, 340);
		app.touch(510, 140);
		assertEquals(21, GameWorld.screenId);
		app.touch(620, 340);
		app.touch(510, 300);
		assertEquals(8, GameWorld.screenId);
		app.touch(620, 340);
		app.touch(340, 140);
		assertTrue("a first game shows the story before level select", GameWorld.screenId == 27);
		// a story image that fails to load leaves the screen to draw without it
		new StoryScreen().render(Image.create(640, 360).getGraphics());
	}

	@Test
	public void rankingShowsTheSavedBestScoresAndGoesBack() {
		GameWorld.bestScores[0] = 4321;
		// The score is saved and then zeroed, so 4321 in the ranking can only come from reading
		// the save.
		SaveManager.save("KINGOFHADES_GAME", 1);
		GameWorld.bestScores[0] = 0;
		app.touch(340, 220);
		assertEquals(25, GameWorld.screenId);
		assertEquals(4321, GameWorld.bestScores[0]);
		key(KEY_5);
		assertEquals("only back leaves the ranking", 25, GameWorld.screenId);
		app.touch(620, 340);
		assertEquals(2, GameWorld.screenId);
	}

	@Test
	public void helpTurnsPagesOnlyWhereOneExistsAndGoesBack() {
		HelpScreen.pageIndex = 0;
		app.touch(340, 300);
		assertEquals(9, GameWorld.screenId);
		int lines = HelpScreen.helpLines.length;
		key(KEY_4);
		assertEquals("no page before the first", 0, HelpScreen.pageIndex);
		// Pressing next more times than there are lines leaves the index at the last page, with
		// the extra presses changing nothing.
		for (int i = 0; i <= lines; i++) {
			key(KEY_6);
		}
		int last = HelpScreen.pageIndex;
		// pageIndex counts lines: the last page starts before the final line, and its linesPerPage
		// lines reach past the end.
		assertTrue("the last page holds the last line", last < lines && last + HelpScreen.linesPerPage >= lines);
		for (int i = 0; i <= lines; i++) {
			key(KEY_4);
		}
		assertEquals(0, HelpScreen.pageIndex);
		app.touch(620, 340);
		assertEquals(2, GameWorld.screenId);
	}

	@Test
	public void settingsToggleMusicAndSoundTogetherAndGoBack() {
		app.touch(510, 140);
		assertEquals(21, GameWorld.screenId);
		assertTrue(SoundManager.musicEnabled);
		key(KEY_5);
		assertFalse(SoundManager.musicEnabled);
		assertFalse(SoundManager.soundEnabled);
		// Cleared so that the log holds only what the tap below triggers.
		app.log.clear();
		app.touch(480, 270);
		assertTrue(SoundManager.musicEnabled && SoundManager.soundEnabled);
		// Switching sound back on plays sound 1, which shows in the driver's log.
		assertTrue(app.log.toString(), app.log.contains("sound 1"));
		app.touch(620, 340);
		assertEquals(2, GameWorld.screenId);
	}

	@Test
	public void aboutGoesBackToTheMenu() {
		key(KEY_8);
		key(KEY_8);
		key(KEY_8);
		key(KEY_8);
		key(KEY_5);
		assertEquals(10, GameWorld.screenId);
		// Confirm on the about screen does not leave it.
		key(KEY_5);
		assertEquals(10, GameWorld.screenId);
		app.touch(620, 340);
		assertEquals(2, GameWorld.screenId);
	}

	@Test
	public void exitAsksWithTheTickBottomLeftAndTheCrossBottomRight() throws InterruptedException {
		app.touch(510, 300);
		assertEquals(8, GameWorld.screenId);
		// One frame draws the exit screen before its pixels are read.
		app.frames(1);
		assertIconAt(GameUtil.loadPng("gou"), 4);
		// The cross's left edge is 636 minus its width, which puts its right edge 4 px from the
		// screen's right side.
		assertIconAt(GameUtil.loadPng("cha"), 636 - GameUtil.loadPng("cha").getWidth());
		app.touch(620, 340);
		assertEquals("no", 2, GameWorld.screenId);
		app.touch(510, 300);
		// The bottom-left tap hits the tick, which answers yes.
		app.touch(20, 340);
		assertFalse("yes ends the game loop", GameWorld.running);
		// Waits up to 2 s for the game thread to end, then runs the main looper so that the finish
		// posted to it takes effect.
		GameWorld.gameThread.join(2000);
		ShadowLooper.idleMainLooper();
		assertTrue("and finishes the Activity", app.controller.get().isFinishing());
	}

	/** The icon's opaque pixels show at its place in the bottom corner, 4 px from the edges. */
	void assertIconAt(Image icon, int left) {
		// The bottom edge sits at 356, 4 px above the bottom of the 360 px screen.
		int top = 356 - icon.getHeight();
		int shown = 0;
		for (int y = 0; y < icon.getHeight(); y++) {
			for (int x = 0; x < icon.getWidth(); x++) {
				int pixel = icon.getBitmap().getPixel(x, y);
				// Only fully opaque pixels are compared, because partly transparent ones blend
				// with whatever is drawn beneath them.
				if (pixel >>> 24 == 255) {
					assertEquals(pixel, app.screen().getPixel(left + x, top + y));
					shown++;
				}
			}
		}
		// At least one pixel must match, so an icon with no opaque pixels cannot pass.
		assertTrue(shown > 0);
	}
}
