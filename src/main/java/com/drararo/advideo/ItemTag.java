/*
 * Holds one activity reference, so it can be attached to a view.
 */
package com.drararo.advideo;

/**
 * Tag of the list's root layout: the activity its rows belong to.
 */
class ItemTag {

	final VideoAdsListActivity activity;

	ItemTag(VideoAdsListActivity activity) {
		this.activity = activity;
	}
}
