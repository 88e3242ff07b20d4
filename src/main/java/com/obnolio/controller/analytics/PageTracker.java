/*
 * Maps screen class names to analytics page labels and defines the catalogue of tracked events for
 * the app's analytics layer. PageTracker extends BaseAnalytics and is reached through getInstance,
 * which creates one object on first use and returns it after that. Its getEventSinks builds the
 * list of EventSink modules on first call and hands back that same list every time. getPageName is
 * static and works off a shared table that it fills the first time it finds the table empty, then
 * returns the label for a registered name or the name itself. TrackEvent is a nested enum whose
 * constants each carry a source, a category and a page string, which toKey joins into one
 * underscore-separated key.
 */
package com.obnolio.controller.analytics;

import com.obnolio.libcore.analytics.EventSink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds two kinds of state: the sink list belongs to each object, while the single instance and
 * the page-name table are static and shared. The class declares no constructor, so Java gives it a
 * public no-argument one; code that calls new PageTracker() directly gets a separate object with
 * its own sink list instead of the one getInstance keeps.
 */
public class PageTracker extends com.obnolio.libcore.analytics.BaseAnalytics {
    /**
     * Stays null until the first getEventSinks call on this object and then points to the same
     * list for the object's lifetime. Read it through getEventSinks, not directly, because before
     * that call it is still null.
     */
    private List<EventSink> modules = null;
    /**
     * Set by the first getInstance call and never cleared in this class, so every later
     * getInstance call returns this same object.
     */
    private static PageTracker instance = null;
    /**
     * Static, so one table serves every caller and every PageTracker object. It starts empty and
     * is filled only by getPageName. Being a HashMap, it keeps no order, allows one value per key,
     * and a later put for the same key replaces the earlier value.
     */
    private static Map<String, String> pageNames = new HashMap<String, String>();

    /**
     * Builds the sink list lazily, so the two sink objects are created only when this method is
     * first called on this object, not when the object is constructed. The ArrayList is returned
     * as is, not copied, so an element a caller adds or removes stays changed for every later call
     * on the same object.
     */
    @Override
    public List<EventSink> getEventSinks() {
        // The null test makes construction happen once per object; without it each call would
        // create fresh sinks and drop the earlier ones along with any state they held.
        if (modules == null) {
            modules = new ArrayList<EventSink>();
            // List order is fixed here: the UmengAnalytics sink sits at index 0 and the
            // GaAnalytics sink at index 1, and anything that walks the list in order meets them in
            // that order.
            modules.add(new UmengAnalytics());
            modules.add(new GaAnalytics());
        }
        // Returns the cached list, so two calls on the same object return the identical list
        // reference.
        return modules;
    }

    /**
     * Gives callers one shared PageTracker: the first call stores a new object in the static
     * field, and each later call returns it without creating another.
     */
    public static PageTracker getInstance() {
        // The null test is what limits creation to the first call; once the field is set, the body
        // of this branch is skipped.
        if (instance == null) {
            instance = new PageTracker();
        }
        return instance;
    }

