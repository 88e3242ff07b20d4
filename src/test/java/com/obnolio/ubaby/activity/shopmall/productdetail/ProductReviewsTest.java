/*
 * Three Robolectric tests on a product's feedback screens, each signed in and seeded through api
 * before a screen opens. Reviews of one item are counted per rating bucket in the labels shown. A
 * reply typed on a comment's reply screen must show on the comment list after going back. A
 * pull-down refresh of the comment list must leave its row count unchanged.
 */
package com.obnolio.ubaby.activity.shopmall.productdetail;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.userservice.AllEvaluationListActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;

/**
 * What users say of a product: its reviews counted by rating, and a reply to
 * a comment, listed on top once posted, and the comments listed once more after a pull-down.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductReviewsTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void reviewsAreCountedByRating() throws Exception {
		signIn("小雨");
		// Rates of 30, 20 and 10, one review each, so every bucket label must read a count of 1.
		String[][] reviews = {{"湿巾很柔软", "30"}, {"一般般", "20"}, {"包装破了", "10"}};
		for (String[] review : reviews) {
			api.add("yzreviews", new JSONObject().put("itemId", "81").put("fans_nickname", "豆豆妈").put("review", review[0]).put("rate", review[1]));
		}
		// The productId extra "81" matches the itemId stored on each review.
		Activity list = open(AllEvaluationListActivity.class, new Intent().putExtra("productId", "81"));
		shows(list, "好评(1)");
		shows(list, "中评(1)");
		shows(list, "差评(1)");
	}

	@Test
	public void replyToACommentIsListed() throws Exception {
		signIn("小雨");
		api.add("productcomments", new JSONObject().put("pid", "81").put("content", "奶嘴很软").put("uid", "9").put("nick", "豆豆妈")
				.put("setInfo", "").put("createDate", "" + System.currentTimeMillis()));
		Activity comments = open(ProductCommentListAct.class, new Intent().putExtra("productId", "81"));
		tapText(comments, "奶嘴很软");
		Activity reply = next(comments);
		type(reply, "et_basereply_content", "我家宝宝也喜欢");
		tap(reply, "tv_basereply_send");
		// back returns from the reply screen to the list, which must show the reply without being
		// reopened.
		back(reply, comments);
		shows(comments, "我家宝宝也喜欢");
	}

	@Test
	public void commentsPulledDownAreListedOnce() throws Exception {
		signIn("小雨");
		api.add("productcomments", new JSONObject().put("pid", "82").put("content", "尺码偏小").put("uid", "9").put("nick", "豆豆妈")
				.put("setInfo", "").put("createDate", "" + System.currentTimeMillis()));
		Activity comments = open(ProductCommentListAct.class, new Intent().putExtra("productId", "82"));
		shows(comments, "尺码偏小");
		PullToRefreshListView list = (PullToRefreshListView) view(comments, "datalistview");
		// The row count before refreshing, including any header or footer rows of the list view,
		// is the baseline.
		int rows = list.getRefreshableView().getCount();
		list.setRefreshing();
		for (int wait = 0; wait < 100 && list.isRefreshing(); wait++) {
			idle();
			Thread.sleep(50);
		}
		// A refresh that added the same comment again would raise the count above the baseline.
		assertEquals(rows, list.getRefreshableView().getCount());
	}
}
