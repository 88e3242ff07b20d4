/*
 * Loads hot topics and, on reset, a list of top users that is inserted among the topic rows.
 * execute and refresh start a worker thread that calls runTask. runTask requests gethottopic
 * through TopicsCallback, which updates paging, clears the loading flag and delivers the parsed
 * beans. reset instead builds an RxJava chain that concatenates a question call and an answer call
 * on the io scheduler and observes results on the Android main thread. ResponseAction tells the
 * two replies apart by the refreshtime key: a reply without it is parsed as users into topUsers,
 * and a reply with it is parsed as topics, into which topUsers is merged.
 */
package com.obnolio.dayima.v2.provider.impl.topic;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import rx.functions.Action1;
import rx.Observable;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.apinew.remote.KnowledgeService;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.forum.TopicUserList;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.view.GroupHotTopicItemProvider;
import com.obnolio.dayima.v2.provider.impl.view.HotTopicUserViewProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotTopicProvider extends BaseProvider<TopicBean> {
    /**
     * Set by a users reply and cleared by reset. Only ResponseAction inserts it into a topic list;
     * TopicsCallback never does.
     */
    private TopicUserList topUsers;
    protected ResultCallback<List<ViewStateProvider>> callback = null;
    private Thread worker = null;
    /**
     * 0 when idle, and set to 1 by execute. It is cleared by TopicsCallback and by a topics reply
     * in ResponseAction. Volatile so writes from those callbacks are seen by execute.
     */
    private volatile int loading = 0;

    class ResponseAction implements Action1 {
        ResponseAction() {
        }

        @Override
        public void call(Object responseBody) {
            // Each emitted item is expected to be the response body as a String.
            handleResponse((String) responseBody);
        }

        public void handleResponse(String resp) {
            try {
                // A body that is not valid JSON is caught by the outer catch and printed, and the
                // callback is not called.
                JSONObject json = new JSONObject(resp);
                if (json.has("refreshtime")) {
                    try {
                        // Paging is updated before parsing, so refresh can reuse the refreshtime
                        // from this reply.
                        HotTopicProvider.this.updatePaging(json);
                        HotTopicProvider.this.loading = 0;
                        if (HotTopicProvider.this.callback != null) {
                            List list = HotTopicProvider.this.parseTopics(json);
                            if (HotTopicProvider.this.topUsers != null && HotTopicProvider.this.topUsers.userList != null) {
                                if (list != null) {
                                    // The user list goes in as the eleventh item, or at the end of shorter lists
                                    if (list.size() < 11) {
                                        list.add(HotTopicProvider.this.topUsers);
                                    } else {
                                        // Example: with 15 topic rows the users land at index 10,
                                        // after the tenth topic, giving 16 items.
                                        list.add(10, HotTopicProvider.this.topUsers);
                                    }
                                } else {
                                    // When no topics were parsed, the users row is delivered
                                    // alone.
                                    list = new ArrayList();
                                    list.add(HotTopicProvider.this.topUsers);
                                }
                            }
                            HotTopicProvider.this.callback.onResult(list, null, 1001);
                        }
                    } catch (JSONException e) {
                        // A parse failure is only printed. The callback gets nothing, and if
                        // updatePaging threw, loading stays at its previous value.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A reply without refreshtime is read as top users. If the list is empty,
                        // topUsers keeps its value, which reset has cleared.
                        ArrayList<ChatUserInfo> users = HotTopicProvider.this.parseUsers(json);
                        if (users != null) {
                            HotTopicProvider.this.topUsers = new TopicUserList();
                            HotTopicProvider.this.topUsers.userList = users;
                            HotTopicProvider.this.topUsers.viewProvider = HotTopicUserViewProvider.class;
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
        }
    }

    class ErrorAction implements Action1 {
        ErrorAction() {
        }

        @Override
        public void call(Object throwable) {
            handleError((Throwable) throwable);
        }

        // Errors are reported to the callback as a failed load
        public void handleError(Throwable t) {
            if (HotTopicProvider.this.callback != null) {
                // Neither the error nor any reply JSON is passed on, and loading is left as it
                // was.
                HotTopicProvider.this.callback.onResult(null, null, 1004);
            }
        }
    }

    /**
     * Handles replies for execute and refresh. Unlike ResponseAction, it does not merge topUsers
     * into the list.
     */
    class TopicsCallback implements NetConfig.JsonCallback {
        TopicsCallback() {
        }

        @Override
        public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
            HotTopicProvider.this.updatePaging(json);
            HotTopicProvider.this.loading = 0;
            if (HotTopicProvider.this.callback != null) {
                HotTopicProvider.this.callback.onResult(HotTopicProvider.this.parseTopics(json), null, 1001);
            }
        }

        @Override
        public void onError(JSONObject json, ErrorInfo error) {
            HotTopicProvider.this.loading = 0;
            if (HotTopicProvider.this.callback != null) {
                // Unlike CircleTopicProvider, the error JSON is not passed on.
                HotTopicProvider.this.callback.onResult(null, null, 1004);
            }
        }
    }

    class LoadTask implements Runnable {
        LoadTask() {
        }

        @Override
        public void run() {
            HotTopicProvider.this.runTask();
        }
    }

    public HotTopicProvider(List<BasicNameValuePair> params, ResultCallback<List<ViewStateProvider>> callback) {
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // While a request is in flight, further execute and refresh calls do not start another
        // request.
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
        // Sends the current params to "topic@hottopic" as gethottopic. The reply comes back
        // through a fresh TopicsCallback.
        ApiClient.getInstance().requestAsync("topic@hottopic", "gethottopic", this.params, new TopicsCallback());
    }

    /**
     * Builds one TopicBean per element of "list", shown through GroupHotTopicItemProvider.
     * Required keys throw JSONException and abort the whole parse. The method returns null rather
     * than an empty list.
     */
    private List<ViewStateProvider> parseTopics(JSONObject json) throws JSONException {
        List list = new ArrayList();
        if (json.has("list")) {
            long nowtime = currentTimeSeconds();
            JSONArray jsonArray = json.getJSONArray("list");
            int length = jsonArray.length();
            if (length > 0) {
                String timestamp = json.getString("timestamp");
                int i = 0;
                while (i < length) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    TopicBean bean = new TopicBean();
                    bean.title = obj.getString("title");
                    bean.content = obj.getString("content");
                    if (obj.has("piclist")) {
                        JSONArray imgArray = obj.getJSONArray("piclist");
                        int j;
                        if (imgArray != null && imgArray.length() > 0) {
                            int imgLen = imgArray.length();
                            for (j = 0; j < imgLen; j++) {
                                JSONObject img = imgArray.getJSONObject(j);
                                PictureItem pic = new PictureItem();
                                // Original and thumbnail pictures come from separate keys. Both
                                // are required for every piclist item.
                                pic.originalPic = img.getString("pic_ori");
                                pic.thumbnail = img.getString("pic_thumb");
                                bean.pictures.add(pic);
                            }
                        }
                    }
                    if (1 == obj.getInt("adFlag")) {
                        bean.isTop = true;
                    } else {
                        bean.isTop = false;
                    }
                    // The ad key is lowercase "isad" in this reply, and it is required.
                    if (1 == obj.getInt("isad")) {
                        bean.isBan = true;
                    } else {
                        bean.isBan = false;
                    }
                    bean.linkurl = obj.getString("adLink");
                    bean.viewProvider = GroupHotTopicItemProvider.class;
                    list.add(bean);
                    bean.groupTitle2 = obj.getString("adId");
                    if (obj.has("topicinfo")) {
                        JSONObject item = obj.getJSONObject("topicinfo");
                        bean.id = item.getString("topicid");
                        // A row stays an ad only when isad is 1 and topicid does not parse to a
                        // positive integer; a non-number counts as 0. Example: isad 1 with topicid
                        // "0" keeps the ad with only a nick. isad 1 with topicid "532" is treated
                        // as a normal topic, and isBan is cleared.
                        boolean nullAd = bean.isBan && MiscUtils.parseIntOr(bean.id, 0) < 1;
                        if (nullAd) {
                            bean.nick = item.getString("nickName");
                        } else {
                            bean.isBan = false;
                            bean.replynum = item.getString("replynum");
                            bean.viewnum = item.getString("viewnum");
                            // createdate is in milliseconds and is divided by 1000 for the
                            // seconds-based formatter. dateline keeps the raw string.
                            bean.createtime = formatRelativeTime(item.getLong("createdate") / 1000, nowtime);
                            bean.isessence = item.getInt("isessence") == 1;
                            bean.isevent = item.getInt("isevent") == 1;
                            bean.ismedical = item.getInt("ismedical") == 1;
                            bean.nick = item.getString("nickName");
                            if (item.has("topicTypeId")) {
                                bean.topicCategoryId = item.getString("topicTypeId");
                            }
                            bean.timestamp = timestamp;
                            bean.dateline = item.getString("createdate");
                            if (item.has("is_on_whitelist")) {
                                // Any nonzero value marks the row as whitelisted, and only
                                // whitelisted, non-empty content is converted to HTML.
                                bean.isOnWhitelist = item.getInt("is_on_whitelist") != 0;
                            } else {
                                bean.isOnWhitelist = false;
                            }
                            if (bean.isOnWhitelist && !TextUtils.isEmpty(bean.content)) {
                                bean.content = MarkupUtils.toHtml(bean.content);
                            }
                        }
                    } else {
                        // Older flat entries carry their own counters. viewnum is read as an int
                        // and turned into a string, and createtime is in milliseconds.
                        bean.id = obj.getString("id");
                        bean.replynum = obj.getString("replynum");
                        bean.viewnum = "" + obj.getInt("viewnum");
                        bean.createtime = formatRelativeTime(obj.getLong("createtime") / 1000, nowtime);
                        bean.nick = obj.getString("nick");
                    }
                    i++;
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
     * Both arguments are epoch seconds, and the gap is taken as an absolute value. Example: a gap
     * of 600 gives 600/60 = 10 with the minutes label, and 43200 gives 43200/3600 = 12 with the
     * hours label. Beyond a day, the same year gives "M-d HH:mm" and another year gives
     * "yy-MM-dd". If pubTime is 0, the result is "".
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
     * 0 gives an empty string. Any other value is turned into milliseconds and formatted with a
     * fresh SimpleDateFormat in the default time zone and locale.
     */
    @SuppressLint({"SimpleDateFormat"})
    private String formatTimestamp(long timestamp, String pattern) {
        if (0 == timestamp) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(new Date(1000 * timestamp));
    }

    /**
     * args[0] is nowPage and args[1] is refreshtime, so at least two are needed, and each is left
     * out when empty. The module and date fields come from addModuleParams.
     */
    public static List<BasicNameValuePair> buildHotParams(String... args) {
        List<BasicNameValuePair> list = new ArrayList();
        if (!TextUtils.isEmpty(args[0])) {
            list.add(new BasicNameValuePair("nowPage", args[0]));
        }
        if (!TextUtils.isEmpty(args[1])) {
            list.add(new BasicNameValuePair("refreshtime", args[1]));
        }
        addModuleParams(list);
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
        // Restarts at page "0" with no refreshtime. Clearing topUsers keeps an old user list out
        // of the new results until a users reply arrives.
        this.params = buildPagingParams("0", "");
        this.topUsers = null;
        // The question call gets only the module value, while the answer call gets the full paging
        // params converted by toMap.
        Map<String, String> map = new HashMap();
        map.put("module", PostUtil.getUbabyMode());
        Observable answerCall = KnowledgeService.getInstance().buildAnswerCall(toMap(this.params));
        // Responses go to ResponseAction and errors to ErrorAction, which reports them to the
        // callback. This path never sets loading.
        Observable.concat(KnowledgeService.getInstance().buildQuestionCall(map), answerCall).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ResponseAction(), new ErrorAction());
    }

    @Override
    public void refresh() {
        if (this.pageModel != null) {
            // Sends the model's current page number and the refreshtime most recently stored by
            // updatePaging. Without a model, the existing params are reused.
            this.params = buildPagingParams(this.pageModel.getCurrent_page_num() + "", this.pageModel.getMax_update_time());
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
     * Creates the page model when none exists. It stores the reply's refreshtime as
     * max_update_time unless that value is "0", which keeps the earlier value.
     */
    private void updatePaging(JSONObject json) throws JSONException {
        if (this.pageModel == null) {
            this.pageModel = new PageModel();
        }
        if (json.has("refreshtime") && json.getString("refreshtime") != null && !json.getString("refreshtime").equals("0")) {
            this.pageModel.setMax_update_time(json.getString("refreshtime"));
        }
    }

    private List<BasicNameValuePair> buildPagingParams(String... args) {
        List<BasicNameValuePair> list = new ArrayList();
        if (!TextUtils.isEmpty(args[0])) {
            list.add(new BasicNameValuePair("nowPage", args[0]));
        }
        if (!TextUtils.isEmpty(args[1])) {
            list.add(new BasicNameValuePair("refreshtime", args[1]));
        }
        addModuleParams(list);
        return list;
    }

    /**
     * Chooses module by the stored mode: "beiyun" gives 1, "huaiyun" gives 2 with a date from the
     * due date, and any other mode gives 3 with the baby's birth date. Dates are sent as epoch
     * milliseconds in the default time zone. A date that is missing or fails to parse leaves out
     * only the date pair.
     */
    private static void addModuleParams(List<BasicNameValuePair> list) {
        if (list != null) {
            String usertype = PrefsHelper.getString("ubaby_info_mode");
            if ("beiyun".equals(usertype)) {
                list.add(new BasicNameValuePair("module", "1"));
            } else if ("huaiyun".equals(usertype)) {
                list.add(new BasicNameValuePair("module", "2"));
                String yuchan = PrefsHelper.getString("info_yuchan");
                // The due date must parse as a positive number and must not be "19700101". An
                // unparsable value counts as 0 and skips the date.
                if (MiscUtils.parseLongOr(yuchan, 0) >= 1 && !"19700101".equals(yuchan)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    Date dt = null;
                    try {
                        dt = formatter.parse(yuchan);
                    } catch (ParseException ex) {
                    }
                    if (dt != null) {
                        // 280 days before the due date
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dt);
                        // This steps back 280 calendar days across month and year boundaries.
                        calendar.add(Calendar.DATE, -280);
                        Date startDate = calendar.getTime();
                        list.add(new BasicNameValuePair("date", "" + startDate.getTime()));
                    }
                }
            } else {
                list.add(new BasicNameValuePair("module", "3"));
                String birthday = PrefsHelper.getString("user_baby_birthday");
                if (!(TextUtils.isEmpty(birthday) || "0".equals(birthday) || "19700101".equals(birthday))) {
                    SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyyMMdd");
                    Date birthDate = null;
                    try {
                        birthDate = birthdayFormat.parse(birthday);
                    } catch (ParseException ex) {
                    }
                    if (birthDate != null) {
                        // The birth date is sent unchanged, as local midnight of the parsed
                        // yyyyMMdd day.
                        Calendar birthCalendar = Calendar.getInstance();
                        birthCalendar.setTime(birthDate);
                        Date date = birthCalendar.getTime();
                        list.add(new BasicNameValuePair("date", "" + date.getTime()));
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null or empty list. With duplicate names, the later pair overwrites the
     * earlier one.
     */
    private Map<String, String> toMap(List<BasicNameValuePair> params) {
        Map<String, String> map = null;
        if (params != null && params.size() > 0) {
            map = new HashMap();
            for (BasicNameValuePair basicNameValuePair : params) {
                map.put(basicNameValuePair.getName(), basicNameValuePair.getValue());
            }
        }
        return map;
    }

    /**
     * Builds chat-user entries from "list", which is required. It returns null when the list is
     * empty.
     */
    private ArrayList<ChatUserInfo> parseUsers(JSONObject json) throws JSONException {
        ArrayList<ChatUserInfo> list = new ArrayList();
        JSONArray jsonArray = json.getJSONArray("list");
        if (jsonArray == null || jsonArray.length() <= 0) {
            list = null;
        } else {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                ChatUserInfo userInfo = new ChatUserInfo();
                userInfo.userNick = obj.getString("nickName");
                userInfo.userAvatar = obj.getString("userImage");
                userInfo.userUid = obj.getString("uid");
                // isAuth is 1 whenever authInfo is non-empty. The shown label is authInfo when
                // isShowAuth is 1, and period otherwise, so both keys must be present.
                userInfo.isAuth = TextUtils.isEmpty(obj.getString("authInfo")) ? 0 : 1;
                if (1 == obj.optInt("isShowAuth")) {
                    userInfo.userLabel = obj.getString("authInfo");
                } else {
                    userInfo.userLabel = obj.getString("period");
                }
                // A missing flag gives role 0.
                userInfo.userRole = obj.optInt("flag");
                list.add(userInfo);
            }
        }
        return list;
    }
}
