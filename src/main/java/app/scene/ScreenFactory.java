package app.scene;

import game.GameWorld;

/**
 * 按场景号构造对应的 Screen 实例。
 */
public final class ScreenFactory {

	/**
	 * Unlisted ids return GameWorld.instance, or null when nothing is cached, so callers must
	 * handle null. Ids 2, 8, 9, 10 and 21 map to the menu, exit, help, about and settings screens.
	 */
	public static Screen create(byte sceneId, Screen callerScreen) {
		Screen screen = null;
		switch (sceneId) {
		default:
			if (GameWorld.instance != null) {
				screen = GameWorld.instance;
			}
			break;

		case 0:
			screen = new MenuScreen();
			break;

		case 2:
			screen = new MainMenuScreen();
			break;

		case 3:
			screen = new LoadingScreen();
			break;

		case 24:
			screen = new LevelResultScreen();
			break;

		case 22:
			screen = new ResumeScreen();
			break;

		case 25:
			screen = new RankingScreen();
			break;

		case 6:
			screen = new EndingScreen();
			break;

		case 31:
			screen = new LevelSelectScreen();
			break;

		case 21:
			screen = new SettingsScreen();
			break;

		case 10:
			screen = new AboutScreen();
			break;

		case 9:
			screen = new HelpScreen();
			break;

		case 8:
			screen = new ExitConfirmScreen();
			break;

		case 27:
			screen = new StoryScreen();
			break;
		}
		return screen;
	}
}
