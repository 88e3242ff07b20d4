/*
 * Converts one raw notification, a JSON string plus a type code, into a NoticeItem for the message
 * list, through a lazily created singleton. buildNoticeItem branches on the type: "1" and "5" are
 * reply notices (5 for the live room), "2" vote replies, "4" likes, and any other code is parsed
 * as an integer and handled by a switch over 11 to 23 and 100. The first three branches let
 * NoticeNotify or VoteReplyNotify parse the JSON, then copy their fields into the item, shortening
 * long texts with the ellipsis string. A JSONException, or type 19, yields null instead of an
 * item.
 */
package com.obnolio.dayima.v2.activity.notice;

import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.model.notify.NoticeItem;
import com.obnolio.dayima.v2.model.notify.NoticeNotify;
import com.obnolio.dayima.v2.model.notify.VoteReplyNotify;
import com.obnolio.dayima.v2.model.user.UserDoman;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeItemBuilder {

	private static NoticeItemBuilder instance = null;
	private final int flagOne = 1;
	private final int flagTwo = 2;
	private final int flagFour = 4;

	private NoticeItemBuilder() {

	}

	/**
	 * Created on the first call; the synchronized getter keeps concurrent first calls from making
	 * two instances.
	 */
	public static synchronized NoticeItemBuilder getInstance() {
		if (instance == null) {
			instance = new NoticeItemBuilder();
		}
		return instance;

	}

	/**
	 * 生成消息条目
	 */
	public NoticeItem buildNoticeItem(String data, String type, long datetime,
			int isfirst, String group_id) {
		// Any non-zero isfirst hides the item's icon; the type then selects which fields are
		// filled, and a JSON parse failure in the typed branches returns null rather than a
		// half-filled item.
		NoticeItem item = new NoticeItem();
		if (isfirst != 0) {
			item.setShowIcon(false);
		}
		// 生成不同的数据对象
		if ("1".equalsIgnoreCase(type) || "5".equalsIgnoreCase(type)) {
			// 回复通知（5 为直播间）
			NoticeNotify notice = new NoticeNotify();
			UserDoman user = new UserDoman();
			item.userInfo = user;
			try {
				// Type 5 marks a live-room reply: its texts are shown raw, without markup
				// stripping or the 40- and 50-character limits.
				boolean isliveBool = "5".equalsIgnoreCase(type);
				String userNick = "";
				int replyId;
				String replyUid;
				int topicId;
				int floor;
				String replyNick;
				String title;
				String content;
				JSONObject json = new JSONObject(data);
				// link_url is optional and stored only when present.
				if (json.has("link_url")) {
					item.liveurl = json.getString("link_url");
				}
				notice.parseCententJson(json);
				floor = notice.getFloor();
				replyId = notice.getReplyId();
				replyUid = notice.getReplyUid();
				replyNick = notice.getReplyNick();
				title = MiscUtils.getStringResource(R.string.message_title_9)
						+ replyNick;
				userNick = notice.getReplyNick();
				user.userNick = userNick;
				user.userUid = notice.getUserUid();
				if (json.has("avatar_thumb")) {
					item.userHeadIcon = json.getString("avatar_thumb");
				}

				// 如果总id为空，则给话题，否则给评论
				String annotationText;

				// A non-zero replyId with a replyUid other than "0" means a reply to one of the
				// user's comments; otherwise it is treated as a reply to a topic, e.g. replyId 0
				// always takes the topic branch.
				if (replyId != 0 && !"0".equals(replyUid)) {
					// 评论
					if (isliveBool) {
						annotationText = notice.getReplyContent();
						content = "直播间发言:" + notice.getMyContent();
					} else {
						annotationText = MarkupUtils.stripMarkup(notice
								.getReplyContent());
						content = MiscUtils
								.getStringResource(R.string.message_content_20);
						content += notice.getMyContent();
						if ((content != null) && !"".equals(content)) {
							// The 40-character limit counts the resource prefix too; e.g. a
							// 55-character result keeps its first 40 characters plus the ellipsis
							// string.
							if (content.length() > 40) {
								content = content.substring(0, 40)
										+ MiscUtils
												.getStringResource(R.string.ellipsis);
							}
						}
					}
					item.setShowArrow(false);
					item.setIsGentie(false);
				} else {
					// 话题
					if (isliveBool) {
						annotationText = notice.getReplyContent();
						content = "直播间发言:" + notice.getMyContent();
					} else {
						annotationText = MarkupUtils.stripMarkup(notice
								.getReplyContent());
						content = MiscUtils
								.getStringResource(R.string.message_content_21);
						// The opening 《 is added before the cut and the closing 》 after it, so the
						// closing bracket survives truncation.
						content += "《" + notice.getTopicTitile();
						if ((content != null) && !"".equals(content)) {
							if (content.length() > 40) {
								content = content.substring(0, 40)
										+ MiscUtils
												.getStringResource(R.string.ellipsis);
							}
						}
						content += "》";
					}
				}

				// Only non-live annotations are cut to 50 characters plus the ellipsis.
				if (!isliveBool) {
					if (annotationText != null && !"".equals(annotationText)) {
						if (annotationText.length() > 50) {
							annotationText = annotationText.substring(0, 50)
									+ MiscUtils
											.getStringResource(R.string.ellipsis);
						}
					}
				}

				item.setAuthorNick(notice.getReplyNick());
				topicId = notice.getTopicId();
				item.setReplyId(replyId);
				item.setTopicId(topicId);
				item.setReplyContent(content);
				item.setFloor(floor);
				item.setTitle(title);
				item.setContent(annotationText);
				item.setMessageType(1);
				item.setDatetime(notice.getDateline());
				// A datetime of 0 falls back to the dateline parsed from the JSON, passed as-is;
				// otherwise datetime is read as seconds and multiplied by 1000, e.g. 60 becomes
				// 60000.
				if (datetime == 0) {
					item.setMessageTime(MiscUtils.formatDateWith(
							notice.getDateline(), "yyyy-MM-dd HH:mm:ss"));
				} else {
					item.setMessageTime(MiscUtils.formatDateWith(
							datetime * 1000, "yyyy-MM-dd HH:mm:ss"));
				}
			} catch (JSONException e) {

				return null;
			}
		} else if ("2".equalsIgnoreCase(type)) {
			// 投票回复通知
			VoteReplyNotify Notice = new VoteReplyNotify();
			int replyId;
			int voteId;
			int floor;
			String replyNick;
			String title;
			String replyContent;
			String voteTitle;
			try {
				JSONObject o = new JSONObject(data);
				Notice.parseCententJson(o);
				replyId = Notice.getReplyId();
				voteId = Notice.getVoteId();
				floor = Notice.getFloor();
				voteTitle = Notice.getVoteTitile();
				replyNick = Notice.getNick();
				title = MiscUtils.getStringResource(R.string.message_title_9)
						+ replyNick;
				replyContent = Notice.getReplyContent();
				item.setShowArrow(false);
				item.setIsGentie(false);
				item.setTitle(title);
				item.setContent(replyContent);
				item.setReplyId(replyId);
				// For vote replies, topicId carries the vote id and replyContent the vote title.
				item.setTopicId(voteId);
				item.setFloor(floor);
				item.setReplyContent(voteTitle);
				item.setMessageType(2);
				// Unlike types 1, 4 and 5, this branch has no dateline fallback: datetime is
				// always read as seconds, so 0 formats as time 0.
				item.setMessageTime(MiscUtils.formatDateWith(datetime * 1000,
						"yyyy-MM-dd HH:mm:ss"));
			} catch (JSONException e) {
				return null;
			}
		} else if ("4".equalsIgnoreCase(type)) {
			// 点赞通知
			NoticeNotify notice = new NoticeNotify();
			UserDoman user = new UserDoman();
			item.userInfo = user;
			try {
				String userNick = "";
				int replyId;
				String replyUid;
				int topicId;
				int floor;
				String replyNick;
				String title;
				String content;
				// Like notices parse the same NoticeNotify fields as replies, but read no link_url
				// and use fixed annotation texts for a liked comment or topic.
				JSONObject json = new JSONObject(data);
				notice.parseCententJson(json);
				floor = notice.getFloor();
				replyId = notice.getReplyId();
				replyUid = notice.getReplyUid();
				replyNick = notice.getReplyNick();
				title = MiscUtils.getStringResource(R.string.message_title_9)
						+ replyNick;
				userNick = notice.getReplyNick();
				user.userNick = userNick;
				user.userUid = notice.getUserUid();
				if (json.has("avatar_thumb")) {
					item.userHeadIcon = json.getString("avatar_thumb");
				}

				// 如果总id为空，则给话题，否则给评论
				String annotationText;

				if (replyId != 0 && !"0".equals(replyUid)) {
					// 评论
					annotationText = "赞了你的评论";
					content = MiscUtils
							.getStringResource(R.string.message_content_20);
					content += notice.getMyContent();
					item.setShowArrow(false);
					item.setIsGentie(false);
					if ((content != null) && !"".equals(content)) {
						if (content.length() > 40) {
							content = content.substring(0, 40)
									+ MiscUtils
											.getStringResource(R.string.ellipsis);
						}
					}
				} else {
					// 话题
					annotationText = "赞了你的话题";
					content = MiscUtils
							.getStringResource(R.string.message_content_21);
					content += "《" + notice.getTopicTitile();
					if ((content != null) && !"".equals(content)) {
						if (content.length() > 40) {
							content = content.substring(0, 40)
									+ MiscUtils
											.getStringResource(R.string.ellipsis);
						}
					}
					content += "》";
				}

				// The fixed like texts are far below 50 characters, so this check leaves them
				// unchanged.
				if (annotationText != null && !"".equals(annotationText)) {
					if (annotationText.length() > 50) {
						annotationText = annotationText.substring(0, 50)
								+ MiscUtils
										.getStringResource(R.string.ellipsis);
					}
				}

				item.setAuthorNick(notice.getReplyNick());
				topicId = notice.getTopicId();
				item.setReplyId(replyId);
				item.setTopicId(topicId);
				item.setReplyContent(content);
				item.setFloor(floor);
				item.setTitle(title);
				item.setContent(annotationText);
				item.setMessageType(4);
				item.setDatetime(notice.getDateline());
				if (datetime == 0) {
					item.setMessageTime(MiscUtils.formatDateWith(
							notice.getDateline(), "yyyy-MM-dd HH:mm:ss"));
				} else {
					item.setMessageTime(MiscUtils.formatDateWith(
							datetime * 1000, "yyyy-MM-dd HH:mm:ss"));
				}
			} catch (JSONException e) {

				return null;
			}
		} else {
			// 其他通讯
			item.setShowArrow(false);
			// Other types always take their time from datetime in seconds and keep the arrow
			// hidden unless a case turns it on.
			item.setMessageTime(MiscUtils.formatDateWith(datetime * 1000,
					"yyyy-MM-dd HH:mm:ss"));
			// This parse runs outside the try, so a non-numeric type throws NumberFormatException
			// to the caller instead of returning null.
			int msgType = Integer.parseInt(type);
			String title = "";
			try {
				JSONObject o = new JSONObject(data);
				switch (msgType) {
				case 11:
					item.setMessageType(11);
					title = o.getString("topic_title");
					if ((title != null) && !"".equals(title)) {
						// Topic titles are cut to 15 characters plus the ellipsis; the content is
						// the message_title_8 string followed by the JSON's reasion field.
						if (title.length() > 15) {
							title = title.substring(0, 15)
									+ MiscUtils
											.getStringResource(R.string.ellipsis);
						}
					}
					item.setTitle(title);
					item.setContent(MiscUtils
							.getStringResource(R.string.message_title_8)
							+ o.getString("reasion"));
					break;
				case 12:
					item.setMessageType(12);
					item.setSingleLine(true);
					item.setTitle(o.getString("group_name"));
					break;
				case 13:
					item.setMessageType(13);
					title = o.getString("topic_title"); // 内容为话题标题
					if (title.length() > 15) {
						title = title.substring(0, 15)
								+ MiscUtils.getStringResource(R.string.ellipsis);
					}
					item.setTitle(title);
					item.setContent(MiscUtils
							.getStringResource(R.string.message_title_8)
							+ o.getString("reasion"));
					break;
				case 14:
					item.setMessageType(14);
					item.setSingleLine(true);
					item.setShowArrow(true);
					// Type 14 is the only case that shows the arrow and records transfer and group
					// ids, both read as strings.
					item.setTransferId(o.getString("id"));
					item.setGroupId(o.getString("group_id"));
					item.setTitle(o.getString("group_name"));
					break;
				case 15:
					item.setMessageType(15);
					item.setSingleLine(true);
					item.setTitle(o.getString("nick"));
					break;
				case 16:
					item.setMessageType(16);
					item.setSingleLine(true);
					item.setTitle(o.getString("group_name"));
					break;
				case 17:
					item.setMessageType(17);
					item.setSingleLine(true);
					item.setTitle(o.getString("group_name"));
					item.setContent(o.getString("nick"));
					break;
				case 18:
					item.setMessageType(18);
					item.setSingleLine(true);
					item.setTitle(o.getString("group_name"));
					break;
				// Type 19 is dropped: the caller gets null, the same as for a parse failure.
				case 19:
					// 通知都丢掉
					return null;
				case 20:
					item.setMessageType(20);
					item.setSingleLine(true);
					item.setTitle(o.getString("group_name"));
					break;
				case 21:
					item.setMessageType(21);
					item.setSingleLine(true);
					item.setTitle(o.getString("group_name"));
					break;
				case 22:
					item.setMessageType(22);
					item.setSingleLine(true);
					item.setTitle(o.getString("group_name"));
					break;
				case 23:
					item.setMessageType(23);
					item.setSingleLine(true);
					item.setTitle(o.getString("group_name"));
					break;
				case 100:
					item.setMessageType(100);
					item.setSingleLine(true);
					// Type 100 requires main_content; linkurl, topic_id and btn_title are optional
					// and set only when present.
					item.setTitle(o.getString("main_content"));
					if (o.has("linkurl")) {
						item.setLinkURL(o.getString("linkurl"));
					}
					if (o.has("topic_id")) {
						item.setTopicId(o.getInt("topic_id"));
					}
					if (o.has("btn_title")) {
						item.setItemTitle(o.getString("btn_title"));
					}
					break;
				// Unknown numeric codes still return an item, carrying only the time and the
				// hidden arrow set above, with no message type set.
				default:
					break;
				}
			} catch (JSONException e) {
				// Any missing required key makes getString or getInt throw a JSONException, which
				// drops the whole notice.
				e.printStackTrace();
				return null;
			}

		}
		return item;
	}

}
