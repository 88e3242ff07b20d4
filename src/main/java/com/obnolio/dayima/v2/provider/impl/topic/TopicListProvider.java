/*
 * Loads a topic feed through ApiClient's asynchronous "followTopicNew" request and turns the JSON
 * into a flat list of display rows. Each entry becomes a user row followed by a topic row, with a
 * divider before any recommended entries. The list goes to viewStateCallback with code 1001, or
 * null with 1004 on failure. reset starts from page 0 and refresh rebuilds params from pageModel,
 * and both go through execute. execute is gated by loadState, which the response handlers clear,
 * so only one request is outstanding at a time. Each response's refreshtime is stored in pageModel
 * for the next refresh.
 */
package com.obnolio.dayima.v2.provider.impl.topic;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.view.FriendInfoViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TOPIC LIST
 */
public class TopicListProvider extends BaseProvider<TopicBean> {

    /**
     * Receives the parsed row list. The inherited callback, typed for single TopicBean results, is
     * left null by this constructor.
     */
    protected ResultCallback<List<ViewStateProvider>> viewStateCallback = null;

    private Thread loadThread = null;

    /**
     * Replaces the inherited state: it is 1 while a request is outstanding and goes back to 0 in
     * either response handler. It is volatile because the handlers write it and execute reads it,
     * possibly on different threads.
     */
    private volatile int loadState = 0;

    public TopicListProvider(List<BasicNameValuePair> params,ResultCallback<List<ViewStateProvider>> callback ) {
        this.params = params;
        this.viewStateCallback = callback;
    }

    @Override
    public void execute() {
        // Calls made while a request is outstanding are dropped. A reset or refresh during a load
        // rebuilds params but sends nothing new.
        if (loadState == 0) {
            loadState = 1;
            if (null != loadThread) loadThread.interrupt();
            loadThread = new Thread(new Runnable() {
                public void run() {
                    runTask();
                }
            });
            loadThread.start();
        }
    }

