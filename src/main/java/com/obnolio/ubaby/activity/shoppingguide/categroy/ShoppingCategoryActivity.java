/*
 * Builds a shop category page from one async request. Three item lists each get a header item at
 * index 0 and are then filled from the response's three JSON arrays. Each list is wrapped in a
 * ShoppingCategoryView and added to the container only if it holds more than its header.
 * parseItems reorders and pads each array's items for the three-column grid used by
 * ShoppingCategoryView. Tapping the search box opens the search activity.
 */
package com.obnolio.ubaby.activity.shoppingguide.categroy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.ShoppingSearchActivity;
import com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview.ShoppingCategoryItem;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城分类页面
 */
public class ShoppingCategoryActivity extends Main implements View.OnClickListener {
    private TextView searchInput;
    
    /**
     * Sent unchanged as the request parameters; nothing in this class adds entries to it.
     */
    private List<BasicNameValuePair> searchParams = new ArrayList<BasicNameValuePair>();
    
    private LinearLayout containerLayout;
    /**
     * Rebuilt on each successful response. Its order is the order in which sections are added to
     * the container.
     */
    private List<View> sectionViews;// 分段视图
    
    /**
     * Each of these lists has its header inserted at index 0 by initViews, and parsed items are
     * appended after it. The `size() > 1` checks in onSuccess rely on this.
     */
    private List<ShoppingCategoryItem> productTypeItems = new ArrayList<ShoppingCategoryItem>(); // 按类型
    private List<ShoppingCategoryItem> stageItems = new ArrayList<ShoppingCategoryItem>();// 按阶段
    private List<ShoppingCategoryItem> tagItems = new ArrayList<ShoppingCategoryItem>(); // 热门标签
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
    
