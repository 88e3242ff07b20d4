/*
 * Feeds a list with RangeBean rows in one of three modes chosen at construction: a rule table, a
 * ranking or a detail view. getView reuses or inflates a range_item row, sizes its text columns
 * and icon container as fractions of the screen width, and fills them according to the mode and
 * the bean's item type. In the rule and ranking modes, position 0 is drawn as a 38dp header band.
 * Later rows alternate background colors by odd and even position.
 */
package com.obnolio.ubaby.model.setting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;

import java.util.List;

public class RangeAdapter extends BaseAdapter {
    List<RangeBean> list;
    /**
     * Mode codes matched against type in getView: 1 is the rule table, 2 the ranking and 3 the
     * detail view.
     */
    public static int RULE = 1;
    public static int RANGE = 2;
    public static int DETAIL = 3;
    /**
     * Defaults to the RULE value. Any value other than 1, 2 or 3 returns rows with nothing bound.
     */
    int type = 1;

    public RangeAdapter(List<RangeBean> list, int type) {
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return null != list ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end yield null instead of throwing, and getView then returns the row
        // as inflated or recycled.
        return (null != list && list.size() > position) ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views as the row's tag, so recycled rows skip findViewById.
     */
    class Holder {
        View container;
        RecyclingImageView iconImageView;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        Holder holder = null;
        // A recycled view is reused only when its tag is a Holder. The detail title branch returns
        // an untagged TextView, so such a view fails this check and a fresh row is inflated.
        if (null == item || !(item.getTag() instanceof Holder)) {
            item = MiscUtils.inflateView(R.layout.range_item);
            holder = new Holder();
            holder.tv1 = (TextView) item.findViewById(R.id.tv_1);
            holder.tv2 = (TextView) item.findViewById(R.id.tv_2);
            holder.tv3 = (TextView) item.findViewById(R.id.tv_3);
            holder.tv4 = (TextView) item.findViewById(R.id.tv_4);
            holder.tv5 = (TextView) item.findViewById(R.id.tv_5);
            holder.container = item.findViewById(R.id.icon_container);
            holder.iconImageView = (RecyclingImageView) item.findViewById(R.id.icon);
            item.setTag(holder);
        }
        holder = (Holder) item.getTag();
        RangeBean bean = (RangeBean) getItem(position);
        // Column widths below are fractions of this pixel width. The rule fractions 0.14, 0.17,
        // 0.17, 0.24 and 0.28 sum to 1. On a 1080 pixel screen that gives 151, 183, 183, 259 and
        // 302 pixels.
        int defaultW = MiscUtils.getScreenWidth();
        if (null != bean) {
            if (RULE == type) {
                //等级规则
                //每个view的设置
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (defaultW * 0.14), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv1.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.17), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv2.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.17), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv3.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.24), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv4.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.28), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv5.setVisibility(View.VISIBLE);
                holder.tv5.setLayoutParams(params);

