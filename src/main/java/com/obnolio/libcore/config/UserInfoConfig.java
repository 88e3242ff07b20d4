/*
 * Defines the keys for user profile, points, extended baby info and other-account caches in the
 * Settings store, plus getters that read cycle, period, last period, recent-symptom data and age
 * from it. The cycle and period getters replace stored values below 1 with 28 and 5, and the
 * last-period getter maps them to 0. getInfoAge treats its stored value as seconds and turns it
 * into a difference in calendar years.
 */
package com.obnolio.libcore.config;

import android.text.format.Time;

import com.obnolio.libcore.database.child.Settings;

/**
 * 用户信息项.<br/>
 * 描述：用户信息配置
 * 
 */

public class UserInfoConfig {
	/**
	 * 【昵称】 
	 */
	public static final String KEY_USER_NICK= "user_nick";
	/**
	 * 【密码】
	 */
	public static final String KEY_USER_PWSD= "user_password"; 	
	/**
	 * 初始密码标签
	 */
	public static final String KEY_USER_INIT_PASSWORD= "init_password"; 
	public static final String KEY_USER_PASSWORD_INIT = "user_password_init";
	/**
	 * 用户关键字
	 */
	public static final String KEY_USER_KEYWORD = "keywords";
	/**
	 * 【用户登陆返回TOKEN】用户的身份证 
	 */
	public static final String KEY_USER_ACCESS_TOKEN = "user_access_token";
	/**
	 * 【怀孕终止提醒】 
	 */
	public static final String KEY_PREGNANT_END_REMIND = "pregnant_end_remind";
	
	/**
	 * 【】------分割线 以下是属于用户积分相关参数
	 */
	
	/**
	 * 用户ID
	 */
	public static final String KEY_USER_ID = "user_id";
	/**
	 * 用户积分值排名
	 */
	public static final String KEY_USER_RANK = "user_rank";
	/**
	 * 用户积分排名名称
	 */
	public static final String KEY_USER_LEVEL = "user_level";
	/**
	 * 用户积分排名
	 */
	public static final String KEY_USER_POINT = "user_point";
	/**
	 * 用户备孕怀孕积分排名 
	 */
	public static final String KEY_USER_PREGNANT_POINT = "user_pregnant_point";
	/**
	 * 用户组ID
	 */
	public static final String KEY_USER_GROUP_ID = "user_group_id";
	
	/**
	 * 【】------分割线 以下是属于扩展用户信息相关的参数
	 */	
	//user_baby_height		胎儿身高
	//user_baby_weight		胎儿体重
	//user_baby_birthday	出生日期
	//user_deliever_date	预产期
	//user_cesarean			剖宫产
	//user_abortion			流产
	//user_fertilization_mode	受孕方式
	//user_pre_height			孕前身高
	//user_pre_weight			孕前体重
	//user_breast_milk			母乳喂养
	//user_babysex				宝宝性别
	//user_babyid				宝宝id
	//user_babyterm				怀孕状态
	//user_babyname				宝宝昵称
	//user_comp					宝宝状态用于区分属于何种状态的宝宝 1为出生 2为备孕 3为怀孕
	public static final class USER_EXTEND_INFO{
		/**
		 * 生日时候的身高
		 */
		public static  final String KEY_USER_BABYHEIGHT	= "user_baby_height";
		/**
		 * 生日时候的体重
		 */
		public static  final String KEY_USER_BABYWEIGHT	= "user_baby_weight";
		/**
		 * 宝宝生日
		 */
		public static  final String KEY_USER_BABYBIRTHDAY = "user_baby_birthday";
		/**
		 * 预计生产日期
		 */
		public static  final String KEY_USER_DELIVERDATE = "user_deliever_date";
		/**
		 * 是否属于剖腹产
		 */
		public static  final String KEY_USER_CESAREAN= "user_cesarean";	
		/**
		 * 是否流产过
		 */
		public static  final String KEY_USER_ABORTION = "user_abortion";
		/**
		 * 受孕方式
		 */
		public static  final String KEY_USER_FERTILIZATION_MODE	= "user_fertilization_mode";
		/**
		 * 孕前身高
		 */
		public static  final String KEY_USER_HEIGHT= "user_pre_height";
		/**
		 * 孕前体重
		 */
		public static  final String KEY_USER_WEIGHT= "user_pre_weight";
		/**
		 * 是否母乳喂养
		 */
		public static final String KEY_USER_BREASTMILK ="user_breast_milk"; 
		/**
		 * 宝宝性别
		 */
		public static final String	KEY_USER_BABYSEX = "user_babysex";
		/***
		 * 宝宝id
		 */
		public static final String	KEY_USER_BABYID	= "user_babyid";
		/**
		 * 怀孕状态
		 */
		public static final String KEY_USER_BABYTERM = "user_babyterm";

