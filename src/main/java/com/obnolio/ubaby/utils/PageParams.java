/*
 * Collects shared string constants and a few int codes so callers use one name for each value
 * rather than repeating literals. All members are static, and all are final except the two
 * certification strings and EVENT_ADD_RESULT_CODE.
 */
package com.obnolio.ubaby.utils;

public class PageParams {

	/**
	 * 登陆之后跳转的Page标志
	 */

	public final static String LOGIN_PAGE_SOURCE = "login_page_source";

	/**
	 * 授权的openId
	 */

	public static String APP_CERTIFICATION_OPENID = "certification_openid";//授权的openId

	/**
	 * Like the openId key above, this is a non-final static, so its value can be reassigned at run
	 * time.
	 */
	public static String APP_CERTIFICATION_ACCESS_TOKEN = "certification_access_token";//授权的token


	/**
	 * 登陆之后是否显示注册页
	 */

	public final static String LOGIN_PAGE_SHOW_REG = "login_page_show_reg";


	/**
	 * 宝宝头像
	 */
	public static final String BABY_PIC = "baby_pic";


	/**
	 * 注册完成之后退回的定义请求码
	 */

	public final static String REGISTER_REQUEST_CODE = "register_request_code";

	/**
	 * 登陆完成之后退回的定义请求码
	 */

	public final static String LOGIN_REQUEST_CODE = "login_request_code";

	/**
	 * 状态判断标志
	 */
	public static final String IDENTIFY_TYPE_1 = "beiyun";
	/**
	 * The three identify types must keep distinct values, since a status string can then match
	 * only one of them.
	 */
	public static final String IDENTIFY_TYPE_2 = "huaiyun";
	public static final String IDENTIFY_TYPE_3 = "chanhou";

	/**
	 * 状态类型，用于获取最新状态
	 */
	public static final String CURRENT_TYPE = "current_type";

	/**
	 * 测试试卷参数
	 */
	public static final String TEST_CATEGORY = "test_category";

	public static final String TEST_SCORE = "test_score";

	public static final String TEST_CAREGORY_ID = "test_category_id";

	public static final String TEST_LIST = "test_list";

	public static final String TEST_CATEGORY_ANALYSE = "test_gategory_analyse";

	public static final String TESTPAPER_RESULT = "testpaper_result";
	public static final String TESTPAPER__OLD_DATA = "testpaper_old_data";

	public static final String EDITOR_TESTPAPER_SOURCE = "editor_testpaper_source";

	public static final String REMIND_PENDINGINTENT = "remind_pendingintent";



	/**
	 * 日历参数
	 */
	public static final String CALENDAR_ALREADY_RECORDS = "calendar_already_records";

	public static final String CALENDAR_STATE_TYPE = "calendar_state_type";

	public static final String CALENDAR_SELECTED_DAY = "calendar_selected_day";

	/**
	 * 是否来自搜索的Key值
	 */
	public static final String IS_FROM_SEARCH = "is_from_search";

	/**
	 * 知识页切换用户状态
	 */
	public static final String CHANGE_USER_STATE = "change_user_state";

	/**
	 * 筛选列表
	 */
	public static final String COMPLICATION_CHOOSE = "complication_choose";

	public static final String MODE_PAGE_SOURCE = "mode_page_source";


	/**
	 * 知识id常量
	 */
	public static final String KNOWLEDGE_ID = "knowledge_id";

	/**
	 * 知识类型常量
	 */
	public static final String KNOWLEDGE_TYPE = "knowledge_type";

	/**
	 * 知识搜索关键字常量
	 */
	public static final String KNOWLEDGE_KEYWORD = "knowledge_keyword";


	/**
	 * An int rather than a string key; not final, so it can be reassigned.
	 */
	public static int EVENT_ADD_RESULT_CODE = 68;

	//私信知识提示Key
	public static final String TIP_CONTENT = "tip_content";
	/**
	 * The three tip constants carry distinct strings, so the tip values never share one key.
	 */
	public static final String TIP_ID = "tip_id";
	public static final String TIP_TITLE = "tip_title";

	//备孕界面卡片中状态
	//	第 X 天备孕
	//	第 X 周孕周
	//	n 个月
	//	6个月
	//	第 X 周哺乳
	public static final int PREPARED = 22;  //备孕
	/**
	 * PREPARED, PREGNANT and AFTERPREGNANT are consecutive distinct ints, so a single int tells
	 * the three card states apart.
	 */
	public static final int PREGNANT = 23;  //孕周
	public static final int AFTERPREGNANT = 24;  //哺乳
}
