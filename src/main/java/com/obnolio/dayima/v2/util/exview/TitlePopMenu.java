/*
 * A dropdown list popup built from ActionItem entries, usually shown below an anchor view.
 * addAction and cleanAction edit mActionItems and set mIsDirty, and show attaches the adapter to
 * the ListView only when that flag is set. The inner adapter turns each item into a TextView: an
 * item with an empty title becomes a thin separator line, and any other item becomes a centered
 * text row. A row tap closes the popup and then passes the item and its index to the registered
 * listener, and setSelector colors one row as the current one.
 */
package com.obnolio.dayima.v2.util.exview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;

public class TitlePopMenu extends PopupWindow{
    /**
     * Callback for a row tap, given the tapped ActionItem and its index in mActionItems.
     */
    public interface OnItemOnClickListener{  
        public abstract void onItemClick(ActionItem actionitem, int i);  
    }
    private ListView 												        mListView;/*其内部只有一个ListView*/
    private Context 												        mContext;
    private OnItemOnClickListener 											mItemOnClickListener;/*监听器*/
    protected final int LIST_PADDING = 10;  
    private Rect 															mRect = new Rect(); 
    /**
     * Reused buffer that getLocationOnScreen fills with the anchor's x and y on each show.
     */
    private final int[] 													mLocation = new int[2];
    /**
     * Starts false and is set only by addAction or cleanAction, so a menu that never had an item
     * added shows without any adapter attached.
     */
    private boolean 														mIsDirty;
    /**
     * Zero is Gravity.NO_GRAVITY, so the x and y given to showAtLocation are plain screen offsets.
     */
    private int 															popupGravity = 0;
    /**
     * Read once in the constructor and used by show to place the popup near the right edge.
     */
    protected int 															mScreenWidth;  
    protected int 															mScreenHeight;
    private ArrayList<ActionItem> 											mActionItems = new ArrayList();/*动作条目集*/
    
    /**
     * Reads mActionItems directly, so list changes appear only after populateActions or
     * notifyDataSetChanged runs.
     */
    private BaseAdapter 													myBaseAdapter = new BaseAdapter()
    																					{
																				            public long getItemId(int i)
																				            {
																				                return (long)i;
																				            }
																				            
																				            public Object getItem(int i)
																				            {
																				                return mActionItems.get(i);
																				            }
																				            
																				            public int getCount()
																				            {
																				                return mActionItems.size();
																				            }
																				            
																				            public int getViewTypeCount()
																				            {
																				                // Two view types keep separator rows and text rows
																				                // apart when ListView recycles views.
																				                return 2;
																				            }
																				            
																				            public int getItemViewType(int i)
																				            {
																				                // Type 1 for a separator (null or empty title), type
																				                // 0 for a normal row, matching the branch in
																				                // getView.
																				                return TextUtils.isEmpty(mActionItems.get(i).title) ? 1 : 0;
																				            }
																				            
																				            public View getView(int i, View view, ViewGroup parent)
																				            {
																				                ActionItem actionitem = (ActionItem)mActionItems.get(i); 
																				                if(view == null)
																				                {
																				                    view = new TextView(mContext);
																				                }
																				                // A separator always gets a fresh 4-pixel-high
																				                // TextView with the line background, not the
																				                // recycled view.
																				                if(TextUtils.isEmpty(actionitem.title)){
																				                	view = new TextView(mContext);
																				        	        ((TextView)view).setPadding(3, 0, 3, 0); 
																				        	        ((TextView)view).setHeight(4); 
																				        	        ((TextView)view).setBackgroundResource(R.drawable.forum_nation_bg_line);
																				        		}else{
																				        			// The row whose index equals current_position is
																				        			// drawn in the highlight color; with the default of
																				        			// -1, every row is white.
																				        			if(i==current_position){
																				        				 ((TextView)view).setTextColor(mContext.getResources().getColor(R.color.forum_topic_header_nick));
																				        			}else{
																				        				((TextView)view).setTextColor(mContext.getResources().getColor(android.R.color.white));
																				        			}
																				        		
																				        	        ((TextView)view).setTextSize(14f);  
																				        	        ((TextView)view).setPadding(0, 20, 0, 20);
																				        	        ((TextView)view).setGravity(Gravity.CENTER);
																				        	        ((TextView)view).setSingleLine(true);
																				        		}
																				                ((TextView)view).setText(actionitem.title);
																				                // The icon sits left of the text with 10 pixels of
																				                // padding; items without an icon keep plain text.
																				                if(actionitem.icon != null)
																				                {
																				                    ((TextView)view).setCompoundDrawablePadding(10);
																				                    ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(actionitem.icon, null, null, null);
																				                }
																				                return view;
																				            }
																				    };
	/**
	 * Index of the highlighted row, set by setSelector; -1 means no row is highlighted.
	 */
	private int  current_position = -1;
    
