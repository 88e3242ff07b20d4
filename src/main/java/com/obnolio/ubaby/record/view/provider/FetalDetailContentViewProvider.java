/*
 * Binds one fetal-movement counting session into a detail row: start time, end time, duration,
 * frequency and click count. Three separator views are shown or hidden by flags on the FetalModel.
 * Tapping the frequency text opens a fixed help dialog that explains how the count is rated. Rows
 * are recycled through a holder stored in the view's tag.
 */
package com.obnolio.ubaby.record.view.provider;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.mydialog.DialogWarn;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.records.FetalModel;

/**
 * 胎动记录的详细内容
 */
public class FetalDetailContentViewProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position, Object data) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fetal_detail_content_item, null);
			holder = new Holder();
			holder.startTimeTxt = (TextView) convertView.findViewById(R.id.startTimeTxt);
			holder.endTimeTxt = (TextView) convertView.findViewById(R.id.endTimeTxt);
			holder.durationTxt = (TextView) convertView.findViewById(R.id.durationTxt);
			holder.frequencyTxt = (TextView) convertView.findViewById(R.id.frequencyTxt);
			holder.clickNumTxt = (TextView) convertView.findViewById(R.id.clickNumTxt);
			holder.topline = convertView.findViewById(R.id.topline);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.bottomline = convertView.findViewById(R.id.bottomline);
			// The help listener does not depend on the row's data, so it is attached once at
			// inflation and stays in place when the row is reused.
			holder.frequencyTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showHelp();
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (data != null) {
			FetalModel item = (FetalModel) data;

			// Each separator is set to VISIBLE or GONE on every bind, so a recycled row never
			// keeps a line from its previous record. GONE also frees the space the line took.
			if (item.showTopLine) {
				holder.topline.setVisibility(View.VISIBLE);
			} else {
				holder.topline.setVisibility(View.GONE);
			}
			if (item.showBottomLine) {
				holder.bottomline.setVisibility(View.VISIBLE);
			} else {
				holder.bottomline.setVisibility(View.GONE);
			}

			if (item.showDivider) {
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.divider.setVisibility(View.GONE);
			}
			// These strings may carry HTML markup, so they pass through Html.fromHtml. A null or
			// empty value clears the text.
			if (!TextUtils.isEmpty(item.startTime)) {
				holder.startTimeTxt.setText(Html.fromHtml(item.startTime));
			} else {
				holder.startTimeTxt.setText("");
			}
			if (!TextUtils.isEmpty(item.endTime)) {
				holder.endTimeTxt.setText(Html.fromHtml(item.endTime));
			} else {
				holder.endTimeTxt.setText("");
			}
			if (!TextUtils.isEmpty(item.duration)) {
				holder.durationTxt.setText(Html.fromHtml(item.duration));
			} else {
				holder.durationTxt.setText("");
			}
			if (!TextUtils.isEmpty(item.frequency)) {
				holder.frequencyTxt.setText(Html.fromHtml(item.frequency));
			} else {
				holder.frequencyTxt.setText("");
			}
			// clickNum goes to setText as it is, without the HTML pass or the empty check the
			// other fields get.
			holder.clickNumTxt.setText(item.clickNum);
		}

		return convertView;
	}

	private void showHelp() {
		// The dialog uses Base.getInstance() as its context, so that instance must exist when the
		// text is tapped. A new dialog is built on each tap.
		DialogWarn tip = new DialogWarn(Base.getInstance(), "胎动次数", "正常：1小时胎动次数3次以上;\n偏低：1小时胎动次数3次以下;\n无效：数胎动时间不足一小时且记录胎动次数在3次以下.", false);
		tip.show();
	}

	class Holder {
		TextView startTimeTxt;
		TextView endTimeTxt;
		TextView durationTxt;
		TextView frequencyTxt;
		TextView clickNumTxt;
		View topline;
		View bottomline;
		View divider;
	}

}
