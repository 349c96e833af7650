package game;

import app.display.DisplayManager;
import com.mr.doodle.momark.DoodleHost;
import app.input.KeyReplay;

public class GameScreen extends DoodleHost {

	public static GameWorld world;

	public static GameScreen instance = null;

	public GameScreen() {
		instance = this;
	}

	@Override
	public final void startApp() {
		// The world is created once; later starts reuse it.
		if (world == null) {
			world = new GameWorld();
		}

		DisplayManager.getInstance(instance).setCurrent(world);

		KeyReplay.reset();
	}

	@Override
	public final void pauseApp() {
		if (world != null) {
			world.onHide();
		}
	}

	@Override
	public final void destroyApp(boolean unloadAll) {
		// Clearing world makes the next startApp build a fresh world.
		instance.notifyDestroyed();
		instance = null;
		world = null;
	}
}
