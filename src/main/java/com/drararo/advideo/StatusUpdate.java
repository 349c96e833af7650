/*
 * A Runnable holding one item that redraws only that item's row when run; the presenter ignores an
 * item that has no row.
 */
package com.drararo.advideo;

import com.drararo.advideo.download.AdItem;

/**
 * Posted when an item's progress or status changed enough: updates its row.
 */
class StatusUpdate implements Runnable {

	private final VideoAdsListActivity activity;

	private final AdItem adItem;

	StatusUpdate(VideoAdsListActivity activity, AdItem adItem) {
		this.activity = activity;
		this.adItem = adItem;
	}

	@Override
	public void run() {
		activity.adsPresenter.update(adItem);
	}
}
