/*
 * Shows one Ximalaya customized album column as a pull-to-refresh list that is fetched 20 items
 * per page. The album id is read from the fragment arguments in onCreate. The list and adapter are
 * wired in onViewCreated, and the first request is sent only when the fragment first becomes
 * visible. Refresh, load-more and a tap on the empty view all call loadData, sharing the page and
 * isRefresh fields to pick the page and to decide whether old rows are cleared. Tapping an album
 * row hands it to the play manager and opens the album screen.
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
import com.obnolio.controller.pulltorecycer.OnItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.RefreshConfigureAdapter;
import com.obnolio.controller.settingsview.item2.SettingItem2;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiMaLaYaFragment extends XimaLaYaBaseFragment {
    private XimaLaYaAdapter ximaLaYaAdapter;
    private PullToRefreshRecycleView pullToRefreshRecycleView;
    /**
     * Set true by pull-to-refresh and by the empty-view tap, false by load-more; read in onSuccess
     * to decide between replacing and appending rows.
     */
    private boolean isRefresh = false;
    /**
     * One-based page number sent with each request; reset to 1 on refresh and increased by one
     * before each load-more.
     */
    private int page=1;
    /**
     * Album column id from the "Albums_Id" argument; stays 0 when no arguments were set, and every
     * loadData call overwrites it.
     */
    private long id;
    /**
     * 读取传入的专辑 id
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance() sets no arguments, so a fragment made that way keeps id at 0 until
        // loadData is given one.
        if(getArguments()!=null){
            id = getArguments().getLong("Albums_Id");
        }
    }

    /**
     * 当你的Fragment被绘制的时候回调这个方法
     * @param inflater LayoutInflater 布局创建器
     * @param container 容器
     * @param savedInstanceState 作用重建Fragment时同步数据
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ximalaya_album, container, false);
        rootView = view;
        initView(view);
        return view;
    }
    /**
     * 在Fragment创建成功调用(即前面的一些方法执行完成后)
     * @param view 输入参数
     * @param savedInstanceState 作用重建Fragment时同步数据
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The first request is made here rather than in onViewCreated, using the id read in
        // onCreate and whatever page is current (1 on first show).
        loadData(id);
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData(long id) {
        this.id = id;
        Map<String, String> specificParams = new HashMap<String, String>();
        specificParams.put("id", id + "");
        specificParams.put("page", page+"");
        // Page size is fixed, so each load-more asks for the next block of 20 items.
        specificParams.put("count", "20");
        CommonRequest.getCustomizedAlbumColumDetail(specificParams, new IDataCallBack<CustomizedAlbumColumnDetail>() {
            @Override
            public void onSuccess(CustomizedAlbumColumnDetail customizedAlbumColumnDetail) {
                if(customizedAlbumColumnDetail != null){
                    if(isRefresh){
                        // Clearing happens only once a non-null response arrives, so a refresh
                        // that fails or returns null leaves the old rows on screen.
                        ximaLaYaAdapter.clear();
                    }
                    List<ColumnAlbumItem> columnItems = customizedAlbumColumnDetail.getColumnItemses();
                    if(columnItems != null && columnItems.size()>0){
                        // SettingItem2 goes in only when the list is empty, so it appears once,
                        // ahead of the first batch.
                        if(ximaLaYaAdapter.getDatas().size() == 0){
                            ximaLaYaAdapter.getDataSet().data.add(new SettingItem2());
                        }
                        ximaLaYaAdapter.addAll(columnItems);
                    }else {
                        // An empty or missing item list still calls addAll, with null, the same
                        // call onError makes.
                        ximaLaYaAdapter.addAll(null);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // The null check covers an error reported before initData has created the adapter.
                if (ximaLaYaAdapter != null) {
                    ximaLaYaAdapter.addAll(null);
                }
            }
        });
    }

    private void initView(View view) {
        pullToRefreshRecycleView = (PullToRefreshRecycleView) view.findViewById(R.id.prrv_my_try);
    }

    private void initData(){
        pullToRefreshRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        ximaLaYaAdapter = new XimaLaYaAdapter(getContext());
        // The adapter is created before any listener is registered because every callback below
        // reads ximaLaYaAdapter.
        pullToRefreshRecycleView.setAdapterWithLoading(ximaLaYaAdapter);
        pullToRefreshRecycleView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                page = 1;
                loadData(id);
            }
        });
        pullToRefreshRecycleView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                isRefresh = false;
                // Incremented before the request, so the first load-more after the initial load
                // sends page=2.
                page++;
                loadData(id);
            }
        });

        pullToRefreshRecycleView.configureView(new RefreshConfigureAdapter() {
            @Override
            public void configureEmptyView(View emptyView) {
                super.configureEmptyView(emptyView);
                ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText("暂无数据");
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike pull-to-refresh, page is not reset here, so the current page
                        // number is requested again and the rows are replaced.
                        isRefresh = true;
                        loadData(id);
                    }
                });
            }

            @Override
            public void configureEmptyMoreView(View emptyMoreView) {
                super.configureEmptyMoreView(emptyMoreView);
                TextView txt = ((TextView) emptyMoreView.findViewById(R.id.list_empty_text));
                txt.setText(Misc.getStrValue(R.string.shopping_tab_empty));
            }
        });

        ximaLaYaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, Object itemData, int position) {
                return false;
            }

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object itemData, int position) {
                // The SettingItem2 header row, and any other row that is not an album, does
                // nothing when tapped.
                if (!(itemData instanceof ColumnAlbumItem)) {
                    return;
                }
                ColumnAlbumItem columAlbumItem = (ColumnAlbumItem) itemData;
                // The selected album is stored in the play manager before the album screen starts,
                // so it is already set when that screen opens.
                XiMaLaYaPlayManager.getInstance(getContext()).setColumnAlbumItem(columAlbumItem);
                XimaLaYaAlbumActivity.start(getContext(), columAlbumItem.getContentType(), columAlbumItem.getId(),columAlbumItem.getCoverUrlLarge(),columAlbumItem.getIntro(),columAlbumItem.getTitle());
            }
        });
    }
    /**
     * Creates the fragment without arguments, leaving id at 0.
     */
    public static XiMaLaYaFragment getInstance(){
        return new XiMaLaYaFragment();
    }
}
