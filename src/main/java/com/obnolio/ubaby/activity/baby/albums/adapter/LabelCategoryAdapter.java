/*
 * Backs a grid of theme labels with two row styles, chosen by the item's position field. Items
 * marked 2000 (the tags built in ImageViewPagerAdapter) get a fixed, selected and disabled look.
 * Every other item gets a remote icon, and a selected mark when canClick is false.
 * ImageViewPagerAdapter reads the list field directly to find the tapped item.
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

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;

import java.util.List;

public class LabelCategoryAdapter extends BaseAdapter {
    Context context;
    /**
     * Package-private so other adapters here can read the item at a clicked grid position.
     */
    List<ThemeLabelItem> list;

    public LabelCategoryAdapter(List<ThemeLabelItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid rather than failing on size().
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ThemeLabelItem themeLabelItem = list.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout and which holder fields exist depend on the item type at inflate time.
            // Only marker rows fill rootView and contentIcon; only the other rows fill iconIV and
            // selectedIcon.
            if (themeLabelItem.position == 2000) {
                convertView = LayoutInflater.from(context).inflate(R.layout.album_label_categray_item2, null);
                viewHolder.contentIcon = (TextView) convertView.findViewById(R.id.contentIcon);
                viewHolder.rootView = (LinearLayout) convertView.findViewById(R.id.root);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.album_label_categray_item3, null);
                viewHolder.iconIV = (ImageView) convertView.findViewById(R.id.contentIconIV);
                viewHolder.selectedIcon = convertView.findViewById(R.id.irl_toolnew);
            }
            viewHolder.tv = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv.setText(themeLabelItem.title);
        // Marker rows are always shown selected and disabled, whatever the item's other fields
        // say.
        if (themeLabelItem.position == 2000) {
            viewHolder.tv.setSelected(true);
            viewHolder.tv.setEnabled(false);
            viewHolder.rootView.setSelected(true);
            viewHolder.rootView.setEnabled(false);
            viewHolder.contentIcon.setSelected(true);
            viewHolder.contentIcon.setEnabled(false);
        } else {


            // When canClick is false the text is disabled and the selected mark is shown; when it
            // is true the mark is hidden.
            viewHolder.tv.setEnabled(themeLabelItem.canClick);
            viewHolder.selectedIcon.setVisibility(themeLabelItem.canClick ? View.GONE : View.VISIBLE);
            GlideLoadConfig defConfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setPlaceHolderResId(R.drawable.babyalbum_label_default_icon).setErrorResId(R.drawable.babyalbum_label_default_icon).build();
            // Loads through the application context; a missing or failing icon path shows the
            // default label icon.
            GlideUtils.loadStringRes(ApplicationManager.getContext(), viewHolder.iconIV, themeLabelItem.iconPath, defConfig, null);

        }

        return convertView;
    }

    class ViewHolder {
        TextView tv;
        TextView contentIcon;
        ImageView iconIV;
        LinearLayout rootView;


        View selectedIcon;
    }


}
