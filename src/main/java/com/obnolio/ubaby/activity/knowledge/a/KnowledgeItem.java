/*
 * Carries one knowledge video or audio entry as public fields that callers fill and read directly,
 * keeping counts such as likes, favs and plays as text rather than numbers.
 */
package com.obnolio.ubaby.activity.knowledge.a;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

import java.util.ArrayList;

/**
 * @see 类描述: 知识视频bean
 */
public class KnowledgeItem implements ViewStateProvider {
    public String id;
    public String title;
    public String imagePath; // 封面url地址
    public String filePath; // 视频地址
    public String linkUrl; // 跳到外部链接地址
    public String likes; // 点赞数
    public String favs; // 收藏数
    public String plays; // 播放数
    public String playCount;
    public String sourceName; // 来源名称
    public String sourceLabel; // "来源：" + sourceName
    public int sourceType;
    /**
     * 0 视频, 其他为音频
     */
    public int fileType;
    public String duration; // 时长
    public ArrayList<KnowledgeTag> tags;
    public boolean isLike;
    public boolean isFav;
    /**
     * 24 视频列表项, 42 详情头部
     */
    public int itemType = 24;
    public int progress; // 100: 列表最后一项

    @Override
    public int getStateType() {
        // Read each time it is asked for, so reassigning itemType on an instance moves it to
        // another view type; it stays 24 unless changed.
        return itemType;
    }

    @Override
    public Class<? extends ItemProvider> getViewProviderClass() {
        return null;
    }
}
