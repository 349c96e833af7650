package com.drararo.advideo.download;

/**
 * Stand-in for the video-ad SDK's download listener (the ad service is not part of this
 * project).
 */
public interface AdListener {

	void onProgressChanged(AdItem adItem, long progress);

	void onStatusChanged(AdItem adItem, int status);
}
