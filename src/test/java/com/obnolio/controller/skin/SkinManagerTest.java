/*
 * Checks that a dark pull-to-refresh list colours its list view from the skin style saved when
 * setSkinBackGroud is called. The same resource name gives one colour under DARK and another under
 * NORMAL, so switching the style and calling again recolours the list.
 */
package com.obnolio.controller.skin;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.obnolio.controller.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

	/**
	 * Casts the background to ColorDrawable, so any other kind of background fails the test with a
	 * ClassCastException.
	 */
	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void aDarkForumListTakesTheNightColoursOfTheChosenStyle() {
		PullToRefreshListView list = new PullToRefreshListView(RuntimeEnvironment.getApplication());
		list.setIsDark(true);
		SkinResolver.saveSkinStyle(SkinResolver.SkinStyle.DARK);
		list.setSkinBackGroud("forum_reply_bg");
		assertEquals(0xFF1E1E1E, color(list.getRefreshableView()));
		SkinResolver.saveSkinStyle(SkinResolver.SkinStyle.NORMAL);
		list.setSkinBackGroud("forum_reply_bg");
		assertEquals(0xFFF7F7F7, color(list.getRefreshableView()));
	}
}
