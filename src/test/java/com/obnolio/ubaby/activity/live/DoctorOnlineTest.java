/*
 * Two tests drive the doctors online list. The first stores a session whose begin and end times
 * are built with GregorianCalendar. It checks the time range shown and checks that tapping the
 * doctor hands the session link to the next activity as the "tag_url" extra. The second opens the
 * session page and follows its web view's "JSAndroidBridge" interface through the shadow. The
 * interface is present on the session's link, removed once the client starts a page of another
 * site, and back when the session link starts again. A PubWebActivity opened straight at another
 * site has no interface.
 */
package com.obnolio.ubaby.activity.live;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.web.PubWebActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The experts online list of the home page: a doctor's session shows with its time, and opens its
 * page, which calls the app only while it shows one of the app's own sites.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorOnlineTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void doctorSessionShowsItsTimeAndOpensItsPage() throws Exception {
		api.add("doctors", new JSONObject().put("onlineStatus", 1).put("doctorImage", "").put("bannerImg", "").put("dname", "李医生")
				.put("doctorDes", "妇产科主任医师").put("title", "孕期营养答疑").put("linkUrl", "https://apphost.example/live/1")
				.put("beginDate", new GregorianCalendar(2026, 5, 1, 9, 0).getTimeInMillis())
				.put("endDate", new GregorianCalendar(2026, 5, 1, 10, 30).getTimeInMillis()));
		Activity list = open(DoctorOnlineListAct.class, new Intent());
		// GregorianCalendar counts months from zero, so month 5, day 1 formats as "06月01日", and
		// 9:00 to 10:30 formats as "09:00-10:30".
		shows(list, "06月01日  09:00-10:30");
		tapText(list, "李医生");
		assertEquals("https://apphost.example/live/1", next(list).getIntent().getStringExtra("tag_url"));
	}

	@Test
	public void sessionPageCallsTheAppOnlyOnTheAppsOwnSites() throws Exception {
		api.add("doctors", new JSONObject().put("onlineStatus", 1).put("doctorImage", "").put("bannerImg", "").put("dname", "王医生")
				.put("doctorDes", "儿科副主任医师").put("title", "新生儿黄疸").put("linkUrl", "http://live.alpha.example/2")
				.put("beginDate", new GregorianCalendar(2026, 5, 2, 9, 0).getTimeInMillis())
				.put("endDate", new GregorianCalendar(2026, 5, 2, 10, 0).getTimeInMillis()));
		Activity list = open(DoctorOnlineListAct.class, new Intent());
		tapText(list, "王医生");
		WebView page = (WebView) view(next(list), "webview");
		// Taken before any navigation, so it can be started again later as the session's own page.
		String url = shadowOf(page).getLastLoadedUrl();
		assertNotNull(shadowOf(page).getJavascriptInterface("JSAndroidBridge"));
		// its scripts come over HTTPS only
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());
		// the page's link to another site, and back
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/jaundice.html");
		// The interface is checked only after onPageStarted, the callback that names the page
		// actually loading.
		shadowOf(page).getWebViewClient().onPageStarted(page, "https://www.example.com/jaundice.html", null);
		assertNull(shadowOf(page).getJavascriptInterface("JSAndroidBridge"));
		// Starting the captured link again must restore the interface, so its removal is not
		// permanent.
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		assertNotNull(shadowOf(page).getJavascriptInterface("JSAndroidBridge"));
		// a page of another site opened directly
		page = (WebView) view(open(PubWebActivity.class, new Intent().putExtra("tag_url", "https://www.example.com/jaundice.html")), "webview");
		assertNull(shadowOf(page).getJavascriptInterface("JSAndroidBridge"));
	}
}
