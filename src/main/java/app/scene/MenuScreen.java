package app.scene;

import game.GameWorld;
import app.display.Image;
import app.display.Graphics;

/**
 * Sets GameWorld.helpShown on entry and switches to screen 22 on the first
 * update. It draws nothing.
 */
public final class MenuScreen implements Screen {

    private Image background;

    private Image overlay;

    private int selected;

    @Override
    public final void onEnter() {
        GameWorld.helpShown = true;
    }

    /**
     * The fields are never set in this class; onExit only resets them.
     */
    @Override
    public final void onExit() {
        background = null;
        overlay = null;
        selected = 0;
    }

    @Override
    public final void update() {

        // Switches on every update, so this screen only passes through to screen 22.
        GameWorld.switchScreen(22);
    }

    @Override
    public final void render(Graphics g) {
    }
}
