/*
 * Builds a GET-style call: build folds any query parameters into the URL string and then passes
 * all builder state to GetRequest.
 */
package com.obnolio.controller.network.builder;

import android.net.Uri;

import com.obnolio.controller.api.GetRequest;
import com.obnolio.controller.api.RequestCall;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UrlRequestBuilder extends RequestBuilder<UrlRequestBuilder> {

    public RequestCall build() {
        if (queryParams != null) {
            // The url field itself is overwritten with the extended URL.
            url = appendQueryParams(url, queryParams);
        }

        return new GetRequest(url, tag, queryParams, formParams, method, body).createCall();
    }


    protected String appendQueryParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        Set<String> keys = params.keySet();
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            builder.appendQueryParameter(key, params.get(key));
        }

        return builder.build().toString();
    }
}
