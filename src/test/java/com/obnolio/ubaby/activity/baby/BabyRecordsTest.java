/*
 * Exercises the baby-record screens end to end in Robolectric, against servers started once for
 * the class. Before each test setUp signs in as a guest, creates a baby on the server and keeps
 * its bid, syncs the baby list and clears the local events. It then writes pregnancy start and end
 * events and the postnatal prefs, and refreshes EventManager. Each test seeds records through
 * FeedRecordLogic or data through api.add, or creates more babies the same way, then drives the
 * screens with the Screens helpers. Results are checked by shown text, list counts, toasts, chart
 * wheels, locally stored event data or what the server stored.
 */
package com.obnolio.ubaby.activity.baby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.photochoser.model.ImageInfo;
import com.obnolio.controller.rollingwheel.RollingWheelView;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.activity.baby.albums.ThemeAlbumActivity;
import com.obnolio.ubaby.activity.baby.babyill.FeedBabyIllAddAct;
import com.obnolio.ubaby.activity.baby.babyill.FeedIllDataIllListAct;
import com.obnolio.ubaby.activity.baby.babyrecipe.AddSideDishActivity;
import com.obnolio.ubaby.activity.baby.babyrecipe.FeedBabyRecipe;
import com.obnolio.ubaby.activity.course.BabyFeedStatAct;
import com.obnolio.ubaby.activity.course.BabyGrowthStatAct;
import com.obnolio.ubaby.activity.user.BabyInfoActivity;
import com.obnolio.ubaby.activity.user.CreateBabyInfoActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.EventRecordWriter;
import com.obnolio.ubaby.logic.event.PeriodData.PeriodType;
import com.obnolio.ubaby.logic.event2.BabyEventDb.EventType;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.period.EventManager;
import com.obnolio.ubaby.logic.sync.CalendarSyncHandler;
import com.obnolio.ubaby.logic.sync.SyncAlarm;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.views.expicker.LocalDatePicker;
import com.obnolio.ubaby.views.index.IndexBabyFeedWidget;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A baby's records, from the feeding and growth entries of the health record: a feed saved on
 * the nurse screen is listed on the day's feeding screen and the home card, an illness with its
 * symptom on the illness list and the home card, side dishes created or picked from the
 * operator's foods on the dish screen, and a photo picked for an album of the operator's labels
 * on the theme page.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyRecordsTest {
	/**
	 * JUnit builds a new instance for each test, so each test reads its own today once and uses it
	 * for both seeding and checks.
	 */
	private final long today = CalendarLogic20.getTodayDateline();
	/**
	 * The baby's birthday, 20 days before today in the same dateline unit.
	 */
	private final long birthday = CalendarLogic20.addDays(today, -20);
	/**
	 * Filled in setUp from the server's reply, so each test gets the bid of a freshly created
	 * baby.
	 */
	private String bid;

	@BeforeClass
	public static void startServers() throws Exception {
		// Runs once before any test of the class; stopServers runs once after the last.
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	/** as the postnatal form saves a baby born 20 days ago (on the server, whose list the sync brings) */
	@Before
	public void setUp() throws Exception {
		guest();
		// The birthday goes to the server as the dateline's decimal string; the reply's "bid" is
		// the id the rest of the test uses.
		bid = ApiClient.getInstance().requestSync("calapi@babyInfo", "addBabyInfo", Arrays.asList(new BasicNameValuePair("babyBirthday",
				"" + birthday), new BasicNameValuePair("babySex", "1"), new BasicNameValuePair("babyName", "豆豆"))).getString("bid");
		// The sync brings the server's baby list to the phone, so the screens can find the new
		// baby.
		new CalendarSyncHandler().handle(SyncAlarm.SyncType.SYNC_BABY_LIST);
		// Clearing first keeps records written by earlier tests out of this one.
		EventRecordWriter.clearAllEvents();
		// Pregnancy start 300 days back, ending on the birthday.
		PregnancyEvents.insertEvent(PeriodType.PREGNANT_ST.getId(), "1", CalendarLogic20.addDays(today, -300));
		PregnancyEvents.insertEvent(PeriodType.PREGNANT_END.getId(), "1", birthday);
		PrefsHelper.putValue("ubaby_info_mode", "chanhou");
		PrefsHelper.putValue("user_baby_birthday", birthday);
		PrefsHelper.putValue("user_babyid", bid);
		// Runs only after the events and prefs above are written, so the refresh sees them.
		EventManager.refresh();
	}

	@Test
	public void feedSavedOnTheNurseScreenIsListedForTheDay() throws Exception {
		Intent intent = new Intent();
		// The screens take the dateline as a string extra.
		intent.putExtra("record_dateline", "" + today);
		Activity feeds = open(BabyFeedActivity.class, intent);
		tap(feeds, "record_nurse_ll");
		Activity nurse = next(feeds);
		tap(nurse, "timeDuration");
		// The duration dialog is accepted with its default value, which the next line expects to
		// read 16 minutes.
		tap(nurse, "dialog_positivebutton");
		shows(nurse, "16分钟");
		tap(nurse, "save");
		back(nurse, feeds);
		shows(feeds, "16分钟");
		// A home card built on the feeding activity's context and filled from a calendar cache
		// covering only today.
		IndexBabyFeedWidget card = new IndexBabyFeedWidget(feeds);
		card.updateData("宝宝喂养", CalendarLogic20.buildCalendarCache(today, today, today, today, today, true).getDay(today), birthday);
		// Expected text is the nurse label, three spaces, then the duration.
		assertEquals("母乳亲喂   16分钟", ((TextView) card.findViewById(R.id.tv_babyfeed_nurse_content)).getText().toString());
	}

	/** opened with no baby (bid 0), as the home card opens it: the illness is the first baby's */
	@Test
	public void illnessSavedWithTwoSymptomsIsListed() throws Exception {
		// One symptom group holding two symptoms with ids 101 and 102.
		api.add("symptoms", new JSONObject("{name:'呼吸道',childrenSymptomList:[{id:'101',name:'咳嗽'},{id:'102',name:'发烧'}]}"));
		for (String id : new String[]{"101", "102"}) {
			// One tip per symptom, linked by symptomId and titled 护理 plus the id.
			api.add("symptomtips", new JSONObject("{symptomId:'" + id + "',book_name:'',title:'护理" + id + "',bbcode_content:'',book_link:'',like:'0',dateline:'0',backType:'1'}"));
		}
		Activity add = open(FeedBabyIllAddAct.class, new Intent());
		tap(add, "tv_ill_choose");
		Activity symptoms = next(add);
		tapText(symptoms, "咳嗽");
		tapText(symptoms, "发烧");
		tapText(symptoms, "完成");
		back(symptoms, add);
		type(add, "et_baseadd_content", "晚上咳了两声");
		tap(add, "tv_baseadd_save");
		// the tips of both symptoms (a comma-joined symptom id)
		assertEquals(2, ((ListView) view(next(add), "recordList2")).getCount());
		finished(add);
		Activity list = open(FeedIllDataIllListAct.class, new Intent().putExtra("baby_id", bid));
		shows(list, "咳嗽,发烧");
		IndexBabyFeedWidget card = new IndexBabyFeedWidget(list);
		card.updateData("宝宝喂养", CalendarLogic20.buildCalendarCache(today, today, today, today, today, true).getDay(today), birthday);
		TextView ill = (TextView) card.findViewById(R.id.tv_babyfeed_ill_content);
		// The card's illness text arrives later, so this polls up to 100 times at 50 ms, about 5
		// seconds, idling each round; the assert below reports the last text if it never matches.
		for (int wait = 0; wait < 100 && !ill.getText().toString().equals("咳嗽,发烧"); wait++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals("咳嗽,发烧", ill.getText().toString());
	}

	@Test
	public void sideDishesCreatedOrPickedAreListed() throws Exception {
		// One food from the operator, named 米粉.
		api.add("foodlibrary", new JSONObject().put("name", "米粉"));
		Activity dishes = open(AddSideDishActivity.class, new Intent().putExtra("baby_id", bid));
		// The empty-list text shows before any dish is added.
		shows(dishes, "还没有辅食哦");
		// 南瓜泥 matches no food, so row 1 is the one to create; 米 matches 米粉, so row 1 picks that
		// food instead.
		for (String word : new String[]{"南瓜泥", "米"}) {
			tapText(dishes, "自定义");
			Activity create = next(dishes);
			type(create, "input_word", word);
			shows(create, "创建新辅食");
			// the first row under the section title: the operator's food, or the one to create
			((ListView) view(create, "dataListView")).performItemClick(null, 1, 0);
			back(create, dishes);
		}
		// A fresh screen must show both dishes, so they were stored and not only held by the first
		// screen.
		Activity again = open(AddSideDishActivity.class, new Intent().putExtra("baby_id", bid));
		shows(again, "南瓜泥");
		shows(again, "米粉");
	}

	/** a name typed on while the search of its first letter runs */
	@Test
	public void sideDishCreatedIsTheNameTyped() throws Exception {
		api.add("foodlibrary", new JSONObject().put("name", "米粉"));
		Activity dishes = open(AddSideDishActivity.class, new Intent().putExtra("baby_id", bid));
		tapText(dishes, "自定义");
		Activity create = next(dishes);
		type(create, "input_word", "米");
		// The second text replaces the first while the search for 米 may still be running.
		type(create, "input_word", "米糊");
		shows(create, "创建新辅食");
		((ListView) view(create, "dataListView")).performItemClick(null, 1, 0);
		back(create, dishes);
		shows(dishes, "米糊");
	}

	@Test
	public void photoPickedForAnAlbumOfALabelShowsOnTheThemePage() throws Exception {
		// One label type 成长 with a single label, id 7.
		api.add("phototags", new JSONObject("{typeName:'成长',tagList:[{tagId:'7',tagName:'第一次翻身',icon:'',showFlag:1}]}"));
		Activity themes = open(ThemeAlbumActivity.class, new Intent().putExtra("babyId", bid).putExtra("babyBirthDay", "" + birthday));
		tap(themes, "postDataBtn");
		Activity labels = next(themes);
		tapText(labels, "第一次翻身");
		// Creates an album for the picked label.
		tap(labels, "create_btn_id");
		back(labels, themes);
		// The new album is reached through its entry, which shows no photos yet.
		tapText(themes, "0张照片");
		Activity album = next(themes);
		tap(album, "addImageBtn");
		tap(album, "item_popupwindows_Photo");
		// the picker hands back a picture on the phone's storage
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/baby.jpg");
		// mkdirs creates DCIM when it is missing, so the stream below can open the file.
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		// A 40×30 ARGB bitmap written as JPEG at quality 90, so the file is a decodable image.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ImageInfo image = new ImageInfo(picture.getPath());
		// The picker's time is in seconds, hence the division by 1000.
		image.dateTime = System.currentTimeMillis() / 1000;
		// The picked list is delivered as the result of the activity the album started last, as if
		// the picker had returned it.
		shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("select_result", new ArrayList<ImageInfo>(Arrays.asList(image))));
		// Receiving the picture opens the upload screen.
		Activity upload = next(album);
		tap(upload, "postDataBtn");
		back(upload, album);
		tap(album, "title_left_btn");
		back(album, themes);
		// After the upload the theme page's count goes from 0 to 1.
		shows(themes, "1张照片");
	}

	@Test
	public void heightSavedOnItsScreenShowsInTheGrowthChart() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("record_dateline", "" + today);
		Activity growth = open(BabyGrowthActivity.class, intent);
		tap(growth, "record_height_ll");
		Activity height = next(growth);
		// Reads the height screen's starting value, so the check does not depend on what that
		// default is.
		String value = ((TextView) view(height, "weight_value")).getText().toString();
		tap(height, "save");
		back(height, growth);
		shows(growth, value);
		// spaceIV opens the growth chart, which must show the same value.
		tap(growth, "spaceIV");
		shows(next(growth), value);
	}

	/** a second baby picked in the title's list: its height screen starts from no height of the first's */
	@Test
	public void babyPickedOnTheGrowthScreenGetsItsOwnLastHeight() throws Exception {
		// The first baby gets a 65.5 height today before the second exists.
		FeedRecordLogic.defaultBabyFilter().saveEventValue(EventType.EVENT_HEIGHT.getCode(), "65.5", today, bid);
		ApiClient.getInstance().requestSync("calapi@babyInfo", "addBabyInfo", Arrays.asList(new BasicNameValuePair("babyBirthday",
				"" + CalendarLogic20.addDays(today, -30)), new BasicNameValuePair("babySex", "2"), new BasicNameValuePair("babyName", "乐乐")));
		new CalendarSyncHandler().handle(SyncAlarm.SyncType.SYNC_BABY_LIST);
		Activity growth = open(BabyGrowthActivity.class, new Intent().putExtra("record_dateline", "" + today));
		shows(growth, "65.5");
		tap(growth, "title_text");
		tapText(growth, "乐乐");
		tap(growth, "record_height_ll");
		// The second baby's height screen must not start from the first baby's 65.5.
		assertNotEquals("65.5", ((TextView) view(next(growth), "weight_value")).getText().toString());
	}

	/** a sleep from 23:00 three days ago over its midnight, one yesterday afternoon: today on the sleep chart's 时长 tab, tapped */
	@Test
	public void sleepChartShowsNoSleepForTheDayAfterALaterOne() throws Exception {
		// Each row holds the day offset, then the start and end in seconds from that day's start.
		// 82800 is 23:00 and 93600 is 26 h, that is 02:00 the next day; 46800 to 50400 is 13:00 to
		// 14:00.
		for (long[] sleep : new long[][]{{-3, 82800, 93600}, {-1, 46800, 50400}}) {
			long day = CalendarLogic20.addDays(today, sleep[0]), from = CalendarLogic20.datelineToTimestamp(day);
			// The day's data is a JSON object keyed by the start offset, whose value is itself a
			// JSON string holding startTime and endTime timestamps.
			FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SLEEP.getCode(), new JSONObject().put("" + sleep[1],
					new JSONObject().put("startTime", from + sleep[1]).put("endTime", from + sleep[2]).toString()).toString(), day, bid);
		}
		Activity chart = open(BabyFeedStatAct.class, new Intent().putExtra("displayPosition", "1"));
		tap(chart, "sleepTime");
		View times = view(chart, "growthSleepTimesChartView");
		// Down and up at (10, 10) with times 0 make one tap on the chart.
		times.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		times.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Empty text means the tapped day shows no sleep.
		assertEquals("", ((TextView) view(chart, "recordResultTxt")).getText().toString());
	}

	/** a sleep of two hours today on the sleep chart's 时长 tab, then a baby who slept yesterday picked in the title's list */
	@Test
	public void babyPickedOnTheSleepChartShowsNoneOfTheFirstsSleepToday() throws Exception {
		String second = ApiClient.getInstance().requestSync("calapi@babyInfo", "addBabyInfo", Arrays.asList(new BasicNameValuePair("babyBirthday",
				"" + CalendarLogic20.addDays(today, -30)), new BasicNameValuePair("babySex", "1"), new BasicNameValuePair("babyName", "乐乐"))).getString("bid");
		new CalendarSyncHandler().handle(SyncAlarm.SyncType.SYNC_BABY_LIST);
		for (String baby : new String[]{bid, second}) {
			// == compares references, which holds here because the loop iterates the same String
			// objects as bid and second; the first baby's sleep is today, the second's yesterday.
			long day = baby == bid ? today : CalendarLogic20.addDays(today, -1), from = CalendarLogic20.datelineToTimestamp(day);
			FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SLEEP.getCode(), new JSONObject().put("3600",
					new JSONObject().put("startTime", from + 3600).put("endTime", from + 10800).toString()).toString(), day, baby);
		}
		Activity chart = open(BabyFeedStatAct.class, new Intent().putExtra("displayPosition", "1"));
		tap(chart, "sleepTime");
		// Before the switch the first baby's sleep shows as 20.
		assertEquals("20", ((TextView) view(chart, "recordResultTxt")).getText().toString());
		tap(chart, "actionBarTitle");
		tapText(chart, "乐乐");
		// After picking 乐乐 the text is empty: that baby slept only yesterday.
		assertEquals("", ((TextView) view(chart, "recordResultTxt")).getText().toString());
	}

	/** a baby of a sex the growth standards do not hold, picked in the growth chart's title list: its height, then its weight */
	@Test
	public void babyWithoutStandardsPickedOnTheGrowthChartShowsItsDay() throws Exception {
		ApiClient.getInstance().requestSync("calapi@babyInfo", "addBabyInfo", Arrays.asList(new BasicNameValuePair("babyBirthday",
				"" + CalendarLogic20.addDays(today, -30)), new BasicNameValuePair("babySex", "2"), new BasicNameValuePair("babyName", "乐乐")));
		new CalendarSyncHandler().handle(SyncAlarm.SyncType.SYNC_BABY_LIST);
		Activity chart = open(BabyGrowthStatAct.class, new Intent());
		// Tapping the current baby's name opens the title's list, where 乐乐 is picked.
		tapText(chart, "豆豆");
		tapText(chart, "乐乐");
		shows(chart, "" + today);
		tapText(chart, "体重");
		// The weight tab is checked the same way as the height tab.
		shows(chart, "" + today);
	}

	/** the first baby asleep since two hours ago, a second baby's sleep a minute later that day: the second picked on the sleep screen and saved */
	@Test
	public void babyPickedOnTheSleepScreenKeepsItsOwnSleeps() throws Exception {
		// The time is cut to whole minutes in seconds, then moved two hours back; day is the
		// dateline that holds it.
		long start = System.currentTimeMillis() / 60000 * 60 - 7200, day = CalendarLogic20.timestampToDateline(start);
		// The record key is the offset in seconds from that day's start, as in the other sleep
		// tests.
		long key = start - CalendarLogic20.datelineToTimestamp(day);
		// An end of -1 is the open-ended sleep.
		FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SLEEP.getCode(), new JSONObject().put("" + key,
				new JSONObject().put("startTime", start).put("endTime", -1).toString()).toString(), day, bid);
		String second = ApiClient.getInstance().requestSync("calapi@babyInfo", "addBabyInfo", Arrays.asList(new BasicNameValuePair("babyBirthday",
				"" + CalendarLogic20.addDays(today, -30)), new BasicNameValuePair("babySex", "2"), new BasicNameValuePair("babyName", "乐乐"))).getString("bid");
		new CalendarSyncHandler().handle(SyncAlarm.SyncType.SYNC_BABY_LIST);
		// The second baby's sleep starts one minute later and lasts 60 seconds, keyed key + 60.
		FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_SLEEP.getCode(), new JSONObject().put("" + (key + 60),
				new JSONObject().put("startTime", start + 60).put("endTime", start + 120).toString()).toString(), day, second);
		Activity sleep = open(FeedSleepActivity.class, new Intent().putExtra("baby_id", bid));
		tap(sleep, "actionBarTitle");
		tapText(sleep, "乐乐");
		tap(sleep, "save");
		// The key is looked for in quotes, since keys are JSON strings; saving after the switch
		// must keep the second baby's own record.
		assertTrue(FeedRecordLogic.defaultBabyFilter().loadEventValue(EventType.EVENT_SLEEP.getCode(), day, second).get("data").contains("\"" + (key + 60) + "\""));
	}

	/** a side dish of ten days ago, with a second baby born two days ago picked in the title's list */
	@Test
	public void sideDishBeforeTheBirthOfTheBabyPickedIsRefused() throws Exception {
		// The second baby is born two days ago.
		ApiClient.getInstance().requestSync("calapi@babyInfo", "addBabyInfo", Arrays.asList(new BasicNameValuePair("babyBirthday",
				"" + CalendarLogic20.addDays(today, -2)), new BasicNameValuePair("babySex", "2"), new BasicNameValuePair("babyName", "乐乐")));
		new CalendarSyncHandler().handle(SyncAlarm.SyncType.SYNC_BABY_LIST);
		// The recipe is dated ten days ago and opened with the first baby's id and birthday.
		Activity recipe = open(FeedBabyRecipe.class, new Intent().putExtra("baby_id", bid).putExtra("baby_birthday", birthday)
				.putExtra("record_dateline", "" + CalendarLogic20.addDays(today, -10)));
		tap(recipe, "actionBarTitle");
		tapText(recipe, "乐乐");
		tap(recipe, "tv_save");
		// Ten days ago is before the picked baby's birth two days ago, so the save is refused with
		// this toast.
		assertEquals("不能选择宝宝出生之前的日期", ShadowToast.getTextOfLatestToast());
	}

	/** a 褐色 record's edit, as the growth menu's 编辑 opens it: its colour list cancelled */
	@Test
	public void hushColourKeptWhenItsListIsCancelled() throws Exception {
		Activity hush = open(FeedHushActivity.class, new Intent().putExtra("baby_id", bid).putExtra("record_hush_date", "" + today)
				.putExtra("hush_time", "3600").putExtra("feed_result", "3"));
		tap(hush, "timeDuration");
		// Cancelling the dialog must leave the colour as it was.
		tap(hush, "dialog_negativebutton");
		assertEquals("褐色", ((TextView) view(hush, "subTitle2")).getText().toString());
	}

	/** a sleep from 01:00 to 03:30 yesterday, as the growth menu's 编辑 opens it: its wake-time picker */
	@Test
	public void wakePickerOfASleepShowsItsWakeTime() throws Exception {
		long yesterday = CalendarLogic20.addDays(today, -1);
		Activity sleep = open(FeedSleepActivity.class, new Intent().putExtra("baby_id", bid).putExtra("record_sleep_date", "" + yesterday)
				.putExtra("baby_sleep_timekey", "3600").putExtra("baby_sleep_endtime", "" + (CalendarLogic20.datelineToTimestamp(yesterday) + 12600)));
		tap(sleep, "timeDuration");
		// Items 3 and 30 of the wheels are the hour and minute of 03:30.
		assertEquals(3, ((RollingWheelView) view(sleep, "hour")).getCurrentItem());
		assertEquals(30, ((RollingWheelView) view(sleep, "minute")).getCurrentItem());
	}

	/** a 6.2 kg record's edit, as the growth menu's 编辑 opens it, saved untouched; a 42.5 head's and a 65.5 height's edits */
	@Test
	public void weightHeadAndHeightKeepTheirTenths() throws Exception {
		FeedRecordLogic.defaultBabyFilter().saveEventValue(EventType.EVENT_WEIGHT.getCode(), "6.2", today, bid);
		Activity edit = open(RecordWeightActivity.class, new Intent().putExtra("baby_id", bid).putExtra("record_weight_date", "" + today));
		// The stored 6.2 is shown unchanged.
		assertEquals("6.2", ((TextView) view(edit, "weight_value")).getText().toString());
		tap(edit, "save");
		finished(edit);
		// Saving untouched writes back 6.2, not a rounded value.
		assertEquals("6.2", FeedRecordLogic.defaultBabyFilter().loadEventValue(EventType.EVENT_WEIGHT.getCode(), today, bid).get("data"));
		FeedRecordLogic.defaultBabyFilter().saveEventValue(EventType.EVENT_HS.getCode(), "42.5", today, bid);
		Activity head = open(RecordHeadCircumActivity.class, new Intent().putExtra("baby_id", bid).putExtra("record_head_date", "" + today));
		assertEquals("42.5", ((TextView) view(head, "weight_value")).getText().toString());
		FeedRecordLogic.defaultBabyFilter().saveEventValue(EventType.EVENT_HEIGHT.getCode(), "65.5", today, bid);
		Activity height = open(RecordHeightActivity.class, new Intent().putExtra("baby_id", bid).putExtra("record_height_date", "" + today));
		assertEquals("65.5", ((TextView) view(height, "weight_value")).getText().toString());
	}

	/** the baby's nick kept from before, only its sex changed on the baby info screen */
	@Test
	public void babyInfoWithOnlyTheSexChangedIsSaved() throws Exception {
		PrefsHelper.putValue("user_babyname", "豆豆");
		// Prefs hold a nick and sex as if saved before, so only the sex changes on this screen.
		PrefsHelper.putValue("user_babysex", 1);
		Activity info = open(CreateBabyInfoActivity.class, new Intent());
		tapText(info, "宝宝性别");
		tap(info, "dialog_positivebutton");
		shows(info, "小王子");
		tapText(info, "保存");
		// The screen closes once the save succeeds.
		finished(info);
	}

	/** a sister of the same pregnancy born yesterday: a later birthday refused for her, then an earlier one saved */
	@Test
	public void siblingMovesOnceByTheBirthdaySaved() throws Exception {
		// The sister shares the first baby's pregnancy start, 300 days back, and is born
		// yesterday.
		String sister = ApiClient.getInstance().requestSync("calapi@babyInfo", "addBabyInfo", Arrays.asList(new BasicNameValuePair("babyBirthday",
				"" + CalendarLogic20.addDays(today, -1)), new BasicNameValuePair("startTime", "" + CalendarLogic20.addDays(today, -300)),
				new BasicNameValuePair("babySex", "1"), new BasicNameValuePair("babyName", "乐乐"))).getString("bid");
		new CalendarSyncHandler().handle(SyncAlarm.SyncType.SYNC_BABY_LIST);
		BabyInfoModel baby = null;
		// Picks the first baby's model by comparing its bid as a string; a later match replaces an
		// earlier one.
		for (BabyInfoModel model : BabyStandards.getInstance().queryBabyInfos(null)) {
			baby = ("" + model.bid).equals(bid) ? model : baby;
		}
		Activity info = open(BabyInfoActivity.class, new Intent().putExtra("babyinfodata", baby));
		// +2 makes the first baby's birthday later, which is refused; −2 is then saved.
		for (int days : new int[]{2, -2}) {
			tapText(info, "宝宝生日");
			Time time = new Time();
			// toTimestamp gives seconds and Time.set takes milliseconds, hence the × 1000.
			time.set(CalendarLogic20.toTimestamp(CalendarLogic20.addDays(birthday, days)) * 1000L);
			((LocalDatePicker) view(info, "txtBirthdayPeriod")).setDate(time.year, time.month, time.monthDay, null);
			tap(info, "dialog_positivebutton");
			tapText(info, "保存");
		}
		finished(info);
		// The babies the server stored; the sister's entry is found by id below and stays null if
		// absent.
		JSONArray babies = api.stored("babies");
		JSONObject sent = null;
		for (int i = 0; i < babies.length(); i++) {
			sent = babies.getJSONObject(i).optString("id").equals(sister) ? babies.getJSONObject(i) : sent;
		}
		// Only the saved −2 moves her: yesterday (−1) becomes −3, times 1000 as the server stores
		// it.
		assertEquals(CalendarLogic20.addDays(today, -3) * 1000, sent.getLong("babyBirthday"));
	}

	/** a hush today of the first baby on the feeding chart's 嘘嘘 tab, then a baby with no birthday picked in the title's list */
	@Test
	public void babyPickedOnTheHushChartShowsNoneOfTheFirstsHushes() throws Exception {
		// One hush for the first baby today, keyed 3600, with colour 3.
		FeedRecordLogic.defaultBabyFilter().saveEvent(EventType.EVENT_HUSH.getCode(),
				new JSONObject().put("3600", new JSONObject().put("color", 3).toString()).toString(), today, bid);
		// A birthday of "0" is the baby with no birthday.
		ApiClient.getInstance().requestSync("calapi@babyInfo", "addBabyInfo", Arrays.asList(new BasicNameValuePair("babyBirthday", "0"),
				new BasicNameValuePair("babySex", "2"), new BasicNameValuePair("babyName", "乐乐")));
		new CalendarSyncHandler().handle(SyncAlarm.SyncType.SYNC_BABY_LIST);
		Activity chart = open(BabyFeedStatAct.class, new Intent().putExtra("displayPosition", "3"));
		// The first baby's single hush shows as 1.
		assertEquals("1", ((TextView) view(chart, "recordResultTxt")).getText().toString());
		tap(chart, "actionBarTitle");
		tapText(chart, "乐乐");
		// After the switch nothing shows, since the new baby has no hushes.
		assertEquals("", ((TextView) view(chart, "recordResultTxt")).getText().toString());
	}
}
