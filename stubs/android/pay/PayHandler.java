package android.pay;

/**
 * Stand-in for the SMS billing SDK's PayHandler: the game only creates it, and it answers unpaid like
 * {@link PayDialog}.
 */
public class PayHandler extends PayDialog {
}
