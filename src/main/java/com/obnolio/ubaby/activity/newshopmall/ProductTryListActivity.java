/*
 * Shows a pull-to-refresh vertical list of items fetched from the "topic@indexSubject"/"selected"
 * request, with isTest fixed at "1". Paging works through two cursors, nextPage and refreshTime,
 * which the server returns and which are sent back on the next request. refresh() clears the
 * cursors and sets isRefresh, so parseList empties the adapter before adding the new page.
 * loadMore() keeps the cursors and appends instead. Each JSON entry becomes a HomeGuideListBean,
 * and tapping one opens its link_url in a WebIntent.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.pulltorecycer.decoration.ListDividerDecoration;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideListBean;
import com.obnolio.ubaby.views.tabs.shopping.ShoppingAdapter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ProductTryListActivity extends Main{

    protected PullToRefreshRecycleView recyclerView;
    protected ShoppingAdapter adapter;
    private String nextPage;
    private String refreshTime;
    /**
     * Image width requested from LinkBuilder is the screen width minus 20dp, and the height is
     * half of it; e.g. on a 1080-pixel screen where dpToPx(20) gives 60, that is 1020 by 510.
     */
    private int imageSize= MiscUtils.getScreenWidth()- MiscUtils.dpToPx(20.0F);
    /**
     * Set before every request and read when the response arrives, to choose between replacing and
     * appending the adapter's items.
     */
    private boolean isRefresh=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, "试用");
        initViews();
    }

    public void initViews() {
        recyclerView = (PullToRefreshRecycleView) findViewById(R.id.pullToRefreshRecycleView);
        recyclerView.get().addItemDecoration(new ListDividerDecoration.Builder(getActivityContext()).setDrawable(R.drawable.recycler_divider_background).setHeight(MiscUtils.dpToPx(3.0F)).build());
        setupAdapter();
        // The first load runs only after setupAdapter, because both callbacks of loadData use the
        // adapter field.
        refresh();
    }

    public void loadData(){
        ArrayList<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
        list.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
        list.add(new BasicNameValuePair("isTest", "1"));
        // Each cursor is sent only when non-empty, so the first request after refresh() carries
        // only module and isTest.
        if(!TextUtils.isEmpty(refreshTime)){
            list.add(new BasicNameValuePair("refreshTime",refreshTime));
        }
        if(!TextUtils.isEmpty(nextPage)){
            list.add(new BasicNameValuePair("nextPage",nextPage));
        }
        ApiClient.getInstance().requestAsync("topic@indexSubject", "selected", list, new NetConfig.JsonCallback() {

            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                parseList(json);
            }
            @Override
            public void onError(JSONObject json, ErrorInfo errorInfo) {
                // Hands the adapter a null list, the same value parseList passes for an empty
                // page, so a failed request adds nothing.
                adapter.addItems((List<ViewStateProvider>)null);
                if(errorInfo!=null){
                    MiscUtils.logMessage(errorInfo.message);
                }else{
                    MiscUtils.logResource(R.string.public_refresh_net_err);
                }
            }
        });
    }

    void refresh() {
        isRefresh=true;
        // Nulling both cursors makes loadData ask for the first page again.
        nextPage=null;
        refreshTime=null;
        loadData();
    }

    void loadMore() {
        isRefresh=false;
        loadData();
    }

    public void parseList(JSONObject object) throws JSONException{
        ArrayList<ViewStateProvider> result = null;
        JSONArray array = object.getJSONArray("data");
        int len=array.length();
        // The cursors are stored before any items are built, so the next loadMore continues from
        // this response; a missing key throws JSONException and the page is dropped.
        nextPage=object.getString("nextPage");
        refreshTime=object.getString("refreshTime");
        JSONObject obj = null;
        // An empty data array leaves result null, and that null is what reaches addItems.
        if(len>0){
            result=new ArrayList<ViewStateProvider>();
            for(int i=0;i<len;i++){
                obj=array.getJSONObject(i);
                HomeGuideListBean bean=new HomeGuideListBean();
                // Every item gets type_id 2 and isHomePage false; the image URL is sized with
                // imageSize and half of it.
                bean.type_id=2;
                bean.title=obj.getString("title");
                bean.sawNum=obj.getString("view_count");
                bean.stage = obj.getString("stage");
                bean.pic= LinkBuilder.buildImageUrl(obj.getString("pic_path"),imageSize,imageSize/2,true);
                bean.isHomePage = false;
                bean.link_url=obj.getString("link_url");
                bean.subTitle=obj.getString("subtitle");
                result.add(bean);
            }
        }
        // Only a refresh clears the list; loadMore responses are appended after the existing
        // items.
        if(isRefresh){
            adapter.clearItems();
        }
        adapter.addItems(result);
    }

    protected void setupAdapter() {
        // The null check keeps the adapter and all listeners from being created or registered
        // twice if this is called again.
        if (adapter == null) {
            adapter = new ShoppingAdapter(getActivityContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext()));
            recyclerView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener(){
                @Override
                public void onLoadMore() {
                    loadMore();
                }
            });
            recyclerView.setRefreshListener(new PullToRefreshRecycleView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    refresh();
                }
            });
            recyclerView.setAdapterWithLoading(adapter);

            recyclerView.setEmptyViewCallback(new EmptyViewCallback() {

                @Override
                public void onErrorView(View emptyView) {
                    super.onErrorView(emptyView);
                    ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
                    emptyView.findViewById(R.id.empty_supplement_view).setVisibility(View.VISIBLE);
                    // Tapping the error view retries from the first page.
                    emptyView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            refresh();
                        }
                    });
                }

                @Override
                public void onEmptyView(View emptyView) {
                    super.onEmptyView(emptyView);

                    ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
                }
            });
            adapter.setOnItemClickListener(new ItemClickListener() {

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object data, int type) {
                    return false;
                }

                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int type) {
                    // Only HomeGuideListBean items react to a click; their link_url is passed to
                    // the web screen unchanged.
                    if (data != null ) {
                        if (data instanceof HomeGuideListBean) {
                            WebIntent intent = new WebIntent(view.getContext());
                            intent.setTagUrl(((HomeGuideListBean)data).link_url);
                            startActivity(intent);
                        }

                    }
                }
            });

        }
    }
}
