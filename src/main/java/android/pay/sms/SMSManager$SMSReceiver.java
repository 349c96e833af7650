/*
 * Handles the broadcast sent after a payment SMS goes out: the send result code chosen by the
 * sender's pending intent is turned into a PayNotifier state (1 on success, 2 on each listed
 * failure) and a message.
 */
package android.pay.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.pay.PayNotifier;
import android.telephony.SmsManager;

/**
 * 短信发送结果消息接收器.
 */
public class SMSManager$SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// 获得短信发送后的返回值
			int resultCode = getResultCode();
			
			if (action.equals(SMSManager.ACTION_SENT)) {
				// Result codes not listed here leave the state unchanged and show no message.
				switch (resultCode) {
				// 支付成功，点击取消返回游戏
				case Activity.RESULT_OK:
					PayNotifier.setState((byte) 1);
					PayNotifier.showMessage("付费成功,点击取消返回游戏",
							(byte) 4);
					break;
				// 短信发送失败，发生一般性错误
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					PayNotifier.setState((byte) 2);
					PayNotifier.showMessage("短信发送失败,发生一般性错误,点击取消返回",
							(byte) 4);
					break;
	
				// 短信发送失败，无线电关闭
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				// 短信发送PDU出现问题
				case SmsManager.RESULT_ERROR_NULL_PDU:
					// Radio-off and null-PDU failures share one message that gives no cause.
					PayNotifier.setState((byte) 2);
					PayNotifier.showMessage("短信发送失败,点击取消返回",
							(byte) 4);
					break;
	
				// 短信发送失败，无服务
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					PayNotifier.setState((byte) 2);
					PayNotifier.showMessage("短信发送失败,无服务,点击取消返回",
							(byte) 4);
					break;
				}
			} else if (action.equals(SMSManager.ACTION_DELIVERED)) {
				// 无需处理
			}
		}

}
