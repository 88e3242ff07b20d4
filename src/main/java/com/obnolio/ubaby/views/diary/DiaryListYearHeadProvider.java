/*
 * Renders a year header row for the diary list. It inflates diary_item_year once, caches the year
 * TextView in a holder stored as the view's tag, and on every call writes the bean's year into it.
 */
package com.obnolio.ubaby.views.diary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

public class DiaryListYearHeadProvider implements IViewProvider{

    @Override
    public int getStateType() {
        // Type code reported for year header rows; the other diary providers here report 0 and 6.
        return 2;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater,
                            int position, Object data) {
        if (convertView == null) {
            convertView = (ViewGroup) inflater.inflate(
                    R.layout.diary_item_year, null);
            YearHeadHolder holder=new YearHeadHolder();
            holder.yearHeader=(TextView) convertView
                    .findViewById(R.id.tv_year);
            convertView.setTag(holder);
        }
        // Recycled views reach here with the holder already set as their tag. When data is null,
        // the old text stays.
        YearHeadHolder holder=(YearHeadHolder) convertView.getTag();
        if (data != null) {
            DiaryListBean topic=(DiaryListBean) data;
            setViewValue(holder,topic);
        }
        return convertView;
    }
    private void setViewValue(YearHeadHolder holder,DiaryListBean topic){
        holder.yearHeader.setText(topic.year);
    }
    private class YearHeadHolder{
        TextView yearHeader;
    }
}
