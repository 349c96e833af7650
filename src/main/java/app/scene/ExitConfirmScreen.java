/*
 * Asks whether to quit the game, drawn over a background image that is loaded on entry and
 * released on exit.
 */
package app.scene;

import game.GameWorld;
import game.GameUtil;
import app.display.Image;
import app.display.Graphics;
import app.input.KeyReplay;

/**
 * The exit confirmation dialog.
 *
 * Key 4096 clears GameWorld.running; key 8192 switches to screen 2.
 */
public final class ExitConfirmScreen implements Screen {

    /**
     * Static, so it is shared by every instance. onExit sets it to null.
     */
    private static Image background;

    @Override
    public final void onEnter() {
        background = GameUtil.loadPng("bg");
    }

    @Override
    public final void onExit() {
        background = null;
    }

    @Override
    public final void update() {
        // Key 4096 is checked first, so if both keys are down the game stops instead of returning.
        if(KeyReplay.isPressed(4096)) {
            GameWorld.running = false;
        } else if(KeyReplay.isPressed(8192)) {
            GameWorld.switchScreen(2);
        }
    }

    @Override
    public final void render(Graphics g) {
        g.drawImage(background, 320, 180, 3);
        GameWorld.drawBackground(g, 0xFFFFFF);
        GameWorld.drawChaIcon(g);
        GameWorld.drawGouIcon(g);
        GameWorld.textRenderer.drawText(g, "\u662f\u5426\u9000\u51fa\u6e38\u620f?",
                320, 180, 3, 0, -1, (byte)0);
    }
}