    /**
     * 获取页面名称，未登记的页面返回传入的名称本身
     */
    public static String getPageName(String activityName) {

        // The size check doubles as a first-use flag: the table is filled only while it is empty,
        // so the puts below run once and every later call goes straight to the lookup. If the map
        // were ever cleared, the next call would fill it again from this same list. Filling and
        // looking up share this method, so whichever caller asks first also pays for building the
        // table.
        if (pageNames.size() <= 0) {
            // Keys are bare simple class names such as DetailActivity, with no package prefix. A
            // caller that passes a package-qualified name gets no match and receives that name
            // back unchanged.
            pageNames.put("DetailActivity", "Page_Forum_Detail");
            pageNames.put("DisplayImageActivity", "Page_Forum_DisplayImage");
            pageNames.put("ForumImageFoldersActivity", "Page_Forum_ForumImageFolders");
            pageNames.put("ForumImageSelectActivity", "Page_Forum_ForumImageSelect");
            pageNames.put("HomePageActivity", "Page_MainPage");

            // The login and registration screens get Page_ prefixed labels, the same style as the
            // forum and main-page entries above, while the groups further down use section
            // prefixes such as MainPage_ or Forum_.
            pageNames.put("LoginActivity", "Page_Login");
            pageNames.put("RegisterActivity", "Page_Register");
            pageNames.put("PasswordActivity", "Page_FindPassword");
            pageNames.put("UserProtocol", "Page_UserProtocol");


            // 首页
            pageNames.put("PregnantRateAct", "MainPage_Factor");
            // Keys are matched exactly, so a screen whose simple class name differs by even one
            // letter from the key put here finds no label and is reported under its own name.
            pageNames.put("DisplayRecordResult", "MainPage_RecordDetail");
            pageNames.put("LifeScoreActivity", "MainPage_LifeScore");
            pageNames.put("RecordFeedBackActivity", "MainPage_HealthRemind");
            pageNames.put("HealthScoreActivity", "MainPage_LifeScoreResult");
            pageNames.put("SeetingCardActivity", "MainPage_CardManager");

            //知识搜索
            pageNames.put("KnowledgeSearchActivity", "Forum_GlobalSearch");
            // The search screen and its result list have separate keys, and the result list's
            // label extends the search label with a suffix, so each screen can be told apart in
            // reports.
            pageNames.put("KnowledgeSearchList", "Forum_GlobalSearch_SearchList");
            //帖子详情页
            pageNames.put("TopicListActivity", "Forum_TopicDetail");
            //发帖
            pageNames.put("AddTopicActivity", "Forum_AddTopic");
            //回帖
            pageNames.put("ReplyTopicActivity", "Forum_ReplyTopic");
            //话题详情页
            pageNames.put("GroupTopicListActivity", "Forum_GroupTopicList");
            //话题列表
            pageNames.put("SeeAllGroupActivity", "Forum_GroupList");
            //帖子标签选择
            pageNames.put("CheckTopicLabelAct", "Forum_SelectedTopicLabel");

            //提醒列表页
            pageNames.put("AlarmActivity", "Discovery_MakeRemind");
            //自定义提醒添加页
            pageNames.put("SelfAlarmActivity", "Discovery_MakeRemind_SelfRemind");
            //产检(孕期)提醒
            pageNames.put("AlarmCareActivity", "Discovery_MakeRemind_PrenatalRemind");


            // 我的模块
            pageNames.put("ChooseModelActivity", "More_SelectedRole");
            // The three role-setup screens share the More_SelectedRole prefix and differ only in
            // the final part of the label, so each one reports separately.
            pageNames.put("SetUserPreparedInfo", "More_SelectedRole_PreparedPeriod");
            pageNames.put("SetUserPregnantInfo", "More_SelectedRole_PregnantPeriod");
            pageNames.put("SetUserPostnatalInfo", "More_SelectedRole_BaoMotherPeriod");

            // Settings screens are grouped under the More_SystemSetting label, with each
            // sub-screen appending its own suffix to that label.
            pageNames.put("SetUbaby", "More_SystemSetting");
            pageNames.put("BindPhone", "More_SystemSetting_SecurityPhone");
            pageNames.put("ChangePassword", "More_SystemSetting_ModifyPassword");
            pageNames.put("NotificationSetting", "More_SystemSetting_MessageNotify");
            pageNames.put("SetAbout", "More_SystemSetting_AboutUs");
            // ChatActivity is put here and again in the message group below; the second put runs
            // later and replaces this value, so this label is never the one lookups return while
            // both lines stay in this order.
            pageNames.put("ChatActivity", "More_SystemSetting_FeedBack");


            // 消息模块
            pageNames.put("MessageCenterActivity", "MessageCenter_MessageIndex");
            pageNames.put("SystemMessageAct", "MessageCenter_MessageIndex_EMMessagePage");
            pageNames.put("ForumMessageAct", "MessageCenter_MessageIndex_ForumMessagePage");
            // Because this put runs after the earlier ChatActivity entry, HashMap keeps this
            // value, and getPageName("ChatActivity") returns MessageCenter_MessageChart. Swapping
            // the order of the two lines would swap which label lookups see.
            pageNames.put("ChatActivity", "MessageCenter_MessageChart");

            // 知识模块
            pageNames.put("KnowledgeCategoryActivity", "Knowledge_KnowledgeIndex");
            // The knowledge list and detail screens build on the Knowledge_KnowledgeIndex label by
            // adding their own suffix.
            pageNames.put("KnowledgeListActivity", "Knowledge_KnowledgeIndex_KnowledgeList");
            pageNames.put("KnowledgeActivity", "Knowledge_KnowledgeIndex_KnowledgeDetail");

            //日历模块
            pageNames.put("PubWebActivity", "Calendar_CalendarIndex");
            // Different keys may share one label: both PubWebActivity and CalendarWeekActivity
            // report Calendar_CalendarIndex, so the label alone cannot be turned back into a
            // single class name.
            pageNames.put("CalendarWeekActivity", "Calendar_CalendarIndex");
            // These three add-event screens all map to one label, so any of them reports as the
            // same page in the analytics data.
            pageNames.put("PrepareAddEventActivity", "Calendar_RecordEvent_SymptomCheckList");
            pageNames.put("PregnantAddEventActivity", "Calendar_RecordEvent_SymptomCheckList");
            pageNames.put("AfterAddEventActivity", "Calendar_RecordEvent_SymptomCheckList");
            // Each fetal screen gets its own label, unlike the add-event screens above, which
            // share one.
            pageNames.put("FetalToolsActivity", "Calendar_RecordEvent_AddFetal");
            pageNames.put("FetalDetailActivity", "Calendar_RecordEvent_FetalRecordList");

            //宝宝的工具页
            pageNames.put("VaccineShowListAct", "TreasureTools_BabyVaccine");
            // The feeding screens below each append a suffix such as FeedNurse to the
            // TreasureTools_BabyFeed label.
            pageNames.put("BabyFeedActivity", "TreasureTools_BabyFeed");
            pageNames.put("FeedNurseActivity", "TreasureTools_BabyFeed_FeedNurse");
            pageNames.put("FeedStinkyActivity", "TreasureTools_BabyFeed_FeedStinky");
            pageNames.put("FeedSleepActivity", "TreasureTools_BabyFeed_FeedSleep");

            // The growth screens follow the same pattern under TreasureTools_BabyGrowth.
            pageNames.put("BabyGrowthActivity", "TreasureTools_BabyGrowth");
            pageNames.put("RecordHeightActivity", "TreasureTools_BabyGrowth_GrowthHeight");
            pageNames.put("RecordWeightActivity", "TreasureTools_BabyGrowth_GrowthWeight");
            pageNames.put("RecordHeadCircumActivity", "TrKnowledgeeasureTools_BabyGrowth_GrowthHeadCircle");

            // The detail screens get List labels distinct from their entry screens, for example
            // FeedNurseActivity reports FeedNurse while FeedNurseDetailActivity reports
            // FeedNurseList.
            pageNames.put("FeedNurseDetailActivity", "TreasureTools_BabyFeed_FeedNurseList");
            pageNames.put("FeedStinkyDetailActivity", "TreasureTools_BabyFeed_FeedStinkyList");

            pageNames.put("FeedSleepDetailActivity", "TreasureTools_BabyFeed_FeedSleepList");

            //统计列表
            pageNames.put("CoursePolyAct", "Statistical_CourseIndex");
            // Every chart screen in this group starts with Statistical_CourseIndex and adds its
            // own suffix.
            pageNames.put("WeightStatAct", "Statistical_CourseIndex_MotherWeight");
            pageNames.put("FetalStatAct", "Statistical_CourseIndex_FetalChat");

            pageNames.put("TemperatureStatAct", "Statistical_CourseIndex_TemperatureChat");
            pageNames.put("PsychologyStatAct", "Statistical_CourseIndex_PhysicalChat");
            pageNames.put("BabyGrowthStatAct", "Statistical_CourseIndex_BabyGrowthChat");
            pageNames.put("BabyFeedStatAct", "Statistical_CourseIndex_BabyFeedChat");

            //我的
            pageNames.put("TabMineView", "Persnal_SelfZone");
            // The three account screens, one per key, all report Persnal_SelfInfo, so reports
            // cannot separate them by label.
            pageNames.put("PrepareSetAccountActivity", "Persnal_SelfInfo");
            pageNames.put("SetAccountActivity", "Persnal_SelfInfo");
            pageNames.put("AfterSetAccountActivity", "Persnal_SelfInfo");

            // The sub-screens of the personal info area append their own suffix to
            // Persnal_SelfInfo.
            pageNames.put("BabyInfoActivity", "Persnal_SelfInfo_BabyInfoList");
            pageNames.put("SetReceiveAddress", "Persnal_SelfInfo_ShippingAddress");
            pageNames.put("ChooseComplicationActivity", "Persnal_SelfInfo_ComplicationsSymptoms");
            pageNames.put("UserTopicListAct", "Persnal_MyPostTopicList");
            pageNames.put("UserReplyTopicListAct", "Persnal_MyParticipateTopicList");
            // CollectionActivity returns the same label as UserReplyTopicListAct on the line
            // above.
            pageNames.put("CollectionActivity", "Persnal_MyParticipateTopicList");


            // Labels are plain strings and are returned exactly as written, with no checking of
            // their format.
            pageNames.put("HealthRankActivity", "Persnal_SelfInfo_HealthyLifeList");
            pageNames.put("ModifyHeadPopMenu", "Persnal_SelfInfo_ModifyHeadIcon");

            //关注我的、我的粉丝
            pageNames.put("MyFansActivity", "Persnal_SelfZone_MyFansList");
            // Paired with MyFansActivity above; the two differ only in the last part of the label.
            pageNames.put("MyAttentionOfUsAct", "Persnal_SelfZone_MyAttentionsList");

            pageNames.put("BabyFeedCardManagerAct", " MainPage_BabyFeedCardManager");

            pageNames.put("PraiseMessageAct", "MessageCenter_MessageIndex_PraiseMessage");

            // This label contains a slash; getPageName returns it exactly as written here.
            pageNames.put("FeedBabyRecipe", "TreasureTools_BabyFeed/BabySideDishIndex");

            // AddSideDishActivity is put here and again two lines below; the later put replaces
            // this value in the map.
            pageNames.put("AddSideDishActivity", "TreasureTools_BabyFeed_BabyAddSideDish");
            pageNames.put("CreateSideDishActivity", "TreasureTools_BabyFeed_CreateBabySideDish");
            // Running after the earlier AddSideDishActivity put, this value is the one kept, so a
            // lookup for that key returns TreasureTools_BabyFeed_EditorBabySideDish.
            pageNames.put("AddSideDishActivity", "TreasureTools_BabyFeed_EditorBabySideDish");
            pageNames.put("FeedSideDishDetailActivity", "TreasureTools_BabyFeed_DisplayBabySideDish");

            // The record screen and its display screen use different final parts of the label, so
            // each reports separately.
            pageNames.put("FeedHushActivity", "TreasureTools_BabyFeed_RecordHushIndex");
            pageNames.put("FeedHushDetailActivity", "TreasureTools_BabyFeed_DisplayHushIndex");

            // The illness screens share the TreasureTools_BabyFeed prefix with the rest of the
            // feeding tools.
            pageNames.put("FeedBabyIllAddAct", "TreasureTools_BabyFeed_BabyillIndex");
            pageNames.put("FeedBabyIllChooseAct", "TreasureTools_BabyFeed_BabyillChooseSym");
            pageNames.put("FeedIllDataIllListAct", "TreasureTools_BabyFeed_DisplayBabyIllIndex");
            // FeedIllDataIllListAct and FeedBabyIllContentShow both return
            // TreasureTools_BabyFeed_DisplayBabyIllIndex.
            pageNames.put("FeedBabyIllContentShow", "TreasureTools_BabyFeed_DisplayBabyIllIndex");


            //单品购首页
            pageNames.put("ShoppingGuideHomeAct", "Discovery_GoodsAssistant");

            //愿望单
            pageNames.put("HeartOrderActivity", "Discovery_GoodsAssistant_WishList");

            //趣品购分类页
            pageNames.put("ShoppingCategoryActivity", "Discovery_GoodsAssistant_ProductCategory");

            //趣品购经验列表页
            pageNames.put("ShowSubjectActivity", "Discovery_GoodsAssistant_SubjectDetails");

            //新的单品详情页
            pageNames.put("ProductNewDetailActivity", "Discovery_GoodsAssistant_DisplayProduct");

            //旧的单品详情页
            pageNames.put("DisplayProductActivity", "Discovery_GoodsAssistant_DisplayProduct");

            //趣品购分类列表页
            pageNames.put("SpecialSubjectListAct", "Discovery_GoodsAssistant_CategoryDetailsList");

            //评论列表页
            pageNames.put("ProductCommentListAct", "Discovery_GoodsAssistant_AllComment");

            //我的订单
            pageNames.put("MyOrderActivity", "More_MyOrder");

            //专家视频页
            pageNames.put("ExpertVideoListActivity", "Discovery_ExpertVideoList");


            //在线直播
            pageNames.put("LiveHomeActivity", "Live_Home");
            //在线咨询
            pageNames.put("DoctorOnlineListAct", "Doctor_Online_LiveHome");
            // These two screens share the More_Me prefix with each other and differ in the final
            // part of the label.
            pageNames.put("UserAnswerListAct", "More_Me_QuestionList");
            pageNames.put("AnswerRankActivity", "More_Me_AnswerRank");

            // 发表知识贴过程中的添加知识点页面
            pageNames.put("AddKnowledgePointActivity", "Forum_AddTopic_EditorKnowledge");
            // The knowledge-point screens used while adding a topic both build on the
            // Forum_AddTopic label.
            pageNames.put("SearchKnowledgePointActivity", "Forum_AddTopic_SearchKnowledge");
            // 个人主页
            pageNames.put("SelfZoneTabActivity", "Persnal_SelfTab_Zone");
            // The personal-zone screens add Knowledge and Tag suffixes to the Persnal_SelfZone
            // label.
            pageNames.put("CompanyKnowledgeListActivity", "Persnal_SelfZone_Knowledge");
            pageNames.put("SimilarUserActivity", "Persnal_SelfZone_Tag");


            //发现tab问问医生
            pageNames.put("AskAboutDoctorActivity", "Discovery_AskDoctor");
            // The ask-doctor flow screens each append their own suffix to Discovery_AskDoctor.
            pageNames.put("ChooseDoctorActivity", "Discovery_AskDoctor_ChooseDoctor");
            pageNames.put("MatchDoctorActivity", "Discovery_AskDoctor_SearchDoctor");
            pageNames.put("DoctorInfoDetailActivity", "Discovery_AskDoctor_DoctorDetail");
            pageNames.put("DoctorTalkDetailActivity", "Discovery_AskDoctor_DoctorMessage");


            // These two shopping screens use a ShoppingGuide_ prefix rather than the
            // Discovery_GoodsAssistant prefix of the other goods screens.
            pageNames.put("ProductReviewActivity", "ShoppingGuide_TopicList");
            pageNames.put("ProductTryListActivity", "ShoppingGuide_TryList");
            //趣品购分类列表页
            pageNames.put("ProductSpecialListActivity", "Discovery_GoodAssistant_CategoryDetailsList");
            //单品详情
            pageNames.put("ProductDesDetailActivity", "ProductDetail_Show_ProductDitail");
            //单品-搜索列表
            pageNames.put("ShoppingSearchActivity2", "ShoppingGui_Search_ResultList");

            // This is the last entry; a new screen needs its put added inside this block, because
            // the block runs only once, while the map is still empty.
            pageNames.put("RelevantProductListAct", "ShoppingGui_De_Promotions");

        }

        // Exact, case-sensitive match through containsKey then get: getPageName("LoginActivity")
        // returns Page_Login, while getPageName("UnknownActivity") returns UnknownActivity
        // unchanged. A null argument matches no entry, because no null key is ever put, so the
        // method returns null.
        return (pageNames.containsKey(activityName) ? pageNames.get(activityName) : activityName);
    }

    /**
     * Each constant names one analytics event by three strings, and toKey joins them into a single
     * key. The comment headings group the constants for readers, but no code here depends on that
     * grouping. Declaration order fixes ordinal() and the order of values(), so inserting a
     * constant in the middle shifts the ordinals of every constant after it.
     */
    public enum TrackEvent {


        /**************************
         * App 相关统计事件
         **********************************/
        /**
         * app APP start data
         */
        FORUM("APP", "Launch", "forum"),
        /**
         * Same source and category as FORUM above; only the page differs, so toKey gives
         * APP_Launch_period here against APP_Launch_forum for FORUM.
         */
        PERIOD("APP", "Launch", "period"),
        SYSTEM("APP", "Launch", "system"),
        NORMAL("APP", "Launch", "normal"),
        EXIT("APP", "Launch", "exit"),
        /**
         * BG and FG share source APP and category Switch; their keys are APP_Switch_bg and
         * APP_Switch_fg.
         */
        BG("APP", "Switch", "bg"),
        FG("APP", "Switch", "fg"),
        /**
         * app share data
         */
        TIP("APP", "Share", "tip"),
        /**
         * Each share constant differs only in its page, for example KNOWLEDGE gives the key
         * APP_Share_knowledge.
         */
        KNOWLEDGE("APP", "Share", "knowledge"),
        TABOO("APP", "Share", "taboo"),
        PREGNANT("APP", "Share", "pregnant"),
        TEST("APP", "Share", "test"),
        TESTSTAR("APP", "Share", "teststar"),
        SOFT("APP", "Share", "soft"),
        MOSHOW("APP", "Share", "moshow"),

        /**
         * app sina data
         */
        BIND("APP", "sina", "bind"),
        /**
         * The category here is lower-case sina, and toKey copies it without changing case, giving
         * APP_sina_focus.
         */
        FOCUS("APP", "sina", "focus"),

        /**
         * app app data
         */
        NEWVER("APP", "app", "newver"),

        /**
         * ADVICE gives the key APP_app_advice, because category and page are joined exactly as
         * stored.
         */
        ADVICE("APP", "app", "advice"),

        /**
         * app moshow data
         */
        OPEN("APP", "moshow", "open"),

        /**
         * app syn data
         */
        MANUAL("APP", "sync", "manual"),

        /*************************
         * Calendar日历统计事件
         *************************************/

