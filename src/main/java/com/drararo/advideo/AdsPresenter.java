/*
 * Keeps the ad list in step with the download manager. refresh rebuilds one row per manager task
 * and maps each item to its row, and update rewrites a single row from its item. An item without a
 * row is skipped until the next refresh. buildLayout must run before refresh or destroy, since
 * both clear root.
 */
package com.drararo.advideo;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararo.advideo.download.AdItem;
import com.drararo.advideo.download.AdManager;

import java.util.HashMap;
import java.util.List;

/**
 * Fills the ad list: one row per download of the manager, a progress bar and a text with the
 * percentage and the status.
 */
class AdsPresenter {

	private final VideoAdsListActivity activity;

	private LinearLayout root;

	private AdsListView listView;

	/**
	 * Cleared and refilled with the rows on every refresh, so it always matches what is on screen.
	 */
	private final HashMap<AdItem, LinearLayout> rows = new HashMap<AdItem, LinearLayout>();

	AdsPresenter(VideoAdsListActivity activity) {
		this.activity = activity;
	}

	/** The root of the rows; a click on it finishes the activity. */
	LinearLayout buildLayout() {
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setOnClickListener(activity);
		return root;
	}

	void setListView(AdsListView listView) {
		this.listView = listView;
	}

	void start() {
		refresh();
	}

	/** Lists again: the listener is off while the activity is stopped. */
	void resume() {
		refresh();
	}

	void pause() {
	}

	void destroy() {
		rows.clear();
		root.removeAllViews();
		listView = null;
	}

	/** One row per task of the manager. */
	void refresh() {
		rows.clear();
		root.removeAllViews();
		for (AdItem adItem : (List<AdItem>) AdManager.getInstance(activity).getTasks()) {
			LinearLayout row = new LinearLayout(activity);
			ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
			bar.setMax(100);
			// Width 0 with weight 1 gives the bar all the row width that the text does not take.
			row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(new TextView(activity));
			root.addView(row);
			rows.put(adItem, row);
			update(adItem);
		}
	}

	/** Shows the item's progress and status in its row. */
	void update(AdItem adItem) {
		LinearLayout row = rows.get(adItem);
		if (row == null) {
			return;
		}
		// Whole-number percent, rounded down: 350 of 1000 gives 350 * 100 / 1000 = 35, and
		// multiplying first keeps small fractions from becoming 0.
		int progress = adItem.getDownloadedSize() * 100 / adItem.getTotalSize();
		((ProgressBar) row.getChildAt(0)).setProgress(progress);
		((TextView) row.getChildAt(1)).setText(progress + "%  " + adItem.getStatus());
	}
}
