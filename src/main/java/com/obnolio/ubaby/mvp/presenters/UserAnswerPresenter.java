/*
 * Loads two question lists for the view through TopicApiWrapManager.getAllQuestionTopic: type 0 is
 * the paged list of all questions, and type 1 is the user's own questions. refreshQuestionList and
 * loadMoreQuestion share one subscriber slot and the isPullDown flag. Paging uses the refreshtime
 * cursor that parseTopic stores from each type-0 response. start and changAttentionQuestion both
 * fetch type 1 through a progress subscriber. Each response is turned by parseTopic into a mixed
 * list of TopicBean and TopicExtendBean items, and onClear detaches the view and drops pending
 * subscribers.
 */
package com.obnolio.ubaby.mvp.presenters;

import android.content.Context;
import android.text.TextUtils;

import com.obnolio.controller.apinew.callback.SubscriberOnNextListener;
import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.apinew.httpresult.ProgressSubscriber;
import com.obnolio.controller.apinew.manager.TopicApiWrapManager;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.model.impl.TopicExtendBean;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;
import com.obnolio.ubaby.mvp.contract.UserAnswerContract;
import com.obnolio.ubaby.providers.viewprovider.TopicExtendInfoItemViewProvider;
import com.obnolio.ubaby.providers.viewprovider.UserAnswerItemViewProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 问用户列表管理
 */
public class UserAnswerPresenter implements UserAnswerContract.IPresenter {


    /**
     * Set to null by onClear, and every callback checks it, so responses that arrive after
     * clearing are dropped.
     */
    private UserAnswerContract.IView viewManager;
    /**
     * Shared by both request types, so a refreshtime put by a type-0 call is still present when a
     * type-1 request is sent.
     */
    private HashMap<String, String> pageParams = new HashMap<String, String>();
    /**
     * Paging cursor for the all-questions list. "0" asks for the first page, and parseTopic
     * replaces it with the server's value after each type-0 response.
     */
    private String refreshtime = "0";
    /**
     * Recorded before each type-0 request so onNext can report it as a refresh (0) or as a
     * load-more (1).
     */
    private boolean isPullDown = true;
    Subscriber<JSONObject> myselfSubscriber;
    Subscriber<JSONObject> allSubscriber;
    SubscriberOnNextListener mSubscriberOnNextListener;
    private Context mContext;



    public UserAnswerPresenter(UserAnswerContract.IView view) {
        this.viewManager = view;
    }

    /**
     * When built with the one-argument constructor, mContext stays null and is passed to
     * ProgressSubscriber as is.
     */
    public UserAnswerPresenter(UserAnswerContract.IView view, Context context) {
        this.viewManager = view;
        mContext = context;
    }

    private Subscriber<JSONObject> getAllSubscriber() {
        // Unsubscribing the previous request means that only the most recent refresh or load-more
        // can reach the view, so a slow earlier page cannot overwrite a newer one.
        if (allSubscriber != null) {
            allSubscriber.unsubscribe();
            allSubscriber = null;
        }
        allSubscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (viewManager != null) {
                    // Type -1 signals a failed request to the view, together with a null list.
                    viewManager.refreshComplete(null, -1);
                }
            }

            @Override
            public void onNext(JSONObject jsonObject) {
                if (viewManager != null) {
                    List<IBaseBean> list = null;
                    try {
                        // If parsing throws, list stays null and the view is told about an empty
                        // result instead of a partial one.
                        list = parseTopic(jsonObject, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (isPullDown) {
                        //下拉刷新
                        viewManager.refreshComplete(list, 0);
                    } else {
                       // 上拉加载更多
                        viewManager.refreshComplete(list, 1);
                    }
                }
            }
        };
        return allSubscriber;
    }

