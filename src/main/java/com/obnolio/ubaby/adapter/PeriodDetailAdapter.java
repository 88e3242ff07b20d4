/*
 * Shows a list of period entries, each with a title strip and content text shown through a
 * MemoTextView. The strip's background and title colors depend on whether the entry supplies its
 * own background resource: a positive id uses it with one text color, and any other value falls
 * back to a bookmark drawable and a second color. Rows are recycled through a holder kept in the
 * view tag.
 */
package com.obnolio.ubaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.exview.MemoTextView;
import com.obnolio.ubaby.model.period.PeriodBean;

import java.util.List;

public class PeriodDetailAdapter extends BaseListAdapter<PeriodBean> {

    private Context context;

    public PeriodDetailAdapter(Context context, List<PeriodBean> data){
        super(context,data);
        this.context = context;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        PeriodDetailViewHolder holder = null;

        if (convertView == null) {
            convertView = MiscUtils.inflateView(R.layout.pregnant_detail_item);
            holder = new PeriodDetailViewHolder();
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.titleBackground);
            holder.dayText = (TextView) convertView.findViewById(R.id.cycleTitleDay);
            holder.weekText = (TextView) convertView.findViewById(R.id.cycleTitleWeek);
            holder.contentText = (MemoTextView) convertView.findViewById(R.id.collapsibleTxt);
            convertView.setTag(holder);
        } else {
            holder = (PeriodDetailViewHolder) convertView.getTag();
        }

        // Reads from the base class's list, so the position must lie within it.
        PeriodBean bean = getItems().get(position);

        // A null bean leaves a recycled row showing whatever it was last bound to.
        if(!(null == bean) && !"".equals(bean)) {
            int bgResId = bean.getBgResId();
            // Both branches set the background and both text colors, so a recycled row never keeps
            // the previous entry's styling. Example: a getBgResId of 0 selects the bookmark
            // drawable.
            if(bgResId > 0) {
                holder.titleLayout.setBackgroundResource(bgResId);
                holder.dayText.setTextColor(context.getResources().getColor(R.color.ubaby_txt_color_3));
                holder.weekText.setTextColor(context.getResources().getColor(R.color.ubaby_txt_color_3));
            } else {
                holder.titleLayout.setBackgroundResource(R.drawable.home_icon_bookmark);
                holder.dayText.setTextColor(context.getResources().getColor(R.color.ubaby_txt_color_2));
                holder.weekText.setTextColor(context.getResources().getColor(R.color.ubaby_txt_color_2));
            }
            // Only dayText gets text; weekText keeps what the layout defines and only its color
            // changes.
            holder.dayText.setText(bean.getTitle());
            holder.contentText.setDesc(bean.getContent(),TextView.BufferType.NORMAL);
        }

        return convertView;
    }

    public class PeriodDetailViewHolder {
        LinearLayout          titleLayout;
        TextView              dayText;
        TextView              weekText;
        MemoTextView   contentText;
    }
}
