/*
 * Shows a recommendation page: a top view with three titled tabs and a list of album columns
 * fetched through CommonRequest. The arguments must carry a serialized XimalayaDimmenBean under
 * "Recommend_Data", read in onCreateView. The first visible moment calls loadData, which wires the
 * tab callbacks from that bean and then requests columns for its recommended dimensions. A
 * non-empty reply replaces the list adapter, and each row is a column view cached by album id in
 * the views map so it is built and loaded once.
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
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.shoppingguide.categroy.StatusView;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.ximalaya.XimalayaDimmenBean;
import com.obnolio.ubaby.model.ximalaya.XimalayaRecomDimmenBean;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;
import com.obnolio.ubaby.views.tabs.shopping.HeaderViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 喜马拉雅推荐页面
 */

public class XiMaLaYaRecommentFragment extends XimaLaYaBaseFragment implements ScrollableHelper.ScrollableContainer {
    private XiMaLaYaRecommendTopView topView;
    private HeaderViewPager headerViewPager;
    private ListView listView;
    private StatusView statusView;
    /**
     * Cache of column views keyed by album id, created lazily by getRecommendView and kept for the
     * fragment's lifetime.
     */
    private HashMap<Integer,XimaLaYaRecommendView> views;

    /**
     * 推荐相关数据
     */
    private XimalayaDimmenBean ximalayaDimmenBean;
    /**
     * Last successful column list; the adapter reads this field directly, so a later reply changes
     * what existing adapter calls return.
     */
    private List<CustomizedAlbum>customizedAlbums;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ximalaya_recommend, container, false);
        // rootView is a field of the base class.
        rootView=view;
        initView(view);
        // Read after initView, so the error retry wired there does nothing until this field is
        // set; a missing arguments bundle would throw here.
        ximalayaDimmenBean = (XimalayaDimmenBean) getArguments().getSerializable("Recommend_Data");
        return view;
    }

    private void initView(View view) {
       listView = view.findViewById(R.id.prrv);
       listView.setDividerHeight(0);
       topView= view.findViewById(R.id.top);
       headerViewPager = view.findViewById(R.id.header_view);
       statusView =  view.findViewById(R.id.status_view);
       // Retry only refetches the columns; the tab callbacks from dealThreeItem stay as they were.
       statusView.setOnErrorClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               getRecommendData();
           }
       });
       // Registers this fragment so the header pager can ask it for the list through
       // getScrollableView.
       headerViewPager.setCurrentScrollableContainer(this);
    }

    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The position argument is ignored by loadData, so 0 is only a placeholder value.
        loadData(0);
    }
    @Override
    public void loadData(long position) {
        dealThreeItem();
        getRecommendData();
    }
    /**
     * Installs the tab callbacks only when the bean and its recommended album list are both
     * non-null; otherwise the top view gets no listener.
     */
    private void dealThreeItem() {
        if(ximalayaDimmenBean != null) {
            if(ximalayaDimmenBean.getRecommondAlbumList() != null) {
                topView.setOnThreeItemClickListener(new XiMaLaYaRecommendTopView.TabClickListener() {
                    @Override
                    public void bindFirstTab(TextView oneTv) {
                        List<XimalayaRecomDimmenBean> recommondAlbumList = ximalayaDimmenBean.getRecommondAlbumList();
                        // Each bind and click callback checks the list size against the tab's
                        // index, so a list of two items leaves the third tab's text untouched.
                        if(recommondAlbumList.size() >=1){
                            XimalayaRecomDimmenBean ximalayaRecomDimmenBean = recommondAlbumList.get(0);
                            if(ximalayaRecomDimmenBean != null){
                                oneTv.setText(ximalayaRecomDimmenBean.getTitle());
                            }
                        }
                    }

                    @Override
                    public void bindSecondTab(TextView twoTv) {
                        List<XimalayaRecomDimmenBean> recommondAlbumList = ximalayaDimmenBean.getRecommondAlbumList();
                        if(recommondAlbumList.size() >=2){
                            XimalayaRecomDimmenBean ximalayaRecomDimmenBean = recommondAlbumList.get(1);
                            if (ximalayaRecomDimmenBean != null) {
                                twoTv.setText(ximalayaRecomDimmenBean.getTitle());
                            }
                        }
                    }

                    @Override
                    public void bindThirdTab(TextView threeTv) {
                        List<XimalayaRecomDimmenBean> recommondAlbumList = ximalayaDimmenBean.getRecommondAlbumList();
                        if(recommondAlbumList.size() >=3){
                            XimalayaRecomDimmenBean ximalayaRecomDimmenBean = recommondAlbumList.get(2);
                            if (ximalayaRecomDimmenBean != null) {
                                threeTv.setText(ximalayaRecomDimmenBean.getTitle());
                            }
                        }
                    }

                    @Override
                    public void onFirstTabClick(TextView oneTv) {
                        List<XimalayaRecomDimmenBean> recommondAlbumList = ximalayaDimmenBean.getRecommondAlbumList();
                        if(recommondAlbumList.size() >=1){
                            XimalayaRecomDimmenBean ximalayaRecomDimmenBean = recommondAlbumList.get(0);
                            if(ximalayaRecomDimmenBean != null){
                                // The first and second tabs open the more-albums screen with that
                                // entry's id and title.
                                XimaLaYaRecommendMoreActivity.start(getContext(),Integer.valueOf(ximalayaRecomDimmenBean.getId()),ximalayaRecomDimmenBean.getTitle());
                            }
                        }
                    }

                    @Override
                    public void onSecondTabClick(TextView twoTv) {
                        List<XimalayaRecomDimmenBean> recommondAlbumList = ximalayaDimmenBean.getRecommondAlbumList();
                        if(recommondAlbumList.size() >=2){
                            XimalayaRecomDimmenBean ximalayaRecomDimmenBean = recommondAlbumList.get(1);
                            if (ximalayaRecomDimmenBean != null) {
                                XimaLaYaRecommendMoreActivity.start(getContext(),Integer.valueOf(ximalayaRecomDimmenBean.getId()),ximalayaRecomDimmenBean.getTitle());
                            }
                        }
                    }

                    @Override
                    public void onThirdTabClick(TextView threeTv) {

                        List<XimalayaRecomDimmenBean> recommondAlbumList = ximalayaDimmenBean.getRecommondAlbumList();
                        // With at least three entries and a non-null third one, the third tab
                        // opens its link url in a WebIntent and returns early.
                        if(recommondAlbumList.size() >=3){
                            XimalayaRecomDimmenBean ximalayaRecomDimmenBean = recommondAlbumList.get(2);
                            if (ximalayaRecomDimmenBean != null) {
                                WebIntent intent = new WebIntent(ApplicationManager.getContext());
                                intent.setTagUrl(ximalayaRecomDimmenBean.getLinkurl());
                                startActivity(intent);

                                return;
                            }
                        }
                         // Fallback for a short list or a null third entry: e.g. with two entries
                         // the rank screen opens instead of a web page.
                         Intent intent= new Intent(getContext(), XimalayaRankTopActivity.class);
                        Misc.startActivity(intent);
                    }
                });
            }
        }

    }


    /**
     * 获取推荐数据
     */
    private void getRecommendData(){
       if(ximalayaDimmenBean!=null){
           if(statusView != null) {
               // Shows state 1 on the status view before the request; success either hides it or
               // shows state 2.
               statusView.showState(1);
           }
           Map<String,String>specificParams=new HashMap<>();
           // The only request parameter is the bean's recommended dimensions string under the key
           // "dimensions".
           specificParams.put("dimensions",ximalayaDimmenBean.getRecommondDimensions());
           CommonRequest.getCustomizedAlbumColumns(specificParams, new IDataCallBack<CustomizedAlbumList>() {
               @Override
               public void onSuccess(CustomizedAlbumList customizedAlbumList) {
                  // The field is assigned before the empty check, so an empty reply still replaces
                  // the list the current adapter reads.
                  customizedAlbums=customizedAlbumList.getCustomizedAlbumList();
                  if(customizedAlbums !=null && customizedAlbums.size() !=0){
                      if(statusView != null) {
                          statusView.hide();
                      }
                      // Only a non-empty list builds a new adapter.
                      dealDate();
                  }else {
                      if(statusView != null) {
                          statusView.showState(2);
                      }
                  }

               }

               @Override
               public void onError(int i, String s) {
                   // Only a network state of -1 sets the error message text. Every state
                   // switches to status 4.
                   if(NetStreamUtil.getNetWorkState(getContext()) == -1){
                       if(statusView != null) {
                           statusView.setEmptyViewMsg("出错啦！");
                           statusView.showState(4);
                       }
                       // The logged message is the error text passed to onError.
                       Misc.log_e("-----------error:"+s);
                   }else{
                       if(statusView != null){
                           statusView.showState(4);
                       }
                   }
               }
           });
       }
    }

    private void dealDate(){
        if(listView != null) {
            // A new adapter is set on every successful load, which makes the list rebuild its
            // rows.
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return customizedAlbums.size();
                }

                @Override
                public Object getItem(int position) {
                    return customizedAlbums.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // convertView is not used; rows come from the id-keyed cache, so the same
                    // album always yields the same view instance.
                    return getRecommendView(customizedAlbums.get(position));
                }
            });
        }
    }

    private XimaLaYaRecommendView getRecommendView(CustomizedAlbum customizedAlbum){
        int id = customizedAlbum.getId();
        // The map is created on first use rather than at construction.
        if(views == null){
            views  = new HashMap<>();
        }
        // Lookup by album id: for albums with ids 5 and 9, the first pass builds two views and
        // later passes return those same two.
        XimaLaYaRecommendView view = views.get(id);
        if(view == null){
            view = new XimaLaYaRecommendView(getContext());
            // loadColumn runs only when the view is first created, so a refetch that keeps the
            // same ids does not reload those columns.
            view.loadColumn(id,customizedAlbum.getColumnTitle());
            views.put(id, view);
        }
        return view;
    }



    /**
     * Creates the fragment without arguments; the caller must supply the "Recommend_Data" bundle
     * before onCreateView runs.
     */
    public static XiMaLaYaRecommentFragment getInstance() {
        return new XiMaLaYaRecommentFragment();
    }

    @Override
    public View getScrollableView() {
        // Returns the list so the header pager can tell when the list's own scrolling should take
        // over.
        return listView;
    }
}
