/*
 * Builds one list row for a doctor in a doctor-choosing list. It inflates or recycles a row view
 * and fills it from a DoctorInfoBeen: name, clinic and title, hospital, specialty, service count,
 * price and avatar. It also makes the price label open a web page for that doctor's question.
 * Child views are cached in a ViewHolder stored as the row's tag, so inflation and view lookups
 * happen only when no recycled view is passed in. A tap on the price may log an analytics event,
 * then starts the web activity and posts a MessageEvent on the default EventBus.
 */
package com.obnolio.ubaby.activity.doctor;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择医生 医生信息
 */

public class ChooseDoctorInfoViewProvider implements IViewProvider {
    @Override
    public int getStateType() {
        // Fixed type code that identifies rows built by this provider.
        return 6;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        ViewHolder holder;
        // A null convertView means there is nothing to recycle, so a new row is inflated and its
        // child views are looked up once. Otherwise the holder is taken back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_doctor_choose_type2, null);
            holder.ll_ask = (LinearLayout) convertView.findViewById(R.id.ll_ask);
            holder.docIcon = (ImageView) convertView.findViewById(R.id.docIcon);
            holder.docName = (TextView) convertView.findViewById(R.id.docName);
            holder.docStatus = (TextView) convertView.findViewById(R.id.docStatus);
            holder.docHospital = (TextView) convertView.findViewById(R.id.docHospital);
            holder.content = (TextView) convertView.findViewById(R.id.tv_doctor_server_content);
            holder.num = (TextView) convertView.findViewById(R.id.tv_doctor_server_num);

            holder.money = (TextView) convertView.findViewById(R.id.tv_doctor_server_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The data object is cast without a check, so callers must pass a DoctorInfoBeen for this
        // row type.
        final DoctorInfoBeen doctorInfo = (DoctorInfoBeen) data;

        holder.docName.setText(doctorInfo.doctorName);
        holder.docStatus.setText(doctorInfo.hymClinicName + " " + doctorInfo.doctorTitle);
        holder.docHospital.setText(doctorInfo.hospitalName);
        String goodAt = doctorInfo.goodAt;

        // Visibility is set in both branches because a recycled row may still carry the previous
        // row's state.
        if (!TextUtils.isEmpty(goodAt)) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(goodAt);
        } else {
            holder.content.setVisibility(View.GONE);

        }

        // The coloured span starts at index 3, just after the three-character prefix, and ends at
        // 3 plus the count's length. For purchaseNum "12" the text is 已服务12次 and indices 3 to 5
        // cover the digits. purchaseNum must be non-null because its length is read.
        SpannableStringBuilder ssb = new SpannableStringBuilder("已服务" + doctorInfo.purchaseNum + "次");
        ssb.setSpan(new ForegroundColorSpan(0xff40d9df), 3, doctorInfo.purchaseNum.length() + 3, 18);
        holder.num.setText(ssb);


        holder.money.setText(doctorInfo.questionName + doctorInfo.priceInfo);

        GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                .setPlaceHolderResId(R.drawable.im_user_avatar_icon)
                .setCropCircle(true)
                .build();
        GlideUtils.loadStringRes(holder.docIcon, doctorInfo.doctorImg, config, null);

        // The listener is set on every bind so that it captures this row's doctorInfo, not the
        // doctorInfo of the row the view was recycled from.
        holder.money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only question types "1" and "5" send an analytics event, tagged with the hosting
                // context's class name. Any other or empty type goes straight to opening the page.
                if (!TextUtils.isEmpty(doctorInfo.questionType)) {
                    if ("1".equals(doctorInfo.questionType)) {
                        UbabyAnalystics.getInstance().sendEvent(new String[]{v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.SelectDoctor_PhotoAdvisory_DoctorList.getTotalEvent()});

                    } else if ("5".equals(doctorInfo.questionType)) {
                        UbabyAnalystics.getInstance().sendEvent(new String[]{v.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.SelectDoctor_DoctorList_Phone.getTotalEvent()});
                    }
                }
                WebIntent intent = new WebIntent(v.getContext());
                StringBuffer sb = new StringBuffer();
                // Debug builds use the test host. The query then carries the doctor id, the
                // question type and this item's id as questionId.
                if (PeriodAPI.isDebug()) {
                    sb.append("http://openapi.test.service.example/askDoctor/updateQuestion?");
                } else {
                    sb.append("https://openapi.service.example/askDoctor/updateQuestion?");
                }
                sb.append("doctorId=" + doctorInfo.doctorId);
                sb.append("&questionType=" + doctorInfo.questionType);
                sb.append("&questionId=" + doctorInfo.id);
                sb.append("&notparsehtm=1");
                intent.setTagUrl(sb.toString());
                Misc.startActivity(intent);
                // An empty message is posted after the page is started, notifying any subscribers
                // on the default bus.
                EventBus.getDefault().post(new MessageEvent(""));

            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so that a recycled row skips findViewById.
     */
    class ViewHolder {
        ImageView docIcon;
        TextView docName;
        TextView docStatus;
        TextView docHospital;
        TextView num;
        LinearLayout ll_ask;
        TextView content;
        TextView money;


    }
}
