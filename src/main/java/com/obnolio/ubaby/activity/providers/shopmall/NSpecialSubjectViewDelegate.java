/*
 * Shows a row of subject cards from the title list of a ShopSubjectBean, and each card opens a
 * subject list screen when tapped. convert passes the list to updateData, which clears the
 * container and inflates one card per entry, so the row is rebuilt on every bind. Each card stores
 * its index as its tag, and the click handler reads that tag to find its entry, sends an analytics
 * event, and starts NSpecialListActivity with the title and id.
 */
package com.obnolio.ubaby.activity.providers.shopmall;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.NSpecialListActivity;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;
import com.obnolio.ubaby.model.shoppingguide.ShopSubjectBean;

import java.util.ArrayList;

public class NSpecialSubjectViewDelegate implements IRecycleItemView<IBaseBean> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.shopping_guide_home_subject_scrollview;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        // Claims items whose state type is 4.
        return item.getStateType() == 4;
    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        // Beans of any other type are skipped, and the container keeps its earlier cards.
        if (iBaseBean != null && iBaseBean instanceof ShopSubjectBean) {
            ShopSubjectBean listBean = (ShopSubjectBean) iBaseBean;
            updateData(holder,listBean.subjectTitleList);
        }
    }

    @Override
    public void onCreateView(RecycleViewHolder viewHolder) {

    }

    /**
     * subjectTitleList must be non-null; an empty list leaves the container empty once the old
     * views are removed.
     */
    public void updateData(RecycleViewHolder holder,final ArrayList<HomeGuideSubjectTitleBean> subjectTitleList) {
        final LinearLayout rootView = (LinearLayout) holder.getView(R.id.rl_root);
        // Clearing first stops the cards from earlier binds of this recycled holder from piling
        // up.
        rootView.removeAllViews();
        for (int i = 0; i < subjectTitleList.size(); i++) {
            View view = Misc.inflate(R.layout.shopping_guide_home_subject_scrollview_item);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            HomeGuideSubjectTitleBean homeGuideSubjectTitleBean = subjectTitleList.get(i);
            // An empty title hides the label instead of leaving a blank line.
            if (!TextUtils.isEmpty(homeGuideSubjectTitleBean.title)) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(homeGuideSubjectTitleBean.title);
            } else {
                tv.setVisibility(View.GONE);
            }
            // The stored index is how the click handler finds its entry, so it has to match the
            // position in the list.
            view.setTag(i);
            RecyclingImageView image = (RecyclingImageView) view.findViewById(R.id.iv_subject);
            image.getLayoutParams();
            String pic_url = homeGuideSubjectTitleBean.pic;
            // A new config is built for each card, and it sets only the fallback drawables, with
            // no size override.
            GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                    .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                    .build();
            // Loads the image using the application context instead of the view's context.
            GlideUtils.loadStringRes(ApplicationManager.getContext(),image,pic_url,config,null);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads back the index stored on the card; the list it indexes into is the one
                    // captured by the bind that created this card.
                    int position = (Integer) v.getTag();
                    HomeGuideSubjectTitleBean homeGuideSubjectTitleBean = subjectTitleList.get(position);
                    final int subjectListID = homeGuideSubjectTitleBean.id;
                    // Sends the subject id together with the hosting screen's class name and the
                    // topic event name.
                    UbabyAnalystics.getInstance().sendEvent(subjectListID, new String[]{rootView.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.Tools_ShoppingGuide_Topic.getTotalEvent()});
                    Intent intent = new Intent(rootView.getContext(), NSpecialListActivity.class);
                    intent.putExtra("title", homeGuideSubjectTitleBean.title);
                    // The id is passed as a string extra, so id 42 becomes "42".
                    intent.putExtra("specialId", subjectListID + "");
                    Misc.startActivity(intent);
                }
            });
            rootView.addView(view);
        }
    }
}
