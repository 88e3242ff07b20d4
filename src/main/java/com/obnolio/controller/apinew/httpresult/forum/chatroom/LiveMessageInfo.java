/*
 * Model for one live chat message. messageType takes one of the MESSAGE_MODE constants 1 to 6,
 * which decides which fields are used. For example, picInfo is used for images, voiceUrl and
 * mVoiceDuration for voice, and content for mixed types.
 */
package com.obnolio.controller.apinew.httpresult.forum.chatroom;

import com.obnolio.controller.apinew.httpresult.forum.Piclist;

/**
 * Remark：消息数据模型
 */

public class LiveMessageInfo {


    public String messageId;
    /**
     * 消息内容
     */
    public String messageContent;
    /**
     * 消息发送状态
     */
    public int mState = 0;
    /**
     * 语音消息持续时长
     */
    public long mVoiceDuration = 0;
    /**
     * Marks the voice clip as MP3; false unless set.
     */
    public boolean audioIsMp3 = false;
    /**
     * 消息mode 1：文本，2：图片，3:表情 4:文本&图片(链接可点) 5：语音 6：图文混合
     */
    public int messageType;

    /** 消息内容多类型时使用，用来放内容 **/
    public String content;
    /**
     * Numeric id, separate from the string messageId above.
     */
    public long id;
    public long startTime;
    public String voiceUrl;
    public String realDateline;
    public String dateline;
    /**
     * 图片格式
     */
    public Piclist picInfo;
    /**
     * 1：文本 
     */
    public static final int MESSAGE_MODE_TEXT = 1;
    /**
     * 2：图片
     */
    public static final int MESSAGE_MODE_IMAGE = 2;
    /**
     * 3:表情
     */
    public static final int MESSAGE_MODE_EXPRESSION = 3;

    /**
     * 4:文本&图片(链接可点)
     */
    public static final int MESSAGE_MODE_URL = 4;

    /**
     * 5：语音
     */
    public static final int MESSAGE_MODE_VOICE = 5;

    /**
     * 6 图文混合不带标题
     */
    public static final int MESSAGE_MODE_TEXT_IMAGE = 6;
}
