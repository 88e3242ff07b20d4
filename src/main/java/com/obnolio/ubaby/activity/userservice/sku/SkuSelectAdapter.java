/*
 * Keeps one pick per attribute in selected, indexed like attributes, where an empty string means
 * none. Each tap updates selected, rebinds every row through notifyDataSetChanged, and hands a
 * copy of the picks to the SKUInterface: uncheckAttribute after a clear, selectedAttribute after a
 * pick. isAvailable reads item i of each combination as the value of attribute i, so both lists
 * must share one order.
 */
package com.obnolio.ubaby.activity.userservice.sku;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

import java.util.List;

/**
 * One row per attribute, its values as chips. A tap selects a value (or clears it when it is
 * already selected) and reports all picked values to the listener; values that no combination in
 * stock allows with the other picks are disabled.
 */
public class SkuSelectAdapter extends RecyclerView.Adapter<SkuSelectAdapter.AttributeHolder> {
    private Context context;
    private List<SkuInfo.SkuAttribute> attributes;
    private List<SkuInfo.SkuCombination> combinations;
    /**
     * Filled with "" in the constructor, so equals and isEmpty checks never meet null.
     */
    private String[] selected;
    private SKUInterface selectionListener;

    public SkuSelectAdapter(Context context, List<SkuInfo.SkuAttribute> attributes, List<SkuInfo.SkuCombination> combinations) {
        this.context = context;
        this.attributes = attributes;
        this.combinations = combinations;
        selected = new String[attributes.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = "";
        }
    }

    public void setSelectionListener(SKUInterface selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public AttributeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttributeHolder(LayoutInflater.from(context).inflate(R.layout.sku_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AttributeHolder holder, int position) {
        final int index = position;
        SkuInfo.SkuAttribute attribute = attributes.get(position);
        holder.nameText.setText(attribute.getName());
        // Chips are rebuilt on every bind, so a recycled holder never keeps another row's values.
        holder.valuesView.removeAllViews();
        for (final String value : attribute.getValues()) {
            TextView valueText = (TextView) LayoutInflater.from(context).inflate(R.layout.sku_select_value_item, holder.valuesView, false);
            valueText.setText(value);
            valueText.setSelected(value.equals(selected[index]));
            valueText.setEnabled(isAvailable(index, value));
            valueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onValueClick(index, value);
                }
            });
            // Inflating with valuesView as parent gives the chip layout params from it; they must
            // be MarginLayoutParams for this cast.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) valueText.getLayoutParams();
            params.rightMargin = MiscUtils.dpToPx(10.0f);
            params.topMargin = MiscUtils.dpToPx(10.0f);
            holder.valuesView.addView(valueText);
        }
    }

    private void onValueClick(int index, String value) {
        // Tapping the picked value again clears it; tapping another value of the same attribute
        // replaces it.
        boolean deselect = value.equals(selected[index]);
        selected[index] = deselect ? "" : value;
        // All rows rebind because one pick changes which values the other rows allow.
        notifyDataSetChanged();
        if (selectionListener != null) {
            if (deselect) {
                // clone gives the listener its own array, so changes to it don't reach the
                // adapter's picks.
                selectionListener.uncheckAttribute(selected.clone());
            } else {
                selectionListener.selectedAttribute(selected.clone());
            }
        }
    }

    /**
     * True when some combination in stock has this value and agrees with every other pick.
     */
    private boolean isAvailable(int index, String value) {
        // Without combinations every value stays enabled.
        if (combinations == null) {
            return true;
        }
        for (SkuInfo.SkuCombination comb : combinations) {
            List<SkuInfo.SkuCombination.SkuCombinationItem> items = comb.getItems();
            // Skips combinations too short to reach this attribute or holding another value for
            // it.
            if (items == null || items.size() <= index || !value.equals(items.get(index).getValue())) {
                continue;
            }
            boolean matches = true;
            // This row's own pick and empty picks are ignored, so other values in a row stay
            // enabled for switching. With attributes colour and size and picks [red, ""], size M
            // is enabled by a combination [red, M]; [blue, M] fails on colour.
            for (int i = 0; i < selected.length && i < items.size(); i++) {
                if (i != index && !TextUtils.isEmpty(selected[i]) && !selected[i].equals(items.get(i).getValue())) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return attributes.size();
    }

    static class AttributeHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        SKUViewGroup valuesView;

        AttributeHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.skuNameTxt);
            valuesView = (SKUViewGroup) itemView.findViewById(R.id.skuValuesView);
        }
    }
}
