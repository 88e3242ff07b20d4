/*
 * Shows one video's detail page: it fetches the video by id from the "topic@video" "detail"
 * request, plays it, shows its source, fav, like and play counts and its tags, and lists
 * recommended videos below. onCreate and onNewIntent read the "videoId" extra and call loadDetail
 * with refresh false, which runs bindVideoDetail to fill the whole page and start playback. After
 * a login round trip, onResume calls loadDetail with refresh true, which runs refreshVideoInfo to
 * update only the counts and button states. Fav and like taps go to addFav and addLike, which on
 * success select the button, show the count plus one and remove its click listener. The fields
 * currentVideo, filePath, loginPending and userNick carry state between these callbacks and the
 * lifecycle methods.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.medialib.DurationFormatter;
import com.obnolio.controller.medialib.VideoPlayerCallback;
import com.obnolio.controller.medialib.YMVideoPlayerStandard;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.b.TagAdapter;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeItem;
import com.obnolio.ubaby.activity.knowledge.a.KnowledgeTag;
import com.obnolio.ubaby.activity.knowledge.tabs.KnowledgeVideoContainer;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.views.tabs.shopping.HeaderViewPager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情页面
 */

public class KnowledgeVideoDetailAct extends Main implements View.OnClickListener {

    /**
     * Last video parsed with a "videoInfo" object; addLike and addFav read its id and counts, so
     * their buttons work only after such a load has stored it.
     */
    KnowledgeItem currentVideo;

    private TextView sourceNameView;
    private TextView favNumView;
    private TextView praiseNumView;
    private TextView viewNumView;
    private TextView errDescView;
    private RecyclerView tagsRecyclerView;
    private HeaderViewPager scrollableLayout;
    private KnowledgeVideoContainer videoContainer;
    private YMVideoPlayerStandard videoPlayer;
    private View recommendTitleLayout;
    private View contentView;
    private View emptyView;

    /**
     * Set by both bindVideoDetail and refreshVideoInfo; it stays null if no load has found
     * "videoInfo".
     */
    private String filePath;
    private String videoId;
    /**
     * Set when an anonymous user taps fav and is sent to LoginAndReg; onResume clears it and
     * reloads only if the nickname has since changed.
     */
    private boolean loginPending = false;
    /**
     * Nickname read once in onCreate; onResume compares it with the current one to tell whether
     * the login changed the user.
     */
    private String userNick;

