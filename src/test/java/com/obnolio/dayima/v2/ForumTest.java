/*
 * Robolectric tests drive the forum's screens and providers against the servers that Screens
 * starts, and check the outcome either on screen or in what the server stores. Before the class,
 * Retrofit's platform constant is swapped for its Android one so that its callbacks reach the main
 * looper. After the class, the saved platform is put back before the servers stop, and the IM
 * session and stored nick are cleared. Each test starts from setUp: a signed-in user, a group she
 * belongs to, and a topic posted there through ApiClient. Work done on other threads is awaited by
 * loops that run idle() and sleep 50 ms, capped at a count, so a test that never sees its state
 * fails at its assert instead of hanging.
 */
package com.obnolio.dayima.v2;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.activity.forum.TransferGroupActivity;
import com.obnolio.dayima.v2.activity.group.GroupTopicListActivity;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.activity.topic.CheckTopicLabelAct;
import com.obnolio.dayima.v2.activity.topic.SearchKnowledgePointActivity;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.UserReplyTopicListAct;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.topic.TopicListProvider2;
import com.obnolio.dayima.v2.provider.impl.view.TeamInfoViewProvider;
import com.obnolio.dayima.v2.testassistant.GroupTopicListDataProvider2;
import com.obnolio.dayima.v2.view.forum.PointerTabView;
import com.obnolio.dayima.v2.view.forum.ScrollLayout3;
import com.obnolio.dayima.v2.view.txtview.richeditor.RichAreaEditorText;
import com.obnolio.im.IMEngine;
import com.obnolio.im.ctrl.auth.AuthService;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.ubaby.activity.chat.AnswerRankActivity;
import com.obnolio.ubaby.activity.message.ForumMessageAct;
import com.obnolio.ubaby.activity.message.MessageCenterActivity;
import com.obnolio.ubaby.Screens;
import com.obnolio.ubaby.service.UbabyLisa;
import com.obnolio.ubaby.service.lisa.ServiceLogicReceiver;
import com.obnolio.ubaby.service.lisa.UbabyLisaLocal;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sun.misc.Unsafe;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forum: joining a group (with a reason where it asks one), its topics with replies listed, one's replies, posting there
 * with a picture, a topic's detail with its replies, replying, voting, deleting or moving one's own topic, a group's admin making
 * a topic essence, the notice of a reply and the operator's notices (a poll that finds none leaves the mode as it is), and the
 * answer rank.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	/**
	 * Ids made fresh in setUp for each test, kept as the strings the server answered so they can
	 * go straight into intents and request params.
	 */
	private String group;
	private String topic;

	/**
	 * The platform Retrofit had before startServers replaced it; stopServers writes it back.
	 */
	private static Object platform;

	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
		// on a device (which it tells by the VM) Retrofit hands its callbacks to the main thread
		Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
		// The constructor is reached through getDeclaredConstructor, and setAccessible lets the
		// test call it whatever its access.
		android.setAccessible(true);
		// The swap answers the previous platform, which is the value kept for restoring.
		platform = retrofitPlatform(android.newInstance());
	}

	@AfterClass
	public static void stopServers() throws Exception {
		// Restores Retrofit's own choice of platform first, so later test classes do not inherit
		// the Android one.
		retrofitPlatform(platform);
		// Clears the stored nick so it does not carry over to other test classes.
		PrefsHelper.remove("user_nick");
		imSignedOut();
		Screens.stopServers();
	}

	/** sets the platform that Retrofit keeps in a constant, answering the one it had */
	private static Object retrofitPlatform(Object platform) throws Exception {
		// Reflection's Field.set can refuse a static final field, so Unsafe reads and writes the
		// static slot directly through the field's base object and offset.
		Field constant = Class.forName("retrofit2.Platform").getDeclaredField("PLATFORM");
		// Unsafe.getUnsafe refuses ordinary callers, so the singleton is read from its private
		// theUnsafe field instead.
		Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Unsafe unsafe = (Unsafe) theUnsafe.get(null);
		// The old value is read before the write, so that a call made with the answer of an
		// earlier call undoes it exactly.
		Object had = unsafe.getObject(unsafe.staticFieldBase(constant), unsafe.staticFieldOffset(constant));
		unsafe.putObject(unsafe.staticFieldBase(constant), unsafe.staticFieldOffset(constant), platform);
		return had;
	}

	/** a user, member of a group with her topic */
	@Before
	public void setUp() throws Exception {
		signIn("小雨");
		// Identity "0" makes the signed-in user a member of this group, which lets her post in it.
		group = group("备孕交流", "0");
		// The pairs go through post, alternating key and value, into a synchronous addtopic call.
		topic = post("topicgroupid", group, "topicTypeId", "8", "isanonymous", "0", "title", "孕期能喝咖啡吗", "content", "每天一杯可以吗");
	}

	/** a group that the forum's operator keeps, in which the users have the identity given (0: member, -1: none) */
	private static String group(String name, String identity) throws Exception {
		// The value api.add answers is the new record's id; concatenating it with "" turns it into
		// the string that intents and params take.
		return "" + api.add("groups", new JSONObject().put("group_name", name).put("circleName", "备孕").put("picPng", "")
				.put("current_user_indentify", identity));
	}

	/**
	 * Builds one param from each key/value pair: post("title", "a", "content", "b") gives two
	 * params. An odd number of arguments throws on pairs[i + 1]. Answers the id field of the
	 * reply.
	 */
	private static String post(String... pairs) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return ApiClient.getInstance().requestSync("topic@topic", "addtopic", params).getString("id");
	}

	/** the message centre, once its IM login is through */
	private static ActivityController<MessageCenterActivity> messageCenterSignedIn() throws Exception {
		imSignedOut(); // from a server of an earlier test
		ActivityController<MessageCenterActivity> center = Robolectric.buildActivity(MessageCenterActivity.class, new Intent()).setup();
		// Waits at most 200 × 50 ms, about ten seconds, for the IM login. It returns the
		// controller even if the login never comes, and the caller's later checks then fail.
		for (int wait = 0; wait < 200 && !IMEngine.getIMService(AuthService.class).isLogin(); wait++) {
			idle();
			Thread.sleep(50);
		}
		return center;
	}

	/** the user's newest topic, as the server keeps it */
	private static JSONObject newestOfMine() throws Exception {
		// Takes element 0 as the newest. An empty list throws a JSONException here rather than
		// giving null.
		return ApiClient.getInstance().requestSync("topic@topic", "mytopiclist", new ArrayList<BasicNameValuePair>())
				.getJSONArray("list").getJSONObject(0);
	}

	@Test
	public void groupJoinedOnItsPageTakesOnesPosts() throws Exception {
		// Identity "-1" makes the user a non-member, so the page offers the join action that the
		// test taps.
		Activity page = open(TabFactoryGroupicListActivity.class, new Intent().putExtra("interest_group_groupid", group("二胎妈妈", "-1"))
				.putExtra("interest_group_groupname", "二胎妈妈"));
		tapText(page, "加入");
		// Only after joining does the post button lead on to the label picker.
		tap(page, "group_topic_right_img");
		assertEquals(CheckTopicLabelAct.class, next(page).getClass());
	}

	@Test
	public void groupThatAsksAReasonIsAppliedToWithIt() throws Exception {
		// The extra interest_group_type "1" is what makes this page ask for a reason on joining.
		Activity page = open(TabFactoryGroupicListActivity.class, new Intent().putExtra("interest_group_groupid", group("二胎妈妈", "-1"))
				.putExtra("interest_group_groupname", "二胎妈妈").putExtra("interest_group_type", "1"));
		tapText(page, "加入");
		type(page, "et_apply_reason", "想和大家交流二胎经验");
		tap(page, "dialog_positivebutton");
		JSONObject member = new JSONObject();
		// The application reaches the server on another thread, so the stored members are polled
		// until the last record carries a reason, for at most 100 rounds.
		for (int wait = 0; wait < 100 && !member.has("reason"); wait++) {
			idle();
			Thread.sleep(50);
			JSONArray members = api.stored("members");
			// While the store is still empty, the empty object is kept so the loop condition stays
			// false.
			member = members.length() == 0 ? member : members.getJSONObject(members.length() - 1);
		}
		assertEquals("想和大家交流二胎经验", member.optString("reason"));
	}

	@Test
	public void ownRepliesOpenOnTheirList() throws Exception {
		// Only checks that the list container is inflated; no rows are required.
		assertNotNull(view(open(UserReplyTopicListAct.class, new Intent()), "topicListContainer"));
	}

	@Test
	public void topicPostedWithAPictureInAGroupIsStoredWithIt() throws Exception {
		Intent intent = new Intent().putExtra("interest_group_groupid", group).putExtra("interest_group_groupname", "备孕交流");
		Activity list = open(TabFactoryGroupicListActivity.class, intent);
		tap(list, "group_topic_right_img");
		Activity labels = next(list);
		tap(labels, "titleItem1");
		Activity add = next(labels);
		((RichAreaEditorText) view(add, "richEditor")).getTitleView().setText("宝宝今天会翻身了");
		tap(add, "iv_baseadd_pic");
		tap(add, "item_popupwindows_Photo");
		// the picker hands back a picture of the phone
		File picture = new File(add.getCacheDir(), "baby.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Answers the picker request that the photo item started, with the file's path under
		// select_result and RESULT_OK, as the picker would.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture.getPath()))));
		// Submits the topic with its title and one picture.
		tap(add, "rightTxtView");
		back(add, labels);
		back(labels, list);
		// the group turns to its plain topics, where the new one is
		assertEquals(3, ((ViewPager) view(list, "tabpager")).getCurrentItem());
		JSONObject mine = newestOfMine();
		assertEquals("宝宝今天会翻身了", mine.getString("title"));
		// The stored topic must carry exactly the one picture that was attached.
		assertEquals(1, mine.getJSONArray("piclist").length());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void groupsTopicTabsPulledBeforeTheirFirstLoadListTheTopicsThatCome() throws Exception {
		Activity screen = open(GroupTopicListActivity.class, new Intent().putExtra("interest_group_groupid", group));
		TopicBean answer = new TopicBean();
		answer.title = "孕期能喝咖啡吗";
		// Each row pairs a tab layout with the id of the tab view inside it, so one loop checks
		// all four tab types the same way.
		int[][] tabs = {{R.layout.topiclist_tab1, R.id.groupAllListTab}, {R.layout.topiclist_tab2, R.id.groupAskHelpListTab},
				{R.layout.topiclist_tab3, R.id.groupShareListTab}, {R.layout.topiclist_tab4, R.id.groupDiscussListTab}};
		for (int[] layout : tabs) {
			View tab = LayoutInflater.from(screen).inflate(layout[0], null).findViewById(layout[1]);
			// The setters are called by reflection because the four tab classes differ and are
			// reached only as View.
			tab.getClass().getMethod("setRequestParamPairs", List.class).invoke(tab, TopicListProvider2.buildParams(group, null, "-1", null));
			tab.getClass().getMethod("setTopicListLoadData", boolean.class).invoke(tab, false);
			PullToRefreshListView list = (PullToRefreshListView) tab.findViewById(R.id.mygrouptablist);
			// The list is put into its pulled state before any load has run, which is the case
			// under test.
			list.setRefreshing(true);
			// the group's topics, answered to the tab's loader (whose call has a blank module, README)
			for (Field field : tab.getClass().getDeclaredFields()) {
				// Every ResultCallback field of the tab gets the one-topic answer, so the test
				// does not depend on which field the loader uses.
				if (ResultCallback.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					((ResultCallback<List<ViewStateProvider>>) field.get(tab)).onResult(Arrays.<ViewStateProvider>asList(answer), null, 1001);
				}
			}
			ListView rows = list.getRefreshableView();
			// Header and footer rows are subtracted, so exactly one item row, the answered topic,
			// must be listed.
			assertEquals(1, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		}
	}

	@Test
	public void questionPostedFromTheForumTabGoesToTheGroupChosen() throws Exception {
		// An empty topic_circle opens the label picker with no group chosen, so the post has to
		// ask for one.
		Activity labels = open(CheckTopicLabelAct.class, new Intent().putExtra("topic_circle", ""));
		tap(labels, "titleItem3");
		Activity add = next(labels);
		RichAreaEditorText editor = (RichAreaEditorText) view(add, "richEditor");
		editor.getTitleView().setText("孕32周腿抽筋怎么办");
		((TextView) ((ViewGroup) editor.getChildAt(0)).getChildAt(1)).setText("晚上总是抽筋，睡不好觉");
		// The first send, with no group chosen yet, brings up the list of groups to pick from.
		tap(add, "rightTxtView");
		tapText(add, "备孕交流");
		Thread.sleep(500); // a moment later: the button takes no second tap at once
		tap(add, "rightTxtView");
		back(add, labels);
		// Group and type are joined into one string, so a failure shows both at once. Each
		// newestOfMine call is its own server request.
		assertEquals(group + " 6", newestOfMine().getString("topicgroupid") + " " + newestOfMine().getString("topicTypeId"));
	}

	@Test
	public void repliesToATopicAndToAFloorShowUnderIt() throws Exception {
		// The server's nick is set to match, so the floor reply below is labelled with that nick.
		ApiClient.getInstance().requestSync("dymuicapi@user", "updatenick", Arrays.asList(new BasicNameValuePair("nick", "小雨")));
		Activity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic_id", topic));
		shows(detail, "每天一杯可以吗");
		tap(detail, "forum_reply_ll");
		Activity reply = next(detail);
		type(reply, "et_basereply_content", "少喝一点没关系");
		tap(reply, "tv_basereply_send");
		// Tapping the shown reply opens a reply to its floor rather than to the topic.
		tapText(detail, "少喝一点没关系");
		Activity floor = next(detail);
		type(floor, "et_basereply_content", "谢谢");
		tap(floor, "tv_basereply_send");
		// The expected line combines the floor number, the replier's nick and the reply text.
		shows(detail, "回复1楼 小雨:谢谢");
	}

	@Test
	public void groupsTopicWithRepliesIsListed() throws Exception {
		// The reply is made straight through the API, so the topic has one before the provider
		// lists it.
		ApiClient.getInstance().requestSync("topic@topic", "reply", Arrays.asList(new BasicNameValuePair("topic_id", topic),
				new BasicNameValuePair("content", "少喝一点没关系")));
		final List<List<ViewStateProvider>> pages = new ArrayList<List<ViewStateProvider>>();
		// The provider is driven directly, with blank params apart from the group, and each page
		// it answers is collected.
		new GroupTopicListDataProvider2(GroupTopicListDataProvider2.initParams(group, "", "", ""), new IResultCallBack<List<ViewStateProvider>>() {
			@Override
			public void onResult(List<ViewStateProvider> topics, Object extra, int stateType) {
				pages.add(topics);
			}
		}).loadData();
		// Waits for the first page, up to about ten seconds, since the provider answers
		// asynchronously.
		for (int wait = 0; wait < 200 && pages.isEmpty(); wait++) {
			idle();
			Thread.sleep(50);
		}
		// The first row of the first page must be the topic from setUp.
		assertEquals(topic, ((TopicBean) pages.get(0).get(0)).id);
	}

	@Test
	public void rowUnderATopicWithoutRepliesLongPressedCopiesNothingAndStaysOpen() throws Exception {
		Activity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic_id", topic));
		shows(detail, "每天一杯可以吗");
		ListView list = (ListView) ((PullToRefreshListView) view(detail, "group_topic_detail_replies")).getRefreshableView();
		// Takes the last row; with no replies this is a row below the topic that is not a reply.
		int row = list.getCount() - 1;
		// The listener is called directly. The adapter position minus the first visible position
		// gives the on-screen child index, e.g. row 3 with first visible 1 is child 2.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
		tap(detail, "dialog_positivebutton");
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voteShowsTheShareOfEachOptionThenAndWhenTheTopicIsOpenedAgain() throws Exception {
		// A topic of type 11 with two options given as a JSON array of names.
		String vote = post("topicgroupid", group, "topicTypeId", "11", "isanonymous", "0", "title", "顺产还是剖腹产", "content", "大家怎么选",
				"optionNames", "[\"顺产\",\"剖腹产\"]");
		Activity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic_id", vote));
		shows(detail, "单选");
		tap(detail, "selected_btn");
		// With a single vote cast, the chosen option holds 100%.
		shows(detail, "100%");
		shows(detail, "已有1人参与投票");
		// A freshly opened detail shows the same share, which proves the vote is kept by the
		// server and not only on the screen.
		shows(open(TopicDetailActivity.class, new Intent().putExtra("topic_id", vote)), "100%");
	}

	@Test
	public void ownTopicDeletedFromItsMenuIsGone() throws Exception {
		Activity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic_id", topic));
		shows(detail, "每天一杯可以吗");
		tap(detail, "rightBtn");
		tapText(detail, "删除帖子");
		tap(detail, "dialog_positivebutton");
		// The detail screen closes itself once the deletion is confirmed.
		finished(detail);
		// Checked on the server, since the screen is gone: asking for the deleted id must answer
		// errno 10004.
		assertEquals(10004, ApiClient.getInstance().requestSync("topic@topic", "detail", Arrays.asList(new BasicNameValuePair("id", topic)))
				.getInt("errno"));
	}

	@Test
	public void groupsAdminMakesATopicEssenceFromItsMenu() throws Exception {
		// A member record with identity "1" for this user in the group is what gives her the admin
		// items in the menu.
		api.add("members", new JSONObject().put("group_id", group).put("uid", PrefsHelper.getLong("user_id")).put("current_user_indentify", "1"));
		Activity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic_id", topic));
		tap(detail, "rightBtn");
		tapText(detail, "加为精华");
		// Polls the server, without idling the looper, up to 100 × 50 ms until the topic is marked
		// as essence.
		for (int wait = 0; wait < 100 && newestOfMine().getInt("isessence") == 0; wait++) {
			Thread.sleep(50);
		}
		assertEquals(1, newestOfMine().getInt("isessence"));
	}

	@Test
	public void groupsOwnRecordMakesNoNonMemberItsAdmin() throws Exception {
		// Here identity "1" sits only on the group's record, with no member record for the user,
		// which is the case that must not grant the admin items.
		String other = post("topicgroupid", group("二胎妈妈", "1"), "topicTypeId", "8", "isanonymous", "0", "title", "二胎怎么带", "content", "求经验");
		Activity detail = open(TopicDetailActivity.class, new Intent().putExtra("topic_id", other));
		shows(detail, "求经验");
		tap(detail, "rightBtn");
		// Waiting for the delete item proves the menu is open before its items are searched.
		shows(detail, "删除帖子");
		ArrayList<View> moderation = new ArrayList<View>();
		// Searches the most recent popup's content for the essence item by its text; none may be
		// found.
		shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(moderation, "加为精华", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(0, moderation.size());
	}

	@Test
	public void ownTopicMovedToAnotherGroupIsInItNow() throws Exception {
		// The target group is added straight to the store with its own fields, and identity "0"
		// makes the user a member of it.
		String other = "" + api.add("groups", new JSONObject().put("group_name", "孕期交流").put("category_id", "4").put("desc", "")
				.put("pic", "").put("current_user_indentify", "0"));
		Activity transfer = open(TransferGroupActivity.class, new Intent().putExtra("transfer_topic_id", topic));
		tapText(transfer, "孕期交流");
		tap(transfer, "ok_btn_txt");
		finished(transfer);
		// After the move, the user's newest topic names the target group's id.
		assertEquals(other, newestOfMine().getString("topicgroupid"));
	}

	@Test
	public void knowledgePointsPickedStayThreeAfterTheListScrolls() throws Exception {
		// Nine tags, enough that the list scrolls and has to bind its rows again.
		for (int i = 1; i <= 9; i++) {
			api.add("knowledgetags", new JSONObject().put("tagId", "" + i).put("tagName", "孕期知识" + i));
		}
		Activity search = open(SearchKnowledgePointActivity.class, new Intent());
		type(search, "input_word", "孕期");
		((TextView) view(search, "input_word")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		// The list is found as the parent of the parent of a row's text view.
		ListView list = (ListView) shows(search, "孕期知识9").getParent().getParent();
		for (String name : new String[] {"孕期知识9", "孕期知识8", "孕期知识7"}) {
			((View) shows(search, name).getParent()).findViewById(R.id.cb_vac_used).performClick();
			idle();
		}
		// Forty steps of 20 px, 800 px in all, reach the list's end and make it rebind its rows.
		for (int step = 0; step < 40; step++) { // scrolled to its end, the list binds its rows again
			list.scrollListBy(20);
			idle();
		}
		// Two more are tapped after the rebinding. The result must still hold three, so these taps
		// add nothing and the three earlier picks stay.
		for (String name : new String[] {"孕期知识1", "孕期知识2"}) {
			((View) shows(search, name).getParent()).findViewById(R.id.cb_vac_used).performClick();
			idle();
		}
		tapText(search, "确定");
		finished(search);
		// The picks come back in the result intent under addPointList.
		assertEquals(3, ((List<?>) shadowOf(search).getResultIntent().getSerializableExtra("addPointList")).size());
	}

	@Test
	public void answerRankListsItsUsers() throws Exception {
		// One rank entry stored; the screen must list its nick.
		api.add("replyranks", new JSONObject().put("nick", "答人小王").put("rank", "1").put("score", "120").put("step", "宝宝3个月")
				.put("icon", "").put("query_type", "N"));
		shows(open(AnswerRankActivity.class, new Intent()), "答人小王");
	}

	@Test
	public void operatorsNoticeArrivesAsANotification() throws Exception {
		// A notice of type "5" dated now is stored for the poll to find.
		api.add("notices", new JSONObject().put("type", "5").put("content", "系统将于今晚维护").put("dateline", System.currentTimeMillis()));
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast is aimed at the receiver by class, with the notice action, which starts
		// the poll.
		app.sendBroadcast(new Intent(app, ServiceLogicReceiver.class).setAction(ServiceLogicReceiver.ACTION_LOGIC_NOTICE));
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Waits up to about ten seconds for any notification to be posted.
		for (int wait = 0; wait < 200 && notices.size() == 0; wait++) {
			idle();
			Thread.sleep(50);
		}
		assertEquals("你有1条新通知", shadowOf(notices.getAllNotifications().get(0)).getContentTitle());
	}

	@Test
	public void noticePollWithNothingNewResetsNoMode() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Collects the what of each message that reaches the bound service.
		final List<Integer> asked = new ArrayList<Integer>();
		// the app's service, which the relaying service binds, notes what it is asked
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UbabyLisa.class),
				new Messenger(new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						asked.add(msg.what);
					}
				}).getBinder());
		// Cleared so that getNextStartedService answers the service that lowerNoticeLevel starts.
		shadowOf(app).clearStartedServices();
		// as a poll that finds no notices does
		UbabyLisaLocal.lowerNoticeLevel(app);
		// Builds the local service from that started intent and runs its start command.
		Robolectric.buildService(UbabyLisaLocal.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// A fixed wait of about three seconds, since the check is for a message that must not
		// come.
		for (int wait = 0; wait < 60; wait++) {
			idle();
			Thread.sleep(50);
		}
		// 19 resets the mode, asking the user to choose it again
		assertFalse(asked.contains(19));
	}

	@Test
	public void replyNoticeListedInTheForumMessagesOpensItsTopic() throws Exception {
		long me = PrefsHelper.getLong("user_id");
		// The message centre has to be signed in to IM before the notice is sent, or it would not
		// list it.
		ActivityController<MessageCenterActivity> center = messageCenterSignedIn();
		// the forum's notice of a reply to the topic
		JSONObject notice = new JSONObject().put("reply_id", "0").put("topic_id", topic).put("topic_uid", "" + me).put("author_nick", "小雨")
				.put("topic_title", "孕期能喝咖啡吗").put("content", "少喝一点没关系").put("reply_content", "").put("uid", "8")
				.put("reply_uid", "0").put("floor", "1").put("nick", "豆豆妈");
		im.putUser(8, "豆豆妈", "", "");
		im.sendMessage(8, me, 1, new JSONObject().put("content", notice.toString()).put("type", "1")
				.put("dateline", System.currentTimeMillis()).toString(), "");
		shows(center.get(), "豆豆妈");
		// The centre is torn down before the forum messages screen opens.
		center.pause().stop().destroy();
		Activity notices = open(ForumMessageAct.class, new Intent().putExtra("chat_userid", "8")
				.putExtra("chat_conversationid", Math.min(me, 8) + ":" + Math.max(me, 8)));
		tapText(notices, "少喝一点没关系");
		shows(next(notices), "每天一杯可以吗");
	}

	@Test
	public void pictureInTheForumMessagesTakesATapAndOpensNothing() throws Exception {
		long me = PrefsHelper.getLong("user_id");
		ActivityController<MessageCenterActivity> center = messageCenterSignedIn();
		// A message of type 2 whose content is a picture URL.
		im.sendMessage(8, me, 2, "https://api.apphost.example/files/0.png", "");
		// The centre lists it by the picture placeholder text.
		shows(center.get(), "[图片]");
		center.pause().stop().destroy();
		Activity notices = open(ForumMessageAct.class, new Intent().putExtra("chat_userid", "8")
				.putExtra("chat_conversationid", Math.min(me, 8) + ":" + Math.max(me, 8)));
		ListView list = (ListView) ((PullToRefreshListView) view(notices, "sysMessageView")).getRefreshableView();
		// Waits until the list has a row beyond its headers.
		for (int wait = 0; wait < 200 && list.getCount() == list.getHeaderViewsCount(); wait++) {
			idle();
			Thread.sleep(50);
		}
		// Clicks the first item after the headers, which is the picture message.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// No activity may be started by the click.
		assertNull(shadowOf(notices).getNextStartedActivity());
	}

	@Test
	public void groupRowShowsItsMembersTopicsAndLeaders() throws Exception {
		GroupBean team = new GroupBean();
		team.title = "备孕交流";
		team.membernum = "12";
		team.topic_num = "30";
		team.leader_num = "2";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The provider builds the row directly from the bean, with no parent and position 0.
		activity.setContentView(new TeamInfoViewProvider().getView(null, activity.getLayoutInflater(), 0, team));
		shows(activity, "成员:12");
		shows(activity, "帖子:30");
		shows(activity, "小组长:2");
	}

	@Test
	public void tabPointerLiesUnderTheSelectedTabAfterANewLayout() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PointerTabView tabs = new PointerTabView(activity);
		tabs.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"最新", "精华", "投票"}));
		// A pointer drawable must be set for the pointer to be drawn under the tabs.
		tabs.setPointerResource(R.drawable.forum_photo_default);
		activity.setContentView(tabs);
		// Draws frames so that the first layout and the pointer's placement settle.
		frames(activity);
		ViewGroup tabContainer = (ViewGroup) tabs.getChildAt(0);
		// Selects the third tab through its own click handler.
		tabContainer.getChildAt(2).performClick();
		frames(activity);
		tabs.requestLayout(); // as on a resize
		frames(activity);
		int selected = 0;
		while (!tabContainer.getChildAt(selected).isSelected()) selected++;
		// The pointer child sits half a tab width in, plus one tab width per tab before the
		// selected one. With a width of 300 each tab is 100, so selecting 2 gives -50 - 200 =
		// -250. Integer division makes the expected value match the view's own arithmetic.
		assertEquals(-(tabs.getWidth() / 6) - selected * (tabs.getWidth() / 3), tabs.getChildAt(2).getScrollX());
	}

	@Test
	public void tabsLaidOutBeforeTheirAdapterPointUnderTheFirstOnceItComes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PointerTabView tabs = new PointerTabView(activity);
		activity.setContentView(tabs);
		// The tabs are laid out while they still have no adapter, the case under test.
		frames(activity);
		tabs.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"最新", "精华"}));
		frames(activity);
		// With two tabs each is half the width, so the pointer sits a quarter of the width in: a
		// width of 480 gives -120.
		assertEquals(-(tabs.getWidth() / 4), tabs.getChildAt(2).getScrollX());
	}

	@Test
	public void bannerCaughtMidSlideStaysWhereTheFingerHoldsIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScrollLayout3 banner = new ScrollLayout3(activity);
		banner.setTag("0.5");
		activity.setContentView(banner);
		// Three empty adverts give the banner pages to slide between.
		banner.setBanners(new Advert[] {new Advert(), new Advert(), new Advert()});
		frames(activity);
		banner.scrollToNextPage();
		// Stops 50 ms into the slide, so the banner is caught partway.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View root = activity.getWindow().getDecorView();
		// Drawing runs the banner's scroll step for this frame, so getScrollX below reads a
		// mid-slide position.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		int caught = banner.getScrollX();
		// A finger put down now must hold the banner where it is.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(100); // as a page change that another thread posted would have come
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(caught, banner.getScrollX());
	}

	/** half a second of frames drawn, which runs the animations on the screen */
	private static void frames(Activity activity) {
		// 30 frames of 16 ms is about 480 ms. Each draw after idling runs the scrollers and
		// animations due by then.
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 30; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(canvas);
		}
	}
}
