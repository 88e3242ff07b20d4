/*
 * Declares the Retrofit calls for a broadcast chat room and an ask-doctor follow-up: fetching room
 * info, listing messages, and sending, withdrawing and reporting messages, plus sending an instant
 * message. Every call sends dynamicParams as query parameters. getBroadcastInfo, followAsk and the
 * two list calls add a second query map, while sendBroadcastMessage carries its sign value as a
 * multipart field instead. The multipart calls mix named text parts with raw file parts.
 */
package com.obnolio.controller.apinew.endpoints.forum;

import rx.Observable;

import com.obnolio.controller.apinew.httpresult.ArrayResult;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface BroadcastApi {
    @GET("/broadcast/info/get")
    Observable<BroadcastInfo> getBroadcastInfo(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> signParams);

    /**
     * Retrofit leaves a null imagePart or audioPart out of the body, so a caller can pass only the
     * attachment the message type needs.
     */
    @POST("/askDoctor/followAsk")
    @Multipart
    Observable<String> followAsk(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> signMap,
                                  @Part("conversationId") RequestBody conversationId,
                                  @Part("messageType") RequestBody messageType,
                                  @Part("duration") RequestBody audioDuration,
                                  @Part MultipartBody.Part imagePart,
                                  @Part MultipartBody.Part audioPart);

    /**
     * Shares its path with withdrawBroadcastMessage, but this form sends only broadcastId and no
     * messageId.
     */
    @POST("/broadcast/msg/withdraw")
    @Multipart
    Observable<String> withdrawBroadcast(@QueryMap Map<String, String> dynamicParams,
                                          @Part("broadcastId") RequestBody broadcastId);

    @POST("/broadcast/msg/withdraw")
    @Multipart
    Observable<String> withdrawBroadcastMessage(@QueryMap Map<String, String> dynamicParams,
                                                 @Part("broadcastId") RequestBody broadcastId,
                                                 @Part("messageId") RequestBody messageId);

    /**
     * The openId argument is sent under the field name bereportedUid.
     */
    @POST("/broadcast/report")
    @Multipart
    Observable<String> reportBroadcastMessage(@QueryMap Map<String, String> dynamicParams,
                                                  @Part("broadcastId") RequestBody broadcastId,
                                                  @Part("messageId") RequestBody messageId,
                                                  @Part("bereportedUid") RequestBody openId);

    /**
     * Only dynamicParams goes in the query; every other value, including addition, travels as a
     * multipart part.
     */
    @POST("/im/sendmsg")
    @Multipart
    Observable<String> sendImMessage(
            @QueryMap Map<String, String> dynamicParams, @Part("target_openid") RequestBody targetOpenid,
            @Part("tag") RequestBody tag, @Part("cv") RequestBody cv,
            @Part("platform") RequestBody platform, @Part("msgType") RequestBody msgType,
            @Part("extension") RequestBody extension,
            @Part MultipartBody.Part addition
    );

    /**
     * Unlike the list calls, the sign value here is a multipart field rather than a query map, and
     * a null image or audio part is omitted.
     */
    @POST("/broadcast/msg/send")
    @Multipart
    Observable<String> sendBroadcastMessage(
            @QueryMap Map<String, String> dynamicParams, @Part("sign") RequestBody sign,
            @Part("broadcastId") RequestBody broadcastId,
            @Part("messageType") RequestBody messageType, @Part("messageContent") RequestBody content,
            @Part("repliedMessageId") RequestBody repliedMessageId, @Part("duration") RequestBody duration,
            @Part MultipartBody.Part imagePart, @Part MultipartBody.Part audioPart);

    /**
     * Message lists come back as an ArrayResult rather than a raw string.
     */
    @GET("/broadcast/msg/list")
    Observable<ArrayResult> listBroadcastMessages(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> signMap);

    @GET("/broadcast/msg/specialist/list")
    Observable<ArrayResult> listSpecialistMessages(@QueryMap Map<String, String> dynamicParams, @QueryMap Map<String, String> signMap);
}
