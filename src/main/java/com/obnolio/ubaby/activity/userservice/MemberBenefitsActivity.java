/*
 * Shows a benefits screen with a horizontal category strip above a vertical list that holds one
 * title section per category, and keeps the two in step both ways. onCreate needs initViews to run
 * first, then fills both adapters from a serialized ToolBean list passed in the intent. Tapping a
 * category marks its bean checked and scrolls the list. Scrolling the list reads the tag of the
 * view under a fixed point and marks the matching strip item. The shared state is currentCategory:
 * the list position of the selected section, one above the category index because position 0 is a
 * spacer.
 */
package com.obnolio.ubaby.activity.userservice;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.listeners.ExOnScrollListener;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.dayima.v2.model.impl.EmptyItem;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.model.ProductTitleModel;
import com.obnolio.ubaby.activity.userservice.views.BenefitsToolAdapter;
import com.obnolio.ubaby.model.ToolBean;

import java.util.ArrayList;
import java.util.List;

public class MemberBenefitsActivity extends Main implements View.OnClickListener {

    protected PullToRefreshRecycleView pullToRefreshView;
    protected RecyclerView listRecyclerView;
    private RecyclerView categoryRecyclerView;


    /**
     * List position of the selected section, that is the category index plus one. The click and
     * scroll handlers both compare against it so they skip re-selecting the same category.
     */
    private int currentCategory;
    /**
     * This same list is handed to categoryAdapter.setTools, so toggling isChecked here and then
     * notifying the adapter is how the strip shows the selection.
     */
    private List<ToolBean> toolBeans = new ArrayList<>();
    private MemberFragmentAdapter listAdapter;
    BenefitsToolAdapter categoryAdapter;
    LinearLayoutManager listLayoutManager;
    // true until the list has been moved to the selected category once
    boolean syncCategoryOnScroll = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar(false);
        // Runs before the extras are read so that both adapters and listLayoutManager exist when
        // the list is filled below.
        initViews();
        List<ToolBean> list = (List<ToolBean>) getIntent().getSerializableExtra("MemberBenefitsData");
        // Without the data list there is nothing to show, so the screen closes at once.
        if (list == null) {
            finish();
            return;
        }
        int defaultIndex = getIntent().getIntExtra("categoryPosition", 0);
        // A passed index of 100 falls back to the first category.
        if (defaultIndex == 100) {
            defaultIndex = 0;
        }
        List<ViewStateProvider> sectionList = new ArrayList<>();
        toolBeans.addAll(list);
        // The list is built as a 20dp spacer at position 0, one title model per bean at positions
        // 1..n, then a bottom spacer. This layout is why a category index maps to list position
        // index + 1.
        EmptyItem emptyItem = new EmptyItem();
        emptyItem.viewHeight = MiscUtils.dpToPx(20.0f);
        sectionList.add(emptyItem);
        for (ToolBean toolBean : toolBeans) {
            // Selection is matched on the bean's tag, so tags are expected to equal each bean's
            // 0-based position in the list.
            toolBean.isChecked = toolBean.getTag() == defaultIndex;
            ProductTitleModel model = new ProductTitleModel();
            model.paddingTop = 10;
            model.stateType = 19;
            model.icon = toolBean.getUrl();
            model.count = 824;
            model.position = 750;
            sectionList.add(model);
        }
        emptyItem = new EmptyItem();
        // Height scales with screen width using integer division; for example, a 1080 px wide
        // screen gives 1080 * 824 / 3000 = 296 px.
        emptyItem.viewHeight = MiscUtils.getScreenWidth() * 824 / 3000;
        sectionList.add(emptyItem);

        // For example, defaultIndex 2 selects the third bean and points at list position 3. The
        // first onScrolled event then uses this value to move the list there.
        currentCategory = defaultIndex + 1;

