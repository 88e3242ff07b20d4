/*
 * Binds video rows in a RecyclerView list that picks row types through item delegates. This
 * delegate claims items whose state type is 24. For KnowledgeItem data it makes the cover half as
 * tall as the screen is wide and loads the cover image. It then fills the title, favorite, like,
 * play and duration labels and builds a wrapping tag list. The image options are built once per
 * delegate instance and reused for every row.
 */
package com.obnolio.ubaby.activity.knowledge.tools;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeItem;
import com.obnolio.ubaby.activity.knowledge.b.TagAdapter;

public class VideoTabProvider implements ItemDelegate {

    ImageRequestOptions imageOptions;
    /**
     * Both values are computed once, when the class is loaded; for example, a 1080-pixel-wide
     * screen gives a cover height of 540.
     */
    final static int screenWidth = Misc.getScreenWidth();
    final static int coverHeight = screenWidth/2;

    @Override
    public void convert(RecyclerViewHolder recyclerViewHolder, Object item, int position) {
        bindVideoTab(recyclerViewHolder,(ViewStateProvider) item,position);
    }

    public boolean isVideoTabType(ViewStateProvider knowledgeItem,int position){
        // Only the state type decides the match; the position argument is ignored.
        return knowledgeItem.getStateType() == 24;
    }

    public void bindVideoTab(RecyclerViewHolder holder, ViewStateProvider viewStateProvider, int position){

        // A null item also fails instanceof, so it returns here without binding.
        if(!(viewStateProvider instanceof KnowledgeItem)){
            return;
        }

        KnowledgeItem item = (KnowledgeItem) viewStateProvider;

        // Built lazily on the first bind, sized to the full-width cover and given a placeholder
        // drawable, then reused for every later row.
        if(imageOptions == null){
            imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).setSize(new ImageRequestOptions.ImageSize(screenWidth,coverHeight)).placeholder(R.drawable.comm_icon_pic_groupbanner).build();
        }


        // The cast requires productImg to sit inside a RelativeLayout; any other parent throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ((ImageView)holder.getView(R.id.productImg)).getLayoutParams();
        layoutParams.height = coverHeight;

        // The content container gets the same height as the cover image.
        holder.getView(R.id.contentRl).getLayoutParams().height = coverHeight;

        GlideImageLoader.load((ImageView)holder.getView(R.id.productImg),item.imagePath,imageOptions,null);

        ((TextView)holder.getView(R.id.videoTitleTxt)).setText(item.title);

        ((TextView)holder.getView(R.id.favNumTxt)).setText(item.favs);
        ((TextView)holder.getView(R.id.praiseNumTxt)).setText(item.likes);

        // With an empty duration, both the video and the audio duration labels are hidden.
        if(TextUtils.isEmpty(item.duration)){
            ((TextView)holder.getView(R.id.playDurationTxt)).setVisibility(View.GONE);
            ((TextView)holder.getView(R.id.playAudioDurationTxt)).setVisibility(View.GONE);
        }else{
            ((TextView)holder.getView(R.id.playDurationTxt)).setVisibility(View.VISIBLE);
            ((TextView)holder.getView(R.id.playDurationTxt)).setText(item.duration);
            ((TextView)holder.getView(R.id.playAudioDurationTxt)).setText(item.duration);
            // fileType 0 shows the video duration label; any other value shows the audio one.
            if (item.fileType == 0) {
                ((TextView)holder.getView(R.id.playDurationTxt)).setVisibility(View.VISIBLE);
                ((TextView)holder.getView(R.id.playAudioDurationTxt)).setVisibility(View.GONE);
            }else {
                ((TextView)holder.getView(R.id.playAudioDurationTxt)).setVisibility(View.VISIBLE);
                ((TextView)holder.getView(R.id.playDurationTxt)).setVisibility(View.GONE);
            }
        }

        // An empty plays count shows "0".
        if(TextUtils.isEmpty(item.plays)){
            ((TextView)holder.getView(R.id.viewNumTxt)).setText("0");
        }else{
            ((TextView)holder.getView(R.id.viewNumTxt)).setText(item.plays);
        }

        // Only a null list hides the tags. Otherwise a fresh layout manager and adapter are
        // attached on each bind, so recycled rows never keep the previous item's tags.
        if(item.tags == null){
            holder.getView(R.id.tagsRecyclerView).setVisibility(View.GONE);
        }else{
            RecyclerView tagsRecyclerView = holder.getView(R.id.tagsRecyclerView);
            tagsRecyclerView.setVisibility(View.VISIBLE);

            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(tagsRecyclerView.getContext());
            layoutManager.setFlexWrap(1);
            layoutManager.setFlexDirection(0);
            layoutManager.setAlignItems(4);
            layoutManager.setJustifyContent(0);

            tagsRecyclerView.setLayoutManager(layoutManager);
            TagAdapter tagAdapter = new TagAdapter(item.tags);
            tagsRecyclerView.setAdapter(tagAdapter);
        }

    }

    @Override
    public boolean isForViewType(Object item, int position) {
        return isVideoTabType((ViewStateProvider) item,position);
    }

    @Override
    public void onCreateView(RecyclerViewHolder recyclerViewHolder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.nknowledge_video_tab_viewprovider;
    }
}
