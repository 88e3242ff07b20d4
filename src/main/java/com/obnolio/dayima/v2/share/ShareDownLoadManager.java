/*
 * Queues picture downloads for sharing and runs them on at most three worker threads, reporting
 * each state change to registered observers. download puts an item on the waiting list and starts
 * a worker while fewer than three are counted. Each worker takes items from the head of the
 * waiting list and moves them to the in-progress list. It then fetches the file through
 * DownloadUtil into the storage folder and sets the final state from the size the callback left.
 * The lists, thread count and target folder are shared by all workers, and the one instance comes
 * from getInstance.
 */
package com.obnolio.dayima.v2.share;

import android.content.Context;
import android.os.Environment;

import com.obnolio.controller.utils.download.DownloadCallback;
import com.obnolio.controller.utils.download.DownloadUtil;
import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * 下载管理
 */
public class ShareDownLoadManager {
	/**
	 * Values written to PictureItem.downloadState, which observers read in onDownloadStateChanged.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_WAITING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_DOWNLOADED = 4;
	public static final int STATE_ERROR = 5;
	public static final String STORAGE_DIRECTORY = "obnolio/ubaby/share/imgs";
	private static final int MAXNUM_THREAD = 3;

	/**
	 * Builds the manager lazily; the context from the first call is kept and contexts passed later
	 * are ignored.
	 */
	public static synchronized ShareDownLoadManager getInstance(Context context) {
		if (instance == null) {
			instance = new ShareDownLoadManager(context);
		}
		return instance;
	}

	private static ShareDownLoadManager instance;
	protected Context mContext;
	private ArrayList<DownloadObserver> mObservers = new ArrayList<DownloadObserver>();
	private ArrayList<PictureItem> prepareList = new ArrayList<PictureItem>();// 下载等待列表
	private ArrayList<PictureItem> downloadingList = new ArrayList<PictureItem>();// 下载中列表
	private int mThreadNum;
	/**
	 * Static, so setTagFilePath changes the folder for every worker, including downloads already
	 * queued. Each item's local path is this string followed directly by its memo, with no
	 * separator added.
	 */
	private static String filePath;

	private ShareDownLoadManager(Context context) {
		mThreadNum = 0;
		mContext = context;
		filePath = Environment.getExternalStorageDirectory() + "/" + ShareDownLoadManager.STORAGE_DIRECTORY;
	}

	public void setTagFilePath(String tagfilePath) {
		filePath = tagfilePath;
	}

	/**
	 * Duplicate registrations are ignored, so each observer gets one call per event.
	 */
	public void registerObserver(DownloadObserver observer) {
		synchronized (mObservers) {
			if (!mObservers.contains(observer))
				mObservers.add(observer);
		}
	}

	public void unRegisterObserver(DownloadObserver observer) {
		synchronized (mObservers) {
			if (mObservers.contains(observer))
				mObservers.remove(observer);
		}
	}

	/**
	 * Callbacks run on the thread that changed the state, often a download worker, while the
	 * observer lock is held. An observer that registers or unregisters from inside a callback
	 * changes the list mid-iteration, which ArrayList rejects with
	 * ConcurrentModificationException.
	 */
	public void notifyDownloadStateChanged(PictureItem info) {
		synchronized (mObservers) {
			for (DownloadObserver observer : mObservers) {
				observer.onDownloadStateChanged(info);
			}
		}
	}

	public void notifyDownloadProgressed(PictureItem info) {
		synchronized (mObservers) {
			for (DownloadObserver observer : mObservers) {
				observer.onDownloadProgressed(info);
			}
		}
	}

	public void notifySelectedStateChanged(PictureItem info) {
		synchronized (mObservers) {
			for (DownloadObserver observer : mObservers) {
				observer.onSelectedStateChanged(info);
			}
		}
	}

