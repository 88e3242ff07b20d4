/*
 * Generic BaseAdapter over a list of items: subclasses build each row in createItemView, and the
 * base then wires click handlers on that row's children. viewClickListeners maps child view ids to
 * ItemChildClickListener; on every getView, each mapped id found in the row gets an
 * OnClickListener that reports the row root, the clicked child, the position and the item.
 */
package com.obnolio.dayima.v2.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseListAdapter<E> extends BaseAdapter{
    public Context context;
    public List<E> items;
    public LayoutInflater inflater; 
    /**
     * May stay null, in which case no child listeners are bound.
     */
    public Map<Integer, ItemChildClickListener> viewClickListeners;
    public List<E> getItems() {
        return items;
    }
    public BaseListAdapter(Context context, List<E> items){
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // items must be non-null; unlike some adapters there is no null guard here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed through so subclasses may reuse it; listeners are rebound on each
        // call so a reused row's children report the new position and item.
        View view = createItemView(position, convertView, parent);
        bindListeners(view, position, items.get(position));
        return view;
    }
    
    /**
     * 给每项itemView 下ChildView设置事件监听
     * @param root
     * @param position
     * @param item
     */
    private void bindListeners(final View root, final Integer position, final Object item){
        if(viewClickListeners != null){
            final Set<Integer> ids = viewClickListeners.keySet();
            for (Integer id : ids) {
                View childView = root.findViewById(id);
                final ItemChildClickListener listener = viewClickListeners.get(id);
                // Ids absent from this row's layout and ids mapped to null are skipped.
                if(childView != null && listener != null){
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onChildClick(root, v, position, item);
                        }
                    });
                }
            }
        }
    }
    
    public abstract View createItemView(int position, View convertView, ViewGroup parent);
    
    public static interface ItemChildClickListener{ 
        void onChildClick(View itemView, View childView, Integer position, Object item);
    }
}
