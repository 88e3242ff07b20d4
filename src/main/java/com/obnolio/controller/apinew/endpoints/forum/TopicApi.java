/*
 * Declares Retrofit calls for topics: fixed paths for hot topics, the recommendConcerned query,
 * replying and adding topics, plus generic POSTs whose path is built from namespace and method.
 * Every call passes dynamicParams and signParams as query maps, and the multipart calls put
 * content, titles, topic ids and files in the body. The generic variants differ only in how the
 * reply is typed, either as ApiResult or as a plain String.
 */
package com.obnolio.controller.apinew.endpoints.forum;

import rx.Observable;

import com.obnolio.controller.apinew.httpresult.ApiResult;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface TopicApi {
    /**
     * Namespace and method fill the two path segments, and Retrofit URL-encodes them.
     */
    @POST("/{namespace}/{method}")
    Observable<ApiResult> postNamespacedResult(@Path("namespace") String namespace,
                    @Path("method") String method,
                    @QueryMap Map<String, String> dynamicParams,
                    @QueryMap Map<String, String> signParams);

    @POST("/hottopic/gethottopic")
    Observable<String> getHotTopics(@QueryMap Map<String,String> dynamicParams, @QueryMap Map<String,String> signParams);

    /**
     * topic_id travels as a text part, and a null filePart is omitted from the body.
     */
    @POST("/topic/reply")
    @Multipart
    Observable<String> replyTopic(@QueryMap Map<String, String> dynamicParams,
                                   @QueryMap Map<String, String> signParams,
                                   @Part("topic_id") RequestBody topicIdBody,
                                   @Part MultipartBody.Part filePart);

	/**
	 * postNamespacedString and postNamespacedRaw build the same request and both return the body
	 * as a String.
	 */
	@POST("/{namespace}/{method}")
    Observable<String> postNamespacedString(@Path("namespace") String namespace,
                                             @Path("method") String method,
                                             @QueryMap Map<String, String> dynamicParams,
                                             @QueryMap Map<String, String> signParams);

    @POST("/recommendConcerned/query")
    Observable<String> queryRecommendedConcerned(@QueryMap Map<String, String> dynamicParams,
                                                  @QueryMap Map<String, String> signParams);

    /**
     * addTopic and addTopicWithImages post to the same path, and the latter appends each image in
     * the list as an extra part.
     */
    @POST("/topic/addtopic")
    @Multipart
    Observable<String> addTopic(@QueryMap Map<String, String> dynamicParams,
                                 @QueryMap Map<String, String> signParams,
                                 @Part("content") RequestBody contentBody,
                                 @Part("title") RequestBody titleBody);

    @POST("/topic/addtopic")
    @Multipart
    Observable<String> addTopicWithImages(@QueryMap Map<String, String> dynamicParams,
                                 @QueryMap Map<String, String> signParams,
                                 @Part("content") RequestBody contentBody,
                                 @Part("title") RequestBody titleBody,
                                 @Part List<MultipartBody.Part> images);

    @POST("/{namespace}/{method}")
    Observable<String> postNamespacedRaw(@Path("namespace") String namespace,
                                           @Path("method") String method,
                                           @QueryMap Map<String, String> dynamicParams,
                                           @QueryMap Map<String, String> signParams);
}
