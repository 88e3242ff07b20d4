/*
 * Builds and fills a deprecated product row from a KnowledgeModel: the first image path, the title
 * and a price prefixed with a currency sign. Child views are cached in a ViewHolder stored as the
 * view's tag, and a single GlideLoadConfig is created lazily and reused for every row.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.knowledge.KnowledgeModel;

@Deprecated
public class ProductInfoProvider implements IViewProvider {
	/**
	 * No size override, unlike the special-tab providers; only the placeholder and error images
	 * are set.
	 */
	private GlideLoadConfig config;
	@Override
	public int getStateType() {
		// Fixed state type 2, the same value NSpecialTryViewProvider reports.
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.product_info_view, null);
			viewHolder.productImg = (ImageView) convertView.findViewById(R.id.productImg);
			viewHolder.productTxt = (TextView) convertView.findViewById(R.id.productTxt);
            viewHolder.productPrice=(TextView) convertView.findViewById(R.id.productPrice);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (data != null) {
			KnowledgeModel listBean = (KnowledgeModel) data;
			if(config == null){
				config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner).setErrorResId(R.drawable.comm_icon_pic_groupbanner).build();
			}
			// Only the first entry of path is loaded, so path must be non-null with at least one
			// element.
			GlideUtils.loadStringRes(ApplicationManager.getContext(),viewHolder.productImg,listBean.path.get(0),config,null);
			viewHolder.productTxt.setText(listBean.getTitle());
            // The price is shown after a fullwidth yuan sign, for example price 59 displays as
            // ￥59.
            viewHolder.productPrice.setText("￥"+listBean.price);
		}
		return convertView;
	}

	class ViewHolder {

		ImageView productImg;
		TextView productTxt;
        TextView productPrice;
	}
}
