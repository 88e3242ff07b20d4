/*
 * All tests share servers started once per class through Screens and reach them through
 * ApiClient.requestSync, named by "module@controller", action and parameter pairs. `params` builds
 * those pairs from alternating names and values. `sign` makes the signature that registration and
 * login send. Account state lives in PrefsHelper and the saved access token. Tests that need a
 * fresh guest remove "user_nick" and save an empty token first, so the order in which tests run
 * does not decide who is signed in.
 */
package com.obnolio.server;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.DataCryptUtil;
import com.obnolio.ubaby.database.UserInfoDatabase;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.sync.CalendarSyncHandler;
import com.obnolio.ubaby.logic.sync.SyncAlarm;
import com.obnolio.ubaby.Screens;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's API clients against the stand-in: registers, logs in, posts a forum topic and reads it
 * back from its group's list; the calendar sync uploads a day's event and reads it back, a
 * baby's birthday comes back as the app reads it, and a vaccine marked for the baby is listed as
 * given for it only; a vote topic counts its votes (one a user) and numbers its replies' floors;
 * a product the shop stores is listed, paged and ordered, and the order stays unpaid, as does a
 * member plan bought with coins; a like counts once a user and shows as the liker's only, a
 * favourite and a follow are undone, and a changed password is the one that logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
	@BeforeClass
	public static void startServers() throws Exception {
		// Started once for the whole class, so data written by one test stays on the server for
		// the next.
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void registerLoginPostAndReadBack() throws Exception {
		ApiClient api = ApiClient.getInstance();
		// The device code starts every signed text, followed by the path and the parameter values
		// in the order the signature covers them.
		String device = api.getDeviceCode();
		JSONObject reg = api.requestSync("dymuicapi@user", "reg", params("nick", "小雨", "password", "123456", "noinit", "1",
				"sign", sign(device + "user/reg小雨123456")));
		assertEquals(0, reg.getInt("errno"));
		// Passwords are sent encrypted by uicEncrypt, keyed by the username. The wrong one gives
		// errno 10003.
		String wrong = DataCryptUtil.uicEncrypt("654321", "小雨");
		assertEquals(10003, api.requestSync("dymuicapi@user", "login", params("username", "小雨", "password", wrong,
				"sign", sign(device + "user/login小雨" + wrong))).getInt("errno"));
		String password = DataCryptUtil.uicEncrypt("123456", "小雨");
		JSONObject login = api.requestSync("dymuicapi@user", "login", params("username", "小雨", "password", password,
				"sign", sign(device + "user/login小雨" + password)));
		// Login must return the uid that registration created.
		assertEquals(reg.getLong("uid"), login.getLong("uid"));
		// Saving the token makes the following calls act as this user, so the topic's nickName
		// comes back as "小雨".
		api.saveAccessToken(login.getString("access_token"));
		assertEquals(0, api.requestSync("topic@topic", "addtopic", params("topicgroupid", "3", "title", "第一帖",
				"content", "宝宝今天会翻身了")).getInt("errno"));
		// The topic is read back through PeriodAPI rather than ApiClient, from the list of group
		// 3, where it was posted.
		JSONObject topic = PeriodAPI.getInstance().api("topic@topic", "groupTopic", params("topic_group_id", "3"))
				.getJSONArray("list").getJSONObject(0);
		assertEquals("第一帖", topic.getString("title"));
		assertEquals("小雨", topic.getString("nickName"));
	}

	@Test
	public void theCalendarSyncReadsBackWhatItUploads() throws Exception {
		// a guest (registered by the client on its first call)
		PrefsHelper.remove("user_nick");
		// With no nick and an empty token, the client acts as a guest.
		ApiClient.getInstance().saveAccessToken("");
		// Today's dateline serves as both the baby's birthday and the event's date, so the later
		// comparisons can use one value.
		long birthday = CalendarLogic20.getTodayDateline();
		String bid = ApiClient.getInstance().requestSync("calapi@babyInfo", "addBabyInfo", params("babyBirthday",
				String.valueOf(birthday), "babySex", "1", "babyName", "豆豆")).getString("bid");
		// Seeds the vaccine stages with vaccine 7, not yet inoculated.
		Screens.api.add("vaccinestages", new JSONObject().put("babyVaccineList", new JSONArray().put(new JSONObject().put("id", 7).put("inoculate", 0))));
		ApiClient.getInstance().requestSync("user@babyVaccine", "recordBabyVaccineInst", params("records", "[{\"vid\":7,\"status\":1}]", "babyId", bid));
		// Vaccine 7 reads inoculate 1 for this baby and 0 for baby "0", so the record applies only
		// to the baby it names.
		for (String baby : new String[]{bid, "0"}) {
			assertEquals(baby.equals(bid) ? 1 : 0, ApiClient.getInstance().requestSync("user@babyVaccine", "queryBabyVaccines", params("babyId", baby))
					.getJSONArray("vaccineStageList").getJSONObject(0).getJSONArray("babyVaccineList").getJSONObject(0).getInt("inoculate"));
		}
		// The event row starts with updatetime "0"; the sync below must replace it with a server
		// stamp above 0.
		HashMap<String, String> event = new HashMap<String, String>();
		event.put("event", "12");
		event.put("data", "1");
		event.put("dateline", String.valueOf(birthday));
		event.put("updatetime", "0");
		UserInfoDatabase events = new UserInfoDatabase("babynewevents", UserInfoDatabase.WRITABLE);
		events.save(event, true);
		events.close();
		// true: no event is left that the server has not stamped
		CalendarSyncHandler sync = new CalendarSyncHandler();
		assertTrue(sync.handle(SyncAlarm.SyncType.SYNC_BABY_EVENT));
		events = new UserInfoDatabase("babynewevents");
		assertTrue(Long.parseLong(events.query(null, null, 0, 0).get(0).get("updatetime")) > 0);
		events.close();
		// Pulling the baby list must store the nick and birthday that addBabyInfo sent.
		assertTrue(sync.handle(SyncAlarm.SyncType.SYNC_BABY_LIST));
		UserInfoDatabase babies = new UserInfoDatabase("babyinfo");
		HashMap<String, String> baby = babies.query(null, null, 0, 0).get(0);
		babies.close();
		assertEquals("豆豆", baby.get("nick"));
		assertEquals(String.valueOf(birthday), baby.get("birthday"));
	}

	@Test
	public void aVoteTopicCountsVotesAndReplies() throws Exception {
		PrefsHelper.remove("user_nick");
		ApiClient api = ApiClient.getInstance();
		api.saveAccessToken("");
		// topicTypeId "11" with two optionNames makes a vote topic; the detail below lists two
		// options.
		String id = api.requestSync("topic@topic", "addtopic", params("topicgroupid", "5", "topicTypeId", "11", "title", "顺产还是剖腹产",
				"content", "大家怎么选", "optionNames", "[\"顺产\",\"剖腹产\"]")).getString("id");
		// One vote for option "2" gives a voter count of 1. A second vote by the same user is
		// refused with 10005.
		assertEquals(1, api.requestSync("topic@topic", "voteTopic", params("topicId", id, "myOptions", "[\"2\"]"))
				.getJSONObject("voteInfo").getInt("voteUserCount"));
		assertEquals(10005, api.requestSync("topic@topic", "voteTopic", params("topicId", id, "myOptions", "[\"1\"]")).getInt("errno"));
		String floor = api.requestSync("topic@topic", "reply", params("topic_id", id, "content", "剖腹产")).getJSONObject("data").getString("id");
		// The second reply answers the first through up_answer_id and still counts as its own
		// floor.
		api.requestSync("topic@topic", "reply", params("topic_id", id, "content", "为什么", "up_answer_id", floor));
		JSONObject detail = api.requestSync("topic@topic", "detail", params("id", id));
		JSONArray options = detail.getJSONObject("voteInfo").getJSONArray("optionList");
		// One vote, all for option 2, gives percentages 0 and 100. answernum is 2 and the floors
		// are numbered 1 and 2 in order.
		assertEquals(0, options.getJSONObject(0).getInt("percent"));
		assertEquals(100, options.getJSONObject(1).getInt("percent"));
		assertEquals("2", detail.getJSONArray("myOptionList").getString(0));
		assertEquals(2, detail.getJSONObject("topic_info").getInt("answernum"));
		JSONArray replies = detail.getJSONArray("list");
		assertEquals(1, replies.getJSONObject(0).getInt("floor_number"));
		assertEquals(2, replies.getJSONObject(1).getInt("floor_number"));
	}

	@Test
	public void aStoredProductIsOrderedAndStaysUnpaid() throws Exception {
		PrefsHelper.remove("user_nick");
		ApiClient api = ApiClient.getInstance();
		api.saveAccessToken("");
		// Seeds a product with itemId "81" under tagCode "t1"; the list calls below filter on that
		// tag.
		Screens.api.add("yzprods", new JSONObject().put("itemId", "81").put("title", "婴儿湿巾").put("price", 1990).put("tagCode", "t1"));
		JSONObject list = api.requestSync("openapi@youzan/prod", "list", params("tagCode", "t1", "last_id", "1", "page_size", "20"));
		assertEquals("婴儿湿巾", list.getJSONArray("items").getJSONObject(0).getString("title"));
		// Asking with last_id "2" returns no items, while last_id "1" returned the product.
		assertEquals(0, api.requestSync("openapi@youzan/prod", "list", params("tagCode", "t1", "last_id", "2")).getJSONArray("items").length());
		assertEquals(0, api.requestSync("openapi@youzan/prod", "queryReply", params("itemId", "81")).getJSONObject("response")
				.getJSONObject("item_reviews_models").getJSONObject("data").getJSONObject("paginator").getInt("total_count"));
		String orderId = api.requestSync("openapi@order", "create", params("body", "x")).getString("orderId");
		// The pay parameters echo the created order's id as "order_id=<id>".
		assertEquals("order_id=" + orderId, api.requestSync("openapi@pay", "getAppPayParam", params("order_id", orderId, "payType", "0"))
				.getString("pay_params"));
		// The new order appears in the list queried with qtype "DFK".
		JSONObject order = api.requestSync("openapi@order", "list", params("qtype", "DFK")).getJSONObject("data").getJSONArray("orderList").getJSONObject(0);
		assertEquals(orderId, order.getString("orderId"));
		// This purchase is refused with errno 10006.
		assertEquals(10006, api.requestSync("business@busiOrder", "hymBuy", params("payType", "20", "busi_type", "VIP")).getInt("errno"));
	}

	@Test
	public void likesFavouritesFollowsAndPasswordsAreTheCallersOwn() throws Exception {
		ApiClient api = ApiClient.getInstance();
		String device = api.getDeviceCode();
		String mobile = "13900000001";
		api.requestSync("dymuicapi@user", "sendregverify", params("mobile", mobile));
		// verifyCode reads the code the server issued to this mobile. The password is encrypted
		// keyed by the mobile, and the sign covers mobile, code and passwd in that order.
		String code = Screens.api.verifyCode(mobile), passwd = DataCryptUtil.uicEncrypt("123456", mobile);
		JSONObject reg = api.requestSync("dymuicapi@user", "regbymobile", params("mobile", mobile, "code", code, "passwd", passwd,
				"sign", sign(device + "user/regbymobile" + mobile + code + passwd)));
		String uid = reg.getString("uid");
		api.saveAccessToken(reg.getString("access_token"));
		String id = api.requestSync("topic@topic", "addtopic", params("topicgroupid", "3", "title", "求推荐", "content", "奶瓶哪个好"))
				.getString("id");
		String reply = api.requestSync("topic@topic", "reply", params("topic_id", id, "content", "玻璃的")).getJSONObject("data").getString("id");
		// Each like is sent twice, "T" for the topic and "R" for the reply. The likecount checks
		// below expect 1, so a repeat from the same user does not add.
		for (int i = 0; i < 2; i++) {
			api.requestSync("topic@topicLike", "addlike", params("topicId", id, "objType", "T", "objId", id));
			api.requestSync("topic@topicLike", "addlike", params("topicId", id, "objType", "R", "objId", reply));
		}
		api.requestSync("topic@topic", "fav", params("topic_id", id, "isfav", "1"));
		assertEquals(1, api.requestSync("topic@topic", "detail", params("id", id)).getJSONObject("topic_info").getInt("isfav"));
		api.requestSync("topic@topic", "fav", params("topic_id", id, "isfav", "0"));
		// opt "1" gives relation 1, opt "2" gives -1, and getrelation then reports -1.
		assertEquals(1, api.requestSync("user@im", "relation", params("target_openid", "99", "opt", "1")).getInt("relation"));
		assertEquals(-1, api.requestSync("user@im", "relation", params("target_openid", "99", "opt", "2")).getInt("relation"));
		assertEquals(-1, api.requestSync("user@im", "getrelation", params("target_uid", "99")).getInt("relation"));
		// Here both passwords are encrypted keyed by the uid, not by the mobile used at
		// registration.
		assertEquals(0, api.requestSync("dymuicapi@user", "updatepassword", params("old", DataCryptUtil.uicEncrypt("123456", uid),
				"new", DataCryptUtil.uicEncrypt("abcdef", uid))).getInt("errno"));
		// The first pass, as the registered user, expects "110" for topic like, count and
		// favourite, and "11" for the reply. The token is then cleared, so the second pass, as a
		// guest, expects "010" and "01": same counts, not liked.
		for (String[] user : new String[][]{{"1", "0"}, {"0", "0"}}) {
			JSONObject detail = api.requestSync("topic@topic", "detail", params("id", id));
			assertEquals(user[0] + "1" + user[1], detail.getJSONObject("topic_info").getString("islike") + detail.getJSONObject("topic_info")
					.getInt("likecount") + detail.getJSONObject("topic_info").getInt("isfav"));
			assertEquals(user[0] + "1", detail.getJSONArray("list").getJSONObject(0).getString("islike")
					+ detail.getJSONArray("list").getJSONObject(0).getInt("likecount"));
			// the other user: a guest
			PrefsHelper.remove("user_nick");
			api.saveAccessToken("");
		}
		// a reset by the code texted to the mobile
		assertEquals(10003, login(mobile, "123456"));
		assertEquals(0, login(mobile, "abcdef"));
		api.requestSync("dymuicapi@user", "getchangepasswordcode", params("mobile", mobile));
		// verifycode exchanges the texted code for another code. That code is sent with the new
		// password and is also the key that encrypts it.
		code = api.requestSync("dymuicapi@user", "verifycode", params("mobile", mobile, "code", Screens.api.verifyCode(mobile))).getString("code");
		api.requestSync("dymuicapi@user", "updatepasswordbymobilecode", params("code", code, "passwd", DataCryptUtil.uicEncrypt("xyz789", code)));
		assertEquals(10003, login(mobile, "abcdef"));
		assertEquals(0, login(mobile, "xyz789"));
	}

	/**
	 * Returns login's errno. The password is encrypted keyed by the username, and the sign covers
	 * device, "user/login", username and encrypted password.
	 */
	private static int login(String username, String password) throws Exception {
		String sent = DataCryptUtil.uicEncrypt(password, username);
		return ApiClient.getInstance().requestSync("dymuicapi@user", "login", params("username", username, "password", sent,
				"sign", sign(ApiClient.getInstance().getDeviceCode() + "user/login" + username + sent))).getInt("errno");
	}

	private static String sign(String text) {
		// The signature is Crypt.encrypt_data over the whole text, with key 0L and the text's
		// length.
		return Crypt.encrypt_data(0L, text, text.length());
	}

	/**
	 * Takes alternating names and values. An odd count throws ArrayIndexOutOfBoundsException on
	 * pairs[i + 1].
	 */
	private static List<BasicNameValuePair> params(String... pairs) {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return list;
	}
}
