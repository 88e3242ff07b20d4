/*
 * Shows ActionItem entries as a horizontal strip inside a popup window and reports the tapped item
 * to a listener. The constructor inflates the content view, sizes the popup at 75 dp per item by
 * 40 dp high, and then calls init. init relies on the content view and layout manager already
 * being set when it wires up the RecyclerView and its MoreMenuAdapter. Each click looks up the
 * item by position and hands it to the OnClickResultListener if one is set.
 */
package com.obnolio.dayima.v2.activity.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;

public class ReplyTopicPopMenu extends PopupWindow {
    private OnClickResultListener mOnClickResultListener;
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MoreMenuAdapter myMoreMenuAdapter;

    /**
     * Leaves the content view unset and never calls init.
     */
    public ReplyTopicPopMenu() {
    }

    public ReplyTopicPopMenu(Context context ,ArrayList<ActionItem> mActionItems) {
        super(context);

        this.mActionItems = mActionItems;
        layoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.forum_topic_detail_popmenu_root, null);
        this.setContentView(rootView);
        int count = mActionItems.size();
        // Width grows with item count: 4 items give dip2px(300), and an empty list gives zero
        // width.
        this.setWidth(Misc.dip2px(75 * count));
        this.setHeight(Misc.dip2px(40.0F));
        init();
        setFocusable(true); // 设置PopupWindow可获得焦点
        this.setTouchable(true); // 设置PopupWindow可触摸
        this.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸

    }

    private void init() {
        // A non-null background works with setOutsideTouchable so that touches outside dismiss the
        // popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        View rootview = this.getContentView().findViewById(R.id.detail_menu_root);
        SkinManager.setSkinColor(rootview, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_contents_txt");
        recyclerView = (RecyclerView) this.getContentView().findViewById(R.id.recycler_view_list_rv);
        // 如果知道RecyclerView的列表布局不会改变尺寸大小，这样可以得到优化的性能
        recyclerView.setHasFixedSize(true);
        // 设置布局管理器LayoutManager
        recyclerView.setLayoutManager(layoutManager);
        // specify an adapter
        myMoreMenuAdapter = new MoreMenuAdapter(mActionItems);
        recyclerView.setAdapter(myMoreMenuAdapter);
        myMoreMenuAdapter.notifyDataSetChanged();
        // Registered right after setAdapter, before any row is bound, so every row gets a click
        // handler.
        myMoreMenuAdapter.setOnItemClickLitener(new MoreMenuAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {
                if (mOnClickResultListener != null) {
                    // Reads the same list the adapter binds, so positions match.
                    mOnClickResultListener.onResult(mActionItems.get(position));
                }
            }
        });
    }


    public interface OnClickResultListener {
        void onResult(ActionItem info);
    }

    /**
     * Can be set at any time, because the click handler checks for it on each click.
     */
    public void setListener(OnClickResultListener ml) {
        this.mOnClickResultListener = ml;
    }


}
