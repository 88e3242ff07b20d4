/*
 * Lists knowledge points with checkboxes and caps how many can be ticked at three. checkCount
 * starts from the constructor value and is shared by every row's listener; each tick or untick
 * changes it and then redraws the list. Row 0 shows no checkbox and displays the running count as
 * "n/3". getData returns the points whose isCheck is set, in list order.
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

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.view.vote.KnowledgePointModel;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;

public class SearchTopicKnowledgeAdapter extends BaseAdapter {
	private String totalNum="/3";
	private ArrayList<KnowledgePointModel> list;
	private Context context;
	private int checkCount;
	private ArrayList<KnowledgePointModel> CheckPoint;
	public SearchTopicKnowledgeAdapter(ArrayList<KnowledgePointModel> list,Context context,int count){
			this.list=list;
			this.context=context;
			this.checkCount=count;
	}
	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		return list !=null && list.size() >0 ?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_topic_knowledge_item, null);
			viewHolder.search_list_bg = (RelativeLayout) convertView.findViewById(R.id.search_knowledge_list_item);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.relativeCheck=(RelativeLayout) convertView.findViewById(R.id.rl_right_content);
			viewHolder.checkBox=(CheckBox) convertView.findViewById(R.id.cb_vac_used);
			viewHolder.numTxt=(TextView) convertView.findViewById(R.id.numTxt);
			SkinManager.setSkinColor(viewHolder.search_list_bg, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_reply_bg");
			SkinManager.setSkinTextColor(viewHolder.content, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_topic_header_text");
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		KnowledgePointModel data=list.get(position);
		// The listener is removed before setChecked so that binding a recycled row does not run
		// the previous row's counting logic.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		// The listener reads the model from the checkbox tag, so it always acts on the point bound
		// last to this row.
		viewHolder.checkBox.setTag(data);
		if(position == 0){
				// Row 0 copies the current checkCount into its model and shows it as a counter,
				// e.g. "2/3".
				data.NunPoint=checkCount;
				viewHolder.numTxt.setVisibility(View.VISIBLE);
				viewHolder.relativeCheck.setVisibility(View.GONE);
				viewHolder.numTxt.setText(data.NunPoint+totalNum);
		}
		else {
			viewHolder.numTxt.setVisibility(View.GONE);
			viewHolder.relativeCheck.setVisibility(View.VISIBLE);
		}
		if (list != null && list.size() > 0) {
				viewHolder.content.setText(data.content+"");
				viewHolder.checkBox.setChecked(data.isCheck);
		}
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						KnowledgePointModel model=(KnowledgePointModel) buttonView.getTag();
						if(isChecked){
						    // Below three, a tick is accepted and the point records the new count
						    // as its number, e.g. the second tick gives NunPoint 2.
						    if (checkCount <3) {
						    	buttonView.setChecked(isChecked);
						    	model.isCheck=true;
						    	checkCount++;
						    	model.NunPoint=checkCount;
							}else {
							    // At three, this unchecks the box, which runs this listener again
							    // with isChecked false. model.isCheck is still false then, so
							    // checkCount is not lowered.
							    buttonView.setChecked(isChecked?false:true);
							    Misc.alert("你已经选择3个知识点了");
							    model.isCheck=false;
							}
						}else{
							// only count down for a point that was actually selected
							if(model.isCheck){
								checkCount--;
							}
							buttonView.setChecked(isChecked);
							model.isCheck=false;
							model.NunPoint=checkCount;
						}
					// Redrawing the list refreshes the counter on row 0.
					notifyDataSetChanged();
				}
			});
		return convertView;
	}
	class ViewHolder {
		private  RelativeLayout search_list_bg;
		private  TextView content;
		private CheckBox checkBox;
		private TextView numTxt;
		private RelativeLayout relativeCheck;
	}
	public ArrayList<KnowledgePointModel> getData(){
		// Builds a new list on each call; it is empty when nothing is ticked.
		CheckPoint=new ArrayList<KnowledgePointModel>();
		for(int i=0;i<list.size();i++){
		 KnowledgePointModel model=list.get(i);
		 if(model.isCheck){
			 CheckPoint.add(list.get(i));
		 }
		}
		return CheckPoint;
	}
}
