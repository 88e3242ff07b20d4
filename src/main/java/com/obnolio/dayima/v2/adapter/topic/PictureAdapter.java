/*
 * Holds the picture list for a PicListGridView, creates its child image views, and opens a
 * full-screen preview activity when a child is clicked and preview is enabled.
 */
package com.obnolio.dayima.v2.adapter.topic;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.forum.DisplayImageActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter {

    protected Context context;
    protected List<PictureItem> pictures;
    /**
     * False with the two-argument constructor, so clicks then only trigger performClick on the
     * grid.
     */
    protected boolean previewEnabled = false;

    public PictureAdapter(Context context, ArrayList<PictureItem> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    public PictureAdapter(Context context, ArrayList<PictureItem> pictures, boolean previewEnabled) {
        this.context = context;
        this.pictures = pictures;
        this.previewEnabled = previewEnabled;
    }

    /**
     * 开启预览
     * @param context
     * @param gridView
     * @param index
     * @param datas
     */
    protected void openPreview(Context context, PicListGridView gridView, int index, List<PictureItem> datas) {
        // When preview is disabled or the list is null, nothing is opened.
        if (!previewEnabled || datas == null) {
            return;
        }
        Intent intent = new Intent(context, DisplayImageActivity.class);
        // The list is copied into an ArrayList, a type putExtra accepts as a Serializable extra,
        // which the declared List type does not guarantee.
        ArrayList<PictureItem> items = new ArrayList<>();
        for (PictureItem item : datas) {
            items.add(item);
        }
        intent.putExtra("image_url_array", items);
        intent.putExtra("image_list_index", index);
        MiscUtils.startNewTask(intent);
    }

    protected ImageView createImageView(Context context) {
        // Returns a PictureGridViewWrapper so the grid's instanceof check can set the extra-count
        // badge; the placeholder shows until the real image loads.
        PictureGridViewWrapper imageView = new PictureGridViewWrapper(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.forum_icon_dayima);
        return imageView;
    }

    public List<PictureItem> getPictures() {
        return pictures;
    }
}
