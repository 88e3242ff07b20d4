/*
 * Shows one interest group's topics in six swipeable list pages and adjusts the header to the
 * current user's membership. onCreate reads the group id, name, identity and join type from the
 * launching intent, builds the pages and tab bar, then asks the server for the user's membership
 * through loadGroupStatus. Each page loads its list only the first time it is selected, using a
 * topic-type filter, and tab taps and page swipes both go through selectTab. The membership code
 * in identity decides whether the title offers an exit menu and whether the right button posts a
 * topic, sends a join request or only shows a pending notice. When a posting screen returns result
 * code 5, the activity switches to the page for the new topic's type and refreshes it.
 */
package com.obnolio.dayima.v2.activity.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.controller.user.UserSession;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.dayima.v2.activity.forum.LoginLauncher;
import com.obnolio.dayima.v2.activity.topic.CheckTopicLabelAct;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.provider.impl.topic.TopicListProvider2;
import com.obnolio.dayima.v2.util.exview.TitlePopup;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.dayima.v2.view.forum.index.GroupTabFactory;
import com.obnolio.dayima.v2.view.scrolltab.ScrollableTabView;
import com.obnolio.dayima.v2.view.scrolltab.TextTabProvider;
import com.obnolio.dayima.v2.view.selfview.NoScrollViewPager;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TabFactoryGroupicListActivity extends Base {
    /**
     * One list view per page, taken from each inflated page; they stay null until initTabPages
     * runs, which is why refreshSkin checks each one.
     */
    private GroupTabFactory allTab;//全部
    private GroupTabFactory questionTab;//问答帖
    private GroupTabFactory experienceTab;//经验帖
    private GroupTabFactory normalTab;//普通帖
    private GroupTabFactory voteTab;   //投票帖
    private GroupTabFactory bestTab;//精华帖
    /**
     * Per-page flags, set once a page's request parameters have been handed to its list; after
     * that, selecting the page again does not reload it unless a refresh is forced.
     */
    private boolean allLoaded;//是否已加载全部栏里的数据
    private boolean questionLoaded;//问答帖
    private boolean experienceLoaded;//经验帖
    private boolean normalLoaded;//是否已加载普通帖栏里的数据
    private boolean voteLoaded;//是否已加载投票帖
    private boolean bestLoaded;//是否已加载精华帖栏里的数据


    /**
     * Exit-group drop-down under the title, replaced by each initExitMenu call; it only gets an
     * item when identity is 0 or 1.
     */
    private TitlePopup menuPopup;
    private NoScrollViewPager viewPager;
    private ScrollableTabView tabView;
    private TextTabProvider tabAdapter;
    private ScrollableTabView.OnTabSelectedListener tabCallback;

    /**
     * Membership code, taken from the intent and then overwritten by the server check. 0 and 1 get
     * the exit menu and post button, -1 and -3 get the join button, and -2 gets only the pending
     * notice.
     */
    int identity = 0;
    String groupId = "";
    private String groupName = "";
    /**
     * "1" makes joining ask for a reason in a dialog; any other value, including null, joins
     * directly.
     */
    String joinType = "0";
    /**
     * Guard against duplicate join requests, shared by both join paths; while it is true a tap
     * only shows the pending message.
     */
    boolean joining = false;

    /**
     * Topic type code returned by the posting screen, which onActivityResult maps to a page index.
     */
    private int posType = 0;                    //发帖返回的帖子类型
    private boolean pendingRefresh = false;

    boolean fromMainPage = false;

    /**
     * Page views in pager order; the adapter serves them straight from this list, so an index here
     * equals the tab index.
     */
    final ArrayList<View> pageViews = new ArrayList<View>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The calls must stay in this order: readIntentExtras fills groupName before
        // initTitleViews sets the title, initTitleViews finds the pager before initTabPages gives
        // it an adapter, and initTabPages loads the first page with the groupId read from the
        // intent.
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initTitleViews();
        initTabPages();
        initTabBar();
        // onCreate already runs on the UI thread, so runOnUiThread runs this at once; the
        // membership check starts only after the header views are bound, since its callback writes
        // to them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadGroupStatus();
            }
        });
    }

    @Override
    protected View applyNightModeToView(View view) {
        // Ignores the passed view and returns a freshly inflated grouptopiclistactivity layout
        // after the base night-mode processing.
        return super.applyNightModeToView(MiscUtils.inflateView(R.layout.grouptopiclistactivity));
    }

    TextView titleText;
    TextView rightText;
    ImageView leftButton;
    ImageView rightImage;

    /**
     * With no intent at all, the fields keep their initial values: identity 0, empty groupId and
     * groupName, and joinType "0".
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra's value is ignored; its presence alone sets fromMainPage.
            if (intent.hasExtra("mainpage_sister_toforum")) {
                fromMainPage = true;
            }

            // identity falls back to -1 when the extra is absent, and groupId, groupName and
            // joinType become null when their extras are missing.
            identity = intent.getIntExtra("interest_group_identity", -1);
            groupId = intent.getStringExtra("interest_group_groupid");
            groupName = intent.getStringExtra("interest_group_groupname");
            joinType = intent.getStringExtra("interest_group_type");
        }
    }

    private void initTitleViews() {
        // Hides the shared title bar and binds this layout's own header views and pager instead.
        setTitleBarVisible(false);
        titleText = (TextView) findViewById(R.id.forum_group_title_text);
        rightText = (TextView) findViewById(R.id.group_topic_right_text);
        leftButton = (ImageView) findViewById(R.id.groupLeftButton);
        rightImage = (ImageView) findViewById(R.id.group_topic_right_img);
        viewPager = (NoScrollViewPager) findViewById(R.id.tabpager);
        // Replaces the pager's layout params with LinearLayout params that fill the parent in both
        // directions.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tabView = (ScrollableTabView) findViewById(R.id.scrollTabview);
        // An empty or null group name falls back to the generic group title string.
        if (TextUtils.isEmpty(groupName)) {
            setTitleText(getString(R.string.activity_title_group));
        } else {
            setTitleText(groupName);
        }
    }

    @Override
    protected void refreshSkin() {
        if (allTab != null) {
            allTab.refreshSkin();
        }
        if (questionTab != null) {
            questionTab.refreshSkin();
        }
        if (experienceTab != null) {
            experienceTab.refreshSkin();
        }
        if (normalTab != null) {
            normalTab.refreshSkin();
        }
        if (voteTab != null) {
            voteTab.refreshSkin();
        }
        if (bestTab != null) {
            bestTab.refreshSkin();
        }

        SkinResolver.applyBackgroundColor(findViewById(R.id.head_content), SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_from_bg");
        SkinResolver.applyBackgroundColor(findViewById(R.id.scrollTabview), SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_from_bg");
        SkinResolver.applyBackgroundColor(findViewById(R.id.mainFrame), SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
        SkinResolver.applyBackgroundResource(findViewById(R.id.group_title_root), SkinResolver.SkinTarget.FORUM_SKIN, "comm_normal_titlebar_bg");
        SkinResolver.applyBackgroundResource(findViewById(R.id.groupLeftButton), SkinResolver.SkinTarget.FORUM_SKIN, "common_back");
        SkinResolver.applyTextColor(titleText, SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
        SkinResolver.applyTextColor(rightText, SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
        SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinResolver.SkinTarget.FORUM_SKIN, "community_back");
        SkinResolver.applyBackgroundResource(findViewById(R.id.group_topic_right_img), SkinResolver.SkinTarget.FORUM_SKIN, "community_post_btn");
    }

    private void initTabPages() {
        // Inflates six identical page layouts, each holding one GroupTabFactory list under
        // groupListTab.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View result1 = inflater.inflate(R.layout.topiclist_tab, null);//全部
        View result2 = inflater.inflate(R.layout.topiclist_tab, null);//问答帖
        View result3 = inflater.inflate(R.layout.topiclist_tab, null);//经验帖
        View result4 = inflater.inflate(R.layout.topiclist_tab, null);//普通帖
        View result5 = inflater.inflate(R.layout.topiclist_tab, null);//精华帖
        View result6 = inflater.inflate(R.layout.topiclist_tab, null);//投票帖

        pageViews.add(result1);
        pageViews.add(result2);
        pageViews.add(result3);
        pageViews.add(result4);
        // result6 (vote) is added before result5 (best), so pager index 4 is the vote page and
        // index 5 the best page, matching the tab labels and the switch in selectTabWithLoad.
        pageViews.add(result6);
        pageViews.add(result5);
        // Views are never recreated: instantiateItem attaches the stored view and returns it as
        // the key, so isViewFromObject is a plain identity check and destroyItem only detaches the
        // view.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ViewPager pViewPager = ((ViewPager) container);
                pViewPager.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ViewPager pViewPager = ((ViewPager) container);
                pViewPager.addView(pageViews.get(position));
                return pageViews.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Swipes reach selectTab through PageChangeListener.
        viewPager.setOnPageChangeListener(new PageChangeListener());

        allTab = (GroupTabFactory) result1.findViewById(R.id.groupListTab);
        questionTab = (GroupTabFactory) result2.findViewById(R.id.groupListTab);
        experienceTab = (GroupTabFactory) result3.findViewById(R.id.groupListTab);
        normalTab = (GroupTabFactory) result4.findViewById(R.id.groupListTab);

        //精华帖
        bestTab = (GroupTabFactory) result5.findViewById(R.id.groupListTab);

        //投票帖
        voteTab = (GroupTabFactory) result6.findViewById(R.id.groupListTab);

        // Only the first page loads now; the others load when they are first selected.
        selectTab(0, false);
    }

    private void initTabBar() {

        // The array length sets the tab count, and its order must match the order of pageViews.
        final String[] tabList = {"全部", "问答帖", "经验帖", "普通帖", "投票帖", "只看精华"};
        tabAdapter = new TextTabProvider(tabList, R.layout.tabs_dark);
        tabView.setAdapter(tabAdapter, tabList.length);
        tabView.setViewPage(0);
        tabCallback = new ScrollableTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Tab taps select without smooth scrolling.
                selectTab(position, false);
            }
        };
        tabView.setTabCallBack(tabCallback);

        // Initial skin for the header, applied here as well as in refreshSkin.
        SkinResolver.applyBackgroundResource(findViewById(R.id.group_title_root), SkinResolver.SkinTarget.FORUM_SKIN, "comm_normal_titlebar_bg");
        SkinResolver.applyBackgroundResource(findViewById(R.id.groupLeftButton), SkinResolver.SkinTarget.FORUM_SKIN, "common_back");
        SkinResolver.applyTextColor(titleText, SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
        SkinResolver.applyTextColor(rightText, SkinResolver.SkinTarget.FORUM_SKIN, "comm_topbar_title_txt");
        SkinResolver.applyBackgroundResource(findViewById(R.id.group_topic_right_img), SkinResolver.SkinTarget.FORUM_SKIN, "community_post_btn");

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes the activity with RESULT_CANCELED.
                TabFactoryGroupicListActivity.this.setResult(RESULT_CANCELED);
                TabFactoryGroupicListActivity.this.finish();
            }

        });
    }

    /**
     * 切换tab状态和数据
     *
     * @param index        索引
     * @param smoothScroll 是否有动画
     * @param forceRefresh 是否强制刷新
     */
    private void selectTabWithLoad(int index, boolean smoothScroll, boolean forceRefresh) {
        // Each case moves the pager, then either gives its list the parameters from
        // TopicListProvider2.buildParams, built from the group id and a type filter, and starts
        // loading, or, if the page is already loaded and forceRefresh is true, asks the list to
        // refresh. Filters: null for all, "6" question, "7" experience, "8" normal, "11" vote,
        // "-2" best. Example: index 2 the first time builds (groupId, "7", "-1", null), loads and
        // sets experienceLoaded; a later call with forceRefresh true only calls startRefresh.
        // Indices outside 0 to 5 do nothing.
        switch (index) {
            case 0:// 全部
                viewPager.setCurrentItem(0, smoothScroll);
                if (allTab != null && !allLoaded) {
                    allTab.setRequestParamPairs(TopicListProvider2.buildParams(groupId, null, "-1", null), groupId);
                    allTab.setTopicListLoadData(true);
                    allLoaded = true;
                } else if (forceRefresh) {
                    allTab.startRefresh();
                }
                break;
            case 1://问答帖
                viewPager.setCurrentItem(1, smoothScroll);
                if (questionTab != null && !questionLoaded) {
                    questionTab.setRequestParamPairs(TopicListProvider2.buildParams(groupId, "6", "-1", null), groupId);
                    questionTab.setTopicListLoadData(true);
                    questionLoaded = true;
                } else if (forceRefresh) {
                    questionTab.startRefresh();
                }
                break;
            case 2://经验帖
                viewPager.setCurrentItem(2, smoothScroll);
                if (experienceTab != null && !experienceLoaded) {
                    experienceTab.setRequestParamPairs(TopicListProvider2.buildParams(groupId, "7", "-1", null), groupId);
                    experienceTab.setTopicListLoadData(true);
                    experienceLoaded = true;
                } else if (forceRefresh) {
                    experienceTab.startRefresh();
                }
                break;
            case 3://普通帖
                viewPager.setCurrentItem(3, smoothScroll);
                if (normalTab != null && !normalLoaded) {
                    normalTab.setRequestParamPairs(TopicListProvider2.buildParams(groupId, "8", "-1", null), groupId);
                    normalTab.setTopicListLoadData(true);
                    normalLoaded = true;
                } else if (forceRefresh) {
                    normalTab.startRefresh();
                }
                break;
            case 4://投票帖
                viewPager.setCurrentItem(4, smoothScroll);
                if (voteTab != null && !voteLoaded) {
                    voteTab.setRequestParamPairs(TopicListProvider2.buildParams(groupId, "11", "-1", null), groupId);
                    voteTab.setTopicListLoadData(true);
                    voteLoaded = true;
                } else if (forceRefresh) {
                    voteTab.startRefresh();
                }
                break;
            case 5:// 精华帖
                // The best-only page logs an analytics event on every selection, whether from a
                // tap, a swipe or a post result.
                PageTracker.getInstance().logEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Group_BestTopicOnly.toKey()});
                viewPager.setCurrentItem(5, smoothScroll);
                if (bestTab != null && !bestLoaded) {
                    bestTab.setRequestParamPairs(TopicListProvider2.buildParams(groupId, "-2", "-1", null), groupId);
                    bestTab.setTopicListLoadData(true);
                    bestLoaded = true;
                } else if (forceRefresh) {
                    bestTab.startRefresh();
                }
                break;
            default:
                break;
        }
    }

    private void selectTab(int index, boolean smoothScroll) {
        // Plain selection never forces a refresh, so an already loaded page is just shown.
        selectTabWithLoad(index, smoothScroll, false);
    }


    /**
     * Only page selection matters here; scroll events are ignored.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {//滑动
        }

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageSelected(int position) {
            // Keeps the tab strip in step with a swipe, then selects the page with animation.
            tabView.selectTab(position);
            selectTab(position, true);
        }
    }

    private void setTitleText(String title) {
        titleText.setText(title);
    }

    private View.OnClickListener rightClickListener;

    private void setRightButton(String title, View.OnClickListener listener, int imgRes) {
        // Picks the header's right control by comparing title with two string resources:
        // other_10000 shows the text button with that title, and other_1009 shows the image button
        // instead. Any other title leaves both controls as they were. The listener goes to
        // whichever control becomes visible.
        if (getString(R.string.other_10000).equals(title)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(title);
            rightImage.setVisibility(View.GONE);
            rightText.setOnClickListener(listener);
        } else if (getString(R.string.other_1009).equals(title)) {
            rightText.setVisibility(View.GONE);
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setOnClickListener(listener);
        }
    }

    protected void updateStatusBarColor() {
        // Sets up the title drop-down by identity. For 0 or 1, the arrow is shown and both the
        // arrow and the title button open menuPopup under the title. For any other identity, the
        // arrow is hidden and both stop responding to clicks. It needs menuPopup to exist, which
        // loadGroupStatus ensures by calling initExitMenu first.
        View titleDragView = findViewById(R.id.title_group_drag);
        View groupTitleBtn = findViewById(R.id.forum_group_title_btn);
        if (identity != 0 && 1 != identity) {
            titleDragView.setVisibility(View.INVISIBLE);
            titleDragView.setClickable(false);
            groupTitleBtn.setClickable(false);
        } else {
            titleDragView.setVisibility(View.VISIBLE);
            titleDragView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow switches to its open image while the popup is shown; the dismiss
                    // listener set in initExitMenu switches it back.
                    SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinResolver.SkinTarget.FORUM_SKIN, "community_open");
                    menuPopup.showAligned(titleText, true);
                }

            });
            groupTitleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinResolver.SkinTarget.FORUM_SKIN, "community_open");
                    menuPopup.showAligned(titleText, true);
                }
            });
        }
    }

    final void initExitMenu() {
        // Builds a new 90 dp wide popup on each call, replacing the old one. Only identities 0 and
        // 1 get the single exit item and its listeners; any other identity gets an empty popup.
        menuPopup = new TitlePopup(ApplicationManager.getContext(), MiscUtils.dpToPx(90.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (identity == 0 || 1 == identity) {
            menuPopup.addItem(new ActionItem(ApplicationManager.getContext(), MiscUtils.getStringResource(R.string.exit_group)));
            menuPopup.setOnItemSelectListener(new TitlePopup.OnItemSelectListener() {
                @Override
                public void onItemSelected(ActionItem item, int position) {
                    menuPopup.setSelectedIndex(position);
                    // Position 0 is the only item, exit group.
                    if (position == 0) {
                        final ConfirmDialog dialog = new ConfirmDialog(TabFactoryGroupicListActivity.this, getString(R.string.forum_add_txt_11), "退出", "不退了", "请选择", true);
                        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends exitGroup with the group id; the dialog is dismissed as
                                // soon as the request is sent, not when it completes.
                                List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                                list.add(new BasicNameValuePair("group_id", groupId));
                                ApiClient.getInstance().requestAsync("topic@topicGroup", "exitGroup", list, new NetConfig.JsonCallback() {
                                    @Override
                                    public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                                        // After leaving, the popup is emptied and the status check
                                        // runs again, which reassigns identity and rebuilds the
                                        // menu and right button.
                                        menuPopup.clearItems();
                                        loadGroupStatus();
                                        initExitMenu();
                                        MiscUtils.logResource(R.string.exit_ok);
                                    }

                                    @Override
                                    public void onError(JSONObject data, ErrorInfo error) {
                                        // On failure only a message is logged and the menu stays
                                        // as it is.
                                        MiscUtils.logResource(R.string.exit_error);
                                    }
                                });
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            });
            menuPopup.setSelectedIndex(0);
            // Dismissing the popup restores the closed arrow image.
            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    findViewById(R.id.title_group_drag);
                    SkinResolver.applyBackgroundResource(findViewById(R.id.title_group_drag), SkinResolver.SkinTarget.FORUM_SKIN, "community_back");
                }
            });
        }
    }

    private void setRightAction(int type) {
        // Stores in rightClickListener the handler for the header's right control: 1 posts, 2
        // joins and -2 shows the pending notice. Any other type leaves the previous listener in
        // place.
        switch (type) {
            case 1:
                rightClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user without a nickname is sent to login instead of to the posting
                        // screen.
                        if (PostUtil.isNickEmpty()) {
                            LoginLauncher.openLogin();
                        } else {
                            PageTracker.getInstance().logEvent(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Topic_Group_Post.toKey()});
                            Intent in = new Intent();
                            in.putExtra("interest_group_groupid", groupId);
                            in.setClass(TabFactoryGroupicListActivity.this, CheckTopicLabelAct.class);
                            // The result comes back to onActivityResult, which reacts to result
                            // code 5 rather than to this request code.
                            startActivityForResult(in, 34438);
                        }
                    }
                };
                break;
            case 2:
                rightClickListener = new View.OnClickListener() {
                    private MessageDialog dialog;

                    @Override
                    public void onClick(View v) {
                        // The network is checked first, so a tap while offline never opens login
                        // or the dialog.
                        if (!NetworkUtils.isActiveNetworkAvailable()) {
                            MiscUtils.logResource(R.string.public_refresh_net_err);
                            return;
                        }
                        if (PostUtil.isNickEmpty()) {
                            LoginLauncher.openLogin();
                        } else {
                            // When a join has already been sent or is awaiting approval, a tap
                            // only repeats the pending message.
                            if (joining) {
                                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_9));
                                return;
                            }
                            if ("1".equals(joinType)) {
                                //弹出对话框输入申请理由
                                dialog = new MessageDialog(2);
                                // The dialog content is the apply_reason layout; reasonInput is
                                // set in createContentView, before onConfirm can read it.
                                final DialogListener checkListener = new DialogListener() {
                                    EditText reasonInput;

                                    @Override
                                    public void onShow() {

                                    }

                                    @Override
                                    public View createContentView() {
                                        View applyReason = MiscUtils.inflateView(R.layout.apply_reason);
                                        reasonInput = (EditText) applyReason.findViewById(R.id.et_apply_reason);
                                        return applyReason;
                                    }

                                    @Override
                                    public void onConfirm() {
                                        if (fromMainPage) {
                                        }
                                        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                                        list.add(new BasicNameValuePair("group_id", groupId));
                                        // The reason text is sent as entered, even when empty.
                                        list.add(new BasicNameValuePair("reason", reasonInput.getText().toString()));
                                        ApiClient.getInstance().requestAsync("topic@topicGroup", "joinGroup", list, new NetConfig.JsonCallback() {
                                            @Override
                                            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                                                // For an approval-based join, success shows the
                                                // pending message and leaves joining true, so later
                                                // taps only repeat it; failure just closes the
                                                // dialog and allows another try.
                                                MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_9));
                                                loadGroupStatus();
                                                dialog.dismiss();
                                                joining = true;
                                            }

                                            @Override
                                            public void onError(JSONObject data, ErrorInfo error) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel() {
                                        dialog.dismiss();
                                    }
                                };
                                dialog.setCallback(checkListener);
                                dialog.setTitle(R.string.other_1056);
                                dialog.setStyle(getPopupY((Activity) getContext()));
                                dialog.show();
                            } else {
                                List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                                list.add(new BasicNameValuePair("group_id", groupId));
                                // Set before the request so that a second tap while it is in
                                // flight is rejected; both callbacks clear it.
                                joining = true;
                                if (fromMainPage) {
                                }
                                ApiClient.getInstance().requestAsync("topic@topicGroup", "joinGroup", list, new NetConfig.JsonCallback() {
                                    @Override
                                    public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                                        MiscUtils.logObjectDetail(MiscUtils.getStringResource(R.string.forum_add_txt_10));
                                        // identity is set to 0 locally so that initExitMenu adds
                                        // the exit item at once, before the status check returns.
                                        identity = 0;
                                        initExitMenu();
                                        loadGroupStatus();
                                        joining = false;
                                    }

                                    @Override
                                    public void onError(JSONObject data, ErrorInfo error) {
                                        joining = false;
                                        // The server's message is shown only when it is not empty.
                                        if (error != null && StringUtils.isNotEmpty2(error.message)) {
                                            MiscUtils.logMessage(error.message);
                                        }
                                    }
                                });
                            }
                        }
                    }
                };
                break;
            case -2:
                rightClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pending membership: the button only repeats the notice.
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.forum_add_txt_9));
                    }
                };
                break;
            default:
                break;
        }
    }

    final void loadGroupStatus() {
        // Asks the check endpoint for the user's membership in this group, then rebuilds the exit
        // menu, the title drop-down and the right button from the answer. It runs at startup and
        // after joining or leaving. Errors are ignored, so the header stays as it was.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("group_id", groupId));
        params.add(new BasicNameValuePair("uid", UserSession.getUserId()));
        ApiClient.getInstance().requestAsync("topic@topicGroup", "check", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // getJSONObject and getString throw JSONException when data or the field is
                // missing, so everything below is skipped in that case.
                String currentUserIndentify = data.getJSONObject("data").getString("current_user_indentify");
                if (currentUserIndentify.equals("0")) {
                    identity = 0;
                } else if (currentUserIndentify.equals("1")) {
                    identity = 1;
                } else if (currentUserIndentify.equals("-1")) {
                    identity = -1;
                } else if (currentUserIndentify.equals("-2")) {
                    identity = -2;
                } else if (currentUserIndentify.endsWith("-3")) {
                    identity = -3;
                }
                // The menu must be rebuilt before updateStatusBarColor wires clicks to it.
                initExitMenu();
                updateStatusBarColor();
                // Example: "-1" gives identity -1, so the join handler goes on the text button
                // labelled other_10000; "1" puts the post handler on the image button. An identity
                // outside -3 to 1 leaves the right controls unchanged.
                switch (identity) {
                    case -3:
                        setRightAction(2);
                        setRightButton(getString(R.string.other_10000), rightClickListener, 0);
                        break;
                    case -2:
                        setRightAction(-2);
                        setRightButton(getString(R.string.other_10000), rightClickListener, 0);
                        break;
                    case -1:
                        setRightAction(2);
                        setRightButton(getString(R.string.other_10000), rightClickListener, 0);
                        break;
                    case 0:
                        setRightAction(1);
                        setRightButton(getString(R.string.other_1009), rightClickListener, 0);
                        break;
                    case 1:
                        setRightAction(1);
                        setRightButton(getString(R.string.other_1009), rightClickListener, 0);
                        break;
                }
            }

            @Override
            public void onError(JSONObject data, ErrorInfo error) {

            }
        });
    }

    public int getPopupY(Activity context) {
        // Half the display height minus 100; a display 1920 tall gives 960 - 100 = 860. It is
        // passed as the reason dialog's style argument.
        int height = context.getWindow().getWindowManager().getDefaultDisplay().getHeight();
        return height / 2 - 100;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 5 is handled, whatever the request code. posType 6 maps to page 1, 7 to
        // 2, 8 to 3, 11 to 4 and 9 to 5, each with a forced refresh. Example: posType 11 calls
        // selectTabWithLoad(4, false, true), which loads the vote page the first time or refreshes
        // it if already loaded. A posType of 0 or any other value keeps the current page.
        if (resultCode == 5) {          //发帖线程返回的resultCode
            posType = data.getIntExtra("posType", 0);
            if (posType != 0) {
                switch (posType) {
                    case 6:
                        this.selectTabWithLoad(1, false, true);//转到问答帖tab
                        break;
                    case 7:
                        this.selectTabWithLoad(2, false, true);//转到经验帖tab
                        break;
                    case 8:
                        this.selectTabWithLoad(3, false, true);//转到普通帖tab
                        break;
                    case 11:
                        this.selectTabWithLoad(4, false, true);//转到投票帖tab
                        break;
                    case 9:
                        this.selectTabWithLoad(5, false, true);//转到精华帖tab
                        break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume the all page checks whether the user's nickname has changed.
        if (allTab != null) {
            allTab.checkNickChange();
        }
        if (!pendingRefresh) {
        }
    }
}
