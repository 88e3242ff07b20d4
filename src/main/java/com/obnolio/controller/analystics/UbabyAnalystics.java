/*
 * Provides the app's analytics facade. A lazily created singleton of this BaseAnalystiscs subclass
 * returns, through getAnalystics, a lazily built list of two IAnalystic back ends. getPageName
 * turns a simple class name into a tracking page name, using a static HashMap that is filled on
 * its first call and only read after that. When no entry matches, the input is returned unchanged.
 * The nested KEY_EVENT enum gives each constant a category, title and label, and getTotalEvent
 * joins the three with underscores into one event string. The singleton, the back-end list and the
 * page map are each created once, and later callers share them.
 */
package com.obnolio.controller.analystics;

import com.obnolio.controller.analytics.GaAnalytics;
import com.obnolio.controller.analytics.UmengAnalytics;
import com.obnolio.libcore.Analystics.BaseAnalystiscs;
import com.obnolio.libcore.Analystics.IAnalystic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No constructor is declared, so the implicit public no-argument one lets code build extra
 * instances besides the one from getInstance. Each such instance gets its own analysticsList. The
 * singleton reference and the page map are static, so every instance shares them.
 */
public class UbabyAnalystics extends BaseAnalystiscs {
	
	/**
	 * Starts as null and is set by the first getInstance call. Nothing in this class ever sets it
	 * back to null, so every later call returns the same object.
	 */
	private static UbabyAnalystics instance = null;
	/**
	 * Per-instance cache for getAnalystics. After construction it is always null, because this
	 * field initializer runs after the superclass constructor returns.
	 */
	private List<IAnalystic> analysticsList = null;

	/**
	 * Builds the list only while the field is null, then returns the same ArrayList on every later
	 * call, so the back ends are constructed once per instance. For example, two calls on
	 * getInstance() give the identical list object, of size 2 unless a caller has changed it.
	 */
	@Override
	public List<IAnalystic> getAnalystics() {

		// The test is for null, not for emptiness. If a caller clears the returned list, it stays
		// empty, because it is never rebuilt once the field is set.
		if (null == analysticsList) {
			analysticsList = new ArrayList<IAnalystic>();
			// The order of the adds is the order of the list: UmengAnalytics comes first,
			// GaAnalytics second.
			analysticsList.add(new UmengAnalytics());
			// Both back ends are built with their no-argument constructors. This is therefore the
			// only point in this class where those two objects are created, and it happens at most
			// once per instance.
			analysticsList.add(new GaAnalytics());
		}
		// Returns the cached field itself, not a copy. Any add or remove a caller makes is seen by
		// every later caller of this instance.
		return analysticsList;
	}
	
	/**
	 * Lazy singleton accessor. The first call creates the object and stores it in instance, and
	 * every later call returns that stored reference without building anything.
	 */
	public static UbabyAnalystics getInstance() {
		// instance is null only before the first call, since nothing resets it. So only the first
		// call takes this branch.
		if (null == instance) {
			// The new object's back-end list does not exist yet. It is built on the first call to
			// getAnalystics on this instance.
			instance = new UbabyAnalystics();
		}
		// Returns the same reference on every call after the first, so callers can cache it or
		// call getInstance again with the same result.
		return instance;
	}
    
