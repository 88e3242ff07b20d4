/*
 * Times each HTTP exchange, logs it in debug builds and rewrites the response before passing it
 * back up the OkHttp chain. A body whose content-encoding holds gzip exactly once is replaced by a
 * decompressing stream, and its encoding and length headers are dropped. Any other body is read in
 * full and replaced with an in-memory copy.
 */
package com.obnolio.controller.apinew.interceptor;

import android.util.Log;

import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealResponseBody;

import okio.GzipSource;
import okio.Okio;

public class AnalyticsInterceptor  implements Interceptor {

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        // The request is rebuilt with no changes, and this copy is what goes down the chain and
        // appears in the log.
        Request requesst = requestBuilder.build();
        long start = System.nanoTime();
        Response response = chain.proceed(requesst);
        long end = System.nanoTime();
        // Nanoseconds divided by 1e6 gives milliseconds, so 250,000,000 ns logs as 250.0.
        double millis= (end-start)/1e6;
        if (BasicNetWork.isDebug()) {
            // Only POST and GET are logged; PUT, DELETE and any other method log nothing.
            switch (request.method()) {
                case "POST":
                    Log.e("retrofit-->","POST url="+requesst.url()+"  time="+millis+"  requestheaders="+requesst.headers()+"  response.code="+response.code()+" response.headers="+response.headers());
                    break;
                case "GET":
                    Log.e("retrofit-->","GET url="+requesst.url()+"  time="+millis+"  requestheaders="+requesst.headers()+"  response.code="+response.code()+" response.headers="+response.headers());
                    break;
                case "PUT":
                    break;
                case "DELETE":
                    break;
            }
        }

        // The rebuilt response carries the original request object rather than the copy that was
        // sent down the chain.
        Response.Builder builder = response.newBuilder().request(request);
        if (response.body() != null) {
            StringBuilder logInfo = new StringBuilder("");

            Headers headers = response.headers();
            long gzipCount = 0L;
            if (headers != null) {
                gzipCount = (long) StringsUtils.countOccurrencesOf(headers.get("content-encoding"), "gzip");
            }

            // Only one gzip match takes this branch: content-encoding gzip counts 1, while a
            // header naming gzip twice counts 2 and falls to the else branch.
            if (gzipCount == 1L) {
                GzipSource gzippedResponseBody = new GzipSource(response.body().source());
                // Encoding and length headers are removed because the body passed on is already
                // decompressed, so the original length no longer applies.
                Headers strippedHeaders = response.headers().newBuilder().
                        removeAll("Content-Encoding").removeAll("Content-Length").build();

                builder.headers(strippedHeaders);
                // A length of -1 marks the decompressed size as unknown.
                builder.body(new RealResponseBody(response.header("Content-Type"), -1L,
                        Okio.buffer(gzippedResponseBody)));
                response = builder.build();
            } else {
                // Calling string() consumes and closes the network body, so it is replaced by an
                // in-memory copy with no media type.
                builder.body(ResponseBody.create(null, response.body().string()));
                response = builder.build();
            }
        }
        return response;
    }
}
