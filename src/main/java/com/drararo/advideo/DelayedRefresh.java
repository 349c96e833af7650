/*
 * A Runnable that, when run, rebuilds every row through the activity's presenter, whatever posted
 * it.
 */
package com.drararo.advideo;

/**
 * Posted a moment after the window gains focus: lists the manager's items again.
 */
class DelayedRefresh implements Runnable {

	private final VideoAdsListActivity activity;

	DelayedRefresh(VideoAdsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adsPresenter.refresh();
	}
}
