/*
 * Wraps the list's root layout in a scroll view that fills the screen even when the list is short.
 * Back first scrolls to the top, then finishes the activity, so the context must be an Activity.
 */
package com.drararo.advideo;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The scrolling view of the ad list.
 */
class AdsListView extends ScrollView {

	AdsListView(Context context, LinearLayout root) {
		super(context);
		setFillViewport(true);
		addView(root);
	}

	/**
	 * Back: scrolls a scrolled list back to its top, and leaves the activity from the top.
	 */
	void goBack() {
		if (getScrollY() > 0) {
			scrollTo(0, 0);
		} else {
			((Activity) getContext()).finish();
		}
	}

	void release() {
		removeAllViews();
	}
}
