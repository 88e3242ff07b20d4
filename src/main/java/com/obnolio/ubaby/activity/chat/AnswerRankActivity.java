/*
 * Shows an answerer ranking screen: a header with one user's rank, score and status above a paged
 * ranking list provided by AnswerRankView. onCreate builds the views and then calls loadRank.
 * loadRank picks the target user, which is the uid from the intent or, if that is absent, the
 * stored own uid. It then gives the list view that uid, the week choice and rankCallback, and
 * starts the first load. When the first page arrives, the view calls rankCallback, which copies
 * the "userRank" JSON into userRankItem and passes it to bindUserRank to fill the header.
 */
package com.obnolio.ubaby.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.chat.HealthRankItem;
import com.obnolio.ubaby.utils.album.PregnancyEvents;

import org.json.JSONObject;

/**
 * Handles clicks on the back button, the help icon, the header avatar and the last-week entry.
 */
public class AnswerRankActivity extends Main implements View.OnClickListener {
    private View headLayout;
    private TextView scoreView;
    private TextView rankView;
    private TextView stepInfoView;
    private TextView rankIconView;
    private RecyclingImageView avatarView;
    private TextView groupTitleView;
    private AnswerRankView rankListView;
    private View headerView;
    private RelativeLayout lastWeekLayout;
    /**
     * Set from the "lastWeekRank" extra; it selects last week's query and hides the entry that
     * would open last week's ranking again.
     */
    private boolean showLastWeek;
    /**
     * Null until rankCallback parses a userRank object; the avatar click handler reads its uid and
     * nick.
     */
    private HealthRankItem userRankItem;
    private ImageRequestOptions imageOptions;
    /**
     * True only when no target uid was passed in, which means the screen shows the user's own
     * ranking.
     */
    private boolean targetIsSelf = false;
    /**
     * Set by initHeader in "chanhou" mode; it selects the postpartum branch in bindUserRank.
     */
    private boolean isPostpartum = false;


