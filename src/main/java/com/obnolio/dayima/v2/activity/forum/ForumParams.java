/*
 * Holds the forum module's shared constants: integer codes for group refresh events and group
 * states, and string keys and action names that other classes use to pass and look up values. The
 * class has no logic. Each value only has to match between the code that writes it and the code
 * that reads it. Changing a string breaks any pairing that still uses the old text.
 */
package com.obnolio.dayima.v2.activity.forum;

/**
 * @Description</br>论坛存储变量的目录
 */
public class ForumParams {
	/**
	 * These five codes run consecutively from 1792 to 1796, which keeps them apart from the small
	 * codes declared below. A new code in this group should take an unused value.
	 */
	public static final int GROUP_REFRESH = 1792;
	public static final int GROUP_REFRESH_JOIN = 1793;
	public static final int GROUP_REFRESH_CREATE = 1794;
	public static final int GROUP_CREATE_INFO = 1795;
	public static final int GROUP_DELETE_ITEM = 1796;
	/**
	 * The values 4 and 5 here repeat GROUP_STATUS_UNPASS and GROUP_STATUS_TRANS. A single switch
	 * or comparison over one int therefore cannot tell a refresh kind from a status; each set must
	 * be checked only in its own context.
	 */
	public static final int GROUP_REFRESH_LIST = 4;		//刷新列表
	public static final int GROUP_REFRESH_INFO = 5;		//刷新信息
	/**
	 * The status codes run from 0 to 5 with no gaps, so a value outside that range matches none of
	 * these constants.
	 */
	public static final int GROUP_STATUS_NORMAL = 0;	//正常
	public static final int GROUP_STATUS_CLOSED = 1;	//已关闭
	public static final int GROUP_STATUS_WAIT = 2;		// 等待审核
	public static final int GROUP_STATUS_UNCON = 3;		//未通过
	public static final int GROUP_STATUS_UNPASS = 4;	//审核不通过
	public static final int GROUP_STATUS_TRANS = 5;		//转让中
	//字段
	public static final String GROUP_NAME = "group_name";
	public static final String GROUP_ID = "group_id";
	public static final String GROUP_RESULT_CATEGORY_ID = "group_result_category_id";
	public static final String IS_FROM_GROUP = "is_from_group";
	public static final String IS_FROM_REPLY = "is_from_reply";
	public static final String IS_FROM_MESSAGE_CENTER = "is_from_message_center";
	public static final String MESSAGE_CENTER_TOFORUM = "message_center_toforum";
	public static final String MESSAGE_SOURCE_NOTIFY = "message_source_notify";
    public static final String REPLY_FLOOR = "reply_floor";
    public static final String REPLY_ID = "reply_id";
    public static final String IS_SECRET_GROUP = "is_secret_group";

