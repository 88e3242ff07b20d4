/*
 * Result fields for one broadcast, set directly: its id, name and online user count, begin and end
 * times as strings and as longs, and a stage. It also carries share and link data, video and
 * picture fields, and a type number.
 */
package com.obnolio.controller.apinew.httpresult.forum.chatroom;

import com.obnolio.controller.apinew.httpresult.BaseResult;

public class BroadcastInfo extends BaseResult{
	
	public String id;
	public String onlineUserCount;//在线用户数
	public String broadcastName;
	public String beginTime;
	public String endTime;
	public int stage;
	public String dateline;
	public String sign;
	public String shareUrl;
	public String sharePic;
	public long beginTimeMills;
	public long endTimeMills;
	public String clickUrl;
	public String mBackUrl;
	
	public String mVideoUrl;
	public String mVideoPic;
	public String pic;//头像
	public int mBroadcastType;

}
