/*
 * Hosts a tab page that holds a list with an account header, and keeps the list's scroll in step
 * with the shared tab header. The container, list and header are built in onFinishInflate, so they
 * exist only for instances inflated from a layout. List scrolls are forwarded to the inherited
 * scrollTabHolder, and the parent calls onScrollStateChanged(int) to align this list.
 */
package com.obnolio.ubaby.views.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnolio.controller.slidtab.TabParentView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class UserSpaceWidget extends TabParentView implements AbsListView.OnScrollListener {
    private ListView listView;
    private ViewGroup container;

    public UserSpaceWidget(Context context) {
        this(context, null);
    }

    public UserSpaceWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Built here rather than in the constructors, so listView stays null until inflation
        // finishes; both scroll callbacks need it.
        this.container = (ViewGroup) MiscUtils.inflateView(R.layout.points_child_main_view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.container.setLayoutParams(params);
        addView(this.container);
        initHeader();
    }

    private View initHeader() {
        LayoutInflater inflater = LayoutInflater.from(ApplicationManager.getContext());
        this.listView = (ListView) this.container.findViewById(R.id.dataListView);
        // Passing the list as parent with attach set to false gives the header list layout params
        // without adding it twice.
        View head = inflater.inflate(R.layout.account_zone_header, this.listView, false);
        this.listView.addHeaderView(head);
        this.listView.setBackgroundColor(0);
        this.listView.setOnScrollListener(this);
        return this.container;
    }

    @Override
    public void onScrollStateChanged(int scrollY) {
        // Example: scrollY 120 places the first row after the header 120 px from the top. With
        // scrollY 0 it adjusts only while the header is still the first visible position.
        if (scrollY != 0 || this.listView.getFirstVisiblePosition() < 1) {
            this.listView.setSelectionFromTop(1, scrollY);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // scrollTabHolder is inherited and may be unset, in which case scrolls are not forwarded.
        if (this.scrollTabHolder != null) {
            this.scrollTabHolder.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, 0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