    /**
     * 根据类名获取对应的页面名
     * @param className
     * @return
     */
    public static String getPageName(String className) {
        /*
         * 构建页面名称、对应类名的映射关系
         */
        if (pageMap.size() <= 0) {
            
            /**
             * 论坛模块
             */
            pageMap.put("DetailActivity", "Page_Forum_Detail");
            // The page map is filled in one pass, the first time getPageName finds it empty.
            // Nothing in this class removes entries, so later calls skip the whole block. Keys are
            // matched exactly and case-sensitively. A put for a key that is already present
            // replaces its value, so when a class name appears twice in this block, the later
            // value is the one returned.
            pageMap.put("DisplayImageActivity", "Page_Forum_DisplayImage");
            // Worked example: getPageName("ForumImageFoldersActivity") finds this key and returns
            // "Page_Forum_ForumImageFolders". A fully qualified name such as one with a package
            // prefix would not match and would be returned as is.
            pageMap.put("ForumImageFoldersActivity", "Page_Forum_ForumImageFolders");
            // The order of puts for distinct keys has no effect on lookups, because HashMap finds
            // each key by its hash. Order matters only where the same key is put more than once.
            pageMap.put("ForumImageSelectActivity", "Page_Forum_ForumImageSelect");
            
            /**
             * 首页模块
             */
            pageMap.put("HomePageActivity", "Page_MainPage");
            
            /**
             * 登陆模块
             */
            pageMap.put("LoginActivity", "Page_Login");
            // Like the forum entries above, this group's values start with Page_. Most groups
            // further down start with a section word such as MainPage_ or Forum_. Callers get the
            // stored text verbatim, with no prefix added or removed.
            pageMap.put("RegisterActivity", "Page_Register");
            // Worked example: getPageName("PasswordActivity") returns "Page_FindPassword". The key
            // and the value need not share any words; only the stored pair counts.
            pageMap.put("PasswordActivity", "Page_FindPassword");
            // This key has no Activity suffix. Matching needs only the exact string the caller
            // passes, so keys need not follow any naming pattern.
            pageMap.put("UserProtocol", "Page_UserProtocol");
            
            /**怀孕预测率*/
            pageMap.put("PregnantRateAct", "MainPage_Factor");
            /**测算记录*/
            pageMap.put("DisplayRecordResult", "MainPage_RecordDetail");
            /** 生活评分 */
            pageMap.put("LifeScoreActivity", "MainPage_LifeScore");
            /** 健康提醒 */
            pageMap.put("RecordFeedBackActivity", "MainPage_HealthRemind");
            /** 已测算的自己 */
            pageMap.put("HealthScoreActivity", "MainPage_LifeScoreResult");
            /** 首页卡片管理 */
            pageMap.put("SeetingCardActivity", "MainPage_CardManager");
            
            /**
             * 论坛模块
             */
            // 全局搜索
            pageMap.put("KnowledgeSearchActivity", "Forum_GlobalSearch");
            // 搜索结果列表
            pageMap.put("KnowledgeSearchList", "Forum_GlobalSearch_SearchList");
            // 话题详情
            pageMap.put("TopicListActivity", "Forum_TopicDetail");
            // 添加话题
            pageMap.put("AddTopicActivity", "Forum_AddTopic");
            // 回复话题
            pageMap.put("ReplyTopicActivity", "Forum_ReplyTopic");
            // 小组主页
            pageMap.put("GroupTopicListActivity", "Forum_GroupTopicList");
            // 小组列表
            pageMap.put("SeeAllGroupActivity", "Forum_GroupList");
            // 选择话题标签
            pageMap.put("CheckTopicLabelAct", "Forum_SelectedTopicLabel");
            
            /**
             * 提醒页面
             */
            pageMap.put("AlarmActivity", "Discovery_MakeRemind");
            // 提醒页面--子页
            pageMap.put("SelfAlarmActivity", "Discovery_MakeRemind_SelfRemind");
            // The three reminder entries nest by underscore: each child page's value is its
            // parent's value plus one more part. For example, "Discovery_MakeRemind" becomes
            // "Discovery_MakeRemind_PrenatalRemind" for AlarmCareActivity.
            pageMap.put("AlarmCareActivity", "Discovery_MakeRemind_PrenatalRemind");
            
            /**
             * 更多模块
             */
            /** 选择身份 */
            pageMap.put("ChooseModelActivity", "More_SelectedRole");
            /** 准妈模式 */
            pageMap.put("SetUserPreparedInfo", "More_SelectedRole_PreparedPeriod");
            /** 孕妈模式 */
            pageMap.put("SetUserPregnantInfo", "More_SelectedRole_PregnantPeriod");
            /** 宝妈模式 */
            pageMap.put("SetUserPostnatalInfo", "More_SelectedRole_BaoMotherPeriod");
            /** 系统设置  */
            pageMap.put("SetUbaby", "More_SystemSetting");
            /** 手机绑定 */
            pageMap.put("BindPhone", "More_SystemSetting_SecurityPhone");
            /** 修改密码 */
            pageMap.put("ChangePassword", "More_SystemSetting_ModifyPassword");
            /** 消息提醒  */
            pageMap.put("NotificationSetting", "More_SystemSetting_MessageNotify");
            /** 关于我们  */
            pageMap.put("SetAbout", "More_SystemSetting_AboutUs");
            /** 意见反馈 */
            pageMap.put("ChatActivity", "More_SystemSetting_FeedBack");
            
            /**
             * 消息中心
             */
            pageMap.put("MessageCenterActivity", "MessageCenter_MessageIndex");
            /** 系统消息 */
            pageMap.put("SystemMessageAct", "MessageCenter_MessageIndex_EMMessagePage");
            /** 论坛消息 */
            pageMap.put("ForumMessageAct", "MessageCenter_MessageIndex_ForumMessagePage");
            /** 聊天窗口  MessageCenter_MessageChart */
            pageMap.put("ChatActivity", "MessageCenter_MessageChart");
            
            /**
             * 知识库
             */
            pageMap.put("KnowledgeCategoryActivity", "Knowledge_KnowledgeIndex");
            // Follows the same nesting as the other groups: "Knowledge_KnowledgeIndex" for the
            // category class gains "_KnowledgeList" here. The map stores whole strings, though, so
            // no parent lookup happens at run time.
            pageMap.put("KnowledgeListActivity", "Knowledge_KnowledgeIndex_KnowledgeList");
            // Worked example: getPageName("KnowledgeActivity") returns
            // "Knowledge_KnowledgeIndex_KnowledgeDetail". Asking for "KnowledgeDetail" alone is
            // not a key and comes back unchanged.
            pageMap.put("KnowledgeActivity", "Knowledge_KnowledgeIndex_KnowledgeDetail");
            
            /**
             * 日历
             */
            // 日历
            pageMap.put("PubWebActivity", "Calendar_CalendarIndex");
            // 日历
            pageMap.put("CalendarWeekActivity", "Calendar_CalendarIndex");
            // 记录
            pageMap.put("PrepareAddEventActivity", "Calendar_RecordEvent_SymptomCheckList");
            // Several classes share one value here. PrepareAddEventActivity,
            // PregnantAddEventActivity and AfterAddEventActivity all yield
            // "Calendar_RecordEvent_SymptomCheckList", so the map cannot be inverted to recover a
            // class name from a page name.
            pageMap.put("PregnantAddEventActivity", "Calendar_RecordEvent_SymptomCheckList");
            // Because these classes share a page name, anything keyed on the returned page name
            // treats all three classes as one page.
            pageMap.put("AfterAddEventActivity", "Calendar_RecordEvent_SymptomCheckList");
            // 记录-----添加胎动
            pageMap.put("FetalToolsActivity", "Calendar_RecordEvent_AddFetal");
            // 记录-----胎动详情页
            pageMap.put("FetalDetailActivity", "Calendar_RecordEvent_FetalRecordList");

            /**
             * 宝宝工具
             */
            pageMap.put("VaccineShowListAct", "TreasureTools_BabyVaccine");
            // The baby-tool entries put a top-level tool value such as "TreasureTools_BabyFeed"
            // first, with the feed sub-pages appending their own part to it.
            pageMap.put("BabyFeedActivity", "TreasureTools_BabyFeed");
            // Worked example: getPageName("FeedNurseActivity") returns
            // "TreasureTools_BabyFeed_FeedNurse", one part deeper than the BabyFeedActivity entry
            // just above.
            pageMap.put("FeedNurseActivity", "TreasureTools_BabyFeed_FeedNurse");
            pageMap.put("FeedStinkyActivity", "TreasureTools_BabyFeed_FeedStinky");
            pageMap.put("FeedSleepActivity", "TreasureTools_BabyFeed_FeedSleep");
            // The growth pages follow the same nesting: "TreasureTools_BabyGrowth", then a child
            // part for each measurement record page below.
            pageMap.put("BabyGrowthActivity", "TreasureTools_BabyGrowth");
            pageMap.put("RecordHeightActivity", "TreasureTools_BabyGrowth_GrowthHeight");
            pageMap.put("RecordWeightActivity", "TreasureTools_BabyGrowth_GrowthWeight");
            // Worked example: getPageName("RecordHeadCircumActivity") gives
            // "TreasureTools_BabyGrowth_GrowthHeadCircle". Key and value spell the measurement
            // differently, and only the stored strings matter.
            pageMap.put("RecordHeadCircumActivity", "TreasureTools_BabyGrowth_GrowthHeadCircle");
            // The detail-list entries for feeding come after the growth entries rather than next
            // to their parents. This has no effect on lookups, since the keys are distinct.
            pageMap.put("FeedNurseDetailActivity", "TreasureTools_BabyFeed_FeedNurseList");
            pageMap.put("FeedStinkyDetailActivity", "TreasureTools_BabyFeed_FeedStinkyList");
            pageMap.put("FeedSleepDetailActivity", "TreasureTools_BabyFeed_FeedSleepList");

            /**
             * 统计
             */
            pageMap.put("CoursePolyAct", "Statistical_CourseIndex");
            // The trailing comments only describe the entries; the key and value strings are the
            // whole contract.
            pageMap.put("WeightStatAct", "Statistical_CourseIndex_MotherWeight");//孕妈-体重图表
            pageMap.put("FetalStatAct", "Statistical_CourseIndex_FetalChat");//孕妈-胎动图表
            pageMap.put("TemperatureStatAct", "Statistical_CourseIndex_TemperatureChat");//孕妈-体温图表
            // Worked example: getPageName("PsychologyStatAct") returns
            // "Statistical_CourseIndex_PhysicalChat". Go by the stored value, not by the words in
            // the key.
            pageMap.put("PsychologyStatAct", "Statistical_CourseIndex_PhysicalChat");//孕妈-不适统计
            pageMap.put("BabyGrowthStatAct", "Statistical_CourseIndex_BabyGrowthChat");//宝妈-宝宝成长图表
            // This is the last statistics entry. All six chart classes share the
            // "Statistical_CourseIndex" prefix from CoursePolyAct above.
            pageMap.put("BabyFeedStatAct", "Statistical_CourseIndex_BabyFeedChat");//宝妈-宝宝喂养统计
            
            /**
             * 个人中心
             */
            // 个人中心主页
            pageMap.put("TabMineView", "Persnal_SelfZone");
            // 个人信息设置
            pageMap.put("PrepareSetAccountActivity", "Persnal_SelfInfo");
            // SetAccountActivity maps to the same "Persnal_SelfInfo" as its neighbours, so three
            // account classes report one page name.
            pageMap.put("SetAccountActivity", "Persnal_SelfInfo");
            // Together with the two entries above, this makes three keys with one value. Changing
            // this string splits this class off from the others.
            pageMap.put("AfterSetAccountActivity", "Persnal_SelfInfo");
            // 宝宝资料
            pageMap.put("BabyInfoActivity", "Persnal_SelfInfo_BabyInfoList");
            // 收货地址
            pageMap.put("SetReceiveAddress", "Persnal_SelfInfo_ShippingAddress");
            // 并发症选择
            pageMap.put("ChooseComplicationActivity", "Persnal_SelfInfo_ComplicationsSymptoms");
            // 我发表的话题
            pageMap.put("UserTopicListAct", "Persnal_MyPostTopicList");
            // 我回复的话题
            pageMap.put("UserReplyTopicListAct", "Persnal_MyParticipateTopicList");
            // 我的收藏
            pageMap.put("CollectionActivity", "Persnal_MyParticipateTopicList");
            //健康生活榜
            pageMap.put("HealthRankActivity", "Persnal_SelfInfo_HealthyLifeList");
            //修改头像
            pageMap.put("ModifyHeadPopMenu", "Persnal_SelfInfo_ModifyHeadIcon");
            
            /** 我的粉丝 */
            pageMap.put("MyFansActivity", "Persnal_SelfZone_MyFansList");
            /** 我关注的人 */
            pageMap.put("MyAttentionOfUsAct", "Persnal_SelfZone_MyAttentionsList");
            
            /** 宝宝喂养卡片管理 */
            pageMap.put("BabyFeedCardManagerAct", "MainPage_BabyFeedCardManager");
            /** 点赞消息 */
            pageMap.put("PraiseMessageAct", "MessageCenter_MessageIndex_PraiseMessage");
            /** 食材百科 */
            pageMap.put("FeedBabyRecipe", "TreasureTools_BabyFeed/BabySideDishIndex");
            /** 添加辅食 */
            pageMap.put("AddSideDishActivity", "TreasureTools_BabyFeed_BabyAddSideDish");
            /** 创建辅食 */
            pageMap.put("CreateSideDishActivity", "TreasureTools_BabyFeed_CreateBabySideDish");
            /** 编辑辅食 */
            pageMap.put("AddSideDishActivity", "TreasureTools_BabyFeed_EditorBabySideDish");
            /** 展示辅食 */
            pageMap.put("FeedSideDishDetailActivity", "TreasureTools_BabyFeed_DisplayBabySideDish");
            /** 辅食本子 */
            pageMap.put("FeedHushActivity", "TreasureTools_BabyFeed_RecordHushIndex");
            /** 辅食本子 */
            pageMap.put("FeedHushDetailActivity", "TreasureTools_BabyFeed_DisplayHushIndex");
            /** 宝宝生病输入症状 */
            pageMap.put("FeedBabyIllAddAct", "TreasureTools_BabyFeed_BabyillIndex");
            // Shares its prefix with the FeedBabyIllAddAct entry just above and adds
            // "BabyillChooseSym". The value spells "Babyill" in its own case, and lookups do not
            // care about the value's case.
            pageMap.put("FeedBabyIllChooseAct", "TreasureTools_BabyFeed_BabyillChooseSym");
            /** 宝宝生病列表 */
            pageMap.put("FeedIllDataIllListAct", "TreasureTools_BabyFeed_DisplayBabyIllIndex");
            // Maps to the same value as FeedIllDataIllListAct on the previous line, so both
            // classes report "TreasureTools_BabyFeed_DisplayBabyIllIndex".
            pageMap.put("FeedBabyIllContentShow", "TreasureTools_BabyFeed_DisplayBabyIllIndex");
            
            // 亲测评价主页
            pageMap.put("ShoppingGuideHomeAct", "Discovery_GoodsAssistant");
            // 心愿清单
            pageMap.put("HeartOrderActivity", "Discovery_GoodsAssistant_WishList");
            // 购物分类
            pageMap.put("ShoppingCategoryActivity", "Discovery_GoodsAssistant_ProductCategory");
            // 专题详情
            pageMap.put("ShowSubjectActivity", "Discovery_GoodsAssistant_SubjectDetails");
            // 商品详情
            pageMap.put("ProductNewDetailActivity", "Discovery_GoodsAssistant_DisplayProduct");
            // 商品展示
            pageMap.put("DisplayProductActivity", "Discovery_GoodsAssistant_DisplayProduct");
            // 分类详情列表
            pageMap.put("SpecialSubjectListAct", "Discovery_GoodsAssistant_CategoryDetailsList");
            // 全部评价
            pageMap.put("ProductCommentListAct", "Discovery_GoodsAssistant_AllComment");
            // 我的订单
            pageMap.put("MyOrderActivity", "More_MyOrder");
            // 专家视频
            pageMap.put("ExpertVideoListActivity", "Discovery_ExpertVideoList");
            
            /** 专家直播 */
            pageMap.put("LiveHomeActivity", "Live_Home");
            /**专家门诊 */
            pageMap.put("DoctorOnlineListAct", "Doctor_Online_LiveHome");
            /**我的问题列表 */
            pageMap.put("UserAnswerListAct", "More_Me_QuestionList");
            /**答题排行 */
            pageMap.put("AnswerRankActivity", "More_Me_AnswerRank");
            /***********************知识库=================================************/
            //添加知识
            pageMap.put("AddKnowledgePointActivity", "Forum_AddTopic_EditorKnowledge");
            //知识搜索
            pageMap.put("SearchKnowledgePointActivity", "Forum_AddTopic_SearchKnowledge");
            /*****************************个人中心****************************************/
            pageMap.put("SelfZoneTabActivity", "Persnal_SelfTab_Zone");//个人中心首页
            // The trailing comments on this group name the pages. The key is still only the simple
            // class name, and the value is returned verbatim.
            pageMap.put("CompanyKnowledgeListActivity", "Persnal_SelfZone_Knowledge");//个人中心知识列表
            // Worked example: getPageName("SimilarUserActivity") returns "Persnal_SelfZone_Tag".
            pageMap.put("SimilarUserActivity", "Persnal_SelfZone_Tag");//同龄用户
            /*************************** 咨询医生****************************************/
            pageMap.put("AskAboutDoctorActivity", "Discovery_AskDoctor");
            // The doctor pages all nest under "Discovery_AskDoctor", which the previous line
            // stores for AskAboutDoctorActivity. Each child adds one part.
            pageMap.put("ChooseDoctorActivity", "Discovery_AskDoctor_ChooseDoctor");
            pageMap.put("MatchDoctorActivity", "Discovery_AskDoctor_SearchDoctor");
            pageMap.put("DoctorInfoDetailActivity", "Discovery_AskDoctor_DoctorDetail");
            // This is the last doctor entry. Worked example:
            // getPageName("DoctorTalkDetailActivity") returns "Discovery_AskDoctor_DoctorMessage".
            pageMap.put("DoctorTalkDetailActivity", "Discovery_AskDoctor_DoctorMessage");
            
            // Values in this closing group start with other prefixes such as "ShoppingGuide_" and
            // "ProductDetail_". The map places no rule on prefixes, so any string stored here is
            // what callers receive.
            pageMap.put("ProductReviewActivity", "ShoppingGuide_TopicList");// 亲测评价
            pageMap.put("ProductTryListActivity", "ShoppingGuide_TryList");// 科学试用
            pageMap.put("ProductSpecialListActivity", "Discovery_GoodAssistant_CategoryDetailsList");// 在售热品
            pageMap.put("ProductDesDetailActivity", "ProductDetail_Show_ProductDitail");
            // The key includes the trailing digit, so only "ShoppingSearchActivity2" matches.
            // "ShoppingSearchActivity" without it is not a key and is returned unchanged.
            pageMap.put("ShoppingSearchActivity2", "ShoppingGui_Search_ResultList");
            // This is the final put. After this line the first call falls through to the lookup
            // below with the map fully populated.
            pageMap.put("RelevantProductListAct", "ShoppingGui_De_Promotions");
        }
        
        /*
         * 查看页面名
         */
        if (pageMap.containsKey(className)) {
            // Returns the stored page name. Worked example: getPageName("HomePageActivity") gives
            // "Page_MainPage", and the same call made again skips the population block and gives
            // the same result.
            return pageMap.get(className);
        } else {
            // Names with no entry pass through unchanged; for example, "FooActivity" comes back as
            // "FooActivity". A null argument also falls here, because HashMap's containsKey(null)
            // is false when no null key was put, so null is returned.
            return className;
        }
    }
    
