/*
 * Holds the string keys under which settings are stored through Settings, plus a few helpers that
 * read or write those entries. The two update methods keep change counters: each checks a tag name
 * against lazily built lists of watched keys and, on a match, bumps a version counter in Settings,
 * the first also storing a timestamp in seconds. isInSleepTime reads the do-not-disturb switch and
 * start and end hours from Settings and compares them with the current hour, writing default hours
 * when none are stored. The tag lists are static fields created on first use and shared by every
 * caller.
 */
package com.obnolio.libcore.config;

import android.widget.RelativeLayout;

import com.obnolio.libcore.database.child.Settings;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 用户设置配置项.<br/>
 * 描述：设置配置类
 * 
 * 
 */

public class SettingsConfig {
	/**
	 * Not final, like a few other keys in this class, so assigning it at runtime changes which
	 * stored entry every later read and write uses.
	 */
	public static String KEY_VERSION = "version";
	/**
	 * 背景通知开关
	 */
	public static String KEY_BACKGROUND_NOTIFY_DISABLE = "background_notify";
	/**
	 * 背景通知声音开关
	 */
	public static String KEY_BACKGROUND_SOUND = "background_sound";
	/**
	 * 背景通知震动开关
	 */
	public static String KEY_BACKGROUND_VIBRATE = "background_vibrate";
	
	//用于缓存邮箱
	public static final String KEY_CACHE_EMAIL="KEY_CACHE_EMAIL";
	//用于缓存 忌口界面 要显示基本内容 食物 
	public static final String KEY_CACHE_TABOO="KEY_CACHE_TABOO";  
	public static final String BINDED_PHONE = "binded_phone";/* 该字段不需要同步到服务器端*/ 
	/**
	 * 是否首次启动
	 */
	public static final String KEY_IS_FIRST_START="key_is_first_start";
	
	/**
	 * 标识用户群是或否提示 屏幕地图浏览提示
	 */
	public static final String KEY_GROUP_WITHOUT_MAP_BROWSE_MODE="key_group_without_map_browse_mode";
	  
