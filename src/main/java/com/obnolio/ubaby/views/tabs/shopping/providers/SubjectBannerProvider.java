/*
 * Fills a row whose state type is 4 with a horizontal strip of subject banners taken from a
 * ShopSubjectBean's subject title list. Each subject becomes one inflated child that shows its
 * picture and an optional title. Tapping a child records a click event with the page tracker, then
 * opens the special list screen for that subject's id and title. Children are rebuilt from scratch
 * on every bind.
 */
package com.obnolio.ubaby.views.tabs.shopping.providers;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.NSpecialListActivity;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;
import com.obnolio.ubaby.model.shoppingguide.ShopSubjectBean;
import com.obnolio.ubaby.views.tabs.shopping.adapter.VideoPlaybackItem;

import java.util.ArrayList;

/**
 * 特辑标题数据
 */
public class SubjectBannerProvider implements ItemDelegate {
    @Override
    public void convert(RecyclerViewHolder holder, Object o, int position) {
        bindItem(holder, (VideoPlaybackItem) o, position);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // Every item must be a VideoPlaybackItem, since it is cast before the state check.
        return isSubjectState((VideoPlaybackItem) item, position);
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.shopping_guide_home_subject_scrollview;
    }

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    public boolean isSubjectState(VideoPlaybackItem item, int position) {
        return item.getStateType() == 4;
    }

    public void bindItem(RecyclerViewHolder holder, VideoPlaybackItem item, int position) {
        // Only ShopSubjectBean items are bound; subjectTitleList must be non-null, since
        // bindSubjects reads its size straight away.
        if (null != item && item instanceof ShopSubjectBean) {
            ShopSubjectBean shopSubjectBean = (ShopSubjectBean) item;
            bindSubjects(holder, shopSubjectBean.subjectTitleList);
        }
    }

    public void bindSubjects(RecyclerViewHolder holder, final ArrayList<HomeGuideSubjectTitleBean> data) {
        final LinearLayout container = (LinearLayout) holder.getView(R.id.rl_root);
        // Clearing the container first stops a recycled holder from keeping the previous item's
        // banners alongside the new ones.
        container.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            View view = MiscUtils.inflateView(R.layout.shopping_guide_home_subject_scrollview_item);
            TextView titleTV = (TextView) view.findViewById(R.id.tv_title);
            HomeGuideSubjectTitleBean bean = data.get(i);
            if (!TextUtils.isEmpty(bean.title)) {
                titleTV.setVisibility(View.VISIBLE);
                titleTV.setText(bean.title);
            } else {
                titleTV.setVisibility(View.GONE);
            }
            // The child's index is stored in its tag; the click handler reads it back to find the
            // matching bean in the captured list.
            view.setTag(i);
            RecyclingImageView subjectIV = (RecyclingImageView) view.findViewById(R.id.iv_subject);
            subjectIV.getLayoutParams();
            String img = bean.pic;
            // Options are rebuilt for each child, with the same drawable used as both placeholder
            // and error image.
            ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .error(R.drawable.comm_icon_pic_groupbanner)
                    .placeholder(R.drawable.comm_icon_pic_groupbanner)
                    .build();
            // Loaded through the application context instead of the view's own context.
            GlideImageLoader.load(ApplicationManager.getContext(), subjectIV, img, options, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    HomeGuideSubjectTitleBean bean = data.get(index);
                    int id = bean.id;
                    // The click is tracked under the subject id, labelled with the simple class
                    // name of the container's context and the shopping-guide topic event key.
                    PageTracker.getInstance().trackClick(id, new String[]{container.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_ShoppingGuide_Topic.toKey()});
                    Intent intent = new Intent(container.getContext(), NSpecialListActivity.class);
                    intent.putExtra("title", bean.title);
                    // The id is passed as a String, so subject 37 becomes the extra "37".
                    intent.putExtra("specialId", "" + id);
                    MiscUtils.startNewTask(intent);
                }
            });
            container.addView(view);
        }
    }
}
