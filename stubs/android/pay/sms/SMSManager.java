package android.pay.sms;

/**
 * Stand-in for the SMS billing SDK's SMS manager: only the broadcast actions its receiver
 * ({@code SMSManager$SMSReceiver}, a top-level class of the project) answers. It sends nothing.
 */
public class SMSManager {

	public static final String ACTION_SENT = "android.pay.sms.ACTION_SENT";

	public static final String ACTION_DELIVERED = "android.pay.sms.ACTION_DELIVERED";
}