    /**
     * Status line shown under the user's own header; it stays null unless initHeader derives it
     * from the stored mode.
     */
    private String statusText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadRank();
    }

    public void initViews() {
        // Circle-cropped options with the default group avatar as placeholder; every avatar load
        // below uses them, so an empty URL shows the placeholder.
        imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(Integer.valueOf(R.drawable.group_default_avatar)).build();
        headLayout = findViewById(R.id.head);
        int w = MiscUtils.getScreenWidth();
        // Header height is about 0.479 of the screen width, so a 1080 px wide screen gets
        // (int)(1080 * 0.47916666) = 517 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, (int) (w * 0.47916666f));
        headLayout.setLayoutParams(lp);
        lastWeekLayout = (RelativeLayout) findViewById(R.id.lastWeekRank);
        rankListView = (AnswerRankView) findViewById(R.id.rankView);
        // Both dimensions are changed on the existing params object of the list view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rankListView.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.FILL_PARENT;
        params.height = RelativeLayout.LayoutParams.FILL_PARENT;
        // The rank, score, title and avatar views sit inside the list's header view, not the
        // activity layout, so they scroll with the list.
        headerView = rankListView.getHeadView();
        stepInfoView = (TextView) headerView.findViewById(R.id.count_person);
        rankIconView = (TextView) headerView.findViewById(R.id.left_icon);
        groupTitleView = (TextView) headerView.findViewById(R.id.group_titile);
        scoreView = (TextView) headerView.findViewById(R.id.right_text);
        rankView = (TextView) headerView.findViewById(R.id.left_text);
        avatarView = (RecyclingImageView) headerView.findViewById(R.id.head_icon);
        avatarView.setOnClickListener(this);
        lastWeekLayout.setOnClickListener(this);
        showLastWeek = getIntent().getBooleanExtra("lastWeekRank", false);
        if (showLastWeek) {
            lastWeekLayout.setVisibility(View.GONE);
            headLayout.setBackgroundResource(R.drawable.ranking_response_week);
        }
    }

    public void loadRank() {
        String targetUid = getIntent().getStringExtra("answer_user_uid");
        // A missing or empty uid means the user's own ranking. initHeader runs only in that case,
        // so statusText and isPostpartum keep their defaults when another user is shown.
        if (TextUtils.isEmpty(targetUid)) {
            targetIsSelf = true;
            initHeader();
            targetUid = PrefsHelper.getString("user_id");
        }
        rankListView.setTargetUid(targetUid);
        rankListView.setType(showLastWeek);
        rankListView.setCallBack(rankCallback);
        // reload fetches the first page asynchronously; the header is filled later, through
        // rankCallback.
        rankListView.reload();
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.rank_help).setOnClickListener(this);
    }

    /**
     * Fills the own-user header from stored preferences: a status text chosen by the stored mode,
     * plus the stored avatar at 60 dp.
     */
    private void initHeader() {
        String iconUrl = PrefsHelper.getString("other_account_head_icon");
        String mode = PrefsHelper.getString("ubaby_info_mode");
        if ("beiyun".equals(mode)) {
            statusText = "备孕中";
        } else if ("huaiyun".equals(mode)) {
            Pair<Long, Long> pair = CalendarRangeCache.refreshRange(true);
            // If there is no range or the pregnancy ends today, statusText stays null.
            if (pair != null && !PregnancyEvents.isPregnancyEndToday()) {
                long weeks;
                long days;
                StringBuilder sb;
                long dateline = pair.first;
                // Days from the range start to today give the week and day counts. For example, 45
                // days gives 6 weeks and 3 days, producing "孕", 6, a suffix character, "+", 3 and
                // another suffix character.
                long exdate = CalendarLogic20.daysBetween(dateline, CalendarLogic20.getTodayDateline());
                weeks = exdate < 0 ? 0 : (exdate / 7);
                // From 42 weeks on, a fixed text replaces the counts.
                if (weeks > 42 || weeks == 42) {
                    sb = new StringBuilder("孕妈");
                } else {
                    days = exdate < 0 ? 0 : exdate % 7;
                    // A negative day count is clamped to 0 weeks and 0 days, which also falls into
                    // this fixed first-day text.
                    if (weeks == 0 && days == 0) {
                        sb = new StringBuilder("孕1天");
                    } else {
                        sb = new StringBuilder("孕");
                        if (weeks > 0) {

                            sb.append(weeks).append((char) 21608);
                        }

                        if (days > 0) {
                            if (weeks > 0) {
                                sb.append("+");
                            }
                            sb.append(days).append((char) 22825);
                        }
                    }

                }
                statusText = sb.toString();
            }
        } else if ("chanhou".equals(mode)) {
            // In this mode the title shows the stored nick, and the postpartum flag changes how
            // bindUserRank fills the score.
            groupTitleView.setText(User.getUserNick());
            isPostpartum = true;
        }
        // An empty stored icon loads an empty URL so the circular placeholder appears.
        if (TextUtils.isEmpty(iconUrl)) {
            GlideImageLoader.load(avatarView, "", imageOptions, null);
        } else {
            GlideImageLoader.load(avatarView, LinkBuilder.buildSizedUrl(iconUrl, MiscUtils.dpToPx(60.0f), MiscUtils.dpToPx(60.0f), 100,
                    1, 1), imageOptions, null);
        }
    }


    /**
     * AnswerRankView calls this only for a first page, passing that page's "userRank" object. A
     * missing key makes getString throw, and the catch then only resets the avatar, because
     * bindUserRank returns at once on null.
     */
    AnswerRankActivity.UserRankCallback rankCallback = new AnswerRankActivity.UserRankCallback() {

        @Override
        public void onRankLoaded(JSONObject userRank) {
            try {
                if (userRank != null) {
                    userRankItem = new HealthRankItem();
                    userRankItem.nick = userRank.getString("nick");
                    if ("0".equals(userRankItem.days)) {
                        userRankItem.days = null;
                    }
                    userRankItem.rank = userRank.getString("rank");
                    // The score is stored in the days field; bindUserRank and showScore read it
                    // from there.
                    userRankItem.days = userRank.getString("score");
                    userRankItem.uid = userRank.getString("uid");
                    userRankItem.step_info = userRank.getString("step");
                    userRankItem.avatar_path = userRank.getString("icon");
                    bindUserRank(userRankItem);


                } else {
                    bindUserRank((HealthRankItem) null);
                    GlideImageLoader.load(ApplicationManager.getContext(), avatarView, "", imageOptions, null);
                }
            } catch (Exception e) {
                bindUserRank((HealthRankItem) null);
                GlideImageLoader.load(ApplicationManager.getContext(), avatarView, "", imageOptions, null);
            }
        }
    };

    /**
     * Fills the header from one rank item. It has three branches: another user, the own user in
     * postpartum mode, and the own user otherwise.
     */
    private void bindUserRank(HealthRankItem item) {
        if (item == null) {
            return;
        }
        // For another user, the avatar, nick and step come from the item. The score is kept only
        // if it parses to a positive int: "12" stays, while "0" or "abc" becomes "" and is then
        // shown as "0".
        if (!targetIsSelf) {
            if (avatarView != null) {
                if (item != null && !TextUtils.isEmpty(item.avatar_path)) {
                    GlideImageLoader.load(ApplicationManager.getContext(), avatarView, LinkBuilder.buildSizedUrl(item.avatar_path, MiscUtils.dpToPx(80.0f),
                            MiscUtils.dpToPx(80.0f), 90, 1, 1), imageOptions, null);
                } else {
                    GlideImageLoader.load(ApplicationManager.getContext(), avatarView, "", imageOptions, null);
                }
            }
            groupTitleView.setText(item.nick);
            String score = "";
            if (!TextUtils.isEmpty(item.step_info)) {
                this.stepInfoView.setText(item.step_info);
                if (!TextUtils.isEmpty(item.days) && MiscUtils.parseIntOr(item.days, 0) > 0) {
                    score = item.days + "";
                }
            } else {
                if (!TextUtils.isEmpty(item.days) && MiscUtils.parseIntOr(item.days, 0) > 0) {
                    score = item.days + "";
                }
                this.stepInfoView.setText("");

            }
            this.showScore(score, false);
        } else {
            // Same positive-score rule as above, but showScore is told to put the stored nick in
            // the title.
            if (isPostpartum) {
                String score = "";
                if (!TextUtils.isEmpty(item.step_info)) {
                    if (!TextUtils.isEmpty(item.days) && MiscUtils.parseIntOr(item.days, 0) > 0) {
                        score = item.days + "";
                    }
                    this.stepInfoView.setText(item.step_info);
                } else {
                    if (!TextUtils.isEmpty(item.days) && MiscUtils.parseIntOr(item.days, 0) > 0) {
                        score = item.days + "";
                    }
                    this.stepInfoView.setText("");
                }
                this.showScore(score, true);
            } else if (targetIsSelf) {
                this.stepInfoView.setText("" + statusText);
                String score = TextUtils.isEmpty(item.days) ? "" : item.days + "";
                this.showScore(score, true);
            }
        }
        // onRankLoaded never sets rankIconResId, so the header's branch depends on that field's
        // value in HealthRankItem.
        if (item.rankIconResId != 0) {
            rankIconView.setBackgroundResource(item.rankIconResId);
            rankIconView.setVisibility(View.VISIBLE);
            rankIconView.setVisibility(View.GONE);
        } else {
            rankView.setVisibility(View.VISIBLE);
            rankIconView.setVisibility(View.GONE);
        }
        // A rank of "0" is shown as dashes instead of a number.
        if ("0".equals(item.rank)) {
            rankView.setText("- -");
            rankView.setTextColor(getResources().getColor(R.color.answer_self));
        } else {
            rankView.setText(item.rank);
            rankView.setTextColor(getResources().getColor(R.color.answer_self));
        }
    }

    /**
     * An empty score is shown as "0". When usePreUserNick is true, the title is replaced with the
     * stored user nick.
     */
    private void showScore(String score, boolean usePreUserNick) {
        if (usePreUserNick)
            groupTitleView.setText(User.getUserNick());
        if (TextUtils.isEmpty(score)) {
            score = "0";
        }
        scoreView.setText(score);
    }

    /**
     * 回调
     */
    public interface UserRankCallback {

        /**
         * Receives the "userRank" object of a first page; the object may be null.
         */
        public void onRankLoaded(JSONObject userRank);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.left_btn) {
            finish();
        } else if (id == R.id.rank_help) {
            // 打开说明页面
            final HtmlDialog htmlDialog = new HtmlDialog(getContext(), "孕育答人榜",
                    "排行榜排名规则\n" +
                            "1、在好孕妈社区中，积极回复“问答”帖，为提问者提供答案的用户，即为“答人”;\n" +
                            "2、提问者在收到的所有答案中，可以选择一个最满意的答案，标记为“最佳回答”;\n" +
                            "3、答人每日成绩，是根据答人每日“回复问答帖的数量”及“获得最佳答案的数量”综合计算得出的\n" +
                            "4、答人一周总成绩，是指从每周一开始至当日，答人每日成绩的总和；每周一零点清零重新计算;\n" +
                            "5、孕育答人榜，是根据答人一周总成绩进行排名。排名结果每天24:00更新一次；每周一公布上一周总成绩。"
                    , false);
            htmlDialog.show();
        } else if (id == R.id.head_icon) {
            if (userRankItem != null) {
                // Tapping your own avatar does nothing. Nothing happens either until userRankItem
                // has been parsed.
                if (userRankItem.uid.equals(PrefsHelper.getString("user_id"))) {
                    return;
                }
                Intent intent = new Intent(Base.getAppContext(), SelfZoneTabActivity.class);
                intent.putExtra("im_receiver_uid", userRankItem.uid);
                intent.putExtra("user_nick", userRankItem.nick);
                startActivity(intent);
            }

        } else if (id == R.id.lastWeekRank) {
            // Opens a new copy of this screen in last-week mode, which hides this entry and
            // changes the header background.
            Intent intent = new Intent(this, AnswerRankActivity.class);
            intent.putExtra("lastWeekRank", true);
            startActivity(intent);
        }
    }
}
