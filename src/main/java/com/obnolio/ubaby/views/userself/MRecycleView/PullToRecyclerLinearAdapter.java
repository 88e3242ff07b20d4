/*
 * Feeds a RecyclerView with one optional header view, a list of IBaseBean items, one optional
 * footer view and, while more pages can load, a load-more row; when the empty flag is set it shows
 * a single empty-state row instead. getItemViewType lays out positions in that order and caches
 * the section sizes in public fields. It also registers each item's provider class in providerMap
 * under its state type. onCreateViewHolder and onBindViewHolder read those cached values, so they
 * rely on RecyclerView asking for a position's view type before creating or binding it. Item views
 * are built and filled by IViewProvider objects created by reflection.
 */
package com.obnolio.ubaby.views.userself.MRecycleView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.views.userself.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用于线性模块的各个tab RecycleView 适配器
 */
public class PullToRecyclerLinearAdapter extends RecyclerView.Adapter {

    public View headView;
    private List<IBaseBean> list = new ArrayList<>();
    private LayoutInflater mInflater;
    private final int FOOT_TYPE = -2;
    private final int EMPTY_TYPE = -1;
    private final int HEAD_INDEX_VIEW = -1000;  //头部容器
    private final int FOOT_INDEX_VIEW = 1000;   //底部容器
    private final int ERROR_TYPE = -1111;
    public int tvType = 0;  // 加载状态值
    public boolean isCanTurnPage = true; //是否有下一页
    public boolean isEmptyVisible = false;  //是否空视图展示 默认不展示
    public String emptyText = "暂无数据"; //空视图文本
    private List<Class<? extends IViewProvider>> mProviders = new ArrayList<>();
    /**
     * Maps a view type (a provider's state type) to the provider class that builds it; filled
     * lazily by getItemViewType.
     */
    public HashMap<Integer,Class<? extends IViewProvider>> providerMap = new HashMap<>();
    public List<View> headViewList = new ArrayList<>();
    public List<View> footViewList = new ArrayList<>();
    /**
     * Section sizes are cached by getItemViewType on every call, and onBindViewHolder uses them to
     * find the load-more row and the item range without recounting.
     */
    public int headViewSize;
    public int footViewSize;
    public int listSize;
    /**
     * Header, footer-view and item counts added together, which is also the position of the
     * load-more row; one header, ten items and no footer view give 11, the last position when
     * getItemCount returns 12.
     */
    public int totalSize;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Template that is copied into each full-width row's own params, so this shared instance is
     * never attached to a view.
     */
    public StaggeredGridLayoutManager.LayoutParams gridLayoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    private OnItemClick onItemClick;
    private boolean isShowFooter = true;

    /**
     * Footer states for setFootText; their values match the keys setFootText puts into map.
     */
    public final int DEFAULT = 0;
    public final int NO_MORE = 1;
    public final int NETWORK_ERROR = 2;
    public final int LOADING = 4;
    /**
     * Footer text per state; empty until the first setFootText call, and while empty the load-more
     * row shows no text.
     */
    public HashMap<Integer,String>  map = new HashMap<>();

    public PullToRecyclerLinearAdapter(List<Class<? extends IViewProvider>> providers, Context context, List<IBaseBean> list){
        mInflater = LayoutInflater.from(context);
        this.mProviders = providers;
        this.list = list;
    }

