/*
 * A Runnable that, when run, rebuilds every row of the list through the activity's presenter.
 */
package com.drararo.advideo;

/**
 * Posted when an item reports for the first time: lists the manager's items again.
 */
class ProgressTask implements Runnable {

	private final VideoAdsListActivity activity;

	ProgressTask(VideoAdsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adsPresenter.refresh();
	}
}
