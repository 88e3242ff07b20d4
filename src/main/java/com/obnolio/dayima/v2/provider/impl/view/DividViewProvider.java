/*
 * Renders a DividBean as a separator row with state type 2. When the bean has a title, the title
 * text replaces the line. Without a title, the plain line is shown, and showDividLine decides
 * whether the second line appears.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.DividBean;

public class DividViewProvider implements IViewProvider {
	@Override
	public int getStateType() {
		return 2;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position,Object obj) {
		View view = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_divid_blank, null);
			Holder holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.line = convertView.findViewById(R.id.item_line);
			holder.line2 = convertView.findViewById(R.id.item_line2);
			convertView.setTag(holder);
		}
		view = convertView;
		Holder holder = (Holder) view.getTag();
		// A null obj leaves the recycled row exactly as it was last bound.
		if(obj!=null){
			DividBean item = (DividBean)obj;
			String topicString = item.getTitle();
			// Both null and an empty string count as having no title.
			if(topicString != null && !"".equals(topicString)){
				holder.title.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.GONE);
				holder.title.setText(topicString);
			}else{
				holder.title.setVisibility(View.GONE);
				holder.line.setVisibility(View.VISIBLE);
				// For example, an untitled bean with showDividLine true shows both item_line and
				// item_line2; with false, only item_line is shown.
				if (item.showDividLine) {
					holder.line2.setVisibility(View.VISIBLE);
				} else {
					holder.line2.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}
	class Holder{
		TextView title;
		View line;
		View line2;
	}
}