    /**
     * 存储页面名称、对应类名的映射关系
     */
    private static Map<String, String> pageMap = new HashMap<String, String>();
    
    
    /**
     * 自定义事件常量
     */
    public enum KEY_EVENT {
        /* category参数取值说明
         * APP：应用相关事件
         * Calendar：日历页操作相关事件
         * Tips：小贴士事件
         * */
        /** category=APP, title=Launch, label=forum*/
        FORUM("APP", "Launch", "forum"),
        /** category=APP, title=Launch, label=period*/
        PERIOD("APP", "Launch", "period"),
        /** category=APP, title=Launch, label=system*/
        SYSTEM("APP", "Launch", "system"),
        /** category=APP, title=Launch, label=normal*/
        NORMAL("APP", "Launch", "normal"),
        /** category=APP, title=Launch, label=exit*/
        EXIT("APP", "Launch", "exit"),
        /** category=APP, title=Switch, label=bg*/
        BG("APP", "Switch", "bg"),
        /** category=APP, title=Switch, label=fg*/
        FG("APP", "Switch", "fg"),
        /** category=APP, title=Share, label=tip*/
        TIP("APP", "Share", "tip"),
        /** category=APP, title=Share, label=knowledge*/
        KNOWLEDGE("APP", "Share", "knowledge"),
        /** category=APP, title=Share, label=taboo*/
        TABOO("APP", "Share", "taboo"),
        /** category=APP, title=Share, label=pregnant*/
        PREGNANT("APP", "Share", "pregnant"),
        /** category=APP, title=Share, label=test*/
        TEST("APP", "Share", "test"),
        /** category=APP, title=Share, label=teststar*/
        TESTSTAR("APP", "Share", "teststar"),
        /** category=APP, title=Share, label=soft*/
        SOFT("APP", "Share", "soft"),
        /** category=APP, title=Share, label=moshow*/
        MOSHOW("APP", "Share", "moshow"),
        /** category=APP, title=sina, label=bind*/
        BIND("APP", "sina", "bind"),
        /** category=APP, title=sina, label=focus*/
        FOCUS("APP", "sina", "focus"),
        /** category=APP, title=app, label=newver*/
        NEWVER("APP", "app", "newver"),
        /** category=APP, title=app, label=advice*/
        ADVICE("APP", "app", "advice"),
        /** category=APP, title=moshow, label=open*/
        OPEN("APP", "moshow", "open"),
        /** category=APP, title=sync, label=manual*/
        MANUAL("APP", "sync", "manual"),
        
        /** category=Calendar, title=add, label=periodstart*/
        PERIOD_START("Calendar", "add", "periodstart"),
        /** category=Calendar, title=add, label=periodend*/
        PERIOD_END("Calendar", "add", "periodend"),
        /** category=Calendar, title=add, label=dysmenorrhea*/
        DYSMENORRHEA("Calendar", "add", "dysmenorrhea"),
        /** category=Calendar, title=add, label=bloodflow*/
        BLOOD_FLOW("Calendar", "add", "bloodflow"),
        /** category=Calendar, title=add, label=bloodcolor*/
        BLOOD_COLOR("Calendar", "add", "bloodcolor"),
        /** category=Calendar, title=add, label=bloodstatus*/
        BLOOD_STATE("Calendar", "add", "bloodstatus"),
        /** category=Calendar, title=add, label=temperature*/
        TEMPERATURE("Calendar", "add", "temperature"),
        /** category=Calendar, title=add, label=weight*/
        WEIGHT("Calendar", "add", "weight"),
        /** category=Calendar, title=add, label=sex*/
        SEX("Calendar", "add", "sex"),
        /** category=Calendar, title=add, label=xinqing*/
        XINQING("Calendar", "add", "xinqing"),
        /** category=Calendar, title=add, label=memo*/
        MEMO("Calendar", "add", "memo"),
        /** category=Calendar, title=add, label=care*/
        CARE("Calendar", "add", "care"),
        /** category=Calendar, title=add, label=leukorrhea*/
        LEUKORRHEA("Calendar", "add", "leukorrhea"),
        /** category=Calendar, title=add, label=cacation*/
        CACATION("Calendar", "add", "cacation"),
        /** category=Calendar, title=add, label=sports*/
        SPORTS("Calendar", "add", "sports"),
        /** category=Calendar, title=add, label=sleep*/
        SLEEP("Calendar", "add", "sleep"),
    
        /** category=Calendar, title=add, label=pregnantstart  */
        PREGNANTSTART("Calendar", "add", "pregnantstart"),
        /** WAP分享*/
        SHARE_WAP("APP", "Share", "wap"),
        /** 新版wap分享(首页banner) */
        SHARE_WAP_INDEX_BANNER("APP", "Share", "wap_index_banner"),
        /** 新版wap分享(论坛banner) */
        SHARE_WAP_FORUM_BANNER("APP", "Share", "wap_forum_banner"),
        /** 新版wap分享(贴士页) */
        SHARE_WAP_TIP("APP", "Share", "wap_tip"),
        /** category=APP, title=sync, label=manual*/
        SYNC_MANUAL("APP", "sync", "manual"),
        /** category=APP, title=maintab, label=index*/
        MAINTAB_INDEX("APP", "maintab", "index"),
        /** category=APP, title=maintab, label=calendar*/
        MAINTAB_CALENDAR("APP", "maintab", "calendar"),
        /** category=APP, title=maintab, label=stat*/
        MAINTAB_STAT("APP", "maintab", "stat"),
        /** category=APP, title=maintab, label=school*/
        MAINTAB_SCHOOL("APP", "maintab", "school"),
        /** category=APP, title=maintab, label=forum*/
        MAINTAB_FORUM("APP", "maintab", "forum"),
        /** category=APP, title=maintab, label=more*/
        MAINTAB_MORE("APP", "maintab", "more"),

        /** category=APP, title=tip, label=show*/
        TIP_SHOW("APP", "tip", "show"),
        /** category=APP, title=tip, label=linkbtn*/
        TIP_LINKBTN("APP", "tip", "linkbtn"),

        /** category=APP, title=forum, label=banner*/
        FORUM_BANNER("APP", "forum", "banner"),
        /** category=APP, title=forum, label=last_offer*/
        FORUM_LAST_OFFER("APP", "forum", "last_offer"),
        /** category=APP, title=forum, label=last_recomm*/
        FORUM_LAST_RECOMM("APP", "forum", "last_recomm"),

        /** category=APP, title=pregnant, label=now*/
        PREGNANT_NOW("APP", "pregnant", "now"),
        /** category=APP, title=pregnant, label=history*/
        PREGNANT_HISTORY("APP", "pregnant", "history"),
        /** category=APP, title=pregnant, label=on*/
        PREGNANT_ON("APP", "pregnant", "on"),
        /** category=APP, title=pregnant, label=calculate*/
        PREGNANT_CALCULATE("APP", "pregnant", "calculate"),
        /** category=APP, title=pregnant, label=input*/
        PREGNANT_INPUT("APP", "pregnant", "input"),
        /** category=APP, title=pregnant, label=modify*/
        PREGNANT_MODIFY("APP", "pregnant", "modify"),
        /** category=APP, title=pregnant, label=modify_history*/
        PREGNANT_MODIFY_HISTORY("APP", "pregnant", "modify_history"),
        /** category=APP, title=pregnant, label=delete_history*/
        PREGNANT_DELETE_HISTORY("APP", "pregnant", "delete_history"),
        /** category=APP, title=pregnant, label=delete_icon*/
        PREGNANT_DELETE_ICON("APP", "pregnant", "delete_icon"),
        /** category=APP, title=pregnant, label=input_sex*/
        PREGNANT_INPUT_SEX("APP", "pregnant", "input_sex"),
        /** category=APP, title=pregnant, label=input_period*/
        PREGNANT_INPUT_PERIOD("APP", "pregnant", "input_period"),

        /** category=APP, title=account, label=findpsd*/
        ACCOUNT_FIND_PW("APP", "account", "findpsd"),

        /** category=APP, title=test, label=process*/
        TEST_PROCESS("APP", "test", "process"),
        /** category=APP, title=test, label=result*/
        TEST_RESULT("APP", "test", "result"),
        /** category=APP, title=test, label=daren_process*/
        TEST_DAREN_PROCESS("APP", "test", "daren_process"),
        /** category=APP, title=test, label=daren_result*/
        TEST_DAREN_RESULT("APP", "test", "daren_result"),

        /** category=Knows, title=page, label=searchlist*/
        PAGE_SEARCHLIST("Knows", "page", "searchlist"),
        /** category=Knows, title=page, label=category*/
        PAGE_CATEGORY("Knows", "page", "category"),
        /** category=Knows, title=page, label=tip*/
        PAGE_TIP("Knows", "page", "tip"),
        /** category=Knows, title=page, label=knowledge*/
        PAGE_KNOWLEDGE("Knows", "page", "knowledge"),
        /** category=Knows, title=page, label=topic*/
        PAGE_TOPIC("Knows", "page", "topic"),

        /** category=Knows, title=tab, label=tip*/
        TAB_TIP("Knows", "tab", "tip"),
        /** category=Knows, title=tab, label=knowledge*/
        TAB_KNOWLEDGE("Knows", "tab", "knowledge"),
        /** category=Knows, title=tab, label=topic*/
        TAB_TOPIC("Knows", "tab", "topic"),
        
        /** category=Knows, title=search, label=category*/
        SEARCH_CATEGORY("Knows", "search", "category"),
        /** category=Knows, title=search, label=custom*/
        SEARCH_CUSTOM("Knows", "search", "custom"),
        
        /** category=Knows, title=notification, label=system	*/
        NOTIFICATION_SYSTEM("Knows", "notification", "system"),
        /** category=Knows, title=notification, label=reply	*/
        NOTIFICATION_REPLY("Knows", "notification", "reply"),
        
        /** category=Knows, title=recommend, label=tab_1	*/
        RECOMMEND_TAB_1("Knows", "recommend", "tab_1"),
        /** category=Knows, title=recommend, label=tab_2	*/
        RECOMMEND_TAB_2("Knows", "recommend", "tab_2"),
        
        /** category=Calendar, title=add, label=egg 排卵*/
        ADD_EGG("Calendar", "add", "egg"),
        /** category=Calendar, title=add,label=prophylactic	*/
        ADD_PROPHYLACTIC("Calendar", "add", "prophylactic"),
        
        /** category=Calendar, title=syms, label=tip	*/
        SYMS_TIP("Calendar", "syms", "tip"),
        /** category=Calendar, title=syms, label=test	*/
        SYMS_TEST("Calendar", "syms", "test"),
        
        /** category=widget, title=tip, label=calendar*/
        WIDGET_TIP_CALENDAR("widget", "tip", "calendar"),
        /** category=widget, title=tip, label=forum*/
        WIDGET_TIP_FORUM("widget", "tip", "forum"),
        /**  category=widget, title=tip, label=tip*/
        WIDGET_TIP_TIP("widget", "tip", "tip"),
        /** category=widget, title=tip, label=add*/
        WIDGET_TIP_ADD("widget", "tip", "add"),

        /** category=widget, title=period, label=forum*/
        WIDGET_PERIOD_FORUM("widget", "period", "forum"),
        /** category=widget, title=period, label=period*/
        WIDGET_PERIOD_PERIOD("widget", "period", "period"),
        /** category=widget, title=period, label=add*/
        WIDGET_PERIOD_ADD("widget", "period", "add"),

        /** category=widget, title=factor, label=factor*/
        WIDGET_FACTOR_FACTOR("widget", "factor", "factor"),
        /** category=widget, title=factor, label=forum*/
        WIDGET_FACTOR_FORUM("widget", "factor", "forum"),
        /** category=widget, title=factor, label=add*/
        WIDGET_FACTOR_ADD("widget", "factor", "add"),
        /** category=Calendar, title=add, label=pregnantend*/
        PREGNANTEND("Calendar", "add", "pregnantend"),

