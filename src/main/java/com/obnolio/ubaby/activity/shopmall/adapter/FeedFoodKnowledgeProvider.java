/*
 * Shows a list of feeding-food items as a multi-line radio group and opens a web page when one is
 * tapped. The ProductKnowledgeData passed as data supplies the items, and the tap handler indexes
 * back into that same list.
 */
package com.obnolio.ubaby.activity.shopmall.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebUrlChecker;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;
import com.obnolio.ubaby.views.components.MultiLineRadioGroup;

/**
 * 辅食知识
 */
public class FeedFoodKnowledgeProvider implements ItemProvider {

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(View convertView, LayoutInflater mInflater, int index, Object data) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.shop_mall_product_knowledge_item, null);
			holder = new ViewHolder();	
			holder.group = (MultiLineRadioGroup) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		
		final ProductKnowledgeData knowledge = (ProductKnowledgeData)data;
		if(knowledge != null){
			// Old items are cleared before the new list is set because the group may come from a
			// recycled row. The items list must be non-null here, or the size() call throws.
			holder.group.clearItems();
			holder.group.setData(knowledge.items, knowledge.items.size());
			holder.group.setOnCheckChangedListener(new MultiLineRadioGroup.OnItemCheckListener(){

				@Override
				public void onItemChecked(MultiLineRadioGroup mlrg,
						int oldCheck, boolean enable) {
				}

				@Override
				public void onItemClick(MultiLineRadioGroup mlrg, int selectId) {
					try {
						// selectId is used as an index into items. Any exception from the lookup
						// or from opening the page is caught, and the tap then does nothing.
						FeedFoodItemModel model = knowledge.items.get(selectId);
						WebUrlChecker.getInstance().openPubWeb(Base.getAppContext(), model.recipeSum);
					} catch (Exception e) {
					}
				}
				
				
			});
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		public MultiLineRadioGroup group;
	}

}
