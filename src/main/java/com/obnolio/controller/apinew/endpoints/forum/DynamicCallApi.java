/*
 * Declares Retrofit Call endpoints, run with execute or enqueue, that POST to a path built from
 * namespace and method and return either text or a parsed group list.
 */
package com.obnolio.controller.apinew.endpoints.forum;

import com.obnolio.controller.apinew.httpresult.forum.group.GroupListResultBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface DynamicCallApi {
    /**
     * postCallString and postCallText build identical requests and differ only by name.
     */
    @POST("/{namespace}/{method}")
    public Call<String> postCallString(@Path("namespace") String namespace,
                                       @Path("method") String method,
                                       @QueryMap Map<String, String> dynamicParams,
                                       @QueryMap Map<String, String> signFields);

    /**
     * Same request shape, but the body is converted into a GroupListResultBean by whichever
     * converter the Retrofit instance holds.
     */
    @POST("/{namespace}/{method}")
    Call<GroupListResultBean> postCallGroupList(@Path("namespace") String namespace,
                               @Path("method") String method,
                               @QueryMap Map<String, String> dynamicParams,
                               @QueryMap Map<String, String> signFields);

    @POST("/{namespace}/{method}")
    public Call<String> postCallText(@Path("namespace") String namespace,
                                     @Path("method") String method,
                                     @QueryMap Map<String, String> dynamicParams,
                                     @QueryMap Map<String, String> signFields);
}
