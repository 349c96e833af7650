package android.pay.text;

/**
 * Stand-in for the SMS billing SDK's layout set-up: gives its text helper the screen size (the
 * flag, true in the game, is not used here).
 */
public class TextLayout {

	public static void init(int width, int height, boolean flag) {
		Player.screenWidth = width;
		Player.screenHeight = height;
	}
}
