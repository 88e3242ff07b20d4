/*
 * Shows a paged, pull-to-refresh list of expert videos for one type id, drawn with
 * VideoItemProvider rows. The constructor inflates the layout, wires the list, adapter and
 * listeners, then requests the first page. Each response appends beans to the shared dataList and
 * records the page token the server returned, which the next pull-up sends back. Pull-down clears
 * the rows and restarts from page "0". Tapping a row opens that bean's video path in a web
 * activity.
 */
package com.obnolio.ubaby.views.video;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.model.video.VideoBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家视频列表页面
 */
public class VideoItemView extends LinearLayout {
    String typeId = "";
    /**
     * Page token sent with each request. It starts empty, becomes "0" on pull-down, and otherwise
     * holds the last nowPage string the server returned.
     */
    String nowPage = "";
    /**
     * Numeric copy of nowPage, used only to decide whether an empty page means the end of the
     * list. A token that fails to parse leaves the previous value in place.
     */
    int currentPage = 0;

    public VideoItemView(Context context, String typeId) {
        super(context);
        this.typeId = typeId;
        LayoutInflater.from(context).inflate(R.layout.video_item_view, this, true);
        // initViews must run before getListData, because the response callback uses listView and
        // adapter. dataList is already non-null here: field initializers run before the
        // constructor body even though it is declared at the end.
        initViews();
        getListData();
    }

    private PullToRefreshListView listView;
    private TopicListAdapter adapter;

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.videoListContainer);
        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(VideoItemProvider.class);
        listView.getRefreshableView().setDividerHeight(0);
        listView.setIsDark(false);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new TopicListAdapter(getContext(), dataList, viewProviders);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Rows are cleared and the adapter is notified before the request, so the list
                // stays empty while the first page loads. currentPage is not reset here.
                nowPage = "0";
                dataList.clear();
                adapter.notifyDataSetChanged();
                getListData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getListData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PageTracker.getInstance().onEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.TreasureTools_ExpertVideo_VideoClick.toKey()});
                // The click position is shifted down by one before the adapter lookup, so position
                // 1 reads the first bean.
                VideoBean bean = (VideoBean) adapter.getItem(position - 1);
                Intent intent = new Intent(getContext(), PubWebActivity.class);
                intent.putExtra("tag_url", bean.videoPath);
                MiscUtils.startNewTask(intent);
            }
        });
    }

    private void getListData() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("typeId", typeId));
        params.add(new BasicNameValuePair("nowPage", nowPage));
        NetConfig.JsonCallback jsonCallback = new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject finalResult) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (finalResult != null && finalResult.has("expertVideoList")) {
                    JSONArray result = finalResult.getJSONArray("expertVideoList");
                    int len = result.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            VideoBean videoBean = new VideoBean();
                            JSONObject data = result.getJSONObject(i);
                            // A missing field makes getInt or getString throw JSONException out of
                            // onSuccess. Beans already added from this page stay in dataList, and
                            // onRefreshComplete is skipped for this call.
                            videoBean.id = data.getInt("id");
                            videoBean.title = data.getString("title");
                            videoBean.videoPath = data.getString("videoPath");
                            videoBean.imagePath = data.getString("imagePath");
                            videoBean.viewProvider = VideoItemProvider.class;
                            dataList.add(videoBean);
                        }
                        adapter.notifyDataSetChanged();
                        // Example: after a first page answered with nowPage "1", currentPage is 1,
                        // so a later empty page logs the load-finished message; an empty first
                        // page does not.
                        nowPage = finalResult.getString("nowPage");
                        try {
                            currentPage = Integer.parseInt(nowPage);
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                    } else if(len == 0){
                        if(currentPage > 0){
                            MiscUtils.logResource(R.string.public_load_finish);
                        }
                    }
                    // Runs for any response carrying the list key, so an empty result on a fresh
                    // list shows the empty-state text.
                    if(dataList.isEmpty()){
                        listView.notifyDataListEmpty("没有相关视频");
                    }
                }
                // Reached whether or not the response carried expertVideoList, unless parsing
                // threw above, so the refresh indicator stops in both cases.
                listView.onRefreshComplete();

            }

            @Override
            public void onError(JSONObject finalResult, ErrorInfo error) {
                // A response with no body changes the list state when no rows are loaded; otherwise
                // it shows a network error message. The refresh indicator stops for every error.
                if (finalResult == null) {
                    if (dataList.size() == 0) {
                        listView.notifyNetError();
                    } else {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                    }
                }
                listView.onRefreshComplete();
            }
        };
        ApiClient.getInstance().requestAsync("topic@expertVideo", "getExpertVideoList", params, jsonCallback);
    }

    private ArrayList<ViewStateProvider> dataList = new ArrayList<ViewStateProvider>();
    /**
     * Its null initializer runs before the constructor body, and initViews then replaces it with a
     * list holding VideoItemProvider.
     */
    private List<Class<? extends ItemProvider>> viewProviders = null;
}
