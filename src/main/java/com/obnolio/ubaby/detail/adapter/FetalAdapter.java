/*
 * Binds FetalModel records to view type 2 rows showing start time, end time, duration, frequency
 * and click count. Top, bottom and divider lines are toggled per record. The start time, end time,
 * duration and frequency texts may carry HTML markup and are rendered with Html.fromHtml. Tapping
 * the frequency text opens an HtmlDialog with a fixed explanation of the hourly movement counts.
 */
package com.obnolio.ubaby.detail.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.dialog.HtmlDialog;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.records.FetalModel;

public class FetalAdapter implements ItemProvider{

	@Override
	public int getViewType() {
		return 2;
	}

	@Override
	public View getView(View convertView, LayoutInflater inflater, int position, Object item) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.fetal_detail_content_item, null);
			FetalHolder holder = new FetalHolder();
			holder.startTime = (TextView) convertView.findViewById(R.id.startTimeTxt);
			holder.endTime = (TextView) convertView.findViewById(R.id.endTimeTxt);
			holder.duration = (TextView) convertView.findViewById(R.id.durationTxt);
			holder.frequency = (TextView) convertView.findViewById(R.id.frequencyTxt);
			holder.clickNum = (TextView) convertView.findViewById(R.id.clickNumTxt);
			holder.topLine = convertView.findViewById(R.id.topline);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.bottomLine = convertView.findViewById(R.id.bottomline);
			// The listener is attached only when the row is first inflated, because it does not
			// depend on the item and stays with the view across reuse.
			holder.frequency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHint();
                }
            });
			convertView.setTag(holder);
		}
		FetalHolder holder = (FetalHolder) convertView.getTag();
		if(item != null){
			FetalModel fetalModel = (FetalModel) item;
			// Each line's visibility is set both ways on every bind, so a recycled row never keeps
			// the state of the record it showed before.
			if(fetalModel.showTopLine){
				holder.topLine.setVisibility(View.VISIBLE);
			}else{
				holder.topLine.setVisibility(View.GONE);
			}
			
			if(fetalModel.showBottomLine){
				holder.bottomLine.setVisibility(View.VISIBLE);
			}else {
				holder.bottomLine.setVisibility(View.GONE);
			}
			
			if(fetalModel.showDivider){
				holder.divider.setVisibility(View.VISIBLE);
			}else {
				holder.divider.setVisibility(View.GONE);
			}
			
			// An empty value clears the text, so a reused row never keeps its earlier text.
			// Non-empty values are parsed as HTML.
			if(!TextUtils.isEmpty(fetalModel.startTime)){
				holder.startTime.setText(Html.fromHtml(fetalModel.startTime));
			}else{
				holder.startTime.setText("");
			}
			
			if(!TextUtils.isEmpty(fetalModel.endTime)){
				holder.endTime.setText(Html.fromHtml(fetalModel.endTime));
			}else{
				holder.endTime.setText("");
			}
			
			if(!TextUtils.isEmpty(fetalModel.duration)){
				holder.duration.setText(Html.fromHtml(fetalModel.duration));
			}else{
				holder.duration.setText("");
			}
			if(!TextUtils.isEmpty(fetalModel.frequency)){
				holder.frequency.setText(Html.fromHtml(fetalModel.frequency));
			}else{
				holder.frequency.setText("");
			}
			// clickNum is set with no HTML parsing and no empty check.
			holder.clickNum.setText(fetalModel.clickNum);
		}
		return convertView;
	}
	
	private void showHint() {
        // The message rates a count as normal above 3 movements in an hour and low below 3. It
        // calls a count invalid when counting ran under an hour with fewer than 3 recorded.
        new HtmlDialog(Base.getAppContext(), "胎动次数", "正常：1小时胎动次数3次以上;\n偏低：1小时胎动次数3次以下;\n无效：数胎动时间不足一小时且记录胎动次数在3次以下." , false).show();
    }
	
	class FetalHolder{
		TextView startTime;
		TextView endTime;
		TextView duration;
		TextView frequency;
		TextView clickNum;
		View topLine;
		View divider;
		View bottomLine;
	}
}
