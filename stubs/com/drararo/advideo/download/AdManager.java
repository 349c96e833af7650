package com.drararo.advideo.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video-ad SDK's download manager: one shared instance holding the tasks and
 * the listeners. There is no network; {@link #report} is how a download's progress arrives.
 */
public class AdManager {

	private static AdManager instance;

	private final List<AdItem> tasks = new ArrayList<AdItem>();

	private final List<AdListener> listeners = new ArrayList<AdListener>();

	public static AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/** The instance, or null when none has been made. */
	public static AdManager peekInstance() {
		return instance;
	}

	/** The tasks, as the manager holds them. */
	public List getTasks() {
		return tasks;
	}

	public void addListener(AdListener listener) {
		listeners.add(listener);
	}

	public void removeListener(AdListener listener) {
		listeners.remove(listener);
	}

	/** Sets a task's downloaded size and status and tells the listeners. */
	public void report(AdItem adItem, int downloadedSize, int status) {
		boolean statusChanged = adItem.status != status;
		adItem.downloadedSize = downloadedSize;
		adItem.status = status;
		for (AdListener listener : new ArrayList<AdListener>(listeners)) {
			if (statusChanged) {
				listener.onStatusChanged(adItem, status);
			}
			listener.onProgressChanged(adItem, downloadedSize);
		}
	}
}
