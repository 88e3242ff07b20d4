/*
 * Builds a home-feed article card from an ArticleBean: setData stores the bean and refreshUI fills
 * the author row, title, more-text, online time and a rounded banner. The author row shows a
 * circle-cropped avatar and a label chosen from the user's label fields by the auth flag. Tapping
 * the banner or the title logs page event 3 and opens the bean's targetUrl in PubWebActivity. Both
 * views share one listener that reads the current dataBean at tap time.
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

import com.bumptech.glide.Glide;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.bitmap.RoundedCorners;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

/**
 * 首页 教授团队&  报告会摘要  卡片
 */
public class ProfessorReportViewDelegate extends RelativeLayout implements ItemDelegate<ArticleBean> {
    private TextView txtNick;
    private TextView txtTitle;
    private TextView tv_more;
    private TextView txtOnLineTime;
    private ImageView headerIV;
    private ImageView topicIV;
    private ImageView bannnerBgIV;
    private ArticleBean dataBean;
    private ImageRequestOptions cacheOnlyOptions;
    private ImageRequestOptions bannerConfig;
    private ImageRequestOptions iconConfig;
    /**
     * Card width in pixels: screen width minus 15dp, e.g. 1080 px at density 3 gives 1035. The
     * banner size in refreshUI derives from it.
     */
    int imgWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(15.0f);
    private TextView txtAuthent;
    private ImageView authIconIv;

    public ProfessorReportViewDelegate(Context context) {
        this(context, null);
    }

    public ProfessorReportViewDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.index_professor_widget_item, this, true);
        txtNick = (TextView) findViewById(R.id.txtNick);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tv_more = (TextView) findViewById(R.id.tv_more);
        txtAuthent = (TextView) findViewById(R.id.txtAuthent);
        txtOnLineTime = (TextView) findViewById(R.id.tv_onlineTime);
        headerIV = (ImageView) findViewById(R.id.readingindexHead);
        authIconIv = (ImageView) findViewById(R.id.iv_levelIcon);
        topicIV = (ImageView) findViewById(R.id.banner_image);
        bannnerBgIV = (ImageView) findViewById(R.id.banner_bg_image);
        cacheOnlyOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).centerCrop(true).setOnlyRetrieveFromCache(true).setDiskCacheStrategy(ImageRequestOptions.DiskCacheStrategy.NONE).build();
        bannerConfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .centerCrop(true)
                .placeholder(R.drawable.comm_icon_pic_groupbanner)
                .build();
        // Avatar options passed to every headerIV load in refreshUI: circle crop, with the default
        // avatar as placeholder.
        iconConfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .circleCrop(true)
                .placeholder(R.drawable.user_default_avatar)
                .build();
        // Shared by banner and title. Before the first setData a tap does nothing; after it, the
        // tap follows the latest bean. Only tag_url is put on the intent.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataBean != null) {
                    PageTracker.getInstance().logEvent(3L,
                            new String[]{ProfessorReportViewDelegate.this.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_List_Pages
                                    .toKey()});
                    Intent intent = new Intent(getContext(), PubWebActivity.class);
                    intent.putExtra("tag_url", dataBean.targetUrl);
                    MiscUtils.startNewTask(intent);
                }
            }
        };
        topicIV.setOnClickListener(listener);
        txtTitle.setOnClickListener(listener);

    }

    /***
     * 外部设置要显示的数据
     */
    public void setData(ArticleBean dataBean) {
        this.dataBean = dataBean;
        refreshUI();
    }

    /***
     * 刷新数据
     */
    public void refreshUI() {
        // dataBean, dataBean.userInfo and dataBean.shareInfo must all be non-null, since none is
        // null-checked. Anonymous authors show a fixed nickname and no avatar click. The null URL
        // leaves the circle-cropped default avatar in place.
        if (1 == dataBean.userInfo.isanonymous) {
            txtNick.setText("匿名用户");
            headerIV.setOnClickListener(null);
            GlideImageLoader.load(getContext(), headerIV, null, iconConfig, null);
        } else {
            txtNick.setText(dataBean.userInfo.userNick);
            if (!TextUtils.isEmpty(dataBean.userInfo.userAvatar)) {
                // The avatar is requested as a 50dp square; an empty avatar URL takes the
                // placeholder path below.
                GlideImageLoader.load(getContext(), headerIV, LinkBuilder.buildPageUrl(dataBean.userInfo.userAvatar, MiscUtils.dpToPx(50.0f), MiscUtils.dpToPx(50.0f), 90), iconConfig, null);
            } else {
                GlideImageLoader.load(getContext(), headerIV, null, iconConfig, null);
            }
            // An authenticated user (isAuth 1) with a non-empty userLabelTitle shows that title.
            // With a title but isAuth not 1, userLabel shows. With no title, userLabel shows and
            // the level icon is hidden; this method only ever hides that icon.
            String userLabelTitle = dataBean.userInfo.userLabelTitle;
            if (!TextUtils.isEmpty(userLabelTitle)) {
                if (1 == dataBean.userInfo.isAuth) {
                    txtAuthent.setText(userLabelTitle);
                } else {
                    txtAuthent.setText(dataBean.userInfo.userLabel);
                }
            } else {
                txtAuthent.setText(dataBean.userInfo.userLabel);
                authIconIv.setVisibility(View.GONE);
            }
        }

        txtTitle.setText(dataBean.title);
        tv_more.setText(dataBean.moreText);
        if (null != dataBean.pictureItems && dataBean.pictureItems.size() > 0) {
            topicIV.setVisibility(View.VISIBLE);
            // Banner ratio is 64:21: with imgWidth 1035, 1035 / 64 * 21 = 339.6, truncated to 339.
            // The background image gets the same size; with no pictures only topicIV is hidden and
            // the background keeps its size.
            int heght = (int) (imgWidth / 64.0f * 21.0f);
            topicIV.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, heght));
            bannnerBgIV.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, heght));
            // Loaded straight through Glide rather than GlideImageLoader, so none of the option
            // sets built above apply. Corners are rounded with radius 3, a failed load shows the
            // group-banner drawable, and the server is asked for the view's own width and height.
            Glide.with(getContext()).load(LinkBuilder.buildPageUrl(dataBean.pictureItems.get(0).originalPic,imgWidth,heght,90))
                    .transform(new RoundedCorners(getContext(), 3))
                    .error(R.drawable.comm_icon_pic_groupbanner)
                    .into(topicIV);
        } else {
            topicIV.setVisibility(View.GONE);
        }
        // shareInfo is read on every refresh, anonymous authors included.
        txtOnLineTime.setText(dataBean.shareInfo.timeText);
    }

    /**
     * These ItemDelegate methods return no layout id, never match a view type and do no binding;
     * the card is filled through setData instead.
     */
    @Override
    public int getItemViewLayoutId() {
        return 0;
    }

    @Override
    public boolean isForViewType(ArticleBean articleBean, int i) {
        return false;
    }

    @Override
    public void convert(RecyclerViewHolder recyclerViewHolder, ArticleBean articleBean, int i) {

    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }
}
