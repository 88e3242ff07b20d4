/*
 * Fetches one page of topics from a server service and method and turns the JSON reply into
 * TopicBean objects. execute starts a new thread for runTask, which sends the request with the
 * parameters from setTopicParams. Its callback clears the shared topics list and parses the reply
 * by pageType: 1 with parseTopicsWithLastId, 2 with parseTopicsWithPictures. Both parsers fill and
 * return that same topics field, so the list a caller receives is cleared and refilled by the next
 * successful reply.
 */
package com.obnolio.ubaby.knowledge.views;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of topics. Success reaches topicsCallback with code 1001, failure with the error JSON
 * and code 1004.
 */
public class TopicListLoader extends BaseProvider<List<TopicBean>> {

    /**
     * Holds the thread of the latest execute call; each call creates and starts a new one.
     */
    Thread worker = null;
    ResultCallback<List<TopicBean>> topicsCallback;
    String service;
    String method;
    List<BasicNameValuePair> topicParams;
    List<TopicBean> topics = new ArrayList<TopicBean>();
    /**
     * Selects the parser on success; a value other than 1 or 2 leaves the callback uncalled.
     */
    int pageType = 1;


    public TopicListLoader(String service, String method, ResultCallback<List<TopicBean>> callback, int pageType) {
        this.topicsCallback = callback;
        this.service = service;
        this.method = method;
        this.pageType = pageType;
    }

    /**
     * Call before execute, since runTask sends whatever list is set at that moment.
     */
    public void setTopicParams(List<BasicNameValuePair> params) {
        this.topicParams = params;
    }

    @Override
    public void execute() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
        worker.start();
    }

    @Override
    protected void runTask() {
        super.runTask();
        ApiClient.getInstance().requestAsync(service, method, topicParams, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Cleared even when no callback is set or pageType matches no parser.
                topics.clear();
                if (topicsCallback != null) {
                    if (pageType == 1)
                        topicsCallback.onResult(parseTopicsWithLastId(json), null, 1001);
                    else if (pageType == 2)
                        topicsCallback.onResult(parseTopicsWithPictures(json), null, 1001);
                }
            }

            @Override
            public void onError(JSONObject json, ErrorInfo errorInfo) {
                if (topicsCallback != null) {
                    topicsCallback.onResult(null, json, 1004);
                }
            }
        });
    }

    public List<TopicBean> parseTopicsWithLastId(JSONObject json) throws JSONException {
        if (json != null) {
            // getJSONArray and getString throw JSONException when a key is missing, so a reply
            // without data or lastid fails here rather than returning null.
            JSONArray array = json.getJSONArray("data");
            String lastId = json.getString("lastid");
            // An empty data array gives null, not an empty list.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    TopicBean bean = new TopicBean();
                    JSONObject obj = array.getJSONObject(i);
                    bean.title = obj.getString("title");
                    bean.content = obj.getString("content");
                    bean.id = obj.getString("id");
                    // Every bean carries the page-level lastid; for example all ten beans of a
                    // ten-item page get the same value.
                    bean.lastId = lastId;
                    topics.add(bean);
                }
                return topics;
            }
        }
        return null;
    }

    public List<TopicBean> parseTopicsWithPictures(JSONObject json) throws JSONException {
        if (json != null) {
            JSONArray array = json.getJSONArray("data");
            String timestamp = json.getString("timestamp");
            String lastId = json.getString("lastid");

            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    TopicBean bean = new TopicBean();
                    JSONObject obj = array.getJSONObject(i);

                    bean.id = obj.getString("id");
                    bean.content = obj.getString("content");
                    bean.title = obj.getString("title");
                    bean.groupTitle = obj.getString("nick");
                    bean.userGroupId = 100;
                    bean.dateline = obj.getString("createDate");

                    // Each picture's path serves as both the original and the thumbnail.
                    JSONArray imgArray = obj.getJSONArray("picList");
                    if (imgArray != null && imgArray.length() > 0) {
                        for (int j = 0; j < imgArray.length(); j++) {
                            PictureItem pic = new PictureItem();
                            JSONObject imgObj = imgArray.getJSONObject(j);
                            pic.originalPic = imgObj.getString("path");
                            pic.thumbnail = imgObj.getString("path");
                            bean.pictures.add(pic);
                        }
                    }
                    // Every bean from this parser gets GroupTopicProvider as its view provider
                    // class and, above, a fixed userGroupId of 100.
                    bean.viewProvider = GroupTopicProvider.class;
                    // Page-level timestamp and lastid are copied onto each bean, as lastid is in
                    // parseTopicsWithLastId.
                    bean.timestamp = timestamp;
                    bean.lastId = lastId;
                    topics.add(bean);
                }
                return topics;
            }
        }
        return null;
    }


    @Override
    public void refresh() {
        super.refresh();
    }


}