        /** 进入每日贴士详情页 */
        TIP_INDEX_ID("Tips", "index", ""),
        /** 进入桌面贴士小部件 */
        TIP_WIDGET_ID("Tips", "widget", ""),
        
        
        /** APP论坛页广告*/
        APP_FORUM_SHOWBANNER("APP", "forum", "showbanner"),//category=APP, title=forum, label=showbanner
        /**
         * From here on, many constants repeat their triple in a trailing comment. Only the
         * constructor arguments reach the fields and getTotalEvent, so the arguments are what
         * count if the comment ever differs.
         */
        APP_FORUM_OPEN_LIGHT("APP", "forum", "open_light"),//category=APP, title=forum, label=open_light
        APP_FORUM_CLOSE_LIGHT("APP", "forum", "close_light"),//category=APP, title=forum, label=close_light
        APP_FORUM_NEW("APP", "forum", "new"),//category=APP, title=forum, label=new
        APP_FORUM_POSTTOPIC("APP", "forum", "posttopic"),//category=APP, title=forum, label=posttopic
        APP_FORUM_TOPICNUM("APP", "forum", "topicnum"),//category=APP, title=forum, label=topicnum
        APP_FORUM_REPLYTOPIC("APP", "forum", "replytopic"),//category=APP, title=forum, label=replytopic
        /**
         * Worked example: getTotalEvent() on APP_FORUM_REPLY returns "APP_forum_reply". The enum
         * constant's own name plays no part in the string.
         */
        APP_FORUM_REPLY("APP", "forum", "reply"),//category=APP, title=forum, label=reply
        /** 闪屏展现启动耗时
         *参数类别：ads启动闪屏界面 耗时时间（通知 category=ads；title=launch；label=show；value=耗时）
         */
        ADS_LAUNCH_SHOW("ads", "launch", "show"),//通知 category=ads；title=launch；label=show；
    	/** 分享 */
    	/**分享界面————新浪微博点击*/
    	APP_SHARE_SINAWEIBO_BTN("APP", "Share", "sinaweibo_btn"),//category=APP, title=Share, label=sinaweibo_btn
    	/**分享界面————新浪微博点击 分享成功*/
    	APP_SHARE_SINAWEIBO_SUCCESS("APP", "Share", "sinaweibo_success"),//category=APP, title=Share, label=sinaweibo_success
    	/**分享界面————腾讯微博点击*/
    	APP_SHARE_QQWEIBO_BTN("APP", "Share", "qqweibo_btn"),//category=APP, title=Share, label=qqweibo_btn
    	/**分享界面————微信好友点击*/
    	APP_SHARE_WEIXINFRIEND_BTN("APP", "Share", "weixinfriend_btn"),//category=APP, title=Share, label=weixinfriend_btn
    	/**分享界面————朋友圈点击*/
    	APP_SHARE_WEIXINQUAN_BTN("APP", "Share", "weixinquan_btn"),//category=APP, title=Share, label=weixinquan_btn
    	/**分享界面————更多点击*/
    	APP_SHARE_OTHER_BTN("APP", "Share", "other_btn"),//category=APP, title=Share, label=other_btn
     
    	/** 论坛部分 */
    	/**群组列表————最新话题*/
    	FORUM_LAST_TOPIC("Forum", "group", "sort_last_topic"),//category=Forum title=group  label =sort_last_topic
    	/**群组列表————最新回复*/
    	FORUM_LAST_REPLY("Forum", "group", "sort_last_reply"),//category=Forum title=group  label =sort_last_reply
    	/**群组话题列表————最新回复*/
    	FORUM_TOPIC_SORT_LAST_REPLY("Forum", "topic", "sort_last_reply"),//category=Forum title=topic  label =sort_last_reply
    	/**群组话题列表————首页回复*/
    	FORUM_TOPIC_SORT_FIRST_REPLY("Forum", "topic", "sort_first_reply"),//category=Forum title=topic  label =sort_first_reply
    	/**群组话题列表————楼主回复*/
    	FORUM_TOPIC_SORT_OWER("Forum", "topic", "sort_ower_reply"),//category=Forum title=topic  label =sort_ower_reply
    	/**   TabView*/
    	MAINPAGE_TABVIEW_INDEX("MainPage","TabView","Index"),
    	/**
    	 * The TabView constants share category "MainPage" and title "TabView" and differ only in
    	 * label. For example, this one yields "MainPage_TabView_Calendar".
    	 */
    	MAINPAGE_TABVIEW_CALENDAR("MainPage","TabView","Calendar"),
    	MAINPAGE_TABVIEW_HEALTHSTATISTICS("MainPage","TabView","HealthStatistics"),
    	MAINPAGE_TABVIEW_GROUP("MainPage","TabView","Group"),
    	MAINPAGE_TABVIEW_MORE("MainPage","TabView","More"),
    	/**   MainPage*/
    	MAINPAGE_MAINPAGE_FACTOR("MainPage","Mainpage","Factor"),
    	/**
    	 * This constant and the one before it use category "MainPage" with a capital P, so this
    	 * one yields "MainPage_Mainpage_PregnantKnowledge".
    	 */
    	MAINPAGE_MAINPAGE_PREGNANTKNOWLEDGE("MainPage","Mainpage","PregnantKnowledge"),
    	/**
    	 * From this constant on, the category is written "Mainpage". getTotalEvent copies it
    	 * verbatim, giving "Mainpage_Mainpage_FolicAcid", which is a different string from any
    	 * starting "MainPage_".
    	 */
    	MAINPAGE_MAINPAGE_FOLICACID("Mainpage","Mainpage","FolicAcid"),
    	MAINPAGE_MAINPAGE_SEX("Mainpage","Mainpage","Sex"),
    	MAINPAGE_MAINPAGE_MOREPREPARE("Mainpage","Mainpage","MorePrepare"),
    	MAINPAGE_MAINPAGE_SYMPTOM("Mainpage","Mainpage","Symptom"),
    	MAINPAGE_MAINPAGE_WEIGHT("Mainpage","Mainpage","Weight"),
    	MAINPAGE_MAINPAGE_MORE_PREGNANT("Mainpage","Mainpage","MorePregnant"),
    	MAINPAGE_MAINPAGE_TIPFAV("Mainpage","Mainpage","TipFav"),
    	/**
    	 * The mixed case in the constant name does not reach the event string; getTotalEvent gives
    	 * "Mainpage_Mainpage_TipNext" from the three arguments alone.
    	 */
    	MAINPAGE_MAINPAGE_TipNext("Mainpage","Mainpage","TipNext"),
    	MAINPAGE_MAINPAGE_TIPPRE("Mainpage","Mainpage","TipPre"),
    	MAINPAGE_MAINPAGE_TIPCANCLE("Mainpage","Mainpage","TipCancle"),
    	/**
    	 * The label itself contains an underscore, so getTotalEvent returns
    	 * "Mainpage_Mainpage_Event_EnterCalendar" with four parts. Splitting a joined string on
    	 * "_" therefore does not reliably recover the three fields.
    	 */
    	MAINPAGE_MAINPAGE_ENTERCALENDAR("Mainpage","Mainpage","Event_EnterCalendar"),
    	/**   Calendar*/
    	MAINPAGE_CALENDAR_PERIODBEGIN("Mainpage","Calendar","PeriodBegin"),
    	/**
    	 * The Calendar constants below all use category "Mainpage" and title "Calendar". For
    	 * example, this one yields "Mainpage_Calendar_PeriodEnd".
    	 */
    	MAINPAGE_CALENDAR_PERIODEND("Mainpage","Calendar","PeriodEnd"),
    	MAINPAGE_CALENDAR_DYSMENORRHEA("Mainpage","Calendar","Dysmenorrhea"),
    	MAINPAGE_CALENDAR_PLTEST("Mainpage","Calendar","PlTest"),
    	MAINPAGE_CALENDAR_SEXPREPARE("Mainpage","Calendar","SexPrepare"),
    	MAINPAGE_CALENDAR_FOLICACID("Mainpage","Calendar","FolicAcid"),
    	MAINPAGE_CALENDAR_TEMPERATUREPREPARE("Mainpage","Calendar","TemperaturePrepare"),
    	MAINPAGE_CALENDAR_LEUCORRHEAPREPARE("Mainpage","Calendar","LeucorrheaPrepare"),
    	MAINPAGE_CALENDAR_SLEEPPREPARE("Mainpage","Calendar","SleepPrepare"),
    	MAINPAGE_CALENDAR_DEFECATEPREPARE("Mainpage","Calendar","DefecatePrepare"),
    	MAINPAGE_CALENDAR_SPORTPREPARE("Mainpage","Calendar","SportPrepare"),
    	MAINPAGE_CALENDAR_WEIGHTPREPARE("Mainpage","Calendar","WeightPrepare"),
    	MAINPAGE_CALENDAR_SYMPTOMPREPARE("Mainpage","Calendar","SymptomPrepare"),
    	MAINPAGE_CALENDAR_TABOOPREPARE("Mainpage","Calendar","TabooPrepare"),
    	MAINPAGE_CALENDAR_MEMOPREPARE("Mainpage","Calendar","MemoPrepare"),
    	
    	/**
    	 * This run is the set of labels ending in "Pregnant", following the run of labels ending
    	 * in "Prepare" above. Each yields "Mainpage_Calendar_" plus its label.
    	 */
    	MAINPAGE_CALENDAR_WEIGHTPREGNANT("Mainpage","Calendar","WeightPregnant"),
    	MAINPAGE_CALENDAR_FETALMOVEMENT("Mainpage","Calendar","FetalMovement"),
    	MAINPAGE_CALENDAR_FETALHEART("Mainpage","Calendar","FetalHeart"),
    	MAINPAGE_CALENDAR_SEXPREGNANT("Mainpage","Calendar","SexPregnant"),
    	MAINPAGE_CALENDAR_LEUCORRHEAPREGNANT("Mainpage","Calendar","LeucorrheaPregnant"),
    	MAINPAGE_CALENDAR_SLEEPPREGNANT("Mainpage","Calendar","SleepPregnant"),
    	MAINPAGE_CALENDAR_DEFECATEPREGNANT("Mainpage","Calendar","DefacatePregnant"),
    	MAINPAGE_CALENDAR_SPORTPREGNANT("Mainpage","Calendar","SportPregnant"),
    	/**
    	 * The label here is "SymptomPregnant", so the event string is
    	 * "Mainpage_Calendar_SymptomPregnant" whatever the constant is called.
    	 */
    	MAINPAGE_CALENDAR_SYMTOMPREGNANT("Mainpage","Calendar","SymptomPregnant"),
    	MAINPAGE_CALENDAR_TABOOPREGNANT("Mainpage","Calendar","TabooPregnant"),
    	MAINPAGE_CALENDAR_MEMOPREGNANT("Mainpage","Calendar","MemoPregnant"),
    	/**   启动 */
    	LAUNCH_LAUNCHER_LAUNCHNORMAL("Launch","Launcher","LaunchNormal"),
    	/**
    	 * Launch constants use the constructor's second argument for the entry path. This one
    	 * yields "Launch_Remind_LaunchRemind".
    	 */
    	LAUNCH_REMIND_LAUNCHREMIND("Launch","Remind","LaunchRemind"),
    	
    	/**   LoginPage */
    	LOGIN_LOGIN_FORGETPASSWORD("Login","Login","ForgetPassword"),
    	/**
    	 * Login constants share category "Login" but vary in title. For example, this one gives
    	 * "Login_Login_Skip".
    	 */
    	LOGIN_LOGIN_SKIP("Login","Login","Skip"),
    	LOGIN_REGISTER_REGISTERSUCCED("Login","Register","RegisterSucceed"),
    	LOGIN_CHOOSEMODE_PREPAREMODE("Login","ChooseMode","PrepareMode"),
    	LOGIN_CHOOSEMODE_PREGNANTMODE("Login","ChooseMode","PregnantMode"),
    	LOGIN_CHOOSEMODE_CALCUATECONFINEMENT("Login","ChooseMode","CalcuateConfinement"),
    	/**
    	 * The constant name starts with LOGOUT, but its category is "Login", so getTotalEvent
    	 * returns "Login_System_Logout".
    	 */
    	LOGOUT_SYSTEM_LOGOUT("Login","System","Logout"),
    	LOGIN_ABOUT_CHECKNEW("Login","About","CheckNew"),
    	LOGIN_ABOUT_FEEDBACK("Login","About","Feedback"),
    	/**
    	 * The title "System" is shared with the logout constant above, so these two differ only in
    	 * label.
    	 */
    	LOGIN_SYSTEM_SYNCHRONIZATION("Login","System","Synchronization"),

