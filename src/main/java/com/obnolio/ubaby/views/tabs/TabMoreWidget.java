/*
 * Builds a scrollable settings list from a ListView in an inflated container, with a placeholder
 * header at position 0 and a SettingAdapter that shares itemList. Each real entry is a SettingItem
 * whose onClick sends an analytics event and starts an activity, and each is followed by an
 * empty-title separator item of type 3. The owner pushes pregnancy state through setPeriodValue,
 * which the click handlers read when clicked, and calls addPlan or releaseItem to insert or remove
 * a plan entry plus its separator at the front of the list. List scroll callbacks are forwarded to
 * scrollTabHolder.
 */
package com.obnolio.ubaby.views.tabs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.slidtab.TabParentView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.alarm.AlarmActivity;
import com.obnolio.ubaby.activity.knowledge.CollectionActivity;
import com.obnolio.ubaby.activity.more.PregnantInfoActivity;
import com.obnolio.ubaby.activity.setting.CycleInfo;
import com.obnolio.ubaby.activity.test.TestActivity;
import com.obnolio.ubaby.activity.test.TestEndActivity;
import com.obnolio.ubaby.model.setting.SettingAdapter;
import com.obnolio.ubaby.model.setting.SettingItem;
import com.obnolio.ubaby.model.test.AnswerBean;
import com.obnolio.ubaby.model.test.TestCategoryBean;
import com.obnolio.ubaby.utils.BabyUtil;
import com.obnolio.ubaby.utils.TestUtil;

import java.util.ArrayList;

/**
 * 设置界面的主体部分.
 */

public class TabMoreWidget extends TabParentView implements AbsListView.OnScrollListener {

    /**
     * Built in createListView over the same itemList object, so every change to the list needs
     * notifyDataSetChanged before the ListView shows it.
     */
    private SettingAdapter settingAdapter = null;

    private ListView mListView;

    /**
     * Clickable entries and separators alternate, so index 0 holds the first clickable entry;
     * isExistPlan and delPlan depend on this by looking only at indexes 0 and 1.
     */
    private ArrayList<SettingItem> itemList = new ArrayList<SettingItem>();

    /**
     * Read by the click handlers when they run, so a new value from setPeriodValue takes effect
     * without rebuilding the items.
     */
    protected boolean isPregnant = false;

    private ViewGroup mContentContainer = null;

    public TabMoreWidget(Context context) {
        this(context, null);
    }

    public TabMoreWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list lives in this container, so it must be inflated before createListView looks up
        // the ListView inside it.
        mContentContainer = (ViewGroup) Misc.inflate(R.layout.points_child_main_view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Leaves 18dp between the bottom of the list area and the bottom of this view.
        params.bottomMargin = Misc.dip2px(18);
        mContentContainer.setLayoutParams(params);
        addView(mContentContainer);
        // Must run before disableScrollMode, which needs mListView to be set; the adapter already
        // points at itemList, so createItems can fill the list afterwards.
        createListView();
        createItems();
        BabyUtil.disableScrollMode(mListView);
    }


    public void notifyDataChanged() {
        // Needed after addPlan, which changes the list without notifying the adapter.
        settingAdapter.notifyDataSetChanged();
    }

    public void setPeriodValue(boolean value) {
        isPregnant = value;
    }

    /**
     * 刷新
     */
    public void update() {
        // Any plan entry added by addPlan is dropped here, because createItems does not recreate
        // it; the adapter is not notified, so the caller must call notifyDataChanged.
        itemList.clear();
        createItems();
    }

    public void releaseItem() {
        // Notifies only when entries were actually removed; when no plan entry is present, nothing
        // changes.
        if (isExistPlan()) {
            delPlan();
            settingAdapter.notifyDataSetChanged();
        }
    }

