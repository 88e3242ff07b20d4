/*
 * Renders the year divider row of the diary list. On first use it inflates the divider layout and
 * caches its year label in a holder stored as the view tag; later calls reuse that holder. It then
 * writes the bean's year into the label.
 */
package com.obnolio.ubaby.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

/**
 * 日记-年份分割线部分
 */
public class YearHeaderProvider implements ItemProvider {
    @Override
    public int getViewType() {
        // Separates this divider layout from the other item providers so recycled views are
        // returned only to a provider of the same type.
        return 2;
    }

    @Override
    public View getView(View view, LayoutInflater inflater, int position, Object bean) {
        YearViewHolder holder;
        if (view == null) {
            view = (ViewGroup) inflater.inflate(R.layout.diary_item_year, null);
            holder = new YearViewHolder();

            holder.yearText = (TextView) view.findViewById(R.id.tv_year);

            view.setTag(holder);
        } else {
            holder = (YearViewHolder) view.getTag();
        }

        // A null bean leaves a recycled divider showing its previous year.
        if (null != bean) {
            DiaryListBean itemBean = (DiaryListBean) bean;
            bindYear(holder, itemBean);
        }

        return view;
    }

    private class YearViewHolder {

        TextView yearText;
    }

    //===================================以上是各ItemView的ViewHolder=============================================//


    private void bindYear(YearViewHolder holder, DiaryListBean bean) {
        holder.yearText.setText(bean.year);
    }

}
