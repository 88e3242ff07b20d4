/*
 * Loads pages of discussion-circle topics from the "circleTopic" API and turns each entry of the
 * response's "list" array into a TopicBean shown through TopicParkViewProvider. loadData starts a
 * worker thread that calls request. The request callback stores paging data, resets the shared
 * volatile state to idle, and passes either the parsed list or the error JSON to the
 * IResultCallBack. onRefresh and onLoadMore rebuild currentParams before loading. onLoadMore reads
 * the PageModel that parsePageModelJson fills from each successful response.
 */
package com.obnolio.dayima.v2.provider.impl.data;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.impl.view.TopicParkViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.child.Settings;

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
 * 讨论圈话题区数据提供
 */
public class MomentsDataProvider extends BaseDataProvider<TopicBean> {
    /**
     * Receives parsed results and errors. When it is null, request still runs but its outcome is
     * dropped.
     */
    protected IResultCallBack<List<ViewStateProvider>> resultcallback = null;
    private Thread executeThread = null;

    //  STATE
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_CANCEL = 2;
    /**
     * Read in loadData and set back to STATE_IDLE inside the request callbacks. It is volatile so
     * a write made on one thread is seen on another.
     */
    private volatile int state = STATE_IDLE;

    public MomentsDataProvider(List<BasicNameValuePair> params, IResultCallBack<List<ViewStateProvider>> resultCallBack) {
        this.currentParams = params;
        this.resultcallback = resultCallBack;
    }

    @Override
    public void loadData() {
        // Calls made while a load is running are ignored. currentParams replaced by onRefresh or
        // onLoadMore during that time take effect only on the next accepted load.
        if (state == STATE_IDLE) {
            state = STATE_LOADING;

            if (null != executeThread) {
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
     * 实现执行请求即将执行
     */
    @Override
    protected void request() {
        // Both callbacks reset state to STATE_IDLE, so the next loadData call is accepted whether
        // the request succeeded or failed.
        PeriodAPI.getInstance().apiAsync("topic@topic", "circleTopic", currentParams, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject object) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The PageModel is updated first. state is reset before parseDetailJson runs, so a
                // JSONException from a malformed entry still leaves the provider idle.
                parsePageModelJson(object);
                //  重置状态
                state = STATE_IDLE;
                if (resultcallback != null) {
                    // The list from parseDetailJson is null when the response held no entries. The
                    // receiver must handle a null list with code 1001, and code 1004 with the
                    // error JSON.
                    resultcallback.onResult(parseDetailJson(object), null, 1001);
                }
            }

            @Override
            public void onError(JSONObject object, ApiModel err) {
                //  重置状态
                state = STATE_IDLE;
                if (resultcallback != null) {
                    resultcallback.onResult(null, object, 1004);
                }
            }
        });
    }

