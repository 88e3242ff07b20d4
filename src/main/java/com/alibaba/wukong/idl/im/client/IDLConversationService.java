package com.alibaba.wukong.idl.im.client;

import com.alibaba.wukong.idl.im.models.CodeModel;
import com.alibaba.wukong.idl.im.models.CommonConversationModel;
import com.alibaba.wukong.idl.im.models.ConversationCardModel;
import com.alibaba.wukong.idl.im.models.ConversationInfoModel;
import com.alibaba.wukong.idl.im.models.ConversationModel;
import com.alibaba.wukong.idl.im.models.CreateConversationModel;
import com.alibaba.wukong.idl.im.models.MemberRoleModel;
import com.alibaba.wukong.idl.im.models.SendMessageModel;
import com.laiwang.idl.AntRpcCache;
import com.laiwang.idl.client.RequestHandler;
import com.laiwang.idl.service.SClient;

import java.util.List;
import java.util.Map;

/**
 * 云端会话操作相关服务
 *
 */
public interface IDLConversationService extends SClient {

    /**
     * 获取用户全量会话信息和会话中的最新消息
     *
     * @param limit
     * @param callback
     */
    @AntRpcCache
    void listNewest(Integer limit, final RequestHandler<List<ConversationModel>> callback);

    /**
     * 获取用户全量会话信息
     *
     * @param cursor
     * @param limit
     * @param callback
     */
    @AntRpcCache
    void listConversations(Long cursor, Integer limit, final RequestHandler<List<ConversationModel>> callback);

    /**
     * 获取用户群组
     *
     * @param lastConversationId
     * @param conunt
     * @param callback
     */
    @AntRpcCache
    void listGroup(Long lastConversationId, Integer conunt, final RequestHandler<List<ConversationModel>> callback);

    /**
     * 获取用户指定tag对应的群组
     *
     * @param tags
     * @param callback
     */
    void listGroupByTags(List<Long> tags, final RequestHandler<List<ConversationModel>> callback);

    /**
     * 根据会话id获取会话信息
     *
     * @param conversationId
     * @param callback
     */
    @AntRpcCache
    void getById(String conversationId, final RequestHandler<ConversationModel> callback);

    /**
     * 根据会话id获取会话信息
     *
     * @param conversationId
     * @param callback
     */
    @AntRpcCache
    void getByIdUnlimited(String conversationId, final RequestHandler<ConversationModel> callback);

    /**
     * 获取群二维码信息
     *
     * @param conversationId
     * @param callback
     */
    void getCode(String conversationId, final RequestHandler<CodeModel> callback);

    /**
     * 点开二维码，校验是否该加入群，返回的是群信息
     *
     * @param code
     * @param callback
     */
    void verifyCode(String code, final RequestHandler<ConversationCardModel> callback);

    /**
     * 根据会话id数组获取会话信息
     *
     * @param ids
     * @param callback
     */
    @AntRpcCache
    void getByIds(List<String> ids, final RequestHandler<List<ConversationModel>> callback);

    /**
     * 根据会话id数组获取公共会话信息
     *
     * @param conversationIds
     * @param callback
     */
    void getCommonByIds(List<String> conversationIds, final RequestHandler<List<CommonConversationModel>> callback);

    /**
     * 将会话标记为隐藏
     *
     * @param conversationId
     * @param callback
     */
    void hide(String conversationId, final RequestHandler<Void> callback);

    /**
     * 批量将会话标记为隐藏
     *
     * @param conversationIds
     * @param callback
     */
    void hides(List<String> conversationIds, final RequestHandler<Void> callback);

    /**
     * 将会话标记为隐藏，并清除云端消息
     *
     * @param conversationId
     * @param callback
     */
    void hideAndClear(String conversationId, final RequestHandler<Void> callback);

    /**
     * 退出群，message为非空，表示将该消息通知给群中所有成员
     *
     * @param conversationId
     * @param maintainMember
     * @param message
     * @param callback
     */
    void quit(String conversationId, Boolean maintainMember, SendMessageModel message, final RequestHandler<Void> callback);

    /**
     * 退出群，message为非空，表示将该消息通知给群中所有成员
     *
     * @param conversationId
     * @param maintainMember
     * @param message
     * @param callback
     */
    void quitSilent(String conversationId, Boolean maintainMember, SendMessageModel message, final RequestHandler<Void> callback);

