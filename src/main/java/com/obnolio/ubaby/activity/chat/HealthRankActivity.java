/*
 * Shows a health ranking screen: a ViewPager whose page holds a HealthRankWidget, with a header
 * row for the viewed user's avatar, nick, days, step info and rank. With no uid extra it shows the
 * signed-in user and builds a pregnancy status text from stored prefs; otherwise it shows the
 * given user. The widget loads its data and hands the user's own entry to rankCallback. That
 * callback parses the entry into selfItem, and bindRankItem fills the header views. bindHeadView
 * must run before updateStatusText and any callback, since both write to the views it looks up.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.slidtab.SlidingTabListener;
import com.obnolio.controller.slidtab.TabParentView;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.more.PointSysDetailActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.chat.HealthRankItem;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.views.chat.HealthRankWidget;

import java.util.ArrayList;

import org.json.JSONObject;

public class HealthRankActivity extends Main implements View.OnClickListener {

    /**
     * Delivers the JSON of the viewed user's own rank entry, or null when there is none.
     */
    public interface RankCallback {

        void onRankLoaded(JSONObject json);
    }
    private int scrollRange;
    private int headerHeight;
    private int minScrollOffset;
    private View headerView;
    private View titleBar;

    @Override
    protected void onResume() {
        super.onResume();

    }

    private ViewPager viewPager;
    private RankPagerAdapter pagerAdapter;
    /**
     * isOwnProfile is set when no uid extra is given, and isPostpartum only by the "chanhou"
     * branch of updateStatusText. Together they pick the branch in bindRankItem.
     */
    private boolean isOwnProfile = false;
    private boolean isPostpartum = false;
    private TextView stepInfoText;
    private TextView nickText;
    private TextView daysText;
    private TextView rankText;
    private RelativeLayout tabsLayout;
    private HealthRankItem selfItem;
    private RecyclingImageView avatarView;
    private ImageRequestOptions avatarOptions;
    /**
     * Stays null unless the mode is "beiyun", or "huaiyun" with a known range and a pregnancy not
     * ending today.
     */
    private String statusText = null;
    private TextView rankIconView;
    private View headView;
    private int pendingCount = 0;
    /**
     * Pages for the pager; the adapter reads only from this list, and one page is added in
     * initViews.
     */
    final ArrayList<TabParentView> tabViews = new ArrayList<TabParentView>();
    HealthRankActivity.RankCallback rankCallback = new HealthRankActivity.RankCallback() {
        // getString throws if any of the eight keys is missing. The catch then shows an empty
        // entry, just as a null JSON does. The empty avatar URL leaves the placeholder.
        @Override
        public void onRankLoaded(JSONObject json) {
            try {
                if (json != null) {
                    selfItem = new HealthRankItem();
                    selfItem.nick = json.getString("nick");
                    selfItem.days = json.getString("days");
                    // A day count of "0" is stored as null, so no day count is shown.
                    if ("0".equals(selfItem.days)) {
                        selfItem.days = null;
                    }
                    selfItem.rank = json.getString("rank");
                    selfItem.recordDays = json.getString("recordDays");
                    selfItem.score = json.getString("score");
                    selfItem.uid = json.getString("uid");
                    selfItem.step_info = json.getString("step_info");
                    selfItem.avatar_path = json.getString("avatar_path");
                    bindRankItem(selfItem);
                } else {
                    bindRankItem(null);
                    GlideImageLoader.load(avatarView, "", avatarOptions, null);
                }
            } catch (Exception e) {
                bindRankItem(null);
                GlideImageLoader.load(avatarView, "", avatarOptions, null);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // scrollRange is 300dp plus 48dp, and minScrollOffset is its negative.
        scrollRange = MiscUtils.dpToPx(300.0f) + MiscUtils.dpToPx(48.0f);
        headerHeight = MiscUtils.dpToPx(300.0f);
        minScrollOffset = -scrollRange;
        initViews();
    }

    private void initViews() {

        avatarOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.group_default_avatar)
                .circleCrop(true).build();

        // An empty or missing extra means the signed-in user's own profile.
        String targetUid = this.getIntent().getStringExtra("health_user_uid");

        titleBar = findViewById(R.id.view_titlebar);
        tabsLayout = (RelativeLayout) findViewById(R.id.tabs);
        headerView = findViewById(R.id.header);
        TabParentView tav1 = (TabParentView) LayoutInflater.from(this).inflate(R.layout.health_list_tab_rank, null);

        HealthRankWidget rankWidget = (HealthRankWidget) tav1.findViewById(R.id.contentContainer);
        // Must come before updateStatusText, which writes to nickText and avatarView found here.
        this.bindHeadView(rankWidget.getHeadView());
        if (TextUtils.isEmpty(targetUid)) {
            isOwnProfile = true;
            // Runs before targetUid is replaced, because it reads only stored prefs.
            updateStatusText();
            targetUid = PrefsHelper.getString("user_id");
        }
        rankWidget.setTargetUid(targetUid);
        rankWidget.loadData();
        rankWidget.setCallBack(rankCallback);
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.rank_help).setOnClickListener(this);
        // A click listener makes the header clickable, so taps on it are consumed instead of
        // reaching views beneath it.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager);

        tabViews.add(tav1);

        pagerAdapter = new RankPagerAdapter();
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Builds statusText from the stored mode and loads the stored avatar. For "huaiyun" it counts
     * days from the range start to today and splits them into weeks and days. Examples: 45 days
     * gives "孕6周+3天", 14 gives "孕2周", 5 gives "孕5天", 0 or a negative count gives "孕1天", and 294 or
     * more (42 weeks) gives "孕妈".
     */
    private void updateStatusText() {
        String avatar = PrefsHelper.getString("other_account_head_icon");
        String styleData = PrefsHelper.getString("ubaby_info_mode");
        if ("beiyun".equals(styleData)) {
            statusText = "备孕中";
        } else if ("huaiyun".equals(styleData)) {
            Pair<Long, Long> range = CalendarRangeCache.refreshRange(true);
            // A null range, or a pregnancy ending today, leaves statusText unchanged.
            if (range != null) {

                boolean isEndToday = PregnancyEvents.isPregnancyEndToday();
                if (!isEndToday) {

                    long delta = CalendarLogic20.daysBetween(range.first, CalendarLogic20.getTodayDateline());

                    // 孕周,每周
                    long weekCount = delta < 0 ? 0 : delta / 7;
                    String text = "孕";
                    if (weekCount > 42 || weekCount == 42) {
                        text = "孕妈";
                    } else {
                        // 天
                        long dayCount = delta < 0 ? 0 : delta % 7;

                        if (weekCount == 0 && dayCount == 0) {
                            text = "孕" + 1 + "天";
                        } else {
                            text = weekCount > 0 ? "孕" + weekCount + "周" : "孕";
                            if (dayCount > 0) {
                                text += weekCount > 0 ? "+" : "";
                                text += dayCount + "天";
                            }
                        }
                    }
                    statusText = text;
                }
            }
        } else if ("chanhou".equals(styleData)) {
            // Postpartum mode sets the nick right away and marks the header for the postpartum
            // branch of bindRankItem.
            nickText.setText(User.getUserNick());
            isPostpartum = true;
        }

        // An empty stored avatar loads an empty URL so the placeholder shows; otherwise a 60dp
        // sized image URL is requested.
        if (TextUtils.isEmpty(avatar)) {
            GlideImageLoader.load(avatarView, "", avatarOptions, null);
        } else {
            GlideImageLoader.load(avatarView, LinkBuilder.buildSizedUrl(avatar, MiscUtils.dpToPx(60), MiscUtils
                    .dpToPx(60), 100, 1, 1), avatarOptions, null);
        }
    }

    private void updateDaysText(String text, boolean isSelf) {
        if (isSelf) {
            nickText.setText(User.getUserNick());
        }
        daysText.setText(text);
    }

    /**
     * A null item is replaced by an empty one, so every field reads as its default. For another
     * user, the avatar (80dp), nick and step info come from the item. For the own profile in
     * postpartum mode, step info comes from the item and the nick from User. For any other own
     * profile, the step text is statusText and days are shown as given when not empty.
     */
    private void bindRankItem(HealthRankItem item) {
        String days = "";
        String stepInfo = "";
        if (null == item) {
            item = new HealthRankItem();
        }
        if (!isOwnProfile) {
            if (null != avatarView) {
                if (null != item && !TextUtils.isEmpty(item.avatar_path)) {
                    GlideImageLoader.load(avatarView, LinkBuilder.buildSizedUrl(item.avatar_path, MiscUtils.dpToPx(80), MiscUtils
                            .dpToPx(80), 90, 1, 1), avatarOptions, null);
                } else {
                    GlideImageLoader.load(avatarView, "", avatarOptions, null);
                }
            }
            nickText.setText(item.nick);
            if (!TextUtils.isEmpty(item.step_info)) {
                stepInfoText.setText(item.step_info);
                // parseIntOr falls back to 0, so a count such as "abc" or "-3" shows no days.
                if (!TextUtils.isEmpty(item.days) && MiscUtils.parseIntOr(item.days, 0) > 0) {
                    days = "" + item.days;
                }
            } else {
                if (!TextUtils.isEmpty(item.days) && MiscUtils.parseIntOr(item.days, 0) > 0) {
                    days = "" + item.days;
                }
                stepInfoText.setText(stepInfo);
            }
            updateDaysText(days, false);
        } else if (isPostpartum) {
            if (!TextUtils.isEmpty(item.step_info)) {
                if (!TextUtils.isEmpty(item.days) && MiscUtils.parseIntOr(item.days, 0) > 0) {
                    days = "" + item.days;
                }
                stepInfoText.setText(item.step_info);
            } else {
                if (!TextUtils.isEmpty(item.days) && MiscUtils.parseIntOr(item.days, 0) > 0) {
                    days = "" + item.days;
                }
                stepInfoText.setText(stepInfo);
            }
            updateDaysText(days, true);
        } else if (isOwnProfile) {
            stepInfoText.setText(stepInfo + statusText);
            updateDaysText(!TextUtils.isEmpty(item.days) ? "" + item.days : days, true);
        }

        if (item.rankIconResId != 0) {
            rankIconView.setBackgroundResource(item.rankIconResId);
            rankIconView.setVisibility(View.VISIBLE);
            rankIconView.setVisibility(View.GONE);
        } else {
            rankText.setVisibility(View.VISIBLE);
            rankIconView.setVisibility(View.GONE);
        }

        // A rank of "-1" is shown as "- -"; both branches use the same color.
        if ("-1".equals(item.rank)) {
            rankText.setText("- -");
            rankText.setTextColor(getResources().getColor(R.color.rank_self));
        } else {
            rankText.setText(item.rank);
            rankText.setTextColor(getResources().getColor(R.color.rank_self));
        }

    }

    private void bindHeadView(View view) {
        // headView comes from the activity's layout, while the other views come from the widget's
        // head view passed in.
        headView = findViewById(R.id.head);
        // 设置头部的大小,使头部是960*460的比例这样的图片就可以不变形
        int width = MiscUtils.getScreenWidth();
        // The factor is 460/960; for example, a width of 1080 gives a height of 517.
        int height = (int) (width * 0.47916666f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        headView.setLayoutParams(layoutParams);
        stepInfoText = (TextView) view.findViewById(R.id.count_person);
        rankIconView = (TextView) view.findViewById(R.id.left_icon);
        nickText = (TextView) view.findViewById(R.id.group_titile);
        daysText = (TextView) view.findViewById(R.id.right_text);
        rankText = (TextView) view.findViewById(R.id.left_text);
        avatarView = (RecyclingImageView) view.findViewById(R.id.head_icon);
        // Avatar taps go to the head_icon case in onClick.
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.progress_horizontal) {
            Intent intent = new Intent(this, PointSysDetailActivity.class);
            startActivity(intent);

        } else if (id == R.id.left_btn) {
            this.finish();
        } else if (id == R.id.rank_help) {
            String title = "健康帮助";
            String msg = "排行榜排名规则\n1、优先按照健康生活记录天数进行排序；\n" + "2、健康生活记录天数相同"
                    + "的根据打分进行排序；\n3、百日记录天数是取自昨天之前的记录，不含当日的记录。";
            new HtmlDialog(this.getContext(), title, msg, false).show();
        } else if (id == R.id.icon || id == R.id.head_icon) {
            // Opens the profile only after an entry has loaded and only when it belongs to someone
            // other than the signed-in user.
            if (null != selfItem && !selfItem.uid.equals(PrefsHelper.getString("user_id"))) {
                Intent it = new Intent(Base.getAppContext(), SelfZoneTabActivity.class);
                it.putExtra("im_receiver_uid", selfItem.uid);
                it.putExtra("user_nick", selfItem.nick);
                startActivity(it);
            }
        }
    }

    /**
     * Serves the pages in tabViews, using each page view itself as its key object. Each page is
     * added when instantiated, measured and laid out at once, and recorded in tabViewHolders. It
     * is also given tabHolder when that is set.
     */
    class RankPagerAdapter extends PagerAdapter {

        private SparseArrayCompat<SlidingTabListener> tabViewHolders;
        private SlidingTabListener tabHolder;
        private final String[] tabTitles = {
            MiscUtils.getStringResource(R.string.setubaby_82), MiscUtils.getStringResource(R.string.setubaby_83)
        };

        public RankPagerAdapter() {
            tabViewHolders = new SparseArrayCompat<SlidingTabListener>();
        }

        @Override
        public int getCount() {
            return tabViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Removes the same view that instantiateItem added for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(tabViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(tabViews.get(position));
            // The page is measured and laid out from the origin at its measured size as soon as it
            // is added.
            tabViews.get(position).measure(View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(-1, View.MeasureSpec.AT_MOST));
            tabViews.get(position).layout(0, 0, tabViews.get(position).getMeasuredWidth(),
                    tabViews.get(position).getMeasuredHeight());
            tabViewHolders.put(position, tabViews.get(position));
            if (tabHolder != null) {
                tabViews.get(position).setScrollTabHolder(tabHolder);
            }
            return tabViews.get(position);
        }
    }
}
