/*
 * Renders a section header row from a DividBean: a main title with a line under it, and an
 * optional subtitle with an arrow. Each part is hidden when its string is empty. Subtitle taps go
 * to one listener held in a static field, so every instance of this provider and every row share
 * it. The screen must register that listener through setTitleClickListener before taps do
 * anything.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.ubaby.R;

/**
 * 自定义卡槽中的小标题
 */
public class DividTitleProvider implements ItemProvider {

    /**
     * Shared by all instances and kept until it is replaced; while it is null, taps are ignored.
     */
    private static OnTitleClickListener titleClickListener;

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View view, LayoutInflater inflater, int index, Object data) {

        ViewGroup viewGroup = null;
        ViewHolder holder = null;
        if (view == null) {
            viewGroup = (ViewGroup) inflater.inflate(R.layout.shop_mall_product_title_item_layout, null);
            holder = new ViewHolder();
            holder.subjectTitle = (TextView) viewGroup.findViewById(R.id.subjectTitleTxt);
            holder.subTitle = (TextView) viewGroup.findViewById(R.id.subTitleTxt);
            holder.rightArrow = (ImageView) viewGroup.findViewById(R.id.rightArrowIcon);
            holder.bottomLine = (TextView) viewGroup.findViewById(R.id.bottomItemLine);
            view = viewGroup;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final DividBean bean = (DividBean) data;
        if (bean != null) {
            // The title passes through MarkupUtils.toHtml, Html.fromHtml and then toString, so
            // only plain text is shown and any HTML styling is dropped. The bottom line is shown
            // and hidden together with the title.
            if (!TextUtils.isEmpty(bean.title)) {
                holder.subjectTitle.setVisibility(View.VISIBLE);
                String convertTimeStr = MarkupUtils.toHtml(bean.title);
                holder.subjectTitle.setText(Html.fromHtml(convertTimeStr).toString());
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.subjectTitle.setVisibility(View.GONE);
                holder.bottomLine.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(bean.subTitle)) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.rightArrow.setVisibility(View.VISIBLE);
                holder.subTitle.setText(bean.subTitle);
                // A fresh listener is set on every bind, so a recycled row acts on the bean it now
                // shows. Only beans of type 1 call the shared listener; taps on other types do
                // nothing.
                holder.subTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.type == 1 && titleClickListener != null) {
                            titleClickListener.onTitleClick();
                        }
                    }
                });
            } else {
                holder.subTitle.setVisibility(View.GONE);
                holder.rightArrow.setVisibility(View.GONE);
            }
        }

        return view;
    }

    private class ViewHolder {
        TextView subjectTitle;
        TextView subTitle;
        ImageView rightArrow;
        TextView bottomLine;
    }

    public static void setTitleClickListener(OnTitleClickListener titleClickListener) {
        DividTitleProvider.titleClickListener = titleClickListener;
    }

    public interface OnTitleClickListener {
        public void onTitleClick();
    }
}