        PERIOD_START("Calendar", "add", "periodstart"),
        /**
         * The calendar add events all use source Calendar and category add, so they are told apart
         * only by the page, for example Calendar_add_periodend.
         */
        PERIOD_END("Calendar", "add", "periodend"),
        DYSMENORRHEA("Calendar", "add", "dysmenorrhea"),
        BLOOD_FLOW("Calendar", "add", "bloodflow"),
        BLOOD_COLOR("Calendar", "add", "bloodcolor"),
        BLOOD_STATE("Calendar", "add", "bloodstatus"),
        TEMPERATURE("Calendar", "add", "temperature"),
        WEIGHT("Calendar", "add", "weight"),
        SEX("Calendar", "add", "sex"),
        XINQING("Calendar", "add", "xinqing"),
        MEMO("Calendar", "add", "memo"),
        CARE("Calendar", "add", "care"),
        LEUKORRHEA("Calendar", "add", "leukorrhea"),
        CACATION("Calendar", "add", "cacation"),

        /**
         * Same Calendar add source and category as the group above; SLEEP gives the key
         * Calendar_add_sleep.
         */
        SPORTS("Calendar", "add", "sports"),
        SLEEP("Calendar", "add", "sleep"),
        PREGNANTSTART("Calendar", "add", "pregnantstart"),


        /**
         * app share wap data
         */

        SHARE_WAP("APP", "Share", "wap"),
        /**
         * Page strings may contain underscores themselves, so SHARE_WAP_INDEX_BANNER gives
         * APP_Share_wap_index_banner, and splitting such a key on underscores does not recover the
         * three parts.
         */
        SHARE_WAP_INDEX_BANNER("APP", "Share", "wap_index_banner"),
        SHARE_WAP_FORUM_BANNER("APP", "Share", "wap_forum_banner"),
        SHARE_WAP_TIP("APP", "Share", "wap_tip"),

        /**
         * SYNC_MANUAL carries the same three strings as MANUAL above, so both produce the key
         * APP_sync_manual; where the two must be told apart, compare the enum constants themselves
         * rather than their keys.
         */
        SYNC_MANUAL("APP", "sync", "manual"),
        /**
         * The six maintab constants share source APP and category maintab; MAINTAB_INDEX gives
         * APP_maintab_index.
         */
        MAINTAB_INDEX("APP", "maintab", "index"),
        MAINTAB_CALENDAR("APP", "maintab", "calendar"),
        MAINTAB_STAT("APP", "maintab", "stat"),
        MAINTAB_SCHOOL("APP", "maintab", "school"),
        MAINTAB_FORUM("APP", "maintab", "forum"),
        MAINTAB_MORE("APP", "maintab", "more"),


        /**
         * app tip data
         */
        TIP_SHOW("APP", "tip", "show"),
        /**
         * TIP_LINKBTN gives APP_tip_linkbtn; its category tip matches the page of TIP, yet the two
         * keys differ.
         */
        TIP_LINKBTN("APP", "tip", "linkbtn"),


        /**
         * app forum data
         */
        FORUM_BANNER("APP", "forum", "banner"),
        /**
         * FORUM_LAST_OFFER keeps its underscore, giving APP_forum_last_offer.
         */
        FORUM_LAST_OFFER("APP", "forum", "last_offer"),
        FORUM_LAST_RECOMM("APP", "forum", "last_recomm"),

        /**
         * pregnant data
         */
        PREGNANT_NOW("APP", "pregnant", "now"),
        /**
         * All pregnant events share APP and pregnant; PREGNANT_HISTORY gives APP_pregnant_history.
         */
        PREGNANT_HISTORY("APP", "pregnant", "history"),
        PREGNANT_ON("APP", "pregnant", "on"),
        PREGNANT_CALCULATE("APP", "pregnant", "calculate"),
        PREGNANT_INPUT("APP", "pregnant", "input"),
        PREGNANT_MODIFY("APP", "pregnant", "modify"),
        PREGNANT_MODIFY_HISTORY("APP", "pregnant", "modify_history"),
        PREGNANT_DELETE_HISTORY("APP", "pregnant", "delete_history"),
        PREGNANT_DELETE_ICON("APP", "pregnant", "delete_icon"),
        PREGNANT_INPUT_SEX("APP", "pregnant", "input_sex"),
        PREGNANT_INPUT_PERIOD("APP", "pregnant", "input_period"),

        /**
         * account data
         */
        ACCOUNT_FIND_PW("APP", "account", "findpsd"),

        /**
         * test data
         */
        TEST_PROCESS("APP", "test", "process"),
        /**
         * The test result and process events differ only in page; TEST_DAREN_RESULT gives
         * APP_test_daren_result.
         */
        TEST_RESULT("APP", "test", "result"),
        TEST_DAREN_PROCESS("APP", "test", "daren_process"),
        TEST_DAREN_RESULT("APP", "test", "daren_result"),

        /*************************
         * Knows知识库统计事件
         *************************************/
        PAGE_SEARCHLIST("Knows", "page", "searchlist"),
        /**
         * This group switches the source to Knows; PAGE_CATEGORY gives Knows_page_category.
         */
        PAGE_CATEGORY("Knows", "page", "category"),
        PAGE_TIP("Knows", "page", "tip"),
        PAGE_KNOWLEDGE("Knows", "page", "knowledge"),
        PAGE_TOPIC("Knows", "page", "topic"),

        /**
         * tab
         */
        TAB_TIP("Knows", "tab", "tip"),
        /**
         * The tab events mirror the page events, with category tab in place of page.
         */
        TAB_KNOWLEDGE("Knows", "tab", "knowledge"),
        TAB_TOPIC("Knows", "tab", "topic"),

        /**
         * search
         */
        SEARCH_CATEGORY("Knows", "search", "category"),
        /**
         * SEARCH_CUSTOM gives Knows_search_custom.
         */
        SEARCH_CUSTOM("Knows", "search", "custom"),

        /**
         * notification
         */
        NOTIFICATION_SYSTEM("Knows", "notification", "system"),
        /**
         * NOTIFICATION_REPLY gives Knows_notification_reply.
         */
        NOTIFICATION_REPLY("Knows", "notification", "reply"),

        /**
         * recommend
         */
        RECOMMEND_TAB_1("Knows", "recommend", "tab_1"),
        /**
         * RECOMMEND_TAB_2 gives Knows_recommend_tab_2.
         */
        RECOMMEND_TAB_2("Knows", "recommend", "tab_2"),

        /**
         * These return to source Calendar; ADD_EGG shares the Calendar add prefix with the earlier
         * calendar events and gives Calendar_add_egg.
         */
        ADD_EGG("Calendar", "add", "egg"),
        ADD_PROPHYLACTIC("Calendar", "add", "prophylactic"),
        SYMS_TIP("Calendar", "syms", "tip"),
        SYMS_TEST("Calendar", "syms", "test"),

        /*************************
         * widget桌面插件统计事件
         *************************************/
        WIDGET_TIP_CALENDAR("widget", "tip", "calendar"),
        /**
         * The widget events use a lower-case widget source; WIDGET_TIP_FORUM gives
         * widget_tip_forum.
         */
        WIDGET_TIP_FORUM("widget", "tip", "forum"),
        WIDGET_TIP_TIP("widget", "tip", "tip"),
        WIDGET_TIP_ADD("widget", "tip", "add"),
        WIDGET_PERIOD_FORUM("widget", "period", "forum"),
        WIDGET_PERIOD_PERIOD("widget", "period", "period"),
        WIDGET_PERIOD_ADD("widget", "period", "add"),
        WIDGET_FACTOR_FACTOR("widget", "factor", "factor"),
        WIDGET_FACTOR_FORUM("widget", "factor", "forum"),
        WIDGET_FACTOR_ADD("widget", "factor", "add"),

        //结束怀孕，进入备孕
        PREGNANTEND("Calendar", "add", "pregnantend"),

        /*************************
         * android统计事件
         *************************************/
        TIP_INDEX_ID("Tips", "index", ""),
        /**
         * An empty page still gets its separator from toKey, so TIP_WIDGET_ID produces
         * Tips_widget_ with a trailing underscore.
         */
        TIP_WIDGET_ID("Tips", "widget", ""),

        /*************************
         * Forum论坛统计事件
         *************************************/
        APP_FORUM_SHOWBANNER("APP", "forum", "showbanner"),

        /**
         * The forum events share APP and forum; APP_FORUM_OPEN_LIGHT gives APP_forum_open_light.
         */
        APP_FORUM_OPEN_LIGHT("APP", "forum", "open_light"),
        APP_FORUM_CLOSE_LIGHT("APP", "forum", "close_light"),
        APP_FORUM_NEW("APP", "forum", "new"),
        APP_FORUM_POSTTOPIC("APP", "forum", "posttopic"),
        APP_FORUM_TOPICNUM("APP", "forum", "topicnum"),
        APP_FORUM_REPLYTOPIC("APP", "forum", "replytopic"),
        APP_FORUM_REPLY("APP", "forum", "reply"),
        //广告
        ADS_LAUNCH_SHOW("ads", "launch", "show"),

        /**
         * The share-button events keep source APP and category Share; APP_SHARE_SINAWEIBO_BTN
         * gives APP_Share_sinaweibo_btn.
         */
        APP_SHARE_SINAWEIBO_BTN("APP", "Share", "sinaweibo_btn"),
        APP_SHARE_SINAWEIBO_SUCCESS("APP", "Share", "sinaweibo_success"),
        APP_SHARE_QQWEIBO_BTN("APP", "Share", "qqweibo_btn"),
        APP_SHARE_WEIXINFRIEND_BTN("APP", "Share", "weixinfriend_btn"),
        APP_SHARE_WEIXINQUAN_BTN("APP", "Share", "weixinquan_btn"),
        APP_SHARE_OTHER_BTN("APP", "Share", "other_btn"),

        //群组排序
        FORUM_LAST_TOPIC("Forum", "group", "sort_last_topic"),
        /**
         * FORUM_LAST_REPLY gives Forum_group_sort_last_reply.
         */
        FORUM_LAST_REPLY("Forum", "group", "sort_last_reply"),

        //话题详情页排序
        FORUM_TOPIC_SORT_LAST_REPLY("Forum", "topic", "sort_last_reply"),
        /**
         * The topic sort events use category topic where the group sort events use group, so their
         * keys do not collide.
         */
        FORUM_TOPIC_SORT_FIRST_REPLY("Forum", "topic", "sort_first_reply"),
        FORUM_TOPIC_SORT_OWER("Forum", "topic", "sort_ower_reply"),