    private Subscriber<JSONObject> getSelfSubscriber() {
        // The listener is built once and reused, but each request gets a fresh ProgressSubscriber
        // around it.
        if (mSubscriberOnNextListener == null) {
            mSubscriberOnNextListener = new SubscriberOnNextListener<JSONObject>() {
                @Override
                public void onFail(int errno, String desc) {
                    if (viewManager != null) {
                        // Both failure and success use type 0; a failure passes a null list.
                        viewManager.updateAttentionQuestionList(null, 0);
                    }
                }

                @Override
                public void onNext(JSONObject jsonObject) {
                    if (viewManager != null) {
                        List<IBaseBean> list = null;
                        try {
                            // contentType 1 keeps parseTopic from touching the all-list
                            // refreshtime cursor.
                            list = parseTopic(jsonObject, 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        viewManager.updateAttentionQuestionList(list, 0);
                    }
                }
            };
        }

        myselfSubscriber = new ProgressSubscriber<JSONObject>(mSubscriberOnNextListener, mContext);
        return myselfSubscriber;
    }

    @Override
    public void loadMoreQuestion() {
        isPullDown = false;
        // Sends the cursor saved from the last type-0 response, so the server continues after the
        // items already shown.
        pageParams.put("refreshtime", refreshtime);
        TopicApiWrapManager.getInstance().getAllQuestionTopic(getAllSubscriber(), pageParams, 0);
    }

    @Override
    public void refreshQuestionList() {
        isPullDown = true;
        // Resets the cursor to "0" to fetch the first page again. The stored refreshtime is only
        // replaced when the response is parsed.
        pageParams.put("refreshtime", "0");
        TopicApiWrapManager.getInstance().getAllQuestionTopic(getAllSubscriber(), pageParams, 0);
    }

    @Override
    public void changAttentionQuestion() {
        // Same request as start(): the user's own questions (type 1).
        TopicApiWrapManager.getInstance().getAllQuestionTopic(getSelfSubscriber(), pageParams, 1);
    }

    /**
     * 请求,start
     */
    @Override
    public void start() {
        TopicApiWrapManager.getInstance().getAllQuestionTopic(getSelfSubscriber(), pageParams, 1);
    }

    /**
     * 解析json
     *
     * @param result      接口返回的数据
     * @param contentType 加载类型（0:全部，1：我问的）
     * @return 列表数据，没有数据时为 null
     * @throws JSONException
     */
    private List<IBaseBean> parseTopic(JSONObject result, int contentType) throws JSONException {
        // Required keys are read with getString and getInt, so a missing key throws JSONException
        // and aborts the whole parse.
        List<IBaseBean> resultList = new ArrayList<>();
        if (result.has("topicList")) {
            if (contentType == 0) {
                // Only the all-questions list advances the paging cursor.
                refreshtime = result.getString("refreshtime");
            }
            JSONArray array = result.getJSONArray("topicList");
            int length = array.length();
            if (length > 0) {
                TopicBean topic = null;
                JSONObject object;
                // Read only when the array is non-empty; a missing timestamp then fails the whole
                // parse.
                String timestamp = result.getString("timestamp");
                for (int i = 0; i < length; i++) {
                    object = array.getJSONObject(i);
                    topic = new TopicBean();
                    topic.title = object.getString("title");
                    topic.content = object.getString("content");
                    if (object.has("piclist")) {
                        JSONArray picJsonArray = object.getJSONArray("piclist");
                        if (picJsonArray != null && picJsonArray.length() > 0) {
                            for (int j = 0; j < picJsonArray.length(); j++) {
                                JSONObject pic = picJsonArray.getJSONObject(j);
                                PictureItem pictureItem = new PictureItem();
                                pictureItem.originalPic  = pic.getString("ori_pic");
                                // Thumbnail and original picture both come from ori_pic.
                                pictureItem.thumbnail =   pic.getString("ori_pic");
                                topic.pictures.add(pictureItem);
                            }
                        }
                    }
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
                    topic.viewProvider = UserAnswerItemViewProvider.class;
                    // The bean is added before its remaining fields are filled in. Because the
                    // list holds a reference, the later assignments still show up in it.
                    resultList.add(topic);
                    topic.groupTitle2 = object.getString("adId");
                    topic.id = object.getString("id");
                    // An ad entry whose id is below 1 (for example "0", or text that Misc.parseInt
                    // turns into the default 0) is a placeholder, so only its nickname is filled
                    // in and no extend item follows it.
                    if (topic.isBan && Misc.parseInt(topic.id, 0) < 1) {
                        // 帖子没有发布，就取昵称
                        topic.nick = object.getString("nickName");
                    } else {
                        // Any entry with a real id is shown as a normal question, even if isAd was
                        // 1.
                        topic.isBan = false;
                        topic.replynum = object.getString("answernum");
                        topic.viewnum = object.getString("viewnum");
                        // createDate is divided by 1000 but dateline below is not, so the two
                        // fields arrive in units a thousand apart.
                        topic.createtime = Misc.dateFormat(object.getLong("createDate") / 1000, "yyyy-MM-dd");
                        topic.isessence = object.getInt("isessence") == 1;
                        topic.isevent = object.getInt("isevent") == 1;
                        topic.ismedical = object.getInt("ismedical") == 1;
                        topic.nick = object.getString("nickName");
                        if (object.has("topicTypeId")) {
                            topic.topicCategoryId = object.getString("topicTypeId");
                        }
                        topic.timestamp = timestamp;
                        topic.dateline = Misc.dateFormat(object.getLong("dateline"), "yyyy-MM-dd");
                        if (object.has("is_on_whitelist")) {
                            topic.isOnWhitelist = object.getInt("is_on_whitelist") != 0;
                        } else {
                            topic.isOnWhitelist = false;
                        }
                        // BBCode is converted only for whitelisted authors with non-empty content.
                        if (topic.isOnWhitelist && !TextUtils.isEmpty(topic.content)) {
                            topic.content = BBCodeUtil.bbcode(topic.content);
                        }
                        //加载跟进提醒
                        TopicExtendBean extendInfo = new TopicExtendBean();
                        extendInfo.id = topic.id;
                        extendInfo.replyNum = topic.replynum;
                        extendInfo.dateline = topic.dateline;
                        extendInfo.memo = "马上回答";
                        extendInfo.viewProvider = TopicExtendInfoItemViewProvider.class;
                        // Each normal question is followed directly by its extend item. For
                        // example, three topics where one is a placeholder ad give five list
                        // entries.
                        resultList.add(extendInfo);
                    }
                }

            }
        }
        // An empty result becomes null, which matches what the view gets on failure.
        if (resultList.size() == 0) {
            resultList = null;
        }
        return resultList;
    }

    public void onClear() {
        viewManager = null;
        // After this call the load methods would dereference a null map, so none may be called
        // once the presenter is cleared.
        pageParams = null;
        if (allSubscriber != null) {
            allSubscriber.unsubscribe();
            allSubscriber = null;
        }
        if (myselfSubscriber != null) {
            myselfSubscriber.unsubscribe();
            myselfSubscriber = null;
        }
    }
}
