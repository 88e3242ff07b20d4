/*
 * Fills a list or grid of recommended groups from a GroupBean list, one row per bean. Row views
 * are reused through a GroupRecommendHolder kept as the view tag. Each row shows the group title
 * and either the group picture, loaded by ImageLoader with the topic photo effect, or a shared
 * default bitmap when the bean has no picture.
 */
package com.obnolio.dayima.v2.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

import java.util.List;

public class GroupRecommendAdapter extends BaseAdapter {
	
	List<GroupBean> groups;
	
	public GroupRecommendAdapter(List<GroupBean> groups) {
		this.groups = groups;
	}
	

	ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());
	/**
	 * Created lazily for the first row without a picture and then shared by every such row.
	 */
	private BitmapDrawable defaultIcon;
	private int itemWidth =(MiscUtils.getScreenWidth()-MiscUtils.dpToPxPrecise(Double.valueOf(21.33333333333334))-MiscUtils.dpToPxPrecise(Double.valueOf(25.333333334))-MiscUtils.dpToPx(24))/4;
	@Override
	public int getCount() {
		// A null list counts as empty.
		return this.groups!=null?this.groups.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list; otherwise position must lie within the list.
		return this.groups.size()>0?this.groups.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupRecommendHolder holder = null;
		// A new view has its children looked up once and cached in the tag; a recycled view reuses
		// them.
		if (null == convertView) {
			holder = new GroupRecommendHolder();		
			convertView = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.group_recommend_item, null);		
			holder.iconView = (RecyclingImageView)convertView.findViewById(R.id.group_icon);
			holder.titleView = (TextView)convertView.findViewById(R.id.group_title);	
			holder.defaultIconView = (ImageView)convertView.findViewById(R.id.default_icon);
			convertView.setTag(holder);			
		} else {
			holder = (GroupRecommendHolder)convertView.getTag();
		}
		
		GroupBean groupData = groups.get(position);
		// Concatenating with "" keeps the text non-null; a null title displays as the word null.
		holder.titleView.setText(""+groupData.title);
		
		if(!TextUtils.isEmpty(groupData.pic)){
			imageLoader.displayImage(groupData.pic, holder.iconView, IconEffect.TopicPhotoEffect);
		}else{
			if(null == defaultIcon){
				defaultIcon = new BitmapDrawable(IconEffect.GroupIconSquareEffect.getBitmap());
			}
			holder.iconView.setImageDrawable(defaultIcon);
		}
		
		return convertView;
	}
	
	public class GroupRecommendHolder{
		RecyclingImageView iconView;
		TextView titleView;
		ImageView defaultIconView;
		
	}

}