    /**
     * The key text "from_where" does not follow the constant's name, so a search for the name's
     * wording will not find this key.
     */
    public static final String GROUP_RESULT_FROM_WHERE = "from_where";
	public static final String TAGS_INIT = "tags_init";
	public static final String ISEDIT_GROUP = "isedit_group";
	public static final String ISFROM_CREATE_GROUT = "isfrom_create_group";
	public static final String CATEGORY_ID = "category_id";
	public static final String CONTENT = "content";
	public static final String IS_GROUP_PASS = "is_group_pass";
	public static final String IS_IN_GROUP = "is_in_group";
	/**
	 * These three action strings share a package-style prefix. The sender and the receiver must
	 * use exactly the same text for an action to match.
	 */
	public static final String ACTION_LOGIC_REGISTER = "com.obnolio.ubaby.logic.register";
	public static final String ACTION_VOTE_VIEW = "com.obnolio.ubaby.logic.vote.view";
	public static final String ACTION_VOTE_REPLY = "com.obnolio.ubaby.logic.vote.reply";
	public static final String TOPIC_ID = "topic_id";
	public static final String TOPIC_EXT = "topic_ext";
	public static final String IS_ORIGINAL_POSTER = "original_poster";
	public static final String FORUM_GROUP_PATH = "forum_group_path";
	public static final String FORUM_GROUP_TAGS = "forum_group_tags";
	public static final String FORUM_GROUP_DESC = "forum_group_desc";
	public static final String FORUM_GROUP_NATURE = "forum_group_nature";
	public static final String FORUM_GROUP_PHONE = "forum_group_phone";
	public static final String FORUM_GROUP_CATEGORY = "forum_group_category";
	public static final String FORUM_GROUP_TITLE = "forum_group_title";
	/**论坛权限*/
	public static final String INTEREST_GROUP_ASSISTANT = "interest_group_assistant";
    public static final String INTEREST_GROUP_TYPE = "interest_group_type";
    public static final String INTEREST_GROUP_GROUPID = "interest_group_groupid";
    public static final String INTEREST_GROUP_GROUPNAME = "interest_group_groupname";
	public static final String INTEREST_GROUP_IDENTITY = "interest_group_identity";
    /**im私聊最近联系人UID*/
    public static String IM_CGAT_RECEIVER_UID = "im_receiver_uid";
    /**
     * FORUM_LIST_HISTORY and FORUM_HISTORY_DATA are distinct strings, so values stored under one
     * cannot be read back under the other.
     */
    public static final String FORUM_LIST_HISTORY = "forum_list_history";
	public static final String FORUM_HISTORY_DATA = "forum_history_data";
	public static final String TOPIC_TITLE = "topic_title";
	public static final String TOPIC_CONTENT = "topic_content";
	public static final String NICK = "nick";
	public static final String NICK_UID = "nick_uid";
	/**
	 * IS_TOP maps to the generic key "status". Any other use of "status" as a key in the same
	 * container would clash with it.
	 */
	public static final String IS_TOP = "status";
	public static final String IS_TOPIC_ORDER = "is_topic_order";
	public static final String DISCOVERY_SEARCH_KEY_WORD = "search_key_word";
	public static final String IS_REPLY_TOPIC = "is_reply_topic";
	public static final String REPLY_WHO = "reply_who";
	public static final String FORUM_IS_FEEDBACK = "forum_is_feedback";
	/*
	 * 标签
	 */
	public static final String REPLY_TAG_ID = "reply_tag_id";
	/**
	 * GUIDE_FORUM_DRAWABLE, further down, holds "guide_from_drawable"; callers must use the
	 * constant, not a spelling based on its name.
	 */
	public static final String ADDFORUM_CATEGORY_ID = "addforum_category_id";
	public static final String FORUM_IS_FROM_NEWLIST = "forum_is_from_newlist";
	public static final String IS_BAN = "is_ban";
	public static final String GUIDE_FORUM_DRAWABLE = "guide_from_drawable";
	public static final String MAINPAGE_SISTER_TOFORUM = "mainpage_sister_toforum";
	public static final String IMAGE_URL_ARRAY = "image_url_array";
	public static final String IMAGE_LIST_INDEX = "image_list_index";
    /**
     * USER_RANK, USER_LEVEL and USER_NICK are not final, as is IM_CGAT_RECEIVER_UID above, so
     * assigning to them at runtime changes the key every later reader sees.
     */
    public static String USER_RANK = "user_rank";
    public static String USER_LEVEL = "user_level";
    public static String USER_NICK = "user_nick";

    public static final String REPORTED_UID="reported_uid";

    /*转让相关常量*/
    public static final String TRANSFER_RECORD_ID="transfer_record_id";
    /**
     * FORUM_REPLY_FLOOR and FORUM_REPLY_ID below differ from REPLY_FLOOR and REPLY_ID above, so
     * the two pairs name separate keys.
     */
    public static final String GROUP_TYPE = "group_type";
    public static final String TRANSFER_ID = "transfer_id";
    public static final String CHECK_ID = "check_id";
    public static final String APPLY_ID = "apply_id";
    public static final String CHECK_STATUS = "check_status";
    public static final String FORUM_REPLY_FLOOR = "forum_reply_floor";
	public static final String FORUM_REPLY_ID = "forum_reply_id";
	/**
	 * The key's text mixes cases as "topic_NICK". String keys compare with case, so "topic_nick"
	 * would not match it.
	 */
	public static final String TOPIC_NICK = "topic_NICK";
}