    //发帖提示标识
	public static final String KEY_ADDFORUM_NOTICE = "key_addforum_notice";
	/** 是否首次发帖wifi提示*/
    public static final String KEY_ADDFORUM_WIFI="key_addforum_wifi";
  //皮肤样式标识
    public static final String KEY_SKIN_STYLE = "key_skin_style";
    //默认的表情包
    public static final String KEY_FORUM_FIRST_EMOJI_PIC="key_forum_first_emoji-pic";
	//话题回复排序 降序 ,倒序 
	public  static final String KEY_FORUM_REPLY_ORDER = "KEY_FORUM_REPLY_ORDER";
	//话题回复排序 降序 ,倒序  V2版本标识
	public  static final String KEY_FORUM_REPLY_ORDER_V2 = "key_forum_reply_order_v2";
	//话题列表 排序 最新 下 最热 上
	public  static final String KEY_FORUM_TOPIC_ORDER ="KEY_FORUM_TOPIC_ORDER";
	//最后一次请求排序的内容 
	public  static final String KEY_CACHE_FORUM_LAST_NUM = "KEY_CACHE_FORUM_LAST_NUM"; 
	//最后一次排序的内容 如果排序入参是zero 那么最后一次是否排过序的标识
	public  static final String KEY_CACHE_FORUM_LAST_VISIT = "KEY_CACHE_FORUM_LAST_VISIT"; 
    //未读消息通知
    public static final String SYSTEM_MSG = "system_msg";
    public static final String MAIN_PAGE_PERSON_ACTIVE_DATA = "person_active_data";
    public static final String MAIN_PAGE_PERSON_ACTIVE_UPDATE_TIME = "person_active_update_time";
    public static final String MAIN_PAGE_PERSON_ACTIVE_TIME = "person_active_time";
    //上次使用软件的时间
    public static final String LAST_TIME_USE_OF_THE_SOFTWARE = "last_time_use_of_the_software";
    //未读消息声音通知
    public static final String SYSTEM_MSG_VOICE = "system_msg_voice";
    //未读消息震动通知
    public static final String SYSTEM_MSG_SHAKE = "system_msg_shake";
    //消息计数缓存
  	public static final String KEY_NOTIFY_COUNT="cache_notify_count";
  	//是否打开硬盘缓存图片
	public static final String KEY_DISK_CACHE="key_disk_cache";
	//澳贝组菜谱提示时间
	public static final String BabyRecipe_warning_time="babyrecipe_warning_time";
	//育儿百科提示时间
	public static final String Care_warning_json="care_warning_json";
	//育儿百科提示时间
	public static final String Knowledge_recommend_json="knowledge_recommend_json";
	//周期提示时间
	public static final String Period_warning_time="period_warning_time";
	//营养提示时间
	public static final String Nutrition_warning_time="nutrition_warning_time";
	//疫苗提示时间
	public static final String Vaccine_warning_time="vaccine_warning_time";
	//体温交底推荐时间
	public static final String Temperature_warning_time="temperature_warning_time";
	//运动提示时间
	public static final String Sport_warning_time="sport_warning_time";
	//喝水提示时间
	public static final String Water_warning_json="water_warning_json";
	//体重提示时间
	public static final String Weight_warning_time="weight_warning_time";
	//叶酸提示时间
	public static final String Yesuan_warning_time="yesuan_warning_time";
	//是否推荐澳贝组菜谱提示
	public static final String Switch_babyrecipe_warning="switch_babyrecipe_warning";
	//是否推荐育儿百科提示
	public static final String Switch_care_warning="switch_care_warning";
	//是否推荐周期提示
	public static final String Switch_period_warning="switch_period_warning";
	//是否推荐营养提示
	public static final String Switch_nutrition_warning="switch_mutrition_warning";
	public static final String Switch_egg_warning="switch_egg_warning";
	//是否推荐体温交底
	public static final String Switch_temperature_warning="switch_period_warning";
	//喝水提醒
	public static final String Switch_water_warning="switch_water_warning";
	//体重
	public static final String Switch_weight_warning="switch_period_warning";
	//运动
	public static final String Switch_sport_warning="switch_sport_warning";
	//叶酸
	public static final String Switch_yesuan_warning="switch_yesuan_warning";
	public static final String Egg_warning_time="egg_warning_time";
	//购物模块推广信息更新时间
	public static final String SHOPPING_PROMPT_UPDATE_TIME = "shoppingpromptupdatetime";
	//同步移动ID到ubaby时间字段
	public static final String KEY_SYNC_MUFFIN_IDS="cache_sync_muffin_ids"; 
	//私信
	public static final String IM_MESSAGE_NOTICE = "im_notice_msg";
	//荣誉与分享码
	public static final String KEY_SHARE_NUM = "key_share_num";
	//回帖提示
    public static final String KEY_REPLY_TOPIC = "key_reply_topic";
    //经期通知
    public static final String KEY_LAST_CALENDAR_NOTIFY = "notify_period";
    public static final String KEY_LAST_CALENDAR_NOTIFY_NEXT_P_DAY = "notify_period_next_p_day";
	public static final String KEY_REVIEW = "reviewTopic";
	//论坛快速滚动开关
	public static String KEY_FORUM_FAST_SCROLL_DISABLE = "forum_fast_scroll";
	
