/*
 * Concrete POST form builder that gathers file parts in its own list beside the inherited params,
 * headers, url, tag and id. build() hands a copy of that list, together with those values, to
 * PostRequest and returns the resulting call. Its addMultipartBody override turns only the file
 * entries into parts, compressing flagged images into bytes, and uses neither the param list nor
 * the progress listener. Parts accumulate over all calls to files, addFile and addMultipartBody.
 */
package com.obnolio.controller.api.builder;

import android.util.Log;

import com.obnolio.controller.api.PostRequest;
import com.obnolio.controller.api.RequestCall;
import com.obnolio.controller.network.builder.MultipartRequestBuilder;
import com.obnolio.controller.network.progress.ProgressListener;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Collects params, headers and files and hands them to PostRequest. This builder never reads
 * mRequestBody.
 */
public class PostFormBuilder extends OkRequestBuilder<PostFormBuilder> {
    /**
     * Never cleared here, so parts from every adding call stay in place for each later build.
     */
    private List<FileInput> files = new ArrayList<>();

    @Override
    public RequestCall build() {
        // new ArrayList copies the list, so files added after build do not change that request;
        // the copy is typed as the base FileInput.
        return new PostRequest(url, tag, params, headers, new ArrayList<MultipartRequestBuilder.FileInput>(files), id).createCall();
    }

    public PostFormBuilder files(String key, Map<String, File> files) {
        // All files in the map share part name key and use their map key as filename; a null map
        // throws NullPointerException.
        for (String filename : files.keySet()) {
            this.files.add(new FileInput(key, filename, files.get(filename)));
        }
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }


    public PostFormBuilder params(Map<String, String> params) {
        // Stores the caller's map itself, so a later addParams writes into it.
        this.params = params;
        return this;
    }

    public PostFormBuilder addParams(String key, String val) {
        if (this.params == null) {
            // Created lazily as a LinkedHashMap, keeping params in insertion order; a repeated key
            // overwrites the earlier value.
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public PostFormBuilder addMultipartBody(List<BasicNameValuePair> param, ArrayList<NetRequest> fileArray, ProgressListener progressListener) {
        // A null list adds nothing; entries are handled in list order.
        if (null != fileArray) {
            for (NetRequest fileInfo : fileArray) {

                String filePath = fileInfo.getFilePath();

                // Images to compress are re-encoded by AppResources.compressImage with 1080 and the file's
                // quality, then sent from memory. A null result or an exception drops that file
                // with no error.
                if (fileInfo.isCompressor) {

                    try {

                        File file = new File(filePath);
                        byte[] value = AppResources.compressImage(filePath, 1080, fileInfo.quality);

                        if (value != null) {
                            // The part name is getType() and the filename gets the
                            // current-millisecond prefix, the same scheme as the base class.
                            files.add(new FileInput(fileInfo.getType(), System.currentTimeMillis() + file.getName(), value));
                            Log.e("tag_file", "file size = " + file.length() + "  转换之后 : " + value.length);
                        }


                    } catch (Exception e) {
                        // 压缩失败时跳过该文件
                    }
                } else if (StringsUtils.isNotEmpty(filePath)) {

                    File file = new File(filePath);
                    Log.e("tag_file", "file size = " + file.length());
                    files.add(new FileInput(fileInfo.getType(), System.currentTimeMillis() + file.getName(), file));
                }
            }
        }
        return this;
    }


    /**
     * A file part backed either by a File or by bytes; isBytes marks the byte form.
     */
    public static class FileInput extends MultipartRequestBuilder.FileInput {

        public FileInput(String name, String filename, File file) {
            super(name, filename, file);
        }

        public FileInput(String name, String filename, byte[] value) {
            super(name, filename, value);
        }
    }

}
