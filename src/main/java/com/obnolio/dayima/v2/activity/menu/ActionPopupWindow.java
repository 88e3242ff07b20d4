/*
 * Shows a horizontal strip of action buttons in a popup window and reports which one the user
 * tapped. The constructor inflates the root layout, sizes the window from the item count and then
 * calls setupContent, which connects a RecyclerView to a MenuItemAdapter. A tap travels from the
 * adapter's click listener through this class to an ActionSelectListener, and nothing happens
 * unless one has been set. The adapter and this window hold the same list, so its order decides
 * both what is drawn and which item a tap reports.
 */
package com.obnolio.dayima.v2.activity.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;

public class ActionPopupWindow extends PopupWindow{

    private ActionSelectListener selectListener;
    private ArrayList<ActionItem> items=new ArrayList<>();
    private MenuItemAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    public ActionPopupWindow(){}

    /**
     * The items list is kept by reference rather than copied, and it is later handed to the
     * adapter as well.
     */
    public ActionPopupWindow(Context context,ArrayList<ActionItem> items) {
        super(context);
        this.items=items;
        layoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);
        setContentView(LayoutInflater.from(context).inflate(R.layout.forum_topic_detail_popmenu_root, null));
        // The width is 75 dp for each item; for example, 3 items give 225 dp, converted to pixels.
        // An empty list gives a width of 0.
        setWidth(MiscUtils.dpToPx((float) (this.items.size()*75)));
        setHeight(MiscUtils.dpToPx(40.0F));
        // This must run after setContentView and after layoutManager is assigned, because
        // setupContent looks up views inside the content view and hands them that layout manager.
        setupContent();
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
    }

    private void setupContent(){
        // A non-null background lets the PopupWindow handle touches outside it and the back key,
        // so the outside-touchable setting below can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        SkinResolver.applyBackgroundColor(getContentView().findViewById(R.id.detail_menu_root), SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
        recyclerView = (RecyclerView) getContentView().findViewById(R.id.recycler_view_list_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter=new MenuItemAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setItemClickListener(new MenuItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if(null != selectListener){
                    // The position indexes the same list the adapter draws from, so the item
                    // reported is the one shown in that cell.
                    selectListener.onActionSelected(items.get(position));
                }
            }
        });
    }



    public void setActionSelectListener(ActionSelectListener listener){
        this.selectListener=listener;
    }

    public interface ActionSelectListener{
        void onActionSelected(ActionItem action);
    }
}
