/*
 * Sends ordered broadcasts with a chosen result code to the app's SMS receiver, then checks the
 * state and message PayNotifier holds. A sent report with RESULT_OK gives state 1. The four listed
 * SmsManager errors give state 2, each with its own message. Delivery reports and other codes
 * leave state 0 and no message. The @Before method puts state and message back before each test.
 */
package android.pay.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.pay.PayNotifier;
import android.telephony.SmsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The manifest's SMSManager$SMSReceiver, reached through ordered broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

	@Before
	public void noStateYet() {
		PayNotifier.setState((byte) 0);
		// A null message clears what an earlier test left, which the last test's assertNull
		// depends on.
		PayNotifier.showMessage(null, (byte) 4);
	}

	private static void send(String action, int resultCode) {
		// The result code is passed as the initial code, so the receiver reads it as its result
		// code.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(action), null, null,
				null, resultCode, null, null);
		// The receiver runs on the main looper, so the looper must run before any assertion.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void sentSmsMarksThePaymentDone() {
		send(SMSManager.ACTION_SENT, Activity.RESULT_OK);
		assertEquals(1, PayNotifier.getState());
		assertEquals("付费成功,点击取消返回游戏", PayNotifier.getMessage());
	}

	@Test
	public void eachListedFailureMarksFailedWithItsMessage() {
		int[] codes = { SmsManager.RESULT_ERROR_GENERIC_FAILURE, SmsManager.RESULT_ERROR_RADIO_OFF,
				SmsManager.RESULT_ERROR_NULL_PDU, SmsManager.RESULT_ERROR_NO_SERVICE };
		String[] messages = { "短信发送失败,发生一般性错误,点击取消返回", "短信发送失败,点击取消返回",
				"短信发送失败,点击取消返回", "短信发送失败,无服务,点击取消返回" };
		for (int i = 0; i < codes.length; i++) {
			// State carries over between loop rounds, so it is reset before each code.
			noStateYet();
			send(SMSManager.ACTION_SENT, codes[i]);
			assertEquals("code " + codes[i], 2, PayNotifier.getState());
			assertEquals(messages[i], PayNotifier.getMessage());
		}
	}

	@Test
	public void deliveryReportsAndUnlistedCodesChangeNothing() {
		send(SMSManager.ACTION_DELIVERED, Activity.RESULT_OK);
		send(SMSManager.ACTION_SENT, Activity.RESULT_CANCELED);
		// An SmsManager error outside the four listed ones is treated like an unlisted code.
		send(SMSManager.ACTION_SENT, SmsManager.RESULT_ERROR_LIMIT_EXCEEDED);
		assertEquals(0, PayNotifier.getState());
		assertNull(PayNotifier.getMessage());
	}
}
