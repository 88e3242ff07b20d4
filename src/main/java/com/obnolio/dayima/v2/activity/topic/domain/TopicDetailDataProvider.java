/*
 * Loads one forum topic and its replies page by page, and turns each JSON response into a
 * TopicDetailInfoBean plus a list of ReplyBean rows for the callback held by the base class.
 * firstLoadData, onRefresh and onLoadMore each rewrite the shared pageParams map and a page
 * counter. requestData then sends that map through ForumAPIManager with a fresh subscriber. On a
 * first-page response the subscriber also fills three side lists (recommended topics, one advert,
 * the best answer), which callers read back through getTypeList. The topic is parsed before the
 * replies because each reply copies group, author and best-answer data that the topic parse stores
 * on the provider.
 */
package com.obnolio.dayima.v2.activity.topic.domain;

import android.text.TextUtils;
import android.util.Log;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.forum.VoteDetailBean;
import com.obnolio.controller.apinew.httpresult.forum.VoteInfo;
import com.obnolio.controller.apinew.manager.ForumAPIManager;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.model.impl.AdBean;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.impl.view.AdViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.ReplyListTitleViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.ReplyViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicRelationViewProvider;
import com.obnolio.dayima.v2.view.vote.KnowledgePointModel;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.async.TaskExecutor;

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
 * The generic argument is the topic bean type, which onResult receives as its first argument; the
 * reply rows go as the second argument.
 */
public class TopicDetailDataProvider extends BaseDataProvider<TopicDetailInfoBean> {

    /**
     * These hold the user's group identity and group type, copied from the last parsed topic_info.
     * Every ReplyBean built afterwards receives them, and until a topic is parsed they keep these
     * starting values.
     */
    private String groupIdentity = null;
    private String groupType = "";
    /**
     * Author uid of the last parsed topic, copied into each reply as user_id.
     */
    private String user_id = "";
    /**
     * Set by the constructor and overwritten with the id from each parsed topic_info. Requests use
     * the id stored in pageParams, not this field.
     */
    private String topic_id = "";

    /**
     * Default value sent as sortType; only updateSortType changes it.
     */
    private String sortType = "2";

    /**
     * Server refresh time from the latest response that carried a nonzero value. It is sent back
     * only with load-more requests for pages after the first.
     */
    private String refreshtime = "0";

    /**
     * Query parameters shared by every request. The paging methods add and remove keys here
     * instead of building a new map, so any key not removed (id, module, sortType, reply_id)
     * carries over to the next request.
     */
    final Map<String, String> pageParams = new HashMap<>();
    /**
     * True while the pending request is a first-page load. The subscriber reads it to decide
     * whether to return the topic, parse the side lists and reset the counter.
     */
    private boolean isRefresh = true;
    // 目前的页数（第一页从 0 开始）
    private int currentNum = 0;

    /**
     * 类型为 6 的话题且当前用户为作者
     */
    private boolean isSample = false;

    /**
     * Optional source tag, sent only with firstLoadData; refresh and load-more remove it.
     */
    private String topicFrom = "";

    /**
     * These side lists are rebuilt only when a first-page response contains their data. A response
     * without that data leaves the earlier list in place, and a list never filled stays null.
     * getTypeList hands them out.
     */
    private List<ReplyBean> recommendList;
    private List<ReplyBean> goodAnswerList;

    private List<ReplyBean> advertList;

    /**
     * Puts id, module and sortType into pageParams once. module comes from ForumUtil.getUserStatus
     * at construction time and is not read again later.
     */
    public TopicDetailDataProvider(IResultCallBack<TopicDetailInfoBean> callback, String topicId) {
        super(callback);

        this.topic_id = topicId;
        this.pageParams.put("id", this.topic_id);
        this.pageParams.put("module", ForumUtil.getUserStatus());
        this.pageParams.put("sortType", this.sortType);
    }

    /**
     * Same as the two-argument constructor, plus reply_id when given. That key stays in pageParams
     * through firstLoadData and onLoadMore and is dropped only by onRefresh.
     */
    public TopicDetailDataProvider(IResultCallBack<TopicDetailInfoBean> callback, String topicId, String replyid) {
        super(callback);

        this.topic_id = topicId;
        this.pageParams.put("id", this.topic_id);
        this.pageParams.put("module", ForumUtil.getUserStatus());
        this.pageParams.put("sortType", this.sortType);

        // An empty or null replyid adds nothing, so requests carry no reply_id key at all.
        if (!TextUtils.isEmpty(replyid)) {
            this.pageParams.put("reply_id", replyid);
        }
    }

    /**
     * Takes effect on the next firstLoadData call; onRefresh and onLoadMore do not send it.
     */
    public void setTopicFrom(String from) {
        topicFrom = from;
    }

    /**
     * Initial page-zero request. Unlike onRefresh it does not reset replyListHeader, so the title
     * row is only added if no header row has been built yet.
     */
    public void firstLoadData() {
        // 开始执行标记
        isRefresh = true;

        // 执行第一页逻辑
        currentNum = 0;
        // Both keys are removed before nowPage is set, so no refreshtime left over from an earlier
        // load-more goes out with the first page.
        pageParams.remove("nowPage");
        pageParams.remove("refreshtime");

        pageParams.put("nowPage", "0");

        // topicFrom is added only when non-empty.
        if (!TextUtils.isEmpty(topicFrom)) {
            pageParams.put("topicFrom", topicFrom);
        }

        requestData();
    }

