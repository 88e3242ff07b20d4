/*
 * Shows a row holding a grid of recommended groups, and opens a group's topic list when a cell is
 * tapped. Each bind copies the bound item's recommendList into the provider's single list. One
 * lazily created adapter wraps that list, so the grid is refreshed by notifying the adapter rather
 * than rebuilding it. The click listener reads the same list at tap time.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.adapter.GroupRecommendAdapter;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组-推荐群
 */
public class GroupRecommendViewProvider implements IViewProvider {
	/**
	 * Shared by every row this provider renders. It is cleared and refilled on each bind with a
	 * non-null object, and left as it is when object is null.
	 */
	List<GroupBean> list = new ArrayList<GroupBean>();
	GroupRecommendAdapter adapter;
	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater layoutInflater,
							int position, Object object) {
		ViewHolder viewHolder = null;
		GroupBean s = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.group_recommend_provider, null);
			viewHolder.group_gridView=(GridView) convertView.findViewById(R.id.group_gridView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if (object != null) {
			s = (GroupBean)object;
			list.clear();
			if (s.recommendList != null) {
				list.addAll(s.recommendList);
			}
		}
		// The adapter is made once, on the first bind whose item has a recommendList. Until then
		// the grid gets no adapter at all.
		if(adapter==null&&s!=null&&s.recommendList!=null){
			adapter=new GroupRecommendAdapter(list);
		}
		// A freshly inflated grid has no adapter, so it is attached here. A recycled grid that
		// already holds it is not reset.
		if (adapter != null && viewHolder.group_gridView.getAdapter() != adapter) {
			viewHolder.group_gridView.setAdapter(adapter);
		}
		if (adapter != null) {
			// Required because the list is changed in place rather than replaced.
			adapter.notifyDataSetChanged();
		}
		viewHolder.group_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is the grid cell index, read from the shared list the grid shows.
				GroupBean item = list.get(position);
				Intent intent;
				intent = new Intent(ApplicationManager.getContext(), TabFactoryGroupicListActivity.class);
				intent.putExtra("interest_group_identity", item.currentUserIdentify);
				intent.putExtra("interest_group_groupid", item.id);
				intent.putExtra("interest_group_type", item.type);
				intent.putExtra("interest_group_groupname", item.title);
				Misc.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder{
		GridView group_gridView;
	}
}
