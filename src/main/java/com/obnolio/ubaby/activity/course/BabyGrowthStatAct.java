/*
 * Shows a baby's height, weight and head-circumference growth charts as three tabs in a view
 * flipper, with the two later tabs inflated from ViewStubs only when first chosen. The baby comes
 * from intent extras, or, without a usable "baby_id", from the first stored baby after sorting
 * with BabyBirthdayComparator. With two or more stored babies, the title turns into a dropdown
 * popup, and picking a baby pushes its data into whichever tab is current. A one-second
 * LoadingTask sets liberationDone, which gates the right button's exit from the immersive layout.
 * A remotely configured link button and a detail-page button may also appear in the title bar.
 */
package com.obnolio.ubaby.activity.course;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.task.LoadingTask;
import com.obnolio.libcore.libui.layout.ActivityLayoutHelper;
import com.obnolio.libcore.libui.layout.LayoutConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.SampleBase;
import com.obnolio.ubaby.activity.baby.BabyGrowthActivity;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.extend.SafeViewFlipper;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.views.tabs.stat.growth.BabyHeadCircleStatTab;
import com.obnolio.ubaby.views.tabs.stat.growth.BabyHeightStatTab;
import com.obnolio.ubaby.views.tabs.stat.growth.BabyWeightStatTab;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 宝宝发育曲线
 *
 */
public class BabyGrowthStatAct extends SampleBase implements View.OnClickListener, LoadingTask.TaskHandler {

    private TextView leftTabView;
    private TextView centerTabView;
    private TextView rightTabView;

    private ImageView titleArrow;
    private TextView titleText;

    private TextView packupView;  //收起
    private TextView detailView;  //细节
    private TextView completeView; //完成

    /**
     * Set true only in onPostExecute for the LIBERATION task and reset in onCreate and
     * onNewIntent; the right-button listener exits immersive mode only while it is true.
     */
    private boolean liberationDone = false;
    /**
     * 0 = height, 1 = weight, 2 = head circumference, matching the flipper child order. It changes
     * only after switchTab has a non-null tab, so the popup click handler can use it to pick a tab
     * that exists.
     */
    private int currentTab = 0;

    private BabyHeightStatTab heightTab;
    private BabyWeightStatTab weightTab;
    private BabyHeadCircleStatTab headCircleTab;

    /**
     * Each stub is nulled once it has been inflated, so the ensure methods inflate at most once
     * and then return the cached tab.
     */
    private ViewStub rightStub = null;
    private ViewStub centerStub = null;

    /**
     * Stays 0 when no id was parsed from the intent and no stored baby exists.
     */
    private int babyId;
    private String babyNick;
    private long babyBirthday;
    private int babySex = 0;

    private View titleBar;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        liberationDone = false;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        liberationDone = false;
        // doInBackground does no work, so this task only waits 1000 ms before onPostExecute raises
        // liberationDone.
        LoadingTask.create(this).setTag(LIBERATION).setSleepMillis(1000).execute(this);

        // title
        titleBar = MiscUtils.inflateView(R.layout.fetaltools_act_titlebar_item);
        setTitleBarWithCustomView(true, "宝宝发育", titleBar);
        hideRightButton();

        // queryBabyInfos may return null, which is treated as a size of 0 below.
        this.babyList = BabyStandards.getInstance().queryBabyInfos(null);
        int babyListSize = 0;
        if (babyList == null) {
            babyListSize = 0;
        } else {
            babyListSize = babyList.size();
        }

