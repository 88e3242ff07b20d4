package com.obnolio.ubaby.activity.userservice;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.ubaby.Screens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The member's first gift: the address form checks the code texted to the phone, and the gift is
 * refused to a user who is no member (membership is bought, and nothing is paid).
 */
@RunWith(RobolectricTestRunner.class)
public class MemberGiftTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	private static void toast(String text) throws InterruptedException {
		for (int wait = 0; wait < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); wait++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void codeIsCheckedAndTheGiftRefusedToANonMember() throws Exception {
		signIn("小雨");
		Activity form = open(AddReceiveAddressActivity.class, new Intent().putExtra("giftInfo", "[{\"itemIds\":\"81\"}]"));
		type(form, "address_edit_name", "王芳");
		type(form, "address_edit_detail", "幸福路1号");
		type(form, "address_edit_number", "13800000000");
		tap(form, "rl_address_province");
		tap(form, "menu_back_btn");
		tap(form, "rl_address_city");
		tap(form, "menu_back_btn");
		tap(form, "btn_gain_smscode");
		for (int wait = 0; wait < 100 && api.verifyCode("13800000000") == null; wait++) Thread.sleep(50);
		String code = api.verifyCode("13800000000");
		type(form, "regUserPassCode", code.equals("0000") ? "1111" : "0000");
		tap(form, "getGiftBtn");
		toast("验证码错误，请重新输入");
		int shown = ShadowToast.shownToastCount();
		type(form, "regUserPassCode", code);
		tap(form, "getGiftBtn");
		// refused: the form tells why (the server's reason, not a network error) and stays open, without the gift's result
		for (int wait = 0; wait < 100 && ShadowToast.shownToastCount() == shown; wait++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue("no answer came", ShadowToast.shownToastCount() > shown);
		assertNotEquals("领取信息提交成功", ShadowToast.getTextOfLatestToast());
		assertNotEquals("网络错误，保存失败", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}
}
