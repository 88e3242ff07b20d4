/*
 * Abstract fluent builder that collects a request's url, tag, headers, params, id and a ready-made
 * OkHttp body. Every setter stores its value and returns this cast to T, so chained calls keep the
 * subclass's own methods. addMultipartBody turns name/value pairs and file entries into one body:
 * form-encoded when no file is given, or multipart form data when at least one file is. Either
 * body can be wrapped in ProgressRequestBody to report upload progress. Subclasses turn the
 * collected state into a RequestCall in build().
 */
package com.obnolio.controller.api.builder;

import com.obnolio.controller.api.RequestCall;
import com.obnolio.controller.network.progress.ProgressListener;
import com.obnolio.controller.network.progress.ProgressRequestBody;
import com.obnolio.libcore.net.NetRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.message.BasicNameValuePair;

public abstract class OkRequestBuilder<T extends OkRequestBuilder> {

    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;
    protected RequestBody mRequestBody;


    public T id(int id) {
        this.id = id;
        // The unchecked cast is correct only when a subclass passes its own type as T, as
        // PostFormBuilder does.
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return (T) this;
    }


    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }


    public T headers(Map<String, String> headers) {
        // The caller's map is stored as is, so a later addHeader writes into that same map.
        this.headers = headers;
        return (T) this;
    }

    public T addHeader(String key, String val) {
        if (this.headers == null) {
            // Created lazily; LinkedHashMap keeps headers in insertion order, and a repeated key
            // replaces the earlier value.
            headers = new LinkedHashMap<String, String>();
        }
        headers.put(key, val);
        return (T) this;
    }

    public T addMultipartBody(List<BasicNameValuePair> param, ArrayList<NetRequest> fileArray, ProgressListener progressListener) {
        RequestBody multipartBody = null;
        try {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);
            FormBody.Builder formBodyBuilder = new FormBody.Builder();

            boolean ismultipartBody = false;
            boolean hasUploadFile = false;
            if (null != fileArray) {
                for (NetRequest fileInfo : fileArray) {
                    File file = new File(fileInfo.getFilePath());

                    multipartBodyBuilder.addFormDataPart(fileInfo.getType(), System.currentTimeMillis() + file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                    hasUploadFile = true;
                    ismultipartBody = true;
                }
            }
            if (null != param && param.size() > 0) {
                for (BasicNameValuePair value : param) {
                    // Files were added first, so hasUploadFile is already final here: all params
                    // go either to the form body or, beside the files, to the multipart body.
                    if (!hasUploadFile) {
                        formBodyBuilder.add(value.getName(), value.getValue());
                    } else {
                        multipartBodyBuilder.addFormDataPart(value.getName(), value.getValue());
                    }
                    ismultipartBody = true;
                }
            }

            // With no files and no params the body stays null.
            if (ismultipartBody) {

                if (!hasUploadFile) { // 没有上传文件
                    if (null != progressListener) {
                        multipartBody = new ProgressRequestBody(formBodyBuilder.build(), progressListener);
                    } else {
                        multipartBody = formBodyBuilder.build();
                    }


                } else {

                    if (null != progressListener) {
                        multipartBody = new ProgressRequestBody(multipartBodyBuilder.build(), progressListener);
                    } else {
                        multipartBody = multipartBodyBuilder.build();
                    }
                }

            }

        } catch (Exception e) {
            // An exception skips the assignment inside the try, so mRequestBody becomes null and
            // replaces any earlier body.
            e.printStackTrace();
        }
        this.mRequestBody = multipartBody;
        return (T) this;
    }


    public abstract RequestCall build();
}
