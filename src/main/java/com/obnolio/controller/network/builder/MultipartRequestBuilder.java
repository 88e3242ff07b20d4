/*
 * Collects upload parts for a multipart POST and hands them to PostRequest when build is called,
 * together with the URL, tag, query and form parameters and method that RequestBuilder holds.
 * addFiles turns each NetRequest into a FileInput. Entries whose secure flag is set go through
 * AppResources.compressImage and are kept as bytes; the others are kept as a File. Callers chain
 * setUrl, addFormParam, setQueryParams and addFiles, then call build once all parts are in place.
 */
package com.obnolio.controller.network.builder;

import android.util.Log;

import com.obnolio.controller.api.PostRequest;
import com.obnolio.controller.api.RequestCall;
import com.obnolio.controller.network.progress.ProgressListener;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.util.text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class MultipartRequestBuilder extends RequestBuilder<MultipartRequestBuilder>
{
    /**
     * Parts are kept in the order addFiles appended them, and each addFiles call adds to the list,
     * so repeated calls accumulate parts.
     */
    private List<FileInput> files = new ArrayList();

    public RequestCall build() {

        return new PostRequest(url, tag, queryParams, formParams, files, method).createCall();
    }

    /**
     * Replaces the whole query map instead of merging into it, and keeps the caller's map by
     * reference.
     */
    public MultipartRequestBuilder setQueryParams(Map<String, String> params) {
        this.queryParams = params;
        return this;
    }

    /**
     * A null imgList adds nothing. For each entry, getTitle supplies the local path and getUrl
     * supplies the form field name of the part.
     */
    public MultipartRequestBuilder addFiles(List<BasicNameValuePair> pairs, ArrayList<NetRequest> imgList,
                                            ProgressListener progressListener) {

        if (imgList != null) {
            for (NetRequest anImgList : imgList) {
                String filePath = anImgList.getTitle();
                if (anImgList.secure) {
                    try {
                        File uploadFile = new File(filePath);
                        // Secure entries are uploaded as compressed bytes. When compressImage
                        // returns null or throws, that entry adds no part.
                        byte[] sourceByte = AppResources.compressImage(filePath, 1080, anImgList.port);
                        if (sourceByte != null) {
                            // The upload name is the current millisecond time joined to the file
                            // name with no separator; for example, millis 1234 and photo.jpg give
                            // 1234photo.jpg.
                            files.add(new FileInput(anImgList.getUrl(),  System.currentTimeMillis() + uploadFile.getName(), sourceByte));
                            Log.e("tag_file", "file size = " + uploadFile.length() + "  转换之后 : " + sourceByte.length);
                        }
                    } catch (Exception e) {
                        // a file that cannot be compressed is skipped
                    }
                } else {
                    // Plain entries only need a non-empty path. The File is added without an
                    // existence check, so a missing file logs a size of 0.
                    if (StringUtils.isNotEmpty2(filePath)) {
                        File file = new File(filePath);
                        Log.e("tag_file", "file size = " + file.length());
                        files.add(new FileInput(anImgList.getUrl(),  System.currentTimeMillis() + file.getName(), file));
                    }
                }
            }
        }

        return this;
    }



    /**
     * One multipart part: key is the form field name and filename is the name sent for it. Exactly
     * one of file or bytes holds the content, and isBytes tells which one.
     */
    public static class FileInput {
        public String key;
        public String filename;
        public File file;
        public boolean isBytes = false;
        public byte[] bytes;

        public FileInput(String name, String filename, File file) {
            this.key = name;
            this.filename = filename;
            this.file = file;
        }

        /**
         * Marks the part as in-memory, so consumers read bytes instead of file.
         */
        public FileInput(String name, String filename, byte[] file) {
            this.key = name;
            this.filename = filename;
            this.isBytes = true;
            this.bytes = file;
        }

        @Override
        public String toString() {
            return "FileInput{" +
                    "key='" + key + '\'' +
                    ", filename='" + filename + '\'' +
                    ", file=" + file +
                    '}';
        }
    }
}
