/*
 * Builds one list row for a group index entry, switching between a single-group card and a row of
 * up to three group tiles according to how many GroupBean items the IndexBean carries. getView
 * inflates the layout once, caches its child views in a SpecialGroupHolder stored as the view tag,
 * then fills the part that matches the item count and registers this provider as the click
 * listener. The list bound last is kept in the groups field, and onClick reads it by tile position
 * to open TabFactoryGroupicListActivity for the tapped group, passing its id and type as extras.
 * Because one provider instance serves both binding and clicks, a click always uses whichever list
 * getView saw most recently.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.iconeffect.IconEffect;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.IndexBean;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.image.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;

/**
 * 组首页 按组的数量切换显示状态
 * 管理view
 */
public class GroupIndexViewProvider implements View.OnClickListener,ItemProvider{
    /**
     * One loader is created per provider from the application context and reused for every head
     * icon this provider binds, whichever branch of getView shows it.
     */
    private ImageLoader imageLoader = new ImageLoader(ApplicationManager.getContext());
    /**
     * Caches the row's child views so recycled rows skip findViewById; the single-group views are
     * looked up inside specialItemOnly, while the tile views come from the whole row.
     */
    class SpecialGroupHolder {
        View specialItemOnly;
        RecyclingImageView headIcon1;
        RecyclingImageView headIcon2;
        RecyclingImageView headIcon3;
        RecyclingImageView singleHeadIcon;
        TextView title1;
        TextView title2;
        TextView title3;
        TextView groupTitle;
        TextView personCount;
        TextView groupNum;
        View moreButton;
        View divider;
        View groupsLayout;
        View specialGroup1;
        View specialGroup2;
        View specialGroup3;
    }

