/*
 * Downloads skin background images and reports each item's state changes to registered listeners.
 * enqueue appends an item to the FIFO pendingQueue and starts a DownloadThread while fewer than
 * three are running. Each thread drains the queue: it moves the head into downloadingList, runs a
 * Downloader into storageDir and reads the outcome back from the item's downloadedSize. Listeners
 * run on the thread that changed the state, which for downloads is a worker thread. The manager's
 * own monitor guards pendingQueue, downloadingList and activeCount across enqueue, cancel and the
 * workers.
 */
package com.obnolio.ubaby.skin;

import android.content.Context;
import android.os.Environment;

import com.obnolio.controller.utils.download.DownloadCallback;
import com.obnolio.controller.utils.download.Downloader;
import com.obnolio.libcore.util.text.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImageDownloadManager {
    
    /**
     * Both callbacks run while the listener list is locked, on the caller's thread. An
     * implementation must not add or remove listeners from inside them, because the notify loops
     * iterate that same ArrayList. It must also move any UI work to the UI thread itself.
     */
    public interface DownloadListener2 {
        public void onItemChanged(IndexPicItem item);

        public void onItemSelected(IndexPicItem item);
    }
    
    private static ImageDownloadManager instance;
    
    private ArrayList<DownloadListener2> listeners;
    
    /**
     * Number of running DownloadThreads, kept at three or fewer. enqueue raises it, and a thread
     * lowers it when it finds the queue empty; both changes happen under the manager's monitor.
     */
    private int activeCount = 0;
    
    private ArrayList<IndexPicItem> pendingQueue = new ArrayList<IndexPicItem>();
    /**
     * Items a worker has taken but not finished; enqueue checks this list so that an item being
     * downloaded is not queued again.
     */
    private ArrayList<IndexPicItem> downloadingList = new ArrayList<IndexPicItem>();
    
    protected Context context;
    
    private ImageDownloadManager(Context context) {
        this.listeners = new ArrayList<DownloadListener2>();
        this.context = context;
        storageDir = Environment.getExternalStorageDirectory() + "/obnolio/ubaby/important/imgs/background/";
    }
    /**
     * The static field is read when each item's Downloader is built, so the new directory applies
     * to every download that starts afterwards. path is appended after a slash to the external
     * storage root, so "skins/" gives "<root>/skins/".
     */
    public void setStorageDir(String path){
       storageDir = Environment.getExternalStorageDirectory() + "/" + path;
       
    }
    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized ImageDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDownloadManager(context);
        }
        return instance;
    }
    
    public void addListener(DownloadListener2 listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
    
    public void removeListener(DownloadListener2 listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }
    
    /**
     * Listeners run synchronously in registration order, on worker threads as well as on the
     * callers of enqueue and cancel.
     */
    public void notifyItemChanged(IndexPicItem item) {
        synchronized (listeners) {
            for (DownloadListener2 listener : listeners) {
                listener.onItemChanged(item);
            }
        }
    }
    
    public void notifyItemSelected(IndexPicItem item) {
        synchronized (listeners) {
            for (DownloadListener2 listener : listeners) {
                listener.onItemSelected(item);
            }
        }
    }
    
    private static String storageDir;
    
    /**
     * Keeps taking the head of pendingQueue until it finds the queue empty, then gives up its slot
     * and ends.
     */
    class DownloadThread extends Thread {
        @Override
        public void run() {
            while (true) {
                // 整个下载过程都持有队列锁
                synchronized (pendingQueue) {
                    final IndexPicItem item;
                    synchronized (ImageDownloadManager.this) {
                        if (pendingQueue.size() <= 0) {
                            // Frees the slot under the lock that found the queue empty, so an
                            // item enqueued next starts a thread.
                            activeCount--;
                            break;
                        }
                        // The item is taken and recorded as downloading in one locked step, so
                        // enqueue never sees it in neither list and queues it twice.
                        item = pendingQueue.remove(0);
                        Collections.synchronizedList(downloadingList).add(item);
                    }
                    
                    // 下载中
                    item.downloadState = SkinDownLoadManager.STATE_DOWNLOADING;
                    notifyItemChanged(item);
                    
                    // The default file name is the prefix plus the skin's id and suffix, the file
                    // SetTabIndexSkin looks for. A non-empty title replaces it and also sets savePath.
                    String fileName = "bg_index_tab_first_" +item.numericId + item.suffix ;
                    if(StringUtils.isNotEmpty2(item.title))
                    {
                        fileName=item.title;
                        item.savePath=storageDir;
                    }
                    // The callbacks encode the outcome in downloadedSize: totalSize means success
                    // and half of totalSize means failure. With totalSize 100 they set 100 or 50.
                    Downloader downloader = new Downloader(item.picUrl, storageDir, fileName,
                                                           new DownloadCallback() {
                                                               
                                                               @Override
                                                               public void onSuccess(Object arg1, Map<String, String> extra) {
                                                                   item.downloadedSize = item.totalSize;
                                                               }
                                                               
                                                               @Override
                                                               public void onStatus(int arg0, Object arg1) {
                                                                   item.downloadedSize = item.totalSize;
                                                               }
                                                               
                                                               @Override
                                                               public void onError(Exception arg1, String arg2) {
                                                                   item.downloadedSize = item.totalSize / 2;
                                                               }
                                                           });
                    downloader.setAppendExtension(false);
                    downloader.download();
                    
                    // 暂停
                    if (item.downloadState == SkinDownLoadManager.STATE_PAUSED) {
                        // A paused item leaves downloadingList and listeners are told, but the
                        // size checks below still run and can overwrite that state.
                        synchronized (ImageDownloadManager.this) {
                            Collections.synchronizedList(downloadingList).remove(item);
                        }
                        notifyItemChanged(item);
                    }
                    
                    // Success is tested first, so when totalSize is 0 the failure value also
                    // equals totalSize. With an odd totalSize such as 7, failure sets 3, which
                    // matches only the second test. If neither value matches, the item stays in
                    // downloadingList with its downloading state.
                    if (item.downloadedSize == item.totalSize) {
                        // 下载完成
                        item.downloadState = SkinDownLoadManager.STATE_DOWNLOADED;
                        synchronized (ImageDownloadManager.this) {
                            Collections.synchronizedList(downloadingList).remove(item);
                        }
                        notifyItemChanged(item);
                        
                    } else if (item.downloadedSize == item.totalSize / 2) {
                        // 下载失败
                        item.downloadState = SkinDownLoadManager.STATE_ERROR;
                        synchronized (ImageDownloadManager.this) {
                            Collections.synchronizedList(downloadingList).remove(item);
                        }
                        notifyItemChanged(item);
                    }
                }
            }
        }
    }

    /**
     * An item already waiting or downloading is ignored. When three workers are busy, a fourth
     * item only waits until one of them reaches it.
     */
    public synchronized void enqueue(IndexPicItem item) {
        if (!pendingQueue.contains(item) && !downloadingList.contains(item)) {
            List<IndexPicItem> synchronizedList = Collections.synchronizedList(pendingQueue);
            synchronizedList.add(item);
            // 等待下载
            item.downloadState = SkinDownLoadManager.STATE_WAITING;
            notifyItemChanged(item);
            
            if (activeCount < 3) {
                activeCount++;
                new DownloadThread().start();
            }
        }
    }

    /**
     * Only a still-waiting item can be withdrawn. It returns to state 0, which TopPicViewHolder's
     * click handler answers by enqueueing again.
     */
    public synchronized void cancel(IndexPicItem item) {
        if (pendingQueue.contains(item)) {
            if (pendingQueue.remove(item)) {
                // 初始状态
                item.downloadState = 0;
                notifyItemChanged(item);
            }
        }
    }
    
    /**
     * The flag is set without clearing it on other items; TopPicAdapter.onItemSelected clears the
     * other selected cells.
     */
    public synchronized void markSelected(IndexPicItem item) {
        if (item != null) {
            item.isSelected = true;
            notifyItemSelected(item);
        }
    }
}
