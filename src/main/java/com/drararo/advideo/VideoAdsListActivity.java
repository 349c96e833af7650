/*
 * Activity that shows the ad list built by AdsPresenter inside an AdsListView, and listens to
 * AdManager for download progress while it is started. onCreate wires the presenter and the view
 * to each other, and the lifecycle callbacks forward start, pause, resume and destroy to the
 * presenter. Download callbacks are throttled through two per-item maps, so the handler only gets
 * a StatusUpdate when something has really changed. onStart registers the listener and onStop
 * removes it, so callbacks arrive only between those two calls.
 */
package com.drararo.advideo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.drararo.advideo.download.AdItem;
import com.drararo.advideo.download.AdListener;
import com.drararo.advideo.download.AdManager;

import java.util.HashMap;

public class VideoAdsListActivity extends Activity implements View.OnClickListener,
		AdListener {

	private AdManager adManager;
	/**
	 * Created with the activity, so it posts to the thread that constructed it; every
	 * ProgressTask, StatusUpdate and DelayedRefresh runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Raw maps keyed by AdItem; one holds the last reported percentage and the other the last seen
	 * status, both as boxed Integers.
	 */
	private HashMap progressMap = new HashMap();
	private HashMap statusMap = new HashMap();

	@Override
	public void onProgressChanged(AdItem adItem, long progress) {
		// 首次收到该任务回调时记录初始进度和状态
		if (!progressMap.containsKey(adItem)) {
			// A new item starts at 0, so its first percentage above 5 triggers an update.
			progressMap.put(adItem, 0);
			statusMap.put(adItem, adItem.getStatus());
			handler.post(new ProgressTask(this));
		}
		// 进度增加超过5或状态改变时才投递更新
		int curProgress = adItem.getDownloadedSize() * 100 / adItem.getTotalSize();
		int status = adItem.getStatus();
		// Integer percentage: 300 of 1000 bytes gives 30; with 0 stored, 0 + 5 < 30 posts an
		// update and stores 30, and a later 33 posts nothing unless the status changed.
		if ((Integer) progressMap.get(adItem) + 5 < curProgress
				|| status != ((Integer) statusMap.get(adItem))) {
			progressMap.put(adItem, curProgress);
			statusMap.put(adItem, status);
			handler.post(new StatusUpdate(this, adItem));
		}
		// 状态为3、4、5时删除该任务的记录
		switch (status) {
		// Dropping the entries means a later callback for the same item is treated as new, and
		// ProgressTask is posted again.
		case 3:
		case 4:
		case 5:
			progressMap.remove(adItem);
			statusMap.remove(adItem);
			break;
		}
	}

	/**
	 * Left empty; status changes are caught instead by the comparison in onProgressChanged.
	 */
	@Override
	public void onStatusChanged(AdItem adItem, int status) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each time focus returns, a DelayedRefresh runs 600 ms later.
		if (hasFocus)
			handler.postDelayed(new DelayedRefresh(this), 600);
	}

	@Override
	public void onBackPressed() {
		// Back calls listView.goBack once the view exists; finish is reached only before onCreate
		// has built it.
		if (listView != null)
			listView.goBack();
		else
			finish();
	}

	private AdsListView listView;

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the presenter builds the root layout, the list view wraps it, and only
		// then is the view tagged with the presenter and handed back to it.
		adsPresenter = new AdsPresenter(this);
		LinearLayout root = adsPresenter.buildLayout();
		root.setTag(new ItemTag(this));
		listView = new AdsListView(this, root);
		listView.setTag(adsPresenter);
		adsPresenter.setListView(listView);
		setContentView(listView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.debug("VideoAdListActivity.java onDestroy() ");
		if (adsPresenter != null)
			adsPresenter.destroy();
		if (listView != null)
			listView.release();
		// The maps are cleared and set to null only after the presenter and the view are released.
		if (progressMap != null) {
			progressMap.clear();
			progressMap = null;
		}
		if (statusMap != null) {
			statusMap.clear();
			statusMap = null;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adsPresenter != null)
			adsPresenter.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adsPresenter != null)
			adsPresenter.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The manager is fetched once and then reused; onStart always runs before onStop, so
		// removeListener there finds it set.
		if (adManager == null)
			adManager = AdManager.getInstance(this);
		adManager.addListener(this);
		if (adsPresenter != null)
			adsPresenter.start();

	}

	@Override
	protected void onStop() {
		super.onStop();
		adManager.removeListener(this);
	}

	AdsPresenter adsPresenter;
}
