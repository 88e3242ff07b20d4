/*
 * Builds list rows of view type 0 for DoctorBean items. Each row shows the doctor's name,
 * description, online time and title as text, a coloured live-status label, a circle-cropped head
 * image and a banner. The row and banner are sized to the screen width at a 64:21 ratio. Child
 * views are looked up once per inflated row and kept in a DoctorViewHolder stored as the row's
 * tag.
 */
package com.obnolio.ubaby.views;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.bitmap.CircleCrop;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.DoctorBean;

public class DoctorOnlineItem implements ItemProvider {

    /**
     * Read once when the provider is created, and every row after that uses this value.
     */
    private int screenWidth = MiscUtils.getScreenWidth();

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int position, Object data) {
        DoctorOnlineItem.DoctorViewHolder holder;
        if (convertView == null) {
            holder = new DoctorOnlineItem.DoctorViewHolder();
            // Inflated without a parent, so the root's layout attributes are not applied; layout
            // params for the content area and banner are set explicitly further down.
            convertView = inflater.inflate(R.layout.index_doctor_online, null);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.banner = (RecyclingImageView) convertView.findViewById(R.id.banner_image);
            holder.headImage = (RecyclingImageView) convertView.findViewById(R.id.ri_image);
            holder.docInfo = (TextView) convertView.findViewById(R.id.tv_doc_info);
            holder.hospitalInfo = (TextView) convertView.findViewById(R.id.tv_hospital_info);
            holder.onlineTime = (TextView) convertView.findViewById(R.id.tv_onlineTime);
            holder.underline = (TextView) convertView.findViewById(R.id.text_underline);
            holder.subjectContent = (TextView) convertView.findViewById(R.id.tv_subject_content);
            convertView.setTag(holder);
        } else {
            holder = (DoctorOnlineItem.DoctorViewHolder) convertView.getTag();
        }
        // With null data, the row is returned showing whatever a recycled view last held.
        if (data != null) {
            int width = screenWidth;
            DoctorBean bean = (DoctorBean) data;
            holder.docInfo.setText(bean.dname);
            holder.hospitalInfo.setText(bean.doctorDes);
            holder.onlineTime.setText(bean.onLineTime);
            holder.subjectContent.setText(bean.title);
            // Statuses 0, 1 and 2 each get their own label text and colour. Any other value leaves
            // the label as a recycled row last set it.
            switch (bean.onlineStatus){
                case 0:
                    holder.status.setTextColor(Color.parseColor("#999999"));
                    holder.status.setText("直播已结束");
                    break;
                case 1:
                    holder.status.setTextColor(Color.parseColor("#ff8b8a"));
                    holder.status.setText("直播进行中");
                    break;
                case 2:
                    holder.status.setTextColor(Color.parseColor("#3cd3db"));
                    holder.status.setText("问题征集中");
                    break;
                default:
                    break;
            }

            // The head image is requested at 50dp square, cropped to a circle, and falls back to
            // the default head drawable on error.
            String headUrl = LinkBuilder.buildImageUrl(bean.doctorImage, MiscUtils.dpToPx(50), MiscUtils.dpToPx(50));
            // Integer division happens before the multiply: on a 1080px screen 1080 / 64 = 16,
            // times 21 gives 336 rather than 354.
            String imgUrl = LinkBuilder.buildImageUrl(bean.bannerImg, width, width / 64 * 21);
            holder.contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 64 * 21));
            // Because Glide is bound to the application context, these loads are not tied to the
            // hosting screen's lifecycle.
            Glide.with(Base.getAppContext())
                    .load(headUrl)
                    .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleCrop(Base.getAppContext())})
                    .error(R.drawable.forum_acquiesce_head)
                    .into(holder.headImage);
            Glide.with(Base.getAppContext()).load(imgUrl).error(R.drawable.comm_bottom_popupbox_bg).into(holder.banner);
            holder.banner.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 64 * 21));
        }
        return convertView;
    }


    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    class DoctorViewHolder {
        RelativeLayout contentLayout;
        TextView status;
        RecyclingImageView headImage;
        RecyclingImageView banner;
        TextView docInfo;
        TextView hospitalInfo;
        TextView onlineTime;
        TextView underline;
        TextView subjectContent;
    }
}
