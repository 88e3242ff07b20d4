/*
 * Fills the header row of a video knowledge detail list from a KnowledgeBean: source name,
 * favorite, like and play counts, plus tag chips. The RecyclerView adapter calls isForViewType to
 * choose this delegate, which claims items whose state type is 42. The adapter then inflates
 * getItemViewLayoutId and calls convert on each bind.
 */
package com.obnolio.ubaby.activity.knowledge.viewprovider;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.bean.KnowledgeBean;
import com.obnolio.ubaby.activity.knowledge.tags.VideoTagsListAdapter;

public class NKVideoHeaderViewDelegate implements IRecycleItemView<IBaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.nknowledge_video_detail_header_viewprovider;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return (item.getStateType() == 42);
    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        // A null item or any other bean type returns early and leaves the views as they were.
        if (null == iBaseBean || !(iBaseBean instanceof  KnowledgeBean)) {
            return;
        }

        KnowledgeBean mKnowledgeModel = (KnowledgeBean)iBaseBean;
        ((TextView) holder.getView(R.id.sourceNameTxt)).setText(mKnowledgeModel.sourceName);
        ((TextView) holder.getView(R.id.favNumTxt)).setText(mKnowledgeModel.favNum);
        ((TextView) holder.getView(R.id.praiseNumTxt)).setText(mKnowledgeModel.likeNum);
        ((TextView) holder.getView(R.id.viewNumTxt)).setText(mKnowledgeModel.playNum);
        // Only true flags change the selected state of the count views; false flags make no call.
        if (mKnowledgeModel.isFav) {
            ((TextView) holder.getView(R.id.favNumTxt)).setSelected(true);

        }
        if (mKnowledgeModel.isLike) {
            ((TextView) holder.getView(R.id.praiseNumTxt)).setSelected(true);
        }

        // A null tagList hides the tag list, while a non-null list, even an empty one, shows it
        // with a flexbox layout that fills rows left to right and wraps to new lines.
        if (mKnowledgeModel.tagList == null) {
            holder.getView(R.id.tagsRecyclerView).setVisibility(View.GONE);
        } else {
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.tagsRecyclerView);
            recyclerView.setVisibility(View.VISIBLE);
            FlexboxLayoutManager manager =
                    new FlexboxLayoutManager(recyclerView.getContext());
            manager.setFlexWrap(FlexWrap.WRAP);
            manager.setFlexDirection(FlexDirection.ROW);
            manager.setAlignItems(AlignItems.STRETCH);
            manager.setJustifyContent(JustifyContent.FLEX_START);
            // A new layout manager and a new adapter are created on every bind of this row.
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(new VideoTagsListAdapter(mKnowledgeModel.tagList));
        }


    }

    @Override
    public void onCreateView(RecycleViewHolder recycleViewHolder) {

    }
}
