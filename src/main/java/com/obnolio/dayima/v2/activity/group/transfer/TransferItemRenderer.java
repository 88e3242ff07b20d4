/*
 * Draws one row of the group transfer list. A row view is inflated only when none is passed in for
 * reuse, and its subviews are cached in a ViewHolder stored as the view's tag. Each bind shows the
 * group title and shows the check mark only for a checked bean. Forum skin colors are reapplied
 * only when the resolver's current style differs from the style recorded on the holder.
 */
package com.obnolio.dayima.v2.activity.group.transfer;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.forum.group.GroupInfoBean;
import com.obnolio.controller.apinew.httpresult.forum.group.TopicDetailGroupBean;
import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;

/**
 * 转入转出小组
 */
public class TransferItemRenderer implements ItemProvider {

    @Override
    public int getViewType() {
        // Every row uses the same single layout type.
        return 0;
    }

    @Override
    public View getView(View v, LayoutInflater inflater, final int position,
                         Object data) {
        // Inflation and view lookups happen only for new rows; recycled rows reuse the holder from
        // their tag.
        if (v == null) {
            v = inflater.inflate(R.layout.item_group_transfer_simple_info, null);
            ViewHolder holder = new ViewHolder();
            holder.titleView = (TextView)v.findViewById(R.id.group_titile);
            holder.checkView=v.findViewById(R.id.checkGroupTxt);
            holder.dividerView=v.findViewById(R.id.item_long_line);
            v.setTag(holder);
        }
        ViewHolder holder = (ViewHolder)v.getTag();
        // With null data, the row keeps whatever content it was last bound to.
        if (data != null && holder != null) {
            TopicDetailGroupBean tBean = (TopicDetailGroupBean)data;
            GroupInfoBean gInfoBean=tBean.groupInfo;
            holder.titleView.setText(gInfoBean.title);
            if(tBean.isChecked){
                holder.checkView.setVisibility(View.VISIBLE);
            }else{
                // GONE rather than INVISIBLE, so an unchecked row reserves no space for the mark.
                holder.checkView.setVisibility(View.GONE);
            }
        }

        // Recycled rows skip repeated coloring, yet a style change still reaches them on their
        // next bind.
        if (!SkinResolver.getForumSkinStyle().equals(holder.appliedSkin)) {
            applySkin(v, holder);
            holder.appliedSkin = SkinResolver.getForumSkinStyle();
        }
        return v;
    }

    private void applySkin(View v, ViewHolder holder) {
        // Colors the row background, the title text and the divider, each from its own forum skin
        // key.
        SkinResolver.applyBackgroundColor(v, SkinResolver.SkinTarget.FORUM_SKIN, "forum_contents_txt");
        SkinResolver.applyTextColor(holder.titleView, SkinResolver.SkinTarget.FORUM_SKIN, "forum_group_topic_title");
        SkinResolver.applyBackgroundColor(holder.dividerView, SkinResolver.SkinTarget.FORUM_SKIN, "forum_divider_gray");
    }

    public class ViewHolder {
        TextView titleView;
        View checkView;
        View dividerView;
        /**
         * Holds the skin style last applied to this row, which getView compares against the
         * current style.
         */
        String appliedSkin = "";
    }

}
