/*
 * Lists the user's addresses with name and phone, and lets one of them be marked as the default.
 * Binding reads each item's isDefault flag to set the check image and records that row in
 * selectedIndex; tapping an unchecked image moves the flag on the shared items and redraws.
 * Tapping the edit area starts AddAddressActivity for result with request code 17, passing the
 * row's name, phone and id.
 */
package com.obnolio.ubaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.order.AddAddressActivity;
import com.obnolio.ubaby.activity.order.AddressItem2;

import java.util.ArrayList;
import java.util.List;

public class OrderPersonAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, held by reference, so isDefault changes made on tap show
     * up in the caller's items.
     */
    List<AddressItem2> addresses = new ArrayList<>();
    /**
     * Starts at 0 and is updated while binding and on tap. It becomes the last bound row whose selected
     * flag is set, so it can lag until rows are drawn.
     */
    int                selectedIndex = 0;
    Context            context;
    public OrderPersonAdapter(List<AddressItem2> addresses, Context context) {
        this.addresses = addresses;
        this.context = context;
    }
    /**
     * Example: with three rows and only row 1 flagged, binding leaves 1 here; if no row is
     * flagged, the value stays as it was, which is 0 before any bind.
     */
    public int getSelectedIndex(){
        return selectedIndex;
    }
    @Override
    public int getCount() {
        return addresses.size() > 0 ? addresses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderPersonViewHolder holder = null;
        // 每次都重新创建条目视图，不复用convertView
        if (true) {
            // A new row is inflated on every call, so each row gets its own holder and fresh
            // listeners tied to its position.
            holder = new OrderPersonViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.orderpersonitem, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.edit_relative);
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.iv_selected);
            holder.phoneText = (TextView) convertView.findViewById(R.id.tel);
            convertView.setTag(holder);
        } else {
            holder = (OrderPersonViewHolder) convertView.getTag();
        }
        holder.nameText.setText(addresses.get(position).userName);
        holder.phoneText.setText(addresses.get(position).phone);
        if(addresses.get(position).isDefault){
            selectedIndex=position;
            holder.selectedImage.setSelected(true);
        }else{
            holder.selectedImage.setSelected(false);
        }
        // The listener reads the row's item when tapped, so it passes the current values even if
        // they changed after binding.
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddAddressActivity.class);
                intent.putExtra("name", addresses.get(position).userName);
                intent.putExtra("phone", addresses.get(position).phone);
                intent.putExtra("id", addresses.get(position).id);
                MiscUtils.startActivityForResultSafe(intent,17);
            }
        });
        holder.selectedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row does nothing. Otherwise every row's flag is cleared
                // and this row's is set, and selectedIndex moves here.
                if(!addresses.get(position).isDefault){
                    for (AddressItem2 item : addresses) {
                        item.isDefault = false;
                    }
                    addresses.get(position).isDefault = true;
                    selectedIndex = position;
                    // Redrawing rebinds every row, so the old default's check image clears and the
                    // new one is set.
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }
    class OrderPersonViewHolder {
        TextView       nameText;
        TextView       phoneText;
        RelativeLayout editLayout;
        ImageView      selectedImage;
    }
}