    	/**   KnowledgePage */
    	KNOWLEDGE_KNOWLEDGE_CATEGORYPREPARE0("Knowledge","Knowledge","CategoryPrepare0"),
    	/**
    	 * The digits belong to the label string, so this constant yields
    	 * "Knowledge_Knowledge_CategoryPrepare1". Constants are not generated from a counter.
    	 */
    	KNOWLEDGE_KNOWLEDGE_CATEGORYPREPARE1("Knowledge","Knowledge","CategoryPrepare1"),
    	KNOWLEDGE_KNOWLEDGE_CATEGORYPREPARE2("Knowledge","Knowledge","CategoryPrepare2"),
    	KNOWLEDGE_KNOWLEDGE_CATEGORYPREPARE3("Knowledge","Knowledge","CategoryPrepare3"),
    	KNOWLEDGE_KNOWLEDGE_CATEGORYPREPARE4("Knowledge","Knowledge","CategoryPrepare4"),
    	KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT100("Knowledge","Knowledge","CategoryPregnant100"),
    	KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT101("Knowledge","Knowledge","CategoryPregnant101"),
    	KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT102("Knowledge","Knowledge","CategoryPregnant102"),
    	KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT103("Knowledge","Knowledge","CategoryPregnant103"),
    	KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT104("Knowledge","Knowledge","CategoryPregnant104"),
    	KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT105("Knowledge","Knowledge","CategoryPregnant105"),
    	/**
    	 * The Type constants come in pairs, the second with a "Pre" suffix on the label. Both keep
    	 * category and title "Knowledge".
    	 */
    	KNOWLEDGE_KNOWLEDGE_TYPEONEPIC("Knowledge","Knowledge","TypeOnePic"),
    	KNOWLEDGE_KNOWLEDGE_TYPEONEPICPRE("Knowledge","Knowledge","TypeOnePicPre"),
    	KNOWLEDGE_KNOWLEDGE_TYPEONENORMAL("Knowledge","Knowledge","TypeOneNormal"),
    	KNOWLEDGE_KNOWLEDGE_TYPEONENORMALPRE("Knowledge","Knowledge","TypeOneNormalPre"),
    	KNOWLEDGE_KNOWLEDGE_HOT("Knowledge","Knowledge","Hot"),
    	KNOWLEDGE_KNOWLEDGE_HOTPRE("Knowledge","Knowledge","HotPre"),
    	/**
    	 * The title changes to "Search" here, giving "Knowledge_Search_Search".
    	 */
    	KNOWLEDGE_KNOWLEDGE_SEARCH("Knowledge","Search","Search"),
    	KNOWLEDGE_KNOWLEDGE_KEYWORD("Knowledge","Search","Keyword"),
    	/**
    	 * Worked example: "Knowledge_KnowledgeDetail_FavKnowledge". The next constant differs only
    	 * in its label.
    	 */
    	KNOWLEDGE_KNOWLEDGE_FAV("Knowledge","KnowledgeDetail","FavKnowledge"),
    	KNOWLEDGE_KNOWLEDGE_CANCEL("Knowledge","KnowledgeDetail","CancelKnowledge"),
    	
    	/**   MePage */
    	ME_LOGIN_LOGIN("ME","Login","Login"),
    	/**
    	 * Category "Me" here differs in case from the "ME" used by ME_LOGIN_LOGIN just above, so
    	 * their event strings start differently.
    	 */
    	ME_REGISTER_REGISTER("Me","Register","Register"),
    	ME_COURSE_PREPARECOURSE("Me","Course","PrepareCourse"),
    	ME_COURSE_PREGNANTCOURSE("Me","Course","PregnantCourse"),
    	ME_PLAN_PLAN("Me","Plan","Plan"),
    	ME_HISTORYPREGNANT_MYHISTORYPREGNANT("Me","HistoryPregnant","MyHistoryPregnant"),
    	ME_HISTORYPREPARE_HISTORYPREPARE("Me","HistoryPreparet","HistoryPrepare"),
    	ME_FAV_FAVMY("Me","Fav","FavMy"),
    	/**
    	 * Title and label are the same word, giving "Me_CycleInfo_CycleInfo".
    	 */
    	ME_CYCLEINFO_CYCLEINFO("Me","CycleInfo","CycleInfo"),
    	ME_PREGNANTINFO_PREGNANTINFO("Me","PregnantInfo","PregnantInfo"),
    	ME_PREGNANTINFO_CALCUATECONFINEMENT("Me","PregnantInfo","CalcuateConfinement"),
    	ME_PREGNANTINFO_EDITCONFINEMENT("Me","PregnantInfo","EditConfinement"),
    	ME_PREGNANTINF_HISTORYPREGNANT("Me","PregnantInfo","HistoryPregnant"),
    	ME_HISTORYPREGNANT_EDITHISTORYPREGNANT("Me","HistoryPregnant","EditHistoryPregnant"),
    	ME_HISTORYPREGNANT_DELETEHISTORYPREGNANT("Me","HistoryPregnant","DeleteHistoryPregnant"),
    	ME_PREGNANTINFO_HAVEPREGNANT("Me","PregnantInfo","HavePregnant"),
    	/**
    	 * The event string comes from the arguments, "Me_Mine_Remind", not from the constant name.
    	 */
    	ME_MIME_REMIND("Me","Mine","Remind"),
    	ME_MIME_SYSTEM("Me","Mine","System"),
    	
    /**
     * Constants from here use names in mixed case. The name still never enters getTotalEvent; this
     * one yields "Mainpage_Mainpage_IntoForum".
     */
    GET_INTO_FORUM("Mainpage","Mainpage","IntoForum"),
    /**
     * Worked example: "Mainpage_NetTopic_Big". The next constant shares category and title and
     * differs only in label.
     */
    Mainpage_NetTopic_Big("Mainpage","NetTopic","Big"),
    Mainpage_NetTopic_Nor("Mainpage","NetTopic","Nor"),
    /**
     * This constant appears among the Mainpage constants but has category "Me", giving
     * "Me_Mine_Phone".
     */
    ME_MINE_PHONE("Me","Mine","Phone"),
    Mainpage_Health_AddEvent("Mainpage","Health","AddEvent"),
    Mainpage_Health_TodayRecord("Mainpage","Health","TodayRecord"),
    Mainpage_Health_TodayRemin("Mainpage","Health","TodayRemin"),
    Mainpage_Health_WeekRecord("Mainpage","Health","WeekRecord"),
    Mainpage_Daily_First("Mainpage","Daily","First"),
    Mainpage_Daily_Second("Mainpage","Daily","Second"),
    Mainpage_Daily_Third("Mainpage","Daily","Third"),
    Mainpage_Daily_Tip("Mainpage","Daily","Tip"),
    Mainpage_Daily_Fourth("Mainpage","Daily","Fourth"),
    Mainpage_Article_First("Mainpage","Article","First"),
    Mainpage_Article_Second("Mainpage","Article","Second"),
    Mainpage_Article_Third("Mainpage","Article","Third"),
    /**
     * The Remind group shares "Mainpage" and "Remind", and each constant differs only in its
     * label.
     */
    Mainpage_Remind_NewReply("Mainpage","Remind","NewReply"),
    Mainpage_Remind_NewNotice("Mainpage","Remind","NewNotice"),
    Mainpage_Remind_Timing("Mainpage","Remind","Timing"),
    Mainpage_Remind_DelNotice("Mainpage","Remind","DelNotice"),
    Mainpage_Remind_IgnorNotice("Mainpage","Remind","IgnorNotice"),
    Mainpage_Remind_DelReply("Mainpage","Remind","DelReply"),
    Mainpage_Remind_IgnorReply("Mainpage","Remind","IgnorReply"),
    /**
     * Worked example: getTotalEvent() returns "Mainpage_Remind_AddClock".
     */
    Mainpage_Remind_AddClock("Mainpage","Remind","AddClock"),
    Mainpage_Remind_CloseWeightClock("Mainpage","Remind","CloseWeightClock"),
    Mainpage_Remind_CloseNutriensClock("Mainpage","Remind","CloseNutriensClock"),
    Mainpage_Remind_CloseSportClock("Mainpage","Remind","CloseSportClock"),
    Mainpage_Remind_CloseWaterClock("Mainpage","Remind","CloseWaterClock"),
    Mainpage_Remind_ClosePeriodClock("Mainpage","Remind","ClosePeriodClock"),
    Mainpage_Remind_CloseEggClock("Mainpage","Remind","CloseEggClock"),
    Mainpage_Remind_CloseFolatClock("Mainpage","Remind","CloseFolatClock"),
    Mainpage_Remind_CloseTemperature("Mainpage","Remind","CloseTemperature"),
    /**
     * The four Calendar_Event constants yield "Calendar_Event_" followed by their label, for
     * example "Calendar_Event_Kegel".
     */
    Calendar_Event_Kegel("Calendar","Event","Kegel"),
    Calendar_Event_SymMeal("Calendar","Event","SymMeal"),
    Calendar_Event_DHA("Calendar","Event","DHA"),
    Calendar_Event_Lochia("Calendar","Event","Lochia"),
    /**
     * Worked example: "Knowledge_FeedBack_Source".
     */
    Knowledge_FeedBack_Source("Knowledge","FeedBack","Source"),
    Mainpage_Mine_Level("Mainpage","Mine","Level"),
    Mainpage_Mine_SelectedRole("Mainpage","Mine","SelectedRole"),
    Mainpage_Mine_Message("Mainpage","Mine","Message"),
    Mainpage_Mine_UserAccount("Mainpage","Mine","UserAccount"),
    /**
     * This constant has the same three strings as LOGOUT_SYSTEM_LOGOUT, so both return
     * "Login_System_Logout" from getTotalEvent. The event string alone cannot tell them apart.
     */
    Login_System_Logout("Login","System","Logout"),
    Login_Login_UserPrivacy("Login","Login","UserPrivacy"),
    Login_Login_UserTerms("Login","Login","UserTerms"),
    Login_Login_BMI("Login","Login","BMI"),
    /**
     * This constant carries the same triple as MAINPAGE_TABVIEW_INDEX, so both produce
     * "MainPage_TabView_Index". Group and More below likewise match earlier constants.
     */
    MainPage_TabView_Index("MainPage","TabView","Index"),
    MainPage_TabView_Group("MainPage","TabView","Group"),
    /**
     * The label "Remind" does not appear in the earlier TabView run, so this string is new:
     * "MainPage_TabView_Remind".
     */
    MainPage_TabView_Remind("MainPage","TabView","Remind"),
    MainPage_TabView_More("MainPage","TabView","More"),
    /**
     * The StatPage constants vary the title and keep the label "ChartDetail". For example, this
     * one yields "StatPage_Factor_ChartDetail".
     */
    StatPage_Factor_ChartDetail("StatPage","Factor","ChartDetail"),
    StatPage_Temperature_ChartDetail("StatPage","Temperature","ChartDetail"),
    StatPage_Weight_ChartDetail("StatPage","Weight","ChartDetail"),
    StatPage_FetalMovement_ChartDetail("StatPage","FetalMovement","ChartDetail"),
    Mainpage_Calendar_Period("Mainpage","Calendar","Period"),
    Mainpage_Mainpage_Fetation("Mainpage","Mainpage","Fetation"),
    Mainpage_Calendar_Emotion("Mainpage","Calendar","Emotion"),
    Mainpage_Calendar_Lochia("Mainpage","Calendar","Lochia"),
    Mainpage_Health_LivingHabits("Mainpage","Health","LivingHabits"),
    Mainpage_Health_Symptom("Mainpage","Health","Symptom"),
    /**
     * The title argument is "FetalMovement", so getTotalEvent gives "Mainpage_FetalMovement_Chart"
     * rather than a title of "Mainpage".
     */
    Mainpage_Mainpage_Chart("Mainpage","FetalMovement","Chart"),
    Mainpage_Remind_All("Mainpage","Remind","All"),
    /**
     * The MeZone profile constants mostly share category "MeZone" and title "Profile". This one
     * yields "MeZone_Profile_HealthList".
     */
    MeZone_Profile_HealthList("MeZone", "Profile", "HealthList"),
    MeZone_profile_point("MeZon", "profile", "point"),
    MeZone_Profile_Level("MeZone", "Profile", "Level"),
    MeZone_Profile_MoreTopics("MeZone", "Profile", "MoreToptics"),
    /**
     * The title here is lower-case "profile", so the string is "MeZone_profile_Follow", which
     * differs from "MeZone_Profile_Follow".
     */
    MeZone_Profile_Follow("MeZone", "profile", "Follow"),
    MeZone_Profile_SendPrivateMessage("MeZone", "Profile", "SendPrivateMessage"),
    /**
     * Only the three arguments count, so the string is "MeZone_Profile_UserName"; the HealthList
     * part of the constant name does not appear.
     */
    MeZone_Profile_HealthList_UserName("MeZone", "Profile", "UserName"),
    /**
     * Message constants: "Message_List_Delete" here, and "Message_ConversionPage_" followed by the
     * label for the next two.
     */
    Message_List_Delete("Message", "List", "Delete"),
    Message_ConversionPage_AddtoBlacklist("Message", "ConversionPage", "AddtoBlacklist"),
    Message_ConversionPage_Report("Message", "ConversionPage", "Report"),
    /**
     * Worked example: "Topic_Topic_UserName".
     */
    Topic_Topic_UserName("Topic", "Topic", "UserName"),
    /**
     * The Setting constants share "Setting" and "Notification", giving for example
     * "Setting_Notification_Reminder".
     */
    Setting_Notification_Reminder("Setting", "Notification", "Reminder"),
    Setting_Notification_Message("Setting", "Notification", "Message"),
    Setting_Notification_Community("Setting", "Notification", "Community"),
    Setting_Notification_DoNotDisturb("Setting", "Notification", "DoNotDisturb"),
    /**
     * Worked example: "FetalMovement_Detail_Enter". The category is "FetalMovement", not
     * "Mainpage" as in the three constants that follow.
     */
    FetalMovement_Detail_Enter("FetalMovement", "Detail", "Enter"),
    Mainpage_FetalMovement_PackUp("Mainpage", "FetalMovement", "PackUp"),
    Mainpage_FetalMovement_Finish("Mainpage", "FetalMovement", "Finish"),
    Mainpage_FetalMovement_Detail("Mainpage", "FetalMovement", "Detail"),
    /**
     * The Chart_List constants yield "Chart_List_" followed by the label.
     */
    Chart_List_PsychologyDiscomfort("Chart", "List", "PsychologyDiscomfort"),
    Chart_List_PhysicalDiscomfort("Chart", "List", "PhysicalDiscomfort"),
    Topic_Topic_FollowTopicList("Topic", "Topic", "FollowTopicList"),
    Topic_Topic_SameAgeTopicList("Topic", "Topic", "SameAgeTopicList"),
    Mainpage_FetalMovement_Button("Mainpage", "FetalMovement", "Button"),
    Chart_FetalMovementChart_Detail("Chart", "FetalMovementChart", "Detail"),
    FetalMovement_Detail_FetalMovementChart("FetalMovement", "Detail", "FetalMovementChart"),
    ProductionInspection_List_Detail("ProductionInspection", "List", "Detail"),
    Mainpage_Reminder_ProductionInspection("Mainpage", "Reminder", "ProductionInspection"),
    Mainpage_Push_Notice("Mainpage", "Push", "Notice"),
    /**
     * The Mainpage_Mainpage_Punch constant is reported as "Mainpage_Mainpage_Punch".
     */
    Mainpage_Mainpage_Punch("Mainpage", "Mainpage", "Punch"), //首页点击打卡按钮
    Me_Me_Tools("Me", "Me", "Tools"),
    Me_Me_PointsMall("Me", "Me", "PointsMall"),
    Me_Me_Uexperience("Me", "Me", "Uexperience"),
    Topic_Topic_Post("Topic", "Topic", "Post"),
    Topic_Group_AllGroup("Topic", "Group", "AllGroup"),
    Topic_Post_FromGroup("Topic", "Post", "FromGroup"),
    Topic_Post_MoreGroup("Topic", "Post", "MoreGroup"),
    Topic_MyGroup_AllGroup("Topic", "MyGroup", "AllGroup"),
    /**
     * The arguments give "Topic_Mainpage_Detail", so this constant's string starts with "Topic"
     * despite its name.
     */
    Mainpage_Record_Detail("Topic","Mainpage","Detail"),
    Topic_Group_Post("Topic","Group","Post"),
    /**
     * Worked example: "MainPage_Record_BabyGrow", with the capital P form of the category.
     */
    MainPage_Record_BabyGrow("MainPage","Record","BabyGrow"),
    MainPage_Record_Feeding("MainPage","Record","Feeding"),
    
