/*
 * Builds and reuses list item views for ProductModel entries through the IViewProvider interface,
 * using the convertView-and-tag holder pattern. Every call sizes the image and bottom area to
 * fixed tile dimensions shared by all instances. Then, when the object is non-null, it loads the
 * product picture through a Glide config built on first use, and sets the title, an optional
 * savings text and the price.
 */
package com.obnolio.ubaby.views.tabs.shopping.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.BorderRound;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.view.txtview.MissTextView;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

public class BrandProductItemViewProvider implements IViewProvider {

    /**
     * For example, a 1080 px screen with dip2px(64) = 192 gives height (1080 - 192) / 2 = 444 and
     * width 444 - dip2px(2) = 438 at 3x density.
     */
    static final int height = (Misc.getScreenWidth() - Misc.dip2px(64)) / 2;
    static final int width = height - Misc.dip2px(2);

    /**
     * Built on the first getItemView call and reused for every later row of this provider
     * instance.
     */
    GlideLoadConfig config = null;

    /**
     * Always reports state type 0 for this provider.
     */
    public int getStateType() {
        return 0;
    }

    public View getItemView(View convertView, LayoutInflater mInflater, int position, Object object) {
        ViewHolder holder = null;
        // A fresh view is inflated only when no view can be recycled; otherwise the holder is
        // taken back from the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.brandproduct_recommend_item_viewprovider, null);
            holder.productImg = (ImageView) convertView.findViewById(R.id.productImg);
            holder.productTxt = (TextView) convertView.findViewById(R.id.productTxt);
            holder.productMoney = (TextView) convertView.findViewById(R.id.productMoney);
            holder.txtSave = (TextView) convertView.findViewById(R.id.txtSave);
            holder.bottomView = convertView.findViewById(R.id.bottomView);
            holder.mMissTextView = (MissTextView) convertView.findViewById(R.id.productNormalPriceTxt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The border and size settings never change, so the config is built just once.
        if (config == null) {
            BorderRound item = new BorderRound();
            item.position = 12;
            item.borderColor = 0xffeaeaea;
            item.radius = Misc.dip2px(5);
            config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                    .setBorderItem(item)
                    .setBorderRound(true)
                    .setSize(new GlideLoadConfig.OverrideSize(width, height))
                    .setErrorResId(R.drawable.comm_icon_pic_party)
                    .build();
        }
        // The cast requires the image's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.productImg.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // Sizing runs on every call, even when object is null, so recycled views keep the tile
        // dimensions.
        holder.bottomView.getLayoutParams().width = width;
        if (null != object) {
            // The caller must pass a ProductModel here, otherwise the cast fails.
            ProductModel model = (ProductModel) object;

            GlideUtils.loadStringRes(holder.productImg, model.productImg, config, null);
            holder.productTxt.setText(model.title);

            //保存数字
            if (TextUtils.isEmpty(model.saveNum)) {
                holder.txtSave.setVisibility(View.GONE);
            } else {
                holder.txtSave.setVisibility(View.VISIBLE);
                holder.txtSave.setText(model.saveNum);
            }

            holder.mMissTextView.setText(model.productPrice);

        }
        return convertView;
    }

    /**
     * Cached view references stored in each item view's tag.
     */
    class ViewHolder {
        ImageView productImg;   // 商品图片
        TextView productTxt;    // 商品标题
        TextView productMoney;   // 商品价格
        TextView txtSave;       // 节省
        MissTextView mMissTextView;
        View bottomView;        // 底部
    }
}
