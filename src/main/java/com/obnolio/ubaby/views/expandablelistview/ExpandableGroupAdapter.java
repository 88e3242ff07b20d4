/*
 * Adapts a list of group objects and a map from each group to its child list for an
 * ExpandableListView. Children are found by using the group object itself as the map key, so group
 * objects need consistent equals and hashCode. Row views come from GroupHolder and ChildHolder
 * instances that subclasses create. Each holder is kept as its view's tag and reused when the list
 * hands back a recycled view.
 */
package com.obnolio.ubaby.views.expandablelistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 可定制的ExpandableListView的使用的适配器
 *
 */
public abstract class ExpandableGroupAdapter<T> extends BaseExpandableListAdapter {
    /**
     * 适配器上下文
     */
    private Context context;
    /**
     * 数据集合
     */
    private List<T> items;
    /**
     * 子项集合
     */
    private Map<T, List<T>> childrenMap;

    /**
     * Both collections are shallow copies: later changes to the caller's list or map do not reach
     * the adapter, but the element objects are shared. Null arguments give an adapter with no
     * groups or no children.
     */
    public ExpandableGroupAdapter(Context context, List<T> items, Map<T, List<T>> childrenMap) {
        this.context = context;
        this.items = new ArrayList<T>();
        if (items != null) {
            this.items.addAll(items);
        }
        this.childrenMap = new HashMap<T, List<T>>();
        if (childrenMap != null) {
            this.childrenMap.putAll(childrenMap);
        }

    }

    /**
     * 更新所有子项数据
     *
     * @param chidrenMap
     */
    public void updateChildren(Map<T, List<T>> chidrenMap) {
        // A null map keeps the current children, but the list is still told to refresh.
        if (chidrenMap != null) {
            childrenMap.clear();
            childrenMap.putAll(chidrenMap);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        T item = items.get(groupPosition);
        // A group with no entry in the map counts as having zero children.
        List<T> datas = childrenMap.get(item);
        if (datas == null) {
            datas = new ArrayList<T>();
        }
        return datas.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        T item = items.get(groupPosition);
        List<T> datas = childrenMap.get(item);
        // With no entry, the empty list makes get throw IndexOutOfBoundsException for any
        // childPosition.
        if (datas == null) {
            datas = new ArrayList<T>();
        }
        return datas.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions: a group's id is its groupPosition and a child's id is its
        // position inside its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 获取组视图
     *
     * @param groupPosition 当前组视图的位置
     * @param isExpanded    是否展开
     * @param convertView   组的元素视图
     * @param parent        该组视图的父类视图
     * @return
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder<T> holder;
        if (convertView == null) {
            holder = createGroupHolder();
        } else {
            // A recycled view carries the holder that the GroupHolder constructor set as its tag,
            // so no new view is built.
            holder = (GroupHolder<T>) convertView.getTag();
        }
        // An out-of-range position skips binding and returns the view with whatever content it
        // already had.
        if (groupPosition < items.size()) {
            holder.bindData(items, groupPosition, isExpanded);
        }
        return holder.getView();
    }

    /**
     * 创建组视图
     *
     * @return
     */
    protected abstract GroupHolder<T> createGroupHolder();

    /**
     * 获取子视图
     *
     * @param groupPosition  当前子项所属组视图的位置
     * @param childPosition  当前子项位置
     * @param isLastChild    是否属于该组的最后一个子项
     * @param convertView    当前子项的单一元素视图
     * @param parent         当前子项的单一元素视图的父类视图
     * @return
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder<T> holder;
        if (convertView == null) {
            holder = createChildHolder();
        } else {
            holder = (ChildHolder<T>) convertView.getTag();
        }
        T item = items.get(groupPosition);
        // datas is null when the group has no map entry; the list only asks for children counted
        // by getChildrenCount, which is zero in that case.
        List<T> datas = childrenMap.get(item);
        holder.bindData(datas, childPosition);
        return holder.getView();
    }

    protected abstract ChildHolder<T> createChildHolder();

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets every child row be clicked and selected.
        return true;
    }

}
