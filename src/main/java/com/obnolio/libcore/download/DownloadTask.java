/*
 * Defines an abstract Runnable for one download. Subclasses implement executTaskContent and can
 * call downloadToStream to copy an HTTP response into a stream while it tracks byte counts. run
 * brackets the work with NotifyCallback events: it sends start, then success for a non-null result
 * or error -1 for null. Whatever the outcome, it tells DownloadManager to forget this task's URL.
 */
package com.obnolio.libcore.download;

import android.os.Build;

import com.obnolio.libcore.download.callback.NotifyCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载任务
 * 
 */
public abstract class DownloadTask implements Runnable {

	public final static int CONNECT_TIMEOUT = 3 * 1000;

	public final static int READ_TIMEOUT = 60 * 1000;

	public final static int IO_BUFFER_SIZE = 8 * 1024;

	/** 需要下载的URL */
	private String urlString = "";

	/** 下载文件保存的地方 */
	private String pathString = "";

	/** 实际写入数据大小 */
	private int completedSize = 0;

	/** 文件总大小 */
	private int totalSize = 0;

	/** 下载回调 */
	private NotifyCallback callback;

	public DownloadTask(String urlString, String pathString) {
		super();
		setUrlString(urlString);
		setPathString(pathString);
	}

	public DownloadTask(String urlString, String pathString, NotifyCallback callback) {
		super();
		setUrlString(urlString);
		setPathString(pathString);
		setNotifyCallback(callback);
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getPathString() {
		return pathString;
	}

	public void setPathString(String pathString) {
		this.pathString = pathString;
	}

	public int getCompletedSize() {
		return completedSize;
	}

	/** 重置已经下载字节数 */
	protected void setCompletedSize(int size) {
		this.completedSize = size;
	}

	public int getTotalSize() {
		return totalSize;
	}

	protected void setTotalSize(int size) {
		this.totalSize = size;
	}

	protected NotifyCallback getNotifyCallback() {
		return callback;
	}

	public void setNotifyCallback(NotifyCallback callback) {
		this.callback = callback;
	}

	protected abstract Object executTaskContent();

	protected boolean downloadToStream(OutputStream outputStream) {
		disableConnectionReuseIfNecessary();
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		try {
			final URL url = new URL(getUrlString());
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
			urlConnection.connect();
			// getContentLength gives -1 when the server sends no length, so totalSize can be -1 in
			// progress reports.
			this.totalSize = urlConnection.getContentLength();
			in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
				// completedSize is never reset here, so it keeps adding across calls unless a
				// subclass calls setCompletedSize.
				this.completedSize++;
				// Reports at every whole multiple of 8192 bytes. For a 20000-byte body, progress
				// is reported at 8192 and 16384, and the final 3616 bytes produce no report.
				if (this.completedSize % IO_BUFFER_SIZE == 0 && callback != null) {
					callback.notifyProgress(completedSize, totalSize);
				}
				Thread.yield();
				// Checked after each byte, so cancel(true) from DownloadManager stops the copy
				// early with a false result.
				if (Thread.currentThread().isInterrupted()) {
					return false;
				}
			}
			return true;
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (out != null) {
					// Closing the buffered wrapper flushes the remaining bytes and also closes the
					// caller's outputStream.
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
			}
		}
		// Reached only after an IOException, since both normal ends of the loop return inside the
		// try.
		return false;
	}

	@Override
	public void run() {
		try {
			if (callback != null) {
				callback.notifyStart();
			}
			Object result = executTaskContent();
			if (result != null) {
				if (callback != null) {
					callback.notifySuccess(result);
				}
			} else {
				if (callback != null) {
					callback.notifyError(-1);
				}
			}
		} catch (Exception ex) {
			// Because DownloadManager runs tasks through submit, this exception is caught by the
			// FutureTask and does not kill the pool thread.
			throw new RuntimeException("doen error:" + ex.getMessage());
		} finally {
			// Runs even after cancellation or failure, so the same URL can be submitted again.
			DownloadManager.getInstance().removeFuture(this.urlString);
		}
	}

	/**
	 * Workaround for bug pre-Froyo.
	 */
	protected void disableConnectionReuseIfNecessary() {
		// HTTP connection reuse which was buggy pre-froyo
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// Sets a process-wide system property, which affects every HTTP connection in the app
			// and not just this one.
			System.setProperty("http.keepAlive", "false");
		}
	}

}
