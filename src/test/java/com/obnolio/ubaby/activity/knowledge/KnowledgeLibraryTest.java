/*
 * Opens the knowledge screens under Robolectric and checks what each list shows and what opens
 * from it. Server content is seeded with api.add before the screen opens, because each screen
 * loads its data when it opens. The keyword-tips test relies only on tips bundled with the app,
 * and the favourites test writes straight into the local tip table. Servers start once for the
 * class through Screens.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.video.ExpertVideoListActivity;
import com.obnolio.ubaby.database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;

/**
 * The knowledge library: its bundled columns open on their tabs and list the operator's knowledge,
 * the bundled tips of a keyword list and open, a search finds a stored article, a video of the
 * list opens, the expert videos list the operator's two video types and a video of the first, and
 * the favourite tips pulled up list their next page.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeLibraryTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void columnsOpenOnTheirTabsAndListTheirKnowledge() throws Exception {
		// One knowledge item under type 11, which the bundled column 孕前检查 must list once it is
		// opened.
		api.add("knowledge", new JSONObject().put("type_id", "11").put("tname", "孕前检查项目").put("typeId", "111").put("klist", new JSONArray()
				.put(new JSONObject().put("id", "7").put("title", "孕前要做哪些检查").put("linkUrl", "").put("shareUrl", "").put("shareContent", "").put("isfav", "0"))));
		Activity columns = open(KnowledgeCategoryActivity.class, new Intent());
		shows(columns, "孕早期");
		tapText(columns, "孕前检查");
		shows(next(columns), "孕前要做哪些检查");
	}

	@Test
	public void bundledTipsOfAKeywordAreListedAndOpen() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("knowledge_keyword", "孕期生活");
		// The keyword and type 23 select bundled tips; nothing is seeded on the server for this
		// test.
		intent.putExtra("knowledge_type", 23);
		Activity tips = open(TipsListActivity.class, intent);
		tapText(tips, "孕吐时少食多餐");
		shows(next(tips), "吃些清淡易消化的食物");
	}

	@Test
	public void searchFindsAStoredArticle() throws Exception {
		api.add("searchitems", new JSONObject().put("obj_id", 7).put("obj_type", 4).put("title", "孕妇能吃螃蟹吗").put("content", "螃蟹性寒，孕妇要少吃。").put("link_url", ""));
		Activity search = open(KnowledgeSearchActivity.class, new Intent());
		type(search, "input_word", "螃蟹");
		((TextView) view(search, "input_word")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shows(search, "孕妇能吃螃蟹吗");
	}

	@Test
	public void videoOfTheListOpens() throws Exception {
		// api.add returns the new row's id, which the video below uses as its type_id to join this
		// class.
		long type = api.add("videoclasses", new JSONObject().put("title", "孕期"));
		api.add("videos", new JSONObject().put("type_id", String.valueOf(type)).put("title", "孕期瑜伽入门").put("filePath", "https://apphost.example/v/1.mp4")
				.put("imagePath", "").put("linkUrl", "").put("plays", "12").put("sourceName", "好孕课堂").put("videoTime", 90));
		Activity videos = open(KnowledgeVideoListAct.class, new Intent());
		tapText(videos, "孕期瑜伽入门");
		shows(next(videos), "来源：好孕课堂");
	}

	@Test
	public void expertVideosListTwoTypes() throws Exception {
		// Only the first type gets a video, yet both type names must show on the list.
		long type = api.add("videotypes", new JSONObject().put("typeName", "孕期课堂"));
		api.add("videotypes", new JSONObject().put("typeName", "育儿课堂"));
		api.add("expertvideos", new JSONObject().put("typeId", String.valueOf(type)).put("title", "孕期营养讲座").put("videoPath", "https://apphost.example/v/2.mp4")
				.put("imagePath", ""));
		Activity videos = open(ExpertVideoListActivity.class, new Intent());
		shows(videos, "孕期课堂");
		shows(videos, "育儿课堂");
		shows(videos, "孕期营养讲座");
	}

	@Test
	public void favouriteTipsPulledUpListTheNextPage() throws Exception {
		// Thirty-one favourite rows with ids from 70001 upward, so more remain than the screen
		// first lists.
		DatabaseHelper db = new DatabaseHelper("tip", DatabaseHelper.WRITABLE);
		for (int i = 0; i < 31; i++) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("id", "" + (70001 + i));
			row.put("title", "收藏的提醒" + i);
			row.put("isfavorite", "1");
			db.save(row, true);
		}
		// Closed before the screen opens, which reads the rows itself.
		db.close();
		Activity tips = open(CollectionTipListActivity.class, new Intent());
		PullToRefreshListView list = (PullToRefreshListView) view(tips, "listView");
		int rows = list.getRefreshableView().getCount();
		// setRefreshing starts the pull-up load, and idle lets it finish before the rows are
		// counted.
		list.setRefreshing();
		idle();
		// The pull-up must add exactly one row to what was first listed.
		assertEquals(rows + 1, list.getRefreshableView().getCount());
	}
}
