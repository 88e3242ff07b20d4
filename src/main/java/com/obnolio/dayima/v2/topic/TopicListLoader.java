/*
 * Loads pages of forum topics for a group and sub-type through the "groupTopic" API on a
 * background thread. It turns the JSON into TopicBean items: optional pinned "toplist" entries
 * first, then ordinary "list" entries. The result goes to viewStateCallback with code 1001, or
 * null data with code 1004 on error. loadState lets only one request run at a time. reset rebuilds
 * parameters without lastid to fetch the newest page. refresh continues from the lastid of the
 * previous response, and pageModel records the smallest non-zero lastid.
 */
package com.obnolio.dayima.v2.topic;

import android.text.TextUtils;
import android.util.Log;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PageModel;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemProvider2;
import com.obnolio.dayima.v2.provider.impl.view.TopicItemViewProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.markup.MarkupUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicListLoader extends BaseProvider<TopicBean> {
    /**
     * These four values are taken from the constructor parameters by parseParams. reset and
     * refresh use them to rebuild the request parameters.
     */
    private String groupId; // 话题分组id
    private String typeId; // 话题分组下的子分类id
    private String lastId; // 最后id
    private String pageSize; // 每页最大数量

    /**
     * Parameters are parsed at once so the loader knows its group, type, lastid and page size
     * before the first execute. params and pageModel are inherited from BaseProvider.
     */
    public TopicListLoader(List<BasicNameValuePair> param, ResultCallback<List<ViewStateProvider>> callback) {
        super();
        this.params = param;
        this.viewStateCallback = callback;
        parseParams(params);
    }

    protected ResultCallback<List<ViewStateProvider>> viewStateCallback = null;
    private Thread loadThread = null;
    /**
     * 0 means idle and 1 means a request is in flight. The field is volatile because the network
     * callback thread resets it and other threads read it.
     */
    private volatile int loadState = 0;
    /**
     * "0" means all sub-types. Only in that case are list entries given their own topicCategoryId.
     */
    private String currentTypeId = "0";

    /**
     * 解析参数
     *
     * @param list
     */
    private void parseParams(List<BasicNameValuePair> list) {
        // Keys are matched exactly, and unknown keys are ignored. If a key appears twice, the
        // later value wins. An empty topic_type_id resets currentTypeId to "0".
        for (int i = 0; i < list.size(); i++) {
            BasicNameValuePair kv = list.get(i);
            if ("topic_group_id".equals(kv.getName())) {
                groupId = kv.getValue();
            } else if ("topic_type_id".equals(kv.getName())) {
                typeId = kv.getValue();
                if (TextUtils.isEmpty(typeId)) {
                    currentTypeId = "0";
                } else {
                    currentTypeId = typeId;
                }
            } else if ("lastid".equals(kv.getName())) {
                lastId = kv.getValue();
            } else if ("pageSize".equals(kv.getName())) {
                pageSize = kv.getValue();
            }
        }
    }

    /**
     * 异步请求数据
     */
    @Override
    public void execute() {
        // Calls made while a request is in flight do nothing. Only onSuccess or onError set
        // loadState back to 0, so until one of them runs, further execute, reset and refresh calls
        // send nothing.
        if (loadState == 0) {
            loadState = 1;
            // Any earlier worker thread is interrupted before it is replaced.
            if (loadThread != null) {
                loadThread.interrupt();
            }
            loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    runTask();
                }
            });
            loadThread.start();
        }
    }

    /**
     * 执行请求
     */
    @Override
    protected void runTask() {
        final long startTime = System.currentTimeMillis();
        ApiClient.getInstance().requestAsync("", "groupTopic", params, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject jsonObj) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                long responseTime = System.currentTimeMillis();
                // The page info is stored before the topics are parsed, so pageModel already holds
                // the new min lastid when the callback runs.
                applyPageInfo(jsonObj);
                long parsedTime = System.currentTimeMillis();
                Log.e("tag_times", "" + (responseTime - startTime) + "  数据解析时间:" + (parsedTime - responseTime));
                // Going idle before the callback lets it call refresh or reset straight away. If
                // parseTopics throws, the callback is skipped, but the loader is already idle.
                loadState = 0;
                if (viewStateCallback != null) {
                    // The list may be null when the response held no usable topics.
                    viewStateCallback.onResult(parseTopics(jsonObj), null, 1001);
                }
            }

            @Override
            public void onError(JSONObject param, ErrorInfo error) {
                loadState = 0;
                if (viewStateCallback != null) {
                    // On error the callback gets no data, only the error JSON and code 1004.
                    viewStateCallback.onResult(null, param, 1004);
                }
            }
        });
    }

    /**
     * 数据集合
     *
     * @param jsonObj
     * @return
     */
    private List<ViewStateProvider> parseTopics(JSONObject jsonObj) throws JSONException {
        List<ViewStateProvider> list = new ArrayList<ViewStateProvider>();
        // lastid and timestamp are required, and getString throws JSONException if either is
        // missing. Storing lastid here is what lets refresh continue from this page.
        lastId = jsonObj.getString("lastid");
        String timestamp = jsonObj.getString("timestamp");
        // The pinned list is optional, and its entries use TopicItemViewProvider.
        if (jsonObj.has("toplist")) {
            JSONArray jArr = jsonObj.getJSONArray("toplist");
            int len = jArr.length();
            if (len > 0) {
                for (int k = 0; k < len; k++) {
                    JSONObject jobj = jArr.getJSONObject(k);
                    TopicBean topic = new TopicBean();
                    topic.id = jobj.getString("");
                    topic.nick = jobj.getString("nickName");
                    topic.title = jobj.getString("title");
                    topic.isessence = (jobj.getInt("isessence") == 1);
                    topic.isevent = (jobj.getInt("isevent") == 1);
                    topic.ismedical = (jobj.getInt("ismedical") == 1);
                    topic.viewProvider = TopicItemViewProvider.class;
                    if (jobj.has("topicTypeId")) {
                        topic.topicCategoryId = jobj.getString("topicTypeId");
                    }
                    // The first pinned entry is marked isTop and the last is marked isGroup. With
                    // three pinned entries, k=0 is isTop and k=2 is isGroup. With only one, both
                    // flags are set on it.
                    if (k == 0) {
                        topic.isTop = true;
                    } else {
                        topic.isTop = false;
                    }
                    if (len - 1 == k) {
                        topic.isGroup = true;
                    }
                    list.add(topic);
                }
            }
        }
        // The main "list" array is required.
        JSONArray jarr = jsonObj.getJSONArray("list");
        int len = jarr.length();
        if (len > 0) {
            for (int k = 0; k < len; k++) {
                JSONObject jobj = jarr.getJSONObject(k);
                boolean hasAcceptation = false;
                // Entries with a non-zero value under this flag key are left out entirely. If the
                // key is absent, the entry is kept.
                if (jobj.has("")) {
                    hasAcceptation = (jobj.getInt("") != 0);
                }

                if (hasAcceptation == false) {
                    TopicBean topic = new TopicBean();
                    // Each entry must have a piclist array. Each picture keeps its original
                    // address and its thumbnail "path".
                    JSONArray array = jobj.getJSONArray("piclist");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            PictureItem pic = new PictureItem();
                            pic.originalPic = obj.getString("");
                            pic.thumbnail = obj.getString("path");
                            topic.pictures.add(pic);
                        }
                    }
                    topic.id = jobj.getString("");
                    topic.title = jobj.getString("title");
                    topic.nick = jobj.getString("nickName");
                    topic.lastreply = jobj.getString("lastAnswerTime");
                    topic.settop = jobj.getString("isalltop");
                    // createDate is in milliseconds and is cut to whole seconds by integer
                    // division, so 5999 becomes "5".
                    topic.createtime = "" + jobj.getLong("createDate") / 1000;
                    topic.content = jobj.getString("content");

                    // Only whitelisted entries have their content converted from markup to HTML.
                    // All other content stays as it came.
                    if (jobj.has("is_on_whitelist")) {
                        topic.isOnWhitelist = jobj.getInt("is_on_whitelist") != 0;
                    }
                    if (topic.isOnWhitelist) {
                        topic.content = MarkupUtils.toHtml(topic.content);
                    }
                    // 解析topic下的时间
                    topic.dateline = jobj.getString("dateline");
                    // Every entry gets the timestamp of the whole response, not one of its own.
                    topic.timestamp = timestamp;

                    topic.isessence = (jobj.getInt("isessence") == 1);
                    topic.isevent = (jobj.getInt("isevent") == 1);
                    topic.ismedical = (jobj.getInt("ismedical") == 1);
                    topic.viewProvider = TopicItemProvider2.class;
                    topic.isGroup = true;
                    // Per-entry categories are copied only when viewing all sub-types.
                    if ("0".equals(currentTypeId)) {
                        if (jobj.has("topicTypeId")) {
                            topic.topicCategoryId = jobj.getString("topicTypeId");
                        }

                    }
                    list.add(topic);
                }
            }
        }
        // An empty result becomes null, so the callback never receives an empty list.
        return list.size() < 1 ? null : list;
    }

    @Override
    public void setParams(List<BasicNameValuePair> params) {
    }

    /**
     * The list is replaced only when it is non-null. It is not parsed again, so groupId, typeId,
     * lastId and pageSize keep their old values for later reset and refresh calls.
     */
    @Override
    public void updateParams(List<BasicNameValuePair> param) {
        if (param != null) {
            this.params = param;
        }
    }

    /**
     * 重置数据，取最新数据
     */
    @Override
    public void reset() {
        // An empty lastid is left out by buildParams, so the request fetches the newest page. It
        // still uses the stored group, type and page size.
        params = buildParams(groupId, typeId, "", pageSize);
        execute();
    }

    /**
     * 按lastid继续加载数据
     */
    @Override
    public void refresh() {
        // lastid is used only once pageModel exists, either from setPageModel or from a first
        // successful response. Before that, the current params are sent unchanged.
        if (this.pageModel != null) {
            params = buildParams(groupId, typeId, lastId, pageSize);
        }
        execute();
    }

    /**
     * 创建参数
     *
     * @param str
     * @return
     */
    private List<BasicNameValuePair> buildParams(String... str) {
        // Arguments are positional: group, type, lastid, pageSize. At least four are required.
        // Null or empty values are left out of the list, so the server never sees an empty key.
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        if (!TextUtils.isEmpty(str[0])) {
            list.add(new BasicNameValuePair("topic_group_id", str[0]));
        }
        if (!TextUtils.isEmpty(str[1])) {
            list.add(new BasicNameValuePair("topic_type_id", str[1]));
        }
        if (!TextUtils.isEmpty(str[2])) {
            list.add(new BasicNameValuePair("lastid", str[2]));
        }
        if (!TextUtils.isEmpty(str[3])) {
            list.add(new BasicNameValuePair("pageSize", str[3]));
        }
        return list;
    }

    public void setPageModel(PageModel obj) {
        this.pageModel = obj;
        if (this.pageModel != null) {
            // currentTypeId is replaced by the model's getTmp_last_id value. That value then
            // decides whether list entries get topicCategoryId.
            currentTypeId = pageModel.getTmp_last_id();
        }
    }

    public PageModel getPageModel() {
        return pageModel;
    }

    /**
     * 记录分页的最小lastid
     *
     * @param jn
     * @throws JSONException
     */
    private void applyPageInfo(JSONObject jn) throws JSONException {
        // The model is created on the first response if none was set. min_last_id changes only
        // when the response has a lastid other than "0", so a "0" leaves the earlier value in
        // place.
        if (pageModel == null) {
            pageModel = new PageModel();
        }
        if (jn.has("lastid")) {
            String last_id = jn.getString("lastid");
            if (last_id != null && !jn.getString("lastid").equals("0")) {
                pageModel.setMin_last_id(last_id);
            }
        }
    }
}
