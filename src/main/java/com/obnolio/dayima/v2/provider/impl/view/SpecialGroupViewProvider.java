/*
 * Renders one list row from an IndexBean whose item list holds GroupBean entries, and opens a
 * group's topic list when one of the row's groups is tapped. getItemView inflates the layout once
 * per recycled row and caches its sub-views in a Holder stored as the view's tag. It then picks a
 * single-group or three-slot layout from the list size. It also stores that list in the shared
 * field list, which onClick later indexes to find the tapped group. addGroup sends an asynchronous
 * apply request and updates the single-group row's icon and join views when the reply arrives.
 */
package com.obnolio.dayima.v2.provider.impl.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicListActivity;
import com.obnolio.dayima.v2.effects.BitmapEffects;
import com.obnolio.dayima.v2.model.impl.GroupBean;
import com.obnolio.dayima.v2.model.impl.IndexBean;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork.JsonCallBack;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.cache.load.ImageLoader;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the row provider and the click listener for its own sub-views, so one instance
 * handles clicks from every row it has bound.
 */
public class SpecialGroupViewProvider implements IViewProvider,
        OnClickListener {

    /**
     * Holds the item list from the most recent getItemView call. onClick reads indices 0 to 2 from
     * it, so a click resolves against the last bound data rather than data kept per row.
     */
    ArrayList<GroupBean> list;
    /**
     * Built once with the application context and reused for every icon this provider loads.
     */
    private ImageLoader imageLoader;


    public SpecialGroupViewProvider() {

        imageLoader = new ImageLoader(ApplicationManager.getContext());
    }

    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View convertView,
                            LayoutInflater inflater, int position, Object data) {
        // Sub-views are looked up only when a new row is inflated. Recycled rows reuse the Holder
        // from the tag and skip findViewById. The single-group fields are searched inside
        // groupOnlyView, while the slot fields are searched across the whole row.
        if (null == convertView) {
            // With a null parent, the layout root's own layout parameters are not applied by the
            // inflater.
            convertView = inflater.inflate(R.layout.special_group_index, null);
            Holder holder = new Holder();
            holder.groupOnlyView = convertView.findViewById(R.id.special_item_only);
            holder.groupOnlyIcon =
                    (RecyclingImageView) holder.groupOnlyView.findViewById(R.id.head_icon);
            holder.groupOnlyTitle =
                    (TextView) holder.groupOnlyView.findViewById(R.id.group_titile);
            holder.groupOnlyDesc =
                    (TextView) holder.groupOnlyView.findViewById(R.id.count_person);
            holder.groupOnlyNum =
                    (TextView) holder.groupOnlyView.findViewById(R.id.group_num);
            holder.view1 = convertView.findViewById(R.id.special_group_1);
            holder.view1Icon = (RecyclingImageView) convertView.findViewById(R.id.head_icon_1);
            holder.view1Title = (TextView) convertView.findViewById(R.id.title1);
            holder.view2 = convertView.findViewById(R.id.special_group_2);
            holder.view2Icon = (RecyclingImageView) convertView.findViewById(R.id.head_icon_2);
            holder.view2Title = (TextView) convertView.findViewById(R.id.title2);
            holder.view3 = convertView.findViewById(R.id.special_group_3);
            holder.view3Icon = (RecyclingImageView) convertView.findViewById(R.id.head_icon_3);
            holder.view3Title = (TextView) convertView.findViewById(R.id.title3);
            holder.line = convertView.findViewById(R.id.line);
            holder.more = convertView.findViewById(R.id.more);
            holder.groups = convertView.findViewById(R.id.groups);
            convertView.setTag(holder);
        }

        Holder holder = (Holder) convertView.getTag();
        // 监听点击事件
        holder.more.setOnClickListener(this);
        if (null == data || null == holder) {
            return convertView;
        }
        // data must be an IndexBean; any other type throws ClassCastException here.
        list = ((IndexBean) data).getItemList();
        if (null == list) {
            return convertView;
        }
        // Size chooses the layout: 1 shows the detailed single row; 2 shows the grid with slot 3
        // and the divider hidden; 3 or more fills all three slots; 0 hides both containers. For
        // example, 5 items go to the default branch, which shows items 0 to 2 and never displays
        // items 3 and 4.
        switch (list.size()) {
            case 1:
                // Rows are recycled, so each branch sets the visibility of both containers to
                // replace whatever layout the previous binding left behind.
                holder.groupOnlyView.setVisibility(View.VISIBLE);
                holder.groups.setVisibility(View.GONE);
                holder.groupOnlyView.setOnClickListener(this);
                final GroupBean groupOnlyItem = list.get(0);
                // Wraps the member count in parentheses followed by 人; for example, membernum 12
                // shows "(12人)".
                holder.groupOnlyNum.setText("(" +groupOnlyItem.membernum +"人)");
                imageLoader.loadImage(groupOnlyItem.pic, holder.groupOnlyIcon,
                        BitmapEffects.UserIconEffect);
                holder.groupOnlyTitle.setText(groupOnlyItem.title);
                holder.groupOnlyDesc.setText(groupOnlyItem.descs);
                // right_icon becomes a grey arrow and the join view is hidden, so the single row
                // shows a navigation cue instead of join state.
                final ImageView imgJoin = (ImageView) holder.groupOnlyView.findViewById(R.id.right_icon);
                imgJoin.setVisibility(View.VISIBLE);
                imgJoin.setImageResource(R.drawable.comm_icon_arrow_grey);
                holder.groupOnlyView.findViewById(R.id.join).setVisibility(View.GONE);
                break;
            case 2:
                holder.groups.setVisibility(View.VISIBLE);
                // With two items only slots 1 and 2 are filled, so the third slot and its divider
                // are hidden.
                holder.line.setVisibility(View.GONE);
                holder.view3.setVisibility(View.GONE);
                holder.groupOnlyView.setVisibility(View.GONE);
                holder.view1.setOnClickListener(this);
                holder.view2.setOnClickListener(this);
                final GroupBean groupItem1 = list.get(0);
                final GroupBean groupItem2 = list.get(1);
                imageLoader.loadImage(groupItem1.pic, holder.view1Icon,
                        BitmapEffects.UserIconEffect);
                holder.view1Title.setText(groupItem1.title);
                imageLoader.loadImage(groupItem2.pic, holder.view2Icon,
                        BitmapEffects.UserIconEffect);
                holder.view2Title.setText(groupItem2.title);
                break;
            case 3:
                holder.groupOnlyView.setVisibility(View.GONE);
                holder.groups.setVisibility(View.VISIBLE);
                // Restores slot 3 and the divider, which a recycled row may have hidden in the
                // two-item case.
                holder.view3.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.view1.setOnClickListener(this);
                holder.view2.setOnClickListener(this);
                holder.view3.setOnClickListener(this);

                // Items 0, 1 and 2 go to slots 1, 2 and 3 in order, matching the indices onClick
                // reads for special_group_1 to special_group_3.
                final GroupBean groupItem3 = list.get(0);
                final GroupBean groupItem4 = list.get(1);
                final GroupBean groupItem5 = list.get(2);
                imageLoader.loadImage(groupItem3.pic, holder.view1Icon,
                        BitmapEffects.UserIconEffect);
                holder.view1Title.setText(groupItem3.title);
                imageLoader.loadImage(groupItem4.pic, holder.view2Icon,
                        BitmapEffects.UserIconEffect);
                holder.view2Title.setText(groupItem4.title);
                imageLoader.loadImage(groupItem5.pic, holder.view3Icon,
                        BitmapEffects.UserIconEffect);
                holder.view3Title.setText(groupItem5.title);
                break;
            case 0:
                holder.groupOnlyView.setVisibility(View.GONE);
                holder.groups.setVisibility(View.GONE);
                break;
            default:
                // 超过三个小组时只展示前三个
                holder.groupOnlyView.setVisibility(View.GONE);
                holder.groups.setVisibility(View.VISIBLE);
                // Sets all three slots visible explicitly so none stays hidden from an earlier
                // binding of this recycled row.
                holder.view1.setVisibility(View.VISIBLE);
                holder.view2.setVisibility(View.VISIBLE);
                holder.view3.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.VISIBLE);
                holder.view1.setOnClickListener(this);
                holder.view2.setOnClickListener(this);
                holder.view3.setOnClickListener(this);

                final GroupBean firstItem = list.get(0);
                final GroupBean secondItem = list.get(1);
                final GroupBean thirdItem = list.get(2);
                imageLoader.loadImage(firstItem.pic, holder.view1Icon,
                        BitmapEffects.UserIconEffect);
                holder.view1Title.setText(firstItem.title);
                imageLoader.loadImage(secondItem.pic, holder.view2Icon,
                        BitmapEffects.UserIconEffect);
                holder.view2Title.setText(secondItem.title);
                imageLoader.loadImage(thirdItem.pic, holder.view3Icon,
                        BitmapEffects.UserIconEffect);
                holder.view3Title.setText(thirdItem.title);
                break;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id picks the list index: special_group_n opens item n-1, and
        // special_item_only opens item 0.
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
            case R.id.more:
                break;
            case R.id.special_group_1:
                //获取 group id即可
                intent.setClass(v.getContext(), TabFactoryGroupicListActivity.class);
                // The target activity receives the group's id and type under the keys
                // "interest_group_groupid" and "interest_group_type".
                intent.putExtra("interest_group_groupid", list.get(0).id);
                intent.putExtra("interest_group_type", list.get(0).type);
                Misc.startActivity(intent);
                break;
            case R.id.special_group_2:
                //获取 group id即可
                intent.setClass(v.getContext(), TabFactoryGroupicListActivity.class);
                intent.putExtra("interest_group_groupid", list.get(1).id);
                intent.putExtra("interest_group_type", list.get(1).type);
                Misc.startActivity(intent);
                break;
            case R.id.special_group_3:
                //获取 group id即可
                intent.setClass(v.getContext(), TabFactoryGroupicListActivity.class);
                intent.putExtra("interest_group_groupid", list.get(2).id);
                intent.putExtra("interest_group_type", list.get(2).type);
                Misc.startActivity(intent);
                break;
            case R.id.special_item_only:
                //获取 group id即可
                intent.setClass(v.getContext(), TabFactoryGroupicListActivity.class);
                intent.putExtra("interest_group_groupid", list.get(0).id);
                intent.putExtra("interest_group_type", list.get(0).type);
                Misc.startActivity(intent);
            // special_item_only falls through into default, which only breaks, so the fall-through
            // adds nothing.
            default:
                break;
        }
    }

    /**
     * 申请加入小组
     */
    private void addGroup(final GroupBean groupItem, final Holder holder) {
        // The request carries group_id as its only parameter and goes to the "group/group"
        // endpoint with action "apply" through PeriodAPI's asynchronous call.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("group_id", groupItem.id));
        // right_icon is made unclickable while the request is pending. Both onSuccess and onError
        // make it clickable again, so it stays disabled only until a reply arrives.
        holder.groupOnlyView.findViewById(R.id.right_icon).setClickable(false);
        PeriodAPI.getInstance().apiAsync("group/group", "apply", params, new JsonCallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                Misc.logResource(R.string.other_1054);
                // On success the bean's currentUserIdentify is set to 0 locally. right_icon is
                // then hidden and the join view shown, so the row reflects the application without
                // being bound again.
                groupItem.currentUserIdentify =0;
                holder.groupOnlyView.findViewById(R.id.right_icon).setVisibility(View.GONE);
                holder.groupOnlyView.findViewById(R.id.right_icon).setClickable(true);//可以点击跳转了
                holder.groupOnlyView.findViewById(R.id.join).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(JSONObject jsonObject, ApiModel apiModel) {
                // On failure only clickability is restored. The bean and view visibility are left
                // unchanged, so the same apply can be tried again.
                holder.groupOnlyView.findViewById(R.id.right_icon).setClickable(true);//可以点击跳转了
            }
        });
    }

    /**
     * Holds the sub-view references for one inflated row and is attached to it with setTag. The
     * groupOnly fields belong to the single-group layout, view1 to view3 are the slots inside
     * groups, and line is the divider shown only when slot 3 is visible.
     */
    class Holder {
        private View groupOnlyView;
        private RecyclingImageView groupOnlyIcon;
        private TextView groupOnlyTitle;
        private TextView groupOnlyDesc;
        private TextView groupOnlyNum;
        private View view1;
        private RecyclingImageView view1Icon;
        private TextView view1Title;
        private View view2;
        private RecyclingImageView view2Icon;
        private TextView view2Title;
        private View view3;
        private RecyclingImageView view3Icon;
        private TextView view3Title;
        private View line;
        private View more;
        private View groups;
    }

}
