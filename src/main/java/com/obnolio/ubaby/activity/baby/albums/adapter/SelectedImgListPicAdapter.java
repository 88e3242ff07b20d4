/*
 * Shows a three-column grid of square picture thumbnails, each with a checkbox and a mask overlay.
 * The checkbox reflects the picture's isChecked flag. Pictures with id 10012 hide both the
 * checkbox and the mask. Each cell's size is fixed from the screen width when the adapter is
 * created.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

public class SelectedImgListPicAdapter extends BaseAdapter {
    private ArrayList<PictureItem> pics;
    /**
     * Splits the screen width, minus 30dp, into three equal cells. For example, a 1080px screen at
     * 3x density gives (1080 - 90) / 3 = 330px per cell.
     */
    private int imgWidth = (Misc.getScreenWidth() - Misc.dip2px(30)) / 3;

    /**
     * Built once and shared by every cell; the same icon is shown while loading and on error.
     */
    private GlideLoadConfig imgConfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
            .setPlaceHolderResId(R.drawable.forum_icon_dayima).setErrorResId(R.drawable.forum_icon_dayima).build();

    public SelectedImgListPicAdapter(ArrayList<PictureItem> list) {
        this.pics = list;
    }

    private class TopicPicHolder {
        ImageView pic;
        RelativeLayout relate_root;
        View img_mask;
        CheckedTextView checkedTextView;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object getItem(int p) {
        return pics.get(p);
    }

    @Override
    public long getItemId(int p) {
        return p;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicPicHolder holder;
        if (convertView == null) {
            convertView = Misc.inflate(R.layout.baby_album_img_detail_pic_list_item);
            holder = new TopicPicHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.pic_area_img);
            holder.relate_root = (RelativeLayout) convertView.findViewById(R.id.relate_root);
            holder.img_mask = convertView.findViewById(R.id.img_mask);
            holder.checkedTextView = (CheckedTextView) convertView.findViewById(R.id.setting_switch);
            // Square sizes are applied only when a cell is first inflated; recycled cells keep
            // them.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
            holder.pic.setLayoutParams(lp);
            AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(imgWidth, imgWidth);
            holder.relate_root.setLayoutParams(rlp);
            convertView.setTag(holder);
        } else {
            holder = (TopicPicHolder) convertView.getTag();
        }

        String picUrl = pics.get(position).originalPic;
        // Uses the application context, so loads are not tied to the lifecycle of the screen
        // hosting the grid.
        GlideUtils.loadStringRes(ApplicationManager.getContext(), holder.pic, picUrl, imgConfig, null);


        // Set on every bind because a recycled cell keeps the checked state of the picture it
        // showed before.
        holder.checkedTextView.setChecked(pics.get(position).isChecked);

        // Both branches set visibility explicitly, so a recycled cell never keeps the hidden or
        // shown state of a previous picture.
        if (pics.get(position).id == 10012) {
            holder.checkedTextView.setVisibility(View.GONE);
            holder.img_mask.setVisibility(View.GONE);
        } else {
            holder.checkedTextView.setVisibility(View.VISIBLE);
            holder.img_mask.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
