/*
 * Renders one text row showing the memo of a PictureModel in the first title layout. The inflated
 * row is tagged with its holder, so a reused row reads the text view back from the tag instead of
 * searching the layout again.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.model.PictureModel;
import com.obnolio.ubaby.R;

/**
 * 商品详情的描述信息
 */
public class PictureMemoTitleProvider implements ItemProvider {

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View view, LayoutInflater inflater, int position, Object data) {
        PictureModel pictureModel = (PictureModel) data;
        ViewGroup viewGroup = null;
        ViewHolder holder = null;
        if (view == null) {
            viewGroup = (ViewGroup) inflater.inflate(R.layout.shop_mall_special_content_title_item_layout,
                    null);
            holder = new ViewHolder();
            holder.titleView = (TextView) viewGroup.findViewById(R.id.news_reply_rl_text);
            view = viewGroup;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Null data leaves the previously bound text in place; a null memo is passed straight to
        // setText.
        if (pictureModel != null) {
            holder.titleView.setText(pictureModel.memo);

        }
        return view;
    }

    private class ViewHolder {
        TextView titleView;
    }
}
