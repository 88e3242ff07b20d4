/*
 * Binds a profile row with a title, an optional description and an optional group of tags taken
 * from a SelfListItem's voteItems. Child views are looked up once at inflation and kept in an
 * IdentifyHolder stored as the view's tag. Which divider lines show depends on which of the two
 * optional parts are present. Tapping a tag records a tracking event and opens
 * SimilarUserActivity, passing that tag's title as the tagName extra.
 */
package com.obnolio.ubaby.views.self;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.view.vote.MultiLineVoteViewGroup;
import com.obnolio.dayima.v2.view.vote.VoteItem;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.self.SelfListItem;
import com.obnolio.ubaby.similar_user.SimilarUserActivity;
import com.obnolio.ubaby.views.userself.MultiLineSelfKeyGroup;

import java.util.ArrayList;

/**
 * 用户身份的信息
 */
public class IdentifyItem implements ItemProvider {

    //当前item的视图类型
    @Override
    public int getViewType() {
        return 7;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, int pos, Object data) {
        View result = null;
        IdentifyHolder holder;

        if (convertView == null) {
            result = (ViewGroup) inflater.inflate(R.layout.self_identify_item, null);
            holder = new IdentifyHolder();

            holder.levelIcon = (ImageView) result.findViewById(R.id.iv_level);
            holder.infoText = (TextView) result.findViewById(R.id.information);
            holder.infoDesText = (TextView) result.findViewById(R.id.information_des);
            holder.markGroup = (MultiLineSelfKeyGroup) result.findViewById(R.id.identify_mark);
            holder.approveLayout = (RelativeLayout) result.findViewById(R.id.relative_approve);
            holder.desLayout = (RelativeLayout) result.findViewById(R.id.relative_des);
            holder.keyLayout = (RelativeLayout) result.findViewById(R.id.relative_key);

            holder.shortLineLayout = (LinearLayout) result.findViewById(R.id.line_secondShort);
            holder.secondLineLayout = (LinearLayout) result.findViewById(R.id.line_second);
            holder.thirdLineLayout = (LinearLayout) result.findViewById(R.id.line_third);

            result.setTag(holder);
        } else {
            result = convertView;
        }
        // Read from the tag in both branches, so a recycled view must have been built by this
        // method.
        holder = (IdentifyHolder) result.getTag();

        if (data != null && holder != null) {
            final SelfListItem item = (SelfListItem) data;
            holder.infoText.setText(item.subTitle);

            if (!TextUtils.isEmpty(item.content)) {
                holder.infoDesText.setText(item.content);
                holder.desLayout.setVisibility(View.VISIBLE);
                // With a description and tags, line_secondShort shows and line_second hides; with
                // a description but no tags it is the other way round. Example: content "abc" and
                // two vote items give the description block, line_secondShort, the tag block and
                // line_third, with line_second gone.
                if(item.voteItems !=null && item.voteItems.size()>0){
                    holder.shortLineLayout.setVisibility(View.VISIBLE);
                    holder.secondLineLayout.setVisibility(View.GONE);
                }else{
                    holder.shortLineLayout.setVisibility(View.GONE);
                    holder.secondLineLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // Without a description, the description block and both second-line dividers hide
                // whatever the tags are.
                holder.desLayout.setVisibility(View.GONE);
                holder.secondLineLayout.setVisibility(View.GONE);
                holder.shortLineLayout.setVisibility(View.GONE);
            }

            if (item.voteItems != null && item.voteItems.size() > 0) {
                holder.keyLayout.setVisibility(View.VISIBLE);
                // markGroup lays out the tags itself; this row only hands it the list.
                holder.markGroup.setData(item.voteItems);
                holder.thirdLineLayout.setVisibility(View.VISIBLE);
            } else {
                holder.keyLayout.setVisibility(View.GONE);
                holder.thirdLineLayout.setVisibility(View.GONE);
            }


            // Registered on every bind, so the handler reads the item now bound to this recycled
            // view rather than the one it first showed.
            holder.markGroup.setOnItemClickListener(new MultiLineVoteViewGroup.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {      //点击身份特征
                    final ArrayList<VoteItem> voteItems = item.voteItems;
                    // The list is read from the item at click time, so it is checked again before
                    // use.
                    if (voteItems != null && voteItems.size() > 0) {
                        PageTracker.getInstance().track(new String[]{"SelfZoneTabActivity", PageTracker.TrackEvent.MeZone_Profile_Tag.toKey()});

                        // pos comes from markGroup and must be a valid index into voteItems,
                        // otherwise get throws.
                        final VoteItem voteItem = voteItems.get(pos);
                        Intent intent = new Intent(ApplicationManager.getContext(), SimilarUserActivity.class);
                        // A null entry still opens the screen, only without a tagName extra.
                        if (voteItem != null) {
                            intent.putExtra("tagName", voteItem.title);
                        }
                        MiscUtils.startNewTask(intent);
                    }
                }

                @Override
                public void onItemRemove(int pos) {

                }
            });

        }

        return result;
    }

    /**
     * Holds every child view looked up at inflation, so binding a recycled row needs no
     * findViewById calls.
     */
    class IdentifyHolder {
        ImageView levelIcon;
        TextView infoText, infoDesText;
        MultiLineSelfKeyGroup markGroup;
        RelativeLayout approveLayout, desLayout, keyLayout;
        LinearLayout shortLineLayout, secondLineLayout, thirdLineLayout;
    }

}
