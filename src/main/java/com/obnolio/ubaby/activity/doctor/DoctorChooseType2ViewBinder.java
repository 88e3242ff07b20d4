/*
 * Binds one doctor row in a list. It reuses or inflates the row, then fills in the name, the
 * clinic and title, the hospital, optional specialty text, a colored purchase count and the
 * question price label, and loads a round avatar. Tapping the price label sends a tracking event
 * for question types "1" and "5". It then opens a web page for updating a question, with the
 * doctor id, question type and question id in the query, and posts an empty TextValue on the
 * default EventBus.
 */
package com.obnolio.ubaby.activity.doctor;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no row state itself; each row keeps its child views in a DoctorItemViewHolder stored as
 * the view's tag.
 */
public class DoctorChooseType2ViewBinder implements ItemProvider {

    @Override
    public int getViewType() {
        return 6;
    }

    @Override
    public View getView(View convertView, LayoutInflater ctx, int position, Object item) {
        final DoctorItemViewHolder holder;
        // A row is inflated only when no recycled view is passed in. The holder saved as the tag
        // lets recycled rows skip the findViewById calls.
        if (null == convertView) {
            holder = new DoctorItemViewHolder();
            convertView = ctx.inflate(R.layout.item_doctor_choose_type2, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_ask);
            holder.doctorIcon = (ImageView) convertView.findViewById(R.id.docIcon);
            holder.doctorName = (TextView) convertView.findViewById(R.id.docName);
            holder.doctorStatus = (TextView) convertView.findViewById(R.id.docStatus);
            holder.hospitalName = (TextView) convertView.findViewById(R.id.docHospital);
            holder.serviceContent = (TextView) convertView.findViewById(R.id.tv_doctor_server_content);
            holder.serviceNum = (TextView) convertView.findViewById(R.id.tv_doctor_server_num);
            holder.serviceMoney = (TextView) convertView.findViewById(R.id.tv_doctor_server_money);
            convertView.setTag(holder);
        } else {
            holder = (DoctorItemViewHolder) convertView.getTag();
        }
        final DoctorInfo doctor = (DoctorInfo) item;
        holder.doctorName.setText(doctor.doctorName);
        holder.doctorStatus.setText(doctor.hymClinicName + " " + doctor.doctorTitle);
        holder.hospitalName.setText(doctor.hospitalName);
        String service_desc = doctor.goodAt;
        // An empty or null specialty hides the line with GONE so it takes no space. The else
        // branch is needed because a recycled row may still be visible with an earlier doctor's
        // text.
        if (!TextUtils.isEmpty(service_desc)){
            holder.serviceContent.setVisibility(View.VISIBLE);
            holder.serviceContent.setText(service_desc);
        }else {
            holder.serviceContent.setVisibility(View.GONE);
        }

        // The span starts after the three-character prefix and covers exactly the count's length.
        // For a purchaseNum of "12", the text has six characters and the span runs from index 3 to
        // 5, coloring the two digits.
        SpannableStringBuilder builder = new SpannableStringBuilder("已服务" + doctor.purchaseNum + "次");
        builder.setSpan(new ForegroundColorSpan(0xFF40D9DF), 3, doctor.purchaseNum.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.serviceNum.setText(builder);

        holder.serviceMoney.setText(doctor.questionName + doctor.priceInfo);

        // A fresh config is built on every bind: the default Glide settings, plus the user avatar
        // placeholder and circular cropping.
        GlideLoadConfig avatarConfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
                .setPlaceHolderResId(R.drawable.im_user_avatar_icon).setCropCircle(true).build();
        GlideUtils.loadStringRes(holder.doctorIcon, doctor.doctorImg, avatarConfig, null);

        // The listener is set again on every bind and replaces the previous one. This way a
        // recycled row always acts on the doctor it currently shows, captured here as the final
        // local.
        holder.serviceMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only question types "1" and "5" send a tracking event, keyed by the context's
                // class name. Any other type opens the page without tracking.
                if (!TextUtils.isEmpty(doctor.questionType)) {
                    if ("1".equals(doctor.questionType)) {
                        PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.SelectDoctor_PhotoAdvisory_DoctorList.toKey() });
                    } else if ("5".equals(doctor.questionType)) {
                        PageTracker.getInstance().track(new String[] { v.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.SelectDoctor_DoctorList_Phone.toKey() });
                    }
                }
                final WebIntent intent = new WebIntent(v.getContext());
                StringBuffer tagUrl = new StringBuffer();
                // The host depends on ApiClient.isTestEnv(); the path and the query appended after
                // it are the same for both.
                if (ApiClient.isTestEnv()){
                    tagUrl.append("http://openapi.test.service.example/askDoctor/updateQuestion?");
                }else{
                    tagUrl.append("https://openapi.service.example/askDoctor/updateQuestion?");
                }
                // The values are appended as they are, and notparsehtm is always 1.
                tagUrl.append("doctorId=" + doctor.doctorId)
                        .append("&questionType=" + doctor.questionType)
                        .append("&questionId=" + doctor.questionId)
                        .append("&notparsehtm="+"1");
                intent.setTagUrl(tagUrl.toString());
                MiscUtils.startNewTask(intent);
                // Posted after the page is started; any subscriber registered for TextValue on the
                // default bus receives it.
                EventBus.getDefault().post(new TextValue(""));
            }
        });

        return convertView;
    }

    /**
     * Stored as the row's tag so that a recycled row reuses these view references.
     */
    class DoctorItemViewHolder {
        LinearLayout layout;
        ImageView doctorIcon;
        TextView doctorName;
        TextView doctorStatus;
        TextView serviceContent;
        TextView serviceNum;
        TextView serviceMoney;
        TextView hospitalName;
    }
}
