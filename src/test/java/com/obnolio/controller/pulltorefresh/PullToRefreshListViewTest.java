/*
 * Drives PullToRefreshListView in BOTH mode with synthetic touch drags. A long pull from either
 * end must start a refresh and call the matching listener method. A drag during a refresh, or a
 * short drag, must start none. Tapping the error notice must reload by pull-down. events records
 * the listener calls in order.
 */
package com.obnolio.controller.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private final List<String> events = new ArrayList<String>();

	/** a finger put down on the list, moved by the given distances and lifted */
	private static void drag(PullToRefreshListView list, int... dys) {
		// Every event uses time 0 and x 100 and starts at y 300, and ACTION_UP reuses the last
		// move's offset so the finger lifts where it stopped.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int dy : dys) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 300 + dys[dys.length - 1], 0));
	}

	@Test
	public void pullingEitherEndRefreshesAndAnErrorNoticeReloadsWhenTapped() {
		// as the forum's group lists use it
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity);
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				events.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				events.add("up");
			}
		});
		// Moves of 40, 50 and then 300 px downward pull the header far enough to refresh; the
		// negative offsets below pull from the bottom instead.
		drag(list, 40, 50, 300);
		assertTrue(list.isRefreshing());
		list.onRefreshComplete();
		assertFalse(list.isRefreshing());
		drag(list, -40, -50, -300);
		drag(list, -40, -50, -300); // while refreshing: no second refresh
		assertEquals("[down, up]", events.toString());
		list.onRefreshComplete();
		drag(list, 40, 45); // not pulled past the header: no refresh
		assertFalse(list.isRefreshing());

		// a failed load: tapping the notice reloads

		list.notifyNetError();
		// The notice is the second child of the list's parent, next to the list itself.
		TextView notice = (TextView) ((ViewGroup) list.getRefreshableView().getParent()).getChildAt(1);
		assertTrue(notice.isShown() && notice.getText().length() > 0);
		notice.performClick();
		assertFalse(notice.isShown());
		// Tapping the notice triggers a pull-down refresh, which adds down to events.
		assertEquals("[down, up, down]", events.toString());
		list.onRefreshComplete();
		// The same notice view shows the empty text, and notifyAllOk hides it again.
		list.notifyDataListEmpty("暂无数据~");
		assertEquals("暂无数据~", notice.getText().toString());
		list.notifyAllOk();
		assertFalse(notice.isShown());
	}
}
