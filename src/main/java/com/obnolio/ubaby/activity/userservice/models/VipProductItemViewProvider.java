/*
 * Builds list rows for ProductModel data: a new row is inflated once and its child views are
 * cached in a ViewHolder stored as the row tag, while a reused row has those views refilled. Each
 * image is given one fixed size derived from the screen width, and a single load configuration
 * built on the first call is reused.
 */
package com.obnolio.ubaby.activity.userservice.models;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

public class VipProductItemViewProvider implements IViewProvider {
    /**
     * Half of the screen width minus Misc.dip2px(30), with integer division; width is that minus
     * Misc.dip2px(2). For a 1080 screen where those calls return 90 and 6, height is 495 and width
     * 489.
     */
    static final int height = (Misc.getScreenWidth()-Misc.dip2px(30))/2;
    static final int width = height - Misc.dip2px(2);
    GlideLoadConfig config = null;
    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        ViewHolder viewHolder = null;
        // A null convertView means a new row, so children are looked up once; otherwise the
        // ViewHolder is read back from the tag set here.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.usermember_vip_product_item_viewprovider,null);
            viewHolder.productImg = (ImageView) convertView.findViewById(R.id.productImg);
            viewHolder.productTxt=(TextView) convertView.findViewById(R.id.productTxt);
            viewHolder.productMoney =(TextView) convertView.findViewById(R.id.productMoney);
            viewHolder.txtSave =(TextView) convertView.findViewById(R.id.txtSave);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(config==null){
            config =GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setSize(new GlideLoadConfig.OverrideSize(width, height))
                    .setErrorResId(R.drawable.forum_icon_dayima).build();
        }
        // The cast needs the image's parent to be a RelativeLayout; the params object is edited in
        // place on every call.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.productImg.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        if (data != null) {
            ProductModel gb = (ProductModel) data;
            GlideUtils.loadStringRes(viewHolder.productImg, gb.productImg,config,null);
            viewHolder.productTxt.setText(gb.title);
            // saveNum is hidden when null or empty and made visible otherwise, so a reused row
            // does not keep an earlier GONE.
            if(TextUtils.isEmpty(gb.saveNum)){
                viewHolder.txtSave.setVisibility(View.GONE);
            }else{
                viewHolder.txtSave.setVisibility(View.VISIBLE);
                viewHolder.txtSave.setText(gb.saveNum);
            }
        }
        return convertView;
    }

    class ViewHolder{

        ImageView productImg;
        TextView productTxt;
        TextView productMoney;
        TextView txtSave;
        View borderView;
    }
}
