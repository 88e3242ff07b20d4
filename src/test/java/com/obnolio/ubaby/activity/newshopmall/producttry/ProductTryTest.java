package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.Screens;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertTrue;

/**
 * Trials: the operator's running trial is listed, and the reports page shows a report posted for
 * one (a topic posted as a report) and, opened for a brand, its brands on the first tap; my trials
 * show again once their screen is recreated, and a trial's report opens from its box and its product.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTryTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void trialAndItsReportShow() throws Exception {
		signIn("小雨");
		api.add("experiences", new JSONObject().put("title", "婴儿湿巾试用装").put("subTitle", "十包免费领").put("imagePath", "").put("price", "39")
				.put("expNum", "10").put("expType", "1").put("qtype", "eff"));
		api.add("topics", new JSONObject().put("title", "湿巾试用报告").put("content", "很柔软").put("nickName", "豆豆妈").put("piclist", new JSONArray())
				.put("isEvaluating", "1"));
		Activity trials = open(ProductTryListActivity2.class, new Intent());
		shows(trials, "婴儿湿巾试用装");
		tapText(trials, "体验报告");
		Activity reports = next(trials);
		shows(reports, "湿巾试用报告");
	}

	@Test
	public void reportsOfABrandOpenTheBrandsOnTheFirstTap() throws Exception {
		signIn("小雨");
		api.add("brands", new JSONObject().put("name", "花王"));
		Activity reports = open(ProductTryReportActivity.class, new Intent().putExtra("productBrandIds", "1"));
		tap(reports, "ll_condition11");
		shows(reports, "花王");
	}

	@Test
	public void myTrialsShowAgainOnceTheScreenIsRecreated() throws Exception {
		signIn("小雨");
		api.add("tries", new JSONObject().put("uid", PrefsHelper.getLong("user_id")).put("title", "奶瓶试用装").put("imagePath", "").put("expType", "1").put("status", "0"));
		device();
		ActivityController<ProductTryMyTryListActivity> trials = Robolectric.buildActivity(ProductTryMyTryListActivity.class).setup();
		shows(trials.get(), "奶瓶试用装");
		trials.recreate();
		shows(trials.get(), "奶瓶试用装");
	}

	@Test
	@Config(qualifiers = "+h1400dp")
	public void reportOfMyTrialOpensFromItsBoxAndItsProduct() throws Exception {
		signIn("小雨");
		// the report as the trial's topic form posts it
		String topic = ApiClient.getInstance().requestSync("topic@topic", "addtopic", Arrays.asList(new BasicNameValuePair("topicgroupid", "83"),
				new BasicNameValuePair("title", "奶瓶试用报告"), new BasicNameValuePair("content", "奶嘴很软"), new BasicNameValuePair("topicTypeId", "7"), new BasicNameValuePair("isEvaluating", "1"))).getString("id");
		for (String expType : new String[]{"1", "2"}) {
			api.add("tries", new JSONObject().put("uid", PrefsHelper.getLong("user_id")).put("title", "奶瓶试用装").put("imagePath", "").put("expType", expType)
					.put("status", "3").put("prodList", new JSONArray().put(new JSONObject().put("prodTitle", "奶瓶").put("imagePath", "").put("isReport", "1").put("topicId", topic))));
		}
		Activity trials = open(ProductTryMyTryListActivity.class, new Intent());
		shows(trials, "查看体验报告");
		// the button of the product listed under a box, then that of a box holding its product
		for (String button : new String[]{"editReport", "tv_status2"}) {
			tap(trials, button);
			Activity report = next(trials);
			assertTrue(report instanceof TopicDetailActivity);
			shows(report, "奶嘴很软");
		}
	}
}
