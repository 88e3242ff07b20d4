/*
 * Supplies one shared ChannelManager, created lazily with double-checked locking, and builds two
 * fixed lists of forum channel items. Every call builds a new list, so a caller can change what it
 * gets back without affecting later calls.
 */
package com.obnolio.dayima.v2.e.channel;

import com.obnolio.dayima.v2.model.forum.ChannelItem;

import java.util.ArrayList;

public class ChannelManager {
    /**
     * The field must be volatile for double-checked locking: without it, another thread could see
     * a non-null reference to an object that is not fully constructed.
     */
    public static volatile ChannelManager instance = null;
    private static Object lock = new Object();


    /**
     * 单例模式生产实例
     */
    public static ChannelManager getInstance() {
        // The first unlocked check keeps the common path free of locking. The second check, inside
        // the lock, stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取默认的频道
     */
    public ArrayList<ChannelItem> getDefaultChannels() {
        // Seven default channels with ids 1–7. Each passes its id again as the third argument and
        // 1 as the last argument.
        ArrayList<ChannelItem> channelItems = new ArrayList<>();
        channelItems.add(new ChannelItem(1, "", 1, 1));
        channelItems.add(new ChannelItem(2, "", 2, 1));
        channelItems.add(new ChannelItem(3, "", 3, 1));
        channelItems.add(new ChannelItem(4, "", 4, 1));
        channelItems.add(new ChannelItem(5, "", 5, 1));
        channelItems.add(new ChannelItem(6, "", 6, 1));
        channelItems.add(new ChannelItem(7, "", 7, 1));
        return channelItems;
    }

    /**
     * 获取更多中的频道
     */
    public ArrayList<ChannelItem> getMoreChannels() {
        // Seven extra channels with ids 8–14. These use 0 as the last argument, where the default
        // channels use 1.
        ArrayList<ChannelItem> channelItems = new ArrayList<>();

        channelItems.add(new ChannelItem(8, "", 8, 0));
        channelItems.add(new ChannelItem(9, "", 9, 0));
        channelItems.add(new ChannelItem(10, "", 10, 0));
        channelItems.add(new ChannelItem(11, "", 11, 0));
        channelItems.add(new ChannelItem(12, "", 12, 0));
        channelItems.add(new ChannelItem(13, "", 13, 0));
        channelItems.add(new ChannelItem(14, "", 14, 0));
        return channelItems;
    }
}
