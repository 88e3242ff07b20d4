/*
 * Adapts post pictures into a grid of at most four square cells and loads each thumbnail through
 * the shared GlideImageLoader with center-crop and a placeholder. The cell size is the screen
 * width less three dp margins, divided by four. It is applied to each newly inflated cell's image
 * and container. The fourth cell also shows the total number of pictures, and PictureHolder caches
 * each cell's views.
 */
package com.obnolio.dayima.v2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;

import java.util.ArrayList;

public class PictureGridAdapter extends BaseAdapter {
    /**
     * Built once per adapter from the default options and passed to every load call.
     */
    final ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .centerCrop(true)
            .placeholder(R.drawable.comm_icon_pic_party)
            .build();

    private ArrayList<PictureItem> pictures;
    private int itemSize;

    public PictureGridAdapter(ArrayList<PictureItem> pictures) {
        this.pictures = pictures;
        // For example, on a 1080 px screen where the three dp terms come to 60, 72 and 72 px, each
        // cell is 876 / 4 = 219 px.
        itemSize = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(20) - MiscUtils
                .dpToPx(24) - MiscUtils.dpToPx(24)) / 4;
    }

    @Override
    public int getCount() {
        // Never more than four cells; the fourth also serves as the count cell.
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
            PictureHolder holder = new PictureHolder();
            holder.image = (RecyclingImageView) view.findViewById(R.id.pic_area_img);
            holder.countText = (TextView) view
                    .findViewById(R.id.topic_pic_area_txt_click);
            holder.container = (RelativeLayout) view
                    .findViewById(R.id.relate_root);
            RelativeLayout.LayoutParams relativeLoyoutparams = new RelativeLayout.LayoutParams(itemSize, itemSize);
            holder.image.setLayoutParams(relativeLoyoutparams);

            AbsListView.LayoutParams Loyoutparams = new AbsListView.LayoutParams(itemSize, itemSize);
            holder.container.setLayoutParams(Loyoutparams);

            view.setTag(holder);
        }
        final PictureHolder holder = (PictureHolder) view.getTag();

        // Reached only when there are more than three pictures; it shows the fourth thumbnail plus
        // the total, such as 共5张 for five pictures.
        if (position == 3) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText("共" + pictures.size() + "张" + "  ");

            if (pictures.size() > 3) {
                // Requests a thumbnail sized to the cell; the remaining arguments go to
                // LinkBuilder unchanged.
                GlideImageLoader.load(holder.image,
                    LinkBuilder.buildSizedUrl(pictures.get(3).thumbnail, itemSize, itemSize, 80, 1, 1),
                    options, null);
            }
        } else {
            // Reset because a recycled cell may still show the count from position 3.
            holder.countText.setVisibility(View.GONE);

            GlideImageLoader.load(holder.image,
                    LinkBuilder.buildSizedUrl(pictures.get(position).thumbnail, itemSize, itemSize, 80, 1, 1),
                    options, null);
        }

        return view;
    }
}
