package com.obnolio.ubaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnolio.ubaby.model.setting.OrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of an order detail page in the order they were added; each {@link OrderItem}
 * builds its own view (OrderItem.getView inflates a fresh row for its type every time).
 */
public class OrderItemAdapter extends BaseAdapter {

    private final List<OrderItem> items;
    private final Context context;

    public OrderItemAdapter(List<OrderItem> items, Context context) {
        this.items = items == null ? new ArrayList<OrderItem>() : items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public OrderItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(context, convertView);
    }
}
