package com.drararo.advideo.download;

/**
 * Stand-in for the video-ad SDK's download task. It downloads nothing: its sizes and status
 * change only through {@link AdManager#report}. Statuses 3, 4 and 5 end a download; this
 * stand-in uses 1 for downloading.
 */
public class AdItem {

	private final String networkType;

	private final int totalSize;

	int downloadedSize;

	int status;

	/**
	 * @param networkType "wifi" for a task bound to wifi, null for any network
	 * @param totalSize the size in bytes, above 0
	 */
	public AdItem(String networkType, int totalSize) {
		this.networkType = networkType;
		this.totalSize = totalSize;
	}

	public int getStatus() {
		return status;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public String getNetworkType() {
		return networkType;
	}

	/** Marks the task as downloading. */
	public void resume() {
		status = 1;
	}
}