    /**
     * Maps each element of "list" to a TopicBean. Keys read with getString or getInt are required:
     * a missing one throws JSONException and aborts the whole page. optString and optInt fall back
     * to "" and 0.
     */
    private List<ViewStateProvider> parseDetailJson(JSONObject json) throws JSONException {
        List<ViewStateProvider> resultList = new ArrayList<ViewStateProvider>();
        if (json.has("list")) {
            // The current time is in seconds, the unit timeFormatConversion compares against.
            long systemCurrentTimes = getCurrentTime();

            JSONArray array = json.getJSONArray("list");
            int length = array.length();
            if (length > 0) {
                // "timestamp" is read only when the list is non-empty. It is copied onto each
                // entry that takes the createDate branch.
                String timestamp = json.getString("timestamp");
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    TopicBean topic = new TopicBean();
                    topic.uid = object.getString("createUid");
                    topic.title = object.getString("title");
                    topic.content = object.getString("content");

                    topic.user_icon = object.optString("user_icon");
                    topic.auth_info = object.optString("auth_info");
                    topic.is_show_auth = object.optString("is_show_auth");
                    topic.step_info = object.optString("step_info");

                    topic.isanonymous = object.optInt("isanonymous");

                    topic.isAuthenticate = object.optString("isAuthenticate");

                    topic.userFrameIconUrl = object.optString("iconFrame");

                    topic.isVip = object.optInt("isVip") == 1;

                    if (object.has("piclist")) {
                        JSONArray piclist = object.getJSONArray("piclist");
                        if (piclist != null && piclist.length() > 0) {
                            for (int j = 0; j < piclist.length(); j++) {
                                JSONObject picobj = piclist.getJSONObject(j);
                                PictureItem sp = new PictureItem();
                                sp.originalPic = picobj.getString("ori_pic");
                                // Both the original and the thumbnail take the same "ori_pic" URL.
                                sp.thumbnail = picobj.getString("ori_pic");
                                topic.pictures.add(sp);
                            }
                        }
                    }
                    // "adFlag" == 1 sets isTop, and "isAd" == 1 sets isBan.
                    if (1 == object.getInt("adFlag")) {
                        topic.isTop = true;
                    } else {
                        topic.isTop = false;
                    }
                    if (1 == object.getInt("isAd")) {
                        topic.isBan = true;
                    } else {
                        topic.isBan = false;
                    }
                    topic.linkurl = object.getString("adLink");
                    topic.groupTitle2 = object.getString("adId");
                    topic.viewProvider = TopicParkViewProvider.class;
                    // The bean is added before its id and counts are filled. Later assignments
                    // still reach the list entry because it is the same object.
                    resultList.add(topic);


                    //  如果存在topicinfo,取出信息
                    if (object.has("topicinfo")) {
                        // Entries with a nested "topicinfo" object take their id, counts and nick
                        // from it. createtime, groupTitle, timestamp and dateline stay unset for
                        // them.
                        JSONObject tobject = object.getJSONObject("topicinfo");
                        topic.id = tobject.getString("topicid");
                        topic.replynum = tobject.getString("replynum");
                        topic.viewnum = tobject.getString("viewnum");
                        topic.isessence = tobject.getInt("isessence") == 1;
                        topic.isevent = tobject.getInt("isevent") == 1;
                        topic.ismedical = tobject.getInt("ismedical") == 1;
                        topic.nick = tobject.getString("nickName");
                    } else {
                        // Flat entries carry id and flags on the entry itself but no replynum or
                        // viewnum.
                        topic.id = object.getString("id");
                        topic.isessence = object.getInt("isessence") == 1;
                        topic.isevent = object.getInt("isevent") == 1;
                        topic.ismedical = object.getInt("ismedical") == 1;
                        // An entry with id "-1" that is also flagged isBan gets an empty nick, and
                        // its time, group, timestamp and dateline stay unset.
                        if ("-1".equals(topic.id) && topic.isBan) {
                            topic.nick = "";
                        } else {
                            // "createDate" is divided by 1000, treating it as milliseconds to get
                            // seconds. dateline keeps the raw string.
                            topic.createtime = timeFormatConversion(object.getLong("createDate") / 1000, systemCurrentTimes);
                            topic.nick = object.getString("nickName");
                            topic.groupTitle = object.getString("topicGroupName");
                            topic.timestamp = timestamp;
                            topic.dateline = object.getString("createDate");
                        }

                        //帖子类型id
                        if (object.has("topicTypeId")) {
                            topic.topicCategoryId = object.getString("topicTypeId");
                        }
                    }
                }
            }
        }
        // An empty result is returned as null rather than as an empty list.
        if (resultList.size() == 0) {
            resultList = null;
        }
        return resultList;
    }

    /**
     * Returns the current epoch time in whole seconds.
     */
    private long getCurrentTime() {
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return curDate.getTime() / 1000;
    }

    @Override
    public void initValuePairs(List<BasicNameValuePair> currentParams) {

    }

    @Override
    public void updateValuePairs(List<BasicNameValuePair> currentParams) {

    }

    /**
     * Both arguments are epoch seconds. For example, with currentTime 10000 and needTime 2800,
     * times is 7200; that is above 3600 and below 86400, so the result is 7200/3600 = "2小时前". A
     * difference of 30 gives "刚刚".
     */
    private String timeFormatConversion(long needTime, long currentTime) {
        String result = "";
        long times = Math.abs(currentTime - needTime);

        // Only the four-character year is kept from each date. The month-day branch applies only
        // when both times fall in the same year; otherwise the two-digit-year date is used.
        String FormateTime = getFriendlyDate(needTime, "yyyy-MM-dd");
        String currentTimeStr = getFriendlyDate(currentTime, "yyyy-MM-dd");
        if (!TextUtils.isEmpty(FormateTime)) {
            FormateTime = FormateTime.substring(0, 4);
        }

        if (!TextUtils.isEmpty(currentTimeStr)) {
            currentTimeStr = currentTimeStr.substring(0, 4);
        }

        if (times < 60 + 1) {
            result = "刚刚";
        } else if (times < 60 * 60 + 1 && times > 60 + 1) {
            result = times / 60 + "分钟前";
        } else if (times > 60 * 60 && times < 60 * 60 * 24) {
            result = times / 60 / 60 + "小时前";
        } else if (times > 60 * 60 * 24 && FormateTime.endsWith(currentTimeStr)) {
            result = getFriendlyDate(needTime, "M-d HH:mm");
        } else {
            result = getFriendlyDate(needTime, "yy-MM-dd");
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    private String getFriendlyDate(long testTime, String pattern) {
        long time = testTime;
        String friendly_time = "";
        // A time of 0 yields "" instead of the 1970 date.
        if (0 == time) {
            return friendly_time;
        }
        // Seconds are scaled to milliseconds. The formatter uses the device's default time zone
        // and locale.
        Date date = new Date(time * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        friendly_time = simpleDateFormat.format(date);
        return friendly_time;
    }


    /**
     * @param args 0:circleid/1:lastid
     */
    public static List<BasicNameValuePair> initParams(String... args) {
        // At least two arguments are required, or indexing throws. An empty circleid is omitted,
        // while an empty lastid becomes "-1". pageSize is fixed at 20, and due_date comes from the
        // "info_yuchan" setting.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if(!TextUtils.isEmpty(args[0])){
            params.add(new BasicNameValuePair("circleid", args[0]));
        }
        if (!TextUtils.isEmpty(args[1])) {
            params.add(new BasicNameValuePair("lastid", args[1]));
        } else {
            params.add(new BasicNameValuePair("lastid", "-1"));
        }
        params.add(new BasicNameValuePair("module", ForumUtil.getUserStatus()));
        params.add(new BasicNameValuePair("pageSize", "20"));
        params.add(new BasicNameValuePair("due_date", Settings.get("info_yuchan")));
        return params;
    }


    /**
     * 刷新页面
     */
    @Override
    public void onRefresh() {
        // Sends circleid "1" and lastid "-1", with no condition or sortOrder.
        currentParams = createParams("1", "-1", "", "");
        loadData();
    }

    /**
     * 加载更多页面
     */
    @Override
    public void onLoadMore() {
        PageModel tPageModel = getPageModel();
        if (null != tPageModel) {
            // The PageModel fields fill the four positional slots of createParams: circleid,
            // lastid, condition and sortOrder. Without a PageModel, the previous currentParams are
            // reused.
            currentParams = createParams(tPageModel.getTmp_last_id(), tPageModel.getMax_update_time(),
                    tPageModel.getMin_last_id(), tPageModel.getMin_update_time());
        }
        loadData();
    }

    /**
     * 存储状态
     */
    public void setPageModel(PageModel pageM) {
        this.pageModel = pageM;
    }

    public PageModel getPageModel() {
        return this.pageModel;
    }

    /**
     * A PageModel is created on the first success. A response "lastid" other than "0" is saved as
     * max_update_time, which onLoadMore sends as the next lastid. A "0" keeps the previous value.
     */
    private void parsePageModelJson(JSONObject jsonobject) throws JSONException {
        if (pageModel == null) {
            pageModel = new PageModel();
        }
        if (jsonobject.has("lastid")
                && jsonobject.getString("lastid") != null) {
            if (!jsonobject.getString("lastid").equals("0")) {
                pageModel.setMax_update_time(jsonobject.getString("lastid"));
            }
        }
    }

    /**
     * 请求数据代理
     */
    private List<BasicNameValuePair> createParams(String... params) {
        // Takes four positional values. Empty ones are left out, so unlike initParams there is no
        // "-1" default for lastid. module, pageSize and due_date are always appended.
        List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(params[0])) {
            requestParams.add(new BasicNameValuePair("circleid", params[0]));
        }
        if (!TextUtils.isEmpty(params[1])) {
            requestParams.add(new BasicNameValuePair("lastid", params[1]));
        }
        if (!TextUtils.isEmpty(params[2])) {
            requestParams.add(new BasicNameValuePair("condition", params[2]));
        }
        if (!TextUtils.isEmpty(params[3])) {
            requestParams.add(new BasicNameValuePair("sortOrder", params[3]));
        }
        requestParams.add(new BasicNameValuePair("module", ForumUtil.getUserStatus()));
        requestParams.add(new BasicNameValuePair("pageSize", "20"));
        requestParams.add(new BasicNameValuePair("due_date", Settings.get("info_yuchan")));
        return requestParams;
    }

}
