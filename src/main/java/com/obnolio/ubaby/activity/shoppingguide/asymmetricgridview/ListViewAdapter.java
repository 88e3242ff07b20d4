package com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	Context context;
	List<ShoppingCategoryItem> list;
	int srcId;
	
	public ListViewAdapter(Context context,List<ShoppingCategoryItem> list,int srcId){
		this.context=context;
		this.list=list;
		this.srcId=srcId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getView index it directly.
		return list!=null?list.size():0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		// convertView is ignored, and each call inflates a fresh view. The header uses the layout
		// with an icon set from srcId, and the rest show only the title (none for a filler).
		String title = list.get(position).title == null ? "" : list.get(position).title;
		if(list.get(position).isHeader){
			view=LayoutInflater.from(context).inflate(R.layout.shoppingcategroy_one,null);
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(title);
			ImageView iv_icon=(ImageView) view.findViewById(R.id.iv_icon);
			iv_icon.setBackgroundResource(srcId);
		}else {
			view=LayoutInflater.from(context).inflate(R.layout.shoppingcategroy_two,null);
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(title);
		}
	
		return view;
	}

}