    /**
     * 退出多个群
     *
     * @param conversationIds
     * @param callback
     */
    void quits(List<String> conversationIds, final RequestHandler<Void> callback);

    /**
     * 根据会话id获取成员列表
     *
     * @param conversationId
     * @param start
     * @param limit
     * @param callback
     */
    @AntRpcCache
    void listMembers(String conversationId, Integer start, Integer limit, final RequestHandler<List<MemberRoleModel>> callback);

    /**
     * 根据会话id获取成员角色信息
     *
     * @param conversationId
     * @param memberIds
     * @param callback
     */
    void listRoles(String conversationId, List<Long> memberIds, final RequestHandler<List<MemberRoleModel>> callback);

    /**
     * 向会话中添加一个或多个成员， message为非空，表示将该消息转发给群中所有其它成员
     *
     * @param conversationId
     * @param memberIds
     * @param message
     * @param callback
     */
    void addMembers(String conversationId, List<Long> memberIds, SendMessageModel message, final RequestHandler<List<Long>> callback);

    /**
     * 移除多个群成员，message为非空，表示将该消息通知给群中所有成员
     *
     * @param conversationId
     * @param memberIds
     * @param maintenance
     * @param message
     * @param callback
     */
    void removeMembers(String conversationId, List<Long> memberIds, Boolean maintenance, SendMessageModel message,
            final RequestHandler<List<Long>> callback);

    /**
     * 设定会话是否置顶
     *
     * @param conversationId
     * @param isTop
     * @param callback
     */
    void setTop(String conversationId, Boolean isTop, final RequestHandler<Long> callback);

    /**
     * 更新会话的标签
     *
     * @param conversationId
     * @param tag
     * @param callback
     */
    void updateTag(String conversationId, Long tag, final RequestHandler<Void> callback);

    /**
     * 更新会话的附加字段
     *
     * @param conversationId
     * @param extensions
     * @param callback
     */
    void updateExtension(String conversationId, Map<String, String> extensions, final RequestHandler<Void> callback);

    /**
     * 更新群成员附加字段
     *
     * @param conversationId
     * @param users
     * @param extensions
     * @param callback
     */
    void updateMemberExtension(String conversationId, List<Long> users, Map<String, String> extensions, final RequestHandler<Void> callback);

    /**
     * 创建一个群，message为非空时，表示将该消息转发给群中所有其它成员
     *
     * @param conversation
     * @param message
     * @param callback
     */
    void create(CreateConversationModel conversation, SendMessageModel message, final RequestHandler<String> callback);

    /**
     * 解散群
     *
     * @param conversationId
     * @param callback
     */
    void disband(String conversationId, final RequestHandler<Void> callback);

    /**
     * 更新群主，message为非空，表示将该消息转发给群中所有其它成员
     *
     * @param conversationId
     * @param ownerId
     * @param message
     * @param callback
     */
    void updateOwner(String conversationId, Long ownerId, SendMessageModel message, final RequestHandler<Void> callback);

    /**
     * 群主权限
     *
     * @param conversationId
     * @param authority
     * @param callback
     */
    void updateAuthority(String conversationId, Integer authority, final RequestHandler<Void> callback);

    /**
     * 更新群标题，message为非空，表示将该消息转发给群中所有其它成员
     *
     * @param conversationId
     * @param title
     * @param message
     * @param callback
     */
    void updateTitle(String conversationId, String title, SendMessageModel message, final RequestHandler<Void> callback);

    /**
     * 屏蔽群消息
     *
     * @param conversationId
     * @param notificationOff
     * @param callback
     */
    void updateNotificationOff(String conversationId, Integer notificationOff, final RequestHandler<Void> callback);

    /**
     * 更新群消息声音
     *
     * @param conversationId
     * @param sound
     * @param callback
     */
    void updateNotificationSound(String conversationId, String sound, final RequestHandler<Void> callback);

    /**
     * 更新群头像
     *
     * @param conversationId
     * @param icon
     * @param message
     * @param callback
     */
    void updateIcon(String conversationId, String icon, SendMessageModel message, final RequestHandler<Void> callback);

    /**
     * 更新群基础信息（头像、标题）
     *
     * @param info
     * @param callback
     */
    void updateInfo(ConversationInfoModel info, final RequestHandler<Void> callback);

    /**
     * 归档会话
     *
     * @param conversationIds
     * @param status
     * @param callback
     */
    void updateStatus(List<String> conversationIds, Integer status, final RequestHandler<Void> callback);
}
