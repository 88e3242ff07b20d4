/*
 * Two-pane category screen. A left ListView lists the top-level categories, and a right container
 * holds a ShopCategoryFragment for the selected one. onCreate sets the title, finds the list and
 * starts the request. On success, classifyList is parsed into categories and defaultList (with
 * nested lists) into defaultCategories, then the adapter is built and the first category is shown.
 * Tapping a row scrolls it toward the centre, records a tracking event, replaces the fragment,
 * stores selectedPosition and redraws, and the adapter uses selectedPosition to style the chosen
 * row.
 */
package com.obnolio.ubaby.activity.shoppingguide.categroy;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.ShopCatagoryBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城分类
 */
public class ShoppingCategoryActivity2 extends Main {
    int itemWidth = MiscUtils.getScreenWidth() / 4;
    private ListView leftList;
    // 分类数据
    private ArrayList<ShopCatagoryBean> categories;
    // 默认数据
    private ArrayList<ShopCatagoryBean> defaultCategories;
    // 当前选中项
    private int selectedPosition;
    private BaseListAdapter categoryAdapter;
    /**
     * Fetched lazily on the first call to showCategoryFragment.
     */
    private FragmentManager fragmentManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "分类");
        initLeftList();
        loadCategories();
    }
    
    private void initLeftList() {
        leftList = (ListView) findViewById(R.id.rv_shoping_category_left);
        // Row separation comes from each row's own divider view, not the ListView divider.
        leftList.setDividerHeight(0);
    }
    
    // 进行异步请求
    private void loadCategories() {
        showLoading();
        requestCategories();
    }
    
    private void setupAdapter() {
        // Rows read from the categories field directly, so categories must be assigned before this
        // adapter is used.
        categoryAdapter = new BaseListAdapter<ShopCatagoryBean>(getActivityContext(), categories) {
            @Override
            public View createItemView(final int position, View convertView, ViewGroup parent) {
                final ViewHolder clickHolder;
                // Standard holder reuse: a new row stores its holder as its tag, and a recycled
                // row reads it back.
                if (convertView == null) {
                    clickHolder = new ViewHolder(parent);
                    clickHolder.itemView.setTag(clickHolder);
                } else {
                    clickHolder = (ViewHolder) convertView.getTag();
                }
                final ShopCatagoryBean bean = categories.get(position);
                // The listener is set again on every bind so that the captured position, holder
                // and bean match the row currently shown.
                clickHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 让点击项居中
                        int top = clickHolder.itemView.getTop();
                        // The distance from the row's top to the middle of the list. Example: a
                        // list height of 1000 and a row top of 700 give center = -200, so
                        // smoothScrollBy(200) moves the row's top to 500.
                        int center = leftList.getHeight() / 2 - top;
                        // The duration is the distance mod 800, raised to 500 ms when below 400.
                        // Examples: 200 gives 500 ms, 600 gives 600 ms, and 900 gives 100 and then
                        // 500 ms.
                        int duration = Math.abs(center) % 800;
                        if (duration < 400) {
                            duration = 500;
                        }
                        leftList.smoothScrollBy(-center, duration);
                        PageTracker.getInstance().track(MiscUtils.parseLongOr(bean.getId(), 0L), new String[]{getClass().getSimpleName(),
                                PageTracker.TrackEvent.ShoppingGuide_ProductCategory_FistLevelID.toKey()});
                        // The fragment is swapped first; then the new selection is stored and
                        // notifyDataSetChanged redraws the highlight.
                        showCategoryFragment(position);
                        selectedPosition = position;
                        categoryAdapter.notifyDataSetChanged();
                    }
                });
                
                // The selected row's title is made non-clickable, so tapping it again does not
                // rebuild its fragment.
                if (selectedPosition == position) {
                    clickHolder.dividerView.setBackgroundResource(R.color.ubaby_3cd3db);
                    clickHolder.titleView.setClickable(false);
                    clickHolder.titleView.setTextColor(getResources().getColorStateList(R.color.black));
                } else {
                    clickHolder.dividerView.setBackgroundColor(0xffffffff);
                    clickHolder.titleView.setClickable(true);
                    clickHolder.titleView.setTextColor(getResources().getColorStateList(R.color.gray_3));
                }
                clickHolder.titleView.setText(bean.getName());
                return clickHolder.itemView;
            }
            
        };
        leftList.setAdapter(categoryAdapter);
        // 默认显示第一项
        if (!categories.isEmpty()) {
            // selectedPosition starts at 0, so showing category 0 here matches the highlighted
            // row. An empty list shows no fragment.
            showCategoryFragment(0);
        }
    }
    
    private void requestCategories() {
        ApiClient.getInstance().requestAsync("topic@indexSubjectNew", "getClassify", new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                // Fresh lists on each success. Both are filled before setupAdapter runs, because
                // showing category 0 passes defaultCategories to its fragment.
                categories = new ArrayList<ShopCatagoryBean>();
                defaultCategories = new ArrayList<ShopCatagoryBean>();
                JSONArray defaultDataArray = json.getJSONArray("defaultList");
                JSONArray classifyDataArray = json.getJSONArray("classifyList");
                parseClassifyList(classifyDataArray);
                parseDefaultList(defaultDataArray);
                hideLoading();
                setupAdapter();
            }
            
            @Override
            public void onError(JSONObject json, ErrorInfo errorInfo) {
                // As in the category activity, only a null error body is logged.
                hideLoading();
                if (json == null) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                }
            }
        });
    }
    
    private class ViewHolder {
        View itemView;
        TextView titleView;
        View dividerView;
        
        public ViewHolder(ViewGroup parent) {
            // Inflated with the list as parent but not attached; the ListView attaches the
            // returned row itself.
            itemView = LayoutInflater.from(getActivityContext()).inflate(R.layout.shopping_category_item_left, parent, false);
            dividerView = itemView.findViewById(R.id.view);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
    
    private void showCategoryFragment(int position) {
        ShopCatagoryBean bean = categories.get(position);
        if (null == fragmentManager) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A new fragment is created on every call, keyed by position, condition type and id.
        ShopCategoryFragment fragment = ShopCategoryFragment.newInstance(position, bean.getConditionType(), bean.getId());
        if (position == 0) {
            // Only the first category receives the parsed default list.
            fragment.setPresetList(defaultCategories);
        }
        transaction.replace(R.id.fl_category_right, fragment);
        transaction.commit();
    }
    
    /**
     * 解析左侧的标题列表
     */
    private void parseClassifyList(JSONArray jsonArray) {
        // A malformed entry ends the loop. Entries parsed before it are kept, and later ones are
        // skipped.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                categories.add(parseCategory(obj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 解析预设list
     */
    private void parseDefaultList(JSONArray jsonArray) {
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Default entries carry the same four fields as parseCategory plus a nested list
                // of categories parsed with parseCategory.
                ShopCatagoryBean bean = new ShopCatagoryBean();
                bean.setId(obj.getString("id"));
                bean.setConditionType(obj.getString("conditionType"));
                bean.setImage_path(obj.getString("image_path"));
                bean.setName(obj.getString("name"));
                ArrayList<ShopCatagoryBean> list = new ArrayList<ShopCatagoryBean>();
                JSONArray objArray = obj.getJSONArray("list");
                for (int j = 0; j < objArray.length(); j++) {
                    list.add(parseCategory(objArray.getJSONObject(j)));
                }
                bean.setList(list);
                defaultCategories.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * All four keys are required, and getString throws when one is absent. That exception ends the
     * caller's loop at this entry.
     */
    private ShopCatagoryBean parseCategory(JSONObject obj) throws JSONException {
        ShopCatagoryBean bean = new ShopCatagoryBean();
        bean.setId(obj.getString("id"));
        bean.setConditionType(obj.getString("conditionType"));
        bean.setImage_path(obj.getString("image_path"));
        bean.setName(obj.getString("name"));
        return bean;
    }
}
