/*
 * Callback interface that reports an ad's progress, its load and its close.
 */
package com.drararo.advideo;

public interface AdsCallback {
	
	void onProgress(int progress);
	
	void onLoad();
	
	void onClose();
	
}
