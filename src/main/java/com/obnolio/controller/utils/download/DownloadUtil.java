/*
 * Downloads one URL to a file with HTTP GET. downloadFile makes a first request, and on 200 it may
 * append the last four characters of the final URL to the name. If StorageHelper reports that the
 * target exists, it sends status 4 and stops. Otherwise it creates the parent directories and runs
 * threadCount DownloadThread workers on a five-thread pool. Each worker opens its own connection
 * and writes the response from offset 0 through its own RandomAccessFile, adding to totalReadSize.
 * A CountDownLatch blocks the caller until every worker ends, and then success or error is
 * reported.
 */
package com.obnolio.controller.utils.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadUtil {

	private URL uri;
	private long fileSize;
	/**
	 * Sets the worker count and the latch count, and only the five-argument constructor changes it
	 * from 1. With 0 the latch starts at zero, so await returns at once and onSuccess is called.
	 */
	private int threadCount = 1;
	private HttpURLConnection urlConnection;
	private DownloadCallback callback;
	/**
	 * Per instance, so a failure in any worker ends the read loops of this instance's workers.
	 */
	private volatile boolean error = false;
	private final int bufferSize = 1024 * 100;
	private ExecutorService executorService;
	/**
	 * Caps how many workers run at once. With threadCount 8, three wait for a free thread, while
	 * the latch still needs all eight countdowns.
	 */
	private static final int threadPoolNum = 5;
	private RandomAccessFile randomAccessFile;
	private String filePath, fileName, url, finalFileName;
	private long totalReadSize;
	/**
	 * True by default, so a suffix is appended unless setFileSuffix(false) is called.
	 */
	private boolean hasNoFileSuffix = true;//文件没有后缀的flag

	final private int downloadExist = 4;

	public DownloadUtil(String url, String fileName, DownloadCallback callback) {
		this.callback = callback;
		this.fileName = fileName;
		this.url = url;
	}

	/**
	 * The finalFileName parameter goes into fileName; the finalFileName field is set only inside
	 * downloadFile.
	 */
	public DownloadUtil(String url, String filePath, String finalFileName, int threadCount, DownloadCallback callback) {
		this.callback = callback;
		this.threadCount = threadCount;
		this.fileName = finalFileName;
		this.filePath = filePath;
		this.url = url;
	}

	public DownloadUtil(String url, String filePath, String fileName, DownloadCallback callback) {
		this.callback = callback;
		this.fileName = fileName;
		this.filePath = filePath;
		this.url = url;
	}

	public void setFileSuffix(boolean isNoFileSuffix) {
		this.hasNoFileSuffix = isNoFileSuffix;
	}

	public boolean downloadFile() {
		// Gives true only after all workers finish without error; a failed worker gives false and
		// onError. An exception here gives false and makes no callback.
		boolean downResult = false;
		try {
			uri = new URL(url);
			urlConnection = (HttpURLConnection) uri.openConnection();
			urlConnection.setRequestMethod("GET");
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String file_suffix;
				String tmpFileUrl = urlConnection.getURL().toString();
				if (hasNoFileSuffix) {
					// 取最终URL的最后4个字符作为扩展名
					file_suffix = tmpFileUrl.substring(tmpFileUrl.length() - 4, tmpFileUrl.length());
					fileName = fileName + file_suffix;
				}
				// This check joins the strings directly, while the File below uses parent and
				// child, so filePath must end with a separator for both to name one file.
				File downing_file = new File(filePath + fileName);
				if (StorageHelper.getInstance().fileExists(downing_file)) {
					callback.onStatus(downloadExist, fileName);
					// Ends with false and only the status callback, neither onSuccess nor onError.
					return downResult;
				}
				finalFileName = fileName;
				// getContentLength gives -1 when no length is sent; fileSize is only reported and
				// never splits the work.
				this.fileSize = urlConnection.getContentLength();
				File file = new File(filePath, fileName);
				if (false == file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				executorService = Executors.newFixedThreadPool(threadPoolNum);

				CountDownLatch countDownLatch = new CountDownLatch(threadCount);
				for (int i = 0; i < threadCount; i++) {
					// "rwd" makes content writes go to the device synchronously; the field keeps
					// only the last file opened.
					randomAccessFile = new RandomAccessFile(file, "rwd");
					DownloadThread task = new DownloadThread(randomAccessFile, countDownLatch);
					executorService.execute(task);
				}
				countDownLatch.await();
				// shutdown lets the pool threads exit; each call to downloadFile builds a new
				// pool.
				executorService.shutdown();
				if (error) {
					callback.onError(new Exception(), "");
					return downResult;
				}
				callback.onSuccess(finalFileName, null);
				downResult = true;
			} else {
				callback.onError(new Exception(), "");
			}
		} catch (Exception e) {
		}
		return downResult;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getTotalReadSize() {
		return totalReadSize;
	}

	public class DownloadThread implements Runnable {

		private RandomAccessFile randomAccessFile;
		private CountDownLatch countDownLatch;
		public boolean pause = false;

		public DownloadThread(RandomAccessFile randomAccessFile, CountDownLatch countDownLatch) {
			this.randomAccessFile = randomAccessFile;
			this.countDownLatch = countDownLatch;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Connection", "Keep-Alive");
				// 300000 ms is five minutes to connect; 60 s without data fails the read and sets
				// error.
				connection.setConnectTimeout(300000);
				connection.setReadTimeout(1000 * 60);
				connection.setAllowUserInteraction(true);
				// No Range header is sent, so the response starts at the first byte, matching this
				// seek to 0.
				randomAccessFile.seek(0);
				InputStream inputStream = new BufferedInputStream(connection.getInputStream(), bufferSize);
				int len;
				byte[] buffer = new byte[bufferSize];
				// The flag is checked only between reads, so a blocked read lasts until data
				// arrives or the read timeout ends it.
				while (!error) {
					len = inputStream.read(buffer);
					if (len == -1) {
						break;
					}
					randomAccessFile.write(buffer, 0, len);
					// Sums bytes from every worker of this instance.
					totalReadSize += len;

				}
				inputStream.close();
				randomAccessFile.close();
				connection.disconnect();
				countDownLatch.countDown();
			} catch (Exception e) {
				// The flag is set before the countdown, so downloadFile sees it once await returns
				// and reports onError.
				error = true;
				countDownLatch.countDown();
			}
		}
	}
}
