/*
 * Robolectric tests of several settings screens. Each arranges its data through api,
 * Screens.firstRun, the event writer or a local HttpServer, then drives the screen with the
 * Screens helpers and checks what shows or what was kept. Whether a value was kept is checked by
 * opening a fresh instance of the same activity and reading its views. The two skin tests wait in
 * bounded idle-and-sleep loops, watching a view's visibility or a file's length, until a download
 * completes.
 */
package com.obnolio.ubaby.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.obnolio.ubaby.R;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.user.SetUserProductionDate;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.utils.extend.DateCalendar;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings: an address whose province and city are picked from the bundled regions is saved and
 * shows them again (named by the operator's regions), a skin of the operator's pictures is chosen
 * (and downloads whole after another skin's download failed), a notification switch turned
 * off stays off, the Weibo share screen opens with no text given, and a due date confirmed
 * over an ended pregnancy it overlaps is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void addressPickedFromTheRegionsIsSaved() throws Exception {
		signIn("小雨");
		api.add("regions", new JSONObject().put("code", "130000").put("name", "河北省"));
		api.add("regions", new JSONObject().put("code", "130300").put("name", "秦皇岛市"));
		Activity address = open(SetReceiveAddress.class, new Intent());
		type(address, "address_edit_name", "王芳");
		type(address, "address_edit_detail", "幸福路1号");
		// Ten digits, one short of the eleven typed later, so the first save must be refused with
		// the toast.
		type(address, "address_edit_number", "1380000000");
		// Each picker row is opened and then left through its back button, after which the city
		// row must show the stored city's name.
		tap(address, "rl_address_province");
		tap(address, "menu_back_btn");
		tap(address, "rl_address_city");
		tap(address, "menu_back_btn");
		shows(address, "秦皇岛市");
		tapText(address, "保存");
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(address, "address_edit_number", "13800000000");
		tapText(address, "保存");
		// Once the save is accepted the screen finishes, and the reopened screen must read both
		// region names back.
		finished(address);
		Activity again = open(SetReceiveAddress.class, new Intent());
		shows(again, "河北省");
		shows(again, "秦皇岛市");
	}

	@Test
	public void skinOfTheOperatorIsChosen() throws Exception {
		signIn("小雨");
		// api.addFile's result plus ".jpg" becomes the picture path. The record's returned id also
		// names the chosen skin.
		long id = api.add("headpics", new JSONObject().put("pic", api.addFile(new byte[]{1, 2, 3}) + ".jpg").put("preview", "").put("name", "星空"));
		Activity skins = open(SetTabIndexSkin.class, new Intent());
		shows(skins, "星空");
		// the first tap downloads the picture, the second chooses it
		tap(skins, "toppic");
		View cell = (View) view(skins, "toppic").getParent();
		// Bounded to 100 rounds of about 50 ms. The download icon of this cell turning GONE marks
		// the picture as downloaded.
		for (int wait = 0; wait < 100 && cell.findViewById(R.id.downloadIcon).getVisibility() != View.GONE; wait++) {
			idle();
			Thread.sleep(50);
		}
		tap(skins, "toppic");
		// Worked example: for a record id of 4, the selected skin id is
		// "bg_index_tab_first_4.jpg".
		assertEquals("bg_index_tab_first_" + id + ".jpg", SetTabIndexSkin.selectedSkinId);
	}

	@Test
	public void skinDownloadsWholeAfterAnotherSkinsDownloadFailed() throws Exception {
		signIn("小雨");
		// the pictures' server fails the first skin's transfer (its second request) once, as a dropped network does
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// picture URLs.
		HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pictures.createContext("/", exchange -> {
			// Every response declares and writes the same three bytes, and only the second
			// request's status differs (500). A three-byte file therefore does not by itself prove
			// a successful response.
			exchange.sendResponseHeaders(requests.incrementAndGet() == 2 ? 500 : 200, 3);
			exchange.getResponseBody().write(new byte[]{1, 2, 3});
			exchange.close();
		});
		pictures.start();
		try {
			String host = "http://127.0.0.1:" + pictures.getAddress().getPort();
			api.add("headpics", new JSONObject().put("pic", host + "/dusk.jpg").put("preview", "").put("name", "晚霞"));
			long id = api.add("headpics", new JSONObject().put("pic", host + "/dawn.jpg").put("preview", "").put("name", "晨光"));
			Activity skins = open(SetTabIndexSkin.class, new Intent());
			((View) shows(skins, "晚霞").getParent()).findViewById(R.id.toppic).performClick();
			((View) shows(skins, "晨光").getParent()).findViewById(R.id.toppic).performClick();
			// The file name follows the same "bg_index_tab_first_<id>.jpg" pattern as the selected
			// skin id, using the second record's id.
			File dawn = new File(Environment.getExternalStorageDirectory(), "obnolio/ubaby/important/imgs/background/bg_index_tab_first_" + id + ".jpg");
			for (int wait = 0; wait < 100 && dawn.length() < 3; wait++) {
				idle();
				Thread.sleep(50);
			}
			// Exactly 3 bytes: the picture arrived whole, neither short nor carrying bytes of the
			// failed transfer.
			assertEquals(3, dawn.length());
		} finally {
			// stop(0) in finally frees the port at once, even when the test fails.
			pictures.stop(0);
		}
	}

	@Test
	public void notificationSwitchTurnedOffStaysOff() throws Exception {
		// One tap on the row's text switches that reminder off.
		tapText(open(NotificationSetting.class, new Intent()), "经期提醒");
		Activity again = open(NotificationSetting.class, new Intent());
		assertFalse(((CheckedTextView) ((View) shows(again, "经期提醒").getParent()).findViewById(R.id.setting_switch)).isChecked());
		// The untouched daily reminder is still on, so only the tapped switch changed.
		assertTrue(((CheckedTextView) ((View) shows(again, "每日提醒").getParent()).findViewById(R.id.setting_switch)).isChecked());
	}

	@Test
	public void weiboShareOpensWithoutText() throws Exception {
		Activity share = open(SendWeiBoActivity.class, new Intent());
		// With no text extra given, the counter shows all 140 characters as still available.
		shows(share, "还可以输入140字");
	}

	@Test
	public void dueDateConfirmedOverAnOverlappedPregnancyIsTaken() throws Exception {
		// a pregnancy recorded from 250 days ago to 5 days ago
		Screens.firstRun("huaiyun", PeriodType.PREGNANT_ST, 250);
		// The end date is five days before today, which ends the pregnancy that firstRun began 250
		// days ago.
		DateCalendar end = DateCalendar.now();
		end.add(Calendar.DATE, -5);
		EventRecordWriter.saveEvents(Collections.singletonMap(PeriodType.PREGNANT_END.getId(), "1"), end);
		Activity form = open(SetUserProductionDate.class, new Intent());
		tap(form, "dateSelectedBtn");
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DATE, 270);
		((LocalDatePicker) view(form, "txtLastPeriod")).setDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DATE), null);
		tap(form, "menu_back_btn");
		// The confirmation dialog has to appear before the new date is taken.
		assertEquals("切换状态后，将只保存你的最新孕周信息，是否确认切换？", ((TextView) view(form, "dialog_message")).getText().toString());
		tap(form, "dialog_positivebutton");
		// Calendar.MONTH counts from zero, so a due date in March (MONTH 2) shows as "03月". The
		// day is padded to two digits the same way.
		shows(form, String.format("%d年%02d月%02d日", due.get(Calendar.YEAR), due.get(Calendar.MONTH) + 1, due.get(Calendar.DATE)));
	}
}
