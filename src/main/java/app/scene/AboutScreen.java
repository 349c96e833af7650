/*
 * Shows the about screen: the background image centered, an icon, a title and wrapped credit text.
 * Pressing key 8192 returns to screen 2.
 */
package app.scene;

import game.GameWorld;
import game.GameUtil;
import game.ui.UiStyle;
import app.display.Image;
import app.display.Graphics;
import app.input.KeyReplay;

/**
 * The "About" screen.
 *
 * Shows a centered title and credit text over the background image.
 */
public final class AboutScreen implements Screen {

    public Image background;

    @Override
    public final void onEnter() {
        // The background is reloaded on every entry and is never released in onExit.
        background = GameUtil.loadPng("bg");
    }

    @Override
    public final void onExit() {
    }

    @Override
    public final void update() {
        if(KeyReplay.isPressed(8192)) {
            GameWorld.switchScreen(2);
        }
    }

    @Override
    public final void render(Graphics g) {
        g.drawImage(background, 320, 180, 3);
        GameWorld.drawChaIcon(g);
        GameWorld.textRenderer.drawText(g, "\u5173\u4e8e",
                320, 20, 3, 0, -1, (byte)0);
        // The credit text is wrapped with 610 as the width argument, the same argument HelpScreen
        // fills with its panel width. The lines are drawn from y 100.
        GameUtil.drawTextList(g,
                GameUtil.wrapText(
                        "\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4|\u7535\u8bdd\uff1a0000-0000000",
                        UiStyle.smallFont, 610),
                320, 100, 0, 0xFFFFFF, 17);
    }
}