                int itemType = bean.getType();
                if (RangeBean.ICON_ITEM == itemType) {
                } else if (RangeBean.NORMAL_ITEM == itemType) {
                    // Normal rule rows hide the icon container and fill the five columns from the
                    // bean's add item, experience, pregnant, explain and limit texts.
                    holder.container.setVisibility(View.GONE);
                    holder.tv2.setVisibility(View.VISIBLE);
                    holder.tv1.setText(bean.getAddItem());
                    holder.tv2.setText(bean.getExperience());
                    holder.tv3.setText(bean.getPregnant());
                    holder.tv4.setText(bean.getExplain());
                    holder.tv5.setText(bean.getLimit());
                    // Odd positions get white and even positions after 0 get white4bg, so rows 1,
                    // 3, 5 are white and rows 2, 4 are white4bg. Row 0 is the 38dp header.
                    if (position % 2 != 0) {
                        item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        item.setPadding(0, 10, 0, 10);
                        item.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.white));
                    } else if (position == 0) {
                        item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MiscUtils.dpToPx(38.0F)));
                        item.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.ubaby_line_color_2));
                    } else {
                        item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        item.setPadding(0, 10, 0, 10);
                        item.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.white4bg));
                    }

                } else if (RangeBean.TITLE_ITEM == itemType) {
                }
            } else if (RANGE == type) {
                //等级排行
                //每个view的设置
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (defaultW * 0.2), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv1.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.2), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.container.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.2), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv2.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.4), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv3.setLayoutParams(params);
                params = new LinearLayout.LayoutParams((int) (defaultW * 0.2), LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.tv4.setLayoutParams(params);
                holder.tv5.setVisibility(View.GONE);

                int itemType = bean.getType();
                if (RangeBean.ICON_ITEM == itemType) {
                    holder.container.setVisibility(View.VISIBLE);
                    holder.tv2.setVisibility(View.GONE);
                    // Icon rows fill rank, nickname and level. The avatar is loaded for every
                    // position except 0.
                    holder.tv1.setText(bean.getRange());
                    holder.tv3.setText(bean.getNick());
                    holder.tv4.setText(bean.getLevel());
                    if (position % 2 != 0) {

                        // Starts from GlideImageLoader's default options and adds the default
                        // avatar as a placeholder while the icon loads.
                        ImageRequestOptions requestOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.user_default_avatar).build();
                        GlideImageLoader.load(holder.iconImageView, bean.getIcon(), requestOptions, null);
                        item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, MiscUtils.dpToPx(70.0F)));
                        item.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.white));
                    } else if (position == 0) {
                        // Position 0 hides the icon container and shows the bean's icon string as
                        // text in tv2, on a 38dp band with the line color.
                        holder.container.setVisibility(View.GONE);
                        holder.tv2.setVisibility(View.VISIBLE);
                        holder.tv2.setText(bean.getIcon());
                        item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,MiscUtils.dpToPx(38.0F)));
                        item.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.ubaby_line_color_2));
                    } else {

                        ImageRequestOptions requestOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.user_default_avatar).build();
                        GlideImageLoader.load(holder.iconImageView, bean.getIcon(), requestOptions, null);
                        item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,MiscUtils.dpToPx(70.0F)));
                        item.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.white4bg));
                    }
                } else if (RangeBean.NORMAL_ITEM == itemType) {

                } else if (RangeBean.TITLE_ITEM == itemType) {

                }

            } else if (DETAIL == type) {
                //详情
                if (RangeBean.TITLE_ITEM == bean.getType()) {//title
                    // Replaces the holder-backed row with a new TextView that has no Holder tag.
                    // The holder's views are left untouched.
                    TextView tv = new TextView(Base.getAppContext());
                    item = tv;
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    tv.setBackgroundColor(MiscUtils.getResources2().getColor(R.color.main_bg_color));
                    tv.setPadding(20, 30, 0, 20);
                    tv.setTextColor(MiscUtils.getResources2().getColor(R.color.gray_2));
                    // 24 is in scaled pixels, the unit TextView.setTextSize uses by default. The
                    // padding above is in raw pixels.
                    tv.setTextSize(24);
                    tv.setLayoutParams(params);
                } else if (RangeBean.NORMAL_ITEM == bean.getType()) {//普通信息
                    //每个view的宽度设置
                    holder.container.setVisibility(View.GONE);
                    // Writes into the existing layout params instead of creating new ones, using
                    // the same fractions as the rule mode.
                    holder.tv1.getLayoutParams().width = (int) (defaultW * 0.14);
                    holder.tv2.getLayoutParams().width = (int) (defaultW * 0.17);
                    holder.tv3.getLayoutParams().width = (int) (defaultW * 0.17);
                    holder.tv4.getLayoutParams().width = (int) (defaultW * 0.24);
                    holder.tv5.getLayoutParams().width = (int) (defaultW * 0.28);

                } else if (RangeBean.ICON_ITEM == bean.getType()) {//头像

                }
            }
        }

        // Returns the inflated or recycled row, or the new TextView for detail title beans.
        return item;
    }
}
