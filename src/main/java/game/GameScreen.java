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
		// The world and its init event are created once; later starts reuse the world and fire
		// only the start event.
		if (world == null) {
			world = new GameWorld();
			GameWorld.initEvent.fire();
		}

		DisplayManager.getInstance(instance).setCurrent(world);
		GameWorld.startEvent.fire();

		KeyReplay.reset();
	}

	@Override
	public final void pauseApp() {
		if (world != null) {
			world.pause();
		}
	}

	@Override
	public final void destroyApp(boolean unloadAll) {
		// Clearing world makes the next startApp build a fresh world and fire init again.
		instance.notifyDestroyed();
		instance = null;
		world = null;
	}
}
