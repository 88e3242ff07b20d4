/*
 * Renders one diary entry as a card in a list. getView inflates the card layout once per recycled
 * view and caches its child views in a CardHolder stored as the view tag. Each later call binds a
 * DiaryListBean into those views: optional type label, date, weekday, text and a picture grid. The
 * grid is fed by PictureGridAdapter, which shows at most four square thumbnails. The thumbnails
 * are sized from the itemWidth this provider computes once at construction.
 */
package com.obnolio.ubaby.views.adapters;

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

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.view.forum.AddImgGridView;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

import java.util.ArrayList;

/**
* 日记每日摘要块
*/
public class DiaryCardProvider implements ItemProvider{

    /**
     * Square side of each grid thumbnail in pixels: screen width minus three dp margins converted
     * to pixels, split into four columns; for example, a 1080 px screen with 216 px of margins
     * gives (1080 - 216) / 4 = 216 px, and integer division drops any remainder.
     */
    private int itemWidth=(MiscUtils.getScreenWidth()-MiscUtils.dpToPx(Double.valueOf(21.33333333333334))-MiscUtils.dpToPx(Double.valueOf(25.333333334))-MiscUtils.dpToPx(24f))/4;
    /**
     * Shared by every grid cell this provider creates, so all thumbnails show the same placeholder
     * drawable while loading.
     */
    private ImageRequestOptions picOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
            .placeholder(R.drawable.forum_icon_dayima)
            .build();

    /**
     * Distinguishes this card layout from the other item providers so recycled views are handed
     * back only to a provider of the same type.
     */
    @Override
	public int getViewType() {
		return 6;
	}
 
