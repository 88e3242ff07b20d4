/*
 * Builds one list row showing a doctor's name, specialty text and price. getItemView inflates the
 * row layout only when no view is passed in to reuse, caches the looked-up child views in a
 * ViewHolder stored as the view's tag, then fills the title, info and money fields from the
 * DoctorInfoBeen item.
 */
package com.obnolio.ubaby.activity.doctor;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;

public class QuickSelectViewProvider  implements IViewProvider {

    @Override
    public int getStateType() {
        return 4;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        final ViewHolder viewHolder;
        // A null convertView means there is nothing to reuse, so the layout is inflated and its
        // views looked up once. Otherwise the holder saved in the tag is read back, which only
        // works if the passed view was built by this method.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_doctor_choose_type1, null);
            viewHolder.ll_quick_ask = (RelativeLayout) convertView.findViewById(R.id.ll_quick_ask);
            //标题
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title_quickly);
            //描述
            viewHolder.info = (TextView) convertView.findViewById(R.id.tv_info_quickly);
            //价格
            viewHolder.money = (TextView) convertView.findViewById(R.id.tv_doctor_server_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DoctorInfoBeen been = (DoctorInfoBeen) data;
        viewHolder.title.setText(been.doctorName);
        viewHolder.info.setText(been.goodAt);
        viewHolder.money.setText(been.priceInfo);

        return convertView;
    }

    class ViewHolder {
        RelativeLayout ll_quick_ask;
        //标题
        TextView title;
        //描述
        TextView info;
        //金钱
        TextView money;
    }
}