		/**宝宝昵称*/
		public static final String KEY_USER_BABYNAME = "user_babyname";
		/**用户状态分类 0 为 妈妈 1为出生 2为备孕 3为怀孕 */
		public static final String KEY_USER_COMP ="user_comp";
	}
	 
	/**
	 * 【广告页面--专用缓存】基本信息   name  头像
	 */
	public static final String TOP_10 = "top_10";
	 
	/**
	 * 【经期时长】默认五天
	 */
	public static final String KEY_INFO_PERIOD = "info_period";
	/**
	 * 【周期长度】默认28天
	 */
	public static final String KEY_INFO_CYCLE = "info_cycle";
	/**
	 * 【怀孕预产期】
	 */
	public static final String KEY_INFO_YUCHAN = "info_yuchan"; 
	/**
	 * 【月经初潮】
	 */
	public static final String KEY_INFO_MENARCHE = "info_menarche";  
	/**
	 * 【备孕/怀孕/宝宝信息】 
	 */
	public static final String KEY_INFO_RECENT_SYMPTOM_USER = "info_recent_symptom_user";
	/**
	 * 【上次经期】 
	 */
	public static final String KEY_INFO_LAST_PERIOD = "info_last_period";
	/**
	 * 【用户身高】
	 */
	public static final String KEY_INFO_HEIGHT = "info_height";
	
	/**
	 * 【用户年龄】
	 */
	public static final String KEY_INFO_AGE = "info_age";
	
	/**
	 * 动态周期
	 */
	public static String KEY_DINAMIC_CYCLE = "cache_dinamic_cycle";
	/**
	 * 动态周期缓存
	 */
	public final static String CACHE_DYNAMIC_CYCLE = "cache_dynamic_cycle";
	
	/**
	 * 【】------分割线 以下是其他账号信息缓存
	 */
	public static final class OTHER_ACCOUNT_CACHE {
		/**缓存的昵称*/
		public static final String KEY_USER_NICK = "other_account_nick";
		/**缓存的邮箱*/
		public static final String KEY_USER_EMAIL = "other_account_email";
		/**缓存的手机号*/
		public static final String KEY_USER_MOBILE = "other_account_mobile";
		/**缓存的绑定邮箱*/
		public static final String KEY_USER_EMAIL_BINDING = "other_account_email_binding";
		/**缓存的绑定手机号*/
		public static final String KEY_USER_MOBILE_BINDING = "other_account_mobile_binding";
		/**缓存的其他文字*/
		public static final String KEY_USER_STAY = "other_account_stay";
		/**缓存的头像地址*/
		public static final String KEY_USER_HEAD_ICON_URL = "other_account_head_icon";
		/**缓存的原图头像地址*/
		public final static String KEY_USER_HEAD_ICON_URL_ORI = "other_account_head_icon_ori";
		/**缓存的积分等级*/
		public static final String KEY_USER_RANK = "other_account_rank";
		/**缓存的跳转链接*/
		public static final String KEY_USER_LINK = "other_account_link";
		/**缓存更新的版本时间*/
		public static final String KEY_USER_UPDATE_TIME = "other_account_update_time";
		/**其他登录账号红点*/
		public static final String KEY_USER_RED_SPOT_OTHER_OTHER = "other_account_panel_red_spot";
		/**
		 * 统计信息区 开始和结束文字
		 */
		public static final String KEY_USER_MESSAGE_START = "other_account_message_start";
		public static final String KEY_USER_MESSAGE_END = "other_account_message_end";
		 
