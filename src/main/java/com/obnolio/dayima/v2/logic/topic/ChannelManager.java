/*
 * Lazily creates one shared ChannelManager and hands out two fixed lists of ChannelItem objects,
 * seven entries each, with ids 1 to 7 and 8 to 14. Each call builds its list anew, so no list
 * state is shared between callers.
 */
package com.obnolio.dayima.v2.logic.topic;

import com.obnolio.dayima.v2.model.forum.ChannelItem;

import java.util.ArrayList;

public class ChannelManager {
	public static volatile ChannelManager instance = null;
	private static Object lock = new Object();

	/**
	 * Double-checked locking: the unlocked null test skips synchronization once the instance
	 * exists, and the second test inside the lock stops two racing threads from each constructing
	 * one. Volatile makes the published reference visible to every thread.
	 */
	public static ChannelManager getInstance () {
		if (null == instance) {
			synchronized(lock) {
				if (null == instance) {
					instance = new ChannelManager();
				}
			}
		}
		return instance;
	}
	
	public ArrayList<ChannelItem> getUserChannel(){
		// A fresh list per call means a caller can reorder or remove entries without affecting
		// later calls. In this list the third argument repeats the id and the last argument is
		// always 1.
		ArrayList<ChannelItem> mUserChannels = new ArrayList<ChannelItem>();
		mUserChannels.add(new ChannelItem(1, "热门", 1, 1));
		mUserChannels.add(new ChannelItem(2, "我的小组", 2, 1));
		mUserChannels.add(new ChannelItem(3, "关注的人", 3, 1));
		mUserChannels.add(new ChannelItem(4, "同龄圈", 4, 1));
		mUserChannels.add(new ChannelItem(5, "怀孕圈", 5, 1));
		mUserChannels.add(new ChannelItem(6, "备孕圈", 6, 1));
		mUserChannels.add(new ChannelItem(7, "产后圈", 7, 1));
		return mUserChannels;
	}
	
	public ArrayList<ChannelItem> getOtherChannel(){
		ArrayList<ChannelItem> mOtherChannels = new ArrayList<ChannelItem>();
		// Same construction as getUserChannel, but the last argument is 0 for every entry here.
		mOtherChannels.add(new ChannelItem(8, "生活两性", 8, 0));
		mOtherChannels.add(new ChannelItem(9, "娱乐八卦", 9, 0));
		mOtherChannels.add(new ChannelItem(10, "教育", 10, 0));
		mOtherChannels.add(new ChannelItem(11, "时尚", 11, 0));
		mOtherChannels.add(new ChannelItem(12, "轻松一刻", 12, 0));
		mOtherChannels.add(new ChannelItem(13, "影视", 13, 0));
		mOtherChannels.add(new ChannelItem(14, "情感", 14, 0));
		return mOtherChannels;
	}
}
