/*
 * Shows all comments for one product in a pull-to-refresh list, fetched page by page from the
 * "business@productComment" list API. onCreate reads the product id from the intent, shows a
 * loading dialog and calls loadData, which builds the list and adapter and then either requests
 * the first page or shows the empty state. Paging follows the floorNumber field: "0" asks for the
 * first page and clears the list, and each response supplies the cursor for the next pull-up.
 * Every parsed comment goes into the shared comments list that the adapter renders. A reply
 * returned from another activity is parsed the same way and put at the top.
 */
package com.obnolio.ubaby.activity.shopmall.productdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.ReplyBean;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shopmall.adapter.DividDetailProvider;
import com.obnolio.ubaby.activity.shopmall.adapter.ProductCommentAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCommentListAct extends Main {

    private PullToRefreshListView commentListView;
    private String productId;
    /**
     * Set when the intent has no product id; in that case no request is ever sent.
     */
    private boolean productIdMissing = false;
    /**
     * Reused for every request and cleared before each one.
     */
    private List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
	/**
	 * Paging cursor sent to the server. "0" means the first page; onSuccess replaces it with the
	 * server's floorNumber, and pull-down resets it.
	 */
	private String floorNumber = "0";
    private TopicListAdapter commentAdapter = null;
    private List<Class<? extends ItemProvider>> viewProviders = null;
    /**
     * The adapter renders this same list, so every change here is followed by
     * notifyDataSetChanged.
     */
    private List<ViewStateProvider> comments = new ArrayList<ViewStateProvider>();
    @Override
    protected View inflateContent(View container) {
        return super.inflateContent(MiscUtils.inflateView(R.layout.showsubjectactivity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "全部评论");
        // This local shadows the field, so the field stays null when the extra is empty.
        String productId = getIntent().getStringExtra("productId");
        if (TextUtils.isEmpty(productId)) {
            productIdMissing = true;
        } else {
            this.productId = productId;
        }
        // The dialog is closed by either request callback, or at once in loadData when there is no
        // id.
        showLoading();
        loadData();
    }

    /**
     * 加载初始化数据.
     */
    private void loadData() {
        // Must run first, because the request callbacks use commentListView and commentAdapter.
        initViews();
        if (!productIdMissing) {
            requestCommentList();
        }else{
        	// No callback will come without a request, so show the empty state and close the
        	// dialog here.
        	commentListView.notifyDataListEmpty();
        	dismissLoading();
        }
    }

    /**
     * 请求评论回复列表.
     */
	private void requestCommentList() {
        // Without the clear, each call would add another pid/floorNumber pair.
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("pid", productId));
        requestParams.add(new BasicNameValuePair("floorNumber", floorNumber));
        ApiClient.getInstance().requestAsync("business@productComment", "list", requestParams, new NetConfig.JsonCallback(){

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // Server time, used as the reference for each comment's relative date.
                final String timestamp = json.getString("timestamp");
                // The first page replaces the list and later pages append. For example, pull-down
                // sets "0" and the list is cleared; if the server returns "20", the next pull-up
                // sends "20" and appends.
                if ("0".equals(floorNumber)) {
                    comments.clear();
                }
                // Stored before the data loop, so the cursor moves on even when the page is empty.
                floorNumber=json.getString("floorNumber");
                JSONArray all = json.getJSONArray("data");
                // An empty array adds nothing, but the refresh is still completed below.
                if (all != null && all.length() > 0) {
                    int count = all.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject comment = all.getJSONObject(i);
                        ReplyBean item = parseReply(comment, timestamp);
                        comments.add(item);
                    }
                }
                commentListView.onRefreshComplete();
                if (productIdMissing) {
    	        	commentListView.onRefreshComplete();
    	        }
                commentAdapter.notifyDataSetChanged();
                dismissLoading();
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errInfo) {
                if (jsonObject == null) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                }
                // Ends the pull gesture on failure too, so the list does not stay in its
                // refreshing state.
                commentListView.onRefreshComplete();
                if (productIdMissing) {
    	        	commentListView.onRefreshComplete();
    	        }
                commentAdapter.notifyDataSetChanged();
                dismissLoading();
            }

        });
    }

    /**
     * 处理新增的回复.
     */
    private void prependReply(JSONObject json) throws JSONException {
        // Expects a server time plus a single comment object under "data", not an array.
        final String timestamp = json.getString("timestamp");
        JSONObject all = json.getJSONObject("data");

        ReplyBean item = parseReply(all, timestamp);
        // Index 0 puts the new reply above the loaded pages.
        comments.add(0, item);
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reply is taken only when data is present and both codes match these exact values; the
        // "replyContent" extra holds the JSON.
        if (data != null && 1912 == requestCode && 30583 == resultCode) {
            try {
                // If parsing throws, the list is left unchanged and no success message is logged.
                prependReply(new JSONObject(data.getStringExtra("replyContent")));
                MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.product_comment_add_success));
            } catch (Exception e) {

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将一条评论的 JSON 解析为 ReplyBean.
     */
    public ReplyBean parseReply(JSONObject comment, final String timestamp) throws JSONException {
        // Keys read with a bare getString (content, uid, id, nick, setInfo, createDate) must be
        // present or a JSONException is thrown; the others are read only when has() finds them.
        ReplyBean item = new ReplyBean();
        item.group_id = productId;
        item.content = comment.getString("content");
        item.uid = comment.getString("uid");
        item.id = comment.getString("id");
        item.nick = comment.getString("nick");
        item.stepInfo = comment.getString("setInfo");
        // Formats createDate relative to the page's server timestamp rather than to device time.
        item.dateline = BaseProvider.formatTimeAgo(comment.getString("createDate"), timestamp);
        if (comment.has("flag")) {
            item.flag = comment.getString("flag");
        }
        if (comment.has("floor_number")) {
            item.floor = comment.getString("floor_number");
        }
        if (comment.has("is_ban")) {
            // Any non-zero value counts as banned, e.g. 2 gives true.
            item.isBan = 0 == comment.getInt("is_ban") ? false : true;
        }
        if (comment.has("status")) {
            item.status = comment.getString("status");
        }
        if (comment.has("up_answer_id")) {
            item.reply_id = comment.getString("up_answer_id");
        }
        if (comment.has("oriPic")) {
            item.icon = comment.getString("oriPic");
        }
        if (comment.has("upCommentContent")) {
            item.contentExtra = comment.getString("upCommentContent");
        }
        if (comment.has("upCommentNick")) {
            item.extraNick = comment.getString("upCommentNick");
        }
        item.isanonymous = 0;
        // Every parsed comment uses the ProductCommentAdapter row type and is marked non-anonymous
        // and not an ad.
        item.viewProvider = ProductCommentAdapter.class;
        item.isAd = 0;
        // Each image needs path, width and height. The sizes come back as strings and go through
        // Float.parseFloat, so "640" becomes 640.0f, and a non-numeric value throws
        // NumberFormatException out of this method.
        if (comment.has("imageList")) {
            JSONArray picArray = comment.getJSONArray("imageList");
            int imgLength = picArray.length();
            for (int j = 0; j < imgLength; j++) {
                PictureItem picItem = new PictureItem();
                JSONObject picObj = picArray.getJSONObject(j);
                if (picObj.has("memo")) {
                    picItem.memo = picObj.getString("memo");
                }
                picItem.originalPic = picObj.getString("path");
                picItem.width = Float.parseFloat(picObj.getString("width").toString());
                picItem.height = Float.parseFloat(picObj.getString("height").toString());
                item.pictures.add(picItem);
            }
        }
        if (comment.has("emotion")) {
            item.emotion = comment.getString("emotion");
        }
        if (comment.has("upCommentEmotion")) {
            item.replied_emotion = comment.getString("upCommentEmotion");
        }
        // Images of the comment being replied to follow the same rules and go into replied_pic.
        if (comment.has("upCommentImageList")) {
            JSONArray upCommentImageArray = comment.getJSONArray("upCommentImageList");
            int upCommentImgLength = upCommentImageArray.length();
            for (int u = 0; u < upCommentImgLength; u++) {
                PictureItem picItem = new PictureItem();
                JSONObject picObj = upCommentImageArray.getJSONObject(u);
                if (picObj.has("memo")) {
                    picItem.memo = picObj.getString("memo");
                }
                picItem.originalPic = picObj.getString("path");
                picItem.height = Float.parseFloat(picObj.getString("height"));
                picItem.width = Float.parseFloat(picObj.getString("width"));
                item.replied_pic.add(picItem);
            }
        }

        return item;
    }

    private LoadingDialog loadingDialog;

    @Override
    public void showLoading() {
        // No dialog is shown without a context or while the activity is finishing.
        if (getActivityContext() == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        // Created once on first use and reused for later loads.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivityContext());
            loadingDialog.setMessage("正在加载中");
        }
        loadingDialog.show();
    }

    @Override
    public void dismissLoading() {
        // Does nothing if the dialog was never created or is already hidden, so extra calls are
        // harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 初始化界面.
     */
    private void initViews() {
        commentListView = (PullToRefreshListView) this.findViewById(R.id.datalistview);
        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(ProductCommentAdapter.class);
        viewProviders.add(DividDetailProvider.class);

        // The adapter is handed the comments list itself, so later changes to it show after a
        // notify.
        commentAdapter = new TopicListAdapter(this, comments, viewProviders);
        commentListView.setIsDark(false);
        commentListView.setSkinBackGroud();
        commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets the cursor so the success callback clears the list and reloads from the
                // first page.
                floorNumber="0";
            	requestCommentList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps the stored cursor, so the next page is fetched and appended.
                requestCommentList();
            }
        });
        // BOTH turns on both pull-down and pull-up gestures.
        commentListView.setMode(PullToRefreshBase.Mode.BOTH);
        commentListView.setAdapter(commentAdapter);
    }

}
