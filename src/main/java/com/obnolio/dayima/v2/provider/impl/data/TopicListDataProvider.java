/*
 * Loads one forum topic and a page of its replies from the "topic@topic" detail API, and turns the
 * JSON into a TopicBean and a ReplyBean list for the result callback. The request parameters live
 * in currentParams. parseParams copies id and ext out of them, and onRefresh or onLoadMore rebuild
 * them before calling loadData, while request makes the network call. On success parseDetailJson
 * runs before parseReplyJson, and it stores the author's uid, group type and identity in fields
 * that getReplyItem copies into every reply. The callback gets code 1001 on success, 1002 on a
 * parse failure or a missing page model, and 1003 on an API error. Static helpers build parameter
 * lists, parse a single new reply and send sort-order analytics events.
 */
package com.obnolio.dayima.v2.provider.impl.data;

import android.text.TextUtils;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.AdBean;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.impl.view.AdViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.ReplyViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicRelationViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.async.TaskExecutor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题详情Provider
 * 
 */
public class TopicListDataProvider extends BaseDataProvider<TopicBean> {
	/**
	 * Author context from the last parsed topic. getReplyItem copies groupIdentity, groupType and
	 * user_id into each reply, so they must be set before the replies of the same response are
	 * parsed.
	 */
	private String groupIdentity = null;// 作者身份
	private String groupType = "";// 作者是否为楼主
	private String user_id = "";// 作者uid
	/**
	 * Topic id sent in every rebuilt parameter list. It is set from the id parameter and then
	 * overwritten by the id of each parsed topic.
	 */
	private String topic_id = "";// 话题id
	/**
	 * Value of the ext parameter. While it is null, createParams and setPageParams send an empty
	 * string instead.
	 */
	private String ext = null;

	/**
	 * Page number sent by onLoadMore. It changes only through setCurrentPage, so the caller must
	 * advance it before each load-more, or the same page is requested again.
	 */
	private int current_page = 0;

	//设置当前页
	public void setCurrentPage(int current_page) {
		this.current_page = current_page;
	}

	/**
	 * 初始化数据成员
	 */
	private void parseParams() {
		// Ensures a page model exists, so onLoadMore does not answer 1002 once parameters have
		// been set.
		if (pageModel == null) {
			pageModel = new PageModel();
		}

		// Checks every pair but reads only id and ext and ignores other names. If a name repeats,
		// the last value wins.
		if (currentParams != null) {
			for (int i = 0; i < currentParams.size(); i++) {
				if ("id".equals(currentParams.get(i).getName())) {
					topic_id = currentParams.get(i).getValue();
				} else if ("ext".equals(currentParams.get(i).getName())) {
					ext = currentParams.get(i).getValue();
				}

			}
		}
	}

	/**
	 * 构造函数
	 */
	public TopicListDataProvider() {
		super();
	}

	/**
	 * 构造函数
	 * 
	 * @param pageModel
	 */
	public TopicListDataProvider(PageModel pageModel) {
		super(pageModel);
	}

	/**
	 * 构造函数
	 * 
	 * @param resultcallback
	 */
	public TopicListDataProvider(IResultCallBack<TopicBean> resultcallback) {
		super(resultcallback);
	}

	/**
	 * 构造函数
	 * 
	 * @param params
	 * @param pageModel
	 * @param resultcallback
	 */
	public TopicListDataProvider(List<BasicNameValuePair> params, PageModel pageModel, IResultCallBack<TopicBean> resultcallback) {
		super(params, pageModel, resultcallback);
	}

	/**
	 * 构造函数
	 * 
	 * @param params
	 * @param resultcallback
	 */
	public TopicListDataProvider(List<BasicNameValuePair> params, IResultCallBack<TopicBean> resultcallback) {
		super(params, resultcallback);
	}

	@Override
	public void initValuePairs(List<BasicNameValuePair> currentParams) {
		// parseParams reads the field currentParams, not this argument, so it sees only what the
		// base call leaves in that field.
		super.initValuePairs(currentParams);
		parseParams();
	}

