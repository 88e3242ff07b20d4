/*
 * Declares a Retrofit POST endpoint whose path is chosen per call, with the reply emitted as a
 * JSONObject.
 */
package com.obnolio.controller.apinew.endpoints;

import rx.Observable;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface GenericJsonApi {
    /**
     * Both maps become query parameters, not body fields.
     */
    @POST("/{namespace}/{method}")
    Observable<JSONObject> postRawJson(
            @Path("namespace") String namespace, @Path("method") String method,
            @QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> signParams);
}
