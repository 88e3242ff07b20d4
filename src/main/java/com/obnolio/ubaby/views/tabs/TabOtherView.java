/*
 * Builds the "me" tab: a header with login or logout panels, avatar, nickname, level and mode
 * label, above an embedded TabMoreWidget. The constructor reads the cached nickname and mode from
 * Settings, then runs initPage, which works out the pregnancy state and inflates the widget,
 * before initViews, which adds that widget into the layout. On each onActivate it compares the
 * cached day, mode, end state and nickname against current values and refreshes only what changed.
 * It then tells the widget the pregnancy state so the plan entry is added when not pregnant and
 * removed when pregnant.
 */
package com.obnolio.ubaby.views.tabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.slidtab.SlidingTabListener;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.util.PointUtil;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.libui.mainpage.MainTabInterface;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.more.EndPregnantActivity;
import com.obnolio.ubaby.activity.more.PredictPeriodActivity;
import com.obnolio.ubaby.logic.alarm.AlarmLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.utils.event.PregnantUtil;

/**
 * "我"标签.
 */
public class TabOtherView extends LinearLayout implements MainTabInterface, View.OnClickListener, SlidingTabListener {

    private LinearLayout contentContainer;
    protected FrameLayout contentRootView;
    private FrameLayout headerContainer;

    /**
     * Set in initViews to the negative of the header height.
     */
    protected int mMinHeaderTranslation;

    /**
     * 是否生产完毕
     */
    protected boolean isEndPregnant = false;

    /**
     * 是否在怀孕状态
     */
    protected boolean isPregnant = false;

    /**
     * 用户昵称
     */
    protected String userNick = null;

    /**
     * Mode string last seen in Settings; isPeriodChanged compares it with the stored value to
     * detect a switch.
     */
    protected String userMode = null;

    private TextView nick;
    private View level;

    /**
     * Today's dateline as of construction; onDayChanged compares it with the current value to
     * detect a new day, and also locks on it.
     */
    private Long oldDateline = CalendarLogic20.getTodayDateline();


    private View mContentView;

    private TabMoreWidget tabMoreWidget;

    private View llLogoutLayout;
    private View llLoginLayout;
    private TextView changeModel;

    //登陆按钮
    private TextView loginBtn;
    //注册按钮
    private TextView registerBtn;
    private RecyclingImageView Icon = null;
    private ImageView SysSetting;

    private ImageView lLevel;
    private ImageView rLevel;
    private TextView tv_preg_point;


    /**
     * URL of the avatar last loaded; null forces the next setUserIcon to load again, and
     * onDeactivate resets it to null.
     */
    private String iconUrl;

