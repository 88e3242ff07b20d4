/*
 * Binds review rows in a recycler list through the ItemDelegate contract: isForViewType claims
 * items whose state type is 13, and convert fills the review layout for them. Each claimed item is
 * cast to EvaluateModel, so an item of another class with state type 13 fails in bindEvaluate. A
 * rating of -1 switches the row to a no-review placeholder. Otherwise the row shows the time,
 * text, nickname, rating, a round avatar and an optional picture grid.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.adapter.topic.PicListGridView;
import com.obnolio.dayima.v2.adapter.topic.PictureAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.model.EvaluateModel;

public class EvaluateDelegate implements ItemDelegate {

    /**
     * Half the screen width, read once when the delegate is created, used as the size of a lone
     * picture in the grid.
     */
    private int imageSize = MiscUtils.getScreenWidth() / 2;
    /**
     * Built once and reused for every avatar: circle-cropped, with the default user icon as
     * placeholder.
     */
    final ImageRequestOptions avatarOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(R.drawable.im_user_avatar_icon).build();

    @Override
    public void convert(RecyclerViewHolder holder, Object item, final int pos) {
        ViewStateProvider data = (ViewStateProvider) item;
        bindEvaluate(holder, data, pos);
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        ViewStateProvider data = (ViewStateProvider) item;
        return isEvaluateItem(data, position);
    }

    /**
     * No per-holder setup; all binding happens in convert.
     */
    @Override
    public void onCreateView(RecyclerViewHolder viewHolder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.member_mall_product_evaluate_item_layout;
    }

    public boolean isEvaluateItem(ViewStateProvider item, int pos) {
        return item.getStateType() == 13;
    }

    public void bindEvaluate(RecyclerViewHolder holder, ViewStateProvider item, int pos) {
        // Stores the row position as the item view's tag.
        holder.itemView.setTag(pos);
        EvaluateModel model = (EvaluateModel) item;
        // A rating of -1 shows the placeholder block and hides the content block; both
        // visibilities are set on every bind because holders are recycled.
        if(model.rating == -1f) {
            holder.getView(R.id.rl_noevaluate).setVisibility(View.VISIBLE);
            holder.getView(R.id.contentlV).setVisibility(View.GONE);
        }else{
            holder.getView(R.id.contentlV).setVisibility(View.VISIBLE);
            holder.getView(R.id.rl_noevaluate).setVisibility(View.GONE);
            PicListGridView nineGridPicturesGrid = (PicListGridView) holder.getView(R.id.nineGrid);
            // pictures must not be null; EvaluateModel's constructor starts it empty. An empty
            // list hides the grid.
            if (model.pictures.size() == 0) {
                nineGridPicturesGrid.setVisibility(View.GONE);
            }else {
                nineGridPicturesGrid.setVisibility(View.VISIBLE);
                // Grid shows at most 8 pictures, and a new PictureAdapter is created on every
                // bind.
                nineGridPicturesGrid.setMaxSize(8);
                nineGridPicturesGrid.setSingleImageSize(this.imageSize);
                PictureAdapter pictureAdapter = new PictureAdapter(nineGridPicturesGrid.getContext(), model.pictures, true);
                nineGridPicturesGrid.setAdapter(pictureAdapter);
            }

            TextView time = (TextView) holder.getView(R.id.evaluate_time_txt);
            TextView contentTxt = (TextView) holder.getView(R.id.evaluate_content_txt);
            TextView nickNameText = (TextView) holder.getView(R.id.user_nickname_txt);
            RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
            ImageView avatarImg = (ImageView) holder.getView(R.id.user_icon_iv);
            time.setText(model.time);
            contentTxt.setText(model.content);
            nickNameText.setText(model.nickname);
            ratingBar.setRating(model.rating);
            GlideImageLoader.load(avatarImg, model.avatarUrl, avatarOptions, null);
        }
    }
}
