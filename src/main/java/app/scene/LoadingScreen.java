package app.scene;

import game.GameWorld;
import game.ui.MenuStrings;
import app.effect.ScreenTransition;
import app.display.Graphics;
import com.engine.audio.SoundManager;
import com.mr.doodle.momark.Doodle_MoMark;

/**
 * The loading screen.
 *
 * Starts a LoadingThread that loads the scene data in the background while
 * animated loading text is drawn. Once the loader has reached step 100 and at
 * least 100 updates have passed, the next scene is entered.
 */
public final class LoadingScreen implements Screen {

    /** Updates counted since entering the screen. */
    private int tickCount;

    /** Animation phase counter driving the loading dots. */
    static int frameTick = 0;

    /** Progress counter (0..100) advanced by the background loader. */
    int loadStep;

    private String[] hints;

    private int baseY;

    @Override
    public final void onEnter() {
        loadStep = 0;
        tickCount = 0;
        baseY = 330;

        // Stops sound effect 4 before loading starts.
        SoundManager.stopEffect(4);

        // Kick off the background data loader.
        new LoadingThread(this).start();

        // Uses the smaller transition size only when both screen dimensions are at most 600.
        if (Doodle_MoMark.screenWidth <= 600 && Doodle_MoMark.screenHeight <= 600) {
            GameWorld.transition.setWidth(400);
            GameWorld.transition.setHeight(200);
        } else {
            GameWorld.transition.setWidth(480);
            GameWorld.transition.setHeight(320);
        }
        GameWorld.transition.start();
        GameWorld.overlayTransition.start();
    }

    @Override
    public final void onExit() {
        ScreenTransition.resetEffects();
        hints = null;
    }

    @Override
    public final void update() {
        tickCount++;

        // Both conditions are required, so the screen shows for at least 100 updates even when
        // loading finishes sooner. After that it waits for the transition to stop or finish.
        if (tickCount >= 100 && loadStep >= 100) {
            if (GameWorld.transition == null
                    || !GameWorld.transition.isRunning()) {
                tickCount = 0;
                GameWorld.updateMenuState();
            } else if (GameWorld.transition.isFinished()) {
                tickCount = 0;
                GameWorld.updateMenuState();
            }
        }
    }

    @Override
    public final void render(Graphics g) {
        GameWorld.drawBackground(g, 0xFFFFFF);
        GameWorld.textRenderer.drawText(g,
                MenuStrings.chapterTitles[GameWorld.stage],
                320, 340, 33, 0, -1, (byte)0);
        GameWorld.textRenderer.drawText(g,
                String.valueOf(GameWorld.stage % 4 + 1),
                320, 360, 33, 0, -1, (byte)0);

        // frameTick is static and advanced in render, taking values 1 to 10. The first string
        // shows for 7, 8 and 9, the second for 4, 5, 6 and 10, and the third for 1, 2 and 3.
        frameTick++;
        g.setColor(0);
        if (frameTick % 7 == 0 || frameTick % 8 == 0 || frameTick % 9 == 0) {
            g.drawString("\u52a0\u8f7d\u4e2d\u3002\u3002\u3002 ", 420, 340, 20);
        } else if (frameTick % 4 == 0 || frameTick % 5 == 0 || frameTick % 6 == 0) {
            g.drawString("\u52a0\u8f7d\u4e2d\u3002\u3002 ", 420, 340, 20);
        } else {
            g.drawString("\u52a0\u8f7d\u4e2d\u3002 ", 420, 340, 20);
        }
        if (frameTick >= 10) {
            frameTick = 0;
        }
    }
}
