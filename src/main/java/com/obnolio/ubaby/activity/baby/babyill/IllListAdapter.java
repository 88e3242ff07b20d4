/*
 * Shows one row per illness group, each with a title and a MultiLineRadioGroup of that group's
 * symptom options. getView builds each group's option list on first display, caches it by position
 * and rebinds it into recycled row views. Checking an option reports the group position, the
 * option index and the checked state to the single listener registered through
 * setOnIllItemClickListener.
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

public class IllListAdapter extends BaseAdapter {
	private Context context;
    private static int ILL_IS_CHECKED = 10;
    private static int ILL_POSITION = 11;
    /**
     * Static, so every IllListAdapter instance shares one listener, and each call to the setter
     * replaces it for all of them; while it is null, checks are ignored.
     */
    static onIllItemClickListener mIllItemClickListener = null;

    private ArrayList<FeedIllListItemData> illGroupList = new ArrayList<FeedIllListItemData>();
    /**
     * Maps a group position to its option models; an entry is built the first time that position
     * is shown and reused on later binds instead of being rebuilt from illContentList.
     */
    private HashMap<Integer, List<FeedFoodItemModel>> childNumMap = new HashMap<Integer, List<FeedFoodItemModel>>();
    
	IllListAdapter(Context context, ArrayList<FeedIllListItemData> illGroupList) {
		super();
		this.context = context;
		this.illGroupList = illGroupList;
	}

    public interface onIllItemClickListener{

        void illItemClicked(int parentPosition,int childPosition,boolean isChecked);
    }
    public void setOnIllItemClickListener(onIllItemClickListener mIllItemClickListener){
        IllListAdapter.mIllItemClickListener = mIllItemClickListener;
    }
	@Override
	public int getCount() {
		return illGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return illGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.feedbabyillchooseitemview, null);
			Holder newHolder = new Holder();
			newHolder.title = (TextView) convertView.findViewById(R.id.tv_ill_title);
			newHolder.content = (MultiLineRadioGroup) convertView.findViewById(R.id.content);
			convertView.setTag(newHolder);
		}

		// Every inflated view gets a Holder tag when it is created, so recycled views always carry
		// one.
		final Holder holder = (Holder) convertView.getTag();
		// 复用的视图也要更新当前分组位置
		holder.content.setTag(position);
		holder.title.setText(illGroupList.get(position).IllTitle.illName);
		List<FeedFoodItemModel> feedIllList = childNumMap.get(position);

		// Copies each FeedIllModel's name and checked flag into a FeedFoodItemModel; a group with
		// three symptoms yields three option models.
		if(feedIllList==null){
		    feedIllList = new ArrayList<FeedFoodItemModel>();
            FeedIllListItemData itemData = illGroupList.get(position);
            ArrayList<FeedIllModel> illContentList = itemData.illContentList;
            int size = illContentList.size();
            for (int i = 0 ; i<size;i++){
                String illName = illContentList.get(i).illName;
                boolean illIsChecked = illContentList.get(i).ischecked;
                FeedFoodItemModel tmp = new FeedFoodItemModel();
                tmp.isChecked = illIsChecked;
                tmp.recipeName = illName;
                feedIllList.add(tmp);
            } 
            childNumMap.put(position, feedIllList);
		}

		// Clearing first keeps options from the group a recycled view showed before from staying
		// in the row.
		holder.content.clearItems();
		//症状选项
		holder.content.setData(feedIllList, feedIllList.size());
		//监听选项的勾选
		holder.content.setOnCheckChangedListener(new MultiLineRadioGroup.OnItemCheckListener() {

			@Override
			public void onItemChecked(MultiLineRadioGroup group, int index, boolean checked) {

                // Reads the position from the tag when the callback fires, so a recycled row
                // reports the group it shows now.
                int cur = (Integer) holder.content.getTag();

                if (null != mIllItemClickListener){
                    mIllItemClickListener.illItemClicked(cur,index,checked);
                }
			}

			@Override
			public void onItemClick(MultiLineRadioGroup group, int index) {

			}
		});

		return convertView;
	}

	class Holder {
		TextView title;
		MultiLineRadioGroup content;
	}
}