    @Override
    public View getView(View view, LayoutInflater inflater, int position, Object bean) {
        CardHolder holder;
        if (view == null) {
            // Inflated without a parent, so the root's layout params come from the hosting list
            // rather than the XML root attributes.
            view = (ViewGroup) inflater.inflate(R.layout.selfzonenewdiaryprovider, null);
            holder = new CardHolder();

            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.weekText = (TextView) view.findViewById(R.id.tv_week);
            holder.contentText = (TextView) view.findViewById(R.id.tv_content);
            holder.typeText = (TextView) view.findViewById(R.id.type_time);
            holder.imageGrid = (AddImgGridView) view.findViewById(R.id.topic_list_img_grid);
            holder.dateTitleLayout = (LinearLayout) view.findViewById((R.id.ll_date_title));
            holder.itemLine = (ImageView) view.findViewById(R.id.itemLine);
            holder.defaultLine = (LinearLayout) view.findViewById(R.id.defaultLine);
            
            // The holder rides on the view so a recycled view skips all findViewById lookups; the
            // else branch relies on every view reaching here having been built by this same
            // branch.
            view.setTag(holder);
        } else {
            holder = (CardHolder) view.getTag();
        }
        // With a null bean a recycled view keeps whatever the previous item bound into it.
        if (null != bean) {
            DiaryListBean itemBean = (DiaryListBean) bean;
            if(!TextUtils.isEmpty(itemBean.dataType)){
                holder.typeText.setVisibility(View.VISIBLE);
                holder.typeText.setText(itemBean.dataType);
            }else {
                holder.typeText.setVisibility(View.GONE);
            }
            holder.timeText.setText(itemBean.date);
            holder.weekText.setText(itemBean.week);
            holder.contentText.setText(itemBean.textContent);
            // A fresh grid adapter is created on every bind because the holder's grid may still
            // hold the adapter of a different item.
            if(itemBean.pictures.size()>0){
                holder.imageGrid.setVisibility(View.VISIBLE);
                holder.imageGrid.setAdapter(new PictureGridAdapter(itemBean.pictures));
            }else {
                holder.imageGrid.setVisibility(View.GONE);
            }
            // Text and pictures are hidden independently, so an entry with only pictures shows no
            // empty text row.
            if(TextUtils.isEmpty(itemBean.textContent)){
                holder.contentText.setVisibility(View.GONE);
            }else {
                holder.contentText.setVisibility(View.VISIBLE);
            }
            // With the date title shown, itemLine is INVISIBLE rather than GONE so it still holds
            // its place in the layout while defaultLine takes over; without the title, the title
            // block collapses and itemLine shows.
            if(itemBean.isShowTitle){
                holder.dateTitleLayout.setVisibility(View.VISIBLE);
                holder.itemLine.setVisibility(View.INVISIBLE);
                holder.defaultLine.setVisibility(View.VISIBLE);
            }else {
                holder.dateTitleLayout.setVisibility(View.GONE);
                holder.itemLine.setVisibility(View.VISIBLE);
                holder.defaultLine.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Caches the card's child views so a recycled view is rebound without searching its hierarchy
     * again.
     */
    private class CardHolder {
    	TextView timeText;
    	TextView weekText;
        TextView contentText;
        TextView typeText;
        AddImgGridView imageGrid;
        LinearLayout dateTitleLayout;
        LinearLayout defaultLine;
        ImageView itemLine;
    }
    /**
     * Feeds the card's picture grid from the entry's picture list, sizing every cell to the square
     * itemWidth of the enclosing provider.
     */
    class PictureGridAdapter extends BaseAdapter {

        private class PictureCellHolder {
            RecyclingImageView picImage;
            TextView countText;
            RelativeLayout picRoot;
        }

        private ArrayList<PictureItem> pictures;

        public PictureGridAdapter(ArrayList<PictureItem> pictureList) {
            pictures = pictureList;
        }

        @Override
        public int getCount() {
            // Any list longer than three is shown as exactly four cells; shorter lists show one
            // cell per picture, and an empty list shows none.
            int count=pictures.size();
            if(count>3){
                count=4;//不管后台返回多少图片只显示四张
            }
            return  count;
        }

        @Override
        public Object getItem(int i) {
            return pictures.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since the list is not reordered while the grid is
            // shown.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View v = convertView;
            if (v == null) {
                // Layout params are set only on first inflation; recycled cells keep the square
                // size already applied.
                v = MiscUtils.inflateView(R.layout.topic_pic_list_item);
                PictureCellHolder holder = new PictureCellHolder();
                holder.picImage = (RecyclingImageView) v.findViewById(R.id.pic_area_img);
                holder.countText = (TextView) v.findViewById(R.id.topic_pic_area_txt_click);
                holder.picRoot = (RelativeLayout) v.findViewById(R.id.relate_root);
                RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(itemWidth, itemWidth);
                holder.picImage.setLayoutParams(layoutParams);
                AbsListView.LayoutParams rootLayoutParams =new AbsListView.LayoutParams(itemWidth, itemWidth);
                holder.picRoot.setLayoutParams(rootLayoutParams);
                v.setTag(holder);
            }
            PictureCellHolder holder = (PictureCellHolder) v.getTag();
            // The fourth cell carries a label built from the full picture count, so hidden extra
            // pictures are still signalled; it still loads the fourth picture's thumbnail
            // underneath.
            if(position==3){
                holder.countText.setVisibility(View.VISIBLE);
                holder.countText.setText("共"+ pictures.size() +"张  ");
                if(pictures.size()>3){
                    String url = LinkBuilder.buildSizedUrl(pictures.get(3).thumbnail, itemWidth, itemWidth,80,1,1);
                    GlideImageLoader.load(holder.picImage, url, picOptions, null);
                }

            }else {
                // The label must be hidden explicitly here because a recycled cell may previously
                // have been the fourth cell.
                holder.countText.setVisibility(View.GONE);
                String url = LinkBuilder.buildSizedUrl(pictures.get(position).thumbnail, itemWidth, itemWidth,80,1,1);
                GlideImageLoader.load(holder.picImage, url, picOptions, null);
            }
            return v;
        }
    }
}
