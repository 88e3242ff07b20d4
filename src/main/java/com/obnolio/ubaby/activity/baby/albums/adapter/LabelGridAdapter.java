/*
 * Renders AlbumLabel items in a grid with two cell layouts chosen by viewType. A value of 2000
 * gives a fixed tag cell that is selected and disabled. Any other value gives an icon cell whose
 * icon is loaded from iconUrl; its text is enabled and its new marker hidden when the label is
 * checked. Cells are recycled through a GridViewHolder kept in the view tag.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;

import java.util.List;

public class LabelGridAdapter extends BaseAdapter {

    List<AlbumLabel> labels;
    Context context;

    public LabelGridAdapter(List<AlbumLabel> labels, Context context) {
        this.labels = labels;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid, so getItem and getView, which are only asked for
        // positions below the count, never touch it.
        return labels != null ? labels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumLabel label = labels.get(position);
        GridViewHolder holder = null;
        if (convertView == null) {
            holder = new GridViewHolder();
            // The layout comes from the label at the position being inflated. Holder fields for
            // the other layout stay null, so binding relies on a recycled view having been
            // inflated for the same viewType.
            if (label.viewType == 2000) {
                // Inflated with no parent, so the root element's layout width and height
                // attributes are not applied and the grid supplies its own params.
                convertView = LayoutInflater.from(context).inflate(R.layout.album_label_categray_item2, null);
                holder.countText = (TextView) convertView.findViewById(R.id.contentIcon);
                holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.album_label_categray_item3, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.contentIconIV);
                holder.newTag = convertView.findViewById(R.id.irl_toolnew);
            }
            holder.text = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        holder.text.setText(label.name);
        // viewType 2000 labels are display-only: text, root and count views are all selected and
        // disabled, whatever label.checked holds.
        if (label.viewType == 2000) {
            holder.text.setSelected(true);
            holder.text.setEnabled(false);
            holder.rootLayout.setSelected(true);
            holder.rootLayout.setEnabled(false);
            holder.countText.setSelected(true);
            holder.countText.setEnabled(false);
        } else {
            // A checked label gets enabled text and no new marker; an unchecked one gets disabled
            // text and shows the marker.
            holder.text.setEnabled(label.checked);
            holder.newTag.setVisibility(label.checked ? View.GONE : View.VISIBLE);
            // Options are rebuilt on every bind of an icon cell, and the default icon covers both
            // loading and failure.
            ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .placeholder(Integer.valueOf(R.drawable.babyalbum_label_default_icon))
                    .error(Integer.valueOf(R.drawable.babyalbum_label_default_icon)).build();
            GlideImageLoader.load(ApplicationManager.getContext(), holder.iconView, label.iconUrl, options, null);
        }
        return convertView;
    }

    class GridViewHolder {
        TextView text;
        TextView countText;
        ImageView iconView;
        LinearLayout rootLayout;
        View newTag;
    }
}
