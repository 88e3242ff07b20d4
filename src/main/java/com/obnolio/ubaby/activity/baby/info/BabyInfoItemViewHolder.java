/*
 * Holds one baby row's views (avatar image, name label, circle indicator and clickable root),
 * looked up by id once when the holder is created so each later bind can reuse them without
 * searching again.
 */
package com.obnolio.ubaby.activity.baby.info;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class BabyInfoItemViewHolder extends RecyclerView.ViewHolder {
	public ImageView headerIcon;
	public TextView babyNameTxt;
	public TextView iconCirclrTv;
	public View itemRootView;
	public BabyInfoItemViewHolder(View itemView) {
		super(itemView);
		headerIcon=(ImageView)itemView.findViewById(R.id.group_icon);
		babyNameTxt=(TextView)itemView.findViewById(R.id.group_title);
		iconCirclrTv=(TextView)itemView.findViewById(R.id.circle_icon);
		itemRootView=itemView.findViewById(R.id.itemRootView);
	}
}
