/*
 * Renders shipping-address rows in a delegate-based recycler list. The list calls isForViewType to
 * pick rows whose state type is 90, inflates the address row layout for them, and calls convert to
 * fill it from an AddressItem. Each row's edit icon opens ShippingAddressActivity in edit mode for
 * that address, with request code 150.
 */
package com.obnolio.ubaby.activity.userservice.mallorder.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.ItemDelegate;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.mallorder.ShippingAddressActivity;
import com.obnolio.ubaby.activity.userservice.mallorder.beens.AddressItem;

import java.io.Serializable;

public class AddressItemDelegate implements ItemDelegate {

    @Override
    public void onCreateView(RecyclerViewHolder holder) {

    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.mallorder_address_list_item;
    }


    @Override
    public boolean isForViewType(Object item, int position) {
        return isAddressItem((ViewStateProvider) item, position);
    }


    @Override
    public void convert(RecyclerViewHolder holder, Object item, int position) {
        bindAddressItem(holder, (ViewStateProvider) item, position);
    }
    /**
     * Precondition: the item is non-null and implements ViewStateProvider, because isForViewType
     * casts it before this call.
     */
    public boolean isAddressItem(ViewStateProvider item, int position) {
        return item.getStateType() == 90;
    }


    public void bindAddressItem(RecyclerViewHolder holder, ViewStateProvider vitem, int position) {
        if (vitem != null) {

            // Assumes that every item with state type 90 is an AddressItem, otherwise the cast
            // throws.
            final AddressItem addressItem = (AddressItem) vitem;

            // The default badge shows only when isDefault equals exactly 1. Any other value uses
            // GONE, so the badge takes no space. The address line below joins province, city,
            // county-level name and detail with no separator.
            holder.getView(R.id.defaultAddressBtn).setVisibility(addressItem.isDefault == 1 ? View.VISIBLE : View.GONE);
            ((TextView) holder.getView(R.id.userNameTxt)).setText(String.format("%1s", StringUtils.truncateByWidth(addressItem.userName, 20)));
            ((TextView) holder.getView(R.id.userPhoneTxt)).setText(addressItem.phone);
            ((TextView) holder.getView(R.id.userAddressDetailTxt)).setText(String.format("%1s%2s%3s%4s", addressItem.provinceName, addressItem.cityName, addressItem.countryName, addressItem.detailAddress));

            // The listener is replaced on every bind and captures this row's final addressItem, so
            // a recycled row always edits the address it currently shows.
            holder.getView(R.id.icon2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shippingAddressIntent = new Intent(v.getContext(), ShippingAddressActivity.class);
                    shippingAddressIntent.putExtra("editorAddress", "yes");
                    // The Serializable cast runs only on click, so an AddressItem that is not
                    // Serializable fails then rather than at bind time.
                    shippingAddressIntent.putExtra("addressInfo", (Serializable) addressItem);
                    // Request code 150 is what lets the result of the edit screen be told apart.
                    MiscUtils.startActivityForResultSafe(shippingAddressIntent, 150);
                }
            });
        }
    }
}
