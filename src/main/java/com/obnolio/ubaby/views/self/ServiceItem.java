/*
 * Binds a service row with a title, a description and an icon from a SelfLinkItem. It inflates the
 * layout only when no recycled view is given, stores a ServiceHolder in the view's tag and rebinds
 * recycled views from that holder. The icon loads from linkItem.url through GlideImageLoader, with
 * a default head drawable as placeholder and error image and no cropping. When there is no url, a
 * square group icon is shown instead; it is built once and kept in defaultIcon.
 */
package com.obnolio.ubaby.views.self;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.self.SelfLinkItem;

/**
 * 单个服务信息
 */
public class ServiceItem implements ItemProvider {

    @Override
    public int getViewType() {
        return 8;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int pos, Object data) {
        View result = null;
        ServiceHolder holder;

        if (convertView == null) {
            result = (ViewGroup) inflater.inflate(R.layout.self_service_item, null);

            holder = new ServiceHolder();
            holder.titleText = (TextView) result.findViewById(R.id.group_title);
            holder.descText = (TextView) result.findViewById(R.id.group_desc);
            holder.iconView = (RecyclingImageView) result.findViewById(R.id.head_icon);
            result.setTag(holder);
        } else {
            result = convertView;
        }
        // Read back from the tag in both branches, so a recycled view must come from this method.
        holder = (ServiceHolder) result.getTag();

        // Nothing is bound when data is null, so a recycled view then keeps its previous content.
        if (data != null && holder != null) {
            final SelfLinkItem linkItem = (SelfLinkItem) data;
            holder.titleText.setText(linkItem.getTitle());
            holder.descText.setText(linkItem.getSubTitle());
            // The icon's tag is set to the adapter position of the row now bound and is
            // overwritten on every bind.
            holder.iconView.setTag(pos);

            // 服务图标
            if (!TextUtils.isEmpty(linkItem.url)) {
                ImageRequestOptions options= ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(Integer.valueOf(R.drawable.forum_acquiesce_head)).error(Integer.valueOf(R.drawable.forum_acquiesce_head)).build();
                GlideImageLoader.load(ApplicationManager.getContext(), holder.iconView,linkItem.url,options, null);
            } else {
                // Built lazily on the first row without a url and reused by every later one, so
                // the bitmap is wrapped only once per provider.
                if (defaultIcon == null) {
                    defaultIcon = new BitmapDrawable(IconEffect.GroupIconSquareEffect.getBitmap());
                }
                holder.iconView.setImageDrawable(defaultIcon);
            }

        }
        return result;
    }


    class ServiceHolder {
        TextView titleText, descText;
        RecyclingImageView iconView;
    }

    private BitmapDrawable defaultIcon;

}