	@Override
	public void updateValuePairs(List<BasicNameValuePair> currentParams) {
		// Re-reads id and ext after the base update, so topic_id and ext follow the new
		// parameters.
		super.updateValuePairs(currentParams);
		parseParams();
	}

	@Override
	public void onRefresh() {
		// 重置参数重新加载
		if (currentParams == null) {
			// 没有任何参数创建一个默认的
			currentParams = createParams(null, null, topic_id, ext);
		} else {
			// A null page and refresh time leave out nowPage and refreshtime, so the first page is
			// requested. The existing list is cleared and refilled in place.
			setPageParams(null, null, topic_id, ext);
		}
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Without a page model there is nothing to page from, so the callback gets 1002 and no
		// request is sent.
		if (pageModel == null) {
			if (resultcallback != null) {
				resultcallback.onResult(null, null, 1002);
			}
		} else {
			// 设置当前页码
			pageModel.setCurrent_page_num(current_page);
			// 重置参数重新加载
			if (currentParams == null) {
				// 没有任何参数创建一个默认的
				currentParams = createParams("" + pageModel.getCurrent_page_num(), pageModel.getMax_update_time(), topic_id, ext);
			} else {
				// The page number is turned into text, so page 3 becomes nowPage=3. Page 0 gives
				// the non-empty "0" and is also sent. refreshtime is added only when the page
				// model holds a non-empty max update time.
				setPageParams("" + pageModel.getCurrent_page_num(), pageModel.getMax_update_time(), topic_id, ext);
			}
			loadData();
		}
	}

	@Override
	protected void request() {
		// Calls the topic detail endpoint with currentParams as they are at this moment, so they
		// must be rebuilt before this runs.
		PeriodAPI.getInstance().apiAsync("topic@topic", "detail", currentParams, new BasicNetWork.JsonCallBack() {

			@Override
			public void onSuccess(JSONObject d) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException,
					InstantiationException, IllegalAccessException, InvocationTargetException {
				// state is reset to 0 before any result is delivered, on both the success and the
				// error path.
				state = 0;
				// A null response resets state but sends no callback at all.
				if (d != null) {
					try {
						// The page model is updated before the beans are parsed, so the refresh
						// time is kept even if later parsing fails.
						parsePageModelJson(d);
						// timestamp is required. If it is missing, the JSONException falls into
						// the catch below and the callback gets 1002.
						String timestamp = d.getString("timestamp");
						if (resultcallback != null) {
							// Java evaluates arguments left to right, so parseDetailJson runs
							// first and sets the author fields that getReplyItem then copies into
							// each reply.
							resultcallback.onResult(parseDetailJson(d, timestamp), parseReplyJson(d, timestamp), 1001);
						}

					} catch (Exception e) {
						// Any failure while parsing, including a NumberFormatException from
						// picture sizes, is reported as 1002. The stack trace is printed only when
						// PeriodAPI.isDebug() is true.
						if (PeriodAPI.isDebug()) {
							e.printStackTrace();
						}
						if (resultcallback != null) {
							resultcallback.onResult(null, null, 1002);
						}

					}

				}
			}

			@Override
			public void onError(JSONObject err, ApiModel error) {
				state = 0;
				if (resultcallback != null) {
					// API errors pass the error JSON as the second argument, with code 1003.
					resultcallback.onResult(null, err, 1003);
				}
			}
		});
	}

