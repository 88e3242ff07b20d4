/*
 * Loads one topic and its replies page by page from TopicService and reports them through the
 * callback inherited from BaseProvider. start and refresh go back to page 0 and drop the saved
 * refresh time. loadPage only changes the page number, and loadNext requests whatever page is
 * currently set. Each request copies the inherited params and then overrides nowPage, refreshtime
 * and sortType. It also replaces the previous subscriber. handleResult saves the server's refresh
 * time, keeps the last parsed topic and parses every reply through parseReply.
 */
package com.obnolio.dayima.v2.provider.impl.loader;

import android.text.TextUtils;

import com.obnolio.controller.apinew.remote.TopicService;
import com.obnolio.dayima.v2.activity.topic.model.TopicDetailLoader;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.view.ReplyViewProvider;
import com.obnolio.libcore.storage.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 帖子及其回复的分页加载。回调 onResult(帖子, 回复列表或null, 1001)，出错时为 (null, null, 1003)。
 * 回复排序取 key_forum_reply_order_v2：1 最新回复在前，2 按楼层，3 只看楼主
 */
public class ReplyProvider extends BaseProvider<TopicBean> {

	/**
	 * Preference holding the sort type; setOrder writes it and request reads it, defaulting to
	 * "2".
	 */
	private static final String ORDER_KEY = "key_forum_reply_order_v2";

	/**
	 * Sent as nowPage; "0" is the first page and also means no refreshtime is sent.
	 */
	private String page = "0";
	private String refreshTime = "";
	private TopicBean topic;
	private Subscriber<JSONObject> subscriber;
	private final TopicDetailLoader replyParser = new TopicDetailLoader(null, "", null);

	public ReplyProvider(ResultCallback<TopicBean> callback) {
		super(callback);
	}

	/**
	 * Empty values are left out; module is always sent.
	 */
	public static List<BasicNameValuePair> buildParams(String nowPage, String refreshTime, String topicId, String topicExt, String replyId) {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		addParam(list, "nowPage", nowPage);
		addParam(list, "refreshtime", refreshTime);
		addParam(list, "id", topicId);
		addParam(list, "ext", topicExt);
		addParam(list, "reply_id", replyId);
		list.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
		return list;
	}

	private static void addParam(List<BasicNameValuePair> list, String name, String value) {
		// TextUtils.isEmpty treats null and "" alike, so a null refreshTime is omitted as well.
		if (!TextUtils.isEmpty(value)) {
			list.add(new BasicNameValuePair(name, value));
		}
	}

	/**
	 * 按楼层排序，或只看楼主（byFloor 为 false），对之后的请求生效
	 */
	public static void setOrder(boolean byFloor, String page) {
		// Writes "2" when byFloor is true, otherwise "3".
		PrefsHelper.put(ORDER_KEY, byFloor ? "2" : "3");
	}

	public void start() {
		page = "0";
		refreshTime = "";
		request();
	}

	@Override
	public void refresh() {
		start();
	}

	public void loadPage(int index) {
		// Sends nothing; the next loadNext requests this page.
		page = String.valueOf(index);
	}

	public void loadNext() {
		request();
	}

	public ReplyBean parseReply(JSONObject json, String timeNow) throws JSONException {
		ReplyBean reply = replyParser.parseReply(json, timeNow, 1);
		reply.viewProvider = ReplyViewProvider.class;
		// With a topic loaded, each reply gets the topic's group identity and group type, and the
		// topic author's uid as user_id.
		if (topic != null) {
			reply.groupIdentity = topic.groupIdentity;
			reply.groupType = topic.groupType;
			reply.user_id = topic.uid;
		}
		return reply;
	}

