/*
 * Shows a full-screen-width dropdown list of UserCenterItem subtitles just below an anchor view,
 * with one entry highlighted. The constructor inflates the content, keeps the caller's list and
 * click listener, then initPopWindow wires the adapter and listener to the list view. The
 * highlight comes from checkedPosition, which the adapter reads when it redraws, so
 * setCheckPosition takes effect only after adapterNotifyDataChange. Clicks go straight to the
 * listener passed in.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.utils.AppResources;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.UserCenterItem;

import java.util.ArrayList;

public class ProdSpecialPopWindow extends PopupWindow {
    /**
     * Replaced by the constructor argument; the adapter reads this list directly, so the caller's
     * later edits show after adapterNotifyDataChange.
     */
    private ArrayList<UserCenterItem> arrayList = new ArrayList<>();
    private ListView listView;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Reused buffer for the anchor's window coordinates, filled on each show call.
     */
    private int[] location = new int[2];
    private int width = Misc.getScreenWidth();
    private MAdapter adapter = new MAdapter();

    /**
     * Index of the highlighted row; starts at the first entry.
     */
    private int checkedPosition = 0;
    public ProdSpecialPopWindow(Context context, AttributeSet attrs, ArrayList<UserCenterItem> arrayList, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, attrs);
        this.arrayList = arrayList;
        // Stored before initPopWindow runs, because that method attaches this listener to the list
        // view.
        this.onItemClickListener = onItemClickListener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.product_special_popwindow, null);
        listView = (ListView) contentView.findViewById(R.id.listView);
        this.setContentView(contentView);
        initPopWindow();
    }

    public void initPopWindow() {
        listView.setAdapter(adapter);
        this.setFocusable(true);
        this.setTouchable(true);
        // Focusable and outside-touchable together let a tap outside the popup dismiss it.
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(AppResources.getDrawable(R.drawable.comm_normal_titlebar_bg));
        this.setWidth(width);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setOnItemClickListener(onItemClickListener);
    }

    // Shows the popup directly below the given view
    public void show(View view){
        view.getLocationInWindow(location);
        // The y offset is the anchor's top in the window plus its height; an anchor at y=200 that
        // is 48px tall places the popup at y=248.
        showAtLocation(view, Gravity.TOP, 0, location[1] + view.getHeight());
    }
    /**
     * Only stores the index; call adapterNotifyDataChange afterwards so visible rows repaint with
     * the new highlight.
     */
    public void setCheckPosition(int position){
        checkedPosition = position;
    }

    public void adapterNotifyDataChange(){
        adapter.notifyDataSetChanged();
    }

    class MAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself rather than the list element.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new MViewHolder();
                convertView = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.product_popwindow_itemview,null);
                viewHolder.titleTxt = (TextView) convertView.findViewById(R.id.titleTxt);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (MViewHolder) convertView.getTag();
            }
            UserCenterItem centerItem = arrayList.get(position);
            viewHolder.titleTxt.setText(centerItem.getSubTitle());
            // The checked row is drawn in the accent colour 0xff3cd3db and every other row in dark
            // grey 0xff333333; both branches set a colour so recycled rows do not keep a stale
            // one.
            if(position == checkedPosition){
                viewHolder.titleTxt.setTextColor(0xff3cd3db);
            }else{
                viewHolder.titleTxt.setTextColor(0xff333333);
            }
            return convertView;
        }
    }

    class MViewHolder{
        TextView titleTxt;
    }
}
