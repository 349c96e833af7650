/*
 * Shows the ending screen. onEnter loads the bg image, and it must run before render, which draws
 * that image with text and the cha icon. Any key press in update switches to screen 2. onExit
 * drops the image, and the next onEnter loads it again.
 */
package app.scene;

import game.GameUtil;
import game.GameWorld;
import app.input.KeyReplay;
import app.display.Image;
import app.display.Graphics;

/**
 * 通关结局画面：显示「恭喜完成涂鸦世界的冒险!」，任意键返回标题。
 */
public final class EndingScreen implements Screen {

	private Image background;

	@Override
	public final void render(Graphics g) {
		g.drawImage(background, 320, 180, 3);
		GameWorld.textRenderer.drawText(g,
				"\u606D\u559C\u5B8C\u6210\u6D82\u9E26\u4E16\u754C\u7684\u5192\u9669!", 320, 180,
				3, 0, -1, (byte) 0);
		GameWorld.drawChaIcon(g);
	}

	@Override
	public final void update() {
		if (KeyReplay.hasPressed()) {
			GameWorld.switchScreen(2);
		}
	}

	@Override
	public final void onExit() {
		background = null;
	}

	@Override
	public final void onEnter() {
		background = GameUtil.loadPng("bg");
	}
}