	public static final String KEY_ADD_TOPIC="key_add_topic";//发帖
	public static final String KEY_ADD_DAIRY = "key_add_dairy";
	public static final String KEY_ASK_DOCTOR = "key_ask_doctor";
	//话题输入内容储存
	public static final String KEY_TOPIC_TITLE="key_topic_title";
	//话题输入内容储存
	public static final String KEY_TOPIC_CONTENT="key_topic_content";
	//发帖获取照片列表
	public static final String KEY_TOPIC_IMAGES="key_topic_images";
	//是否上传高清图开关
	public static final String KEY_UPLOAD_HD_PICTURE_SWITCH="key_upload_hd_picture_switch";
	//记录未回复的内容
	public static final String KEY_TOPIC_LAST_UNREPLY_CONTENT="key_topic_last_unreply_content";
	//更新排行统计时间戳
	public static final String KEY_UPDATE_STATISTICS_STAMP="key_update_statistics_stamp";
	//导购详情
	public static String KEY_SHOPPING_DETAIL="shopping_detail";
	public static String KEY_SHOPPING_TAB = "shopping_tab";
	public static String KEY_PRODUCT_REVIEW = "product_review";
	//育儿助手布局样式
	public static  final String KEY_INFO_MODE = "ubaby_info_mode";
	/**
	 * A different stored key from KEY_INFO_MODE above; only KEY_INFO_MODE is in the list
	 * getMainSyncTags2 watches, so writing this key does not bump the version counter.
	 */
	public static final String KEY_UBABY_INFO_MODE = "key_ubaby_info_mode";
	
	public static final String FACTOR_DETAIL_DATA = "factor_detail_data";
	public static final String KEY_PACKAGE_VERSIONCODE = "PACKAGE_VERSIONCODE";
	public static final String KEY_PROTECT_PASSWORD = "protect_password";
	public static final String KEY_PROTECT_STATUS = "protect_status";
	public static final String KEY_REGIST_AND_BIND_MODULE = "regist_and_bind";
	
	/***
	 * info界面头图缓存数据
	 */
	public static  final String KEY_TAB_HEAD_FIGURE_CACHE_DATA = "key_cache_figure_data";
	

    /**
     * 评分项
     *
     */
    public static final class SCORE {

    	public static final String PEROID = "score_period";
    	public static final String CYCLE = "score_cycle";
    	public static final String KNOWLEDGE = "score_knowledge";
    	public static final String HABIT = "score_habit";
    	public static final String SYM = "score_sym";
    }
    
    /**
     * 【推荐文章获取时间】
     *
     */
    public static final class RecommendedArticles {
    	public static final String UPDATE_TIME = "topic_time";
    	public static final String TOPIC_LIST = "topic_list";
    	public static final String TIMESTAMP = "timestamp";
    }
    
    
    /**
     * 同步用户其他信息表【2条】
     *
     */
    public static final class Sister {
    	public static final String UPDATE_TIME = "sister_time";
    	public static final String SISTER_LIST = "sister_list";
    }

    /**
     * 免扰时间开关
     */
 	public static  String KEY_TIME_SLEPP_AVAILABLE = "time_sleep";
 	/**
 	 * 免扰时间起始小时 
 	 */
 	public static  String KEY_TIME_SLEEP_STARTHOUR = "time_start";
 	
 	/**
 	 * 免扰时间终止小时 
 	 */
 	 public static  String KEY_TIME_SLEEP_ENDHOUR = "end_start";
 	 
 	 /**
 	  * 经期提醒时间， 如8:00
 	  */
 	 public static  String KEY_PERIOD_NOTIFY_TIME = "period_notify_time";
 	 
    public static final String KEY_INFO_LAST_UPDATE_TIME = "last_update_time";

	public static final String KEY_INFO_LAST_PERIOD_CALENDAR = "info_last_period_calendar";

	public static final String KEY_INFO_LAST_COUNT_TIME = "key_info_last_count_time";
	/**
	 * 【上次积分最后一次成果是哪一天】
	 */
	public static final String KEY_INFO_LAST_COUNT_SUCCESS_UID_AND_DAY = "key_info_last_count_success_uid";

	/**
	 * This nested KEY_DISK_CACHE holds a different string from the outer KEY_DISK_CACHE, so the
	 * class prefix decides which entry is used; outside DISK_CACHE an unqualified name means the
	 * outer field.
	 */
	public static final class DISK_CACHE {
		public static final String KEY_DISK_CACHE = "disk_cache_update_time";
	}

