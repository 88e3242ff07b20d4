package com.obnolio.dayima.v2.model.forum;

/**
 * 小组帖子列表的底部提示。InterestTopicList 只创建它，没有用到它的其他成员
 */
public class FooterHelper {
}