	/**
	 * Leaves mContext, the content view and mListView unset, because initUI is not run.
	 */
	public TitlePopMenu(){
		
	}
	
    public TitlePopMenu(Context context, int width, int height)
    {
        super(context);
        mContext = context;
        setFocusable(true);
        setTouchable(true);
        // With a background drawable set, a touch outside the popup dismisses it; PopupWindow
        // needs that drawable for this on older Android versions.
        setOutsideTouchable(true);
        mScreenWidth = Misc.getScreenWidth(); 
        mScreenHeight = Misc.getScreenHeight();
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());
        View layout = LayoutInflater.from(mContext).inflate(R.layout.title_pop, null);
        setContentView(layout); 
        initUI();
    }

    public TitlePopMenu(Context context)
    {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes to its content.
        this(context, -2, -2);
    }
    /**
     * 初始化视图(只有ListView)
     */
    private void initUI(){
    	// Expects R.layout.title_pop to hold a ListView with id title_list.
    	View view = getContentView().findViewById(R.id.title_list);
        mListView = (ListView)view;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View view, int index, long id)
                { 
                    // Dismisses before the callback, so the listener runs with the popup already
                    // closed.
                    dismiss();
                    if(mItemOnClickListener != null)
                        mItemOnClickListener.onItemClick(mActionItems.get(index), index);
                }
        });
    } 
    public void show(View anchor)
    {
        anchor.getLocationOnScreen(mLocation);
        // The bottom edge is the anchor's bottom plus an extra Misc.px2dip(10.0f) gap, and that
        // bottom becomes the popup's y.
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight()+Misc.px2dip(10.0f));
        if(mIsDirty)
            populateActions();
        // x ignores the anchor's left edge. For example, with a popup width of 400 on a 1080-wide
        // screen, x = 1080 - 10 - 200 = 870.
        showAtLocation(anchor, popupGravity, mScreenWidth - 10 - getWidth()/2, mRect.bottom);
    }
    /**
     * 重载show(),可选择显示位置
     * @param centre_mode  为true,相对锚点左边显示;为false,靠右显示
     * */
    public void show(View anchor,boolean centre_mode){
    	 anchor.getLocationOnScreen(mLocation);
         mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight()+Misc.px2dip(10.0f));
         if(mIsDirty)
             populateActions();
         // When true, x is the anchor's left edge plus Misc.px2dip(35.0f); when false, x uses the
         // same right-side formula as show(View).
         if(centre_mode){
        	 showAtLocation(anchor, popupGravity, mRect.left+Misc.px2dip(35.0f), mRect.bottom); 
         }else{
        	 showAtLocation(anchor, popupGravity, mScreenWidth - 10 - getWidth()/2, mRect.bottom); 
         }
         
    }
     /**将Adapter设置到ListView*/
    private void populateActions()
    {
        // Clears the flag before attaching, so later shows reuse the attached adapter until the
        // list changes again.
        mIsDirty = false;
        mListView.setAdapter(myBaseAdapter);
    }
    /**添加Action*/
    public void addAction(ActionItem actionitem)
    {
        // A null item is ignored and leaves the dirty flag unchanged.
        if(actionitem != null)
        {
            mActionItems.add(actionitem);
            mIsDirty = true;
        }
    }
    /**清空Action*/
    public void cleanAction()
    {
        // Clearing an already empty list leaves mIsDirty as it was.
        if(!mActionItems.isEmpty())
        {
            mActionItems.clear();
            mIsDirty = true;
        }
    }
    /**获取Action*/
    public ActionItem getAction(int i)
    {
        // Any out-of-range index, negative included, returns null instead of throwing.
        if(i < 0 || i >= mActionItems.size())
            return null;
        else
            return (ActionItem)mActionItems.get(i);
    }
    /**加载点击事件监听器*/
    public void setItemOnClickListener(OnItemOnClickListener onitemonclicklistener)
    {
        mItemOnClickListener = onitemonclicklistener;
    }

    public void setSelector(int position){
    	 // Refreshes the rows at once, so the highlight changes even while the popup is showing.
    	 current_position = position;
    	 myBaseAdapter.notifyDataSetChanged();
    }
}
