/*
 * Saves a response body to a file and reports download progress. parseResponse goes through
 * downloadFile to writeToFile. That method picks a directory and a name, refuses names that
 * resolve outside the directory, and copies the stream in 2048-byte chunks. Progress goes through
 * ApiClient's executor at most every 100 ms and on the last chunk, and the body and streams are
 * closed whether the copy ends or fails.
 */
package com.obnolio.controller.api;

import android.os.Environment;
import android.text.TextUtils;

import com.obnolio.controller.apinew.http.SslHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileDownloadCallback extends Callback<File> {
    private String savePath;
    private String fileName;
    public static final String DOWNLOAD_DIR = File.separator + "ubaby/download" + File.separator;


    private static final int BUFF_SIZE = 2048;

    public FileDownloadCallback(String savePath, String fileName) {
        this.savePath = savePath;
        this.fileName = fileName;
    }

    @Override
    public File parseResponse(Response response, int requestId) throws Exception {
        return downloadFile(response, requestId);
    }

    public File downloadFile(Response response, int requestId) throws Exception {
        return writeToFile(response, requestId);
    }

    public File writeToFile(Response response, int requestId) throws IOException {
        InputStream in = null;
        byte[] buf = new byte[BUFF_SIZE];
        int readSize = 0;
        long length = 0;
        long time = 0;
        long lastLength = 0;
        FileOutputStream fos = null;
        try {
            in = response.body().byteStream();
            final long finalLength = response.body().contentLength();

            // Defaults are written back into the fields, so a later call on this instance reuses
            // the same directory and name.
            if (TextUtils.isEmpty(savePath)) {
                savePath = Environment.getExternalStorageDirectory() + DOWNLOAD_DIR;
            }

            if (TextUtils.isEmpty(fileName)) {
                fileName = SslHelper.getFileName(response, response.request().url().toString());
            }

            File dir = new File(savePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            String dirPath = dir.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath += File.separator;
            }
            // Canonical paths resolve ".." and links, so a name like "../x" ends outside dirPath
            // and is refused before any file is opened. The separator added above stops a sibling
            // such as "download2" from matching "download".
            if (!file.getCanonicalPath().startsWith(dirPath)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            fos = new FileOutputStream(file);

            while ((readSize = in.read(buf)) != -1) {
                length += readSize;
                fos.write(buf, 0, readSize);

                // time starts at 0, so the first chunk always reports; after that, chunks within
                // 100 ms of the last report are skipped unless they complete the expected length.
                final long currentTime = System.currentTimeMillis();
                // report progress at most every 100 ms, and always at the end
                if (currentTime - time < 100 && length != finalLength) {
                    continue;
                }
                // Whole seconds since the last report; anything under 1000 ms becomes 0 and is
                // raised to 1 to avoid dividing by zero.
                long diffTime = (currentTime - time) / 1000;
                if (diffTime == 0) {
                    diffTime += 1;
                }
                final long diffLength = (length - lastLength) / diffTime;
                // Copied into a final local so the Runnable reports this chunk's total, not a
                // later one.
                final long currentLength = length;
                ApiClient.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // If the server gave no length, finalLength is -1, so the end check above
                        // never matches and the fraction comes out negative.
                        onProgress(currentLength * 1.0f / finalLength, finalLength, requestId);
                    }
                });
                time = System.currentTimeMillis();
                lastLength = length;
            }
            fos.flush();
            return file;
        } finally {
            // Close errors are swallowed so they do not replace the returned file or an exception
            // already thrown.
            try {
                response.body().close();
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
