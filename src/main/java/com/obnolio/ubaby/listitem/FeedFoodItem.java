/*
 * Binds one food row and reports view type 4. The item_feed_food_content layout is inflated once
 * and its views are kept in a holder on the tag. Each call sets the title from a FeedDishModel and
 * shows the top shadow only when the model's position field is 0.
 */
package com.obnolio.ubaby.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedDishModel;

public class FeedFoodItem implements ItemProvider {

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_feed_food_content, null);

            FeedFoodHolder vh = new FeedFoodHolder();
            vh.title = (TextView) convertView.findViewById(R.id.item_h_title);
            vh.subtitle = (TextView) convertView.findViewById(R.id.item_h_subtitle);
            vh.bottomLine = (LinearLayout) convertView.findViewById(R.id.bottomline);
            vh.topShadow = convertView.findViewById(R.id.topShadow);
            convertView.setTag(vh);
        }
        // A recycled view already carries the holder set in the inflate branch.
        FeedFoodHolder vh = (FeedFoodHolder) convertView.getTag();
        if (null != data) {
            FeedDishModel model = (FeedDishModel) data;
            vh.title.setText(model.foodName);
            // Decides by the model's own position field, not the adapter's position argument.
            // Setting GONE otherwise hides a shadow left on a recycled row.
            if (model.position == 0) {
                vh.topShadow.setVisibility(View.VISIBLE);
            } else {
                vh.topShadow.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Cached child views, created once for each inflated row.
     */
    class FeedFoodHolder {
        LinearLayout bottomLine;
        TextView title;
        TextView subtitle;
        View topShadow;
    }
}
