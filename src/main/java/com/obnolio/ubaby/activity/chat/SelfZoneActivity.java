/*
 * Shows a user's profile page: either the signed-in account, when no receiver ID arrives in the
 * intent, or another user. onCreate builds the list adapter over the shared items list, reads the
 * intent extras, binds the views and fills the header from the extras. initHeader then sets how
 * the avatar reacts to clicks and starts the asynchronous "userhome" request. Its success callback
 * stores relation, shows or hides the follow/message bar, refreshes the header and appends
 * sections to items in a fixed order before notifying the adapter. Item clicks and header clicks
 * then dispatch on item type, section id and relation.
 */
package com.obnolio.ubaby.activity.chat;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.slidtab.SlidingTabListener;
import com.obnolio.dayima.v2.activity.forum.ModifyHeadPopMenu;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.activity.topic.TopicDetailActivity;
import com.obnolio.dayima.v2.activity.topic.UserTopicListAct;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.Worker;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.diary.DiaryContentShow;
import com.obnolio.ubaby.activity.diary.DiaryShowList;
import com.obnolio.ubaby.activity.providers.MineRankItemProvider;
import com.obnolio.ubaby.activity.self.IdentifyInformationActivity;
import com.obnolio.ubaby.activity.self.SelfListItem;
import com.obnolio.ubaby.activity.self.SelfServiceActivity;
import com.obnolio.ubaby.activity.user.LoginIntentFactory;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.listitem.ModuleTitleItemProvider;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.diary.DiaryListBean;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.views.adapters.DiaryItemProvider;
import com.obnolio.ubaby.views.chat.UserSpaceWidget;
import com.obnolio.ubaby.views.self.IdentifyItem;
import com.obnolio.ubaby.views.self.ServiceItem;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class SelfZoneActivity extends Main implements
        OnClickListener, SlidingTabListener {
    /** 图片加载器 */
    private ImageLoader imageLoader = null;
    /**
     * bottomBar holds the follow and message buttons and is hidden when relation is 0; headerView
     * is moved upward as the list scrolls.
     */
    private View bottomBar, headerView;
    /**
     * Its bottom margin is set to 45dp while the bottom bar is visible and to 0 when it is hidden;
     * it also receives this activity as its scroll tab holder.
     */
    private UserSpaceWidget userSpaceWidget;
    private View attentionLayout, messageLayout;
    /**
     * attentionIcon's background drawable is swapped in updateRelationButtons to match the current
     * relation code.
     */
    private TextView attentionIcon, messageIcon;
    // 得分
    private TextView scoreText;
    // 等级
    private TextView levelText;
    // 粉丝
    private TextView fansText;
    // 关注
    private TextView attentionText;
    /**
     * Shows the nickname, or a fixed default text when nick is empty.
     */
    private TextView nickText;
    // 名字
    private TextView centerTitleView;
    // 状态
    private TextView statusText;
    /**
     * A click opens the avatar editor on the signed-in user's own page and a full-size image
     * viewer on other pages.
     */
    private RecyclingImageView avatarView;
    /**
     * Lower bound on the header's vertical translation, which is max(-scrollY, maxHeaderOffset);
     * with -200 here, a scroll of 300 moves the header by -200 and a scroll of 120 moves it by
     * -120.
     */
    protected int maxHeaderOffset;
    public ListView listView;
    private TopicListAdapter listAdapter = null;
    /**
     * Provider classes handed to the adapter; the items built in this file name their provider
     * from this list through viewProvider or viewProviderClass.
     */
    private List<Class<? extends ItemProvider>> viewProviders = null;

    /**
     * Shared between the adapter and the parse methods, which only append to it; it is cleared
     * only before a reload in onActivityResult, so every call to loadUserHome must follow a clear
     * or each section is appended a second time.
     */
    private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
    /**
     * pregnantPoint and pointsLevel start from the intent extras, defaulting to "0", and are
     * replaced by the server values in parseUserInfo.
     */
    private String pregnantPoint = null, pointsLevel = null, nick = null;
    /**
     * Shown as "0" in the header until the userinfo block of the response is parsed.
     */
    private String fansCount = "0";
    private String followCount = "0";
    /**
     * Set to the stored user_id when the receiver extra is blank, which also marks the page as the
     * user's own.
     */
    private String userId;// 待查看的用户ID
    /**
     * The nick passed in the intent; a non-empty value sends initHeader down the other-user
     * branch, and it is forwarded to the topic, group and chat screens.
     */
    private String paramNick;
    /**
     * Relation code from the server, parsed with fallback 0. Per the code's own comments: 0 is the
     * same user, -1 or 4 not following, 1 following, 2 mutual, 3 blacklisted, 5 not allowed to
     * follow.
     */
    private int relation = 0;
    /**
     * true only when the intent carried no usable receiver uid.
     */
    private boolean isSelf = false;
    private String avatarUrl;
    /**
     * Set when the stored info mode is "chanhou"; on the user's own page (relation 0) addRankItems
     * shows step_info only when this is set.
     */
    private boolean isPostpartum = false;

    /**
     * Each hasMore flag is set when the section total from the server exceeds 3, and only then
     * does a tap on that section's title open the full list.
     */
    private boolean hasMoreTopics = false;
    private boolean hasMoreGroups = false;
    private boolean hasMoreDiaries = false;
    /**
     * Copied from calendarinfo.calendar_days; the status text is only replaced when this and
     * step_info are both non-empty.
     */
    private String calendarDays;

    // 列表头
    private int headerHeight;
    private boolean hasFooter = false;
    private boolean hasHeader = false;
    // 根据得到的用户是否是自己来显示相应的状态
    // 关注 消息
    private TextView attentionInfoText;
    /**
     * Shown when the list ends up holding only the trailing divider.
     */
    private View emptyView;
    /**
     * Made visible only when the response carries a non-empty authInfo.
     */
    private ImageView levelIconView;

    /**
     * The adapter must exist before initViews runs, because initViews calls initListView, which
     * installs listAdapter on the list; initViews must precede updateHeader, which writes into the
     * bound TextViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(this.getContext());
        // Each item's viewProvider is matched against these classes when rows are built, so any
        // new item type needs its provider registered here.
        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(ModuleTitleItemProvider.class);
        viewProviders.add(GroupTopicProvider.class);
        viewProviders.add(GroupInfoProvider.class);
        viewProviders.add(DiaryItemProvider.class);
        viewProviders.add(IdentifyItem.class);
        viewProviders.add(ServiceItem.class);
        viewProviders.add(MineRankItemProvider.class);
        viewProviders.add(DividerViewProvider.class);
        // The adapter keeps the same items reference, so later appends appear after
        // notifyDataSetChanged without handing it a new list.
        listAdapter = new TopicListAdapter(getContext(), items, viewProviders);

        // Blank or missing extras fall back to "0" so the header never shows an empty score or
        // level before the server answers.
        pregnantPoint = getIntent().getStringExtra(UserInfoKeys.userLevelKey);
        pointsLevel = getIntent().getStringExtra(UserInfoKeys.userRankKey);
        if(TextUtils.isEmpty(pregnantPoint)) {
            pregnantPoint = "0";
        }
        if(TextUtils.isEmpty(pointsLevel)) {
            pointsLevel = "0";
        }
        // 获得待查看的用户ＩＤ以及是否是自己
        paramNick = getIntent().getStringExtra(UserInfoKeys.userNickKey);
        // trimToNull makes a whitespace-only uid count as absent, which switches the page to the
        // signed-in account using the stored id and nick.
        userId = getIntent().getStringExtra(UserInfoKeys.receiverUidKey);
        if(StringUtils.isEmpty(StringUtils.trimToNull(userId))) {
            userId = PrefsHelper.getString("user_id");
            isSelf = true;// 是自己
            nick = PrefsHelper.getString("user_nick");
        } else {
            nick = paramNick;
        }
        // initHeader ends by firing the network load, so the header views and click handlers are
        // in place before any response can arrive.
        initViews();
        updateHeader(false);
        initHeader();
        // 编辑头像
        if("100".equals(getIntent().getStringExtra("knowledge_id"))) {
            openAvatarEditor();
        }
    }

    /**
     * Picks one of two header setups, then always calls loadData. The own-profile branch runs only
     * when isSelf holds and no nick was passed; any other case gets the image-viewer avatar click.
     */
    private void initHeader() {
        if(TextUtils.isEmpty(paramNick) && isSelf) {
            centerTitleView.setText("");// 通过centerTitleView设置名字

            // The stored avatar is used until parseUserInfo replaces avatarUrl with the server's
            // avatar_path.
            avatarUrl = PrefsHelper.getString("other_account_head_icon");
            String infoMode = PrefsHelper.getString("ubaby_info_mode");
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAvatarEditor();
                }
            });
            if("".equals(infoMode)) {
                setStatusText("", true);
            } else if("".equals(infoMode)) {// 预产期模式
                // Gets the cached calendar range and counts the days from its start to today.
                Pair<Long, Long> rang = CalendarRangeCache.refreshRange(true);
                if(rang != null && !PregnancyEvents.isPregnancyEndToday()) {
                    long todayDays =  CalendarLogic20.getDaysBetween(rang.first, CalendarLogic20.getTodayDateline());
                    // A negative day count clamps weeks and days to 0. For 45 days, weeks is 6 and
                    // days is 3, so the text gets the week count, then a "+", then the day count.
                    long weeks = todayDays < 0 ? 0 : todayDays / 7;
                    String countString = "";
                    // Only weeks below 42 produce text; at 42 weeks or more countString stays as
                    // initialised.
                    if(weeks <= 42 && weeks != 42) {
                        long days = todayDays < 0 ? 0 : todayDays % 7;
                        // The zero-week, zero-day case gets its own fixed text instead of the week
                        // and day parts.
                        if(weeks == 0 && days == 0) {
                            countString = "" + "" + "";
                        } else {
                            if(weeks > 0) {
                                countString += "" + weeks + "";
                            }
                            if(days > 0) {
                                if(weeks > 0) {
                                    countString += "+";
                                }
                                countString += days + "";
                            }
                        }
                    }
                    setStatusText(countString, true);
                }
            } else if("chanhou".equals(infoMode)) {
                isPostpartum = true;
            }
            // An empty avatar URL loads the default image; otherwise the URL is rewritten to
            // request an 80dp square version.
            if(TextUtils.isEmpty(avatarUrl)) {
                imageLoader.displayImage(
                        "",
                        avatarView,
                        IconEffect.TabUserIconEffect);
            } else {
                imageLoader.displayImage(LinkBuilder.buildSizedUrl(avatarUrl, MiscUtils.dpToPx(80), MiscUtils.dpToPx(80), 100, 1, 1),
                        avatarView,
                        IconEffect.TabUserIconEffect);
            }
        } else {
            centerTitleView.setText("");
            // Builds a one-picture list for the viewer, using the avatar URL with its query
            // removed and the current time as memo, and passes the avatar's window coordinates as
            // locationX and locationY.
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<PictureItem> imgs = new ArrayList<PictureItem>();
                    Intent intent = new Intent();
                    intent.setClass(ApplicationManager.getContext(), ShowBigImageAct.class);
                    PictureItem pic = new PictureItem();
                    pic.originalPic = LinkBuilder.stripQuery( avatarUrl);
                    pic.memo = System.currentTimeMillis() + "";
                    imgs.add(pic);
                    intent.putExtra("image_url_array", imgs);
                    intent.putExtra("showDownload", false);
                    int[] location = new int[2];
                    // getLocationInWindow fills location with x at index 0 and y at index 1.
                    v.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
                    int locationX = location[0];// 获取组件当前位置的横坐标
                    int locationY = location[1];// 获取组件当前位置的纵坐标
                    intent.putExtra("locationX", locationX);
                    intent.putExtra("locationY", locationY);
                    startActivity(intent);
                }
            });
        }
        // Runs on both branches, so every page load issues exactly one userhome request from here.
        loadData();
    }

    /**
     * Single entry point for loading; it only starts loadUserHome.
     */
    private void loadData() {
        loadUserHome();
    }

    private void setStatusText(String text, boolean hasColor) {
        if(hasColor) {
            statusText.setText(text);
        } else {
            statusText.setText(text);
        }
    }

    /**
     * Renders score, fans and follow counts as a bold value over a grey label. With an empty nick,
     * levelText is left unchanged. The avatar is redrawn only when updateAvatar is true and
     * relation is non-zero; on the user's own page it comes from the stored value instead.
     */
    private void updateHeader(boolean updateAvatar) {
        // The values are inserted into the HTML unescaped, so any markup in them is interpreted by
        // Html.fromHtml.
        scoreText.setText(Html
                .fromHtml("<font color=\"#333333\"><b>" + pregnantPoint
                        + "</b></font><br/><font color=\"#666666\">好孕币</font>"));
        fansText.setText(Html
                .fromHtml("<font color=\"#333333\"><b>" + fansCount
                        + "</b></font><br/><font color=\"#666666\">粉丝</font>"));
        attentionText.setText(Html
                .fromHtml("<font color=\"#333333\"><b>" + followCount
                        + "</b></font><br/><font color=\"#666666\">关注</font>"));

        if(TextUtils.isEmpty(nick)) {
            nickText.setText("好孕妈-生的漂亮");
        } else {
            levelText.setText("" + pointsLevel);
            nickText.setText(nick);
        }
        // onCreate passes false, so the avatar is drawn here only from parseUserInfo, once the
        // server's avatar_path is known.
        if(updateAvatar && relation != 0) {
            if(TextUtils.isEmpty(avatarUrl)) {
                imageLoader.displayImage(
                        "",
                        avatarView,
                        IconEffect.TabUserIconEffect);
            } else {
                imageLoader.displayImage(LinkBuilder.buildSizedUrl(avatarUrl, MiscUtils.dpToPx(80), MiscUtils.dpToPx(80), 100, 1, 1),
                        avatarView,
                        IconEffect.TabUserIconEffect);
            }
        }
    }

    /**
     * relation 0 hides the bar and removes the content's bottom margin. Any other value reserves
     * 45dp below the content, shows the bar and updates the follow icon and text.
     */
    private void updateRelationButtons(int relation) {
        if(relation == 0) {
            bottomBar.setVisibility(View.GONE);
            // The cast requires the widget's parent to use FrameLayout parameters; when none are
            // set yet, full-size parameters are created.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) userSpaceWidget.getLayoutParams();
            if(params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            params.bottomMargin = MiscUtils.dpToPx(0);
            userSpaceWidget.setLayoutParams(params);
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) userSpaceWidget.getLayoutParams();
            if(params == null) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            params.bottomMargin = MiscUtils.dpToPx(45);
            userSpaceWidget.setLayoutParams(params);
            bottomBar.setVisibility(View.VISIBLE);

            // -1 and 4 both show the add-follow icon; 1 shows following and 2 mutual.
            if((-1 == relation) || (4 == relation)) {// 未关注
                attentionIcon.setBackgroundResource(R.drawable.fans_attention_add);
                attentionInfoText.setText("");
            }
            else if(1 == relation) {// 已关注对方
                attentionIcon.setBackgroundResource(R.drawable.fans_attention);
                attentionInfoText.setText("");
            }
            else if(2 == relation) {// 互相关注
                attentionIcon.setBackgroundResource(R.drawable.fans_attention_mutual);
                attentionInfoText.setText("");
            }
            else if(3 == relation) {// 黑名单
                attentionInfoText.setText("");
            }
        }
    }

    /**
     * Sends the target user and an operation code to the relation endpoint. onClick sends "1" to
     * follow, "2" to unfollow after confirmation and "4" when relation is 3. On errno "0" the
     * returned relation replaces the field and redraws the bar; other errnos leave the state
     * unchanged.
     */
    private void changeRelation(String opt) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("target_openid", userId));
        params.add(new BasicNameValuePair("opt", opt));
        ApiClient.getInstance().requestAsync("", "relation",
                params,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject root) throws JSONException,
                            SecurityException, IllegalArgumentException,
                            NoSuchMethodException, InstantiationException,
                            IllegalAccessException, InvocationTargetException {
                        String errno = root.getString("errno");
                        if("0".equals(errno)) {
                            if(root.has("relation")) {
                                // An unparsable value becomes 0, which hides the bottom bar as if
                                // viewing one's own page.
                                relation = MiscUtils.parseIntOr(root.getString("relation"), 0);
                                updateRelationButtons(relation);
                            }
                        } else if("2001".equals(errno)) {
                        } else if("2002".equals(errno)) {
                        }
                    }
                    @Override
                    public void onError(JSONObject e, ErrorInfo error) {
                        // The network-error message is logged only when no JSON body came back;
                        // errors that carry a body are ignored.
                        if(e == null) {
                            MiscUtils.logResourceDetail(R.string.public_refresh_net_err);
                        }
                    }
                });
    }

    /**
     * Requests the profile for userId and builds the whole list from one response. The call order
     * fixes the on-screen order: auth info, ranks, diaries, topics, groups, then a divider.
     */
    private void loadUserHome() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        ApiClient.getInstance().requestAsync("", "userhome", params,
                new JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject root) throws JSONException,
                            SecurityException, IllegalArgumentException,
                            NoSuchMethodException, InstantiationException,
                            IllegalAccessException, InvocationTargetException {
                        // Read with getString, which throws if the key is absent, before any
                        // section is parsed.
                        relation = MiscUtils.parseIntOr(root.getString("relation"), 0);
                        updateRelationButtons(relation);
                        // parseUserInfo runs after relation is set, so updateHeader sees the new
                        // relation when it decides whether to redraw the avatar.
                        parseUserInfo(root);// 解析用户信息
                        addAuthInfoItem(root);// 添加身份验证信息
                        addRankItems(root);// 解析排行&个人状态
                        addDiaryItems(root);// 解析日记
                        addTopicItems(root);// 解析话题
                        addGroupItems(root);// 解析小组
                        // A divider is always appended last, so a list size of 1 means no section
                        // produced any rows.
                        items.add(new DividBean());
                        listAdapter.notifyDataSetChanged();
                        // In that case the empty view is attached and shown; once data exists it
                        // is hidden if it was visible.
                        if(items.size() == 1) {
                            listView.setEmptyView(emptyView);
                            emptyView.setVisibility(View.VISIBLE);
                        } else if(emptyView.getVisibility() == View.VISIBLE) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(JSONObject e, ErrorInfo error) {
                        if(e == null) {
                            MiscUtils.logResourceDetail(R.string.public_refresh_net_err);
                        }
                    }
                });
    }

    /**
     * 添加身份验证信息
     * @param root
     * @throws JSONException
     */
    private void addAuthInfoItem(JSONObject root) throws JSONException {
        // Adds nothing unless authInfo exists and is non-empty. Otherwise it shows the level icon
        // and adds a title row with id 250, which opens the identity page on click, followed by a
        // row carrying the authInfo text.
        if(root.has("authInfo")) {
            if(!TextUtils.isEmpty(root.getString("authInfo"))) {
                levelIconView.setVisibility(View.VISIBLE);
                // Installs a no-op join listener on GroupInfoProvider before rows are added.
                GroupInfoProvider.setJoinListener(new EmptyWorker());
                UserCenterItem authTitle = new UserCenterItem();
                authTitle.setId(250);
                authTitle.setTitle("");
                authTitle.setSubTitle("");
                authTitle.viewProvider = ModuleTitleItemProvider.class;
                authTitle.setShowArrow(true);// 是否显示箭头
                authTitle.hasBackGround = false;// 是否显示Item背景
                items.add(authTitle);
                // 身份验证
                SelfListItem authInfo = new SelfListItem();
                authInfo.title = "";
                authInfo.subTitle = root.getString("authInfo");
                authInfo.viewProviderClass = IdentifyItem.class;
                items.add(authInfo);
            }
        }
    }

    /**
     * 添加 回答排行 、个人状态 排行的处理
     * @param root
     */
    private void addRankItems(JSONObject root) {
        // Needs both calendarinfo and userinfo; a missing key throws, and the catch-all ends the
        // method silently, skipping every later step including the status text. Adds up to two
        // rank rows (ids 300 and 360) and may replace the status text.
        JSONObject calendarInfo;
        try {
            calendarInfo = root.getJSONObject("calendarinfo");
            JSONObject userInfo = root.getJSONObject("userinfo");
            if(calendarInfo != null && userInfo != null) {
                // 健康排行
                if(!TextUtils.isEmpty(calendarInfo.getString("ranking"))) {
                    GroupInfoProvider.setJoinListener(new EmptyWorker());
                    UserCenterItem item = new UserCenterItem();
                    item.setId(300);
                    // A ranking of "-1" means no rank: title colour 0 and no number. Otherwise the
                    // parsed rank is passed to setTitleColor; for example "12" passes 12, and a
                    // non-numeric value passes 0.
                    if("-1".equals(calendarInfo.getString("ranking"))) {
                        item.setTitleColor(0);
                        item.setSubTitle("");
                    } else {
                        item.setTitleColor(MiscUtils.parseIntOr(calendarInfo.getString("ranking"), 0));
                        item.setSubTitle(""
                                + calendarInfo.getString("ranking") + "");
                    }
                    item.viewProvider = MineRankItemProvider.class;
                    item.setSubTitleColor(0xff666666);
                    item.setShowArrow(true);
                    item.hasBackGround = false;
                    items.add(item);
                }
                // 回答排行
                if(!TextUtils.isEmpty(root.getString("replyRank"))) {
                    UserCenterItem item2 = new UserCenterItem();
                    item2.setId(360);
                    item2.setTitle("");
                    // A replyRank of "0" is treated as having no rank, like "-1" for the health
                    // ranking.
                    if("0".equals(root.getString("replyRank"))) {
                        item2.setTitleColor(0);
                        item2.setSubTitle("");
                    } else {
                        item2.setTitleColor(MiscUtils.parseIntOr(root.getString("replyRank"), 0));
                        item2.setSubTitle("" + root.getString("replyRank") + "");
                    }
                    item2.viewProvider = MineRankItemProvider.class;
                    item2.setSubTitleColor(0xff666666);
                    item2.setShowArrow(false);
                    item2.hasBackGround = false;
                    items.add(item2);
                }
                calendarDays = calendarInfo.getString("calendar_days");
                // 获取昵称下方的状态信息
                String step_info = userInfo.getString("step_info");
                if(!TextUtils.isEmpty(step_info)
                        && !TextUtils.isEmpty(calendarDays)) {
                    if(relation != 0) {// 当前登录用户与待显示的用户不是同一个用户．
                        setStatusText(step_info, false);
                    } else {
                        if(isPostpartum) {// 产后模式
                            setStatusText(step_info, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 用户信息
     * @param root
     */
    private void parseUserInfo(JSONObject root) {
        // Copies six userinfo fields in turn and then redraws the header. A missing key throws
        // before updateHeader, so fields already assigned keep the new values without being shown,
        // and the rest keep their old ones.
        JSONObject obj;
        try {
            obj = root.getJSONObject("userinfo");
            if(obj != null) {
                pregnantPoint = obj.getString("pregnant_point");
                pointsLevel = obj.getString("points_level");
                fansCount = obj.getString("fans_count");
                followCount = obj.getString("follow_count");
                avatarUrl = obj.getString("avatar_path");
                nick = obj.getString("nick");
                updateHeader(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 解析 话题
     * @param root
     */
    private void addTopicItems(JSONObject root) {
        // Builds the topic section in a local list and appends it to items only after every
        // element has parsed, so one bad element drops the whole section rather than leaving part
        // of it. topicTotal is required as well.
        JSONArray valueStr;
        List<ViewStateProvider> listItems = new ArrayList<ViewStateProvider>();
        String global = null;
        int index = 0;
        if(root.has("topiclist")) {
            try {
                valueStr = root.getJSONArray("topiclist");
                // 话题个数
                if((index = valueStr.length()) > 0) {
                    UserCenterItem topicTitle = new UserCenterItem();
                    topicTitle.setId(50);
                    // The title shows the server's total, which can exceed the number of topics
                    // returned; more than 3 enables the "more" navigation on id 50.
                    int topic_total = root.getInt("topicTotal");// 话题总数
                    topicTitle.setTitle("" + topic_total + ")");
                    if(topic_total > 3) {
                        hasMoreTopics = true;
                        topicTitle.setSubTitle("");
                    }
                    topicTitle.viewProvider = ModuleTitleItemProvider.class;
                    topicTitle.setSubTitleColor(0xff666666);
                    topicTitle.setShowArrow(true);
                    topicTitle.hasBackGround = false;
                    listItems.add(topicTitle);

                    // The response timestamp is stored only on topics that use the flat layout
                    // below.
                    global = root.getString("timestamp");
                    for(int i = 0; i < index; i++) {
                        JSONObject obj = valueStr.getJSONObject(i);
                        TopicBean topic = new TopicBean();
                        topic.title = obj.getString("title");
                        topic.content = obj.getString("content");
                        // 图片
                        if(obj.has("piclist")) {
                            JSONArray pictureArray = obj.getJSONArray("piclist");
                            if(pictureArray != null && pictureArray.length() > 0) {
                                for(int j = 0; j < pictureArray.length(); j++) {
                                    JSONObject picObj = pictureArray.getJSONObject(j);
                                    PictureItem pic = new PictureItem();
                                    pic.originalPic = picObj.getString("path");
                                    pic.thumbnail = picObj.getString("path");
                                    topic.pictures.add(pic);
                                }
                            }
                        }
                        topic.showDivid = false;
                        topic.viewProvider = GroupTopicProvider.class;
                        // Added before its fields are filled, which is fine because the list holds
                        // the same object.
                        listItems.add(topic);
                        // Two element layouts are accepted: details nested under topicinfo, or
                        // flat fields on the element itself with a different date key.
                        if(obj.has("topicinfo")) {
                            JSONObject topic_obj = obj.getJSONObject("topicinfo");
                            topic.id = topic_obj.getString("topicid");
                            topic.replynum = topic_obj.getString("replynum");
                            // createdate in milliseconds is divided by 1000 and formatTime
                            // multiplies it back, dropping sub-second digits: 12345678 becomes
                            // 12345 and then 12345000.
                            topic.viewnum = topic_obj.getString("viewstr"); // add
                                                                            // viewnum
                                                                            // from
                                                                            // topiclist
                                                                            // data
                            // 发帖时间转换
                            topic.createtime = formatTime(topic_obj.getLong("createdate") / 1000, "");
                            // 是否精华
                            topic.isessence = (topic_obj.getInt("isessence") == 1) ? true : false;
                            // 是否活动
                            topic.isevent = (topic_obj.getInt("isevent") == 1) ? true : false;
                            // 是否医疗
                            topic.ismedical = (topic_obj.getInt("ismedical") == 1) ? true : false;
                        } else {
                            // 话题ID
                            topic.id = obj.getString("");
                            // 回复数量
                            topic.replynum = obj.getString("answernum");
                            topic.viewnum = "" + obj.getString("viewstr"); // add
                                                                           // viewnum
                                                                           // from
                                                                           // topiclist
                                                                           // data
                            // 发帖时间转换
                            topic.createtime = formatTime(obj.getLong("createDate") / 1000, "");
                            topic.dateline = obj.getString("createDate");
                            topic.timestamp = global;
                        }
                        if(obj.has("topicTypeId")) {
                            topic.topicCategoryId = obj.getString("topicTypeId");
                        }
                        // These flags are read again from the outer element after either branch,
                        // so they override the nested values and must exist on every element or
                        // the section is dropped.
                        topic.isessence = (obj.getInt("isessence") == 1) ? true : false;
                        topic.isevent = (obj.getInt("isevent") == 1) ? true : false;
                        topic.ismedical = (obj.getInt("ismedical") == 1) ? true : false;
                    }
                    items.addAll(listItems);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(listItems.size() == 0) {
        }
    }

    /**
     * Takes seconds since the epoch. 0 yields an empty result; any other value is multiplied by
     * 1000 into a Date and formatted with the given pattern, creating a new formatter on each
     * call.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long datetime, String sourcePattern) {
        String content = "";
        if(0 == datetime) {
            content = "";
        } else {
            Date date = new Date(datetime * 1000);
            SimpleDateFormat timeFormat = new SimpleDateFormat(sourcePattern);// 格式化时间
            content = timeFormat.format(date);
        }
        return content;
    }

    /**
     * 解析小组
     * @param root
     */
    private void addGroupItems(JSONObject root) {
        // Same pattern as the topic section: the title row (id 100) and all groups are added
        // together only after the full array parses. groupTotal above 3 enables the "more"
        // navigation.
        JSONArray valueStr;
        int index = 0;
        List<ViewStateProvider> listItems = new ArrayList<ViewStateProvider>();
        if(root.has("grouplist")) {
            try {
                valueStr = root.getJSONArray("grouplist");
                if((index = valueStr.length()) > 0) {
                    // Installs the no-op join listener so that join actions on group rows trigger
                    // nothing in this screen.
                    GroupInfoProvider.setJoinListener(new EmptyWorker());
                    UserCenterItem groupCategory = new UserCenterItem();
                    groupCategory.setId(100);
                    int group_total = root.getInt("groupTotal");// 小组总数
                    groupCategory.setTitle("" + group_total + ")");
                    if(group_total > 3) {
                        hasMoreGroups = true;
                        groupCategory.setSubTitle("");
                    }
                    groupCategory.viewProvider = ModuleTitleItemProvider.class;
                    groupCategory.setSubTitleColor(0xff666666);
                    groupCategory.setShowArrow(true);
                    groupCategory.hasBackGround = false;
                    listItems.add(groupCategory);

                    for(int i = 0; i < index; i++) {
                        JSONObject obj = valueStr.getJSONObject(i);
                        GroupBean group = new GroupBean();
                        group.showDivid = false;
                        group.id = obj.getString("");
                        group.title = obj.getString("group_name");
                        if(obj.has("team_type")) {
                            group.team_type = obj.getString("team_type");
                        }
                        // The preformatted memberNumStr and topicNumStr are preferred; otherwise
                        // the raw member_num and topic_num are used.
                        if(obj.has("memberNumStr")) {
                            group.membernum = obj.getString("memberNumStr");
                        } else {
                            group.membernum = obj.getString("member_num");
                        }
                        if(obj.has("topicNumStr")) {
                            group.num = obj.getString("topicNumStr");
                        } else {
                            group.num = obj.getString("topic_num");
                        }
                        if(obj.has("")) {
                            group.pic = LinkBuilder.buildPageUrlWithSuffix(obj.getString(""),
                                    MiscUtils.dpToPx(72),
                                    MiscUtils.dpToPx(72), 100,
                                    "");
                        }
                        // A missing current_user_status counts as identity 0, which the click
                        // handler forwards as interest_group_identity.
                        if(obj.has("current_user_status")) {// 用户在小组中的身份
                            group.currentUserIdentify = obj.getInt("current_user_status");
                        } else {
                            group.currentUserIdentify = 0;
                        }
                        group.viewProvider = GroupInfoProvider.class;
                        listItems.add(group);
                    }
                    items.addAll(listItems);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析日记主要信息
     * @param root
     */
    private void addDiaryItems(JSONObject root) {
        // Builds the diary section (title id 150 plus one row per diary), all-or-nothing like the
        // other sections. The total counts private plus public diaries on the user's own page and
        // only public diaries for others; for example 2 private and 5 public gives 7 on the own
        // page and 5 elsewhere.
        JSONArray valueStr;
        List<ViewStateProvider> listItems = new ArrayList<ViewStateProvider>();
        int index = 0;
        if(root.has("diarylist")) {
            try {
                valueStr = root.getJSONArray("diarylist");
                int diary_total = 0;// 日记总数
                if(isSelf) {
                    diary_total = root.getInt("diaryNotOpenCount") + root.getInt("diaryIsOpenCount");
                } else {
                    diary_total = root.getInt("diaryIsOpenCount");
                }
                // 日记个数
                if((index = valueStr.length()) > 0) {
                    UserCenterItem diaryTitle = new UserCenterItem();
                    root.getInt("groupTotal");// 小组总数
                    diaryTitle.setId(150);
                    diaryTitle.setTitle("" + diary_total + ")");
                    if(diary_total > 3) {
                        hasMoreDiaries = true;
                        diaryTitle.setSubTitle("");
                    }
                    diaryTitle.viewProvider = ModuleTitleItemProvider.class;
                    diaryTitle.setSubTitleColor(0xff666666);
                    diaryTitle.setShowArrow(false);
                    diaryTitle.hasBackGround = false;
                    listItems.add(diaryTitle);
                    for(int i = 0; i < index; i++) {
                        JSONObject obj = valueStr.getJSONObject(i);
                        DiaryListBean diary = new DiaryListBean();
                        // diaryDate packs the date as a decimal number: day in the last two
                        // digits, month in the two before them, year in the rest.
                        int dator = obj.getInt("diaryDate");
                        int year = dator/10000;
                        int Month = dator%10000/100;
                        int dy = dator%100;
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.YEAR, year);
                        // Calendar months start at 0, so the parsed month is reduced by 1 before
                        // it is used to find the weekday.
                        c.set(Calendar.MONTH, Month - 1);   //月份默认从0开始
                        c.set(Calendar.DATE, dy);
                        String week = MiscUtils.getLabel(c.get(Calendar.DAY_OF_WEEK));
                        // Shown as month-day without zero padding, taken from the parsed numbers
                        // rather than from the Calendar.
                        diary.date = Month + "-" + dy;   
                        diary.week = "" + week;
                        diary.listId = obj.getInt("");
                        diary.textContent = obj.getString("content");
                        // Only the first diary sets isFirst explicitly; the others keep the bean's
                        // default.
                        if(i == 0) {
                            diary.isFirst = false;
                        }
                        // imageList is read with getJSONArray, so a diary without it throws and
                        // drops the whole diary section.
                        JSONArray childArray = obj.getJSONArray("imageList");
                        if(childArray != null && childArray.length() > 0) {
                            for(int j = 0; j < childArray.length(); j++) {
                                JSONObject childObj = childArray.getJSONObject(j);
                                PictureItem pic = new PictureItem();
                                pic.id = childObj.getInt("");
                                pic.width = childObj.getInt("imageWidth");
                                pic.height = childObj.getInt("imageHeight");
                                pic.thumbnail = childObj.getString("imagePath");
                                diary.pictures.add(pic);
                            }
                        }
                        diary.viewProvider = DiaryItemProvider.class;
                        listItems.add(diary);
                    }
                    items.addAll(listItems);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Worker whose methods do nothing, handed to GroupInfoProvider.setJoinListener so that
     * provider events produce no action here.
     */
    public class EmptyWorker extends Worker {
        @Override
        public void process() {
        }
        @Override
        public void onEvent(String action, Object info) {
        }
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    /**
     * Recomputes the list's scroll offset, stores it in scrollY and moves the header up by that
     * amount, stopping at maxHeaderOffset.
     */
    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount, int scrollState) {
        int scrollY = computeScrollOffset(view);
        this.scrollY = scrollY;
        // ViewHelper from the NineOldAndroids library applies the translation.
        com.nineoldandroids.view.ViewHelper.setTranslationY(headerView, Math.max(-scrollY, maxHeaderOffset));// 移动到上方的效果或者还原效果
        if(scrollY > MiscUtils.dpToPx(85) || this.scrollY != 0) {
        }
    }

    @Override
    public void onSlideChanged(boolean rightState, int position, int direction) {
    }

    /**
     * Tap handler for list rows. Position 0 is ignored; other positions have the header count
     * subtracted to index the adapter, so with one header a tap at 3 reads item 2. Dispatch goes
     * first on item type, then on section id for title rows.
     */
    private void initListView() {
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position != 0) {
                    int headSize = listView.getHeaderViewsCount();
                    position -= headSize;
                    Object obj = listAdapter.getItem(position);
                    if(obj instanceof UserCenterItem) {
                        UserCenterItem category = (UserCenterItem) obj;
                        if(category != null) {
                            // Title rows navigate only when their hasMore flag is set, so sections
                            // with 3 or fewer items do not react to taps.
                            if(category.getId() == 50
                                    && hasMoreTopics) {
                                PageTracker.getInstance().logEvent(new String[] {
                                        getContext().getClass().getSimpleName(),
                                        PageTracker.TrackEvent.MeZone_Profile_MoreTopics.toKey()
                                });
                                Intent intent = new Intent(SelfZoneActivity.this, UserTopicListAct.class);
                                // With relation 0 no uid is passed, so the target screen shows the
                                // signed-in account.
                                if(relation != 0) {// 当前登录用户与待显示的用户不是同一个用户．
                                    intent.putExtra(UserInfoKeys.receiverUidKey, userId);
                                    intent.putExtra(UserInfoKeys.userNickKey, paramNick);
                                }
                                startActivity(intent);
                            } else if(category.getId() == 100
                                    && hasMoreGroups) {
                                PageTracker.getInstance().logEvent(new String[] {
                                        getContext().getClass().getSimpleName(),
                                        PageTracker.TrackEvent.MeZone_Profile_MoreGroup.toKey()
                                });
                                Intent intent = new Intent(SelfZoneActivity.this, UserGroupListAct.class);
                                if(relation != 0) {// 当前登录用户与待显示的用户不是同一个用户．
                                    intent.putExtra(UserInfoKeys.receiverUidKey, userId);
                                    intent.putExtra(UserInfoKeys.userNickKey, paramNick);
                                }
                                startActivity(intent);
                            } else if(category.getId() == 150
                                    && hasMoreDiaries) {
                                PageTracker.getInstance().logEvent(new String[] {
                                        getContext().getClass().getSimpleName(),
                                        PageTracker.TrackEvent.MeZone_Profile_MoreGroup.toKey()
                                });
                                Intent intent = new Intent(SelfZoneActivity.this, DiaryShowList.class);
                                // The diary list checks isSelf rather than relation when deciding
                                // whether to pass the uid.
                                if(!isSelf) {// 当前登录用户与待显示的用户不是同一个用户．
                                    intent.putExtra(UserInfoKeys.receiverUidKey, userId);
                                }
                                startActivity(intent);
                            } else if(category.getId() == 200) {
                                Intent intent = new Intent (SelfZoneActivity.this, SelfServiceActivity.class);
                                startActivity(intent);
                            } else if(category.getId() == 250) {
                                PageTracker.getInstance().logEvent(new String[] {
                                        getContext().getClass().getSimpleName(),
                                        PageTracker.TrackEvent.MeZone_Profile_BasicInfo.toKey()
                                });
                                Intent intent = new Intent(SelfZoneActivity.this, IdentifyInformationActivity.class);
                                if(relation != 0) {// 身份验证
                                    intent.putExtra("health_user_uid", userId);
                                }
                                startActivity(intent);

                            } else if(category.getId() == 300) {// 记录排行
                                Intent intent = new Intent(SelfZoneActivity.this, HealthRankActivity.class);
                                if(relation != 0) {// 当前登录用户与待显示的用户不是同一个用户．
                                    intent.putExtra("health_user_uid", userId);
                                }
                                startActivity(intent);

                            } else if(category.getId() == 360) {// 回答排行
                                Intent intent = new Intent(SelfZoneActivity.this, AnswerRankActivity.class);
                                if(relation != 0) {// 当前登录用户与待显示的用户不是同一个用户．
                                    intent.putExtra("answer_user_uid", userId);
                                }
                                startActivity(intent);
                            }
                        }
                    } else if(obj instanceof GroupBean) {
                        GroupBean group = (GroupBean) obj;
                        if(group != null) {
                            Intent intent = new Intent();
                            intent.putExtra("interest_group_identity", ""
                                    + group.currentUserIdentify);
                            intent.putExtra("interest_group_groupid", group.id);
                            intent.putExtra("interest_group_type", group.type);
                            intent.putExtra("interest_group_groupname", group.title);
                            intent.setClass(getContext(),
                                    TabFactoryGroupicListActivity.class);
                            startActivity(intent);
                        }
                    } else if(obj instanceof TopicBean) {
                        TopicBean topic = (TopicBean) obj;
                        if(topic != null) {
                            Intent intent = new Intent(
                                    SelfZoneActivity.this.getContext(),
                                    TopicDetailActivity.class);
                            intent.putExtra("is_from_group", false);
                            intent.putExtra("topic_id", topic.id);
                            startActivity(intent);
                        }
                    } else if(obj instanceof DiaryListBean) {
                        DiaryListBean topic = (DiaryListBean) obj;
                        if(topic != null) {
                            Intent intent = new Intent(
                                    SelfZoneActivity.this.getContext(),
                                    DiaryContentShow.class);
                            intent.putExtra("dairy_id", topic.listId);
                            intent.putExtra("IsSelfLook", isSelf);
                            SelfZoneActivity.this.startActivityForResult(intent, 100);
                        }
                    }
                }
            }
        });
        listView.setAdapter(listAdapter);
    }

    /**
     * Looks up the header widgets inside headerView and the bar widgets inside bottomBar,
     * registers this activity as their click listener and installs the list adapter.
     */
    private void initViews() {
        bottomBar = findViewById(R.id.view_bottombar);
        headerView = findViewById(R.id.headerContainer);
        userSpaceWidget = (UserSpaceWidget) findViewById(R.id.contentContainer);
        levelIconView = (ImageView) userSpaceWidget.findViewById(R.id.iv_levelIcon);

        attentionLayout = bottomBar.findViewById(R.id.attention_ll);
        messageLayout = bottomBar.findViewById(R.id.message_ll);
        attentionIcon = (TextView) bottomBar.findViewById(R.id.attentionIcon);
        messageIcon = (TextView) bottomBar.findViewById(R.id.messageIcon);

        listView = (ListView) findViewById(R.id.dataListView);
        scoreText = (TextView) headerView.findViewById(R.id.scoreTxt);
        levelText = (TextView) headerView.findViewById(R.id.levelTxt);
        fansText = (TextView) headerView.findViewById(R.id.fansTxt);
        nickText = (TextView) headerView.findViewById(R.id.nick);
        attentionText = (TextView) headerView.findViewById(R.id.attentionTxt);
        centerTitleView = (TextView) findViewById(R.id.center_view);
        statusText = (TextView) findViewById(R.id.userStatusTxt);
        attentionInfoText = (TextView) findViewById(R.id.attentionInfoTxt);
        avatarView = (RecyclingImageView) headerView.findViewById(R.id.icon);

        userSpaceWidget.setScrollTabHolder(this);

        scoreText.setOnClickListener(this);
        levelText.setOnClickListener(this);
        fansText.setOnClickListener(this);
        attentionText.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        findViewById(R.id.left_btn).setOnClickListener(this);
        initListView();
        emptyView = this.findViewById(R.id.emptyTxt);
    }

    /**
     * Handles header and bottom-bar clicks. Score and level act only on the user's own page
     * (relation 0). Fans and follows pass the uid for other users. Follow and message need a nick,
     * or they open login first.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.scoreTxt) {// 点进去跳到好孕币的页面
            if(relation == 0) {
                PageTracker.getInstance().logEvent(new String[] {
                        getContext().getClass().getSimpleName(),
                        PageTracker.TrackEvent.Me_Me_PointsMall.toKey()
                });
                Intent intent = new Intent();
                intent.setClass(this, PubWebActivity.class);
                intent.putExtra("com.obnolio.ubaby.action.from_type",
                        "UpregnantPoint");
                // Opens the web page as a new task, with from_type choosing the content.
                MiscUtils.startNewTask(intent);
            }
        } else if(id == R.id.levelTxt) {// 点进去跳到等级的说明页面
            if(relation == 0) {
                PageTracker.getInstance().logEvent(new String[] {
                        getContext().getClass().getSimpleName(),
                        PageTracker.TrackEvent.Me_Me_Uexperience.toKey()
                });
                Intent intent = new Intent();
                intent.setClass(this, PubWebActivity.class);
                intent.putExtra("com.obnolio.ubaby.action.from_type",
                        "Uexperience"); // 等级
                MiscUtils.startNewTask(intent);
            }
        } else if(id == R.id.fansTxt) {// 粉丝
            PageTracker.getInstance().logEvent(new String[] {
                    getContext().getClass().getSimpleName(),
                    PageTracker.TrackEvent.MeZone_Profile_Follower.toKey()
            });
            Intent intent = new Intent(this, MyFansActivity.class);
            if(relation != 0) {// 当前登录用户与待显示的用户不是同一个用户．
                intent.putExtra("fans_user_uid", userId);
            }
            startActivity(intent);
        } else if(id == R.id.attentionTxt) {// 关注
            PageTracker.getInstance().logEvent(new String[] {
                    getContext().getClass().getSimpleName(),
                    PageTracker.TrackEvent.MeZone_Profile_Followed.toKey()
            });
            Intent intent = new Intent(this, MyAttentionOfUsAct.class);
            if(relation != 0) {// 当前登录用户与待显示的用户不是同一个用户．
                intent.putExtra("attention_user_uid", userId);
            }
            startActivity(intent);
        } else if(id == R.id.left_btn) {// 返回上级页面
            finish();
        } else if(id == R.id.attention_ll) {// 关注
            if(PostUtil.isNickEmpty()) {
                startActivity(LoginIntentFactory.createIntent(getContext()));
            } else {
                // The relation code picks the action: -1 or 4 follow at once, 1 or 2 unfollow
                // after confirmation, 3 sends op "4", 5 shows the cannot-follow dialog, and any
                // other value shows the upgrade notice.
                if((-1 == relation) || (4 == relation)) {// 未关注
                    PageTracker.getInstance().logEvent(new String[] {
                            getContext().getClass().getSimpleName(),
                            PageTracker.TrackEvent.MeZone_Profile_Follow.toKey()
                    });
                    changeRelation("1");
                } else if((1 == relation) || (2 == relation)) {// 已关注对方
                    ConfirmDialog dialog = new ConfirmDialog(SelfZoneActivity.this,
                            "",
                            MiscUtils.getStringResource(R.string.btn_ok),
                            MiscUtils.getStringResource(R.string.btn_cancle),
                            "", true);
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeRelation("2");
                        }
                    });
                    dialog.show();
                } else if(3 == relation) {
                    changeRelation("4");
                } else if(5 == relation) {
                    showCannotAddTip();
                } else {
                    showUpgradeTip();
                }
            }
        } else if(id == R.id.message_ll) {// 发消息
            if(PostUtil.isNickEmpty()) {
                startActivity(LoginIntentFactory.createIntent(getContext()));
            } else {
                // Messaging is allowed only for relation 1, 2 or 4; -1, 3 and 5 show a reason, and
                // other codes such as 0 do nothing.
                if(1 != relation && relation != 2 && relation != 4) {
                    if(relation == -1) {
                        MiscUtils.logMessage("需要进行关注哦~");
                    }
                    if(relation == 3) {
                        MiscUtils.logMessage("需要先解除黑名单~");
                    }
                    if(relation == 5) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.chat_forbid_reason_blacklist));
                    }
                } else {
                    PageTracker.getInstance().logEvent(new String[] {
                            getContext().getClass().getSimpleName(),
                            PageTracker.TrackEvent.MeZone_Profile_SendPrivateMessage.toKey()
                    });
                    Intent intent = new Intent(this, ChatActivity.class);
                    // The conversation id lists the smaller user id first so both sides build the
                    // same key, for example ids 42 and 17 give "17:42". An unparsable userId
                    // becomes 0.
                    long ourId = PrefsHelper.getLong("user_id");
                    long otherId = MiscUtils.parseLongOr(userId, 0L);
                    String conversationId = ourId + ":" + otherId;
                    if(ourId > otherId) {
                        conversationId = otherId + ":" + ourId;
                    }
                    intent.putExtra("chat_userid", userId);
                    intent.putExtra("chat_conversationid", conversationId);
                    intent.putExtra("chat_typeid", 21);
                    if(!TextUtils.isEmpty(paramNick)) {
                        intent.putExtra(UserInfoKeys.userNickKey, paramNick);
                    }
                    startActivity(intent);
                }
            }
        } else if(id == R.id.recordRankView) {// 记录排行
            startActivity(new Intent(this, HealthRankActivity.class));
        }
    }

    /**
     * Dialog shown for relation 5, when the other user's settings block following.
     */
    private void showCannotAddTip() {
        HtmlDialog dialog = new HtmlDialog(getContext(),
                "",
                "由于对方设置，您不能添加对方为关注人");
        dialog.show();
    }

    /**
     * Dialog shown when the relation code matches none of the follow actions.
     */
    private void showUpgradeTip() {
        HtmlDialog dialog = new HtmlDialog(getContext(),
                "",
                "功能发生变更,需要升级");
        dialog.show();
    }

    /**
     * Without a network (state -1) it only logs a message; otherwise it opens the avatar menu with
     * request 34, whose result code 8 is handled in onActivityResult.
     */
    private void openAvatarEditor() {
        if(NetworkUtils.getNetworkState(getContext()) == -1) {
            MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.setubaby_74));
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ModifyHeadPopMenu.class);
            startActivityForResultDirect(intent, 34);
        }
    }

    /**
     * Last offset from computeScrollOffset, written on every list scroll.
     */
    private int scrollY = 0;

    /**
     * Estimates the pixels scrolled as the first child's hidden height plus position × that
     * child's height, which assumes equal row heights. Past the first row, headerHeight is also
     * subtracted from the top: position 2, top -30, height 100 and headerHeight 50 give 80 + 200 =
     * 280. An empty list returns 0.
     */
    public int computeScrollOffset(AbsListView absListView) {
        View firstView = absListView.getChildAt(0);
        if(firstView == null) {
            return 0;
        }
        int firstVisibleItemPosition = absListView.getFirstVisiblePosition();
        int top = firstView.getTop();
        if(firstVisibleItemPosition >= 1) {
            top -= headerHeight;
        }
        return -top + firstVisibleItemPosition * firstView.getHeight();
    }

    /**
     * Request 34 with result 8 reloads the stored avatar, on the user's own page only. Request 100
     * with isEdited clears items before reloading so the sections are not duplicated. super runs
     * last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 34 && resultCode == 8) {
            if(isSelf) {
                avatarUrl = PrefsHelper.getString("other_account_head_icon");
                if(TextUtils.isEmpty(avatarUrl)) {
                    imageLoader.displayImage(
                            "",
                            avatarView,
                            IconEffect.TabUserIconEffect);
                } else {
                    imageLoader.displayImage(LinkBuilder.buildSizedUrl(avatarUrl, MiscUtils.dpToPx(80), MiscUtils.dpToPx(80), 100, 1, 1),
                            avatarView,
                            IconEffect.TabUserIconEffect);
                }
            }
        }// 编辑成功日记后返回数据
        if(requestCode == 100 && data != null) {
            if(data.getBooleanExtra("isEdited", false)) {
                items.clear();
                loadUserHome();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds nothing beyond the base class; the page loads only in onCreate and after a diary edit.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
