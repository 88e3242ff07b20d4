/*
 * Shows one page of shopping categories in a three-column grid. When the view is created, it
 * either uses a preset list (only at position 0) or requests the categories from the API by
 * condition type and id. Each response entry becomes a parent bean holding a list of child beans.
 * populateList flattens these into flatList: a full-width title row, followed by its children one
 * per column. statusView shows state 1 while a load starts, state 2 when nothing is left to show,
 * and state 4 with a retry on error.
 */
package com.obnolio.ubaby.activity.shoppingguide.categroy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.ShopCatagoryBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCategoryFragment extends Fragment {

    /**
     * These three fields come from the arguments bundle written by newInstance.
     */
    private int position;
    private String conditionType;
    private String categoryId;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Holds the top-level parents, each carrying its child list. It is replaced on every
     * successful request.
     */
    private ArrayList<ShopCatagoryBean> categoryList;
    /**
     * Holds titles and children interleaved in display order. The span lookup and the adapter both
     * index into this list. populateList clears it before appending.
     */
    private ArrayList<ShopCatagoryBean> flatList = new ArrayList<>();
    //列表展示的圖片的size
    int imageSize = MiscUtils.getScreenWidth() / 4;

    private StatusView statusView;

    /**
     * Read only when position is 0. setPresetList must be called before onViewCreated, because
     * that is when loadCategory reads this field.
     */
    private ArrayList<ShopCatagoryBean> presetList;

    public void setPresetList(ArrayList<ShopCatagoryBean> presetList) {
        this.presetList = presetList;
    }

    public static ShopCategoryFragment newInstance(int position, String conditionType, String id) {
        ShopCategoryFragment fragment = new ShopCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position_str", position);
        bundle.putString("conditiontype_str", conditionType);
        bundle.putString("id_str", id);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Assumes the bundle from newInstance. A fragment given no arguments would get null from
        // getArguments here.
        position = bundle.getInt("position_str");
        conditionType = bundle.getString("conditiontype_str");
        categoryId = bundle.getString("id_str");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_category_fragment_right, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_shoping_category_right);
        statusView = (StatusView) view.findViewById(R.id.status_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCategory(position);
    }

    /**
     * index is final so the retry listener can call this method again with the same value.
     */
    private void loadCategory(final int index) {
        statusView.showState(1);
        // Position 0 still goes to the network if no preset list was set.
        if (index == 0 && presetList != null) {
            categoryList = presetList;
            populateList();
        } else {
            final List<BasicNameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("conditionType", conditionType));
            list.add(new BasicNameValuePair("id", categoryId));
            ApiClient.getInstance().requestAsync("topic@indexSubjectNew", "getClassifyDetail", list, new NetConfig.JsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, java.lang.InstantiationException, IllegalAccessException, InvocationTargetException {
                    // A new list is needed because parseCategories appends to this field rather
                    // than replacing it.
                    categoryList = new ArrayList<>();
                    parseCategories(jsonObject);
                    populateList();
                }

                @Override
                public void onError(JSONObject jsonObject, ErrorInfo info) {
                    // The retry click reruns loadCategory, which shows state 1 again and repeats
                    // the request.
                    statusView.showState(4);
                    statusView.setOnErrorClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCategory(index);
                        }
                    });
                    // Logs the network error text only when the error carries no JSON body.
                    if (jsonObject == null)
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                }
            });
        }
    }

    /**
     * Flattens parents and children. For example, parents A with two children, B with none and C
     * with one give [A, a1, a2, C, c1]; B is dropped.
     */
    private void populateList() {
        //数据处理将list的数据放入新的list中，变包括文字在内的所有数据
        flatList.clear();
        for (ShopCatagoryBean bigBean : categoryList) {
            // Every parent is flagged, even one that is skipped below for having no children.
            bigBean.isTitle = true;
            //只添加真实存在title
            if (bigBean.getList() != null && bigBean.getList().size() > 0) {
                flatList.add(bigBean);
                for (ShopCatagoryBean smalllBean : bigBean.getList()) {
                    smalllBean.isTitle = false;
                    flatList.add(smalllBean);
                }
            }
        }
        if (flatList.size() <= 0) {
            statusView.setEmptyViewMsg("抱歉，没有找到您要的内容额~");
            statusView.showState(2);
        } else {
            // Each call builds a new layout manager and a new adapter over flatList.
            layoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // A title takes all three spans and a child takes one. For example, A followed
                    // by a1 through a4 lays out as A alone, then a1 a2 a3, then a4 alone. The next
                    // title cannot fit beside a4, so it wraps to a new row.
                    return flatList.get(position).isTitle ? 3 : 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new ShopCategoryAdapter(this, flatList));
            recyclerView.setItemAnimator(null);
            statusView.hide();
        }
    }

    /**
     * A JSONException stops the loop. Parents added before the bad entry are kept, and onSuccess
     * still calls populateList with them.
     */
    private void parseCategories(JSONObject json) {
        JSONArray sources;
        try {
            sources = json.getJSONArray("data");
            for (int i = 0; i < sources.length(); i++) {
                JSONObject jsonObject = sources.getJSONObject(i);
                ShopCatagoryBean bean = new ShopCatagoryBean();
                bean.setId(jsonObject.getString("id"));
                bean.setConditionType(jsonObject.getString("conditionType"));
                // Top-level image paths are stored as received. Only the children go through
                // LinkBuilder in parseCategory.
                bean.setImage_path(jsonObject.getString("image_path"));
                bean.setName(jsonObject.getString("name"));
                //二级目录
                ArrayList<ShopCatagoryBean> categoryList = new ArrayList<>();
                JSONArray secondArray = jsonObject.getJSONArray("list");
                for (int j = 0; j < secondArray.length(); j++) {
                    ShopCatagoryBean classify = parseCategory(secondArray.getJSONObject(j));
                    categoryList.add(classify);
                }
                bean.setList(categoryList);
                this.categoryList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ShopCatagoryBean parseCategory(JSONObject jsonObject) throws JSONException {
        ShopCatagoryBean bean = new ShopCatagoryBean();
        bean.setId(jsonObject.getString("id"));
        bean.setConditionType(jsonObject.getString("conditionType"));
        // Asks LinkBuilder for a URL sized to imageSize in both dimensions.
        bean.setImage_path(LinkBuilder.buildImageUrl(jsonObject.getString("image_path"), imageSize, imageSize, true));
        bean.setName(jsonObject.getString("name"));
        return bean;
    }

}
