/*
 * Shows a ranking list of albums, paged from the SDK album list call with fixed category_id 6 and
 * calc_dimension 1, in a pull-to-refresh recycler. page and refreshing are shared by the listeners
 * and the response callback. A refresh resets page to 1 and sets refreshing, so the next response
 * clears the adapter first; load-more increments page and appends. Tapping an album registers it
 * with the player manager and opens XimaLaYaAlbumActivity with type 1.
 */
package com.obnolio.ubaby.ximalaya;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.settingsview.item2.SettingItem2;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XimalayaRankTopActivity extends Main {
    private PullToRefreshRecycleView listView;
    private XimalayaAdapter adapter;
    private int page = 1;
    /**
     * Checked when a response arrives, not when the request is sent, so the value at response time
     * decides whether existing items are cleared.
     */
    private boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initList();
        initListeners();
        loadAlbums();
    }

    private void initTitle() {
        initTitleBar(true, "榜单");
    }

    private void initList() {
        listView = (PullToRefreshRecycleView) findViewById(R.id.prrv_my_try);
        adapter = new XimalayaAdapter(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapterWithLoading(adapter);
    }

    private void initListeners() {
        listView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // refreshing is reset before the request so this page is appended; page is
                // incremented first, so page 1 is followed by a request for page 2.
                refreshing=false;
                page++;
                loadAlbums();
            }
        });
        listView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing=true;
                page = 1;
                loadAlbums();
            }
        });
        listView.setEmptyViewCallback(new EmptyViewCallback() {
            @Override
            public void onEmptyView(View footerView) {
                super.onEmptyView(footerView);
                TextView emptyText = (TextView) footerView.findViewById(R.id.list_empty_text);
                emptyText.setText("暂无数据");
                footerView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying from the empty view clears and reloads the current page; page
                        // is not reset to 1.
                        refreshing=true;
                        loadAlbums();
                    }
                });
            }

            @Override
            public void onErrorView(View footerView) {
                super.onErrorView(footerView);
                TextView emptyText = (TextView) footerView.findViewById(R.id.list_empty_text);
                emptyText.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
            }
        });
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                if (item instanceof Album) {
                    Album album = (Album) item;
                    XiMaLaYaPlayerManager.getInstance(XimalayaRankTopActivity.this.getContext()).setAlbum(album);
                    // The type is fixed at 1 for every ranked album, whereas the recommend grid
                    // passes each item's own content type.
                    XimaLaYaAlbumActivity.start(
                            XimalayaRankTopActivity.this.getContext(),
                            1,
                            album.getId(),
                            album.getCoverUrlLarge(),
                            album.getAlbumIntro(),
                            album.getAlbumTitle());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                return false;
            }
        });
    }

    public void loadAlbums() {
        Map<String, String> params = new HashMap<>();
        params.put("category_id", "6");
        params.put("calc_dimension", "1");
        params.put("page", "" + page);
        CommonRequest.getAlbumList(params, new IDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                showAlbums((AlbumList) o);
            }

            public void showAlbums(AlbumList albumList) {
                if (albumList != null) {
                    if (refreshing){
                        adapter.clearItems();
                    }
                    List<Album> list = albumList.getAlbums();
                    if (list != null && list.size() > 0) {
                        // When the adapter holds no items, as on the first page, a SettingItem2 is
                        // added to the store body before the albums are added.
                        if (adapter.getItems().size() == 0) {
                            adapter.getStore().body.addItem(new SettingItem2());
                        }
                        adapter.addItems(list);
                    } else {
                        // An empty page passes null to addItems, the same call the error path
                        // makes, so an empty result and a failure reach the adapter the same way.
                        adapter.addItems((List) null);
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                if (adapter != null) {
                    adapter.addItems((List) null);
                }
            }
        });
    }
}
