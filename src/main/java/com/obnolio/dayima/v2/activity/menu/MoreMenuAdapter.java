/*
 * Binds a list of ActionItem entries to fixed-height rows, each showing an icon, a title and a
 * divider that is shown or hidden per item. The constructor keeps the caller's list, and
 * getItemCount and onBindViewHolder read that list by position. The listener from
 * setOnItemClickLitener is attached to a row's root only when that row is bound, so it must be set
 * before binding for rows to respond.
 */
package com.obnolio.dayima.v2.activity.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;

public class MoreMenuAdapter extends RecyclerView.Adapter<MoreMenuAdapter.ViewHolder> {

    /**
     * Checked at bind time; while it is null, rows bound then get no click handler.
     */
    private OnItemClickLitener mOnItemClickLitener;
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View root;

        public View line;

        public TextView info;

        public ImageView icon;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            root = itemLayoutView.findViewById(R.id.itemRoot);
            // Rows are forced to 36 dp high, with width wrapping their content.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Misc.dip2px(36.0F));
            root.setLayoutParams(lp);
            line = itemLayoutView.findViewById(R.id.rightLine);
            info = (TextView) itemLayoutView.findViewById(R.id.content_txt);
            icon = (ImageView) itemLayoutView.findViewById(R.id.icon_iv);
            // The divider color comes from the forum skin by name.
            SkinManager.setSkinColor(line, SkinManager.SKIN_TYPE.FORUM_SKIN, "forum_divider_gray");
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private ArrayList<ActionItem> mActionItems = new ArrayList<>();

    // Provide a suitable constructor (depends on the kind of dataset)
    public MoreMenuAdapter(ArrayList<ActionItem> mActionItems) {
        // The caller's list is kept by reference, so later changes to it show after a notify call.
        this.mActionItems = mActionItems;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public MoreMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // create a new view
        ViewHolder vh = new ViewHolder(
                Misc.inflate(R.layout.forum_topic_pop_item));
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The icon is set as the view's background, not its image source.
        viewHolder.icon.setBackgroundResource(mActionItems.get(position).iconRes);
        viewHolder.info.setText(mActionItems.get(position).title);
        if (mActionItems.get(position).isLine) {
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the divider's space, so the row layout does not
            // shift.
            viewHolder.line.setVisibility(View.INVISIBLE);
        }
        if (mOnItemClickLitener != null) {
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    mOnItemClickLitener.onItemClick(v, position);

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mActionItems.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
}
