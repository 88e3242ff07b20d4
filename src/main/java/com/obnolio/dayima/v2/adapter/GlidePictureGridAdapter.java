/*
 * Adapts a list of post pictures into a grid of at most four square cells and loads each thumbnail
 * with Glide from a sized image URL. The cell size is worked out once per adapter from the screen
 * width. Each newly inflated cell gets that size on both its image and its root container. The
 * fourth cell also shows the total picture count as text, so a post with more pictures still fits
 * in one row.
 */
package com.obnolio.dayima.v2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;

import java.util.ArrayList;

/**
 * com.obnolio.dayima.v2.adapter
 * Glide 显示帖子图片，底部展示图片数量
 */
public class GlidePictureGridAdapter extends BaseAdapter {
    /**
     * Backing list, held by reference; getView indexes it directly, so it must hold at least
     * getCount() items.
     */
    private ArrayList<PictureItem> pictures;
    /**
     * Holds the width left after subtracting three dp margins, and the constructor then divides it
     * by four; for example, with a 1080 px screen and those terms at 64, 76 and 72 px, this starts
     * at 868 and ends at 217.
     */
    private int itemSize = (MiscUtils.getScreenWidth() - MiscUtils
            .dpToPx(Double.valueOf(21.33333333333334))
            - MiscUtils.dpToPx(Double.valueOf(25.333333334)) - MiscUtils
            .dpToPx(24));

    public GlidePictureGridAdapter(ArrayList<PictureItem> pictures) {
        this.pictures = pictures;
        itemSize /= 4;
    }

    @Override
    public int getCount() {
        // Caps the grid at four cells: seven pictures give 4, two pictures give 2.
        int count = pictures.size();
        if (count > 3) {
            count = 4;
        }
        return count;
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = MiscUtils.inflateView(R.layout.topic_pic_list_item);
            GlidePictureHolder holder = new GlidePictureHolder();
            holder.image = (RecyclingImageView) view.findViewById(R.id.pic_area_img);
            holder.countText = (TextView) view
                    .findViewById(R.id.topic_pic_area_txt_click);
            holder.container = (RelativeLayout) view
                    .findViewById(R.id.relate_root);
            // Sizing happens only when a cell is inflated; recycled cells keep these params.
            RelativeLayout.LayoutParams relativeLoyoutparams = new RelativeLayout.LayoutParams(itemSize, itemSize);
            holder.image.setLayoutParams(relativeLoyoutparams);

            AbsListView.LayoutParams Loyoutparams = new AbsListView.LayoutParams(itemSize, itemSize);
            holder.container.setLayoutParams(Loyoutparams);

            view.setTag(holder);
        }
        final GlidePictureHolder holder = (GlidePictureHolder) view.getTag();

        // Position 3 exists only when getCount returned 4, that is with more than three pictures;
        // with 7 pictures this cell shows the fourth thumbnail and the text 共7张.
        if (position == 3) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText("共" + pictures.size() + "张" + "  ");

            if (pictures.size() > 3) {
                String imageUrl = LinkBuilder.buildImageUrl(pictures.get(3).thumbnail, itemSize, itemSize, true);
                Glide.with(ApplicationManager.getContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.forum_icon_dayima)
                        .error(R.drawable.forum_icon_dayima)
                        .into(holder.image);
            }
        } else {
            // The count must be hidden here because a recycled cell may have come from position 3.
            holder.countText.setVisibility(View.GONE);

            String imageUrl = LinkBuilder.buildImageUrl(pictures.get(position).thumbnail, itemSize, itemSize, true);
            Glide.with(ApplicationManager.getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.forum_icon_dayima)
                    .error(R.drawable.forum_icon_dayima)
                    .into(holder.image);
        }

        return view;
    }

    /**
     * Caches the three views looked up when a cell is inflated, and is stored as that view's tag.
     */
    private class GlidePictureHolder {
        RecyclingImageView image;
        TextView countText;

        RelativeLayout container;
    }
}