    /**
     * Reuses a recycled view when one is given, otherwise inflates special_group_index without a
     * parent and tags it with a fresh holder; the item object is cast to IndexBean.
     */
    @Override
    public View getView(View view, LayoutInflater layoutInflater,int position, Object o) {
        SpecialGroupHolder holder  = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.special_group_index, null);
            holder = new SpecialGroupHolder();
            holder.specialItemOnly = view.findViewById(R.id.special_item_only);
            // These four are searched under specialItemOnly only, so ids such as head_icon resolve
            // within the single-group card and not in the tile area.
            holder.singleHeadIcon = (RecyclingImageView) holder.specialItemOnly.findViewById(R.id.head_icon);
            holder.groupTitle = (TextView) holder.specialItemOnly.findViewById(R.id.group_titile);
            holder.personCount = (TextView) holder.specialItemOnly.findViewById(R.id.count_person);
            holder.groupNum = (TextView) holder.specialItemOnly.findViewById(R.id.group_num);
            holder.specialGroup1 = view.findViewById(R.id.special_group_1);
            holder.headIcon1 = (RecyclingImageView) view.findViewById(R.id.head_icon_1);
            holder.title1 = (TextView) view.findViewById(R.id.title1);
            holder.specialGroup2 = view.findViewById(R.id.special_group_2);
            holder.headIcon2 = (RecyclingImageView) view.findViewById(R.id.head_icon_2);
            holder.title2 = (TextView) view.findViewById(R.id.title2);
            holder.specialGroup3 = view.findViewById(R.id.special_group_3);
            holder.headIcon3 = (RecyclingImageView) view.findViewById(R.id.head_icon_3);
            holder.title3 = (TextView) view.findViewById(R.id.title3);
            holder.divider = view.findViewById(R.id.line);
            holder.moreButton = view.findViewById(R.id.more);
            holder.groupsLayout = view.findViewById(R.id.groups);
            view.setTag(holder);
        }
        // Read back from the tag on both paths, so newly inflated and recycled rows are bound the
        // same way.
        holder = (SpecialGroupHolder) view.getTag();
        // The more button routes to onClick, where its id matches a branch that does nothing.
        holder.moreButton.setOnClickListener(this);
        if(o!=null&&holder!=null){
            IndexBean bean = (IndexBean) o;
            // Stored on the provider rather than the holder; onClick indexes into this list, so it
            // always reflects the last row bound.
            groups = bean.getItemList();
            if (groups != null) {
                int size = groups.size();
                // Example: with seven groups, tiles show items 0, 1 and 2 only, and items 3 to 6
                // are not shown on this row.
                if (size > 3) {
                    // 超过三个，只显示前三个
                    holder.specialItemOnly.setVisibility(View.GONE);
                    holder.groupsLayout.setVisibility(View.VISIBLE);
                    holder.specialGroup1.setVisibility(View.VISIBLE);
                    holder.specialGroup2.setVisibility(View.VISIBLE);
                    holder.specialGroup3.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.specialGroup1.setOnClickListener(this);
                    holder.specialGroup2.setOnClickListener(this);
                    holder.specialGroup3.setOnClickListener(this);
                    // Reading indexes 0 to 2 stays in range because size is above three in this
                    // branch.
                    GroupBean specialGroup1Bean = groups.get(0);
                    GroupBean specialGroup2Bean = groups.get(1);
                    GroupBean specialGroup3Bean = groups.get(2);
                    imageLoader.displayImage(specialGroup1Bean.pic, holder.headIcon1, IconEffect.UserIconEffect);
                    holder.title1.setText(specialGroup1Bean.title);
                    imageLoader.displayImage(specialGroup2Bean.pic, holder.headIcon2, IconEffect.UserIconEffect);
                    holder.title2.setText(specialGroup2Bean.title);
                    imageLoader.displayImage(specialGroup3Bean.pic, holder.headIcon3, IconEffect.UserIconEffect);
                    holder.title3.setText(specialGroup3Bean.title);
                } else {
                    // 一个
                    if (size == 1) {
                        // Single-group card: shows the member count in parentheses, the
                        // description text and a grey arrow in place of the join button, and hides
                        // the tile row.
                        holder.specialItemOnly.setVisibility(View.VISIBLE);
                        holder.groupsLayout.setVisibility(View.GONE);
                        holder.specialItemOnly.setOnClickListener(this);
                        GroupBean groupBean = groups.get(0);
                        // Example: a membernum of 12 is shown as (12人).
                        holder.groupNum.setText("(" + groupBean.membernum + "人)");
                        imageLoader.displayImage(groupBean.pic, holder.singleHeadIcon, IconEffect.UserIconEffect);
                        holder.groupTitle.setText(groupBean.title);
                        holder.personCount.setText(groupBean.descs);
                        // right_icon and join are looked up on every bind here rather than being
                        // cached in the holder.
                        ImageView rightIcon = (ImageView) holder.specialItemOnly.findViewById(R.id.right_icon);
                        rightIcon.setVisibility(View.VISIBLE);
                        rightIcon.setImageResource(R.drawable.comm_icon_arrow_grey);
                        View joinBtn = holder.specialItemOnly.findViewById(R.id.join);
                        joinBtn.setVisibility(View.GONE);
                    }else if(size ==2){
                        // Two groups: hides the third tile and the divider, shows the tile row,
                        // and binds items 0 and 1 to the first two tiles.
                        holder.divider.setVisibility(View.GONE);
                        holder.specialGroup3.setVisibility(View.GONE);
                        holder.groupsLayout.setVisibility(View.VISIBLE);
                        holder.specialItemOnly.setVisibility(View.GONE);
                        holder.specialGroup1.setOnClickListener(this);
                        holder.specialGroup2.setOnClickListener(this);
                        GroupBean specialGroup1Bean = groups.get(0);
                        GroupBean specialGroup2Bean = groups.get(1);
                        imageLoader.displayImage(specialGroup1Bean.pic, holder.headIcon1, IconEffect.UserIconEffect);
                        holder.title1.setText(specialGroup1Bean.title);
                        imageLoader.displayImage(specialGroup2Bean.pic, holder.headIcon2, IconEffect.UserIconEffect);
                        holder.title2.setText(specialGroup2Bean.title);
                    } else if (size == 3) {
                        // 三个
                        holder.specialItemOnly.setVisibility(View.GONE);
                        // Three groups: shows the third tile and the divider, then binds all three
                        // items exactly as the over-three branch does.
                        holder.groupsLayout.setVisibility(View.VISIBLE);
                        holder.specialGroup3.setVisibility(View.VISIBLE);
                        holder.divider.setVisibility(View.VISIBLE);
                        holder.specialGroup1.setOnClickListener(this);
                        holder.specialGroup2.setOnClickListener(this);
                        holder.specialGroup3.setOnClickListener(this);
                        GroupBean specialGroup1Bean = groups.get(0);
                        GroupBean specialGroup2Bean = groups.get(1);
                        GroupBean specialGroup3Bean = groups.get(2);
                        imageLoader.displayImage(specialGroup1Bean.pic, holder.headIcon1, IconEffect.UserIconEffect);
                        holder.title1.setText(specialGroup1Bean.title);
                        imageLoader.displayImage(specialGroup2Bean.pic, holder.headIcon2, IconEffect.UserIconEffect);
                        holder.title2.setText(specialGroup2Bean.title);
                        imageLoader.displayImage(specialGroup3Bean.pic, holder.headIcon3, IconEffect.UserIconEffect);
                        holder.title3.setText(specialGroup3Bean.title);

                    } else if(size ==0){
                        // An empty list hides both the single card and the tile row, so the row
                        // shows no group. A null list skips all binding and leaves whatever a
                        // recycled view last showed.
                        holder.specialItemOnly.setVisibility(View.GONE);
                        holder.groupsLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Written in getView and read in onClick; shared by every row this provider binds.
     */
    ArrayList<GroupBean> groups;

    /**
     * Picks the group by the clicked view's id: the single card and tile 1 use item 0, while tiles
     * 2 and 3 use items 1 and 2. It then launches TabFactoryGroupicListActivity through
     * MiscUtils.startNewTask with the groupid and type extras.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Created before the id check, so for the more button it is built but never used.
        Intent intent = new Intent();
        if (id == R.id.more) {
            // “更多” 无操作
        } else if (id == R.id.special_item_only) {
            intent.setClass(view.getContext(), TabFactoryGroupicListActivity.class);
            intent.putExtra("interest_group_groupid", groups.get(0).id);
            intent.putExtra("interest_group_type", groups.get(0).type);
            MiscUtils.startNewTask(intent);
        } else if (id == R.id.special_group_1) {
            intent.setClass(view.getContext(), TabFactoryGroupicListActivity.class);
            intent.putExtra("interest_group_groupid", groups.get(0).id);
            intent.putExtra("interest_group_type", groups.get(0).type);
            MiscUtils.startNewTask(intent);
        } else if (id == R.id.special_group_2) {
            intent.setClass(view.getContext(), TabFactoryGroupicListActivity.class);
            intent.putExtra("interest_group_groupid", groups.get(1).id);
            intent.putExtra("interest_group_type", groups.get(1).type);
            MiscUtils.startNewTask(intent);
        } else if (id == R.id.special_group_3) {
            intent.setClass(view.getContext(), TabFactoryGroupicListActivity.class);
            intent.putExtra("interest_group_groupid", groups.get(2).id);
            intent.putExtra("interest_group_type", groups.get(2).type);
            MiscUtils.startNewTask(intent);
        }
    }

    /**
     * Returns 0, the same view type that TopicInfoViewProvider reports.
     */
    @Override
    public int getViewType() {
        return 0;
    }
}
