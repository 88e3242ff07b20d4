/*
 * Renders a header row in one of three forms, chosen by which text the item carries. A non-empty
 * title shows the title and first icon, hides the second icon and bottom line, and shows the top
 * line only for unchecked items. With no title but a subtitle, it shows the icon and subtitle and
 * clears the title. With neither, it hides the first icon and shows the second icon and bottom
 * line instead.
 */
package com.obnolio.ubaby.detail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.UserCenterItem;

/**
 * 标题项
 */
public class TitleItemRenderer implements ItemProvider{

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public View getView(View view, LayoutInflater inflater, int position, Object data) {
        if (view == null) {
            // Inflated with a null parent, so layout params from a parent are not applied to the
            // root; the holder is cached in the tag for reuse.
            view = inflater.inflate(R.layout.item_fetal_detail_title, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleText = view.findViewById(R.id.item_h_title);
            viewHolder.icon = view.findViewById(R.id.item_h_icon);
            viewHolder.subTitleText = view.findViewById(R.id.subTitle);
            viewHolder.topLine = view.findViewById(R.id.hiddenTopLine);
            viewHolder.bottomLine = view.findViewById(R.id.hiddenBottomLine);
            viewHolder.secondIcon = view.findViewById(R.id.item_h_icon2);
            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // When data is null nothing is rebound, and a recycled view keeps whatever it showed
        // before.
        if (data != null) {
            UserCenterItem item = (UserCenterItem) data;
            if (!TextUtils.isEmpty(item.getTitle())) {
                viewHolder.secondIcon.setVisibility(View.INVISIBLE);
                viewHolder.bottomLine.setVisibility(View.GONE);
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.titleText.setText(item.getTitle());
                // `INVISIBLE` rather than `GONE` keeps the line's space, so checked and unchecked
                // titles keep the same height.
                if (!item.isChecked()) {
                    viewHolder.topLine.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.topLine.setVisibility(View.INVISIBLE);
                }
            } else {
                // The subtitle form shows the icon and blanks the title text so a recycled title
                // does not linger next to the subtitle.
                if (!TextUtils.isEmpty(item.getSubTitle())) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.titleText.setText("");
                    viewHolder.subTitleText.setText(item.getSubTitle());
                } else {
                    // With neither title nor subtitle, the first icon is removed from layout and
                    // the second icon and bottom line take its place.
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.secondIcon.setVisibility(View.VISIBLE);
                    viewHolder.titleText.setText("");
                    viewHolder.bottomLine.setVisibility(View.VISIBLE);
                    viewHolder.topLine.setVisibility(View.INVISIBLE);
                }
            }
        }
        return view;
    }

    class ViewHolder {
        /**
         * title
         */
        TextView titleText;
        /**
         * 图标
         */
        ImageView icon;
        /**
         * 副标题
         */
        TextView subTitleText;

        // 如果有顶部线的话
        View topLine;
        View bottomLine;
        View secondIcon;
    }
}
