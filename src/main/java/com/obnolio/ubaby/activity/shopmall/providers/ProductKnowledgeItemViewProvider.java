/*
 * Binds a ProductKnowledgeModel into a list row holding one MultiLineRadioGroup. The row is
 * inflated once with the group cached in its tag, and each bind refills the group from the model's
 * dataList and installs a tap listener that opens the recipeSum page of the tapped
 * FeedFoodItemModel through PageUrlLogic.
 */
package com.obnolio.ubaby.activity.shopmall.providers;

import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PageUrlLogic;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;
import com.obnolio.ubaby.views.components.MultiLineRadioGroup;

public class ProductKnowledgeItemViewProvider implements IViewProvider{

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shop_mall_product_knowledge_item, null);
            ViewHolder holder = new ViewHolder();
            holder.mMultiLineGroup = (MultiLineRadioGroup) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }

        // The holder is read even for null data, and such a row is returned unchanged, still
        // showing whatever it held before.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final ProductKnowledgeModel item = (ProductKnowledgeModel) data;
        if (item != null) {
            // Clearing first keeps a recycled row from adding the new items to the previous row's
            // items; the second argument passes the full list size.
            holder.mMultiLineGroup.clearItems();
            holder.mMultiLineGroup.setData(item.dataList, item.dataList.size());
            // The listener is replaced on each bind so taps use this row's item; checked-state
            // changes are ignored.
            holder.mMultiLineGroup.setOnCheckChangedListener(new MultiLineRadioGroup.OnItemCheckListener() {

                @Override
                public void onItemChecked(MultiLineRadioGroup group,
                        int position, boolean checked) {
                }

                // A tap opens the recipe page for that position.
                // Any exception is swallowed, so an out-of-range position or missing item leaves
                // the tap with no effect.
                @Override
                public void onItemClick(MultiLineRadioGroup group,
                        int position) {
                    try {
                        FeedFoodItemModel model = item.dataList.get(position);
                        PageUrlLogic.getInstance().turnToPubWebActivity(Base.getInstance(), model.recipeSum);
                    } catch (Exception e) {
                    }
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        public MultiLineRadioGroup mMultiLineGroup;
    }
}