    /**
     * Same as the first constructor, but passing false hides both the load-more row and any view
     * given to addFootView.
     */
    public PullToRecyclerLinearAdapter(List<Class<? extends IViewProvider>> providers, Context context, List<IBaseBean> list,boolean isShowFooter){
        mInflater = LayoutInflater.from(context);
        this.mProviders = providers;
        this.list = list;
        this.isShowFooter = isShowFooter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        //viewType 处理的问题
        if(!isEmptyVisible){
            //底部 view
            if(viewType == FOOT_TYPE){
                View view = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.recycle_view_footview,null);
                if(isShowFooter){
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                    StaggeredGridLayoutManager.LayoutParams footParams = new StaggeredGridLayoutManager.LayoutParams(gridLayoutParams);
                    if(null!= layoutManager && layoutManager instanceof StaggeredGridLayoutManager){
                        footParams.setFullSpan(true);
                    }
                    // footParams is a per-view copy of gridLayoutParams and replaces the params set just
                    // above. It is still a RecyclerView.LayoutParams, so it works with any layout
                    // manager, and full span makes the view cover every column of a staggered
                    // grid.
                    view.setLayoutParams(footParams);
                }else{
                    view.setVisibility(View.GONE);
                }
                holder = new FootViewHolder(view);
            }
//            头部 Holder
            else if(viewType == HEAD_INDEX_VIEW){
                holder = new HeadIndexView(headView);
            }
//             底部 Holder
            else if(viewType == FOOT_INDEX_VIEW){
                // Visibility is set on the shared footer view itself, and nothing in this adapter
                // sets it back.
                if(!isShowFooter){
                    footView.setVisibility(View.GONE);
                }
                holder = new FootIndexView(footView);
            }
            else{
                // An item type is only found here because getItemViewType registered it first.
                if (providerMap.containsKey(viewType)) {
                    Class<? extends IViewProvider> viewProvicerClass = providerMap.get(viewType);

                    try {
                        IViewProvider iViewProvider = viewProvicerClass.newInstance();
                        View contentView = null;
                        // The provider builds a new view with no convert view, position 0 and no
                        // bean, so it must accept a null bean here; the real bean arrives in
                        // onBindViewHolder.
                        contentView = iViewProvider.getItemView(contentView, mInflater,0,null);
                        return new SelfViewHolder(contentView);

                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            // The empty state is one row sized to fill the parent and, in a staggered grid, to
            // span every column.
            View view = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.lib_core_ui_list_empty_layout,null);
            view.setVisibility(View.VISIBLE);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            StaggeredGridLayoutManager.LayoutParams emptyParams = new StaggeredGridLayoutManager.LayoutParams(gridLayoutParams);
            if(null!= layoutManager && layoutManager instanceof StaggeredGridLayoutManager){
                emptyParams.setFullSpan(true);
            }
            view.setLayoutParams(emptyParams);
            holder = new EmptyViewHolder(view);
        }
        return holder;
    }

    /**
     * 绑定 footView、列表项与空视图
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //处理各种不同的view
       if(!isEmptyVisible){
           //处理底部view
           if(position == totalSize){
               // Load-more row: text is looked up by the current tvType, so after
               // setFootText(NO_MORE) it shows the text stored under key 1; a type with no entry
               // in map yields null.
               if(map.size() == 0){
                   ((FootViewHolder)holder).tvMore.setText("");
               }else{
                   ((FootViewHolder)holder).tvMore.setText(map.get(tvType));
               }
           }else if(position < (listSize+headViewSize) && position >= headViewSize){
               // The list index is the position minus the header count, e.g. position 3 with one
               // header reads list item 2.
               IBaseBean iBaseBean = list.get(position-headViewSize);
               Class<? extends IViewProvider> viewProviderClass = iBaseBean.getViewProviderClass();
               int stateType = 0;
               try {
                   // The bean's provider is created only to learn its state type, which picks the
                   // class in providerMap; if creation fails the type stays 0.
                   stateType = viewProviderClass.newInstance().getStateType();
               } catch (InstantiationException e) {
                   e.printStackTrace();
               } catch (IllegalAccessException e) {
                   e.printStackTrace();
               }
               // The click listener is replaced on every bind and reports the adapter position
               // captured here, which includes the header offset, so with one header the first
               // item is reported as 1.
               SelfViewHolder selfViewHolder = (SelfViewHolder) holder;
               //点击事件
               selfViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       if(null != onItemClick){
                           onItemClick.OnItemClickListen(position);
                       }
                   }
               });
               if(providerMap.containsKey(stateType)) {
                   Class<? extends IViewProvider> viewProvicerClass = providerMap.get(stateType);
                   try {
                       IViewProvider iViewProvider = viewProvicerClass.newInstance();
                       if (null != iViewProvider) {
                           // The provider fills the recycled itemView with this bean and position.
                           iViewProvider.getItemView(selfViewHolder.itemView, mInflater, position,iBaseBean);
                       }
                   } catch (InstantiationException e) {
                       e.printStackTrace();
                   } catch (IllegalAccessException e) {
                       e.printStackTrace();
                   }
               }
           }

       }else {
           ((EmptyViewHolder)holder).emptyText.setText(emptyText);
       }
    }

    @Override
    public int getItemCount() {
        // Empty mode always has exactly one row. Otherwise the count is items plus header and
        // footer views, plus one load-more row while isCanTurnPage is true, so with isCanTurnPage
        // false position totalSize is never asked for. A null list gives 0.
        return isEmptyVisible ?  1 : (null!= list ? (isCanTurnPage ?
                (list.size()+1+headViewList.size()+footViewList.size()) : (list.size()+headViewList.size()+footViewList.size())):0);
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if(!isEmptyVisible){
            // Recomputed on each call so that onBindViewHolder sees current sizes after header,
            // footer or list changes.
            headViewSize = headViewList.size();
            footViewSize = footViewList.size();
            listSize = list.size();
            totalSize = headViewSize+footViewSize+listSize;
            if(position < headViewSize ){
                type =  HEAD_INDEX_VIEW;
            }else if(position < (listSize+headViewSize) && position >= headViewSize){
                IBaseBean iBaseBean = list.get(position-headViewSize);
                Class<? extends IViewProvider> viewProviderClass = iBaseBean.getViewProviderClass();
                type = 0;
                try {
                    type = viewProviderClass.newInstance().getStateType();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Registers the class for onCreateViewHolder; later items with the same state type
                // keep the first class registered.
                if (!providerMap.containsKey(type)) {
                    providerMap.put(type,viewProviderClass);
                }
            }
            else if(position == totalSize){
                // The load-more row always sits right after every other section.
                type = FOOT_TYPE;
            }
            else if(position >= (listSize+headViewSize) && position < totalSize){
                // Positions between the last item and totalSize belong to the added footer view.
                type = FOOT_INDEX_VIEW;
            }else{
                type = ERROR_TYPE;
            }
        }else{
            type = EMPTY_TYPE;
        }
        return type;
    }

    class HeadIndexView extends RecyclerView.ViewHolder{

        public HeadIndexView(View itemView) {
            super(itemView);
        }
    }

    class FootIndexView extends RecyclerView.ViewHolder{

        public FootIndexView(View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick  = onItemClick;
    }

    public void setCanTurnPage(boolean isCanTurnPage){
        this.isCanTurnPage = isCanTurnPage;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }

    class SelfViewHolder extends RecyclerView.ViewHolder{

        public SelfViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 每个线性控件的 footView
     */
    class FootViewHolder extends RecyclerView.ViewHolder{
        TextView tvMore;

        public FootViewHolder(View itemView) {
            super(itemView);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }

    /**
     * 设置加载到底部 不管是加载多少遍 最后就检查一下所有 加载类型的值就行了
     * @param type
     */
    public void setFootText(int type){
        // The text table is filled on the first call only; later calls just change tvType. Nothing
        // is notified, so the row changes when it is next bound.
        if(map.size() == 0){
            map.put(0,"");
            map.put(4,"正在加载中... ...");
            map.put(1,"已经是最后一页了");
            map.put(2,"访问错误");
        }
        tvType = type;
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder{

        TextView emptyText;
        public EmptyViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.forum_no_result).setBackgroundResource(R.drawable.forum_no_result);
            emptyText = (TextView) (itemView.findViewById(R.id.forum_no_result_txt));
            emptyText.setTextColor(ApplicationManager.getContext().getResources().getColor(R.color.gray_3));

        }
    }

    /**
     * Text replaces emptyText only when it is not null or empty, so otherwise the previous text
     * stays. The adapter is not notified here, so the change shows after the next refresh.
     */
    public void setEmptyVisible(boolean isEmptyVisible,String text){
        this.isEmptyVisible = isEmptyVisible;
        if(!TextUtils.isEmpty(text)){
            emptyText = text;
        }

    }

    public void setEmptyVisible(boolean isEmptyVisible){
        this.isEmptyVisible = isEmptyVisible;

    }

    /**
     * Only one header is kept: adding replaces any earlier one, and headView is the view
     * onCreateViewHolder wraps for the header type.
     */
    public void addHeadView(View view){
        if(headViewList.size() > 0){
            headViewList.clear();
        }
        this.headView = view;
        headViewList.add(view);
        notifyDataSetChanged();
    }

    /**
     * Only one footer view is kept in the same way; footView is the view onCreateViewHolder wraps
     * for the footer-view type.
     */
    public void addFootView(View view){
        if(footViewList.size() > 0){
            footViewList.clear();
        }
        this.footView = view;
        footViewList.add(view);
        notifyDataSetChanged();
    }

    /**
     * Footer view shown between the items and the load-more row; set by addFootView.
     */
    public View footView;
}
