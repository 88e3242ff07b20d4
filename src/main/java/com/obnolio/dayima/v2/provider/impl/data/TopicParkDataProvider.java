/*
 * Fetches hot-topic list pages from the server, converts each JSON entry into a TopicBean with
 * display-ready counts and relative times, and hands the results to an IResultCallBack with code
 * 1001 for success or 1004 for failure. Paging goes through onLoadMore, loadData and request on a
 * background thread using the async PeriodAPI call. Refresh goes through onRefresh, which merges
 * the hot-topic request with a recommended-user request. When the user response arrives first, its
 * list is inserted into the topic list. Every request carries extra module and date pairs built
 * from stored Settings values, and the shared pageModel keeps the last non-zero refreshtime for
 * the next page.
 */
package com.obnolio.dayima.v2.provider.impl.data;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.apinew.manager.TopicApiWrapManager;
import com.obnolio.dayima.v2.activity.topic.util.ForumUtil;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.forum.TopicUserList;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.impl.view.HotTopicParkViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.RecommondUserListViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;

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

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Data source for the hot-topic feed. The state field gates paging loads, and mTopicUserList
 * carries the user component between the two merged refresh responses.
 */
public class TopicParkDataProvider extends BaseDataProvider<TopicBean> {
    public static final int STATE_IDLE = 0;
    /**
     * State values are distinct bits, but the code only assigns IDLE and LOADING.
     */
    public static final int STATE_LOADING = 0b1;
    public static final int STATE_CANCEL = 0b10;
    /**
     * May be null. Every delivery site checks it before calling onResult.
     */
    protected IResultCallBack<List<ViewStateProvider>> resultcallback = null;

    // 备份正在执行的线程
    private Thread executeThread = null;
    // 任务状态
    private volatile int state = STATE_IDLE;
    /**
     * 用户列表
     */
    private TopicUserList mTopicUserList;

    /**
     * The params become the inherited currentParams that request() sends. Callers usually build
     * them with initParams.
     */
    public TopicParkDataProvider(List<BasicNameValuePair> params, IResultCallBack<List<ViewStateProvider>> resulcallback) {
        this.currentParams = params;
        this.resultcallback = resulcallback;
    }

