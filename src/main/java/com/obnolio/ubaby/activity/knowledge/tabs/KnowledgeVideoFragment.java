/*
 * A fragment tab that requests pages of videos for a type id from the "topic@video" / "index"
 * endpoint and feeds them to the inherited adapter. setFirstTypeId starts loading, refreshData
 * reloads the first page and loadMore fetches the next one; each sets firstPage before calling
 * loadVideos. The response's lastid and type_id are kept in fields for the next request.
 * parseVideos turns videoList into KnowledgeItem rows, clearing the adapter only for the first
 * page. A click on a row opens either the detail screen or a web page.
 */
package com.obnolio.ubaby.activity.knowledge.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.medialib.DurationFormatter;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeVideoDetailAct;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeItem;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeTag;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.tabs.shopping.HeaderViewPager;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingTabBaseFragment;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeVideoFragment extends ShoppingTabBaseFragment implements View.OnClickListener, ScrollableHelper.ScrollableContainer {

    private HeaderViewPager headerPager;
    /**
     * firstPage and lastId form the paging cursor: a first-page request sends "0", and any later
     * request sends the lastid from the previous response.
     */
    private boolean firstPage = true;
    private String lastId = "";
    private String typeId;
    private String module;

    public static KnowledgeVideoFragment newInstance() {
        return new KnowledgeVideoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        module = PostUtil.getUbabyMode();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.knowledge_tab_video_fragment_layout, container, false);
        // pullToRefreshView, adapter and recyclerView are inherited fields. The click listener is
        // attached only after initRecyclerView, because it dereferences the inherited adapter.
        pullToRefreshView = (PullToRefreshRecycleView) view.findViewById(R.id.pullToRefreshRecycleView);
        headerPager = (HeaderViewPager) view.findViewById(R.id.scrollableLayout);
        initRecyclerView();
        // Registers this fragment as the pager's current scrollable container; getScrollableView
        // supplies the inherited recyclerView.
        headerPager.setCurrentScrollableContainer(this);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object item, int position) {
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
        return view;
    }


    public void loadVideos(String type_id) {
        HashMap<String, String> param = new HashMap<>();
        param.put("module", PostUtil.getUbabyMode());
        param.put("type_id", type_id);
        // For example, if the previous response carried lastid "57", loadMore sends lastid=57 and
        // refreshData sends "0".
        if (!firstPage) {
            param.put("lastid", lastId);
        } else {
            param.put("lastid", "0");
        }
        // The request is asynchronous. parseVideos reads firstPage when the response arrives, not
        // when the request was sent.
        ApiClient.getInstance().requestAsync("topic@video", "index", param, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, Fragment.InstantiationException, IllegalAccessException, InvocationTargetException {
                // A null response returns without touching the adapter.
                if (data == null) {
                    return;
                }
                JSONObject body = data.optJSONObject("data");
                // parseHeader runs before the null check because it accepts null. It updates the
                // cursor and also replaces typeId with the server's type_id, which later refresh
                // and load-more calls then send.
                parseHeader(body);
                if (body == null) {
                    // A missing "data" object is reported to the adapter as null, the same way
                    // onError reports a failure.
                    adapter.addItems(null);
                    return;
                }
                // getJSONArray throws JSONException when "videoList" is missing or not an array,
                // so that case leaves through the exception rather than the else branch.
                JSONArray jsonArray = body.getJSONArray("videoList");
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

    /**
     * optString returns an empty string for a missing key, so a response without "lastid" makes
     * the next load-more send an empty cursor. A null object leaves both fields unchanged.
     */
    private void parseHeader(JSONObject data) {
        if (data != null) {
            lastId = data.optString("lastid");
            typeId = data.optString("type_id");
        }
    }

    private void parseVideos(JSONArray jsonArray) throws JSONException {
        ArrayList<ViewStateProvider> items = new ArrayList<>();
        int length = jsonArray.length();
        // An empty array becomes a null item list. On the first page the adapter is still cleared
        // before null is added.
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                KnowledgeItem item = new KnowledgeItem();
                item.id = json.optString("id");
                item.title = json.optString("title");
                item.imagePath = json.optString("imagePath");
                item.likes = json.optString("likes");
                item.favs = json.optString("favs");
                item.filePath = json.optString("filePath");
                item.linkUrl = json.optString("linkUrl");
                // playCount and plays are both read from "plays".
                item.playCount = json.optString("plays");
                item.plays = json.optString("plays");
                item.sourceName = json.optString("sourceName");
                item.sourceType = json.optInt("sourceType");
                item.fileType = json.optInt("fileType");
                // videoTime is in seconds and is converted to milliseconds: 95 becomes 95000. The
                // multiplication is done in int before the cast to long. A missing, zero or
                // negative value leaves duration unset.
                int duration = json.optInt("videoTime");
                if (duration > 0) {
                    item.duration = DurationFormatter.format((long) (duration * 1000));
                }
                JSONArray tagsJson = json.optJSONArray("tagList");
                if (tagsJson != null) {
                    int tagLen = tagsJson.length();
                    ArrayList<KnowledgeTag> tagList = new ArrayList<>();
                    for (int j = 0; j < tagLen; j++) {
                        JSONObject tagItemJson = tagsJson.optJSONObject(j);
                        KnowledgeTag tag = new KnowledgeTag();
                        tag.value = tagItemJson.optString("tagId");
                        // Tag names are wrapped in hashes: tagName "sleep" becomes "#sleep#".
                        // tagId is kept as the value.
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

    @Override
    public void onClick(View view) {

    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }

    @Override
    public void setFirstTypeId(String typeId) {
        // firstPage is not reset here, so the request uses whatever the last refresh or load-more
        // left, which is true before either has run.
        this.typeId = typeId;
        loadVideos(this.typeId);
    }

    @Override
    public void refreshData() {
        firstPage = true;
        loadVideos(this.typeId);
    }

    @Override
    public void loadMore() {
        firstPage = false;
        loadVideos(this.typeId);
    }
}
