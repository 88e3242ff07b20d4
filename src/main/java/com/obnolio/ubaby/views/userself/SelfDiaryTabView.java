/*
 * Shows one user's diaries as a paged list in a RecyclerView, loaded from the queryDiaryList API.
 * The constructor stores the user id and calls setupAdapter, which decides whether the list
 * belongs to the signed-in user or to someone else, loads the first page and registers the refresh
 * and load-more handlers. Each request sends lastId as the paging cursor. parseDiaryList replaces
 * lastId with the value from the response, clears diaries when refreshing is set, and adds a
 * divider item before each new day. Tapping a diary opens its detail screen.
 */
package com.obnolio.ubaby.views.userself;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.dayima.v2.model.impl.DividBean;
import com.obnolio.dayima.v2.provider.impl.view.EmptyDividerViewProvider;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.activity.diary.DiaryContentShow;
import com.obnolio.ubaby.adapter.ViewProviderRecyclerAdapter;
import com.obnolio.ubaby.model.diary.DiaryListBean;
import com.obnolio.ubaby.views.adapters.DiaryCardProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfDiaryTabView extends SelfTabBaseView implements TopicClickListener{

    /**
     * Paging cursor; -1 asks for the first page, and each response supplies the next value.
     */
    private String lastId = "-1";
    private String userId;
    /**
     * Both stay empty for the signed-in user's own list; for another user, diaryOpenFlag is 1 and
     * diaryUid is that user's id.
     */
    private String diaryUid = "";
    private String diaryOpenFlag = "";
    /**
     * The adapter renders its divider and diary card items from this same list.
     */
    List<ViewStateProvider> diaries = new ArrayList<ViewStateProvider>();

    public SelfDiaryTabView(Context context, AttributeSet attrs,String id){

        super(context, attrs);
        userId = id;
        setupAdapter(context);
    }

    public void setupAdapter(Context context){

        itemProviders.add(DiaryCardProvider.class);
        itemProviders.add(EmptyDividerViewProvider.class);
        adapter = new ViewProviderRecyclerAdapter(itemProviders, context, diaries, this);
        recyclerView.setAdapter(adapter);
        // Compares userId with the stored user_id to tell the user's own diaries from another
        // user's.
        if(TextUtils.equals(userId, PrefsHelper.getString("user_id"))){
            diaryOpenFlag = "";
            diaryUid = "";
        }else{
            diaryOpenFlag = "1";
            diaryUid = userId;
        }
        // The first page loads here, before the refresh listener is registered.
        loadDiaries();//加载日记列表
        super.setRefreshListener(new RefreshListener(){

            @Override
            public void onRefresh(){

                // Refresh resets the cursor and sets refreshing, so parseDiaryList clears the
                // current items before adding the new page.
                lastId = "-1";
                refreshing = true;
                loadDiaries();
            }

            @Override
            public void onLoadMore(){

                // Load-more keeps lastId and clears refreshing, so the next page is appended.
                refreshing = false;
                loadDiaries();
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MeZone_DiaryList_More.toKey()});
            }
        });

    }

    /**
     * 加载个人日记列表
     */
    public void loadDiaries(){

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("diaryType", ""));
        params.add(new BasicNameValuePair("isOpen", diaryOpenFlag));
        params.add(new BasicNameValuePair("diaryUid", diaryUid));
        params.add(new BasicNameValuePair("lastId", lastId));
        // Both callbacks clear the loading flag and stop the swipe spinner; on error the adapter
        // is also set to state 2 and redrawn.
        ApiClient.getInstance().requestAsync("", "queryDiaryList", params, new NetConfig.JsonCallback(){
            @Override
            public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException{
                //解析日记列表
                parseDiaryList(json);
                setIsLoading(false);
                if(swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(JSONObject json, ErrorInfo error){

                if(swipeRefresh.isRefreshing())
                    swipeRefresh.setRefreshing(false);
                setIsLoading(false);
                adapter.setState(2);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**解析日记列表
     * @param json
     */
    private void parseDiaryList(JSONObject json) throws JSONException{

        List<ViewStateProvider> listItems = new ArrayList<ViewStateProvider>();
        // lastId is read before the diaryList check, so a response without lastId throws
        // JSONException and nothing is changed.
        lastId = json.getString("lastId");
        if(json.has("diaryList")){
            JSONArray jsonArray = json.getJSONArray("diaryList");
            int count = jsonArray.length();
            // Items are cleared only when diaryList is present; a response without it leaves the
            // list and the adapter untouched.
            if(refreshing){
                diaries.clear();
            }
            if(count > 0){
                JSONObject jsonitem = null;
                DiaryListBean diaryListBean = null;
                DividBean dividBean = null;
                // prevDay starts at 0 on each page, so the first diary of every page gets a
                // divider and a title.
                int prevDay = 0;
                for(int i = 0;i < count;i++){
                    diaryListBean = new DiaryListBean();
                    jsonitem = jsonArray.getJSONObject(i);
                    //日期
                    int diaryDate = jsonitem.getInt("diaryDate");
                    int year = diaryDate / 10000;
                    int month = (diaryDate % 10000) / 100;
                    int day = diaryDate % 100;
                    // Only the year, month and day are set on the current-time Calendar, which is
                    // all that is needed for the weekday label.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, month - 1);
                    c.set(Calendar.DATE, day);
                    String dateString = MiscUtils.getLabel(c.get(Calendar.DAY_OF_WEEK));
                    // Only the day of month is compared, so consecutive diaries with the same day
                    // number share one title and divider.
                    if(prevDay == day){
                        diaryListBean.isShowTitle = false;
                    }else{
                        prevDay = day;
                        //添加分割线
                        diaryListBean.isShowTitle = true;
                        dividBean = new DividBean();
                        dividBean.viewProvider = EmptyDividerViewProvider.class;
                        listItems.add(dividBean);
                    }
                    diaryListBean.date = month + "-" + day;
                    diaryListBean.week = dateString + "";
                    diaryListBean.listId = jsonitem.getInt("");
                    diaryListBean.dataType = jsonitem.getString("stepInfo");
                    diaryListBean.textContent = jsonitem.getString("content");
                    if(i == 0){
                        diaryListBean.isFirst = false;
                    }
                    JSONArray imageList = jsonitem.getJSONArray("imageList");
                    PictureItem item = null;
                    if(null != imageList && imageList.length() > 0){
                        for(int j = 0;j < imageList.length();j++){
                            JSONObject imgJsonObject = imageList.getJSONObject(j);
                            item = new PictureItem();
                            item.id = imgJsonObject.getInt("");
                            item.width = imgJsonObject.getInt("imageWidth");
                            item.height = imgJsonObject.getInt("imageHeight");
                            item.thumbnail = imgJsonObject.getString("imagePath");
                            diaryListBean.pictures.add(item);
                        }
                    }
                    diaryListBean.viewProvider = DiaryCardProvider.class;
                    listItems.add(diaryListBean);
                }
                // Items from this page go after any kept from earlier pages.
                diaries.addAll(listItems);
            }
            // An empty list puts the adapter in empty mode with the fixed text; otherwise state 1
            // marks a page that added nothing and state 0 one that added items.
            if(diaries.size() == 0){
                adapter.setEmptyModeWithText(true, "\u8fd8\u6ca1\u5199\u8fc7\u65e5\u8bb0");
            }else{
                adapter.setEmptyMode(false);
                if(listItems.size() == 0){
                    adapter.setState(1);
                }else{
                    adapter.setState(0);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     *<pre>
     * 1.跳转至日记详情
     *</pre>
     */
    @Override
    public void onItemClick(int position){

        // position indexes the same diaries list the adapter renders, and the cast expects the
        // item at that position to be a diary card.
        DiaryListBean listItem = (DiaryListBean)diaries.get(position);
        Intent intent = new Intent(getContext(), DiaryContentShow.class);
        intent.putExtra("dairy_id", listItem.listId);
        // An empty diaryUid means this is the signed-in user's own list, so the detail screen gets
        // IsSelfLook true.
        if(TextUtils.isEmpty(diaryUid)){
            intent.putExtra("IsSelfLook", true);
        }else{
            intent.putExtra("IsSelfLook", false);
        }
        intent.putExtra("isFromList", true);
        MiscUtils.startNewTask(intent);

    }

}
