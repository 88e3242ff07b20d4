/*
 * Shows the health ranking list for one user, falling back to the signed-in user when the uid
 * extra is missing or blank. Above it sits a header that slides up as the list scrolls.
 * setupHeaderLayout sizes the header and title bar and fixes headerOffset. onListScroll, as a
 * SlidingTabListener, moves the header up by the scrolled distance, clamped to that offset.
 */
package com.obnolio.ubaby.activity.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.obnolio.controller.slidtab.SlidingTabListener;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.chat.HealthRankWidget;

/**
 *          健康帮助界面
 */
public class HealthHelpActivity extends Main implements View.OnClickListener, SlidingTabListener {

    /**
     * Negative limit for the header's upward translation, equal to minus the title bar height set
     * in setupHeaderLayout.
     */
    protected int headerOffset;
    private String targetUid;
    private View headerView;
    private View titleBar;
    private HealthRankWidget rankWidget;
    private int firstItemHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetUid = this.getIntent().getStringExtra("attention_user_uid");
        // Trimming first means a uid made only of spaces also falls back to the stored user id.
        if (StringUtils.isEmpty(StringUtils.trimToNull(targetUid))) {
            targetUid = PrefsHelper.getString("user_id");
        }

        initViews();
    }

    private void initViews() {
        setupHeaderLayout();

        rankWidget = (HealthRankWidget) this.findViewById(R.id.contentContainer);
        rankWidget.setTargetUid(targetUid);
        rankWidget.loadData();
    }

    private void setupHeaderLayout() {
        titleBar = findViewById(R.id.view_titlebar);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        headerView = findViewById(R.id.headerV);

        // The header is 298dp tall and the title bar 48dp shorter (250dp). The header slides up by
        // at most those 250dp, so its last 48dp stay in view.
        android.widget.FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MiscUtils.dpToPx(298.0f));
        headerView.setLayoutParams(lp);
        lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MiscUtils.dpToPx(298.0f) - MiscUtils.dpToPx(48.0f));
        titleBar.setLayoutParams(lp);
        headerOffset = -lp.height;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onScrollStateChanged(int state) {

    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount,
            int pagePosition) {
        int scrolledY = computeScrollOffset(view, 1);
        // Example with headerOffset at -750px: 100px scrolled gives -100, and 1000px scrolled
        // stops at -750.
        int offset = Math.max(-scrolledY, headerOffset);
        com.nineoldandroids.view.ViewHelper.setTranslationY(headerView, offset);
    }

    @Override
    public void onSlideChanged(boolean pagerChange, int currentPager, int willSlidePager) {

    }

    /**
     * Estimates the scroll distance as minus the child's top, plus firstItemHeight once the first
     * visible position is 1 or more, plus the child's height times that position. This treats the
     * rows as equal in height. Example: top -20, height 100, first visible position 0 gives 20. It
     * returns 0 when no child exists at the given index.
     */
    public int computeScrollOffset(AbsListView view, int position) {
        View firstVisChild = view.getChildAt(position);
        if (firstVisChild == null) {
            return 0;
        }
        int firstVisiPos = view.getFirstVisiblePosition();
        int top = firstVisChild.getTop();
        int firstItemHeight = 0;
        if (firstVisiPos >= 1) {
            firstItemHeight = this.firstItemHeight;
        }
        return -top + firstItemHeight + firstVisChild.getHeight() * firstVisiPos;
    }

}
