/*
 * Shows a user's profile page with a collapsing header above a tabbed pager, either for the
 * signed-in user or for another user named by the intent extras. onCreate binds the header views
 * and settles which user is shown, then sets up the avatar and status line and sends the
 * "userhome" request. The success callback parses the response into listItems, one section after
 * another, and hands the list to the SelfTabManager. The server's relation code drives the bottom
 * follow and message buttons; requestRelation changes the code and redraws them. One app bar
 * offset listener swaps the title bar between transparent and white, and on Android M and later a
 * second one tints the status bar.
 */
package com.obnolio.ubaby.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.controller.slidtab.PagerSlidTabStrip;
import com.obnolio.controller.utils.StatusBarUtil;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.ModifyHeadPopMenu;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.TopicBean;
import com.obnolio.dayima.v2.provider.Worker;
import com.obnolio.dayima.v2.provider.impl.view.GroupInfoProvider;
import com.obnolio.dayima.v2.provider.impl.view.GroupTopicProvider;
import com.obnolio.dayima.v2.view.vote.VoteItem;
import com.obnolio.libcore.cache.RecyclingImageView;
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
import com.obnolio.ubaby.activity.providers.MineRankItemProvider;
import com.obnolio.ubaby.activity.self.SelfListItem;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.user.LoginIntentFactory;
import com.obnolio.ubaby.activity.userservice.UserMemberCenterActivity;
import com.obnolio.ubaby.listitem.ModuleTitleItemProvider;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.fetal.CalendarRangeCache;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.diary.DiaryListBean;
import com.obnolio.ubaby.utils.album.PregnancyEvents;
import com.obnolio.ubaby.views.adapters.DiaryCardProvider;
import com.obnolio.ubaby.views.self.IdentifyItem;
import com.obnolio.ubaby.views.userself.KnowledgeBean;
import com.obnolio.ubaby.views.userself.KnowledgeViewProvider;
import com.obnolio.ubaby.views.userself.SelfTabManager;
import com.obnolio.ubaby.views.userself.ToolItem;
import com.obnolio.ubaby.views.userself.ToolViewProvider;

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
 * Acts as the app bar offset listener that switches the title bar, and as the click listener for
 * the header and bottom-bar views registered in initIntentData.
 */
