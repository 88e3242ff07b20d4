/*
 * Renders one ArticleBean as a home-feed article card. The card shows an author block (plain or
 * VIP nickname, avatar, label and avatar frame), the title and "more" text, and either the group
 * name or a relative post time. Below that come the reply and view counts and either the subtitle
 * or a picture grid. setData stores the bean in dataBean and redraws everything through refreshUI.
 * The root and avatar click handlers read dataBean when tapped, so they act on the most recently
 * set bean.
 */
package com.obnolio.ubaby.views.home.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.adapter.TopicListAdapter;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 * 首页看文章
 */

public class EssenceArticleViewDelegate extends RelativeLayout implements ItemDelegate<ArticleBean> {
    private ImageView userHeadIv;
    private ImageView authIconIv;
    private TextView txtTitle;
    private TextView tv_more;
    private TextView txtDesc;
    private TextView txtAuthent;
    private TextView txtNick;
    private TextView vipTxtNick;
    private ImageView iv_levelFrameIcon;
    private TextView txtReplies;
    private TextView txtBrowser;
    private TextView txtPostTime;
    private TextView txtPostGroup;
    private AddImgGridView imgGridView;
    /**
     * Last bean passed to setData, and null until then. Click handlers read it when tapped, not
     * when they are installed.
     */
    private ArticleBean dataBean;
    /**
     * Options for every avatar load in refreshUI: the loader defaults plus cross-fade, with the
     * default user avatar as placeholder.
     */
    private ImageRequestOptions iconConfig;
    /**
     * Container of the avatar frame image, shown only when the user has a frame icon URL.
     */
    private View iconFrameView;

    public EssenceArticleViewDelegate(Context context) {
        this(context, null);
    }