        /****
         * 首页
         **/
        //首页Tab页面
        MAINPAGE_TABVIEW_INDEX("MainPage", "TabView", "Index"),
        /**
         * MAINPAGE_TABVIEW_INDEX carries the same strings as MainPage_TabView_Index declared
         * further down, so both give the key MainPage_TabView_Index.
         */
        MAINPAGE_TABVIEW_CALENDAR("MainPage", "TabView", "Calendar"),
        MAINPAGE_TABVIEW_HEALTHSTATISTICS("MainPage", "TabView", "HealthStatistics"),
        MAINPAGE_TABVIEW_GROUP("MainPage", "TabView", "Group"),
        MAINPAGE_TABVIEW_MORE("MainPage", "TabView", "More"),
        //首页
        MAINPAGE_MAINPAGE_FACTOR("MainPage", "Mainpage", "Factor"),
        MAINPAGE_MAINPAGE_PREGNANTKNOWLEDGE("MainPage", "Mainpage", "PregnantKnowledge"),
        /**
         * From here the source is spelled Mainpage, not MainPage as in the two lines above; toKey
         * keeps the case, so keys such as Mainpage_Mainpage_FolicAcid and MainPage_Mainpage_Factor
         * start differently.
         */
        MAINPAGE_MAINPAGE_FOLICACID("Mainpage", "Mainpage", "FolicAcid"),
        MAINPAGE_MAINPAGE_SEX("Mainpage", "Mainpage", "Sex"),
        MAINPAGE_MAINPAGE_MOREPREPARE("Mainpage", "Mainpage", "MorePrepare"),
        MAINPAGE_MAINPAGE_SYMPTOM("Mainpage", "Mainpage", "Symptom"),
        MAINPAGE_MAINPAGE_WEIGHT("Mainpage", "Mainpage", "Weight"),
        MAINPAGE_MAINPAGE_MORE_PREGNANT("Mainpage", "Mainpage", "MorePregnant"),
        MAINPAGE_MAINPAGE_TIPFAV("Mainpage", "Mainpage", "TipFav"),
        MAINPAGE_MAINPAGE_TipNext("Mainpage", "Mainpage", "TipNext"),
        MAINPAGE_MAINPAGE_TIPPRE("Mainpage", "Mainpage", "TipPre"),
        MAINPAGE_MAINPAGE_TIPCANCLE("Mainpage", "Mainpage", "TipCancle"),
        MAINPAGE_MAINPAGE_ENTERCALENDAR("Mainpage", "Mainpage", "Event_EnterCalendar"),

        //日历
        MAINPAGE_CALENDAR_PERIODBEGIN("Mainpage", "Calendar", "PeriodBegin"),
        /**
         * The calendar events under Mainpage differ only in page; MAINPAGE_CALENDAR_PERIODEND
         * gives Mainpage_Calendar_PeriodEnd.
         */
        MAINPAGE_CALENDAR_PERIODEND("Mainpage", "Calendar", "PeriodEnd"),
        MAINPAGE_CALENDAR_DYSMENORRHEA("Mainpage", "Calendar", "Dysmenorrhea"),
        MAINPAGE_CALENDAR_PLTEST("Mainpage", "Calendar", "PlTest"),
        MAINPAGE_CALENDAR_SEXPREPARE("Mainpage", "Calendar", "SexPrepare"),
        MAINPAGE_CALENDAR_FOLICACID("Mainpage", "Calendar", "FolicAcid"),
        MAINPAGE_CALENDAR_TEMPERATUREPREPARE("Mainpage", "Calendar", "TemperaturePrepare"),
        MAINPAGE_CALENDAR_LEUCORRHEAPREPARE("Mainpage", "Calendar", "LeucorrheaPrepare"),
        MAINPAGE_CALENDAR_SLEEPPREPARE("Mainpage", "Calendar", "SleepPrepare"),
        MAINPAGE_CALENDAR_DEFECATEPREPARE("Mainpage", "Calendar", "DefecatePrepare"),
        MAINPAGE_CALENDAR_SPORTPREPARE("Mainpage", "Calendar", "SportPrepare"),
        MAINPAGE_CALENDAR_WEIGHTPREPARE("Mainpage", "Calendar", "WeightPrepare"),
        MAINPAGE_CALENDAR_SYMPTOMPREPARE("Mainpage", "Calendar", "SymptomPrepare"),
        MAINPAGE_CALENDAR_TABOOPREPARE("Mainpage", "Calendar", "TabooPrepare"),
        MAINPAGE_CALENDAR_MEMOPREPARE("Mainpage", "Calendar", "MemoPrepare"),
        MAINPAGE_CALENDAR_WEIGHTPREGNANT("Mainpage", "Calendar", "WeightPregnant"),
        MAINPAGE_CALENDAR_FETALMOVEMENT("Mainpage", "Calendar", "FetalMovement"),
        MAINPAGE_CALENDAR_FETALHEART("Mainpage", "Calendar", "FetalHeart"),
        MAINPAGE_CALENDAR_SEXPREGNANT("Mainpage", "Calendar", "SexPregnant"),
        MAINPAGE_CALENDAR_LEUCORRHEAPREGNANT("Mainpage", "Calendar", "LeucorrheaPregnant"),
        MAINPAGE_CALENDAR_SLEEPPREGNANT("Mainpage", "Calendar", "SleepPregnant"),
        /**
         * The key comes from the strings, not from the constant name, so this constant gives
         * Mainpage_Calendar_DefacatePregnant.
         */
        MAINPAGE_CALENDAR_DEFECATEPREGNANT("Mainpage", "Calendar", "DefacatePregnant"),
        MAINPAGE_CALENDAR_SPORTPREGNANT("Mainpage", "Calendar", "SportPregnant"),
        MAINPAGE_CALENDAR_SYMTOMPREGNANT("Mainpage", "Calendar", "SymptomPregnant"),
        MAINPAGE_CALENDAR_TABOOPREGNANT("Mainpage", "Calendar", "TabooPregnant"),
        MAINPAGE_CALENDAR_MEMOPREGNANT("Mainpage", "Calendar", "MemoPregnant"),

        /**
         * LAUNCH_LAUNCHER_LAUNCHNORMAL gives Launch_Launcher_LaunchNormal.
         */
        LAUNCH_LAUNCHER_LAUNCHNORMAL("Launch", "Launcher", "LaunchNormal"),

        LAUNCH_REMIND_LAUNCHREMIND("Launch", "Remind", "LaunchRemind"),

        /**
         * 登录
         */
        LOGIN_LOGIN_FORGETPASSWORD("Login", "Login", "ForgetPassword"),
        /**
         * The login events share source Login; LOGIN_LOGIN_SKIP gives Login_Login_Skip.
         */
        LOGIN_LOGIN_SKIP("Login", "Login", "Skip"),
        LOGIN_REGISTER_REGISTERSUCCED("Login", "Register", "RegisterSucceed"),
        LOGIN_CHOOSEMODE_PREPAREMODE("Login", "ChooseMode", "PrepareMode"),
        LOGIN_CHOOSEMODE_PREGNANTMODE("Login", "ChooseMode", "PregnantMode"),
        LOGIN_CHOOSEMODE_CALCUATECONFINEMENT("Login", "ChooseMode", "CalcuateConfinement"),

        /**
         * LOGOUT_SYSTEM_LOGOUT and Login_System_Logout further down carry identical strings and so
         * produce the same key, Login_System_Logout.
         */
        LOGOUT_SYSTEM_LOGOUT("Login", "System", "Logout"),
        LOGIN_ABOUT_CHECKNEW("Login", "About", "CheckNew"),
        LOGIN_ABOUT_FEEDBACK("Login", "About", "Feedback"),
        LOGIN_SYSTEM_SYNCHRONIZATION("Login", "System", "Synchronization"),
        /**
         * 知识
         */
        //专家最新文章分类
        KNOWLEDGE_KNOWLEDGE_CATEGORYPREPARE0("Knowledge", "Knowledge", "CategoryPrepare0"),
        /**
         * The digits are plain text in the page string, so this constant gives
         * Knowledge_Knowledge_CategoryPrepare1; nothing parses them as numbers.
         */
        KNOWLEDGE_KNOWLEDGE_CATEGORYPREPARE1("Knowledge", "Knowledge", "CategoryPrepare1"),
        KNOWLEDGE_KNOWLEDGE_CATEGORYPREPARE2("Knowledge", "Knowledge", "CategoryPrepare2"),
        KNOWLEDGE_KNOWLEDGE_CATEGORYPREPARE3("Knowledge", "Knowledge", "CategoryPrepare3"),
        KNOWLEDGE_KNOWLEDGE_CATEGORYPREPARE4("Knowledge", "Knowledge", "CategoryPrepare4"),

        /**
         * Same pattern with a different prefix in the page;
         * KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT101 gives Knowledge_Knowledge_CategoryPregnant101.
         */
        KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT100("Knowledge", "Knowledge", "CategoryPregnant100"),
        KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT101("Knowledge", "Knowledge", "CategoryPregnant101"),
        KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT102("Knowledge", "Knowledge", "CategoryPregnant102"),
        KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT103("Knowledge", "Knowledge", "CategoryPregnant103"),
        KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT104("Knowledge", "Knowledge", "CategoryPregnant104"),
        KNOWLEDGE_KNOWLEDGE_CATEGORYPREGNANT105("Knowledge", "Knowledge", "CategoryPregnant105"),


        //最新文章
        KNOWLEDGE_KNOWLEDGE_TYPEONEPIC("Knowledge", "Knowledge", "TypeOnePic"),
        /**
         * KNOWLEDGE_KNOWLEDGE_TYPEONEPICPRE gives Knowledge_Knowledge_TypeOnePicPre.
         */
        KNOWLEDGE_KNOWLEDGE_TYPEONEPICPRE("Knowledge", "Knowledge", "TypeOnePicPre"),
        KNOWLEDGE_KNOWLEDGE_TYPEONENORMAL("Knowledge", "Knowledge", "TypeOneNormal"),
        KNOWLEDGE_KNOWLEDGE_TYPEONENORMALPRE("Knowledge", "Knowledge", "TypeOneNormalPre"),

        //热门文章
        KNOWLEDGE_KNOWLEDGE_HOT("Knowledge", "Knowledge", "Hot"),
        KNOWLEDGE_KNOWLEDGE_HOTPRE("Knowledge", "Knowledge", "HotPre"),

        //知识搜索
        KNOWLEDGE_KNOWLEDGE_SEARCH("Knowledge", "Search", "Search"),
        /**
         * Both search events use category Search even though the constant names say KNOWLEDGE
         * twice; this one gives Knowledge_Search_Keyword.
         */
        KNOWLEDGE_KNOWLEDGE_KEYWORD("Knowledge", "Search", "Keyword"),

        //知识收藏
        KNOWLEDGE_KNOWLEDGE_FAV("Knowledge", "KnowledgeDetail", "FavKnowledge"),
        //知识取消收藏
        KNOWLEDGE_KNOWLEDGE_CANCEL("Knowledge", "KnowledgeDetail", "CancelKnowledge"),

