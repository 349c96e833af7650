package android.pay;

/**
 * Stand-in for the SMS billing SDK's notifier: keeps the pay state and the last message that
 * the SMS receiver sets, for reading back.
 */
public class PayNotifier {

	/** 0 = none, 1 = paid, 2 = failed. */
	private static byte state;

	private static String message;

	public static void setState(byte s) {
		state = s;
	}

	public static byte getState() {
		return state;
	}

	public static void showMessage(String text, byte kind) {
		// the kind (always 4 here) chose how the SDK's dialog showed the message
		message = text;
	}

	public static String getMessage() {
		return message;
	}
}
