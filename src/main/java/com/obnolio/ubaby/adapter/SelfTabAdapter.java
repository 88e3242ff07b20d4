/*
 * Shows IBaseBean items in a RecyclerView in one of two modes: data rows plus an optional footer
 * row, or a single empty-state row. Each bean names an IViewProvider class. getItemViewType
 * creates an instance of that class by reflection, uses its state type as the view type and
 * records the class in providerMap, which onCreateViewHolder and onBindViewHolder then use to
 * build and fill rows. The footer text comes from map, keyed by tvType. The setters only change
 * fields, so the screen changes only after the adapter is notified.
 */
package com.obnolio.ubaby.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class SelfTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<IBaseBean> list = new ArrayList<>();
    private List<Class<? extends IViewProvider>> mProviders = new ArrayList<>();
    /**
     * View types for the footer and empty rows, returned by getItemViewType in place of a
     * provider's state type.
     */
    private final int FOOT_TYPE = -2;
    private final int EMPTY_TYPE = -1;
    public int tvType = 0;
    public boolean isCanTurnPage = true;//可以翻页
    public boolean isEmptyVisible = false;
    public String emptyText = "暂无数据";
    
    private OnItemClick onItemClick;
    
    //所有数据适配器
	public HashMap<Integer, Class<? extends IViewProvider>> providerMap = new HashMap<>();
	
	/**
	 * Footer states, used both as keys of map and as values of tvType; setFootText gives NO_DATA
	 * no text.
	 */
	public final int DEFAULT = 0;
	public final int NO_MORE = 1;
	public final int NETWORK_ERROR = 2;
	public final int NO_DATA = 3;
	public final int LOADING = 4;
	
	public HashMap<Integer,String> map = new HashMap<>();  
	
    private LayoutInflater mInflater;

    public SelfTabAdapter(List<Class<? extends IViewProvider>> mProviders, Context context, List<IBaseBean> list,OnItemClick onItemClick) {
    	mInflater = LayoutInflater.from(context);
    	this.mProviders = mProviders;
        this.list = list;
        this.onItemClick = onItemClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        
        // This relies on getItemViewType having already run for viewType, since RecyclerView asks
        // for a row's type before creating its holder, and that call is what puts the provider
        // class into providerMap.
        if(!isEmptyVisible){//显示数据
        	if (viewType == FOOT_TYPE) {
        		if(viewType == FOOT_TYPE){
                	View footView = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.recycle_view_footview, null);
                    footView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder = new FootViewHolder(footView);
                } 
        	}else{//用户自定义
        		if(providerMap.containsKey(viewType)){
        			Class<? extends IViewProvider> viewProvicerClass  = providerMap.get(viewType);
        			try {
        				IViewProvider iViewProvider = viewProvicerClass.newInstance();
        				View contentView = null;
        				// The provider builds a fresh row view from a null convertView, position 0
        				// and no bean, and onBindViewHolder fills in the data later. If the type
        				// is missing from providerMap or instantiation fails, the returned holder
        				// is null.
        				contentView = iViewProvider.getItemView(contentView, mInflater, 0, null);
        				holder = new SelfViewHolder(contentView);
        			} catch (InstantiationException e) {
        				e.printStackTrace();
        			} catch (IllegalAccessException e) {
        				e.printStackTrace();
        			}
        		}
        	}
        }else{//显示无数据页面
        	View emptyView = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.lib_core_ui_list_empty_layout, null);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder = new EmptyViewHolder(emptyView);
        }
       
		return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    	if(!isEmptyVisible){
	    	// Position list.size() is the footer row, which exists only when isCanTurnPage is
	    	// true. While map is still empty because setFootText was never called, the footer
	    	// shows no text.
	    	if(position == list.size()){
	    		if(map.size() == 0){
	    			((FootViewHolder)holder).tvMore.setText("");
	    		}else{
	    			((FootViewHolder)holder).tvMore.setText(map.get(tvType));
	    		}
	    	}else if(position<list.size()){
	    		IBaseBean iBaseBean = list.get(position);
	    		// The state type is worked out again from a fresh provider instance, as in
	    		// getItemViewType, and stays DEFAULT if instantiation fails.
	    		int stateType = DEFAULT;
	    		try {
	    			stateType = iBaseBean.getViewProviderClass().newInstance().getStateType();
	    		} catch (InstantiationException e) {
	    			e.printStackTrace();
	    		} catch (IllegalAccessException e) {
	    			e.printStackTrace();
	    		}
	    		
	    		SelfViewHolder selfViewHolder = (SelfViewHolder) holder;
	    		selfViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener is replaced on every bind and reports the position captured
						// at bind time.
						onItemClick.OnItemClickListen(position);
					}
				});
	    		// The class stored for this state type binds the row, and it can differ from the
	    		// bean's own class when two provider classes share a state type.
	    		if(providerMap.containsKey(stateType)){
	    			Class<? extends IViewProvider> viewProviderClass  = providerMap.get(stateType);
	    			try {
	    				IViewProvider iViewProvider = viewProviderClass.newInstance();
	    				if(iViewProvider!= null){
	    					iViewProvider.getItemView(selfViewHolder.itemView, mInflater, position, iBaseBean);
	    				}
	    			} catch (InstantiationException e) {
	    				e.printStackTrace();
	    			} catch (IllegalAccessException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    	}
    	}else{
    		((EmptyViewHolder)holder).emptyText.setText(emptyText);
    	}
    }

    @Override
    public int getItemCount() {
    	if(isEmptyVisible){
    		return 1;
    	}
    	// The footer adds one row: 10 items with isCanTurnPage true give 11 rows, with position 10
    	// as the footer. A null list gives 0.
    	return list==null?0:(isCanTurnPage ? list.size() + 1 : list.size());
    }

    @Override
    public int getItemViewType(int position) {
    	int position_type = FOOT_TYPE;
    	
    	if(!isEmptyVisible){
    		if (position < list.size()) {
                IBaseBean iBaseBean = list.get(position);
                Class<? extends IViewProvider> viewProviderClass  = iBaseBean.getViewProviderClass();
                position_type = DEFAULT;
                try {
                	// A provider class that cannot be instantiated leaves the type at DEFAULT, and
                	// it is then stored under DEFAULT if that key is still free.
                	position_type = viewProviderClass.newInstance().getStateType();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
                
                if (!providerMap.containsKey(position_type)) {
                	providerMap.put(position_type, viewProviderClass);
                }
            } else if (position == list.size()) {//FOOT
                return position_type = FOOT_TYPE;
            }
    	}else{
    		position_type = EMPTY_TYPE;
    	}
    	
        
        return position_type;
    }

    public void setCanTurnPage(boolean isCanTurnPage) {
        this.isCanTurnPage = isCanTurnPage;
    }
    
    /**
     * The texts are added only on the first call; later calls just change tvType, which
     * onBindViewHolder uses to pick the footer text.
     */
    public void setFootText(int tvType){
    	if(map.size() == 0){
            map.put(DEFAULT, "");
            map.put(LOADING, "正在加载中... ...");
    		map.put(NO_MORE, "已经是最后一页了");
    		map.put(NETWORK_ERROR, "访问错误");
        }
    	this.tvType = tvType;
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        TextView tvMore;

        public FootViewHolder(View itemView) {
            super(itemView);
            tvMore = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }
    
    /**
     * A null or empty emptyText keeps the text set earlier, which starts as the field's default.
     */
    public void setEmptyVisible(boolean isEmptyVisible, String emptyText){
    	this.isEmptyVisible = isEmptyVisible;
    	if(!TextUtils.isEmpty(emptyText)){
    		this.emptyText = emptyText;
    	}
    }
    
    public void setEmptyVisible(boolean isEmptyVisible){
    	this.isEmptyVisible = isEmptyVisible;
    }
    
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        TextView emptyText;
        
        public EmptyViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.forum_no_result).setBackgroundResource(R.drawable.forum_no_result);
            emptyText = (TextView) itemView.findViewById(R.id.forum_no_result_txt);
            emptyText.setTextColor(ApplicationManager.getContext().getResources().getColor(R.color.gray_3));
        }
    }
    
    class SelfViewHolder extends RecyclerView.ViewHolder {
        
        public SelfViewHolder(View itemView) {
        	
            super(itemView);
        }
    }

}