        /**
         * Me
         */
        ME_LOGIN_LOGIN("ME", "Login", "Login"),
        ME_REGISTER_REGISTER("Me", "Register", "Register"),
        ME_COURSE_PREPARECOURSE("Me", "Course", "PrepareCourse"),
        ME_COURSE_PREGNANTCOURSE("Me", "Course", "PregnantCourse"),
        ME_PLAN_PLAN("Me", "Plan", "Plan"),
        /**
         * ME_HISTORYPREGNANT_MYHISTORYPREGNANT gives Me_HistoryPregnant_MyHistoryPregnant.
         */
        ME_HISTORYPREGNANT_MYHISTORYPREGNANT("Me", "HistoryPregnant", "MyHistoryPregnant"),
        ME_HISTORYPREPARE_HISTORYPREPARE("Me", "HistoryPreparet", "HistoryPrepare"),
        ME_FAV_FAVMY("Me", "Fav", "FavMy"),
        ME_CYCLEINFO_CYCLEINFO("Me", "CycleInfo", "CycleInfo"),
        ME_PREGNANTINFO_PREGNANTINFO("Me", "PregnantInfo", "PregnantInfo"),
        ME_PREGNANTINFO_CALCUATECONFINEMENT("Me", "PregnantInfo", "CalcuateConfinement"),
        ME_PREGNANTINFO_EDITCONFINEMENT("Me", "PregnantInfo", "EditConfinement"),
        ME_PREGNANTINF_HISTORYPREGNANT("Me", "PregnantInfo", "HistoryPregnant"),
        ME_HISTORYPREGNANT_EDITHISTORYPREGNANT("Me", "HistoryPregnant", "EditHistoryPregnant"),
        ME_HISTORYPREGNANT_DELETEHISTORYPREGNANT("Me", "HistoryPregnant", "DeleteHistoryPregnant"),
        ME_PREGNANTINFO_HAVEPREGNANT("Me", "PregnantInfo", "HavePregnant"),

        /**
         * These keys are built from the strings, so ME_MIME_REMIND gives Me_Mine_Remind.
         */
        ME_MIME_REMIND("Me", "Mine", "Remind"),
        ME_MIME_SYSTEM("Me", "Mine", "System"),

        /**
         * GET_INTO_FORUM gives Mainpage_Mainpage_IntoForum.
         */
        GET_INTO_FORUM("Mainpage", "Mainpage", "IntoForum"),//从主页进入话题详情

        /**
         * Constant names from here mix cases; the key still comes only from the three strings,
         * giving Mainpage_NetTopic_Big.
         */
        Mainpage_NetTopic_Big("Mainpage", "NetTopic", "Big"),
        Mainpage_NetTopic_Nor("Mainpage", "NetTopic", "Nor"),

        /**
         * ME_MINE_PHONE gives Me_Mine_Phone.
         */
        ME_MINE_PHONE("Me", "Mine", "Phone"),

        //我的提醒
        Mainpage_Health_AddEvent("Mainpage", "Health", "AddEvent"),
        //今日健康记录
        Mainpage_Health_TodayRecord("Mainpage", "Health", "TodayRecord"),
        //今日提醒
        Mainpage_Health_TodayRemin("Mainpage", "Health", "TodayRemin"),
        //本周健康记录
        Mainpage_Health_WeekRecord("Mainpage", "Health", "WeekRecord"),

        //每日一刻
        Mainpage_Daily_First("Mainpage", "Daily", "First"),
        /**
         * The daily events differ only by page; Mainpage_Daily_Second gives Mainpage_Daily_Second.
         */
        Mainpage_Daily_Second("Mainpage", "Daily", "Second"),
        Mainpage_Daily_Third("Mainpage", "Daily", "Third"),
        Mainpage_Daily_Tip("Mainpage", "Daily", "Tip"),
        Mainpage_Daily_Fourth("Mainpage", "Daily", "Fourth"),

        //最新文章
        Mainpage_Article_First("Mainpage", "Article", "First"),
        /**
         * The article events follow the same pattern; Mainpage_Article_Second gives
         * Mainpage_Article_Second.
         */
        Mainpage_Article_Second("Mainpage", "Article", "Second"),
        Mainpage_Article_Third("Mainpage", "Article", "Third"),

        //智能提醒
        Mainpage_Remind_NewReply("Mainpage", "Remind", "NewReply"),
        /**
         * The remind events share Mainpage and Remind across several groups below, so each page
         * string must stay distinct to keep the keys apart.
         */
        Mainpage_Remind_NewNotice("Mainpage", "Remind", "NewNotice"),
        Mainpage_Remind_Timing("Mainpage", "Remind", "Timing"),

        //通知与回复
        Mainpage_Remind_DelNotice("Mainpage", "Remind", "DelNotice"),
        /**
         * Mainpage_Remind_IgnorNotice gives Mainpage_Remind_IgnorNotice.
         */
        Mainpage_Remind_IgnorNotice("Mainpage", "Remind", "IgnorNotice"),
        Mainpage_Remind_DelReply("Mainpage", "Remind", "DelReply"),
        Mainpage_Remind_IgnorReply("Mainpage", "Remind", "IgnorReply"),
        //全部提醒
        Mainpage_Remind_AddClock("Mainpage", "Remind", "AddClock"),
        /**
         * Each clock-closing event has its own page, for example Mainpage_Remind_CloseWeightClock.
         */
        Mainpage_Remind_CloseWeightClock("Mainpage", "Remind", "CloseWeightClock"),
        Mainpage_Remind_CloseNutriensClock("Mainpage", "Remind", "CloseNutriensClock"),
        Mainpage_Remind_CloseSportClock("Mainpage", "Remind", "CloseSportClock"),
        Mainpage_Remind_CloseWaterClock("Mainpage", "Remind", "CloseWaterClock"),
        Mainpage_Remind_ClosePeriodClock("Mainpage", "Remind", "ClosePeriodClock"),
        Mainpage_Remind_CloseEggClock("Mainpage", "Remind", "CloseEggClock"),
        Mainpage_Remind_CloseFolatClock("Mainpage", "Remind", "CloseFolatClock"),
        Mainpage_Remind_CloseTemperature("Mainpage", "Remind", "CloseTemperature"),

        //日历
        Calendar_Event_Kegel("Calendar", "Event", "Kegel"),
        /**
         * The calendar event group uses category Event; Calendar_Event_SymMeal gives
         * Calendar_Event_SymMeal.
         */
        Calendar_Event_SymMeal("Calendar", "Event", "SymMeal"),
        Calendar_Event_DHA("Calendar", "Event", "DHA"),
        Calendar_Event_Lochia("Calendar", "Event", "Lochia"),


        //首页最新文章引用“更多文章”链接点击
        Knowledge_FeedBack_Source("Knowledge", "FeedBack", "Source"),
        /**
         * The mine events share Mainpage and Mine; Mainpage_Mine_Level gives Mainpage_Mine_Level.
         */
        Mainpage_Mine_Level("Mainpage", "Mine", "Level"),
        Mainpage_Mine_SelectedRole("Mainpage", "Mine", "SelectedRole"),
        Mainpage_Mine_Message("Mainpage", "Mine", "Message"),
        Mainpage_Mine_UserAccount("Mainpage", "Mine", "UserAccount"),

        Login_System_Logout("Login", "System", "Logout"),

        /**
         * The login page events share Login and Login; Login_Login_UserPrivacy gives
         * Login_Login_UserPrivacy.
         */
        Login_Login_UserPrivacy("Login", "Login", "UserPrivacy"),
        Login_Login_UserTerms("Login", "Login", "UserTerms"),
        Login_Login_BMI("Login", "Login", "BMI"),

        /**
         * MainPage_TabView_Index shares its strings with MAINPAGE_TABVIEW_INDEX above, while
         * MainPage_TabView_Remind gives a key of its own.
         */
        MainPage_TabView_Index("MainPage", "TabView", "Index"),
        MainPage_TabView_Group("MainPage", "TabView", "Group"),
        MainPage_TabView_Remind("MainPage", "TabView", "Remind"),
        MainPage_TabView_More("MainPage", "TabView", "More"),

        /**
         * The chart-detail events differ in category, not page; StatPage_Factor_ChartDetail gives
         * StatPage_Factor_ChartDetail.
         */
        StatPage_Factor_ChartDetail("StatPage", "Factor", "ChartDetail"),
        StatPage_Temperature_ChartDetail("StatPage", "Temperature", "ChartDetail"),
        StatPage_Weight_ChartDetail("StatPage", "Weight", "ChartDetail"),
        StatPage_FetalMovement_ChartDetail("StatPage", "FetalMovement", "ChartDetail"),

        /**
         * Mainpage_Calendar_Period gives Mainpage_Calendar_Period.
         */
        Mainpage_Calendar_Period("Mainpage", "Calendar", "Period"),
        Mainpage_Mainpage_Fetation("Mainpage", "Mainpage", "Fetation"),
        Mainpage_Calendar_Emotion("Mainpage", "Calendar", "Emotion"),
        Mainpage_Calendar_Lochia("Mainpage", "Calendar", "Lochia"),
        Mainpage_Health_LivingHabits("Mainpage", "Health", "LivingHabits"),
        Mainpage_Health_Symptom("Mainpage", "Health", "Symptom"),
        /**
         * The name says Mainpage twice, but the category string is FetalMovement, so toKey gives
         * Mainpage_FetalMovement_Chart.
         */
        Mainpage_Mainpage_Chart("Mainpage", "FetalMovement", "Chart"),
        Mainpage_Remind_All("Mainpage", "Remind", "All"),

        /**
         * 个人空间
         */
        MeZone_Profile_HealthList("MeZone", "Profile", "HealthList"),
        MeZone_profile_point("MeZon", "profile", "point"),
        /**
         * MeZone_Profile_Level gives MeZone_Profile_Level.
         */
        MeZone_Profile_Level("MeZone", "Profile", "Level"),
        MeZone_Profile_MoreTopics("MeZone", "Profile", "MoreToptics"),

        MeZone_Profile_Follow("MeZone", "profile", "Follow"),

        //点击发私信
        MeZone_Profile_SendPrivateMessage("MeZone", "Profile", "SendPrivateMessage"),
        /**
         * Although the constant name ends in HealthList_UserName, its strings give the key
         * MeZone_Profile_UserName.
         */
        MeZone_Profile_HealthList_UserName("MeZone", "Profile", "UserName"),

        //消息列表左滑删除
        Message_List_Delete("Message", "List", "Delete"),
        //加入黑名单
        Message_ConversionPage_AddtoBlacklist("Message", "ConversionPage", "AddtoBlacklist"),
        /**
         * Message_ConversionPage_Report gives Message_ConversionPage_Report.
         */
        Message_ConversionPage_Report("Message", "ConversionPage", "Report"),

        //点击用户名头像进入个人空间
        Topic_Topic_UserName("Topic", "Topic", "UserName"),

        //设置通知
        Setting_Notification_Reminder("Setting", "Notification", "Reminder"),
        /**
         * The notification settings differ only by page; Setting_Notification_Message gives
         * Setting_Notification_Message.
         */
        Setting_Notification_Message("Setting", "Notification", "Message"),
        Setting_Notification_Community("Setting", "Notification", "Community"),
        Setting_Notification_DoNotDisturb("Setting", "Notification", "DoNotDisturb"),
        FetalMovement_Detail_Enter("FetalMovement", "Detail", "Enter"),

        Mainpage_FetalMovement_PackUp("Mainpage", "FetalMovement", "PackUp"),
        Mainpage_FetalMovement_Finish("Mainpage", "FetalMovement", "Finish"),
        Mainpage_FetalMovement_Detail("Mainpage", "FetalMovement", "Detail"),
        /**
         * Chart_List_PsychologyDiscomfort gives Chart_List_PsychologyDiscomfort.
         */
        Chart_List_PsychologyDiscomfort("Chart", "List", "PsychologyDiscomfort"),
        Chart_List_PhysicalDiscomfort("Chart", "List", "PhysicalDiscomfort"),
        Topic_Topic_FollowTopicList("Topic", "Topic", "FollowTopicList"),
        Topic_Topic_SameAgeTopicList("Topic", "Topic", "SameAgeTopicList"),
        Mainpage_FetalMovement_Button("Mainpage", "FetalMovement", "Button"),

