/*
 * Shows theme album tiles for one baby in a two-column staggered grid with pull-to-refresh, and
 * opens album creation or album detail on tap. The baby id, birthday and start time come from the
 * launching intent and are forwarded to each child screen and to the "tagPhotosHome" request.
 * loadPhotos sends the refreshTime from the previous response, and parseResponse turns each
 * "datalist" entry into an AlbumLabel that is appended to the adapter. reload clears that value
 * and sets refreshing, so the next parse empties the adapter first.
 */
package com.obnolio.ubaby.activity.baby.albums;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumSummaryAdapter;
import com.obnolio.ubaby.activity.baby.albums.adapter.AlbumLabel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题相册
 *
 */
public class ThemeAlbumActivity extends Main implements View.OnClickListener {
    protected AlbumSummaryAdapter adapter;
    PullToRefreshRecycleView recycleView;
    /**
     * Server-supplied paging value stored after each successful response. It is left out of the
     * request while empty.
     */
    private String refreshTime;
    /**
     * baby信息
     */
    private String babyId;
    private String babyBirthDay;
    private String startTime;
    /**
     * When true, parseResponse clears the adapter before appending the new batch.
     */
    private boolean refreshing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "主题相册");
        startTime = getIntent().getStringExtra("startTime");
        babyId = getIntent().getStringExtra("babyId");
        babyBirthDay = getIntent().getStringExtra("babyBirthDay");

        // Opens the label guide screen.
        setRightButton("使用说明", 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThemeAlbumActivity.this, AlbumLabelGuideActivity.class);
                startActivity(intent);
            }
        });

        initRecyclerView();
    }

    /**
     * Both fields are reset before the request because the async callbacks read them when the
     * response arrives.
     */
    private void reload() {
        refreshing = true;
        refreshTime = "";
        loadPhotos();
    }


    /**
     * Binds the create button and the list, sets up the adapter, layout, refresh and empty-view
     * callbacks, and then issues the first load.
     */
    private void initRecyclerView() {
        findViewById(R.id.postDataBtn).setOnClickListener(this);
        recycleView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
        recycleView.get().setItemAnimator(null);

        adapter = new AlbumSummaryAdapter(getContext());
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recycleView.setLayoutManager(staggeredGridLayoutManager);

        recycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        recycleView.setAdapterWithLoading(adapter);
        recycleView.setEmptyViewCallback(new EmptyViewCallback() {
            @Override
            public void onErrorView(View emptyView) {
                super.onErrorView(emptyView);
                //加载失败
                TextView tv = (TextView) emptyView.findViewById(R.id.list_empty_text);
                tv.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
                // On error, the supplementary view is shown and a tap on the empty view retries
                // through reload.
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reload();
                    }
                });
            }

            @Override
            public void onEmptyView(View listEmptyView) {
                super.onEmptyView(listEmptyView);
                //数据为空
                TextView tv = (TextView) listEmptyView.findViewById(R.id.list_empty_text);
                tv.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));

            }

            @Override
            public void onLoadingView(View waittingView) {
                super.onLoadingView(waittingView);
                //隐藏等待页面
                waittingView.setVisibility(View.GONE);
            }
        });
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                // A tile with a non-empty linkUrl opens CreateAlbumActivity with labelSource 1.
                // Any other tile opens the detail screen with the label id and title. Both use
                // request code 119, which onActivityResult checks.
                if (item != null && item instanceof AlbumLabel) {
                    AlbumLabel albumLabel = (AlbumLabel) item;
                    //带链接的条目进入创建相册，否则进入主题相册详情
                    if (!TextUtils.isEmpty(albumLabel.linkUrl)) {
                        Intent intent = new Intent(ThemeAlbumActivity.this, CreateAlbumActivity.class);
                        if (!TextUtils.isEmpty(babyId)) {
                            intent.putExtra("babyId", babyId);
                        }
                        if (!TextUtils.isEmpty(startTime)) {
                            intent.putExtra("startTime", startTime);
                        }
                        intent.putExtra("babyBirthDay", babyBirthDay);
                        intent.putExtra("labelSource", 1);
                        startActivityForResult(intent, 119);
                    } else {
                        Intent intent = new Intent(ApplicationManager.getContext(), ThemeAlbumDetailActivity.class);
                        if (!TextUtils.isEmpty(babyId)) {
                            intent.putExtra("babyId", babyId);
                        }
                        if (!TextUtils.isEmpty(startTime)) {
                            intent.putExtra("startTime", startTime);
                        }
                        intent.putExtra("babyBirthDay", babyBirthDay);
                        intent.putExtra("albumLabelId", albumLabel.labelId);
                        intent.putExtra("albumLabelTitle", albumLabel.title);
                        startActivityForResult(intent, 119);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                return false;
            }
        });
        loadPhotos();
    }

    public void loadPhotos() {
        //业务参数
        HashMap<String, String> paramMap = new HashMap<>();
        if (!TextUtils.isEmpty(refreshTime)) {
            paramMap.put("refreshTime", refreshTime);
        }
        // startTime is sent only when the module is "2" and startTime is non-empty. babyBirthday
        // is always put, even when null.
        String module = PostUtil.getUbabyMode();
        if (!TextUtils.isEmpty(babyId)) {
            paramMap.put("babyId", babyId);
        }
        paramMap.put("babyBirthday", babyBirthDay);
        if (TextUtils.equals("2", module) && !TextUtils.isEmpty(startTime)) {
            paramMap.put("startTime", startTime);
        }
        paramMap.put("module", module);
        ApiClient.getInstance().requestAsync("user@babyPhotos", "tagPhotosHome", paramMap, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject o) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // The new refreshTime is saved before parsing, so the next loadPhotos continues
                // from it.
                refreshTime = o.optString("refreshTime");
                parseResponse(o);
            }

            @Override
            public void onError(JSONObject o, ErrorInfo e) {
                // On error, null is handed to the adapter, the same value parseResponse passes
                // when there is nothing new to add.
                adapter.addItems((List) null);
                if (e != null && !TextUtils.isEmpty(e.message)) {
                    MiscUtils.logMessage(e.message);
                }
            }
        });
    }

    /**
     * getJSONArray throws when "datalist" is missing. With entries, each becomes a type-10 tile.
     * With no entries and an empty adapter, one placeholder tile is added. With no entries but
     * existing tiles, null is passed on.
     */
    public void parseResponse(JSONObject jsonObject) throws JSONException {
        ArrayList<ViewStateProvider> dataList = new ArrayList<>();
        if (refreshing) {
            adapter.clearItems();
        }

        JSONArray anArray = jsonObject.getJSONArray("datalist");
        int count = anArray.length();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                AlbumLabel labelInfo = new AlbumLabel();
                JSONObject obj = anArray.getJSONObject(i);
                labelInfo.title = obj.optString("tagName");
                labelInfo.photoPath = obj.optString("photoPath");
                // optString yields an empty string for a missing key. For example, "12" gives
                // "12张照片", while a missing count gives just "张照片".
                labelInfo.photoCountText = String.format("%s张照片", obj.optString("photoConuts"));
                labelInfo.labelId = obj.optString("tagId");
                labelInfo.type = 10;
                labelInfo.linkUrl = obj.optString("link_url");
                // Tiles without a photo path fall back to a bundled default image.
                if (TextUtils.isEmpty(labelInfo.photoPath)) {
                    labelInfo.imageResId = R.drawable.baby_album_img_default;
                }
                dataList.add(labelInfo);
            }
        } else if (adapter.getItems().size() == 0) {
            AlbumLabel anInfo = new AlbumLabel();
            anInfo.title = "stupid";
            anInfo.type = 10;
            anInfo.state = -1;
            anInfo.imageResId = R.drawable.baby_album_btn_photosnew;
            // A non-empty linkUrl makes a tap on this placeholder open CreateAlbumActivity.
            anInfo.linkUrl = "100";
            dataList.add(anInfo);
        } else {
            dataList = null;
        }

        adapter.addItems(dataList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 119 with result 102 reloads the list from the first page.
        if (requestCode == 119 && resultCode == 102) {//创建成功
            reload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Starts album creation with the same extras as a linked tile.
        if (id == R.id.postDataBtn) {
            Intent intent = new Intent(this, CreateAlbumActivity.class);
            if (!TextUtils.isEmpty(babyId)) {
                intent.putExtra("babyId", babyId);
            }
            if (!TextUtils.isEmpty(startTime)) {
                intent.putExtra("startTime", startTime);
            }
            intent.putExtra("babyBirthDay", babyBirthDay);

            intent.putExtra("labelSource", 1);
            startActivityForResult(intent, 119);
        }
    }
}
