/*
 * Fragment with a bar of three tabs on top and a ListView of album columns below. The tabs are
 * bound from the XimalayaDimmenBean passed in the arguments. The columns are fetched through
 * CommonRequest.getCustomizedAlbumColumns, using the bean's dimensions string. Loading is lazy:
 * onLazyLoad calls loadData, which binds the tabs at once and then starts the column request. A
 * StatusView shows the loading, empty and error states, and tapping its error view repeats only
 * the column request. Each column row is a XimaLaYaRecommendView cached by column id. The ListView
 * is also handed to the HeaderViewPager as its current scrollable view.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedAlbum;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedAlbumList;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.ximalaya.XimalayaDimmenBean;
import com.obnolio.ubaby.model.ximalaya.XimalayaRecomDimmenBean;
import com.obnolio.ubaby.views.tabs.shopping.HeaderViewPager;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 喜马拉雅推荐界面
 */
public class XimalayaRecommendFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    private ListView listView;
    private XiMaLaYaRecommendTopView topView;
    private HeaderViewPager headerPager;
    /**
     * Set once in onCreateView from the "Recommend_Data" argument. While it is null,
     * setupTopViewItems and loadAlbumColumns both do nothing.
     */
    private XimalayaDimmenBean recommendData;
    private StatusView statusView;
    /**
     * Replaced only by a non-empty response. The adapter built in showAlbums reads this field on
     * every call instead of holding its own copy.
     */
    private List<CustomizedAlbum> albums;
    /**
     * Created lazily by getAlbumView and keyed by CustomizedAlbum id, so each column's view is
     * built and loaded at most once for the life of this fragment.
     */
    private HashMap<Integer,XimaLaYaRecommendView> albumViews;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_ximalaya_recommend,container,false);
        rootView = contentView;
        initViews(contentView);
        // getArguments() must be non-null here and must hold a Serializable XimalayaDimmenBean
        // under "Recommend_Data", or this line throws.
        recommendData = (XimalayaDimmenBean) getArguments().getSerializable("Recommend_Data");

        return contentView;
    }




    private void initViews(View contentView){
        listView = (ListView) contentView.findViewById(R.id.prrv);
        listView.setDividerHeight(0);
        topView = (XiMaLaYaRecommendTopView) contentView.findViewById(R.id.top);
        headerPager = (HeaderViewPager) contentView.findViewById(R.id.header_view);
        statusView = (StatusView) contentView.findViewById(R.id.status_view);
        // The retry repeats only the column request. The top tabs are bound once, in loadData.
        statusView.setOnErrorClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                loadAlbumColumns();
            }
        });
        // Registers this fragment as the container, so the header pager coordinates its own
        // scrolling with the ListView returned by getScrollableView.
        headerPager.setCurrentScrollableContainer(this);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // The tab id is ignored by loadData, so 0 is only a placeholder argument.
        loadData(0);

    }

    @Override
    public void loadData(long tabId) {
        // The tabs are bound synchronously from the argument bean. The column request then
        // finishes asynchronously through its callback.
        setupTopViewItems();
      loadAlbumColumns();
    }


    private void setupTopViewItems(){
        if(recommendData!=null&&recommendData.getRecommondAlbumList()!=null) {
            // The listener both labels and handles clicks for three fixed slots. Each method
            // re-reads the list and checks its size before indexing. With a two-item list, for
            // example, the third tab's text is left as set by the layout.
            topView.setOnThreeItemClickListener(new XiMaLaYaRecommendTopView.TabClickListener() {
                @Override
                public void bindFirstTab(TextView textView) {
                    List<XimalayaRecomDimmenBean> topItems = recommendData.getRecommondAlbumList();
                    if (topItems.size() >= 1) {
                        XimalayaRecomDimmenBean bean = topItems.get(0);
                        if (bean != null) {
                            textView.setText(bean.getTitle());
                        }
                    }
                }

                @Override
                public void bindSecondTab(TextView textView) {
                    List<XimalayaRecomDimmenBean> topItems = recommendData.getRecommondAlbumList();
                    if (topItems.size() >= 2) {
                        XimalayaRecomDimmenBean bean = topItems.get(1);
                        if (bean != null) {
                            textView.setText(bean.getTitle());
                        }
                    }
                }

                @Override
                public void bindThirdTab(TextView textView) {
                    List<XimalayaRecomDimmenBean> topItems = recommendData.getRecommondAlbumList();
                    if(topItems.size()>=3){
                        XimalayaRecomDimmenBean bean = topItems.get(2);
                        if(bean!=null){
                            textView.setText(bean.getTitle());
                        }
                    }
                }

                @Override
                public void onFirstTabClick(TextView textView) {
                    List<XimalayaRecomDimmenBean> topItems = recommendData.getRecommondAlbumList();
                    if (topItems.size() >= 1) {
                        XimalayaRecomDimmenBean bean = topItems.get(0);
                        if (bean != null) {
                            // The bean's id goes through Integer.valueOf and is passed, with the
                            // title, to XimaLaYaRecommendMoreActivity.
                            XimaLaYaRecommendMoreActivity.start(getContext(),Integer.valueOf(bean.getId()),bean.getTitle());
                        }
                    }
                }

                @Override
                public void onSecondTabClick(TextView textView) {
                    List<XimalayaRecomDimmenBean> topItems = recommendData.getRecommondAlbumList();
                    if (topItems.size() >= 2) {
                        XimalayaRecomDimmenBean bean = topItems.get(1);
                        if (bean != null) {
                            XimaLaYaRecommendMoreActivity.start(getContext(),Integer.valueOf(bean.getId()),bean.getTitle());
                        }
                    }
                }

                @Override
                public void onThirdTabClick(TextView textView) {
                    List<XimalayaRecomDimmenBean> topItems = recommendData.getRecommondAlbumList();
                    // Unlike the first two tabs, the third opens the bean's link URL in a web
                    // screen and returns early.
                    if(topItems.size()>=3){
                        XimalayaRecomDimmenBean bean = topItems.get(2);
                        if(bean!=null){
                            WebIntent intent = new WebIntent(ApplicationManager.getContext());
                            intent.setTagUrl(bean.getLinkurl());
                            startActivity(intent);
                            return;
                        }
                    }

                    // Reached when there are fewer than three items or the third bean is null. In
                    // that case the tab opens XimalayaRankTopActivity through
                    // MiscUtils.startNewTask.
                    Intent intent = new Intent(getContext() ,XimalayaRankTopActivity.class);
                    MiscUtils.startNewTask(intent);
                }
            });
        }
    }

    @Override
    public View getScrollableView() {
        return listView;
    }



    /**
     * 加载专辑栏目
     */
    private void loadAlbumColumns(){
        // No request is sent and no state is shown while the argument bean is missing.
        if(recommendData!=null){
            if(statusView!=null){
                // loading state
                statusView.showState(1);
            }
            Map<String,String> params = new HashMap<>();
            // The only request parameter is the dimensions string carried by the argument bean.
            params.put("dimensions",recommendData.getRecommondDimensions());
            CommonRequest.getCustomizedAlbumColumns(params, new IDataCallBack() {
                @Override
                public void onSuccess(Object o) {
                    // Assumes the callback always delivers a CustomizedAlbumList for this request
                    // type.
                    CustomizedAlbumList albumList = (CustomizedAlbumList) o;
                    handleAlbumList(albumList);

                }

                public void handleAlbumList(CustomizedAlbumList albumList){
                    // The field is overwritten only after the empty check, so an empty response
                    // keeps the previous list.
                    List<CustomizedAlbum> loaded = albumList.getCustomizedAlbumList();
                    if(loaded==null||loaded.size() ==0){
                        if(statusView!=null){
                            // empty state
                            statusView.showState(2);
                        }
                        return;
                    }
                    // This must be assigned before showAlbums, because the new adapter's getCount
                    // and getView read the field directly.
                    albums = loaded;
                    if(statusView!=null){
                        statusView.hide();
                    }
                    showAlbums();
                }

                @Override
                public void onError(int i, String s) {
                    // -1: no network connection
                    if(NetworkUtils.getNetworkState(getContext()) == -1){
                        // When offline the message text is changed and the empty state is shown.
                        if(statusView!=null){
                            statusView.setEmptyViewMsg("出错啦！");
                            // empty state
                            statusView.showState(2);
                        }
                        MiscUtils.logError("-----------error:"+s);
                        return;
                    }
                    // Any failure while a network connection exists shows the error state. Tapping
                    // it runs loadAlbumColumns again through the listener set in initViews.
                    if(statusView!=null){
                        // error state
                        statusView.showState(4);
                    }

                }
            });
        }
    }

    /**
     * Installs a fresh adapter on every successful load. It does nothing if called before
     * initViews has found the ListView.
     */
    private void showAlbums() {
        if(listView!=null) {
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return albums.size();
                }

                @Override
                public Object getItem(int position) {
                    return albums.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // Positions double as ids, so ids are stable only while the albums list is
                    // unchanged.
                    return position;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                // The recycled convertView is ignored. Reuse comes from the albumViews cache
                // instead, so the same column always gets the same view instance.
                return getAlbumView(albums.get(i));

            }

        });
        }
    }

    /**
     * Looks up the view by column id and creates it on a miss. On creation it calls loadColumn
     * with the id and column title, and only then caches the view. For example, columns 7 and 9
     * each load once: scrolling back to 7 returns the cached, already-loaded view.
     */
    private XimaLaYaRecommendView getAlbumView(CustomizedAlbum album) {
        int columnId = album.getId();

        if(albumViews==null){
            albumViews = new HashMap<Integer,XimaLaYaRecommendView>();
        }
        XimaLaYaRecommendView view =albumViews.get(columnId);
        if(view == null){
            view = new XimaLaYaRecommendView(getContext());
            view.loadColumn(columnId, album.getColumnTitle());
            albumViews.put(columnId,view);
        }
        return view ;
    }
}
