/*
 * Binds shop subject items of state type 4 as a row of topic tiles. bindSubjects passes the bean's
 * subjectTitleList to fillSubjectTitles, which rebuilds the row's LinearLayout from scratch with
 * one inflated tile per entry. Each tile loads its picture and shows or hides its title. On click
 * it records a tracking event and opens NSpecialListActivity for that topic, finding the topic
 * through the index stored in the tile's tag and the list captured at bind time.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.EventTracker;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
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

import java.util.ArrayList;

public class ShopSubjectProvider implements ItemDelegate {
    @Override
    public void convert(RecyclerViewHolder holder, Object o, int i) {
        ViewStateProvider data = (ViewStateProvider) o;
        bindSubjects(holder,data,i);
    }

    @Override
    public boolean isForViewType(Object o,int i) {
        ViewStateProvider data = (ViewStateProvider) o;
        return matchesStateType(data,i);
    }
    @Override
    public int getItemViewLayoutId() {
        return R.layout.shopping_guide_home_subject_scrollview;
    }
    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    public boolean matchesStateType(ViewStateProvider data,int position) {

        return data.getStateType() == 4;
    }

    public void bindSubjects(RecyclerViewHolder holder, ViewStateProvider data, int position){
        if (data == null || !(data instanceof ShopSubjectBean)) {
            return ;
        }
        ShopSubjectBean bean = (ShopSubjectBean) data;

        fillSubjectTitles(holder,bean.subjectTitleList);
    }

    public void fillSubjectTitles(RecyclerViewHolder holder,final ArrayList<HomeGuideSubjectTitleBean> subTitles) {
        final LinearLayout scrollRoot = (LinearLayout) holder.getView(R.id.rl_root);
        // Clearing first stops tiles from piling up when a recycled holder is bound again.
        scrollRoot.removeAllViews();
        // The list must be non-null, or size() throws; an empty list leaves the row with no tiles.
        for (int i = 0; i < subTitles.size(); i++) {
            View item = MiscUtils.inflateView(R.layout.shopping_guide_home_subject_scrollview_item);
            TextView tv = (TextView)item.findViewById(R.id.tv_title);
            final HomeGuideSubjectTitleBean titleItem = subTitles.get(i);
            // An empty title hides the label rather than showing a blank line.
            if (!TextUtils.isEmpty(titleItem.title)) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(titleItem.title);
            }else {
                tv.setVisibility(View.GONE);
            }
            // Stores the tile's position in subTitles, which the click listener reads back to find
            // its topic.
            item.setTag(i);
            RecyclingImageView bg = (RecyclingImageView) item.findViewById(R.id.iv_subject);
            bg.getLayoutParams();
            String imgUrl = titleItem.pic;
            // A new options object is built for every tile, using the same banner drawable as both
            // placeholder and error image.
            ImageRequestOptions option = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .error(R.drawable.comm_icon_pic_groupbanner).placeholder(R.drawable.comm_icon_pic_groupbanner).build();
            GlideImageLoader.load(ApplicationManager.getContext(),bg,imgUrl,option,null);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    HomeGuideSubjectTitleBean titleItem = subTitles.get(index);

                    int specialId = titleItem.id;
                    // The tracking event carries the topic id plus the simple class name of the
                    // context hosting the row.
                    EventTracker.getInstance().track(specialId, new String[]{scrollRoot.getContext().getClass().getSimpleName(), EventTracker.TrackEvent.Tools_ShoppingGuide_Topic.toKey()});
                    Intent intent = new Intent(scrollRoot.getContext(), NSpecialListActivity.class);
                    intent.putExtra("title", titleItem.title);
                    // The id is passed as a string, so 12 becomes "12".
                    intent.putExtra("specialId", specialId + "");
                    MiscUtils.startNewTask(intent);
                }
            });
            scrollRoot.addView(item);
        }

    }
}
