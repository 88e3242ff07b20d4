package com.obnolio.controller.apinew.netservices.forum;

import com.obnolio.controller.apinew.httpresult.HttpResultJsonArr;
import com.obnolio.controller.apinew.httpresult.forum.chatroom.BroadcastInfo;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * In every multipart call here, each text field is sent as a named form part, and commonParams
 * stays in the query string. Retrofit skips a null part. A text message can therefore pass null
 * for file and voicePart, and the body still holds sign and the other fields. The documented
 * messageType codes differ between endpoints: sendMessageToNet gives 1 for text, 2 for picture and
 * 3 for voice, while sendToMessage gives 0 for text. Values cannot be shared between the two calls
 * unchanged. The GET calls send both maps as query parameters. BroadcastInfo and HttpResultJsonArr
 * must be producible by a converter registered on the Retrofit instance, or the call fails at
 * creation. sendIMPicMessage carries exactly one file part, and its other fields are named parts
 * as well.
 */
public interface IChatRoomService {

    /**
     * 广播发消息
     * @param commonParams
     * @param broadcastId  话题ID
     * @param sign         hash加密串
     * @param messageType  消息类型 1=>文字 2=>图片 3=>语音-->类型说明
     * @param messageContent ‘评论内容’
     * @param repliedMessageId ‘带更新的评论ID 默认0’ 回复的评论消息ID  0--代表未回复任何消息
     * @param duration ‘语音消息时长’。 格式精确到秒，例如“2”
     * @param file  文件
     * @param voicePart  pcm文件
     * @return
     */
    @Multipart
    @POST("/broadcast/msg/send")
    Observable<String> sendMessageToNet(@QueryMap Map<String, String> commonParams,
                                        @Part("sign") RequestBody sign,
                                        @Part("broadcastId") RequestBody broadcastId,
                                        @Part("messageType") RequestBody messageType,
                                        @Part("messageContent") RequestBody messageContent,
                                        @Part("repliedMessageId") RequestBody repliedMessageId,
                                        @Part("duration") RequestBody duration,
                                        @Part MultipartBody.Part file,
                                        @Part MultipartBody.Part voicePart);

    /**
     * 撤回消息
     * @param commonParams
     * @param broadcastId ‘广播ID’
     * @param messageId ‘消息ID’
     * @return
     */
    @Multipart
    @POST("/broadcast/msg/withdraw")
    Observable<String> withdrawLiveMessage(@QueryMap Map<String, String> commonParams,
                             @Part("broadcastId") RequestBody broadcastId,
                             @Part("messageId") RequestBody messageId);

    /**
     * 举报
     * @param commonParams
     * @param broadcastId　广播ID
     * @param messageId　如果是举报消息才必填’消息ID’
     * @param bereportedUid　被举报用户ID
     * @return
     */
    @Multipart
    @POST("/broadcast/report")
    Observable<String> reportLiveMessage(@QueryMap Map<String, String> commonParams,
                           @Part("broadcastId") RequestBody broadcastId,
                           @Part("messageId") RequestBody messageId,
                           @Part("bereportedUid") RequestBody bereportedUid);
    /**
     * @desc 直播间获取直播信息接口
     */
    @GET("/broadcast/info/get")
    Observable<BroadcastInfo> getBroadcastInfo(@QueryMap Map<String, String> commonParams,
                                               @QueryMap Map<String, String> params);

    /**
     * @desc 获取直播间消息
     */
    @GET("/broadcast/msg/list")
    Observable<HttpResultJsonArr> getBroadcastMsgList(@QueryMap Map<String, String> commonParams,
                                                      @QueryMap Map<String, String> params);

    /**
     * @desc　请求接口，专家发言
     */
    @GET("/broadcast/msg/specialist/list")
    Observable<HttpResultJsonArr> getBroadcastExpertMsgList(@QueryMap Map<String, String> commonParams,
                                                            @QueryMap Map<String, String> params);

    /**
     * 记录直播间用户离开
     */
    @Multipart
    @POST("/broadcast/msg/withdraw")
    Observable<String> quitLive(@QueryMap Map<String, String> commonParams,
                                @Part("broadcastId") RequestBody broadcastId);

    /**
     * 发送图片消息
     * @param commonParams
     * @param targetOpenid
     * @param tag
     * @param cv
     * @param platform
     * @param msgType
     * @param extension
     * @param partList
     * @return
     */
    @Multipart
    @POST("/im/sendmsg")
    Observable<String> sendIMPicMessage(@QueryMap Map<String, String> commonParams,
                                       @Part("target_openid") RequestBody targetOpenid,
                                       @Part("tag") RequestBody tag,
                                       @Part("cv") RequestBody cv,
                                       @Part("platform") RequestBody platform,
                                       @Part("msgType") RequestBody msgType,
                                       @Part("extension") RequestBody extension,
                                       @Part MultipartBody.Part partList);

    /**
     * 专家问答发送消息
     * @param commonParams
     * @param params
     * @param conversationId 话题ID
     * @param messageType   消息类型 0-文本 2-图片 3-语音
     * @param duration  音频播放时间
     * @param part  文件上传
     * @param voicePart pcm文件上传
     * @return
     */
    @Multipart
    @POST("/askDoctor/followAsk")
    Observable<String> sendToMessage(@QueryMap Map<String, String> commonParams,
                                     @QueryMap Map<String, String> params,
                                     @Part("conversationId") RequestBody conversationId,
                                     @Part("messageType") RequestBody messageType,
                                     @Part("duration") RequestBody duration,
                                     @Part MultipartBody.Part part,
                                     @Part MultipartBody.Part voicePart);

}
