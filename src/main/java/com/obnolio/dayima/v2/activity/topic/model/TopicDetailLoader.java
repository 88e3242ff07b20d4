/*
 * Loads a forum topic's detail and its paged replies through TopicService, turns the JSON into
 * TopicPost and ReplyBean objects, and hands them to a ResultCallback. requestParams holds the
 * query. reset, refreshWithSource and refresh each rewrite its paging keys before requestData
 * sends it. Each response goes to a fresh Subscriber, whose handleResult reports 1001 with data,
 * or 1003 with nulls. parseTopic runs before the reply parsing because it stores the viewer's
 * role, the section type, the poster id and isOwner in fields that parseAllReplies and parseReply
 * read. Recommendations, the ad and the best answer are parsed only for a first page, kept in
 * fields, and handed out by getReplyList.
 */
package com.obnolio.dayima.v2.activity.topic.model;

import android.text.TextUtils;
import android.util.Log;

import rx.Subscriber;

import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.forum.VoteDetailBean;
import com.obnolio.controller.apinew.httpresult.forum.VoteInfo;
import com.obnolio.controller.apinew.remote.TopicService;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.model.impl.AdBean;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.view.AdBigViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.ReplyItemRenderer;
import com.obnolio.dayima.v2.provider.impl.view.TopicRelationProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicReplyTitleViewProvider;
import com.obnolio.dayima.v2.view.vote.VoteItem;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情、回复列表 数据加载工具
 */
public class TopicDetailLoader extends BaseProvider<TopicPost> {

    //标识出处，进入单个帖子来源
    private String topicFrom = "";
    //用户角色,版主、吧主
    private String groupIdentity = null;
    //帖子所在版块类型
    private String groupTypeName = "";
    /**
     * Poster id, taken from createUid in parseTopic; parseReply copies it into each reply's
     * user_id.
     */
    private String userId = "";
    /**
     * Starts as the id passed to the constructor, but parseTopic overwrites it with the id the
     * server returns; the "id" request parameter keeps the constructor value.
     */
    private String topicId = "";
    //排序
    private String sortType = "2";
    //分页刷新时间
    private String refreshTime = "0";

    /**
     * Query sent with every request. The constructor fills the fixed keys, and the paging methods
     * add or remove nowPage, refreshtime, topicFrom and reply_id.
     */
    final Map<String, String> requestParams = new HashMap<>();

    /**
     * Read by handleResult to decide whether a response is a first page (topic plus extras) or a
     * further page of replies.
     */
    private boolean firstPage = true; //是否是第一页，附属信息（广告、推荐、最佳回答）在第一页填充
    /**
     * Number of reply pages loaded so far. refresh sends it as nowPage, so it is also the index of
     * the next page to ask for.
     */
    private int pageIndex = 0;

    //当前用户是否为发帖人
    private boolean isOwner = false;

    //初始化，添加固定参数
    public TopicDetailLoader(ResultCallback<TopicPost> callback, String topicId, String replyId) {
        super(callback);
        this.topicId = topicId;
        requestParams.put("id", this.topicId);
        requestParams.put("module", PostUtil.getUbabyMode());
        requestParams.put("sortType", sortType);
        // reply_id is added only when non-empty; reset removes it again, while refreshWithSource
        // and refresh keep it.
        if (!TextUtils.isEmpty(replyId)) {
            requestParams.put("reply_id", replyId);
        }
    }

    public void setTopicFrom(String value) {
        // The stored value is sent only by refreshWithSource, and only when it is non-empty.
        this.topicFrom = value;
    }

    public void refreshWithSource() {
        // Reloads from page zero as a first page and adds topicFrom. Unlike reset, it keeps
        // reply_id and allRepliesHeader, so if a header was created earlier, the reloaded list
        // comes without one.
        firstPage = true;
        pageIndex = 0;
        requestParams.remove("nowPage");
        requestParams.remove("refreshtime");
        requestParams.put("nowPage", 0 + "");
        if (!TextUtils.isEmpty(topicFrom)) {
            requestParams.put("topicFrom", topicFrom);
        }
        requestData();

    }

    @Override
    public void reset() {
        // Starts over from page zero as a first page and drops the entry-specific keys reply_id
        // and topicFrom. Clearing allRepliesHeader lets parseAllReplies add the "全部回复" header
        // again.
        firstPage = true;
        pageIndex = 0;
        allRepliesHeader = null;
        requestParams.remove("nowPage");
        requestParams.remove("refreshtime");
        requestParams.remove("reply_id");
        requestParams.remove("topicFrom");
        requestParams.put("nowPage", 0 + "");
        requestData();
    }

    @Override
    public void refresh() {
        // Loads the next reply page. Setting firstPage to false makes handleResult skip the extras
        // and drop the topic.
        firstPage = false;
        requestParams.remove("topicFrom");
        requestParams.remove("nowPage");
        requestParams.remove("refreshtime");
        // With pageIndex 2 the query gets nowPage=2 plus the last stored refreshtime; with
        // pageIndex 0 it asks for page 0 with no refreshtime.
        if (pageIndex > 0) {
            requestParams.put("nowPage", pageIndex + "");
            requestParams.put("refreshtime", refreshTime);
        } else {
            requestParams.put("nowPage", 0 + "");
        }
        requestData();
    }

    @Override
    protected void runTask() {


    }

    protected void requestData() {
        // Each call builds a new Subscriber through createSubscriber, which first unsubscribes the
        // previous one, so only the latest request reaches the callback.
        TopicService.getInstance().fetchTopicDetail(createSubscriber(), requestParams);
    }