    public TabOtherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.userNick = Settings.get("user_nick");
        this.userMode = Settings.get("ubaby_info_mode");
        View view = Misc.inflate(R.layout.tab_more_container);
        addView(view);
        // Must come before initViews, which adds the mContentView inflated here into
        // contentContainer.
        initPage();
        initViews();
        createHeaderView();
        changeHeadPeriodBg();
    }

    public TabOtherView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initPage() {
        requestConstantlyPeriodState();
        mContentView = Misc.inflate(R.layout.tab_more_widget);
        tabMoreWidget = (TabMoreWidget) mContentView.findViewById(R.id.tabMoreWidget);
        tabMoreWidget.setScrollTabHolder(this);
    }


    /**
     * 初始化顶部内容
     */
    private void createHeaderView() {
        // Anonymous users see the login and register buttons; signed-in users see the avatar and
        // nickname instead.
        if (User.isAnonymouse()) {
            llLogoutLayout.setVisibility(View.VISIBLE);
            llLoginLayout.setVisibility(View.GONE);
            loginBtn.setOnClickListener(this);
            registerBtn.setOnClickListener(this);
        } else {
            llLogoutLayout.setVisibility(View.GONE);
            llLoginLayout.setVisibility(View.VISIBLE);
            setUserIcon();
            setUserNick();
        }
    }

    /**
     * 设置用户名
     */
    private void setUserNick() {
        nick.setText(Settings.get("user_nick"));
    }

    /**
     * 设置用户头像
     */
    private void setUserIcon() {
        String tempUrl = Settings.get("other_account_head_icon");
        // Loads only when the stored URL differs from the last one; an empty URL shows the default
        // icon effect, otherwise Glide loads it and falls back to the default avatar on error.
        if (this.iconUrl == null || !this.iconUrl.equals(tempUrl)) {
            this.iconUrl = tempUrl;
            if (Icon != null) {
                if (TextUtils.isEmpty(iconUrl)) {
                    Icon.setImageDrawable(new BitmapDrawable(BitmapEffects.TabUserIconEffect.getDefault()));
                } else {
                    GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                            .setErrorResId(R.drawable.group_default_avatar)
                            .build();
                    GlideUtils.loadStringRes(ApplicationManager.getContext(), Icon, iconUrl, config, null);
                }
            }
        }
    }

    /**
     * 根据生产状态更改顶部文字
     */
    private void changeHeadPeriodBg() {

        // An ended pregnancy takes priority over the mode; otherwise the "huaiyun" mode chooses
        // one label and any other mode the other.
        if (isEndPregnant) {
            changeModel.setText(Misc.getStrValue(R.string.setubaby_47));
        } else {
            if ("huaiyun".equals(Settings.get("ubaby_info_mode"))) {
                changeModel.setText(Misc.getStrValue(R.string.setubaby_39));
            } else {
                changeModel.setText(Misc.getStrValue(R.string.setubaby_38));
            }
        }
    }


    private void loadPointData() {
        // Loads asynchronously; the callback checks each view for null before setting the level
        // images and the point text.
        PointUtil.getInstance().loadPoint(new PointUtil.onPointLoadListener() {
            @Override
            public void onfinished(int level, int rank, int point, int pregpoint) {
                if (TabOtherView.this.lLevel != null && TabOtherView.this.rLevel != null) {
                    PointUtil.getInstance().setLevelImg(TabOtherView.this.lLevel, TabOtherView.this.rLevel, level);
                }
                if (TabOtherView.this.tv_preg_point != null) {
                    TabOtherView.this.tv_preg_point.setText("孕气值：" + pregpoint);
                }
            }
        });
    }

    /**
     * 获取当前周期状态
     */
    private void requestConstantlyPeriodState() {
        // A non-null range means a current pregnancy: the mode is stored as "huaiyun" and the
        // pregnancy counts as ended if the range ended before today or PregnantUtil has data for
        // today. With no range, the mode is stored as "beiyun". These Settings writes are what
        // isPeriodChanged reads later.
        Pair<Long, Long> pair = CalendarLogic20.getNowPregnantRange();
        //无论怀没怀孕，进来时先重置数据。
        isEndPregnant = false;
        isPregnant = false;
        if (pair != null) {
            Settings.set("ubaby_info_mode", "huaiyun");
            isPregnant = true;
            long today = CalendarLogic20.getTodayDateline();
            if (pair.second < today || PregnantUtil.hasData(today)) {
                isEndPregnant = true;
            }
        } else {
            Settings.set("ubaby_info_mode", "beiyun");
        }
    }

    private boolean isResetHead() {
        // Returns true when the login state no longer matches the cached nickname: an empty cache
        // with a signed-in user loads the nickname, and a cached nickname with an anonymous user
        // clears it.
        if ((TextUtils.isEmpty(userNick)) && !User.isAnonymouse()) {
            userNick = Settings.get("user_nick");
            return true;
        } else if (!TextUtils.isEmpty(userNick) && User.isAnonymouse()) {
            userNick = null;
            return true;
        }
        return false;
    }

    private boolean isPeriodChanged() {
        String currentMode = Settings.get("ubaby_info_mode");
        // For example, cached "beiyun" and stored "huaiyun" take the third branch, which updates
        // the cache and returns true; when the modes agree, a change in the ended state alone
        // still returns true.
        if (TextUtils.isEmpty(userMode) && !TextUtils.isEmpty(currentMode)) {
            userMode = currentMode;
            return true;
        } else if (!TextUtils.isEmpty(userMode) && TextUtils.isEmpty(currentMode)) {
            userMode = null;
            return true;
        } else if (!TextUtils.isEmpty(userMode) && !userMode.equals(currentMode)) {
            userMode = currentMode;
            return true;
        }
        boolean isEnd = PregnantUtil.isPregnantEnd();
        if (isEnd != isEndPregnant) {
            return true;
        }
        return false;
    }

    private boolean onDayChanged() {
        // Returns true at most once per change of day, because the cached dateline is updated at
        // the same time; Long.equals compares values, not references.
        synchronized (oldDateline) {
            boolean isChanged = false;
            Long newDateline = CalendarLogic20.getTodayDateline();
            if (!newDateline.equals(oldDateline)) {
                isChanged = true;
                oldDateline = CalendarLogic20.getTodayDateline();
            }
            return isChanged;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivate() {
        // If the day changed, the state is recomputed here, so the flag stops isPeriodChanged from
        // recomputing it a second time.
        boolean needUpdatePeriod = true;
        if (onDayChanged()) {
            requestConstantlyPeriodState();
            needUpdatePeriod = false;
        }
        // Runs after any recompute above, so the mode it just wrote to Settings is caught here and
        // the label refreshes.
        if (isPeriodChanged()) {
            if (needUpdatePeriod) {
                requestConstantlyPeriodState();
            }
            changeHeadPeriodBg();
        }
        // Must come before addPlan or releaseItem so the widget's click handlers see the current
        // state.
        tabMoreWidget.setPeriodValue(isPregnant);
        if (isResetHead()) {
            createHeaderView();
        }
        if (!User.isAnonymouse()) {
            loadPointData();
        }

        if (!isPregnant) {
            // addPlan does not notify the adapter itself, hence the explicit refresh; releaseItem
            // notifies on its own.
            tabMoreWidget.addPlan();
            tabMoreWidget.notifyDataChanged();
        } else {
            tabMoreWidget.releaseItem();
        }
        setUserIcon();
        setUserNick();
    }

    @Override
    public void onDeactivate() {
        // Clearing the cached URL makes the next activation reload the avatar.
        this.iconUrl = null;
    }

    private void initViews() {
        contentContainer = (LinearLayout) this.findViewById(R.id.contentContainer);
        contentContainer.addView(mContentView);

        headerContainer = (FrameLayout) findViewById(R.id.headerContainer);
        SysSetting = (ImageView) findViewById(R.id.system_setting);

        Icon = (RecyclingImageView) headerContainer.findViewById(R.id.icon);
        nick = (TextView) headerContainer.findViewById(R.id.nick);
        level = headerContainer.findViewById(R.id.level);
        llLoginLayout = headerContainer.findViewById(R.id.ll_login_layout);
        llLogoutLayout = headerContainer.findViewById(R.id.ll_logout_layout);
        loginBtn = (TextView) headerContainer.findViewById(R.id.login);
        registerBtn = (TextView) headerContainer.findViewById(R.id.reg);
        changeModel = (TextView) headerContainer.findViewById(R.id.change_model);
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        llLoginLayout.setOnClickListener(this);
        SysSetting.setOnClickListener(this);
        level.setOnClickListener(this);
        // The height is 0 before layout, so in that case the fallback value is used.
        this.mHeaderHeight = headerContainer.getHeight();
        if (mHeaderHeight < 1) {
            mHeaderHeight = Misc.dip2px(0);
        }
        mMinHeaderTranslation = -this.mHeaderHeight;
    }

    @Override
    public void onScrollStateChanged(int scrollHeight) {

    }


    private int mHeaderHeight;

    /**
     * Estimates the scroll distance on the assumption that all rows are as tall as the first
     * visible child, adding the header height once the header is off screen; for example, position
     * 2, top -10, row height 100 and header height 200 give 10 + 200 + 200 = 410.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = this.mHeaderHeight;
        }
        int scrollY = -top + firstVisiblePosition * c.getHeight() + headerHeight;
        return scrollY;
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagePosition) {
        getScrollY(view);
    }

    @Override
    public void onSlideChanged(boolean isRefreashing, int value, int pagePosition) {

    }

    /**
     * Notifies all alarms first, then opens EndPregnantActivity when to is below off and
     * PredictPeriodActivity when it is above, both with request code 32; equal values only show an
     * alert.
     */
    private void changeOfIdentity(int to, int off) {
        AlarmLogic.getInstance().notifyAllAlarm();
        if (to < off) {
            Intent intent = new Intent(getContext(), EndPregnantActivity.class);
            Misc.startActivityForResult(intent, 32);
        } else if (to > off) {
            Intent intent = new Intent(getContext(), PredictPeriodActivity.class);
            Misc.startActivityForResult(intent, 32);
        } else if (to == off) {
            Misc.alert(Misc.getStrValue(R.string.pregnant_76));
        }
    }
}