    @Override
    protected void runTask() {
        
        // The thread only starts the asynchronous request; the handlers below clear loadState and
        // deliver the outcome.
        ApiClient.getInstance().requestAsync("topic@topic", "followTopicNew", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Page state and loadState are updated before onResult. This lets a refresh or
                // reset started from inside the callback see the new refreshtime and pass the
                // guard in execute. If parsing throws, loadState is already 0 but onResult is not
                // called.
                updatePageModel(json);
                loadState = 0;
                if (null != viewStateCallback) viewStateCallback.onResult(parseTopics(json),parseTimestamp(json), 1001);
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error) {
                loadState = 0;
                // Failure reports null data and a null tag with code 1004, against 1001 on
                // success.
                if (null != viewStateCallback) viewStateCallback.onResult(null,null, 1004);
            }
        });
    }

    /**
     * 解析TOPIC
     * @param rootObj
     */
    private List<ViewStateProvider> parseTopics(JSONObject rootObj) throws JSONException {

        // Every entry yields two rows, so the list holds twice the entry count plus one divider
        // when recommendations exist. A missing "timestamp" key throws JSONException whenever
        // either array is present.
        List<ViewStateProvider> list = new ArrayList<ViewStateProvider>();
        long currentTimestamp = currentTimestamp();// 当前时间戳，单位秒

        if( rootObj.has("list") ) {
            String timestamp = rootObj.getString("timestamp");
            JSONArray topicInfos = rootObj.getJSONArray("list");
            final int count = topicInfos.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    JSONObject rootNodeObj = topicInfos.getJSONObject(i);// 用户节点
                    // Entries from "list" are marked as followed, with identify 1.
                    GroupBean userNode = parseGroup(rootNodeObj, currentTimestamp, true);
                    list.add(userNode);
                    TopicBean topicNode = parseTopic(rootNodeObj, currentTimestamp, timestamp);
                    list.add(topicNode);
                }
            }
        }
        
        if( rootObj.has("recommendList") ) {
            String timestamp = rootObj.getString("timestamp");
            JSONArray topicInfos = rootObj.getJSONArray("recommendList");
            final int count = topicInfos.length();
            if (count > 0) {
                // The divider is added only when recommendList has at least one entry, and it goes
                // before those rows.
                list.add(new DividBean( "推荐关注人"));
                for (int i = 0; i < count; i++) {
                    JSONObject rootNodeObj = topicInfos.getJSONObject(i);// 用户节点
                    GroupBean userNode = parseGroup(rootNodeObj, currentTimestamp, false);
                    list.add(userNode);
                    TopicBean topicNode = parseTopic(rootNodeObj, currentTimestamp, timestamp);
                    list.add(topicNode);
                }
            }
        }
        
        // An empty result is returned as null, so the callback gets null data both on failure and
        // on an empty feed.
        if (list.size() == 0) {
            return null;
        }
        return list;
    }

    /**
     * The tag passed to onResult is "" when recommendList has entries and null otherwise; the
     * timestamp value itself is not read.
     */
    private String parseTimestamp(JSONObject rootObj) throws JSONException {
        String timestamp = null;
        if( rootObj.has("recommendList") ) {
            JSONArray follows = rootObj.getJSONArray("recommendList");
            if (follows.length() > 0) {
                timestamp = "";
            }
        }
        return timestamp;
    }
    
    /**
     * 解析TOPIC
     * 
     * @param rootObj
     */
    private TopicBean parseTopic(JSONObject rootObj,long now,String timestamp) throws JSONException {
        // title and content are required, since getString throws if they are absent; the optString
        // fields default to an empty string.
        TopicBean node = new TopicBean();
        node.title = rootObj.getString("title");// 标题
        node.content = rootObj.getString("content");// 内容
        node.topicTypeId =  rootObj.optString("topicTypeId");
        node.itemType =  rootObj.optString("itemType");
        node.linkUrl =  rootObj.optString("linkUrl");
        if (rootObj.has("picList")) {
            JSONArray img = rootObj.getJSONArray("picList");
            if (null != img && img.length() > 0) {
                for (int j = 0; j < img.length(); j++) {
                    JSONObject obj = img.getJSONObject(j);
                    PictureItem picture = new PictureItem();
                    // The same path serves as both the full image and the thumbnail.
                    picture.originalPic = obj.getString("path");
                    picture.thumbnail = obj.getString("path");
                    node.pictures.add(picture);
                }
            }
        }
        node.viewProvider = TopicItemProvider.class;

        // Entries with a nested topicinfo object take id, counters and flags from it, and each
        // flag is true only for 1. Other entries take id, createDate and group name from the top
        // level, and also keep the feed timestamp and the raw createDate string. createDate is in
        // milliseconds and is cut to seconds for formatTime.
        if( rootObj.has("topicinfo") ) {
            JSONObject topicInfo = rootObj.getJSONObject("topicinfo");
            node.id = topicInfo.getString("topicid");
            node.replynum = topicInfo.getString("answernum");// 回贴数
            node.viewnum = topicInfo.getString("viewnum");// 浏览数
            node.createtime = formatTime(topicInfo.getLong("createDate") / 1000, now);// 创建时间
            node.isessence = topicInfo.getInt("isessence") == 1;// 精华
            node.isevent = topicInfo.getInt("isevent") == 1;// 活动
            node.ismedical = topicInfo.getInt("ismedical") == 1;// 专家

        } else {
            node.id = rootObj.getString("id");
            node.createtime = formatTime(rootObj.getLong("createDate") / 1000, now);
            node.timestamp = timestamp;
            node.dateline = rootObj.getString("createDate");
            node.groupTitle = rootObj.getString("topicGroupName");
        }
        
        return node;
    }

    /**
     * nickName, step_info, createUid and user_icon are required, and isVip is true only for 1.
     * currentUserIdentify is 1 for followed entries and -1 for recommended ones.
     */
    private GroupBean parseGroup(JSONObject userInfoObj,long now,boolean  isFllowed) throws JSONException {
        GroupBean userNode = new GroupBean();
        userNode.title =  userInfoObj.getString("nickName");
        userNode.descs =  userInfoObj.getString("step_info");
        userNode.uid =  userInfoObj.getString("createUid");
        userNode.pic =  userInfoObj.getString("user_icon");
        userNode.authInfo =  userInfoObj.optString("auth_info");
        userNode.isShowAuth =  userInfoObj.optString("is_show_auth");
        userNode.userFrameIconUrl = userInfoObj.optString("iconFrame");

        userNode.isVip = userInfoObj.optInt("isVip") == 1;
        userNode.viewProvider = FriendInfoViewProvider.class;
        if(isFllowed) {
            userNode.currentUserIdentify = 1;
        } else {
            userNode.currentUserIdentify = -1;
        }
        return userNode;
    }

    /**
     * 当前时间戳，单位秒
     */
    private long currentTimestamp() {
        // Whole seconds, to match the createDate values that parseTopic divides by 1000.
        Date date = new Date(System.currentTimeMillis());// 当前时间戳
        return date.getTime() / 1000;
    }

    private String formatTime(long createTime, long now) {
        // The absolute difference makes a future createTime read the same as a past one. Example:
        // 150 s gives "2分钟前" and 7200 s gives "2小时前". Exactly 3600 s still falls in the minute
        // branch as "60分钟前".
        long offset = Math.abs(now - createTime);
        String createDate = formatDate(createTime, "yyyy-MM-dd");
        String nowDate = formatDate(now, "yyyy-MM-dd");
        String timeSlice = !TextUtils.isEmpty(createDate) ? createDate.substring(0, 4) : createDate;
        String nowSlice = !TextUtils.isEmpty(nowDate) ? nowDate.substring(0, 4) : nowDate;
        if (offset < 61) {
            return "刚刚";
        } else if (offset < 3601 && offset >= 61) {
            return (offset / 60) + "分钟前";
        } else if (offset > 3600 && offset < 86400) {
            return (offset / 3600) + "小时前";
        } else {
            // timeSlice and nowSlice are four-digit years, so endsWith acts as an equality test.
            // The same year gives a form like "3-7 09:05" and another year gives "yy-MM-dd". A
            // createTime of 0 makes formatDate return "", so the result is an empty string.
            if (offset >= 86400 && timeSlice.endsWith(nowSlice)) {
                return formatDate(createTime, "M-d HH:mm");
            } else {
                return formatDate(createTime, "yy-MM-dd");
            }
        }
    }

    /**
     * Takes seconds, not milliseconds, and formats in the device's default time zone. A value of 0
     * yields an empty string rather than the epoch date.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(long seconds, String pattern) {
        String date = "";
        if (0 == seconds) return date;
        long timestamp = seconds * 1000;
        Date d = new Date(timestamp);
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        date = sf.format(d);
        return date;
    }

    /**
     * 构建android 请求参数对象
     * 
     * @param params
     * @return
     */
    public  static  List<BasicNameValuePair> buildParams(String... params) {

        // Expects at least two arguments, the page number and the refresh time; fewer throws
        // ArrayIndexOutOfBoundsException. Empty or null values are left out, while module is
        // always added.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(params[0])) {
            list.add(new BasicNameValuePair("nowPage", params[0]));
        }
        if (!TextUtils.isEmpty(params[1])) {
            list.add(new BasicNameValuePair("refreshtime", params[1]));
        }
        list.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
        return list;

    }

    /**
     * Builds the same list as buildParams and is used by reset and refresh.
     */
    private List<BasicNameValuePair> buildQueryParams(String... params) {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(params[0])) {
            list.add(new BasicNameValuePair("nowPage", params[0]));
        }
        if (!TextUtils.isEmpty(params[1])) {
            list.add(new BasicNameValuePair("refreshtime", params[1]));
        }
        list.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
        return list;
    }

    /**
     * Both setters ignore their argument, so params change only through the constructor, reset and
     * refresh.
     */
    @Override
    public void setParams(List<BasicNameValuePair> params) {

    }

    @Override
    public void updateParams(List<BasicNameValuePair> params) {

    }


    @Override
    public void reset() {
        // Starts again from page 0 with no refreshtime; pageModel is kept as it is.
        List<BasicNameValuePair> params = buildQueryParams("0","");
        this.params  = params;
        execute();
    }


    @Override
    public void refresh() {
        PageModel page = this.pageModel;
        // Without a pageModel, the previous params are sent again. This class updates only
        // max_update_time; the page number comes from the PageModel passed to setPageModel.
        if (null != page) {
            List<BasicNameValuePair> params = buildQueryParams(""+page.getCurrent_page_num(),page.getMax_update_time());
            this.params = params;
        }
        execute();
    }

    public void setPageModel(PageModel page) {
        this.pageModel = page;
    }

    public PageModel getPageModel() {
        return pageModel;
    }

    private void updatePageModel(JSONObject json) throws JSONException {
        if (pageModel == null) {
            pageModel = new PageModel();
        }
        // A refreshtime of "0", or a missing key, leaves the stored value unchanged, so the next
        // refresh still sends the last real one.
        if (json.has("refreshtime") && json.getString("refreshtime") != null && !json.getString("refreshtime").equals("0")) {
            pageModel.setMax_update_time(json.getString("refreshtime"));
        }
    }

}