	/**
	 * 获取经期提醒时间
	 */
	public static String getPeriodNotifyTime() {
		// The second argument is the fallback handed to Settings.get for when no notify time has
		// been stored; the result is a string, so callers parse hour and minute themselves.
		return Settings.get(KEY_PERIOD_NOTIFY_TIME, "07：30");
	}

	public static final String KEY_INFO_REG_TIME = "key_info_reg_time";

	public static final class SYNC {

		// 同步用户个人信息
		public static final String USERINFO_RUNTIME = "sync_userinfo_runtime";
		// 同步用户疾病信息
		public static final String STATE_RUNTIME = "sync_state_runtime";
		// 同步测试信息
		public static final String TEST_RUNTIME = "sync_test_runtime";
		// 同步答案信息
		public static final String ANSWER_RUNTIME = "sync_answer_runtime";
		// 同步日历信息
		public static final String CALENDAR_RUNTIME = "sync_calendar_runtime";

		public static final String KNOWLEDGE_RUNTIME="sync_knowledge_run_time";//知识百科更新时间
		public static final String TIPS_RUNTIME="sync_tips_run_time";//小提示更新时间
		public static final String UPDATE_FORUM_RUNTIME="sync_forum_run_time";//情感提示更新时间
		public static final String UPDATE_ICON_RUNTIME="sync_icon_run_time";//情感tab的icon缓存
		public static final String UPDATE_ADVERT_RUNTIME="sync_advert_run_time";//广告列表更新时间 

		//检查升级次数记录
		public static final String CHECK_VERSION_RUNTIME="check_version_runtime";
		//私信
		public static final String SYSTEM_MSG_RUNTIME="sync_system_msg_runtime";
		//扩展用户信息
		public static final String SYNC_USER_EXTEND_RUNTIME="sync_user_extend_runtime";
		//同步地址更新时间
		public static final String SYNC_ADDRESS_UPDATETIME="sync_address_updatetime";
		
		//用于记录是否需要同步 自定义Tag 用户标签
		public static final String CATEGORY_STATE = "sync_category_state";
		public static final String PING_STATE="sync_state";
		public static final String TIP_STATE = "sync_tip_state";
		public static final String TIP_CATEGORY_STATE = "sync_tip2_state";
		
	}
	
	public static final String Self_warning_json = "self_warning_json";
	
	/**
	 * Filled by getMainSyncTags and getExtraSyncTags on their first call and null until then, so
	 * read them through the getters rather than directly.
	 */
	static ArrayList<String> extraSyncTags = null;
	static ArrayList<String> mainSyncTags = null; 
		
	/***
	 * 
	 * 存储列表 用于判断
	 * @return
	 */
	public static ArrayList<String> getMainSyncTags(){
		// Lazy build: the first call fills the list and later calls return the same instance, so a
		// caller that adds or removes entries changes what update_KEY_USER_SETTINGS_UPDATE_TIME
		// treats as a watched key.
		if(mainSyncTags == null){
			mainSyncTags = new ArrayList<String>();
			mainSyncTags.add(UserInfoConfig.KEY_INFO_AGE);
			mainSyncTags.add(UserInfoConfig.KEY_INFO_PERIOD);
			mainSyncTags.add(UserInfoConfig.KEY_INFO_LAST_PERIOD);
			mainSyncTags.add(UserInfoConfig.KEY_INFO_CYCLE);
			mainSyncTags.add(UserInfoConfig.KEY_INFO_MENARCHE);
			mainSyncTags.add(UserInfoConfig.KEY_INFO_RECENT_SYMPTOM_USER); 
		}
		
		return mainSyncTags;
	} 

