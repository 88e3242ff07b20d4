/*
 * Binds one list row that shows a verification line, an optional introduction and an optional
 * customer-service phone number, all read from a SelfListItem. getView inflates the layout only
 * when no recycled view is given and caches its child views in an IdentifyInfoHolder stored as the
 * view's tag, so later binds reuse that holder. The two labels get a size span and a color span
 * whose color is taken from item.count, and the verification line also starts with the item's
 * image span. Tapping the phone number opens the dialer with that number.
 */
package com.obnolio.ubaby.views.self;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.self.IdentifyInformationActivity;
import com.obnolio.ubaby.activity.self.SelfListItem;

/**
 * 用户身份信息
 */
public class IdentifyInfoItem implements ItemProvider {
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int pos, Object item) {
        IdentifyInfoHolder holder;
        View result =null;
        if (convertView == null){
            // Inflated with a null parent, so the root's layout params are not resolved against a
            // container.
            result = inflater.inflate(R.layout.self_identityinfo_view,null);
            holder = new IdentifyInfoHolder();
            holder.informationText = (TextView) result.findViewById(R.id.information);
            holder.introductionText = (TextView) result.findViewById(R.id.introduction);
            holder.phoneText = (TextView) result.findViewById(R.id.phone);
            holder.phoneLayout = (LinearLayout) result.findViewById(R.id.ll_phone);
            result.setTag(holder);
        }else{
            result =convertView;
        }
        // Read back from the tag in both branches, so a recycled view must have come from this
        // method or the cast fails.
        holder = (IdentifyInfoHolder) result.getTag();

        if (item !=null && result !=null){
            final SelfListItem item_self = (SelfListItem) item;
            final IdentifyInformationActivity.CenteredImageSpan imageSpan = item_self.identifyInfo;

            SpannableString content = new SpannableString("  认证信息：" + item_self.subTitle);
            content.setSpan(new AbsoluteSizeSpan(MiscUtils.dpToPx(14.0F)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    //认证信息5字加空格
            content.setSpan(new ForegroundColorSpan(item_self.count), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The image span covers only index 0, the first of the two leading spaces, so the
            // picture takes that space's place while the label text keeps its size and color
            // spans.
            content.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.informationText.setText(content);

            // With empty text the row is hidden, so a recycled view shows nothing from an earlier
            // bind.
            if (!TextUtils.isEmpty(item_self.content)){ //简介为空则不显示
                holder.introductionText.setVisibility(View.VISIBLE);
                // The prefix is three characters long, which is why both spans below end at index
                // 3.
                SpannableString introString = new SpannableString("简介：" + item_self.content);
                introString.setSpan(new AbsoluteSizeSpan(MiscUtils.dpToPx(14.0F)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    //简介：2字
                introString.setSpan(new ForegroundColorSpan(item_self.count), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.introductionText.setText(introString);
            } else {
                holder.introductionText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item_self.imageUrl)){      //客服电话为空则不显示
                holder.phoneLayout.setVisibility(View.VISIBLE);
                // imageUrl carries the phone number in this row; it is shown after the label and
                // reused by the click handler.
                holder.phoneText.setText("客服电话:"+item_self.imageUrl);
                holder.phoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL with a tel: URI only opens the dialer with the number filled
                        // in; the user still has to place the call.
                        String phone="tel:"+item_self.imageUrl;
                        MiscUtils.startNewTask(new Intent("android.intent.action.DIAL",Uri.parse(phone)));
                    }
                });
            } else {
                holder.phoneLayout.setVisibility(View.GONE);
            }

        }
        return result;
    }

    /**
     * Caches the four child views found once at inflation, so binding a recycled row needs no
     * lookups.
     */
    class IdentifyInfoHolder {
        TextView informationText,introductionText,phoneText;
        LinearLayout phoneLayout;
    }
}
