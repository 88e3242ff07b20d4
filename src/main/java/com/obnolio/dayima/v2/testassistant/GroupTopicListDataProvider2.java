/*
 * Fetches one page of group discussion topics from the "topic@topic"/"groupTopic" API and turns
 * the JSON into TopicBean rows for a list view. The constructors copy group, type, lastid and page
 * size out of the request pairs. onRefresh and onLoadMore rebuild those pairs and call loadData,
 * which starts a worker thread only while state is idle. On success the page model's last id is
 * recorded, state returns to idle and the parsed rows go to the callback with code 1001; on error
 * the error JSON goes with code 1004. The lastid read from each response is the cursor that the
 * next onLoadMore sends.
 */
package com.obnolio.dayima.v2.testassistant;

import android.text.TextUtils;
import android.util.Log;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseDataProvider;
import com.obnolio.dayima.v2.provider.IResultCallBack;
import com.obnolio.dayima.v2.provider.impl.view.GroupListTopicParkViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.RoofTopicViewProvider;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTopicListDataProvider2 extends BaseDataProvider<TopicBean> {

    /**
     * Load states: IDLE lets loadData start a request, LOADING makes loadData a no-op until the
     * success or error callback sets IDLE again.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_CANCEL = 2;

    public GroupTopicListDataProvider2(List<BasicNameValuePair> pairs,
            IResultCallBack<List<ViewStateProvider>> resultcallback) {
        // currentParams is the inherited field that request sends; the same pairs also seed
        // groupId, typeId, lastid and pageSize so refreshes can rebuild them.
        currentParams = pairs;
        this.resultcallback = resultcallback;
        setPairParams(pairs);
    }

    public GroupTopicListDataProvider2(List<BasicNameValuePair> pairs,
            IResultCallBack<List<ViewStateProvider>> resultcallback, String categoryId) {
        currentParams = pairs;
        this.resultcallback = resultcallback;
        // Runs after categoryId is assigned, so a topic_type_id pair in the list overrides the
        // categoryId argument.
        this.categoryId = categoryId;
        setPairParams(pairs);
    }

    /**
     * Matches pairs by name and ignores other names. A topic_type_id pair also sets categoryId: an
     * empty value gives "0", the value for which parseDetailJson copies each row's topicTypeId,
     * while "12" gives categoryId "12".
     */
    private void setPairParams(List<BasicNameValuePair> pairs) {
        for (int i = 0; i < pairs.size(); i++) {
            BasicNameValuePair pair = pairs.get(i);
            if ("topic_group_id".equals(pair.getName())) {
                groupId = pair.getValue();
            } else if ("topic_type_id".equals(pair.getName())) {
                typeId = pair.getValue();
                if (TextUtils.isEmpty(typeId)) {
                    categoryId = "0";
                } else {
                    categoryId = typeId;
                }
            } else if ("lastid".equals(pair.getName())) {
                lastid = pair.getValue();
            } else if ("pageSize".equals(pair.getName())) {
                pageSize = pair.getValue();
            }
        }
    }

    /**
     * May be null; both API callbacks check it before calling.
     */
    protected IResultCallBack<List<ViewStateProvider>> resultcallback = null;

    /**
     * The most recent worker started by loadData; only kept so the next load can interrupt it.
     */
    private Thread executeThread = null;

    /**
     * Volatile because the API callback resets it, and loadData reads it on whichever thread calls
     * next.
     */
    private volatile int state = STATE_IDLE;

    /**
     * "0" by default; parseDetailJson copies topicTypeId onto list rows only while this is "0".
     */
    private String categoryId = "0";

    @Override
    public void loadData() {
        // A call made during a load is dropped, not queued, so a refresh issued while a load-more
        // is running does nothing.
        if (state == STATE_IDLE) {
            state = STATE_LOADING;
            // Interrupts the earlier worker before its reference is replaced.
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

    private String groupId;
    private String typeId;
    private String lastid;
    private String pageSize;

    @Override
    protected void request() {
        // Taken before the async call so the log below can split total time into request time and
        // parse time.
        final long startTime = System.currentTimeMillis();
        PeriodAPI.getInstance().apiAsync("topic@topic", "groupTopic",
                currentParams, new BasicNetWork.JsonCallBack() {
                    @Override
                    public void onSuccess(JSONObject json)
                            throws JSONException, SecurityException,
                            IllegalArgumentException, NoSuchMethodException,
                            InstantiationException, IllegalAccessException,
                            InvocationTargetException {
                        final long responseTime = System.currentTimeMillis();
                        // Runs before the state reset and callback so pageModel exists, holding
                        // the new last id, by the time a listener reacts and calls onLoadMore.
                        parsePageModelJson(json);
                        final long parsedTime = System.currentTimeMillis();
                        Log.e("tag_times", "请求时间:" + (responseTime - startTime)
                                + "  数据解析时间:" + (parsedTime - responseTime));

                        // Reset before the callback so that a listener calling onRefresh or
                        // onLoadMore from inside onResult is not ignored.
                        state = STATE_IDLE;
                        if (null != resultcallback) {
                            // The list may be null when no rows survive parsing; a JSONException
                            // from parsing leaves onSuccess after state is already idle.
                            resultcallback.onResult(parseDetailJson(json), null,
                                    1001);
                        }
                    }

                    @Override
                    public void onError(JSONObject errJson, ApiModel err) {
                        state = STATE_IDLE;
                        if (null != resultcallback) {
                            resultcallback.onResult(null, errJson, 1004);
                        }
                    }
                });
    }

    /**
     * Pinned rows from the optional toplist come first, then the entries of list. Also moves the
     * lastid field to the response's cursor and stamps each list row with the response timestamp.
     * A missing lastid, timestamp or list throws JSONException.
     */
    private List<ViewStateProvider> parseDetailJson(JSONObject totalJson)
            throws JSONException {
        List<ViewStateProvider> resultList = new ArrayList<ViewStateProvider>();

        lastid = totalJson.getString("lastid");
        String timestamp = totalJson.getString("timestamp");

        if (totalJson.has("toplist")) {
            JSONArray topData = totalJson.getJSONArray("toplist");
            int tlen = topData.length();
            if (tlen > 0) {
                for (int index = 0; index < tlen; index++) {
                    JSONObject tobject = topData.getJSONObject(index);
                    TopicBean topic = new TopicBean();

                    topic.id = tobject.getString("id");
                    topic.nick = tobject.getString("nickName");
                    topic.title = tobject.getString("title");
                    topic.isessence = tobject.getInt("isessence") == 1;
                    topic.isevent = tobject.getInt("isevent") == 1;
                    topic.ismedical = tobject.getInt("ismedical") == 1;
                    topic.viewProvider = RoofTopicViewProvider.class;
                    if (tobject.has("topicTypeId")) {
                        topic.topicCategoryId = tobject
                                .getString("topicTypeId");
                    }

                    // The first pinned row gets isTop and the last gets isGroup; with a single
                    // pinned row both flags land on that row.
                    if (index == 0) {
                        topic.isTop = true;
                    } else {
                        topic.isTop = false;
                    }
                    if (tlen - 1 == index) {
                        topic.isGroup = true;
                    }
                    resultList.add(topic);
                }
            }
        }

        JSONArray data = totalJson.getJSONArray("list");
        int len = data.length();
        if (len > 0) {
            for (int index = 0; index < len; index++) {
                JSONObject tobject = data.getJSONObject(index);

                // Rows with a non-zero is_ban are left out.
                if (tobject.has("is_ban")
                        && ((tobject.getInt("is_ban") == 0 ? false : true))) {
                    continue;
                }

                TopicBean topic = new TopicBean();
                // getJSONArray throws when piclist is absent, so every list entry must carry the
                // array, even if empty.
                JSONArray picJsonArray = tobject.getJSONArray("piclist");
                if (picJsonArray != null && picJsonArray.length() > 0) {
                    for (int i = 0; i < picJsonArray.length(); i++) {
                        JSONObject pic = picJsonArray.getJSONObject(i);
                        PictureItem pictureItem = new PictureItem();
                        pictureItem.originalPic = pic.getString("ori_pic");
                        pictureItem.thumbnail = pic.getString("path");
                        topic.pictures.add(pictureItem);
                    }
                }
                topic.id = tobject.getString("id");
                topic.title = tobject.getString("title");
                topic.nick = tobject.getString("nickName");
                topic.lastreply = tobject.getString("lastAnswerTime");
                topic.settop = tobject.getString("isalltop");
                // createDate arrives in milliseconds and is stored as a seconds string:
                // 1500000000123 becomes "1500000000".
                topic.createtime = tobject.getLong("createDate") / 1000 + "";
                topic.content = tobject.getString("content");
                // Without the field, isOnWhitelist keeps TopicBean's default; only whitelisted
                // rows get their content run through BBCodeUtil.bbcode.
                if (tobject.has("is_on_whitelist")) {
                    topic.isOnWhitelist = tobject.getInt("is_on_whitelist") == 0 ? false
                            : true;
                }
                if (topic.isOnWhitelist) {
                    topic.content = BBCodeUtil.bbcode(topic.content);
                }
                topic.dateline = tobject.getString("dateline");
                topic.timestamp = timestamp;

                topic.isessence = tobject.getInt("isessence") == 1;
                topic.isevent = tobject.getInt("isevent") == 1;
                topic.ismedical = tobject.getInt("ismedical") == 1;
                topic.viewProvider = GroupListTopicParkViewProvider.class;

                topic.isGroup = true;
                // With a concrete category selected the rows keep no per-row category; only the
                // "0" case copies topicTypeId.
                if ("0".equals(categoryId)) {
                    if (tobject.has("topicTypeId")) {
                        topic.topicCategoryId = tobject
                                .getString("topicTypeId");
                    }
                }
                resultList.add(topic);
            }
        }

        // An empty page is reported as null rather than an empty list, so callers must null-check
        // on success too.
        if (resultList.size() < 1) {
            resultList = null;
        }
        return resultList;
    }

    /**
     * Needs at least four arguments in the order group, type, lastid, pageSize; fewer throws
     * ArrayIndexOutOfBoundsException. Null or empty values are left out: ("5", "", null, "20")
     * yields only topic_group_id=5 and pageSize=20.
     */
    public static List<BasicNameValuePair> initParams(String... strings) {
        List<BasicNameValuePair> vps = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(strings[0])) {
            vps.add(new BasicNameValuePair("topic_group_id", strings[0]));
        }
        if (!TextUtils.isEmpty(strings[1])) {
            vps.add(new BasicNameValuePair("topic_type_id", strings[1]));
        }
        if (!TextUtils.isEmpty(strings[2])) {
            vps.add(new BasicNameValuePair("lastid", strings[2]));
        }
        if (!TextUtils.isEmpty(strings[3])) {
            vps.add(new BasicNameValuePair("pageSize", strings[3]));
        }
        return vps;
    }

    /**
     * Pairs come from the constructor, updateValuePairs, onRefresh and onLoadMore, so this
     * override does nothing.
     */
    @Override
    public void initValuePairs(List<BasicNameValuePair> vps) {
    }

    @Override
    public void updateValuePairs(List<BasicNameValuePair> params) {
        // A null list is ignored and the previous parameters stay in use.
        if (null != params) {
            this.currentParams = params;
        }
    }

    @Override
    public void onRefresh() {
        // Sends the fixed lastid "-1" in place of the stored cursor while keeping group, type and
        // page size.
        this.currentParams = createParams(groupId, typeId, "-1", pageSize);
        loadData();
    }

    @Override
    public void onLoadMore() {
        // Before any successful load (and with no model set) there is no pageModel, so the current
        // parameters are resent unchanged.
        if (null != this.pageModel) {
            this.currentParams = createParams(groupId, typeId, lastid, pageSize);
        }
        loadData();
    }

    /**
     * Builds the same pairs as initParams, with the same four-argument order and the same skipping
     * of empty values.
     */
    private List<BasicNameValuePair> createParams(String... strings) {
        List<BasicNameValuePair> vps = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(strings[0])) {
            vps.add(new BasicNameValuePair("topic_group_id", strings[0]));
        }
        if (!TextUtils.isEmpty(strings[1])) {
            vps.add(new BasicNameValuePair("topic_type_id", strings[1]));
        }
        if (!TextUtils.isEmpty(strings[2])) {
            vps.add(new BasicNameValuePair("lastid", strings[2]));
        }
        if (!TextUtils.isEmpty(strings[3])) {
            vps.add(new BasicNameValuePair("pageSize", strings[3]));
        }
        return vps;
    }

    /**
     * A non-null model also replaces categoryId with its tmp_last_id, which decides whether
     * parseDetailJson copies topicTypeId.
     */
    public void setPageModel(PageModel mPageModel) {
        this.pageModel = mPageModel;
        if (null != this.pageModel) {
            categoryId = this.pageModel.getTmp_last_id();
        }
    }

    public PageModel getPageModel() {
        return pageModel;
    }

    /**
     * Creates the model on first use, then records lastid as min_last_id unless it is absent or
     * "0", so a "0" cursor keeps the previous value.
     */
    private void parsePageModelJson(JSONObject totalJson) throws JSONException {
        if (null == pageModel) {
            pageModel = new PageModel();
        }
        if (totalJson.has("lastid")
                && totalJson.getString("lastid") != null
                && !totalJson.getString("lastid").equals("0")) {
            pageModel.setMin_last_id(totalJson.getString("lastid"));
        }
    }

    /**
     * Callback for removing the list row at a given index.
     */
    public static interface RemoveListener {
        public void removeItem(int index);
    }
}
