package android.pay;

/**
 * Stand-in for the SMS billing SDK's PayBlock: the game only creates it, and it answers unpaid like
 * {@link PayDialog}.
 */
public class PayBlock extends PayDialog {
}
