/*
 * Binds a list of KnowledgeItem entries into fixed-width video card rows of a RecyclerView.
 * setVideos stores the list, getItemCount reports its size, onCreateViewHolder inflates a card
 * through createVideoViewHolder, and onBindViewHolder hands each row to bindVideo. bindVideo sizes
 * the card, fills the title and duration, loads the cover image and attaches a click callback that
 * forwards to the OnItemClickListener. The card dimensions are computed once from the screen width
 * and shared by every row.
 */
package com.obnolio.ubaby.activity.knowledge.tabs;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeItem;

import java.util.List;

public class KnowledgeVideoAdapter extends RecyclerView.Adapter {
    private List<KnowledgeItem> videos;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Card width is 43/75 of the screen width, truncated to int. On a 1080 px screen that is
     * 1080*43/75 = 619.2, so 619. The field is static, so it is computed once, when the class is
     * loaded.
     */
    static final int coverWidth = (int) (MiscUtils.getScreenWidth() * 43 / 75f);
    static final int itemWidth = coverWidth;
    /**
     * The requested decode size passes itemWidth through dpToPx, with a height of 11/20 of
     * itemWidth, matching the cover's aspect ratio. Every cover load reuses it through
     * requestOptions.
     */
    private final ImageRequestOptions.ImageSize imageSize = new ImageRequestOptions.ImageSize(
            MiscUtils.dpToPx((float) itemWidth),
            MiscUtils.dpToPx((float) (itemWidth * 11 / 20)));
    /**
     * Options shared by all rows: one drawable serves as both placeholder and error image, a
     * failed load is retried once, and the image is center-cropped to imageSize.
     */
    private final ImageRequestOptions requestOptions = ImageRequestOptions
            .toBuilder(GlideImageLoader.defaultOptions)
            .placeholder(R.drawable.comm_icon_pic_groupbanner)
            .error(R.drawable.comm_icon_pic_groupbanner)
            .setRetryLimit(1)
            .centerCrop(true)
            .setSize(imageSize)
            .build();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createVideoViewHolder is the only holder factory here and it
        // ignores viewType.
        bindVideo((KnowledgeVideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setVideos(List<KnowledgeItem> videos) {
        this.videos = videos;
    }

    public KnowledgeVideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
        View view = MiscUtils.inflateViewInGroup(R.layout.index_knowledge_video_model_item, parent);
        return new KnowledgeVideoViewHolder(view);
    }

    public void bindVideo(KnowledgeVideoViewHolder holder, final int position) {
        // When no list has been set, binding does nothing; getItemCount reports 0 in that case
        // anyway.
        if (videos != null) {
            final KnowledgeItem item = videos.get(position);
            int paddingRight15 = MiscUtils.dpToPx(15.0F);
            // progress 100 adds 15 dp of right padding and the spacer view, and widens the item
            // by the same amount. Every other type resets all three, because holders are recycled
            // between rows.
            if (item.progress == 100) {
                holder.rootView.setPadding(0, 0, paddingRight15, 0);
                holder.rightPaddingView.setVisibility(View.VISIBLE);
                holder.itemView.getLayoutParams().width = paddingRight15 + coverWidth;
            } else {
                holder.rootView.setPadding(0, 0, 0, 0);
                holder.rightPaddingView.setVisibility(View.GONE);
                holder.itemView.getLayoutParams().width = coverWidth;
            }
            // The content area, corner overlay and cover all get the same 20:11 box, using integer
            // division: for a width of 619, the height is 619*11/20 = 340.
            holder.contentRoot.getLayoutParams().width = itemWidth;
            holder.contentRoot.getLayoutParams().height = itemWidth * 11 / 20;
            holder.coverCornerView.getLayoutParams().width = itemWidth;
            holder.coverCornerView.getLayoutParams().height = itemWidth * 11 / 20;
            holder.coverImage.getLayoutParams().width = itemWidth;
            holder.coverImage.getLayoutParams().height = itemWidth * 11 / 20;
            holder.titleText.setText(item.title);
            // With no duration, both duration texts are hidden, so a recycled holder cannot keep
            // showing the previous row's value.
            if (TextUtils.isEmpty(item.duration)) {
                holder.contentText.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(item.duration);
                holder.durationText.setText(item.duration);
                // Both texts already hold the duration, so only visibility changes here: fileType
                // 0 shows it in contentText, and any other value shows it in durationText.
                if (item.fileType == 0) {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.durationText.setVisibility(View.GONE);
                } else {
                    holder.contentText.setVisibility(View.GONE);
                    holder.durationText.setVisibility(View.VISIBLE);
                }

            }

            GlideImageLoader.load(holder.coverImage, item.imagePath, requestOptions, null);
            // The listener captures the position at bind time and replaces the previous one on
            // each bind. The listener field is checked when the click happens, so
            // setOnItemClickListener may be called after rows are bound.
            holder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(view, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }
}
