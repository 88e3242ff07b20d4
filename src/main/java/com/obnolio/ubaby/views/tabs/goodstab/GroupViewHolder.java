/*
 * View holder that finds a group icon, a group title and a root view in an inflated item layout.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class GroupViewHolder extends RecyclerView.ViewHolder {

  public ImageView groupIcon;
  public TextView groupTitle;
  public View rootView;

  public GroupViewHolder(View itemView) {
    super(itemView);
    groupIcon = (ImageView) itemView.findViewById(R.id.group_icon);
    groupTitle = (TextView) itemView.findViewById(R.id.group_title);
    rootView = itemView.findViewById(R.id.itemRootView);
  }
}
