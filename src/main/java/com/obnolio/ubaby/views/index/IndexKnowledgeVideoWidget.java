/*
 * Shows a horizontal strip of recommended videos on the home screen and hides itself when there is
 * nothing to show. refresh sends an asynchronous API request; its callback parses the returned
 * data array into KnowledgeItem objects held in videos, hands that list to KnowledgeVideoAdapter
 * and shows the widget, or hides it on a null response, an error or an empty array. Each show or
 * hide is also reported to an optional ToggleListener. Tapping a video opens its web link when it
 * has one and the video detail screen otherwise, and tapping the title opens the full video list.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.medialib.DurationFormatter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeVideoDetailAct;
import com.obnolio.ubaby.activity.knowledge.KnowledgeVideoListAct;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeItem;
import com.obnolio.ubaby.activity.knowledge.tabs.KnowledgeVideoAdapter;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.views.home.model.ToggleListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexKnowledgeVideoWidget extends LinearLayout {
    KnowledgeVideoAdapter tabAdapter;
    RecyclerView categoryRecyclerView;
    /**
     * Set to null when the server returns an empty array; showVideos creates a new list on the
     * next non-empty result.
     */
    ArrayList<KnowledgeItem> videos = new ArrayList<>();
    private ToggleListener modelShowListener;

    public IndexKnowledgeVideoWidget(Context context) {
        this(context, null);
    }

    public IndexKnowledgeVideoWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true adds the layout's views as children of this widget, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.index_knowledge_video_view, this, true);
        tabAdapter = new KnowledgeVideoAdapter();
        tabAdapter.setOnItemClickListener(new KnowledgeVideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The list can be null after an empty response, so taps are ignored then.
                if (videos == null) {
                    return;
                }
                KnowledgeItem knowledgeItem = videos.get(position);
                // optString gives an empty string for a missing key, so items without a linkUrl
                // open the detail screen.
                if (TextUtils.isEmpty(knowledgeItem.linkUrl)) {
                    Intent intent = new Intent(view.getContext(), KnowledgeVideoDetailAct.class);
                    intent.putExtra("videoId", knowledgeItem.id);
                    MiscUtils.startNewTask(intent);
                } else {
                    WebIntent intent = new WebIntent(view.getContext());
                    intent.setTagUrl(knowledgeItem.linkUrl);
                    MiscUtils.startNewTask(intent);
                }

            }
        });
        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecyclerView.setLayoutManager(linearLayoutManager);
        categoryRecyclerView.setAdapter(tabAdapter);
        findViewById(R.id.left_title).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), KnowledgeVideoListAct.class);
                MiscUtils.startNewTask(intent);
            }
        });
    }

    private void requestRecommendVideos() {
        HashMap<String, String> params = new HashMap<>();
        // The module value from PostUtil is the only request parameter.
        params.put("module", PostUtil.getUbabyMode());
        ApiClient.getInstance().requestAsync("topic@video", "recommend", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
                    NoSuchMethodException, Fragment.InstantiationException, IllegalAccessException,
                    InvocationTargetException {
                if (json == null) {
                    hide();
                    return;
                }
                // getJSONArray throws JSONException instead of returning null when "data" is
                // missing or not an array.
                JSONArray array = json.getJSONArray("data");
                if (array == null || array.length() < 0) {
                    hide();
                    return;
                }
                showVideos(array);
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo error) {
                hide();
            }
        });
    }

    private void showVideos(JSONArray array) throws JSONException {
        // The existing list is cleared in place; a new one is made only if an empty response had
        // set it to null.
        if (videos != null) {
            videos.clear();
        } else {
            videos = new ArrayList<>();
        }
        int length = array.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                JSONObject json = array.getJSONObject(i);
                KnowledgeItem item = new KnowledgeItem();
                // Missing string fields become empty strings and missing int fields become 0, so a
                // partial item still parses.
                item.id = json.optString("id");
                item.title = json.optString("title");
                item.imagePath = json.optString("imagePath");
                item.likes = json.optString("likes");
                item.favs = json.optString("favs");
                item.filePath = json.optString("filePath");
                item.linkUrl = json.optString("linkUrl");
                item.plays = json.optString("plays");
                item.sourceName = json.optString("sourceName");
                item.sourceType = json.optInt("sourceType");
                item.fileType = json.optInt("fileType");
                int videoTime = json.optInt("videoTime");
                // videoTime is read as seconds and passed on as milliseconds: 75 becomes 75000; a
                // value of 0 or less leaves duration unset.
                if (videoTime > 0) {
                    item.duration = DurationFormatter.format((long) (videoTime * 1000));
                }
                // Only the last item gets progress 100; the others keep the KnowledgeItem default.
                if (i == length - 1) {
                    item.progress = 100;
                }

                videos.add(item);
            }
        } else {
            // An empty array leaves no list, which leads to hide below.
            videos = null;
        }
        if (videos != null) {
            show();
            tabAdapter.setVideos(videos);
            tabAdapter.notifyDataSetChanged();
        }else{
            hide();
        }
    }

    public void refresh() {
        requestRecommendVideos();
    }

    private void show() {
        // Visibility is set only when it differs, but the listener is told on every call.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if (modelShowListener != null) {
            modelShowListener.onToggle(true);
        }
    }

    private void hide() {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
        if (modelShowListener != null) {
            modelShowListener.onToggle(false);
        }
    }

    /**
     * Set this before calling refresh to receive the first show or hide; a null listener is
     * skipped.
     */
    public void setModelShowListener(ToggleListener listener) {
        this.modelShowListener = listener;
    }
}