		/**帐号管理邮箱待递增数*/
		public static final String KEY_USER_RED_SPOT_ACCOUNT_MANAGE_EMAIL = "other_account_manage_red_spot_email";
		/**帐号管理手机待递增数*/
		public static final String KEY_USER_RED_SPOT_ACCOUNT_MANAGE_MOBILE = "other_account_manage_red_spot_mobile";
		/**更多标签待递增数*/
		public static final String KEY_USER_RED_SPOT_OTHER_TAB = "other_account_other_tab_red_spot";
 
		
		
	} 
	
	/**
	 * 获取用户周期长度
	 *
	 */
	public static int getInfoCycle(){
		// Values below 1 give 28: a stored 0 or a negative returns 28, and a stored 30 returns 30.
		int info_cycle = Settings.getInt(UserInfoConfig.KEY_INFO_CYCLE);
		
		return (info_cycle < 1) ? 28 : info_cycle;
	}
	
	/**
	 * 获取用户时间长度信息
	 *
	 */
	public static int getInfoPeriod(){
		// Same rule with default 5: a stored 0 or a negative returns 5, and a stored 6 returns 6.
		int info_period = Settings.getInt(UserInfoConfig.KEY_INFO_PERIOD);
		
		return (info_period < 1) ? 5 : info_period;
	}
	
	/**
	 * 获取上次有效时间区间
	 */
	public static long getInfoPeriodLast(){

		// Values below 1 are normalized to 0, so callers can test for 0 to detect no usable last
		// period; a stored 0 and a stored -5 both return 0.
		long info_last_preiod =	 Settings.getLong(KEY_INFO_LAST_PERIOD);
		
		return (info_last_preiod < 1) ?  0 : info_last_preiod ;
	}

	/**
	 * Returns the stored string as is; unlike the numeric getters above, it supplies no default of
	 * its own.
	 */
	public static String getInforecentSymptomUser() {
		return Settings.get(UserInfoConfig.KEY_INFO_RECENT_SYMPTOM_USER);
	}

	/**
	 * Treats the stored value as seconds since the epoch and returns the whole calendar years
	 * between it and now, or 0 when nothing was stored.
	 */
	public static int getInfoAge() {
		// -123 is a sentinel default for getInt, and the int read is widened to long; a value of
		// exactly -123 actually stored cannot be told apart from nothing stored.
		long current_time_stamp = Settings.getInt(UserInfoConfig.KEY_INFO_AGE,-123);
		if(current_time_stamp!=-123) {
			Time time_previous = new Time();
			Time times_now = new Time();
			times_now.setToNow();
			// The stored value is whole seconds; multiplying by 1000 gives the milliseconds
			// Time.set expects.
			time_previous.set(current_time_stamp*1000L);
			// Only the year fields are subtracted, so month and day are ignored: a stored time
			// late in one year, read early in the next year, gives 1.
			current_time_stamp = times_now.year - time_previous.year;
		}else{
			current_time_stamp = 0;
		}
		return (int)current_time_stamp ;
	}

	/**
	 * 获取用户头像专用类
	 */
	public static final class INTERFACE_GET_AVATAR{
		public static final String API_NAME = "getavatar";
		public static final String API_MODULE = "user";
		/**头像的返回类型--小头像*/
		public static final String RESPONSE_AVATAR_THUMB  ="avatar_thumb";
		/**头像的返回类型--大头像*/
		public static final String RESPONSE_AVATAR_ORIGINAL  ="avatar_ori";
	}
}
