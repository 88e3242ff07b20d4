/*
 * Builds a diary entry row whose pictures appear in a grid of up to four square cells. The
 * constructor computes the cell size from the screen width once and prepares a Glide config that
 * all cells share. getItemView inflates or reuses the row, fills the text, type label and
 * title/line visibility from a DiaryListBean, and gives the grid a new PicAdapter over the entry's
 * pictures. PicAdapter caps its count at four and overlays the total picture count on the fourth
 * cell.
 */
package com.obnolio.ubaby.views.diary;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

import java.util.ArrayList;

public class SelfZoneNewDiaryProvider implements IViewProvider {

    private GlideLoadConfig config;
    private int imgWidth;

    public SelfZoneNewDiaryProvider() {
        // Cell side in pixels: the screen width minus three insets converted by dip2px, split into
        // four columns by integer division. For instance, a 1080 px screen with insets that
        // convert to 64, 76 and 72 px gives (1080 - 212) / 4 = 217.
        imgWidth = (int) ((Misc.getScreenWidth() - Misc
                .dip2px(64d / 3) - Misc.dip2px(76d / 3) - Misc.dip2px(24.0f))) / 4;
        // Adds only a placeholder drawable to the default config. The same instance is reused for
        // every picture load in every row.
        config = GlideLoadConfig
                .parseBuilder(GlideUtils.defConfig)
                .setPlaceHolderResId(R.drawable.forum_icon_dayima)
                .build();
    }

    @Override
    public int getStateType() {
        return 6;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater,
                            int position, Object data) {
        SelfZoneDiaryHolder holder;
        // Holder creation and lookup are split so that findViewById runs only once per inflated
        // row.
        if (convertView == null) {
            convertView = (ViewGroup) inflater.inflate(
                    R.layout.selfzonenewdiaryprovider, null);
            holder = new SelfZoneDiaryHolder();
            holder.selZoneTime = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.selZoneWeek = (TextView) convertView
                    .findViewById(R.id.tv_week);
            holder.selZonecontent = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.typeTime = (TextView) convertView
                    .findViewById(R.id.type_time);
            holder.imgGridView = (AddImgGridView) convertView
                    .findViewById(R.id.topic_list_img_grid);
            holder.ll_date_title = (LinearLayout) convertView
                    .findViewById(R.id.ll_date_title);
            holder.itemLine = (ImageView) convertView
                    .findViewById(R.id.itemLine);
            holder.defaultLine = (LinearLayout) convertView.findViewById(R.id.defaultLine);
            convertView.setTag(holder);
        } else {
            holder = (SelfZoneDiaryHolder) convertView.getTag();
        }
        if (data != null) {
            DiaryListBean topic = (DiaryListBean) data;
            // The type label is hidden when dataType is null or empty.
            if (!TextUtils.isEmpty(topic.dataType)) {
                holder.typeTime.setVisibility(View.VISIBLE);
                holder.typeTime.setText(topic.dataType);
            } else {
                holder.typeTime.setVisibility(View.GONE);
            }
            holder.selZoneTime.setText(topic.date);
            holder.selZoneWeek.setText(topic.week);
            holder.selZonecontent.setText(topic.textContent);
            // A fresh adapter is set on every bind, so a recycled row's grid always reflects the
            // current entry's pictures. Expects pictures to be non-null.
            if (topic.pictures.size() > 0) {
                holder.imgGridView.setVisibility(View.VISIBLE);
                holder.imgGridView.setAdapter(new PicAdapter(topic.pictures));
            } else {
                holder.imgGridView.setVisibility(View.GONE);
            }
            // Empty text is hidden with GONE rather than left blank, so it takes no space in the
            // row.
            if (TextUtils.isEmpty(topic.textContent))
                holder.selZonecontent.setVisibility(View.GONE);
            else
                holder.selZonecontent.setVisibility(View.VISIBLE);
            // Rows flagged isShowTitle show the date title and defaultLine, and keep itemLine's
            // space while hiding it. Other rows drop the title and defaultLine and show itemLine.
            if (topic.isShowTitle) {
                holder.ll_date_title.setVisibility(View.VISIBLE);
                holder.itemLine.setVisibility(View.INVISIBLE);
                holder.defaultLine.setVisibility(View.VISIBLE);
            } else {
                holder.ll_date_title.setVisibility(View.GONE);
                holder.itemLine.setVisibility(View.VISIBLE);
                holder.defaultLine.setVisibility(View.GONE);
            }
        }
        return convertView;

    }

    /**
     * Feeds the picture grid for one entry. It keeps a reference to the list it was given.
     */
    class PicAdapter extends BaseAdapter {
        private ArrayList<PictureItem> pics;

        public PicAdapter(ArrayList<PictureItem> pics) {
            this.pics = pics;
        }

        @Override
        public int getCount() {
            // Caps the grid at four cells: 2 pictures give 2 cells, and 9 pictures give 4.
            int count = pics.size();
            if (count > 3) count = 4;
            return count;
        }

        @Override
        public Object getItem(int position) {
            return pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = Misc.inflate(R.layout.topic_pic_list_item);
                TopicPicHolder holder = new TopicPicHolder();
                holder.pic = (RecyclingImageView) convertView
                        .findViewById(R.id.pic_area_img);
                holder.picNum = (TextView) convertView
                        .findViewById(R.id.topic_pic_area_txt_click);
                holder.relate_root = (RelativeLayout) convertView.findViewById(R.id.relate_root);
                // Both the image and its root are forced into imgWidth squares in code, replacing
                // the inflated layout's sizes. The root gets AbsListView params as a grid cell.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
                holder.pic.setLayoutParams(lp);
                AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(imgWidth, imgWidth);
                holder.relate_root.setLayoutParams(rlp);
                convertView.setTag(holder);
            }
            TopicPicHolder holder = (TopicPicHolder) convertView.getTag();
            // For the fourth cell with 9 pictures, the label reads 共9张 and the fourth picture
            // loads beneath it.
            if (position == 3) { //铺底图加数字
                holder.picNum.setVisibility(View.VISIBLE);
                holder.picNum.setText("共" + pics.size() + "张  ");
                if (pics.size() > 3) {
                    GlideUtils.loadStringRes(holder.pic, PICOSSUtils
                            .getThumbUrl(pics.get(3).thumbnail, imgWidth, imgWidth, 80, 1, 1), config, null);
                }
            } else {
                // A recycled cell may have shown the count label, so the label is hidden again
                // here.
                holder.picNum.setVisibility(View.GONE);
                GlideUtils.loadStringRes(holder.pic, PICOSSUtils
                        .getThumbUrl(pics.get(position).thumbnail, imgWidth, imgWidth, 80, 1, 1), config, null);
            }
            return convertView;
        }

        private class TopicPicHolder {
            RelativeLayout relate_root;
            RecyclingImageView pic;
            TextView picNum;
        }

    }

    private class SelfZoneDiaryHolder {
        TextView selZoneTime;
        TextView selZoneWeek;
        TextView selZonecontent;
        TextView typeTime;
        AddImgGridView imgGridView;
        LinearLayout ll_date_title;
        ImageView itemLine;
        LinearLayout defaultLine;
    }

}
