/*
 * Configures how a grid of PictureItem images behaves. It holds the item list and supplies
 * placeholder image views for the cells. On a cell click it can open DisplayImageActivity with the
 * whole list and the clicked position, and the constructor flag decides whether clicks do this.
 */
package com.obnolio.dayima.v2.adapter.topic;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;
import java.util.List;

/**
 *  图片容器的适配器 该类提供给使用者设置的配置
 */

public class PictureGridViewAdapter {


    protected List<PictureItem> imageInfos;
    /**
     * Only when true does onImageItemClick launch the preview; the two-argument constructor leaves
     * it false.
     */
    protected boolean isShowBigImg = false;
    protected Context context;

    public PictureGridViewAdapter(Context context,ArrayList<PictureItem> imageInfo){
        this.context = context;
        imageInfos = imageInfo;
    }
    public PictureGridViewAdapter(Context context,ArrayList<PictureItem> imageInfo,boolean show){
        this.context = context;
        imageInfos = imageInfo;
        isShowBigImg = show;
    }

    /**
     * The items are copied into a fresh ArrayList because the Intent extra takes an ArrayList
     * rather than a List; index is passed on unchanged as image_list_index.
     */
    protected void onImageItemClick(Context context, PicListGridView nineGridView, int index, List<PictureItem> imageInfo) {
        if (isShowBigImg && imageInfo != null) {
            Intent mintent = new Intent(context, DisplayImageActivity.class);
            ArrayList<PictureItem> pictureItems=new ArrayList<>();
            for (PictureItem item:imageInfo){
                pictureItems.add(item);
            }
            mintent.putExtra("image_url_array", pictureItems);
            mintent.putExtra("image_list_index", index);
            Misc.startActivity(mintent);//启动图片预览Activity
        }
    }

    /**
     * 返回一个ImageView，用于显示图片
     * @return
     */
    protected ImageView generateImageView(Context context) {
        // Each call builds a new center-cropped cell view showing forum_icon_dayima as its
        // starting image.
        PictureGridViewWrapper imageView = new PictureGridViewWrapper(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView.setImageResource(R.drawable.forum_icon_dayima);
        return imageView;
    }

    public List<PictureItem> getImageInfo(){
        return imageInfos;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes made through that list
     * are seen by getImageInfo and by clicks.
     */
    public void setImageInfoList(ArrayList<PictureItem> imageInfo) {
        this.imageInfos = imageInfo;
    }
}
