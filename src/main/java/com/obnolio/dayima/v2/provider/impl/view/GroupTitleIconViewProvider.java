/*
 * Renders a title cell whose tappable block is sized to one third of the usable screen width and
 * shows a DividBean's title. On tap it logs an analytics event and opens the all-groups screen.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.forum.SeeAllGroupActivity;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

/**
 * 组标题
 */
public class GroupTitleIconViewProvider implements IViewProvider {
	/**
	 * Computed once per provider as the screen width minus 40 dp. For example, a 1080 px screen at
	 * 3 px per dp gives 960, so the block below is 320 px wide.
	 */
	int screenWidth = Misc.getScreenWidth() - Misc.dip2px(40.0f);
	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater layoutInflater,
			int position, Object object) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.group_item_icon_view, null);
			viewHolder.moreGroup = (LinearLayout) convertView.findViewById(R.id.ll_all_type);
			viewHolder.title=(TextView) convertView.findViewById(R.id.all_type);
			// Applied only on inflate, so recycled cells keep these params. The WRAP_CONTENT
			// values are replaced by the fixed height and width set next.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = Misc.dip2px(10.0f);
			params.height = Misc.dip2px(40f);
			params.width = screenWidth/3;
			viewHolder.moreGroup.setLayoutParams(params);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// A null object leaves a recycled cell's previous title in place.
		if (object != null) {
			DividBean s = (DividBean)object;
			viewHolder.title.setText(s.getTitle());
		}

		// The listener does not depend on the item, so every cell from this provider leads to the
		// same screen with the same fixed extra.
		viewHolder.moreGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//我的小组-全部
				UbabyAnalystics.getInstance().sendEvent(new String[]{ApplicationManager.getContext().getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.Topic_MyGroup_AllGroup.getTotalEvent()});
				Intent i=new Intent(ApplicationManager.getContext(), SeeAllGroupActivity.class);
				i.putExtra("interest_group_groupid", "4");
				Misc.startActivity(i);
			}
		});
		return convertView;
	}
	class ViewHolder{
		LinearLayout moreGroup;
		TextView title;
	}
}
