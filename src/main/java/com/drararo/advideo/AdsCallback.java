package com.drararo.advideo;

/**
 * Ad loading callback: progress as an int, then load and close events.
 */
public interface AdsCallback {
	
	void onProgress(int i);
	
	void onLoad();
	
	void onClose();
	
}
