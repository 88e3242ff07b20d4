/*
 * Shows the user's saved favourite albums in a pull-to-refresh list, plus a count of stored voice
 * albums, both read from AlbumStore. onCreateView inflates the layout, wires the views, attaches
 * the adapter and fills the count. The list itself is filled later, when onLazyLoad, a refresh or
 * a tap on the empty view calls loadData. Tapping an item hands it to XiMaLaYaPlayerManager as the
 * current source before the album screen opens, and the history view opens the history activity.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.utils.album.AlbumStore;

import java.util.List;

public class XiMaLaYaMyFragment extends BaseFragment {
    private XimalayaAdapter adapter;


    private PullToRefreshRecycleView recyclerView;
    private TextView numberView;
    private View historyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View empty = inflater.inflate(R.layout.fragment_ximalaya_my, container, false);
        rootView = empty;
        initViews(rootView);
        initAdapter();
        // The count is read only once here, so it changes only when the view is recreated; a null
        // list leaves the text as laid out.
        updateCount();
        return rootView;
    }

    private void initViews(View view) {
        numberView = view.findViewById(R.id.number);
        historyView = view.findViewById(R.id.history);
        recyclerView = view.findViewById(R.id.prrv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiscUtils.startNewTask(new Intent(getContext(), XiMaLaYaHistoryActivity.class));
            }
        });

        // Pull-to-refresh and a tap on the empty view both reload with page 1, which loadData does
        // not use anyway.
        recyclerView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(1L);
            }
        });
        recyclerView.setEmptyViewCallback(new EmptyViewCallback() {
            @Override
            public void onEmptyView(View emptyView) {
                super.onEmptyView(emptyView);
                // The empty view gets a fixed message, its supplement view is made visible, and a
                // tap on it reloads the list.
                TextView blank = emptyView.findViewById(R.id.list_empty_text);
                blank.setText("暂无数据");

                View other_view = emptyView.findViewById(R.id.empty_supplement_view);
                other_view.setVisibility(View.VISIBLE);

                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(1L);
                    }
                });
            }

            @Override
            public void onErrorView(View empty_view) {
                super.onErrorView(empty_view);
                TextView view = empty_view.findViewById(R.id.list_empty_text);
                view.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
            }
        });
    }

    private void updateCount() {
        List list = AlbumStore.getInstance().loadVoiceAlbums();
        if (list != null) {
            numberView.setText(list.size() + "");
        }
    }

    private void initAdapter() {
        adapter = new XimalayaAdapter(getContext());
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, Object item, int position) {
                // The cast assumes the adapter holds only ColumnAlbumItem objects. setColumnItem
                // runs before the activity starts, so getSelectedSource returns this item when
                // playback later records its position.
                ColumnAlbumItem columnAlbumItem = (ColumnAlbumItem) item;
                XiMaLaYaPlayerManager.getInstance(getContext()).setColumnItem(columnAlbumItem);
                XimaLaYaAlbumActivity.start(getContext(), columnAlbumItem.getContentType(), columnAlbumItem.getId(), columnAlbumItem.getCoverUrlMiddle(), columnAlbumItem.getIntro(), columnAlbumItem.getTitle());
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, Object item, int position) {
                // Returning false leaves the long press unconsumed, so it is not handled here.
                return false;
            }
        });
        recyclerView.setAdapterWithLoading(adapter);
    }


    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The first load happens here rather than in onCreateView, so the list stays empty until
        // lazy loading fires.
        loadData(1L);
    }

    @Override
    public void loadData(long page) {
        // Clearing first makes each call a full replacement of the favourites rather than an
        // append, whatever page is passed.
        adapter.clearItems();
        List list = AlbumStore.getInstance().loadFavorites();
        adapter.addItems(list);
    }

    public static XiMaLaYaMyFragment newInstance() {
        return new XiMaLaYaMyFragment();
    }
}