	private void request() {
		Map<String, String> map = new HashMap<String, String>();
		// params comes from BaseProvider and may be null; its pairs are copied first so the keys
		// set below override them.
		if (params != null) {
			for (BasicNameValuePair pair : params) {
				map.put(pair.getName(), pair.getValue());
			}
		}
		map.put("nowPage", page);
		// Later pages continue from the server's refresh time; the first page starts fresh.
		if (!"0".equals(page) && !TextUtils.isEmpty(refreshTime)) {
			map.put("refreshtime", refreshTime);
		} else {
			// Removing also drops any refreshtime carried in from params.
			map.remove("refreshtime");
		}
		map.put("sortType", PrefsHelper.getString(ORDER_KEY, "2"));
		// The previous subscriber is unsubscribed so that only the newest request is meant to
		// deliver results.
		if (subscriber != null) {
			subscriber.unsubscribe();
		}
		subscriber = new Subscriber<JSONObject>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				// Transport errors report the same 1003 as a bad errno or malformed JSON.
				callback.onResult(null, null, 1003);
			}

			@Override
			public void onNext(JSONObject response) {
				handleResult(response);
			}
		};
		TopicService.getInstance().fetchTopicDetail(subscriber, map);
	}

	private void handleResult(JSONObject response) {
		try {
			// A missing errno makes getInt throw, which also ends in the catch and reports 1003.
			if (response.getInt("errno") != 0) {
				callback.onResult(null, null, 1003);
				return;
			}
			String time = response.optString("refreshtime");
			// A missing or "0" refreshtime keeps the value saved from an earlier page.
			if (!TextUtils.isEmpty(time) && !"0".equals(time)) {
				refreshTime = time;
			}
			// timestamp is required; without it getString throws and 1003 is reported.
			String timeNow = response.getString("timestamp");
			TopicBean parsed = parseTopic(response.optJSONObject("topic_info"), timeNow);
			// A response without topic_info keeps the topic from an earlier page, so later pages
			// still report that topic.
			if (parsed != null) {
				topic = parsed;
			}
			List<ReplyBean> replies = new ArrayList<ReplyBean>();
			JSONArray list = response.optJSONArray("list");
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					replies.add(parseReply(list.getJSONObject(i), timeNow));
				}
			}
			callback.onResult(topic, replies.isEmpty() ? null : replies, 1001);
		} catch (JSONException e) {
			callback.onResult(null, null, 1003);
		}
	}

	private TopicBean parseTopic(JSONObject info, String timeNow) throws JSONException {
		// Empty or missing topic_info returns null, which makes handleResult keep the previous
		// topic.
		if (info == null || info.length() == 0) {
			return null;
		}
		TopicBean tb = new TopicBean();
		tb.id = info.optString("id");
		tb.title = info.optString("title");
		tb.content = info.optString("content");
		tb.nick = info.optString("nickName");
		tb.uid = info.optString("createUid");
		tb.icon = info.optString("user_icon");
		// Integer division drops the last three digits, e.g. 1234567 becomes "1234".
		tb.createtime = info.optLong("createDate") / 1000 + "";
		tb.dateline = formatTimeAgo(info.optString("createDate"), timeNow);
		tb.replynum = info.optString("answernum");
		tb.likecount = info.optString("likecount");
		// Flags arrive as ints: any non-zero value is true, and a missing key gives 0, so false.
		tb.islike = info.optInt("islike") != 0;
		tb.isFav = info.optInt("isfav") != 0;
		tb.settop = info.optString("isalltop");
		tb.isOnWhitelist = info.optInt("is_on_whitelist") != 0;
		tb.isanonymous = info.optInt("isanonymous", 0);
		tb.userHonor = info.optString("userHonor");
		tb.step_info = info.optString("step_info");
		tb.canShare = info.optInt("canshare") != 0;
		tb.shareUrl = info.optString("share_url");
		tb.groupId = info.optString("topicgroupid");
		tb.groupTitle = info.optString("topicGroupName");
		tb.groupIdentity = info.optString("current_user_identity");
		JSONObject group = info.optJSONObject("group");
		if (group != null) {
			tb.groupType = group.optString("type");
		}
		JSONArray pics = info.optJSONArray("piclist");
		if (pics != null) {
			for (int i = 0; i < pics.length(); i++) {
				JSONObject pic = pics.getJSONObject(i);
				PictureItem item = new PictureItem();
				item.originalPic = pic.optString("path");
				item.thumbnail = pic.optString("ori_pic");
				// Pictures without a path are skipped; the thumbnail is read from ori_pic.
				if (!TextUtils.isEmpty(item.originalPic)) {
					tb.pictures.add(item);
				}
			}
		}
		return tb;
	}
}