    /**
     * The one live subscriber. Unsubscribing it before the next request keeps a slower earlier
     * response from being delivered after a newer request has started.
     */
    private Subscriber<JSONObject> subscription = null;

    private Subscriber<JSONObject> createSubscriber() {
        if (null != subscription) {
            subscription.unsubscribe();
            subscription = null;
        }
        subscription = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Stream errors get the same result as server errors and JSON failures: code 1003,
                // no topic, no replies.
                if (callback != null) {
                    callback.onResult(null, null, 1003);
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                handleResult(jsonObject);
            }

            public void handleResult(JSONObject response) {
                // A response with no errno or timestamp, or with a required key missing in any
                // parser, throws JSONException and ends in the 1003 branch at the bottom.
                try {
                    // When errno is non-zero, the description is logged and the callback gets the
                    // error code with no data.
                    if (response.getInt("errno") != 0) {
                        if (StringUtils.isNotEmpty2(response.getString("errdesc"))) {
                            MiscUtils.logObjectDetail(response.getString("errdesc"));
                        }
                        if (callback != null) {
                            callback.onResult(null, null, 1003);
                        }
                        return;
                    }

                    // refreshTime changes only when the server sends a value other than "0", so a
                    // page answering "0" leaves the earlier value for the next refresh.
                    if (response.has("refreshtime") && response.getString("refreshtime") != null && !response.getString("refreshtime").equals("0")) {
                        refreshTime = response.getString("refreshtime");
                    }

                    // Server time, passed to the parsers for relative times and for deciding
                    // whether a vote has ended.
                    String timeNow = response.getString("timestamp");
                    if (callback != null) {
                        TopicPost topic = null;
                        List<ReplyBean> childs = null;
                        // Order matters: parseTopic sets isOwner, groupIdentity, groupTypeName and
                        // userId before parseAllReplies reads them. It runs on every page, so
                        // these fields follow the latest response.
                        topic = parseTopic(response, timeNow);
                        childs = parseAllReplies(response, timeNow);
                        // parseAllReplies returns null rather than an empty list, so both cases
                        // count as an empty page.
                        boolean isReplyListEmpty = null == childs || childs.size() == 0;
                        if (firstPage) {
                            // These results go into the recommendList, adList and goodAnswerList
                            // fields read through getReplyList, not to the callback.
                            parseRecommend(response);
                            parseAds(response);
                            parseGoodAnswer(response, timeNow);
                            // A first page with replies counts as one loaded page, so the next
                            // refresh asks for nowPage=1. With no replies it stays 0, and refresh
                            // asks for page 0 again.
                            pageIndex = isReplyListEmpty ? 0 : 1;
                        } else {
                            //获取更多，如果为空，则不增加分页,亦不需要重复解析附属信息：推荐、广告、最佳回复
                            if (!isReplyListEmpty) {
                                // Example: with pageIndex 1, refresh sends nowPage=1. A non-empty
                                // answer moves the index to 2; an empty one leaves it at 1, so the
                                // same page is requested next time.
                                ++pageIndex;
                            }
                            // The topic is dropped on later pages so the callback receives only
                            // replies to append.
                            topic = null;
                        }
                        // On success the code is 1001. topic may be null (a later page, or empty
                        // topic_info), and childs may be null.
                        callback.onResult(topic, childs, 1001);
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onResult(null, null, 1003);
                    }
                }
            }
        };
        return subscription;
    }

    /**
     * 排序
     *
     * @param value 排序类型
     */
    public void setSortType(String value) {
        // Only the query changes. Nothing is reloaded and the paging state is kept, so the new
        // order applies from the next request.
        this.sortType = value;
        requestParams.remove("sortType");
        requestParams.put("sortType", sortType);
    }


    /**
     * 解析帖子详情
     *
     * @param response 原始数据
     * @param timeNow  请求时间
     * @return 帖子
     * @throws JSONException
     */
    private TopicPost parseTopic(JSONObject response, String timeNow) throws JSONException {


        // When the response has no topic_info key, tp stays this fresh TopicPost instead of
        // becoming null, and the vote check below still reads its createTime.
        TopicPost tp = new TopicPost();
        if (response.has("topic_info")) {
            // topic_info given as an empty string, or as an object with no keys, gives a null
            // topic.
            if (!TextUtils.isEmpty(response.getString("topic_info"))) {
                // identify and isFollowed sit at the top level of the response. replyCount holds 1
                // when isFollowed is true, else 0.
                tp.tags = response.getString("identify");
                tp.replyCount = (response.getBoolean("isFollowed")) ? 1 : 0;
                JSONObject topic_info = response.getJSONObject("topic_info");
                if (topic_info.length() > 0) {
                    tp.authorName = topic_info.getString("is_show_auth");
                    tp.authorAvatar = topic_info.getString("auth_info");
                    //帖子内容
                    tp.forumTitle = topic_info.getString("content");
                    tp.createTime = topic_info.getString("createDate");
                    // pageUrl holds the relative time built from createDate and the server
                    // timestamp. This has to run before createTime is overwritten below.
                    tp.pageUrl = formatTimeAgo(tp.createTime, timeNow);
                    // subject holds the topic id; it is later copied into the topicId field and
                    // into voteInfo.topicId.
                    tp.subject = topic_info.getString("id");
                    // Integer division, stored as text: a createDate of 1500000 becomes "1500".
                    // getLong throws if createDate is not numeric.
                    tp.userAvatar = topic_info.getLong("createDate") / 1000 + "";
                    tp.userId = topic_info.getString("nickName");
                    tp.lastReplytime = topic_info.getString("answernum");
                    //标题
                    tp.userNickname = topic_info.getString("title");
                    // The readers take the post type from createTime and the group id from category.
                    tp.createTime = topic_info.getString("topicTypeId");
                    //createUid
                    tp.topicId = topic_info.getString("createUid");
                    //点赞数
                    tp.summary = topic_info.getString("likecount");
                    //收藏
                    tp.isSticky = topic_info.getInt("isfav") != 0;
                    //封帖
                    tp.isLocked = topic_info.getInt("islock") != 0;
                    //全站置顶
                    tp.isFavorite = topic_info.getInt("isalltop") != 0;
                    //白名单
                    tp.isAnonymous = topic_info.getInt("is_on_whitelist") != 0;
                    //是否点赞
                    tp.isEssence = topic_info.getInt("islike") != 0;
                    //用户头衔
                    tp.source = topic_info.getString("userHonor");
                    //匿名
                    if (topic_info.has("isanonymous")) {
                        // isanonymous is parsed to an int, with 0 on failure, and stored in
                        // likeCount; a missing key also gives 0.
                        tp.likeCount = MiscUtils.parseIntOr(topic_info.getString("isanonymous"), 0);
                    } else {
                        tp.likeCount = 0;
                    }
                    //帖子所在版块及位置
                    tp.forumName = topic_info.getString("step_info");
                    //是否可分享
                    tp.isDraft = topic_info.getInt("canshare") != 0;
                    //分享
                    tp.extra = topic_info.getString("share_url");
                    //是否是图文混排
                    tp.isVoted = topic_info.getInt("is_mixed") != 0;
                    // isVoted holds is_mixed at this point. A plain-text topic reformats its
                    // content only when isAnonymous (is_on_whitelist) is set and the content is
                    // non-empty.
                    if (!tp.isVoted) {
                        //换行转为<br/>
                        if (tp.isAnonymous && !TextUtils.isEmpty(tp.forumTitle)) {
                            String rawContent = tp.forumTitle;
                            // The regex "\\\\n" matches a backslash followed by n, so the
                            // characters a\nb become a<br/>b.
                            String escapedReplaced = rawContent.replaceAll("\\\\n", "<br/>");
                            // If the text still contains a real line break, the raw content is
                            // used instead, with each real break replaced by <br/>. The result
                            // then goes through MarkupUtils.toHtml.
                            tp.forumTitle = MarkupUtils.toHtml(escapedReplaced.contains("\n") ? rawContent.replaceAll("\\\n", "<br/>") : escapedReplaced);
                        }
                    } else if (tp.isVoted && topic_info.has("mix_content")) {
                        //混排帖子
                        JSONArray arr = topic_info.getJSONArray("mix_content");
                        // Each mix_content entry becomes a PictureItem with optional text and an
                        // optional image, kept in server order.
                        int len = arr.length();
                        JSONObject item = null;
                        PictureItem picItem;
                        for (int i = 0; i < len; ++i) {
                            picItem = new PictureItem();
                            item = arr.getJSONObject(i);
                            if (tp.isAnonymous) {
                                // For whitelisted topics the entry's JSON text is rewritten, then
                                // parsed back. JSONObject.toString writes a line break inside a
                                // value as backslash-n, so real breaks in any field turn into
                                // <br/>.
                                String anonymousReplace = item.toString().replaceAll("\\\\n", "<br/>");
                                item = new JSONObject(anonymousReplace);
                            }


                            String content = item.getString("content");


                            if (!TextUtils.isEmpty(content) && tp.isAnonymous) {
                                // Only whitelisted topics run memo through toHtml; other topics
                                // keep the text as sent.
                                picItem.memo = MarkupUtils.toHtml(content);
                            } else if (!TextUtils.isEmpty(content)) {
                                picItem.memo = content;
                            }
                            picItem.originalPic = item.getString("pic");
                            picItem.thumbnail = item.getString("pic");
                            if (item.has("link_url")) {
                                picItem.linkUrl = item.getString("link_url");
                            }
                            // The width and height keys must exist, since getString throws
                            // otherwise. An empty value leaves the item's default size.
                            if (!TextUtils.isEmpty(item.getString("width"))) {
                                picItem.width = Float.parseFloat(item.getString("width").toString());
                            }
                            if (!TextUtils.isEmpty(item.getString("height"))) {
                                picItem.height = Float.parseFloat(item.getString("height").toString());
                            }
                            //图片和文字都为空，则丢弃这条记录
                            if (!TextUtils.isEmpty(picItem.originalPic) || !TextUtils.isEmpty(picItem.memo)) {
                                tp.thumbnails.add(picItem);
                            }
                            if (!TextUtils.isEmpty(picItem.originalPic)) {
                                tp.pictures.add(picItem);

                            }


                        }


                    } else if (tp.isAnonymous) {

                        // A mixed, whitelisted topic without mix_content gets its whole content
                        // through toHtml, with no newline replacement.
                        tp.forumTitle = MarkupUtils.toHtml(tp.forumTitle);
                    }

                    // The server id replaces the constructor id in the topicId field.
                    topicId = tp.subject;
                    //头像
                    tp.lastReplier = LinkBuilder.buildPageUrl(topic_info.getString("user_icon"), MiscUtils.dpToPx(40.0F), MiscUtils.dpToPx(40.0F), 100);
                    //头像框
                    String iconFrameUrl = topic_info.optString("iconFrame");
                    // The frame is requested at 31 by 21 dp, with a suffix from getSimpleName.
                    // With no iconFrame, avatarFrameUrl is left untouched.
                    if (!TextUtils.isEmpty(iconFrameUrl)) {
                        String gridName = StringUtils.getSimpleName(iconFrameUrl);
                        tp.avatarFrameUrl = LinkBuilder.buildPageUrlWithSuffix(iconFrameUrl, MiscUtils.dpToPx(31.0F), MiscUtils.dpToPx(21.0F), 100, gridName);
                    }
                    // optInt gives 0 when isVip is missing, so isLiked is then false.
                    tp.isLiked = topic_info.optInt("isVip") == 1;
                    //等级
                    tp.viewCount = topic_info.getInt("user_group_id");
                    // status (group.type) survives and later becomes groupTypeName. The group_id
                    // read here is replaced on the next assignment.
                    if (topic_info.has("group")) {
                        JSONObject groupTemp = topic_info.getJSONObject("group");
                        //group_id
                        tp.groupId = groupTemp.getString("group_id");
                        //type
                        tp.status = groupTemp.getString("type");
                    }
                    // groupId and category both get topicgroupid, overriding any group_id taken
                    // from group.
                    tp.category = tp.groupId = topic_info.getString("topicgroupid");
                    //版块名称
                    tp.body = topic_info.getString("topicGroupName");
                    // piclist is read only for non-mixed topics; mixed topics already filled
                    // pictures from mix_content.
                    if (!tp.isVoted && topic_info.has("piclist")) {
                        JSONArray piclist = topic_info.getJSONArray("piclist");
                        int len = piclist.length();
                        JSONObject jsonObject = null;
                        PictureItem item = null;
                        for (int i = 0; i < len; ++i) {
                            item = new PictureItem();
                            jsonObject = piclist.getJSONObject(i);
                            if (jsonObject.has("content")) {
                                item.memo = jsonObject.getString("content");
                            }
                            // path is the full picture and ori_pic the thumbnail; both keys are
                            // required.
                            item.originalPic = jsonObject.getString("path");
                            item.thumbnail = jsonObject.getString("ori_pic");
                            if (jsonObject.has("link_url")) {
                                item.linkUrl = jsonObject.getString("link_url");
                            }
                            // An empty width or height leaves the default; an absent key throws
                            // JSONException.
                            if (!TextUtils.isEmpty(jsonObject.getString("width"))) {
                                item.width = Float.parseFloat(jsonObject.getString("width").toString());
                            }
                            if (!TextUtils.isEmpty(jsonObject.getString("height"))) {
                                item.height = Float.parseFloat(jsonObject.getString("height").toString());
                            }
                            // Entries without a path are dropped.
                            if (!TextUtils.isEmpty(item.originalPic)) {
                                tp.pictures.add(item);
                            }
                        }
                    }
                    //我的角色
                    tp.content = topic_info.getString("current_user_identity");
                    // parseReply copies these three values into every reply; they are set again
                    // from each response.
                    groupTypeName = tp.status;
                    groupIdentity = tp.content;
                    userId = tp.topicId;
                    // relatedTopics is set only when relationKnowledge is a non-empty object, and
                    // then holds exactly one entry.
                    if (topic_info.has("relationKnowledge")) {
                        List<TopicBean> relatedTopics = new ArrayList<TopicBean>();
                        if (!TextUtils.isEmpty(topic_info.getString("relationKnowledge"))) {
                            JSONObject relationKnowledge = topic_info.getJSONObject("relationKnowledge");
                            TopicBean topicBean = new TopicBean();
                            if (relationKnowledge.length() > 0) {
                                topicBean.title = relationKnowledge.getString("title");
                                topicBean.id = relationKnowledge.getString("knowledgeId");
                                topicBean.linkurl = relationKnowledge.getString("linkUrl");
                                relatedTopics.add(topicBean);
                                tp.relatedTopics = relatedTopics;
                            }
                        }
                    }
                    //标签
                    if (topic_info.has("tagList")) {
                        // Each tag becomes a VoteItem with tagId in content and tagName in title.
                        // Missing keys leave those fields unset, and an empty array leaves
                        // voteOptions untouched.
                        JSONArray tagList = topic_info.getJSONArray("tagList");
                        if (tagList != null && tagList.length() > 0) {
                            JSONObject item = null;
                            VoteItem dataBean = null;
                            ArrayList<VoteItem> voteList = new ArrayList<VoteItem>();
                            for (int i = 0; i < tagList.length(); i++) {
                                item = tagList.getJSONObject(i);
                                dataBean = new VoteItem();
                                if (item.has("tagId")) {
                                    dataBean.content = item.getString("tagId");
                                }
                                if (item.has("tagName")) {
                                    dataBean.title = item.getString("tagName");
                                }
                                voteList.add(dataBean);
                            }
                            tp.voteOptions = voteList;
                        }
                    }
                    //推广宝贝
                    if (topic_info.has("topicProdInfoBean")) {
                        // title, linkUrl and imagePath are required. The product id is read only
                        // when price is present.
                        JSONObject topicProdInfoBean = topic_info.getJSONObject("topicProdInfoBean");
                        if (topicProdInfoBean.length() > 0) {
                            ProductModel mProductModel = new ProductModel();
                            mProductModel.title = topicProdInfoBean.getString("title");
                            mProductModel.linkUrl = topicProdInfoBean.getString("linkUrl");
                            if (topicProdInfoBean.has("price")) {
                                mProductModel.productPrice = topicProdInfoBean.getString("price");
                                mProductModel.id = topicProdInfoBean.getString("id");
                            }
                            PictureModel mPictureModel = new PictureModel();
                            mPictureModel.originalPic = topicProdInfoBean.getString("imagePath");
                            mProductModel.mPictureModel = mPictureModel;
                            tp.product = mProductModel;
                        }
                    }
                    //试用信息
                    if (topic_info.has("experienceInfo")) {
                        JSONObject jsonTrial = topic_info.getJSONObject("experienceInfo");
                        // Trial info needs a non-null expLink. Because it runs after the promoted
                        // product, it replaces tp.product when both blocks are present.
                        if (jsonTrial.length() > 0 && !jsonTrial.isNull("expLink")) {
                            ProductModel mProductModel = new ProductModel();
                            mProductModel.title = jsonTrial.getString("title");
                            mProductModel.stateType = jsonTrial.optInt("expType");
                            mProductModel.linkUrl = jsonTrial.getString("expLink");
                            // With expType 1, expNum 50 and price 99, this gives "限量50份" and
                            // "参考价￥99" with an empty recommendTitle. Other types show the
                            // condition line and beginDate-endDate joined by a hyphen.
                            if (1 == mProductModel.stateType) {
                                mProductModel.saveNum = String.format("限量%s份", jsonTrial.getString("expNum"));
                                mProductModel.productPrice = "参考价\uffe5" + jsonTrial.getString("price");
                                mProductModel.recommendTitle = "";
                            } else {
                                mProductModel.recommendTitle = "申请条件:" + jsonTrial.getString("conditionStr");
                                mProductModel.productPrice = jsonTrial.getString("beginDate") + "-" + jsonTrial.getString("endDate");
                            }
                            PictureModel mPictureModel = new PictureModel();
                            mPictureModel.originalPic = jsonTrial.getString("imagePath");
                            mProductModel.mPictureModel = mPictureModel;
                            tp.product = mProductModel;
                        }
                    }

                    // commentCount holds isAuthenticate.
                    tp.commentCount = topic_info.getInt("isAuthenticate");
                    // isOwner is recomputed only when createTime, which now holds topicTypeId, is
                    // "6". It compares the stored user_id preference with createUid; other types
                    // keep the value from an earlier response.
                    if ("6".equals(tp.createTime)) {
                        //当前用户是否为发帖人
                        if (StringUtils.equalsSafe(PrefsHelper.getString("user_id"), tp.topicId)) {
                            isOwner = true;
                        } else {
                            isOwner = false;
                        }
                    }
                } else {
                    // topic_info with no keys gives a null topic, which also skips the vote block.
                    tp = null;
                }
            } else {
                tp = null;
            }
        }
        // Type "11" topics carry a vote. Its data sits at the top level of the response, and
        // voteInfo, hasVoted and the option list are all required.
        if (null != tp && "11".equals(tp.createTime)) {
            VoteInfo voteInfo = new VoteInfo();
            JSONObject voteTemp = response.getJSONObject("voteInfo");
            boolean hasVoted = response.getBoolean("hasVoted");
            // The option ids the viewer picked become keys in checkedResult; the option loop below
            // uses them to mark each option.
            if (hasVoted) {
                voteInfo.hasInvolved = true;
                JSONArray array = response.getJSONArray("myOptionList");
                int len = array.length();
                for (int i = 0; i < len; ++i) {
                    voteInfo.checkedResult.put(array.getString(i), true);
                }
            }
            voteInfo.topicId = tp.subject;
            voteInfo.ActorNum = voteTemp.getString("voteUserCount");
            voteInfo.endDateline = voteTemp.getLong("endDate") ;

            // maxOption and minOption fall back to 1 when unparsable. Absent keys leave the
            // VoteInfo defaults.
            if (voteTemp.has("maxOption")) {
                voteInfo.limitNum = MiscUtils.parseIntOr(voteTemp.getString("maxOption"), 1);
            }
            if (voteTemp.has("minOption")) {
                voteInfo.limitMinNum = MiscUtils.parseIntOr(voteTemp.getString("minOption"), 1);
            }
            // 2为多选
            voteInfo.isMultipleChoice = voteTemp.getInt("voteType") == 2;
            // The vote is over once the server timestamp passes endDate: timeNow 200 with endDate
            // 150 sets isOver. An unparsable timestamp counts as 0 and never ends the vote.
            if (MiscUtils.parseLongOr(timeNow, 0l) > voteInfo.endDateline) {
                voteInfo.isOver = true;
            }
            JSONArray votes = voteTemp.getJSONArray("optionList");
            int counterLen = votes.length();
            VoteDetailBean detailItem = null;
            HashMap<String, Boolean> checkedResult = voteInfo.checkedResult;
            for (int i = 0; i < counterLen; ++i) {
                // voteTemp is reused here for each option object; the vote-level values were
                // already read above.
                voteTemp = votes.getJSONObject(i);
                detailItem = new VoteDetailBean();
                detailItem.id = voteTemp.getString("id");
                // True when this option's id is in myOptionList. If the viewer has not voted, the
                // map is empty and every option is false.
                detailItem.isParticipate = checkedResult.get(detailItem.id) != null;
                detailItem.optionsTitle = voteTemp.getString("optionName");
                detailItem.percentageValue = voteTemp.getString("percent");
                // percent is kept both as the raw string and as a float; a non-numeric value
                // throws JSONException.
                detailItem.percentage = (float) voteTemp.getDouble("percent");
                voteInfo.voteDetailList.add(detailItem);
            }
            tp.voteInfo = voteInfo;
        }
        return tp;
    }

    /**
     * 所有回复列表，带有分页
     *
     * @param response response
     * @param timeNow  当前时间
     * @return 帖子回复列表
     * @throws JSONException
     */
    private List<ReplyBean> parseAllReplies(JSONObject response, String timeNow) throws JSONException {
        // Builds one page of replies in server order, preceded by a header row when one is due.
        List<ReplyBean> allReplies = new ArrayList<>();
        if (response.has("list")) {
            JSONArray replyItems = response.getJSONArray("list");
            int len = replyItems.length();
            if (len > 0) {
                // The header is added only to the first non-empty page after construction or
                // reset. createAllRepliesHeader stores it in allRepliesHeader, so later pages skip
                // it.
                if (null == allRepliesHeader) {
                    //添加全部评论标题
                    allReplies.add(createAllRepliesHeader());
                }
                //从服务器端获取，是否有最佳回答
                int hasGoodAnswer = 1;
                // Non-owners always pass 1. Only for the poster is hasGoodAnswer read, and then it
                // is required; parseReply turns the value into a boolean with == 1.
                if (isOwner) {
                    hasGoodAnswer = response.getInt("hasGoodAnswer");
                }
                for (int i = 0; i < len; ++i) {
                    ReplyBean replyTemp = parseReply(replyItems.getJSONObject(i), timeNow, hasGoodAnswer);
                    allReplies.add(replyTemp);
                }
            }
        }
        // An empty page is returned as null, which handleResult treats as no replies.
        return allReplies.size() == 0 ? null : allReplies;
    }

    /**
     * Recommendation rows from the last first page that had any; returned by getReplyList(1).
     */
    private List<ReplyBean> recommendList;

    private List<ReplyBean> parseRecommend(JSONObject response) throws JSONException {
        if (response.has("topic_info")) {
            JSONObject topicInfo = response.getJSONObject("topic_info");
            if (topicInfo.has("recomList")) {
                JSONArray replyItems = topicInfo.getJSONArray("recomList");
                // If recomList is missing or empty, the list from an earlier load is kept.
                // Otherwise it is cleared and refilled in place, so anyone holding the list sees
                // the new rows.
                if (null != replyItems && replyItems.length() > 0) {
                    if (recommendList == null) {
                        recommendList = new ArrayList<>();
                    } else {
                        recommendList.clear();
                    }

                    // A title row goes first; AdBean items sit in this ReplyBean list alongside
                    // the replies.
                    AdBean adBeanTitle = new AdBean();
                    adBeanTitle.content = "好孕小天使为您推荐:";
                    adBeanTitle.viewProvider = TopicReplyTitleViewProvider.class;
                    recommendList.add(adBeanTitle);

                    for (int index = 0; index < replyItems.length(); index++) {
                        JSONObject objRecommend = replyItems.getJSONObject(index);
                        ReplyBean replyRemcommend = new ReplyBean();
                        // Only the first item carries size, set to the item count: three
                        // recommendations give the first item size 3.
                        if (index == 0) {
                            replyRemcommend.size = replyItems.length();
                        }
                        replyRemcommend.objType = objRecommend.getString("objType");
                        //分类名称
                        replyRemcommend.groupType = objRecommend.optString("objTypeName");
                        replyRemcommend.content = objRecommend.getString("title");
                        replyRemcommend.linkUrl = objRecommend.getString("linkUrl");
                        replyRemcommend.viewProvider = TopicRelationProvider.class;
                        recommendList.add(replyRemcommend);
                    }

                }

            }
        }
        return recommendList;
    }

    /**
     * Best-answer rows, a title plus one reply; returned by getReplyList for any type other than 1
     * or 2.
     */
    private List<ReplyBean> goodAnswerList;

    /**
     * 解析最佳回复
     *
     * @param response 原始数据
     * @param timeNow  请求时间
     * @return 最佳回复列表
     * @throws JSONException
     */

    private List<ReplyBean> parseGoodAnswer(JSONObject response, String timeNow) throws JSONException {
        if (response.has("goodAnswer")) {
            JSONObject goodAnswerJson = response.getJSONObject("goodAnswer");
            // When goodAnswer is absent or empty, the list from an earlier load is kept unchanged.
            if (null != goodAnswerJson && goodAnswerJson.length() > 0) {
                if (goodAnswerList == null) {
                    goodAnswerList = new ArrayList<>();
                } else {
                    goodAnswerList.clear();
                }
                AdBean adBeanTitle = new AdBean();
                adBeanTitle.content = "最佳回答";
                adBeanTitle.isShowMore = false;
                adBeanTitle.viewProvider = TopicReplyTitleViewProvider.class;
                goodAnswerList.add(adBeanTitle);
                // The best answer is parsed with hasGoodAnswerTab 1, so its hasGoodAnswer is true;
                // replyType 2 and isShowMore false mark it apart from normal replies.
                ReplyBean replyRemcommend = parseReply(goodAnswerJson, timeNow, 1);
                replyRemcommend.isShowMore = false;
                replyRemcommend.replyType = 2;
                goodAnswerList.add(replyRemcommend);
            }
        }
        return goodAnswerList;
    }

    /**
     * Holds at most one ad; returned by getReplyList(2).
     */
    private List<ReplyBean> adList;

    /**
     * 解析广告,有几个广告，只取第一个显示
     *
     * @param response 原始数据
     * @return 广告列表
     * @throws JSONException
     */
    private List<ReplyBean> parseAds(JSONObject response) throws JSONException {
        if (response.has("adList")) {
            JSONArray adListTemp = response.getJSONArray("adList");
            if (null != adListTemp && adListTemp.length() > 0) {
                // Only the first ad is used. If it has no id, nothing changes and the earlier list
                // is kept.
                JSONObject adTemp = adListTemp.getJSONObject(0);
                if (adTemp.has("id")) {
                    if (adList == null) {
                        adList = new ArrayList<>();
                    } else {
                        adList.clear();
                    }
                    // Example: a screen width of 1080 asks for a 1080 by 160 picture, since 1080 *
                    // 88 / 592 = 160.5 is truncated by integer division.
                    int screenWidth = MiscUtils.getScreenWidth();
                    final String adId = adTemp.getString("id");
                    AdBean adBeanTemp = new AdBean();
                    adBeanTemp.isAd = 1;
                    adBeanTemp.id = adTemp.getLong("id");
                    adBeanTemp.title = adTemp.getString("title");
                    //按屏幕宽度请求广告图,宽高比为592:88
                    adBeanTemp.pic = LinkBuilder.buildPageLink(adTemp.getString("picPath"), screenWidth, screenWidth * 88 / 592);
                    adBeanTemp.linkUrl = adTemp.getString("linkUrl");
                    adBeanTemp.viewProvider = AdBigViewProvider.class;
                    // saleType "third" gives adType 2; any other value, including a missing one,
                    // gives 0.
                    adBeanTemp.adType = TextUtils.equals("third", adTemp.optString("saleType")) ? 2 : 0;
                    JSONObject jObject = adTemp.optJSONObject("deeplinkObj");
                    // The deeplink fields are filled only when deeplinkurl is present. A non-empty
                    // clkurl then replaces linkUrl as the click target.
                    if (null != jObject && jObject.has("deeplinkurl")) {
                        adBeanTemp.deeplink = jObject.optString("deeplinkurl");
                        adBeanTemp.dpAdType = jObject.optInt("adtype");
                        adBeanTemp.packageName = jObject.optString("packagename");
                        if (jObject.has("dptrackers")) {
                            JSONArray jArray = jObject.optJSONArray("dptrackers");

                            int LoopArr = jArray.length();
                            adBeanTemp.dp_trackers = new ArrayList<>();
                            for (int k = 0; k < LoopArr; k++) {
                                // String.valueOf turns each tracker entry, whatever its JSON type,
                                // into text.
                                adBeanTemp.dp_trackers.add(String.valueOf(jArray.opt(k)));
                            }
                        }
                        if (!TextUtils.isEmpty(jObject.optString("clkurl"))) {
                            adBeanTemp.linkUrl = jObject.optString("clkurl");
                        }
                    }
                    adList.add(adBeanTemp);
                    final String saleType = adTemp.optString("saleType");
                    final String thirdAdId = adTemp.optString("thirdAdId");
                    // A view count is sent on a background thread each time a first page carries
                    // an ad with an id, including repeated reloads. CacheException is ignored, so
                    // a failed count never affects parsing.
                    TaskExecutor.executeAsync(new Runnable() {
                        @Override
                        public void run() {
                            //添加PV统计
                            List<BasicNameValuePair> list = new ArrayList<>();
                            list.add(new BasicNameValuePair("adId", adId));
                            list.add(new BasicNameValuePair("stsType", "AE"));
                            if (!TextUtils.isEmpty(saleType)) {
                                list.add(new BasicNameValuePair("saleType", saleType));
                            }
                            if (!TextUtils.isEmpty(thirdAdId)) {
                                list.add(new BasicNameValuePair("thirdAdId", thirdAdId));
                            }
                            try {
                                ApiClient.getInstance().requestSync("ad@ubabyAD", "statistc", list);
                            } catch (CacheException e) {

                            }
                        }
                    });


                }
            }
        }
        return adList;
    }

    /**
     * Set once the "全部回复" header has been created; only reset clears it again.
     */
    private ReplyBean allRepliesHeader = null;

    /**
     * 评论列表
     *
     * @param reply            reply
     * @param timeNow          timeNow
     * @param hasGoodAnswerTab 服务器端返回，是否有最佳回答
     * @return reply
     * @throws JSONException
     */

    public ReplyBean parseReply(JSONObject reply, String timeNow, int hasGoodAnswerTab) throws JSONException {
        // content, uid, id, nick, floor_number, status, up_answer_id, answer_time, topic_id,
        // user_icon, auth_info, step_info, islike, likecount, userHonor and isAuthenticate are
        // required. A missing one throws JSONException and fails the whole page with 1003.
        ReplyBean rp = new ReplyBean();
        rp.content = reply.getString("content");
        rp.uid = reply.getString("uid");
        rp.id = reply.getString("id");
        if (reply.has("flag")) {
            rp.flag = reply.getString("flag");
        }
        //用户昵称
        rp.nick = reply.getString("nick");
        //楼层
        rp.floor = reply.getString("floor_number");
        // Optional keys such as is_ban, group_id and extra_content leave the ReplyBean defaults
        // when absent.
        if (reply.has("is_ban")) {
            rp.isBan = reply.getInt("is_ban") != 0;
        }
        rp.status = reply.getString("status");
        rp.reply_id = reply.getString("up_answer_id");
        if (reply.has("group_id")) {
            rp.group_id = reply.getString("group_id");
        }
        //回复时间
        rp.dateline = formatTimeAgo(reply.getString("answer_time"), timeNow);
        rp.topic_id = reply.getString("topic_id");
        //头像
        rp.icon = reply.getString("user_icon");
        //头像框
        String iconFrameUrl = reply.optString("iconFrame");
        if (!TextUtils.isEmpty(iconFrameUrl)) {
            String gridName = StringUtils.getSimpleName(iconFrameUrl);
            //头像框
            rp.userFrameIconUrl = LinkBuilder.buildPageUrlWithSuffix(iconFrameUrl, MiscUtils.dpToPx(31.0F), MiscUtils.dpToPx(21.0F), 100, gridName);
        }
        //会员角标
        rp.isVip = reply.optInt("isVip") == 1;
        //等级
        if (reply.has("user_group_id")) {
            rp.userGroupId = reply.getInt("user_group_id");
        }
        if (reply.has("extra_content")) {
            rp.contentExtra = reply.getString("extra_content");
        }
        if (reply.has("extra_replied_nick")) {
            rp.extraNick = reply.getString("extra_replied_nick");
        }
        //是否是楼主
        if (reply.has("is_landlord")) {
            //楼主
            rp.is_owner = reply.getString("is_landlord");
        } else {
            //其他人
            rp.is_owner = "0";
        }
        if (reply.has("isanonymous")) {
            // isanonymous falls back to 0 when missing or unparsable.
            rp.isanonymous = MiscUtils.parseIntOr(reply.getString("isanonymous"), 0);
        } else {
            rp.isanonymous = 0;
        }
        //是否是新的回复
        if (reply.has("is_replied")) {
            rp.isNewReply = reply.getString("is_replied");
        } else {
            rp.isNewReply = "0";
        }
        // optLong gives 0 when is_show_auth is missing.
        rp.is_show_auth = reply.optLong("is_show_auth");
        rp.auth_info = reply.getString("auth_info");
        rp.stepInfo = reply.getString("step_info");
        rp.islike = reply.getInt("islike") != 0;
        rp.likecount = reply.getString("likecount");

        rp.userHonor = reply.getString("userHonor");
        rp.viewProvider = ReplyItemRenderer.class;
        // These three values come from the latest parseTopic run, not from the reply JSON.
        rp.groupIdentity = groupIdentity;
        rp.groupType = groupTypeName;
        rp.user_id = userId;
        rp.isAuthenticate = reply.getInt("isAuthenticate");
        if (reply.has("is_ad")) {
            rp.isAd = reply.getInt("is_ad");
        } else {
            rp.isAd = 0;
        }
        if (reply.has("pic")) {
            // For each reply picture, memo is optional, while path, ori_pic, width and height are
            // required, and width and height must be numeric strings.
            JSONArray jsonArray = reply.getJSONArray("pic");

            PictureItem item;
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                item = new PictureItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("memo")) {
                    //图片的说明文案
                    item.memo = jsonObject.getString("memo");
                }
                item.originalPic = jsonObject.getString("path");
                // isGif is true when getSimpleName of the path equals "gif".
                item.isGif = TextUtils.equals("gif", StringUtils.getSimpleName(item.originalPic));
                item.thumbnail = jsonObject.getString("ori_pic");
                item.width = Float.parseFloat(jsonObject.getString("width").toString());
                item.height = Float.parseFloat(jsonObject.getString("height").toString());
                Log.e("tag_reply", " jsonObject = " + jsonObject);
                rp.pictures.add(item);
            }
        }

        if (reply.has("emotion")) {
            rp.emotion = reply.getString("emotion");
        }
        if (reply.has("replied_emotion")) {
            rp.replied_emotion = reply.getString("replied_emotion");
        }

        if (reply.has("replied_pic")) {
            // Pictures of the quoted reply go into replied_pic, under the same key rules as the
            // reply's own pictures.
            JSONArray jsonArray = reply.getJSONArray("replied_pic");
            PictureItem item;
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                item = new PictureItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("memo")) {
                    //图片的说明文案
                    item.memo = jsonObject.getString("memo");
                }
                item.originalPic = jsonObject.getString("path");
                item.thumbnail = jsonObject.getString("ori_pic");
                item.height = Float.parseFloat(jsonObject.getString("height"));
                item.width = Float.parseFloat(jsonObject.getString("width"));
                rp.replied_pic.add(item);
            }
        }
        if (reply.has("hasBbcode")) {

            rp.bbcode = reply.getString("hasBbcode");
        }
        // Only the value 1 marks the reply as belonging to a topic with a best-answer tab.
        rp.hasGoodAnswer = 1 == hasGoodAnswerTab;
        return rp;
    }


    private ReplyBean createAllRepliesHeader() {
        // The header row is stored in allRepliesHeader, which tells parseAllReplies that later
        // pages need no header.
        allRepliesHeader = new AdBean();
        allRepliesHeader.content = "全部回复";
        // isAd -1 marks this row as the section title rather than a reply or an ad.
        allRepliesHeader.isAd = -1;
        allRepliesHeader.viewProvider = TopicReplyTitleViewProvider.class;
        return allRepliesHeader;
    }


    public List<ReplyBean> getReplyList(int type) {
        // 1 returns recommendations, 2 the ad list, and any other value the best answer. Each is
        // null until a first page containing that data has been parsed.
        return (1 == type) ? recommendList : (2 == type) ? adList : goodAnswerList;
    }
}
