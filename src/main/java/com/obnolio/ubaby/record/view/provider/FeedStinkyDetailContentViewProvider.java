/*
 * Fills a stool record row from a FeedStinkyModel. The lookup maps in BabyDBLogic turn its numeric
 * colour and shape codes into a colour swatch and text labels. The time comes from timeKey via
 * BabyUtil.getHHSSStr, and rows are recycled with a holder tagged on the view.
 */
package com.obnolio.ubaby.record.view.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.user.BabyDBLogic;
import com.obnolio.ubaby.model.baby.FeedStinkyModel;
import com.obnolio.ubaby.utils.BabyUtil;

/**
 * 有关喂养的详细记录上的便便记录
 */
public class FeedStinkyDetailContentViewProvider implements IViewProvider {

    @Override
    public int getStateType() {
        return 2;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feed_stinky_detail_content_item, null);
            holder = new Holder();
            holder.tv_recordTime = (TextView) convertView.findViewById(R.id.tv_recordTime);
            holder.tv_recordColor = (TextView) convertView.findViewById(R.id.tv_recordColor);
            holder.tv_recordContentColor = (TextView) convertView.findViewById(R.id.tv_recordContentColor);
            holder.tv_recordShape = (TextView) convertView.findViewById(R.id.tv_recordShape);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (data != null) {
            FeedStinkyModel item = (FeedStinkyModel) data;
            if (item != null) {
                holder.tv_recordTime.setText(BabyUtil.getHHSSStr(item.timeKey));
                // Only positive colour codes set a background drawable. A code of 0 or less clears
                // the background.
                if (item.stinkyColor > 0) {
                    // The drawable map gives a resource id for the colour code, and that id
                    // becomes the swatch view's background.
                    holder.tv_recordColor
                            .setBackgroundResource(BabyDBLogic.getFeedStinkyDrawableMap().get(item.stinkyColor));
                } else {
                    // The reset to 0 matters on recycled rows; without it a swatch from an earlier
                    // record would stay visible.
                    holder.tv_recordColor.setBackgroundResource(0);
                }
                // The colour label is looked up by the same code even when it is 0 or less, and
                // the shape label by stinkyShape, so the text shown is whatever the maps hold for
                // those keys.
                holder.tv_recordContentColor.setText(BabyDBLogic.getFeedStinkyColorMap().get(item.stinkyColor));
                holder.tv_recordShape.setText(BabyDBLogic.getFeedStinkyShapeMap().get(item.stinkyShape));
            }
        }

        return convertView;
    }

    class Holder {
        TextView tv_recordTime;
        TextView tv_recordColor;
        TextView tv_recordShape;
        TextView tv_recordContentColor;
    }

}