        Chart_FetalMovementChart_Detail("Chart", "FetalMovementChart", "Detail"),
        FetalMovement_Detail_FetalMovementChart("FetalMovement", "Detail", "FetalMovementChart"),

        /**
         * ProductionInspection_List_Detail gives ProductionInspection_List_Detail.
         */
        ProductionInspection_List_Detail("ProductionInspection", "List", "Detail"),

        Mainpage_Reminder_ProductionInspection("Mainpage", "Reminder", "ProductionInspection"),
        //消息推送
        Mainpage_Push_Notice("Mainpage", "Push", "Notice"),
        Mainpage_Mainpage_Punch("Mainpage", "Mainpage", "Punch"),

        /**
         * Me_Me_Tools gives Me_Me_Tools.
         */
        Me_Me_Tools("Me", "Me", "Tools"),
        Me_Me_PointsMall("Me", "Me", "PointsMall"),
        Me_Me_Uexperience("Me", "Me", "Uexperience"),
        /**
         * Topic_Topic_Post gives Topic_Topic_Post.
         */
        Topic_Topic_Post("Topic", "Topic", "Post"),//转发到圈子
        Topic_Group_AllGroup("Topic", "Group", "AllGroup"),
        Topic_Post_FromGroup("Topic", "Post", "FromGroup"),
        Topic_Post_MoreGroup("Topic", "Post", "MoreGroup"),
        Topic_MyGroup_AllGroup("Topic", "MyGroup", "AllGroup"),
        /**
         * The key comes from the strings, so Mainpage_Record_Detail produces
         * Topic_Mainpage_Detail.
         */
        Mainpage_Record_Detail("Topic", "Mainpage", "Detail"),//点击体征数值统计
        Topic_Group_Post("Topic", "Group", "Post"),

        /********************
         * 宝宝
         ***********************************/
        //首页
        MainPage_Record_BabyGrow("MainPage", "Record", "BabyGrow"),//点击宝宝 添加数值按钮
        /**
         * MainPage_Record_Feeding gives MainPage_Record_Feeding.
         */
        MainPage_Record_Feeding("MainPage", "Record", "Feeding"),//点击宝宝 添加里程碑

        MainPage_MainPage_Message("MainPage", "MainPage", "Message"),//首页消息按钮
        MainPage_TabView_Tool("MainPage", "TabView", "Tool"),//宝宝首页工具按钮
        MainPage_Discovery_Tools("MainPage", "Discovery", "Tools"),//发现工具按钮


        //宝宝 工具tab
        Tools_Feeding_MilkDetails("Tools", "Feeding", "MilkDetails"),
        /**
         * The feeding detail events share Tools and Feeding; Tools_Feeding_BabySleepDetails gives
         * Tools_Feeding_BabySleepDetails.
         */
        Tools_Feeding_BabySleepDetails("Tools", "Feeding", "BabySleepDetails"),
        Tools_Feeding_BabyPoopDetails("Tools", "Feeding", "BabyPoopDetails"),
        Tools_Feeding_FeedingDiaryDetails("Tools", "Feeding", "FeedingDiaryDetails"),
        Tools_Feeding_Chart("Tools", "Feeding", "Chart"),

        Tools_Feeding_Milk("Tools", "Feeding", "Milk"),
        /**
         * The page string holds a typographic apostrophe, a non-ASCII character, and toKey copies
         * it unchanged into Feeding_Milk_Mother’sMilk.
         */
        Feeding_Milk_MotherMilk("Feeding", "Milk", "Mother’sMilk"),
        Feeding_Milk_MotherMilkBottled("Feeding", "Milk", "Mother’sMilkBottled"),
        Feeding_Milk_FormulaMilk("Feeding", "Milk", "FormulaMilk"),

        Tools_Feeding_BabySleep("Tools", "Feeding", "BabySleep"),
        Tools_Feeding_BabyPoop("Tools", "Feeding", "BabyPoop"),
        Tools_Feeding_FeedingDiary("Tools", "Feeding", "FeedingDiary"),

        /**
         * Feeding_MilkDetails_Chart gives Feeding_MilkDetails_Chart.
         */
        Feeding_MilkDetails_Chart("Feeding", "MilkDetails", "Chart"),
        Feeding_BabyPoopDetails_Chart("Feeding", "BabyPoopDetails", "Chart"),
        Feeding_BabySleepDetails_Chart("Feeding", "BabySleepDetails", "Chart"),

        Tools_BabyGrow_Height("Tools", "BabyGrow", "Height"),
        /**
         * Each ModifyDate event uses its measurement as category; BabyGrow_Height_ModifyDate gives
         * BabyGrow_Height_ModifyDate.
         */
        BabyGrow_Height_ModifyDate("BabyGrow", "Height", "ModifyDate"),
        Tools_BabyGrow_Weight("Tools", "BabyGrow", "Weight"),
        BabyGrow_Weight_ModifyDate("BabyGrow", "Weight", "ModifyDate"),

        Tools_BabyGrow_HeadCircumference("Tools", "BabyGrow", "HeadCircumference"),
        BabyGrow_HeadCircumference_ModifyDate("BabyGrow", "HeadCircumference", "ModifyDate"),
        Tools_BabyGrow_Chart("Tools", "BabyGrow", "Chart"),

        MainPage_Me_MyDiary("MainPage", "Me", "MyDiary"),
        /**
         * MyDiary_EditDiary_ModifyDate gives MyDiary_EditDiary_ModifyDate.
         */
        MyDiary_EditDiary_ModifyDate("MyDiary", "EditDiary", "ModifyDate"),
        Me_MyDiary_Add("Me", "MyDiary", "Add"),
        /**
         * The category here is Mydiary, with a lower-case d, unlike the MyDiary of the Add event,
         * and toKey keeps that difference.
         */
        Me_Mydiary_ListScreen("Me", "Mydiary", "ListScreen"),
        Me_Mydiary_DiaryDetail("Me", "Mydiary", "DiaryDetail"),
        Mydiary_DiaryDetail_Edit("Mydiary", "DiaryDetail", "Edit"),
        Mydiary_DiaryDetail_Share("Mydiary", "DiaryDetail", "Share"),
        /**
         * The diary share events differ by page; DiaryDetail_Share_WechatFriend gives
         * DiaryDetail_Share_WechatFriend.
         */
        DiaryDetail_Share_WechatFriend("DiaryDetail", "Share", "WechatFriend"),
        DiaryDetail_Share_WechatMoment("DiaryDetail", "Share", "WechatMoment"),
        DiaryDetail_Share_SinaWeibo("DiaryDetail", "Share", "SinaWeibo"),

        Chart_List_BabyGrow("Chart", "List", "BabyGrow"),
        Chart_List_Feeding("Chart", "List", "Feeding"),

        /**
         * Chart_BabyGrowChart_Details gives Chart_BabyGrowChart_Details.
         */
        Chart_BabyGrowChart_Details("Chart", "BabyGrowChart", "Details"),
        Chart_BabyGrowChart_Height("Chart", "BabyGrowChart", "Height"),
        Chart_BabyGrowChart_Weight("Chart", "BabyGrowChart", "Weight"),
        Chart_BabyGrowChart_HeadCircumference("Chart", "BabyGrowChart", "HeadCircumference"),

        Chart_FeedingChart_Details("Chart", "FeedingChart", "Details"),
        Chart_FeedingChart_BabySleep("Chart", "FeedingChart", "BabySleep"),
        /**
         * FeedingChart_BabySleep_Frequency gives FeedingChart_BabySleep_Frequency.
         */
        FeedingChart_BabySleep_Frequency("FeedingChart", "BabySleep", "Frequency"),
        FeedingChart_BabySleep_Duration("FeedingChart", "BabySleep", "Duration"),
        Chart_FeedingChart_BabyPoop("Chart", "FeedingChart", "BabyPoop"),
        Chart_FeedingChart_Milk("Chart", "FeedingChart", "Milk"),
        FeedingChart_Milk_Quantity("FeedingChart", "Milk", "Quantity"),
        FeedingChart_Milk_Frequency("FeedingChart", "Milk", "Frequency"),

        /**
         * MainPage_Knowledge_More gives MainPage_Knowledge_More.
         */
        MainPage_Knowledge_More("MainPage", "Knowledge", "More"),
        MainPage_Knowledge_Category("MainPage", "Knowledge", "Category"),
        MainPage_ProhibitedFoods_More("MainPage", "ProhibitedFoods", "More"),
        MainPage_ProhibitedFoods_Search("MainPage", "ProhibitedFoods", "Search"),

        MainPage_BabyGrow_Height("MainPage", "BabyGrow", "Height"),
        MainPage_BabyGrow_Weight("MainPage", "BabyGrow", "Weight"),
        MainPage_BabyGrow_HeadCircumference("MainPage", "BabyGrow", "HeadCircumference"),
        MainPage_BabyGrow_Chart("MainPage", "BabyGrow", "Chart"),
        MainPage_PregnantDiet_More("MainPage", "PregnantDiet", "More"),//今天能吃什么里面的“更多”
        MainPage_PregnantDiet_Details("MainPage", "PregnantDiet", "Details"),//今天能吃什么里面点击某一个card进入的某一个card的内容详情页面

        MainPage_Feeding_Chart("MainPage", "Feeding", "Chart"),

        /**
         * The main-page feeding events pair an entry event with a Details event, for example
         * MainPage_Feeding_BabyPoop and MainPage_Feeding_BabyPoopDetails.
         */
        MainPage_Feeding_BabyPoop("MainPage", "Feeding", "BabyPoop"),
        MainPage_Feeding_BabyPoopDetails("MainPage", "Feeding", "BabyPoopDetails"),

        MainPage_Feeding_Milk("MainPage", "Feeding", "Milk"),
        MainPage_Feeding_MilkDetails("MainPage", "Feeding", "MilkDetails"),

        MainPage_Feeding_BabySleep("MainPage", "Feeding", "BabySleep"),
        MainPage_Feeding_BabySleepDetails("MainPage", "Feeding", "BabySleepDetails"),

        MainPage_Feeding_FeedingDiary("MainPage", "Feeding", "FeedingDiary"),
        MainPage_Feeding_FeedingDiaryDetails("MainPage", "Feeding", "FeedingDiaryDetails"),

        /**
         * 宝宝疫苗
         */
        MainPage_BabyVaccine_More("MainPage", "BabyVaccine", "More"),
        /**
         * MainPage_BabyVaccine_Details gives MainPage_BabyVaccine_Details.
         */
        MainPage_BabyVaccine_Details("MainPage", "BabyVaccine", "Details"),
        MainPage_BabyVaccine_Check("MainPage", "BabyVaccine", "Check"),//待接种和已完成接种tab切换

