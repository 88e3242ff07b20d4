/*
 * Renders one diary entry as a compact list row. It shows the entry's date, weekday and text, plus
 * the first picture's thumbnail and a count label when pictures exist. getView inflates the row
 * once, caches its child views in a holder stored as the view tag, and delegates all binding to
 * bindDiaryItem.
 */
package com.obnolio.ubaby.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.diary.DiaryListBean;

/**
* 日记每日摘要块
*/
public class DiaryItemProvider implements ItemProvider{

    @Override
	public int getViewType() {
		// Separates this row layout from the other item providers so recycled views are returned
		// only to a provider of the same type.
		return 0;
	}
 
    @Override
    public View getView(View view, LayoutInflater inflater, int position, Object bean) {
        DiaryItemHolder holder;
        if (view == null) {
            view = (ViewGroup) inflater.inflate(R.layout.selfzonediaryshow, null);
            holder = new DiaryItemHolder();
            
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.weekText = (TextView) view.findViewById(R.id.tv_week);
            holder.contentText = (TextView) view.findViewById(R.id.tv_content);
            holder.picView = (RecyclingImageView) view.findViewById(R.id.selzone_pic);
            holder.picCountText = (TextView) view.findViewById(R.id.selzone_picSum);
            holder.divider = (TextView) view.findViewById(R.id.divider);

            // The else branch assumes every recycled view it receives was built and tagged by this
            // branch.
            view.setTag(holder);
        } else {
            holder = (DiaryItemHolder) view.getTag();
        }

        // A null bean leaves a recycled row showing its previous item.
        if (null != bean) {
        	DiaryListBean itemBean = (DiaryListBean) bean;
            bindDiaryItem(holder, itemBean);
        }

        return view;
    }

    private class DiaryItemHolder {
    	TextView timeText;
    	TextView weekText;
        TextView contentText;
        RecyclingImageView picView;
        TextView picCountText;
        
        TextView divider;
    }

    //===================================以上是各ItemView的ViewHolder=============================================//
    
    private void bindDiaryItem(DiaryItemHolder holder, DiaryListBean itemBean) {
    	holder.timeText.setText(itemBean.date);
    	holder.weekText.setText(itemBean.week);
        holder.contentText.setText(itemBean.textContent);
        
        // Only the first picture is displayed; the label reports the total so additional pictures
        // are still indicated.
        if(itemBean.pictures.size()>0){
        	holder.picView.setVisibility(View.VISIBLE);
        	holder.picCountText.setVisibility(View.VISIBLE);
        	holder.picCountText.setText("共"+ itemBean.pictures.size() +"张");
        	
        	// The thumbnail's layout width and height are read as dp values and converted to
        	// pixels, and that pixel size is requested in the thumbnail URL so the served image
        	// matches the view.
        	ViewGroup.LayoutParams picParams = holder.picView.getLayoutParams();
        	int dpWidth = picParams.width;
        	int dpHeight = picParams.height;
        	
        	int pxWidth = MiscUtils.dpToPx((float) dpWidth);
        	int pxHeight = MiscUtils.dpToPx((float) dpHeight);
        	String url = LinkBuilder.buildPageLink(itemBean.pictures.get(0).thumbnail, pxWidth, pxHeight);
        	// Options are rebuilt on every bind, using the same drawable for both the loading
        	// placeholder and the load-failure image.
        	ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
				    .placeholder(R.drawable.comm_icon_pic_groupbanner)
				    .error(R.drawable.comm_icon_pic_groupbanner)
				    .build();
        	GlideImageLoader.load(holder.picView, url, options, null);
        }else{
        	// Image and count are hidden together so a recycled row that previously had pictures
        	// shows neither.
        	holder.picView.setVisibility(View.GONE);
        	holder.picCountText.setVisibility(View.GONE);
        }

        // The divider appears only on the bean flagged as first.
        if(itemBean.isFirst){
            holder.divider.setVisibility(View.VISIBLE);
        }else{
        	holder.divider.setVisibility(View.GONE);
        }
    }
    
    
    
    
}
