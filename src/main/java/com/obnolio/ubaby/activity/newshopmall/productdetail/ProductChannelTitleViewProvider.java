/*
 * Builds or reuses one list row showing a UserCenterItem's title, optional subtitle and a right
 * arrow. On first use it inflates the layout, looks up the three child views once and keeps them
 * in a ViewHolder stored as the view's tag. Later calls with a recycled view read that holder back
 * and only rebind the data.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.UserCenterItem;

public class ProductChannelTitleViewProvider implements IViewProvider {
    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.product_channel_title_provider, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            viewHolder.arrowRight = (ImageView) convertView.findViewById(R.id.arrowRight);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view must have come from this method, because the holder is read from its
            // tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With null data the row is returned showing whatever the previous binding left.
        if (data != null) {
            // Data must be a UserCenterItem, or the cast throws ClassCastException.
            UserCenterItem centerItem = (UserCenterItem) data;
            viewHolder.title.setText(centerItem.getTitle());
            if (!TextUtils.isEmpty(centerItem.getSubTitle())) {
                viewHolder.subTitle.setText(centerItem.getSubTitle());
            } else {
                // Clearing the text keeps a recycled row from showing the previous item's
                // subtitle.
                viewHolder.subTitle.setText("");
            }
            if(centerItem.isShowArrow){
                viewHolder.arrowRight.setVisibility(View.VISIBLE);
            }else {
                // GONE rather than INVISIBLE, so the hidden arrow takes up no space in the layout.
                viewHolder.arrowRight.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView subTitle;
        ImageView arrowRight;
    }
}
