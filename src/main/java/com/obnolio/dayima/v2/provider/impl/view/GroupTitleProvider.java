/*
 * Builds the header row of a group list from a DividBean. Beans with type 9 get a second layout
 * with extra divider lines and an arrow, colored from the forum skin. Other beans get a plain
 * layout whose text is the bean's title.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.DividBean;

public class GroupTitleProvider implements ItemProvider {

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        TitleViewHolder holder = null;
        // Anything other than a DividBean is returned as given, possibly null, with nothing bound.
        if (data == null || !(data instanceof DividBean)) {
            return convertView;
        }
        DividBean bean = (DividBean) data;
        // The layout is chosen when a row is inflated. A recycled row built with the other
        // layout is inflated again, so its holder matches the bean type.
        if (convertView == null || ((TitleViewHolder) convertView.getTag()).grouped != (bean.type == 9)) {
            if (bean.type == 9) {
                convertView = inflater.inflate(R.layout.item_group_title2, null);
                holder = new TitleViewHolder();
                // Only the type-9 holder sets this flag, and the reuse check above compares it
                // with the bean's type.
                holder.grouped = true;
                holder.title = (TextView) convertView.findViewById(R.id.selectedGroupTitle);
                holder.topLine2 = convertView.findViewById(R.id.top_line2);
                holder.topLine3 = convertView.findViewById(R.id.top_line3);
                holder.arrow = (ImageView) convertView.findViewById(R.id.topic_arrow);
                holder.selectedGroup = convertView.findViewById(R.id.selectedGroup);
                convertView.setTag(holder);
            } else {
                convertView = inflater.inflate(R.layout.item_group_title, null);
                holder = new TitleViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }
        }
        holder = (TitleViewHolder) convertView.getTag();
        // A type-9 row's text is never set here; it only receives skin colors. Other rows keep
        // their previous text when the title is null or empty.
        if (bean.type == 9) {
            applySkin(holder);
        } else {
            String title = bean.getTitle();
            if (title != null && !"".equals(title)) {
                holder.title.setText(title);
            }
        }
        return convertView;
    }

    private void applySkin(TitleViewHolder holder) {
        // Each view takes its color from a named entry of the forum skin: the panel uses the
        // contents color, both lines the divider color, and the title the topic title color.
        SkinResolver.applyBackgroundColor(holder.selectedGroup, SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
        SkinResolver.applyBackgroundColor(holder.topLine2, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyBackgroundColor(holder.topLine3, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
        SkinResolver.applyTextColor(holder.title, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_title");
    }


    class TitleViewHolder {
        TextView title;
        View topLine2, topLine3;
        View selectedGroup;
        ImageView arrow;
        boolean grouped;
    }

}
