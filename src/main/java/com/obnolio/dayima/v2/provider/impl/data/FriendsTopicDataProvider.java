/*
 * Loads a feed of topics from followed users by calling "followTopicNew" on "topic@topic" through
 * PeriodAPI, and flattens the JSON into a list of view items. onRefresh and onLoadMore rebuild the
 * parameters (page, refresh time, module) and call loadData, which starts a thread only when this
 * class's own state is idle. The request callbacks set the state back to idle and pass the list
 * on. Each entry yields a user header (GroupBean) followed by its topic (TopicBean), and
 * recommended entries follow after a DividBean separator.
 */
package com.obnolio.dayima.v2.provider.impl.data;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.impl.view.FriendsItemViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.FriendsTopicViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 论坛话题
 * 
 */
public class FriendsTopicDataProvider extends BaseDataProvider<TopicBean> {

	/**
	 * 加载完数据之后回调
	 */
	protected IResultCallBack<List<ViewStateProvider>> resultcallback = null;

	/**
	 * 请求数据线程。
	 */
	private Thread executeThread = null;

	/**
	 * 状态-- 空闲
	 */
	public final static int STATE_IDLE = 0;

	/**
	 * 状态--加载
	 */
	public final static int STATE_LOADING = 1;

	/**
	 * 状态--取消
	 */
	public final static int STATE_CANCEL = 2;

	/**
	 * 当前状态
	 */
	private volatile int state = STATE_IDLE;

	/**
	 * 构造函数
	 */
	public FriendsTopicDataProvider(List<BasicNameValuePair> currentParams,
			IResultCallBack<List<ViewStateProvider>> resultcallback) {
		// These assignments go to this class's own resultcallback field, which hides the base
		// class field of the same name; the base field stays null.
		this.currentParams = currentParams;
		this.resultcallback = resultcallback;
	}


