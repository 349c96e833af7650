package app.scene;

import game.GameUtil;
import game.GameWorld;
import app.input.KeyReplay;
import app.save.SaveManager;
import game.ui.MenuStrings;
import com.engine.ui.AssetLoader;
import com.engine.audio.SoundManager;
import com.engine.sprite.Sprite;
import com.engine.sprite.anim.Hud;
import com.engine.sprite.anim.ResourceReader;
import com.engine.text.TextRenderer;
import app.display.Image;
import app.display.Graphics;

/**
 * 主菜单：六个选项（开始游戏 / 排行榜 / 帮助 / 设置 / 关于 / 退出）。
 */
public final class MainMenuScreen implements Screen {

	private Image background;                 // 主菜单背景
	private Screen subScreen;                   // 选中项进入的子屏

	public static int cursorY = 100; // 光标当前 Y

	public static int selected; // 当前选项 0~5：开始游戏 / 排行榜 / 帮助 / 设置 / 关于 / 退出

	public static Hud cursor;

	/**
	 * Indexed by selected. It holds seven Y values, but the confirm switch only handles choices 0
	 * to 5.
	 */
	public static final int cursorPositions[] = {
			80, 110, 140, 170, 205, 235, 265
	};

	public static int cursorX = 165;

	private static String promptText = "\u6CA1 \u6709 \u5B58 \u6863\u3002"; // 没有存档。

	private static String alertText = "\u65B0\u6E38\u620F\u5C06\u5220\u9664\u5B58\u6863!"; // 新游戏将删除存档!

	public MainMenuScreen() {
		// Resource group 0 must be loaded before animations[0] is read for the cursor.
		AssetLoader.loadResources(new int[1]);
		cursor = new Hud(AssetLoader.animations[0]);
		cursor.setFrame(0);
		cursor.setFlag(8);
		cursor.setPosition(cursorX, cursorY);
		cursor.update();
	}

	@Override
	public final void render(Graphics g) {
		g.drawImage(background, 320, 180, 3);
		// Rows sit at k, k + 80 and k + 160, in two columns at x 360 and 510. For example, if
		// centerLine() returns 20, then k is 120 and the rows are at 120, 200 and 280.
		int i = TextRenderer.centerLine();
		int k = i / 2 + 110;
		GameWorld.textRenderer.drawText(g, "\u5F00\u59CB\u6E38\u620F", 360, k, 3, 0, -1,
				(byte) 0);
		GameWorld.textRenderer.drawText(g, "\u6392\u884C\u699C", 360, k + 60 + 20, 3,
				0, -1, (byte) 0);
		GameWorld.textRenderer.drawText(g, "\u5E2E\u52A9", 360, k + 120 + 40, 3, 0,
				-1, (byte) 0);
		GameWorld.textRenderer.drawText(g, "\u8BBE\u7F6E", 510, k, 3, 0, -1, (byte) 0);
		GameWorld.textRenderer.drawText(g, "\u5173\u4E8E", 510, k + 60 + 20, 3, 0,
				-1, (byte) 0);
		GameWorld.textRenderer.drawText(g, "\u9000\u51FA", 510, k + 120 + 40, 3, 0,
				-1, (byte) 0);
		GameWorld.drawGouIcon(g);
		// The cursor draws from the UI sprite table, which stands in for the current one meanwhile.
		Sprite savedSprites[] = ResourceReader.activeSprites;
		ResourceReader.activeSprites = AssetLoader.sprites;
		cursor.draw(g);
		ResourceReader.activeSprites = savedSprites;
	}

	@Override
	public final void update() {
		if (GameWorld.cancel) {
			GameWorld.cancel = false;
		}
		// cycleChoice's result indexes cursorPositions directly, so it must stay within that array.
		selected = GameWorld.cycleChoice(selected);
		int choice = selected;
		cursorY = cursorPositions[choice];
		if (KeyReplay.isPressed(20480)) {
			switch (choice) {
			default:
				break;

			case 0:
				// Loading the save here fills the state that the level select screen reads. A first
				// game, with nothing saved yet, shows the story before level select.
				if (SaveManager.load("KINGOFHADES_GAME", 1)) {
					GameWorld.switchScreen(31);
				} else {
					GameWorld.switchScreen(27);
				}
				break;

			case 1:
				GameWorld.switchScreen(25);
				break;

			case 2:
				// previousScreenId copies screenId before it is overwritten. SettingsScreen reads
				// this value to decide where the back key returns.
				GameWorld.previousScreenId = GameWorld.screenId;
				GameWorld.screenId = 9;
				// The sub screen is built and entered before switchScreen switches to it.
				subScreen = ScreenFactory.create((byte) 9, this);
				subScreen.onEnter();
				GameWorld.switchScreen(9);
				break;

			case 3:
				GameWorld.previousScreenId = GameWorld.screenId;
				GameWorld.screenId = 21;
				subScreen = ScreenFactory.create((byte) 21, this);
				subScreen.onEnter();
				GameWorld.switchScreen(21);
				break;

			case 4:
				GameWorld.previousScreenId = GameWorld.screenId;
				GameWorld.screenId = 10;
				subScreen = ScreenFactory.create((byte) 10, this);
				subScreen.onEnter();
				GameWorld.switchScreen(10);
				break;

			case 5:
				GameWorld.previousScreenId = GameWorld.screenId;
				GameWorld.screenId = 8;
				subScreen = ScreenFactory.create((byte) 8, this);
				subScreen.onEnter();
				GameWorld.switchScreen(8);
				break;
			}
		}
		if (KeyReplay.isPressed(3)) {
			cursor.setPosition(cursorX, cursorY);
			cursor.setFrame(0);
			cursor.setFlag(8);
		}
		// Key state is cleared every frame, after both key checks.
		KeyReplay.reset();
	}

	@Override
	public final void onExit() {
		background = null;
		AssetLoader.unload(new int[1]);
		// Stops effect 4, the looping track that onEnter starts with playSound(4, -1).
		SoundManager.stopEffect(4);
		cursor = null;
	}

	@Override
	public final void onEnter() {
		background = GameUtil.loadPng("mainMenu");
		GameWorld.choiceTexts = MenuStrings.mainMenuItems;
		// setDialogState receives 6 and the item count of mainMenuItems.
		GameWorld.setDialogState((byte) 6,
				(byte) GameWorld.choiceTexts.length);
		if (SoundManager.musicEnabled) {
			SoundManager.playSound(4, -1);
		}
	}
}
