/*
 * Fetches the gifts a new member may claim and shows each gift as an expanded group of item
 * choices, then passes the chosen items to AddReceiveAddressActivity as a JSON string. ItemConfig
 * is reused with shifted meanings. A group keeps its id in title, its item type in childIndex,
 * whether any item is chosen in expanded, and multi-choice in checkable. An item keeps its id in
 * summary and its text in subtitle; its chosen state is in expanded, and whether it can be toggled
 * (isHave == 1) is in selected. loadGifts fills groups and children, then setupList binds them.
 * Taps change those objects in place. When the address screen finishes with result 64, an
 * "updateMessage" event is posted and this screen closes.
 */
package com.obnolio.ubaby.activity.userservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
import com.obnolio.ubaby.views.expandablelistview.ChildHolder;
import com.obnolio.ubaby.views.expandablelistview.ExpandableGroupAdapter;
import com.obnolio.ubaby.views.expandablelistview.GroupHolder;
import com.obnolio.ubaby.views.expandablelistview.ItemConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取开通会员礼
 */
public class GetFineGiftListActivity extends Main implements View.OnClickListener {

    private ExpandableListView expandList;

    /**
     * Group entries in server order; the same objects are the keys of children.
     */
    private List<ItemConfig> groups = new ArrayList<ItemConfig>();

    /**
     * Maps each group object to its item list; lookups go through the objects stored in groups.
     */
    private Map<ItemConfig, List<ItemConfig>> children = new HashMap<ItemConfig, List<ItemConfig>>();

    private GiftExpandableAdapter adapter;

    private StatusView statusView;

