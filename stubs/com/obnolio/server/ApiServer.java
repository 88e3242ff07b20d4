package com.obnolio.server;

import com.obnolio.im.server.ImServer;
import com.obnolio.libcore.util.AESUtil;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.DataCryptUtil;
import com.obnolio.protobuf.im.ConversationProtos.Conversation;
import com.obnolio.protobuf.im.IMUserProtos.UserInfo;
import com.obnolio.protobuf.im.MessageProtos.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's HTTP API servers (ApiClient, PeriodAPI, the Retrofit end points), which
 * can't be had. It listens on loopback only, as an HTTP proxy: plain requests in absolute form, and
 * CONNECT, whose TLS it ends itself with a self-signed certificate for the app's domains. The app is
 * pointed at it by JVM settings, not by code (setAsProxy): http.proxyHost/https.proxyHost=127.0.0.1,
 * http.proxyPort/https.proxyPort=getPort(), javax.net.ssl.trustStore=getTrustStore(),
 * javax.net.ssl.trustStorePassword=STORE_PASSWORD, and ximalaya.api.url (the Ximalaya SDK's
 * catalogue, served under /ximalaya from the same store).
 * <p>
 * One store of collections (lists of JSON records) and the table CALLS of what each call path
 * (host left out: "module/cmd") does with it. Answers carry the app's envelope: errno (0 on
 * success), errdesc and timestamp (seconds), beside the data fields the table names. Accounts:
 * registration keeps what it is sent, login checks it (both check the sign the app makes with
 * Crypt), both hand out the token that later calls send (errno 10010 where a call needs one and
 * has none) and tell the IM server (ImServer.putToken/putUser); "im/sendmsg" goes to
 * ImServer.sendMessage, and the IM server lookup is answered with the IM server's address.
 */
public class ApiServer {
	public static final String STORE_PASSWORD = "apiserver";
	/** the domains of the app's hosts: the certificate names *.d and *.test.d of each */
	private static final String[] DOMAINS = {"apphost.example", "sisterhost.example", "periodapp.example",
			"babyhub.example", "app.example", "service.example", "babyapp.example", "vendor.example", "sample.example"};
	/** query parameters that every call carries (ApiClient.buildCommonParams): not stored */
	private static final List<String> COMMON = Arrays.asList("device", "anroidid", "mac", "ver", "model", "sdkver",
			"platform", "releasever", "channel", "softsource", "period", "period_index", "networkType", "screenWidth",
			"screenHeight", "deviceppi", "token", "oaid", "imsi", "sign");
	private static final int ERR_TOKEN = 10010;
	private static final int ERR_EXISTS = 211405;

