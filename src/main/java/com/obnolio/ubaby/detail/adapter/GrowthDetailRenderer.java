/*
 * Renders one growth record as three rows (height, weight and head circumference), each showing
 * its value with a unit or a placeholder. `getView` caches the row views in a `ViewHolder` stored
 * as the view's tag. On each bind it also stamps each row with the list position. Each row then
 * gets a long-click listener that fills the single shared `Intent` with the record's fields and
 * opens `BabyGrowthPopMenu` for a result.
 */
package com.obnolio.ubaby.detail.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.menu.BabyGrowthPopMenu;
import com.obnolio.ubaby.model.records.GrowthEventModel;

public class GrowthDetailRenderer implements ItemProvider {
    /**
     * One `Intent` is shared by every row and every bind, so each long press overwrites the extras
     * the previous press left in it before starting the activity.
     */
    private final Intent intent = new Intent(Base.getAppContext(), BabyGrowthPopMenu.class);

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public View getView(View view, LayoutInflater inflater, int position, Object data) {
        // Views are only inflated and looked up when no recycled view is passed in; later binds
        // read the cached holder from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.growth_detail_content_item, null);
            ViewHolder holder = new ViewHolder();
            holder.heightText = view.findViewById(R.id.heightResultTxt);
            holder.weightText = view.findViewById(R.id.weightResultTxt);
            holder.headText = view.findViewById(R.id.headResultTxt);
            holder.heightRow = view.findViewById(R.id.height_rl);
            holder.weightRow = view.findViewById(R.id.weight_rl);
            holder.headRow = view.findViewById(R.id.head_rl);
            view.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        if(data!=null){
            // The position goes on each row's tag so the long-click listener can read it back as
            // `record_list_position`, for example tag 3 becomes the string "3".
            holder.heightRow.setTag(position);
            holder.weightRow.setTag(position);
            holder.headRow.setTag(position);
            final GrowthEventModel model = (GrowthEventModel) data;
            // `TextUtils.isEmpty` is true for both null and "", so a missing value shows "- -"; a
            // weight of "3.2" is shown as "3.2kg".
            if (!TextUtils.isEmpty(model.weightValue)) {
                holder.weightText.setText(model.weightValue+"kg");
            }else {
                holder.weightText.setText("- -");
            }
            if (!TextUtils.isEmpty(model.heightValue)) {
                holder.heightText.setText(model.heightValue+"cm");
            }else {
                holder.heightText.setText("- -");
            }
            if (!TextUtils.isEmpty(model.headCircumValue)) {
                holder.headText.setText(model.headCircumValue+"cm");
            }else {
                holder.headText.setText("- -");
            }

            // Listeners are set again on every bind, so a recycled row always launches with the
            // model it currently shows; each row passes its own type code.
            bindLongClick(holder.heightRow,model,"100");

            bindLongClick(holder.weightRow,model,"101");

            bindLongClick(holder.headRow,model,"102");
        }
        return view;
    }

    private void bindLongClick(View view,final GrowthEventModel model,final String type){
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                intent.putExtra("growth_nick", model.babyName);
                intent.putExtra("growth_bid", String.valueOf(model.bid));
                intent.putExtra("growth_type", type);
                intent.putExtra("growth_date", model.dateValue);
                //标识所点击的child position
                intent.putExtra("record_list_position","" + view.getTag());
                // Returning true below consumes the long press, so no click is delivered
                // afterwards; 80 is the request code passed along.
                MiscUtils.startActivityForResultSafe(intent, 80);

                return true;
            }
        });
    }

    class ViewHolder {
        /**
         * 身高result
         */
        TextView heightText;
        /**
         * 体重result
         */
        TextView weightText;
        /**
         * 头围result
         */
        TextView headText;

        View heightRow;

        View weightRow;

        View headRow;



    }
}
