/*
 * Binds a member row with a nickname, a level label, a status line and a round head image, all
 * taken from fields of a SelfListItem. Views are cached in a MemberHolder on first inflation and
 * reused for recycled rows. The head image loads through GlideImageLoader when an address is
 * present, using a default head drawable as both placeholder and error image. Without an address,
 * a square group icon is shown, built once and kept in defaultIcon for later rows.
 */
package com.obnolio.ubaby.views.self;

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
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.self.SelfListItem;

/**
 * 单个成员信息
 */
public class MemberItem implements ItemProvider {

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int pos, Object data) {
        View result = null;
        MemberHolder holder;
        if (convertView == null) {
            result = inflater.inflate(R.layout.self_identityinfo_member_item, null);
            holder = new MemberHolder();
            holder.headIcon = (RecyclingImageView) result.findViewById(R.id.head_icon);
            holder.nickText = (TextView) result.findViewById(R.id.nick);
            holder.levelText = (TextView) result.findViewById(R.id.levelTxt);
            holder.statusText = (TextView) result.findViewById(R.id.userStatusTxt);
            result.setTag(holder);
        } else {
            result = convertView;
        }
        holder = (MemberHolder) result.getTag();
        // No null check here: data must be a non-null SelfListItem, or the cast or the field reads
        // below throw.
        final SelfListItem item = (SelfListItem) data;
        holder.nickText.setText(item.author);
        // avatarUrl supplies the level value, so a value of 3 reads Lv3.
        holder.levelText.setText("Lv"+item.avatarUrl);
        holder.statusText.setText(item.link);

        //头像
        if (!TextUtils.isEmpty(item.time)) {
            // item.time holds the head image address. circleCrop makes the head round, and
            // placeholder and error use the same drawable, so a failed load looks the same as a
            // pending one.
            ImageRequestOptions options= ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(Integer.valueOf(R.drawable.forum_acquiesce_head)).error(Integer.valueOf(R.drawable.forum_acquiesce_head)).circleCrop(true).build();
            GlideImageLoader.load(ApplicationManager.getContext(), holder.headIcon, item.time, options, null);
        } else {    // 若无头像地址，设置默认头像
            // Created on the first row without an address and shared by every later row this
            // provider binds.
            if (defaultIcon == null) {
                defaultIcon = new BitmapDrawable(IconEffect.GroupIconSquareEffect.getBitmap());
            }
            holder.headIcon.setImageDrawable(defaultIcon);
        }

        return result;
    }


    class MemberHolder {
        RecyclingImageView headIcon;
        TextView nickText, levelText, statusText;
    }

    private BitmapDrawable defaultIcon;

}
