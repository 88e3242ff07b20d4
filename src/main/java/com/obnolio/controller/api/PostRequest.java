/*
 * Builds a POST request whose body depends on what it was given. With any file entries it makes a
 * multipart form: each param becomes a field, and each file or byte array becomes a part typed
 * from its file name. Otherwise it builds a url-encoded form of the params, or an empty form. For
 * multipart uploads with a callback, wrapBody adds write progress posted through ApiClient's
 * executor, and createRequest attaches the body with post().
 */
package com.obnolio.controller.api;

import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.obnolio.controller.network.builder.MultipartRequestBuilder;
import com.obnolio.controller.network.progress.ProgressListener;
import com.obnolio.controller.network.progress.ProgressRequestBody;

public class PostRequest extends BaseRequest {
    private List<MultipartRequestBuilder.FileInput> fileParams;

    public PostRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, List<MultipartRequestBuilder.FileInput> fileParams, int id) {
        // The body argument is null because the POST body is always built from params and
        // fileParams.
        super(url, tag, params, headers, id, null);
        this.fileParams = fileParams;
    }

    @Override
    protected RequestBody createBody() {
        if (fileParams != null && !fileParams.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            addFormParams(builder);
            RequestBody fileBody;
            for (int i = 0; i < fileParams.size(); i++) {
                MultipartRequestBuilder.FileInput fileInput = fileParams.get(i);
                // isBytes chooses the byte array or the File as the source; either way the MIME
                // type is guessed from filename.
                if (fileInput.isBytes) {
                    String mineType = getMimeType(fileInput.filename);
                    fileBody = RequestBody.create(MediaType.parse(mineType), fileInput.bytes);
                } else {
                    String mineType = getMimeType(fileInput.filename);
                    fileBody = RequestBody.create(MediaType.parse(mineType), fileInput.file);
                }

                if (fileBody != null) {
                    // key is the form field name; filename is the name sent with the part.
                    builder.addFormDataPart(fileInput.key, fileInput.filename, fileBody);
                }
            }

            return builder.build();
        } else {
            if (params != null && !params.isEmpty()) {
                FormBody.Builder builder = new FormBody.Builder();
                addFormParams(builder);
                return builder.build();
            } else {
                return new FormBody.Builder().build();
            }
        }
    }

    @Override
    protected RequestBody wrapBody(RequestBody requestBody, final Callback callback) {
        // Only multipart uploads with a callback get progress wrapping; plain forms pass through
        // unchanged.
        if (callback != null && fileParams != null && !fileParams.isEmpty()) {
            return new ProgressRequestBody(requestBody, new ProgressListener() {
                @Override
                public void onProgress(final long bytesWrited, final long contentLength, boolean done) {
                    ApiClient.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on ApiClient's executor, with the fraction written so far and
                            // type as the request id.
                            callback.onProgress(bytesWrited * 1.0f / contentLength, contentLength, type);
                        }
                    });
                }
            });
        } else {
            return requestBody;
        }
    }

    @Override
    protected Request createRequest(RequestBody requestBody) {
        return requestBuilder.post(requestBody).build();
    }

    private String getMimeType(String filename) {
        String result = null;
        FileNameMap filenameMap = URLConnection.getFileNameMap();
        try {
            // The name is URL-encoded first, so "a b.png" is looked up as "a+b.png" and still maps
            // by its extension to image/png.
            result = filenameMap.getContentTypeFor(URLEncoder.encode(filename, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An unknown extension, or a failed encoding, falls back to application/octet-stream.
        if (result == null) {
            result = "application/octet-stream";
        }
        return result;
    }

    private void addFormParams(MultipartBody.Builder builder) {
        if (params == null || params.isEmpty()) {
            return;
        }
        for (String key : params.keySet()) {
            // Each param is a part with only a Content-Disposition header; the null media type
            // leaves it without a Content-Type.
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                    RequestBody.create(null, params.get(key)));
        }
    }

    private void addFormParams(FormBody.Builder builder) {
        // Only null is checked here; createBody calls this only when the map is non-empty.
        if (params == null) {
            return;
        }
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
    }
}
