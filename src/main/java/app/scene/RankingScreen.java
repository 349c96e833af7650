/*
 * Lists the best score of each level. onEnter loads the background and reloads the save so that
 * bestScores is current. render draws the headings and 16 rows, and the back key returns to screen
 * 2.
 */
package app.scene;

import game.GameUtil;
import game.GameWorld;
import app.input.KeyReplay;
import app.save.SaveManager;
import game.ui.UiStyle;
import app.display.Image;
import app.display.Graphics;

/**
 * 排行榜：列出 16 关 + 最高分。
 */
public final class RankingScreen implements Screen {

	private static Image background;

	@Override
	public final void render(Graphics g) {
		g.drawImage(background, 320, 180, 3);
		GameWorld.textRenderer.drawText(g, "\u6392\u884C\u699C", 320, 10, 3,
				0, -1, (byte) 0);
		GameWorld.textRenderer.drawText(g, "\u5173\u5361:", 160, 30, 3, 0,
				-1, (byte) 0);
		GameWorld.textRenderer.drawText(g, "\u9AD8\u5206", 480, 30, 3, 0,
				-1, (byte) 0);
		// k runs from 1 to 16 as the shown level number, while bestScores is read at k - 1. Row y
		// is lineHeight * k + 50; with lineHeight 18, row 1 is at 68.
		for (int k = 1; k <= 16; k++) {
			int lineHeight = UiStyle.lineHeight;
			g.setColor(0);
			g.drawString(String.valueOf(k), 160, lineHeight * k + 50, 3);
			g.drawString(String.valueOf(GameWorld.bestScores[k - 1]), 480,
					lineHeight * k + 50, 3);
		}

		GameWorld.drawChaIcon(g);
	}

	@Override
	public final void update() {
		if (KeyReplay.isPressed(8192)) GameWorld.switchScreen(2);
	}

	@Override
	public final void onExit() { background = null; }

	@Override
	public final void onEnter() {
		background = GameUtil.loadPng("bg");
		SaveManager.load("KINGOFHADES_GAME", 1);
	}
}
