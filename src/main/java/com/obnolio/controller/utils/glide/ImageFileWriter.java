/*
 * Writes image data to files. writeStream copies a stream into a file and reports failures as
 * CameraException. saveBitmap encodes a bitmap as full-quality JPEG and writes it to the path of a
 * Uri, only printing any errors.
 */
package com.obnolio.controller.utils.glide;

import android.graphics.Bitmap;
import android.net.Uri;

import com.obnolio.controller.photochoser.constant.PhotoExceptionType;
import com.obnolio.controller.photochoser.exception.CameraException;
import com.obnolio.controller.utils.bitmap.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFileWriter extends BitmapUtils {

    /**
     * 写入图片文件流.
     *
     * @param inputStream 文件输入流
     * @param dstFile     目标文件
     * @throws CameraException 写入异常
     */
    public static void writeStream(InputStream inputStream, File dstFile) throws CameraException {
        // This check runs before anything is opened, so with a null target the input stream stays
        // open.
        if (dstFile == null) {
            throw new CameraException(PhotoExceptionType.TYPE_WRITE_FAIL);
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(dstFile);
            // Copies in 10 KB chunks until read returns -1; an empty stream yields an empty file.
            byte[] buf = new byte[10240];
            int bytesRead = 0;
            try {
                while ((bytesRead = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, bytesRead);
                }
            } catch (IOException e1) {
                throw new CameraException(PhotoExceptionType.TYPE_WRITE_FAIL);
            }
        } catch (IOException e2) {
            throw new CameraException(PhotoExceptionType.TYPE_WRITE_FAIL);
        } finally {
            // Runs on success and on failure: the output is flushed and closed, then the caller's
            // input stream is closed too, so the caller must not reuse it. Errors while closing
            // are only printed.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveBitmap(Bitmap bmp, Uri file) {

        if (bmp == null) {
            return;
        }
        // The Uri's path is used as a filesystem path, so a file-style Uri is expected.
        File out = new File(file.getPath());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole JPEG is held in memory before it is written.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(out);
            outStream.write(baos.toByteArray());
            baos.flush();
            outStream.flush();
        } catch (IOException e1) {
            // Write errors are only printed, so the caller gets no sign of failure.
            e1.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
