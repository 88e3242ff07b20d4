package com.obnolio.ubaby.activity.live;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.ubaby.Screens;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;

/**
 * The experts online list of the home page: a doctor's session shows with its time, and opens its
 * page.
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
		shows(list, "06月01日  09:00-10:30");
		tapText(list, "李医生");
		assertEquals("https://apphost.example/live/1", next(list).getIntent().getStringExtra("tag_url"));
	}
}
