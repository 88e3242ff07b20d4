/*
 * Opens the member mall as a signed-in user whom the served member data marks as no member, goes
 * to the member centre, and checks that a plan title, a plan's terms and the coin count appear.
 * The servers start once for the class and stop after it.
 */
package com.obnolio.ubaby.activity.userservice;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.ubaby.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obnolio.ubaby.Screens.*;

/**
 * The member centre of the mall: a user who is no member is offered the plans of the member page,
 * each titled "price unit", with their member terms.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void plansAreOfferedToAUserWhoIsNoMember() throws Exception {
		signIn("小雨");
		JSONArray plans = new JSONArray();
		// There are three plans with the same price and terms, so only their titles tell them
		// apart.
		for (String title : new String[]{"15 元/月", "40 元/季", "128 元/年"}) {
			plans.put(new JSONObject().put("title", title).put("price", "15").put("payType", 0).put("memo", "会员价购物").put("discountRemark", "首月8折"));
		}
		// An isVip of 0 is what makes the user no member. The coins value is what the centre
		// shows.
		api.add("vipinfo", new JSONObject().put("userinfo", new JSONObject().put("isVip", 0).put("level", "2").put("coins", "30"))
				.put("vipService", plans).put("memberEquity", new JSONArray()));
		Activity mall = open(MembersMallActivity.class, new Intent());
		tap(mall, "myVipBtn");
		Activity centre = next(mall);
		shows(centre, "元/季");
		// The memo and the discount remark are shown joined by two spaces.
		shows(centre, "会员价购物  首月8折");
		shows(centre, "好孕币:30");
	}
}
