/*
 * Downloads picture items through a queue served by at most three worker threads, and reports each
 * item's downloadState to registered listeners. enqueue marks an item 1 and starts a worker if
 * fewer than three are running. A worker marks the item 2, runs the Downloader and then sorts the
 * result: 4 when the callbacks leave currentSize equal to appSize, 5 when they leave it at half.
 * Workers keep taking items until pendingQueue is empty and then exit. pendingQueue also serves as
 * the lock that guards both queues and activeThreads.
 */
package com.obnolio.dayima.v2.share;

import android.content.Context;
import android.os.Environment;

import com.obnolio.controller.utils.download.DownloadCallback;
import com.obnolio.controller.utils.download.Downloader;
import com.obnolio.dayima.v2.model.PictureItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 图集图片下载管理
 */
public class PictureDownloader {
    /**
     * The instance is created once, with the Context from the first getInstance call. Contexts
     * passed on later calls are ignored.
     */
    private static PictureDownloader instance;
    private ArrayList<PictureListener> listeners = new ArrayList<PictureListener>();

    /**
     * Items wait in pendingQueue until a worker takes them. They stay in downloadingQueue until
     * classified. enqueue checks both lists to reject duplicates.
     */
    private ArrayList<PictureItem> pendingQueue = new ArrayList<PictureItem>();
    private ArrayList<PictureItem> downloadingQueue = new ArrayList<PictureItem>();

    /**
     * The folder is fixed under external storage and set again each time the constructor runs.
     */
    private static String saveDir;
    /**
     * Counts running workers and is capped at 3. enqueue increments it, and a worker decrements it
     * just before exiting when it finds no pending item. Both happen under the pendingQueue lock.
     */
    private int activeThreads = 0;
    protected Context context;

    private PictureDownloader(Context c) {
        context = c;
        saveDir = Environment.getExternalStorageDirectory() + "/obnolio/ubaby/share/imgs";
    }

    /**
     * 单例模式
     */
    public static synchronized PictureDownloader getInstance(Context c) {
        if (instance == null) {
            instance = new PictureDownloader(c);
        }
        return instance;
    }

    /**
     * 添加图片下载监听器
     */
    public void addListener(PictureListener l) {
        // The contains check makes adding the same listener twice harmless. Each listener is
        // called once per notification.
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    /**
     * 移除图片下载监听器
     */
    public void removeListener(PictureListener l) {
        synchronized (listeners) {
            if (listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }

    /**
     * 通知监听器图片状态变化
     * 
     * @param picture 图片模型
     */
    public void notifyListeners(PictureItem picture) {
        // Listeners run on the caller's thread, which is a worker thread for download states. The
        // listeners lock is held while they run, so a listener that adds or removes listeners from
        // another thread will block until the loop ends.
        synchronized (listeners) {
            for (PictureListener l : listeners) {
                l.onPictureChanged(picture);
            }
        }
    }

    /**
     * 加入下载队列，最多同时启动3个下载线程
     */
    public synchronized void enqueue(PictureItem pic) {
        synchronized (pendingQueue) {
            // An item already waiting or downloading is ignored. No state change is made and no
            // listener is notified.
            if (pendingQueue.contains(pic) || downloadingQueue.contains(pic)) {
                return;
            }

            pendingQueue.add(pic);
        }
        // State 1 means queued. Listeners hear about it before any worker can move the item on.
        pic.downloadState = 1;
        notifyListeners(pic);
        synchronized (pendingQueue) {
            // A new worker starts only while fewer than three are running. Otherwise an existing
            // worker will take the item once it finishes its current one.
            if (activeThreads < 3) {
                activeThreads++;
                new DownloadThread().start();
            }
        }
    }

    class DownloadThread extends Thread {
        @Override
        public void run() {
            while (true) {
                final PictureItem pic;
                // The whole sequence of take, download and classify runs under the pendingQueue
                // lock. As a result, enqueue callers and other workers wait until this download
                // returns.
                synchronized (pendingQueue) {
                    if (pendingQueue.size() > 0) {
                        pic = pendingQueue.remove(0);
                        List<PictureItem> list = Collections.synchronizedList(downloadingQueue);
                        list.add(pic);
                    } else {
                        // The worker decrements the count under the same lock that enqueue uses
                        // for its check. This means an item enqueued later always finds the slot
                        // free.
                        activeThreads--;
                        break;
                    }

                    // State 2 means downloading.
                    pic.downloadState = 2;
                    notifyListeners(pic);
                    
                    String fileName = pic.memo;
                    // memo is used as the file name. localPath is the save folder and the name
                    // joined with no separator.
                    pic.localPath = saveDir +fileName;
                    // The callbacks record the outcome only through currentSize. Success or status
                    // sets it to appSize, and an error sets it to half of appSize. The checks
                    // below read that value after download() returns.
                    Downloader downloader = new Downloader(pic.originalPic, saveDir, fileName, new DownloadCallback() {
                        
                        @Override
                        public void onSuccess(Object data, Map<String, String> attachment) {
                            pic.currentSize = pic.appSize;
                            pic.localPath = saveDir +data;
                            
                        }
                        
                        @Override
                        public void onStatus(int state, Object data) {
                            pic.currentSize = pic.appSize;
                            pic.localPath = saveDir +data;
                        }
                        
                        @Override
                        public void onError(Exception error, String msg) {
                            pic.currentSize = pic.appSize/2;
                            
                        }
                    });
                    downloader.download();

                    // State 3 is not assigned in this class. If an item has it, the item leaves
                    // downloadingQueue and listeners are notified again.
                    if (pic.downloadState == 3) {
                        List<PictureItem> list = Collections.synchronizedList(downloadingQueue);
                        list.remove(pic);
                        notifyListeners(pic);
                    }

                    // 下载完成
                    if (pic.currentSize == pic.appSize) {
                        // Example with appSize 1000: success gives currentSize 1000 and state 4,
                        // while an error gives 500 and state 5. With appSize 0, half is also 0, so
                        // an error lands in this branch too. If neither value matches, the item
                        // stays in downloadingQueue at state 2.
                        pic.downloadState = 4;
                        List<PictureItem> list = Collections.synchronizedList(downloadingQueue);
                        list.remove(pic);
                        notifyListeners(pic);
                    } else if (pic.currentSize == pic.appSize / 2) {
                        // State 5 marks an item whose download reported an error.
                        pic.downloadState = 5;
                        List<PictureItem> list = Collections.synchronizedList(downloadingQueue);
                        list.remove(pic);
                        notifyListeners(pic);
                    }
                }
            }
        }
    }

    /**
     * Called on every state change (1, 2, 3, 4 or 5) of any queued picture.
     */
    public interface PictureListener {
        public void onPictureChanged(PictureItem pic);
    }
}
