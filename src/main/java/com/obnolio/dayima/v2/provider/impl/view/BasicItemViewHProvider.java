/*
 * Binds a DividBean's title and optional subtitle into a header-bar row and reports 3 as its state
 * type. A Holder is stored in the view's tag on first inflation and read back on every later bind.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.impl.DividBean;

public class BasicItemViewHProvider implements IViewProvider {

	@Override
	public int getStateType() {
		return 3;
	}

	@Override
	public View getItemView(View convertView, LayoutInflater inflater, int position,Object obj) {
		View view = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.basic_h_bar_view_tem, null);
			Holder holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
			convertView.setTag(holder);
		}
		view = convertView;
		Holder holder = (Holder) view.getTag();
		// With a null obj the row is returned as it is, holding whatever text it last showed.
		if(obj!=null){
			DividBean  item = (DividBean) obj;
			if(!TextUtils.isEmpty(item.title)){
				holder.title.setText(item.title);
			}
			// The subtitle is shown with its text when non-empty and hidden otherwise, so recycled
			// rows never show an old subtitle.
			if(!TextUtils.isEmpty(item.subTitle)){
				holder.subTitle.setVisibility(View.VISIBLE);
				holder.subTitle.setText(item.subTitle);
			}else{
				holder.subTitle.setVisibility(View.GONE);
			}
		}
		return view;
	}

	class Holder {
		TextView title;
		TextView subTitle;
	}

}