    /**
     * Reuses this activity for another video: the new id replaces videoId and a full load rebinds
     * the page and restarts playback.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        videoId = intent.getStringExtra("videoId");
        loadDetail(videoId, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews runs before loadDetail because the request callbacks write to the view fields
        // it fills.
        super.onCreate(savedInstanceState);
        userNick = User.getUserNick();
        initViews();
        videoId = getIntent().getStringExtra("videoId");
        loadDetail(videoId, false);
    }

    /**
     * With refresh true a null response is ignored and only counts and buttons change. With
     * refresh false the title bar is hidden and the content view shown; a null response clears the
     * recommendation container, and otherwise the "data" member is bound in full.
     */
    public void loadDetail(String videoId, final boolean refresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("module", PostUtil.getUbabyMode());
        params.put("video_id", videoId);

        ApiClient.getInstance().requestAsync("topic@video", "detail", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException,
                    IllegalArgumentException, NoSuchMethodException,
                    Fragment.InstantiationException, IllegalAccessException, InvocationTargetException {
                if (refresh) {
                    if (data != null)
                        refreshVideoInfo(data.optJSONObject("data"));
                } else {
                    showTitleBar(false);
                    contentView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (data == null) {
                        videoContainer.setVideos(null);
                    } else {
                        bindVideoDetail(data.optJSONObject("data"));
                    }
                }
            }

            @Override
            public void onError(JSONObject data, ErrorInfo errorInfo) {
                if (videoContainer != null)
                    videoContainer.setVideos(null);
                showTitleBarWithTitle(true, "妈咪小铺");
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (errorInfo != null) {
                    if (!TextUtils.isEmpty(errorInfo.message)) {
                        errDescView.setText(errorInfo.message);
                    }
                }
            }
        });
    }

    private void bindVideoDetail(JSONObject data) throws JSONException {
        JSONObject videoJson;
        JSONArray recoLists;
        int sizecount;
        ArrayList<ViewStateProvider> recommendList = new ArrayList<>();
        videoJson = data.optJSONObject("videoInfo");
        // parseVideo never returns null, so this local is always usable; it is stored and shown in
        // the header only when "videoInfo" is present.
        KnowledgeItem currentVideo = parseVideo(videoJson);
        if (videoJson != null) {
            currentVideo.itemType = 42;
            // The server sends integer flags; any value above zero counts as set, so 1 gives true,
            // and 0 or a missing key gives false.
            currentVideo.isLike = data.optInt("isLike") > 0;
            currentVideo.isFav = data.optInt("isFav") > 0;
            // Kept for onDestroy, which hands it to DurationFormatter.clearSavedProgress.
            filePath = currentVideo.filePath;
            this.currentVideo = currentVideo;
            bindVideoInfo();//绑定视频赞积攒信息
        }
        recoLists = data.optJSONArray("recomList");
        // A missing "recomList" counts as zero recommendations.
        sizecount = recoLists == null ? 0 : recoLists.length();
        if (sizecount > 0) {
            for (int i = 0; i < sizecount; i++) {
                JSONObject temp = recoLists.getJSONObject(i);
                KnowledgeItem temRecVideoinfo = parseVideo(temp);
                recommendList.add(temRecVideoinfo);
            }
        }
        // Only the heading is hidden; the container still receives the list, even when it is
        // empty.
        if (recommendList.size() == 0) {
            recommendTitleLayout.setVisibility(View.GONE);
        }
        videoContainer.setVideos(recommendList);
        // 播放视频
        videoPlayer.setThumbImage(currentVideo.imagePath);
        videoPlayer.setUp(currentVideo.filePath, 0, currentVideo.title);
        // Set through a static method on the player class rather than on this instance; action
        // type 103 closes the activity and every other type is ignored.
        YMVideoPlayerStandard.setYMUserAction(new VideoPlayerCallback() {
            @Override
            public void onAction(int type, String url, int screen, Object... objects) {
                if (type == 103)
                    finish();
            }
        });
        videoPlayer.startPlay();

    }


    /**
     * Maps one video object to a KnowledgeItem. A null input gives an item with default fields,
     * and keys missing from the object become empty strings through optString; "plays" fills both
     * plays and playCount.
     */
    private KnowledgeItem parseVideo(JSONObject video) {
        KnowledgeItem temInfo = new KnowledgeItem();
        if (video != null) {
            temInfo.id = video.optString("id");
            temInfo.title = video.optString("title");
            temInfo.imagePath = video.optString("imagePath");
            temInfo.likes = video.optString("likes");
            temInfo.favs = video.optString("favs");
            temInfo.filePath = video.optString("filePath");
            temInfo.linkUrl = video.optString("linkUrl");
            temInfo.plays = video.optString("plays");
            temInfo.playCount = video.optString("plays");
            String sourceName = video.optString("sourceName");
            if (!TextUtils.isEmpty(sourceName)) {
                // When sourceName is empty, sourceLabel is not set, so the source text view gets
                // whatever default the item holds.
                temInfo.sourceLabel = "来源：" + sourceName;
            }
            int videoTime = video.optInt("videoTime");
            if (videoTime > 0) {
                // videoTime is in seconds and is scaled to milliseconds before formatting, e.g. 95
                // becomes 95000; zero or a missing key leaves duration unset.
                temInfo.duration = DurationFormatter.format((long) (videoTime * 1000));
            }
            temInfo.sourceType = video.optInt("sourceType");
            temInfo.fileType = video.optInt("fileType");
            JSONArray tagList = video.optJSONArray("tagList");
            // tags stays null when "tagList" is absent, and bindVideoInfo then hides the tag row;
            // an empty array gives an empty list and a visible row.
            if (tagList != null) {
                int sizeCount = tagList.length();
                ArrayList<KnowledgeTag> tagInfos = new ArrayList<KnowledgeTag>();
                for (int j = 0; j < sizeCount; j++) {
                    JSONObject temJson = tagList.optJSONObject(j);
                    KnowledgeTag taginfo = new KnowledgeTag();
                    taginfo.value = temJson.optString("tagId");
                    // Tag names are wrapped in hash marks, so "sleep" is shown as "#sleep#".
                    taginfo.name = "#" + temJson.optString("tagName") + "#";
                    //添加到集合中
                    tagInfos.add(taginfo);
                }
                temInfo.tags = tagInfos;
            }
        }
        return temInfo;

    }

    /**
     * Fills the header from currentVideo. Unlike refreshCounts, it sets no listener on a button
     * that is already selected and does not remove an existing one.
     */
    private void bindVideoInfo() {
        KnowledgeItem currentInfo = currentVideo;
        sourceNameView.setText(currentInfo.sourceLabel);
        favNumView.setText(currentInfo.favs);
        praiseNumView.setText(currentInfo.likes);
        viewNumView.setText(currentInfo.plays);
        /*
        绑定点赞等事件
         */
        if (currentInfo.isFav) {
            favNumView.setSelected(true);
        } else {
            favNumView.setSelected(false);
            // Fav requires a login: an anonymous tap opens LoginAndReg and sets loginPending so
            // onResume can reload, and a logged-in tap sends addFav. Like, below, has no login
            // check.
            favNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断登录
                    if (User.isAnonymouse()) {
                        loginPending = true;
                        Intent i = new Intent(KnowledgeVideoDetailAct.this,
                                LoginAndReg.class);
                        startActivity(i);
                    } else {
                        addFav();
                    }
                }
            });
        }
        if (currentInfo.isLike) {
            praiseNumView.setSelected(true);
        } else {
            praiseNumView.setSelected(false);
            praiseNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addLike();// 赞
                }
            });
        }

        //当没有对应的tag时，隐藏view
        if (currentInfo.tags == null) {
            tagsRecyclerView.setVisibility(View.GONE);
        } else {
            tagsRecyclerView.setVisibility(View.VISIBLE);
            // Each full bind sets a new layout manager and adapter, replacing those from the
            // previous video.
            FlexboxLayoutManager manager = new FlexboxLayoutManager(tagsRecyclerView.getContext());
            manager.setFlexWrap(1);
            manager.setFlexDirection(0);
            manager.setAlignItems(4);
            manager.setJustifyContent(0);
            tagsRecyclerView.setLayoutManager(manager);
            tagsRecyclerView.setAdapter(new TagAdapter(currentInfo.tags));
        }
    }

    /*
    刷新播放信息
     */
    private void refreshVideoInfo(JSONObject data) throws JSONException {
        // Parses the same way as bindVideoDetail but touches only counts and button states; the
        // player, tags, source and recommendations stay as they were, and nothing changes when
        // "videoInfo" is absent.
        JSONObject videoJson;
        videoJson = data.optJSONObject("videoInfo");
        KnowledgeItem currentVideo = parseVideo(videoJson);
        if (videoJson != null) {
            currentVideo.itemType = 42;
            currentVideo.isLike = data.optInt("isLike") > 0;
            currentVideo.isFav = data.optInt("isFav") > 0;
            filePath = currentVideo.filePath;
            this.currentVideo = currentVideo;
            refreshCounts();
        }
    }


    /**
     * Unlike bindVideoInfo, this removes the listener from a button the server now reports as
     * selected, so the same fav or like cannot be sent again.
     */
    private void refreshCounts() {
        KnowledgeItem currentInfo = currentVideo;
        favNumView.setText(currentInfo.favs);
        praiseNumView.setText(currentInfo.likes);
        viewNumView.setText(currentInfo.plays);

        if (currentInfo.isFav) {
            favNumView.setSelected(true);
            favNumView.setOnClickListener(null);
        } else {
            favNumView.setSelected(false);
            favNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断登录
                    if (User.isAnonymouse()) {
                        loginPending = true;
                        Intent i = new Intent(KnowledgeVideoDetailAct.this, LoginAndReg.class);
                        startActivity(i);
                    } else {
                        addFav();
                    }
                }
            });
        }
        if (currentInfo.isLike) {
            praiseNumView.setSelected(true);
            praiseNumView.setOnClickListener(null);
        } else {
            praiseNumView.setSelected(false);
            praiseNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addLike();// 赞
                }
            });
        }
    }

    private void addLike() {
        HashMap<String, String> params = new HashMap<>();
        // Sends the id of the stored currentVideo, so a like applies to the video last loaded.
        params.put("video_id", currentVideo.id);
        ApiClient.getInstance().requestAsync("topic@video", "addLike", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                praiseNumView.setSelected(true);//点赞变选中状态
                praiseNumView.setOnClickListener(null);//不能重复点击
                // The count arrives as a string. -1 is the fallback passed in, and when it comes
                // back the text is left unchanged; "12" is shown as "13". currentVideo.likes
                // itself is not updated.
                int num = MiscUtils.parseIntOr(currentVideo.likes, -1);
                if (num > -1) {
                    praiseNumView.setText(String.valueOf(num + 1));
                }
            }

            // A failure leaves the button unselected and its listener in place, so the user can
            // tap again.
            @Override
            public void onError(JSONObject data, ErrorInfo errorInfo) {

            }
        });
    }

    private void addFav() {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", currentVideo.id);
        ApiClient.getInstance().requestAsync("topic@video", "addFav", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // 设置收藏按钮选中
                favNumView.setSelected(true);
                // The same derivation as for likes: "7" is shown as "8", and the -1 fallback
                // leaves the text as it was.
                int fav_num = MiscUtils.parseIntOr(currentVideo.favs, -1);
                if (fav_num > -1) {
                    favNumView.setText(String.valueOf(fav_num + 1));
                }
                favNumView.setOnClickListener(null);
            }

            @Override
            public void onError(JSONObject data, ErrorInfo errorInfo) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    private void initViews() {
        videoPlayer = (YMVideoPlayerStandard) findViewById(R.id.video_fullscreen_id);
        videoContainer = (KnowledgeVideoContainer) findViewById(R.id.videoContainerView);
        scrollableLayout = (HeaderViewPager) findViewById(R.id.scrollableLayout);
        // The header pager is told which scrolling child to follow, so this must come after
        // videoContainer is found.
        scrollableLayout.setCurrentScrollableContainer(videoContainer);
        tagsRecyclerView = (RecyclerView) findViewById(R.id.tagsRecyclerView);
        sourceNameView = (TextView) findViewById(R.id.sourceNameTxt);
        favNumView = (TextView) findViewById(R.id.favNumTxt);
        praiseNumView = (TextView) findViewById(R.id.praiseNumTxt);
        viewNumView = (TextView) findViewById(R.id.viewNumTxt);
        errDescView = (TextView) findViewById(R.id.errDescTxt);
        recommendTitleLayout = findViewById(R.id.recommenListTitleRl);
        contentView = findViewById(R.id.contentView);
        emptyView = findViewById(R.id.emptyView);
    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press, the activity stays open; otherwise normal back
        // handling runs.
        if (videoPlayer != null && YMVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        if (videoPlayer != null) {
            // pauseAll is a static call, so it pauses players beyond this instance as well.
            YMVideoPlayerStandard.pauseAll();
        }
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Runs even when filePath is still null because no load found "videoInfo".
        DurationFormatter.clearSavedProgress(getActivityContext(), filePath);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from the login page started by a fav tap leads here; other resumes do
        // nothing.
        if (loginPending) {
            loginPending = false;
            String currentName = User.getUserNick();
            // The same nickname means no new user logged in, so the page is left as it is;
            // otherwise a refresh load fetches this user's fav and like states.
            if (TextUtils.equals(userNick, currentName)) {
                return;
            }
            loadDetail(videoId, true);
        }
    }
}
