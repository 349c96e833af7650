/*
 * Lists two download items in VideoAdsListActivity and checks how AdManager's reports change their
 * rows. Each row holds a progress bar and a text giving the percent and the status. Progress is
 * the reported size as a share of the item's total, so 20 of 200 is 10%. A row is updated only
 * when progress rises more than 5 points or the status changes, reports show only while the
 * Activity is started, and back or a click on the list finishes it.
 */
package com.drararo.advideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararo.advideo.download.AdItem;
import com.drararo.advideo.download.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsListActivityTest {

	private AdManager manager;

	/**
	 * Total size 200.
	 */
	private final AdItem first = new AdItem(null, 200);

	/**
	 * Total size 1000.
	 */
	private final AdItem second = new AdItem("wifi", 1000);

	private ActivityController<VideoAdsListActivity> controller;

	@Before
	public void twoDownloadsAndTheList() {
		manager = AdManager.getInstance(RuntimeEnvironment.getApplication());
		// The manager is a shared instance, so its task list is cleared before the two items go
		// in.
		manager.getTasks().clear();
		manager.getTasks().add(first);
		manager.getTasks().add(second);
		// setup takes the Activity through create, start and resume, so the rows exist.
		controller = Robolectric.buildActivity(VideoAdsListActivity.class).setup();
	}

	private LinearLayout rows() {
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// The content view's first child holds the LinearLayout of rows as its own first child.
		return (LinearLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private int progress(int row) {
		// In each row, child 0 is the progress bar and child 1 is the text.
		return ((ProgressBar) ((ViewGroup) rows().getChildAt(row)).getChildAt(0)).getProgress();
	}

	private String text(int row) {
		return ((TextView) ((ViewGroup) rows().getChildAt(row)).getChildAt(1)).getText().toString();
	}

	private void report(AdItem item, int size, int status) {
		manager.report(item, size, status);
		// Updates are posted to the main thread; idling it applies them before the checks.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void rowsShowProgressPastFivePointStepsAndStatusChanges() {
		assertEquals(2, rows().getChildCount());
		assertEquals("0%  0", text(1));

		report(first, 20, 1);
		assertEquals(10, progress(0));
		assertEquals("10%  1", text(0));
		report(second, 400, 1);
		// 400 of 1000 is 40%.
		assertEquals(40, progress(1));

		// 15 is not past 10 + 5; 17 is
		report(first, 30, 1);
		assertEquals(10, progress(0));
		report(first, 34, 1);
		assertEquals(17, progress(0));
		// a status change shows at once
		report(first, 36, 2);
		// 36 of 200 is 18%, only 1 point up, but the status changed.
		assertEquals("18%  2", text(0));

		// at status 3 the item's record goes, so its next report counts as a first one and lists
		// the rows again
		report(first, 200, 3);
		assertEquals("100%  3", text(0));
		LinearLayout row = (LinearLayout) rows().getChildAt(0);
		report(first, 200, 3);
		assertNotSame(row, rows().getChildAt(0));
		// while the second item's record stays: the same report again changes nothing
		report(second, 400, 1);
		row = (LinearLayout) rows().getChildAt(0);
		report(second, 400, 1);
		assertSame(row, rows().getChildAt(0));
	}

	@Test
	public void reportsArriveOnlyWhileStarted() {
		controller.pause().stop();
		report(first, 100, 1);
		// The report came while the Activity was stopped and never reached the row.
		assertEquals(0, progress(0));
		controller.start().resume();
		report(first, 160, 1);
		// 160 of 200 is 80%.
		assertEquals(80, progress(0));
	}

	@Test
	public void backFromTheTopOfTheListAndAClickFinish() {
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());

		controller = Robolectric.buildActivity(VideoAdsListActivity.class).setup();
		assertFalse(controller.get().isFinishing());
		// A click on the container of the rows.
		rows().performClick();
		assertTrue(controller.get().isFinishing());
	}
}
