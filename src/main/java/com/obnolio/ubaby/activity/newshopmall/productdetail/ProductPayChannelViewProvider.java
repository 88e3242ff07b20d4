/*
 * Binds one ChannelBean to a reusable list row that shows a purchase channel. On first use the row
 * layout is inflated and its child views are cached in a ViewHolder stored as the view's tag;
 * recycled rows take the holder back from the tag. Each call then fills the icon, title, price,
 * optional description and bottom divider from the bean.
 */
package com.obnolio.ubaby.activity.newshopmall.productdetail;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;

/**
 * 用于显示可购买的渠道视图
 */

public class ProductPayChannelViewProvider implements IViewProvider {
    /**
     * Built lazily on the first bound row and then shared by every later row of this provider,
     * giving rounded corners and a placeholder image.
     */
    GlideLoadConfig build;

    @Override
    public int getStateType() {
        return 0;
    }

    /**
     * Returns the given view or a newly inflated one, updated to show data.
     */
    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // No parent is passed, so the root's XML layout params are not applied here.
            convertView = inflater.inflate(R.layout.product_pay_channel_provider, null);
            viewHolder.channelIcon = (ImageView) convertView.findViewById(R.id.channelIcon);
            viewHolder.channelTitle = (TextView) convertView.findViewById(R.id.channelTitle);
            viewHolder.productDes = (TextView) convertView.findViewById(R.id.productDes);
            viewHolder.productMoney = (TextView) convertView.findViewById(R.id.productMoney);
            viewHolder.bottomLine = (TextView) convertView.findViewById(R.id.bottomLine);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With null data, a recycled row keeps whatever the previous row showed.
        if (data != null) {
            // Any non-null data must be a ChannelBean, or the cast throws.
            ChannelBean channelBean = (ChannelBean) data;
            if (build == null) {
                build = GlideLoadConfig.parseBuilder(GlideUtils.defConfig).setRoundedCorners(true)
                        .setPlaceHolderResId(R.drawable.group_default_avatar).build();
            }
            GlideUtils.loadStringRes(ApplicationManager.getContext(), viewHolder.channelIcon, channelBean.channelUrl, build, null);
            viewHolder.channelTitle.setText(channelBean.channelTitle);
            if (!TextUtils.isEmpty(channelBean.channelPrice)) {
                viewHolder.productMoney.setText(channelBean.channelPrice);
            } else {
                viewHolder.productMoney.setText("");
            }
            // GONE removes the empty description's space from the row layout.
            if (TextUtils.isEmpty(channelBean.channelDes)) {
                viewHolder.productDes.setVisibility(View.GONE);
            } else {
                viewHolder.productDes.setVisibility(View.VISIBLE);
                viewHolder.productDes.setText(channelBean.channelDes);
            }
            if (!channelBean.showLine) {
                viewHolder.bottomLine.setVisibility(View.GONE);
            } else {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView channelIcon;
        TextView channelTitle;
        TextView productDes;
        TextView productMoney;
        TextView bottomLine;
    }

}
