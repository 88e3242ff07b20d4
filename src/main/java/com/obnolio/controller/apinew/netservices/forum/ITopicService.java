/*
 * Topic endpoints that publish, reply, list, look up and mark topics, each returning an RxJava
 * Observable. Four methods post to the same add-topic path and differ only in how the body is
 * built: multipart with named content and title parts plus a list of file parts, multipart with
 * just those two text parts, a bare POST carrying everything in the query string, or a prebuilt
 * MultipartBody sent as is. In every method the common and specific maps are both appended to the
 * URL, so a key found in both appears twice.
 */
package com.obnolio.controller.apinew.netservices.forum;

import com.obnolio.controller.apinew.httpresult.HttpResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Paths that start with a slash keep only the host of the base URL. The namespace/method variants
 * let the caller pick the endpoint at run time. setGoodAnswer alone converts its result to
 * HttpResponse, while the others yield the raw String body. Retrofit skips null part arguments, so
 * addPicTopic with a null list sends the same parts as addTopic, and replyTopicService with a null
 * file sends only topic_id. The addTopicService overloads differ by the MultipartBody argument. It
 * carries no multipart annotation, so the body goes out with whatever boundary and parts the
 * caller built.
 */
public interface ITopicService {

    /**
     * 发布图片话题.
     * @param commonParams
     * @param partList
     */
    @Multipart
    @POST("/topic/addtopic")
    Observable<String> addPicTopic(@QueryMap Map<String, String> commonParams,@QueryMap Map<String, String> params,
                                         @Part("content") RequestBody content,
                                         @Part("title") RequestBody title,
                                         @Part List<MultipartBody.Part> partList);

    /**
     * 发话题
     * @param commonParams
     * @param params
     * @param content
     * @param title
     * @return
     */
    @Multipart
    @POST("/topic/addtopic")
    Observable<String> addTopic(@QueryMap Map<String, String> commonParams,@QueryMap Map<String, String> params,
                                @Part("content") RequestBody content,
                                @Part("title") RequestBody title);

    /**
     * 发布话题
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/topic/addtopic")
    Observable<String> addTopicService(@QueryMap Map<String, String> commonParams,
                                       @QueryMap Map<String, String> params);


    /**
     * 发布话题
     * @param commonParams
     * @param params
     * @param multipartBody
     * @return
     */
    @POST("/topic/addtopic")
    Observable<String> addTopicService(@QueryMap Map<String, String> commonParams,
                                       @QueryMap Map<String, String> params,
                                       @Body MultipartBody multipartBody);


    /**
     * 查询热门话题列表
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/hottopic/gethottopic")
    Observable<String> queryHotTopicList(@QueryMap Map<String, String> commonParams,
                                         @QueryMap Map<String, String> params);

    /**
     * 话题标签关系接口
     * @param namespace
     * @param method
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/{namespace}/{method}")
    Observable<String> topicLabelRelatedService(@Path("namespace") String namespace,
                                @Path("method") String method,
                                @QueryMap Map<String, String> commonParams,
                                @QueryMap Map<String, String> params);

    /**
     * 查看话题详情
     * @param namespace
     * @param method
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/{namespace}/{method}")
    Observable<String> queryTopicDetailInfo(@Path("namespace") String namespace,
                                            @Path("method") String method,
                                            @QueryMap Map<String, String> commonParams,
                                            @QueryMap Map<String, String> params);

    /**
     * 查询关联话题
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/recommendConcerned/query")
    Observable<String> queryRecommendConcerned(@QueryMap Map<String, String> commonParams,
                                               @QueryMap Map<String, String> params);

    /**
     * 设置最佳答案
     * @param namespace
     * @param method
     * @param commonParams
     * @param params
     * @return
     */
    @POST("/{namespace}/{method}")
    Observable<HttpResponse> setGoodAnswer(@Path("namespace") String namespace,@Path("method") String method,
                                @QueryMap Map<String, String> commonParams,@QueryMap Map<String, String> params);


    /**
     * 话题回复.
     *
     * @param commonParams
     * @param partList
     */
    @Multipart
    @POST("/topic/reply")
    Observable<String> replyTopicService(@QueryMap Map<String, String> commonParams,
                                           @QueryMap Map<String, String> params,
                                         @Part("topic_id") RequestBody topic_id,@Part MultipartBody.Part partList);

}
