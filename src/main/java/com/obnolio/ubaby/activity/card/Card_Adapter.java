/*
 * Backs a list of tool cards split by a marker item whose isNormal flag is set: rows above the
 * marker are the chosen tools, and rows below it can still be added. Tapping a row's add icon
 * moves that item to just before the marker. The delete icon first slides the row open, and a tap
 * on the revealed delete area moves the item to just after the marker. deleteNum holds the
 * marker's index and toolsUpSize the chosen count (capped at 10); both are seeded on the first
 * getView call and kept in step by each move, and the optional tv_num shows the count as (n/10).
 */
package com.obnolio.ubaby.activity.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;

import java.util.List;

public class Card_Adapter extends BaseAdapter {

    /**
     * Backing list, changed in place by insert and remove.
     */
    List<Card_Item> list;
    Context context;
    /**
     * Optional label for the chosen count; it is null when the two-argument constructor is used,
     * so every write checks it first.
     */
    TextView tv_num;
    /**
     * Set true after any add or delete move.
     */
    boolean isChange = false;
    /**
     * Index of the marker item, which also equals the number of chosen tools above it.
     */
    int deleteNum;
    /**
     * Cleared after the first getView call scans the list for the marker.
     */
    boolean isFirst = true;
    int toolsUpSize;

    public Card_Adapter(List<Card_Item> list, Context context) {
        super();
        this.list = list;
        this.context = context;
    }

    public Card_Adapter(List<Card_Item> list, Context context, TextView tv_num) {
        super();
        this.list = list;
        this.context = context;
        this.tv_num = tv_num;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inserts, then refreshes the list; position may equal the list size to append.
     */
    public void insert(int position, Card_Item Card_Item) {
        list.add(position, Card_Item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private ImageView deleteIcon;// 左侧删除icon
        private ImageView dragIcon;// 排序icon
        private ImageView addIcon;
        private TextView content;// 内容
        private RelativeLayout deleteItem;
        private RelativeLayout relative;
        private TextView tv;
        private RelativeLayout item_total;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.card_item2, null);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
            holder.dragIcon = (ImageView) convertView.findViewById(R.id.rightIcon);
            holder.addIcon = (ImageView) convertView.findViewById(R.id.addIcon);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.deleteItem = (RelativeLayout) convertView.findViewById(R.id.deleteItem);
            holder.relative = (RelativeLayout) convertView.findViewById(R.id.relative);
            holder.tv = (TextView) convertView.findViewById(R.id.tv);
            holder.item_total = (RelativeLayout) convertView.findViewById(R.id.item_total);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are reattached on every bind, so the captured position matches the row now
        // shown.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).canDelete) {
                    // Stores the open state on the item so that a recycled row is restored by the
                    // canOpen check further down.
                    list.get(position).canOpen = true;
                    holder.deleteItem.setVisibility(View.VISIBLE);
                    // Slides the content 150 pixels left to uncover the delete area.
                    holder.relative.scrollTo(150, 0);
                }
            }
        });

        holder.deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolsUpSize--;
                if (tv_num != null) {
                    tv_num.setText("(" + toolsUpSize + "/10)");
                }

                // Example: with [A, B, marker, C] and deleteNum 2, removing A gives [B, marker,
                // C], inserting at 2 gives [B, marker, A, C], and the decrement makes deleteNum 1,
                // the marker's new index.
                final Card_Item remove = list.get(position);
                remove.canAdd = true;
                remove.canOpen = false;
                remove(position);
                insert(deleteNum, remove);
                deleteNum--;
                isChange = true;
            }
        });

        holder.addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cap is checked before any change, so at 10 the list and count stay as they
                // are.
                if (toolsUpSize >= 10) {
                    Misc.alert("最多可定制10个工具哦～");
                } else {
                    toolsUpSize++;
                    if (tv_num != null) {
                        tv_num.setText("(" + toolsUpSize + "/10)");
                    }

                    // Example: with [A, B, marker, C] and deleteNum 2, removing C gives [A, B,
                    // marker], inserting at 2 gives [A, B, C, marker], and the increment makes
                    // deleteNum 3.
                    final Card_Item add = list.get(position);
                    add.canAdd = false;
                    remove(position);
                    insert(deleteNum, add);
                    deleteNum++;
                    isChange = true;
                }
            }
        });
        if (isFirst) {
            // The scan keeps the last marker's index; since every item before it counts as chosen,
            // that index also seeds toolsUpSize.
            for (int i = 0; i < list.size(); i++) {
                Card_Item item = list.get(i);
                if (item.isNormal) {
                    deleteNum = i;
                    toolsUpSize = i;
                    if (tv_num != null) {
                        tv_num.setText("(" + toolsUpSize + "/10)");
                    }
                }
            }
            isFirst = false;
        }
        Card_Item item = list.get(position);

        if (item.isNormal) {
            // Binding the marker row resyncs deleteNum with its actual position.
            deleteNum = position;
            // The marker shows its text as a section header only when addable items follow it; as
            // the last row, its whole body is hidden.
            if (deleteNum < list.size() - 1) {
                holder.tv.setVisibility(View.VISIBLE);
                holder.tv.setText(item.content);
            } else {
                holder.item_total.setVisibility(View.GONE);
            }
        } else {
            holder.item_total.setVisibility(View.VISIBLE);
            holder.tv.setVisibility(View.GONE);

            // Restores the slid-open or closed state from the item, since a recycled row may carry
            // another item's scroll offset.
            if (item.canOpen) {
                holder.relative.scrollTo(150, 0);
                holder.deleteItem.setVisibility(View.VISIBLE);
            } else {
                holder.relative.scrollTo(0, 0);
                holder.deleteItem.setVisibility(View.GONE);
            }
            if (item.canDelete) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deleteIcon.setVisibility(View.INVISIBLE);
            }

            // An addable item shows only the add icon, overriding the delete icon visibility set
            // just above.
            if (item.canAdd) {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.dragIcon.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.VISIBLE);
            } else {
                if (item.isCanMove) {
                    holder.dragIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.dragIcon.setVisibility(View.GONE);
                }
                holder.addIcon.setVisibility(View.GONE);
            }
            holder.content.setText(item.content);
        }
        return convertView;
    }
}
