/*
 * Builds a list row holding a grid of recommended groups; a tap on a cell opens that group's topic
 * list. The adapter and its backing list are fields of the provider, not of a row, so every grid
 * it binds shares one list. Each bind with data replaces the list contents from the bean and
 * refreshes the adapter, and clicks read that same list.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.adapter.GroupRecommendAdapter;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupRecommendProvider implements ItemProvider {

	public class RecommendViewHolder{
		GridView gridView;
	}
	
	@Override
	public int getViewType() {
		return 2;
	}

	/**
	 * Created lazily by the first bind whose bean carries a recommendation list, and reused by
	 * every row after that.
	 */
	GroupRecommendAdapter adapter;
	List<GroupBean> recommendList = new ArrayList<GroupBean>();

	@Override
	public View getView(View convertView, LayoutInflater inflater,
			int position, Object data) {
		RecommendViewHolder holder = null;
		if (convertView == null) {
			holder = new RecommendViewHolder();
			convertView = inflater.inflate(
					R.layout.group_recommend_provider, null);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.group_gridView);
			convertView.setTag(holder);
		}
		holder = (RecommendViewHolder) convertView.getTag();

		
		GroupBean current = null;
		if (data != null) {
			current = (GroupBean) data;
			// The bean's items are copied into the shared list, so the list object the adapter
			// holds never changes; a bean with a null list leaves it empty.
			recommendList.clear();
			if (current.recommendList != null) {
				recommendList.addAll(current.recommendList);
			}
			
		}
		if (adapter == null && current != null && current.recommendList != null) {
			adapter = new GroupRecommendAdapter(
					recommendList);
			holder.gridView.setAdapter(adapter);
		}
		if (adapter != null) {
			// A newly inflated or recycled row may hold a grid without this adapter, so it is
			// attached before the refresh.
			if (holder.gridView.getAdapter() != adapter) {
				holder.gridView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the shared list the grid shows.
				GroupBean tinerBean = recommendList.get(position);
				Intent intent = new Intent(ApplicationManager.getContext(), TabFactoryGroupicListActivity.class);
				// Each extra is taken from the clicked bean: user identity, group id, type and
				// title.
				intent.putExtra("interest_group_identity", tinerBean.currentUserIdentify);
				intent.putExtra("interest_group_groupid", tinerBean.id);
				intent.putExtra("interest_group_type", tinerBean.type);
				intent.putExtra("interest_group_groupname", tinerBean.title);
				MiscUtils.startNewTask(intent);
			}
		});
		return convertView;
	}

}