    /**
     * Pull-to-refresh resets paging to page zero and drops the one-time keys reply_id and
     * topicFrom, so the refreshed list is requested without them.
     */
    @Override
    public void onRefresh() {
        // 开始执行标记
        isRefresh = true;

        // 执行第一页逻辑
        currentNum = 0;
        // Clearing the header makes parseReplyJson put the reply-list title row back at the head
        // of the refreshed first page.
        replyListHeader = null;

        pageParams.remove("nowPage");
        pageParams.remove("refreshtime");
        pageParams.remove("reply_id");
        pageParams.remove("topicFrom");

        pageParams.put("nowPage", "0");
        requestData();
    }

    /**
     * Asks for the page after the last non-empty one. Example: the first page returned replies, so
     * currentNum is 1. This call sends nowPage 1 with the saved refreshtime, and a non-empty
     * answer raises currentNum to 2.
     */
    @Override
    public void onLoadMore() {
        // 开始执行标记
        isRefresh = false;

        pageParams.remove("topicFrom");
        pageParams.remove("nowPage");
        pageParams.remove("refreshtime");

        // 第0页固定值.
        if (currentNum > 0) {
            // Only pages after the first send refreshtime; page zero is requested without it.
            pageParams.put("nowPage", "" + currentNum);
            pageParams.put("refreshtime", this.refreshtime);
        } else {
            // currentNum is 0 when the first page came back empty, so load-more asks for page zero
            // again instead of page one.
            pageParams.put("nowPage", "0");
        }
        requestData();
    }

    /**
     * Left empty; requests go through requestData instead.
     */
    @Override
    protected void request() {
    }

    /**
     * Each call creates a new subscriber through getSubscriber, which first drops the previous
     * one.
     */
    protected void requestData() {
        ForumAPIManager.getInstance().queryTopicDetailInfoById(getSubscriber(), pageParams);
    }

    /**
     * Subscriber of the most recent request.
     */
    private Subscriber<JSONObject> topicSubscriber = null;

    private Subscriber<JSONObject> getSubscriber() {
        // Unsubscribing the earlier subscriber means a late response to a superseded request is no
        // longer delivered to it. Such a response then does not change paging state or reach the
        // callback.
        if (topicSubscriber != null) {
            topicSubscriber.unsubscribe();
            topicSubscriber = null;
        }

        topicSubscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Any stream error is reported with code 1003 and both data arguments null; paging
                // state is left unchanged.
                if (resultcallback != null) {
                    resultcallback.onResult(null, null, 1003);
                }
            }

