/*
 * Lets the user pick which baby-feeding record cards are shown. It loads the current choice from
 * FeedChecker and keeps edits in a SparseArray keyed by card id while rows are toggled. On
 * leaving, it writes the choice back as a comma-separated id string under the "feed_checked"
 * preference. A row click and a click on a row's icon both flip the same shared items list and
 * selectedItems array, then refresh the adapter. Leaving by the title back button or the hardware
 * back key is refused while fewer than two cards are selected; otherwise the selection is saved
 * only if it differs from what was loaded.
 */
package com.obnolio.ubaby.activity.baby;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.logic.feed.FeedChecker;

import java.util.ArrayList;
import java.util.List;

public class BabyFeedCardManagerAct extends Main implements AdapterView.OnItemClickListener {
    private ListView listView;
    private FeedCardAdapter adapter;
    private List<FeedCardItem> items = new ArrayList<FeedCardItem>();
    /**
     * Selection as loaded at start; the exit check compares against it, and the shown code never
     * changes it after loading.
     */
    private SparseArray<String> savedItems;
    /**
     * Key and value are both the card id, the value as a string for saving. initItems replaces
     * this with a clone of savedItems, so toggles leave savedItems untouched.
     */
    private SparseArray<String> selectedItems = new SparseArray<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitle(true, "宝宝喂养模块管理");
        listView = (ListView) findViewById(R.id.feedCardList);
        // Must run before the adapter is built, because the adapter is handed this same items list
        // and shows later flips to checked after notifyDataSetChanged.
        initItems();
        adapter = new FeedCardAdapter(BabyFeedCardManagerAct.this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initItems() {
        savedItems = FeedChecker.getInstance().getCheckedFeeds();
        selectedItems = savedItems.clone();
        // Rows appear in the order of ids 1,5,3,2,4,6,7, not in id order. Each checked flag is
        // true only if that id is a key in the saved selection.
        FeedCardItem nurseItem = new FeedCardItem();
        nurseItem.id = 1;
        nurseItem.title = "记喂奶";
        nurseItem.iconRes = com.obnolio.ubaby.R.drawable.feeding_nurse_button;
        nurseItem.checked = savedItems.indexOfKey(1) > -1;
        FeedCardItem foodItem = new FeedCardItem();
        foodItem.id = 5;
        foodItem.title = "记辅食";
        foodItem.iconRes = com.obnolio.ubaby.R.drawable.feeding_food_button;
        foodItem.checked = savedItems.indexOfKey(5) > -1;
        FeedCardItem sleepItem = new FeedCardItem();
        sleepItem.id = 3;
        sleepItem.title = "记睡眠";
        sleepItem.iconRes = com.obnolio.ubaby.R.drawable.feeding_sleep_button;
        sleepItem.checked = savedItems.indexOfKey(3) > -1;
        FeedCardItem fecesItem = new FeedCardItem();
        fecesItem.id = 2;
        fecesItem.title = "记臭臭";
        fecesItem.iconRes = com.obnolio.ubaby.R.drawable.feeding_feces_button;
        fecesItem.checked = savedItems.indexOfKey(2) > -1;
        FeedCardItem xuxuItem = new FeedCardItem();
        xuxuItem.id = 4;
        xuxuItem.title = "记嘘嘘";
        xuxuItem.iconRes = com.obnolio.ubaby.R.drawable.feeding_xuxu_button;
        xuxuItem.checked = savedItems.indexOfKey(4) > -1;
        FeedCardItem uncomfItem = new FeedCardItem();
        uncomfItem.id = 6;
        uncomfItem.title = "记不舒服";
        uncomfItem.iconRes = com.obnolio.ubaby.R.drawable.feeding_uncomfortable_button;
        uncomfItem.checked = savedItems.indexOfKey(6) > -1;
        FeedCardItem commentItem = new FeedCardItem();
        commentItem.id = 7;
        commentItem.title = "记喂养日记";
        commentItem.iconRes = com.obnolio.ubaby.R.drawable.feeding_remarks_button;
        commentItem.checked = savedItems.indexOfKey(7) > -1;
        items.add(nurseItem);
        items.add(foodItem);
        items.add(sleepItem);
        items.add(fecesItem);
        items.add(xuxuItem);
        items.add(uncomfItem);
        items.add(commentItem);
        
        // The title back button applies the same two-card minimum as the hardware back key before
        // saving and finishing.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedItems.size()<2) {
                    MiscUtils.logObjectDetail("亲,至少要勾选2个记录项哦~");
                    return;
                }
                saveSelection();//保存设置
                finish();
            }
        });
        
    }

    /**
     * Compares as sets: sizes must match, then each selected key must exist in savedItems.
     * Example: saved {1,3}, selected {1,5}; sizes are equal, key 1 is found, key 5 gives a
     * negative index, so the loop stops at index 1, which is not 2, and the result is false.
     */
    private boolean isSelectionUnchanged() {
        int currentSize = selectedItems.size();
        int savedSize = savedItems.size();
        if (currentSize != savedSize) {
            return false;
        }
        int index;
        for (index = 0; index < savedSize; ++index) {
            int key = selectedItems.keyAt(index);
            int pos = savedItems.indexOfKey(key);
            if (pos <= -1) {
                break;
            }
        }
        if (index != savedSize) {
            return false;
        }
        return true;
    }

    private void saveSelection() {
        // An unchanged selection writes nothing and leaves the result code unset.
        if (isSelectionUnchanged()) {
            return;
        }
        int count = selectedItems.size();
        StringBuilder sbuilder = new StringBuilder();
        // SparseArray walks keys in ascending order, so ids picked in the order 5,1,3 are stored
        // as "1,3,5" no matter the click order.
        for (int i = 0; i < count; ++i) {
            sbuilder.append(selectedItems.valueAt(i));
            if (i != count - 1) {
                sbuilder.append(",");
            }
        }
        PrefsHelper.put("feed_checked", sbuilder.toString());
        setResult(409);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is always consumed here, whether it is blocked or leads to a save; other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(selectedItems.size()<2) {
                MiscUtils.logObjectDetail("亲,至少要勾选2个记录项哦~");
                return true;
            }
            saveSelection();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onDestroy() {
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // The guard uses the count before the change. Unchecking needs at least 3 selected so that
        // 2 remain; with exactly 2, the tap is refused and nothing changes. Checking has no upper
        // limit.
        boolean checked = items.get(position).checked;
        if (checked) {
            if (selectedItems.size() < 3) {//至少勾选2个
                MiscUtils.logObjectDetail("亲,至少要勾选2个记录项哦~");
                return;
            }
        }
        items.get(position).checked = !checked;//更新ui
        int id = items.get(position).id;
        if (!checked) {
            selectedItems.append(id, "" + id);//钩上
        } else {
            selectedItems.delete(id);//取消钩子
        }
        adapter.notifyDataSetChanged();
    }

    public class FeedCardAdapter extends BaseListAdapter<FeedCardItem> {
        public FeedCardAdapter(Context context, List<FeedCardItem> lit) {
            super(context, lit);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            View tmpView = convertView;
            if (tmpView == null) {
                tmpView = inflater.inflate(R.layout.baby_feed_manager_item_content, null);
                ItemViewHolder holder = new ItemViewHolder();
                holder.necessaryText = (TextView) tmpView.findViewById(R.id.tv_vac_isneccery);
                holder.nameText = (TextView) tmpView.findViewById(R.id.tv_vac_name);
                holder.usedBox = (CheckBox) tmpView.findViewById(R.id.cb_vac_used);
                tmpView.setTag(holder);
                holder.necessaryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position comes from the tag set on every bind below, so a recycled
                        // row acts on the item it now shows. It follows the same two-card rule as
                        // onItemClick.
                        int pos = (Integer) view.getTag();
                        boolean checked = items.get(pos).checked;
                        if (checked) {
                            if (selectedItems.size() < 3) {//至少勾选2个
                                MiscUtils.logObjectDetail("亲,至少要勾选2个记录项哦~");
                                return;
                            }
                        }
                        items.get(pos).checked = !checked;//更新ui
                        int id = items.get(pos).id;
                        if (!checked) {
                            selectedItems.append(id, "" + id);//钩上
                        } else {
                            selectedItems.delete(id);//取消钩子
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            ItemViewHolder holder = (ItemViewHolder) tmpView.getTag();
            // recycled rows must point at the position they now show
            holder.necessaryText.setTag(position);
            // The icon, name and checkbox are all redrawn from the shared items list, so the
            // checkbox mirrors the checked flag changed by either click path.
            FeedCardItem item = items.get(position);
            if (item != null) {
                holder.necessaryText.setBackgroundResource(item.iconRes);
                holder.nameText.setText(item.title);
                holder.usedBox.setChecked(item.checked);
            }
            return tmpView;
        }
    }

    public class ItemViewHolder {
        TextView necessaryText;
        TextView nameText;
        CheckBox usedBox;
    }

    /**
     * The id doubles as the SparseArray key and as the value written to preferences.
     */
    public class FeedCardItem {
        int id;
        int iconRes;
        String title;
        boolean checked;
    }
}
