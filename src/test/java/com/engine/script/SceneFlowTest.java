/*
 * Drives the real app through AppDriver one frame at a time and follows GameWorld.screenId through
 * the scene. Screen 4 is play, 15 a dialog, 18 the choice, 17 and 16 come before the camera check,
 * 19 is the script and 3 a stage change. Each test starts in play, reached through the menus. The
 * helpers wait a bounded number of frames before asserting, so a stalled scene fails instead of
 * hanging. Checks read the driver's screen pixels, GameWorld's statics, or a private field through
 * reflection.
 */
package com.engine.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.data.GameDataLoader;
import app.display.Image;
import app.display.Graphics;
import app.effect.Camera;
import app.effect.ScreenTransition;
import app.input.KeyReplay;
import app.scene.MainMenuScreen;
import com.engine.actor.ActorRegistry;
import com.mr.doodle.momark.AppDriver;
import game.GameWorld;

/**
 * Stage 1's scene: the villager's trigger, the dialogs, the choice and the way each
 * option goes on, the camera scroll, the script and the key replay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi", shadows = AppDriver.FrameSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneFlowTest {
	/**
	 * Android key codes for the digit keys 2, 5 and 8, which move the choice up, confirm, and move
	 * it down.
	 */
	static final int KEY_2 = 9, KEY_5 = 12, KEY_8 = 15;
	/**
	 * Index of the villager's record in GameDataLoader.actorOffsets, and the id
	 * SceneState.findActor looks up.
	 */
	static final int VILLAGER = 10;

	AppDriver app;

	void key(int keyCode) {
		// AppDriver.key already runs one frame between press and release; this extra frame runs
		// after the release, so the next check sees its effect.
		app.key(keyCode);
		app.frames(1);
	}

	/** Lets frames run until the screen is the given one. */
	void waitFor(int screen) {
		// At most 300 frames; the assertion after the loop reports the screen it got stuck on.
		for (int i = 0; i < 300 && GameWorld.screenId != screen; i++) {
			app.frames(1);
		}
		assertEquals(screen, GameWorld.screenId);
	}

	/** Lets frames run until the window just opened takes text and keys. */
	void waitForWindow() {
		for (int i = 0; i < 60 && !ScreenTransition.flashDone; i++) {
			app.frames(1);
		}
		// On failure the message lists every effect slot, showing which window never finished
		// opening.
		assertTrue(java.util.Arrays.deepToString(ScreenTransition.effectSlots), ScreenTransition.flashDone);
	}

	/** True if some pixel in the rectangle is the cyan of the choice screen's texts. */
	boolean cyanIn(int x, int y, int width, int height) {
		return colourIn(0xFF00FFFF, x, y, width, height);
	}

	/** True if some pixel in the rectangle has the given colour. */
	boolean colourIn(int colour, int x, int y, int width, int height) {
		int[] pixels = new int[width * height];
		// getPixels copies the rectangle into the array row by row, with width as its stride.
		app.screen().getPixels(pixels, 0, width, x, y, width, height);
		for (int pixel : pixels) {
			if (pixel == colour) {
				return true;
			}
		}
		return false;
	}

	@Before
	public void toStageOne() {
		// Statics outlive a test in the same sandbox, so the menu choice, stage and replay queue
		// are set back first.
		GameWorld.stage = 0;
		GameWorld.maxLevel = 0;
		MainMenuScreen.selected = 0;
		KeyReplay.playing = false;
		KeyReplay.replayEvents.removeAllElements();
		app = new AppDriver();
		// Thirty frames let the app start; the three confirm presses then lead through the menus
		// into play, screen 4.
		app.frames(30);
		key(KEY_5);
		key(KEY_5);
		key(KEY_5);
		waitFor(4);
	}

	@After
	public void stop() {
		app.stop();
	}

	/** The player walks into the villager, whose trigger (record word 5 = 0) starts scene 0. */
	void reachTheVillager() {
		// Shift binds looser than minus, so this is (x - 30) << 8: 30 pixels left of the
		// villager's x from record word 8, in the 8-bit fixed point that posX uses.
		GameWorld.player.posX = GameDataLoader.actorData[GameDataLoader.actorOffsets[VILLAGER] + 8] - 30 << 8;
		waitFor(15);
		assertTrue(ActorRegistry.paused);
		assertEquals(0, GameWorld.dialogTextId);
		waitForWindow();
	}

	@Test
	public void takingTheAdviceRunsDialogChoiceScrollScriptAndKeysInTurn() {
		reachTheVillager();
		// The dialog is tied to the villager's actor object, found by its id.
		assertEquals(SceneState.findActor(VILLAGER), GameWorld.dialogActor);
		key(KEY_5);
		waitFor(18);
		waitForWindow();
		key(KEY_5);
		assertEquals(0, GameDataLoader.choiceResults[0]);
		waitFor(15);
		assertEquals(1, GameWorld.dialogTextId);
		waitForWindow();
		key(KEY_5);

		waitFor(17);
		waitFor(16);
		// centred on the target, or as near as the map's edge lets the view go
		assertEquals(Math.min(GameWorld.scrollTargetX >> 8, GameWorld.levelView.map.width - 321), Camera.centerX, 8);
		waitFor(19);
		int villagerX = SceneState.findActor(VILLAGER).posX;
		app.frames(20);
		assertTrue("the villager follows its script", SceneState.findActor(VILLAGER).posX > villagerX);
		waitFor(15);
		assertEquals(2, GameWorld.dialogTextId);
		assertEquals("the player answers from the right", 1, GameWorld.portraitMode);
		waitForWindow();
		// Taken before the last confirm so the replay's walk can be measured from it.
		int playerX = GameWorld.player.posX;
		key(KEY_5);

		waitFor(4);
		assertFalse(ActorRegistry.paused);
		// Closing the last dialog returns to play and starts the key replay, which has ended 15
		// frames later.
		assertTrue(KeyReplay.playing);
		app.frames(15);
		assertFalse(KeyReplay.playing);
		assertTrue("the replayed keys walk the player right", GameWorld.player.posX > playerX);
		assertEquals("the scene starts once", 4, GameWorld.screenId);
	}

	@Test
	public void typeTwoAdvancesByItselfTheChoiceWrapsItsOtherOptionGoesOnElsewhereAndTheScriptIsSkipped() {
		// the scene's first command is its greeting dialog: make it type 2
		SceneState.eventData[SceneState.eventOffsets[0] + 3] = 2;
		reachTheVillager();
		// Word 3 of scene 0's first record, set above, holds the dialog type; no key is pressed
		// here, and the type 2 dialog goes on to the choice by itself.
		app.frames(1);
		assertTrue("its white text shows in its window", colourIn(0xFFFFFFFF, 10, 282, 620, 72));
		waitFor(18);
		app.frames(8);
		assertTrue("the prompt shows in its window", cyanIn(10, 258, 620, 92));
		assertTrue("the options show in theirs", cyanIn(50, 144, 540, 72));
		key(KEY_8);
		// Key 8 moves the choice down, from option 0 to option 1.
		assertEquals(1, GameWorld.selectedChoice);
		key(KEY_8);
		assertEquals("down from the last option wraps to the first", 0, GameWorld.selectedChoice);
		key(KEY_2);
		assertEquals("up from the first wraps to the last", 1, GameWorld.selectedChoice);
		key(KEY_5);
		waitFor(15);
		// The second option leads to dialog 3, where the first led to dialog 1.
		assertEquals(3, GameWorld.dialogTextId);
		waitForWindow();
		key(KEY_5);

		waitFor(19);
		// The tap is given in 640x360 game coordinates, near the bottom left.
		app.touch(20, 340);
		assertTrue("4096 skips the script to its end", GameWorld.scriptIndex < 0);
		waitFor(4);
	}

	@Test
	public void aDialogPageEndsWhereTheTextNoLongerFitsAndTheLastPageCloses() {
		// A text far longer than one window page, so the dialog has to split it.
		SceneState.dialogTexts[0] = "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341"
				+ "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341"
				+ "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341";
		SceneState.dialogSigns[0] = new short[] { 5, 0, 0 };
		reachTheVillager();
		app.frames(1);
		// dialogEnd is private in GameWorld, so it is read through field.
		int firstPageEnd = (Integer) field("dialogEnd");
		assertTrue("the first page stops after two lines", firstPageEnd > 5 && firstPageEnd < 60);
		key(KEY_5);
		assertEquals(15, GameWorld.screenId);
		// Confirm keeps screen 15 and opens the next page where the first one stopped.
		assertEquals(firstPageEnd, field("dialogStart"));
		// At most five more presses, so a page loop that never ends fails the assertion below.
		for (int i = 0; i < 5 && GameWorld.screenId == 15; i++) {
			key(KEY_5);
		}
		assertEquals("after the last page the scene goes on to its choice", 18, GameWorld.screenId);
	}

	@Test
	public void aStageChangeRestoresTheSavedActorsOnTheWayBackAndANewStartDoesNot() {
		// the player's record is flagged to be kept across stage changes (bits 0x14)
		GameWorld.player.posX = 300 << 8;
		// The player's x is 300 pixels here; leaving for stage 1 and coming back must give 300
		// again.
		GameWorld.enterLevel(1, 0, 0, 0, false);
		// Screen 3 runs while the new stage loads, then play resumes at 4.
		waitFor(3);
		waitFor(4);
		assertEquals(1, GameWorld.stage);
		assertEquals("at the entry point", GameDataLoader.actorData[GameDataLoader.actorOffsets[0] + 8], GameWorld.player.posX >> 8);
		GameWorld.enterLevel(0, 0, 0, 0, false);
		waitFor(3);
		waitFor(4);
		assertEquals(0, GameWorld.stage);
		assertEquals(300, GameWorld.player.posX >> 8);

		// The taps and confirms go through the menus and screen 2 back into play, this time as a
		// fresh start.
		app.touch(20, 340);
		app.touch(300, 230);
		key(KEY_5);
		waitFor(2);
		key(KEY_5);
		key(KEY_5);
		waitFor(4);
		assertEquals("a stage started from level select is a new run",
				GameDataLoader.actorData[GameDataLoader.actorOffsets[0] + 8], GameWorld.player.posX >> 8);
	}

	/** Draws the windows until the slot holds the given type, at most 30 times. */
	static void drawWindowsUntil(int slot, int type) {
		// A spare 640x360 image, since only the slot's state matters here.
		Graphics g = Image.create(640, 360).getGraphics();
		// Each drawEffects call advances the window animations; 30 calls bound the wait.
		for (int i = 0; i < 30 && ScreenTransition.effectSlots[slot][0] != type; i++) {
			ScreenTransition.drawEffects(g);
		}
		assertEquals(type, ScreenTransition.effectSlots[slot][0]);
	}

	@Test
	public void aShrinkOpenedWindowClosesAFlashOpensInTheFreedSlotAndAFadeTakesItsColour() {
		int slot = ScreenTransition.addEffect(100, 100, 132, 60, ScreenTransition.FX_SHRINK, ScreenTransition.defaultStyle, 3);
		// A shrink-opened window reads FX_BOX once it is fully open.
		drawWindowsUntil(slot, ScreenTransition.FX_BOX);
		// Closing frees the slot, which reads type 0 once the close has played.
		ScreenTransition.restoreEffect(slot);
		drawWindowsUntil(slot, 0);
		// addEffect hands back the slot just freed.
		assertEquals(slot, ScreenTransition.addEffect(100, 100, 132, 60, ScreenTransition.FX_FLASH, ScreenTransition.defaultStyle, 3));
		drawWindowsUntil(slot, ScreenTransition.FX_BOX);
		ScreenTransition.resetEffects();

		// A red fade of type TYPE_RIGHT over 700; its layer timers go into activeLayers so render
		// draws it.
		ScreenTransition.startFade(ScreenTransition.TYPE_RIGHT, 0xFF0000, 700);
		ScreenTransition.activeLayers = ScreenTransition.getLayerTimers();
		Image img = Image.create(640, 360);
		ScreenTransition.render(img.getGraphics());
		ScreenTransition.clearLayerTimers();
		int pixel = img.getBitmap().getPixel(320, 180);
		// After one render the centre pixel already has strong red and little green.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 50);
	}

	/**
	 * Reads a static GameWorld field by name, private or not, and turns a missing field into an
	 * IllegalStateException.
	 */
	static Object field(String name) {
		try {
			java.lang.reflect.Field field = GameWorld.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
