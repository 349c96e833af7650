package app.scene;

import game.GameWorld;
import com.engine.audio.SoundManager;
import app.display.Graphics;

/**
 * On its first update this screen turns both sound flags on and switches to
 * screen 2. It draws nothing.
 */
public final class ResumeScreen implements Screen {

    @Override
    public final void onEnter() { }

    @Override
    public final void onExit() { }

    /**
     * Runs on the first update after entry, since it switches to screen 2 at once.
     */
    @Override
    public final void update() {
        // Turn both sound flags on before switching to screen 2.
        SoundManager.musicEnabled = true;
        SoundManager.soundEnabled = true;
        GameWorld.switchScreen(2);
    }

    /**
     * Nothing is drawn because the screen is left on its first update.
     */
    @Override
    public final void render(Graphics g) {
    }
}
