/*
 * Fetches topic lists through KnowledgeService and turns each JSON response into view rows for a
 * TopicListListener. refresh and loadMore share one Rx subscriber that reports to onRefreshed, and
 * the refreshing flag tells them apart. loadFirstPage and retryLoad wrap a reused
 * ErrorResultCallback in an ApiSubscriber and report to onLoadedMore. Every request sends the
 * shared params map, and the refreshtime from a refresh-path response is what the next loadMore
 * sends.
 */
package com.obnolio.ubaby.topic.presenter;

import android.content.Context;
import android.text.TextUtils;

import rx.Subscriber;

import com.obnolio.controller.apinew.a.ErrorResultCallback;
import com.obnolio.controller.apinew.httpresult.ApiSubscriber;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.remote.KnowledgeService;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.model.impl.TopicExtendBean;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.ubaby.group.adapter.TopicExtendAdapter;
import com.obnolio.ubaby.group.adapter.TopicItemAdapter;
import com.obnolio.ubaby.topic.callback.TopicCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListPresenter {
	private HashMap<String, String> params = new HashMap<>();
	/**
	 * Paging cursor that each refresh-path response updates and loadMore sends; it starts at "0",
	 * the value refresh always sends.
	 */
	private String refreshTime = "0";
	private boolean refreshing = true;
	Subscriber<JSONObject> refreshSubscriber;
	Subscriber<JSONObject> loadMoreSubscriber;

	private TopicCallbacks.TopicListListener listener;

	public TopicListPresenter(TopicCallbacks.TopicListListener mListener, Context c) {
		listener = mListener;
		context = c;
	}

	private Context context;

	private
	Subscriber<JSONObject> createRefreshSubscriber() {
		// Unsubscribing the previous subscriber drops any pending response from an earlier refresh
		// or loadMore, so only the latest one reaches the listener.
		if (refreshSubscriber != null) {
			refreshSubscriber.unsubscribe();
			refreshSubscriber = null;
		}
		refreshSubscriber = new Subscriber<JSONObject>() {
			@Override
			public void onCompleted() {
			}

			@Override
			public void onError(Throwable e) {
				// A failure reports a null list with state -1, whichever of refresh or loadMore
				// was running.
				if (listener != null) {
					listener.onRefreshed(null, -1);
				}
			}

			@Override
			public void onNext(JSONObject json) {
				handleResponse(json);
			}

			public void handleResponse(JSONObject json) {
				if (listener == null) {
					return;
				}
				List<ViewStateProvider> result = null;
				try {
					result = parseTopics(json, 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// loadMore reuses this subscriber, so the flag is the only thing telling the
				// listener which request finished.
				if(refreshing){
					listener.onRefreshed(result, 0);
				}else{
					listener.onRefreshed(result, 1);
				}
			}
		};
		return refreshSubscriber;
	}

	ErrorResultCallback loadMoreCallback;

	private
	Subscriber<JSONObject> createLoadMoreSubscriber() {
		// The callback is built once and reused, but each call wraps it in a new ApiSubscriber.
		if (loadMoreCallback == null) {
			loadMoreCallback = new ErrorResultCallback<JSONObject>() {
				@Override
				public void onError(int errno, String errmsg) {
					if (listener != null) {
						listener.onLoadedMore(null, 0);
					}
				}

				@Override
				public void onSuccess(JSONObject json) {
					List<ViewStateProvider> result = null;
					if (listener != null) {
						try {
							// Type 1 leaves refreshTime untouched, so first-page loads do not move
							// the loadMore cursor.
							result = parseTopics(json, 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listener.onLoadedMore(result, 0);
					}
				}
			};
		}
		loadMoreSubscriber = new ApiSubscriber<>(loadMoreCallback, context);
		return loadMoreSubscriber;
	}


	public void loadMore() {
		refreshing = false;
		params.put("refreshtime", refreshTime);
		KnowledgeService.getInstance().fetchQuestions(createRefreshSubscriber(), params, 0);

	}

	public void refresh() {
		refreshing = true;
		params.put("refreshtime", "0");
		KnowledgeService.getInstance().fetchQuestions(createRefreshSubscriber(), params, 0);
	}

	public void loadFirstPage() {
		// Sends whatever params hold from earlier calls, and passes 1 where refresh and loadMore
		// pass 0.
		KnowledgeService.getInstance().fetchQuestions(createLoadMoreSubscriber(), params, 1);
	}

	public void retryLoad() {
		KnowledgeService.getInstance().fetchQuestions(createLoadMoreSubscriber(), params, 1);
	}


	private List<ViewStateProvider> parseTopics(JSONObject json, int type) throws JSONException {
		List<ViewStateProvider> groups = new ArrayList<ViewStateProvider>();
		JSONObject jObj = null;
		// Without a topicList key the result is null, which is also what the listener gets for an
		// empty list or a JSONException.
		if (json.has("topicList")) {
			if(type==0){
				refreshTime = json.getString("refreshtime");
			}
			JSONArray jArray = json.getJSONArray("topicList");
			int len = jArray.length();
			if (len > 0) {
				// Once the list is non-empty a timestamp is required; if it is missing, the throw
				// discards the whole page, not just one row.
				String timestamp = json.getString("timestamp");
				for (int i = 0; i < len; i++) {
					jObj = jArray.getJSONObject(i);
					TopicBean t = new TopicBean();
					t.title = jObj.getString("title");
					t.content = jObj.getString("content");
					if (jObj.has("piclist")) {
						JSONArray jArrayForPiclist = jObj.getJSONArray("piclist");
						if (jArrayForPiclist != null && jArrayForPiclist.length() > 0) {
							JSONObject picItem;
							PictureItem pictureItem;
							for (int indexForPiclist = 0; indexForPiclist < jArrayForPiclist.length(); indexForPiclist++) {
								picItem = jArrayForPiclist.getJSONObject(indexForPiclist);
								pictureItem = new PictureItem();
								pictureItem.originalPic = picItem.getString("ori_pic");
								pictureItem.thumbnail = picItem.getString("ori_pic");
								t.pictures.add(pictureItem);
							}
						}
					}
					if (1 == jObj.getInt("adFlag")) {
						t.isTop = true;
					} else {
						t.isTop = false;
					}
					if (1 == jObj.getInt("isAd")) {
						t.isBan = true;
					} else {
						t.isBan = false;
					}
					t.linkurl = jObj.getString("adLink");
					t.viewProvider = TopicItemAdapter.class;
					groups.add(t);
					t.groupTitle2 = jObj.getString("adId");
					t.id = jObj.getString("id");
					// An ad row (isAd 1) whose id parseIntOr reads below 1 (default 0) keeps isBan
					// and gets only a nickname. Every other row has isBan cleared, gets the full
					// topic fields and is followed by a TopicExtendBean.
					if (t.isBan && MiscUtils.parseIntOr(t.id, 0) < 1) {
						t.nick = jObj.getString("nickName");
					} else {
						t.isBan = false;
						t.replynum = jObj.getString("answernum");
						t.viewnum = jObj.getString("viewnum");
						// createDate is divided by 1000 before formatting, while dateline below is
						// formatted as received.
						t.createtime = MiscUtils.formatDateWith(jObj.getLong("createDate") / 1000L, "yyyy-MM-dd");
						t.isessence = 1 == jObj.getInt("isessence");
						t.isevent = 1 == jObj.getInt("isevent");
						t.ismedical = 1 == jObj.getInt("ismedical");
						t.nick = jObj.getString("nickName");
						if(jObj.has("topicTypeId")) {
							t.topicCategoryId = jObj.getString("topicTypeId");
						}
						t.timestamp = timestamp;
						t.dateline = MiscUtils.formatDateWith(jObj.getLong("dateline"), "yyyy-MM-dd");

						if (jObj.has("is_on_whitelist")){
							t.isOnWhitelist = jObj.getInt("is_on_whitelist")!=0;
						}else{
							t.isOnWhitelist = false;
						}
						// Only non-empty content from whitelisted authors goes through
						// MarkupUtils.toHtml; other content stays as received.
						if(t.isOnWhitelist){
							if (!TextUtils.isEmpty(t.content)) {
								t.content= MarkupUtils.toHtml(t.content);
							}
						}
						TopicExtendBean bean = new TopicExtendBean();
						bean.id = t.id;
						bean.replyNum = t.replynum;
						bean.dateline = t.dateline;
						bean.memo = "马上回答";
						bean.viewProvider = TopicExtendAdapter.class;
						groups.add(bean);
					}
				}
			}
		}
		return groups.size() == 0 ? null : groups;
	}


	public
	void release() {
		// After this, params is null, so a later refresh or loadMore throws NullPointerException
		// at params.put.
		listener = null;
		params = null;
		if (refreshSubscriber != null) {
			refreshSubscriber.unsubscribe();
			refreshSubscriber = null;
		}
		if (loadMoreSubscriber != null) {
			loadMoreSubscriber.unsubscribe();
			loadMoreSubscriber = null;
		}
	}
}
