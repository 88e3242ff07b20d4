/*
 * Binds one shipping-address row (view-state type 90) from an AddressItem. A default badge shows
 * only when isDefault is 1, and the name passes through StringsUtils.handleText with limit 20. The
 * row also shows the phone number and a full address that joins province, city, country and detail
 * with no separators. Tapping icon2 opens ShippingAddressActivity in edit mode, with the item as a
 * Serializable extra, through Misc.startActivityForResult with request code 0x96.
 */
package com.obnolio.ubaby.activity.userservice.mallorder.views;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.mallorder.ShippingAddressActivity;
import com.obnolio.ubaby.activity.userservice.mallorder.beens.AddressItem;

import java.io.Serializable;

public class RegionItemViewDelegate implements IRecycleItemView<ViewStateProvider> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.mallorder_address_list_item;
    }

    @Override
    public boolean isForViewType(ViewStateProvider item, int position) {
        return item.getStateType()==90;
    }

    @Override
    public void convert(RecycleViewHolder holder, ViewStateProvider iBaseBean, int pos) {
        if(iBaseBean==null)return;
        final AddressItem item=(AddressItem)iBaseBean;
        // Both branches set the visibility, so a recycled holder never keeps the badge from a
        // previous default address.
        if(item.isDefault==1){
            holder.getView(R.id.defaultAddressBtn).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.defaultAddressBtn).setVisibility(View.GONE);
        }
        ((TextView)holder.getView(R.id.userNameTxt)).setText(String.format("%1s", StringsUtils.handleText(item.userName,20)));
        ((TextView)holder.getView(R.id.userPhoneTxt)).setText(item.phone);
        ((TextView)holder.getView(R.id.userAddressDetailTxt)).setText(String.format("%1s%2s%3s%4s",item.provinceName,item.cityName,item.countryName,item.detailAddress));
        // A new listener is set on each bind, so the click edits the address bound now and not one
        // from an earlier bind of this holder.
        holder.getView(R.id.icon2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(v.getContext(), ShippingAddressActivity.class);
                intent.putExtra("editorAddress","yes");
                // The cast requires the AddressItem to be Serializable at runtime; otherwise the
                // click throws a ClassCastException.
                intent.putExtra("addressInfo",(Serializable)item);
                Misc.startActivityForResult(intent,0x00000096);
            }
        });
    }

    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
