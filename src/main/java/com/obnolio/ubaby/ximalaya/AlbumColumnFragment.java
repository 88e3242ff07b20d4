/*
 * Shows a paged list of a column's albums, fetched with
 * CommonRequest.getCustomizedAlbumColumDetail and shown by a XimalayaAdapter inside a
 * PullToRefreshRecycleView. The album id is read from the "Albums_Id" argument, and the first
 * fetch runs from onLazyLoad. Pull-to-refresh, load-more and a tap on the empty view each call
 * loadData again. The shared page and isReloading fields decide which page is requested and
 * whether existing rows are dropped first. Tapping a row stores that item in the player manager
 * singleton and opens the album screen.
 */
package com.obnolio.ubaby.ximalaya;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedAlbumColumnDetail;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.settingsview.item2.SettingItem2;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumColumnFragment extends BaseFragment {
    /**
     * Id sent with every request. It comes from the arguments and is overwritten by each loadData
     * call.
     */
    private long albumId;
    private PullToRefreshRecycleView listView;
    private XimalayaAdapter adapter;
    /**
     * When true, the next successful response clears the adapter before appending. Refresh and
     * empty-view taps set it; load-more clears it.
     */
    private boolean isReloading = false;
    /**
     * 1-based page number sent as "page". Refresh resets it to 1, and load-more increments it
     * before requesting.
     */
    private int page = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them albumId stays 0 until loadData is given an id.
        if(getArguments() != null) {
            albumId = getArguments().getLong("Albums_Id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        // The view is kept in the inherited rootView field as well as being returned.
        rootView = inflater.inflate(R.layout.fragment_ximalaya_album, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The adapter that the load callbacks fill is created here, after the view exists.
        setupList();
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The first fetch uses the id read from the arguments and the current page, which is 1
        // unless the list has already paged.
        loadData(albumId);
    }

    @Override
    public void loadData(long id) {
        this.albumId = id;
        // Each request asks for 20 items. For example, after two load-mores page is 3, which
        // requests items 41 to 60.
        Map<String, String> param = new HashMap<String, String>();
        param.put("", albumId+"");
        param.put("page", page+"");
        param.put("count", "20");
        // The SDK returns a plain Object, which is cast to CustomizedAlbumColumnDetail on success.
        CommonRequest.getCustomizedAlbumColumDetail(param, new IDataCallBack() {
            @Override
            public void onSuccess(Object o) {
                showDetail((CustomizedAlbumColumnDetail) o);
            }

            @Override
            public void onError(int i, String s) {
                // On failure a null list goes to the adapter, the same call used for an empty
                // page. The adapter is null only if the view was never set up.
                if(null != adapter) {
                    adapter.addItems((List<ColumnAlbumItem>) null);
                }
            }

            // A null detail is ignored entirely. Otherwise, on a reload the old rows are cleared
            // before the new page is appended.
            public void showDetail(CustomizedAlbumColumnDetail detail){
                if(null != detail) {
                    if(isReloading) {
                        adapter.clearItems();
                    }
                    List<ColumnAlbumItem> columnAlbumItems = detail.getColumnItemses();
                    if(null != columnAlbumItems && columnAlbumItems.size() > 0) {
                        // A single SettingItem2 header is added only while the list is empty, so
                        // it always sits first. After a refresh, page 1 adds the header and then
                        // 20 albums; page 2 then sees 21 rows and adds only albums.
                        if(adapter.getItems().size() == 0) {
                            //列表为空时先加入顶部条目
                            SettingItem2 settingItem2 = new SettingItem2();
                            adapter.getStore().body.addItem(settingItem2);
                        }
                        adapter.addItems(columnAlbumItems);
                    } else {
                        // An empty or missing page is reported as null, the same as on error,
                        // which also happens when load-more passes the last page.
                        adapter.addItems((List<ColumnAlbumItem>) null);
                    }
                }
            }
        });
    }

    private void bindViews(View parent){
        listView = (PullToRefreshRecycleView) parent.findViewById(R.id.prrv_my_try);
    }

    private void setupList(){
        // Rows are laid out as a single vertical list.
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new XimalayaAdapter(getContext());
        listView.setAdapterWithLoading(adapter);
        listView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 and flags the response to replace the current rows.
                isReloading = true;
                page = 1;
                loadData(albumId);
            }
        });
        listView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more keeps the existing rows and moves to the next page before requesting.
                isReloading = false;
                page++;
                loadData(albumId);
            }
        });
        listView.setEmptyViewCallback(new EmptyViewCallback() {
            @Override
            public void onEmptyView(View emptyView) {
                super.onEmptyView(emptyView);
                TextView title = (TextView) emptyView.findViewById(R.id.list_empty_text);
                // The empty state hides its text and shows the supplementary view. Tapping it
                // reloads with the page number unchanged.
                title.setText("");
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isReloading = true;
                        loadData(albumId);
                    }
                });
            }

            @Override
            public void onErrorView(View emptyView) {
                super.onErrorView(emptyView);
                TextView title = (TextView) emptyView.findViewById(R.id.list_empty_text);
                // The error state shows a shared string resource as its message.
                title.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                // The chosen item is recorded in the player manager singleton before the album
                // screen opens with its content type, id, large cover, intro and title.
                ColumnAlbumItem columnAlbumItem = (ColumnAlbumItem) data;
                //记录当前选中的专辑
                XiMaLaYaPlayerManager playerManager = XiMaLaYaPlayerManager.getInstance(getContext());
                playerManager.setColumnItem(columnAlbumItem);
                //进入专辑详情
                XimaLaYaAlbumActivity.start(getContext(), columnAlbumItem.getContentType(),
                        columnAlbumItem.getId(), columnAlbumItem.getCoverUrlLarge(),
                        columnAlbumItem.getIntro(), columnAlbumItem.getTitle());
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, Object data, int position) {
                // Returning false leaves long clicks unhandled.
                return false;
            }
        });
    }

    /**
     * No arguments are set here, so albumId stays 0 until loadData(id) is called.
     */
    public static AlbumColumnFragment newInstance(){
        return new AlbumColumnFragment();
    }
}
