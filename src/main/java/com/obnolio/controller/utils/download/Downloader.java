/*
 * Downloads one URL to a file with a blocking call. download() makes a GET to check for HTTP 200
 * and read the length, picks the file name, and reports an existing file through onStatus instead
 * of downloading. Otherwise it starts threadCount DownloadWorker tasks, each with its own
 * connection and RandomAccessFile, then waits on a CountDownLatch until every worker has counted
 * down. If any worker fails, download() reports onError; otherwise onSuccess receives the saved
 * name with a null map.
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

public class Downloader {
    /**
     * Static, so one failing worker stops the loops of workers in every Downloader instance.
     * download() sets it back to false before starting its workers.
     */
    private static volatile boolean aborted = false;
    private final int bufferSize = 102400;
    private HttpURLConnection connection;
    private DownloadCallback callback;
    private long downloadedLength;
    private ExecutorService executor;
    private String fileName;
    private RandomAccessFile outputFile;
    private final int poolSize = 4;
    private String savedName;
    private int threadCount = 1;
    private long totalLength;
    private URL url;
    private String urlText;
    private String directory;
    private boolean appendExtension = true;

    /**
     * 构造函数
     * @param urlText       下载地址
     * @param directory     保存目录
     * @param fileName      文件名
     * @param callback      回调
     */
    public Downloader(String urlText, String directory, String fileName, DownloadCallback callback) {
        this.callback = callback;
        this.fileName = fileName;
        this.directory = directory;
        this.urlText = urlText;

    }

    public void setAppendExtension(boolean appendExtension) {
        this.appendExtension = appendExtension;
    }

    /**
     * 开始下载
     *
     * @return true成功，false失败
     */
    public boolean download() {
        try {
            url = new URL(urlText);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            // Any status other than 200 goes to onError with an empty message, and the method
            // returns false.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String urlString = connection.getURL().toString();
                if (appendExtension) {
                    // Takes the last four characters of the final URL as the extension: for a URL
                    // ending in "/pic.png", fileName "x" becomes "x.png". A URL shorter than four
                    // characters throws here, and the call ends in false.
                    String type = urlString.substring(urlString.length() - 4, urlString.length());
                    fileName = fileName + type;
                }
                File file = new File(directory + fileName);
                if (StorageHelper.getInstance().fileExists(file)) {
                    //文件已存在
                    callback.onStatus(4, fileName);
                } else {
                    savedName = fileName;
                    // getContentLength gives -1 when the server sends no length.
                    totalLength = connection.getContentLength();

                    File file2 = new File(directory, fileName);
                    if (!file2.getParentFile().exists()) {
                        file2.getParentFile().mkdirs();
                    }
                    aborted = false;
                    executor = Executors.newFixedThreadPool(poolSize + 1);
                    CountDownLatch latch = new CountDownLatch(threadCount);

                    for (int i = 0; i < threadCount; i++) {
                        // The "rwd" mode makes each write reach the storage device before write
                        // returns. Each worker gets its own handle, and outputFile keeps only the
                        // last one opened.
                        outputFile = new RandomAccessFile(file2, "rwd");
                        DownloadWorker worker = new DownloadWorker(outputFile, latch);
                        executor.execute(worker);
                    }

                    // Blocks the caller until each worker has counted down, whether it finished or
                    // failed.
                    latch.await();
                    executor.shutdown();
                    if (aborted) {
                        callback.onError(new Exception(), "");
                        return false;
                    }

                    callback.onSuccess(savedName, null);
                    return true;
                }
            } else {
                callback.onError(new Exception(), "");
            }
        } catch (Exception e) {
        }
        // Reached on a non-200 response or when anything above throws; a thrown error calls no
        // callback.
        return false;
    }

    /**
     * Streams the whole response into its file starting at offset 0; it requests no byte range.
     */
    public class DownloadWorker
            implements Runnable {
        private CountDownLatch latch;
        private RandomAccessFile output;
        public boolean finished = false;

        public DownloadWorker(RandomAccessFile output, CountDownLatch latch) {
            this.output = output;
            this.latch = latch;
        }

        @Override
        public void run(){
            try {
                HttpURLConnection connection = (HttpURLConnection) Downloader.this.url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Connection", "Keep-Alive");
                // Waits up to 300 s to connect and 60 s for each read; a timeout throws and takes
                // the catch path.
                connection.setConnectTimeout(300000);
                connection.setReadTimeout(60000);
                connection.setAllowUserInteraction(true);
                this.output.seek(0L);

                InputStream input = new BufferedInputStream(connection.getInputStream(), 102400);
                byte[] buffer = new byte[102400];

                // The flag is checked before each 100 KB read, so an abort set by another worker
                // stops this loop after the current read. This worker then closes its streams and
                // counts down as it would on success.
                while (!Downloader.aborted) {
                    int bytesRead = input.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    this.output.write(buffer, 0, bytesRead);
                    Downloader.this.downloadedLength += bytesRead;
                }

                input.close();
                this.output.close();

                connection.disconnect();
                // The latch must be counted down on every path, or download() would wait forever.
                this.latch.countDown();
            } catch (Exception e) {
                // Sets the shared abort flag, which stops other workers' loops, then counts down
                // the latch.
                Downloader.aborted = true;
                this.latch.countDown();
            }
        }
    }
}
