/*
 * Fills a row of subject cards for entries whose state type is 4 and that are ShopSubjectBean
 * instances. convert passes the bean's title list to updateData, which empties the container and
 * inflates one card per entry with its title and picture. Each card stores its index as a tag. A
 * tap uses that index to fetch the subject, send an analytics event and open NSpecialListActivity
 * with the subject's title and id.
 */
package com.obnolio.ubaby.views.tabs.shopping.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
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
import com.obnolio.ubaby.views.tabs.shopping.adapters.BaseListVideoBean;

import java.util.ArrayList;

/**
 * 专题横向滚动
 */
public class NSpecialSubjectVideoViewDelegate implements IRecycleItemView<BaseListVideoBean> {




    @Override
    public int getItemViewLayoutId() {
        return R.layout.shopping_guide_home_subject_scrollview;
    }

    @Override
    public boolean isForViewType(BaseListVideoBean item, int position) {
        // Claims a row only when its state type is exactly 4.
        return item.getStateType() == 4;
    }

    @Override
    public void convert(RecycleViewHolder holder, BaseListVideoBean iBaseBean, int position) {
        // Rows that are null or not ShopSubjectBean are left untouched.
        if (iBaseBean == null || !(iBaseBean instanceof ShopSubjectBean)) {
            return;
        }
        ShopSubjectBean listBean = (ShopSubjectBean) iBaseBean;
        updateData(holder,listBean.subjectTitleList);

    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }

    /**
     * Rebuilds the cards from scratch each time, so the container always holds exactly one card
     * per list entry, in list order.
     */
    public void updateData(RecycleViewHolder holder, final ArrayList<HomeGuideSubjectTitleBean> subjectTitleList) {
        final LinearLayout rootView = (LinearLayout) holder.getView(R.id.rl_root);
        // Clearing first keeps a recycled row from stacking cards from earlier binds.
        rootView.removeAllViews();

        for (int i = 0; i < subjectTitleList.size(); i++) {
            View view = Misc.inflate(R.layout.shopping_guide_home_subject_scrollview_item);
            TextView tv = (TextView) view.findViewById(R.id.tv_title);
            HomeGuideSubjectTitleBean homeGuideSubjectTitleBean = subjectTitleList.get(i);
            // An empty title hides the text view entirely (GONE) instead of leaving a blank line.
            if (!TextUtils.isEmpty(homeGuideSubjectTitleBean.title)) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(homeGuideSubjectTitleBean.title);
            } else {
                tv.setVisibility(View.GONE);
            }
            // The card's index in the list is kept as its tag and is read back on click.
            view.setTag(i);
            RecyclingImageView image = (RecyclingImageView) view.findViewById(R.id.iv_subject);
            image.getLayoutParams();
            String pic_url = homeGuideSubjectTitleBean.pic;
            // The same placeholder drawable is shown while each picture loads and if loading
            // fails.
            GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setErrorResId(R.drawable.comm_icon_pic_groupbanner).setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner).build();
            GlideUtils.loadStringRes(ApplicationManager.getContext(), image, pic_url, config, null);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag index picks the subject from the list this card was built from.
                    int position = (int) v.getTag();
                    HomeGuideSubjectTitleBean homeGuideSubjectTitleBean = subjectTitleList.get(position);
                    int subjectListID = homeGuideSubjectTitleBean.id;
                    // Sends the subject id with the hosting context's class name and the
                    // shopping-guide topic event key.
                    UbabyAnalystics.getInstance()
                            .sendEvent(subjectListID, new String[]{rootView.getContext().getClass().getSimpleName(),
                                    UbabyAnalystics.KEY_EVENT.Tools_ShoppingGuide_Topic.getTotalEvent()});
                    Intent intent = new Intent(rootView.getContext(), NSpecialListActivity.class);
                    intent.putExtra("title", homeGuideSubjectTitleBean.title);
                    // The id is passed as a string extra, e.g. id 17 becomes "17".
                    intent.putExtra("specialId", "" + subjectListID);
                    Misc.startActivity(intent);
                }
            });
            rootView.addView(view);
        }
    }
}
