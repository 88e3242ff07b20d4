/*
 * Fills a grid with an album entry's tag labels. It shows each tag's title and enables the row's
 * root layout only when the tag is checked, so the layout can style checked tags differently.
 */
package com.obnolio.ubaby.activity.baby.albums.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

public class ImgTagItemAdapter extends BaseAdapter {
    /**
     * Held by reference; the list passed in must not be null, as getCount reads its size directly.
     */
    private ArrayList<ThemeLabelItem> pics;

    public ImgTagItemAdapter(ArrayList<ThemeLabelItem> pics) {
        this.pics = pics;
    }

    /**
     * Caches the looked-up child views on each recycled row, so findViewById runs once per
     * inflated row.
     */
    private class TopicPicHolder {
        TextView content;
        View contentIcon;
        LinearLayout rootView;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicPicHolder holder;
        // A new row is inflated only when none is recycled; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = Misc.inflate(R.layout.album_label_img_tag_item);
            holder = new TopicPicHolder();
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.root);
            holder.contentIcon = convertView.findViewById(R.id.contentIcon);
            convertView.setTag(holder);
        } else {
            holder = (TopicPicHolder) convertView.getTag();
        }

        ThemeLabelItem themeLabelItem = pics.get(position);

        holder.content.setText(themeLabelItem.title);
        // Set on every bind because recycled rows keep the state of whatever tag they showed last.
        holder.rootView.setEnabled(themeLabelItem.isChecked);

        return convertView;
    }


}
