/*
 * Binds each payment option to a recycled list row, showing its title, an icon set as the row
 * image's background, and a check mark whose selected state follows the option's checked flag.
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

public class PaymentStyleAdapter extends CommonAdapter<ToolBean> {
    public PaymentStyleAdapter(Context context, int layoutId, List<ToolBean> datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, ToolBean toolBean, int position) {
        TextView payDescTxt = holder.getView(R.id.payDescTxt);
        ImageView checkView = holder.getView(R.id.checkView);
        ImageView titleImg = holder.getView(R.id.titleImg);
        payDescTxt.setText(toolBean.getTitle());

        // The public isChecked field is read directly, so a change to it shows when this row is
        // bound again.
        checkView.setSelected(toolBean.isChecked);
        // getImgId must be a drawable resource id.
        titleImg.setBackgroundResource(toolBean.getImgId());
    }
}