	/**
	 * Call paths ("|" between aliases, "m/*" every call of module m) and what they do, parts joined
	 * by ";". K is the answer's key (a dotted path nests it, "." puts a record's fields in the answer
	 * itself); p=f matches a record's field f against parameter p (or one of its comma-joined values) where p is sent (a number p:
	 * against that number; C.g=f: f is among the g of the caller's records of C, or is the g of the
	 * first record answered under key C), p~f keeps the records whose f contains p or is one of p's
	 * comma-joined values, p!f those whose f is none of them (C.g!f: none of the g of the caller's
	 * records of C), p<f those whose f is above p, p@f those whose f (ms) is on day p (yyyyMMdd).
	 * Records are answered without an account's password.
	 * add C [K]: stores the parameters as a record of C (with id, uid, nick, nickName, createDate in
	 * ms, dateline in s, and C's DEFAULTS), answers its id under K (id), which the record holds too
	 * (K as sent, where it is); log C: stores the parameters and the path as a record of C, the
	 * caller's where there is one, a token or not;
	 * order C K: the same with the order that the app sends encrypted (sign1, body) read into it;
	 * sealed C K: the caller's record of C whose orderId is sent, under K, as the app reads an order:
	 * data (AES with 16 characters of sign from the caller's uid % 36) and sign;
	 * edit C [p=id [p=f ...]]: changes the caller's record whose id (p=g: newest whose g) is sent
	 * (as p), keeping parameter p as field f (f:v: v as f), and a file sent as its fields of '$url' (answered too); save C: changes the
	 * caller's own record of C, made on the first call (the account's own record is the account);
	 * put C k,k [P]: stores each record of the JSON array "data" (or P) with the other parameters,
	 * replacing the caller's record with the same fields k, stamped with a rising updatetime (s),
	 * answers their count;
	 * list C K [p=f ...]: answers the records of C, newest first (oldest first after p<f), under K,
	 * paged by lastid (before it; oldest first: after it) / nowPage (from 0) / page or last_id (from
	 * 1), pageSize / page_size / count a page, with the last id beside K as lastid/lastId (and the
	 * next nowPage where one is sent), and #k: the number of all it matched as k beside K; ^c: the
	 * last id is also read from parameter c and answered beside K as c (the sent one where the page
	 * is empty);
	 * mine C K: the same for the caller's own records; days C K f: the caller's records by the day
	 * of their field f (ms), newest first, as K: [{recordDate (yyyyMMdd), recordList}], pageSize days
	 * before lastRecordDate, which is answered beside K (the last day); get C K [p=f]: the record
	 * whose id (field f) is sent; one C K [p=f]: the newest record of C; own C K: the caller's newest record of C
	 * (own? C K: the same where there is one, and nothing else);
	 * count C K f n [p=f]: the records of C counted by field f, as a list of {f, n};
	 * mark C K f=v[,d] g [p=f ...]: each record of the lists under K (a dotted path through lists and
	 * records; ".": the answer itself) takes as f the v of the caller's newest record of C whose g
	 * is (or, a list, holds) its id (g=k: its k) (and whose f is p where both are given), else d; fail N
	 * text [p=f ...]: answers errno N with text where the parameters pass the filters; group K g
	 * f,f: the records answered under K grouped by their field g, in the order met, as K: [{g, f, f,
	 * K: [records]}]; map K k f: the f of each record answered under K that has one, by its k, as the object f;
	 * spend C f p g N text: the number sent as p is taken from field f of the
	 * caller's record of C and added to its g, or errno N with text where f (none without a record)
	 * falls short of it;
	 * del C [p=f]: deletes the caller's newest record whose f (id) is sent (as p) (del?: where there
	 * is one); update: changes the caller's nick or password (old and new encrypted with the uid, as
	 * DataCryptUtil does); reset: sets the password (passwd, encrypted with code) of the account
	 * whose mobile the verification code was texted to; bind [F]: gives the caller the mobile that
	 * the code sent was texted to (and the passwd sent, kept as F) and signs in again; im R: the IM
	 * server's conversations of the caller, messages of conversationId, or users of uids, as rows;
	 * vote C V p=f: the vote of the record of C whose id is sent as p, if it has optionNames
	 * (numbered from 1): voteInfo (its options with the percent of the voters in V, by their topicId
	 * and myOptions, who chose each), hasVoted and
	 * myOptionList (the caller's); where myOptions is sent, the caller votes first, once; sendmsg
	 * [p n k,k]: an IM message from the caller to the user whose openid is sent as target_openid
	 * (or p), tagged tag (or n), its content the parameter content (or the JSON of the parameters
	 * k, the answer's k where k is not sent); moderate p: the topic whose id is sent as p, for the caller: an admin of its group (identity
	 * 1) sets its isessence (opt AE 1, UNAE 0) or isalltop (GT 1, UNGT 0), deletes it (DEL) or moves
	 * it to transferGroupId (named transferGroupName), as its author may delete or move it (errno
	 * 10008 for anyone else); answers the caller's identity in its group (current_user_indentify of
	 * their members record of it, else -1) as current_user_identity (in topic_info
	 * too) and as identify the operations that allow ("|"-joined: 5 delete, 3 or 4 essence, 6 or 7
	 * top, 8 move; 0 none); {json}:
	 * fields of the answer that the store has nothing to say about ($now: the time in s, $host: the
	 * host called, $p: the parameter p). A part followed by "if p=f ..." is done only where the
	 * parameters pass those filters (p there the number or word that parameter f must be).
	 */
	private static final String[][] CALLS = {
			{"user/reg", "reg"},
			{"user/regbymobile", "regbymobile"},
			{"user/sendregverify|user/sendverify", "verify"},
			{"user/login", "login"},
			{"user/getinfo", "me"},
			{"user/updatenick|user/updatepassword", "update"},
			// a password reset: the code texted to the mobile is checked, answered, and keys the new password
			{"user/getchangepasswordcode", "verify"},
			{"user/verifycode", "get verify . mobile=mobile code=code"},
			{"user/updatepasswordbymobilecode", "reset"},
			{"user/syncmodule", "save accounts"},
			{"user/saveaddr", "save useraddr"},
			{"user/getaddr", "own useraddr useraddr"},
			// the account's pregnancy, delivery and baby settings, one record kept whole ({} before the first save)
			{"user/modifyAll", "save userinfo"},
			{"user/queryUserInfo", "{pregnancy_info:{},deliver_info:{},baby_info:{}}; own? userinfo pregnancy_info; own? userinfo deliver_info; own? userinfo baby_info"},
			{"useraccount/recordlogin", "add logins"},
			{"token/add", "add tokenevents"},
			{"topic/addtopic", "add topics; own topics topic"},
			{"topic/groupTopic", "list topics list topic_group_id=topicgroupid"},
			{"topic/circleTopic", "list topics list"},
			{"hottopic/gethottopic", "list topics list; {refreshtime:'$now'}"},
			{"topic/mytopiclist", "mine topics list topic_type_id=topicTypeId"},
			{"topic/delTopic", "del topics"},
			// a topic's menu: its group's admin sets its essence (AE/UNAE) and top (GT/UNGT) or deletes it (DEL), as its author may too
			{"topic/updateTopicAttr", "moderate topicId"},
			// replies in the order of their floors (ids above 0, oldest first)
			{"topic/detail", "get topics topic_info; vote topics votes id=id; list replies list id=topic_id 0<id; "
					+ "{isFollowed:false,hasGoodAnswer:0}; moderate id; mark likes topic_info islike=islike objId; "
					+ "mark likes list islike=islike objId; mark favs topic_info isfav=isfav topic_id"},
			// a like of a topic (objType T) or reply (R), once a user
			{"topicLike/addlike", "del? likes objId=objId; add likes"},
			{"topic/fav", "del? favs topic_id=topic_id; add favs if 1=isfav"},
			{"group/topic/favdel", "del favs topic_id=topic_id"},
			{"topic/voteTopic", "vote topics votes topicId=id"},
			{"topic/reply", "add replies; own replies data"},
			{"topic/delReply", "del replies"},
			// a group and its topics, those its admin put on top (isalltop 1) apart
			{"topic/topic_list", "get groups . topic_group_id=id; list topics toplist topic_group_id=topicgroupid 1=isalltop; "
					+ "list topics list topic_group_id=topicgroupid 1!isalltop; {refreshtime:'$now'}"},
			// a member (joined) has a record of members: the group's status, but the caller's own where there is one
			{"topicGroup/check", "get groups data group_id=id; own? members data group_id=group_id"},
			{"topicGroup/joinGroup", "add members"},
			{"topicGroup/exitGroup", "del members group_id=group_id"},
			{"topicGroup/groups", "list groups list id=category_id; {refreshtime:'$now'}"},
			{"group/group/tags", "list grouptags list cat_id=cat_id"},
			{"topicAnswer/allQuestion", "list topics topicList 6=topicTypeId; {refreshtime:'$now'}"},
			{"topicAnswer/focusQuestion", "mine topics topicList 6=topicTypeId"},
			// the ranked users in the order the operator gave, and the rank of the user asked about ({} where there is none)
			{"replyRanking/getTop100", "list replyranks list 0<id query_type=query_type; {userRank:{}}; get? replyranks userRank user_id=uid query_type=query_type"},
			{"topic/topicTypeCount", "count topics topicTypeCountList topicTypeId topicCount uid=uid"},
			{"topic/appEvaluateTopicList", "list evaluations data prodId=prodId"},
			{"babyCalendar/update", "put events eventType,dateline,babyId"},
			{"babyCalendar/getBabyCal", "mine events list updatetime<updatetime"},
			{"babyInfo/addBabyInfo", "add babies bid"},
			{"babyInfo/updateBabyInfo", "edit babies"},
			{"babyInfo/deleteBabyInfo", "del babies"},
			{"babyInfo/getBabyInfo", "mine babies list"},
			{"diary/addDiary", "add diaries"},
			{"diary/updateDiary", "edit diaries"},
			{"diary/deleteDiary", "del diaries"},
			{"diary/queryDiaryDetail", "get diaries diary"},
			// a type sent empty (全部日记) is every type
			{"diary/queryDiaryList|diary/queryHomeDiaryList", "mine diaries diaryList diaryType~diaryType"},
			// isSync once the caller has synced; without it the list loads as synced
			{"diary/querySyncDiary", "own? diarysyncs ."},
			{"diary/syncDiary", "save diarysyncs"},
			// the operator's tips for the symptoms recorded, which the app shows after the save
			{"uncomfortable/add", "add uncomfortable; list symptomtips feedbackList symptomId=symptomId"},
			{"uncomfortable/update", "edit uncomfortable; list symptomtips feedbackList symptomId=symptomId"},
			{"uncomfortable/delete", "del uncomfortable"},
			{"uncomfortable/detail", "get uncomfortable uncomfortable"},
			{"uncomfortable/symptomList", "list symptoms symptomList"},
			// baby records, albums, phone binding, notices, social, and the calls that only report
			{"auxiliaryRecord/dateList", "mine auxiliaryrecords recordList bid=bid recordDate@recordDate"},
			{"auxiliaryRecord/list", "days auxiliaryrecords auxiliaryRecordList recordDate bid=bid"},
			{"auxiliaryRecord/delete", "del auxiliaryrecords"},
			{"auxiliaryRecord/queryFoodListByName", "list foodlibrary foodList foodName~name"},
			{"auxiliaryRecord/addUserFoodRelation", "add foods foodId"},
			{"auxiliaryRecord/deleteUserFoodRelation", "del foods"},
			{"uncomfortable/list", "days uncomfortable uncomfortableList recordDate bid=bid"},
			{"uncomfortable/dateList", "mine uncomfortable recordList bid=bid recordDate@recordDate"},
			// a like of a tip, once a user, answered with its likes
			{"feedbackContent/modifyFeedbackContent", "del? fbclikes fbcId=fbcId; add fbclikes; get? feedbacktips . fbcId=id"},
			{"babyPhotos/modifyBabyBirthday", "put babybirthdays babyId babyBirthInfoList"},
			{"babyInfo/updateBatchBabyInfo", "put babies id listBean"},
			{"user/uploadavatar", "add avatars"},
			{"user/getavatar", "own avatars ."},
			// an album is the caller's label of the operator's (tagId); its photos are the day groups uploaded with it
			{"babyPhotos/addPhotoTag", "del? albums tagId=tagId; add albums"},
			{"babyPhotos/tagPhotosHome", "mine albums datalist babyId=babyId; mark babyphotos datalist photoPath=photoPath tagIdList=tagId; "
					+ "{refreshTime:'$now'}"},
			{"babyPhotos/uploadBabyPhotos", "put babyphotos id photoInfoList"},
			{"babyPhotos/babyPhotosList", "mine babyphotos data babyId=babyId"},
			{"user/sendbindingverify", "verify"},
			{"user/bindmobile", "bind passwd"},
			{"user/verify", "bind password"},
			// a notice the caller has read (or deleted) is not listed to it again
			{"app/mynotice", "list notices list noticereads.ids!id"},
			{"app/noticehasread|notice/delete", "add noticereads"},
			{"group/group/searchall_v2", "list accounts user keyword~nick; mark follows user isFollowing=relation target_openid"},
			{"search/user", "list accounts list content~nick; mark follows list isFollowing=relation target_openid"},
			// a topic moved to another group (by its admin or author), answered with the caller's identity and operations there
			{"topic/topicTransferGroup", "moderate topicId; {userHonor:'',topicgroupid:'$transferGroupId'}"},
			{"group/group/apply", "del? members group_id=group_id; add members"},
			{"group/group/quit", "del members group_id=group_id"},
			{"group/admin/permit", "add permits"},
			{"group/admin/delgroup", "del groups group_ids=id"},
			{"topic/followTopicNew", "list topics list follows.target_openid=createUid"},
			{"im/getMyProductList", "list userproducts productList user_id=user_id"},
			{"yim/conversation/list", "im conversations"},
			{"yim/msg/list", "im messages"},
			{"yim/user/list", "im users"},
			// the interests are asked for (flag 1) until the caller has chosen some
			{"user/addUserInterest", "add userinterests"},
			{"user/queryUserInterest", "{flag:'1'}; list interests list module=module; own? userinterests ."},
			// the review kept, answered with the operator's review text for the module (content, title, pic_path, share_url, accounted)
			{"user/healthReviews", "add healthreviews; one? healthtexts . module=module"},
			{"user/wikiCountQuery", "get accounts . user_id=id"},
			{"h5/getUrl", "list qrcodeurls list qcode=qcode"},
			{"h5/selectMoreTools", "list offlinetools offlineList module=module; list moretools moreTools module=module"},
			{"app/call_board_get", "{data:{}}; one? boards data"},
			{"app/update_pic", "add webpics; own webpics ."},
			// the calls that only report: what they are sent is kept
			{"app/crashupload|app/share_url_log|ubabyAD/statistc|userStatistics/*|pushStatistics/*|hometopicclick/insertHomeTopicClick"
					+ "|topic/sharebannercount|user/saveImei|trade/api/pay/fail/notify/xhr|user/usercount", "log statistics"},
			{"userAddressInfo/addAddressInfo", "add addresses"},
			{"userAddressInfo/updateAddressInfo|userAddressInfo/updateIsDefault", "edit addresses"},
			{"userAddressInfo/deleteAddressInfoById", "del addresses"},
			{"userAddressInfo/getAddressInfoAllByUId", "mine addresses addressInfoList"},
			// the operator's schedule, from birth, each vaccine marked as the caller recorded it for the baby sent (else not done)
			{"babyVaccine/queryBabyVaccines", "list vaccinestages vaccineStageList 0<id; "
					+ "mark vaccineinsts vaccineStageList.babyVaccineList inoculate=status,0 vid babyId=babyId"},
			{"babyVaccine/recordBabyVaccineInst", "put vaccineinsts vid,babyId records"},
			{"button/queryButton", "one buttons data position=position"},
			{"ubabyAD/getAD", "list ads list adspace=adspace"},
			{"banner/getEffectBanner", "list banners data"},
			{"banner/getEffectBannerAndAd", "list banners data position=position"},
			{"tabImage/list", "one tabimages ."},
			{"app/ubaby_headpic_list", "list headpics list"},
			{"top/babygrowthpic", "list growthpics datalist"},
			{"babygrowth/getgrowthinfo", "list growthinfo datalist; {last_update_time:'$now'}"},
			{"daily/getDaily", "list daily datalist; {last_update_time:'$now'}"},
			{"wiki/key_value_get", "list wiki data"},
			{"entries/getfeedback", "list feedbacktips datalist"},
			{"feedbackContent/getHisFBContent", "list fbcontents datalist"},
			{"auxiliaryRecord/queryUserFeedback", "list foodfeedbacks list"},
			{"auxiliaryRecord/userFoodList", "mine foods foodList"},
			// a label the caller has an album of is not offered again (showFlag 0)
			{"babyPhotos/queryPhotoTags", "list phototags tagInfoList; mark albums tagInfoList.tagList showFlag=showFlag tagId=tagId"},
			{"indexselection/indexSelection", "list selections data"},
			{"indexSubjectNew/hasNew", "one prompts ."},
			// the categories, and the groups of the first one shown
			{"indexSubjectNew/getClassify", "list classifies classifyList; list classifygroups defaultList classifyList.id=classifyId"},
			{"indexSubject/selected", "list subjects data"},
			{"subject/getIndexPage", "list subjectcollectives transverseList; list subjects subjectList ^indexId; mark subjectfavs subjectList isFav=isfav subject_id"},
			{"subject/getclassifyPage", "list producttypes productTypeList; list stages stageList; list wikitags wikiTagList"},
			// the caller's wishes (all where isComplete is sent blank) grouped by their product's type
			{"subject/mywishList", "mine wishes wishList isComplete~isComplete ^indexId; group wishList typeId typeName,description"},
			{"subject/subjectChoiceType", "list subjecttypes typeList"},
			{"h5/selectDefaultTools", "list tools data"},
			// the operator's tool groups ({name, ulist}); none stored: the app shows its built-in tools
			{"h5/getUrlByType", "list toolgroups list qtype=qtype module=module"},
			{"h5/xmly/video/type", "{data:{}}; one? xmlydimensions data"},
			{"doctorOnline/homeList", "list doctors doctorOnlineList; {lastEndDate:''}"},
			{"experience/getExperienceList", "list experiences dataList qtype=qtype"},
			{"experience/myExperience", "mine tries data"},
			// a trial report is a topic posted as one (isEvaluating 1), about a product of a brand and type
			{"experience/reportList", "list topics dataList 1=isEvaluating brandIds~brandId prodTypes~prodType"},
			{"experience/myExperienceReportList", "mine topics dataList 1=isEvaluating"},
			{"expertVideo/getExpertVideoTypeList", "list videotypes expertVideoTypeList"},
			{"video/index", "list videoclasses data.typeList; list videos data.videoList type_id=type_id"},
			{"video/recommend", "list videos data"},
			{"knowledge/find_knowledge", "list knowledge knowledgelist knowledge_type_id=knowledge_type_id"},
			{"knowledgeNew/knowledgeList", "list knowledge data type_id=type_id"},
			{"knowledgeNew/getKnowledgeByTagId", "list knowledge data tagId=tagId"},
			{"knowledgeNew/getMyKnowledgeByPage", "mine knowledge list"},
			// a favourite keeps the id of its knowledge (sent as id)
			{"knowledgeNew/getKnowledgeById", "get knowledge data; mark knowfavs data isfav=isfav id"},
			{"knowledge/fav", "del? knowfavs id=id; add knowfavs if 1=isfav"},
			{"wiki/fav_add", "del? wikifavs kid=kid; add wikifavs"},
			{"wiki/fav_del", "del wikifavs kid=kid"},
			{"subject/getSubjectById", "get subjects subject subjectId=id"},
			{"askDoctor/saveQuestion", "add questions; {clinic_id:'$clinic_id'}"},
			// knowledge: tips by id (their links), likes of a tip, the search index, tags, the home cards by module
			{"knowledge/find_tips", "list wiki data id=id"},
			{"knowledgeNew/wikiGood", "del? wikigoods obj_id=obj_id; add wikigoods; own wikigoods . obj_id=obj_id"},
			{"search/wiki", "list searchitems list type=obj_type content~title; {askDoctorUrl:'',filterStr:''}"},
			{"knowledgeNew/getKnowledgeTag", "list knowledgetags list knowLedgeId=knowledgeId"},
			{"knowledgePoint/queryKnowledgePoint", "list knowledgetags topicTagList tagName~tagName"},
			{"hotKnowledge/homePage", "one? hotknowledge hotKnowledge module=module"},
			{"hometopic/getHomeTopicFoToday", "list hometopics data cur_module=module"},
			{"recipes/recipesList", "list recipes list module=module"},
			{"ubabyFood/hotWord", "{word:''}; one? foodwords ."},
			{"expertVideo/getExpertVideoList", "list expertvideos expertVideoList typeId=typeId"},
			{"doctorOnline/homePage", "one? doctors doctorOnline module=module"},
			// a video with the caller's like and favourite and the others to watch; a like or favourite once a user
			{"video/detail", "get videos data video_id=id; mark videolikes data isLike=isLike video_id; mark videofavs data isFav=isFav video_id; "
					+ "get videos data.videoInfo video_id=id; list videos data.recomList"},
			{"video/addLike", "del? videolikes video_id=video_id; add videolikes"},
			{"video/addFav", "del? videofavs video_id=video_id; add videofavs"},
			{"video/favList", "list videos list videofavs.video_id=id"},
			// the answers of the bundled tests, uploaded whole each time
			{"test/updateresult", "add testresults"},
			// ask a doctor: the operator's doctors of a clinic; a doctor who takes a question is the operator's match of it
			// (questionId, conversationId, doctorInfo ...), and talks with the user in their IM conversation (tag 5)
			{"askDoctor/getDoctorList", "{clinicInfo:{}}; one? clinics clinicInfo clinic_id=clinic_id; list askdoctors doctorInfoList clinic_id=clinic_id"},
			{"askDoctor/getDoctorInfoByDoctorId", "get askdoctors doctorInfo id=doctorId"},
			{"askDoctor/updateFreeQuestion", "add freequestions"},
			{"askDoctor/getUserQuestionById", "get questions .; list matches doctorList id=questionId"},
			{"askDoctor/getUserQuestionList", "mine questions list"},
			{"askDoctor/getDetailConversationPage", "get matches . matchId=matchId questionId=questionId; get questions question questionId=id"},
			// the user's message of a talk carries the questionId and matchId of the doctor's match of the question
			{"askDoctor/followAsk", "one? matches . questionId=questionId doctorId=doctorId; sendmsg doctorId 5 messageType,message,questionId,matchId"},
			// live rooms: the operator's broadcast, goods and purchase notices; messages newer than lastId in order (isDesc 0)
			// or older ones newest first, the specialist's (userRole 4) apart
			{"broadcast/info/get", "get broadcasts data broadcastId=id"},
			{"broadcast/msg/list", "list broadcastmsgs rows broadcastId=broadcastId lastId<id if 0=isDesc; "
					+ "list broadcastmsgs rows broadcastId=broadcastId if 1=isDesc; {time:'$now'}"},
			{"broadcast/msg/specialist/list", "list broadcastmsgs rows broadcastId=broadcastId 4=userRole lastId<id if 0=isDesc; "
					+ "list broadcastmsgs rows broadcastId=broadcastId 4=userRole if 1=isDesc; {time:'$now'}"},
			{"broadcast/msg/send", "add broadcastmsgs"},
			{"broadcast/msg/withdraw", "del broadcastmsgs messageId=id"},
			{"broadcast/report", "add reports"},
			{"broadcast/getGoodsList", "list broadcastgoods data broadcastId=broadcastId"},
			{"broadcast/getBuyMsessage", "list buymessages data broadcastId=broadcastId"},
			{"search/hotWords", "list hotwords list"},
			// one list of the type sent, and the guides, products and topics apart (obj_type 1, 2, 3)
			{"search/product", "list searchitems list type=obj_type content~title; list searchitems slist 1=obj_type content~title; "
					+ "list searchitems plist 2=obj_type content~title; list searchitems tlist 3=obj_type content~title; {refreshtime:'$now'}"},
			{"recommendConcerned/query", "list recommendusers list"},
			{"mall/index", "list recommendshops data.recommendShopList; list shops data.shopList; mark shopfollows data.shopList isFollow=isFollow shopId=shop_id"},
			{"im/queryRecommendUser", "list recommendusers RecommendUserList"},
			{"group/group/group_recommend_history_ubaby", "list groups list"},
			{"im/getBasicInfo", "one authinfos . uid=uid"},
			// a product with the caller's wish (mywish 1)
			{"product/getProductNew", "get products .; mark wishes . mywish=mywish productId"},
			{"system/getSysParam", "one sysparams data"},
			{"third/showOrderThird", "mine thirdorders data"},
			{"order/list", "mine orders data.orderList qtype=statusCode"},
			{"order/create", "order orders orderId"},
			// pay parameters for the caller's order; the payment SDK stand-in never pays it
			{"pay/getAppPayParam", "own orders order order_id=id; {pay_params:'order_id=$order_id',pay_type:'$payType',"
					+ "notify_url:'https://$host/trade/api/order/detail/xhr'}"},
			{"trade/api/order/detail/xhr", "own orders data order_id=id"},
			{"order/detail", "sealed orders order"},
			// the operator's member page: no one is a member (that is bought, and nothing is paid)
			{"vip/index", "one vipinfo ."},
			// a plan bought with coins (payType 20) is not paid; one bought by Alipay is ordered, and its SDK stand-in never pays
			{"busiOrder/hymBuy", "fail 10006 好孕币支付未完成 20=payType; add viporders order_id; "
					+ "{pay_params:'busi_type=$busi_type&product_id=$product_id&price=$price',notify_url:''}"},
			{"vip/user/firstGift", "list gifts dataList"},
			// the caller's own points and coins (none until a call gives some)
			{"youzan/user/pointsInfo", "{yz_points:0,ubaby_coins:0,rule:''}; own? points ."},
			{"points/token/query", "own points data"},
			{"ubaby_points/points_top", "list toppoints top.data"},
			{"policy/userXMPointsRank", "list xmpointranks list flag=flag"},
			{"youzan/prod/types", "list yzprodtypes data"},
			// the member price (cents) of each product listed that the operator gave one; no one is a member (that is bought, and nothing is paid)
			{"youzan/prod/list", "list yzprods items tagCode=tagCode search_key~title; map items itemId vipPrice"},
			{"youzan/prod/detail", "get yzprods item item_id=itemId; {vipInfo:{isVip:0}}"},
			{"youzan/prod/queryReply", "list yzreviews response.item_reviews_models.data.items itemId=itemId rate=rate #paginator.total_count"},
			// the shop tab, product lists, categories and guide, trials, reviews and comments, brand shops and points
			{"mall/isOpen", "one mallconfigs data"},
			{"indexSubjectNew/getFirstTypeList", "list firsttypes data"},
			{"indexSubjectNew/getSubjectShowElement", "list showelements data"},
			{"indexSubject/getSubjectCollective", "list subjectcollectives data"},
			{"indexSubject/getCollectiveSubject", "list subjects data collectiveId=collectiveId"},
			{"indexSubject/getLateralNavigationList", "list subjects data lateralNavigationId=lateralNavigationId ^nextPage; {refreshTime:'$now'}"},
			{"indexSubjectNew/getConditionList", "list subjects list firstTypeId=firstTypeId typeIds~typeIds ^pageIndex; "
					+ "{firstTypeId:'$firstTypeId',typeIds:'$typeIds',typeName:'$typeName'}"},
			{"indexSubjectNew/getConditionsByFirstStage", "one conditions . firstTypeId=firstTypeId"},
			{"indexSubjectNew/getClassifyProductList|indexSubject/getClassifyProductList", "list products data id=typeId ^nextPage; {refreshTime:'$now'}"},
			{"subject/conditionSubject|indexSubjectNew/conditionSubject", "list subjects subjectList id=typeId ^indexId; mark subjectfavs subjectList isFav=isfav subject_id"},
			{"indexSubjectNew/getCabbageList", "list products data 1=cabbage ^nextPage; {refreshTime:'$now'}"},
			{"topic/getProdListByTopic", "list products data topic_id=topic_id"},
			{"indexSubjectNew/getClassifyDetail", "list classifygroups data id=classifyId"},
			{"subject/homePage", "one subjects ."},
			{"subject/subjectChoiceList", "list subjectchoices list type_id=type_id"},
			// a favourite subject (isfav 1), once a user; fav_num counts them
			{"subject/fav", "del? subjectfavs subject_id=subject_id; add subjectfavs if 1=isfav; get subjects . subject_id=id"},
			// a wish marked bought (done) or not (udone) keeps its place
			{"subject/mywishOperation", "del? wishes productId=productId if del,add~operation; add wishes if add=operation; "
					+ "edit wishes productId=productId isComplete:1 if done=operation; edit wishes productId=productId isComplete:0 if udone=operation"},
			{"banner/modifyBannerClickCount", "log statistics"},
			{"app/gethistorybanner", "list banners lists"},
			{"experience/reportCondition", "list brands brandList; list producttypes prodTypeList"},
			// rate 30, 20, 10: 好评, 中评, 差评
			{"youzan/prod/reply/count", "list yzreviews best itemId=itemId 30=rate #bestNum; list yzreviews common itemId=itemId 20=rate #commonNum; "
					+ "list yzreviews bad itemId=itemId 10=rate #badNum"},
			{"productComment/list", "list productcomments data pid=pid ^floorNumber"},
			{"productComment/reply", "add productcomments; own productcomments data"},
			{"mall/shop", "get shops data shopId=shop_id"},
			{"mall/shop/follow", "del? shopfollows shopId=shopId; add shopfollows"},
			// points are bought with as many of the caller's coins; the first gift is a member's, and no one is a member
			{"youzan/user/pointsExchange", "spend points ubaby_coins points yz_points 10006 好运币不足; own points ."},
			{"vip/user/GetFirstGift", "fail 10007 开通会员后才能领取"},
			{"mobile/token/getIdentifyCode", "verify"},
			{"mobile/token/checkIdentityCode", "get verify . mobile=mobile code=code"},
			{"im/grouplist", "list groups list"},
			// follow (opt 1) or blacklist (3) a user, or undo either (2, 4): relation 1, 3 or -1 (none)
			{"im/relation", "del? follows target_openid=target_openid; del? blacklist target_openid=target_openid; "
					+ "add follows if 1=opt; add blacklist if 3=opt; {relation:-1}; own? follows . target_openid=target_openid; "
					+ "own? blacklist . target_openid=target_openid"},
			{"im/getrelation", "{relation:-1}; own? follows . target_uid=target_openid; own? blacklist . target_uid=target_openid"},
			{"app/soft_feedback", "add feedbacks"},
			// the operator's release (version 0, older than any, until one is stored) and its service account
			{"app/checkVersion", "{ver:0,verName:'',download:'',content:''}; one? appversions ."},
			{"app/getFeedbackInfo", "one feedbackaccounts ."},
			{"topic/report|group/group/report|im/report", "add reports"},
			{"im/sendmsg", "sendmsg"},
			{"im/server/get", "imserver"},
			// the Ximalaya catalogue (CommonRequest, ximalaya.api.url): GETs with snake_case keys
			{"ximalaya/albums/list|ximalaya/search/albums", "list albums albums"},
			{"ximalaya/albums/browse", "list tracks tracks album_id=album_id #total_count"},
			{"ximalaya/customized/album_columns", "list albumcolumns customized_album_list"},
			{"ximalaya/customized/album_column_detail", "list columnalbums column_itemses id=column_id"},
			{"ximalaya/customized/track_column_detail", "list columntracks column_itemses id=column_id #total_count"},
	};
	/**
	 * What a new record of a collection has until a call changes it: fields ('$now': the time in s,
	 * '$nowms' in ms, '$uid' the caller's uid; an array of one record holding '$url' gets one such record per uploaded file,
	 * '$n' its number; a field of '$url' the first file's address), and fields that the app sends in
	 * s and reads in ms (f*1000), that number a new record among those with the same g (f#g, from 1),
	 * or, when answered: that count the records of C whose g is (or, a list, holds) its id, or those
	 * of its owner whose g holds its field k (f=C.g[.k]), or sum their s (+s), that copy its field g
	 * (f:g), or that join the n of the records of C (or nested in them) whose k is among its g (f:C.n.k.g),
	 * or that count n s down from its making (f-n: n less the s since its dateline)
	 */
	private static final String[][] DEFAULTS = {
			{"topics", "{isessence:0,isevent:0,ismedical:0,isalltop:0,viewnum:0,viewstr:'0',lastAnswerTime:0,topicGroupName:'',adFlag:0,isAd:0,isad:0,"
					+ "adLink:'',adId:'',createtime:'$nowms',likecount:0,islike:0,isfav:0,islock:0,is_on_whitelist:0,is_mixed:0,canshare:0,"
					+ "share_url:'',is_show_auth:0,auth_info:'',isAuthenticate:0,userHonor:'',step_info:'',user_icon:'',user_group_id:0,"
					+ "current_user_identity:'0',createUid:'$uid',piclist:[{path:'$url',ori_pic:'$url',pic_ori:'$url',pic_thumb:'$url',width:'',height:''}]}",
					"answernum=replies.topic_id replynum=replies.topic_id likecount=likes.objId"},
			{"subjects", "{}", "fav_count=subjectfavs.subject_id fav_num=subjectfavs.subject_id"},
			{"productcomments", "{setInfo:'',imageList:[{path:'$url',width:'0',height:'0'}]}"},
			{"replies", "{status:'0',up_answer_id:'0',answer_time:'$nowms',likecount:0,islike:0,is_show_auth:0,auth_info:'',isAuthenticate:0,"
					+ "userHonor:'',step_info:'',user_icon:'',pic:[{path:'$url',ori_pic:'$url',width:0,height:0}]}",
					"floor_number#topic_id likecount=likes.objId"},
			{"babies", "{babyIcon:'$url'}", "babyBirthday*1000 startTime*1000"},
			{"videos", "{}", "likes=videolikes.video_id favs=videofavs.video_id"},
			{"videolikes", "{isLike:1}"},
			{"videofavs", "{isFav:1}"},
			{"wikigoods", "{}", "count#obj_id"},
			{"questions", "{searchStatus:'1',status:'1',question_type:'1',imageList:[{path:'$url'}]}"},
			{"broadcastmsgs", "{message:'',title:'',userIcon:'',userLevel:'0',userRole:0}", "message:messageContent"},
			{"userinfo", "{fertilization_mode:'',is_abortion:'',weight:'',height:0,is_cesarean:'',is_breast_milk:'',is_comp:'',baby_term:''}"},
			{"diaries", "{createDateLine:'$now',changeDate:'$nowms',shareUrl:'',imageList:[{id:'$n',imagePath:'$url',imageWidth:'',imageHeight:''}]}"},
			{"accounts", "{avatar:'',icon:'',step:'',isFollowing:0}", "fansNum=follows.target_openid topicCount=topics.uid replyCount=replies.uid "
					+ "favCount=favs.uid diary=diaries.uid"},
			{"groups", "{}", "group_id:id group_type_id:category_id current_user_status:current_user_indentify memberNumStr=members.group_id "
					+ "topicNumStr=topics.topicgroupid"},
			{"auxiliaryrecords", "{}", "datelineTime:recordDate"},
			{"foods", "{}", "foodName:foodlibrary.name.id.foodId"},
			{"albums", "{showFlag:0,link_url:'',photoPath:''}", "tagName:phototags.tagName.tagId.tagId photoConuts=babyphotos.tagIdList.tagId+count"},
			{"babyphotos", "{photoPath:'$url',photoList:[{id:'$n',photoPath:'$url',photoWidth:0,photoHeight:0}]}"},
			{"avatars", "{avatar_ori:'$url'}"},
			{"webpics", "{pic:[{pic:'$url'}]}"},
			{"feedbacktips", "{}", "fbcLike=fbclikes.fbcId"},
			{"userinterests", "{flag:'0'}"},
			{"uncomfortable", "{symptomName:'',lastEditDatelineTime:'$nowms',imageList:[{id:'$n',imagePath:'$url',imageWidth:'',imageHeight:''}]}",
					"datelineTime:recordDate symptomName:symptoms.name.id.symptomId"},
			// unpaid, closed half an hour on (closeLeftTime: s left)
			{"orders", "{statusCode:'DFK',statusName:'待付款'}", "closeLeftTime-1800"},
			{"members", "{current_user_indentify:'0'}"},
			{"likes", "{islike:1}"},
			{"follows", "{relation:1}"},
			{"blacklist", "{relation:3}"},
			{"shopfollows", "{isFollow:1}"},
			// a wish names its product, its picture and type (the operator's producttypes: name, description)
			{"wishes", "{mywish:1,isComplete:'0',productName:'',productImagePath:'',typeId:0,typeName:'',description:''}", "wishId:id "
					+ "productName:products.name.id.productId productImagePath:products.img_path.id.productId typeId:products.typeId.id.productId "
					+ "typeName:producttypes.name.id.typeId description:producttypes.description.id.typeId"},
			// postcode '' until one is sent; province and city: the operator's regions (code, name) of the ids sent
			{"useraddr", "{postcode:''}", "province:regions.name.code.provinceid city:regions.name.code.cityid"},
	};