public class SelfZoneTabActivity extends Main implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    //数据相关信息
    public String targetUserId;
    /**
     * Holds the extra read under UserInfoKeys.userNickKey. It is shown as the nick of another user
     * until the response arrives and is passed to SelfTabManager and ChatActivity. When it is
     * empty on the user's own profile, the avatar can be edited.
     */
    public String sourceTag;
    /**
     * Read from the "user_id" preference and compared with the extra to tell whether the page is
     * the user's own.
     */
    String currentUserId;
    /**
     * Taken first from a preference on the user's own profile, then overwritten by the response's
     * avatar_path. It is read at tap time, so the big-image viewer uses whichever value is
     * current.
     */
    private String avatarPath;
    private String iconFrame;
    /**
     * Starts true and becomes false only when authType is "company". It decides which sections are
     * parsed and is passed to zoneAdapter.init.
     */
    private boolean isPersonalAuth = true;
    /**
     * Filled from companyInfo.authInfo by parseAuthInfo. loadUserHome shows it in the status line
     * only after that call.
     */
    private String companyAuthInfo = "";
    /**
     * Set only in the company branch of parseAuthInfo, so personal profiles pass null to
     * zoneAdapter.init.
     */
    private String hasProduct;
    private View userVipTxt;
    private TextView nick;
    private View nick_vip_icon;
    private TextView fansTxt;
    private View attentionLl;
    private TextView attentionIcon;
    private TextView attentionInfoTxt;
    private View messageLl;
    private TextView attentionTxt;
    /**
     * Set from userinfo.isVip equal to 1. When true, updateHeaderViews shows the VIP views and
     * makes the header 10dp taller.
     */
    private boolean isVip = false;

    /**
     * Shared by every avatar load: placeholder avatar drawable plus center crop.
     */
    private ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.group_default_avatar).centerCrop(true).build();

    /**
     * Every parse method appends to this list, so the order of the parse calls in onSuccess is the
     * order of the sections. The DividBean is always last, and the whole list is passed to
     * setHomeData.
     */
    private List<ViewStateProvider> listItems = new ArrayList<ViewStateProvider>();

    /** 用户昵称 **/
    private String nickName = null;
    /** 粉丝数 **/
    private String fansCount = "0";
    /** 关注数 **/
    private String followCount = "0";
    /** 与当前用户关系 **/
    public int relationType = 0;

    /** 是否是自己 **/
    private boolean isSelf = false;
    /** 是否产后 **/
    private boolean isPostpartum = false;
    /**
     * Filled from calendarinfo.calendar_days. step_info is shown only when this value is not
     * empty.
     */
    private String calendarDays;

    private TextView leftBtn;
    private TextView centerView;
    private ImageView levelIcon;
    private ImageView levelFrameIcon;
    private RecyclingImageView avatarView;
    private TextView userStatusTxt;
    private View headerContainer;
    private View bottomBar;

    /**
     * Built in initViews before any data arrives. Its init runs only after the userhome response,
     * on success or on error, and setHomeData follows init on success.
     */
    private SelfTabManager zoneAdapter;
    /**
     * ViewPager部分
     */
    private PagerSlidTabStrip tabStrip;
    private ViewPager viewPager;
    private RelativeLayout titleBarLayout;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;

    /**
     * The order matters. initIntentData sets targetUserId and sourceTag before initViews builds
     * SelfTabManager with them. setupAvatarAndStatus runs last because it ends in loadUserHome,
     * whose callbacks use zoneAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        initViews();
        setupAvatarAndStatus();
    }

    @Override
    protected void onResume() {
        // Registers this listener again on every resume, after the registration already made in
        // initViews.
        super.onResume();
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
        }
    }

    /**
     * Looks up the pager, tab strip and app bar, builds the tab manager with the target ids, and
     * applies the status bar layout.
     */
    public void initViews() {
        initAppBar();
        tabStrip = (PagerSlidTabStrip) findViewById(R.id.pst_tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        titleBarLayout = (RelativeLayout) findViewById(R.id.view_titlebar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // SelfTabManager receives the ids that initIntentData resolved, so this call must come
        // after it.
        zoneAdapter = new SelfTabManager(tabStrip, viewPager, targetUserId, sourceTag);
        appBarLayout.addOnOffsetChangedListener(this);
        CollapsingToolbarLayout collToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collToolbarLayout);
        // White is used both as the collapsed scrim color and as the status bar color.
        applyImmersiveStatusBar(this, appBarLayout, collToolbarLayout, toolbar, Color.WHITE);
    }

    /**
     *  title bar 隐藏显示
     * */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the bar is expanded and goes negative as it collapses. For
        // example, a 400px app bar with an 80px toolbar is fully collapsed at -320. Only that
        // exact value gives the white bar and the centered nick; every other offset gives the
        // transparent bar with the title hidden.
        if (toolbar.getHeight() - appBarLayout.getHeight() == verticalOffset) {// fully collapsed
            titleBarLayout.setBackgroundResource(R.color.white);
            centerView.setVisibility(View.VISIBLE);
            // nickName can still be null or empty before the response arrives, and then the
            // centered title is cleared.
            if (!TextUtils.isEmpty(nickName)) {
                centerView.setText(nickName);
            } else {
                centerView.setText("");
            }
        } else {
            titleBarLayout.setBackgroundResource(R.color.transparent);
            centerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 初始化Intent传递的数据及部分变量
     */
    private void initIntentData() {
        bottomBar = findViewById(R.id.view_bottombar);
        headerContainer = findViewById(R.id.includeView);
        ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The header keeps a 276:480 ratio to the screen width, in integer math. A 1080px wide
        // screen gives 1080*276/480 = 621px.
        layoutParams.height = MiscUtils.getScreenWidth() * 276 / 480;

        attentionLl = findViewById(R.id.attention_ll);
        messageLl = findViewById(R.id.message_ll);

        attentionIcon = (TextView) findViewById(R.id.attentionIcon);
        attentionInfoTxt = (TextView) findViewById(R.id.attentionInfoTxt);
        fansTxt = (TextView) findViewById(R.id.fansTxt);
        nick = (TextView) findViewById(R.id.nick);
        nick_vip_icon = findViewById(R.id.nick_vip_icon);
        userVipTxt = findViewById(R.id.userVipTxt);
        attentionTxt = (TextView) findViewById(R.id.attentionTxt);
        avatarView = (RecyclingImageView) findViewById(R.id.icon);
        centerView = (TextView) findViewById(R.id.center_view);
        userStatusTxt = (TextView) findViewById(R.id.userStatusTxt);

        leftBtn = (TextView) findViewById(R.id.left_btn);
        levelIcon = (ImageView) findViewById(R.id.iv_levelIcon);
        levelFrameIcon = (ImageView) findViewById(R.id.iv_levelFrameIcon);

        // Tapping the collapsed title refreshes the current tab through zoneAdapter.
        centerView.setOnClickListener(this);
        fansTxt.setOnClickListener(this);
        attentionTxt.setOnClickListener(this);
        attentionLl.setOnClickListener(this);
        messageLl.setOnClickListener(this);
        leftBtn.setOnClickListener(this);

        // 获取当前用户ID
        currentUserId = PrefsHelper.getString("user_id");

        // 传递过来的参数
        sourceTag = getIntent().getStringExtra(UserInfoKeys.userNickKey);
        targetUserId = getIntent().getStringExtra(UserInfoKeys.receiverUidKey);

        // A null, empty or whitespace-only id is treated as the user's own profile. The nick then
        // comes from the "user_nick" preference.
        if (StringUtils.isEmpty(StringUtils.trim(targetUserId))) {
            targetUserId = PrefsHelper.getString("user_id");
            isSelf = true;
            nickName = PrefsHelper.getString("user_nick");
        } else {
            // An explicit id equal to the stored user id is also treated as the user's own
            // profile.
            if (targetUserId.equals(currentUserId)) {// 自己访问自己的主页传递的是自己的user_id
                targetUserId = PrefsHelper.getString("user_id");
                isSelf = true;
                nickName = PrefsHelper.getString("user_nick");
            } else {// 访问的是别人的主页
                // Another user's nick comes from the extra until parseUserInfo replaces it with
                // userinfo.nick.
                nickName = sourceTag;
            }
        }

        // Draws the default counts "0" and the known nick before the request. false leaves the
        // avatar alone.
        updateHeaderViews(false);

    }

    /**
     * 用户头像和状态信息的显示
     */
    private void setupAvatarAndStatus() {
        // 根据是否是自己设置用户头像
        if (TextUtils.isEmpty(sourceTag) && isSelf) {
            avatarPath = PrefsHelper.getString("other_account_head_icon");
            final String userStatus = PrefsHelper.getString("ubaby_info_mode");

            // 设置头像点击事件
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs openAvatarEditor, which checks the network before anything
                    // opens.
                    openAvatarEditor();
                }
            });

            if ("".equals(userStatus)) {
                setStatusText("", true);
            } else if ("".equals(userStatus)) {
                long days = 0;
                long weeks = 0;
                Pair dateRange = CalendarRangeCache.getRange(true);
                if (dateRange != null && !PregnancyEvents.isPregnancyEndToday()) {
                    days = CalendarLogic20.daysBetween((Long) dateRange.first, CalendarLogic20.getTodayDateline());
                    if (days < 0) {
                        weeks = 0;
                    } else {
                        // Negative day counts give 0 weeks. Otherwise whole weeks are days/7.
                        weeks = days / 7;
                    }
                    String status = "";
                    if (weeks > 42 || 42 == weeks) {
                        status = "";
                    } else {
                        if (days < 0) {
                            days = 0;
                        } else {
                            // For 45 days, weeks is 45/7 = 6 and days becomes 45%7 = 3, so the
                            // status is built from 6, a plus sign, then 3. When either part is 0
                            // it is left out along with the plus sign. Counts of 42 weeks or more
                            // take the branch above instead.
                            days = days % 7;
                        }
                        if (0 == weeks && 0 == days) {
                            status += "" + "";
                        } else {
                            if (weeks > 0) {
                                status += weeks + "";
                            }

                            if (days > 0) {
                                if (weeks > 0) {
                                    status += "+";
                                }
                                status += days + "";
                            }
                        }
                    }
                    setStatusText(status, true);
                }
            } else if ("chanhou".equals(userStatus)) {
                // Recorded so that parseCalendarInfo shows step_info for this user even when
                // relationType is 0.
                isPostpartum = true;
            }

            if (TextUtils.isEmpty(avatarPath)) {
                GlideImageLoader.load(avatarView, "", options, null);
            } else {
                // Requests an 80dp-square sized version of the stored avatar.
                GlideImageLoader.load(avatarView, LinkBuilder.buildSizedUrl(avatarPath, MiscUtils.dpToPx(80.0F), MiscUtils.dpToPx(80.0F), 100, 1, 1), options, null);
            }

        } else {
            // 设置头像点击事件
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer gets a one-item list whose original picture is the avatar with
                    // its query stripped. Downloading is turned off, and the tapped view's window
                    // coordinates are passed in locationX and locationY.
                    ArrayList<PictureItem> listData = new ArrayList<>();
                    Intent intent = new Intent();
                    intent.setClass(ApplicationManager.getContext(), ShowBigImageAct.class);
                    PictureItem pictureItem = new PictureItem();
                    pictureItem.originalPic = LinkBuilder.stripQuery(avatarPath);
                    // The memo holds the current time in milliseconds.
                    pictureItem.memo = "" + System.currentTimeMillis();
                    listData.add(pictureItem);

                    intent.putExtra("image_url_array", listData);
                    intent.putExtra("showDownload", false);
                    int[] location = new int[2];
                    v.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                    intent.putExtra("locationX", location[0]);
                    intent.putExtra("locationY", location[1]);
                    startActivity(intent);
                }
            });
        }

        //加载用户主页数据
        loadUserHome();
    }

    /**
     * Only the exact string "1" shows the level icon. null, empty or any other value hides it.
     */
    public void updateVipIcon(String isAuth) {
        if (TextUtils.isEmpty(isAuth) || !isAuth.equals("1")) {//非认证用户
            levelIcon.setVisibility(View.GONE);
        } else {
            levelIcon.setVisibility(View.VISIBLE);//认证用户
        }
    }

    /**
     * 加载用户主页数据
     */
    public void loadUserHome() {
        List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        postParams.add(new BasicNameValuePair("user_id", targetUserId));
        ApiClient.getInstance().requestAsync("", "userhome", postParams, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                hideLoading();
                // A relation value that is not numeric falls back to 0, which hides the bottom
                // bar.
                relationType = MiscUtils.parseInt(data.getString("relation"), 0);
                // getString throws JSONException when the key is missing. That ends onSuccess
                // before zoneAdapter is initialised or given data.
                String isAuth = data.getString("isAuth");
                //个人认证和企业认证
                String authType = data.getString("authType");
                // A missing or empty authType keeps the current isPersonalAuth and leaves the
                // header background alone.
                if (!TextUtils.isEmpty(authType)) {
                    if (authType.equals("company")) {
                        isPersonalAuth = false;
                        headerContainer.setBackgroundResource(R.drawable.user_company_bg);
                    } else {
                        isPersonalAuth = true;
                        headerContainer.setBackgroundResource(R.drawable.user_bg);
                    }
                }

                updateVipIcon(isAuth);//决定哪个图标显示
                // The relation is applied before parseUserInfo because updateHeaderViews(true)
                // reloads the avatar only when relationType is not 0.
                updateRelationButton(relationType);
                parseUserInfo(data);
                // Adds the auth section first, so it comes before all other sections. For company
                // users it also sets companyAuthInfo and hasProduct, which the next lines read.
                parseAuthInfo(data, isPersonalAuth);
                if (!isPersonalAuth) {
                    setStatusText(companyAuthInfo, false);//企业认证时，个人中心显示企业认证信息
                }
                // Initialised before setHomeData, with the auth type, product flag and relation
                // now known.
                zoneAdapter.init(SelfZoneTabActivity.this, isPersonalAuth, hasProduct, relationType);
                // Personal profiles get rank and status, diaries, then topics. Company profiles
                // get topics and then knowledge entries. Both end with groups and a divider.
                if (isPersonalAuth) {
                    parseCalendarInfo(data);
                    parseDiaryList(data);
                    parseTopicList(data);
                } else {
                    parseTopicList(data);// 成员/用户 发布的文章
                    parseKnowledgeList(data);
                }
                parseGroupList(data);
                listItems.add(new DividBean());
                zoneAdapter.setHomeData(listItems);

            }

            @Override
            public void onError(JSONObject data, ErrorInfo error) {
                hideLoading();
                // The tab manager gets the current auth flag, hasProduct "0" and relation 0, and
                // no home list.
                zoneAdapter.init(SelfZoneTabActivity.this, isPersonalAuth, "0", 0);
            }
        });
    }

    /**
     * @param refresh 判断是否需要更新头像
     */
    private void updateHeaderViews(boolean refresh) {
        // 粉丝
        fansTxt.setText(Html.fromHtml("<font color=\"#666666\"><b>" + fansCount + "</b></font><br/><font color=\"#999999\">" + "粉丝" + "</font>"));
        // 关注
        attentionTxt.setText(Html.fromHtml("<font color=\"#666666\"><b>" + followCount + "</b></font><br/><font color=\"#999999\">" + "关注" + "</font>"));
        // 昵称
        if (TextUtils.isEmpty(nickName)) {
            // A fixed nick is shown when none is known yet.
            nick.setText("好孕妈-生的漂亮");
        } else {
            nick.setText(nickName);
        }
        if (refresh) {
            // The avatar is reloaded only when relationType is not 0. With relation 0, any avatar
            // loaded in setupAvatarAndStatus stays in place.
            if (relationType != 0) {
                // 设置头像
                if (TextUtils.isEmpty(avatarPath)) {
                    GlideImageLoader.load(avatarView, "", options, null);
                } else {
                    GlideImageLoader.load(avatarView, LinkBuilder.buildSizedUrl(avatarPath, MiscUtils.dpToPx(80.0F), MiscUtils.dpToPx(80.0F), 100, 1, 1), options, null);
                }
            }
        }
        //设置头像掛件标志是否显示

        if (!TextUtils.isEmpty(iconFrame)) {
            // The file suffix of the frame URL is passed as the type for a 31x21dp thumbnail. The
            // frame is skipped when iconFrame is empty.
            String mime = StringUtils.getSuffix(iconFrame);
            GlideImageLoader.load(levelFrameIcon, LinkBuilder.buildThumbUrl(iconFrame, MiscUtils.dpToPx(31.0F), MiscUtils.dpToPx(21.0F), 100, mime), null, null);
        }

        if (isVip) {
            // The header height is recomputed from the screen width rather than added onto. 621px
            // plus 10dp at density 3 gives 651px, so repeated calls do not keep growing it.
            headerContainer.getLayoutParams().height = MiscUtils.getScreenWidth() * 276 / 480 + MiscUtils.dpToPx(10.0F);
            nick_vip_icon.setVisibility(View.VISIBLE);
            userVipTxt.setVisibility(View.VISIBLE);
            userVipTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anonymous users are sent to login instead of the member center.
                    if (User.isAnonymouse()) {
                        Intent intent = new Intent(SelfZoneTabActivity.this, LoginAndReg.class);
                        startActivity(intent);
                        return;
                    }

                    Intent intent = new Intent(SelfZoneTabActivity.this, UserMemberCenterActivity.class);
                    startActivity(intent);

                }
            });

        } else {
            // Hides both VIP views when the user is not a VIP, and leaves the header height as it
            // was.
            nick_vip_icon.setVisibility(View.GONE);
            userVipTxt.setVisibility(View.GONE);
        }
    }

    /**
     * 设置用户状态
     *
     * @param status   用户状态信息
     * @param isPerson true 表示个人认证的，false表示企业认证的
     */
    private void setStatusText(String status, boolean isPerson) {
        if (isPerson) {
            userStatusTxt.setText(status);
        } else {
            userStatusTxt.setText(status);
        }
    }

    /**
     * 解析用户信息
     */
    private void parseUserInfo(JSONObject data) {
        // Any exception is swallowed. Fields assigned before the failing getString keep their new
        // values, and the header is not refreshed.
        try {
            JSONObject userInfo = data.getJSONObject("userinfo");
            if (userInfo != null) {
                fansCount = userInfo.getString("fans_count");
                followCount = userInfo.getString("follow_count");
                avatarPath = userInfo.getString("avatar_path");
                nickName = userInfo.getString("nick");
                // optString and optInt do not throw, so a missing frame or VIP flag just skips the
                // frame and turns VIP off.
                iconFrame = userInfo.optString("iconFrame");
                isVip = userInfo.optInt("isVip") == 1;
                // Redraws the counts, nick, avatar, frame and VIP views from the parsed values.
                updateHeaderViews(true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 解析用户介绍
     *
     * @param person true 表示是个人认证的 false 表示是企业认证的
     * @throws JSONException
     */
    private void parseAuthInfo(JSONObject data, boolean person) throws JSONException {
        if (!data.has("authInfo")) {
            return;
        }
        if (TextUtils.isEmpty(data.getString("authInfo"))) {
            return;
        }
        // Installs a NoOpProvider as GroupInfoProvider's join listener, so join events from group
        // views do nothing here.
        GroupInfoProvider.setJoinListener(new NoOpProvider());
        UserCenterItem mainGroupHeaderTitleItem = new UserCenterItem();
        mainGroupHeaderTitleItem.setId(250);
        mainGroupHeaderTitleItem.setTitle("");
        mainGroupHeaderTitleItem.setSubTitle("");
        mainGroupHeaderTitleItem.viewProvider = ModuleTitleItemProvider.class;
        mainGroupHeaderTitleItem.setShowArrow(true);
        mainGroupHeaderTitleItem.hasBackGround = false;
        listItems.add(mainGroupHeaderTitleItem);
        // 个人认证
        if (person) {
            SelfListItem item = new SelfListItem();
            JSONObject persionInfo = data.getJSONObject("persionInfo");
            if (persionInfo.has("authInfo")) {
                item.subTitle = persionInfo.getString("authInfo");
            }
            if (TextUtils.isEmpty(item.subTitle)) {
                // Without a personal authInfo, the method returns after the title item is already
                // in the list, and no identity item follows it.
                return;
            }
            if (persionInfo.has("des")) {
                item.content = persionInfo.getString("des");
            }
            // getJSONArray throws when keywords is absent. Each entry is cast to String, so a
            // non-string keyword throws ClassCastException.
            JSONArray keywordsArray = persionInfo.getJSONArray("keywords");
            ArrayList<VoteItem> tags = new ArrayList<>();
            if (keywordsArray != null && keywordsArray.length() > 0) {
                for (int i = 0, len = keywordsArray.length(); i < len; i++) {
                    VoteItem avoteItem = new VoteItem();
                    // Each keyword becomes the title of one VoteItem. The tags are attached only
                    // when at least one keyword exists.
                    avoteItem.title = (String) keywordsArray.get(i);
                    tags.add(avoteItem);
                }
                item.voteItems = tags;
            }
            item.viewProviderClass = IdentifyItem.class;
            listItems.add(item);
        } else {
            SelfListItem item = new SelfListItem();
            JSONObject companyInfo = data.getJSONObject("companyInfo");
            if (companyInfo.has("authInfo")) {
                item.subTitle = companyInfo.getString("authInfo");
                // Kept so that loadUserHome can show the company auth text in the status line.
                companyAuthInfo = item.subTitle;
            }
            item.content = companyInfo.getString("des");
            JSONArray keywordsArray = companyInfo.getJSONArray("keywords");
            // Stored for zoneAdapter.init, which loadUserHome calls after this method returns.
            hasProduct = companyInfo.getString("hasProduct");
            ArrayList<VoteItem> tags = new ArrayList<>();
            if (keywordsArray != null && keywordsArray.length() > 0) {
                for (int i = 0, len = keywordsArray.length(); i < len; i++) {
                    VoteItem avoteItem = new VoteItem();
                    avoteItem.title = (String) keywordsArray.get(i);
                    tags.add(avoteItem);
                }
                item.voteItems = tags;
            }
            item.viewProviderClass = IdentifyItem.class;
            listItems.add(item);
            //工具列表
            JSONArray toolListArray = companyInfo.getJSONArray("toolList");
            if (toolListArray != null && toolListArray.length() > 0) {
                UserCenterItem mainGroupItemheaderTitleItem = new UserCenterItem();
                mainGroupItemheaderTitleItem.setTitle("");
                mainGroupItemheaderTitleItem.viewProvider = ModuleTitleItemProvider.class;
                listItems.add(mainGroupItemheaderTitleItem);
                for (int i = 0, len = toolListArray.length(); i < len; i++) {
                    ToolItem tooitem = new ToolItem();
                    JSONObject addJsonObject = toolListArray.getJSONObject(i);
                    tooitem.name = addJsonObject.getString("title");
                    tooitem.url = addJsonObject.getString("url");
                    tooitem.iconUrl = addJsonObject.getString("imgUrl");
                    tooitem.id = addJsonObject.getInt("");
                    tooitem.statId = addJsonObject.getString("hcode");
                    tooitem.count = addJsonObject.getInt("useCount");
                    tooitem.viewProviderClass = ToolViewProvider.class;
                    listItems.add(tooitem);
                }
            }
        }


    }

    /**
     * 解析成长日历和日记列表
     */
    private void parseCalendarInfo(JSONObject data) {
        try {
            JSONObject calendarInfo = data.getJSONObject("calendarinfo");
            JSONObject userInfo = data.getJSONObject("userinfo");

            if (calendarInfo != null && userInfo != null) {
                if (!TextUtils.isEmpty(data.getString("replyRank"))) {
                    UserCenterItem mainGroupItemheaderTitleItem = new UserCenterItem();
                    mainGroupItemheaderTitleItem.setId(360);
                    mainGroupItemheaderTitleItem.setTitle("");

                    // A rank of "0" passes 0 to setTitleColor. Any other rank passes its parsed
                    // number, or 0 if it is not numeric, and also goes into the subtitle.
                    if ("0".equals(data.getString("replyRank"))) {
                        mainGroupItemheaderTitleItem.setTitleColor(0);
                        mainGroupItemheaderTitleItem.setSubTitle("");
                    } else {
                        mainGroupItemheaderTitleItem.setTitleColor(MiscUtils.parseInt(data.getString("replyRank"), 0));
                        mainGroupItemheaderTitleItem.setSubTitle("" + data.getString("replyRank") + "");
                    }

                    mainGroupItemheaderTitleItem.viewProvider = MineRankItemProvider.class;
                    mainGroupItemheaderTitleItem.setSubTitleColor(0xff666666);
                    mainGroupItemheaderTitleItem.setShowArrow(false);
                    mainGroupItemheaderTitleItem.hasBackGround = false;
                    listItems.add(mainGroupItemheaderTitleItem);
                }


                calendarDays = calendarInfo.getString("calendar_days");
                String userStatus = userInfo.getString("step_info");
                if (!TextUtils.isEmpty(userStatus) && !TextUtils.isEmpty(calendarDays)) {
                    // step_info is shown only when both it and calendar_days are non-empty, and
                    // either a relation exists or the user is postpartum.
                    if (relationType != 0) {
                        setStatusText(userStatus, false);
                    } else if (isPostpartum) {
                        setStatusText(userStatus, false);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the diary section in a temporary list and appends it to listItems only after every
     * entry parses. One bad entry drops the whole section, and the JSONException is only printed.
     */
    private void parseDiaryList(JSONObject data) {
        List<ViewStateProvider> temprecommendListData = new ArrayList<ViewStateProvider>();
        if (data.has("diarylist")) {
            try {
                JSONArray listArray = data.getJSONArray("diarylist");

                int groupTotal = 0;

                // The user's own profile counts private and public diaries, others count only
                // public ones. For example, 2 private and 5 public gives 7 on the user's own page
                // and 5 for others.
                if (isSelf) {
                    groupTotal = data.getInt("diaryNotOpenCount") + data.getInt("diaryIsOpenCount");
                } else {
                    groupTotal = data.getInt("diaryIsOpenCount");
                }
                int listLength = listArray.length();

                if (listLength > 0) {
                    UserCenterItem mainGroupItemheaderTitleItem = new UserCenterItem();

                    data.getInt("groupTotal");
                    mainGroupItemheaderTitleItem.setId(150);
                    mainGroupItemheaderTitleItem.setTitle("" + groupTotal + ")");

                    // More than three diaries turns on isShowMore in the section header.
                    if (groupTotal > 3) {
                        mainGroupItemheaderTitleItem.isShowMore = true;
                        mainGroupItemheaderTitleItem.setSubTitle("");
                    }

                    mainGroupItemheaderTitleItem.viewProvider = ModuleTitleItemProvider.class;
                    mainGroupItemheaderTitleItem.setSubTitleColor(0xff666666);
                    mainGroupItemheaderTitleItem.setShowArrow(false);
                    mainGroupItemheaderTitleItem.hasBackGround = false;
                    temprecommendListData.add(mainGroupItemheaderTitleItem);

                    int labelDay = 0;
                    for (int i = 0; i < listLength; i++) {
                        JSONObject listChild = listArray.getJSONObject(i);
                        DiaryListBean item = new DiaryListBean();

                        int diaryDate = listChild.getInt("diaryDate");
                        // diaryDate is read as digits in year, month, day order: the year is the
                        // value divided by 10000, the month is the next two digits and the day is
                        // the last two.
                        int year = diaryDate / 10000;
                        int month = (diaryDate % 10000) / 100;
                        int day = (diaryDate) % 100;
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        // Calendar months start at zero, hence month - 1. The resulting weekday is
                        // turned into a name by MiscUtils.getWeekDayName.
                        cal.set(Calendar.MONTH, month - 1);
                        cal.set(Calendar.DATE, day);
                        String weeks = MiscUtils.getWeekDayName(cal.get(Calendar.DAY_OF_WEEK));

                        // The date label has no zero padding, for example month 3 and day 5 give
                        // "3-5".
                        item.date = month + "-" + day;
                        item.week = "" + weeks;

                        item.listId = listChild.getInt("");
                        item.textContent = listChild.getString("content");

                        // Only the day of the month is compared with the previous entry.
                        // Consecutive entries with the same day share one title, even if their
                        // months differ.
                        if (labelDay == day) {
                            item.isShowTitle = false;
                        } else {
                            item.isShowTitle = true;
                            labelDay = day;
                        }

                        // getJSONArray throws when imageList is absent, so every diary entry must
                        // carry one, even if it is empty.
                        JSONArray imageList = listChild.getJSONArray("imageList");

                        if (imageList != null && imageList.length() > 0) {
                            for (int j = 0, length = imageList.length(); j < length; j++) {
                                JSONObject subimage = imageList.getJSONObject(j);
                                PictureItem pItem = new PictureItem();
                                pItem.id = subimage.getInt("");
                                pItem.width = subimage.getInt("imageWidth");
                                pItem.height = subimage.getInt("imageHeight");
                                pItem.thumbnail = subimage.getString("imagePath");
                                item.pictures.add(pItem);
                            }

                        }
                        item.viewProvider = DiaryCardProvider.class;
                        temprecommendListData.add(item);
                    }
                    // Reached only when the loop finishes, so listItems never holds part of this
                    // section.
                    listItems.addAll(temprecommendListData);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the topic section with title item id 50 and appends it to listItems only when every
     * topic parses. A JSONException drops the section and is only printed.
     */
    private void parseTopicList(JSONObject data) {
        List<ViewStateProvider> topicListData = new ArrayList<ViewStateProvider>();
        if (data.has("topiclist")) {
            try {
                JSONArray topiclist = data.getJSONArray("topiclist");

                int tempLength = topiclist.length();
                if (tempLength > 0) {
                    UserCenterItem mainGroupItemheaderTitleItem = new UserCenterItem();

                    mainGroupItemheaderTitleItem.setId(50);
                    int topicTotal = data.getInt("topicTotal");
                    mainGroupItemheaderTitleItem.setTitle("" + topicTotal + ")");

                    // A topicTotal above three turns on isShowMore in the section header.
                    if (topicTotal > 3) {
                        mainGroupItemheaderTitleItem.isShowMore = true;
                        mainGroupItemheaderTitleItem.setSubTitle("");
                    }

                    mainGroupItemheaderTitleItem.viewProvider = ModuleTitleItemProvider.class;
                    mainGroupItemheaderTitleItem.setSubTitleColor(0xff666666);
                    mainGroupItemheaderTitleItem.setShowArrow(true);
                    mainGroupItemheaderTitleItem.hasBackGround = false;
                    topicListData.add(mainGroupItemheaderTitleItem);

                    String timestamp = data.getString("timestamp");
                    for (int i = 0; i < tempLength; i++) {
                        JSONObject tempstartobject = topiclist.getJSONObject(i);
                        TopicBean topicInfo = new TopicBean();
                        topicInfo.title = tempstartobject.getString("title");
                        topicInfo.content = tempstartobject.getString("content");
                        // Each picture's path is used as both the original and the thumbnail.
                        if (tempstartobject.has("piclist")) {
                            JSONArray picarray = tempstartobject.getJSONArray("piclist");
                            if (picarray != null && picarray.length() > 0) {
                                for (int j = 0; j < picarray.length(); j++) {
                                    JSONObject iteminfo = picarray.getJSONObject(j);
                                    PictureItem pictureItem = new PictureItem();
                                    pictureItem.originalPic = iteminfo.getString("path");
                                    pictureItem.thumbnail = iteminfo.getString("path");
                                    topicInfo.pictures.add(pictureItem);
                                }

                            }
                        }
                        topicInfo.showDivid = false;
                        topicInfo.viewProvider = GroupTopicProvider.class;
                        // The bean is added before its remaining fields are set. It is the same
                        // object, so those later assignments still show in the list.
                        topicListData.add(topicInfo);

                        // Nested topicinfo supplies the id, counts, time and flags. The flat form
                        // also sets dateline and the response-wide timestamp.
                        if (tempstartobject.has("topicinfo")) {
                            JSONObject topicinfo = tempstartobject.getJSONObject("topicinfo");
                            topicInfo.id = topicinfo.getString("topicid");
                            topicInfo.replynum = topicinfo.getString("replynum");
                            topicInfo.viewnum = topicinfo.getString("viewstr");
                            // createdate is in milliseconds. Dividing by 1000 drops the sub-second
                            // part before formatTime multiplies back.
                            topicInfo.createtime = formatTime(topicinfo.getLong("createdate") / 1000, "");
                            topicInfo.isessence = topicinfo.getInt("isessence") == 1;
                            topicInfo.isevent = topicinfo.getInt("isevent") == 1;
                            topicInfo.ismedical = topicinfo.getInt("ismedical") == 1;
                        } else {
                            topicInfo.id = tempstartobject.getString("");
                            topicInfo.replynum = tempstartobject.getString("answernum");
                            topicInfo.viewnum = tempstartobject.getString("viewstr") + "";
                            topicInfo.createtime = formatTime(tempstartobject.getLong("createDate") / 1000, "");
                            topicInfo.dateline = tempstartobject.getString("createDate");
                            topicInfo.timestamp = timestamp;
                        }
                        if (tempstartobject.has("topicTypeId")) {
                            topicInfo.topicCategoryId = tempstartobject.getString("topicTypeId");
                        }
                        // These top-level flags are read after either branch and take the place of
                        // any flags set from topicinfo. Every topic must carry them.
                        topicInfo.isessence = tempstartobject.getInt("isessence") == 1;
                        topicInfo.isevent = tempstartobject.getInt("isevent") == 1;
                        topicInfo.ismedical = tempstartobject.getInt("ismedical") == 1;
                    }
                    listItems.addAll(topicListData);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (topicListData.size() == 0) {
        }
    }

    /**
     * Adds the knowledge section with title item id 400, for company profiles. A missing
     * knowledgeList, knowledgeCount or timestamp throws, and the catch skips the whole section.
     */
    public void parseKnowledgeList(JSONObject data) {
        try {
            JSONArray knowledgeListArray = data.getJSONArray("knowledgeList");
            int tempLength = (knowledgeListArray != null ? knowledgeListArray.length() : 0);
            if (tempLength > 0) {
                int knowledgeCount = data.getInt("knowledgeCount");
                UserCenterItem mainGroupItemheaderTitleItem = new UserCenterItem();
                mainGroupItemheaderTitleItem.setId(400);

                // A knowledgeCount above three turns on isShowMore in the section header.
                if (knowledgeCount > 3) {
                    mainGroupItemheaderTitleItem.isShowMore = true;
                    mainGroupItemheaderTitleItem.setSubTitle("");
                }
                mainGroupItemheaderTitleItem.setTitle("" + knowledgeCount + ")");
                mainGroupItemheaderTitleItem.viewProvider = ModuleTitleItemProvider.class;
                listItems.add(mainGroupItemheaderTitleItem);
                String timestamp = data.getString("timestamp");
                if (knowledgeListArray != null && knowledgeListArray.length() > 0) {
                    List<ViewStateProvider> circlelistinfo = new ArrayList<ViewStateProvider>();
                    for (int i = 0; i < knowledgeListArray.length(); i++) {
                        KnowledgeBean iteminfo = new KnowledgeBean();
                        JSONObject infojsonobject = knowledgeListArray.getJSONObject(i);
                        iteminfo.title = infojsonobject.getString("title");
                        iteminfo.typeId = infojsonobject.getString("typeId");
                        iteminfo.des = infojsonobject.getString("des");
                        iteminfo.indexPic = infojsonobject.getString("indexPic");
                        iteminfo.lookNum = infojsonobject.getString("lookNum");
                        iteminfo.id = infojsonobject.getString("");
                        // Every entry gets the response-wide timestamp next to its own updateTime.
                        iteminfo.timestamp = timestamp;
                        iteminfo.updateTime = infojsonobject.getString("updateTime");
                        iteminfo.viewProvider = KnowledgeViewProvider.class;
                        circlelistinfo.add(iteminfo);
                    }
                    // Entries are collected first and appended together, so a failing entry leaves
                    // no partial list.
                    listItems.addAll(circlelistinfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 时间精确到秒
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long second, String format) {
        String resultTime = "";
        if (0 == second) {
            return resultTime;
        }

        long times = second * 1000;
        Date date = new Date(times);
        // A new SimpleDateFormat is built on every call, so calls do not share formatter state.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        resultTime = sdf.format(date);
        return resultTime;
    }

    /**
     * Adds the group section with title item id 100 and appends it only after every group parses.
     * The JSONException from a missing groupTotal or group_name is only printed.
     */
    private void parseGroupList(JSONObject data) {
        List<ViewStateProvider> recommendListData = new ArrayList<ViewStateProvider>();
        if (data.has("grouplist")) {
            try {
                // 小组部分
                JSONArray jsonobject = data.getJSONArray("grouplist");

                int length = jsonobject.length();
                if (length > 0) {
                    // Sets the no-op join listener again before group views are built, as
                    // parseAuthInfo does.
                    GroupInfoProvider.setJoinListener(new NoOpProvider());

                    UserCenterItem mainGroupItemheaderTitleItem = new UserCenterItem();
                    mainGroupItemheaderTitleItem.setId(100);
                    int groupTotal = data.getInt("groupTotal");
                    mainGroupItemheaderTitleItem.setTitle("" + groupTotal + ")");

                    // A groupTotal above three turns on isShowMore in the section header.
                    if (groupTotal > 3) {
                        mainGroupItemheaderTitleItem.isShowMore = true;
                        mainGroupItemheaderTitleItem.setSubTitle("");
                    }

                    mainGroupItemheaderTitleItem.viewProvider = ModuleTitleItemProvider.class;
                    mainGroupItemheaderTitleItem.setSubTitleColor(0xff666666);
                    mainGroupItemheaderTitleItem.setShowArrow(true);
                    mainGroupItemheaderTitleItem.hasBackGround = false;
                    recommendListData.add(mainGroupItemheaderTitleItem);
                    for (int i = 0; i < length; i++) {
                        JSONObject tempstartobject = jsonobject.getJSONObject(i);
                        GroupBean groupInfo = new GroupBean();
                        groupInfo.showDivid = false;
                        groupInfo.id = tempstartobject.getString("");
                        groupInfo.title = tempstartobject.getString("group_name");
                        if (tempstartobject.has("team_type")) {
                            groupInfo.team_type = tempstartobject.getString("team_type");
                        }
                        // The preformatted memberNumStr is preferred, with member_num as the
                        // fallback. The topic count below follows the same rule.
                        if (tempstartobject.has("memberNumStr")) {
                            groupInfo.membernum = tempstartobject.getString("memberNumStr");
                        } else {
                            groupInfo.membernum = tempstartobject.getString("member_num");
                        }

                        if (tempstartobject.has("topicNumStr")) {
                            groupInfo.num = tempstartobject.getString("topicNumStr");
                        } else {
                            groupInfo.num = tempstartobject.getString("topic_num");
                        }

                        if (tempstartobject.has("")) {
                            // The group picture is requested as a 72dp square thumbnail.
                            groupInfo.pic = LinkBuilder.buildThumbUrl(tempstartobject.getString(""), MiscUtils.dpToPx(72.0F), MiscUtils.dpToPx(72.0F), 100, "");
                        }
                        // Groups without current_user_status get identity 0.
                        if (tempstartobject.has("current_user_status")) {
                            groupInfo.currentUserIdentify = tempstartobject.getInt("current_user_status");
                        } else {
                            groupInfo.currentUserIdentify = 0;
                        }
                        groupInfo.viewProvider = GroupInfoProvider.class;
                        recommendListData.add(groupInfo);
                    }
                    listItems.addAll(recommendListData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据用户关系设置按钮状态
     *
     * @param type 关系类型
     */
    private void updateRelationButton(int type) {
        if (type == 0) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
            if (-1 == type || 4 == type) {// 可关注
                attentionIcon.setBackgroundResource(R.drawable.fans_attention_add);
                attentionInfoTxt.setText("");
            } else if (1 == type) {// 已关注
                attentionIcon.setBackgroundResource(R.drawable.fans_attention);
                attentionInfoTxt.setText("");
            } else if (2 == type) {// 互相关注
                attentionIcon.setBackgroundResource(R.drawable.fans_attention_mutual);
                attentionInfoTxt.setText("");
            } else if (3 == type) {// 解除黑名单
                attentionInfoTxt.setText("");
            }
        }

    }

    /**
     * 关注/取消关注
     *
     * @param action 操作类型
     */
    private void requestRelation(final String action) {
        List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
        postParams.add(new BasicNameValuePair("target_openid", targetUserId));
        postParams.add(new BasicNameValuePair("opt", action));
        ApiClient.getInstance().requestAsync("", "relation", postParams, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                String errno = data.getString("errno");
                if ("0".equals(errno)) {
                    if (data.has("relation")) {
                        relationType = MiscUtils.parseInt(data.getString("relation"), 0);
                        updateRelationButton(relationType);
                    }
                } else {
                    if ("2001".equals(errno)) {
                    } else if ("2002".equals(errno)) {
                    }
                }

            }

            @Override
            public void onError(JSONObject data, ErrorInfo error) {
                // A toast appears only when the error has no response body. Errors that carry a
                // body are silent.
                if (data == null) {
                    MiscUtils.showToastRes(R.string.public_refresh_net_err);
                }
            }
        });

    }

    /**
     * 编辑头像
     */
    private void openAvatarEditor() {

        if (NetworkUtils.getNetworkType(getCurrentActivity()) == -1) {
            MiscUtils.showToast(MiscUtils.getResString(R.string.setubaby_74));
            return;
        }
        Intent intent = new Intent();
        intent.setClass(SelfZoneTabActivity.this, ModifyHeadPopMenu.class);
        startForResult(intent, 34);

    }

    @Override
    public void onClick(View v) {
        // Each case is keyed on a view id registered in initIntentData, apart from recordRankView.
        switch (v.getId()) {
            case R.id.fansTxt://粉丝
                PageTracker.getInstance().track(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_Profile_Follower.toKey()});//我的粉丝
                Intent fansIntent = new Intent(this, MyFansActivity.class);
                // The uid extra is added only when a relation exists. With relation 0 the list
                // activity gets no uid.
                if (relationType != 0) {
                    fansIntent.putExtra("fans_user_uid", targetUserId);
                }
                startActivity(fansIntent);
                break;
            case R.id.attentionTxt:
                //关注
                PageTracker.getInstance().track(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_Profile_Followed.toKey()});
                Intent intent = new Intent(this, MyAttentionOfUsAct.class);

                if (relationType != 0) {
                    intent.putExtra("attention_user_uid", targetUserId);
                }
                startActivity(intent);
                break;
            case R.id.left_btn:
                finish();
                break;
            case R.id.attention_ll:
                // Users without a nick are sent to login before any follow action.
                if (PostUtil.isNickEmpty()) {
                    startActivity(LoginIntentFactory.createIntent(getCurrentActivity()));
                    return;
                }

                if (-1 == relationType || 4 == relationType) {// 未关注
                    PageTracker.getInstance().track(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_Profile_Follow.toKey()});
                    requestRelation("1");
                } else if (1 == relationType || 2 == relationType) {// 已关注 互相关注
                    // Unfollowing needs confirmation. Only the positive button sends opt 2.
                    ConfirmDialog dialog = new ConfirmDialog(SelfZoneTabActivity.this,
                            "",
                            MiscUtils.getResString(R.string.btn_ok),
                            MiscUtils.getResString(R.string.btn_cancle),
                            "", true);
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestRelation("2");
                        }
                    });
                    dialog.show();

                } else if (3 == relationType) {
                    requestRelation("4");
                } else if (5 == relationType) {
                    showCannotFollowDialog();
                } else {
                    // Codes not handled above, including 0, show the upgrade dialog.
                    showUpgradeDialog();
                }
                break;
            case R.id.message_ll:
                //聊天
                if (PostUtil.isNickEmpty()) {
                    startActivity(LoginIntentFactory.createIntent(getCurrentActivity()));
                    return;
                }

                if (1 == relationType || relationType == 2 || relationType == 4) {
                    PageTracker.getInstance().track(new String[]{getCurrentActivity().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_Profile_SendPrivateMessage.toKey()});//我的发私信
                    Intent chatIntent = new Intent(this, ChatActivity.class);
                    long send_uid = PrefsHelper.getLong("user_id");
                    long receive_uid = MiscUtils.parseLong(targetUserId, 0L);
                    String chartid = "";
                    // The conversation id always puts the smaller id first, so both sides build
                    // the same id. For example, 42 and 17 give "17:42". A non-numeric target id
                    // parses as 0.
                    if (send_uid > receive_uid) {
                        chartid = receive_uid + ":" + send_uid;
                    } else {
                        chartid = send_uid + ":" + receive_uid;
                    }

                    chatIntent.putExtra("chat_userid", targetUserId);
                    chatIntent.putExtra("chat_conversationid", chartid);
                    chatIntent.putExtra("chat_typeid", 21);
                    if (!TextUtils.isEmpty(sourceTag)) {
                        chatIntent.putExtra(UserInfoKeys.userNickKey, sourceTag);
                    }
                    startActivity(chatIntent);

                } else if (relationType == -1) {
                    // -1, 3 and 5 each get a tip explaining why chat is blocked. Other codes do
                    // nothing.
                    MiscUtils.showTip("需要进行关注哦~");
                } else if (relationType == 3) {
                    MiscUtils.showTip("需要先解除黑名单~");
                } else if (relationType == 5) {
                    MiscUtils.showTip(MiscUtils.getResString(R.string.chat_forbid_reason_blacklist));
                }
                break;
            case R.id.recordRankView:
                startActivity(new Intent(this, HealthRankActivity.class));
                break;
            case R.id.center_view:
                // The same action as the title tap registered in initIntentData.
                zoneAdapter.refreshCurrentTab();
                break;

        }

    }

    /**
     * 由于对方设置，您不能添加对方为关注人
     */
    private void showCannotFollowDialog() {
        // Reached when relationType is 5 and the follow button is tapped.
        HtmlDialog dialog = new HtmlDialog(getCurrentActivity(), "", "由于对方设置，您不能添加对方为关注人");
        dialog.show();
    }

    /**
     * 功能发生变更,需要升级
     */
    private void showUpgradeDialog() {
        // Reached for relation codes that onClick does not handle.
        HtmlDialog dialog = new HtmlDialog(getCurrentActivity(), "", "功能发生变更,需要升级");
        dialog.show();
    }

    /**
     * Both methods are empty. The class is passed to GroupInfoProvider.setJoinListener, so group
     * join events have no effect on this page.
     */
    public class NoOpProvider extends Worker {

        @Override
        public void process() {

        }

        @Override
        public void onEvent(String event, Object data) {

        }
    }

    /**
     * Does nothing below Android M. On M and later it draws the status bar transparent over the
     * collapsing header. It grows the toolbar once by the status bar height and adds a listener
     * that tints the status bar as the header collapses.
     */
    private void applyImmersiveStatusBar(Activity activity,
                                         AppBarLayout appBarLayout,
                                         final CollapsingToolbarLayout collapsingToolbarLayout,
                                         Toolbar toolbar,
                                         int defaultStatusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Translucent status bar
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every system UI flag, the light
            // status bar flag among them.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            // Keep the insets unchanged for the CollapsingToolbarLayout
            ViewCompat.setOnApplyWindowInsetsListener(collapsingToolbarLayout, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    // This listener replaces the layout's own inset handling, so it does not
                    // reserve the status bar height itself. The toolbar is padded by hand further
                    // down instead.
                    return insets;
                }
            });

            /*
             * Stop the content child from fitting the whole window so the status bar background is drawn.
             */
            ViewGroup content = (ViewGroup) window.findViewById(android.R.id.content);
            View contentChild = content.getChildAt(0);
            if (contentChild != null) {
                // Without this the content child would fit the window and push the header below
                // the status bar.
                ViewCompat.setFitsSystemWindows(contentChild, false);
                ViewCompat.requestApplyInsets(contentChild);//请求重新应用窗口Insets。
            }

            /*
             * Stop the parent views from fitting the window so the CollapsingToolbarLayout extends
             * behind the status bar.
             */
            View appBarWrapper = (View) appBarLayout.getParent();
            appBarWrapper.setFitsSystemWindows(false);

            appBarLayout.setFitsSystemWindows(false);
            collapsingToolbarLayout.setFitsSystemWindows(false);
            collapsingToolbarLayout.getChildAt(0).setFitsSystemWindows(false);

            // The scrim color drawn behind the status bar once the header collapses.
            collapsingToolbarLayout.setStatusBarScrimColor(defaultStatusBarColor);

            toolbar.setFitsSystemWindows(false);
            // The tag marks the toolbar as already enlarged, so a second call does not add the
            // status bar height twice.
            if (toolbar.getTag() == null) {
                // Enlarge the toolbar by the status bar height once.
                CollapsingToolbarLayout.LayoutParams CollapsingToolbarLayoutLP =
                        (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
                int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);
                // For example, a 168px toolbar with a 72px status bar becomes 240px. Its top
                // padding also grows by 72 so the content stays below the status bar.
                CollapsingToolbarLayoutLP.height += statusBarHeight;
                toolbar.setLayoutParams(CollapsingToolbarLayoutLP);

                // Set the padding for the status bar.
                toolbar.setPadding(
                        toolbar.getPaddingLeft(),
                        toolbar.getPaddingTop() + statusBarHeight,
                        toolbar.getPaddingRight(),
                        toolbar.getPaddingBottom()
                );
                toolbar.setTag(true);
            }
            // Starts with the status bar color used for the collapsed state.
            StatusBarUtil.setStatusBarColor(activity, defaultStatusBarColor);

            /*
             * Change the status bar depending on how much of the CollapsingToolbarLayout is visible.
             */
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // Remembers the last state applied, 1 for collapsed and 0 otherwise, so
                // StatusBarUtil is called only when the state changes. It starts at 0, so the
                // expanded state is applied only after the header has first passed the trigger.
                private int lastState;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Once the scrolled distance exceeds the height at which the scrim appears,
                    // the status bar gets the default color. Below it, setStatusBarMode is called
                    // with true.
                    if (Math.abs(verticalOffset) > collapsingToolbarLayout.getScrimVisibleHeightTrigger()) {
                        if (lastState != 1) {
                            lastState = 1;
                            StatusBarUtil.setStatusBarColor(activity, defaultStatusBarColor);
                        }
                    } else {
                        if (lastState != 0) {
                            lastState = 0;
                            StatusBarUtil.setStatusBarMode(activity, true);
                        }
                    }
                }
            });
        }
    }

}
