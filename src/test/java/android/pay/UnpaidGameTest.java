/*
 * Runs the whole app under Robolectric without a payment. It checks that the pay dialog is
 * installed and that the screen with id 2 is left after a tap and key 5, and that nothing is
 * purchased or stored. It then writes the purchase record itself and starts a second app, which
 * must read purchased back. The record must outlive app.stop for the second start to see it.
 */
package android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.pay.text.PayStore;
import android.view.KeyEvent;

import com.mr.doodle.momark.AppDriver;

import game.GameWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game on the billing stand-in: it plays unpaid and reads its purchase record at start. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp-land-mdpi", shadows = AppDriver.FrameSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnpaidGameTest {

	@Test
	public void theGamePlaysUnpaidAndReadsItsPurchaseRecordAtTheNextStart() {
		AppDriver app = new AppDriver();
		try {
			// Thirty frames let the app reach screen 2, where the dialog is already set.
			app.frames(30);
			assertTrue(GameWorld.payDialog instanceof PayDialog);
			assertEquals(2, GameWorld.screenId);
			// taps and keys pass the hidden dialog: the menu starts the game
			app.touch(100, 300);
			app.key(KeyEvent.KEYCODE_5);
			app.frames(10);
			assertNotEquals(2, GameWorld.screenId);
			assertFalse(GameWorld.purchased);
			assertFalse(PayStore.exists("Doodle_GBox_PayData"));
			// a purchase the SDK stored (here the test's own call) is read back at the next start
			PayStore store = PayStore.getInstance();
			store.openWrite("Doodle_GBox_PayData");
			store.writeBoolean(true);
			store.closeWrite();
		} finally {
			// stop runs in finally, so it happens even when an assertion fails.
			app.stop();
		}
		AppDriver again = new AppDriver();
		try {
			// Two frames are enough for the new start to read the stored record.
			again.frames(2);
			assertTrue(GameWorld.purchased);
		} finally {
			again.stop();
		}
	}
}
