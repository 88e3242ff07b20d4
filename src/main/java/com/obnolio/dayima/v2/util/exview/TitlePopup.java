/*
 * A focusable popup window that shows a list of ActionItem entries. When an entry is tapped, the
 * popup dismisses itself and then reports that entry to an OnItemSelectListener. addItem and
 * clearItems only change titleItems and mark the list dirty. The adapter is attached to the
 * ListView on the next showBelow or showAligned call, so changes take effect when the popup opens.
 * Entries with an empty title show as thin divider lines, and setSelectedIndex colours one entry.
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
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;

public class TitlePopup extends PopupWindow {
	private Context context;
	private ListView listView;
	/**
	 * Set by addItem and clearItems when the list changes, and cleared when the adapter is
	 * attached.
	 */
	private boolean dirty;
	private Rect anchorRect = new Rect();
	private final int[] location = new int[2];
	private int gravity = 0;
	
	protected int screenWidth;
	protected int screenHeight;
	protected final int maxVisible = 10; // 最大数量

	private ArrayList<ActionItem> titleItems = new ArrayList<ActionItem>();
	private BaseAdapter adapter = new BaseAdapter() {
		
		public int getCount() {
			return titleItems.size();
		}

		public Object getItem(int position) {
			return titleItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep dividers and titled rows from being recycled into each other: an
			// empty title is type 1, any other is type 0.
			return TextUtils.isEmpty(titleItems.get(position).title) ? 1 : 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ActionItem item = titleItems.get(position);
			TextView tv = null;
			if (convertView == null) {
				tv = new TextView(context);
			} else {
				tv = (TextView) convertView;
			}
			// Dividers always get a fresh TextView 4 px high and ignore convertView. Titled rows
			// reuse the recycled view and get their colour, size and padding reset.
			if(TextUtils.isEmpty(item.title)){
                tv = new TextView(context);
                tv.setPadding(3, 0, 3, 0);
                tv.setHeight(4);
                tv.setBackgroundResource(R.drawable.forum_nation_bg_line);
			}else{
                // A selectedIndex of -1 matches no row, so every title is white until
                // setSelectedIndex is called.
                if(position == selectedIndex){
                    tv.setTextColor(context.getResources().getColor(R.color.forum_topic_header_nick));
                }else{
                    tv.setTextColor(context.getResources().getColor(android.R.color.white));
                }
                tv.setTextSize(14.0f);
                tv.setPadding(0, 20, 0, 20);
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine(true);
			}
			
			tv.setText(item.title);
			if (item.icon != null) {
				tv.setCompoundDrawablePadding(10);
				tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null,
						null);
			}
			return tv;
		}
	};

	/**
	 * Leaves context and listView null; only the other constructor inflates the content and binds
	 * the list.
	 */
	public TitlePopup() {

	}

	public TitlePopup(Context context, int width, int height) {
		super(context);
		this.context = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		screenWidth = MiscUtils.getScreenWidth();
		screenHeight = MiscUtils.getScreenHeight();
		setWidth(width);
		setHeight(height);
		setBackgroundDrawable(new BitmapDrawable());
		setContentView(LayoutInflater.from(this.context).inflate(
		        R.layout.title_pop, null));
		bindList();
	}
	
    private void bindList() {
        listView = (ListView) getContentView().findViewById(R.id.title_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The popup is dismissed before the listener runs, and the item is looked up by
                // its list position.
                dismiss();
                if(listener != null){
                    listener.onItemSelected(titleItems.get(position), position);
                }
            }
        });
    }

	// 显示
	public void showBelow(View anchor) {
		anchor.getLocationOnScreen(location);
		// anchorRect.bottom is the anchor's screen top plus its height plus
		// MiscUtils.pxToDp(10.0f), and it becomes the popup's y.
		anchorRect.set(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight() + MiscUtils.pxToDp(10.0f));
		if(dirty){
    		refreshAdapter();
    	}
		// x is screenWidth - 10 - getWidth()/2; on a 1080 px screen with a 400 px popup, x is 870.
		showAtLocation(anchor, gravity, screenWidth - 10 - (getWidth()/2), anchorRect.bottom);
	}
	
    // 显示
    public void showAligned(View anchor,boolean left) {
        anchor.getLocationOnScreen(location);
        anchorRect.set(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight() + MiscUtils.pxToDp(10.0f));
        if(dirty){
            refreshAdapter();
        }
        // When left is true the popup goes to the anchor's left edge plus pxToDp(35.0f); otherwise
        // it uses the same x as showBelow.
        if(left){
            showAtLocation(anchor, gravity, anchorRect.left + MiscUtils.pxToDp(35.0f), anchorRect.bottom); 
        }else{
            showAtLocation(anchor, gravity, screenWidth - 10 - (getWidth()/2), anchorRect.bottom);
        }
    }

    private void refreshAdapter() {
        dirty = false;
    	// setAdapter rebinds the list, so it picks up every change to titleItems since the last
    	// show.
    	listView.setAdapter(adapter);
	}
	
	public void addItem(ActionItem action){
		if(action != null){
			titleItems.add(action);
			dirty = true;
		}
	}
	
	public void clearItems(){
		if(!titleItems.isEmpty()){
			titleItems.clear();
			dirty = true;
		}
	}
	
	private OnItemSelectListener listener;
	public void setOnItemSelectListener(OnItemSelectListener listener){
	    this.listener = listener;
	}
	
	public interface OnItemSelectListener{
	    void onItemSelected(ActionItem item,int position);
	}
	
	private int selectedIndex = -1;
	public void setSelectedIndex(int position){
	    selectedIndex = position;
	    // Stores the index for getView. notifyDataSetChanged redraws rows only once a show call
	    // has attached the adapter.
	    adapter.notifyDataSetChanged();
	}
}