	/**
	 * 下载
	 */
	public synchronized void download(PictureItem info) {
		// An item already waiting or downloading is ignored, so repeated requests never queue it
		// twice; contains relies on PictureItem equality.
		if (!prepareList.contains(info) && !downloadingList.contains(info)) {
			Collections.synchronizedList(prepareList).add(info);
			info.downloadState = STATE_WAITING;
			notifyDownloadStateChanged(info);
			// With three workers already counted, a fourth item only waits and a running worker
			// picks it up on its next loop.
			if (mThreadNum < MAXNUM_THREAD) {
				mThreadNum += 1;
				MyThread thread = new MyThread();
				thread.start();
			}
		}
	}

	/**
	 * 取消下载
	 */
	public synchronized void cancelDownload(PictureItem info) {
		// Only waiting items can be cancelled; an item already moved to the in-progress list keeps
		// downloading.
		if (prepareList.contains(info)) {
			boolean isok = prepareList.remove(info);
			if (isok) {
				info.downloadState = STATE_NONE;
				notifyDownloadStateChanged(info);
			}
		}
	}

	public synchronized void selected(PictureItem info) {
		if (info != null) {
			notifySelectedStateChanged(info);
		}
	}

	public interface DownloadObserver {
		public void onDownloadStateChanged(PictureItem info);

		public void onDownloadProgressed(PictureItem info);

		public void onSelectedStateChanged(PictureItem info);
	}

	/**
	 * Returns a copy, so callers can iterate it while workers add and remove entries.
	 */
	public ArrayList<PictureItem> getDownloadingList() {
		return new ArrayList<PictureItem>(downloadingList);
	}

	/**
	 * 下载进程
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			// Each pass takes one waiting item, and the worker exits once the list is empty.
			while (true) {
				// 同步代码块
				synchronized (prepareList) {
					final PictureItem info;
					// The count is lowered under the manager lock, which download also holds.
					// download therefore sees this worker as gone before it decides whether to
					// start a new one.
					synchronized (ShareDownLoadManager.this) {
						info = prepareList.size() > 0 ? prepareList.remove(0) : null;
						if (info == null) {
							mThreadNum -= 1;
						}
					}
					// 当有等待下载任务时，循环执行下载任务
					if (info != null) {
						Collections.synchronizedList(downloadingList).add(info);
						info.downloadState = STATE_DOWNLOADING;
						notifyDownloadStateChanged(info);
						// 下载并存储图片
						String fileName = info.memo;
						info.localPath = filePath + fileName;
						// The checks after downloadFile read the fields this callback sets, so
						// they see the outcome only if the callback runs before downloadFile
						// returns.
						DownloadUtil downloadUtil = new DownloadUtil(info.originalPic, filePath, fileName, new DownloadCallback() {

							@Override
							public void onSuccess(Object filePathTo, Map<String, String> hearders) {
								info.currentSize = info.appSize;
								info.localPath = filePath + filePathTo;
							}

							@Override
							public void onStatus(int code, Object tmFilePath) {
								info.currentSize = info.appSize;
								info.localPath = filePath + tmFilePath;
							}

							@Override
							public void onError(Exception e, String url) {
								// Half of appSize marks failure. For appSize 1000, a failed fetch
								// leaves currentSize at 500 and the item ends in STATE_ERROR.
								info.currentSize = info.appSize / 2;
							}

						});
						downloadUtil.downloadFile();
						// 更新下载状态
						if (info.downloadState == STATE_PAUSED) {
							Collections.synchronizedList(downloadingList).remove(info);
							notifyDownloadStateChanged(info);
						}
						// An item matching neither size stays in the in-progress list with
						// STATE_DOWNLOADING.
						if (info.currentSize == info.appSize) {
							info.downloadState = STATE_DOWNLOADED;
							Collections.synchronizedList(downloadingList).remove(info);
							notifyDownloadStateChanged(info);
						} else if (info.currentSize == info.appSize / 2) {
							info.downloadState = STATE_ERROR;
							Collections.synchronizedList(downloadingList).remove(info);
							notifyDownloadStateChanged(info);
						}
					} else {
						break;
					}
				}
			}
		}
	};

}
