/*
 * Grid adapter for skin pictures that also observes SkinDownLoadManager. bindView creates one
 * DownloadInfoHolder for each new cell and records it. Download and selection callbacks find the
 * holder whose item is the same object as the changed one, then refresh that holder on the UI
 * thread through the view's post. Selecting one item clears the checked flag on every other
 * displayed holder and stores the chosen picture's name in SetTabIndexSkin.selected_pic_name.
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

public class IndexPicAdapter extends BaseListAdapter<IndexPicItem> implements AdapterView.OnItemClickListener, SkinDownLoadManager.DownloadObserver{
	private LazyGridView mpicGridView;//顶部图片回显示
	private ArrayList<DownloadInfoHolder> mDisplayedHolders ;//items holders,
	
	public IndexPicAdapter(Context context, List<IndexPicItem> list) {
		super(context, list);
		this.mDisplayedHolders = new ArrayList<DownloadInfoHolder>();
	}
	/**
	 * 绑定图片显示的gridview, 并设置itemclick
	 * @param picGridView
	 */
	public void setPicGridViewt(LazyGridView picGridView) {
		this.mpicGridView = picGridView;
		mpicGridView.setOnItemClickListener(this);
	}
	
	
	
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		
		DownloadInfoHolder holder = null;
		Object tag = null;
		if(convertView != null) {
			tag = convertView.getTag();
		}
		// A recycled view whose tag is not a holder gets a new holder. Holders are only added to
		// mDisplayedHolders, never removed.
		if(tag==null || !(tag instanceof DownloadInfoHolder)) {
			holder = new DownloadInfoHolder(mInflater, mContext);
			this.mDisplayedHolders.add(holder);
			convertView = holder.getRootView();
			convertView.setTag(holder);
		}else {
			holder = (DownloadInfoHolder) tag;
		}
		
		// Data is bound only when the parent's child count equals position, meaning this view is
		// about to become the next child. For example, with 3 children only position 3 binds;
		// other positions return the view unchanged.
		if(parent != null && parent.getChildCount() == position) {
			holder.setData(list.get(position));
		}
		return convertView;
	}
	
	public ArrayList<DownloadInfoHolder> getDisplayedHolders(){
		// Returns a copy, so callbacks can loop over it while bindView adds holders.
		return new ArrayList<DownloadInfoHolder>(mDisplayedHolders);
	}
	/**
	 * Updates every list entry with a matching id, not only the same object, and sets isDownload
	 * to true whatever the new state is.
	 */
	private void updateListByDownloadSatate(int id, int state) {
		for(int i=0, size=this.list.size(); i<size; i++) {
			if(this.list.get(i).id == id) {
				this.list.get(i).isDownload = true;
				this.list.get(i).downloadState = state;
			}
		}
	}
	@Override
	public void onDownloadStateChanged(final IndexPicItem info) {
		final List<DownloadInfoHolder> displayedItems = this.getDisplayedHolders();
		for(int i=0; i<displayedItems.size(); i++) {
			final DownloadInfoHolder holder = displayedItems.get(i);
			// Matching is by reference, so the manager must report the same object the holder
			// displays.
			if(info == holder.getData()) {
				// The manager notifies from worker threads or the caller's thread; post runs the
				// view update on the UI thread.
				holder.getRootView().post(new Runnable() {
					@Override
					public void run() {
						holder.setChangedData(info);
						updateListByDownloadSatate(info.id, info.downloadState);
					}
				});
			}
		}
	}
	
	/**
	 * 下载进度更新
	 * @param info
	 */
	@Override
	public void onDownloadProgressed(IndexPicItem info) {
		List<DownloadInfoHolder> displayedItems = this.getDisplayedHolders();
		for(DownloadInfoHolder holder : displayedItems) {
			if(info == holder.getData()) {
				holder.setProgress();
			}
		}
	}
	
	/**
	 * 选中皮肤,通知激活
	 */
	@Override
	public void onSelectedStateChanged(final IndexPicItem info) {
		final List<DownloadInfoHolder> displayedItems = this.getDisplayedHolders();
		for(int i=0; i<displayedItems.size(); i++) {
			final DownloadInfoHolder holder = displayedItems.get(i);
			if(info == holder.getData()) {
				holder.getRootView().post(new Runnable() {
					@Override
					public void run() {
						holder.setChangedData(info);
						updateListByDownloadSatate(info.id, info.downloadState);
						
						
						if(info.isChecked) {
							// For example, picId "12" with suffix ".png" gives
							// bg_index_tab_first_12.png.
							SetTabIndexSkin.selected_pic_name = "bg_index_tab_first_"+info.picId+info.suffix;
						}else {
							SetTabIndexSkin.selected_pic_name = null;
						}
					}
				});
			}else if(holder.getData() !=null && holder.getData().isChecked) {
				holder.getData().isChecked = false;
				holder.getRootView().post(new Runnable() {
					@Override
					public void run() {
						holder.setChangedData(holder.getData());
						updateListByDownloadSatate(holder.getData().id, holder.getData().downloadState);
						
					}
				});
				
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
