/*
 * Renders rows that each hold an illness title and a MultiLineRadioGroup of options drawn from
 * that row's illContentList. Option models are built the first time a position is shown and kept
 * in foodCache, so later redraws reuse them. Check changes are reported through the shared
 * listener as row position, option index and new state.
 */
package com.obnolio.ubaby.activity.baby.babyill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.baby.FeedFoodItemModel;
import com.obnolio.ubaby.model.baby.ill.FeedIllListItemData;
import com.obnolio.ubaby.model.baby.ill.FeedIllModel;
import com.obnolio.ubaby.views.components.MultiLineRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 喂养异常 listadapter
 */
public class FeedIllListAdapter extends BaseAdapter {

	private ArrayList<FeedIllListItemData> illList = new ArrayList<FeedIllListItemData>();

	/**
	 * Keyed by row position. Initial check state is copied from each option's ischecked when the
	 * entry is built, and nothing here clears the entries.
	 */
	private HashMap<Integer,List<FeedFoodItemModel>> foodCache = new HashMap<Integer,List<FeedFoodItemModel>>();

	private Context context;

	FeedIllListAdapter(Context context, ArrayList<FeedIllListItemData> illList) {
		this.context = context;
		this.illList = illList;
	}

	/**
	 * Static, so the setter assigns one listener shared by every instance of this adapter.
	 */
	static OnFoodCheckListener checkListener = null;

	public void setCheckListener(OnFoodCheckListener checkListener){
		this.checkListener = checkListener;
	}

	private static int TAG_KEY_POSITION = 10;
	private static int TAG_KEY_STATE = 11;

	@Override
	public int getCount() {
		return illList.size();
	}

	@Override
	public Object getItem(int position) {
		return illList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.feedbabyillchooseitemview, null);
			ViewHolder holder = new ViewHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_ill_title);
			holder.contentGroup = (MultiLineRadioGroup) convertView
					.findViewById(R.id.content);
			convertView.setTag(holder);

			holder.contentGroup.setTag(Integer.valueOf(position));
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// 复用的 convertView 需更新为当前位置
		holder.contentGroup.setTag(Integer.valueOf(position));
		holder.titleView.setText(illList.get(position).IllTitle.illName);

		List<FeedFoodItemModel> foods = foodCache.get(position);
		if(foods == null){
			foods = new ArrayList<FeedFoodItemModel>();
			ArrayList<FeedIllModel> illContentList = illList.get(position).illContentList;
			int size = illContentList.size();

			for(int i = 0 ; i < size ; i ++){
				String illName = illContentList.get(i).illName;
				boolean ischecked = illContentList.get(i).ischecked;

				FeedFoodItemModel item = new FeedFoodItemModel();
				item.isChecked = ischecked;
				item.recipeName = illName;
				foods.add(item);
			}

			foodCache.put(position, foods);
		}

		//因为convertview是复用的所以要复位发生check变化的数据
		holder.contentGroup.clearItems();
		holder.contentGroup.setData(foods, foods.size());

		holder.contentGroup
				.setOnCheckChangedListener(new MultiLineRadioGroup.OnItemCheckListener() {
					@Override
					public void onItemClick(MultiLineRadioGroup group, int index) {
					}

					@Override
					public void onItemChecked(MultiLineRadioGroup group, int index, boolean checked) {
						// Reads the row from the group's tag at click time rather than from the
						// captured position; index is the option's place within that row.
						int position = (Integer)holder.contentGroup.getTag();
						if(checkListener != null){
							checkListener.onCheckChanged(position, index, checked);
						}
					}
				});


		return convertView;
	}

	class ViewHolder {
		TextView titleView;
		MultiLineRadioGroup contentGroup;
	}

	public interface OnFoodCheckListener{
		public void onCheckChanged(int position,int index , boolean state);
	}
}
