/*
 * Lists vote options as rows with checkboxes and limits the selection to three, tracked in
 * selectedCount, which starts from the value passed in. Each row's check state is kept in its
 * VoteItem, so a recycled row restores its state from the model. Toggling a box updates the item
 * and the shared count, then refreshes the list so the first row redraws the count, such as 2/3.
 * The first row is a header that shows this count instead of a checkbox. getSelectedItems gathers
 * the checked items afterwards.
 */
package com.obnolio.dayima.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.view.vote.VoteItem;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;

public class VoteKnowledgeAdapter extends BaseAdapter {
	private ArrayList<VoteItem> items;
	private ArrayList<VoteItem> selectedItems;
	private Context context;
    /**
     * Appended to the count in the header row.
     */
    private String countSuffix = "/3";
    /**
     * Number of checked options; it is shared by all row listeners and capped at 3 when a box is
     * checked.
     */
    private int selectedCount;

	public VoteKnowledgeAdapter(ArrayList<VoteItem> items, Context context,int selectedCount) {
		this.items = items;
		this.context = context;
        this.selectedCount = selectedCount;
	}

	@Override
	public int getCount() {
		// A null or empty list gives no rows.
		return items != null && items.size() > 0 ? (items.size()) : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        final VoteHolder holder;
		if (convertView == null) {
			holder = new VoteHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_topic_knowledge_item, null);

			holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.search_knowledge_list_item);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.rl_right_content);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_vac_used);
            holder.numberView = (TextView) convertView.findViewById(R.id.numTxt);

			// 设置皮肤
            SkinResolver.applyBackgroundColor(holder.rootLayout, SkinResolver.SkinTarget.FORUM_SKIN, "forum_reply_bg");
            // The skin is applied only once, when the row is inflated.
            SkinResolver.applyTextColor((TextView)holder.contentView, SkinResolver.SkinTarget.FORUM_SKIN, "forum_topic_header_text");

			convertView.setTag(holder);
		} else {
		    holder = (VoteHolder) convertView.getTag();
		}

		VoteItem vacs = items.get(position);
		// The listener reads the item back from this tag, so it acts on the row's current item
		// even after recycling.
		holder.checkBox.setTag(vacs);

        //显示用户已选择的个数
        if (position == 0) {
            // Row 0 shows the count, so a selectedCount of 2 gives "2/3", and it hides the
            // checkbox container.
            vacs.count = selectedCount;
            holder.numberView.setVisibility(View.VISIBLE);
            holder.rightContainer.setVisibility(View.GONE);
            holder.numberView.setText(vacs.count+countSuffix);
        }else {
            holder.numberView.setVisibility(View.GONE);
            holder.rightContainer.setVisibility(View.VISIBLE);
        }

		if (items != null && items.size() > 0) {
			holder.contentView.setText(vacs.title + "");
			// The listener is cleared first so that restoring the saved state on a recycled box
			// does not fire the old listener and change selectedCount.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(vacs.checked);
		}
		
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VoteItem vacs = (VoteItem) buttonView.getTag();

				// A check is accepted only while fewer than three options are selected; otherwise
				// the box is set back to unchecked and a message is logged.
				if (isChecked) {
                    // 最多选择3个
                    if (selectedCount < 3) {
						buttonView.setChecked(isChecked);
						vacs.checked = true;

                        selectedCount++;
                        vacs.count = selectedCount;
					} else {
						buttonView.setChecked(!isChecked);
						MiscUtils.logMessage("你已经选择3个知识点了");
						vacs.checked = false;
					}
				} else {

                    selectedCount--;

					buttonView.setChecked(isChecked);
					vacs.checked = false;

                    vacs.count = selectedCount;
				}
                // Rebinds all rows so the header count shows the change.
                VoteKnowledgeAdapter.this.notifyDataSetChanged();
			}
		});
				
		return convertView;
	}
	
	public ArrayList<VoteItem> getSelectedItems(){
		// Rebuilt on each call from the checked flags, in list order.
		selectedItems = new ArrayList<VoteItem>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).checked) {
				selectedItems.add(items.get(i));
			}
		}
		
		return selectedItems;
	}
	
	/**
	 * Cached on each row as its tag.
	 */
	class VoteHolder {
		private RelativeLayout 	rootLayout;//根View
		private CheckBox 		checkBox;   //勾选框
		private TextView 		contentView;//vac名称
        private RelativeLayout 	rightContainer; //右边的布局容器
        private TextView        numberView; //用户已经选择的个数
	}
}
