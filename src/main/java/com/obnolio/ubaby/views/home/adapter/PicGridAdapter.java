/*
 * Feeds a grid of square picture cells for an article card, showing at most four pictures. The
 * cell side is fixed once in the constructor from the screen width. Each new cell gets its sizes
 * when it is created. Recycled cells reuse that sizing through the ViewHolder stored as the view
 * tag. The fourth cell also shows the total picture count over the fourth thumbnail.
 */
package com.obnolio.ubaby.views.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

public class PicGridAdapter extends BaseAdapter {
    /**
     * 图片集合
     */
    private ArrayList<PictureItem> pictures;
    /**
     * Side of one square cell in pixels. It is the screen width minus 40dp, split into three
     * columns.
     */
    private int cellSize;

    public PicGridAdapter(ArrayList<PictureItem> pictures) {
        super();
        // Example: a 1080 px screen at density 3 gives (1080 - 120) / 3 = 320.
        this.cellSize = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(40.0F)) / 3;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        // 最多显示4格
        int pictureSizes = pictures.size();
        // Example: 7 pictures give 4 cells, 2 give 2, and an empty list gives 0.
        return pictureSizes > 3 ? 4 : pictureSizes;
    }

    @Override
    public Object getItem(int i) {
        return pictures.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Sizes are set only on freshly inflated views. Recycled views keep the sizes from their
        // first use.
        if (null == convertView) {
            convertView = MiscUtils.inflateView(R.layout.topic_pic_list_item);
            ViewHolder holder = new ViewHolder();
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
            holder.countText = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.relate_root);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cellSize, cellSize);
            holder.image.setLayoutParams(params);

            // Integer math: with a cellSize of 320, the height is 320 * 400 / 608 = 210. This root
            // is therefore shorter than the square image inside it.
            AbsListView.LayoutParams rootParams = new AbsListView.LayoutParams(cellSize, cellSize * 400 / 608);
            holder.rootLayout.setLayoutParams(rootParams);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // getCount only returns 4 when there are more than three pictures, so position 3 is
        // reached only in that case.
        if (position == 3) {
            // 第4格显示图片总数
            holder.countText.setVisibility(View.VISIBLE);
            // With 7 pictures this shows "共7张" followed by two spaces.
            holder.countText.setText("共" + pictures.size() + "张" + "  ");
            if (pictures.size() > 3) {
                String url = LinkBuilder.buildImageUrl(pictures.get(3).thumbnail, cellSize, cellSize, true);
                Glide.with(ApplicationManager.getContext()).load(url).placeholder(R.drawable.forum_icon_dayima)
                        .error(R.drawable.forum_icon_dayima).into(holder.image);
            }
        } else {
            // Hidden explicitly because a recycled view may have been position 3 before.
            holder.countText.setVisibility(View.GONE);
            String url = LinkBuilder.buildImageUrl(pictures.get(position).thumbnail, cellSize, cellSize, true);
            Glide.with(ApplicationManager.getContext()).load(url).placeholder(R.drawable.forum_icon_dayima)
                    .error(R.drawable.forum_icon_dayima).into(holder.image);
        }
        return convertView;
    }

    private class ViewHolder {
        RecyclingImageView image;
        TextView countText;
        RelativeLayout rootLayout;
    }
}
