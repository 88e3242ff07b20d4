/*
 * Shows up to four square thumbnails of a topic's pictures in a list-type view. Each cell's side
 * is computed once from the screen width, and each cell reuses a recycled row through a holder
 * stored as the view's tag. Glide loads each thumbnail URL from PICOSSUtils at that size, with a
 * fixed drawable as placeholder and on error. When the topic has more than three pictures, the
 * fourth cell also shows the total picture count over its image.
 */
package com.obnolio.dayima.v2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;

import java.util.ArrayList;

/**
*
*  帖子图片列表适配器
*/
public class TopicListPicAdapter extends BaseAdapter {
    private ArrayList<PictureItem> pics;
    /**
     * Screen width minus three fixed dp margins, split four ways with integer division, so any
     * leftover pixels are dropped; the value is fixed when the adapter is created.
     */
    private int imgWidth = (Misc.getScreenWidth() - Misc.dip2px(21.33333333333334) - Misc.dip2px(25.333333334)-Misc.dip2px(24)) / 4;

    public TopicListPicAdapter(ArrayList<PictureItem> pics) {
        this.pics = pics;
    }

    @Override
    public int getCount() {
        // Caps the row count at four: one to three pictures give that many cells, and four or more
        // give exactly four.
        int count = pics.size();
        if (count > 3) {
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
        // A new row is inflated only when there is no recycled view to reuse. Both the image and
        // its root are forced to an imgWidth square, and the root gets AbsListView params because
        // it sits directly in the list-type parent.
        if (convertView == null) {
            convertView = Misc.inflate(R.layout.topic_pic_list_item);
            TopicPicHolder holder = new TopicPicHolder();
            holder.pic = (RecyclingImageView) convertView.findViewById(R.id.pic_area_img);
            holder.picNum  = (TextView) convertView.findViewById(R.id.topic_pic_area_txt_click);
            holder.relate_root = (RelativeLayout) convertView.findViewById(R.id.relate_root);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgWidth);
            holder.pic.setLayoutParams(lp);
            AbsListView.LayoutParams rlp = new AbsListView.LayoutParams(imgWidth,imgWidth);
            holder.relate_root.setLayoutParams(rlp);
            convertView.setTag(holder);
        }
        TopicPicHolder holder = (TopicPicHolder) convertView.getTag();
        // Position 3 exists only when getCount returned four, which means there are more than
        // three pictures. With 7 pictures this cell shows the fourth thumbnail labelled "共7张".
        if (position == 3) {
            holder.picNum.setVisibility(View.VISIBLE);
            holder.picNum.setText("共"+pics.size()+"张  ");
            if(pics.size() > 3){
                String picurl = PICOSSUtils.getThumbUrl(pics.get(3).thumbnail,imgWidth, imgWidth,true);
                Glide.with(ApplicationManager.getContext()).load(picurl).placeholder(R.drawable.forum_icon_dayima).error(R.drawable.forum_icon_dayima).into(holder.pic);
            }

        } else{
            // A recycled view may have been position 3 before, so the count label is hidden
            // explicitly here.
            holder.picNum.setVisibility(View.GONE);
            String picurl = PICOSSUtils.getThumbUrl(pics.get(position).thumbnail,imgWidth, imgWidth,true);
            Glide.with(ApplicationManager.getContext()).load(picurl).placeholder(R.drawable.forum_icon_dayima).error(R.drawable.forum_icon_dayima).into(holder.pic);
        }

        return convertView;
    }

    /**
     * Inside this class the name resolves to this nested holder, not the package-level class of
     * the same name.
     */
    private class TopicPicHolder {
        RecyclingImageView pic;
        TextView picNum;
        RelativeLayout relate_root;
    }
}
