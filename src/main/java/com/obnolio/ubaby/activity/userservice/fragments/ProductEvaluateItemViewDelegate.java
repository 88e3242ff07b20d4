/*
 * Binds rows of state type 13 to an evaluation layout from a ProductEvaluateBean. A rating of
 * exactly -1 shows a no-evaluation placeholder and hides the content block; any other rating fills
 * time, text, nickname, stars, a circular avatar and, when there are pictures, a picture grid. The
 * avatar config and the single-image width are built once per delegate instance and reused for
 * every row it binds.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.adapter.topic.PicListGridView;
import com.obnolio.dayima.v2.adapter.topic.PictureAdapter;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.beans.ProductEvaluateBean;

public class ProductEvaluateItemViewDelegate implements IRecycleItemView<IBaseBean>{
    /**
     * Half the screen width, computed when the delegate is constructed; a 1080 px wide screen
     * gives 540, which the grid receives as the size for a lone picture.
     */
    private  int signleImgWidth = Misc.getScreenWidth() /2;

    /**
     * Copies the default Glide config, adds circle cropping and the avatar placeholder, and is
     * shared by all rows this delegate binds.
     */
    final GlideLoadConfig iconConfig = GlideLoadConfig
            .parseBuilder(GlideUtils.defConfig).setCropCircle(true)
            .setPlaceHolderResId(R.drawable.im_user_avatar_icon)
            .build();
    @Override
    public int getItemViewLayoutId() {
        return R.layout.member_mall_product_evaluate_item_layout;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return  item.getStateType() == 13;
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }

    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {

        holder.itemView.setTag(position);
        ProductEvaluateBean item = (ProductEvaluateBean)iBaseBean;

        // -1.0f marks a missing evaluation; the comparison is exact, so any other value, including
        // 0, takes the content branch.
        if (item.rating==-1.0f){
            holder.getView(R.id.rl_noevaluate).setVisibility(View.VISIBLE);
            holder.getView(R.id.contentlV).setVisibility(View.GONE);
        }else {

            holder.getView(R.id.contentlV).setVisibility(View.VISIBLE);
            holder.getView(R.id.rl_noevaluate).setVisibility(View.GONE);

            PicListGridView mPicListGridView  = (PicListGridView) holder.getView(R.id.nineGrid);
            //展示图片并调整单张图片大小。
            if (item.pictures.size()==0){
                mPicListGridView .setVisibility(View.GONE);
            }else {

                mPicListGridView .setVisibility(View.VISIBLE);
                mPicListGridView .setMaxSize(8);
                mPicListGridView .setSingleImageSize(signleImgWidth);
                mPicListGridView .setAdapter(new PictureAdapter(mPicListGridView.getContext(), item.pictures, true));
            }
            ((TextView) holder.getView(R.id.evaluate_time_txt)).setText(item.publishTime);
            ((TextView) holder.getView(R.id.evaluate_content_txt)).setText(item.content);
            ((TextView) holder.getView(R.id.user_nickname_txt)).setText(item.nickName);
            ((RatingBar) holder.getView(R.id.rating)).setRating(item.rating);
            GlideUtils.loadStringRes(((ImageView) holder.getView(R.id.user_icon_iv)), item.headIcon,iconConfig,null);
            }

    }

}