        MainPage_MainPage_Customize("MainPage", "MainPage", "Customize"),
        MainPage_Tools_Customize("MainPage", "Tools", "Customize"),
        /**
         * Knowledge_Knowledge_KnowledgeDetail gives Knowledge_Knowledge_KnowledgeDetail.
         */
        Knowledge_Knowledge_KnowledgeDetail("Knowledge", "Knowledge", "KnowledgeDetail"),
        Knowledge_KnowledgeDetail_ThirdCategory("Knowledge", "KnowledgeDetail", "ThirdCategory"),
        Knowledge_KnowledgeDetail_Fav("Knowledge", "KnowledgeDetail", "Fav"),
        Knowledge_KnowledgeDetail_Like("Knowledge", "KnowledgeDetail", "Like"),
        Knowledge_KnowledgeDetail_Reply("Knowledge", "KnowledgeDetail", "Reply"),

        /**
         * Tools_Knowledge_Search gives Tools_Knowledge_Search.
         */
        Tools_Knowledge_Search("Tools", "Knowledge", "Search"),
        Tools_Knowledge_FirstCategory("Tools", "Knowledge", "FirstCategory"),
        Tools_Knowledge_SecondCategory("Tools", "Knowledge", "SecondCategory"),

        Topic_Topic_RecommendContent("Topic", "Topic", "RecommendContent"),
        Topic_Topic_RelatedContent("Topic", "Topic", "RelatedContent"),
        Topic_Topic_Knowledge("Topic", "Topic", "Knowledge"),

        Tools_Feeding_Remind("Tools", "Feeding", "Remind"),
        Tools_BabyGrow_Remind("Tools", "BabyGrow", "Remind"),

        /**
         * Feeding_Milk_MotherMilkLR gives Feeding_Milk_MotherMilkLR.
         */
        Feeding_Milk_MotherMilkLR("Feeding", "Milk", "MotherMilkLR"),
        Feeding_BabyFood_AddNewFood("Feeding", "BabyFood", "AddNewFood"),

        Feeding_BabyFood_RemoveCommonFood("Feeding", "BabyFood", "RemoveCommonFood"),
        Tools_BabyVaccine_Remind("Tools", "BabyVaccine", "Remind"),

        /**
         * MainPage_Remind_ReadMore gives MainPage_Remind_ReadMore, distinct from the
         * Mainpage_Remind keys above because the case of the source differs.
         */
        MainPage_Remind_ReadMore("MainPage", "Remind", "ReadMore"),
        MainPage_Remind_Source("MainPage", "Remind", "Source"),
        MainPage_BabyFood_More("MainPage", "BabyFood", "More"),
        MainPage_BabyFood_BabyFood("MainPage", "BabyFood", "BabyFood"),//趣吃什么里面可以吃什么列表里面一行一行的item的点击


        /**
         * MainPage_Feeding_BabyPee gives MainPage_Feeding_BabyPee.
         */
        MainPage_Feeding_BabyPee("MainPage", "Feeding", "BabyPee"),
        MainPage_Feeding_BabyFood("MainPage", "Feeding", "BabyFood"),
        MainPage_Feeding_BabySymptoms("MainPage", "Feeding", "BabySymptoms"),

        MainPage_Feeding_BabyPeeDetails("MainPage", "Feeding", "BabyPeeDetails"),
        MainPage_Feeding_BabyFoodDetails("MainPage", "Feeding", "BabyFoodDetails"),

        Tools_Knowledge_ThirdCategory("Tools", "Knowledge", "ThirdCategory"),
        Tools_Knowledge_ThirdCategoryCollapse("Tools", "Knowledge", "ThirdCategoryCollapse"),

        /**
         * The Tools feeding events mirror the MainPage ones with source Tools, so
         * MainPage_Feeding_BabyPee and Tools_Feeding_BabyPee produce different keys.
         */
        Tools_Feeding_BabyPee("Tools", "Feeding", "BabyPee"),
        Tools_Feeding_BabyFood("Tools", "Feeding", "BabyFood"),
        Tools_Feeding_BabySymptoms("Tools", "Feeding", "BabySymptoms"),

        Tools_Feeding_BabyPeeDetails("Tools", "Feeding", "BabyPeeDetails"),
        Tools_Feeding_BabySymptomsDetails("Tools", "Feeding", "BabySymptomsDetails"),
        Tools_Feeding_BabyFoodDetails("Tools", "Feeding", "BabyFoodDetails"),
        /**
         * Chart_FeedingChart_BabyPee gives Chart_FeedingChart_BabyPee.
         */
        Chart_FeedingChart_BabyPee("Chart", "FeedingChart", "BabyPee"),
        Feeding_BabyPeeDetails_Chart("Feeding", "BabyPeeDetails", "Chart"),
        Knowledge_KnowledgeDetail_PostTips("Knowledge", "KnowledgeDetail", "PostTips"),
        Knowledge_KnowledgeDetail_Ask("Knowledge", "KnowledgeDetail", "Ask"),
        /**
         * KnowledgeDetail_Share_SinaWeibo gives KnowledgeDetail_Share_SinaWeibo.
         */
        KnowledgeDetail_Share_SinaWeibo("KnowledgeDetail", "Share", "SinaWeibo"),
        KnowledgeDetail_Share_WechatMoment("KnowledgeDetail", "Share", "WechatMoment"),
        KnowledgeDetail_Share_WechatFriend("KnowledgeDetail", "Share", "WechatFriend"),

        //购物
        Discovery_BUY_SHOWBANNER("Discovery", "Buy", "showbanner"),
        /**
         * Mainpage_Tips_ShareExperience gives Mainpage_Tips_ShareExperience.
         */
        Mainpage_Tips_ShareExperience("Mainpage", "Tips", "ShareExperience"),
        Mainpage_Tips_AskDoctor("Mainpage", "Tips", "AskDoctor"),
        Mainpage_Tips_GoShopping("Mainpage", "Tips", "GoShopping"),
        Mainpage_TodaysTopic_More("Mainpage", "TodaysTopic", "More"),
        Mainpage_TodaysTopic_ShareExperience("Mainpage", "TodaysTopic", "ShareExperience"),
        Mainpage_TodaysTopic_Click("Mainpage", "TodaysTopic", "Click"),
        Mainpage_ExpertsOnline_More("Mainpage", "ExpertsOnline", "More"),
        Mainpage_ExpertsOnline_Click("Mainpage", "ExpertsOnline", "Click"),
        Mainpage_ShoppingGuide_Click("Mainpage", "ShoppingGuide", "Click"),
        Mainpage_ShoppingGuide_More("Mainpage", "ShoppingGuide", "More"),

        /**
         * ShoppingGuide_Topic_Share gives ShoppingGuide_Topic_Share.
         */
        ShoppingGuide_Topic_Share("ShoppingGuide", "Topic", "Share"),
        ShoppingGuide_Topic_FavTopic("ShoppingGuide", "Topic", "FavTopic"),
        ShoppingGuide_Topic_AddtoWishlist("ShoppingGuide", "Topic", "AddtoWishlist"),
        ShoppingGuide_Topic_Details("ShoppingGuide", "Topic", "Details"),

        Tools_Tools_ShoppingGuide("Tools", "Tools", "ShoppingGuide"),
        /**
         * Tools_ShoppingGuide_MyOrder gives Tools_ShoppingGuide_MyOrder.
         */
        Tools_ShoppingGuide_MyOrder("Tools", "ShoppingGuide", "MyOrder"),
        Tools_ShoppingGuide_Wishlist("Tools", "ShoppingGuide", "Wishlist"),
        Tools_ShoppingGuide_Category("Tools", "ShoppingGuide", "Category"),
        Tools_ShoppingGuide_Slideshow("Tools", "ShoppingGuide", "Slideshow"),
        Tools_ShoppingGuide_SpecialTopic("Tools", "ShoppingGuide", "SpecialTopic"),
        Tools_ShoppingGuide_FavTopic("Tools", "ShoppingGuide", "FavTopic"),
        Tools_Tools_TodaysTopic("Tools", "Tools", "TodaysTopic"),
        Tools_Tools_ExpertsOnline("Tools", "Tools", "ExpertsOnline"),
        /**
         * Me_Me_MyOrder gives Me_Me_MyOrder, separate from the Tools route to the same orders.
         */
        Me_Me_MyOrder("Me", "Me", "MyOrder"),//从‘我’进入‘我的订单’
        Me_MyFav_FavTopic("Me", "MyFav", "FavTopic"),
        ShoppingGuide_GoodsDetails_Buy("ShoppingGuide", "GoodsDetails", "Buy"),

        /**
         * Ads_BootScreenAds_Skip gives Ads_BootScreenAds_Skip; source Ads here differs in case
         * from the ads of ADS_LAUNCH_SHOW.
         */
        Ads_BootScreenAds_Skip("Ads", "BootScreenAds", "Skip"),
        Ads_BootScreenAds_Check("Ads", "BootScreenAds", "Check"),
        MainPage_RecordReminder_Record("MainPage", "RecordReminder", "Record"),
        MainPage_RecordReminder_Skip("MainPage", "RecordReminder", "Skip"),
        Topic_Topic_SameCityTopicList("Topic", "Topic", "SameCityTopicList"),
        Topic_GroupCategory_TopicCategory("Topic", "GroupCategory", "TopicCategory"),
        Topic_GroupCategory_TopicOrder("Topic", "GroupCategory", "TopicOrder"),

        Topic_Group_BestTopicOnly("Topic", "Group", "BestTopicOnly"),
        /**
         * MainPage_MainPage_Search gives MainPage_MainPage_Search.
         */
        MainPage_MainPage_Search("MainPage", "MainPage", "Search"),
        MainPage_Search_Tools("MainPage", "Search", "Tools"),

        /**
         * Forum_Topic_StartaPoll gives Forum_Topic_StartaPoll.
         */
        Forum_Topic_StartaPoll("Forum", "Topic", "StartaPoll"),
        Forum_Poll_Poll("Forum", "Poll", "Poll"),
        MessageCenter_UserGuide_Guide("MessageCenter", "UserGuide", "Guide"),
        /**
         * TreasureTools_Tools_ExpertVideo gives TreasureTools_Tools_ExpertVideo.
         */
        TreasureTools_Tools_ExpertVideo("TreasureTools", "Tools", "ExpertVideo"),
        TreasureTools_ExpertVideo_VideoClick("TreasureTools", "ExpertVideo", "VideoClick"),
        Topic_Topic_Live("Topic", "Topic", "Live"),
        Topic_Live_Banner("Topic", "Live", "Banner"),
        MainPage_MainPage_LiveTopic("MainPage", "MainPage", "LiveTopic"),
        Topic_Live_Share("Topic", "Live", "Share"),
        /**
         * Me_Me_Questionlist gives Me_Me_Questionlist.
         */
        Me_Me_Questionlist("Me", "Me", "Questionlist"),
        Mainpage_Search_AskTopic("Mainpage", "Search", "AskTopic"),
        Tools_ShoppingGuide_Username("Tools", "ShoppingGuide", "Username"),
        Topic_Topic_Adoption("Topic", "Topic", "Adoption"),
        Topic_Post_RecommendKnowledge("Topic", "Post", "RecommendKnowledge"),
        Forum_BroadCast_Remind("Forum", "BroadCast", "Remind"),
        Tools_ShoppingGuide_ReplyProduct("Tools", "ShoppingGuide", "ReplyProduct"),
        QuestionList_Me_ChangeBatch("QuestionList", "Me", "ChangeBatch"),
        ShoppingGuide_SpecialTopic_Show("ShoppingGuide", "SpecialTopic", "Show"),
        Mainpage_Push_IMNotice("Mainpage", "Push", "IMNotice"),