    /**
     * Inflates into this view and looks children up under topic_text_root, except tv_more, which
     * is searched from this view. Clicks on the root open dataBean.targetUrl in PubWebActivity and
     * do nothing before setData has supplied a bean.
     */
    public EssenceArticleViewDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.index_article_widget_item, this, true);
        ViewGroup rootView = (ViewGroup)findViewById(R.id.topic_text_root);
        userHeadIv = (ImageView)rootView.findViewById(R.id.readingindexHead);
        authIconIv = (ImageView)rootView.findViewById(R.id.iv_levelIcon);
        txtTitle = (TextView)rootView.findViewById(R.id.txtTitle);
        tv_more = (TextView)findViewById(R.id.tv_more);
        txtDesc = (TextView)rootView.findViewById(R.id.txtDesc);
        txtAuthent = (TextView)rootView.findViewById(R.id.txtAuthent);
        txtNick = (TextView)rootView.findViewById(R.id.txtNick);
        vipTxtNick = (TextView)rootView.findViewById(R.id.userVipTxtNick);
        txtReplies = (TextView)rootView.findViewById(R.id.group_topic_replies);
        txtBrowser = (TextView)rootView.findViewById(R.id.group_topic_first_browse);
        txtPostTime = (TextView)rootView.findViewById(R.id.group_topic_post_time);
        txtPostGroup = (TextView)rootView.findViewById(R.id.group_topic_group);

        imgGridView = (AddImgGridView)rootView.findViewById(R.id.topic_list_img_grid);

        iv_levelFrameIcon = (ImageView)rootView.findViewById(R.id.iv_levelFrameIcon);
        iconFrameView = rootView.findViewById(R.id.iconFrameView);

        iconConfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .setCrossFade(true)
                .placeholder(R.drawable.im_user_avatar_icon)
                .build();

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != dataBean) {
                    //文章点击的埋点
                    PageTracker.getInstance().track(1L, new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_List_Pages.toKey()});
                    Intent intent = new Intent(getContext(), PubWebActivity.class);
                    intent.putExtra("tag_url", dataBean.targetUrl);
                    intent.putExtra("mainpage_sister_toforum", "article");
                    MiscUtils.startNewTask(intent);
                }
            }
        });
    }

    @Override
    public int getItemViewLayoutId() {
        return 0;
    }

    @Override
    public boolean isForViewType(ArticleBean data, int viewType) {
        return false;
    }

    /**
     * Requires a non-null bean, because refreshUI dereferences dataBean at once. The bean's
     * authorInfo must be non-null as well.
     */
    public void setData(ArticleBean data) {
        this.dataBean = data;
        refreshUI();
    }

    public void refreshUI() {
        // With no userInfo the author block is left untouched, so the nickname, avatar and label
        // keep whatever an earlier call set.
        if (null != dataBean.userInfo) {
            // Anonymous posts get a fixed nickname, no label and an avatar that cannot be clicked.
            // Only these views and the VIP nickname are reset here; the label icon and avatar
            // frame keep their previous visibility.
            if (1 == dataBean.userInfo.isanonymous) {
                txtNick.setText("匿名用户");
                txtAuthent.setText("");
                userHeadIv.setOnClickListener(null);
                //设置头像
                GlideImageLoader.load(getContext(), userHeadIv, null, iconConfig, null);
                vipTxtNick.setVisibility(GONE);
            } else {
                // VIP and plain nicknames go into separate views, and the unused one is cleared or
                // hidden so a reused card never shows both.
                if (dataBean.userInfo.isVip) {
                    vipTxtNick.setVisibility(VISIBLE);
                    vipTxtNick.setText(dataBean.userInfo.userNick);
                    txtNick.setText("");

                } else {
                    txtNick.setText(dataBean.userInfo.userNick);
                    vipTxtNick.setVisibility(GONE);
                }

                if (!TextUtils.isEmpty(dataBean.userInfo.userAvatar)) {
                    // The avatar is requested at 50dp square converted to pixels, for example 150
                    // by 150 on a density-3 screen.
                    GlideImageLoader.load(getContext(), userHeadIv, LinkBuilder.buildPageUrl(dataBean.userInfo.userAvatar, MiscUtils.dpToPx(50f), MiscUtils.dpToPx(50f), 90), iconConfig, null);
                } else {
                    GlideImageLoader.load(getContext(), userHeadIv, null, iconConfig, null);
                }

                // This listener is reinstalled on every non-anonymous refresh, and
                // clickIntoUserPage checks the current bean again when tapped.
                userHeadIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickIntoUserPage();
                    }
                });
                String authLabel = dataBean.userInfo.userLabelTitle;
                // When a label title exists, isAuth decides whether the title or the plain
                // userLabel is shown. The title is non-empty inside this branch, so the icon
                // always becomes visible here, whatever isAuth is.
                if (!TextUtils.isEmpty(authLabel)) {
                    if (1 == dataBean.userInfo.isAuth) {
                        txtAuthent.setText(authLabel);
                    } else {
                        txtAuthent.setText(dataBean.userInfo.userLabel);
                    }

                    authIconIv.setVisibility(authLabel.length() > 0 ? VISIBLE : GONE);
                } else {
                    txtAuthent.setText(dataBean.userInfo.userLabel);
                    authIconIv.setVisibility(GONE);
                }

                if (TextUtils.isEmpty( dataBean.userInfo.userFrameIconUrl)){
                    iconFrameView.setVisibility(GONE);
                }else {
                    iconFrameView.setVisibility(VISIBLE);
                    // The frame URL's simple name from StringUtils is passed as the suffix
                    // argument. The frame is requested at 31 by 21 dp converted to pixels.
                    String key = StringUtils.getSimpleName(dataBean.userInfo.userFrameIconUrl);
                    GlideImageLoader.load(iv_levelFrameIcon, LinkBuilder.buildPageUrlWithSuffix(dataBean.userInfo.userFrameIconUrl, MiscUtils.dpToPx(31f), MiscUtils.dpToPx(21f), 100, key), null, null);

                }
            }
        }
        txtTitle.setText(dataBean.title);
        tv_more.setText(dataBean.moreText);
        // Group name wins over post time, and only one of the two is shown. Post time is measured
        // against the bean's sortTime, the server's timestamp of the card list, not the device clock.
        if (TextUtils.isEmpty(dataBean.authorInfo.groupName)) {
            txtPostTime.setVisibility(VISIBLE);
            txtPostGroup.setVisibility(GONE);
            txtPostTime.setText(BaseProvider.formatTimeAgo(String.valueOf(dataBean.authorInfo.dateline), String.valueOf(dataBean
                    .sortTime)));
        } else {
            txtPostGroup.setVisibility(VISIBLE);
            txtPostTime.setVisibility(GONE);
            txtPostGroup.setText(dataBean.authorInfo.groupName);
        }
        // These counts come from authorInfo, not userInfo, so they are set even when userInfo is
        // null.
        txtReplies.setText(dataBean.authorInfo.replyNum);
        txtBrowser.setText(dataBean.authorInfo.viewNum);
        // A null or empty picture list falls back to the text subtitle. Only one of the subtitle
        // and the grid is visible at a time.
        if (null == dataBean.pictureItems || dataBean.pictureItems.size() == 0) {
            txtDesc.setVisibility(View.VISIBLE);
            imgGridView.setVisibility(View.GONE);
            txtDesc.setText(dataBean.subtitle);
        } else {
            //创建GridView
            txtDesc.setVisibility(View.GONE);
            imgGridView.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh from the bean's own picture list.
            TopicListAdapter adapter = new TopicListAdapter(dataBean.pictureItems);
            imgGridView.setAdapter(adapter);
        }


    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    /***
     * 点头像，到个人中心
     */
    private void clickIntoUserPage() {
        // Returns without navigating when the current bean has no user or an anonymous one.
        if (null == dataBean.userInfo || 1 == dataBean.userInfo.isanonymous) {
            return;
        }
        Intent intent = new Intent(getContext(), SelfZoneTabActivity.class);
        // The personal page receives the author's uid and nickname under the UserInfoKeys names.
        intent.putExtra(UserInfoKeys.receiverUidKey, dataBean.userInfo.userUid);
        intent.putExtra(UserInfoKeys.userNickKey, dataBean.userInfo.userNick);

        MiscUtils.startNewTask(intent);
    }

    @Override
    public void convert(RecyclerViewHolder holder, ArticleBean data, int position) {

    }

}
