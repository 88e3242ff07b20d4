/*
 * A LinearLayout page that lists the user's favourited videos, fetched in pages from the
 * "topic@video" / "favList" endpoint. Pull-to-refresh calls refresh and scrolling to the end calls
 * loadMore; each sets firstPage before loadFavorites. lastId carries the cursor from the previous
 * response into the next request. parseVideos converts the returned list into KnowledgeItem rows
 * for VideoListAdapter, clearing on the first page and appending on later ones. Clicking a row
 * opens either the detail screen or a web page.
 */
package com.obnolio.ubaby.activity.knowledge.tabs;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.medialib.DurationFormatter;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeVideoDetailAct;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeItem;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeTag;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserKnowledgeVideoPage extends LinearLayout implements ScrollableHelper.ScrollableContainer {

    protected VideoListAdapter adapter;
    protected PullToRefreshRecycleView refreshView;
    protected RecyclerView recyclerView;

    private boolean firstPage = true;
    private String lastId = "";

    public UserKnowledgeVideoPage(Context context) {
        this(context, null);
    }

    public UserKnowledgeVideoPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this page and can be
        // found below.
        LayoutInflater.from(context).inflate(R.layout.shopping_tab_fragment_layout, this, true);
        refreshView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
        recyclerView = refreshView.get();
        initView();
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    protected void initView() {
        // The guard makes setup run once, so the listeners are never registered twice.
        if (adapter == null) {
            adapter = new VideoListAdapter(getContext());
            refreshView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView = refreshView.get();
            // The list's load-more and pull-to-refresh gestures are routed to loadMore and
            // refresh.
            refreshView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            refreshView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
            refreshView.setAdapterWithLoading(adapter);
            refreshView.setEmptyViewCallback(new EmptyViewCallback() {

                @Override
                public void onEmptyView(View emptyView) {
                    super.onEmptyView(emptyView);
                    // The empty state shows this page's own notice and makes the supplementary
                    // view visible.
                    TextView noticeTxt = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    noticeTxt.setText("你还没有收藏过视频");
                    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(VISIBLE);
                }

                @Override
                public void onErrorView(View emptyView) {
                    // The error state reuses the empty notice text but does not reveal the
                    // supplementary view.
                    super.onErrorView(emptyView);
                    TextView noticeTxt = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    noticeTxt.setText("你还没有收藏过视频");

                }
            });
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                    // Items that are not KnowledgeItem are ignored. An empty linkUrl opens the
                    // detail screen with the id under "videoId". Otherwise linkUrl opens in a web
                    // page.
                    if (item != null && item instanceof KnowledgeItem) {
                        if (TextUtils.isEmpty(((KnowledgeItem) item).linkUrl)) {
                            Intent i = new Intent(view.getContext(), KnowledgeVideoDetailAct.class);
                            i.putExtra("videoId", ((KnowledgeItem) item).id);
                            MiscUtils.startNewTask(i);
                        } else {
                            WebIntent webIntent = new WebIntent(view.getContext());
                            webIntent.setTagUrl(((KnowledgeItem) item).linkUrl);
                            MiscUtils.startNewTask(webIntent);
                        }
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
                    return false;
                }
            });
        }
    }


    /**
     * firstPage must be set before loading, because loadFavorites reads it to choose the cursor
     * and parseVideos reads it again to decide whether to clear.
     */
    public void refresh() {
        firstPage = true;
        loadFavorites();
    }

    /**
     * Marks the next request as a follow-up page, so it sends the stored lastId.
     */
    public void loadMore() {
        firstPage = false;
        loadFavorites();
    }

    //加载收藏的知识
    public void loadFavorites() {
        HashMap<String, String> param = new HashMap<>();
        // Only the cursor is sent, with no module or type id. The first page sends "0"; if the
        // last response had lastid "40", the next page sends 40.
        if (!firstPage) {
            param.put("lastid", lastId);
        } else {
            param.put("lastid", "0");
        }
        ApiClient.getInstance().requestAsync("topic@video", "favList", param, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, Fragment.InstantiationException, IllegalAccessException, InvocationTargetException {
                // A null response is reported to the adapter as null.
                if (data == null) {
                    adapter.addItems(null);
                    return;
                }
                // lastid is read from the top level of the response and stored before parsing. A
                // missing key stores an empty string, which the next load-more sends.
                lastId = data.optString("lastid");
                // getJSONArray throws JSONException when "list" is missing or not an array, so
                // that case leaves through the exception rather than the else branch.
                JSONArray jsonArray = data.getJSONArray("list");
                if (jsonArray != null && jsonArray.length() >= 0) {
                    parseVideos(jsonArray);
                } else {
                    adapter.addItems(null);
                }
            }

            @Override
            public void onError(JSONObject data, ErrorInfo errorInfo) {
                // A failure is reported to the adapter as null; the error message is only logged.
                if (adapter != null) {
                    adapter.addItems(null);
                    if (errorInfo != null && !TextUtils.isEmpty(errorInfo.message)) {
                        MiscUtils.logMessage(errorInfo.message);
                    }
                }
            }
        });
    }

    private void parseVideos(JSONArray jsonArray) throws JSONException {
        ArrayList<ViewStateProvider> items = new ArrayList<>();
        int length = jsonArray.length();
        // An empty array becomes a null item list. After a refresh that returns nothing, the old
        // rows are cleared and null is added.
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                KnowledgeItem item = new KnowledgeItem();
                item.filePath = json.optString("filePath");
                // Seconds are converted to milliseconds before formatting, for example 120 becomes
                // 120000. A missing, zero or negative value leaves duration unset.
                int duration = json.optInt("videoTime");
                if (duration > 0) {
                    item.duration = DurationFormatter.format((long) (duration * 1000));
                }
                item.id = json.optString("id");
                item.title = json.optString("title");
                item.imagePath = json.optString("imagePath");
                item.likes = json.optString("likes");
                item.favs = json.optString("favs");
                item.linkUrl = json.optString("linkUrl");
                // playCount and plays are both read from "plays".
                item.playCount = json.optString("plays");
                item.plays = json.optString("plays");
                item.sourceName = json.optString("sourceName");
                item.sourceType = json.optInt("sourceType");
                item.fileType = json.optInt("fileType");
                JSONArray tagsJson = json.optJSONArray("tagList");
                if (tagsJson != null) {
                    int tagLen = tagsJson.length();
                    ArrayList<KnowledgeTag> tagList = new ArrayList<>();
                    for (int j = 0; j < tagLen; j++) {
                        JSONObject tagItemJson = tagsJson.optJSONObject(j);
                        KnowledgeTag tag = new KnowledgeTag();
                        tag.value = tagItemJson.optString("tagId");
                        // Tag names are wrapped in hashes: tagName "food" becomes "#food#".
                        tag.name = "#" + tagItemJson.optString("tagName") + "#";
                        tagList.add(tag);
                    }
                    item.tags = tagList;
                }
                items.add(item);
            }
        } else {
            items = null;
        }
        // The first page replaces the list; later pages append to it.
        if (firstPage) {
            adapter.clearItems();
        }
        adapter.addItems(items);
    }

}
