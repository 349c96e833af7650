/*
 * Shows the story image behind a wipe and waits for confirm, or key 16384 once bonusUnlocked, to
 * go to screen 31. onEnter loads the image, and starts the wipe only when loading gives a non-null
 * image. render also guards the draw against null. onExit clears the actor caches.
 */
package app.scene;

import game.GameUtil;
import game.GameWorld;
import app.effect.ScreenTransition;
import app.input.KeyReplay;
import app.display.Image;
import app.display.Graphics;

/**
 * 剧情画面：显示剧情图并滚动展示，确认后进入关卡选择。
 */
public final class StoryScreen implements Screen {

	private Image background;              // 剧情图
	private String[] lines;                  // 剧情字幕

	@Override
	public final void render(Graphics g) {
		GameWorld.drawBackground(g, 0);
		if (background != null) {
			g.drawImage(background, 0, 0, 20);
			Image image = background;
			int bounds[] = new int[5];
			bounds[2] = image.getHeight();
			bounds[3] = image.getWidth() - 3;
		}
		ScreenTransition.render(g);
	}

	@Override
	public final void update() {
		if (KeyReplay.isPressed(20480)) {
			GameWorld.switchScreen(31);
		}
		else if (GameWorld.bonusUnlocked && KeyReplay.isPressed(16384)) {
			GameWorld.switchScreen(31);
		}
	}

	@Override
	public final void onExit() {
		background = null;
		lines = null;
		GameWorld.clearActorCaches();
	}

	@Override
	public final void onEnter() {
		background = GameUtil.loadPng("story");
		if (background != null) {
			// The wipe spans the full 640 width and the image's own height, with 16 as its step
			// argument.
			ScreenTransition.startWipe(0, 0, 640, background
					.getHeight(), 16, false);
			ScreenTransition.setWipeDirection((byte) 0);
		}
	}
}