    /**
     * Worked example: "MainPage_MainPage_Message". This differs in case from the
     * "Mainpage_Mainpage_..." strings earlier.
     */
    MainPage_MainPage_Message("MainPage","MainPage","Message"),
    MainPage_TabView_Tool("MainPage","TabView","Tool"),
    
    
    /**
     * Worked example: "MainPage_Discovery_Tools".
     */
    MainPage_Discovery_Tools("MainPage","Discovery","Tools"),
    
    /**
     * The Tools feeding constants start with "Tools_Feeding_". For example, this one yields
     * "Tools_Feeding_MilkDetails".
     */
    Tools_Feeding_MilkDetails("Tools","Feeding","MilkDetails"),
    Tools_Feeding_BabySleepDetails("Tools","Feeding","BabySleepDetails"),
    Tools_Feeding_BabyPoopDetails("Tools","Feeding","BabyPoopDetails"),
    Tools_Feeding_FeedingDiaryDetails("Tools","Feeding","FeedingDiaryDetails"),
    
    /**
     * Worked example: "Tools_Feeding_Chart".
     */
    Tools_Feeding_Chart("Tools","Feeding","Chart"),
    Tools_Feeding_Milk("Tools","Feeding","Milk"),
    /**
     * The label contains a typographic apostrophe, not an ASCII one. getTotalEvent passes it
     * through unchanged into "Feeding_Milk_Mother’sMilk".
     */
    Feeding_Milk_MotherMilk("Feeding","Milk","Mother’sMilk"),
    Feeding_Milk_MotherMilkBottled("Feeding","Milk","Mother’sMilkBottled"),
    Feeding_Milk_FormulaMilk("Feeding","Milk","FormulaMilk"),
    
    /**
     * Worked example: "Tools_Feeding_BabySleep".
     */
    Tools_Feeding_BabySleep("Tools","Feeding","BabySleep"),
    Tools_Feeding_BabyPoop("Tools","Feeding","BabyPoop"),
    Tools_Feeding_FeedingDiary("Tools","Feeding","FeedingDiary"),
    /**
     * These three constants use the details page as the title, for example
     * "Feeding_MilkDetails_Chart".
     */
    Feeding_MilkDetails_Chart("Feeding","MilkDetails","Chart"),
    Feeding_BabyPoopDetails_Chart("Feeding","BabyPoopDetails","Chart"),
    Feeding_BabySleepDetails_Chart("Feeding","BabySleepDetails","Chart"),
    
    /**
     * The baby-growth constants alternate between a Tools entry and a "ModifyDate" entry whose
     * category is "BabyGrow".
     */
    Tools_BabyGrow_Height("Tools","BabyGrow","Height"),
    BabyGrow_Height_ModifyDate("BabyGrow","Height","ModifyDate"),
    Tools_BabyGrow_Weight("Tools","BabyGrow","Weight"),
    BabyGrow_Weight_ModifyDate("BabyGrow","Weight","ModifyDate"),
    
    /**
     * Worked example: "Tools_BabyGrow_HeadCircumference".
     */
    Tools_BabyGrow_HeadCircumference("Tools","BabyGrow","HeadCircumference"),
    BabyGrow_HeadCircumference_ModifyDate("BabyGrow","HeadCircumference","ModifyDate"),
    Tools_BabyGrow_Chart("Tools","BabyGrow","Chart"),
    /**
     * The diary constants change category along a path. This one yields "MainPage_Me_MyDiary", and
     * the following ones start with "MyDiary", "Me" or "Mydiary".
     */
    MainPage_Me_MyDiary("MainPage","Me","MyDiary"),
    MyDiary_EditDiary_ModifyDate("MyDiary","EditDiary","ModifyDate"),
    Me_MyDiary_Add("Me","MyDiary","Add"),
    Me_Mydiary_ListScreen("Me","Mydiary","ListScreen"),
    Me_Mydiary_DiaryDetail("Me","Mydiary","DiaryDetail"),
    Mydiary_DiaryDetail_Edit("Mydiary","DiaryDetail","Edit"),
    Mydiary_DiaryDetail_Share("Mydiary","DiaryDetail","Share"),
    /**
     * The share constants yield "DiaryDetail_Share_" followed by the channel label.
     */
    DiaryDetail_Share_WechatFriend("DiaryDetail","Share","WechatFriend"),
    DiaryDetail_Share_WechatMoment("DiaryDetail","Share","WechatMoment"),
    DiaryDetail_Share_SinaWeibo("DiaryDetail","Share","SinaWeibo"),
    
    /**
     * Worked example: "Chart_List_BabyGrow".
     */
    Chart_List_BabyGrow("Chart","List","BabyGrow"),
    Chart_List_Feeding("Chart","List","Feeding"),
    Chart_BabyGrowChart_Details("Chart","BabyGrowChart","Details"),
    Chart_BabyGrowChart_Height("Chart","BabyGrowChart","Height"),
    Chart_BabyGrowChart_Weight("Chart","BabyGrowChart","Weight"),
    Chart_BabyGrowChart_HeadCircumference("Chart","BabyGrowChart","HeadCircumference"),
    Chart_FeedingChart_Details("Chart","FeedingChart","Details"),
    Chart_FeedingChart_BabySleep("Chart","FeedingChart","BabySleep"),
    /**
     * Category "FeedingChart" lets the event string nest one step deeper:
     * "FeedingChart_BabySleep_Frequency".
     */
    FeedingChart_BabySleep_Frequency("FeedingChart","BabySleep","Frequency"),
    FeedingChart_BabySleep_Duration("FeedingChart","BabySleep","Duration"),
    Chart_FeedingChart_BabyPoop("Chart","FeedingChart","BabyPoop"),
    Chart_FeedingChart_Milk("Chart","FeedingChart","Milk"),
    /**
     * Worked example: "FeedingChart_Milk_Quantity".
     */
    FeedingChart_Milk_Quantity("FeedingChart","Milk","Quantity"),
    FeedingChart_Milk_Frequency("FeedingChart","Milk","Frequency"),
    /**
     * Worked example: "MainPage_Knowledge_More".
     */
    MainPage_Knowledge_More("MainPage","Knowledge","More"),
    MainPage_Knowledge_Category("MainPage","Knowledge","Category"),
    MainPage_ProhibitedFoods_More("MainPage","ProhibitedFoods","More"),
    MainPage_ProhibitedFoods_Search("MainPage","ProhibitedFoods","Search"),
    
    /**
     * The MainPage_BabyGrow constants differ only in label, for example
     * "MainPage_BabyGrow_Height".
     */
    MainPage_BabyGrow_Height("MainPage","BabyGrow","Height"),
    MainPage_BabyGrow_Weight("MainPage","BabyGrow","Weight"),
    MainPage_BabyGrow_HeadCircumference("MainPage","BabyGrow","HeadCircumference"),
    MainPage_BabyGrow_Chart("MainPage","BabyGrow","Chart"),
    MainPage_PregnantDiet_More("MainPage","PregnantDiet","More"),
    MainPage_PregnantDiet_Details("MainPage","PregnantDiet","Details"),
    /**
     * Worked example: "MainPage_Feeding_Chart".
     */
    MainPage_Feeding_Chart("MainPage","Feeding","Chart"),
    
