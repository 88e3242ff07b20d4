/*
 * Builds a diary entry row showing the date, weekday, text, a first-picture thumbnail with a
 * picture count, and a divider. getItemView inflates selfzonediaryshow once per new view and
 * caches its six child views in a holder stored as the tag. setViewValue then fills that holder
 * from a DiaryListBean on every call, including calls with recycled views.
 */
package com.obnolio.ubaby.views.diary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

public class SelfZoneDiaryProvider implements IViewProvider {

    private ImageLoader imageLoader;

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater,
                            int position, Object data) {
        if (convertView == null) {
            convertView = (ViewGroup) inflater.inflate(
                    R.layout.selfzonediaryshow, null);
            selfZoneDiaryHolder holder = new selfZoneDiaryHolder();
            holder.selZoneTime = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.selZoneWeek = (TextView) convertView
                    .findViewById(R.id.tv_week);
            holder.selZonecontent = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.selZonePic = (RecyclingImageView) convertView
                    .findViewById(R.id.selzone_pic);
            holder.selZonePicSum = (TextView) convertView
                    .findViewById(R.id.selzone_picSum);
            holder.divider = (TextView) convertView
                    .findViewById(R.id.divider);
            convertView.setTag(holder);
        }
        // Both new and recycled views pass through here, so the holder is always read back from
        // the tag.
        selfZoneDiaryHolder holder = (selfZoneDiaryHolder) convertView.getTag();
        if (data != null) {
            DiaryListBean topic = (DiaryListBean) data;
            setViewValue(holder, topic);
        }
        return convertView;

    }

    /**
     * Every view's visibility is set in both branches so that a recycled row does not keep the
     * picture or divider state of the entry it showed before. Expects topic.pictures to be a
     * non-null list.
     */
    private void setViewValue(selfZoneDiaryHolder holder,
                              final DiaryListBean topic) {
        holder.selZoneTime.setText(topic.date);
        holder.selZoneWeek.setText(topic.week);
        holder.selZonecontent.setText(topic.textContent);
        if (topic.pictures.size() > 0) {
            holder.selZonePic.setVisibility(View.VISIBLE);
            holder.selZonePicSum.setVisibility(View.VISIBLE);
            // Shows the total picture count, so five pictures give 共5张, even though only the first
            // picture is loaded.
            holder.selZonePicSum.setText("共" + topic.pictures.size() + "张");
            // The thumbnail size comes from the image view's layout params. Each is converted with
            // Misc.dip2px and then passed to getThumbUrl together with the first picture's
            // thumbnail.
            ViewGroup.LayoutParams lp = holder.selZonePic.getLayoutParams();
            int width = lp.width;
            int height = lp.height;
            width = Misc.dip2px(width);
            height = Misc.dip2px(height);
            String pic_url = PICOSSUtils.getThumbUrl(
                    topic.pictures.get(0).thumbnail, width, height);
            // Starts from GlideUtils.defConfig and uses the same drawable both as the placeholder
            // while loading and for a failed load.
            GlideLoadConfig config = GlideLoadConfig
                    .parseBuilder(GlideUtils.defConfig)
                    .setPlaceHolderResId(R.drawable.comm_icon_pic_groupbanner)
                    .setErrorResId(R.drawable.comm_icon_pic_groupbanner)
                    .build();
            GlideUtils.loadStringRes(holder.selZonePic,pic_url,config,null);

        } else {
            holder.selZonePic.setVisibility(View.GONE);
            holder.selZonePicSum.setVisibility(View.GONE);
        }
        // Only entries flagged isFirst show the divider.
        if (topic.isFirst) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    private class selfZoneDiaryHolder {
        TextView selZoneTime;
        TextView selZoneWeek;
        TextView selZonecontent;
        RecyclingImageView selZonePic;
        TextView selZonePicSum;
        TextView divider;
    }

}