    @Override
    public void loadData() {
        // Only one paging load may run at a time. A call made while state is not IDLE is dropped
        // rather than queued, and the state returns to IDLE only in the request callbacks.
        if (state != STATE_IDLE) {
            return;
        }
        state = STATE_LOADING;

        // Interrupting the previous thread only sets its interrupt flag. request() returns as soon
        // as apiAsync is queued, so the old thread has normally finished already.
        if (executeThread != null) {
            executeThread.interrupt();
        }
        executeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 开始获取数据
                request();
            }
        });
        executeThread.start();
    }

    @Override
    protected void request() {
        // The reply comes back through the callback, not the return value, so state stays LOADING
        // until onSuccess or onError runs.
        PeriodAPI.getInstance().apiAsync("topic@hottopic", "gethottopic", currentParams, new BasicNetWork.JsonCallBack() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                //设置更新时间
                parsePageModelJson(data);
                // IDLE is set before the list is parsed. If parseDetailJson throws, loadData can
                // still run again.
                state = STATE_IDLE;
                if (null != resultcallback) {
                    // Delivers null instead of an empty list when the server returned no items.
                    resultcallback.onResult(parseDetailJson(data), null, 1001);
                }
            }

            @Override
            public void onError(JSONObject data, ApiModel err) {
                //返回错误
                state = STATE_IDLE;
                if (null != resultcallback) {
                    resultcallback.onResult(null, null, 1004);
                }
            }
        });
    }

    /**
     * Builds one TopicBean per element of "list", all bound to HotTopicParkViewProvider. Returns
     * null, not an empty list, when "list" is missing or empty. Keys read with
     * getString/getInt/getLong are required, and a missing one throws JSONException for the whole
     * page.
     */
    private List<ViewStateProvider> parseDetailJson(JSONObject jsonData) throws JSONException {
        List<ViewStateProvider> beanList = new ArrayList<ViewStateProvider>();
        if (jsonData.has("list")) {
            long systemCurrentTimes = getCurrentTime();
            JSONArray subjectList = jsonData.getJSONArray("list");
            int countInt = subjectList.length();
            if (countInt > 0) {
                // Read only when the list has items, and copied into every bean that has
                // topicinfo.
                String timestamp = jsonData.getString("timestamp");
                for (int i = 0; i < countInt; i++) {
                    JSONObject subject = subjectList.getJSONObject(i);
                    TopicBean pojo = new TopicBean();

                    pojo.title = subject.getString("title");
                    pojo.content = subject.getString("content");
                    if (subject.has("piclist")) {
                        JSONArray picJsonArray = subject.getJSONArray("piclist");
                        if (picJsonArray != null && picJsonArray.length() > 0) {
                            for (int j = 0; j < picJsonArray.length(); j++) {
                                JSONObject pic = picJsonArray.getJSONObject(j);
                                PictureItem pictureItem = new PictureItem();
                                pictureItem.originalPic = pic.getString("pic_ori");
                                pictureItem.thumbnail = pic.getString("pic_thumb");
                                pojo.pictures.add(pictureItem);
                            }
                        }
                    }
                    //是否头部显示
                    if (1 == subject.getInt("adFlag")) {
                        // adFlag 1 marks an entry to show at the top. Any other value clears the
                        // flag.
                        pojo.isTop = true;
                    } else {
                        pojo.isTop = false;
                    }
                    //是否为外链广告
                    if (1 == subject.getInt("isad")) {
                        // isBan starts from the isad flag, but the topicinfo branch below may
                        // reset it.
                        pojo.isBan = true;
                    } else {
                        pojo.isBan = false;
                    }
                    pojo.linkurl = subject.getString("adLink");
                    pojo.viewProvider = HotTopicParkViewProvider.class;
                    // The bean is added before its remaining fields are filled in. The later
                    // assignments still show up because the list holds the same object.
                    beanList.add(pojo);
                    pojo.groupTitle2 = subject.getString("adId");
                    if (subject.has("topicinfo")) {
                        JSONObject tobject = subject.getJSONObject("topicinfo");

                        pojo.id = tobject.getString("topicid");
                        //如果是外链广告，则采用外链数据
                        if (pojo.isBan && Misc.parseInt(pojo.id, 0) < 1) {
                            pojo.nick = tobject.getString("nickName");
                        } else {
                            //如果是外链话题，则采用原话题数据
                            pojo.isBan = false;
                            pojo.replynum = tobject.getString("replynum");//发布数量变为回复数量
                            pojo.viewnum = tobject.getString("viewnum");//查看数量变为点击量

                            // createdate arrives in milliseconds and is divided by 1000 for the
                            // seconds-based conversion. dateline keeps the raw millisecond string.
                            pojo.createtime = timeFormatConversion(tobject.getLong("createdate") / 1000, systemCurrentTimes);
                            pojo.isessence = (tobject.getInt("isessence") == 1);
                            pojo.isevent = (tobject.getInt("isevent") == 1);
                            pojo.ismedical = (tobject.getInt("ismedical") == 1);
                            pojo.nick = tobject.getString("nickName");
                            if (tobject.has("topicTypeId")) {
                                pojo.topicCategoryId = tobject.getString("topicTypeId");
                            }
                            pojo.timestamp = timestamp;
                            pojo.dateline = tobject.getString("createdate");
                            if (tobject.has("is_on_whitelist")) {
                                // Any non-zero value means whitelisted. A missing key means not
                                // whitelisted.
                                pojo.isOnWhitelist = tobject.getInt("is_on_whitelist") != 0;
                            } else {
                                pojo.isOnWhitelist = false;
                            }
                            if (pojo.isOnWhitelist && !TextUtils.isEmpty(pojo.content)) {
                                // Only whitelisted authors get their non-empty content converted
                                // from BBCode.
                                pojo.content = BBCodeUtil.bbcode(pojo.content);
                            }
                        }

                    } else {
                        // Entries without topicinfo use the flat fields. In this branch viewnum is
                        // an int turned into a string.
                        pojo.id = subject.getString("id");
                        pojo.replynum = subject.getString("replynum");
                        pojo.viewnum = "" + subject.getInt("viewnum");

                        pojo.createtime = timeFormatConversion(subject.getLong("createtime") / 1000, systemCurrentTimes);
                        pojo.nick = subject.getString("nick");
                    }
                }
            }
        }
        // Callers test for null, so an empty page is reported as null.
        if (beanList.size() == 0) {
            beanList = null;
        }
        return beanList;
    }

    /**
     * 获得当前系统的时间 (以秒为单位)
     */
    private long getCurrentTime() {
        // Whole seconds since the epoch, truncated, to match the server times divided by 1000.
        Date curDate = new Date(System.currentTimeMillis());
        return curDate.getTime() / 1000;
    }

    /**
     * Both arguments are epoch seconds. The absolute difference picks the label: under 61 s gives
     * "刚刚"; 61–3600 s gives whole minutes, e.g. 150 → "2分钟前", 3600 → "60分钟前"; 3601–86399 s gives
     * whole hours, e.g. 7300 → "2小时前". At a day or more, a same-year time is shown as month-day
     * and clock time, and other years as a two-digit-year date.
     */
    private String timeFormatConversion(long needTime, long currentTime) {
        String pdate = "";
        long offset = Math.abs(currentTime - needTime);
        String needDate = getFriendlyDate(needTime, "yyyy-MM-dd");
        String currentDate = getFriendlyDate(currentTime, "yyyy-MM-dd");
        if (!TextUtils.isEmpty(needDate)) {
            // Keeps only the four-digit year, so the endsWith check below acts as a same-year
            // test.
            needDate = needDate.substring(0, 4);
        }
        if (!TextUtils.isEmpty(currentDate)) {
            currentDate = currentDate.substring(0, 4);
        }
        if (offset < 61) {
            pdate = "刚刚";
        } else if (offset < 60 * 60 + 1 && offset >= 61) {
            pdate = (offset / 60) + "分钟前";
        } else if (offset > 3600 && offset < 3600 * 24) {
            pdate = (offset / 3600) + "小时前";
        } else if (offset >= 3600 * 24 && needDate.endsWith(currentDate)) {
            pdate = getFriendlyDate(needTime, "M-d HH:mm");
        } else {
            pdate = getFriendlyDate(needTime, "yy-MM-dd");
        }
        return pdate;
    }


    @SuppressLint("SimpleDateFormat")
    private String getFriendlyDate(long time, String formatStr) {
        // 0 is treated as "no time" and gives an empty string instead of the epoch date.
        if (0 == time) {
            return "";
        }
        // Seconds are turned back into milliseconds. The formatter uses the device's default time
        // zone and locale.
        Date date = new Date(time * 1000);
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(date);
    }

    /**
     * Needs at least two arguments, page number then refreshtime. An empty value leaves its pair
     * out. An array shorter than two throws ArrayIndexOutOfBoundsException.
     */
    public static List<BasicNameValuePair> initParams(String... param) {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(param[0])) {
            list.add(new BasicNameValuePair("nowPage", param[0]));
        }
        if (!TextUtils.isEmpty(param[1])) {
            list.add(new BasicNameValuePair("refreshtime", param[1]));
        }
        setExPairParams(list);
        return list;
    }

    /**
     * Left empty: the params are built by initParams and createParams instead.
     */
    @Override
    public void initValuePairs(List<BasicNameValuePair> list) {

    }

    @Override
    public void updateValuePairs(List<BasicNameValuePair> list) {

    }

    @Override
    public void onRefresh() {
        // Restarts at page "0" with no refreshtime and drops the previous user component so stale
        // users are not reused.
        currentParams = createParams("0", "");
        mTopicUserList = null;
        HashMap<String, String> params = new HashMap<>();
        // The user-list request is keyed by ForumUtil's user status, separate from the module pair
        // in the topic params.
        params.put("module", ForumUtil.getUserStatus());
        Observable<String> topicStr = TopicApiWrapManager.getInstance().getHotTopicService(getRealParams(currentParams));
        Observable<String> concernedStr = TopicApiWrapManager.getInstance().getConcernedService(params);
        // merge emits each response as it arrives, and both are handled on the main thread. A
        // response is treated as topic data if it has "refreshtime" and as the user list
        // otherwise. The user component is only added when the user response arrives before the
        // topic response, since mTopicUserList was cleared above.
        Observable.merge(concernedStr, topicStr)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("refreshtime")) {
                                try {
                                    parsePageModelJson(jsonObject);
                                    // Refresh never sets LOADING itself. Resetting to IDLE here
                                    // lets a later loadMore go ahead.
                                    state = STATE_IDLE;
                                    if (null != resultcallback) {
                                        //原始topic数据
                                        List<ViewStateProvider> resultList = parseDetailJson(jsonObject);
                                        //如果用户列表为null,默认表示和服务器通信失败,此时不能构建用户组件,以避免用户组件的出现
                                        if (mTopicUserList != null && mTopicUserList.userList != null) {
                                            if (resultList != null) {
                                                //默认数据长度小于11位,将用户组件置于最后
                                                if (resultList.size() < 11) {
                                                    resultList.add(mTopicUserList);
                                                } else {
                                                    //否则放在index=10处
                                                    resultList.add(10, mTopicUserList);
                                                }
                                            } else {
                                                //服务器返回空数据,添加用户组件
                                                resultList = new ArrayList<>();
                                                resultList.add(mTopicUserList);
                                            }
                                        }
                                        resultcallback.onResult(resultList, null, 1001);
                                    }
                                } catch (JSONException e) {
                                    // Parse errors are only logged and no result is sent, so the
                                    // caller gets no callback for that response.
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Returns null for an empty list, which leaves mTopicUserList
                                    // null and hides the component.
                                    ArrayList<ChatUserInfo> ulist = parseUserList(jsonObject);
                                    if (ulist != null) {
                                        mTopicUserList = new TopicUserList();
                                        mTopicUserList.userList = ulist;
                                        mTopicUserList.viewProvider = RecommondUserListViewProvider.class;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Action1<Throwable>() {
                    // Errors from either request end here and are reported as a failure.
                    @Override
                    public void call(Throwable throwable) {
                        // An error in either merged request ends the whole stream, so a partial
                        // result is not delivered.
                        state = STATE_IDLE;
                        if (null != resultcallback) {
                            resultcallback.onResult(null, null, 1004);
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Copies the field so the null check and the reads use the same object. If there is no
        // pageModel, the previous params are sent again.
        PageModel tPageModel = pageModel;
        if (tPageModel != null) {
            // The page number and max update time come from pageModel. parsePageModelJson only
            // stores refreshtime, so the page number must be kept up to date by setPageModel or
            // inherited code.
            currentParams = createParams("" + tPageModel.getCurrent_page_num(), tPageModel.getMax_update_time());
        }
        loadData();
    }

    public void setPageModel(PageModel mPageModel) {
        this.pageModel = mPageModel;
    }

    public PageModel getPageModel() {
        return this.pageModel;
    }

    private void parsePageModelJson(JSONObject jsondata) throws JSONException {
        // Created lazily so the first response can store its refreshtime.
        if (pageModel == null) {
            pageModel = new PageModel();
        }

        if (jsondata.has("refreshtime")) {
            // A refreshtime of "0" is ignored, so the last real value stays for the next page
            // request.
            if (jsondata.getString("refreshtime") != null && !jsondata.getString("refreshtime").equals("0")) {
                pageModel.setMax_update_time(jsondata.getString("refreshtime"));
            }
        }
    }

    /**
     * Same pair rules as initParams, as an instance helper for refresh and load-more.
     */
    private List<BasicNameValuePair> createParams(String... param) {
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(param[0])) {
            list.add(new BasicNameValuePair("nowPage", param[0]));
        }
        if (!TextUtils.isEmpty(param[1])) {
            list.add(new BasicNameValuePair("refreshtime", param[1]));
        }
        setExPairParams(list);
        return list;
    }

    /**
     * 添加附加的扩展参数
     */
    private static void setExPairParams(List<BasicNameValuePair> list) {
        if (list != null) {

            // Adds exactly one module pair from the stored mode, plus a "date" pair in epoch
            // milliseconds when the related stored date is valid. A missing or unparsable date
            // only drops the date pair.
            String module = Settings.get("ubaby_info_mode");
            if ("beiyun".equals(module)) {
                //如果有备孕的话，module就是1
                list.add(new BasicNameValuePair("module", "1"));
            } else if ("huaiyun".equals(module)) {
                //如果只选了怀孕的话,module就是2
                list.add(new BasicNameValuePair("module", "2"));
                //类型:Long
                String yuchan = Settings.get("info_yuchan");
                // The due date must parse as a positive number and must not equal the string
                // "19700101" before it is sent.
                if (Misc.parseLong(yuchan, 0l) >= 1 && !"19700101".equals(yuchan)) {
                    // 加入日期
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    Date date = null;
                    try {
                        date = formatter.parse(yuchan);
                    } catch (ParseException e) {
                    }
                    if (date != null) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        // Going back 280 days from the stored yyyyMMdd due date gives the start
                        // date sent to the server.
                        c.add(Calendar.DATE, -280);// 预产期前推280天
                        date = c.getTime();
                        list.add(new BasicNameValuePair("date", "" + date.getTime()));
                    }
                }
            } else {
                //默认情况
                list.add(new BasicNameValuePair("module", "3"));
                //类型:String
                String babyBirthStmp = Settings.get("user_baby_birthday");
                // Empty, "0" and "19700101" birthdays are skipped. Otherwise the parsed date is
                // sent unchanged, since the Calendar round-trip adds no offset.
                if (!TextUtils.isEmpty(babyBirthStmp) && !"0".equals(babyBirthStmp) && !"19700101".equals(babyBirthStmp)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    Date date = null;
                    try {
                        date = formatter.parse(babyBirthStmp);
                    } catch (ParseException e) {
                    }
                    if (date != null) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        date = c.getTime();
                        list.add(new BasicNameValuePair("date", "" + date.getTime()));
                    }
                }

            }
        }

    }

    /**
     * 将参数列表转化成Map
     */
    private Map<String, String> getRealParams(List<BasicNameValuePair> param) {
        // Returns null, not an empty map, for a null or empty list. A repeated name keeps its last
        // value.
        Map<String, String> params = null;
        if (param != null && param.size() > 0) {
            params = new HashMap<>();
            for (BasicNameValuePair value : param) {
                params.put(value.getName(), value.getValue());
            }
        }
        return params;
    }

    /**
     * 解析服务器返回的数据 ---用户组件
     *
     * @throws JSONException
     */
    private ArrayList<ChatUserInfo> parseUserList(JSONObject jsonData) throws JSONException {

        ArrayList<ChatUserInfo> userList = new ArrayList<>();

        // "list" is required and throws when absent, which is caught in onRefresh. An empty array
        // makes this return null.
        JSONArray list = jsonData.getJSONArray("list");
        if (list != null && list.length() > 0) {
            int size = list.length();
            for (int i = 0; i < size; i++) {
                JSONObject subject = list.getJSONObject(i);

                ChatUserInfo userInfo = new ChatUserInfo();
                userInfo.userNick = subject.getString("nickName");
                userInfo.userAvatar = subject.getString("userImage");
                userInfo.userUid = subject.getString("uid");
                // isAuth is 1 when authInfo is non-empty and 0 otherwise, whatever isShowAuth
                // says.
                userInfo.isAuth = TextUtils.isEmpty(subject.getString("authInfo")) ? 0 : 1;
                // optInt returns 0 for a missing key, so users without isShowAuth get the period
                // label.
                if (1 == subject.optInt("isShowAuth")) {
                    //用户是医生时,设置为认证信息
                    userInfo.userLabel = subject.getString("authInfo");
                } else {
                    //普通用户显示状态信息,未设置时为""
                    userInfo.userLabel = subject.getString("period");
                }
                // A missing flag gives role 0.
                userInfo.userRole = subject.optInt("flag");
                userList.add(userInfo);
            }
        } else {
            userList = null;
        }
        return userList;
    }
}
