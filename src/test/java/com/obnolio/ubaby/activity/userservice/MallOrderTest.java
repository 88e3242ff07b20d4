package com.obnolio.ubaby.activity.userservice;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.order.PlanOrderDetailActivity;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;

/**
 * The member mall: a product of its list is ordered from its detail screen, to the address the user
 * picks, and the mall's orders list shows it unpaid (the payment stand-in never pays), to be paid
 * from there.
 */
@RunWith(RobolectricTestRunner.class)
public class MallOrderTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	/** a signed-in user with an address, as the address screen saves it */
	@Before
	public void setUp() throws Exception {
		signIn("小雨");
		ApiClient.getInstance().requestSync("openapi@userAddressInfo", "addAddressInfo", Arrays.asList(new BasicNameValuePair("userName", "王芳"),
				new BasicNameValuePair("phone", "13800000000"), new BasicNameValuePair("detailAddress", "幸福路1号"),
				new BasicNameValuePair("addressType", "2"), new BasicNameValuePair("isDefault", "1")));
	}

	@Test
	public void productOrderedFromTheMallIsListedUnpaid() throws Exception {
		api.add("yzprods", new JSONObject().put("itemId", "81").put("title", "婴儿湿巾").put("price", 1990).put("quantity", 5).put("tagCode", "rmdh"));
		Activity mall = open(MembersMallActivity.class, new Intent());
		tapText(mall, "婴儿湿巾");
		Activity detail = next(mall);
		shows(detail, "商城价￥19.9");
		tap(detail, "buyProductBtn");
		Activity sku = next(detail);
		tap(sku, "okBuyBtn");
		Activity order = next(sku);
		tap(order, "addressView");
		Activity addresses = next(order);
		tapText(addresses, "王芳");
		back(addresses, order);
		shows(order, "幸福路1号");
		tap(order, "text_order");
		for (int wait = 0; wait < 200 && ShadowToast.getTextOfLatestToast() == null; wait++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		tap(mall, "myOrderBtn");
		Activity orders = next(mall);
		shows(orders, "婴儿湿巾");
		shows(orders, "后订单将失效");
		tapText(orders, "婴儿湿巾");
		shows(next(orders), "幸福路1号");
	}

	/** with the agreement unticked pay does nothing; ticked again, it pays once */
	@Test
	public void planOrderIsPaidOnlyWithTheTermsAccepted() throws Exception {
		Activity plan = open(PlanOrderDetailActivity.class, new Intent());
		ListView items = (ListView) view(plan, "listView");
		items.setSelection(items.getCount() - 1);
		idle();
		tap(plan, "check");
		tap(plan, "pay");
		tap(plan, "check");
		tap(plan, "pay");
		for (int wait = 0; wait < 200 && ShadowToast.shownToastCount() == 0; wait++) {
			idle();
			Thread.sleep(50);
		}
		Thread.sleep(200);
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