        /**
         * The navigation events differ only by page; MeZone_Navigation_Topic gives
         * MeZone_Navigation_Topic.
         */
        MeZone_Navigation_Homepage("MeZone", "Navigation", "Homepage"),
        MeZone_Navigation_Topic("MeZone", "Navigation", "Topic"),
        MeZone_Navigation_Knowledge("MeZone", "Navigation", "Knowledge"),
        MeZone_Navigation_Product("MeZone", "Navigation", "Product"),
        MeZone_Navigation_Diary("MeZone", "Navigation", "Diary"),
        MeZone_TopicList_More("MeZone", "TopicList", "More"),
        MeZone_KnowledgeList_More("MeZone", "KnowledgeList", "More"),
        MeZone_DiaryList_More("MeZone", "DiaryList", "More"),

        /**
         * MeZone_Profile_Follower gives MeZone_Profile_Follower.
         */
        MeZone_Profile_Follower("MeZone", "Profile", "Follower"),
        MeZone_Profile_Followed("MeZone", "Profile", "Followed"),
        MeZone_Profile_BasicInfo("MeZone", "Profile", "BasicInfo"),
        MeZone_Profile_MoreTopic("MeZone", "Profile", "MoreTopic"),
        MeZone_Profile_MoreKnowledge("MeZone", "Profile", "MoreKnowledge"),
        MeZone_Profile_MoreGroup("MeZone", "Profile", "MoreGroup"),
        MeZone_Profile_Tools("MeZone", "Profile", "Tools"),
        MeZone_Profile_Tag("MeZone", "Profile", "Tag"),

        /**
         * Profile_TagPage_AddAttention gives Profile_TagPage_AddAttention.
         */
        Profile_TagPage_AddAttention("Profile", "TagPage", "AddAttention"),
        Forum_MyFollow_topic("Forum", "MyFollow", "topic"),
        Forum_MyFollow_knowledge("Forum", "MyFollow", "knowledge"),
        Forum_MyFollow_AddAttention("Forum", "MyFollow", "AddAttention"),

        Tools_ShoppingGuide_SpecialCategory("Tools", "ShoppingGuide", "SpecialCategory"),
        /**
         * ShoppingGuide_SpecialDetails_FavSpecial gives ShoppingGuide_SpecialDetails_FavSpecial.
         */
        ShoppingGuide_SpecialDetails_FavSpecial("ShoppingGuide", "SpecialDetails", "FavSpecial"),
        ShoppingGuide_SpecialDetails_ShareSpecial("ShoppingGuide", "SpecialDetails", "ShareSpecial"),
        ShoppingGuide_SpecialDetails_AddWishlist("ShoppingGuide", "SpecialDetails", "AddWishlist"),
        ShoppingGuide_SpecialDetails_ShowPicToProduct("ShoppingGuide", "SpecialDetails", "ShowPicToProduct"),
        /**
         * The key comes from the strings, so this constant gives
         * ShoppingGuide_SpecialDetails_ShareProduct, not a ProductDetail key.
         */
        ShoppingGuide_ProductDetail_ShareProduct("ShoppingGuide", "SpecialDetails", "ShareProduct"),
        ShoppingGuide_ProductDetail_AddWishlist("ShoppingGuide", "ProductDetail", "AddWishlist"),
        ShoppingGuide_ProductDetail_ReplyProduct("ShoppingGuide", "ProductDetail", "ReplyProduct"),

        /**
         * MainPage_ExpertsOnline_Show gives MainPage_ExpertsOnline_Show.
         */
        MainPage_ExpertsOnline_Show("MainPage", "ExpertsOnline", "Show"),
        ExpertsOnline_List_Topic("ExpertsOnline", "List", "Topic"),
        ExpertsOnline_LiveDetail_ShareBroadCast("ExpertsOnline", "LiveDetail", "ShareBroadCast"),
        ShoppingGuide_ProductDetail_ShowProductId("ShoppingGuide", "ProductDetail", "ShowProductId"),
        AskDoctor_AskDoctor_Ask("AskDoctor", "AskDoctor", "Ask"),
        AskDoctor_SelectDoctor_FreeAdvisory("AskDoctor", "SelectDoctor", "FreeAdvisory"),

        /**
         * SelectDoctor_PhotoAdvisory_DoctorList gives SelectDoctor_PhotoAdvisory_DoctorList.
         */
        SelectDoctor_PhotoAdvisory_DoctorList("SelectDoctor", "PhotoAdvisory", "DoctorList"),
        AskDoctor_Dialogue_ServiceIntroduction("AskDoctor", "Dialogue", "ServiceIntroduction"),
        AskDoctor_PhotoAdvisory_DoctorPeofile("AskDoctor", "PhotoAdvisory", "DoctorPeofile"),
        AskDoctor_Next_PhotoAdvisory("AskDoctor", "Next", "PhotoAdvisory"),
        Mainpage_TabView_ShoppingGuide("Mainpage", "TabView", "ShoppingGuide"),
        /**
         * This page is lower-case buy, so its key ShoppingGuide_GoodsDetails_buy differs from
         * ShoppingGuide_GoodsDetails_Buy declared earlier; any comparison of keys is
         * case-sensitive.
         */
        ShoppingGuide_GoodsDetails_buy("ShoppingGuide", "GoodsDetails", "buy"),

        ShoppingGuide_GoodsDetails_Channel("ShoppingGuide", "GoodsDetails", "Channel"),
        ShoppingGuide_GoodsDetails_share("ShoppingGuide", "GoodsDetails", "share"),
        ShoppingGuide_GoodsDetails_AddTopic("ShoppingGuide", "GoodsDetails", "AddTopic"),
        ShoppingGuide_GoodsDetails_add("ShoppingGuide", "GoodsDetails", "add"),
        ShoppingGuide_GoodsDetails_Details("ShoppingGuide", "GoodsDetails", "Details"),
        Topic_Topic_Goods("Topic", "Topic", "Goods"),

        ShoppingGuide_TopicList_AddTopic("ShoppingGuide", "TopicList", "AddTopic"),
        ShoppingGuide_ShoppingGuide_Trial("ShoppingGuide", "ShoppingGuide", "Trial"),
        ShoppingGuide_ShoppingGuide_Evaluating("ShoppingGuide", "ShoppingGuide", "Evaluating"),
        /**
         * This constant gives Tools_ShoppingGuide_WishList, while Tools_ShoppingGuide_Wishlist
         * above gives a key that differs only in the case of one letter.
         */
        Tools_ShoppingGuide_WishList("Tools", "ShoppingGuide", "WishList"),
        CategoryDetailsList_TabView_Topic("CategoryDetailsList", "TabView", "Topic"),
        CategoryDetailsList_TabView_Product("CategoryDetailsList", "TabView", "Product"),
        Tools_ShoppingGuide_Topic("Tools", "ShoppingGuide", "Topic"),
        Tools_ShoppingGuide_Search("Tools", "ShoppingGuide", "Search"),
        Tools_ShoppingGuide_Ads("Tools", "ShoppingGuide", "Ads"),
        ShoppingGuide_Topic_AllProduct("ShoppingGuide", "Topic", "AllProduct"),
        MainPage_MainPage_BackToday("MainPage", "MainPage", "BackToday"),
        MainPage_MainPage_ChageMode("MainPage", "MainPage", "ChageMode"),
        /**
         * The category string is MainPage, so the key is MainPage_MainPage_manage even though the
         * constant name mentions ToolsCard.
         */
        MainPage_ToolsCard_manage("MainPage", "MainPage", "manage"),
        Discovery_MakeRemind_PrenatalRemind("Discovery", "MakeRemind", "PrenatalRemind"),
        Mainpage_Tips_Knowledge("Mainpage", "Tips", "Knowledge"),
        Mainpage_List_Pages("Mainpage", "List", "Pages"),
        SelectDoctor_DoctorList_Phone("SelectDoctor", "DoctorList", "Phone"),
        GoodsDetails_Buy_Channel("GoodsDetails", "Buy", "Channel"),
        /**
         * MainPage_ToolsCard_Record gives MainPage_ToolsCard_Record.
         */
        MainPage_ToolsCard_Record("MainPage", "ToolsCard", "Record"),
        Shopping_TopicDetail_GoodsList("Shopping", "TopicDetail", "GoodsList"),
        ShoppingGuide_GoodsDetails_MoreTopic("ShoppingGuide", "GoodsDetails", "MoreTopic"),
        ShoppingGuide_GoodsDetails_MoreGoods("ShoppingGuide", "GoodsDetails", "MoreGoods"),
        ShoppingGuide_GoodsDetails_User("ShoppingGuide", "GoodsDetails", "User"),
        ShoppingGuide_GoodsDetails_Knowledge("ShoppingGuide", "GoodsDetails", "Knowledge"),
        /**
         * ShoppingGuide_operation_ID gives ShoppingGuide_operation_ID.
         */
        ShoppingGuide_operation_ID("ShoppingGuide", "operation", "ID"),
        ShoppingGuide_PickList_ID("ShoppingGuide", "PickList", "ID"),
        ShoppingGuide_Navigation_Brand("ShoppingGuide", "Navigation", "Brand"),
        ShoppingGuide_Navigation_type("ShoppingGuide", "Navigation", "type"),
        ShoppingGuide_Navigation_Channel("ShoppingGuide", "Navigation", "Channel"),
        ShoppingGuide_Navigation_Category("ShoppingGuide", "Navigation", "Category"),
        /**
         * The Yes and No events differ only by page.
         */
        ShoppingGuide_Category_Yes("ShoppingGuide", "Category", "Yes"),
        ShoppingGuide_Category_No("ShoppingGuide", "Category", "No"),
        ShoppingGuide_ProductCategory_FistLevelID("ShoppingGuide", "ProductCategory", "FistLevelID"),
        /**
         * The semicolon ends the constant list; a new constant goes before it, with a comma after
         * the one now last.
         */
        ShoppingGuide_Navigation_ID("ShoppingGuide", "Navigation", "ID");


        /**
         * These fields are public and not final, and each enum constant exists once, so a write
         * through any reference changes the value every later getter and toKey call sees.
         */
        public String source;
        public String category;
        public String page;


        /**
         * Stores the three strings exactly as given, without checking for null or format; each
         * constant's arguments above are the only values these fields receive, unless the public
         * fields are assigned elsewhere.
         */
        private TrackEvent(String source, String category, String page) {
            this.source = source;
            this.category = category;
            this.page = page;
        }

        /**
         * Returns the field's current value, which is whatever was last assigned to it.
         */
        public String getSource() {
            return source;
        }

        public String getCategory() {
            return category;
        }

        public String getPage() {
            return page;
        }

        /**
         * Joins source, category and page with underscores, so FORUM gives APP_Launch_forum. The
         * key depends only on the three strings, so constants with identical strings, such as
         * MANUAL and SYNC_MANUAL, return the same key. A null field would be appended as the text
         * null.
         */
        public String toKey() {
            return new StringBuffer("").append(getSource()).append("_").append(getCategory()).append("_").append(getPage()).toString();
        }
    }
}
