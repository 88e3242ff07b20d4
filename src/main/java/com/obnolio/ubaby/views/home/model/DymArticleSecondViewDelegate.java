/*
 * Card view for an article entry with one picture. It inflates its layout into itself and wires a
 * click handler in the constructor. setData stores the bean and redraws the title, the "more" text
 * and the single image. A click reports a "CK" stat and prefetches each click-tracking URL. It
 * then tries the ad deeplink through AdLauncher, and if that is absent or not handled, it opens
 * the target URL in PubWebActivity as a new task.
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

import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.views.home.bean.ArticleBean;

public class DymArticleSecondViewDelegate extends RelativeLayout implements ItemDelegate<ArticleBean> {
    private TextView txtTitle;
    private RelativeLayout mRelativeLayout;
    private ImageView imgGridView;
    private TextView tv_more;
    private ArticleBean dataBean;
    private ImageRequestOptions imgConfig;
    /**
     * Computed once per instance as the screen width minus 30dp. The image takes one third of it.
     */
    int imgWidth =MiscUtils.getScreenWidth()-MiscUtils.dpToPx(30.0F);


    public DymArticleSecondViewDelegate(Context context) {
        this(context, null);
    }

    public DymArticleSecondViewDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.index_dym_article_second_widget_item, this, true);
        ViewGroup parent = (ViewGroup) findViewById(R.id.topic_text_root);
        txtTitle = (TextView) parent.findViewById(R.id.txtTitle);
        tv_more = (TextView) findViewById(R.id.tv_more);
        mRelativeLayout=(RelativeLayout)parent.findViewById(R.id.relative);
        imgGridView = (ImageView) parent.findViewById(R.id.topic_list_img_grid);
        // The listener reads dataBean at click time, so the null check covers clicks that come
        // before setData.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataBean != null) {
                    ForumApi.getInstance().reportAdDetail(dataBean.statKey, "CK", dataBean.statParam1, dataBean.statParam2);
                    if (dataBean.clickTrackUrls != null && dataBean.clickTrackUrls.size() > 0) {
                        for (String url : dataBean.clickTrackUrls) {
                            ForumApi.getInstance().prefetchUrl(url);
                        }
                    }

                    boolean result = false;
                    // The deeplink path runs only for a non-empty adDeeplink, and result then
                    // holds whatever AdLauncher reports.
                    if (!TextUtils.isEmpty(dataBean.adDeeplink)) {
                        Advert info = Advert.obtain("");
                        info.dpAdType = dataBean.adType;
                        info.deeplink = dataBean.adDeeplink;
                        info.packageName = dataBean.adPackageName;
                        info.dp_trackers = dataBean.adTrackers;
                        result = AdLauncher.handleAdClick(info, v.getContext());
                    }

                    // The web page opens when there is no deeplink or when handleAdClick returns
                    // false.
                    if (!result) {
                        Intent intent = new Intent(getContext(), PubWebActivity.class);
                        intent.putExtra("tag_url", dataBean.targetUrl);
                        intent.putExtra("mainpage_sister_toforum", "article");
                        MiscUtils.startNewTask(intent);
                    }
                }
            }
        });

        // The built options are shared by every load in refreshUI and crop the image to fill the
        // view.
        imgConfig = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                .centerCrop(true)
                .placeholder(R.drawable.comm_icon_pic_groupbanner)
                .error(R.drawable.comm_icon_pic_groupbanner)
                .build();
    }

    /**
     * Must be given a non-null bean, since refreshUI dereferences dataBean straight away.
     */
    public void setData(ArticleBean bean) {
        dataBean = bean;

        refreshUI();
    }

    public void refreshUI() {
        this.txtTitle.setText(dataBean.title);
        if (!TextUtils.isEmpty(dataBean.moreText)) {
            tv_more.setText(dataBean.moreText);
        }
        // imgWidth * 400 and / 3 are integer steps, and only the final divide is in float.
        // Example: an imgWidth of 990 gives 396000 / 3 = 132000, then / 608 = 217.1, truncated to
        // 217.
        int height=(int) (imgWidth*400/3/608.0f);
        imgGridView.getLayoutParams().width=imgWidth/3;
        imgGridView.getLayoutParams().height=height;
        // The container gets the same height as the image, so the card row matches the picture.
        mRelativeLayout.getLayoutParams().height=height;
        // This uses originalPic of the first picture, unlike the thumbnails in the grid adapter.
        // An empty or null pictureItems list throws here.
        String url = LinkBuilder.buildImageUrl(dataBean.pictureItems.get(0).originalPic, imgWidth/3, height, true);
        GlideImageLoader.load(getContext(), imgGridView, url, imgConfig, null);
    }

    /**
     * The ItemDelegate methods below have empty bodies. isForViewType returns false for every
     * item, and the layout id is 0.
     */
    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    @Override
    public void convert(RecyclerViewHolder holder, ArticleBean item, int position) {

    }

    @Override
    public int getItemViewLayoutId() {
        return 0;
    }

    @Override
    public boolean isForViewType(ArticleBean item, int position) {
        return false;
    }
}
