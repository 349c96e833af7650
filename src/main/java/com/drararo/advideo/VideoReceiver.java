/*
 * Broadcast receiver that reacts to a connectivity change by scheduling a ResumeTask 40 seconds
 * later. resumeDownloadTask resumes AdManager's download tasks based on the active network type,
 * using the context saved by onReceive.
 */
package com.drararo.advideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.drararo.advideo.download.AdItem;
import com.drararo.advideo.download.AdManager;

import java.util.List;

public class VideoReceiver extends BroadcastReceiver {
	Context context;

	// On wifi every task is resumed, otherwise only tasks not bound to wifi
	void resumeDownloadTask() {
		Log.debug("--VideoReceiver.java resumeDownloadTask()---------");
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
				.getActiveNetworkInfo();
		// With no active network, nothing is resumed.
		if (activeNetworkInfo != null) {
			AdManager manager = AdManager.peekInstance();
			// Reuses the existing manager if there is one; otherwise it creates one from the saved
			// context.
			List list = (manager == null ? AdManager.getInstance(context) : manager).getTasks();
			if (list.size() != 0) {
				if ("wifi".equalsIgnoreCase(activeNetworkInfo.getTypeName())) {
					for (AdItem adItem : (List<AdItem>) list) {
						adItem.resume();
					}
				} else {
					for (AdItem adItem : (List<AdItem>) list) {
						if (!"wifi".equalsIgnoreCase(adItem.getNetworkType())) {
							adItem.resume();
						}
					}
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Saved for resumeDownloadTask, which runs later and needs it for the system service and
		// the manager.
		this.context = context;
		String action = intent.getAction();
		Log.debug("Videoreceiver action : " + action);
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			// Posted with a 40000 ms delay on a new Handler tied to the receiving thread's looper.
			new Handler().postDelayed(new ResumeTask(this), 40000);

		}

	}
}
