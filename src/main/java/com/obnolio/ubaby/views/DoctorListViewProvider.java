/*
 * Builds and fills one list row for a doctor live-session item, reusing a recycled view through a
 * holder stored in its tag. getItemView inflates the row layout only when no view is passed in and
 * caches its child views. It then binds the DoctorBean's texts, a colored status label and two
 * images loaded by Glide. The banner and its container are sized from the screen width read once
 * when the provider is created, so every row it builds shares that width.
 */
package com.obnolio.ubaby.views;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.controller.utils.bitmap.GlideCircleTransform;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.DoctorBean;

public class DoctorListViewProvider implements IViewProvider {
    /**
     * Read once per provider instance, so a later change in screen width does not reach rows this
     * instance binds afterwards.
     */
    private int screenWidthwidth = Misc.getScreenWidth();

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object ob) {
        DoctorViewHolder holder = null;
        // A null convertView means no row is available to recycle, so the layout is inflated and
        // its child views are looked up once; a recycled view already carries its holder in the
        // tag set below.
        if (null == convertView) {
            holder = new DoctorViewHolder();

            convertView = inflater.inflate(R.layout.index_doctor_online, null);
            holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
            holder.titleStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.bannerImg = (RecyclingImageView) convertView.findViewById(R.id.banner_image);
            holder.doctorPic = (RecyclingImageView) convertView.findViewById(R.id.ri_image);
            holder.docInfo = (TextView) convertView.findViewById(R.id.tv_doc_info);
            holder.hospitalinfo = (TextView) convertView.findViewById(R.id.tv_hospital_info);
            holder.onLineTime = (TextView) convertView.findViewById(R.id.tv_onlineTime);
            holder.textunderline = (TextView) convertView.findViewById(R.id.text_underline);
            holder.subjectContent = (TextView) convertView.findViewById(R.id.tv_subject_content);
            convertView.setTag(holder);
        } else {
            holder = (DoctorViewHolder) convertView.getTag();
        }
        // A null item leaves the row as inflated or as last bound, skipping all text, status and
        // image updates.
        if (null != ob) {
            int width = screenWidthwidth;
            DoctorBean item = (DoctorBean) ob;


            holder.docInfo.setText(item.dname);
            holder.hospitalinfo.setText(item.doctorDes);
            holder.onLineTime.setText(item.onLineTime);
            holder.subjectContent.setText(item.title);
            // Status 0, 1 and 2 each choose their own text color and label; any other value leaves
            // the label and color as the recycled row last had them.
            switch (item.onlineStatus) {
                case 0:
                    holder.titleStatus.setTextColor(Color.parseColor("#999999"));
                    holder.titleStatus.setText("直播已结束");
                    break;
                case 1:
                    holder.titleStatus.setTextColor(Color.parseColor("#ff8b8a"));
                    holder.titleStatus.setText("直播进行中");
                    break;
                case 2:
                    holder.titleStatus.setTextColor(Color.parseColor("#3cd3db"));
                    holder.titleStatus.setText("问题征集中");
                    break;
            }


            // The avatar thumbnail is requested at 50dp, converted to pixels, on each side.
            final String pic_url = PICOSSUtils.getThumbUrl(item.doctorImage, Misc.dip2px(50), Misc.dip2px(50));
            // The banner height divides before it multiplies: with a width of 1080, 1080 / 64 = 16
            // and 16 * 21 = 336, a little below the exact 354.
            final String banner_url = PICOSSUtils.getThumbUrl(item.bannerImg, width, width / 64 * 21);

            // The content area here, and the banner image after loading starts, get the same
            // width-by-height box that the banner thumbnail was requested at.
            holder.rl_content.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 64 * 21));
            // Both loads use Base.getInstance() as Glide's context and fall back to a local
            // drawable when the URL fails to load; only the avatar is cropped to a circle.
            Glide.with(Base.getInstance())
                    .load(pic_url)
                    .transform(new GlideCircleTransform(Base.getInstance()))
                    .error(R.drawable.forum_acquiesce_head)
                    .into(holder.doctorPic);
            Glide.with(Base.getInstance())
                    .load(banner_url)
                    .error(R.drawable.comm_bottom_popupbox_bg)
                    .into(holder.bannerImg);

            holder.bannerImg.setLayoutParams(new RelativeLayout.LayoutParams(width, width / 64 * 21));
        }
        return convertView;
    }

    /**
     * Holds the row's child views so that recycled rows skip the findViewById lookups.
     */
    class DoctorViewHolder {
        RelativeLayout rl_content;
        RecyclingImageView bannerImg;
        RecyclingImageView doctorPic;
        TextView titleStatus;
        TextView onLineTime;
        TextView docInfo;
        TextView hospitalinfo;
        TextView subjectContent;
        TextView textunderline;

    }
}
