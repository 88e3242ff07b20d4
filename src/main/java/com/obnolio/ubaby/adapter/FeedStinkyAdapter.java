/*
 * Binds a list of selectable items to rows in one of two layouts chosen once at construction:
 * viewType 1 shows each item's label, viewType 2 shows a color icon above the label. Each item's
 * selected flag sets the views' selected state and, in the color layout, also the icon size. Rows
 * are reused through a holder kept in the view tag, which works because one adapter instance only
 * builds one layout.
 */
package com.obnolio.ubaby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.FeedStinkyActivity;
import com.obnolio.ubaby.utils.imageutil.ImageUtils;

import java.util.List;

public class FeedStinkyAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so the caller can change the items' selected flags and rows
     * read them again on the next bind.
     */
    List<FeedStinkyActivity.ShapeItem> items;
    Context        context;
    /**
     * Only the values 1 and 2 are handled in getView.
     */
    int            viewType;

    public FeedStinkyAdapter(List<FeedStinkyActivity.ShapeItem> items, Context context, int viewType) {
        this.items = items;
        this.context = context;
        this.viewType = viewType;
    }

    @Override
    public int getCount() {
        return items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FeedStinkyViewHolder holder = null;
        if (viewType == 1) {
            if (convertView == null) {
                holder = new FeedStinkyViewHolder();
                // A recycled view always carries the holder set here, because this adapter
                // inflates only one layout.
                convertView = LayoutInflater.from(context).inflate(R.layout.feedstinky_shape_item, null);
                holder.text = (TextView) convertView.findViewById(R.id.item);
                convertView.setTag(holder);
            } else {
                holder = (FeedStinkyViewHolder) convertView.getTag();
            }
            holder.text.setText(items.get(position).label);
            holder.text.setSelected(items.get(position).selected);

        } else if (viewType == 2) {
            if (convertView == null) {
                holder = new FeedStinkyViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.feedstinky_color_item, null);
                holder.topText = (TextView) convertView.findViewById(R.id.item_top);
                holder.bottomText = (TextView) convertView.findViewById(R.id.item_bottom);
                convertView.setTag(holder);
            } else {
                holder = (FeedStinkyViewHolder) convertView.getTag();
            }
            // A selected swatch is 33dp square and an unselected one 15dp; new layout params are
            // set on every bind because a recycled row may still hold the other size.
            if (items.get(position).selected) {
                holder.topText.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtils.dpToPx(33.0F), MiscUtils.dpToPx(33.0F)));
            } else {
                holder.topText.setLayoutParams(new RelativeLayout.LayoutParams(MiscUtils.dpToPx(15.0F), MiscUtils.dpToPx(15.0F)));
            }
            ImageUtils.setViewDrawable(holder.topText, context.getResources().getDrawable(items.get(position).colorIcon));
            holder.bottomText.setText(items.get(position).label);
            holder.bottomText.setSelected(items.get(position).selected);

        }
        return convertView;
    }

    /**
     * Holds one row's views: text is filled in the label layout, topText and bottomText in the
     * color layout.
     */
    class FeedStinkyViewHolder {
        private TextView text;
        private TextView topText;
        private TextView bottomText;
    }
}
