/*
 * Renders section titles for topic lists in one of two layouts, chosen by DividBean.type. Type 9
 * gets a layout with two divider lines and a root whose colors come from the forum skin. Any other
 * type gets a plain layout whose text is the bean's title. A null or non-DividBean object returns
 * convertView untouched, which may be null.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.DividBean;

/**
 * 主题列表公用的标题Provider
 */
public class GroupTitleViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater layoutInflater,
			int position, Object object) {
		Holder holder;
		if(object!=null && object instanceof DividBean){
		DividBean item = (DividBean) object;
			// The layout is picked only when inflating. A recycled view is reused only when its
			// holder matches the item's layout, so the type-9 branch below gets a holder with
			// root_rl, line and line2 filled in.
			if (convertView == null || (item.type==9) != (((Holder) convertView.getTag()).root_rl != null)) {
				if(item.type==9){
					convertView =  layoutInflater.inflate(R.layout.item_group_title2, null);
					holder = new Holder();
					holder.title = (TextView) convertView.findViewById(R.id.selectedGroupTitle);
					holder.line = convertView.findViewById(R.id.top_line2);
					holder.line2 = convertView.findViewById(R.id.top_line3);
					holder.arrowIcon = (ImageView) convertView.findViewById(R.id.topic_arrow);
					holder.root_rl = convertView.findViewById (R.id.selectedGroup);
					convertView.setTag(holder);
				}else{
					convertView =  layoutInflater.inflate(R.layout.item_group_title, null);
					holder = new Holder();
					holder.title = (TextView) convertView.findViewById(R.id.title);
					convertView.setTag(holder);
				}
			}
			// Read back from the tag so that newly inflated and recycled views go through the same
			// path.
			holder = (Holder) convertView.getTag();
			
			// The type-9 layout only receives skin colors; its title text is not set from the
			// item.
			if(item.type==9){
				setSkin(holder);
			}else{
				String topicString = item.getTitle();
				// A null or empty title leaves whatever text a recycled view already showed.
				if(topicString!=null && !"".equals(topicString)){
					holder.title.setText(topicString);
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Needs root_rl, line and line2 to be non-null, which holds only for holders built by the
	 * type-9 branch.
	 */
	private void setSkin(Holder holder){
		SkinManager.setSkinColor(holder.root_rl, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_contents_txt");
		SkinManager.setSkinColor(holder.line, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_divider_gray");
		SkinManager.setSkinColor(holder.line2, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_divider_gray");
		SkinManager.setSkinTextColor(holder.title, SkinManager.SKIN_TYPE.FORUM_SKIN,"forum_group_topic_title");
		
	}
	
	/**
	 * root_rl is non-null only for the type-9 layout, and that is what the recycling check tests.
	 */
	class Holder{
		TextView title;
		View line;
		View line2;
		View root_rl;
		ImageView arrowIcon;
	}

}
