/*
 * Lets the player pick one of the unlocked levels, 0 to GameWorld.maxLevel, on a map. onEnter
 * loads the images and resource group 2, then starts the selection at GameWorld.stage. update
 * moves the selection with wrap-around, and on confirm it sets the stage and loads it. render
 * places icons, the marker and an animated sprite using levelPositions. onExit unloads group 2 and
 * the arrows.
 */
package app.scene;

import game.GameUtil;
import game.GameWorld;
import app.input.KeyReplay;
import app.save.SaveManager;
import game.ui.MenuStrings;
import com.engine.ui.AssetLoader;
import com.engine.sprite.Sprite;
import com.engine.sprite.anim.Hud;
import com.engine.sprite.anim.ResourceReader;
import app.display.Image;
import app.display.Graphics;

/**
 * 关卡选择画面：背景图 + 选中项标记 + 关卡地图元素（图/文字）。
 */
public final class LevelSelectScreen implements Screen {

	/**
	 * These are static, unlike the other images, but onEnter reloads them and onExit clears them
	 * on every visit.
	 */
	private static Image leftArrow, rightArrow;     // a_left/a_right 翻页箭头
	private Image background;                        // 关卡选择背景
	private Image[] levelImages;                     // 每个已开放关卡的图标
	private Image selectMarker;                      // "select" 光标高亮
	private Hud sprite;                                // 选中关卡上方的动画

	/**
	 * The array holds flat (x, y) pairs: level i sits at levelPositions[2*i] and
	 * levelPositions[2*i+1]. There are 16 pairs, so indexes 0 to 15 are valid. For example, level
	 * 2 is at (160, 73).
	 */
	private int[] levelPositions; // 每关的(x,y) 地图坐标
	private int selected; // 当前选中关卡

	public LevelSelectScreen() {
		levelPositions = (new int[] {
				94, 71, 130, 80, 160, 73, 197, 79, 243, 95, 252, 143, 290, 144, 339, 133, 373, 154, 367,
				193, 404, 206, 446, 214, 514, 204, 505, 259, 427, 264, 372, 266
		});
	}

	@Override
	public final void render(Graphics g) {
		g.drawImage(background, 320, 180, 3);
		GameWorld.drawGouIcon(g);
		GameWorld.drawChaIcon(g);
		// 暂时切换到资源精灵表绘制动画，之后恢复
		Sprite savedSprites[] = ResourceReader.activeSprites;
		ResourceReader.activeSprites = AssetLoader.sprites;
		sprite.draw(g);
		// Position is set after drawing, so after a selection change the sprite is drawn one frame
		// at its old place. Its y is 10 above the level, e.g. 61 for level 0.
		sprite.update();
		sprite.setPosition(levelPositions[selected * 2], levelPositions[selected * 2 + 1] - 10);
		ResourceReader.activeSprites = savedSprites;
		// One icon is drawn per unlocked level, matching the count onEnter loaded; maxLevel must
		// not grow while this screen is shown.
		for (int i = 0; i < GameWorld.maxLevel + 1; i++) {
			g.drawImage(levelImages[i], levelPositions[i * 2], levelPositions[i * 2 + 1], 3);
		}

		g.drawImage(selectMarker, levelPositions[selected * 2], levelPositions[selected * 2 + 1],
				3);
		GameWorld.textRenderer.drawText(g, MenuStrings.chapterTitles[selected], 320, 310, 3,
				0, -1, (byte) 0);
		GameWorld.textRenderer.drawText(g, "\u5173\u5361:", 300, 332, 20, 0, -1, (byte) 0);
		// The shown number is 1-based: selected 0 prints 1.
		GameWorld.textRenderer.drawText(g, String.valueOf(selected + 1), 360, 332, 20, 0,
				-1, (byte) 0);
		g.drawImage(leftArrow, 220, 342, 3);
		g.drawImage(rightArrow, 420, 342, 3);
	}

	@Override
	public final void update() {
		// The back key saves before returning to screen 2, then skips the rest of the frame.
		if (KeyReplay.isPressed(8192)) {
			SaveManager.save("KINGOFHADES_GAME", 1);
			GameWorld.switchScreen(2);
			return;
		}
		// Pressing or holding steps once per frame, with wrap-around: with maxLevel 3, left from 0
		// goes to 3 and right from 3 goes to 0.
		if (KeyReplay.isPressed(1) || KeyReplay.isHeld(1)) {
			selected--;
			if (selected < 0) selected = GameWorld.maxLevel;
			KeyReplay.reset();
		}
		else if (KeyReplay.isPressed(2) || KeyReplay.isHeld(2)) {
			selected++;
			if (selected > GameWorld.maxLevel) selected = 0;
			KeyReplay.reset();
		}
		// Confirm resets startMode and progress to 0 so the chosen level starts fresh. Caches are
		// cleared before loadStage runs.
		if (KeyReplay.isPressed(20480)) {
			GameWorld.clearActorCaches();
			GameWorld.startMode = 0;
			GameWorld.progress = 0;
			GameWorld.stage = selected;
			GameWorld.loadStage(GameWorld.stage);
			SaveManager.save("KINGOFHADES_GAME", 1);
		}
	}

	@Override
	public final void onExit() {
		AssetLoader.unload(new int[] {
			2
		});
		rightArrow = null;
		leftArrow = null;
	}

	@Override
	public final void onEnter() {
		background = GameUtil.loadPng("levelSelect");
		int levelCount = GameWorld.maxLevel + 1;
		levelImages = new Image[levelCount];
		for (int k = 0; k < levelCount; k++) {
			levelImages[k] = GameUtil.loadPng("opened");
		}

		AssetLoader.loadResources(new int[] {
			2
		});
		sprite = new Hud(AssetLoader.animations[2]);
		sprite.setFrame(1);
		selectMarker = GameUtil.loadPng("select");
		selected = GameWorld.stage;
		leftArrow = GameUtil.loadPng("a_left");
		rightArrow = GameUtil.loadPng("a_right");
	}
}
