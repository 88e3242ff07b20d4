/*
 * Turns one raw notification, a JSON string plus a numeric type code, into a NoticeItem for the
 * message list. getInstance lazily creates one shared instance, and TreatmentDataByType picks a
 * branch by type. Types "1"/"5" (replies) and "4" (likes) parse through NoticeNotify, "2" (vote
 * replies) through VoteReplyNotify, and other numeric codes read a few named keys straight from
 * the JSON. Each branch fills the item's title, content, message type and formatted time, and
 * shortens long text with the ellipsis string resource. A JSONException in any branch makes the
 * method return null rather than a half-filled item.
 */
package com.obnolio.dayima.v2.activity.notify;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.notify.NoticeItem;
import com.obnolio.dayima.v2.model.notify.NoticeNotify;
import com.obnolio.dayima.v2.model.notify.VoteReplyNotify;
import com.obnolio.dayima.v2.model.user.UserDoman;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.bbcode.BBCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表数据处理的类
 */
public class ManipulationData {
	
	/**
	 * Lazily created shared instance. The class holds only constant fields, so callers that share
	 * it carry no state from one call to the next.
	 */
	private static ManipulationData manipulationData = null;
	
	//1:回复 2:投票 4：点赞
	private final int TYPE_REPLY = 1;
	private final int TYPE_VOTE = 2;
	private final int TYPE_PRAISE = 4;
	
	
	
	/**
	 * 创建单实例
	 */
	private ManipulationData(){
		
	}
	
	/**
	 * 获取单实例
	 */
	static synchronized public ManipulationData getInstance(){
		// The check and the assignment run inside a synchronized static method, so two threads
		// that arrive together still get one instance.
		if(null == manipulationData){
			manipulationData = new ManipulationData();
		}
		return manipulationData;
	}
	