	/**
	 * 解析话题数据
	 * 
	 * @param json
	 * @param timestamp
	 * @return
	 * @throws JSONException
	 */
	private TopicBean parseDetailJson(JSONObject json, String timestamp) throws JSONException {

		// Returns an empty TopicBean when topic_info is absent, null when it is an empty string or
		// an empty object, and a filled bean otherwise. A missing required key throws
		// JSONException to the caller.
		TopicBean bean = new TopicBean();
		//关联知识
		List<TopicBean> relation_knowledge_list = null;
		if (json.has("topic_info")) {
			String topic_info = json.getString("topic_info");
			if (TextUtils.isEmpty(topic_info)) {
				return null;
			}
			// identify is read from the outer response, not from topic_info.
			bean.settop = json.getString("identify");
			// topic_info is parsed from its string form, so it works both as a nested object and
			// as a string that holds an object.
			JSONObject object = new JSONObject(json.getString("topic_info"));
			if (object.length() > 0) {
				bean.content = object.getString("content");
				bean.createtime = object.getString("createDate");
				bean.dateline = getDisplayTime(bean.createtime, timestamp);
				bean.id = object.getString("id");
				// createDate is divided by 1000 with integer division, so 12345678 becomes
				// "12345".
				bean.lastreply = (object.getLong("createDate") / 1000) + "";
				bean.nick = object.getString("nickName");
				bean.replynum = object.getString("answernum");
				bean.title = object.getString("title");
				bean.topicCategoryId = object.getString("topicTypeId");
				bean.uid = object.getString("createUid");
				bean.likecount = object.getString("likecount");
				// Each flag is an integer in which any non-zero value means true, so 2 also counts
				// as set.
				bean.isFav = (object.getInt("isfav") == 0) ? false : true;
				bean.isTop = (object.getInt("isalltop") == 0) ? false : true;
				bean.isBan = (object.getInt("islock") == 0) ? false : true;
				bean.isOnWhitelist = (object.getInt("is_on_whitelist") == 0) ? false : true;
				bean.islike = (object.getInt("islike") == 0) ? false : true;
				bean.userHonor = object.getString("userHonor");
				if (object.has("isanonymous")) {
					// The text value goes through Misc.parseInt with 0 as the second argument. A
					// missing key gives 0 directly.
					bean.isanonymous = Misc.parseInt(object.getString("isanonymous"), 0);
				} else {
					bean.isanonymous = 0;
				}

				bean.step_info = object.getString("step_info");
				//分享字段
				bean.canShare = object.getInt("canshare") == 0 ? false : true;
				bean.shareUrl = object.getString("share_url");
				//图文混排标记 isPicAndText
				boolean isPicAndText = (object.getInt("is_mixed") == 0) ? false : true;
				bean.isPicAndText = isPicAndText;
				// There are three cases. Plain topics convert newlines and BBCode in content.
				// Mixed topics with mix_content build picture-and-text items. Mixed topics without
				// it only run BBCode on content. Each conversion applies only to whitelisted
				// topics.
				if (!isPicAndText) {//这个是图文混排的标记 如果不是就走之前的流程
					if (bean.isOnWhitelist) {
						if (!TextUtils.isEmpty(bean.content)) {
							String rawContent = bean.content;
							// First, the two-character sequence of a backslash and n becomes
							// <br/>. If the text also holds real newline characters, the
							// replacement starts again from rawContent and converts only those, so
							// "a", newline, "b" becomes "a<br/>b".
							String htmlContent = rawContent.replaceAll("\\\\n", "<br/>");
							if (htmlContent.contains("\n")) {
								htmlContent = rawContent.replaceAll("\\\n", "<br/>"); //\n这里候二进制 是0x5c6e  表示字符串类型已经转意过    \\\n才是\\n
								// aaa\\nbbb	                   aaa\nbbb
							}
							//把bbcode解析成Html标签,用HtmlSpannedUtil来解析Html标签。
							bean.content = BBCodeUtil.bbcode(htmlContent);
							// 处理之后bean.content ：aaa<br/>bbb
						}
					}
				} else if (isPicAndText && object.has("mix_content")) {
					// 非图文混排话题不需要该字段
					JSONArray jsonArray = object.getJSONArray("mix_content");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						PictureItem item = new PictureItem();
						JSONObject obj = jsonArray.getJSONObject(i);

						// 处理白名单中的换行
						if (bean.isOnWhitelist) {
							// For whitelisted topics the item is serialized and parsed again, so
							// newline escapes in any of its string values turn into <br/> before
							// content is read.
							String itemJson = obj.toString();
							String itemHtml = itemJson.replaceAll("\\\\n", "<br/>");
							obj = new JSONObject(itemHtml);
						}
						// Item text. BBCode is converted only for whitelisted topics, and empty
						// text leaves memo unset.
						String memo = obj.getString("content");
						// 处理白名单之解析Html标签
						if (!TextUtils.isEmpty(memo)) {
							if (bean.isOnWhitelist) {
								memo = BBCodeUtil.bbcode(memo);
								item.memo = memo;
							} else {
								item.memo = memo;
							}
						}
						// 零时改成新图
						item.originalPic = obj.getString("pic");//缩略图PIC
						// For mixed items, the same pic URL fills both originalPic and thumbnail.
						item.thumbnail = obj.getString("pic");//原始的图PIC
						if (obj.has("link_url")) {
							item.linkUrl = obj.getString("link_url");
						}
						// Width and height are parsed only when they are non-empty. A non-numeric
						// value throws NumberFormatException, which request reports as 1002.
						String width = obj.getString("width");
						if (!TextUtils.isEmpty(width)) {
							item.width = Float.parseFloat(obj.getString("width").toString());
						}
						String height = obj.getString("height");
						if (!TextUtils.isEmpty(height)) {
							item.height = Float.parseFloat(obj.getString("height").toString());
						}
						// An item joins the mixed list if it has a picture or text, and joins
						// pictures only if it has a picture, so text-only items appear in the
						// first list alone.
						if (!TextUtils.isEmpty(item.originalPic) || !TextUtils.isEmpty(item.memo)) {
							bean.picAndTextArrayList.add(item);
						}
						if (!TextUtils.isEmpty(item.originalPic)) {
							bean.pictures.add(item);
						}
					}
				} else {
					if (bean.isOnWhitelist) {
						bean.content = BBCodeUtil.bbcode(bean.content);
					}
				}

				//记录主题帖子的id
				topic_id = bean.id;

				// The avatar URL is requested at Misc.dip2px(40) on both sides, with 100 as the
				// last argument.
				bean.icon = PICOSSUtils.getThumbUrl(object.getString("user_icon"), Misc.dip2px(40.0F), Misc.dip2px(40.0F), 100);
				bean.userGroupId = object.getInt("user_group_id");

				// groupType comes only from the optional group object. When that object is absent,
				// the bean keeps its initial groupType, and that value is still copied into the
				// field below.
				if (object.has("group")) {
					JSONObject group = object.getJSONObject("group");
					bean.groupId = group.getString("group_id");
					bean.groupType = group.getString("type");

				}

				bean.groupId = object.getString("topicgroupid");
				bean.groupTitle = object.getString("topicGroupName");
				// 原始图片
				if (!isPicAndText && object.has("piclist")) {
					JSONArray jsonArray = object.getJSONArray("piclist");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						PictureItem item = new PictureItem();
						JSONObject obj = jsonArray.getJSONObject(i);
						if (obj.has("content")) {
							item.memo = obj.getString("content");
						}
						item.originalPic = obj.getString("path");//缩略图PIC
						item.thumbnail = obj.getString("ori_pic");//原始的图PIC
						if (obj.has("link_url")) {
							item.linkUrl = obj.getString("link_url");
						}
						String width = obj.getString("width");
						if (!TextUtils.isEmpty(width)) {
							item.width = Float.parseFloat(obj.getString("width").toString());
						}
						String height = obj.getString("height");
						if (!TextUtils.isEmpty(height)) {
							item.height = Float.parseFloat(obj.getString("height").toString());
						}
						if (!TextUtils.isEmpty(item.originalPic)) {
							bean.pictures.add(item);
						}
					}

				}

				//用户与话题关联信息
				bean.groupIdentity = object.getString("current_user_identity");
				// These are the values getReplyItem copies into each reply of this response.
				groupType = bean.groupType;
				groupIdentity = bean.groupIdentity;
				user_id = bean.uid;

				// The list is created whenever the key exists, but it is attached to the bean only
				// when relationKnowledge is a non-empty object. An empty string skips parsing.
				if (object.has("relationKnowledge")) {
					relation_knowledge_list = new ArrayList<TopicBean>();
					if (!TextUtils.isEmpty(object.getString("relationKnowledge"))) {
						JSONObject obj = object.getJSONObject("relationKnowledge");
						TopicBean model = new TopicBean();
						//只对title、id和linkurl赋值
						if (obj.length() > 0) {
							model.title = obj.getString("title");
							model.id = obj.getString("knowledgeId");
							model.linkurl = obj.getString("linkUrl");
							relation_knowledge_list.add(model);
							bean.relation_knowledge_list = relation_knowledge_list;
						}

					}
				}
				//相关标签库
				if (object.has("tagList")) {
					// Each tag becomes a TopicBean with only id and title, and a tag missing a key
					// is still added with that field unset. An empty array leaves knowledge_list
					// untouched.
					JSONArray tagList = object.getJSONArray("tagList");
					if (tagList != null && tagList.length() > 0) {
						List<TopicBean> knowledgeList = new ArrayList<TopicBean>();
						for (int i = 0; i < tagList.length(); i++) {
							JSONObject item = tagList.getJSONObject(i);
							TopicBean model = new TopicBean();
							if (item.has("tagId")) {
								model.id = item.getString("tagId");
							}
							if (item.has("tagName")) {
								model.title = item.getString("tagName");
							}
							knowledgeList.add(model);
						}

						bean.knowledge_list = knowledgeList;
					}
				}

				bean.groupIdentity = object.getString("current_user_identity");
				groupType = bean.groupType;
				groupIdentity = bean.groupIdentity;
				user_id = bean.uid;
			} else {
				bean = null;
			}
		}

		return bean;
	}

	/**
	 * 解析回复的json数据
	 * 
	 * @param json
	 * @param timestamp
	 * @return
	 * @throws JSONException
	 */
	private List<ReplyBean> parseReplyJson(JSONObject json, String timestamp) throws JSONException {
		// Builds one list in display order: related items from topic_info.recomList, then at most
		// one ad, then the replies from list. An empty result is returned as null, not as an empty
		// list.
		ReplyBean replyBean;
		List<ReplyBean> list = new ArrayList<ReplyBean>();
		if (json.has("topic_info")) {
			// Here topic_info is read as an object, so an empty-string topic_info throws
			// JSONException and the whole response is reported as 1002.
			JSONObject topic_info = json.getJSONObject("topic_info");
			if (topic_info.has("recomList")) {
				JSONArray recomList = topic_info.getJSONArray("recomList");
				if (recomList != null && recomList.length() > 0) {
					JSONObject obj = null;
					replyBean = null;
					for (int i = 0; i < recomList.length(); i++) {
						obj = recomList.getJSONObject(i);
						replyBean = new ReplyBean();
						// Only the first related item records the total count. Items after index 0
						// keep the default size.
						if (i == 0) {
							replyBean.size = recomList.length();
						}
						replyBean.objType = obj.getString("objType");
						replyBean.content = obj.getString("title");
						replyBean.linkUrl = obj.getString("linkUrl");
						// Related items carry TopicRelationViewProvider, so the list gives them
						// their own layout.
						replyBean.viewProvider = TopicRelationViewProvider.class;
						list.add(replyBean);
					}

				}
			}

		}
		/*话题列表中的运营位：
		 * 将其当做一条普通回复处理，加到评论列表中，只是显示的时候是单独的布局。*/
		if (json.has("adList")) {
			JSONArray adList = json.getJSONArray("adList");
			if (adList != null && adList.length() > 0) {
				JSONObject obj = adList.getJSONObject(0);  //只取第一个数据
				if (obj.has("id")) {
					// The picture is sized to the screen width, with height width*88/592. A width
					// of 1080 gives 95040/592, which integer division cuts to 160.
					int width = Misc.getScreenWidth(); //当前屏幕的宽度
					// adId is a final local, so the background runnable below can capture it.
					final String adId = obj.getString("id");
					AdBean adBean = new AdBean();
					adBean.isAd = 1;
					adBean.id = obj.getLong("id");
					adBean.title = obj.getString("title");
					adBean.pic = PICOSSUtils.getThumbUrl(obj.getString("picPath"), width, width * 88 / 592);
					adBean.linkUrl = obj.getString("linkUrl");
					adBean.viewProvider = AdViewProvider.class;
					list.add(adBean);

					// The exposure report runs off the calling thread, and a CacheException from
					// it is ignored. It is sent each time a response containing an ad is parsed.
					TaskExecutor.start(new Runnable() {
						@Override
						public void run() {
							List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
							params.add(new BasicNameValuePair("adId", adId));
							params.add(new BasicNameValuePair("stsType", "AE"));
							try {
								PeriodAPI.getInstance().api("ad@ubabyAD", "statistc", params);
							} catch (CacheException e) {
							}

						}
					});
				}
			}
		}
		if (json.has("list")) {
			JSONArray jsArray = json.getJSONArray("list");
			int len = jsArray.length();
			if (len > 0) {
				JSONObject obj = null;
				for (int i = 0; i < len; i++) {
					obj = jsArray.getJSONObject(i);
					// Each reply is parsed by getReplyItem, which also copies in the author fields
					// set earlier in the same request by parseDetailJson.
					replyBean = getReplyItem(obj, timestamp);
					list.add(replyBean);
				}
			}
		}
		if (list.size() == 0) {
			list = null;
		}
		return list;
	}

	/**
	 * 解析分页数据
	 * 
	 * @param json
	 * @throws JSONException
	 */
	private void parsePageModelJson(JSONObject json) throws JSONException {
		if (pageModel == null) {
			pageModel = new PageModel();
		}
		// refreshtime is stored only when present and not "0". A response without it, or with "0",
		// keeps the earlier max update time that onLoadMore sends.
		if (json.has("refreshtime") && json.getString("refreshtime") != null && !json.getString("refreshtime").equals("0")) {
			pageModel.setMax_update_time(json.getString("refreshtime"));
		}

	}

	/**
	 * 创建请求参数
	 * 
	 * @param model
	 * @return
	 */
	private List<BasicNameValuePair> createParams(Object... model) {
		// Expects four values: page, refresh time, topic id and ext, each a String or null. Fewer
		// than four throws ArrayIndexOutOfBoundsException, and any other type throws
		// ClassCastException. An empty or null page or refresh time is left out.
		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		valuePairs.add(new BasicNameValuePair("id", (String) model[2]));
		// The reply sort order is read from the stored setting on every build, so a changed
		// setting takes effect on the next refresh or load-more.
		valuePairs.add(new BasicNameValuePair("sortType", Settings.get("key_forum_reply_order_v2")));
		String ext = (String) model[3] == null ? "" : (String) model[3];
		valuePairs.add(new BasicNameValuePair("ext", ext));
		//第一页没有下一页，下一页相关参数
		if (!TextUtils.isEmpty((String) model[0])) {
			valuePairs.add(new BasicNameValuePair("nowPage", (String) model[0]));
		}
		if (!TextUtils.isEmpty((String) model[1])) {
			valuePairs.add(new BasicNameValuePair("refreshtime", (String) model[1]));
		}

		// The module value is fetched again from ForumUtil.getUserStatus each time the list is
		// built.
		valuePairs.add(new BasicNameValuePair("module", ForumUtil.getUserStatus()));

		return valuePairs;
	}

	/**
	 * 设置接口每一页请求的公用参数
	 * 
	 * @param model
	 */
	private void setPageParams(Object... model) {
		// Takes the same four values as createParams. It clears the existing list and refills it
		// in place, in the order nowPage, refreshtime, id, sortType, ext, module.
		currentParams.clear();
		//第一页没有下一页，下一页相关参数
		if (!TextUtils.isEmpty((String) model[0])) {
			currentParams.add(new BasicNameValuePair("nowPage", (String) model[0]));
		}
		if (!TextUtils.isEmpty((String) model[1])) {
			currentParams.add(new BasicNameValuePair("refreshtime", (String) model[1]));
		}
		currentParams.add(new BasicNameValuePair("id", (String) model[2]));
		currentParams.add(new BasicNameValuePair("sortType", Settings.get("key_forum_reply_order_v2")));
		String ext = (String) model[3] == null ? "" : (String) model[3];
		currentParams.add(new BasicNameValuePair("ext", ext));

		currentParams.add(new BasicNameValuePair("module", ForumUtil.getUserStatus()));
	}

	public static List<BasicNameValuePair> initParams(String... params) {
		// Needs at least five values: page, refresh time, topic id, ext and reply id. Index 4 adds
		// reply_id only when non-empty, a key that createParams and setPageParams never send.
		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		//第一页没有下一页，下一页相关参数
		if (!TextUtils.isEmpty(params[0])) {
			valuePairs.add(new BasicNameValuePair("nowPage", params[0]));
		}
		if (!TextUtils.isEmpty(params[1])) {
			valuePairs.add(new BasicNameValuePair("refreshtime", params[1]));
		}
		if (!TextUtils.isEmpty(params[4])) {
			valuePairs.add(new BasicNameValuePair("reply_id", params[4]));
		}
		valuePairs.add(new BasicNameValuePair("id", params[2]));
		valuePairs.add(new BasicNameValuePair("sortType", Settings.get("key_forum_reply_order_v2")));
		String ext = params[3] == null ? "" : (String) params[3];
		valuePairs.add(new BasicNameValuePair("ext", ext));
		valuePairs.add(new BasicNameValuePair("module", ForumUtil.getUserStatus()));
		return valuePairs;
	}

	/**
	 * @param json
	 * @param reply_to_prefix
	 *            (reply to 某人之前的前缀，确切说不算前缀)
	 * @return
	 */
	public static ReplyBean getNewReplyItem(String json, String reply_to_prefix) {
		// Parses a single reply wrapped in data. Returns null when data is missing or when any
		// step throws, such as on bad JSON or a missing required key.
		try {
			JSONObject object_json = new JSONObject(json);
			if (object_json.has("data")) {
				ReplyBean replyBean = new ReplyBean();

				JSONObject obj = object_json.getJSONObject("data");
				// reply_to_prefix is joined directly in front of the reply text.
				replyBean.content = reply_to_prefix + obj.getString("content");
				replyBean.uid = obj.getString("uid");
				replyBean.id = obj.getString("id");
				if (obj.has("flag")) {
					replyBean.flag = obj.getString("flag");
				}
				replyBean.nick = obj.getString("nick");
				replyBean.floor = obj.getString("floor_number");
				if (obj.has("is_ban")) {
					replyBean.isBan = obj.getInt("is_ban") != 0;
				}
				replyBean.status = obj.getString("status");
				replyBean.reply_id = obj.getString("up_answer_id");
				replyBean.group_id = obj.getString("group_id");
				// Here answer_time is divided by 1000 into whole seconds, so 12345678 gives
				// "12345", while getReplyItem passes it to getDisplayTime instead.
				replyBean.dateline = (obj.getLong("answer_time") / 1000) + "";
				replyBean.topic_id = obj.getString("topic_id");
				replyBean.icon = obj.getString("user_icon");
				replyBean.viewProvider = ReplyViewProvider.class;
				return replyBean;
			}
			return null;
		} catch (Exception e) {
		}

		return null;

	}

	/**
	 * Maps one reply object to a ReplyBean. A missing required key throws JSONException. A missing
	 * optional key either falls back to "0" or 0 as shown, or leaves the field unset.
	 */
	public ReplyBean getReplyItem(JSONObject json, String timestamp) throws JSONException {
		ReplyBean replyBean = new ReplyBean();
		replyBean.content = json.getString("content");
		replyBean.uid = json.getString("uid");
		replyBean.id = json.getString("id");
		if (json.has("flag")) {
			replyBean.flag = json.getString("flag");
		}
		replyBean.nick = json.getString("nick");
		replyBean.floor = json.getString("floor_number");
		if (json.has("is_ban")) {
			replyBean.isBan = json.getInt("is_ban") != 0;
		}
		replyBean.status = json.getString("status");
		replyBean.reply_id = json.getString("up_answer_id");
		if (json.has("group_id")) {
			replyBean.group_id = json.getString("group_id");
		}
		replyBean.dateline = getDisplayTime(json.getString("answer_time"), timestamp);
		replyBean.topic_id = json.getString("topic_id");
		replyBean.icon = json.getString("user_icon");
		if (json.has("user_group_id")) {
			replyBean.userGroupId = json.getInt("user_group_id");
		}
		if (json.has("extra_content")) {
			replyBean.contentExtra = json.getString("extra_content");
		}
		if (json.has("extra_replied_nick")) {
			replyBean.extraNick = json.getString("extra_replied_nick");
		}
		// is_landlord, is_replied and is_ad default to "0" or 0 when absent.
		if (json.has("is_landlord")) {
			replyBean.is_owner = json.getString("is_landlord");
		} else {
			replyBean.is_owner = "0";
		}

		//匿名标记
		if (json.has("isanonymous")) {
			replyBean.isanonymous = Misc.parseInt(json.getString("isanonymous"), 0);
		} else {
			replyBean.isanonymous = 0;
		}
		//新回复
		if (json.has("is_replied")) {
			replyBean.isNewReply = json.getString("is_replied");
		} else {
			replyBean.isNewReply = "0";
		}
		//发帖成长体系字段
		replyBean.stepInfo = json.getString("step_info");

		replyBean.islike = (json.getInt("islike") == 0) ? false : true;
		replyBean.likecount = json.getString("likecount");
		replyBean.userHonor = json.getString("userHonor");

		replyBean.viewProvider = ReplyViewProvider.class;
		// These three values come from the last parseDetailJson call, not from the reply JSON. If
		// the response had no topic_info, they keep whatever an earlier response set.
		replyBean.groupIdentity = groupIdentity;
		replyBean.groupType = groupType;
		replyBean.user_id = user_id;

		if (json.has("is_ad")) {
			replyBean.isAd = json.getInt("is_ad");
		} else {
			replyBean.isAd = 0;
		}
		// 原始图片
		if (json.has("pic")) {
			// Reply pictures parse width and height without an emptiness check, so an empty or
			// non-numeric size throws NumberFormatException and, through request, fails the whole
			// response with 1002.
			JSONArray jsonArray = json.getJSONArray("pic");
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				PictureItem item = new PictureItem();
				JSONObject obj = jsonArray.getJSONObject(i);
				if (obj.has("memo")) {

					item.memo = obj.getString("memo");
				}
				item.originalPic = obj.getString("path");//缩略图PIC
				item.thumbnail = obj.getString("ori_pic");//原始的图PIC
				item.width = Float.parseFloat(obj.getString("width").toString());//图片宽
				item.height = Float.parseFloat(obj.getString("height").toString());//图片的高
				replyBean.pictures.add(item);
			}
		}
		//其他表情
		if (json.has("emotion")) {
			replyBean.emotion = json.getString("emotion");
		}
		// 被回复的原始表情
		if (json.has("replied_emotion")) {
			replyBean.replied_emotion = json.getString("replied_emotion");
		}

		// 被回复的原始图片
		if (json.has("replied_pic")) {
			// Pictures of the replied-to post go into replied_pic with the same mapping: path to
			// originalPic and ori_pic to thumbnail.
			JSONArray jsonArray = json.getJSONArray("replied_pic");
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				PictureItem item = new PictureItem();
				JSONObject obj = jsonArray.getJSONObject(i);
				if (obj.has("memo")) {

					item.memo = obj.getString("memo");
				}
				item.originalPic = obj.getString("path");//缩略图PIC
				item.thumbnail = obj.getString("ori_pic");//原始的图PIC
				item.height = Float.parseFloat(obj.getString("height"));//被回复的原始图的高
				item.width = Float.parseFloat(obj.getString("width"));//被回复的原始的宽
				replyBean.replied_pic.add(item);
			}
		}

		return replyBean;
	}

	/**
	 * 帖子列表中添加统计事件
	 * 
	 * @param orderby
	 *            true , 最后回复 or false, 最早回复
	 */
	public static void addStatisticalEvent(boolean orderby, String className) {
		// Sends one analytics event, made of the simple class name of Base.getTopActivity() and
		// either the last-reply or the first-reply sort key.
		if (orderby) {
			UbabyAnalystics.getInstance().sendEvent(
					new String[] { Base.getTopActivity().getClass().getSimpleName(),
							UbabyAnalystics.KEY_EVENT.FORUM_TOPIC_SORT_LAST_REPLY.getTotalEvent() });
		} else {
			UbabyAnalystics.getInstance().sendEvent(
					new String[] { Base.getTopActivity().getClass().getSimpleName(),
							UbabyAnalystics.KEY_EVENT.FORUM_TOPIC_SORT_FIRST_REPLY.getTotalEvent() });
		}

	}

}
