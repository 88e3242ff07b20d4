/*
 * Lists recently played audio albums read from AlbumStore and opens the player for the one tapped.
 * initViews finds the recycler, then initRecycler sets a vertical layout, the adapter, the empty
 * and error views and the click handler, and fills the list once from local storage. A tap goes
 * through XimalayaUtils.showNoWifiTips, whose confirm action stores the item in
 * XiMaLaYaPlayerManager, starts XiMaLaYaPlayActivity with an index and sort order derived from the
 * item's order number, and closes this screen.
 */
package com.obnolio.ubaby.ximalaya;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.utils.album.AlbumStore;

import java.util.List;

/**
 *     最近播放的历史记录
 */
public class XiMaLaYaHistoryActivity extends Main{

    private PullToRefreshRecycleView recyclerView;
    private XimalayaAdapter adapter;
    //判断是否已经跳转到相关任务了
    private boolean played = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters, because initRecycler uses the view that initViews looks up.
        super.onCreate(savedInstanceState);
        initViews();
        initRecycler();
    }

    private void initViews() {
        initTitleBar(true, "最近播放");
        recyclerView = (PullToRefreshRecycleView) findViewById(R.id.prrv_view);
    }

    private void initRecycler(){
        // A vertical list that is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new XimalayaAdapter(getContext());
        recyclerView.setAdapterWithLoading(adapter);

        recyclerView.setEmptyViewCallback(new EmptyViewCallback() {
            @Override
            public void onEmptyView(View root) {
                super.onEmptyView(root);
                ((TextView) root.findViewById(R.id.list_empty_text)).setText("暂无数据");
                // The empty view shows its text and also makes the supplementary view visible.
                root.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                // An empty listener makes the empty view clickable, so taps on it are consumed and
                // do nothing.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }


            @Override
            public void onErrorView(View root) {
                // The error view only swaps the text, using a string resource.
                super.onErrorView(root);
                ((TextView) root.findViewById(R.id.list_empty_text)).setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
            }
        });
        //设置点击监听
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final View view, RecyclerView.ViewHolder holder, final Object data, int position) {
                // The launch code runs only when XimalayaUtils invokes this listener, and the
                // current value of played is passed as the last argument.
                XimalayaUtils.showNoWifiTips(view.getContext(), new XimalayaUtils.OnClickListener() {
                    @Override
                    public void onClick() {
                        // The adapter is expected to hold only ColumnAlbumItem objects, as
                        // loadHistory supplies.
                        ColumnAlbumItem mColumnItem = (ColumnAlbumItem) data;
                        //保存当前点击的数据到缓存
                        XiMaLaYaPlayerManager.getInstance(XiMaLaYaHistoryActivity.this.getContext()).setColumnItem(mColumnItem);
                        //传递数据进行播放
                        String dataItem;
                        // Negative order numbers: -3 becomes -2 and then 2, with "asc". Positive
                        // ones: 5 becomes 4, with "desc".
                        int index = mColumnItem.getOrderNum();
                        if (index < 0) {
                            //传递非负数;
                            index++;
                            index = -index;
                            dataItem = "asc";
                        } else {
                            index = index - 1;
                            dataItem = "desc";
                        }
                        XiMaLaYaPlayActivity.start(XiMaLaYaHistoryActivity.this.getContext(), index,mColumnItem.getId(),mColumnItem.getContentType(),dataItem,1);
                        // Finishing right after the start removes this list from the back stack,
                        // so Back from the player does not return here.
                        XiMaLaYaHistoryActivity.this.finish();
                        // This is set after the first launch and passed to showNoWifiTips on
                        // every later click.
                        played = true;
                    }
                },played);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });

        //加载数据
        loadHistory();
    }

    private void loadHistory(){
        // Read once during onCreate; this class does not reload the list later.
        List<ColumnAlbumItem> list = AlbumStore.getInstance().loadVoiceAlbums();
        adapter.addItems(list);
    }

}
