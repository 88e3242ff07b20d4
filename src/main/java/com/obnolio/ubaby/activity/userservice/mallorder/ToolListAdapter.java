/*
 * Binds each ToolBean to a row of the order payment-method list. The row shows the bean's title,
 * reflects isChecked through the selected state of a check image, and uses the bean's image
 * resource id as an icon background. The context, layout id and list go straight to CommonAdapter.
 */
package com.obnolio.ubaby.activity.userservice.mallorder;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.pulltorecycer.CommonAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.ToolBean;

import java.util.List;

/**
 * 订单付款方式适配器
 *
 */
public class ToolListAdapter extends CommonAdapter<ToolBean> {
    public ToolListAdapter(Context context, int layoutId, List<ToolBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(RecyclerViewHolder customViewHolder, ToolBean toolBean, int pos) {
        TextView payDescTxt = (TextView) customViewHolder.getView(R.id.payDescTxt);
        payDescTxt.setText(toolBean.getTitle());
        ImageView checkView = (ImageView) customViewHolder.getView(R.id.checkView);
        // The checked state appears only through setSelected, so the check image's look depends on
        // the drawable's selected state.
        checkView.setSelected(toolBean.isChecked);
        ImageView titleImg = (ImageView) customViewHolder.getView(R.id.titleImg);
        titleImg.setBackgroundResource(toolBean.getImgId());
    }
}
