/*
 * Binds a knowledge list item to a video row: a cover image half the screen width tall, a title,
 * favourite, like and view counts, a duration badge and a wrapping row of tags. The list framework
 * calls isForViewType to pick this delegate for an item, then calls convert each time a row is
 * bound. convert builds one Glide config on its first call and reuses it for later rows.
 */
package com.obnolio.ubaby.activity.knowledge.viewprovider;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.bean.KnowledgeBean;
import com.obnolio.ubaby.activity.knowledge.tags.VideoTagsListAdapter;

public class NKnowledgeVideoViewDelegate implements IRecycleItemView<IBaseBean> {


    /**
     * Computed once when the class loads. A 1080 px wide screen gives a height of 540 px, and
     * integer division drops the half pixel on odd widths.
     */
    static final int width = Misc.getScreenWidth();
    static final int height = width / 2;
    //glideConfig
    GlideLoadConfig config;

    public NKnowledgeVideoViewDelegate() {
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nknowledge_video_tab_viewprovider;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        // Only a state type of 24 selects this delegate. The item is dereferenced directly, so it
        // must not be null here.
        return item.getStateType() == 24;
    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        // Any other bean type returns without binding, so the row keeps whatever it showed before.
        if (iBaseBean == null || !(iBaseBean instanceof KnowledgeBean)) return;
        KnowledgeBean mKnowledgeModel = (KnowledgeBean) iBaseBean;

        // The config is created on the first bind and kept on this instance. Every later image
        // loads at width by height with the same error drawable.
        if (config == null) {
            config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setSize(new GlideLoadConfig.OverrideSize(width, height))
                    .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                    .build();
        }

        // The cast needs the image's parent to be a RelativeLayout. Both the image and its
        // container are reset to the shared height on every bind.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ImageView) holder.getView(R.id.productImg)).getLayoutParams();
        layoutParams.height = height;
        holder.getView(R.id.contentRl).getLayoutParams().height = height;

        GlideUtils.loadStringRes(((ImageView) holder.getView(R.id.productImg)), mKnowledgeModel.imagePath, config, null);
        ((TextView) holder.getView(R.id.videoTitleTxt)).setText(mKnowledgeModel.title);
        ((TextView) holder.getView(R.id.favNumTxt)).setText(mKnowledgeModel.favNum);
        ((TextView) holder.getView(R.id.praiseNumTxt)).setText(mKnowledgeModel.likeNum);
        // A null or empty duration hides both badges. Otherwise both badges get the text, and
        // fileType decides which one shows: 0 shows the video badge, any other value shows the
        // audio badge.
        if (TextUtils.isEmpty(mKnowledgeModel.duration)) {
            ((TextView) holder.getView(R.id.playDurationTxt)).setVisibility(View.GONE);
            ((TextView) holder.getView(R.id.playAudioDurationTxt)).setVisibility(View.GONE);
        } else {
            ((TextView) holder.getView(R.id.playDurationTxt)).setVisibility(View.VISIBLE);
            ((TextView) holder.getView(R.id.playDurationTxt)).setText(mKnowledgeModel.duration);
            ((TextView) holder.getView(R.id.playAudioDurationTxt)).setText(mKnowledgeModel.duration);
            if (mKnowledgeModel.fileType == 0) {/*视频*/
                ((TextView) holder.getView(R.id.playDurationTxt)).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.playAudioDurationTxt)).setVisibility(View.GONE);
            } else {/*音频*/
                ((TextView) holder.getView(R.id.playAudioDurationTxt)).setVisibility(View.VISIBLE);
                ((TextView) holder.getView(R.id.playDurationTxt)).setVisibility(View.GONE);
            }
        }

        // A null or empty view count is shown as "0".
        if (TextUtils.isEmpty(mKnowledgeModel.viewNum)) {
            ((TextView) holder.getView(R.id.viewNumTxt)).setText("0");
        } else {
            ((TextView) holder.getView(R.id.viewNumTxt)).setText(mKnowledgeModel.viewNum);
        }


        // Only a null list hides the tags. An empty list still shows the view, with an adapter
        // that has nothing in it.
        if (mKnowledgeModel.tagList == null) {
            holder.getView(R.id.tagsRecyclerView).setVisibility(View.GONE);
        } else {
            RecyclerView tagsRecyclerView = (RecyclerView) holder.getView(R.id.tagsRecyclerView);
            tagsRecyclerView.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are made on every bind. Tags run left to right from
            // the start edge and wrap onto new lines.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(tagsRecyclerView.getContext());
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setAlignItems(AlignItems.STRETCH);
            layoutManager.setJustifyContent(JustifyContent.FLEX_START);
            tagsRecyclerView.setLayoutManager(layoutManager);

            tagsRecyclerView.setAdapter(new VideoTagsListAdapter(mKnowledgeModel.tagList));
        }
    }

    /**
     * Nothing is set up when the view is created; all binding happens in convert.
     */
    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
