/*
 * Group list requests that POST to a caller-chosen namespace and method and return Retrofit Call
 * objects rather than Observables, so the caller must execute or enqueue each one and can run a
 * given Call only once. The three methods share one path template and differ only in return type:
 * the group list is converted to GroupListResultBean, and the other two to the raw String body.
 */
package com.obnolio.controller.apinew.netservices.forum;

import com.obnolio.controller.apinew.httpresult.forum.group.GroupListResultBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * A query map entry with a null key or value makes Retrofit throw when the request is built.
 */
public interface IGroupListService {

    /**
     * 获取小组分组接口
     * @param namespace
     * @param method
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/{namespace}/{method}")
    Call<GroupListResultBean> loadGroupListByType(@Path("namespace") String namespace,
                                                  @Path("method") String method,
                                                  @QueryMap Map<String, String> commonParams,
                                                  @QueryMap Map<String, String> params);

    /**
     * 加载小组话题列表
     * @param namespace
     * @param method
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/{namespace}/{method}")
    Call<String> loadGroupTopicList(@Path("namespace") String namespace,
                                  @Path("method") String method,
                                  @QueryMap Map<String, String> commonParams,
                                  @QueryMap Map<String, String> params);

    /**
     * 发布投票话题
     * @param namespace
     * @param method
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/{namespace}/{method}")
    Call<String> addVoteTopic(@Path("namespace") String namespace,
                            @Path("method") String method,
                            @QueryMap Map<String, String> commonParams,
                            @QueryMap Map<String, String> params);


}