    /**
     * The MainPage_Feeding constants pair a base label with a "Details" label, such as "BabyPoop"
     * and "BabyPoopDetails".
     */
    MainPage_Feeding_BabyPoop("MainPage","Feeding","BabyPoop"),
    MainPage_Feeding_BabyPoopDetails("MainPage","Feeding","BabyPoopDetails"),
    MainPage_Feeding_Milk("MainPage","Feeding","Milk"),
    MainPage_Feeding_MilkDetails("MainPage","Feeding","MilkDetails"),
    MainPage_Feeding_BabySleep("MainPage","Feeding","BabySleep"),
    MainPage_Feeding_BabySleepDetails("MainPage","Feeding","BabySleepDetails"),
    MainPage_Feeding_FeedingDiary("MainPage","Feeding","FeedingDiary"),
    MainPage_Feeding_FeedingDiaryDetails("MainPage","Feeding","FeedingDiaryDetails"),
    /**
     * Worked example: "MainPage_BabyVaccine_More".
     */
    MainPage_BabyVaccine_More("MainPage","BabyVaccine","More"),
    MainPage_BabyVaccine_Details("MainPage","BabyVaccine","Details"),
    MainPage_BabyVaccine_Check("MainPage","BabyVaccine","Check"),
    /**
     * Worked example: "MainPage_MainPage_Customize". The next constant differs only in title.
     */
    MainPage_MainPage_Customize("MainPage","MainPage","Customize"),
    MainPage_Tools_Customize("MainPage","Tools","Customize"),
    //知识库
    Knowledge_Knowledge_KnowledgeDetail("Knowledge","Knowledge","KnowledgeDetail"),
    /**
     * Worked example: "Knowledge_KnowledgeDetail_ThirdCategory".
     */
    Knowledge_KnowledgeDetail_ThirdCategory("Knowledge","KnowledgeDetail","ThirdCategory"),	
    Knowledge_KnowledgeDetail_Fav("Knowledge","KnowledgeDetail","Fav"),
    Knowledge_KnowledgeDetail_Like("Knowledge","KnowledgeDetail","Like"),
    Knowledge_KnowledgeDetail_Reply("Knowledge","KnowledgeDetail","Reply"),
    /**
     * The Tools_Knowledge constants yield "Tools_Knowledge_" followed by the label.
     */
    Tools_Knowledge_Search("Tools","Knowledge","Search"),
    Tools_Knowledge_FirstCategory("Tools","Knowledge","FirstCategory"),
    Tools_Knowledge_SecondCategory("Tools","Knowledge","SecondCategory"),
    Topic_Topic_RecommendContent("Topic","Topic","RecommendContent"),
    Topic_Topic_RelatedContent("Topic","Topic","RelatedContent"),
    Topic_Topic_Knowledge("Topic","Topic","Knowledge"),
    Tools_Feeding_Remind("Tools","Feeding","Remind"),
    Tools_BabyGrow_Remind("Tools","BabyGrow","Remind"),
    /**
     * Worked example: "Feeding_Milk_MotherMilkLR".
     */
    Feeding_Milk_MotherMilkLR("Feeding","Milk","MotherMilkLR"),
    Feeding_BabyFood_AddNewFood("Feeding","BabyFood","AddNewFood"),
    Feeding_BabyFood_RemoveCommonFood("Feeding","BabyFood","RemoveCommonFood"),
    Tools_BabyVaccine_Remind("Tools","BabyVaccine","Remind"),
    MainPage_Remind_ReadMore("MainPage","Remind","ReadMore"),
    MainPage_Remind_Source("MainPage","Remind","Source"),
    MainPage_BabyFood_More("MainPage","BabyFood","More"),
    MainPage_BabyFood_BabyFood("MainPage","BabyFood","BabyFood"),
    /**
     * Worked example: "MainPage_Feeding_BabyPee".
     */
    MainPage_Feeding_BabyPee("MainPage","Feeding","BabyPee"),
    MainPage_Feeding_BabyFood("MainPage","Feeding","BabyFood"),
    MainPage_Feeding_BabySymptoms("MainPage","Feeding","BabySymptoms"),
    MainPage_Feeding_BabyPeeDetails("MainPage","Feeding","BabyPeeDetails"),
    MainPage_Feeding_BabyFoodDetails("MainPage","Feeding","BabyFoodDetails"),
    /**
     * Worked example: "Tools_Knowledge_ThirdCategory".
     */
    Tools_Knowledge_ThirdCategory("Tools","Knowledge","ThirdCategory"),
    Tools_Knowledge_ThirdCategoryCollapse("Tools","Knowledge","ThirdCategoryCollapse"),
    Tools_Feeding_BabyPee("Tools","Feeding","BabyPee"),
    Tools_Feeding_BabyFood("Tools","Feeding","BabyFood"),
    Tools_Feeding_BabySymptoms("Tools","Feeding","BabySymptoms"),
    Tools_Feeding_BabyPeeDetails("Tools","Feeding","BabyPeeDetails"),
    Tools_Feeding_BabySymptomsDetails("Tools","Feeding","BabySymptomsDetails"),
    Tools_Feeding_BabyFoodDetails("Tools","Feeding","BabyFoodDetails"),
    /**
     * Worked example: "Chart_FeedingChart_BabyPee".
     */
    Chart_FeedingChart_BabyPee("Chart","FeedingChart","BabyPee"),
    Feeding_BabyPeeDetails_Chart("Feeding","BabyPeeDetails","Chart"),
    /**
     * 知识详情
     */
    Knowledge_KnowledgeDetail_PostTips("Knowledge","KnowledgeDetail","PostTips"),
    /**
     * Worked example: "Knowledge_KnowledgeDetail_Ask".
     */
    Knowledge_KnowledgeDetail_Ask("Knowledge","KnowledgeDetail","Ask"),
    /**
     * The three KnowledgeDetail share constants yield "KnowledgeDetail_Share_" followed by the
     * channel label.
     */
    KnowledgeDetail_Share_SinaWeibo("KnowledgeDetail","Share","SinaWeibo"),
    KnowledgeDetail_Share_WechatMoment("KnowledgeDetail","Share","WechatMoment"),
    KnowledgeDetail_Share_WechatFriend("KnowledgeDetail","Share","WechatFriend"),
   /**
    * 购物指南
    */
    
    /** 购物广告 */
    Discovery_BUY_SHOWBANNER("Discovery","Buy","showbanner"),
	//首页
    Mainpage_Tips_ShareExperience("Mainpage","Tips","ShareExperience"),
    /**
     * Worked example: "Mainpage_Tips_AskDoctor", using the "Mainpage" category spelling.
     */
    Mainpage_Tips_AskDoctor("Mainpage","Tips","AskDoctor"),
    Mainpage_Tips_GoShopping("Mainpage","Tips","GoShopping"),
    Mainpage_TodaysTopic_More("Mainpage","TodaysTopic","More"),
    Mainpage_TodaysTopic_ShareExperience("Mainpage","TodaysTopic","ShareExperience"),
    Mainpage_TodaysTopic_Click("Mainpage","TodaysTopic","Click"),
    /**
     * Worked example: "Mainpage_ExpertsOnline_More". Compare MainPage_ExpertsOnline_Show further
     * down, which starts with "MainPage".
     */
    Mainpage_ExpertsOnline_More("Mainpage","ExpertsOnline","More"),
    Mainpage_ExpertsOnline_Click("Mainpage","ExpertsOnline","Click"),
    Mainpage_ShoppingGuide_Click("Mainpage","ShoppingGuide","Click"),
    Mainpage_ShoppingGuide_More("Mainpage","ShoppingGuide","More"),
    //亲测
    ShoppingGuide_Topic_Share("ShoppingGuide","Topic","Share"),
    /**
     * Worked example: "ShoppingGuide_Topic_FavTopic".
     */
    ShoppingGuide_Topic_FavTopic("ShoppingGuide","Topic","FavTopic"),
    ShoppingGuide_Topic_AddtoWishlist("ShoppingGuide","Topic","AddtoWishlist"),
    ShoppingGuide_Topic_Details("ShoppingGuide","Topic","Details"),
    //工具
    Tools_Tools_ShoppingGuide("Tools","Tools","ShoppingGuide"),
    /**
     * The Tools_ShoppingGuide constants share category and title, for example
     * "Tools_ShoppingGuide_MyOrder".
     */
    Tools_ShoppingGuide_MyOrder("Tools","ShoppingGuide","MyOrder"),
    /**
     * The label is "Wishlist" here, while Tools_ShoppingGuide_WishList further down uses
     * "WishList". As strings they are different event names.
     */
    Tools_ShoppingGuide_Wishlist("Tools","ShoppingGuide","Wishlist"),
    Tools_ShoppingGuide_Category("Tools","ShoppingGuide","Category"),
    Tools_ShoppingGuide_Slideshow("Tools","ShoppingGuide","Slideshow"),		
    Tools_ShoppingGuide_SpecialTopic("Tools","ShoppingGuide","SpecialTopic"),
    Tools_ShoppingGuide_FavTopic("Tools","ShoppingGuide","FavTopic"),
    /**
     * Worked example: "Tools_Tools_TodaysTopic".
     */
    Tools_Tools_TodaysTopic("Tools","Tools","TodaysTopic"),
    Tools_Tools_ExpertsOnline("Tools","Tools","ExpertsOnline"),
    //我
    Me_Me_MyOrder("Me","Me","MyOrder"),
    /**
     * Worked example: "Me_MyFav_FavTopic".
     */
    Me_MyFav_FavTopic("Me","MyFav","FavTopic"),
    //商品详情页
    ShoppingGuide_GoodsDetails_Buy("ShoppingGuide","GoodsDetails","Buy"),
    //启动页广告
    Ads_BootScreenAds_Skip("Ads","BootScreenAds","Skip"),
    /**
     * Worked example: "Ads_BootScreenAds_Check".
     */
    Ads_BootScreenAds_Check("Ads","BootScreenAds","Check"),
    MainPage_RecordReminder_Record("MainPage","RecordReminder","Record"),
    MainPage_RecordReminder_Skip("MainPage","RecordReminder","Skip"),
    
    /**
     * Worked example: "Topic_Topic_SameCityTopicList".
     */
    Topic_Topic_SameCityTopicList("Topic","Topic","SameCityTopicList"),
    Topic_GroupCategory_TopicCategory("Topic","GroupCategory","TopicCategory"),	
    Topic_GroupCategory_TopicOrder("Topic","GroupCategory","TopicOrder"),
    Topic_Group_BestTopicOnly("Topic","Group","BestTopicOnly"),
    /**
     * Worked example: "MainPage_MainPage_Search".
     */
    MainPage_MainPage_Search("MainPage","MainPage","Search"),
    MainPage_Search_Tools("MainPage","Search","Tools"),
    /**
     * Worked example: "Forum_Topic_StartaPoll".
     */
    Forum_Topic_StartaPoll("Forum","Topic","StartaPoll"),
    Forum_Poll_Poll("Forum","Poll","Poll"),
    MessageCenter_UserGuide_Guide("MessageCenter","UserGuide","Guide"),
    TreasureTools_Tools_ExpertVideo("TreasureTools","Tools","ExpertVideo"),
    TreasureTools_ExpertVideo_VideoClick("TreasureTools","ExpertVideo","VideoClick"),
    /**
     * Worked example: "Topic_Topic_Live".
     */
    Topic_Topic_Live("Topic","Topic","Live"),
    Topic_Live_Banner("Topic","Live","Banner"),
    MainPage_MainPage_LiveTopic("MainPage","MainPage","LiveTopic"),
    Topic_Live_Share("Topic","Live","Share"),
    Me_Me_Questionlist("Me","Me","Questionlist"),
    Mainpage_Search_AskTopic("Mainpage","Search","AskTopic"),
    Tools_ShoppingGuide_Username("Tools","ShoppingGuide","Username"),
    Topic_Topic_Adoption("Topic","Topic","Adoption"),
    Topic_Post_RecommendKnowledge("Topic","Post","RecommendKnowledge"),
    Forum_BroadCast_Remind("Forum","BroadCast","Remind"),
    Tools_ShoppingGuide_ReplyProduct("Tools","ShoppingGuide","ReplyProduct"),
    /**
     * Category "QuestionList" and title "Me" give "QuestionList_Me_ChangeBatch".
     */
    QuestionList_Me_ChangeBatch("QuestionList","Me","ChangeBatch"),
    ShoppingGuide_SpecialTopic_Show("ShoppingGuide","SpecialTopic","Show"),
    Mainpage_Push_IMNotice("Mainpage","Push","IMNotice"),
    
