/*
 * Builds a developer test screen: a three-column grid of tool tiles under a header showing the
 * user uid, build and SDK details, where each tile click opens a screen, a route or an in-place
 * routine. onCreate runs initRecycler before showBuildInfo, because the header TextViews that
 * showBuildInfo fills are only bound inside setupHeader. buildToolItems fills the shared toolItems
 * list, and the click listener reads it by position, dispatching on each item's selected code
 * rather than on the position itself. One tile runs a list-filter demo and parses a bundled JSON
 * asset into home-feed card models through loadMockData and parseCards.
 */
package com.obnolio.ubaby.testassistant;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import rx.Subscriber;

import com.kepler.jd.login.KeplerApiManager;
import com.obnolio.actrouters.ActRouters;
import com.obnolio.controller.apinew.httpresult.user.ChatUserInfo;
import com.obnolio.controller.apinew.remote.TopicAnswerService;
import com.obnolio.controller.pulltorecycer.lokubuka.ModelList;
import com.obnolio.controller.utils.CrashReportUtil;
import com.obnolio.controller.views.progressbar.MagicProgressCircle;
import com.obnolio.dayima.v2.activity.forum.ChannelActivity;
import com.obnolio.dayima.v2.activity.forum.TopicActivity;
import com.obnolio.dayima.v2.activity.group.TabFactoryGroupicList2Activity;
import com.obnolio.dayima.v2.activity.forum.ForumImageFoldersActivity;
import com.obnolio.dayima.v2.activity.video.CircleRecordVideoActivity;
import com.obnolio.dayima.v2.model.PictureItem;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.file.FileUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.card.CardItem;
import com.obnolio.ubaby.activity.contraction.ContractionMainActivity;
import com.obnolio.ubaby.activity.doctor.DoctorTalkDetailActivity;
import com.obnolio.ubaby.activity.knowledge.KnowledgeVideoListAct;
import com.obnolio.ubaby.activity.more.PregnantHistory;
import com.obnolio.ubaby.activity.shopmall.special.SubjectCategoryActivity;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.testassistant.forum.RobBuildingActivity;
import com.obnolio.ubaby.testassistant.forum.TopicArticleActivity;
import com.obnolio.ubaby.views.home.bean.ArticleBean;
import com.obnolio.ubaby.views.home.bean.ExtraInfo;
import com.obnolio.ubaby.views.home.bean.LinkInfo;
import com.obnolio.ubaby.views.home.bean.Summary;
import com.obnolio.ubaby.views.home.model.TodayHotDiscussModel;
import com.obnolio.ubaby.views.home.model.TodayNewsModel;
import com.obnolio.ubaby.views.home.model.TodayProfessorReportModel;
import com.obnolio.ubaby.views.home.model.TodayProfessorVideoModel;
import com.obnolio.ubaby.views.home.model.TodayPromoteModel;
import com.obnolio.ubaby.views.home.model.TodayShopAssistsModel;
import com.obnolio.ubaby.ximalaya.XiMaLaYaMainActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallLammyActivity extends Main {
    /**
     * Bound from R.id.list in bindViews; null until initRecycler has run.
     */
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AssistantAdapter adapter;
    /**
     * Backing list for the grid tiles; the click listener indexes it by adapter position, so its
     * order defines which tile is which.
     */
    private ArrayList<AssistantItem> toolItems = new ArrayList<>();
    /**
     * Bound from the inflated header in setupHeader and written by showBuildInfo; despite its
     * name, it shows the user uid.
     */
    private TextView buildTimeView;
    private TextView buildVersionView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true,"助理来也");

        // Must precede showBuildInfo, which dereferences the header views created during
        // initRecycler.
        initRecycler();
        showBuildInfo();

        // Each emission is cast to JSONObject before handleResponse, so any other emitted type
        // would throw a ClassCastException in onNext; errors and completion are ignored.
        TopicAnswerService.getInstance().fetchAnswers(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                handleResponse((JSONObject)o);
            }

            private void handleResponse(JSONObject jsonObject) {}
        });
    }


    /**
     * Wires the grid: binds the RecyclerView, installs a 3-span GridLayoutManager, fills the
     * adapter with tiles, adds the header, and maps tile clicks to actions by each item's selected
     * code.
     */
    private void initRecycler() {
        // Has to run first; every later line dereferences recyclerView.
        bindViews();

        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new AssistantAdapter();
        recyclerView.setAdapter(adapter);
        // buildToolItems appends to the toolItems field and returns that same list, so calling it
        // a second time would duplicate every tile.
        adapter.addItems(buildToolItems());
        setupHeader(recyclerView);
        adapter.setItemClickListener(new AssistantAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, String tag) {
                // Dispatches on the item's selected code, not on the position; for example
                // position 5 holds the album tile whose code is 7, so it reaches case 7.
                switch (toolItems.get(position).selected){
                    case 1:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this,ChannelActivity.class));
                        break;
                    case 2:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this,com.obnolio.ubaby.activity.chat.SearchUserActivity.class));
                        break;
                    case 3:
                        logoutIfLoggedIn();
                        break;
                    case 4:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this, LogListActivity.class));
                        break;
                    case 5:
                        Intent intent=new Intent(SmallLammyActivity.this,TopicActivity.class);
                        intent.putExtra("layoutType", "0");
                        MiscUtils.startNewTask(intent);
                        break;
                    case 6:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this,CircleListActivity.class));
                        break;
                    case 7:
                        Intent folderIntent = new Intent(SmallLammyActivity.this.getContext(), ForumImageFoldersActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("add_pic_num",9);
                        folderIntent.putExtras(bundle);
                        // Launched for a result with request code 0 instead of through
                        // startNewTask; the bundle caps the picker at 9 pictures.
                        startActivityForResult(folderIntent, 0);
                        break;
                    case 8:
                        Intent groupIntent=new Intent(SmallLammyActivity.this,TabFactoryGroupicList2Activity.class);
                        groupIntent.putExtra("interest_group_groupid", "195");
                        MiscUtils.startNewTask(groupIntent);
                        break;
                    case 9:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this,KPListActivity.class));
                        break;
                    case 10:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this,LRecyclerViewActivity.class));
                        break;
                    case 11:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this, ShopAssistantActivity.class));
                        break;
                    case 12:
                        // Runs two local routines before routing: the removeAll demo logs to
                        // logcat, and loadMockData parses the bundled asset, catching and logging
                        // its own IO and JSON errors.
                        runFilterDemo();
                        loadMockData();
                        ActRouters.open(SmallLammyActivity.this, "ubaby://epoxy?tid=100&uname=666");
                        break;
                    case 13:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this, CircleRecordVideoActivity.class));
                        break;
                    case 14:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this, TopicArticleActivity.class));
                        break;
                    case 15:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this, XiMaLaYaMainActivity.class));
                        break;
                    case 16:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this, ContractionMainActivity.class));
                        break;
                    case 17:
                        ActRouters.open(SmallLammyActivity.this, "ubaby://videoListPlayer");
                        break;
                    case 18:
                        ActRouters.open(SmallLammyActivity.this, "ubaby://testOpenLinkUrlPage");
                        break;
                    case 19:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this, RobBuildingActivity.class));
                        break;
                    case 20:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this, KnowledgeVideoListAct.class));
                        break;
                    case 21:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this, PregnantHistory.class));
                        break;
                    case 22:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this, SubjectCategoryActivity.class));
                        break;
                    case 23:
                        MiscUtils.startNewTask(new Intent(SmallLammyActivity.this, ChangeFolderImgActivity.class));
                        break;
                    case 24:
                        // Started with plain startActivity, unlike most other tiles, which go
                        // through MiscUtils.startNewTask.
                        Intent doctorIntent = new Intent(SmallLammyActivity.this, DoctorTalkDetailActivity.class);
                        startActivity(doctorIntent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Creates one tile per tool with a title, icon and a unique selected code from 1 to 24; the
     * codes must match the cases in the click switch or the tile does nothing.
     */
    private ArrayList<AssistantItem> buildToolItems() {
        AssistantItem diary=new AssistantItem();
        diary.setTitle("栏目");
        diary.setIconRes(R.drawable.tool_diary);
        diary.selected=1;

        AssistantItem people=new AssistantItem();
        people.setTitle("找人");
        people.setIconRes(R.drawable.tool_growth);
        people.selected=2;

        AssistantItem log=new AssistantItem();
        log.setTitle("上传log");
        log.setIconRes(R.drawable.tool_growth);
        log.selected=3;

        AssistantItem getLog=new AssistantItem();
        getLog.setTitle("查看log");
        getLog.setIconRes(R.drawable.tool_growth);
        getLog.selected=4;

        AssistantItem getTopic=new AssistantItem();
        getTopic.setTitle("最新话题");
        getTopic.setIconRes(R.drawable.tool_growth);
        getTopic.selected=5;

        AssistantItem album=new AssistantItem();
        album.setTitle("相册");
        album.setIconRes(R.drawable.tool_growth);
        album.selected=7;


        AssistantItem circle=new AssistantItem();
        circle.setTitle("圈子话题");
        circle.setIconRes(R.drawable.tool_growth);
        circle.selected=6;

        AssistantItem subGroup=new AssistantItem();
        subGroup.setTitle("小组话题");
        subGroup.setIconRes(R.drawable.tool_growth);
        subGroup.selected=8;
        
        AssistantItem message=new AssistantItem();
        message.setTitle("同步私信");
        message.setIconRes(R.drawable.tool_growth);
        message.selected=9;

        AssistantItem customView = new AssistantItem();
        customView.setTitle("自定义View");
        customView.setIconRes(R.drawable.tool_growth);
        customView.selected = 10;

        AssistantItem shopAssistantItem = new AssistantItem();
        shopAssistantItem.setTitle("囤货帮");
        shopAssistantItem.setIconRes(R.drawable.tool_feed);
        shopAssistantItem.selected = 11;

        AssistantItem homeItem = new AssistantItem();
        homeItem.setTitle("主页");
        homeItem.setIconRes(R.drawable.tool_feed);
        homeItem.selected = 12;

        AssistantItem sUniLinearLayout = new AssistantItem();
        sUniLinearLayout.setTitle("warpLinearLayout");
        sUniLinearLayout.setIconRes(R.drawable.tool_feed);
        sUniLinearLayout.selected = 13;

        AssistantItem topicListItem = new AssistantItem();
        topicListItem.setTitle("话题详情");
        topicListItem.setIconRes(R.drawable.tool_feed);
        topicListItem.selected = 14;

        AssistantItem ximalayaItem = new AssistantItem();
        ximalayaItem.setTitle("喜马拉雅");
        ximalayaItem.setIconRes(R.drawable.tool_feed);
        ximalayaItem.selected = 15;

        AssistantItem contractionZipItem = new AssistantItem();
        contractionZipItem.setTitle("数宫缩");
        contractionZipItem.setIconRes(R.drawable.tool_feed);
        contractionZipItem.selected = 16;

        AssistantItem videoListPlayerItem = new AssistantItem();
        videoListPlayerItem.setTitle("视频列表");
        videoListPlayerItem.setIconRes(R.drawable.tool_feed);
        videoListPlayerItem.selected = 17;

        AssistantItem showLinkUrlPageItem = new AssistantItem();
        showLinkUrlPageItem.setTitle("打开网页");
        showLinkUrlPageItem.setIconRes(R.drawable.tool_growth);
        showLinkUrlPageItem.selected = 18;

        AssistantItem robBuildingItem = new AssistantItem();
        robBuildingItem.setTitle("回复活动");
        robBuildingItem.setIconRes(R.drawable.tool_growth);
        robBuildingItem.selected = 19;

        AssistantItem replyItem = new AssistantItem();
        replyItem.setTitle("回复活动");
        replyItem.setIconRes(R.drawable.tool_growth);
        replyItem.selected = 20;

        AssistantItem pregnantItem = new AssistantItem();
        pregnantItem.setTitle("怀孕历史");
        pregnantItem.setIconRes(R.drawable.tool_growth);
        pregnantItem.selected = 21;

        AssistantItem divergeItem = new AssistantItem();
        divergeItem.setTitle("精选专题");
        divergeItem.setIconRes(R.drawable.tool_growth);
        divergeItem.selected = 22;

        AssistantItem changeImgNameItem = new AssistantItem();
        changeImgNameItem.setTitle("重命名相片");
        changeImgNameItem.setIconRes(R.drawable.tool_growth);
        changeImgNameItem.selected = 23;

        AssistantItem doctorItem = new AssistantItem();
        doctorItem.setTitle("问诊详情");
        doctorItem.setIconRes(R.drawable.tool_growth);
        doctorItem.selected = 24;

        // Insertion order fixes grid positions; album (code 7) is added before circle (code 6), so
        // codes do not follow positions from index 5 on.
        toolItems.add(diary);
        toolItems.add(people);
        toolItems.add(log);
        toolItems.add(getLog);
        toolItems.add(getTopic);
        toolItems.add(album);
        toolItems.add(circle);
        toolItems.add(subGroup);
        toolItems.add(message);
        toolItems.add(customView);
        toolItems.add(shopAssistantItem);
        toolItems.add(homeItem);
        toolItems.add(sUniLinearLayout);
        toolItems.add(topicListItem);
        toolItems.add(ximalayaItem);
        toolItems.add(contractionZipItem);
        toolItems.add(videoListPlayerItem);
        toolItems.add(showLinkUrlPageItem);
        toolItems.add(robBuildingItem);
        toolItems.add(replyItem);
        toolItems.add(pregnantItem);
        toolItems.add(divergeItem);
        toolItems.add(changeImgNameItem);
        toolItems.add(doctorItem);

        return toolItems;
    }

    /**
     * Shows list removal by equality: sources holds cards "1", "2" and "3" and dest holds a new
     * card "1", so whether "1" is removed depends on how CardItem defines equals; hcode values are
     * logged before and after.
     */
    private void runFilterDemo() {
        List<CardItem> sources = new ArrayList<>();
        sources.add(new CardItem("1"));
        sources.add(new CardItem("2"));
        sources.add(new CardItem("3"));

        List<CardItem> dest = new ArrayList<>();
        dest.add(new CardItem("1"));

        System.out.println("before filter:");
        for (CardItem bean : sources) {
            Log.e("tag_if", "bean = " + bean.hcode);
        }

        sources.removeAll(dest);
        Log.e("tag_if", "after remove");

        for (CardItem bean : sources) {
            Log.e("tag_if", "bean = " + bean.hcode);
        }
    }

    /**
     * Reads the bundled asset net_json_data.txt into a string, parses it, and hands its "data"
     * array to parseCards with post time 0; IO or JSON failures are printed and logged, not
     * rethrown.
     */
    private void loadMockData(){
        try {
            String netJson = FileUtils.readStream(getResources()
                    .getAssets().open("net_json_data.txt"));
            JSONObject netJsonData = new JSONObject(netJson);

            JSONArray cards = netJsonData.getJSONArray("data");
            parseCards(cards, 0);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("tag_if", "e = " + e);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("tag_if", "e = " + e);
        }
    }

    /**
     * Converts each card JSON object into an ArticleBean wrapped in a model chosen by cardType,
     * and collects them in a local ModelList; postTime becomes each bean's sortTime.
     */
    private void parseCards(JSONArray cardsArr, long postTime) throws JSONException {
        // An empty array returns before any model list is built.
        if (cardsArr.length() <= 0) {
            return;
        }
        ModelList result = new ModelList();
        for (int i = 0; i < cardsArr.length(); i++) {
            ArticleBean articleBean = new ArticleBean();
            JSONObject card = cardsArr.optJSONObject(i);
            int cardType = card.optInt("cardType");

            // Fields read with get* are required: a missing cardContent, cardName, title or desc
            // throws JSONException, which stops the whole parse and lands in loadMockData's catch.
            // linkUrl is optional and defaults to an empty string.
            JSONObject cardContent = card.getJSONObject("cardContent");
            articleBean.moreText = card.getString("cardName");
            articleBean.title = cardContent.getString("title");
            articleBean.targetUrl = cardContent.optString("linkUrl");
            articleBean.subtitle = cardContent.getString("desc");
            articleBean.sortTime = postTime;
            // User info is attached only when the key exists and nick is non-null; inside it,
            // icon, step, nick, isShowAuth and authInfo are required, while isanonymous and uid
            // are optional.
            if(cardContent.has("userInfo")){
                JSONObject userInfo = cardContent.getJSONObject("userInfo");
                if (!userInfo.isNull("nick")) {
                    ChatUserInfo chatUserInfo = new ChatUserInfo();
                    chatUserInfo.userAvatar = userInfo.getString("icon");
                    chatUserInfo.userLabel = userInfo.getString("step");
                    chatUserInfo.userNick = userInfo.getString("nick");
                    chatUserInfo.isAuth = userInfo.getInt("isShowAuth");
                    chatUserInfo.userLabelTitle = userInfo.getString("authInfo");
                    chatUserInfo.isanonymous = userInfo.optInt("isanonymous");
                    if(userInfo.has("uid")){
                        chatUserInfo.userUid = userInfo.optString("uid");
                    }
                    articleBean.userInfo = chatUserInfo;
                }
            }

            // Each picture object's "pic" value is used for both the original and the thumbnail
            // URL.
            JSONArray picList = cardContent.optJSONArray("picList");
            if(null != picList && !picList.isNull(0) && picList.length() > 0){
                ArrayList<PictureItem> pics = new ArrayList<>();
                for(int m = 0; m < picList.length(); m ++){
                    JSONObject originalPic = picList.optJSONObject(m);
                    PictureItem pictureItem = new PictureItem();
                    pictureItem.originalPic = originalPic.optString("pic");
                    pictureItem.thumbnail = originalPic.optString("pic");
                    pics.add(pictureItem);
                }
                articleBean.pictureItems = pics;
            }
            // Types 1 to 3 attach type-specific extra data before wrapping, types 4 to 6 wrap the
            // bean as-is, and any other type is skipped.
            switch (cardType) {
                case 1: {
                    JSONObject topicInfo = cardContent.getJSONObject("topicInfo");
                    ExtraInfo extraInfo = new ExtraInfo();
                    extraInfo.replyNum = topicInfo.getString("replyNum");
                    extraInfo.viewNum = topicInfo.getString("viewNum");
                    extraInfo.dateline = topicInfo.optLong("dateline");
                    articleBean.authorInfo = extraInfo;
                    result.add(new TodayNewsModel(articleBean));
                }
                break;
                case 2: {
                    JSONObject konwledgeInfo = cardContent.getJSONObject("konwledgeInfo");
                    LinkInfo linkInfo = new LinkInfo();
                    // Without a kid key the LinkInfo is attached with all four fields left unset.
                    if(konwledgeInfo.has("kid")){
                        linkInfo.userCount = konwledgeInfo.getString("userCount");
                        linkInfo.knowledgeTitle = konwledgeInfo.getString("knowledgeTitle");
                        linkInfo.kid = konwledgeInfo.getString("kid");
                        linkInfo.topicGroupId = konwledgeInfo.getString("topicGroupId");
                    }
                    articleBean.extraInfo = linkInfo;
                    result.add(new TodayHotDiscussModel(articleBean));
                }
                break;
                case 3: {
                    JSONObject doctorInfo = cardContent.getJSONObject("doctorInfo");
                    Summary summary = new Summary();
                    // Both times are read as epoch milliseconds; the label shows month, day and
                    // start time from the first format, then a hyphen and the end time as HH:mm,
                    // e.g. a start at 10:00 and an end at 11:30 give a label ending "10:00-11:30".
                    // Both use the device's default time zone and locale.
                    long startTime = doctorInfo.getLong("startTime");
                    long endTime = doctorInfo.getLong("endTime");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日  HH:mm");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");

                    Date startDate = new Date();
                    Date endDate = new Date();
                    startDate.setTime(startTime);
                    endDate.setTime(endTime);

                    String timeStr = sdf1.format(startDate) + "-" + sdf2.format(endDate);
                    summary.timeText = timeStr;
                    articleBean.shareInfo = summary;
                    result.add(new TodayProfessorReportModel(articleBean));
                }
                break;
                case 4: {

                    result.add(new TodayProfessorVideoModel(articleBean));
                }
                break;
                case 5: {
                    result.add(new TodayPromoteModel(articleBean));
                }
                break;
                case 6: {
                    result.add(new TodayShopAssistsModel(articleBean));
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Uploads pending crash data: it returns early only when neither the app crash handler nor the
     * CrashReportUtil reporter has pending reports; otherwise both are asked to send, even if just
     * one has something queued.
     */
    private void logoutIfLoggedIn() {
        if (!Base.getCrashHandler().hasPendingReports() && !CrashReportUtil.getReporter().hasPendingReports()) {
            return;
        }

        Base.getCrashHandler().sendCrashLog();

        try {
            CrashReportUtil.getReporter().uploadPending();
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        }
    }

    /**
     * Inflates the list header with the RecyclerView as layout parent but without attaching it, so
     * the adapter decides where it is placed; it also binds the two build-info TextViews that
     * showBuildInfo needs.
     */
    private void setupHeader(RecyclerView recyclerView) {
        View header = LayoutInflater.from(SmallLammyActivity.this).inflate(R.layout.lammy_assistant_list_header, recyclerView, false);
        buildTimeView = (TextView) header.findViewById(R.id.buildTime);
        buildVersionView = (TextView) header.findViewById(R.id.buildVersion);
        MagicProgressCircle magicProgressCircle = (MagicProgressCircle) header.findViewById(R.id.mMagicProgressCircle);
        magicProgressCircle.updateAppearance(0.81f, MiscUtils.dpToPx(4.0f), 0xff7cdb7a, 0xff7cdb7a, Color.WHITE);
        // Fills the progress circle completely.
        magicProgressCircle.setPercent(1f);
        adapter.setHeaderView(header);
        onHeaderCreated(magicProgressCircle);
    }

    private void onHeaderCreated(View topHeaderView) {
    }

    /**
     * Expects setupHeader to have run; the buildTime string is read but the first line shows the
     * user's uid instead.
     */
    private void showBuildInfo() {
        String buildTime = MiscUtils.getStringResource(R.string.buildTime);
        String buildVersion = MiscUtils.getStringResource(R.string.buildVersion);
        buildTimeView.setText("用户uid:" +User.getNewUid() );
        buildVersionView.setText("build#:" + buildVersion + buildVersionText());
    }

    /**
     * Composes a multi-line string: the SDK version, a label picked by whether the SDK config
     * class loads by reflection, the packaged time if one is found, and the SDK mode.
     */
    private String buildVersionText() {
        // Starts true and turns false only when Class.forName finds the config class; if it is
        // absent, ClassNotFoundException leaves it true.
        boolean buildedByIntellij = true;
        try {
            if (Class.forName("com.kepler.jd.hybrid.config.KeplerContants") != null) {
                buildedByIntellij = false;
            }
        } catch (ClassNotFoundException e) {

        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("SDK版本：").append(KeplerApiManager.getKeplerVersion()).append("\n");
        buffer.append(buildedByIntellij ? "混淆" : "未使用SDK混淆加密");
        String bt = findPackagedTime();
        if (bt != null && !"".equals(bt)) {
            buffer.append("\n打包时间：" + bt);
        }

        buffer.append("\n").append("for:" + KeplerApiManager.getMode());
        return buffer.toString();
    }

    /**
     * Scans the asset root for a file starting with "Kepler_jar_" and ending in ".kep", strips
     * both parts and turns every hyphen into a colon, so a middle part "12-30" yields "12:30".
     * Returns an empty string when no file matches or listing throws IOException.
     */
    private String findPackagedTime() {
        try {
            String[] zzzfiles = getAssets().list("");
            for (String f : zzzfiles) {
                if (f != null && f.startsWith("Kepler_jar_") && f.endsWith(".kep")) {
                    return f.replace("Kepler_jar_", "").replace(".kep", "").replace("-", ":");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Must run before any use of recyclerView, and the content view containing R.id.list must
     * already be set.
     */
    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
    }
}
