/*
 * Checks that VideoReceiver, on a connectivity broadcast, resumes paused downloads 40 seconds
 * later, each only when the active network suits it. Both items are paused with status 2 before
 * each test; one has no network name and the other has "WIFI". On Wi-Fi both resume, on a mobile
 * network only the unbound one does, and with no active network neither does.
 */
package com.drararo.advideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drararo.advideo.download.AdItem;
import com.drararo.advideo.download.AdManager;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The manifest's VideoReceiver on a connectivity change; a resumed item has status 1. */
@RunWith(RobolectricTestRunner.class)
public class VideoReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private final AdItem anyNetwork = new AdItem(null, 100);

	private final AdItem wifiOnly = new AdItem("WIFI", 100);

	@Before
	public void twoPausedDownloads() {
		AdManager manager = AdManager.getInstance(app);
		// Cleared so that only the two items below are listed.
		manager.getTasks().clear();
		manager.getTasks().add(anyNetwork);
		manager.getTasks().add(wifiOnly);
		// Status 2 marks both items as paused.
		manager.report(anyNetwork, 10, 2);
		manager.report(wifiOnly, 10, 2);
	}

	private static NetworkInfo network(int type, String name) {
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED);
		// newInstance takes no type name, so the name is written into the field that getTypeName
		// returns.
		ReflectionHelpers.setField(network, "mTypeName", name);
		return network;
	}

	private void connect(NetworkInfo network) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast reaches the receiver only when the main looper runs.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void onWifiEveryDownloadResumesFortySecondsLater() {
		connect(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
		// At 39 seconds nothing has resumed yet.
		ShadowLooper.idleMainLooper(39, TimeUnit.SECONDS);
		assertEquals(2, anyNetwork.getStatus());
		// The 40th second runs the delayed resume.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(1, anyNetwork.getStatus());
		assertEquals(1, wifiOnly.getStatus());
	}

	@Test
	public void onAnotherNetworkOnlyDownloadsNotBoundToWifiResume() {
		connect(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		assertEquals(1, anyNetwork.getStatus());
		assertEquals(2, wifiOnly.getStatus());
	}

	@Test
	public void withoutNetworkNothingResumes() {
		// null leaves no active network.
		connect(null);
		ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
		assertEquals(2, anyNetwork.getStatus());
		assertEquals(2, wifiOnly.getStatus());
	}
}
