/*
 * Backs a three-column picture grid from a list of PictureItem. Each cell is a square whose side
 * is computed once in the constructor, its image is loaded by URL through GlideImageLoader with
 * one drawable for both placeholder and error, and the item's isChecked flag drives a check box.
 * Cells are recycled through a view holder kept in the cell's tag.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

public class AlbumImageAdapter extends BaseAdapter {

    private ArrayList<PictureItem> pictures;
    private int columnWidth = 0;
    private ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .placeholder(Integer.valueOf(R.drawable.forum_icon_dayima)).error(Integer.valueOf(R.drawable.forum_icon_dayima)).build();

    public AlbumImageAdapter(ArrayList<PictureItem> pictures) {
        this.pictures = pictures;
        // Screen width minus a 30dp margin, split into three: on a 1080px screen where 30dp is
        // 90px, (1080 - 90) / 3 = 330px per side, and integer division drops any remainder.
        columnWidth = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(30.0F)) / 3;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new cells get a holder and square layout params; recycled cells already carry both.
        if (convertView == null) {
            convertView = MiscUtils.inflateView(R.layout.baby_album_img_detail_pic_list_item);
            ImageViewHolder holder = new ImageViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.pic_area_img);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.relate_root);
            holder.maskView = convertView.findViewById(R.id.img_mask);
            holder.selectBox = (CheckedTextView) convertView.findViewById(R.id.setting_switch);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(columnWidth, columnWidth);
            holder.imageView.setLayoutParams(params);
            // The root needs AbsListView.LayoutParams because it is placed directly in a
            // list-based grid, while the image inside the RelativeLayout takes RelativeLayout
            // params.
            AbsListView.LayoutParams parentParams = new AbsListView.LayoutParams(columnWidth, columnWidth);
            holder.rootLayout.setLayoutParams(parentParams);
            convertView.setTag(holder);
        }
        ImageViewHolder holder = (ImageViewHolder) convertView.getTag();
        String imageUrl = pictures.get(position).originalPic;
        // Loaded on every bind, recycled or not, so a reused cell shows the image for its new
        // position.
        GlideImageLoader.load(ApplicationManager.getContext(), holder.imageView, imageUrl, options, null);
        holder.selectBox.setChecked(pictures.get(position).isChecked);
        // items with id 10012 show neither the check box nor the mask
        if (pictures.get(position).id == 10012) {
            holder.selectBox.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
        } else {
            // This branch is needed for recycled cells that a 10012 item hid earlier; without it
            // they would stay hidden.
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the four child views, which are looked up once per inflated cell instead of on every
     * bind.
     */
    private class ImageViewHolder {
        ImageView imageView;
        RelativeLayout rootLayout;
        View maskView;
        CheckedTextView selectBox;
    }
}
