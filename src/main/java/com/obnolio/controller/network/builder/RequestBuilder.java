/*
 * Shared fluent state for request builders, where T is the concrete subclass, so setUrl and
 * addFormParam return it and chained calls keep subclass methods.
 */
package com.obnolio.controller.network.builder;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;

public abstract class RequestBuilder<T extends RequestBuilder> {

    protected String url;
    protected Object tag;
    protected int method;
    protected Map<String, String> formParams;
    protected RequestBody body;

    protected Map<String, String> queryParams;


    public T setUrl(String url) {
        this.url = url;
        return (T) this;
    }

    public T addFormParam(String key, String value) {
        // The form map is created on first use and stays null if no form parameter is added.
        // Insertion order is kept, and a repeated key overwrites the earlier value.
        if (formParams == null) {
            formParams = new LinkedHashMap<>();
        }
        formParams.put(key, value);
        return (T) this;
    }

}