	private final ServerSocket mServerSocket;
	private final ImServer mImServer;
	private final Map<String, List<JSONObject>> mStore = new HashMap<String, List<JSONObject>>();
	private final Map<String, JSONObject> mTokens = new HashMap<String, JSONObject>();
	private final List<byte[]> mFiles = new ArrayList<byte[]>();
	/** the open connections: closed by stop, so that no kept-alive one of the client reaches a stopped server */
	private final List<Socket> mSockets = new ArrayList<Socket>();
	private final SecureRandom mRandom = new SecureRandom();
	private long mNextId = 1;
	private long mStamp;
	private static File mKeyStore;
	private SSLContext mSslContext;
	/** ms that each answer takes, as over a network (a screen that asks in onCreate is laid out first) */
	public volatile long latency;

	private ApiServer(ServerSocket serverSocket, ImServer imServer) {
		mServerSocket = serverSocket;
		mImServer = imServer;
	}

	/**
	 * Starts listening on 127.0.0.1 at port (0: any free port); imServer is the IM server that
	 * logins and messages are handed to.
	 */
	public static ApiServer start(int port, ImServer imServer) throws IOException {
		final ApiServer server = new ApiServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), imServer);
		Thread accept = new Thread("api-server") {
			@Override
			public void run() {
				while (!server.mServerSocket.isClosed()) {
					try {
						final Socket socket = server.mServerSocket.accept();
						synchronized (server.mSockets) {
							server.mSockets.add(socket);
						}
						Thread reader = new Thread("api-server-" + socket.getPort()) {
							@Override
							public void run() {
								server.serve(socket);
								synchronized (server.mSockets) {
									server.mSockets.remove(socket);
								}
							}
						};
						reader.setDaemon(true);
						reader.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	public int getPort() {
		return mServerSocket.getLocalPort();
	}

	/**
	 * Points this JVM's HTTP clients at the server: the standard proxy and trust store settings, and
	 * the Ximalaya SDK's catalogue server (ximalaya.api.url).
	 */
	public void setAsProxy() throws IOException {
		for (String scheme : new String[]{"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(getPort()));
		}
		System.setProperty("ximalaya.api.url", "http://127.0.0.1:" + getPort() + "/ximalaya");
		System.setProperty("javax.net.ssl.trustStore", getTrustStore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
	}

	/**
	 * The last verification code sent to mobile (the text message a user reads), or null.
	 */
	public synchronized String verifyCode(String mobile) {
		JSONObject code = find("verify", "mobile", mobile);
		return code == null ? null : code.optString("code");
	}

	/**
	 * Stores a record of collection that no call of the app stores (a shop's products, say), as
	 * its operator would: the fields given, with an id of the store (answered) and no owner (uid 0)
	 * unless it names the user it is of (uid: a group's admin, say, in members).
	 */
	public synchronized long add(String collection, JSONObject fields) throws JSONException {
		JSONObject record = new JSONObject(fields.toString()).put("id", mNextId++).put("uid", fields.optLong("uid"));
		records(collection).add(record);
		return record.getLong("id");
	}

	/**
	 * Stores a file that the operator publishes (a skin picture, say) and answers its address, as
	 * the files the app uploads are served.
	 */
	public synchronized String addFile(byte[] data) {
		mFiles.add(data);
		return "https://api." + DOMAINS[0] + "/files/" + (mFiles.size() - 1);
	}

	/**
	 * The records of collection that the store holds, oldest first (a copy), as its operator reads
	 * them.
	 */
	public synchronized JSONArray stored(String collection) throws JSONException {
		return new JSONArray(records(collection).toString());
	}

	/**
	 * Stops listening, closes the open connections and takes back the settings of setAsProxy.
	 */
	public void stop() {
		try {
			mServerSocket.close();
			synchronized (mSockets) {
				for (Socket socket : mSockets) {
					socket.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
				"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "ximalaya.api.url"}) {
			System.clearProperty(key);
		}
	}

	/**
	 * The key store (PKCS12, STORE_PASSWORD) of the certificate that CONNECTs are served with; made
	 * on the first call with the JDK's keytool, and shared by the servers of one JVM (an HTTP client
	 * keeps the trust store it was built with). A client trusts it as javax.net.ssl.trustStore.
	 */
	public synchronized File getTrustStore() throws IOException {
		if (mKeyStore == null) {
			File store = new File(Files.createTempDirectory("apiserver").toFile(), "apiserver.p12");
			StringBuilder san = new StringBuilder("SAN=");
			for (String domain : DOMAINS) {
				san.append(san.length() > 4 ? "," : "").append("dns:*.").append(domain).append(",dns:*.test.").append(domain);
			}
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD,
					"-keypass", STORE_PASSWORD, "-alias", "apiserver", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=" + DOMAINS[0], "-ext", san.toString())
					.redirectErrorStream(true).start();
			try {
				if (keytool.waitFor() != 0 || !store.isFile()) {
					throw new IOException("keytool failed");
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			mKeyStore = store;
		}
		return mKeyStore;
	}

	private synchronized SSLContext sslContext() throws IOException {
		if (mSslContext == null) {
			try {
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				FileInputStream in = new FileInputStream(getTrustStore());
				keyStore.load(in, STORE_PASSWORD.toCharArray());
				in.close();
				KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keys.init(keyStore, STORE_PASSWORD.toCharArray());
				mSslContext = SSLContext.getInstance("TLS");
				mSslContext.init(keys.getKeyManagers(), null, null);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		return mSslContext;
	}

	/**
	 * Answers the requests of one connection until it closes; a CONNECT turns it into TLS.
	 */
	private void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String line;
			while ((line = readLine(in)) != null) {
				if (line.isEmpty()) {
					continue;
				}
				String[] request = line.split(" ");
				Map<String, String> headers = new HashMap<String, String>();
				String header;
				while ((header = readLine(in)) != null && !header.isEmpty()) {
					int colon = header.indexOf(':');
					headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
				}
				if (request[0].equals("CONNECT")) {
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
					out.flush();
					SSLSocket tls = (SSLSocket) sslContext().getSocketFactory().createSocket(socket, null, socket.getPort(), true);
					tls.setUseClientMode(false);
					socket = tls;
					in = new BufferedInputStream(tls.getInputStream());
					out = tls.getOutputStream();
					continue;
				}
				byte[] body = readBody(in, headers);
				answer(request[0], request[1], headers, body, out);
				if ("close".equalsIgnoreCase(headers.get("connection"))) {
					break;
				}
			}
		} catch (Exception e) {
			// connection closed
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b < 0) {
				return line.size() == 0 ? null : line.toString("ISO-8859-1");
			}
			line.write(b);
		}
		return line.toString("ISO-8859-1").trim();
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			int size;
			while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
				copy(in, body, size);
				readLine(in);
			}
			while (!readLine(in).isEmpty()) {
				// trailers
			}
		} else if (headers.containsKey("content-length")) {
			copy(in, body, Integer.parseInt(headers.get("content-length")));
		}
		return body.toByteArray();
	}

	private static void copy(InputStream in, ByteArrayOutputStream out, int size) throws IOException {
		byte[] buffer = new byte[8192];
		while (size > 0) {
			int n = in.read(buffer, 0, Math.min(size, buffer.length));
			if (n < 0) {
				throw new IOException("body cut short");
			}
			out.write(buffer, 0, n);
			size -= n;
		}
	}

	private void answer(String method, String target, Map<String, String> headers, byte[] body, OutputStream out) throws Exception {
		// "http://host/v1/topic/addtopic?..." or "/topic/addtopic?...": the path, without the
		// host, the API version and empty segments
		int start = target.indexOf("://");
		String path = start < 0 ? target : target.substring(Math.max(target.indexOf('/', start + 3), start + 3));
		String query = "";
		if (path.indexOf('?') >= 0) {
			query = path.substring(path.indexOf('?') + 1);
			path = path.substring(0, path.indexOf('?'));
		}
		path = path.replaceAll("/+", "/").replaceAll("^/|/$", "").replaceFirst("^v1(/|$)", "");
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] data;
		JSONObject page;
		synchronized (this) {
			// an operator's stored page (pages: path, html) on any of the app's hosts, as a web screen fetches it
			page = find("pages", "path", path);
		}
		if (page != null) {
			data = page.optString("html").getBytes("UTF-8");
			type = "text/html; charset=utf-8";
		} else if (path.startsWith("files/")) {
			// files/N, or files/N.jpg where the app takes a file name's extension from the address
			int n = Integer.parseInt(path.substring(6).split("\\.")[0]);
			synchronized (this) {
				data = n < mFiles.size() ? mFiles.get(n) : new byte[0];
			}
			status = data.length > 0 ? 200 : 404;
			type = "application/octet-stream";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			List<byte[]> files = new ArrayList<byte[]>();
			parseForm(query, params);
			String contentType = headers.containsKey("content-type") ? headers.get("content-type") : "";
			if (contentType.startsWith("multipart/")) {
				parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), params, files);
			} else if (contentType.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, "UTF-8"), params);
			}
			String spec = null;
			for (String[] call : CALLS) {
				// "m/*" answers every call of module m; a path without a module or a name ("", "m", "cmd") none
				if (path.matches("[^/]+/.+") && (("|" + call[0] + "|").contains("|" + path + "|") || ("|" + call[0] + "|").contains("|" + path.replaceFirst("/.*", "/*|")))) {
					spec = call[1];
				}
			}
			JSONObject json;
			if (spec == null) {
				System.err.println("ApiServer: no such call: " + method + " " + path);
				status = 404;
				json = envelope(404, "没有这个接口");
			} else {
				synchronized (this) {
					json = call(spec, path, params, files, headers.get("host"));
				}
			}
			data = json.toString().getBytes("UTF-8");
		}
		Thread.sleep(latency);
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		out.flush();
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, List<byte[]> files) throws IOException {
		// ISO-8859-1 keeps one char a byte, so the parts can be cut as text and their bytes recovered
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split("--" + boundary)) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String head = part.substring(0, end);
			byte[] content = part.substring(end + 4, Math.max(end + 4, part.length() - 2)).getBytes("ISO-8859-1");
			int name = head.indexOf("name=\"");
			if (head.contains("filename=")) {
				files.add(content);
			} else if (name >= 0) {
				params.put(head.substring(name + 6, head.indexOf('"', name + 6)), new String(content, "UTF-8"));
			}
		}
	}

	private static JSONObject envelope(int errno, String errdesc) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("errno", errno);
		json.put("errdesc", errdesc);
		json.put("timestamp", System.currentTimeMillis() / 1000);
		return json;
	}

	/**
	 * Does what spec says with the store and answers.
	 */
	private JSONObject call(String spec, String path, Map<String, String> params, List<byte[]> files, String host) throws Exception {
		JSONObject me = mTokens.get(params.get("token"));
		// an illness of baby 0 (a screen opened with no baby) is the caller's first baby, the latest born, as the baby list sorts them
		if (path.startsWith("uncomfortable/") && "0".equals(params.get("bid")) && me != null) {
			long born = Long.MIN_VALUE;
			for (JSONObject baby : records("babies")) {
				if (baby.get("uid").equals(me.get("uid")) && baby.optLong("babyBirthday") >= born) {
					born = baby.optLong("babyBirthday");
					params.put("bid", baby.optString("bid"));
				}
			}
		}
		JSONObject answer = envelope(0, "");
		for (String part : spec.split(";")) {
			part = part.trim();
			if (part.contains(" if ")) {
				String[] gate = part.substring(part.indexOf(" if ") + 4).split(" ");
				part = part.substring(0, part.indexOf(" if "));
				if (!matches(new JSONObject(params), gate, 0, null)) {
					continue;
				}
			}
			if (part.startsWith("{")) {
				JSONObject fields = new JSONObject(part);
				for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
					String key = keys.next();
					Object value = fields.get(key);
					if (value instanceof String) {
						Matcher name = Pattern.compile("\\$(\\w+)").matcher((String) value);
						StringBuffer text = new StringBuffer();
						while (name.find()) {
							name.appendReplacement(text, Matcher.quoteReplacement(name.group(1).equals("now")
									? String.valueOf(System.currentTimeMillis() / 1000) : name.group(1).equals("host") ? host : value(params, name.group(1))));
						}
						value = name.appendTail(text).toString();
					}
					answer.put(key, value);
				}
				continue;
			}
			String[] words = part.split(" ");
			String op = words[0].replace("?", "");
			if (op.equals("reg") || op.equals("regbymobile")) {
				String nick = op.equals("reg") ? value(params, "nick").trim() : params.get("mobile");
				String password = op.equals("reg") ? params.get("password") : params.get("passwd");
				if (!signed(params, path, nick, op.equals("reg") ? null : params.get("code"), password)) {
					return envelope(10001, "签名错误");
				}
				if (op.equals("regbymobile")) {
					JSONObject code = find("verify", "mobile", nick);
					if (code == null || !code.getString("code").equals(params.get("code"))) {
						return envelope(10002, "验证码错误");
					}
				}
				if (!nick.isEmpty() && (find("accounts", "nick", nick) != null || find("accounts", "mobile", nick) != null)) {
					return envelope(ERR_EXISTS, op.equals("reg") ? "昵称已被注册" : "您填写的手机号已被注册");
				}
				// a record of accounts whose id is its uid
				JSONObject account = newRecord("accounts", new JSONObject().put("uid", mNextId).put("nick", nick), files, host);
				// a mobile registration sends the password as the login will: kept as "passwd"
				account.put(op.equals("reg") ? "password" : "passwd", password);
				if (op.equals("regbymobile")) {
					account.put("mobile", nick);
				}
				records("accounts").add(account);
				signIn(account, answer);
			} else if (op.equals("verify")) {
				JSONObject code = find("verify", "mobile", params.get("mobile"));
				if (code == null) {
					code = new JSONObject().put("mobile", params.get("mobile"));
					records("verify").add(code);
				}
				code.put("code", String.format("%04d", mRandom.nextInt(10000)));
				System.out.println("ApiServer: 验证码 " + code.getString("code") + " -> " + params.get("mobile"));
			} else if (op.equals("login")) {
				String username = value(params, "username");
				JSONObject account = find("accounts", "nick", username.trim());
				if (account == null) {
					account = find("accounts", "mobile", username.trim());
				}
				if (!signed(params, path, username.trim(), null, params.get("password"))) {
					return envelope(10001, "签名错误");
				}
				if (account == null || !passwordOf(account, username).equals(params.get("password"))) {
					return envelope(10003, "用户名或密码错误");
				}
				signIn(account, answer);
			} else if (op.equals("reset")) {
				JSONObject code = find("verify", "code", value(params, "code"));
				JSONObject account = code == null ? null : find("accounts", "mobile", code.getString("mobile"));
				String password = uicDecrypt(value(params, "passwd"), value(params, "code"));
				if (account == null || password == null) {
					return envelope(10002, "验证码错误");
				}
				records("verify").remove(code);
				account.remove("passwd");
				account.put("password", password);
			} else if (op.equals("log")) {
				JSONObject record = new JSONObject().put("path", path).put("uid", me == null ? 0 : me.get("uid"));
				fill(words[1], record, params);
				records(words[1]).add(record);
			} else if (me == null && !op.equals("list") && !op.equals("get") && !op.equals("one") && !op.equals("count")
					&& !op.equals("imserver") && !op.equals("vote") && !op.equals("mark") && !op.equals("fail") && !op.equals("moderate") && !op.equals("map")) {
				return envelope(ERR_TOKEN, "请重新登录");
			} else if (op.equals("me")) {
				JSONObject data = new JSONObject(me.toString());
				data.remove("password");
				data.remove("passwd");
				answer.put("data", data);
			} else if (op.equals("update")) {
				JSONObject other = params.containsKey("nick") ? find("accounts", "nick", params.get("nick")) : null;
				if (other != null && other != me) {
					return envelope(ERR_EXISTS, "昵称已被注册");
				}
				if (params.containsKey("nick")) {
					me.put("nick", params.get("nick"));
				}
				if (params.containsKey("password")) {
					me.remove("passwd");
					me.put("password", params.get("password"));
				}
				// a change of password sends the old and the new one encrypted with the uid
				if (params.containsKey("new")) {
					String current = me.has("passwd") ? uicDecrypt(me.getString("passwd"), me.getString("mobile")) : me.optString("password");
					if (!current.equals(uicDecrypt(value(params, "old"), me.getString("uid")))) {
						return envelope(10003, "原密码错误");
					}
					me.remove("passwd");
					me.put("password", uicDecrypt(params.get("new"), me.getString("uid")));
				}
				answer.put("token", params.get("token"));
				mImServer.putUser(me.getLong("uid"), me.getString("nick"), "", "");
			} else if (op.equals("add") || op.equals("order")) {
				JSONObject record = newRecord(words[1], me, files, host);
				fill(words[1], record, params);
				if (op.equals("order") && params.containsKey("sign1")) {
					order(record, me.getLong("uid") % 36);
				}
				records(words[1]).add(derive(words[1], record, true));
				String key = words.length > 2 ? words[2] : "id";
				record.put(key, value(params, key).isEmpty() ? record.get("id") : params.get(key));
				answer.put(key, record.get(key));
			} else if (op.equals("bind")) {
				JSONObject code = find("verify", "code", value(params, "code"));
				if (code == null || params.containsKey("mobile") && !code.getString("mobile").equals(params.get("mobile"))) {
					return envelope(10002, "验证码错误");
				}
				JSONObject other = find("accounts", "mobile", code.getString("mobile"));
				if (other != null && other != me) {
					return envelope(ERR_EXISTS, "该手机号已被绑定");
				}
				records("verify").remove(code);
				me.put("mobile", code.getString("mobile"));
				// the password sent with it, as the account keeps it (passwd: as the login by mobile sends it)
				if (!value(params, "passwd").isEmpty() && words.length > 1) {
					me.remove("password");
					me.remove("passwd");
					me.put(words[1], params.get("passwd"));
				}
				signIn(me, answer);
			} else if (op.equals("edit") || op.equals("save")) {
				// p=id: the record is the one whose id is sent as p; p=f after it: p is kept as f
				String[] by = (words.length > 2 ? words[2] : "id=id").split("=");
				for (int w = 3; w < words.length && op.equals("edit"); w++) {
					String[] rename = words[w].split("=");
					if (words[w].contains(":")) {
						params.put(words[w].split(":")[0], words[w].split(":")[1]);
					} else if (params.containsKey(rename[0])) {
						params.put(rename[1], params.remove(rename[0]));
					}
				}
				JSONObject record = !op.equals("edit") ? newest(words[1], me, null, null)
						: by[1].equals("id") ? find(words[1], "id", params.get(by[0])) : newest(words[1], me, new String[]{"", "", "", words[2]}, params);
				if (op.equals("edit") && (record == null || !record.get("uid").equals(me.get("uid")))) {
					return envelope(10004, "内容不存在");
				}
				if (record == null) {
					record = newRecord(words[1], me, files, host);
					records(words[1]).add(record);
				} else if (!files.isEmpty()) {
					// a picture sent with it: the fields that DEFAULTS give its address ('$url'), kept and answered
					JSONObject uploaded = newRecord(words[1], me, files, host);
					for (Iterator<String> keys = uploaded.keys(); keys.hasNext(); ) {
						String key = keys.next();
						if (uploaded.get(key) instanceof String && uploaded.getString(key).contains("/files/")) {
							record.put(key, uploaded.get(key));
							answer.put(key, uploaded.get(key));
						}
					}
				}
				params.remove(by[0]);
				fill(words[1], record, params);
			} else if (op.equals("put")) {
				String name = words.length > 3 ? words[3] : "data";
				JSONArray data = new JSONArray(value(params, name));
				params.remove(name);
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);
					times(words[1], item, new JSONObject(item.toString()));
					fill(words[1], item, params);
					JSONObject record = null;
					for (JSONObject r : records(words[1])) {
						boolean same = r.get("uid").equals(me.get("uid"));
						for (String key : words[2].split(",")) {
							same &= r.optString(key).equals(item.optString(key));
						}
						record = same ? r : record;
					}
					if (record == null) {
						record = newRecord(words[1], me, files, host);
					}
					// kept in the order of their stamps, which a sync pages by
					records(words[1]).remove(record);
					records(words[1]).add(record);
					for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
						String key = keys.next();
						record.put(key, item.get(key));
					}
					mStamp = Math.max(System.currentTimeMillis() / 1000, mStamp + 1);
					record.put("updatetime", mStamp);
				}
				answer.put("count", data.length());
			} else if (op.equals("list") || op.equals("mine")) {
				int size = Math.max(1, number(params, "pageSize", number(params, "pagesize", number(params, "page_size", number(params, "count", 20)))));
				String cursor = part.contains("^") ? part.substring(part.indexOf('^') + 1).split(" ")[0] : "lastid";
				long lastId = number(params, cursor, number(params, "lastid", number(params, "lastId", 0)));
				int skip = params.containsKey("nowPage") ? number(params, "nowPage", 0) * size
						: Math.max(0, number(params, "page", number(params, "last_id", 1)) - 1) * size;
				boolean since = part.contains("<");
				JSONArray list = new JSONArray();
				List<JSONObject> records = records(words[1]);
				int total = 0;
				for (int w = 3; w < words.length; w++) {
					// C.g=f (C.g!f): the g of the caller's records of C (none for a guest), which f is to be (not to be) among
					String[] join = words[w].matches(".*[=!].*") ? words[w].split("[=!]")[0].split("\\.") : new String[0];
					List<String> values = new ArrayList<String>();
					for (JSONObject record : join.length == 2 ? records(join[0]) : new ArrayList<JSONObject>()) {
						if (me != null && record.get("uid").equals(me.get("uid"))) {
							values.add(record.optString(join[1]));
						}
					}
					// K.g=f: the g of the first record answered under K
					if (join.length == 2 && answer.optJSONArray(join[0]) != null && answer.getJSONArray(join[0]).length() > 0) {
						values.add(answer.getJSONArray(join[0]).getJSONObject(0).optString(join[1]));
					}
					if (join.length == 2) {
						params.put(join[0] + "." + join[1], String.join(",", values));
					}
				}
				for (int n = 0; n < records.size(); n++) {
					JSONObject record = records.get(since ? n : records.size() - 1 - n);
					if ((op.equals("list") || record.get("uid").equals(me.get("uid"))) && matches(record, words, 3, params)) {
						total++;
						if ((lastId <= 0 || (since ? record.getLong("id") > lastId : record.getLong("id") < lastId)) && skip-- <= 0 && list.length() < size) {
							list.put(shown(derive(words[1], record, false)));
						}
					}
				}
				JSONObject parent = place(answer, words[2], list);
				String last = list.length() > 0 ? list.getJSONObject(list.length() - 1).getString("id") : "0";
				parent.put("lastid", last).put("lastId", last);
				if (params.containsKey("nowPage")) {
					parent.put("nowPage", String.valueOf(number(params, "nowPage", 0) + 1));
				}
				if (part.contains("^")) {
					parent.put(cursor, list.length() > 0 ? last : String.valueOf(lastId));
				}
				if (part.contains("#")) {
					place(parent, part.substring(part.indexOf('#') + 1).split(" ")[0], total);
				}
			} else if (op.equals("get") || op.equals("one") || op.equals("own")) {
				JSONObject record = op.equals("get") && words.length < 4 ? find(words[1], "id", params.get("id"))
						: newest(words[1], op.equals("own") ? me : null, words, params);
				if (record == null && words[0].endsWith("?")) {
					continue;
				} else if (record == null) {
					return envelope(10004, "内容不存在");
				}
				place(answer, words[2], shown(derive(words[1], record, false)));
			} else if (op.equals("days")) {
				// the caller's records by the day of their field f (ms), newest first: pageSize days before
				// lastRecordDate, each {recordDate, recordList}, with the last day answered beside them
				List<JSONObject> mine = new ArrayList<JSONObject>();
				for (JSONObject record : records(words[1])) {
					if (record.get("uid").equals(me.get("uid")) && matches(record, words, 4, params)) {
						mine.add(record);
					}
				}
				final String field = words[3];
				Collections.sort(mine, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(b.optLong(field), a.optLong(field));
					}
				});
				String last = value(params, "lastRecordDate");
				JSONArray days = new JSONArray();
				for (JSONObject record : mine) {
					String day = day(record.optLong(field));
					if (!value(params, "lastRecordDate").isEmpty() && day.compareTo(value(params, "lastRecordDate")) >= 0) {
						continue;
					} else if (!day.equals(last) && days.length() == number(params, "pageSize", 10)) {
						break;
					} else if (!day.equals(last)) {
						days.put(new JSONObject().put("recordDate", Long.parseLong(day)).put("recordList", new JSONArray()));
						last = day;
					}
					days.getJSONObject(days.length() - 1).getJSONArray("recordList").put(shown(derive(words[1], record, false)));
				}
				answer.put(words[2], days).put("lastRecordDate", last);
			} else if (op.equals("im")) {
				// the IM server's conversations of the caller, messages of a conversation, or users, as its rows
				JSONArray rows = new JSONArray();
				if (words[1].equals("conversations")) {
					for (Conversation c : mImServer.conversations(me.getLong("uid"))) {
						Message m = c.getLatestMessage();
						rows.put(new JSONObject().put("conversationId", c.getConversaionId()).put("conversationType", c.getConversationType().getNumber())
								.put("dateline", c.getCreatedAt()).put("lastMsgTime", c.getLastModifyTime())
								.put("unreadMessageCount", c.getUnreadMessageCount()).put("conversationTag", c.getTag())
								.put("lastMessage", new JSONObject().put("messageId", m.getMessageid()).put("dateline", m.getCreateAt())
										.put("tag", m.getTag()).put("senderUid", m.getSenderId()).put("extension", m.getExtension())
										.put("content", m.getMessageContent())));
					}
				} else if (words[1].equals("messages")) {
					for (Message m : mImServer.messages(value(params, "conversationId"))) {
						rows.put(new JSONObject().put("conversationId", m.getConversationId()).put("id", m.getMessageid())
								.put("dateline", m.getCreateAt()).put("tag", m.getTag()).put("extension", m.getExtension())
								.put("content", m.getMessageContent()).put("uid", m.getSenderId()));
					}
				} else {
					for (String uid : values(value(params, "uids"))) {
						UserInfo u = uid.matches("\\d+") ? mImServer.user(Long.parseLong(uid)) : null;
						if (u != null) {
							rows.put(new JSONObject().put("uid", u.getOpenid()).put("nick", u.getNick()).put("avatar", u.getAvatar())
									.put("extension", u.getExtension()).put("lastUpdateTime", u.getLastUpdateTime()));
						}
					}
				}
				answer.put("rows", rows);
			} else if (op.equals("vote")) {
				JSONObject topic = newest(words[1], null, words, params);
				if (topic == null || !topic.has("optionNames")) {
					if (params.containsKey("myOptions")) {
						return envelope(10004, "内容不存在");
					}
					continue;
				}
				List<JSONObject> votes = new ArrayList<JSONObject>();
				JSONArray mine = new JSONArray();
				for (JSONObject vote : records(words[2])) {
					if (vote.optString("topicId").equals(topic.getString("id"))) {
						votes.add(vote);
						mine = me != null && vote.get("uid").equals(me.get("uid")) ? new JSONArray(vote.getString("myOptions")) : mine;
					}
				}
				if (params.containsKey("myOptions")) {
					if (me == null) {
						return envelope(ERR_TOKEN, "请重新登录");
					} else if (mine.length() > 0) {
						return envelope(10005, "您已经投过票了").put("myOptionList", mine);
					}
					JSONObject vote = newRecord(words[2], me, files, host);
					fill(words[2], vote, params);
					records(words[2]).add(vote);
					votes.add(vote);
					mine = new JSONArray(vote.getString("myOptions"));
				}
				JSONArray names = new JSONArray(topic.getString("optionNames"));
				int[] chosen = new int[names.length()];
				for (JSONObject vote : votes) {
					JSONArray ids = new JSONArray(vote.getString("myOptions"));
					for (int i = 0; i < ids.length(); i++) {
						if (ids.optInt(i) > 0 && ids.optInt(i) <= chosen.length) {
							chosen[ids.optInt(i) - 1]++;
						}
					}
				}
				JSONArray options = new JSONArray();
				for (int i = 0; i < chosen.length; i++) {
					options.put(new JSONObject().put("id", String.valueOf(i + 1)).put("optionName", names.getString(i))
							.put("percent", votes.isEmpty() ? 0 : Math.round(chosen[i] * 100f / votes.size())));
				}
				// no end date is sent: the vote stays open
				answer.put("voteInfo", new JSONObject().put("topicId", topic.get("id")).put("voteUserCount", votes.size())
						.put("endDate", topic.optLong("endDate", Long.MAX_VALUE)).put("voteType", topic.optInt("voteType", 1))
						.put("optionList", options));
				answer.put("hasVoted", mine.length() > 0).put("myOptionList", mine);
			} else if (op.equals("count")) {
				Map<String, Integer> counts = new HashMap<String, Integer>();
				for (JSONObject record : records(words[1])) {
					if (matches(record, words, 5, params)) {
						String key = record.optString(words[3]);
						counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
					}
				}
				JSONArray list = new JSONArray();
				for (Map.Entry<String, Integer> count : counts.entrySet()) {
					list.put(new JSONObject().put(words[3], count.getKey()).put(words[4], count.getValue()));
				}
				answer.put(words[2], list);
			} else if (op.equals("mark")) {
				// a copy, so that the marks stay out of the stored records
				answer = new JSONObject(answer.toString());
				List<JSONObject> items = new ArrayList<JSONObject>(Arrays.asList(answer));
				for (String key : words[2].split("\\.")) {
					List<JSONObject> inner = new ArrayList<JSONObject>();
					for (JSONObject item : items) {
						JSONArray list = item.optJSONArray(key);
						if (item.optJSONObject(key) != null) {
							inner.add(item.optJSONObject(key));
						}
						for (int i = 0; list != null && i < list.length(); i++) {
							inner.add(list.getJSONObject(i));
						}
					}
					items = inner;
				}
				String[] field = words[3].split("[=,]");
				String[] key = (words[4] + "=id").split("=");
				for (JSONObject item : items) {
					if (field.length > 2) {
						item.put(field[0], field[2]);
					}
					// oldest first: the newest match is put last
					for (JSONObject record : records(words[1])) {
						boolean match = me != null && record.get("uid").equals(me.get("uid")) && values(record.optString(key[0])).contains(item.optString(key[1]));
						for (int w = 5; w < words.length; w++) {
							String[] filter = words[w].split("=");
							String sent = value(params, filter[0]);
							match &= sent.isEmpty() || record.optString(filter[1]).isEmpty() || sent.equals(record.optString(filter[1]));
						}
						if (match) {
							item.put(field[0], record.get(field[1]));
						}
					}
				}
			} else if (op.equals("spend")) {
				JSONObject record = newest(words[1], me, null, null);
				long price = number(params, words[3], 0);
				if (record == null || record.optLong(words[2]) < price) {
					return envelope(Integer.parseInt(words[5]), words[6]);
				}
				record.put(words[2], record.optLong(words[2]) - price).put(words[4], record.optLong(words[4]) + price);
			} else if (op.equals("group")) {
				Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
				JSONArray list = answer.getJSONArray(words[1]);
				for (int i = 0; i < list.length(); i++) {
					JSONObject record = list.getJSONObject(i);
					if (!groups.containsKey(record.optString(words[2]))) {
						JSONObject group = new JSONObject().put(words[2], record.opt(words[2])).put(words[1], new JSONArray());
						for (String field : words.length > 3 ? words[3].split(",") : new String[0]) {
							group.put(field, record.opt(field));
						}
						groups.put(record.optString(words[2]), group);
					}
					groups.get(record.optString(words[2])).getJSONArray(words[1]).put(record);
				}
				answer.put(words[1], new JSONArray(groups.values()));
			} else if (op.equals("map")) {
				JSONObject map = new JSONObject();
				JSONArray list = answer.getJSONArray(words[1]);
				for (int i = 0; i < list.length(); i++) {
					if (list.getJSONObject(i).has(words[3])) {
						map.put(list.getJSONObject(i).optString(words[2]), list.getJSONObject(i).get(words[3]));
					}
				}
				answer.put(words[3], map);
			} else if (op.equals("fail")) {
				if (matches(new JSONObject(params), words, 3, null)) {
					return envelope(Integer.parseInt(words[1]), words[2]);
				}
			} else if (op.equals("del")) {
				String[] by = (words.length > 2 ? words[2] : "id=id").split("=");
				JSONObject record = null;
				for (JSONObject r : records(words[1])) {
					record = r.get("uid").equals(me.get("uid")) && r.optString(by[1]).equals(params.get(by[0])) ? r : record;
				}
				if (record == null && words[0].endsWith("?")) {
					continue;
				} else if (record == null) {
					return envelope(10004, "内容不存在");
				}
				records(words[1]).remove(record);
			} else if (op.equals("sealed")) {
				JSONObject record = find(words[1], "orderId", params.get("orderId"));
				if (record == null || !record.get("uid").equals(me.get("uid"))) {
					return envelope(10004, "内容不存在");
				}
				StringBuilder sign = new StringBuilder();
				while (sign.length() < 66) {
					sign.append(Long.toString(mRandom.nextLong() & Long.MAX_VALUE, 36));
				}
				int from = (int) (me.getLong("uid") % 36);
				answer.put("sign", sign).put("data", AESUtil.encrypt(new JSONObject().put(words[2], derive(words[1], record, false)).toString(), sign.substring(from, from + 16)));
			} else if (op.equals("sendmsg")) {
				JSONObject content = new JSONObject();
				for (String key : words.length > 3 ? words[3].split(",") : new String[0]) {
					content.put(key, params.containsKey(key) ? params.get(key) : answer.optString(key));
				}
				answer.put("messageid", mImServer.sendMessage(me.getLong("uid"), Long.parseLong(params.get(words.length > 1 ? words[1] : "target_openid")),
						words.length > 2 ? Integer.parseInt(words[2]) : number(params, "tag", 1),
						words.length > 3 ? content.toString() : params.get("content"), params.get("extension")));
			} else if (op.equals("imserver")) {
				answer.put("serverUrl", "127.0.0.1:" + mImServer.getPort());
			} else if (op.equals("moderate")) {
				JSONObject topic = find("topics", "id", value(params, words[1]));
				String opt = value(params, "opt"), to = value(params, "transferGroupId");
				boolean admin = topic != null && identity(topic, me).equals("1");
				if (topic == null || !admin && (opt + to).length() > 0 && !(me != null && topic.get("uid").equals(me.get("uid")) && opt.matches("|DEL"))) {
					return envelope(topic == null ? 10004 : 10008, topic == null ? "内容不存在" : "没有权限");
				}
				if (opt.equals("DEL")) {
					records("topics").remove(topic);
				} else if (opt.endsWith("AE") || opt.endsWith("GT")) {
					topic.put(opt.endsWith("AE") ? "isessence" : "isalltop", opt.startsWith("UN") ? 0 : 1);
				} else if (!to.isEmpty()) {
					topic.put("topicgroupid", to).put("topicGroupName", value(params, "transferGroupName"));
				}
				String identity = identity(topic, me);
				answer.put("current_user_identity", identity).put("identify", !identity.equals("1") ? "0"
						: "5|" + (topic.optInt("isessence") == 1 ? 4 : 3) + "|" + (topic.optInt("isalltop") == 1 ? 7 : 6) + "|8");
				if (answer.has("topic_info")) {
					answer.getJSONObject("topic_info").put("current_user_identity", identity);
				}
			}
		}
		return answer;
	}

	/**
	 * The caller's identity in the group of topic: current_user_indentify of their newest members
	 * record of it, else -1 (none).
	 */
	private String identity(JSONObject topic, JSONObject me) throws JSONException {
		String identity = "-1";
		for (JSONObject member : records("members")) {
			if (me != null && member.get("uid").equals(me.get("uid")) && member.optString("group_id").equals(topic.optString("topicgroupid"))) {
				identity = member.optString("current_user_indentify");
			}
		}
		return identity;
	}

	/**
	 * The sign the app makes (e.g. AccountLogic.registerByNick): Crypt over the device code, the
	 * call path and the signed values.
	 */
	private static boolean signed(Map<String, String> params, String path, String... values) {
		StringBuilder text = new StringBuilder(value(params, "device")).append(path);
		for (String v : values) {
			text.append(v == null ? "" : v);
		}
		return Crypt.encrypt_data(0L, text.toString(), text.length()).equals(params.get("sign"));
	}

	/**
	 * The password as the login of username sends it: encrypted with the user name, as the app's
	 * DataCryptUtil does.
	 */
	private static String passwordOf(JSONObject account, String username) throws JSONException {
		return account.has("passwd") ? account.getString("passwd") : DataCryptUtil.uicEncrypt(account.getString("password"), username);
	}

	/**
	 * The text that DataCryptUtil.uicEncrypt encrypted with key.
	 */
	private static String uicDecrypt(String data, String key) throws Exception {
		byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes());
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			hex.append(String.format("%02x", hash[i] & 0xff));
		}
		return AESUtil.decrypt(data, hex.toString());
	}

	private void signIn(JSONObject account, JSONObject answer) throws JSONException {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		mTokens.put(token.toString(), account);
		answer.put("uid", account.get("uid")).put("nick", account.get("nick")).put("access_token", token.toString());
		mImServer.putToken(account.getLong("uid"), token.toString());
		mImServer.putUser(account.getLong("uid"), account.getString("nick"), "", "");
	}

	private List<JSONObject> records(String collection) {
		if (!mStore.containsKey(collection)) {
			mStore.put(collection, new ArrayList<JSONObject>());
		}
		return mStore.get(collection);
	}

	private JSONObject find(String collection, String field, String value) {
		for (JSONObject record : records(collection)) {
			if (record.optString(field).equals(value)) {
				return record;
			}
		}
		return null;
	}

	/**
	 * A new record of collection for the caller: id, uid, nick, nickName, createDate (ms), dateline
	 * (s) and the collection's DEFAULTS, with the uploaded files.
	 */
	private JSONObject newRecord(String collection, JSONObject me, List<byte[]> files, String host) throws JSONException {
		long now = System.currentTimeMillis();
		String[] row = {collection, "{}"};
		for (String[] d : DEFAULTS) {
			row = d[0].equals(collection) ? d : row;
		}
		JSONObject record = new JSONObject(row[1].replace("'$nowms'", String.valueOf(now)).replace("'$now'", String.valueOf(now / 1000))
				.replace("'$uid'", String.valueOf(me.get("uid"))));
		for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
			String key = keys.next();
			JSONArray template = record.optJSONArray(key);
			if (template != null && template.toString().contains("$url")) {
				JSONArray list = new JSONArray();
				for (byte[] file : files) {
					String url = "https://" + (host == null ? "api." + DOMAINS[0] : host) + "/files/" + mFiles.size();
					list.put(new JSONObject(template.getJSONObject(0).toString().replace("$url", url).replace("$n", String.valueOf(mFiles.size()))));
					mFiles.add(file);
				}
				record.put(key, list);
			} else if (record.optString(key).equals("$url")) {
				// a field of '$url' is the first file's address
				record.put(key, files.isEmpty() ? "" : "https://" + (host == null ? "api." + DOMAINS[0] : host) + "/files/" + mFiles.size());
				if (!files.isEmpty()) {
					mFiles.add(files.get(0));
				}
			}
		}
		return record.put("id", mNextId++).put("uid", me.get("uid")).put("nick", me.get("nick")).put("nickName", me.get("nick"))
				.put("createDate", now).put("dateline", now / 1000);
	}

	/**
	 * Puts the parameters (but the common ones) into a record of collection, in ms where DEFAULTS
	 * say the app reads a field so.
	 */
	/**
	 * Reads the order the app sends in body (AES, keyed with 16 characters of sign1 from the
	 * caller's uid % 36) into record, with skuList: per product its first sku, or one of its count
	 * and price, named as the product.
	 */
	private static void order(JSONObject record, long from) throws JSONException {
		String key = record.getString("sign1").substring((int) from, (int) from + 16);
		JSONObject body = new JSONObject(AESUtil.decrypt(record.getString("body"), key));
		JSONArray products = body.getJSONArray("prodInfoList");
		JSONArray skus = new JSONArray();
		int counts = 0;
		for (int i = 0; i < products.length(); i++) {
			JSONObject product = products.getJSONObject(i);
			JSONObject attr = product.getJSONObject("prodAttr");
			JSONObject sku = product.has("skus") ? product.getJSONArray("skus").getJSONObject(0) : new JSONObject()
					.put("counts", product.getInt("prodNum")).put("saleAmount", body.getInt("actualAmount") / product.getInt("prodNum"))
					.put("skuImg", attr.getJSONArray("imgList").opt(0));
			skus.put(sku.put("prodName", attr.getString("prodName")));
			counts += product.getInt("prodNum");
		}
		for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
			String name = keys.next();
			record.put(name, body.get(name));
		}
		record.put("skuList", skus).put("counts", counts);
	}

	private static void fill(String collection, JSONObject record, Map<String, String> params) throws JSONException {
		for (Map.Entry<String, String> param : params.entrySet()) {
			// The owner's uid is stamped by the server, so the one the app sends is not copied.
			if (!COMMON.contains(param.getKey()) && !param.getKey().equals("uid")) {
				record.put(param.getKey(), param.getValue());
			}
		}
		times(collection, record, new JSONObject(params));
	}

	/**
	 * Puts the fields of sent into record in ms where DEFAULTS say the app sends them in s (f*1000).
	 */
	private static void times(String collection, JSONObject record, JSONObject sent) throws JSONException {
		for (String[] d : DEFAULTS) {
			for (String field : d[0].equals(collection) && d.length > 2 ? d[2].split(" ") : new String[0]) {
				String name = field.substring(0, Math.max(0, field.indexOf('*')));
				if (field.contains("*") && sent.has(name)) {
					record.put(name, sent.getLong(name) * Long.parseLong(field.substring(field.indexOf('*') + 1)));
				}
			}
		}
	}

	/**
	 * Sets the fields of record that DEFAULTS derive from the store (f#g where it is being added,
	 * f=C.g[.k][+s], f:g, f:C.n.k.g) and the time (f-n), and answers it.
	 */
	private JSONObject derive(String collection, JSONObject record, boolean added) throws JSONException {
		for (String[] d : DEFAULTS) {
			for (String rule : d[0].equals(collection) && d.length > 2 ? d[2].split(" ") : new String[0]) {
				String[] f = rule.split("[#=:+]");
				if (rule.contains("=") || rule.contains("#") && added) {
					String[] by = f[1].split("\\.");
					String value = rule.contains("=") ? record.optString(by.length > 2 ? by[2] : "id") : record.optString(f[1]);
					int n = rule.contains("#") ? 1 : 0;
					for (JSONObject other : records(rule.contains("=") ? by[0] : collection)) {
						if (rule.contains("=") ? values(other.optString(by[1])).contains(value) && (by.length < 3 || other.opt("uid").equals(record.opt("uid")))
								: other.optString(f[1]).equals(value)) {
							n += rule.contains("+") ? other.optInt(f[2]) : 1;
						}
					}
					record.put(f[0], n);
				} else if (rule.contains("-")) {
					String[] down = rule.split("-");
					record.put(down[0], Long.parseLong(down[1]) - (System.currentTimeMillis() / 1000 - record.optLong("dateline")));
				} else if (rule.contains(":") && !f[1].contains(".")) {
					if (record.has(f[1])) {
						record.put(f[0], record.get(f[1]));
					}
				} else if (rule.contains(":")) {
					String[] by = f[1].split("\\.");
					List<String> found = new ArrayList<String>();
					lookup(new JSONArray(records(by[0])), by[2], values(record.optString(by[3])), by[1], found);
					if (!found.isEmpty()) {
						record.put(f[0], String.join(",", found));
					}
				}
			}
		}
		return record;
	}

	/**
	 * Adds to found the n of each record in json, at any depth, whose k is among ids.
	 */
	private static void lookup(Object json, String k, List<String> ids, String n, List<String> found) {
		JSONObject record = json instanceof JSONObject ? (JSONObject) json : null;
		JSONArray list = json instanceof JSONArray ? (JSONArray) json : null;
		if (record != null && !record.optString(k).isEmpty() && ids.contains(record.optString(k)) && record.has(n)
				&& !found.contains(record.optString(n))) {
			found.add(record.optString(n));
		}
		for (Iterator<String> keys = record != null ? record.keys() : new ArrayList<String>().iterator(); keys.hasNext(); ) {
			lookup(record.opt(keys.next()), k, ids, n, found);
		}
		for (int i = 0; list != null && i < list.length(); i++) {
			lookup(list.opt(i), k, ids, n, found);
		}
	}

	/**
	 * A field read as a list: a JSON array, or the values between its commas.
	 */
	private static List<String> values(String text) {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		} catch (JSONException e) {
			list.addAll(Arrays.asList(text.split(",")));
		}
		return list;
	}

	/**
	 * A copy of record as it is answered: an account's password is not.
	 */
	private static JSONObject shown(JSONObject record) throws JSONException {
		JSONObject copy = new JSONObject(record.toString());
		copy.remove("password");
		copy.remove("passwd");
		return copy;
	}

	/**
	 * The day (yyyyMMdd) of a time in ms.
	 */
	private static String day(long ms) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(ms));
	}

	/**
	 * The newest record of collection (the owner's where owner is given) that matches the filters
	 * of words from the fourth on.
	 */
	private JSONObject newest(String collection, JSONObject owner, String[] words, Map<String, String> params) throws JSONException {
		List<JSONObject> records = records(collection);
		for (int i = records.size() - 1; i >= 0; i--) {
			JSONObject record = records.get(i);
			if ((owner == null || record.get("uid").equals(owner.get("uid"))) && (words == null || matches(record, words, 3, params))) {
				return record;
			}
		}
		return null;
	}

	/**
	 * Whether record passes the filters words[from..] (p=f: field f equals parameter p or one of its comma-joined values, or the
	 * number p, or without params the word p, or is among the values of C.g; p~f: f contains p or
	 * is one of its comma-joined values; p!f: f is none of them; p<f: field f is above p; p@f: the
	 * day of field f, in ms, is p); a filter whose parameter is not sent passes.
	 */
	private static boolean matches(JSONObject record, String[] words, int from, Map<String, String> params) {
		boolean match = true;
		for (int w = from; w < words.length; w++) {
			String[] filter = words[w].split("[=<~@!]");
			String value = filter[0].matches("\\d+") || params == null ? filter[0] : params.get(filter[0]);
			if (value != null) {
				match &= words[w].contains("<") ? record.optDouble(filter[1], 0) > Double.parseDouble(value)
						: words[w].contains("~") ? record.optString(filter[1]).contains(value) || values(value).contains(record.optString(filter[1]))
						: words[w].contains("@") ? day(record.optLong(filter[1])).equals(value)
						: words[w].contains("!") ? !values(value).contains(record.optString(filter[1]))
						: value.equals(record.optString(filter[1])) || values(value).contains(record.optString(filter[1]));
			}
		}
		return match;
	}

	/**
	 * Puts value into answer under key (a dotted path nests it; "." puts a record's fields in the
	 * answer itself) and answers the object that holds it.
	 */
	private static JSONObject place(JSONObject answer, String key, Object value) throws JSONException {
		if (key.equals(".")) {
			JSONObject record = (JSONObject) value;
			for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
				String name = keys.next();
				answer.put(name, record.get(name));
			}
			return answer;
		}
		JSONObject parent = answer;
		String[] path = key.split("\\.");
		for (int i = 0; i < path.length - 1; i++) {
			parent = parent.has(path[i]) ? parent.getJSONObject(path[i]) : parent.put(path[i], new JSONObject()).getJSONObject(path[i]);
		}
		parent.put(path[path.length - 1], value);
		return parent;
	}

	private static String value(Map<String, String> params, String name) {
		return params.containsKey(name) ? params.get(name) : "";
	}

	private static int number(Map<String, String> params, String name, int fallback) {
		try {
			return Integer.parseInt(params.get(name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
