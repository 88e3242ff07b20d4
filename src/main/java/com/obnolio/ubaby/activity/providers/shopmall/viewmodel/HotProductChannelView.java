/*
 * Hidden panel that fetches a short list of promoted entries and shows them as images in a
 * three-column grid. Nothing loads until refresh() is called. The asynchronous request parses the
 * response into new ProductModel objects and replaces the products list, and showProducts() then
 * makes the panel visible with a new type 1 ProductGridAdapter. A failed request hides the panel
 * again. A tapped cell records a tracking event and opens the entry's link_url in the web screen.
 */
package com.obnolio.ubaby.activity.providers.shopmall.viewmodel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.smartmvp.view.SmartLayout;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.providers.shopmall.product.ProductGridAdapter;
import com.obnolio.ubaby.activity.web.WebIntent;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotProductChannelView extends SmartLayout {
    GridView gridView;
    /**
     * Replaced as a whole on each successful load. The click listener reads whichever list is
     * current.
     */
    ArrayList<ProductModel> products = null;
    private int itemWidth = (MiscUtils.getScreenWidth() - MiscUtils.dpToPx(50.0F)) / 3;
    public HotProductChannelView(Context context) {
        this(context,null);
    }

    public HotProductChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.shoppingmall_recommend_product_layout,this,true);
        gridView = (GridView) findViewById(R.id.grid_view);
        findViewById(R.id.topdivid).setVisibility(GONE);
        // The cast requires the grid's parent in the inflated layout to be a LinearLayout.
        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) gridView.getLayoutParams();
        params.topMargin=0;
        gridView.setLayoutParams(params);
        // Stays hidden until a successful response arrives.
        setVisibility(GONE);
    }

    private void getData() {
        // The callback runs later and touches both the views and the products field. No request is
        // made without refresh().
        ApiClient.getInstance().requestAsync("topic@indexSubjectNew", "getSubjectShowElement", new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject obj) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // getJSONArray throws JSONException if "data" is missing or is not an array, so
                // such responses never reach the parsing below.
                JSONArray array=obj.getJSONArray("data");
                Log.e("tag_jjjj", "arr = " + array +"  "+array.length());
                if(array==null||array.length()<0){
                    setVisibility(GONE);
                    return;
                }
                int len=array.length();
                products = new ArrayList<>();
                for(int i=0;i<len;i++){
                    JSONObject productObj=array.getJSONObject(i);
                    ProductModel model =new ProductModel();
                    // Only the id tolerates a missing key, because optString returns an empty
                    // string. A missing title_img, sub_img or link_url throws from getString and
                    // aborts the whole list.
                    model.id = productObj.optString("id");
                    // Image addresses go into title and recommendTitle because the type 1 grid
                    // cell loads its two images from those fields.
                    model.title = productObj.getString("title_img");
                    model.recommendTitle = productObj.getString("sub_img");
                    model.linkUrl = productObj.getString("link_url");
                    products.add(model);
                }
                showProducts();
            }

            @Override
            public void onError(JSONObject obj, ErrorInfo error) {
                setVisibility(GONE);
            }
        });
    }

    private void showProducts(){
        // An empty list leaves the top divider in whatever state it had, while the panel and the
        // lower divider are still shown.
        if(products!=null&&products.size()>0){
            findViewById(R.id.topdivid).setVisibility(VISIBLE);
        }
        findViewById(R.id.divid).setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        ProductGridAdapter adapter = new ProductGridAdapter(getContext(),products,1);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductModel model = products.get(position);
                // The id string goes through parseLongOr with 0 as the fallback. The event is
                // tagged with the hosting context's simple class name.
                PageTracker.getInstance().track(MiscUtils.parseLongOr(model.id,0L), new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ShoppingGuide_operation_ID.toKey()});
                WebIntent webIntent = new WebIntent(getContext());
                webIntent.setTagUrl(model.linkUrl);
                MiscUtils.startNewTask(webIntent);
            }
        });
    }

    public void refresh(){
        getData();
    }
}
