/*
 * Fills one supplementary-food record row from a FeedDishModel: the date string is the title, the
 * food name is the result and the dosage in grams is the explanation. It inflates the same row
 * layout as the nurse provider and caches the three text views in a holder tagged on the row.
 */
package com.obnolio.ubaby.record.view.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedDishModel;

/**
 * 奶相关的详细记录上的奶记录--辅食记录
 */
public class FeedDishDetailContentViewProvider implements IViewProvider {

    @Override
    public int getStateType() {
        return 2;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feed_nurse_detail_content_item, null);
            holder = new Holder();
            holder.recordTitleTxt = (TextView) convertView.findViewById(R.id.recordTitleTxt);
            holder.recordResultTxt = (TextView) convertView.findViewById(R.id.recordResultTxt);
            holder.recordExplainTxt = (TextView) convertView.findViewById(R.id.recordExplainTxt);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // When data is null no text is set, so a recycled row keeps the texts it showed before.
        if (data != null) {
            FeedDishModel item = (FeedDishModel) data;
            if (item != null) {
                holder.recordTitleTxt.setText(item.dateStr);
                holder.recordResultTxt.setText(item.foodName);
                // A zero dosage shows "--". Any other value is printed with a g suffix, so a
                // dosage that prints as 30 shows "30g".
                if (item.dosage == 0) {
                    holder.recordExplainTxt.setText("--");
                } else {
                    holder.recordExplainTxt.setText(item.dosage + "g");
                }
            }
        }

        return convertView;
    }

    class Holder {
        TextView recordTitleTxt;
        TextView recordResultTxt;
        TextView recordExplainTxt;
        ImageView recordResultIcon;
    }
}