    /**
     * 初始化视图
     */
    public void initViews() {
        // Both the success and error callbacks call hideLoading, so the indicator is shown only
        // for the request's lifetime.
        showLoading();
        
        // 搜索输入框
        searchInput = (TextView) findViewById(R.id.input_word);
        searchInput.setOnClickListener(this);
        
        // 返回
        ImageView arrowBack = (ImageView) findViewById(R.id.arrowBack);
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingCategoryActivity.this.finish();
            }
        });
        
        containerLayout = (LinearLayout) findViewById(R.id.contain);
        
        // 按类型
        ShoppingCategoryItem titleItem = new ShoppingCategoryItem(1, 2, 0);
        // The header sits at position 0 of its grid, and ShoppingCategoryView's click handler
        // returns early for position 0, so headers never navigate.
        titleItem.title = "按品类";
        titleItem.isHeader = true;
        productTypeItems.add(0, titleItem);
        // 按阶段
        ShoppingCategoryItem stageTitleItem = new ShoppingCategoryItem(1, 2, 0);
        stageTitleItem.isHeader = true;
        stageTitleItem.title = "按阶段";
        stageItems.add(0, stageTitleItem);
        // 热门标签
        ShoppingCategoryItem wikiTagTitleItem = new ShoppingCategoryItem(1, 2, 0);
        wikiTagTitleItem.isHeader = true;
        wikiTagTitleItem.title = "热门标签";
        tagItems.add(0, wikiTagTitleItem);
        
        // Runs asynchronously; containerLayout is filled only inside onSuccess.
        ApiClient.getInstance().requestAsync("topic@subject", "getclassifyPage", searchParams, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException,
                    IllegalAccessException, InvocationTargetException {
                hideLoading();
                sectionViews = new ArrayList<View>();
                // getJSONArray throws JSONException when a key is absent, so all three lists must
                // be present or no section is built.
                JSONArray productTypeListArray = json.getJSONArray("productTypeList");// 按类型
                JSONArray stageTypeListArray = json.getJSONArray("stageList");// 按阶段
                JSONArray tagListArray = json.getJSONArray("wikiTagList");// 热门标签
                productTypeItems.addAll(parseItems(productTypeListArray));
                stageItems.addAll(parseItems(stageTypeListArray));
                tagItems.addAll(parseItems(tagListArray));
                ShoppingCategoryView productTypeView = new ShoppingCategoryView(ShoppingCategoryActivity.this, R.drawable.classify_class, productTypeItems); // 按类型
                ShoppingCategoryView stageTypeView = new ShoppingCategoryView(ShoppingCategoryActivity.this, R.drawable.classify_stage, stageItems); // 按阶段
                ShoppingCategoryView tagView = new ShoppingCategoryView(ShoppingCategoryActivity.this, R.drawable.classify_other, tagItems); // 热门标签
                View divider = LayoutInflater.from(ShoppingCategoryActivity.this).inflate(R.layout.setubaby_item_divider, null);
                // A size above 1 means at least one parsed item follows the header. Sections are
                // added in the order tags, product types, stages.
                if (tagItems.size() > 1) {
                    sectionViews.add(tagView);// 热门标签
                }
                if (productTypeItems.size() > 1) {
                    sectionViews.add(productTypeView);// 按品类
                }
                if (stageItems.size() > 1) {
                    sectionViews.add(stageTypeView);// 按阶段
                    // The divider is added only when the stage section is shown, and always after
                    // it.
                    sectionViews.add(divider);
                }
                for (int i = 0; i < sectionViews.size(); i++) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    sectionViews.get(i).setLayoutParams(layoutParams);
                    containerLayout.addView(sectionViews.get(i));
                }
            }
            
            @Override
            public void onError(JSONObject json, ErrorInfo errorInfo) {
                hideLoading();
                // Only a null error body produces a log message; an error that carries JSON is
                // dropped silently.
                if (json == null) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                }
            }
        });
    }
    
    /**
     * 解析data数组内容
     */
    public List<ShoppingCategoryItem> parseItems(JSONArray itemJsonArray) throws JSONException {
        // Builds grid items from one JSON array. Each item gets a third constructor argument of j
        // + 1, its 1-based index in the array. The second and third entries swap places, so [A, B,
        // C, D] yields A, C, B, D. An empty array yields an empty list.
        List<ShoppingCategoryItem> s = new ArrayList<ShoppingCategoryItem>();
        ShoppingCategoryItem sItem = null;
        if (itemJsonArray.length() > 0) {// 是否有数据
            for (int j = 0; j < itemJsonArray.length(); j++) {
                ShoppingCategoryItem current = new ShoppingCategoryItem(1, 1, j + 1);
                JSONObject obj = itemJsonArray.getJSONObject(j);
                String itemID = obj.getString("id");
                String itemName = obj.getString("name");
                String itemType = obj.getString("type");
                // 设置数值
                current.id = itemID;
                current.title = itemName;
                current.type = itemType;
                // 第二个与第三个交换位置：第二个先暂存，在第三个之后加入
                if (j == 1) {
                    sItem = current;
                    // With exactly two entries there is no third entry to pair with, so B is added
                    // at once and the order stays A, B.
                    if (itemJsonArray.length() == 2) {
                        s.add(current);
                    }
                } else if (j == 2) {
                    s.add(current);
                    s.add(sItem);
                } else {
                    s.add(current);
                }
            }
            
            // 添加占位型判断
            if (itemJsonArray.length() < 4 && itemJsonArray.length() % 2 != 0) {// 占位的判断
                s.add(new ShoppingCategoryItem(1, 1, itemJsonArray.length() + 1));
            }
            // For more than four entries, one filler is added when (length - 4) is not a multiple
            // of 3. For example, 6 entries give (6 - 4) % 3 = 2, so a filler is added, while 7
            // entries give 3 % 3 = 0, so none is. A length of 2 or 4 gets no filler.
            if (itemJsonArray.length() > 4 && (itemJsonArray.length() - 4) % 3 != 0) {// 占位的判断
                s.add(new ShoppingCategoryItem(1, 1, itemJsonArray.length() + 1));
            }
        }
        return s;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the search box routes here; the back arrow has its own listener.
        if (id == R.id.input_word) {// 搜索框
            Intent it = new Intent(this, ShoppingSearchActivity.class);
            startActivity(it);
        }
    }
    
}