    /**
     * Group position of the most recent child tap, or -1 before the first one.
     */
    private int lastGroupIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "领取开通礼");

        findViewById(R.id.getGiftBtn).setOnClickListener(this);

        expandList = (ExpandableListView) findViewById(R.id.expanded_list);

        statusView = (StatusView) findViewById(R.id.statusView);

        loadGifts();
    }

    private void setupList() {

        // Runs from loadGifts' success callback, after groups and children are filled, so the
        // adapter is built over the complete data.
        adapter = new GiftExpandableAdapter(this, groups, children);
        expandList.setAdapter(adapter);

        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {

                if (lastGroupIndex != -1 && lastGroupIndex != groupPosition) {
                    toggleChild(groupPosition, childPosition);

                } else {
                    toggleChild(groupPosition, childPosition);
                }
                // The adapter is handed the map again after toggling so rows redraw with the new
                // chosen states. Returning false leaves the list's own child-click handling in
                // place.
                adapter.updateChildren(children);
                lastGroupIndex = groupPosition;
                return false;
            }
        });
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {

                ItemConfig config = groups.get(groupPosition);

                return false;
            }
        });

        // Removes the default expand arrow; the group row shows its own icon instead.
        expandList.setGroupIndicator(null);
        // Returning true consumes every group tap, so groups cannot be collapsed and stay open
        // after expandAll.
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view,
                    int group, long id) {
                view.setClickable(true);
                return true;
            }
        });
        expandAll();
    }

    /**
     * Only items with selected set react; taps on others change nothing. The tapped item is
     * matched by summary (its id). A multi-choice group flips the first match only. A
     * single-choice group flips every match and clears every other item, so one tap can leave zero
     * or one chosen. Example: single-choice A chosen, B not; tapping B gives A false, B true.
     * Tapping B again leaves none chosen, so group.expanded becomes false and the group drops out
     * of the JSON.
     */
    private void toggleChild(int groupIndex, int childIndex) {

        ItemConfig group = groups.get(groupIndex);
        List<ItemConfig> items = children.get(group);
        ItemConfig child = items.get(childIndex);
        boolean hasChecked = false;
        if (child.selected) {
            String summary = child.summary;

            if (group.checkable) {
                for (ItemConfig config : items) {
                    if (summary.equals(config.summary)) {
                        config.expanded = !config.expanded;
                        break;
                    }
                }
            } else {
                for (ItemConfig config : items) {
                    if (summary.equals(config.summary)) {
                        config.expanded = !config.expanded;
                    } else {
                        config.expanded = false;
                    }
                }
            }

            for (ItemConfig config : items) {
                if (config.expanded) {
                    hasChecked = true;
                    break;
                }
            }

            group.expanded = hasChecked;
            children.put(group, items);
        }
    }

    /**
     * Opens each group once after binding; with group taps consumed, nothing closes them
     * afterwards.
     */
    private void expandAll() {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; ++i) {
            expandList.expandGroup(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 64 is both the request code used in onClick and the result code expected back. Other
        // results fall through to super without posting or finishing.
        if (requestCode == 64
                && resultCode == 64) {
            // 收到消息后 马上刷新下消息界面
            EventBus.getDefault().post("updateMessage");
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only supplies this screen's group and child holders; binding is done by the two holder
     * classes.
     */
    class GiftExpandableAdapter extends ExpandableGroupAdapter<ItemConfig> {

        public GiftExpandableAdapter(Context context,
                List<ItemConfig> groups, Map<ItemConfig, List<ItemConfig>> child) {
            super(context, groups, child);
        }

        @Override
        protected GroupHolder<ItemConfig> createGroupHolder() {
            return new GroupViewHolder();
        }

        @Override
        protected ChildHolder<ItemConfig> createChildHolder() {
            return new ChildViewHolder();
        }
    }

    /**
     * Emits one object per group whose expanded flag is set: giftId holds the group id, itemIds
     * the chosen item ids, and unSelectedIds the rest. Each id list is built with a trailing comma
     * that is cut off by truncating to length − 1. Example: item 11 chosen and 12 not gives
     * itemIds "11" and unSelectedIds "12". An empty string comes back when no group qualifies.
     */
    private String buildSelectionJson() throws JSONException {
        JSONArray gifts = null;

        int len = groups.size();
        gifts = new JSONArray();

        for (int i = 0; i < len; i++) {
            ItemConfig group = groups.get(i);

            if (group.expanded) {
                JSONObject obj = new JSONObject();

                obj.put("giftId", group.title);

                List<ItemConfig> child = children.get(group);
                int clen = child.size();
                StringBuilder idsBuilder = new StringBuilder();
                StringBuilder unselectedIdsbuilder = new StringBuilder();
                for (int j = 0; j < clen; j++) {
                    ItemConfig childItem = child.get(j);

                    if (childItem.expanded) {
                        idsBuilder.append(childItem.summary).append(",");
                    } else {
                        unselectedIdsbuilder.append(childItem.summary)
                                .append(",");
                    }
                }

                String str = idsBuilder.toString();

                obj.put("itemIds",
                        StringUtils.truncate(str, str.length() - 1));

                str = unselectedIdsbuilder.toString();

                obj.put("unSelectedIds",
                        StringUtils.truncate(str, str.length() - 1));

                gifts.put(obj);
            }
        }

        return gifts == null || gifts.length() == 0 ? "" : gifts.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An empty selection only logs a prompt. Otherwise the JSON goes to the address screen as
        // giftInfo, with request code 64 so onActivityResult can recognise the return. A
        // JSONException while building is printed and nothing is started.
        if (id == R.id.getGiftBtn) {
            try {
                String info = buildSelectionJson();

                if (TextUtils.isEmpty(info)) {
                    MiscUtils.logObjectDetail("请选择需要领取的礼物");
                } else {
                    Intent intent = new Intent(this,
                            AddReceiveAddressActivity.class);
                    intent.putExtra("giftInfo", info);
                    startActivityForResult(intent,
                            64);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A group with enabled false has its container hidden. An enabled group shows its subtitle,
     * with the pressed icon while any of its items is chosen.
     */
    class GroupViewHolder extends GroupHolder<ItemConfig> {

        TextView title;
        ImageView icon;
        View container;

        @Override
        public void bindData(List<ItemConfig> groups, int groupIndex, boolean b) {

            ItemConfig item = groups.get(groupIndex);
            if (item.enabled) {
                container.setVisibility(View.VISIBLE);
                title.setText(item.subtitle);

                if (item.expanded) {
                    icon.setImageResource(R.drawable.me_btn_project_pressed);
                } else {
                    icon.setImageResource(R.drawable.me_btn_project_normal);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }

        @Override
        public View createView() {

            // Inflated without a parent; findView caches the row's child views in the holder
            // fields.
            View view = LayoutInflater.from(GetFineGiftListActivity.this)
                    .inflate(R.layout.member_gift_title_group, null, false);

            title = (TextView) findView(view, R.id.tv_group);

            icon = (ImageView) findView(view, R.id.iv_icon);

            container = findView(view, R.id.categoryTitleIV);

            return view;
        }

    }

    /**
     * Multi-choice items use the project icons and single-choice items use the select icons, each
     * pressed when chosen. Items that cannot be toggled keep their icon INVISIBLE, so the row
     * keeps its spacing.
     */
    class ChildViewHolder extends ChildHolder<ItemConfig> {

        TextView title;
        ImageView checkIcon;

        @Override
        public void bindData(List<ItemConfig> child, int childIndex) {
            ItemConfig item = child.get(childIndex);
            title.setText(item.subtitle);

            boolean isChecked = item.expanded;// 是否被选中

            if (item.checkable) {// 支持多选，所以，显示打钩
                if (isChecked) {
                    checkIcon.setImageResource(R.drawable.me_btn_project_pressed);
                } else {
                    checkIcon.setImageResource(R.drawable.me_btn_project_normal);
                }
            } else {

                if (isChecked) {
                    checkIcon.setImageResource(R.drawable.me_btn_select_pressed);
                } else {
                    checkIcon.setImageResource(R.drawable.me_btn_select_normal);
                }

            }

            if (item.selected) {
                checkIcon.setVisibility(View.VISIBLE);
            } else {
                checkIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public View createView() {

            View view = LayoutInflater
                    .from(GetFineGiftListActivity.this)
                    .inflate(R.layout.member_gift_child_layout, null, false);

            title = (TextView) findView(view, R.id.tv_child);

            checkIcon = (ImageView) findView(view, R.id.iv_check);

            return view;
        }
    }

    /**
     * Every entry of dataList becomes a group that starts chosen, and the first item of each group
     * starts chosen whatever its isHave value. So a screen nobody touches still yields one item
     * per group in the JSON. setupList runs at the end, so the list is built only from a
     * successful response.
     */
    private void loadGifts() {
        ApiClient.getInstance().requestAsync("business@vip", "user/firstGift",
                new NetConfig.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject response)
                            throws JSONException, SecurityException,
                            IllegalArgumentException, NoSuchMethodException,
                            InstantiationException, IllegalAccessException,
                            InvocationTargetException {
                        statusView.setVisibility(View.GONE);

                        JSONArray array = response.optJSONArray("dataList");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {

                            JSONObject obj = array.optJSONObject(i);

                            ItemConfig group = new ItemConfig();

                            group.title = obj.optString("id");

                            // giftType and itemType are kept in groupIndex and childIndex; the
                            // multi-choice flag below is derived from childIndex.
                            group.groupIndex = obj.optInt("giftType");
                            group.childIndex = obj.optInt("itemType");
                            group.subtitle = obj.optString("title");
                            // itemType 为 1 时下级单选，否则可多选
                            group.expanded = true;
                            group.checkable = group.childIndex == 1 ? false
                                    : true;
                            groups.add(group);

                            List<ItemConfig> child = new ArrayList<ItemConfig>();
                            JSONArray itemArray = obj.optJSONArray("itemList");
                            int childLen = itemArray.length();
                            for (int j = 0; j < childLen; j++) {
                                JSONObject itemObj = itemArray.optJSONObject(j);
                                ItemConfig item = new ItemConfig();
                                item.checkable = group.checkable;
                                item.subtitle = itemObj.optString("des");
                                item.summary = itemObj.optString("id");

                                item.expanded = j == 0 ? true : false;// 默认选中第一个

                                item.selected = (itemObj.optInt("isHave") == 1);

                                child.add(item);
                            }

                            children.put(group, child);
                        }

                        setupList();
                    }

                    @Override
                    public void onError(JSONObject rawResponse, ErrorInfo error) {
                        statusView.setVisibility(View.VISIBLE);
                        // On failure the status view is shown in state 2; no adapter is set, so
                        // the list stays empty.
                        statusView.showState(2);
                    }
                });
    }
}
