/*
 * Builds list rows of view type 4 that show one DoctorInfo's doctorName, goodAt and priceInfo
 * texts, reusing a view holder stored in the row's tag.
 */
package com.obnolio.ubaby.activity.doctor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;

public class QuickAskItemProvider implements ItemProvider {

    @Override
    public View getView(View convertView, LayoutInflater inflater, int i, Object data) {

        QuickAskViewHolder holder = null;

        // A new row is inflated and its views looked up only when no recycled view is supplied.
        // Recycled rows get their holder back from the tag, so the tag must be a
        // QuickAskViewHolder.
        if (convertView == null) {

            holder = new QuickAskViewHolder();
            convertView = inflater.inflate(R.layout.item_doctor_choose_type1, null);

            holder.container = (RelativeLayout) convertView.findViewById(R.id.ll_quick_ask);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title_quickly);
            holder.infoText = (TextView) convertView.findViewById(R.id.tv_info_quickly);
            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_doctor_server_money);

            convertView.setTag(holder);
        } else {
            holder = (QuickAskViewHolder) convertView.getTag();
        }

        // The adapter must pass a DoctorInfo here; any other type throws ClassCastException.
        DoctorInfo info = (DoctorInfo) data;
        holder.titleText.setText(info.doctorName);
        holder.infoText.setText(info.goodAt);
        holder.moneyText.setText(info.priceInfo);

        return convertView;
    }

    @Override
    public int getViewType() {
        // Type 4 distinguishes this row layout from others, such as type 0 returned by
        // WarnItemProvider.
        return 4;
    }

    class QuickAskViewHolder {
        RelativeLayout container;
        TextView titleText;
        TextView infoText;
        TextView moneyText;
    }
}