        categoryAdapter.setTools(toolBeans);
        listAdapter.clearItems();
        listAdapter.addItems(sectionList);

    }

    /**
     * Marks as checked exactly the beans whose tag equals position, then rebinds the whole strip.
     * Here position is a category index, not a list position.
     */
    private void selectCategory(int position) {
        for (ToolBean toolBean : toolBeans) {
            toolBean.isChecked = toolBean.getTag() == position;
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Brings list position category into view. If it lies at or above the first visible row, or
     * below the last, scrollToPosition is used. If it is already on screen, the list scrolls by
     * its child view's top offset so the section lands at the top; for example, with first visible
     * 2, last 5 and category 4, child 2 is taken and the list scrolls by its top.
     */
    private void scrollToCategory(int category) {
        int firstVisibleItemPosition = listLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = listLayoutManager.findLastVisibleItemPosition();
        if (category <= firstVisibleItemPosition) {
            listRecyclerView.scrollToPosition(category);
        } else if (category <= lastVisibleItemPosition) {
            final View view = listRecyclerView.getChildAt(category - firstVisibleItemPosition);
            int top = view.getTop();
            listRecyclerView.scrollBy(0, top);
        } else {
            listRecyclerView.scrollToPosition(category);
        }
        // Clearing the flag ends the one-time sync that onScrolled performs for the initial
        // selection; from then on, scrolling drives the selection instead.
        syncCategoryOnScroll = false;

    }

    private void initViews() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        RelativeLayout topbar = (RelativeLayout) findViewById(R.id.topbar);
        View paddingToplView = findViewById(R.id.paddingTopView);
        // On API 23 and above, the top bar uses a full-height background and a spacer sized to the
        // status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            topbar.setBackgroundResource(R.drawable.titlebar_bg_top_full);
            paddingToplView.getLayoutParams().height = StatusBarUtil.getStatusBarHeight(this);
        }
        categoryAdapter = new BenefitsToolAdapter();
        categoryAdapter.setItemClickListener(new BenefitsToolAdapter.BenefitsItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The strip reports a category index, so it is compared with currentCategory - 1.
                // Tapping the category that is already selected does nothing.
                if (position != currentCategory - 1) {
                    currentCategory = position + 1;
                    selectCategory(position);
                    scrollToCategory(currentCategory);
                }
            }
        });
        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView2);
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getContext());
        recyclerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecyclerView.setLayoutManager(recyclerLayoutManager);
        categoryRecyclerView.setAdapter(categoryAdapter);

        pullToRefreshView = (PullToRefreshRecycleView) findViewById(R.id.listRecyclerView);
        listRecyclerView = pullToRefreshView.get();
        initListAdapter();
        pullToRefreshView.setmExOnScrollListener(new ExOnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // the item under this fixed point decides the current category
                View view = recyclerView.findChildViewUnder(666.0f, 255.0f);
                // Only views that carry a tag count; a spacer or an empty gap under the point
                // leaves the selection unchanged.
                if (view == null || view.getTag() == null) {
                    return;
                }
                // On the first scroll event after layout, the list jumps to the category passed in
                // the intent instead of reading the point.
                if (syncCategoryOnScroll) {
                    scrollToCategory(currentCategory);
                } else {
                    int category = (int) view.getTag();
                    // Tag values are compared with currentCategory as list positions, and zero is
                    // ignored. The inequality stops the scroll that scrollToCategory causes from
                    // re-selecting the same category again.
                    if (category > 0 && category != currentCategory) {
                        currentCategory = category;
                        selectCategory(currentCategory - 1);
                        scrollToCategory(currentCategory);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });

    }

    protected void initListAdapter() {
        // The null check means repeated calls reuse the single adapter and layout manager that
        // scrollToCategory reads.
        if (listAdapter == null) {
            listAdapter = new MemberFragmentAdapter(getContext());

            listLayoutManager = new LinearLayoutManager(getContext());
            pullToRefreshView.setLayoutManager(listLayoutManager);
            pullToRefreshView.setAdapterWithLoading(listAdapter);
            // The empty, error and loading placeholders are all hidden, so the list shows only its
            // items.
            pullToRefreshView.setEmptyViewCallback(new EmptyViewCallback() {
                @Override
                public void onEmptyView(View emptyView) {
                    super.onEmptyView(emptyView);
                    emptyView.setVisibility(View.GONE);
                }

                @Override
                public void onErrorView(View emptyView) {
                    super.onErrorView(emptyView);
                    emptyView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingView(View emptyView) {
                    super.onLoadingView(emptyView);
                    emptyView.setVisibility(View.GONE);
                }
            });
            listAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {

                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object item, int position) {
                    return false;
                }
            });
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }
}