	/**
	 * 同步数据。
	 * 
	 * 仅在空闲状态下开启新线程执行请求。
	 */
	@Override
	public void loadData() {

		// Uses this class's private state and executeThread, which hide the base fields, so the
		// base class guard plays no part here.
		if (state == STATE_IDLE) {
			state = STATE_LOADING;
			if (executeThread != null) {
				executeThread.interrupt();
			}
			executeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					request();
				}
			});
			executeThread.start();
		}
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void request() {

		// The state returns to idle only inside the callbacks below, so until one of them runs,
		// further loadData calls are ignored.
		PeriodAPI.getInstance().apiAsync("topic@topic", "followTopicNew",
				currentParams, new BasicNetWork.JsonCallBack() {
					@Override
					public void onSuccess(JSONObject json)
							throws JSONException, SecurityException,
							IllegalArgumentException, NoSuchMethodException,
							InstantiationException, IllegalAccessException,
							InvocationTargetException {

						// The refresh time is stored before the state is reset and before the
						// callback fires, so a load-more started from onResult already sees the
						// new value and passes the idle check.
						parsePageModelJson(json);
						state = STATE_IDLE;
						if (resultcallback != null) {
							// The extra argument is an empty string when a non-empty recommendList
							// is present and null otherwise; the list itself is null when nothing
							// was parsed.
							resultcallback.onResult(
									parseDetailJson(json),hasRecommendList(json),ERROR_TYPE_1);
						}
					}

					@Override
					public void onError(JSONObject json, ApiModel err) {
						// Failure also releases the guard, then reports ERROR_TYPE_4 with no data.
						state = STATE_IDLE;
						if (resultcallback != null) {
							resultcallback.onResult(null,null, ERROR_TYPE_4);
						}
					}
				});
	}

	/**
	 * 广场列表数据解析
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	private List<ViewStateProvider> parseDetailJson(JSONObject json)
			throws JSONException {
		JSONArray array;
		List<ViewStateProvider> resultList = new ArrayList<ViewStateProvider>();
		// One "now" in seconds is taken per response, so every item's relative time is measured
		// against the same instant.
		long systemCurrentTimes = getCurrentTime();
		if (json.has("list")) {
			// When list is present, timestamp is required too, because getString throws
			// JSONException if it is missing.
			String timestamp=json.getString("timestamp");
			array = json.getJSONArray("list");
			int length = array.length();
			if (length > 0) {
				JSONObject object = null;
				// Each entry gives two items, header then topic. Example: 3 followed and 2
				// recommended entries give 6 + 1 separator + 4 = 11 items.
				for (int i = 0; i < length; i++) {
					object = array.getJSONObject(i);
					resultList.add(parseUserInfo(object, systemCurrentTimes,true));
					resultList.add(parseTopic(object, systemCurrentTimes,timestamp));
				}
			}
		}
			if (json.has("recommendList")) {
			String timestamp=json.getString("timestamp");
			array = json.getJSONArray("recommendList");
			int length = array.length();
			if (length > 0) {
				resultList.add(new DividBean("推荐关注人"));
				JSONObject object = null;
				for (int i = 0; i < length; i++) {
					object = array.getJSONObject(i);
					resultList.add(parseUserInfo(object, systemCurrentTimes,false));
					resultList.add(parseTopic(object, systemCurrentTimes,timestamp));
				}
			}
		}
				int size=resultList.size();
		// An empty result is returned as null, not as an empty list.
		if(size==0){
			resultList=null;
		}
		return resultList;
	}

	/**
	 * 存在推荐列表时返回空串,否则 null;
	 * @throws JSONException 
	 * */
	private String hasRecommendList(JSONObject json) throws JSONException {
		JSONArray array;
		if (json.has("recommendList")) {
			array = json.getJSONArray("recommendList");
			int length = array.length();
			if (length > 0) {
				return "";
			}
		}
		return null;
	}

	/**
	 * 解析文章内容
	 * @param object
	 * @return
	 * @throws JSONException 
	 */
	private TopicBean parseTopic(JSONObject object, long systemCurrentTimes,String timestamp) throws JSONException {
		JSONArray picJsonArray;
		TopicBean topic = new TopicBean();
		// title and content are required because getString throws if they are absent; the opt
		// fields fall back to an empty string.
		topic.title = object.getString("title");
		topic.content = object.getString("content");
		
		topic.topicTypeId = object.optString("topicTypeId");
		topic.itemType = object.optString("itemType");
		topic.linkUrl = object.optString("linkUrl");
		
		if (object.has("picList")) {
			picJsonArray = object.getJSONArray("picList");
			if (picJsonArray != null && picJsonArray.length() > 0) {
				JSONObject pic = null;
				for (int j = 0; j < picJsonArray.length(); j++) {
					pic = picJsonArray.getJSONObject(j);
					PictureItem pictureItem = new PictureItem();
					// Each picture's path is used for both the full image and the thumbnail.
					pictureItem.originalPic = pic.getString("path");
					pictureItem.thumbnail = pic.getString("path");
					topic.pictures.add(pictureItem);
				}

			}
		}
		
		topic.viewProvider = FriendsTopicViewProvider.class;
		// With a nested topicinfo object, the id, counts and flags come from it, and each flag is
		// true only for the value 1. Otherwise the id and date come from the entry itself, and the
		// raw createDate, the response timestamp and the group name are kept too.
		if (object.has("topicinfo")) {
			JSONObject tobject = object.getJSONObject("topicinfo");
			topic.id = tobject.getString("topicid");
			topic.replynum = tobject.getString("answernum");
			topic.viewnum = tobject.getString("viewnum");
			// createDate is in milliseconds and is cut to seconds to match getCurrentTime.
			topic.createtime = this.timeFormatConversion((tobject
					.getLong("createDate") / 1000), systemCurrentTimes);
			topic.isessence = (tobject.getInt("isessence") == 1) ? true : false;
			topic.isevent = (tobject.getInt("isevent") == 1) ? true : false;
			topic.ismedical = (tobject.getInt("ismedical") == 1) ? true : false;
		} else {
			topic.id = object.getString("id");
			topic.createtime = this.timeFormatConversion(
					(object.getLong("createDate") / 1000), systemCurrentTimes);
			topic.timestamp = timestamp;
			topic.dateline=object.getString("createDate");
			topic.groupTitle=object.getString("topicGroupName");
		}
		return topic;
	}

	private GroupBean parseUserInfo(JSONObject object,
			long systemCurrentTimes,boolean isAttention) throws JSONException {
		GroupBean group = new GroupBean();
		group.title = object.getString("nickName");
		group.descs = object.getString("step_info");
		group.uid = object.getString("createUid");
		group.pic = object.getString("user_icon");
		group.authInfo = object.optString("auth_info");
		group.isShowAuth = object.optString("is_show_auth");
		group.userFrameIconUrl = object.optString("iconFrame");
		group.isVip = (object.optInt("isVip") == 1) ? true : false;
		group.viewProvider = FriendsItemViewProvider.class;
		// Entries from the followed list are marked 1 in currentUserIdentify and recommended ones
		// -1.
		if(isAttention){
		    group.currentUserIdentify = 1;
		}else{
		    group.currentUserIdentify = -1;
		}
		return group;
	}

	/**
	 * Both parameter setters do nothing here; parameters change only through the constructor,
	 * onRefresh and onLoadMore.
	 */
	@Override
	public void initValuePairs(List<BasicNameValuePair> currentParams) {

	}

	@Override
	public void updateValuePairs(List<BasicNameValuePair> currentParams) {

	}

	@Override
	public void onRefresh() {
		// Page "0" is non-empty, so nowPage is sent, while the empty refresh time leaves the
		// refreshtime key out.
		currentParams = createParams("0", "");
		loadData();
	}

	@Override
	public void onLoadMore() {
		// pageModel is null until the first successful response creates it, and then the previous
		// parameters are reused. parsePageModelJson sets only the refresh time, so the page number
		// sent is whatever the PageModel already holds.
		if (pageModel != null) {
			currentParams = createParams("" + pageModel.getCurrent_page_num(),
					pageModel.getMax_update_time());
		}
		loadData();
	}

	/**
	 * 获取当前时间戳(不能带毫秒显示)
	 * 
	 * @return
	 */
	private long getCurrentTime() {
		java.util.Date curDate = new java.util.Date(System.currentTimeMillis());// 获取当前时间
		return curDate.getTime() / 1000;
	}

	/**
	 * @param mPageModel
	 *            the pageModel to set
	 */
	public void setPageModel(PageModel mPageModel) {
		this.pageModel = mPageModel;
	}

	/**
	 * @return the pageModel
	 */
	public PageModel getPageModel() {
		return pageModel;
	}

	/**
	 * 解析所要分页的实体页码相关方法
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void parsePageModelJson(JSONObject json) throws JSONException {
		if (pageModel == null) {
			pageModel = new PageModel();
		}
		// A missing refreshtime, or one equal to "0", leaves the stored value unchanged.
		if (json.has("refreshtime")
				&& json.getString("refreshtime") != null
				&& !json.getString("refreshtime").equals("0")) {
			pageModel.setMax_update_time(json.getString("refreshtime"));
		}
	}

	/**
	 * 返回给后台的参数
	 * 
	 * @param str
	 *            :页数, 刷新时间
	 * @return
	 */
	private List<BasicNameValuePair> createParams(String... str) {
		// At least two arguments are needed, or str[1] throws ArrayIndexOutOfBoundsException.
		// Empty entries are skipped and module is always added. Example: ("2", "1500") gives
		// nowPage=2, refreshtime=1500 and module.
		List<BasicNameValuePair> currentParams = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(str[0])) {
			currentParams.add(new BasicNameValuePair("nowPage", str[0]));
		}
		if (!TextUtils.isEmpty(str[1])) {
			currentParams.add(new BasicNameValuePair("refreshtime", str[1]));
		}
		currentParams.add(new BasicNameValuePair("module", ForumUtil
				.getUserStatus()));
		return currentParams;
	}

	public static List<BasicNameValuePair> initParams(String... str) {
		// Builds the same list as createParams but needs no instance, for example to make the
		// constructor's parameter list.
		List<BasicNameValuePair> currentParams = new ArrayList<BasicNameValuePair>();
		if (!TextUtils.isEmpty(str[0])) {
			currentParams.add(new BasicNameValuePair("nowPage", str[0]));
		}
		if (!TextUtils.isEmpty(str[1])) {
			currentParams.add(new BasicNameValuePair("refreshtime", str[1]));
		}
		currentParams.add(new BasicNameValuePair("module", ForumUtil
				.getUserStatus()));
		return currentParams;
	}

	/**
	 * 时间转换 天。小时。分钟
	 * 
	 * @param needTime
	 *            接收到的时间（秒）
	 * @param currentTime
	 *            当前的时间（秒）
	 */
	private String timeFormatConversion(long needTime, long currentTime) {
		// The absolute difference treats future times like past ones. Examples: 125 s gives 2分钟前,
		// 3600 s gives 60分钟前, and 7200 s gives 2小时前. A day or more shows M-d HH:mm within the same
		// year and yy-MM-dd otherwise.
		long time = Math.abs(currentTime - needTime);
		String year1 = getFriendlyDate(needTime, "yyyy-MM-dd");
		String year2 = getFriendlyDate(currentTime, "yyyy-MM-dd");
		// Only the four-digit year of each formatted date is kept for the same-year test.
		if (!TextUtils.isEmpty(year1)) {
			year1 = year1.substring(0, 4);
		}
		if (!TextUtils.isEmpty(year2)) {
			year2 = year2.substring(0, 4);
		}
		// 60s 60m 24=h
		String result;
		if (time < 61) {
			result = "刚刚";
		} else if (time < 3601 && time >= 61) {
			result = (time / 60) + "分钟前";
		} else if (time > 3600 && time < 24 * 3600) {
			result = (time / 3600) + "小时前";
		} else if (time >= 24 * 3600 && year1.endsWith(year2)) {
			result = getFriendlyDate(needTime, "M-d HH:mm");
		} else {
			result = getFriendlyDate(needTime, "yy-MM-dd");
		}
		return result;

	}

	/**
	 * 获取友好型日期时间格式化
	 * 
	 * @param time
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getFriendlyDate(long time, String timeString) {
		// A zero time gives an empty string instead of the epoch date.
		if (0 == time) {
			return "";
		}
		java.util.Date date = new java.util.Date(
				time * 1000L);
		SimpleDateFormat format = new SimpleDateFormat(timeString);
		return format.format(date);
	}
	
}
