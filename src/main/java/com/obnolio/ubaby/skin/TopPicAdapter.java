/*
 * Grid adapter that builds one TopPicViewHolder per new cell and keeps every holder it makes. As
 * an ImageDownloadManager listener it receives item changes, often on a worker thread. It finds
 * the holders bound to that exact object and posts their refresh to the view, so view updates and
 * writes to items run on the UI thread. onItemSelected also stores the chosen skin's file name in
 * SetTabIndexSkin.selectedSkinId and clears the selection in other cells.
 */
package com.obnolio.ubaby.skin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.ubaby.activity.setting.SetTabIndexSkin;

import java.util.ArrayList;
import java.util.List;

public class TopPicAdapter extends BaseListAdapter<IndexPicItem>
implements AdapterView.OnItemClickListener, ImageDownloadManager.DownloadListener2 {
    
    /**
     * Grows by one for each holder created and is never trimmed.
     */
    private ArrayList<TopPicViewHolder> holders = new ArrayList<TopPicViewHolder>();
    private LazyGridView gridView;
    
    public void setGridView(LazyGridView gridView) {
        this.gridView = gridView;
        this.gridView.setOnItemClickListener(this);
    }
    
    public TopPicAdapter(Context context, List<IndexPicItem> topPics) {
        super(context, topPics);
    }
    
    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        Object obj = null;
        if (convertView != null) {
            obj = convertView.getTag();
        }
        
        TopPicViewHolder holder = null;
        
        if (obj == null || !(obj instanceof TopPicViewHolder)) {
            holder = new TopPicViewHolder(inflater, context);
            holders.add(holder);
            
            convertView = holder.getView();
            convertView.setTag(holder);
            
        } else {
            holder = (TopPicViewHolder)obj;
        }
        
        // The item is bound only when the view is about to be appended as the next child. With 4
        // children, position 4 binds, while position 2 returns the view still showing its holder's
        // last item.
        if (parent != null && parent.getChildCount() == position) {
            holder.setItem(items.get(position));
        }
        
        return convertView;
    }
    
    public ArrayList<TopPicViewHolder> getHolders() {
        // Returns a copy, so callers can loop over it while createItemView adds holders.
        return new ArrayList<TopPicViewHolder>(holders);
    }
    
    /**
     * Updates every entry with a matching id, not only the notified object. It runs only from
     * posted runnables.
     */
    private void updateStatus(int id, int state) {
        int len = items.size();
        for (int i = 0; i < len; i++){
            if (items.get(i).id == id) {
                items.get(i).updated = true;
                items.get(i).downloadState = state;
            }
        }
    }
    
    /**
     * Grid item clicks do nothing here; taps reach TopPicViewHolder through the listener it sets
     * on the image.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    
    @Override
    public void onItemChanged(final IndexPicItem item) {
        List<TopPicViewHolder> toppics = getHolders();
        for (int i = 0; i < toppics.size(); i++) {
            final TopPicViewHolder holder = toppics.get(i);
            // Compared by reference, so an equal but separate IndexPicItem instance does not
            // refresh this holder.
            if (item == holder.getItem()) {
                holder.getView().post(new Runnable() {
                    
                    /** 
                     * 更新状态信息
                     */
                    @Override
                    public void run() {
                        holder.refresh(item);
                        updateStatus(item.id, item.downloadState);
                    }
                });
            }
        }
    }
    
    @Override
    public void onItemSelected(final IndexPicItem item) {
        List<TopPicViewHolder> toppics = getHolders();
        for (int i = 0; i < toppics.size(); i++) {
            final TopPicViewHolder holder = toppics.get(i);
            if (item == holder.getItem()) {
                holder.getView().post(new Runnable() {
                    
                    @Override
                    public void run() {
                        holder.refresh(item);
                        updateStatus(item.id, item.downloadState);
                        if (item.isSelected) {
                            // Same name that ImageDownloadManager gives the file by default:
                            // prefix, then numericId, then suffix.
                            SetTabIndexSkin.selectedSkinId =
                            "bg_index_tab_first_" + item.numericId + item.suffix;
                        } else {
                            SetTabIndexSkin.selectedSkinId = null;
                        }
                    }
                });
            } else if (holder.getItem() != null) {
                // Other selected items are cleared at once on the calling thread, and only their
                // redraw is posted. An item not bound to any holder keeps its flag.
                if (holder.getItem().isSelected) {
                    holder.getItem().isSelected = false;
                    holder.getView().post(new Runnable() {
                        
                        @Override
                        public void run() {
                            holder.refresh(holder.getItem());
                            updateStatus(holder.getItem().id, holder.getItem().downloadState);
                        }
                    });
                }
            }
        }
    }
}
