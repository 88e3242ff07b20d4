/*
 * A grid popup of ActionItem entries that opens full width directly below an anchor and takes its
 * colors from the forum skin. The constructors build the popup and wire one GridAdapter to the
 * GridView once; later list edits only set mIsDirty, and show calls notifyDataSetChanged when that
 * flag is set. A tap hands the item and its index to the listener and then dismisses. show
 * re-applies the background skin color each time it opens.
 */
package com.obnolio.dayima.v2.util.exview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinManager;
import com.obnolio.controller.skin.SkinManager.SKIN_TYPE;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.util.Misc;

import java.util.ArrayList;

public class TopicListPopMenu extends PopupWindow {
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();  
    private Rect mRect = new Rect(); 
    private final int[] mLocation = new int[2]; 
    /**
     * Starts true, so the first show always refreshes the grid.
     */
    private boolean mIsDirty = true;
    private GridView                             mGridView;
    private OnItemOnClickListener mItemOnClickListener;/*监听器*/
    private GridAdapter mGridAdapter;
    
    public TopicListPopMenu(Context context, ArrayList<ActionItem> actionlist){
    	// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitting the grid.
    	this(context, -1, -2);
    	// Runs after the delegated constructor has already attached the adapter, so the first
    	// show's refresh is what displays these items.
    	mActionItems.clear();
        mActionItems.addAll(actionlist);
    }
    public TopicListPopMenu(Context context)
	{
    	this(context,-1,-2);
	}
     public TopicListPopMenu(Context context, int width, int height){
    	 super(context);
    	 
         setFocusable(true);
         setTouchable(true);
         setOutsideTouchable(true);
         
         // 0000 is an octal literal for zero, a fully transparent color; a drawable is still
         // needed for outside touches to dismiss.
         ColorDrawable dw = new ColorDrawable(0000);
         setBackgroundDrawable(dw);
         
         setWidth(width);
         setHeight(height);
         
         View layout = LayoutInflater.from(context).inflate(R.layout.topic_list_title_pop, null);
         setContentView(layout);
         
         do_init();
    }
    private void do_init()
    { 
        mGridView = (GridView)getContentView().findViewById(R.id.actionGridView);
        mGridAdapter = new GridAdapter(); 
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                public void onItemClick(AdapterView<?> parent, View view, int index, long id)
                {
                    // Unlike TitlePopMenu, the listener runs before dismiss, while the popup is
                    // still showing.
                    if(mItemOnClickListener != null)
                        mItemOnClickListener.onItemClick(mActionItems.get(index), index);
                    dismiss();
                }
        });
        SkinManager.setSkinColor(getContentView().findViewById(R.id.popRoot), SKIN_TYPE.FORUM_SKIN, "topic_pop_menu_bg");
     }

    public void show(View anchor)
    {  
        // Reapplied on every show so a skin change since construction shows up; it also overrides
        // any color set by setSkinBackGroud.
        SkinManager.setSkinColor(getContentView().findViewById(R.id.popRoot), SKIN_TYPE.FORUM_SKIN, "topic_pop_menu_bg");
        anchor.getLocationOnScreen(mLocation);  
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());
        if(mIsDirty)
        {
            mIsDirty = false;
            mGridAdapter.notifyDataSetChanged();
        }
        // Gravity.TOP with x 0 and y at the anchor's bottom, so the full-width popup starts right
        // under the anchor.
        showAtLocation(anchor, Gravity.TOP, 0, mRect.bottom);
    }

     
    public void addAction(ActionItem actionitem){
        if(actionitem != null)
        {
            mActionItems.add(actionitem);
            mIsDirty = true;
        }
    }
     
    public void cleanAction(){
        if(!mActionItems.isEmpty()){
            mActionItems.clear();
            mIsDirty = true;
        }
    }
    
    /**
     * Keeps the first num items. For example, with 5 items and num 2, the loop runs for i = 5, 4
     * and 3, removing index 2 three times and leaving 2 items; with num at or above the size,
     * nothing is removed but the flag is still set.
     */
    public void cleanAction(int num){
    	if(!mActionItems.isEmpty()){
    		int len = mActionItems.size();
    		for(int i = len;i>num;--i){
    			mActionItems.remove(num);
    		}
            mIsDirty = true;
        }
    }
    
    /**
     * Replaces the whole list and always marks it dirty, even when the new list is equal or empty.
     */
    public void updateAction(ArrayList<ActionItem> actionlist){
    	mIsDirty = true;
    	mActionItems.clear();
    	mActionItems.addAll(actionlist);
    }
    
    public void setSkinBackGroud(){
    	// Uses the forum_topic_from_bg key; the next show sets topic_pop_menu_bg again on the same
    	// view.
    	SkinManager.setSkinColor(getContentView().findViewById(R.id.popRoot), SKIN_TYPE.FORUM_SKIN, "forum_topic_from_bg");
    }
    /**加载点击事件监听器*/
    public void setItemOnClickListener(OnItemOnClickListener onitemonclicklistener)
    {
        mItemOnClickListener = onitemonclicklistener;
    }
    
    
    /**
     * Inflates topic_pop_action_item for each cell and binds the icon, title and skin text color.
     */
    public class GridAdapter extends BaseAdapter
    {   
        @Override
        public int getCount() {
            return mActionItems.size(); 
        }
        @Override
        public Object getItem(int arg0) {
            return mActionItems.get(arg0);
        }
        @Override
        public long getItemId(int arg0) { 
            // Every cell reports id 0, so callers should use the index passed to onItemClick, not
            // the id.
            return 0;
        }
        @SuppressWarnings("deprecation")
		@Override
        public View getView(int index, View view, ViewGroup parent) {
            ViewHolder holder;
            ActionItem item = mActionItems.get(index);             
            // New cells cache their ImageView and TextView in a ViewHolder tag, so recycled cells
            // skip findViewById.
            if(view == null)
            {  
                view =  Misc.inflate(R.layout.topic_pop_action_item);
                holder = new ViewHolder();
                
                holder.icon = (ImageView)view.findViewById(R.id.actionIcon);
                holder.title = (TextView)view.findViewById(R.id.actionTitle);
                
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)view.getTag();
            }
            // An iconRes of 0 means no icon, and the background is left as it was.
            if(item.iconRes !=0){
            	 holder.icon.setBackgroundResource(item.iconRes);
            }
            holder.title.setText(item.title);
            
            SkinManager.setSkinTextColor(holder.title, SKIN_TYPE.FORUM_SKIN, "forum_topic_header_text"); 
            return view;
        }
    }
    /**
     * Holds one cell's child views, stored as that cell's tag.
     */
    private class ViewHolder
    {
        ImageView icon;
        TextView title;
    } 
    
    public interface OnItemOnClickListener{  
        public abstract void onItemClick(ActionItem actionitem, int i);  
    }
}
