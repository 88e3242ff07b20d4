/*
 * Binds one vaccine row showing whether the vaccine is required, its name, dose text and purpose,
 * whether it is free, and a checkbox for whether it was given. A checked row switches its badge
 * background and uses one shared color for the name, dose, purpose and free texts. Checkbox clicks
 * go to one static OnVaccineCheckedListener, set through setListener and shared by every
 * VaccineItem, which receives the row position.
 */
package com.obnolio.ubaby.views.vaccine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.vaccine.VaccineListBean;

/**
 * 疫苗item
 */
public class VaccineItem implements ItemProvider {
    /**
     * Static, so one listener serves all instances; it stays until setListener is called again,
     * and while it is null a tap does nothing.
     */
    static VaccineItem.OnVaccineCheckedListener listener = null;

    @Override
    public int getViewType() {
        return 0;
    }

    public static void setListener(OnVaccineCheckedListener listener) {
        VaccineItem.listener = listener;
    }

    @Override
    public View getView(final View convertView, LayoutInflater inflater, final int position, Object itemData) {
        View result;
        if (convertView == null) {
            result = (ViewGroup) inflater.inflate(R.layout.vaccine_item_content, null);
            VaccineHolder holder = new VaccineHolder();
            holder.necessaryText = (TextView) result.findViewById(R.id.tv_vac_isneccery);
            holder.nameText = (TextView) result.findViewById(R.id.tv_vac_name);
            holder.numText = (TextView) result.findViewById(R.id.tv_vac_num);
            holder.funcText = (TextView) result.findViewById(R.id.tv_vac_func);
            holder.freeText = (TextView) result.findViewById(R.id.tv_vac_isfree);
            holder.usedCheck = (CheckBox) result.findViewById(R.id.cb_vac_used);
            holder.rightLayout = result.findViewById(R.id.rl_right_content);
            result.setTag(holder);
        } else {
            result = convertView;
        }
        final VaccineHolder holder = (VaccineHolder) result.getTag();
        if (itemData != null) {
            VaccineListBean bean = (VaccineListBean) itemData;
            bindData(holder, bean);
        }

        // Reattached on every bind, so the handler reports the position of the item now in this
        // recycled row.
        holder.usedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChecked(position);
                    // A CheckBox toggles its own state before its click listener runs, so
                    // isChecked here is the state after the tap.
                    if (holder.usedCheck.isChecked()) {
                        MiscUtils.logObjectDetail("完成一个疫苗棒棒嗒");
                    }
                }
            }
        });
        return result;
    }

    private void bindData(VaccineHolder holder, final VaccineListBean bean) {

        if (bean.isnecessary == true) {
            holder.necessaryText.setText("必打");
        } else {
            holder.necessaryText.setText("可选");
        }
        holder.nameText.setText(bean.vaccineName);
        holder.numText.setText(bean.vaccineNum);
        holder.funcText.setText(bean.vaccinefunction);
        if (bean.isFree == true) {
            holder.freeText.setText("免费");
        } else {
            holder.freeText.setText("付费");
        }
        // The bean's value sets the checkbox, so the isChecked read just below equals bean.isUsed.
        holder.usedCheck.setChecked(bean.isUsed);

        // Example: isUsed true gives the badge vaccine__grey_icon and one color for name, dose,
        // purpose and free texts; isUsed false sets name, dose and free colors and picks the badge
        // drawable by isnecessary.
        if (holder.usedCheck.isChecked()) {
            holder.necessaryText.setBackgroundResource(R.drawable.vaccine__grey_icon);
            holder.nameText.setTextColor(0xffa8a8a8);
            holder.numText.setTextColor(0xffa8a8a8);
            holder.funcText.setTextColor(0xffa8a8a8);
            holder.freeText.setTextColor(0xffa8a8a8);
        } else {
            holder.nameText.setTextColor(0xff333333);
            holder.numText.setTextColor(0xff999999);
            if (bean.isnecessary == true) {
                holder.necessaryText.setBackgroundResource(R.drawable.vaccine__green_icon);
            } else {
                holder.necessaryText.setBackgroundResource(R.drawable.order_pay);
            }
            holder.freeText.setTextColor(0xff7cdb7a);
        }

        // isShow comes from VaccineListLoader; when it is false, the right-hand block of the row
        // is hidden.
        if (bean.isShow == false) {
            holder.rightLayout.setVisibility(View.GONE);
        } else {
            holder.rightLayout.setVisibility(View.VISIBLE);
        }

    }

    private class VaccineHolder {
        TextView necessaryText, nameText, numText, funcText, freeText;
        CheckBox usedCheck;
        View rightLayout;
    }

    /**
     * Called with the adapter position of the row whose checkbox was tapped.
     */
    public static interface OnVaccineCheckedListener {
        void onChecked(int position);
    }
}
