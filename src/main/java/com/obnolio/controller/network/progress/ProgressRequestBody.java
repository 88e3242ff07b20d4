package com.obnolio.controller.network.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * <pre>
 *     desc   : 包装RequestBody，写入时回调上传进度
 * </pre>
 */

public class ProgressRequestBody extends RequestBody {


    //实际的待包装请求体
    private final RequestBody body;
    //进度回调接口
    private final ProgressListener listener;

    /**
     * Made anew by each writeTo around the sink it is given, so a body written again (a retry or
     * a redirect) reaches the new sink and counts its progress from zero.
     */
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
        this.body = requestBody;
        this.listener = progressListener;
    }

    /**
     * 重写调用实际的请求体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    /**
     * 重写调用实际的请求体的contentLength
     *
     * @return contentLength
     * @throws IOException 异常
     */
    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    /**
     * 重写进行写入
     *
     * @param sink BufferedSink
     * @throws IOException 异常
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        //装饰
        bufferedSink = Okio.buffer(wrapSink(sink));
        try {
            //写入
            body.writeTo(bufferedSink);
            //必须调用flush，否则最后一部分数据可能不会被写入
            bufferedSink.flush();
        } catch (IllegalStateException e) {
        }
    }


    /**
     * 写入，回调进度接口
     *
     * @param sink Sink
     * @return Sink
     */
    private Sink wrapSink(Sink sink) {
        // Counts bytes as they pass to the real sink and reports each write to the listener.
        return new ForwardingSink(sink) {
            //当前写入字节数
            long written = 0L;
            //总字节长度，避免多次调用contentLength()方法
            long total = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);

                if (total == 0) {
                    // total is fetched lazily and fetched again while it is 0. If contentLength()
                    // returns -1 (unknown length), written never equals total and done stays
                    // false.
                    total = contentLength();
                }

                // The count is updated after the delegate write. For example, 4096 bytes written
                // of 10000 reports (4096, 10000, false).
                written += byteCount;
                if (listener != null) {
                    listener.onProgress(written, total, written == total);
                }


            }
        };
    }

}
