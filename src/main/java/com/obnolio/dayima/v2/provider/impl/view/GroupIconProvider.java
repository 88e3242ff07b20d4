/*
 * Builds the list row that shows a single tappable entry for all groups. The row is inflated once
 * and its inner layout is sized in code. Its label comes from a DividBean title. A tap logs a
 * tracking event and opens SeeAllGroupActivity. The row's holder is kept as the view's tag, so
 * recycled rows skip inflation and view lookups.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.forum.SeeAllGroupActivity;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

public class GroupIconProvider implements ItemProvider {

    /**
     * Computed once, when the provider is built, as screen width minus 40 dp. If dpToPx(40) gives
     * 120 on a 1080-pixel screen, this is 960, and the entry gets 960 / 3 = 320 pixels.
     */
    int itemWidth = MiscUtils.getScreenWidth() - MiscUtils.dpToPx(40.0F);

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        IconViewHolder holder = null;
        if (convertView == null) {
            holder = new IconViewHolder();
            // With a null parent, the root's XML layout params are not applied; the inner layout's
            // width, height and left margin come from the params set below.
            convertView = inflater.inflate(R.layout.group_item_icon_view, null);
            holder.allTypeLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_all_type);
            holder.allTypeText = (TextView) convertView.findViewById(R.id.all_type);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = MiscUtils.dpToPx(10.0F);
            params.height = MiscUtils.dpToPx(40.0F);
            params.width = itemWidth / 3;
            holder.allTypeLayout.setLayoutParams(params);
            convertView.setTag(holder);
        }
        holder = (IconViewHolder) convertView.getTag();

        // A null data leaves whatever label the recycled row already showed.
        if (data != null) {
            DividBean bean = (DividBean) data;
            holder.allTypeText.setText(bean.getTitle());
        }
        // Set on every bind, which replaces a recycled row's listener. The tracking key pairs the
        // current context's class name with the Topic_MyGroup_AllGroup event key.
        holder.allTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageTracker.getInstance().trackEvent(new String[]{ApplicationManager.getContext()
                        .getClass().getSimpleName(), PageTracker.TrackEvent.Topic_MyGroup_AllGroup.toKey()});
                Intent intent = new Intent(ApplicationManager.getContext(), SeeAllGroupActivity.class);
                intent.putExtra("interest_group_groupid", "4");
                MiscUtils.startNewTask(intent);

            }
        });

        return convertView;
    }

    class IconViewHolder {
        LinearLayout allTypeLayout;
        TextView allTypeText;
    }

}
