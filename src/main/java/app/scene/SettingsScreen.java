/*
 * Turns music and sound on or off together. onEnter loads the background, resource group 0 and the
 * cursor, then sets a two-item choice state. update moves the choice, toggles both flags on
 * confirm, and on back returns using previousScreenId, which the caller sets before entry. onExit
 * unloads group 0.
 */
package app.scene;

import game.GameUtil;
import game.GameWorld;
import app.input.KeyReplay;
import com.engine.ui.AssetLoader;
import com.engine.audio.SoundManager;
import com.engine.sprite.anim.Hud;
import app.display.Image;
import app.display.Graphics;

/**
 * 设置屏：音乐开/关。
 */
public final class SettingsScreen implements Screen {

	public static int cursorY = 100; // 光标当前 Y

	public static int selected; // 当前选项 0~1

	/**
	 * Created in onEnter and cleared in onExit, so update must only run between them.
	 */
	private static Hud cursor;

	public static final int cursorPositions[] = {
			110, 190
	};

	public static int cursorX = 200; // 固定 X

	private Image background; // 背景

	@Override
	public final void render(Graphics g) {
		GameWorld.drawBackground(g, 0);
		g.drawImage(background, 320, 180, 3);
		GameWorld.textRenderer.drawText(g, "\u8BBE\u7F6E", 320, 90,
				3, 0, -1, (byte) 0);
		GameWorld.textRenderer.drawText(g, "\u97F3\u4E50", 160, 180, 3,
				0, -1, (byte) 0);
		if (SoundManager.musicEnabled)
			GameWorld.textRenderer.drawText(g, "\u5F00", 480, 180, 3, 0,
					-1, (byte) 0);
		else
			GameWorld.textRenderer.drawText(g, "\u5173", 480, 180, 3, 0,
					-1, (byte) 0);
		GameWorld.drawChaIcon(g);
	}

	@Override
	public final void update() {
		// The result indexes cursorPositions, which has two entries, so cycleChoice must return 0
		// or 1 here.
		int choice = GameWorld.cycleChoice(selected);
		selected = choice;
		cursorY = cursorPositions[choice];
		if (KeyReplay.isPressed(3)) {
			cursor.setPosition(cursorX, cursorY);
			cursor.setFrame(0);
			cursor.setFlag(8);
		}
		if (KeyReplay.isPressed(20480)) {
			// Both flags are set from soundEnabled alone, so after any confirm they are equal.
			// Turning sound on also plays sound 1.
			if (SoundManager.soundEnabled) {
				SoundManager.musicEnabled = SoundManager.soundEnabled = false;
			}
			else {
				SoundManager.musicEnabled = SoundManager.soundEnabled = true;
				SoundManager.playSound(1, 1);
			}
		}
		else if (KeyReplay.isPressed(8192))
		{
			// Back goes to scene 7 when coming from it. From scene 0 it goes straight to the main
			// menu. Otherwise previousScreenId and screenId are swapped before returning to scene
			// 2.
			if (GameWorld.previousScreenId == 7) {
				GameWorld.switchScreen(7);
				return;
			}
			if (GameWorld.previousScreenId == 0) {
				GameWorld.switchScreen(2);
				return;
			}
			// Swap example: previousScreenId 5 with screenId 21 becomes previousScreenId 21 and
			// screenId 5 before switching to 2.
			int previousId = GameWorld.previousScreenId;
			GameWorld.previousScreenId = GameWorld.screenId;
			GameWorld.screenId = previousId;
			GameWorld.switchScreen(2);
		}
		KeyReplay.reset();
	}

	@Override
	public final void onExit() {
		background = null;
		cursor = null;
		AssetLoader.unload(new int[1]);
	}

	@Override
	public final void onEnter() {
		// Sound 4 is stopped on entry; the main menu starts it while music is enabled.
		SoundManager.stopEffect(4);
		background = GameUtil.loadPng("bg");
		AssetLoader.loadResources(new int[1]);
		cursor = new Hud(AssetLoader.animations[0]);
		cursor.setFrame(0);
		cursor.setFlag(8);
		cursor.setPosition(cursorX, cursorY);
		cursor.update();

		// setDialogState receives 2 and this array's length.
		GameWorld.choiceTexts = (new String[] {
				"yes", "no"
		});

		GameWorld.setDialogState((byte) 2,
				(byte) GameWorld.choiceTexts.length);
	}
}
