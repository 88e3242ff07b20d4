/*
 * Shows a product's rich text content in one text view with clickable links. The content is
 * converted by MarkupUtils.toHtml and Html.fromHtml, and the resulting spans are passed to
 * SpanHelper.replaceUrlSpans. When that result is not null, it replaces the text shown.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.ubaby.R;

/**
 * 商品详情的文本
 */
public class ProductTextProvider implements ItemProvider {

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View view, LayoutInflater inflater, int position, Object data) {
        ViewGroup viewGroup = null;
        ViewHolder holder = null;
        if (view == null) {
            viewGroup = (ViewGroup) inflater.inflate(R.layout.shop_mall_product_detail_txt_item_layout, null);
            holder = new ViewHolder();
            holder.contentView = (TextView) viewGroup.findViewById(R.id.contentView);
            view = viewGroup;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ProductModel product = (ProductModel) data;
        // Null data leaves the text and color from the previous bind in the row.
        if (product != null) {
            // Any non-zero value is applied, including an opaque ARGB int such as 0xFF333333,
            // which is negative in Java. Zero leaves the color unchanged.
            if (product.txtColor != 0) {
                holder.contentView.setTextColor(product.txtColor);
            }
            // The plain Html result is set first, so the row still shows the content when
            // replaceUrlSpans returns null.
            Spanned sp = Html.fromHtml(MarkupUtils.toHtml(product.content));
            holder.contentView.setText(sp);
            // LinkMovementMethod lets taps on link spans in the text be handled instead of
            // ignored.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder cs = SpanHelper.replaceUrlSpans(sp,
                    ApplicationManager.getContext());
            if (cs != null) {
                holder.contentView.setText(cs);
                // Touch-mode focus is turned off only on the path where the replaced spans are
                // set.
                holder.contentView.setFocusableInTouchMode(false);
            }
        }
        return view;
    }

    private class ViewHolder {
        TextView contentView;
    }
}
