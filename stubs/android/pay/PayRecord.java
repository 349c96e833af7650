package android.pay;

/**
 * Stand-in for the SMS billing SDK's PayRecord: the game only creates it, and it answers unpaid like
 * {@link PayDialog}.
 */
public class PayRecord extends PayDialog {
}
