/*
 * Shows a dropdown popup that lists ActionItem titles in a ListView under an anchor view.
 * addAction and cleanAction change the item list and mark it dirty. show then rebuilds or
 * refreshes the adapter only when the list is dirty, so changes made while the popup is open
 * appear on the next show. Tapping a row dismisses the popup before passing the item and its index
 * to the registered listener.
 */
package com.obnolio.dayima.v2.util.exview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.adapter.ViewHolder;
import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题处popupwindow.
 *
 */
public class MenuPopupWindow extends PopupWindow {
    
    /**
     * This is a pixel offset from the right screen edge, used in the x position that show
     * computes.
     */
    private int LIST_PADDING = 10;
    private Rect mRect = new Rect();
    /**
     * show reuses this rectangle and array on every call. getLocationOnScreen writes the anchor's
     * screen x and y into the array.
     */
    private final int[] mLocation = new int[2];
    /** 默认位置 */
    private int popupGravity = Gravity.NO_GRAVITY;
    /**窗体集合*/
    private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
    /** 标题列表 */
    private ListView mListView;
    /** 上下文 */
    private Context mcontext;
    /** 窗口宽度 */
    protected int mScreenWidth;
    /** 窗口高度 */
    protected int mScreenHeight;
    /** popupwindod是否改变 */
    private boolean mIsDirty;
    /** popupwindow适配器 */
    private MenuAdapter myAdapter;
    /**点击事件*/
    private OnItemOnClickListener mItemOnClickListener;
    /**
     * 无参构造函数
     */
    public MenuPopupWindow() {}
    /**
     * 有参构造函数.
     * @param context 上下文
     */
    public MenuPopupWindow(Context context, int width, int height) {
        // A width or height of 0 becomes WRAP_CONTENT, and any other value is used as given.
        super(context);
        this.mcontext = context;

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        
        // 获取窗口宽高
        mScreenWidth = Misc.getScreenWidth();
        mScreenHeight = Misc.getScreenHeight();

        //设置弹出框宽度
        if(width == 0)
        	this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT); // WRAP_CONTENT
        else
        	this.setWidth(width);
        //设置弹出框高度
        if(height == 0)
        	this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        else
        	this.setHeight(height);
        
        // A fully transparent background, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);

        // 导入布局
        View convertView = LayoutInflater.from(mcontext).inflate(R.layout.title_pop, null);
        setContentView(convertView);

        // initUI must run after setContentView because it looks up title_list inside the content
        // view.
        initUI();

    }
    
    public MenuPopupWindow(Context context) {
    	// This passes WRAP_CONTENT itself rather than 0, so the else branches set the same size.
    	this(context, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * 初始化界面.
     */
    private void initUI() {
        mListView = (ListView) this.getContentView().findViewById(R.id.title_list);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                //隐藏窗口
                dismiss();
                
                // The ListView has no header rows, so the click index matches the position in
                // mActionItems. With no listener set, a tap only dismisses the popup.
                if(mItemOnClickListener != null){
                    mItemOnClickListener.onItemClick(mActionItems.get(index),index);
                }
               
            }
        });
    }
    
    /**
     * 显示窗口.
     * @param view view
     */
    public void show(View view) {
        // 定位框的位置
        view.getLocationOnScreen(mLocation);
        //设置矩形的大小
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(), mLocation[1]+ view.getHeight() + Misc.px2dip(10));
        // 填充数据
        if (mIsDirty) {
            // The y position is the rectangle bottom, the anchor's bottom plus px2dip(10). The x
            // position is screen width minus LIST_PADDING minus half of getWidth(). For a
            // 1080-pixel screen and a width of 400, x is 1080 - 10 - 200 = 870. With a
            // WRAP_CONTENT width, getWidth() is -2, so x is 1080 - 10 + 1 = 1071.
            populateActions();
        }
        // 下拉式弹出pop菜单
        showAtLocation(view, popupGravity, mScreenWidth - LIST_PADDING - (getWidth()/2), mRect.bottom);
        
    }
    
    /**
     * 填充数据.
     */
    private void populateActions() {
        // The first call creates the adapter over mActionItems and attaches it. Later calls only
        // notify it that the data changed.
        mIsDirty = false;
        // 实例化选项列表ListView
        if (myAdapter == null) {
            myAdapter = new MenuAdapter(mcontext, mActionItems);
            mListView.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 添加子类.
     * @param action
     */
    public void addAction(ActionItem action) {
        // A null item is ignored and leaves the dirty flag unchanged.
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }
    
    /**
     * 添加子类.
     * @param items
     */
    public void addAction(List<ActionItem> items) {
        // A null list is ignored. An empty list still marks the popup dirty.
        if (items!=null) {
            mActionItems.addAll(items);
            mIsDirty = true;
        }
    }
    
    /**
     * 清除子类.
     */
    public void cleanAction() {
        // Clearing an already empty list does not set the dirty flag.
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }
    
    /**
     * 获得指定位置的子类.
     * @param position 索引
     * @return Action 
     */
    public ActionItem getAction(int position) {
        // An out-of-range position returns null instead of throwing.
        if (position < 0 || position >= mActionItems.size())
            return null;
        return mActionItems.get(position);
    }
    
    /**
     * 标题Adapter类.
     *
     */
    public class MenuAdapter extends
    BaseListAdapter<ActionItem> {
		
		
		/**
		 * 有参构造函数.
		 * @param context   上下文
		 * @param list      数据
		 */
		public MenuAdapter(Context context , List<ActionItem> list){
			
			super(context,list);
		}
		
		
		@Override
		public View createItemView(final int position, View convertView, ViewGroup parent){

			if (convertView == null) {
				// A recycled row view is reused, and only a null one is inflated.
				convertView = inflater.inflate(R.layout.title_popmenu_item, null);
			}
			ActionItem actionItem = (ActionItem) getItems().get(position);

			TextView contentTxt = ViewHolder.get(
					convertView, R.id.popmenuContent);
			TextView itemLine = ViewHolder.get(convertView , R.id.itemLine);
			if (actionItem != null && !"".equals(actionItem)) {
				
				contentTxt.setText(actionItem.title);
				
				// Visibility is set in both branches because a recycled row may carry the previous
				// item's separator state.
				if(actionItem.isLine){
					itemLine.setVisibility(View.VISIBLE);
				}else{
					itemLine.setVisibility(View.GONE);
				}
			}
			return convertView;
		}


	}
    
    /** 
     * 设置标题点击事件.
     * @param onItemOnClickListener
     */
	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener){
		this.mItemOnClickListener = onItemOnClickListener;
	}
    
    /** 标题点击接口 **/
	public interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}

}
