/*
 * Builds diary list rows of view type 2 that act as date markers on a timeline. A row with a date
 * shows the date icon and title; a row without one shows a second icon and a bottom line with an
 * empty title. bindDate sets every visibility on each call because recycled rows move between the
 * two states.
 */
package com.obnolio.ubaby.views.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

/**
 * @desc 日记日期展示
 */
public class DiaryDateItem implements ItemProvider{

    @Override
    public int getViewType() {
        // Differs from the type 0 returned by DiaryContentItem, whose rows use a different layout
        // and holder.
        return 2;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
        if(convertView == null){
            convertView = (ViewGroup)inflater.inflate(R.layout.diary_item_date,null);
            DiaryDateViewHolder holder = new DiaryDateViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.item_h_title);
            holder.icon = (ImageView)convertView.findViewById(R.id.item_h_icon);
            holder.topLine = (TextView)convertView.findViewById(R.id.hiddenTopLine);
            holder.bottomLine = (TextView)convertView.findViewById(R.id.hiddenBottomLine);
            holder.icon2 = (ImageView)convertView.findViewById(R.id.item_h_icon2);
            convertView.setTag(holder);
        }
        // Casts the tag to DiaryDateViewHolder, so the row must have been inflated here.
        DiaryDateViewHolder holder = (DiaryDateViewHolder) convertView.getTag();

        if(item !=null ){
            DiaryListBean bean = (DiaryListBean) item;
            bindDate(holder, bean,position);

        }
        return convertView;
    }


    private class DiaryDateViewHolder{
        ImageView icon;
        TextView title;
        TextView topLine;
        TextView bottomLine;

        ImageView icon2;
    }

    //有日期时显示日期标题，否则隐藏图标和标题
    private void bindDate(DiaryDateViewHolder holder,DiaryListBean bean,int position){
        // A dated row hides the bottom line and keeps the second icon invisible, so it still takes
        // up space.
        if(!TextUtils.isEmpty(bean.date)){
            holder.icon2.setVisibility(View.INVISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setText(bean.date);
            // The top line shows only at list position 0 and only when the bean is flagged
            // isFirst. Every other dated row keeps it invisible.
            if(bean.isFirst && position == 0){
                holder.topLine.setVisibility(View.VISIBLE);
            }else {
                holder.topLine.setVisibility(View.INVISIBLE);
            }
        }else {
            // The title is cleared rather than hidden so that a recycled dated row does not keep
            // showing its old date.
            holder.icon.setVisibility(View.GONE);
            holder.icon2.setVisibility(View.VISIBLE);
            holder.title.setText("");
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.topLine.setVisibility(View.INVISIBLE);
        }

    }

}
