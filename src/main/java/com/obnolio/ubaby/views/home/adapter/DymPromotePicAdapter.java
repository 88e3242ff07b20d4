/*
 * Feeds up to four picture thumbnails into a grid whose cells are a third of the screen width
 * minus margins. When a fourth cell exists, it shows the fourth picture overlaid with a label
 * giving the total picture count. Cell sizes are fixed once, when a view is inflated, and every
 * bind loads its thumbnail through Glide into the holder's image view.
 */
package com.obnolio.ubaby.views.home.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;

import java.util.ArrayList;

public class DymPromotePicAdapter extends BaseAdapter{
    private ArrayList<PictureItem> pics;
    /**
     * For example, a 1080 px screen where 40 dip is 120 px gives (1080 - 120) / 3 = 320 px per
     * cell.
     */
    private int imgWidth = (Misc.getScreenWidth() - Misc.dip2px(40)) / 3;// 	详情列表图片item最大宽度

    public DymPromotePicAdapter(ArrayList<PictureItem> pics) {
        this.pics = pics;
    }

    @Override
    public int getCount() {
        // Lists of 0 to 3 pictures show as many cells as pictures; longer lists are capped at 4,
        // so 7 pictures give 4 cells, the last labelled with 7.
        int count = pics.size();
        if(count > 3){
            count = 4;
        }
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
        if(convertView == null){
            convertView = Misc.inflate(R.layout.topic_pic_list_item);
            TopicPicHolder holder = new TopicPicHolder();
            holder.pic = (RecyclingImageView)convertView.findViewById(R.id.pic_area_img);
            holder.picNum = (TextView)convertView.findViewById(R.id.topic_pic_area_txt_click);
            holder.relate_root = (RelativeLayout)convertView.findViewById(R.id.relate_root);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
            holder.pic.setLayoutParams(lp);
            // The row height follows a 400:608 ratio in integer math: 320 * 400 / 608 = 210,
            // shorter than the 320 px square image.
            AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(imgWidth, imgWidth*400/608);
            holder.relate_root.setLayoutParams(rlp);
            convertView.setTag(holder);
        }
        TopicPicHolder holder = (TopicPicHolder)convertView.getTag();
        // Position 3 exists only when getCount returned 4, which means there are more than three
        // pictures.
        if(position == 3){
            holder.picNum.setVisibility(View.VISIBLE);
            // The label always uses the full list size, not the number of visible cells.
            holder.picNum.setText("共" + pics.size()+ "张  ");
            if(pics.size() > 3){
                String picurl = PICOSSUtils.getThumbUrl(pics.get(3).thumbnail, imgWidth, imgWidth, true);
                Glide.with(ApplicationManager.getContext())
                .load(picurl)
                .placeholder(R.drawable.forum_icon_dayima)
                .error(R.drawable.forum_icon_dayima)
                .into(holder.pic);
            }
        }else{
            // The label is hidden here because this view may be a recycled fourth cell.
            holder.picNum.setVisibility(View.GONE);
            // The thumbnail URL requests a square image of imgWidth pixels. Glide shows the
            // placeholder drawable while loading and again if the load fails.
            String picurl = PICOSSUtils.getThumbUrl(pics.get(position).thumbnail, imgWidth, imgWidth, true);
            Glide.with(ApplicationManager.getContext())
            .load(picurl)
            .placeholder(R.drawable.forum_icon_dayima)
            .error(R.drawable.forum_icon_dayima)
            .into(holder.pic);
        }
        return convertView;
    }
    private class TopicPicHolder{
        RecyclingImageView pic;
        TextView picNum;
        RelativeLayout relate_root;
    }
}
