/*
 * Feeds an expandable list of knowledge categories: each group row shows a category name with an
 * icon whose selected state follows the category's canOpen flag, and each child row shows a
 * sub-category name. Groups and children are parallel lists, so children.get(i) must hold the
 * sub-categories of groups.get(i). Ids are plain positions and are not stable across data changes.
 */
package com.obnolio.ubaby.knowledge.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.knowledge.KnowledgeCategoryModel;

import java.util.List;

public class KnowledgeCategoryAdapter2 extends BaseExpandableListAdapter {
	List<KnowledgeCategoryModel> groups;
	/**
	 * One inner list per group, indexed like groups; getChildrenCount and getChild read it with no
	 * null check, so it needs an entry for every group position.
	 */
	List<List<KnowledgeCategoryModel>> children;
	Context context;

	public KnowledgeCategoryAdapter2(List<KnowledgeCategoryModel> groups, List<List<KnowledgeCategoryModel>> children, Context context) {
		super();
		this.groups = groups;
		this.children = children;
		this.context = context;
	}

	@Override
	public int getGroupCount() {

		// A null group list reads as empty, so the list shows nothing instead of failing.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;
		// A recycled row already carries its holder in the tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.knowledge_list_groupitem, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.group_tv);
			holder.iconView = (ImageView) convertView.findViewById(R.id.group_iv);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		KnowledgeCategoryModel group = groups.get(groupPosition);
		holder.titleView.setText(group.categoryName);
		// The selected state is set in both branches because a recycled row keeps the state of the
		// group it showed before.
		if (group.canOpen) {
			holder.iconView.setSelected(true);
		} else {
			holder.iconView.setSelected(false);
		}
		return convertView;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows reuse the group holder type but fill only titleView; iconView stays null for
		// them.
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.knowledge_list_childitem, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.child_tv);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		KnowledgeCategoryModel group = children.get(groupPosition).get(childPosition);
		holder.titleView.setText(group.categoryName);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	class GroupViewHolder {
		TextView titleView;
		ImageView iconView;
	}
}
