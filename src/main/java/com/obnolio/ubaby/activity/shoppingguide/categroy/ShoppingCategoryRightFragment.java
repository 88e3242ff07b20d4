/*
 * Shows one category's subcategories in a three-column grid. The rows come from a network request,
 * unless a preloaded list was handed in for the first tab. getFragment stores position, condition
 * type and id as arguments, onCreate reads them back, and onViewCreated calls loadData, which
 * either reuses firstList or requests getClassifyDetail and parses the reply into list. showData
 * then flattens each group into allProductList as a full-width title row followed by its items,
 * and passes that flat list to ShoppingRightCategoryAdapter. A StatusView shows the loading,
 * error-with-retry and empty states around this flow.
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

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.PICOSSUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.ShopCatagoryBean;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCategoryRightFragment extends Fragment{

    /**
     * Argument keys shared by getFragment, which writes them, and onCreate, which reads them; both
     * sides must use the same constants.
     */
    public final static String POSITION_STR="position_str";
    public final static String CONDITIONTYPE_STR="conditiontype_str";
    public final static String ID_STR="id_str";


    private int position;
    private String conditionType;
    private String id;
    private RecyclerView recyclerView;
    private GridLayoutManager staggeredGridLayoutManager;
    private  ArrayList<ShopCatagoryBean> list;
    private ArrayList<ShopCatagoryBean> allProductList=new ArrayList<>();
    private StatusView statusView;
    /**
     * Preloaded groups from the host, used instead of a request only when position is 0;
     * setFirstList must be called before onViewCreated runs loadData for this to take effect.
     */
    private ArrayList<ShopCatagoryBean> firstList;


    /**
     * Thumbnail edge in pixels, a quarter of the screen width; a 1080-pixel-wide screen gives 270,
     * used as both width and height in parseBean.
     */
    int width = Misc.getScreenWidth() / 4;


    public void setFirstList(ArrayList<ShopCatagoryBean> mlist){
        this.firstList=mlist;
    }


    /**
     * Values travel in the arguments Bundle rather than in fields, so onCreate can read them from
     * getArguments.
     */
    public static ShoppingCategoryRightFragment getFragment(int position, String conditionType, String id){
        ShoppingCategoryRightFragment fragment = new ShoppingCategoryRightFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_STR, position);
        bundle.putString(CONDITIONTYPE_STR, conditionType);
        bundle.putString(ID_STR, id);
        fragment.setArguments(bundle);
        return  fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments are present, which holds for instances created through getFragment.
        Bundle bundle = getArguments();
        position = bundle.getInt(POSITION_STR);
        conditionType = bundle.getString(CONDITIONTYPE_STR);
        id = bundle.getString(ID_STR);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_category_fragment_right, container, false);
        recyclerView=(RecyclerView) view.findViewById(R.id.rv_shoping_category_right);
        statusView=(StatusView)view.findViewById(R.id.status_view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // recyclerView and statusView are bound in onCreateView, so they are set by the time
        // loadData uses them.
        loadData(position);

    }



    private void loadData(final int position){
        statusView.showState(StatusView.STATUS_LOADING);
        // Only the first tab can skip the request, and only if a list was supplied through
        // setFirstList.
        if(position==0&&firstList!=null){
            list=firstList;
            showData();
        }else{
            List<BasicNameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("conditionType",conditionType));
            pairs.add(new BasicNameValuePair("id",id));
            PeriodAPI.getInstance().apiAsync("topic@indexSubjectNew", "getClassifyDetail", pairs, new BasicNetWork.JsonCallBack() {
                @Override
                public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, java.lang.InstantiationException, IllegalAccessException, InvocationTargetException {
                    // A fresh list is needed for each reply because parseDefaultRightJson appends
                    // to list and would fail on null.
                    list=new ArrayList<>();
                    parseDefaultRightJson(json);

                    showData();
                }

                @Override
                public void onError(JSONObject json, ApiModel err) {
                    // Tapping the error view reruns loadData with the same position; the extra
                    // alert appears only when no JSON body came back.
                    statusView.showState(StatusView.STATUS_ERROR);
                    statusView.setOnErrorClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadData(position);
                        }
                    });
                    if (json == null) {
                        Misc.alert(Misc.getStrValue(R.string.public_refresh_net_err));
                    }
                }
            });
        }




    }


    private void showData(){
        // Cleared on every call, so a repeated load replaces the rows rather than appending to
        // them.
        allProductList.clear();
        for(ShopCatagoryBean bean:list){
            // Top-level entries become title rows, and a group whose child list is null or empty
            // is dropped along with its title; groups A with two children and B with none yield A,
            // a1, a2.
            bean.isTitle=true;

            if(bean.getList()!=null&&bean.getList().size()>0){
                allProductList.add(bean);
                for(ShopCatagoryBean star2:bean.getList()){
                    star2.isTitle=false;
                    allProductList.add(star2);
                }
            }

        }

        // Also reached when every group was dropped above, not only when the reply had no groups.
        if(allProductList.size()<=0){
            statusView.setEmptyViewMsg("抱歉，没有找到您要的内容额~");
            statusView.showState(StatusView.STATUS_EMPTY);

        }else{
            // With three spans, the lookup gives title rows all 3 so each fills a line, and item
            // rows 1 so three sit side by side.
            staggeredGridLayoutManager=new GridLayoutManager(ShoppingCategoryRightFragment.this.getContext(),3,GridLayoutManager.VERTICAL,false);
            staggeredGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    ShopCatagoryBean bean = allProductList.get(position);
                    if(bean.isTitle){
                        return  3;
                    }else{
                        return  1;
                    }
                }
            });

            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            recyclerView.setAdapter(new ShoppingRightCategoryAdapter(ShoppingCategoryRightFragment.this,allProductList));
            recyclerView.setItemAnimator(null);
            statusView.hide();
        }


    }


    /**
     * Top-level image paths are stored as received, while children go through parseBean to get
     * thumbnail URLs. A missing key throws JSONException, which is caught here. list then keeps
     * only the groups parsed before the failure, and showData still runs on them.
     */
    private void parseDefaultRightJson(JSONObject json) {
        try {
            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ShopCatagoryBean ShopCatagoryBean=new ShopCatagoryBean();
                ShopCatagoryBean.setId(jsonObject.getString("id"));
                ShopCatagoryBean.setConditionType(jsonObject.getString("conditionType"));
                ShopCatagoryBean.setImage_path(jsonObject.getString("image_path"));
                ShopCatagoryBean.setName(jsonObject.getString("name"));

                ArrayList<ShopCatagoryBean> threeList = new ArrayList<>();

                JSONArray threeListArray = jsonObject.getJSONArray("list");
                for (int j = 0; j < threeListArray.length(); j++) {
                    JSONObject threeJsonOb = threeListArray.getJSONObject(j);
                    ShopCatagoryBean threeCagory = parseBean(threeJsonOb);
                    threeList.add(threeCagory);
                }

                ShopCatagoryBean.setList(threeList);
                list.add(ShopCatagoryBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one item row, rewriting image_path into a thumbnail URL of width by width; a missing
     * key throws to the caller.
     */
    private ShopCatagoryBean parseBean(JSONObject jsonObject) throws JSONException {
        ShopCatagoryBean ShopCatagoryBean=new ShopCatagoryBean();
        ShopCatagoryBean.setId(jsonObject.getString("id"));
        ShopCatagoryBean.setConditionType(jsonObject.getString("conditionType"));
        ShopCatagoryBean.setImage_path(PICOSSUtils.getThumbUrl(jsonObject.getString("image_path"),width,width,true));
        ShopCatagoryBean.setName(jsonObject.getString("name"));
        return ShopCatagoryBean;
    }





}