	/***
	 * 
	 * 存储列表 
	 * @return
	 */
	public static ArrayList<String> getExtraSyncTags(){
		// Same lazy pattern. KEY_UBABY_USER_SETTINGS_VERSION holds the same string as
		// KEY_USER_SETTINGS_UPDATE_VERSION, which update_KEY_USER_SETTINGS_UPDATE_TIME rejects
		// before any list is checked, so that entry never causes a bump there.
		if(extraSyncTags == null){
			extraSyncTags = new ArrayList<String>(); 
			extraSyncTags.add(UserInfoConfig.KEY_USER_KEYWORD);
			extraSyncTags.add(KEY_UBABY_USER_SETTINGS_VERSION);
			extraSyncTags.add(UserInfoConfig.KEY_INFO_HEIGHT);
			extraSyncTags.add(UserInfoConfig.KEY_INFO_YUCHAN);
			extraSyncTags.add(UserInfoConfig.KEY_DINAMIC_CYCLE);
		}
		
		return extraSyncTags;
	}
	
	/***
	 * 
	 * 更新用户系信息入口
	 */
	public static void update_KEY_USER_SETTINGS_UPDATE_TIME(final String tagName) {
		//如果是用户时间  记录的是时间  就是暂时不刷新
		if(tagName.equals(SettingsConfig.KEY_USER_SETTINGS_UPDATE_TIME)
				|| tagName.equals(SettingsConfig.KEY_USER_SETTINGS_UPDATE_VERSION)){
			// Tags that are the two bookkeeping entries return here without touching them; tagName
			// must not be null, or equals throws NullPointerException.
			return;
		}
		
		//判断列表里面有没有存在这个值
		if(getExtraSyncTags().contains(tagName) || getMainSyncTags().contains(tagName)){ 
			//刷新系列字段  
			Settings.set(SettingsConfig.KEY_USER_SETTINGS_UPDATE_TIME,
					System.currentTimeMillis()/1000);
			
			// Read, add one, write back: a stored 4 becomes 5, and with nothing stored the default
			// 0 makes the first value 1. The timestamp written just above is whole seconds, so
			// 12345 ms stores 12.
			int  UPDATE_VERSION = Settings.getInt(SettingsConfig.KEY_USER_SETTINGS_UPDATE_VERSION, 0)+1;
			Settings.set(SettingsConfig.KEY_USER_SETTINGS_UPDATE_VERSION,UPDATE_VERSION);
		}
	}

	/**
	 * 【用户同步信息　2条】 用户总同步信息
	 */
	public static final String KEY_USER_SETTINGS_UPDATE_TIME = "user_update_time";
	/**
	 * Same string as KEY_UBABY_USER_SETTINGS_VERSION below, so both update methods increment one
	 * shared stored counter.
	 */
	public static final String KEY_USER_SETTINGS_UPDATE_VERSION = "user_update_version";
	 
	/** 育儿助手配置：此变量记录用户的更新版本号*/
	public static final String KEY_UBABY_USER_SETTINGS_VERSION = "user_update_version";

 
	/***
	 * 
	 * 存储列表 用于判断
	 * @return
	 */
	public static ArrayList<String> getMainSyncTags2(){
		// Built once like getMainSyncTags, but it watches a different set: it adds KEY_INFO_MODE
		// and KEY_INFO_YUCHAN and leaves out menarche and the recent-symptom key.
		if(mainSyncTags2 == null){
			mainSyncTags2 = new ArrayList<String>();
			mainSyncTags2.add(UserInfoConfig.KEY_INFO_AGE);
			mainSyncTags2.add(UserInfoConfig.KEY_INFO_PERIOD);
			mainSyncTags2.add(UserInfoConfig.KEY_INFO_LAST_PERIOD);
			mainSyncTags2.add(UserInfoConfig.KEY_INFO_CYCLE);
			mainSyncTags2.add(SettingsConfig.KEY_INFO_MODE);
			mainSyncTags2.add(UserInfoConfig.KEY_INFO_YUCHAN);
  		}
		
		return mainSyncTags2;
	}
	/**
	 * Declared after its getter, which Java allows; the null initializer runs during class
	 * initialization, before outside code can call the getter.
	 */
	static ArrayList<String> mainSyncTags2 = null; 
	