    public void addPlan() {
        // The guard stops a second call from inserting duplicates; if the test category list is
        // null or empty, nothing is added, and the adapter is not notified here.
        if (!isExistPlan()) {
            ArrayList<TestCategoryBean> testlist = TestUtil.getInstance().getTestCategory("好孕计划");
            if (testlist != null && testlist.size() > 0) {
                final TestCategoryBean bean = testlist.get(0);
                // Ids 100 and 101 keep these two entries apart from the ids 0 to 9 that
                // createItems assigns.
                itemList.add(0, new SettingItem(Misc.getStrValue(R.string.setubaby_75), 100, R.drawable.me_icon_plan, 7) {
                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        UbabyAnalystics.getInstance().sendEvent(new String[]{TabMoreWidget.this.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ME_PLAN_PLAN.getTotalEvent()});
                        Intent intent = new Intent();
                        // Only the part of the title before the first "|" is sent, so a title such
                        // as "A|B" is sent as "A".
                        intent.putExtra("test_category", bean.getTitle().split("\\|")[0]);
                        intent.putExtra("test_category_id", bean.getId());
                        intent.putExtra("test_gategory_analyse", bean.getScoreAnalyse());
                        intent.putExtra("from", 0);
                        AnswerBean answerBean = TestUtil.getInstance().getUserAnswerByTestId(bean.getId());
                        // With no saved answer for this test, the user starts the test with time
                        // 0; otherwise the result screen opens with the stored score.
                        if (answerBean == null) {
                            intent.setClass(ApplicationManager.getContext(), TestActivity.class);
                            intent.putExtra("time", 0);
                        } else {
                            intent.putExtra("test_score", answerBean
                                    .getScore());
                            intent.setClass(ApplicationManager.getContext(),
                                    TestEndActivity.class);
                        }
                        Misc.startActivity(intent);
                    }
                });
                // This separator goes in at index 1, right after the plan entry, so delPlan can
                // remove both from the front.
                itemList.add(1, new SettingItem("", 101, 3));
            }
        }
    }


    /**
     * 判断是否存在好孕计划
     */
    private boolean isExistPlan(){
        // The list must not be empty, because get(0) is called on it; createItems always leaves
        // ten entries. Matching by the plan's title string means a different first entry never
        // counts as a plan.
        if (itemList != null) {
            String itemTitle = itemList.get(0).getTitle();
            if (!TextUtils.isEmpty(itemTitle) && itemTitle.equals(Misc.getStrValue(R.string.setubaby_75)))
                return true;
        }
        return false;
    }

    /**
     * 从设置界面中移除好孕计划和与好孕计划同步的空格
     */
    private void delPlan() {
        // After the plan entry is removed, its separator shifts to index 0, so the second
        // remove(0) takes the separator; call this only when isExistPlan returned true.
        itemList.remove(0);
        itemList.remove(0);
    }

    /**
     * 创建listview
     */
    private View createListView() {
        LayoutInflater mInflater = LayoutInflater.from(ApplicationManager.getContext());
        mListView = (ListView) mContentContainer.findViewById(R.id.dataListView);
        // This placeholder becomes list position 0, which pushes every item down by the number of
        // header views.
        View placeHolderView = mInflater.inflate(R.layout.tab_more_widget_header, mListView, false);
        mListView.addHeaderView(placeHolderView);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is ignored; with one header, position 3 maps to
                // adapter index 2.
                if (position != 0) {
                    SettingItem item = (SettingItem) settingAdapter.getItem(position - mListView.getHeaderViewsCount());
                    item.onClick(view);
                }
            }
        });
        settingAdapter = new SettingAdapter(itemList, ApplicationManager.getContext());
        mListView.setAdapter(settingAdapter);
        return mContentContainer;
    }

    /**
     * 创建item
     */
    private void createItems() {

        // Ids count up from 0 to 9 across the ten entries added below, five clickable entries each
        // followed by a separator.
        int id = 0;

        itemList.add(new SettingItem(Misc.getStrValue(R.string.setubaby_37), id++, R.drawable.me_icon_progress, 7) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // Both branches open CollectionActivity; only the analytics event differs with the
                // pregnancy state.
                if (!isPregnant) {
                    UbabyAnalystics.getInstance().sendEvent(new String[]{TabMoreWidget.this.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ME_COURSE_PREPARECOURSE.getTotalEvent()});
                    Intent intent = new Intent(ApplicationManager.getContext(),
                            CollectionActivity.class);
                    Misc.startActivity(intent);
                } else {
                    UbabyAnalystics.getInstance().sendEvent(new String[]{TabMoreWidget.this.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ME_COURSE_PREGNANTCOURSE.getTotalEvent()});
                    Intent intent = new Intent(ApplicationManager.getContext(),
                            CollectionActivity.class);
                    Misc.startActivity(intent);
                }
            }
        });
        itemList.add(new SettingItem("", id++, 3));
        itemList.add(new SettingItem(Misc.getStrValue(R.string.activity_collection_titile), id++, R.drawable.me_icon_collection, 7) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                UbabyAnalystics.getInstance().sendEvent(new String[]{TabMoreWidget.this.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ME_FAV_FAVMY.getTotalEvent()});
                Intent intent = new Intent(ApplicationManager.getContext(),
                        CollectionActivity.class);
                Misc.startActivity(intent);

            }
        });

        itemList.add(new SettingItem("", id++, 3));
        itemList.add(new SettingItem(Misc.getStrValue(R.string.activity_alarm_title), id++, R.drawable.me_icon_remind, 7) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                UbabyAnalystics.getInstance().sendEvent(new String[]{TabMoreWidget.this.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ME_MIME_REMIND.getTotalEvent()});
                Intent intent = new Intent(ApplicationManager.getContext(),
                        AlarmActivity.class);
                Misc.startActivity(intent);
            }
        });

        itemList.add(new SettingItem("", id++, 3));
        itemList.add(new SettingItem(Misc.getStrValue(R.string.activity_cycleinfo_title), id++, R.drawable.me_icon_information, 7) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                UbabyAnalystics.getInstance().sendEvent(new String[]{TabMoreWidget.this.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ME_CYCLEINFO_CYCLEINFO.getTotalEvent()});
                Intent intent = new Intent(ApplicationManager.getContext(),
                        CycleInfo.class);
                Misc.startActivity(intent);
            }
        });


        itemList.add(new SettingItem("", id++, 3));
        itemList.add(new SettingItem(Misc.getStrValue(R.string.activity_pregnant_info_title), id++, R.drawable.me_icon_pregnant, 7) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                UbabyAnalystics.getInstance().sendEvent(new String[]{TabMoreWidget.this.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.ME_PREGNANTINFO_PREGNANTINFO.getTotalEvent()});
                Intent intent = new Intent(ApplicationManager.getContext(),
                        PregnantInfoActivity.class);
                // Passes the state as it is at click time, as last set through setPeriodValue.
                intent.putExtra("ispregnant", isPregnant);
                Misc.startActivity(intent);
            }
        });

        itemList.add(new SettingItem("", id++, 3));
    }

    @Override
    public void onScrollStateChanged(int scrollHeight) {

        // Scrolling back to 0 while the header is already off screen keeps the current position;
        // otherwise row 1, the first one below the header, is placed scrollHeight pixels from the
        // top, for example 40 gives a 40px offset.
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        mListView.setSelectionFromTop(1, scrollHeight);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwarded with page position 0, and skipped when no holder has been set.
        if (scrollTabHolder != null)
            scrollTabHolder.onListScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount, 0);
    }
}
