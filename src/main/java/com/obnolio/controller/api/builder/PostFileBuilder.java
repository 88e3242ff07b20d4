/*
 * Builds a multipart upload request that carries at most one file plus the inherited url, tag,
 * params, headers and id.
 */
package com.obnolio.controller.api.builder;

import com.obnolio.controller.api.PostRequest;
import com.obnolio.controller.api.RequestCall;
import com.obnolio.controller.network.builder.MultipartRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传单个文件：文件作为表单中名为 "file" 的一部分发出
 */
public class PostFileBuilder extends OkRequestBuilder<PostFileBuilder> {
    private File file;

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    @Override
    public RequestCall build() {
        List<MultipartRequestBuilder.FileInput> files = new ArrayList<MultipartRequestBuilder.FileInput>();
        // With no file set, the request is still built, with an empty file list.
        if (file != null) {
            // The part name is always "file" and the file name is the file's own, e.g.
            // /sdcard/a.jpg gives a.jpg.
            files.add(new MultipartRequestBuilder.FileInput("file", file.getName(), file));
        }
        return new PostRequest(url, tag, params, headers, files, id).createCall();
    }
}
