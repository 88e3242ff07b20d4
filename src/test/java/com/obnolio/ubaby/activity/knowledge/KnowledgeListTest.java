/*
 * Two Robolectric tests open the knowledge list with a category id and a title in its intent, tap
 * an article by its title, and check the URL that the next activity's web view loaded last. Before
 * the list opens, each test stores the category records it needs through api. The expected URL is
 * the article's link with the user's stored access token added as a URL-encoded query parameter.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The knowledge list of a category, as the home page's knowledge portal opens it: an article of the
 * category opens its page with the user's token.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeListTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void articleOfTheListOpensItsPage() throws Exception {
		// This is one category record of type 1 holding a single article. Its link already carries
		// a query, so the token has to follow with an ampersand.
		api.add("knowledge", new JSONObject().put("type_id", "1").put("tname", "孕期营养").put("typeId", "3").put("klist", new JSONArray().put(new JSONObject()
				.put("id", "7").put("title", "孕妇能吃螃蟹吗").put("linkUrl", "https://apphost.example/k?id=7").put("shareUrl", "")
				.put("shareContent", "").put("isfav", "0"))));
		Intent intent = new Intent();
		intent.putExtra(KnowledgeListActivity.typeIdExtra, "1");
		intent.putExtra(KnowledgeListActivity.titleExtra, "孕期");
		Activity list = open(KnowledgeListActivity.class, intent);
		tapText(list, "孕妇能吃螃蟹吗");
		Activity article = next(list);
		WebView page = (WebView) view(article, "content");
		assertEquals("https://apphost.example/k?id=7&token=" + URLEncoder.encode(PrefsHelper.getString("user_access_token"), "UTF-8"), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void articleOfACategoryAfterAnEmptyOneOpensItsPage() throws Exception {
		// listed newest first: the category without articles comes before the other
		api.add("knowledge", new JSONObject().put("type_id", "2").put("tname", "孕期运动").put("typeId", "5").put("klist", new JSONArray().put(new JSONObject()
				.put("id", "8").put("title", "孕妇可以游泳吗").put("linkUrl", "https://apphost.example/k?id=8").put("shareUrl", "")
				.put("shareContent", "").put("isfav", "0"))));
		api.add("knowledge", new JSONObject().put("type_id", "2").put("tname", "孕期检查").put("typeId", "4").put("klist", new JSONArray()));
		Intent intent = new Intent();
		intent.putExtra(KnowledgeListActivity.typeIdExtra, "2");
		// The level extra "5" matches the typeId of the category that holds the article, not the
		// "4" of the empty category.
		intent.putExtra(KnowledgeListActivity.levelIdExtra, "5");
		intent.putExtra(KnowledgeListActivity.titleExtra, "孕期");
		Activity list = open(KnowledgeListActivity.class, intent);
		tapText(list, "孕妇可以游泳吗");
		WebView page = (WebView) view(next(list), "content");
		assertEquals("https://apphost.example/k?id=8&token=" + URLEncoder.encode(PrefsHelper.getString("user_access_token"), "UTF-8"), shadowOf(page).getLastLoadedUrl());
	}
}
