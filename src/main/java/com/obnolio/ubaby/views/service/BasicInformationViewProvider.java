/*
 * Builds one list row for an IdenInfoBean that shows certification text, an optional introduction
 * and an optional customer service phone number. getItemView inflates self_identityinfo_view only
 * when no row is given to reuse, and keeps the row's views in a BasicInfoHolder stored as the
 * row's tag. It then styles the label prefixes with spans and makes the phone line open the dialer
 * when tapped.
 */
package com.obnolio.ubaby.views.service;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.self.IdenInfoBean;
import com.obnolio.ubaby.activity.self.IdentifyInformationActivity;

/**
 * @description 基本信息
 */
public class BasicInformationViewProvider implements IViewProvider{
    /**
     * Caches the row's child views so a reused row skips the findViewById lookups; one instance is
     * attached to each inflated row through setTag.
     */
    class BasicInfoHolder {
        TextView information,// 认证信息
         introduction, //简介
         phone;//客服电话
        LinearLayout ll_phone;
    }

    @Override
    public int getStateType() {
        // Returns the fixed state type 0 that this provider reports through IViewProvider.
        return 0;
    }

    @Override
    public View getItemView(View convertview, LayoutInflater inflater, int position, Object data) {
        BasicInfoHolder holder;
        if (convertview == null) {
            convertview = inflater.inflate(R.layout.self_identityinfo_view, null);
            holder = new BasicInfoHolder();
            holder.information = (TextView) convertview.findViewById(R.id.information);
            holder.introduction = (TextView) convertview.findViewById(R.id.introduction);
            holder.phone = (TextView) convertview.findViewById(R.id.phone);
            holder.ll_phone = (LinearLayout) convertview.findViewById(R.id.ll_phone);
            convertview.setTag(holder);
        }
        // The tag is read back on both paths, so a reused row gets the holder that was stored when
        // it was first inflated.
        holder = (BasicInfoHolder) convertview.getTag();

        if (data != null && convertview != null) {
            final IdenInfoBean item = (IdenInfoBean)data;
            IdentifyInformationActivity.CenteredImageSpan myIm = item.myIm;
            // The prefix is two spaces plus "认证信息：", which is 7 characters, so the spans below
            // cover indexes 0 to 7 and leave the value itself unstyled.
            SpannableString spaninfo = new SpannableString("  认证信息：" + item.information);
            spaninfo.setSpan(new AbsoluteSizeSpan(Misc.dip2px(14)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spaninfo.setSpan(new ForegroundColorSpan(item.textColor), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The image span covers only index 0, the first space, so the bean's CenteredImageSpan
            // is drawn in that space as an icon before the label.
            spaninfo.setSpan(myIm, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.information.setText(spaninfo);
            if (!TextUtils.isEmpty(item.introduction)) {
                holder.introduction.setVisibility(View.VISIBLE);
                SpannableString span = new SpannableString("简介：" + item.introduction);
                // "简介：" is 3 characters, so 0 to 3 styles only the label with the same size and
                // colour as the certification prefix.
                span.setSpan(new AbsoluteSizeSpan(Misc.dip2px(14)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(item.textColor), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.introduction.setText(span);
            }
            if(!TextUtils.isEmpty(item.phone)){
                holder.ll_phone.setVisibility(View.VISIBLE);
                holder.phone.setText("客服电话:"+ item.phone);
                holder.phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "tel:" + item.phone ;
                        // ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in
                        // and does not place the call itself.
                        Misc.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    }
                });
            }

        }

        return convertview;
    }
}