            @Override
            public void onNext(JSONObject json) {
                try {
                    // errno is required; a response without it throws and is reported through the
                    // catch below as 1003.
                    int errno = json.getInt("errno");
                    // A nonzero errno only shows the server's errdesc text. The callback is not
                    // called and paging state stays as it was. A missing errdesc key throws into
                    // the catch, which reports 1003.
                    if (errno != 0) {
                        if (StringsUtils.isNotEmpty(json.getString("errdesc"))) {
                            Misc.alertCenter(json.getString("errdesc"));
                        }
                    } else {
                        // 保存刷新时间,为0时不保存
                        if (json.has("refreshtime") && json.getString("refreshtime") != null && !json.getString("refreshtime").equals("0")) {
                            refreshtime = json.getString("refreshtime");
                        }

                        // timestamp is the server's current time. Both parsers use it to format
                        // display times, and the vote parser compares it with the vote end time.
                        // If the key is absent the parse throws and reports 1003.
                        String timestamp = json.getString("timestamp");
                        if (resultcallback != null) {
                            // The topic is parsed on every response, including load-more.
                            // parseDetailJson sets isSample, groupIdentity, groupType and user_id,
                            // which parseReplyJson and getReplyItem read, so it must run first.
                            TopicDetailInfoBean topic = parseDetailJson(json, timestamp);

                            // A page with no replies gives null here, not an empty list.
                            List<ReplyBean> replyList = parseReplyJson(json, timestamp);
                            // 查询结果为空 没有数据
                            boolean isNull = replyList == null || replyList.size() == 0;

                            if (!isRefresh) {
                                // 加载更多时不返回话题详情
                                topic = null;
                                // 判断数量
                                if (!isNull) {
                                    // An empty page leaves currentNum unchanged, so the next
                                    // load-more asks for the same page again.
                                    currentNum++;
                                }
                            } else {
                                // 解析话题推荐
                                parseRecommendTopicList(json);

                                // 解析广告
                                parseTopicAdvert(json);

                                //解析最佳回答
                                parseGoodAnswerReply(json, timestamp);

                                // An empty first page sets the counter to 0, so load-more asks for
                                // page zero. Otherwise it is set to 1, so the next request is page
                                // one. The three side-list parsers above run only on first pages,
                                // and malformed data in them sends the 1003 result.
                                if (isNull) {
                                    currentNum = 0;
                                } else {
                                    currentNum = 1;
                                }

                            }

                            // The success path reports code 1001. topic is null on load-more or
                            // when topic_info is missing or empty, and replyList is null when the
                            // page has no replies.
                            resultcallback.onResult(topic, replyList, 1001);
                        }
                    }
                } catch (JSONException e) {
                    // A missing or malformed field anywhere in the parse ends here with 1003, and
                    // no partial result is delivered. Fields already copied onto the provider,
                    // such as refreshtime, keep their new values.
                    if (resultcallback != null) {
                        resultcallback.onResult(null, null, 1003);
                    }
                }
            }
        };
        return topicSubscriber;
    }

    /**
     * Only updates the stored parameter. The caller must start a new load, such as onRefresh, for
     * the new order to be requested.
     */
    public void updateSortType(String type) {
        this.sortType = type;
        pageParams.remove("sortType");
        pageParams.put("sortType", this.sortType);
    }

    /**
     * Returns null when topic_info is absent, an empty string or an empty object. Otherwise it
     * copies the topic fields, pictures, tags, product and vote data into a new bean, and
     * refreshes the provider fields that replies copy. Keys read with getString or getInt are
     * required, so any missing one throws JSONException to the subscriber.
     */
    private TopicDetailInfoBean parseDetailJson(JSONObject json, String timestamp) throws JSONException {
        TopicDetailInfoBean topic = new TopicDetailInfoBean();
        if (json.has("topic_info")) {
            String topic_info = json.getString("topic_info");
            if (!TextUtils.isEmpty(topic_info)) {
                // identify and isFollowed are read from the top level of the response, not from
                // topic_info.
                topic.settop = json.getString("identify");
                topic.relation = json.getBoolean("isFollowed") ? 1 : 0;
                JSONObject obj = json.getJSONObject("topic_info");

                if (obj.length() > 0) {
                    topic.is_show_auth = obj.getString("is_show_auth");
                    topic.auth_info = obj.getString("auth_info");
                    topic.content = obj.getString("content");
                    topic.createtime = obj.getString("createDate");
                    // The display text comes from getDisplayTime, with the server timestamp as the
                    // reference time.
                    topic.dateline = getDisplayTime(topic.createtime, timestamp);
                    topic.id = obj.getString("id");
                    // createDate is divided by 1000 with integer division; for example 90500
                    // becomes "90".
                    topic.lastreply = (obj.getLong("createDate") / 1000) + "";
                    topic.nick = obj.getString("nickName");
                    topic.replynum = obj.getString("answernum");
                    topic.title = obj.getString("title");
                    topic.topicCategoryId = obj.getString("topicTypeId");
                    topic.uid = obj.getString("createUid");
                    topic.likecount = obj.getString("likecount");
                    topic.isFav = obj.getInt("isfav") == 0 ? false : true;
                    topic.isBan = obj.getInt("islock") == 0 ? false : true;
                    topic.isTop = obj.getInt("isalltop") == 0 ? false : true;
                    topic.isOnWhitelist = obj.getInt("is_on_whitelist") == 0 ? false : true;
                    topic.islike = obj.getInt("islike") == 0 ? false : true;
                    topic.userHonor = obj.getString("userHonor");
                    // isanonymous defaults to 0 when the key is absent, and 0 is also the fallback
                    // passed to Misc.parseInt.
                    if (obj.has("isanonymous")) {
                        topic.isanonymous = Misc.parseInt(obj.getString("isanonymous"), 0);
                    } else {
                        topic.isanonymous = 0;
                    }
                    topic.stepInfo = obj.getString("step_info");
                    topic.canShare = obj.getInt("canshare") == 0 ? false : true;
                    topic.shareUrl = obj.getString("share_url");

                    // is_mixed chooses the layout: 0 means a plain body with an optional piclist,
                    // and any other value means a mix_content list of picture-and-text entries.
                    topic.isPicAndText = obj.getInt("is_mixed") == 0 ? false : true;
                    // A plain topic gets HTML conversion only when it is whitelisted; otherwise
                    // its content is kept exactly as sent.
                    if (!topic.isPicAndText) {
                        if (topic.isOnWhitelist) {
                            if (!TextUtils.isEmpty(topic.content)) {
                                String htmlContent = topic.content;

                                // This regex matches the two characters backslash and n as text,
                                // so escaped line breaks inside the string become <br/> before
                                // BBCode conversion.
                                htmlContent = htmlContent.replaceAll("\\\\n", "<br/>");

                                // This pattern is a backslash followed by a real newline, which as
                                // a regex matches a newline character, so actual line breaks also
                                // become <br/>.
                                if (htmlContent.contains("\n")) {
                                    htmlContent = htmlContent.replaceAll("\\\n", "<br/>");
                                }

                                topic.content = BBCodeUtil.bbcode(htmlContent);
                            }
                        }
                    } else {
                        // A mixed topic yields one PictureItem per mix_content entry. A mixed
                        // topic without mix_content falls to the else branch below.
                        if (topic.isPicAndText && obj.has("mix_content")) {
                            JSONArray mixContent = obj.getJSONArray("mix_content");
                            int count = mixContent.length();
                            for (int i = 0; i < count; i++) {
                                PictureItem picItem = new PictureItem();

                                JSONObject jsonObject = mixContent.getJSONObject(i);

                                // org.json writes a newline inside a string as backslash-n.
                                // Replacing that pair in the serialized item and parsing it again
                                // therefore turns line breaks in its text fields into <br/>.
                                if (topic.isOnWhitelist) {
                                    String itemJson = jsonObject.toString();
                                    itemJson = itemJson.replaceAll("\\\\n", "<br/>");
                                    jsonObject = new JSONObject(itemJson);
                                }

                                // memo is converted to BBCode only for whitelisted topics; an
                                // empty memo leaves picItem.memo unset.
                                String memo = jsonObject.getString("content");

                                if (!TextUtils.isEmpty(memo) && topic.isOnWhitelist) {
                                    memo = BBCodeUtil.bbcode(memo);
                                    picItem.memo = memo;
                                } else if (!TextUtils.isEmpty(memo)) {
                                    picItem.memo = memo;
                                }

                                // Mixed entries use one picture URL for both the original and the
                                // thumbnail.
                                picItem.originalPic =jsonObject.getString("pic");
                                picItem.thumbnail =jsonObject.getString("pic");
                                if(jsonObject.has("link_url")){
                                    picItem.linkUrl = jsonObject.getString("link_url");
                                }

                                // Width and height stay at the item's defaults when the string is
                                // empty, but the keys themselves must be present.
                                if (!TextUtils.isEmpty(jsonObject.getString("width"))) {
                                    picItem.width = Float.parseFloat(jsonObject.getString("width").toString());
                                }
                                if (!TextUtils.isEmpty(jsonObject.getString("height"))) {
                                    picItem.height = Float.parseFloat(jsonObject.getString("height").toString());
                                }

                                // Entries with neither picture nor text are dropped. Text-only
                                // entries go into picAndTextArrayList but not into pictures, which
                                // only receives entries that have a picture.
                                if (!TextUtils.isEmpty(picItem.originalPic) || !TextUtils.isEmpty(picItem.memo)) {
                                    topic.picAndTextArrayList.add(picItem);
                                }
                                if (!TextUtils.isEmpty(picItem.originalPic)) {
                                    topic.pictures.add(picItem);
                                }

                            }

                        } else if (topic.isOnWhitelist) {
                            topic.content = BBCodeUtil.bbcode(topic.content);
                        }
                    }

                    // Overwrites the provider's topic_id with the id in the response.
                    topic_id = topic.id;
                    // The avatar thumbnail is requested at 40dp by 40dp, converted to pixels by
                    // Misc.dip2px.
                    topic.icon = PICOSSUtils.getThumbUrl(obj.getString("user_icon"), Misc.dip2px(40), Misc.dip2px(40), 100);

                    //用户头像框
                    String iconFrame = obj.optString("iconFrame");
                    // A frame URL is built only when iconFrame is non-empty. optString gives an
                    // empty string for a missing key, so a missing key also skips this.
                    if (!TextUtils.isEmpty(iconFrame)) {
                        String img_suffix = StringsUtils.unqualify(iconFrame);
                        topic.userIconFrameUrl = PICOSSUtils.getThumbUrl(iconFrame, Misc.dip2px(31), Misc.dip2px(21), 100, img_suffix);
                    }
                    //用户V
                    topic.isVip = obj.optInt("isVip") == 1;

                    // user_group_id is required here, unlike in replies, where it is optional.
                    topic.userGroupId = obj.getInt("user_group_id");

                    // The optional group object sets groupId and groupType. The next statement
                    // replaces groupId with topicgroupid, so from this block only groupType is
                    // kept.
                    if (obj.has("group")) {
                        JSONObject gobj = obj.getJSONObject("group");
                        topic.groupId = gobj.getString("group_id");
                        topic.groupType = gobj.getString("type");
                    }

                    topic.groupId = obj.getString("topicgroupid");
                    topic.groupTitle = obj.getString("topicGroupName");

                    // 过滤掉包含图文的内容
                    if (!topic.isPicAndText && obj.has("piclist")) {
                        // Only non-mixed topics read piclist. Here path is the original and
                        // ori_pic the thumbnail, and entries with an empty path are skipped.
                        JSONArray piclist = obj.getJSONArray("piclist");
                        int count = piclist.length();
                        for (int i = 0; i < count; i++) {
                            PictureItem picItem = new PictureItem();
                            JSONObject jsonObject = piclist.getJSONObject(i);
                            if (jsonObject.has("content")) {
                                picItem.memo = jsonObject.getString("content");
                            }
                            picItem.originalPic = jsonObject.getString("path");
                            picItem.thumbnail = jsonObject.getString("ori_pic");
                            if(jsonObject.has("link_url")){
                                picItem.linkUrl = jsonObject.getString("link_url");
                            }

                            // 增加判断,防止空值出现
                            String width = jsonObject.getString("width");
                            if (!TextUtils.isEmpty(width)) {
                                picItem.width = Float.parseFloat(jsonObject.getString("width").toString());
                            }

                            String height = jsonObject.getString("height");
                            if (!TextUtils.isEmpty(height)) {
                                picItem.height = Float.parseFloat(jsonObject.getString("height").toString());
                            }

                            if (!TextUtils.isEmpty(picItem.originalPic)) {
                                topic.pictures.add(picItem);
                            }
                        }
                    }
                    // These copies feed every ReplyBean that getReplyItem builds after this point,
                    // including the replies in the same response.
                    topic.groupIdentity = obj.getString("current_user_identity");
                    groupType = topic.groupType;
                    groupIdentity = topic.groupIdentity;
                    user_id = topic.uid;

                    // relationKnowledge is used only when its string form is non-empty and the
                    // object has fields; the result is a one-element list.
                    if (obj.has("relationKnowledge")) {
                        List<TopicBean> relation_knowledge_list = new ArrayList<TopicBean>();
                        if (!TextUtils.isEmpty(obj.getString("relationKnowledge"))) {
                            JSONObject knowl_obj = obj.getJSONObject("relationKnowledge");
                            TopicBean relation_topic = new TopicBean();
                            if (knowl_obj.length() > 0) {
                                relation_topic.title = knowl_obj.getString("title");
                                relation_topic.id = knowl_obj.getString("knowledgeId");
                                relation_topic.linkurl = knowl_obj.getString("linkUrl");
                                relation_knowledge_list.add(relation_topic);

                                topic.relation_knowledge_list = relation_knowledge_list;
                            }
                        }
                    }

                    // 话题标签
                    if (obj.has("tagList")) {
                        // Each tag becomes a KnowledgePointModel. A missing tagId or tagName
                        // leaves that field unset, but the tag is still added.
                        JSONArray tagList = obj.getJSONArray("tagList");
                        if (tagList != null && tagList.length() > 0) {
                            ArrayList<KnowledgePointModel> arrayList = new ArrayList<KnowledgePointModel>();
                            int listCount = tagList.length();
                            for (int i = 0; i < listCount; i++) {
                                JSONObject jsonObject = tagList.getJSONObject(i);
                                KnowledgePointModel relation_topic = new KnowledgePointModel();

                                if (jsonObject.has("tagId")) {
                                    relation_topic.knowledgeId = jsonObject.getString("tagId");
                                }
                                if (jsonObject.has("tagName")) {
                                    relation_topic.content = jsonObject.getString("tagName");
                                }
                                arrayList.add(relation_topic);
                            }
                            topic.knowledge_list = arrayList;
                        }

                    }

                    // 话题商品入口
                    if (obj.has("topicProdInfoBean")) {
                        // id is read only when price is present; imagePath is required whenever
                        // the object has fields.
                        JSONObject topicProdInfoBean = obj.getJSONObject("topicProdInfoBean");
                        if (topicProdInfoBean.length() > 0) {
                            ProductModel prodModel = new ProductModel();
                            prodModel.title = topicProdInfoBean.getString("title");
                            prodModel.linkUrl = topicProdInfoBean.getString("linkUrl");
                            if (topicProdInfoBean.has("price")) {
                                prodModel.productPrice = topicProdInfoBean.getString("price");
                                prodModel.id = topicProdInfoBean.getString("id");
                            }
                            PictureModel mPictureModel = new PictureModel();
                            mPictureModel.originalPic = topicProdInfoBean.getString("imagePath");
                            prodModel.mPictureModel = mPictureModel;
                            topic.mProductModel = prodModel;
                        }
                    }

                    // Runs after topicProdInfoBean, so when both are present the experience entry
                    // replaces the product in mProductModel. An experience whose expLink is null
                    // or missing is ignored.
                    if (obj.has("experienceInfo")) {
                        JSONObject experienceInfo = obj.getJSONObject("experienceInfo");
                        if (experienceInfo.length() > 0 && !experienceInfo.isNull("expLink")) {
                            ProductModel prodModel = new ProductModel();
                            prodModel.title = experienceInfo.getString("title");
                            prodModel.stateType = experienceInfo.optInt("expType");
                            prodModel.linkUrl = experienceInfo.getString("expLink");
                            // stateType 1 shows quantity and reference price; for example expNum
                            // "5" and price "39" give "限量5份" and "参考价￥39". Any other type shows
                            // the application condition and the begin-to-end range.
                            if (1 == prodModel.stateType) {
                                prodModel.saveNum = String.format("限量%s份", experienceInfo.getString("expNum"));
                                prodModel.productPrice = "参考价￥" + experienceInfo.getString("price");
                                prodModel.recommendTitle = "";
                            } else {
                                prodModel.recommendTitle = "申请条件:" + experienceInfo.getString("conditionStr");
                                prodModel.productPrice = experienceInfo.getString("beginDate") + "-" + experienceInfo.getString("endDate");
                            }

                            PictureModel mPictureModel = new PictureModel();
                            mPictureModel.originalPic = experienceInfo.getString("imagePath");
                            prodModel.mPictureModel = mPictureModel;
                            topic.mProductModel = prodModel;
                        }
                    }

                    // isAuthenticate is required on the topic; its value is stored as the server
                    // sends it.
                    topic.isAuthenticate = obj.getInt("isAuthenticate");
                    // isSample is recomputed only for category "6" topics; for other categories it
                    // keeps the value from an earlier response. It becomes true when the logged-in
                    // user id in Settings equals the topic author's uid.
                    if ("6".equals(topic.topicCategoryId)) {
                        String currentId = Settings.get("user_id");
                        if (StringsUtils.equals(currentId, topic.uid)) {
                            isSample = true;
                        } else {
                            isSample = false;
                        }
                    }
                } else {
                    // A topic_info object with no fields gives null, as does a missing or empty
                    // topic_info string below.
                    topic = null;
                }
            } else {
                topic = null;
            }
            // Vote data is read only for category "11". voteInfo and hasVoted are required at the
            // top level of the response and throw if absent.
            if (topic != null && "11".equals(topic.topicCategoryId)) {
                VoteInfo mVoteInfo = new VoteInfo();

                JSONObject voteInfo = json.getJSONObject("voteInfo");
                boolean hasInvolved = json.getBoolean("hasVoted");
                // When the user has voted, each option id in myOptionList is marked true in
                // checkedResult, which the option loop below uses for isParticipate.
                if (hasInvolved) {
                    mVoteInfo.hasInvolved = true;
                    JSONArray myOptionList = json.getJSONArray("myOptionList");
                    int length = myOptionList.length();
                    for (int i = 0; i < length; i++) {
                        mVoteInfo.checkedResult.put(myOptionList.getString(i), true);
                    }
                }

                // The vote keeps the topic id so it can be tied back to this topic.
                mVoteInfo.topicId = topic.id;
                mVoteInfo.ActorNum = voteInfo.getString("voteUserCount");
                mVoteInfo.endDateline = voteInfo.getLong("endDate");

                // maxOption and minOption are optional; when present, 1 is passed to Misc.parseInt
                // as the fallback.
                if (voteInfo.has("maxOption")) {
                    mVoteInfo.limitNum = Misc.parseInt(voteInfo.getString("maxOption"), 1);
                }
                if (voteInfo.has("minOption")) {
                    mVoteInfo.limitMinNum = Misc.parseInt(voteInfo.getString("minOption"), 1);
                }

                // 1 单选 2 多选
                int type = voteInfo.getInt("voteType");
                mVoteInfo.isMultipleChoice = type == 2;

                // 使用服务器时间做当前时间进行比较
                long currentDate = Misc.parseLong(timestamp, 0);
                // If timestamp cannot be parsed, 0 is used, and the vote then counts as over only
                // when 0 is greater than endDate.
                if (currentDate > mVoteInfo.endDateline) {
                    mVoteInfo.isOver = true;
                }

                // Options keep the server's order.
                JSONArray optionList = voteInfo.getJSONArray("optionList");
                int length = optionList.length();
                HashMap<String, Boolean> checkedResult = mVoteInfo.checkedResult;
                for (int i = 0; i < length; i++) {
                    JSONObject obj = optionList.getJSONObject(i);
                    VoteDetailBean optItem = new VoteDetailBean();
                    optItem.id = obj.getString("id");
                    // isParticipate is true exactly for the ids listed in myOptionList; when no
                    // vote was cast, every option is false.
                    optItem.isParticipate = checkedResult.get(optItem.id) != null;
                    optItem.optionsTitle = obj.getString("optionName");
                    optItem.percentageValue = obj.getString("percent");
                    // percent is kept twice: once as the raw string and once as a float.
                    optItem.percentage = (float) obj.getDouble("percent");
                    mVoteInfo.voteDetailList.add(optItem);
                }
                topic.voteInfo = mVoteInfo;
            }
        }
        return topic;
    }

    /**
     * Returns null instead of an empty list when the response has no list key or the list is
     * empty. For a non-empty page it prepends the title row only while replyListHeader is null.
     * Within one refresh cycle that row therefore appears once, at the top of the first page that
     * has replies.
     */
    private List<ReplyBean> parseReplyJson(JSONObject json, String timestamp) throws JSONException {
        List<ReplyBean> list = new ArrayList<ReplyBean>();
        JSONArray plist = null;
        if (json.has("list")) {
            plist = json.getJSONArray("list");
            int pcount = plist.length();
            if (pcount > 0) {
                JSONObject nobj = null;
                if (replyListHeader == null) {
                    list.add(createTableHeader());
                }

                // hasGoodAnswer stays 1 unless isSample is set, in which case the server's value
                // is read. Every reply of the page gets the same value.
                int hasGoodAnswer = 1;
                if (isSample) {
                    hasGoodAnswer = json.getInt("hasGoodAnswer");
                }
                for (int i = 0; i < pcount; i++) {
                    nobj = plist.getJSONObject(i);
                    list.add(getReplyItem(nobj, timestamp, hasGoodAnswer));
                }
            }
        }
        // An empty list is turned into null, which the subscriber treats as "no data".
        if (list.size() == 0) {
            list = null;
        }

        return list;
    }

    /**
     * 推荐的相关话题列表
     *
     * @param json 相关话题列表
     */
    private List<ReplyBean> parseRecommendTopicList(JSONObject json) throws JSONException {
        // Reads recomList from inside topic_info. The previous list is cleared only when the new
        // one is non-empty, and the stored list, possibly null, is returned.
        if (json.has("topic_info")) {
            JSONObject topic_info = json.getJSONObject("topic_info");
            if (topic_info.has("recomList")) {
                JSONArray recomList = topic_info.getJSONArray("recomList");
                if (recomList != null && recomList.length() > 0) {
                    if (recommendList == null) {
                        recommendList = new ArrayList<ReplyBean>();
                    } else {
                        recommendList.clear();
                    }

                    // The title row comes first, so the list holds recomList.length() + 1 entries.
                    AdBean rBean = new AdBean();
                    rBean.content = "好孕小天使为您推荐:";
                    rBean.viewProvider = ReplyListTitleViewProvider.class;
                    recommendList.add(rBean);

                    for (int i = 0; i < recomList.length(); i++) {
                        JSONObject jsonObject = recomList.getJSONObject(i);

                        ReplyBean replyBean = new ReplyBean();

                        // Only the first topic row carries the count; for three recommendations
                        // its size is 3 and the others keep the default.
                        if (i == 0) {
                            replyBean.size = recomList.length();
                        }

                        replyBean.objType = jsonObject.getString("objType");
                        replyBean.groupType = jsonObject.optString("objTypeName");
                        replyBean.content = jsonObject.getString("title");
                        replyBean.linkUrl = jsonObject.getString("linkUrl");
                        replyBean.viewProvider = TopicRelationViewProvider.class;

                        recommendList.add(replyBean);
                    }
                }
            }
        }
        return recommendList;

    }


    /**
     * 最佳回答
     */
    private List<ReplyBean> parseGoodAnswerReply(JSONObject json, String timestamp) throws JSONException {
        // A goodAnswer object with fields replaces the list with a title row and one reply, so the
        // list holds exactly two entries.
        if (json.has("goodAnswer")) {
            JSONObject topic_info = json.getJSONObject("goodAnswer");
            if (topic_info != null && topic_info.length() > 0) {
                if (goodAnswerList == null) {
                    goodAnswerList = new ArrayList<ReplyBean>();
                } else {
                    goodAnswerList.clear();
                }

                AdBean rBean = new AdBean();
                rBean.content = "最佳回答";
                rBean.isShowMore = false;
                rBean.viewProvider = ReplyListTitleViewProvider.class;
                goodAnswerList.add(rBean);

                // The best answer is built with hasGoodAnswer 1 and then marked replyType 2, with
                // isShowMore off.
                ReplyBean reply = getReplyItem(topic_info, timestamp, 1);
                reply.isShowMore = false;
                reply.replyType = 2;
                goodAnswerList.add(reply);
            }
        }
        return goodAnswerList;
    }

    /**
     * 帖子详情底部广告处理
     *
     * @param json 广告数据
     */
    private List<ReplyBean> parseTopicAdvert(JSONObject json) throws JSONException {

        // Only the first entry of adList is used, and only if it has an id.
        if (json.has("adList")) {
            JSONArray adList = json.getJSONArray("adList");
            if (adList != null && adList.length() > 0) {
                JSONObject jsonObject = adList.getJSONObject(0);
                if (jsonObject.has("id")) {
                    if (advertList == null) {
                        advertList = new ArrayList<ReplyBean>();
                    } else {
                        advertList.clear();
                    }

                    // The banner height keeps an 88:592 ratio to the screen width, using integer
                    // division. For a width of 1080 this gives 1080 * 88 / 592 = 160.
                    int screenWidth = Misc.getScreenWidth();
                    final String adId = jsonObject.getString("id");
                    AdBean rBean = new AdBean();
                    rBean.isAd = 1;
                    rBean.id = jsonObject.getLong("id");
                    rBean.title = jsonObject.getString("title");
                    rBean.pic = PICOSSUtils.getThumbUrl(jsonObject.getString("picPath"), screenWidth, screenWidth * 88 / 592);
                    rBean.linkUrl = jsonObject.getString("linkUrl");
                    rBean.viewProvider = AdViewProvider.class;
                    // A saleType of "third" sets adType 2; any other or missing value sets 0.
                    rBean.adType = TextUtils.equals("third", jsonObject.optString("saleType")) ? 2 : 0;

                    JSONObject deeplinkobj = jsonObject.optJSONObject("deeplinkObj");
                    if (null != deeplinkobj) {
                        // When deeplinkObj has deeplinkurl, its deep link, ad type, package name
                        // and tracker list are copied.
                        if (deeplinkobj.has("deeplinkurl")) {
                            rBean.deeplink = deeplinkobj.optString("deeplinkurl");
                            rBean.dpAdType = deeplinkobj.optInt("adtype");
                            rBean.packageName = deeplinkobj.optString("packagename");
                            if (deeplinkobj.has("dptrackers")) {
                                JSONArray typeArr = deeplinkobj.optJSONArray("dptrackers");
                                int dlength = typeArr.length();
                                List<String> dp_trackers = new ArrayList<String>();
                                for (int h = 0; h < dlength; h++) {
                                    dp_trackers.add(String.valueOf(typeArr.opt(h)));
                                }
                                rBean.dp_trackers = dp_trackers;
                            }
                            // A non-empty clkurl replaces the linkUrl set above.
                            if (!TextUtils.isEmpty(deeplinkobj.optString("clkurl"))) {
                                rBean.linkUrl = deeplinkobj.optString("clkurl");
                            }
                        }
                    }
                    advertList.add(rBean);

                    // These are copied into final locals so the background task reads the values
                    // fixed at parse time.
                    final String saleType = jsonObject.optString("saleType");
                    final String thirdAdId = jsonObject.optString("thirdAdId");

                    // 广告曝光统计
                    TaskExecutor.start(new Runnable() {
                        @Override
                        public void run() {
                            // The task passed to TaskExecutor.start sends adId with stsType "AE",
                            // and adds saleType and thirdAdId only when they are non-empty. One
                            // report is started for each first-page response that contains a
                            // usable ad.
                            List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
                            pairs.add(new BasicNameValuePair("adId", adId));
                            pairs.add(new BasicNameValuePair("stsType", "AE"));
                            if (!TextUtils.isEmpty(saleType)) {
                                pairs.add(new BasicNameValuePair("saleType", saleType));
                            }
                            if (!TextUtils.isEmpty(thirdAdId)) {
                                pairs.add(new BasicNameValuePair("thirdAdId", thirdAdId));
                            }
                            try {
                                PeriodAPI.getInstance().api("ad@ubabyAD", "statistc", pairs);
                            } catch (CacheException e) {
                            }

                        }
                    });

                }
            }
        }

        return advertList;
    }

    /**
     * Title row of the current refresh cycle; non-null means it has already been placed in a page.
     */
    private ReplyBean replyListHeader = null;

    /**
     * Overload that builds a reply with hasGoodAnswer false.
     */
    public ReplyBean getReplyItem(JSONObject nobj, String timestamp) throws JSONException {
        return getReplyItem(nobj, timestamp, 0);
    }

    /**
     * Converts one reply object into a ReplyBean shown by ReplyViewProvider. Keys read with
     * getString or getInt are required and throw JSONException when absent. Keys checked with has
     * or read with opt fall back to the defaults set here or leave the bean's own value.
     */
    public ReplyBean getReplyItem(JSONObject nobj, String timestamp, int hasGoodAnswer) throws JSONException {
        ReplyBean reply = new ReplyBean();
        reply.content = nobj.getString("content");
        reply.uid = nobj.getString("uid");
        reply.id = nobj.getString("id");
        if (nobj.has("flag")) {
            reply.flag = nobj.getString("flag");
        }
        reply.nick = nobj.getString("nick");
        reply.floor = nobj.getString("floor_number");
        if (nobj.has("is_ban")) {
            reply.isBan = nobj.getInt("is_ban") == 0 ? false : true;
        }
        reply.status = nobj.getString("status");
        // up_answer_id is required and stored as reply_id.
        reply.reply_id = nobj.getString("up_answer_id");
        if (nobj.has("group_id"))
            reply.group_id = nobj.getString("group_id");

        // Uses the same server timestamp as the topic, so all times in one response share one
        // reference.
        reply.dateline = getDisplayTime(nobj.getString("answer_time"), timestamp);

        reply.topic_id = nobj.getString("topic_id");
        reply.icon = nobj.getString("user_icon");

        //用户头像框
        String iconFrame = nobj.optString("iconFrame");
        // The frame thumbnail uses the same 31dp by 21dp size as the topic author's frame.
        if (!TextUtils.isEmpty(iconFrame)) {
            String img_suffix = StringsUtils.unqualify(iconFrame);
            reply.userFrameIconUrl = PICOSSUtils.getThumbUrl(iconFrame, Misc.dip2px(31), Misc.dip2px(21), 100, img_suffix);
        }

        //用户V
        reply.isVip = nobj.optInt("isVip") == 1;

        if (nobj.has("user_group_id")) {
            reply.userGroupId = nobj.getInt("user_group_id");
        }

        if (nobj.has("extra_content")) {
            reply.contentExtra = nobj.getString("extra_content");
        }

        if (nobj.has("extra_replied_nick")) {
            reply.extraNick = nobj.getString("extra_replied_nick");
        }

        // A missing is_landlord, isanonymous or is_replied defaults to "0", 0 and "0"
        // respectively.
        if (nobj.has("is_landlord")) {
            reply.is_owner = nobj.getString("is_landlord");
        } else {
            reply.is_owner = "0";
        }

        if (nobj.has("isanonymous")) {
            reply.isanonymous = Misc.parseInt(nobj.getString("isanonymous"), 0);
        } else {
            reply.isanonymous = 0;
        }

        if (nobj.has("is_replied")) {
            reply.isNewReply = nobj.getString("is_replied");
        } else {
            reply.isNewReply = "0";
        }

        // optLong gives 0 when is_show_auth is missing; auth_info, step_info, islike, likecount
        // and userHonor are required.
        reply.is_show_auth = nobj.optLong("is_show_auth");
        reply.auth_info = nobj.getString("auth_info");
        reply.stepInfo = nobj.getString("step_info");
        reply.islike = nobj.getInt("islike") == 0 ? false : true;
        reply.likecount = nobj.getString("likecount");

        reply.userHonor = nobj.getString("userHonor");
        reply.viewProvider = ReplyViewProvider.class;

        // These come from the most recent topic parse, not from the reply object, so all replies
        // built after it share them.
        reply.groupIdentity = this.groupIdentity;
        reply.groupType = this.groupType;
        reply.user_id = this.user_id;

        reply.isAuthenticate = nobj.getInt("isAuthenticate");

        if (nobj.has("is_ad")) {
            reply.isAd = nobj.getInt("is_ad");
        } else {
            reply.isAd = 0;
        }

        // Each pic entry needs path, ori_pic, width and height.
        if (nobj.has("pic")) {
            JSONArray pic = nobj.getJSONArray("pic");
            int size = pic.length();
            for (int j = 0; j < size; j++) {
                PictureItem picItem = new PictureItem();
                JSONObject jsonObject = pic.getJSONObject(j);
                if (jsonObject.has("memo")) {
                    picItem.memo = jsonObject.getString("memo");
                }
                picItem.originalPic = jsonObject.getString("path");

                // isGif is set when the suffix that StringsUtils.unqualify returns for the path
                // equals "gif".
                String suffix = StringsUtils.unqualify(picItem.originalPic);
                picItem.isGif = TextUtils.equals("gif", suffix);

                picItem.thumbnail = jsonObject.getString("ori_pic");
                picItem.width = Float.parseFloat(jsonObject.getString("width").toString());
                picItem.height = Float.parseFloat(jsonObject.getString("height").toString());

                Log.e("tag_reply", " jsonObject = " + jsonObject);

                reply.pictures.add(picItem);
            }
        }

        if (nobj.has("emotion")) {
            reply.emotion = nobj.getString("emotion");
        }

        if (nobj.has("replied_emotion")) {
            reply.replied_emotion = nobj.getString("replied_emotion");
        }

        // Pictures of the reply being answered need the same fields as pic but get no isGif check.
        if (nobj.has("replied_pic")) {
            JSONArray pic = nobj.getJSONArray("replied_pic");
            int size = pic.length();
            for (int j = 0; j < size; j++) {
                PictureItem picItem = new PictureItem();
                JSONObject jsonObject = pic.getJSONObject(j);
                if (jsonObject.has("memo")) {
                    picItem.memo = jsonObject.getString("memo");
                }
                picItem.originalPic = jsonObject.getString("path");
                picItem.thumbnail = jsonObject.getString("ori_pic");
                picItem.height = Float.parseFloat(jsonObject.getString("height"));
                picItem.width = Float.parseFloat(jsonObject.getString("width"));
                reply.replied_pic.add(picItem);
            }
        }

        if (nobj.has("hasBbcode")) {
            reply.bbcode = nobj.getString("hasBbcode");
        }

        // Only the value 1 counts as true; the two-argument overload passes 0.
        reply.hasGoodAnswer = hasGoodAnswer == 1;

        return reply;
    }

    /**
     * Stores the new row in replyListHeader as well as returning it. That stops parseReplyJson
     * from adding another until onRefresh clears the field. isAd is -1 here, apart from the 0 or
     * server value of replies and the 1 of the ad row.
     */
    private ReplyBean createTableHeader() {
        replyListHeader = new AdBean();
        replyListHeader.content = "全部回复";
        replyListHeader.isAd = -1;
        replyListHeader.viewProvider = ReplyListTitleViewProvider.class;
        return replyListHeader;
    }

    /**
     * 1 returns the recommendations, 2 the advert, and any other value the best answer. Each may
     * be null if its data never arrived in a first-page response.
     */
    public List<ReplyBean> getTypeList(int adType) {
        return 1 == adType ? recommendList : (2 == adType ? advertList : goodAnswerList);
    }
}
