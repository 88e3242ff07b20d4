/*
 * Shared download queue for skin pictures. download puts an item on a waiting list and starts a
 * worker thread when fewer than three are running. Each worker takes items from the front of that
 * list, downloads the origin URL into filePath, and sets the item's state from the size its
 * callback wrote. Every state change goes to the registered DownloadObservers on whichever thread
 * made it, and selected only marks the item checked and notifies.
 */
package com.obnolio.ubaby.skin;

import android.content.Context;
import android.os.Environment;

import com.obnolio.controller.utils.download.DownloadCallback;
import com.obnolio.controller.utils.download.DownloadUtil;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class SkinDownLoadManager {
	
	
	
	public static final String STORAGE_DIRECTORY = "obnolio/ubaby/important/imgs/background/";
	public static final int STATE_NONE = 0;
	public static final int STATE_WAITING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_DOWNLOADED = 4;
	public static final int STATE_ERROR = 5;
	/**
	 * 系统可支持的线程个数
	 */
	private static final int MAXNUM_THREAD = 3;
	private static SkinDownLoadManager instance;
	private ArrayList<DownloadObserver> mObservers;
	private ArrayList<IndexPicItem> prepareList;			//准备下载的应用列表，【等待队列】

	private ArrayList<IndexPicItem> downloadingList;		//下载中的应用列表

	private int mThreadNum = 0;
	/**
	 * Because this is static, setTagFilePath changes the directory for every later download,
	 * including items already waiting.
	 */
	private static String filePath = null;

	/**
	 * sfilePath is relative to the external storage root.
	 */
	public void setTagFilePath(String sfilePath){
		filePath = Environment.getExternalStorageDirectory() + "/" + sfilePath;
	}
	protected Context mContext;
	private SkinDownLoadManager(Context context) {
		this.mObservers = new ArrayList<DownloadObserver>();
		this.prepareList = new ArrayList<IndexPicItem>();				//准备下载
		this.downloadingList = new ArrayList<IndexPicItem>();			//正在下载			
		this.mContext = context;	
		//默认下载背景图片路径
		filePath = Environment.getExternalStorageDirectory() + "/" + SkinDownLoadManager.STORAGE_DIRECTORY;
	}
	
	/**
	 * The first caller's context is stored, and contexts passed later are ignored.
	 */
	public static synchronized SkinDownLoadManager getInstance(Context context) {
		if (instance == null)
			instance = new SkinDownLoadManager(context);
		return instance;
	}

	public void registerObserver(DownloadObserver observer) {
		synchronized (mObservers) {
			if (!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}
	
	public void unRegisterObserver(DownloadObserver observer) {
		synchronized (mObservers) {
			if (mObservers.contains(observer)) {
				mObservers.remove(observer);
			}
		}
	}
	
	//通知下载状态改变
	public void notifyDownloadStateChanged(IndexPicItem info) {
		synchronized (mObservers) {
			for (DownloadObserver observer : mObservers) {
				observer.onDownloadStateChanged(info);
			}
		}
	}
	//通知下载进度
	public void notifyDownloadProgressed(IndexPicItem info) {
		synchronized (mObservers) {
			for (DownloadObserver observer : mObservers) {
				observer.onDownloadProgressed(info);
			}
		}
	}
	public void notifySelectedStateChanged(IndexPicItem info) {
		synchronized (mObservers) {
			for (DownloadObserver observer : mObservers) {
				observer.onSelectedStateChanged(info);
			}
		}
	}
	/**
	 * 下载操作
	 * @param info
	 */
	public synchronized void download(IndexPicItem info) {
		// Items already waiting or downloading are ignored, so repeated taps do not queue
		// duplicates. IndexPicItem does not override equals, so contains compares by identity.
		if (!prepareList.contains(info) && !downloadingList.contains(info)) {
			Collections.synchronizedList(prepareList).add(info);
			info.downloadState = STATE_WAITING;
			//通知下载状态处于等待的意思
			notifyDownloadStateChanged(info);
			// If three workers are running, the item only waits until a running worker takes it
			// from the list.
			if (mThreadNum < MAXNUM_THREAD) {
				mThreadNum++;
				new MyThread().start();
			}
		}
	}
	
	/**
	 * 取消下载
	 * @param info
	 */
	public synchronized void cancelDownload(IndexPicItem info) {
		// Only waiting items can be cancelled; an item a worker has already taken is left as it
		// is.
		if (prepareList.contains(info)) {
			
			boolean b = prepareList.remove(info);
			if(b){
				info.downloadState = SkinDownLoadManager.STATE_NONE;
				notifyDownloadStateChanged(info);
			}
		} 
	}
	
	
	/**
	 * Other items' isChecked flags are not cleared here; IndexPicAdapter clears them for displayed
	 * holders.
	 */
	public synchronized void selected(IndexPicItem info) {
		if(info!=null) {
			info.isChecked = true;
			notifySelectedStateChanged(info);
		}
	}
	
	class MyThread extends Thread {
		@Override
		public void run() {
			while (true) {
				/**
				 * 等待队列是否为空
				 */
				synchronized (prepareList) {
					// The outer lock on prepareList is held for the whole download, so workers
					// download one item at a time.
					final IndexPicItem info;
					// Taking the head and decrementing the count share the lock that download
					// holds. A download that sees the limit reached therefore cannot miss a worker
					// that is about to exit.
					synchronized (SkinDownLoadManager.this) {
						info = prepareList.size() > 0 ? prepareList.remove(0) : null;
						if (info == null) {
							mThreadNum--;
						}
					}
					if (info == null) {
						break;
					}
					
					Collections.synchronizedList(downloadingList).add(info);
					info.downloadState = STATE_DOWNLOADING;
					//通知下载状态
					notifyDownloadStateChanged(info);
					// The file name defaults to bg_index_tab_first_<picId>. A non-empty name
					// replaces it, and appName then records the directory.
					String key =  "bg_index_tab_first_"+info.picId;
					
					String fileName = key;
					if(StringsUtils.isNotEmpty(info.name)) {
						fileName = info.name;
						info.appName = SkinDownLoadManager.filePath;
					}
						
					DownloadUtil downloadutil = new DownloadUtil(info.origin, //下载图片url
							SkinDownLoadManager.filePath,//目录
							fileName ,					//文件名
							new DownloadCallback() {
								@Override
								public void onSuccess(
										Object model,
										Map<String, String> headers) {
									info.currentSize = info.appSize;
								}
								@Override
								public void onStatus(int statusCode, Object data) {
									info.currentSize = info.appSize;
								}
								@Override
								public void onError(Exception e,
										String url) {
									info.currentSize = info.appSize / 2;
								}
					});
					/**
					 * 下载图片需要自定义名字
					 */
					downloadutil.setFileSuffix(false);
					// The checks below depend on the callback having set currentSize: appSize on
					// success or status, half of appSize on error. With appSize 100, success gives
					// 100 and DOWNLOADED, while an error gives 50 and ERROR. appSize must be above
					// 0, or both values are 0 and an error counts as downloaded.
					downloadutil.downloadFile();
					// A pause set by DownloadInfoHolder while downloadFile ran removes the item
					// from the downloading list and is reported.
					if (info.downloadState == SkinDownLoadManager.STATE_PAUSED) {
						Collections.synchronizedList(downloadingList).remove(info);
						notifyDownloadStateChanged(info);
					} 
					
					if (info.currentSize == info.appSize) {//下载完毕
						info.downloadState = SkinDownLoadManager.STATE_DOWNLOADED;
						Collections.synchronizedList(downloadingList).remove(info);
						notifyDownloadStateChanged(info);
					} else if (info.currentSize == info.appSize / 2) {
						info.downloadState = SkinDownLoadManager.STATE_ERROR;
						Collections.synchronizedList(downloadingList).remove(info);
						notifyDownloadStateChanged(info);
					}	
				}
			}
		}
	}
	
	/**
	 * Returns a copy, so callers cannot change the worker's list.
	 */
	public ArrayList<IndexPicItem> getDownloadingList() {
		return new ArrayList<IndexPicItem>(downloadingList);
	}
	
	public interface DownloadObserver {
		public void onDownloadStateChanged(IndexPicItem info);
		
		public void onDownloadProgressed(IndexPicItem info);
		
		public void onSelectedStateChanged(IndexPicItem info);	
	}
}
