/*
 * Loads a page of circle topics and turns the JSON reply into TopicBean rows. execute starts a
 * worker thread whose LoadTask calls runTask, which sends the current params to the circleTopic
 * action with a new TopicsCallback. On success the callback stores the reply's lastid in the page
 * model, clears the loading flag and hands the parsed beans to the ResultCallback with code 1001.
 * On error it clears the flag and reports code 1004. reset and refresh rebuild params before
 * calling execute, and refresh reads the paging values that updatePaging keeps in the page model.
 */
package com.obnolio.dayima.v2.provider.impl.topic;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleTopicProvider extends BaseProvider<TopicBean> {
    /**
     * Receives every load outcome. When it is null, a successful reply still updates paging, but
     * parseTopics is not called at all.
     */
    protected ResultCallback<List<ViewStateProvider>> callback = null;
    private Thread worker = null;
    /**
     * 0 when idle. execute sets it to 1, and only TopicsCallback sets it back to 0. It is volatile
     * so that the write made in the callback is seen by the next execute call.
     */
    private volatile int loading = 0;

    class TopicsCallback implements NetConfig.JsonCallback {
        TopicsCallback() {
        }

        @Override
        public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
            // Paging is updated before parsing, so the page model already holds the new lastid
            // when the callback receives the rows.
            CircleTopicProvider.this.updatePaging(json);
            CircleTopicProvider.this.loading = 0;
            if (CircleTopicProvider.this.callback != null) {
                // parseTopics returns null for an absent or empty "list", so a success code can
                // arrive with a null result.
                CircleTopicProvider.this.callback.onResult(CircleTopicProvider.this.parseTopics(json), null, 1001);
            }
        }

        @Override
        public void onError(JSONObject json, ErrorInfo error) {
            CircleTopicProvider.this.loading = 0;
            if (CircleTopicProvider.this.callback != null) {
                // Unlike the success path, the raw error JSON goes to the callback as its second
                // argument.
                CircleTopicProvider.this.callback.onResult(null, json, 1004);
            }
        }
    }

    class LoadTask implements Runnable {
        LoadTask() {
        }

        @Override
        public void run() {
            CircleTopicProvider.this.runTask();
        }
    }

    public CircleTopicProvider(List<BasicNameValuePair> bizParams, ResultCallback<List<ViewStateProvider>> callback) {
        this.params = bizParams;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // While a request is in flight, further execute, reset and refresh calls do not start
        // another request.
        if (this.loading == 0) {
            this.loading = 1;
            if (this.worker != null) {
                this.worker.interrupt();
            }
            this.worker = new Thread(new LoadTask());
            this.worker.start();
        }
    }

    @Override
    protected void runTask() {
        // Sends the current params to the "topic@topic" service as circleTopic. The reply comes
        // back through a fresh TopicsCallback.
        ApiClient.getInstance().requestAsync("topic@topic", "circleTopic", this.params, new TopicsCallback());
    }

    /**
     * Builds one TopicBean per element of "list", each shown through GroupTopicProvider. Keys read
     * with getString or getInt are required: if one is missing, JSONException aborts the whole
     * parse. Keys read with opt methods fall back to an empty string or 0. The method returns null
     * rather than an empty list.
     */
    private List<ViewStateProvider> parseTopics(JSONObject json) throws JSONException {
        boolean isre;
        List list = new ArrayList();
        if (json.has("list")) {
            long nowtime = currentTimeSeconds();
            JSONArray jsonArray = json.getJSONArray("list");
            int length = jsonArray.length();
            if (length > 0) {
                // The reply-level timestamp is read once and copied into each non-ad bean below.
                String timestamp = json.getString("timestamp");
                for (int i = 0; i < length; i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    TopicBean bean = new TopicBean();
                    bean.uid = obj.getString("createUid");
                    bean.title = obj.getString("title");
                    bean.content = obj.getString("content");
                    bean.user_icon = obj.optString("user_icon");
                    bean.auth_info = obj.optString("auth_info");
                    bean.is_show_auth = obj.optString("is_show_auth");
                    bean.step_info = obj.optString("step_info");
                    bean.isanonymous = obj.optInt("isanonymous");
                    bean.isAuthenticate = obj.optString("isAuthenticate");
                    bean.userFrameIconUrl = obj.optString("iconFrame");
                    // Only an exact 1 counts as VIP. A missing key gives 0 and so false.
                    if (obj.optInt("isVip") == 1) {
                        isre = true;
                    } else {
                        isre = false;
                    }
                    bean.isVip = isre;
                    if (obj.has("piclist")) {
                        JSONArray imgArray = obj.getJSONArray("piclist");
                        int j;
                        if (imgArray != null && imgArray.length() > 0) {
                            int imgLen = imgArray.length();
                            for (j = 0; j < imgLen; j++) {
                                JSONObject img = imgArray.getJSONObject(j);
                                PictureItem pic = new PictureItem();
                                pic.originalPic = img.getString("ori_pic");
                                pic.thumbnail = img.getString("ori_pic");
                                bean.pictures.add(pic);
                            }
                        }
                    }
                    // adFlag 1 marks the row as pinned (isTop), and isAd 1 sets isBan. Both keys
                    // are required on every entry.
                    if (1 == obj.getInt("adFlag")) {
                        bean.isTop = true;
                    } else {
                        bean.isTop = false;
                    }
                    if (1 == obj.getInt("isAd")) {
                        bean.isBan = true;
                    } else {
                        bean.isBan = false;
                    }
                    bean.linkurl = obj.getString("adLink");
                    bean.groupTitle2 = obj.getString("adId");
                    bean.viewProvider = GroupTopicProvider.class;
                    // The bean goes into the list before its id and author fields are set. The
                    // later assignments still show up because the list holds the same object.
                    list.add(bean);
                    // Entries come in two shapes. A wrapped topicinfo object supplies the id,
                    // counters, flags and nick. Otherwise the flat entry carries the id and flags
                    // itself.
                    if (obj.has("topicinfo")) {
                        JSONObject item = obj.getJSONObject("topicinfo");
                        bean.id = item.getString("topicid");
                        bean.replynum = item.getString("replynum");
                        bean.viewnum = item.getString("viewnum");
                        bean.isessence = item.getInt("isessence") == 1;
                        if (item.getInt("isevent") == 1) {
                            isre = true;
                        } else {
                            isre = false;
                        }
                        bean.isevent = isre;
                        if (item.getInt("ismedical") == 1) {
                            isre = true;
                        } else {
                            isre = false;
                        }
                        bean.ismedical = isre;
                        bean.nick = item.getString("nickName");
                    } else {
                        bean.id = obj.getString("id");
                        if (obj.getInt("isessence") == 1) {
                            isre = true;
                        } else {
                            isre = false;
                        }
                        bean.isessence = isre;
                        if (obj.getInt("isevent") == 1) {
                            isre = true;
                        } else {
                            isre = false;
                        }
                        bean.isevent = isre;
                        if (obj.getInt("ismedical") == 1) {
                            isre = true;
                        } else {
                            isre = false;
                        }
                        bean.ismedical = isre;
                        // A banner-style entry, with isAd 1 and id "-1", gets an empty nick and no
                        // time, group, timestamp or dateline. Every other flat entry must carry
                        // createDate, nickName and topicGroupName.
                        if ("-1".equals(bean.id) && bean.isBan) {
                            bean.nick = "";
                        } else {
                            // createDate is in milliseconds. Dividing by 1000 matches the seconds
                            // from currentTimeSeconds, while dateline keeps the raw millisecond
                            // string.
                            bean.createtime = formatRelativeTime(obj.getLong("createDate") / 1000, nowtime);
                            bean.nick = obj.getString("nickName");
                            bean.groupTitle = obj.getString("topicGroupName");
                            bean.timestamp = timestamp;
                            bean.dateline = obj.getString("createDate");
                        }
                        if (obj.has("topicTypeId")) {
                            bean.topicCategoryId = obj.getString("topicTypeId");
                        }
                    }
                }
            }
        }
        return list.size() == 0 ? null : list;
    }

    /**
     * Seconds since the epoch, from the system clock.
     */
    private long currentTimeSeconds() {
        return new Date(System.currentTimeMillis()).getTime() / 1000;
    }

    /**
     * Both arguments are epoch seconds. The gap is taken as an absolute value, so a future time is
     * labelled like a past one. Example: a gap of 150 gives 150/60 = 2 with the minutes label, and
     * a gap of 7200 gives 7200/3600 = 2 with the hours label. Beyond a day, the two four-digit
     * years are compared: the same year gives "M-d HH:mm", another year gives "yy-MM-dd". If
     * pubTime is 0, the result is "".
     */
    private String formatRelativeTime(long pubTime, long nowTime) {
        long dateDiff = Math.abs(nowTime - pubTime);
        String str = "yyyy-MM-dd";
        String time = formatTimestamp(pubTime, str);
        String nowTimes = formatTimestamp(nowTime, str);
        // Keep only the year part for the same-year check
        if (!TextUtils.isEmpty(time)) {
            time = time.substring(0, 4);
        }
        str = nowTimes;
        if (!TextUtils.isEmpty(str)) {
            str = str.substring(0, 4);
        }
        if (dateDiff < 61) {
            return "刚刚";
        }
        if (dateDiff < 3601 && dateDiff > 61) {
            return (dateDiff / 60) + "分钟前";
        }
        if (dateDiff > 3600 && dateDiff < 86400) {
            return (dateDiff / 3600) + "小时前";
        }
        if (dateDiff <= 86400 || !time.endsWith(str)) {
            return formatTimestamp(pubTime, "yy-MM-dd");
        }
        return formatTimestamp(pubTime, "M-d HH:mm");
    }

    /**
     * 0 is treated as "no time" and gives an empty string. Any other value is turned into
     * milliseconds and formatted with a fresh SimpleDateFormat in the default time zone and
     * locale.
     */
    @SuppressLint({"SimpleDateFormat"})
    private String formatTimestamp(long timestamp, String pattern) {
        if (0 == timestamp) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(new Date(1000 * timestamp));
    }

    /**
     * Positional arguments: args[0] is circleid and args[1] is lastid, so at least two are needed.
     * An empty circleid is left out, and an empty lastid becomes "-1". Module, a page size of 20
     * and the stored due date are always appended.
     */
    public static List<BasicNameValuePair> buildCircleParams(String... args) {
        List<BasicNameValuePair> list = new ArrayList();
        if (!TextUtils.isEmpty(args[0])) {
            list.add(new BasicNameValuePair("circleid", args[0]));
        }
        if (!TextUtils.isEmpty(args[1])) {
            list.add(new BasicNameValuePair("lastid", args[1]));
        } else {
            list.add(new BasicNameValuePair("lastid", "-1"));
        }
        list.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
        list.add(new BasicNameValuePair("pageSize", "20"));
        list.add(new BasicNameValuePair("due_date", PrefsHelper.getString("info_yuchan")));
        return list;
    }

    /**
     * Both setters ignore their argument. Params change only through the constructor, reset and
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
        // By position this is the current circleid ("1" when none) and lastid "-1", with no
        // condition or sortOrder.
        String circle = currentCircleId();
        this.params = buildPagingParams(TextUtils.isEmpty(circle) ? "1" : circle, "-1", "", "");
        execute();
    }

    /**
     * Returns the value of the first circleid pair in the current params. It returns "" when
     * params is null or has no such pair.
     */
    private String currentCircleId() {
        if (this.params != null) {
            for (Object o : this.params) {
                BasicNameValuePair p = (BasicNameValuePair) o;
                if ("circleid".equals(p.getName())) {
                    return p.getValue();
                }
            }
        }
        return "";
    }

    @Override
    public void refresh() {
        // With no page model, meaning none was set and no load has succeeded yet, the existing
        // params are sent again unchanged.
        if (this.pageModel != null) {
            String circle = this.pageModel.getTmp_last_id();
            if (TextUtils.isEmpty(circle)) {
                circle = currentCircleId();
            }
            // Arguments by position: the model's max_update_time becomes lastid, min_last_id
            // becomes condition, and min_update_time becomes sortOrder. Empty values are dropped.
            this.params = buildPagingParams(circle, this.pageModel.getMax_update_time(), this.pageModel.getMin_last_id(), this.pageModel.getMin_update_time());
        }
        execute();
    }

    public void setPageModel(PageModel page) {
        this.pageModel = page;
    }

    public PageModel getPageModel() {
        return this.pageModel;
    }

    /**
     * Creates the page model when none exists. It copies the reply's lastid into max_update_time
     * unless that value is "0", in which case the earlier value is kept. Example: a reply with
     * lastid "85" makes the next refresh send lastid=85.
     */
    private void updatePaging(JSONObject json) throws JSONException {
        if (this.pageModel == null) {
            this.pageModel = new PageModel();
        }
        if (json.has("lastid") && json.getString("lastid") != null && !json.getString("lastid").equals("0")) {
            this.pageModel.setMax_update_time(json.getString("lastid"));
        }
    }

    /**
     * Four positional arguments (circleid, lastid, condition, sortOrder), each left out when
     * empty. Unlike buildCircleParams, it supplies no "-1" default for lastid.
     */
    private List<BasicNameValuePair> buildPagingParams(String... args) {
        List<BasicNameValuePair> list = new ArrayList();
        if (!TextUtils.isEmpty(args[0])) {
            list.add(new BasicNameValuePair("circleid", args[0]));
        }
        if (!TextUtils.isEmpty(args[1])) {
            list.add(new BasicNameValuePair("lastid", args[1]));
        }
        if (!TextUtils.isEmpty(args[2])) {
            list.add(new BasicNameValuePair("condition", args[2]));
        }
        if (!TextUtils.isEmpty(args[3])) {
            list.add(new BasicNameValuePair("sortOrder", args[3]));
        }
        list.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
        list.add(new BasicNameValuePair("pageSize", "20"));
        list.add(new BasicNameValuePair("due_date", PrefsHelper.getString("info_yuchan")));
        return list;
    }
}
