/*
 * Fragment that lists album search results for a query given to newInstance. onCreate prepares the
 * player manager and reads the query. onCreateView builds a PullToRefreshRecycleView backed by a
 * XimalayaAdapter. onViewCreated then wires the listeners and requests the first page. Each
 * request sends the query and the current page to CommonRequest.getSearchedAlbums and appends the
 * returned albums to the adapter. Clicking an Album row hands it to the player manager and opens
 * the album screen.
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
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.dayima.v2.base.BaseFragment;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 喜马拉雅搜索结果
 */
public class XimalayaSearchFragment  extends BaseFragment {

    private PullToRefreshRecycleView recyclerView;
    private XimalayaAdapter adapter;
    private List results;
    private String query;
    /**
     * One-based page number. Only the load-more listener changes it, adding one each time. A retry
     * from the empty view re-requests whatever page is current.
     */
    private int page = 1;
    /**
     * When true, the next non-null response clears the adapter's items before adding the new ones.
     * Load-more sets it to false and a tap on the empty view sets it to true.
     */
    private boolean reset = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化播放器
        XiMaLaYaPlayerManager.getInstance((KnowledgeSearchActivity)getActivity());

        Bundle arguments  = getArguments();
        if(arguments!=null){
            // The query stays null when the fragment is created without arguments, and null is
            // then sent as the "q" parameter.
            query = arguments.getString("ximalayacontentqkey");

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = MiscUtils.inflateViewInGroup(R.layout.fragment_ximalaya_album,container);
        initRecyclerView(contentView);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupListeners();
        // The first request uses page 1 and reset false, so its results are appended to the empty
        // adapter.
        searchAlbums(query);
    }

    private void initRecyclerView(View contentView){
        recyclerView = (PullToRefreshRecycleView) contentView.findViewById(R.id.prrv_my_try);
        adapter = new XimalayaAdapter(getContext());

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
       recyclerView.setAdapterWithLoading(adapter);

    }
    private void setupListeners(){
        recyclerView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more results are appended to what is already shown, not swapped in.
                reset = false;
               page ++;
                searchAlbums(query);
            }

        });
        recyclerView.setEmptyViewCallback(new EmptyViewCallback(){

            @Override
            public void onEmptyView(View emptyView) {
                super.onEmptyView(emptyView);
                TextView tv= (TextView) emptyView.findViewById(R.id.list_empty_text);
                tv.setText("没有找到相关内容，换个关键词重新搜索吧");
                emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                // Tapping the empty view repeats the same query with reset set to true.
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reset = true;
                        searchAlbums(query);
                    }
                });
            }

            @Override
            public void onErrorView(View emptyView) {
                super.onErrorView(emptyView);
                TextView tv= (TextView) emptyView.findViewById(R.id.list_empty_text);
                tv.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
            }
        });
        adapter.setOnItemClickListener(new ItemClickListener() {

            @Override
            public boolean onItemLongClick(View convertView, RecyclerView.ViewHolder holder, Object o, int i) {
                return false;
            }

            @Override
            public void onItemClick(View convertView, RecyclerView.ViewHolder holder, Object o, int position) {
                // Only Album items respond to a click; rows of any other type are ignored.
                if (o instanceof Album) {
                    Album album = (Album) o;
                    // The album is handed to the player manager before the album screen opens. The
                    // screen receives the id, large cover URL, intro and title.
                    XiMaLaYaPlayerManager.getInstance(getContext()).setAlbum(album);
                    XimaLaYaAlbumActivity.start(getContext(), 1, album.getId(), album.getCoverUrlLarge(), album.getAlbumIntro(), album.getAlbumTitle());
                }
            }
        });
    }

    public void searchAlbums(String q){
        Map<String,String> params = new HashMap<>();
        params.put("q",q);
        params.put("page",page+"");
        CommonRequest.getSearchedAlbums(params, new IDataCallBack() {
            public void onSuccess(Object o) {
                SearchAlbumList resultAlbum = (SearchAlbumList) o;
                handleResult(resultAlbum);
            }

            public void handleResult(SearchAlbumList searchedAlbums) {
                // A null response leaves the list unchanged and adds nothing.
                if (searchedAlbums == null) {
                    return;
                }

                if (results == null) {
                    results = new ArrayList();
                } else {
                    results.clear();
                }
                // Only after an empty-view retry is the adapter emptied before the new page is
                // added.
                if(reset){
                    results.clear();
                    adapter.clearItems();
                }
                List searchedAlbumList = searchedAlbums.getAlbums();
                // A non-empty album list is appended. An empty or missing list, like the request
                // error below, is passed on as addItems(null), and the adapter decides how that
                // appears.
                if (searchedAlbumList != null && searchedAlbumList.size() > 0) {
                     adapter.addItems(searchedAlbumList);
                }else{
                    adapter.addItems((List) null);
                }

            }

            public void onError(int i, String s) {
                if (XimalayaSearchFragment.this.adapter != null) {
                    XimalayaSearchFragment.this.adapter.addItems((List) null);
                }

            }
        });
    }


    /**
     * Stores the query under the same key that onCreate reads back.
     */
    public static XimalayaSearchFragment newInstance(String q){
        XimalayaSearchFragment  f = new XimalayaSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ximalayacontentqkey",q);
        f.setArguments(bundle);
        return f;
    }
}