	/***
	 * 
	 * 存储列表 
	 * @return
	 */
	public static ArrayList<String> getExtraSyncTags2(){
		// Holds the version key itself plus height; because updateUbabyUserVersion returns early
		// for the version key, only height can match through this list.
		if(extraSyncTags2 == null){
			extraSyncTags2 = new ArrayList<String>(); 
			extraSyncTags2.add(KEY_UBABY_USER_SETTINGS_VERSION);
			extraSyncTags2.add(UserInfoConfig.KEY_INFO_HEIGHT);
 		}
		
		return extraSyncTags2;
	}
	static ArrayList<String> extraSyncTags2 = null;
	
	
	/***
	 * 
	 * 更新用户系信息入口
	 */
	public static void updateUbabyUserVersion(final String tagName) {
		//如果是用户版本  就暂时不刷新
		if(tagName.equals(SettingsConfig.KEY_UBABY_USER_SETTINGS_VERSION)){
			// Skipping the version key stops a write of the counter from incrementing it again; a
			// null tagName throws NullPointerException at equals.
			return;
		}
		
		//判断列表里面有没有存在这个值
		if(getExtraSyncTags2().contains(tagName) || getMainSyncTags2().contains(tagName)){ 
			//刷新系列字段  
   			int  UPDATE_VERSION = Settings.getInt(SettingsConfig.KEY_UBABY_USER_SETTINGS_VERSION, 0)+1;
			// Same read-increment-write as in update_KEY_USER_SETTINGS_UPDATE_TIME, on the same
			// stored key, but no timestamp is written; a stored 7 becomes 8.
			Settings.set(SettingsConfig.KEY_UBABY_USER_SETTINGS_VERSION,UPDATE_VERSION);
		}
	} 
	/**
	 * Returns true only when the switch is on and the current hour falls inside the stored
	 * do-not-disturb window; the switch defaults to on when unread.
	 */
	public static boolean isInSleepTime() {
		boolean result = false;
		if (Settings
				.getBoolean(KEY_TIME_SLEPP_AVAILABLE, true)) {
			String hourEnd_ = Settings
					.get(KEY_TIME_SLEEP_ENDHOUR);
			String hourStart_ = Settings
					.get(KEY_TIME_SLEEP_STARTHOUR);
			Calendar cal = Calendar.getInstance();
			// Hour of day in the device's default time zone, 0 to 23.
			@SuppressWarnings("deprecation")
			int hour = cal.getTime().getHours();
			if (hourEnd_ == null || hourStart_ == null || hourEnd_.equals("")
			|| hourStart_.equals("")) {
				// With either hour missing or empty, the defaults 07 and 23 are stored for later
				// calls and applied now: hours 7 to 22 are outside the window, and 23 through 6
				// are inside.
				Settings.set(KEY_TIME_SLEEP_ENDHOUR,
						"07");
				Settings.set(KEY_TIME_SLEEP_STARTHOUR,
						"23");
				if (hour >= 7 && hour < 23) {
					//不在睡眠时间之内 
					result = false;
				} else {
					result = true;
				}
			} else if (Integer.parseInt(hourStart_) < Integer.parseInt(hourEnd_)
					? (hour < Integer.parseInt(hourStart_) || hour >= Integer.parseInt(hourEnd_))
					: (hour >= Integer.parseInt(hourEnd_) && hour < Integer.parseInt(hourStart_))) {
				//不在睡眠时间之内 
				result = false;
			} else {
				// The condition above tests for being outside the window. When start < end, e.g. 1
				// and 6, the window is hours 1 to 5. Otherwise it wraps midnight: start 22 and end
				// 7 gives 22 to 6, and hour 23 fails 23 < 22, so it lands here as true. Equal
				// hours put every hour inside. Stored strings that are not integers make parseInt
				// throw NumberFormatException.
				result = true;
			}
		} else {
			result = false;//睡眠时间service开关是false, 所以都不是睡眠时间
		}
		return result;
	}
	/**
	 * 日历帮助提示是否显示
	 */
	public static final String KEY_HELP_CALENDAR_SHOW = "help_calendar_show";
	public static boolean isSelectImg(RelativeLayout contentBg) {
		return false;
	}
}