    //个人中心页
    MeZone_Navigation_Homepage("MeZone","Navigation","Homepage"),
    /**
     * The MeZone navigation constants yield "MeZone_Navigation_" followed by the label.
     */
    MeZone_Navigation_Topic("MeZone","Navigation","Topic"),
    MeZone_Navigation_Knowledge("MeZone","Navigation","Knowledge"),
    MeZone_Navigation_Product("MeZone","Navigation","Product"),
    MeZone_Navigation_Diary("MeZone","Navigation","Diary"),
    MeZone_TopicList_More("MeZone","TopicList","More"),
    MeZone_KnowledgeList_More("MeZone","KnowledgeList","More"),
    MeZone_DiaryList_More("MeZone","DiaryList","More"),
    MeZone_Profile_Follower("MeZone","Profile","Follower"),
    MeZone_Profile_Followed("MeZone","Profile","Followed"),
    MeZone_Profile_BasicInfo("MeZone","Profile","BasicInfo"),
    
    /**
     * Worked example: "MeZone_Profile_MoreTopic". This is a separate string from the one
     * MeZone_Profile_MoreTopics produces.
     */
    MeZone_Profile_MoreTopic("MeZone","Profile","MoreTopic"),
    MeZone_Profile_MoreKnowledge("MeZone","Profile","MoreKnowledge"),
    MeZone_Profile_MoreGroup("MeZone","Profile","MoreGroup"),
    MeZone_Profile_Tools("MeZone","Profile","Tools"),
    MeZone_Profile_Tag("MeZone","Profile","Tag"),
    /**
     * Worked example: "Profile_TagPage_AddAttention".
     */
    Profile_TagPage_AddAttention("Profile","TagPage","AddAttention"),
    Forum_MyFollow_topic("Forum","MyFollow","topic"),
    Forum_MyFollow_knowledge("Forum","MyFollow","knowledge"),
    Forum_MyFollow_AddAttention("Forum","MyFollow","AddAttention"),
    
    /**
     * Worked example: "Tools_ShoppingGuide_SpecialCategory".
     */
    Tools_ShoppingGuide_SpecialCategory("Tools","ShoppingGuide","SpecialCategory"),   
    // 推荐专题-详情 ShoppingGuide_SpecialDetails_
    ShoppingGuide_SpecialDetails_FavSpecial("ShoppingGuide","SpecialDetails","FavSpecial"),
    /**
     * Worked example: "ShoppingGuide_SpecialDetails_ShareSpecial".
     */
    ShoppingGuide_SpecialDetails_ShareSpecial("ShoppingGuide","SpecialDetails","ShareSpecial"),
    ShoppingGuide_SpecialDetails_AddWishlist("ShoppingGuide","SpecialDetails","AddWishlist"),
    ShoppingGuide_SpecialDetails_ShowPicToProduct("ShoppingGuide","SpecialDetails","ShowPicToProduct"),
    // 商品详情 ShoppingGuide_ProductDetail_
    ShoppingGuide_ProductDetail_ShareProduct("ShoppingGuide","SpecialDetails","ShareProduct"),
    /**
     * The constant just above uses title "SpecialDetails" in its arguments, while this one uses
     * "ProductDetail", giving "ShoppingGuide_ProductDetail_AddWishlist".
     */
    ShoppingGuide_ProductDetail_AddWishlist("ShoppingGuide","ProductDetail","AddWishlist"),
    ShoppingGuide_ProductDetail_ReplyProduct("ShoppingGuide","ProductDetail","ReplyProduct"),
    
    /**
     * Worked example: "MainPage_ExpertsOnline_Show".
     */
    MainPage_ExpertsOnline_Show("MainPage","ExpertsOnline","Show"),
    ExpertsOnline_List_Topic("ExpertsOnline","List","Topic"),
    ExpertsOnline_LiveDetail_ShareBroadCast("ExpertsOnline","LiveDetail","ShareBroadCast"),
    ShoppingGuide_ProductDetail_ShowProductId("ShoppingGuide","ProductDetail","ShowProductId"),
    /**
     * Worked example: "AskDoctor_AskDoctor_Ask".
     */
    AskDoctor_AskDoctor_Ask("AskDoctor","AskDoctor","Ask"),
    AskDoctor_SelectDoctor_FreeAdvisory("AskDoctor","SelectDoctor","FreeAdvisory"),
    SelectDoctor_PhotoAdvisory_DoctorList("SelectDoctor","PhotoAdvisory","DoctorList"),
    AskDoctor_Dialogue_ServiceIntroduction("AskDoctor","Dialogue","ServiceIntroduction"),
    AskDoctor_PhotoAdvisory_DoctorPeofile("AskDoctor","PhotoAdvisory","DoctorPeofile"),
    AskDoctor_Next_PhotoAdvisory("AskDoctor","Next","PhotoAdvisory"),
    /**
     * Worked example: "Mainpage_TabView_ShoppingGuide". This differs in case from the
     * "MainPage_TabView_" constants.
     */
    Mainpage_TabView_ShoppingGuide("Mainpage","TabView","ShoppingGuide"),
    /**
     * The label "buy" differs only in case from ShoppingGuide_GoodsDetails_Buy, so the two yield
     * distinct strings, "..._buy" and "..._Buy".
     */
    ShoppingGuide_GoodsDetails_buy("ShoppingGuide","GoodsDetails","buy"),
    ShoppingGuide_GoodsDetails_Channel("ShoppingGuide","GoodsDetails","Channel"),
    ShoppingGuide_GoodsDetails_share("ShoppingGuide","GoodsDetails","share"),
    ShoppingGuide_GoodsDetails_AddTopic("ShoppingGuide","GoodsDetails","AddTopic"),
    ShoppingGuide_GoodsDetails_add("ShoppingGuide","GoodsDetails","add"),
    ShoppingGuide_GoodsDetails_Details("ShoppingGuide","GoodsDetails","Details"),
    Topic_Topic_Goods("Topic","Topic","Goods"),
    ShoppingGuide_TopicList_AddTopic("ShoppingGuide","TopicList","AddTopic"),
    ShoppingGuide_ShoppingGuide_Trial("ShoppingGuide","ShoppingGuide","Trial"),
    ShoppingGuide_ShoppingGuide_Evaluating("ShoppingGuide","ShoppingGuide","Evaluating"),
    /**
     * Worked example: "Tools_ShoppingGuide_WishList".
     */
    Tools_ShoppingGuide_WishList("Tools","ShoppingGuide","WishList"),
    CategoryDetailsList_TabView_Topic("CategoryDetailsList","TabView","Topic"),
    CategoryDetailsList_TabView_Product("CategoryDetailsList","TabView","Product"),
    Tools_ShoppingGuide_Topic("Tools","ShoppingGuide","Topic"),
    Tools_ShoppingGuide_Search("Tools","ShoppingGuide","Search"),
    Tools_ShoppingGuide_Ads("Tools","ShoppingGuide","Ads"),
    ShoppingGuide_Topic_AllProduct("ShoppingGuide","Topic","AllProduct"),
    MainPage_MainPage_BackToday("MainPage","MainPage","BackToday"),
    MainPage_MainPage_ChageMode("MainPage","MainPage","ChageMode"),
    /**
     * The title argument is "MainPage", so this constant yields "MainPage_MainPage_manage", unlike
     * MainPage_ToolsCard_Record below.
     */
    MainPage_ToolsCard_manage("MainPage","MainPage","manage"),
    /**
     * getTotalEvent returns "Discovery_MakeRemind_PrenatalRemind", the same text that getPageName
     * stores for AlarmCareActivity.
     */
    Discovery_MakeRemind_PrenatalRemind("Discovery","MakeRemind","PrenatalRemind"),
    
    //首页
    Mainpage_Tips_Knowledge("Mainpage","Tips","Knowledge"),
    /**
     * Worked example: "Mainpage_List_Pages".
     */
    Mainpage_List_Pages("Mainpage","List","Pages"),
    //选择医生
    SelectDoctor_DoctorList_Phone("SelectDoctor","DoctorList","Phone"),
    
    /**
     * Worked example: "GoodsDetails_Buy_Channel".
     */
    GoodsDetails_Buy_Channel("GoodsDetails","Buy","Channel"),
    MainPage_ToolsCard_Record("MainPage","ToolsCard","Record"),
    
    /**
     * Worked example: "Shopping_TopicDetail_GoodsList".
     */
    Shopping_TopicDetail_GoodsList("Shopping","TopicDetail","GoodsList"),
    //商品详情页
    ShoppingGuide_GoodsDetails_MoreTopic("ShoppingGuide","GoodsDetails","MoreTopic"),
    /**
     * Worked example: "ShoppingGuide_GoodsDetails_MoreGoods".
     */
    ShoppingGuide_GoodsDetails_MoreGoods("ShoppingGuide","GoodsDetails","MoreGoods"),
    ShoppingGuide_GoodsDetails_User("ShoppingGuide","GoodsDetails","User"),
    ShoppingGuide_GoodsDetails_Knowledge("ShoppingGuide","GoodsDetails","Knowledge"),
    
    /**
     * Worked example: "ShoppingGuide_operation_ID". The title is lower-case.
     */
    ShoppingGuide_operation_ID("ShoppingGuide","operation","ID"),
    ShoppingGuide_PickList_ID("ShoppingGuide","PickList","ID"),
    //导航条
    ShoppingGuide_Navigation_Brand("ShoppingGuide","Navigation","Brand"),
    /**
     * The navigation constants yield "ShoppingGuide_Navigation_" followed by the label.
     */
    ShoppingGuide_Navigation_type("ShoppingGuide","Navigation","type"),
    ShoppingGuide_Navigation_Channel("ShoppingGuide","Navigation","Channel"),
    ShoppingGuide_Navigation_Category("ShoppingGuide","Navigation","Category"),
    //二级页面导航
    ShoppingGuide_Category_Yes("ShoppingGuide","Category","Yes"),
    /**
     * Worked example: "ShoppingGuide_Category_No".
     */
    ShoppingGuide_Category_No("ShoppingGuide","Category","No"),
    
    //商品分类页面
    ShoppingGuide_ProductCategory_FistLevelID("ShoppingGuide","ProductCategory","FistLevelID"),
    //导航条
    ShoppingGuide_Navigation_ID("ShoppingGuide","Navigation","ID"),


    
    
    
    
    /**
     * This semicolon ends the constant list; Java allows the trailing comma before it. New
     * constants go above this line, and the fields and methods below then apply to them.
     */
    ;


	
	
	/**
	 * The three fields are public and not final. An assignment anywhere changes the value for
	 * every use of that constant, since each enum constant is a single shared object.
	 */
	public String category;
	/**
	 * Holds the constructor's second argument and is the middle part of getTotalEvent's result.
	 */
	public String title;
	/**
	 * Holds the constructor's third argument and is the last part of getTotalEvent's result.
	 */
	public String label;
	
	/**
	 * Enum constructors are implicitly private, so only the constant list above calls this. Every
	 * constant passes three string literals, and they are stored as given with no trimming or case
	 * change.
	 */
	KEY_EVENT(String category, String title, String label){
		this.category = category;
		this.title = title;
		this.label = label;
	}


	/**
	 * Returns the current value of the public field, which reflects any reassignment made since
	 * the constant was created.
	 */
	public String getCategory() {
		return category;
	}


	/**
	 * Returns the current title field as given to or later set on the constant.
	 */
	public String getTitle() {
		return title;
	}


	/**
	 * Returns the current label field as given to or later set on the constant.
	 */
	public String getLabel() {
		return label;
	}
	/**
	 * Builds category, title and label joined by underscores on each call. For example,
	 * LOGIN_LOGIN_SKIP yields "Login_Login_Skip". The result is not cached, so a reassigned field
	 * shows up in the next call.
	 */
	public String getTotalEvent(){
		// Starts from an empty buffer, so the result holds exactly the three parts and two
		// separators.
		StringBuffer eventName = new StringBuffer("");
		eventName.append(this.getCategory());
    	// The separator is a single underscore with no escaping, so a part that itself contains
    	// "_" cannot be told apart from the separators.
    	eventName.append("_");
    	eventName.append(this.getTitle());
    	eventName.append("_");
    	eventName.append(this.getLabel());
		// Returns a new String each call; callers that compare results should use equals, not
		// reference identity.
		return eventName.toString();
	}
	
	

	
	
}
    
    
}