	/**
	 * 根据消息类型解析通知数据，解析失败时返回 null
	 */
	public NoticeItem TreatmentDataByType(String strJson,String type,long date,int mystatus,String discount_sketch){
		
		// The item is built first and filled per branch. Every failure path replaces it with null,
		// so callers must null-check the result.
		NoticeItem item = new NoticeItem();
		// Any nonzero status hides the icon for every notification type, before the type is looked
		// at.
		if(mystatus != 0){
			item.setShowIcon(false);
		}
		// "5" takes the same parsing path as "1" but comes from a live room. The isFromLive flag
		// below skips BBCode stripping, truncation and the string resource prefixes for it.
		if( "1".equals(type)||"5".equals(type)){//回复通知
			NoticeNotify noticeNotify = new NoticeNotify();
			
			UserDoman userInfo = new UserDoman();
			item.userInfo=userInfo;
			try {
				boolean isFromLive = false;
				if(type.equals("5")){
					isFromLive = true;
				}
				JSONObject notifyJson = new JSONObject(strJson);
				// link_url is optional. When it is absent, liveurl is left untouched rather than
				// set to an empty value.
				if(notifyJson.has("link_url")){//直播间通知  点击后需要跳转
					item.liveurl = notifyJson.getString("link_url");
				}
				// All getters read below depend on this parse; a malformed strJson throws before
				// any of them run.
				noticeNotify.parseCententJson(notifyJson);
				int replyFloor = noticeNotify.getFloor();
				int replyId = noticeNotify.getReplyId();
				String upReplyUid = noticeNotify.getReplyUid();
				
				// The nickname line becomes the item's title and the reply text becomes its
				// content (see setTitle/setContent further down), so "title" in this method names
				// the content, not the title.
				String nickname_temp = Misc.getStrValue(R.string.message_title_9) + noticeNotify.getReplyNick();
				
				userInfo.userNick = noticeNotify.getReplyNick();
				//用户UID
				userInfo.userUid = noticeNotify.getUserUid();
				
				if(notifyJson.has("avatar_thumb")){
					item.userHeadIcon = notifyJson.getString("avatar_thumb");
				}
				
				
				String title = "";
				String replycontent = "";
				// A nonzero replyId together with a reply uid other than "0" is read as a reply to
				// one of the user's comments; anything else is a reply to a topic. A null uid does
				// not equal "0", so it counts as a comment reply when replyId is nonzero.
				if(replyId!=0 && !"0".equals(upReplyUid)){
					if(isFromLive){
						title = noticeNotify.getReplyContent();
						replycontent = "直播间发言:" + noticeNotify.getMyContent();
					}else{
						// BBCode markup is removed before length checks, so the 50-character limit
						// below applies to the visible text.
						title = BBCodeUtil.unbbcode(noticeNotify.getReplyContent());
						replycontent = Misc.getStrValue(R.string.message_content_20) + noticeNotify.getMyContent();
						if(replycontent!=null && !"".equals(replycontent)){
							// Text longer than 40 characters keeps its first 40 plus the ellipsis.
							// A 45-character string becomes 40 characters followed by the ellipsis
							// string, and 40 or fewer stay as they are.
							if(replycontent.length() > 40){
								replycontent = replycontent.substring(0, 40) + Misc.getStrValue(R.string.ellipsis);
							}
						}
					}
					
					
					//评论点赞 点击不跳转
					item.setShowArrow(false);
					item.setIsGentie(false);
					
				}else{
					
					if(isFromLive){
						title = noticeNotify.getReplyContent();
						replycontent = "直播间发言:" + noticeNotify.getMyContent();
					}else{
						title = BBCodeUtil.unbbcode(noticeNotify.getReplyContent());
						// Only the opening 《 is added before truncation. The closing 》 goes on
						// afterwards, so it survives even when the topic title is cut.
						replycontent = Misc.getStrValue(R.string.message_content_21) +"《"+ noticeNotify.getTopicTitile();
						if(replycontent!=null && !"".equals(replycontent)){
							if(replycontent.length() > 40){
								replycontent = replycontent.substring(0, 40) + Misc.getStrValue(R.string.ellipsis);
							}
						}
						// Appended after the 40-character cut, so a truncated title still reads
						// prefix《first part…》.
						replycontent += "》";
					}
					
					
				}
				// Live-room replies keep their full text; other replies are capped at 50
				// characters plus the ellipsis.
				if(!isFromLive){
					if(title!=null && !"".equals(title)){
						if(title.length() > 50){
							title = title.substring(0, 50) + Misc.getStrValue(R.string.ellipsis);
						}
					}
				}
				
				
				item.setAuthorNick(noticeNotify.getReplyNick());
				int topicId = noticeNotify.getTopicId();
				item.setReplyId(replyId);
				item.setTopicId(topicId);
				item.setReplyContent(replycontent);
				item.setFloor(replyFloor);
				item.setTitle(nickname_temp);
				item.setContent(title);
				item.setMessageType(1);//回复消息类型
				item.setDatetime(noticeNotify.getDateline());
				// A zero date falls back to the notice's own dateline, passed unscaled. A nonzero
				// date is multiplied by 1000 first, so it is taken in seconds, while the dateline
				// is handed to dateFormat as is.
				if(date==0){
					item.setMessageTime(Misc.dateFormat(noticeNotify.getDateline(), "yyyy-MM-dd HH:mm:ss"));
				}else{
					item.setMessageTime(Misc.dateFormat(date*1000, "yyyy-MM-dd HH:mm:ss"));
				}
			} catch (JSONException e) {
				// Setters already applied are discarded with the item; the caller sees only null.
				item = null;
			}
			
		}else if("2".equals(type)){//投票回复通知
			
			
			VoteReplyNotify votenoNotify = new VoteReplyNotify();
			try {
				JSONObject notifyJson = new JSONObject(strJson);
				votenoNotify.parseCententJson(notifyJson);
				
				// Vote replies never show the arrow and never set gentie, whatever the parsed
				// content.
				item.setShowArrow(false);
				item.setIsGentie(false);
				
				String nickname_temp = Misc.getStrValue(R.string.message_title_9) + votenoNotify.getNick();
				String content = votenoNotify.getReplyContent();
				
				item.setTitle(nickname_temp);
				item.setContent(content);
				
				item.setReplyId(votenoNotify.getReplyId());
				item.setTopicId(votenoNotify.getVoteId());
				item.setFloor(votenoNotify.getFloor());
				// The vote title fills the reply-content slot and the vote id fills the topic id,
				// so the list's topic fields point at the vote.
				item.setReplyContent(votenoNotify.getVoteTitile());
				item.setMessageType(2);//投票消息
				// Unlike the reply and like branches, this always scales date by 1000 and has no
				// fallback when date is 0.
				item.setMessageTime(Misc.dateFormat(date*1000, "yyyy-MM-dd HH:mm:ss"));
			} catch (JSONException e) {
				item = null;
			}
			
		}else if("4".equals(type)){//点赞通知
			
			// Likes reuse the reply notice model; the same fields carry the liker's nick and the
			// liked comment or topic.
			NoticeNotify noticeNotify = new NoticeNotify();
			UserDoman userInfo = new UserDoman();
			item.userInfo=userInfo;
			try {
				JSONObject notifyJson = new JSONObject(strJson);
				noticeNotify.parseCententJson(notifyJson);
				int replyFloor = noticeNotify.getFloor();
				int replyId = noticeNotify.getReplyId();//点赞消息：此处为被赞评论或话题的ID
				String upReplyUid = noticeNotify.getReplyUid();
				
				//点赞用户的昵称
				String nickName_temp = Misc.getStrValue(R.string.message_title_9) + noticeNotify.getReplyNick();
				String title = "";
				String replycontent = "";
				
				//被点赞的评论（发言）的作者昵称
				userInfo.userNick = noticeNotify.getReplyNick();
				//被点赞的评论（发言）的作者UID
				userInfo.userUid = noticeNotify.getUserUid();
				
				if(notifyJson.has("avatar_thumb")){
					item.userHeadIcon = notifyJson.getString("avatar_thumb");
				}
				
				// Same comment-versus-topic test as for replies: nonzero replyId and a uid other
				// than "0" mean a liked comment, and only that case hides the arrow.
				if(replyId!=0 && !"0".equals(upReplyUid)){
					//点赞：给某条评论点赞
					title = "赞了你的评论";
					replycontent = Misc.getStrValue(R.string.message_content_20) + noticeNotify.getMyContent();//我的评论
					//评论点赞 点击不跳转
					item.setShowArrow(false);
					item.setIsGentie(false);
					
					if(replycontent!=null && !"".equals(replycontent)){
						if(replycontent.length() > 40){
							replycontent = replycontent.substring(0, 40) + Misc.getStrValue(R.string.ellipsis);
						}
					}
					
				}else{
					//点赞：给我的话题点赞
					title = "赞了你的话题";
					// The closing 》 is added after the 40-character cut, exactly as in the reply
					// branch.
					replycontent = Misc.getStrValue(R.string.message_content_21) +"《"+ noticeNotify.getTopicTitile();//我的话题
					
					if(replycontent!=null && !"".equals(replycontent)){
						if(replycontent.length() > 40){
							replycontent = replycontent.substring(0, 40) + Misc.getStrValue(R.string.ellipsis);
						}
					}
					replycontent += "》";
				}
				if(title!=null && !"".equals(title)){
					if(title.length() > 50){
						title = title.substring(0, 50) + Misc.getStrValue(R.string.ellipsis);
					}
				}
				// The content is one of two short fixed phrases, so the 50-character cap above
				// never cuts it in practice. The title line still carries the liker's nick with
				// the title prefix.
				item.setAuthorNick(noticeNotify.getReplyNick());
				int topicId = noticeNotify.getTopicId();
				item.setReplyId(replyId);
				item.setTopicId(topicId);
				item.setReplyContent(replycontent);
				item.setFloor(replyFloor);
				item.setTitle(nickName_temp);
				item.setContent(title);
				item.setMessageType(4);//点赞消息
				item.setDatetime(noticeNotify.getDateline());
				// Same time rule as replies: a zero date uses the unscaled dateline, any other
				// value is multiplied by 1000.
				if(date==0){
					item.setMessageTime(Misc.dateFormat(noticeNotify.getDateline(), "yyyy-MM-dd HH:mm:ss"));
				}else{
					item.setMessageTime(Misc.dateFormat(date*1000, "yyyy-MM-dd HH:mm:ss"));
				}
			} catch (JSONException e) {
				item = null;
			}
		
		}else{
			// Every remaining type starts with no arrow and a time built from date times 1000;
			// only case 14 turns the arrow back on.
			item.setShowArrow(false);
			
			item.setMessageTime(Misc.dateFormat(date*1000, "yyyy-MM-dd HH:mm:ss"));
			// A non-numeric or null type throws NumberFormatException here, and that exception is
			// not caught by this method.
			int id = Integer.parseInt(type);
			switch (id) {
			case 11://话题被删除
				item.setMessageType(11);//消息类型
				try {
					JSONObject notifyJson = new JSONObject(strJson);
					
					// getString throws JSONException when topic_title or reasion is missing, so
					// either absent key yields null.
					String topic_title = notifyJson.getString("topic_title");
					//标题超过15字截断
					if(topic_title!=null && !"".equals(topic_title)){
						// Topic titles here are cut at 15 characters, much tighter than the 40 and
						// 50 used for replies.
						if(topic_title.length() > 15){
							topic_title = topic_title.substring(0, 15) + Misc.getStrValue(R.string.ellipsis);
						}
					}
					
					
					item.setTitle(topic_title);
					String reasion = notifyJson.getString("reasion");
					item.setContent(Misc.getStrValue(R.string.message_title_8)+reasion);
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}	
				
				break;
			case 12://加入组（自己）
				
				item.setMessageType(12);
				// Single-line types show only the title. Cases 12, 14, 15, 16, 18, 20, 21, 22, 23
				// and 100 set this.
				item.setSingleLine(true);
				try {
					JSONObject notifyJson = new JSONObject(strJson);
					String group_name = notifyJson.getString("group_name");
					item.setTitle(group_name);
				} catch (JSONException e) {
					e.printStackTrace();
					item = null;
				}
				
				break;
				
			case 13://话题加精
				item.setMessageType(13);
				try {
					JSONObject notifyJson = new JSONObject(strJson);
					
					String topic_title = notifyJson.getString("topic_title");
					//标题超过15字截断
					if(topic_title!=null && !"".equals(topic_title)){
						if(topic_title.length() > 15){
							topic_title = topic_title.substring(0, 15) + Misc.getStrValue(R.string.ellipsis);
						}
					}
					
					
					item.setTitle(topic_title);
					String reasion = notifyJson.getString("reasion");
					item.setContent(Misc.getStrValue(R.string.message_title_8)+reasion);
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				
				
				break;
				
			case 14://主版主转帖通知
				try {
					JSONObject notifyJson;
					
					notifyJson = new JSONObject(strJson);
					
					item.setMessageType(14);
					
					// id and group_id are read as strings and stored unchanged. All three keys
					// must be present or the whole item becomes null.
					String transferId = notifyJson.getString("id");
					item.setTransferId(transferId);//转帖ID
					String groupId = notifyJson.getString("group_id");
					item.setGroupId(groupId);//新鲜事转帖到哪个小组
					String group_name = notifyJson.getString("group_name");
					item.setTitle(group_name);
					item.setSingleLine(true);
					
					// This is the only numeric case that shows the arrow, overriding the default
					// set before the switch.
					item.setShowArrow(true);
					
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				
				break;
				
			case 15://用户自己禁言后账号解除禁言
				try {
					item.setMessageType(15);
					item.setSingleLine(true);
					JSONObject notifyJson;
					
					notifyJson = new JSONObject(strJson);
					String nick = notifyJson.getString("nick");
					item.setTitle(nick);
					
				} catch (JSONException e) {
					e.printStackTrace();
					item = null;
				}
				
				
				break;
			case 16://删除用户积分消息（管理员操作后提示）
				
				try {
					item.setMessageType(16);
					item.setSingleLine(true);
					JSONObject notifyJson;
					
					notifyJson = new JSONObject(strJson);
					// The title comes from group_name even though the local variable is named
					// nick.
					String nick = notifyJson.getString("group_name");
					item.setTitle(nick);
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				
				
				break;
			case 17://禁言用户(管理员对其他用户操作后提示)
				try {
					item.setMessageType(17);
					item.setSingleLine(true);
					JSONObject notifyJson;
					
					notifyJson = new JSONObject(strJson);
					String group_name = notifyJson.getString("group_name");
					String nick = notifyJson.getString("nick");
					item.setTitle(group_name);
					item.setContent(nick);
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				
				
				break;
			case 18://发表话题后审核通过（未到指定小组的申请显示）
				try {
					item.setMessageType(18);
					item.setSingleLine(true);
					JSONObject notifyJson;
					
					notifyJson = new JSONObject(strJson);
					String topictitle = notifyJson.getString("group_name");
					item.setTitle(topictitle);
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				
				break;
			case 19://评论通知
				
				// Type 19 is always dropped without parsing strJson, so such notices never reach
				// the list.
				item = null;
				break;
			case 20://退出小组
				try {
					item.setMessageType(20);
					item.setSingleLine(true);
					JSONObject notifyJson;
					
					notifyJson = new JSONObject(strJson);
					String topictitle = notifyJson.getString("group_name");
					item.setTitle(topictitle);
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				
				break;
			case 21://加入小组
				try {
					item.setMessageType(21);
					item.setSingleLine(true);
					JSONObject notifyJson;
					
					notifyJson = new JSONObject(strJson);
					String topictitle = notifyJson.getString("group_name");
					item.setTitle(topictitle);
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				
				break;
			case 22://加入小组申请被拒绝（从审加入小组的表中获取）
				try {
					item.setMessageType(22);
					item.setSingleLine(true);
					JSONObject notifyJson;
					
					notifyJson = new JSONObject(strJson);
					String topictitle = notifyJson.getString("group_name");
					item.setTitle(topictitle);
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				
				break;
			case 23:
				try {
					item.setMessageType(23);
					item.setSingleLine(true);
					JSONObject notifyJson;
					
					notifyJson = new JSONObject(strJson);
					String topictitle = notifyJson.getString("group_name");
					item.setTitle(topictitle);
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				
				break;
			case 100:
				try {
					item.setMessageType(100);
					item.setSingleLine(true);
					JSONObject notifyJson;
					
					notifyJson = new JSONObject(strJson);
					// main_content is required; linkurl, topic_id and btn_title are optional and
					// checked with has() first.
					String topictitle = notifyJson.getString("main_content");
					item.setTitle(topictitle);
					
					if(notifyJson.has("linkurl")){
						String linkurl = notifyJson.getString("linkurl");
						item.setLinkURL(linkurl);
					}
					if(notifyJson.has("topic_id")){
						// getInt throws JSONException when topic_id cannot be read as a number,
						// which nulls the whole item.
						int topic_id = notifyJson.getInt("topic_id");
						item.setTopicId(topic_id);
					}
					if(notifyJson.has("btn_title")){
						item.setItemTitle(notifyJson.getString("btn_title"));
					}
					
					
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				
				break;
				
			default:
				//未知类型的数据也须为合法的 JSON
				try {
					// Unknown codes are parsed only to validate the JSON. A valid payload returns
					// an item with just the time, the no-arrow flag and possibly the hidden icon.
					new JSONObject(strJson);
				} catch (JSONException e) {
					item = null;
					e.printStackTrace();
				}
				break;
			}
		
		}
		return item;
	}
}