        if (babyListSize > 1) {
            Collections.sort(babyList, new BabyBirthdayComparator());
            titleArrow = getTopBarIcon();
            titleText = getTitleTextView();
            titleArrow.setImageResource(R.drawable.buy_popup_arrow);
            initBabyPopup();
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (babyPopup.isShowing()) {
                        babyPopup.dismiss();
                    } else {
                        showPopup();
                    }
                }
            });

        }

        // The second argument, 0, is the fallback passed to parseIntOr; 0 selects the branch that
        // picks the first stored baby.
        babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);

        if (babyId == 0) {
            // The list is queried and sorted again, so index 0 is whichever baby the birthday
            // comparator orders first, and all four baby fields come from it.
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
            if (babyList != null && !babyList.isEmpty()) {
                Collections.sort(babyList, new BabyBirthdayComparator());
                babyId = babyList.get(0).bid;
                babyNick = babyList.get(0).babyName;
                babyBirthday = babyList.get(0).babyBirthday;
                babySex = babyList.get(0).babySex;
            }
        } else {
            // With an explicit id, the other fields come from extras: the birthday is a string
            // parsed with 0 as fallback, and the sex defaults to 0.
            babyNick = getIntent().getStringExtra("baby_nick");
            babyBirthday = MiscUtils.parseLongOr(getIntent().getStringExtra("baby_birthday"), 0);
            babySex = getIntent().getIntExtra("baby_sex", 0);
        }

        // Example: with 3 babies and nick "A", the title is "A" and the arrow is shown; with 1
        // baby, or an empty nick, the fixed title is used.
        if (!TextUtils.isEmpty(babyNick) && babyListSize >= 2) {
            setTitle(babyNick);
            titleArrow.setVisibility(View.VISIBLE);
        } else {
            setTitle("宝宝发育");
        }

        packupView = (TextView) findViewById(R.id.packup);
        detailView = (TextView) findViewById(R.id.detail);
        completeView = (TextView) findViewById(R.id.complete);

        packupView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
        detailView.setVisibility(View.GONE);

        View closeButton = findViewById(R.id.close_btn);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The button is shown only when the "babyGroth" config returns a non-empty url and
        // showFlag is exactly "1"; it then opens that url in the public web page.
        ButtonHelper.getInstance().queryButton("babyGroth", new ButtonHelper.ButtonCallback() {
            @Override
            public void onButtonLoaded(ButtonInfo buttonInfo) {
                if (buttonInfo != null && !TextUtils.isEmpty(buttonInfo.url) && "1".equals(buttonInfo.showFlag)) {
                    completeView.setVisibility(View.VISIBLE);
                    completeView.setText(buttonInfo.title);
                    final String url = buttonInfo.url;
                    completeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebUrlChecker.getInstance().openPubWeb(BabyGrowthStatAct.this, url);
                        }
                    });
                }
            }
        });


        // Cleared here, then replaced in initTabs by the listener that exits immersive mode.
        this.setRightButtonListener(null);


        boolean fromDetailPage = getIntent().getBooleanExtra("page_from_growthdetail", false);
        // When this page was opened from the growth detail page, the detail button stays hidden.
        if (!fromDetailPage) {
            detailView.setVisibility(View.VISIBLE);

            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Chart_BabyGrowChart_Details.toKey()});
                    Intent intentDetail = new Intent(getContext(), BabyGrowthActivity.class);
                    intentDetail.putExtra("page_from_growthchart", true);
                    // Id and birthday are sent as strings, the same form this activity reads them
                    // back in with parseIntOr and parseLongOr.
                    intentDetail.putExtra("baby_id", String.valueOf(babyId));
                    intentDetail.putExtra("baby_nick", babyNick);
                    intentDetail.putExtra("baby_birthday", String.valueOf(babyBirthday));
                    startActivityForResult(intentDetail, 100);
                }
            });
        }

        // Both stubs must be found before any tab switch, because ensureWeightTab and
        // ensureHeadCircleTab use them to decide whether to inflate.
        centerStub = (ViewStub) findViewById(R.id.tab_center);
        rightStub = (ViewStub) findViewById(R.id.tab_right);


        setupViews();
        initTabs();

    }

    /**
     * 初始化 Tab
     */
    private void initTabs() {
        bindTabViews();

        this.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liberationDone) {
                    exitImmersiveMode();
                }
            }
        });

        // The height tab is the one visible at start, so it alone is loaded up front.
        heightTab.setBabyData(babyId, babyBirthday, babySex);
    }

    /**
     * 切换 Tab
     *
     * @param index Tab 索引, 与 R.id 中 left center right 的排序相同
     */
    private void switchTab(int index) {
        // Each case returns early when its tab is unavailable, leaving currentTab and the
        // displayed child unchanged. The weight tab takes its data through setupRecord, the other
        // two through setBabyData.
        switch (index) {
            case 0:
                if (heightTab == null) return;
                currentTab = 0;
                heightTab.setBabyData(babyId, babyBirthday, babySex);
                break;
            case 1:
                if (ensureWeightTab() == null) return;
                currentTab = 1;
                weightTab.setupRecord(babyId, babyBirthday, babySex);
                break;
            case 2:
                if (ensureHeadCircleTab() == null) return;
                currentTab = 2;
                headCircleTab.setBabyData(babyId, babyBirthday, babySex);
                break;
        }
        // The index is used directly as the flipper child position, so tab order and flipper child
        // order must match.
        contentFlipper.setDisplayedChild(index);
    }


    /**
     * 确保按需载入的标签已初始化
     *
     * @return 体重标签
     */
    private BabyWeightStatTab ensureWeightTab() {
        // Making a ViewStub visible inflates its layout in place of the stub; only after that can
        // findViewById locate the weight tab.
        if (centerStub != null) {
            centerStub.setVisibility(View.VISIBLE);
            weightTab = (BabyWeightStatTab) findViewById(R.id.tabBabyWeightStatTab);
            centerStub = null;
        }
        return weightTab;
    }

    /**
     * 确保按需载入的标签已初始化
     *
     * @return 头围标签
     */
    private BabyHeadCircleStatTab ensureHeadCircleTab() {
        if (rightStub != null) {
            rightStub.setVisibility(View.VISIBLE);
            headCircleTab = (BabyHeadCircleStatTab) findViewById(R.id.tabBabyHeadCircleStatTab);
            rightStub = null;
        }
        return headCircleTab;
    }

    /**
     * Only the height tab is looked up here; the other two live in stubs until they are chosen.
     */
    private void bindTabViews() {
        contentFlipper = (SafeViewFlipper) findViewById(R.id.contentViewFliper);
        heightTab = (BabyHeightStatTab) findViewById(R.id.tab_left);
        leftTabView = (TextView) findViewById(R.id.leftTab);
        centerTabView = (TextView) findViewById(R.id.centerTab);
        rightTabView = (TextView) findViewById(R.id.rightTab);
        leftTabView.setOnClickListener(this);
        centerTabView.setOnClickListener(this);
        rightTabView.setOnClickListener(this);

        // Starts with the left tab highlighted, in step with currentTab = 0.
        leftTabView.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // The tab highlight is updated before switchTab, so it changes even if switchTab returns
        // early for a missing tab.
        switch (v.getId()) {
            case R.id.leftTab:
                PageTracker.getInstance().track(new String[]{this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Chart_BabyGrowChart_Height.toKey()});
                centerTabView.setSelected(false);
                rightTabView.setSelected(false);
                leftTabView.setSelected(true);
                switchTab(0);
                break;
            case R.id.centerTab:
                PageTracker.getInstance().track(new String[]{this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Chart_BabyGrowChart_Weight.toKey()});
                leftTabView.setSelected(false);
                rightTabView.setSelected(false);
                centerTabView.setSelected(true);
                switchTab(1);
                break;
            case R.id.rightTab:
                PageTracker.getInstance().track(new String[]{this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Chart_BabyGrowChart_HeadCircumference.toKey()});
                leftTabView.setSelected(false);
                centerTabView.setSelected(false);
                rightTabView.setSelected(true);
                switchTab(2);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed after leaving immersive mode, so the key never reaches the
        // default handling that would close the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitImmersiveMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // heightTab is always bound in onCreate, while the other two tabs exist only if they were
        // ever chosen, hence the null checks.
        heightTab.clearData();
        if (weightTab != null)
            weightTab.clearData();
        if (headCircleTab != null)
            headCircleTab.clearData();
    }

    public void setupViews() {
        ActivityLayoutHelper.enter(this, false, LayoutConfig.getDefault());
    }

    public void exitImmersiveMode() {
        ActivityLayoutHelper.exit(this, true, LayoutConfig.getDefault());
    }

    @Override
    public Object doInBackground(String tag, Object passInObj, LoadingTask.ProgressCallback pcb) {
        return null;
    }

    @Override
    public void onPostExecute(String tag, Object result, boolean isNotEmpty, float costTime) {
        if (LIBERATION.equals(tag)) {
            liberationDone = true;
        }
    }

    private static final String LIBERATION = "liberation";

    private SafeViewFlipper contentFlipper = null;
    private PopupWindow babyPopup;
    private RecyclerView popupRecyclerView;
    private BabyInfoAdapter babyListAdapter;
    private View popupCover;
    private View popupContainer;
    /**
     * Shared by the popup adapter, showPopup and the item click handler; positions in the adapter
     * index into this list.
     */
    ArrayList<BabyInfoModel> babyList;

    /**
     * Builds the popup only once, guarded by babyListAdapter being null, but refreshes the adapter
     * items on every call.
     */
    private void initBabyPopup() {
        if (babyListAdapter == null) {
            popupCover = findViewById(R.id.fl_popup_fc);
            View popContentView = MiscUtils.inflateView(R.layout.babylist_popup_window);
            popupRecyclerView = (RecyclerView) popContentView.findViewById(R.id.recycler_view);
            popupContainer = popContentView.findViewById(R.id.containerView);
            babyListAdapter = new BabyInfoAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            popupRecyclerView.setLayoutManager(layoutManager);
            popupRecyclerView.setAdapter(babyListAdapter);
            // Full width and content height. It is made focusable and given a background drawable
            // so it can be dismissed by back or by an outside touch.
            babyPopup = new PopupWindow(popContentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            babyPopup.setFocusable(true);
            BitmapDrawable dw = new BitmapDrawable();
            babyPopup.setBackgroundDrawable(dw);
            // Every way of dismissing the popup runs hidePopup, so the cover fade and the arrow
            // reset happen no matter how it closes.
            babyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() { // 弹出框消失回调监听器
                @Override
                public void onDismiss() {
                    hidePopup();
                }
            });

            popupContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    babyPopup.dismiss();
                }
            });

            babyListAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The chosen baby replaces all four fields. Tabs 1 and 2 are non-null here,
                    // because currentTab reaches those values only after the matching ensure
                    // method succeeded.
                    babyId = babyList.get(position).bid;
                    babyNick = babyList.get(position).babyName;
                    babyBirthday = babyList.get(position).babyBirthday;
                    babySex = babyList.get(position).babySex;

                    if (!TextUtils.isEmpty(babyNick))
                        setTitle(babyNick);

                    babyPopup.dismiss();

                    if (currentTab == 0) {
                        heightTab.setBabyData(babyId, babyBirthday, babySex);
                    } else if (currentTab == 1) {
                        weightTab.setupRecord(babyId, babyBirthday, babySex);
                    } else if (currentTab == 2) {
                        headCircleTab.setBabyData(babyId, babyBirthday, babySex);
                    }
                }
            });
        }
        // Falls back to a fresh query if no list has been loaded yet.
        if (babyList == null) {
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }

        babyListAdapter.setItems(babyList);

    }

    private void hidePopup() {
        // Fades the cover from 1 to 0 over 300 ms; the cover is set GONE only when the fade ends,
        // so the fade stays visible.
        AlphaAnimation animationSet = AnimationFactory.getInstance().createAlphaAnimation(1, 0, 300, false, 0);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupCover.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popupCover.startAnimation(animationSet);
        rotateArrow(false);
    }

    private void showPopup() {
        // Marks only the entry whose bid equals babyId as selected, then tells the adapter to
        // redraw with that highlight.
        for (BabyInfoModel model : babyList) {
            if (model.bid == babyId) {
                model.isSelected = true;
            } else {
                model.isSelected = false;
            }
        }
        babyListAdapter.notifyDataSetChanged();
        rotateArrow(true);
        babyPopup.setAnimationStyle(R.style.popup_animation);
        // Anchored directly below the title's left button.
        babyPopup.showAsDropDown(findViewById(R.id.title_left_btn), 0, 0);
        popupCover.setVisibility(View.VISIBLE);
        // The cover fades in over 500 ms, slower than the 300 ms fade-out.
        popupCover.startAnimation(AnimationFactory.getInstance().createAlphaAnimation(0, 1, 500, false, 0));

    }

    private void rotateArrow(boolean show) {

        if (show) {
            // Opening turns the arrow from 0 to 180 degrees and closing turns it from 180 to 360,
            // so after a full open and close it is back at its starting orientation.
            RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
            titleArrow.startAnimation(rotateAnimation);
        } else {
            RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(180, 360, 300, true, 0);
            titleArrow.startAnimation(rotateAnimation);
        }

    }
}
