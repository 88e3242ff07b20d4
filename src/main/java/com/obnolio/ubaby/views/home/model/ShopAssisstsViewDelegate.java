/*
 * Displays one article as a shop-assist card: an author header, a title, a subtitle and the first
 * picture as a banner. setData stores the bean and calls refreshUI, which fills every view from
 * it. The click listeners set up in the constructor read the stored bean only when clicked, so
 * they always act on the bean from the latest setData call. The ItemDelegate methods return fixed
 * values, and binding goes through setData instead.
 */
package com.obnolio.ubaby.views.home.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.SelfZoneTabActivity;
import com.obnolio.ubaby.activity.shopmall.special.SubjectCategoryActivity;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

public class ShopAssisstsViewDelegate extends RelativeLayout implements ItemDelegate<ArticleBean> {


    /**
     * View references found once in the constructor after the layout is inflated into this view.
     */
    private ImageView userHeadIv,authIconIv,topicIV;
    private TextView txtNick,txtTitle,tv_more,txtAuthent;
    /**
     * Card shown now; null until setData runs, so the title and banner clicks do nothing before
     * then.
     */
    private ArticleBean dataBean;
    /**
     * Options for the avatar: circle crop with the user-avatar placeholder.
     */
    private ImageRequestOptions iconConfig;
    /**
     * Options for the banner: center crop with the group-banner placeholder.
     */
    private ImageRequestOptions bannerConfig;

    public ShopAssisstsViewDelegate(Context context) {
        this(context, null);
    }

    public ShopAssisstsViewDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated layout is attached to this view, so the findViewById calls below look
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.index_shop_assist_widget_item, this,true);
        tv_more=findViewById(R.id.tv_more);
        txtAuthent=findViewById(R.id.txtAuthent);
        txtNick=findViewById(R.id.txtNick);
        userHeadIv=findViewById(R.id.readingindexHead);
        authIconIv=findViewById(R.id.iv_levelIcon);
        txtTitle=findViewById(R.id.txtTitle);
        topicIV=findViewById(R.id.banner_image);

        iconConfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .circleCrop(true)
                .placeholder(R.drawable.im_user_avatar_icon)
                .build();
        bannerConfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .centerCrop(true)
                .placeholder(R.drawable.comm_icon_pic_groupbanner)
                .build();

        // One listener is shared by the banner and the title, and both open targetUrl of the
        // current bean in the web page.
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataBean != null) {
                    PageTracker.getInstance().trackEvent(6L, new String[]{
                            getContext().getClass().getSimpleName(),
                            PageTracker.TrackEvent.Mainpage_List_Pages.toKey()
                    });
                    // 进入网页
                    Intent intent = new Intent(getContext(), PubWebActivity.class);
                    intent.putExtra("tag_url", dataBean.targetUrl);
                    MiscUtils.startActivity(intent);
                }
            }
        };

        topicIV.setOnClickListener(listener);
        txtTitle.setOnClickListener(listener);

        // The "more" button needs no bean and always opens the subject category screen.
        findViewById(R.id.moreSubjectBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到专题、好物
                Intent intent = new Intent(getContext(), SubjectCategoryActivity.class);
                MiscUtils.startActivity(intent);
            }
        });
    }

    /**
     * Set per instance before the constructor body runs. For example, if getScreenWidth returns
     * 1080 and dip2px(15.0f) returns 45, imgWidth is 1035 and the banner is asked for at 1035 by
     * 517 (integer halving).
     */
    int imgWidth = MiscUtils.getScreenWidth() - MiscUtils.dip2px(15.0f);

    /**
     * Bind entry point; the bean must not be null, because refreshUI reads its fields without a
     * check.
     */
    public void setData(ArticleBean dataBean) {
        this.dataBean = dataBean;
        refreshUI();
    }

    /**
     * When userInfo is null, the nickname, avatar and label views are left as they were.
     */
    public void refreshUI(){
        // 用户信息
        if (null != dataBean.userInfo) {
            // An isanonymous value of 1 shows a fixed nickname and a null-url avatar. It also
            // clears any avatar click listener from an earlier bind.
            if (1 == dataBean.userInfo.isanonymous) {
                txtNick.setText("匿名用户");
                userHeadIv.setOnClickListener(null);
                GlideImageLoader.load(getContext(),userHeadIv,null,iconConfig,null);
            } else {
                txtNick.setText(dataBean.userInfo.userNick);
                // 加载头像
                if (!TextUtils.isEmpty(dataBean.userInfo.userAvatar)) {
                    // Asks for a 50dp-square thumbnail at quality 90 of the avatar URL.
                    GlideImageLoader.load(getContext(),userHeadIv, LinkBuilder.getThumbnailUrl(dataBean.userInfo.userAvatar, MiscUtils.dip2px(50.0f),MiscUtils.dip2px(50.0f),90),iconConfig,null);
                }else {
                    GlideImageLoader.load(getContext(),userHeadIv,null,iconConfig,null);
                }
                // 设置图标点击事件 点击后进入个人主页
                userHeadIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickIntoUserPage();
                    }
                });
                // 载入用户标签图标
                String userLabelTitle = dataBean.userInfo.userLabelTitle;
                // Authenticated users (isAuth 1) show the label title; other users show userLabel.
                // In this branch the title is non-empty, so the icon is visible.
                if(!TextUtils.isEmpty(userLabelTitle)){
                    // 显示已认证的用户
                    if (1 == dataBean.userInfo.isAuth) {
                        txtAuthent.setText(userLabelTitle);
                    } else {
                        txtAuthent.setText(dataBean.userInfo.userLabel);
                    }
                    authIconIv.setVisibility(userLabelTitle.length() > 0 ? VISIBLE : GONE);
                }else {
                    // With no label title, userLabel is still shown but the icon is hidden.
                    txtAuthent.setText(dataBean.userInfo.userLabel);
                    authIconIv.setVisibility(GONE);
                }
            }
        }

        // 设置标题和内容
        txtTitle.setText(dataBean.title);
        tv_more.setText(dataBean.subtitle);
        // 图片 只显示第一张
        if (dataBean.pictureItems != null && dataBean.pictureItems.size() > 0) {
            topicIV.setVisibility(VISIBLE);
            // Only the first picture is used, scaled to imgWidth by half of imgWidth.
            GlideImageLoader.load(getContext(),topicIV, LinkBuilder.getScaledUrl(dataBean.pictureItems.get(0).originalPic, imgWidth, imgWidth / 2, true),bannerConfig,null);
        } else {
            topicIV.setVisibility(GONE);
        }
    }
    /**
     * 点击头像: 进入个人主页
     */
    private void clickIntoUserPage() {
        // Repeats the anonymous check, so an anonymous author never opens a profile even if a
        // listener is still attached.
        if (null != dataBean.userInfo && 1 != dataBean.userInfo.isanonymous) {
            Intent intent = new Intent(getContext(), SelfZoneTabActivity.class);
            intent.putExtra(UserInfoKeys.receiverUidKey, dataBean.userInfo.userUid);
            intent.putExtra(UserInfoKeys.userNickKey, dataBean.userInfo.userNick);
            MiscUtils.startActivity(intent);
        }

    }

    @Override
    public int getItemViewLayoutId() {
        return 0;
    }

    @Override
    public boolean isForViewType(ArticleBean item, int position) {
        return false;
    }

    @Override
    public void convert(RecyclerViewHolder holder, ArticleBean item, int position) {

    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }
}
