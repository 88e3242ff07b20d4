/*
 * Binds the header row that opens each vaccination stage in the vaccine list, filling three texts
 * from a VaccineListBean. VaccineListLoader creates these beans with dataType 2 and this class as
 * their viewProvider, which matches the view type returned here.
 */
package com.obnolio.ubaby.views.vaccine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.vaccine.VaccineListBean;

public class VaccineDateItem implements ItemProvider {
    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object itemData) {
        View result;
        DateHolder holder;
        if (convertView == null) {
            result = (ViewGroup) inflater.inflate(R.layout.vaccine_item_date, null);
            holder = new DateHolder();
            holder.ageText = (TextView) result.findViewById(R.id.tv_age);
            holder.dateText = (TextView) result.findViewById(R.id.tv_cur_date);
            holder.weekText = (TextView) result.findViewById(R.id.tv_born_week);
            result.setTag(holder);
        } else {
            result = convertView;
        }
        holder = (DateHolder) result.getTag();
        // A null item leaves a recycled view showing its earlier texts.
        if (itemData != null) {
            VaccineListBean bean = (VaccineListBean) itemData;
            bindData(holder, bean);
        }
        return result;
    }

    private void bindData(DateHolder holder, VaccineListBean bean) {
        // Per VaccineListLoader, vaccineUseDate holds the stage name, vaccineTime a date text such
        // as 123-4-5 and vaccineWeek a weekday label.
        holder.ageText.setText(bean.vaccineUseDate);
        holder.dateText.setText(bean.vaccineTime);
        holder.weekText.setText(bean.vaccineWeek);
    }

    private class DateHolder {
        TextView ageText, dateText, weekText;
    }
}
