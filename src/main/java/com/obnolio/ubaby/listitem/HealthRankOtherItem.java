/*
 * Binds a ranking row for another user and reports view type 2. It shows the same HealthRankItem
 * fields as the self rows but uses the health_rank_item layout. The avatar is requested as a 50 dp
 * sized URL and loaded only when that URL is non-empty. Without an avatar path, the effect bitmap
 * is set as the image itself. The holder is cached on the view's tag and rebuilt only when a fresh
 * view is inflated.
 */
package com.obnolio.ubaby.listitem;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.HealthRankItem;

public class HealthRankOtherItem implements ItemProvider {

    @Override
    public int getViewType() {
        return 2;
    }

    /**
     * Holds the row's child views so a recycled row is rebound without looking them up again.
     */
    public class HealthRankOtherHolder {
        RecyclingImageView headIcon; // 头像
        TextView leftText; // 左边次序数字
        TextView groupTitle;
        TextView countPerson;
        TextView rightText;
        TextView leftIcon;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        if (convertView == null) {
            // Inflates through the application context with View.inflate; the inflater parameter
            // is not used in this method.
            convertView = View.inflate(ApplicationManager.getContext(), R.layout.health_rank_item, null);

            HealthRankOtherHolder vh = new HealthRankOtherHolder();
            vh.headIcon = (RecyclingImageView) convertView.findViewById(R.id.head_icon);
            vh.leftText = (TextView) convertView.findViewById(R.id.left_text);
            vh.groupTitle = (TextView) convertView.findViewById(R.id.group_titile);
            vh.countPerson = (TextView) convertView.findViewById(R.id.count_person);
            vh.rightText = (TextView) convertView.findViewById(R.id.right_text);
            vh.leftIcon = (TextView) convertView.findViewById(R.id.left_icon);
            convertView.setTag(vh);
        }
        // The tag holds the holder, either set just above or left there by an earlier inflate.
        HealthRankOtherHolder vh = (HealthRankOtherHolder) convertView.getTag();
        if (null != data) {
            HealthRankItem item = (HealthRankItem) data;
            // Appending "" shows a null nick or step_info as the text "null".
            vh.groupTitle.setText(item.nick + "");
            vh.countPerson.setText(item.step_info + "");
            // A null or empty days value is shown as "0".
            if (TextUtils.isEmpty(item.days)) {
                vh.rightText.setText("0");
            } else {
                vh.rightText.setText(item.days);
            }
            // A nonzero badge id shows the icon and hides the rank number; otherwise the reverse.
            // Both visibilities are reset each time because rows are recycled.
            if (0 != item.rankIconResId) {
                vh.leftIcon.setBackgroundResource(item.rankIconResId);
                vh.leftIcon.setVisibility(View.VISIBLE);
                vh.leftText.setVisibility(View.GONE);
            } else {
                vh.leftText.setVisibility(View.VISIBLE);
                vh.leftIcon.setVisibility(View.GONE);
                vh.leftText.setText(item.rank);
            }
            // Width and height are both 50 dp converted to pixels, so the requested image is
            // square.
            if (!TextUtils.isEmpty(item.avatar_path)) {
                int width = MiscUtils.dpToPx(50);
                int height = MiscUtils.dpToPx(50);
				String imgurl = LinkBuilder.buildSizedUrl(item.avatar_path, width, height,100, 1, 1);
                // Only a non-empty URL built by LinkBuilder is handed to Glide, along with options
                // that turn off animation and fall back to the default avatar on error.
                if (!TextUtils.isEmpty(imgurl)) {
                    ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
							.setDontAnimate(true)
							.error(R.drawable.im_user_avatar_icon)
							.build();
                    GlideImageLoader.load(ApplicationManager.getContext(), vh.headIcon, imgurl, options, null);
                }
            } else {
                // Clears both the background and the image before setting the effect bitmap as the
                // image drawable. The other ranking rows set that bitmap as the background
                // instead.
                vh.headIcon.setBackgroundDrawable(null);
                vh.headIcon.setImageDrawable(null);
                vh.headIcon.setImageDrawable(new BitmapDrawable(IconEffect.EMMessageIconEffect.getBitmap()));
            }
        }
        return convertView;
    }
}
