/*
 * Feeds a list with RangeDetailBean rows of three kinds: title, topic and normal. getView reuses
 * or inflates a range_detail_item row tagged with a Holder. For topic and normal beans it resizes
 * the text views and container as fractions of the screen width and binds the bean's texts. Title
 * beans are drawn as a standalone TextView instead.
 */
package com.obnolio.ubaby.model.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;

import java.util.List;

public class RangeDetailAdapter extends BaseAdapter {
    private List<RangeDetailBean> list;

    public RangeDetailAdapter(List<RangeDetailBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. Positions past the end make getItem return null, and
        // getView then returns the row unbound.
        return null != list ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (null != list && list.size() > position) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        View container;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Holder holder = null;
        // Title rows return a TextView without a Holder tag, so when one comes back as convertView
        // it fails this check and a fresh row is inflated.
        if (null == convertView || !(convertView.getTag() instanceof Holder)) {
            view = MiscUtils.inflateView(R.layout.range_detail_item);
            holder = new Holder();
            holder.tv1 = (TextView) view.findViewById(R.id.tv_1);
            holder.tv2 = (TextView) view.findViewById(R.id.tv_2);
            holder.tv3 = (TextView) view.findViewById(R.id.tv_3);
            holder.tv4 = (TextView) view.findViewById(R.id.tv_4);
            holder.tv5 = (TextView) view.findViewById(R.id.tv_5);
            holder.container = view.findViewById(R.id.container);
            view.setTag(holder);
        }
        RangeDetailBean bean = (RangeDetailBean) getItem(position);
        holder = (Holder) view.getTag();
        if (null != bean) {


            int defaultW = MiscUtils.getScreenWidth();
            if (RangeDetailBean.TITLE == bean.getType()) {
                // Replaces the row with a new TextView showing the bean's first text. Because it
                // is untagged, the check above never reuses it.
                TextView tv = new TextView(Base.getAppContext());
                view = tv;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                tv.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.main_bg_color));
                tv.setPadding(20, 30, 0, 20);
                tv.setTextColor(MiscUtils.getResources2().getColor(R.color.gray_2));
                tv.setTextSize(24);
                tv.setLayoutParams(params);
                tv.setText(bean.getTxt1());
            } else if (RangeDetailBean.TOPIC == bean.getType()) {

                // Topic columns take 0.18, 0.32, 0.18 and 0.32 of the screen width, summing to 1.
                // On a 1000 pixel screen that is 180, 320, 180 and 320 pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (defaultW * 0.18), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv1.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.32), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv2.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.18), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv3.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.32), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv4.setLayoutParams(params);
                // The topic header uses four columns, so tv5 is hidden. The container gets a fixed
                // 38dp height and the header line color.
                holder.tv5.setVisibility(View.GONE);

                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MiscUtils.dpToPx(38.0F));
                holder.container.setLayoutParams(params);
                holder.container.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.ubaby_line_color_2));
                holder.tv1.setText(bean.getTxt1());
                holder.tv2.setText(bean.getTxt2());
                holder.tv3.setText(bean.getTxt3());
                holder.tv4.setText(bean.getTxt4());
            } else if (RangeDetailBean.NORMAL == bean.getType()) {

                //每个view的设置
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (defaultW * 0.18), ViewGroup.LayoutParams.MATCH_PARENT);
                holder.tv1.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.32), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv2.setLayoutParams(params);
                params = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                holder.tv3.setLayoutParams(params);
                holder.tv3.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.ubaby_line_color_2));
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.18), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv4.setLayoutParams(params);
                // tv5 is shown again because a row recycled from a topic row arrives with it
                // hidden.
                holder.tv5.setVisibility(View.VISIBLE);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.32), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv5.setLayoutParams(params);
                // Normal rows are 64dp tall, compared with 38dp for topic rows, and use the
                // white4bg background.
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MiscUtils.dpToPx(64.0F));
                holder.container.setLayoutParams(params);
                holder.container.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.white4bg));
                holder.tv1.setText(bean.getTxt1());
                holder.tv2.setText(bean.getTxt2());
                holder.tv3.setText("");
                holder.tv4.setText(bean.getTxt4());
                holder.tv5.setText(bean.getTxt5());
            }

        }

        // Returns the title TextView for title beans, and the inflated or recycled row otherwise.
        return view;
    }
}
