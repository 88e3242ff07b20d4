/*
 * Adapts a list of AlbumLabel to grid cells showing each label's name, and recycles cells through
 * a holder kept in the view tag. A label's selected flag is shown by enabling or disabling the
 * cell's root layout, not by its selected state.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

public class AlbumLabelAdapter extends BaseAdapter {

    private ArrayList<AlbumLabel> labels;

    public AlbumLabelAdapter(ArrayList<AlbumLabel> labels) {
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.size();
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
        // Inflation and view lookups happen only for new cells; recycled cells reuse the holder
        // from their tag.
        if (convertView == null) {
            convertView = MiscUtils.inflateView(R.layout.album_label_img_tag_item);
            LabelViewHolder holder = new LabelViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.content);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root);
            holder.icon = convertView.findViewById(R.id.contentIcon);
            convertView.setTag(holder);
        }
        LabelViewHolder holder = (LabelViewHolder) convertView.getTag();
        AlbumLabel label = labels.get(position);
        holder.text.setText(label.name);
        // Set on every bind so a recycled cell takes the current label's state rather than the
        // last one's.
        holder.rootLayout.setEnabled(label.selected);
        return convertView;
    }

    private class LabelViewHolder {
        TextView text;
        LinearLayout rootLayout;
        View icon;
    }
}
