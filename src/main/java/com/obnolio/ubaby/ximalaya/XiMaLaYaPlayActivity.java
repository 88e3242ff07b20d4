/*
 * Plays the tracks of one album (content type 1) or one customized track column (content type 3).
 * It fetches them from the Ximalaya open SDK in pages of twenty and drives the shared
 * XmPlayerManager through the XiMaLaYaPlayerManager singleton. readIntent turns the launch index
 * and page into a page number and an index within that page, and initList triggers the first
 * loadTracks. Each response then replaces, appends to or prepends to the play list and the
 * on-screen list, whose first row is a TopSelectNumberBean header. The paging fields and the flags
 * needsRefresh, jumpToSelected, numberSelectMode and listPlaying are shared state that decide
 * which page fillPageParams requests and how the reply is merged. Player status arrives as
 * PlayStatusEvent and page choices as SelectNumberEvent over EventBus; updatePlayingTrack saves
 * the album-wide position in AlbumStore, and onStop hands the position to the controller for a
 * notification when playback continues.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnItems;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedTrackColumnDetail;
import com.ximalaya.ting.android.opensdk.model.customized.XmCustomizedModelUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.pulltorecycer.EmptyViewCallback;
import com.obnolio.controller.pulltorecycer.ItemClickListener;
import com.obnolio.controller.pulltorecycer.PullToRefreshRecycleView;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.provider.BaseProvider;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Base;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.ximalaya.SelectNumberEvent;
import com.obnolio.ubaby.model.ximalaya.TopSelectNumberBean;
import com.obnolio.ubaby.receiver.NotifyPermissionHelper;
import com.obnolio.ubaby.utils.album.AlbumStore;
import com.obnolio.ubaby.views.tabs.shopping.HeaderViewPager;
import com.obnolio.ubaby.views.tabs.shopping.ScrollableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click handler for its own playback buttons and as the ScrollableContainer that
 * HeaderViewPager asks for the list view through getScrollableView.
 */
public class XiMaLaYaPlayActivity extends Main implements View.OnClickListener, ScrollableHelper.ScrollableContainer {

    /**
     * Top bar that becomes visible once the header has scrolled to its limit; see the scroll
     * listener in bindViews.
     */
    private View topView;

    private ImageView exitButton;//退出播放
    private ImageView exitButtonSecondary;//退出播放

    /**
     * Tracks last submitted to the player for content type 1. Its positions match currentIndex and
     * the player's indexes, so later pages are appended at the end and a previous-page jump
     * inserts a page at the front.
     */
    private List<Track> playTracks;
    /**
     * Column items played for content type 3, converted to Track objects with
     * XmCustomizedModelUtil each time they are handed to the player.
     */
    private List<ColumnItems> playColumnItems;

    /**
     * Position of the playing item inside playTracks or playColumnItems, not across the whole
     * album; adapter positions are one higher because row 0 is the header.
     */
    private int currentIndex;

    /**
     * Id sent to the SDK, as album_id for type 1 and as id for type 3, and the key under which
     * AlbumStore updates the saved order.
     */
    private long albumId;
    // 1: album tracks, 3: customized track column
    private int contentType;
    /**
     * Singleton that holds the play flag, current track id, selected source and notification
     * arguments; playerManager is obtained from it in readIntent.
     */
    private XiMaLaYaPlayerManager playerController;
    /**
     * SDK player that receives play, pause, seek and list commands, while the controller's playing
     * flag is kept in step by hand.
     */
    private XmPlayerManager playerManager;
    /**
     * Total item count from the last response, written into the header row.
     */
    private int totalCount;
    /**
     * Tracks listed in number-select mode before the user starts one; a row click in that state
     * copies them into playTracks and plays them.
     */
    private List<Track> cachedTracks;
    /**
     * Counterpart of cachedTracks for content type 3.
     */
    private List<ColumnItems> cachedColumnItems;
    private PullToRefreshRecycleView recyclerView;
    private HeaderViewPager headerPager;
    private TrackAdapter listAdapter;
    private ImageView modeButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView playButton;

    private TextView titleText;
    private TextView infoText;
    private TextView playCountText;
    private TextView hiddenText;
    private ImageView coverImage;

    private ImageView playTopButton;

    private TextView playTopText;

    private XiMaLaYaPlayingView playingView;

    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Set by the empty view's retry click so the next non-number-mode reply clears the play list
     * and rebuilds the list with a header; load-more sets it back to false.
     */
    private boolean refreshing = false;
    /**
     * Page requested by normal loads and by load-more while a number-selected page is playing;
     * onTrackSwitched increments it before fetching the next page.
     */
    private int page = 1;

    /**
     * Page the screen opened on, as computed in readIntent; previous-page jumps count down from it
     * when no number page is in use.
     */
    private int basePage = 1;
    /**
     * Items per request. Every assignment in this class sets 20, and readIntent,
     * updatePlayingTrack and the currentIndex = 19 jumps depend on that size.
     */
    private int pageSize = 20;
    /**
     * When true, the next reply clears the cached list and the adapter and puts a fresh header row
     * in front. In non-number mode it also starts playback instead of just resubmitting the list.
     */
    private boolean needsRefresh = true;
    /**
     * Sort sent with each request, flipped between asc and desc by a type 4 SelectNumberEvent;
     * updatePlayingTrack also uses it to choose the sign of the saved position.
     */
    private String sortOrder = "asc";
    // 1: list loop, 2: random
    private int playModeType = 1;

    /**
     * Set by the first SelectNumberEvent of type 21, 22 or 4 and never cleared here; from then on
     * loads follow downPage, numberPage and selectedNumber instead of basePage.
     */
    private boolean numberSelectMode = false;

    /**
     * In number-select mode, true once a clicked row started playback from the listed page, so the
     * displayed list and the play list are the same list.
     */
    private boolean listPlaying = false;
    /**
     * One-based page chosen in the picker; header rows get selectedNumber - 1 as their selected
     * position.
     */
    private int selectedNumber = 0;

    /**
     * Set by the previous button when the player has no earlier track, so the next request fetches
     * the page before the earliest loaded one and prepends it.
     */
    private boolean jumpToSelected = false;

    /**
     * Earlier page most recently prepended, counting down by one per jump; -1 means none, and a
     * row click in number-select mode resets it.
     */
    private int overridePage = -1;
    /**
     * Page requested while a number-selected page is listed but not yet playing; load-more
     * increments it and a row click copies it into page.
     */
    private int downPage = -1;
    /**
     * Page that playback counts from in number-select mode; it starts as basePage and becomes
     * selectedNumber once a listed row is clicked.
     */
    private int numberPage = -1;

    /**
     * readIntent must run first because it sets playerManager, which restorePlayMode in bindViews
     * reads; initList needs the bound views before it starts the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        bindViews();
        initList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * While the screen is visible, the controller's notification is cancelled and its saved album
     * arguments are cleared; onStop writes them again if playback is still running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playerController.cancelNotification(this);
        playerController.setAlbumArgs(null);
    }

    /**
     * Runs only when the SDK player or the controller's flag reports playing, so a screen stopped
     * with nothing playing leaves no notification behind. All values go into the bundle as
     * strings, numbers included.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playerManager.isPlaying() || playerController.isPlaying()) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_ALBUM_CONTENT_TYPE", contentType + "");
            // The page follows the same priority as realPage in updatePlayingTrack: a prepended
            // earlier page first, then the number-select page, then basePage. After opening on
            // page 3 and jumping back once outside number mode, overridePage is 2 and that is
            // stored.
            if (overridePage > 0) {
                bundle.putString("KEY_ALBUM_PAGE", overridePage + "");
            } else if (numberSelectMode) {
                if (listPlaying) {
                    bundle.putString("KEY_ALBUM_PAGE", selectedNumber + "");
                } else {
                    bundle.putString("KEY_ALBUM_PAGE", numberPage + "");
                }
            } else {
                bundle.putString("KEY_ALBUM_PAGE", basePage + "");
            }
            bundle.putString("KEY_ALBUM_ID", albumId + "");
            bundle.putString("KEY_ALBUM_ORDER", sortOrder);
            // The raw page counter is stored separately under "page", next to the computed
            // KEY_ALBUM_PAGE.
            bundle.putString("page", page + "");
            XiMaLaYaPlayerManager.getInstance(getContext()).setAlbumArgs(bundle);
            startPlayerService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is reset only when nothing is playing, so audio that continues in the
        // background keeps its state.
        if (!playerManager.isPlaying() && !playerController.isPlaying()) {
            playerController.reset();
        }
        // Posts the same type 7 SelectNumberEvent that updatePlayingTrack posts, then stops
        // receiving events; registration happened in readIntent.
        SelectNumberEvent selectNumberEvent = new SelectNumberEvent();
        selectNumberEvent.setType(7);
        EventBus.getDefault().post(selectNumberEvent);
        EventBus.getDefault().unregister(this);
    }




    /**
     * Types 21 and 22 are the values this screen puts on its header rows and carry a zero-based
     * page position; type 4 flips the sort order. Both switch to number-select mode and reload
     * with needsRefresh set, so the list is replaced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveNumber(SelectNumberEvent event){
        if (event != null && (event.getType() == 21 || event.getType() == 22)) {
            int number = event.getPosition();
            if(number >= 0){
                // Position 2 gives selectedNumber 3 and downPage 3, so the request below asks for
                // page 3.
                selectedNumber = number + 1;
                // numberPage is taken from basePage only on the first selection; later selections
                // keep whatever a row click stored in it.
                if (numberPage < 0) {
                    numberPage = basePage;
                }
                downPage = selectedNumber;
                needsRefresh = true;
                numberSelectMode = true;
                // With listPlaying cleared, the reply goes into cachedTracks or cachedColumnItems,
                // and the player keeps its current list until a row is clicked.
                listPlaying = false;
                pageSize = 20;
                loadTracks(albumId);
            }
        } else if (event != null && (event.getType() == 4)) {
            // On the first type 4 event, downPage and selectedNumber become 1 and numberPage
            // becomes basePage. Later events keep the existing downPage, and that is the page the
            // request sends.
            page = 1;
            if (downPage < 0) {
                downPage = page;
                selectedNumber = page;
                numberPage = basePage;
            }
            if (contentType == 1) {
                if (cachedTracks == null) {
                    cachedTracks = new ArrayList<>();
                }
                // The cache for the current content type and the adapter are emptied before the
                // reload; the reply handler clears them again because needsRefresh is set.
                cachedTracks.clear();
            } else if (contentType == 3) {
                if (cachedColumnItems == null) {
                    cachedColumnItems = new ArrayList<>();
                }
                cachedColumnItems.clear();
            }
            if (listAdapter != null) {
                listAdapter.clearItems();
            }
            listAdapter.getStore().notifyLoad();
            // A sortOrder other than asc or desc, such as null from a missing intent extra, is
            // left unchanged.
            if ("asc".equals(sortOrder)) {
                sortOrder = "desc";
            } else if ("desc".equals(sortOrder)) {
                sortOrder = "asc";
            }
            needsRefresh = true;
            numberSelectMode = true;
            listPlaying = false;
            pageSize = 20;
            loadTracks(albumId);
        }
    }

    /**
     * Type 1 carries position and duration in milliseconds, type 2 means the player moved to
     * another item, and type 3 calls onPlaybackEnded, which does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetXimalayaPlayListener(PlayStatusEvent event) {
        if (event != null) {
            switch (event.getType()) {
                case 1:
                    updateProgress(event.getProgress(), event.getDuration());
                    break;
                case 2:
                    onTrackSwitched();
                    break;
                case 3:
                    onPlaybackEnded();
                    break;
            }
        }
    }


    /**
     * Takes position i and duration k in milliseconds. The labels get whole seconds and the bar
     * gets a percentage from integer division by k, so i = 30000 with k = 120000 formats 30 and
     * 120 seconds and sets progress 25.
     */
    private void updateProgress(int i, int k) {
        if (currentTimeText != null) {
            currentTimeText.setText(BaseProvider.formatDuration((int) (i / 1000)));
            totalTimeText.setText(BaseProvider.formatDuration((int) (k / 1000)));
        }

        if (seekBar != null) {
            seekBar.setProgress(i * 100 / k);
        }
    }

    /**
     * Refreshes the time labels from the player, adopts the player's index as currentIndex and
     * shows that item. When the index reaches the last loaded item, it requests the next page, and
     * the reply handler appends it and resubmits the list so playback can go on.
     */
    private void onTrackSwitched() {
        totalTimeText.setText(BaseProvider.formatDuration((int) (playerManager.getDuration() / 1000)));
        currentTimeText.setText(BaseProvider.formatDuration(playerManager.getPlayCurrPositon() / 1000));
        currentIndex = playerManager.getCurrentIndex();
        updatePlayingTrack(currentIndex);
        if(contentType == 1){
            // With 20 loaded tracks, reaching index 19 moves page from 1 to 2 and loads page 2. In
            // number-select mode, while a listed page is not yet playing, loadTracks sends
            // downPage instead.
            if(currentIndex >= playTracks.size() -1){
                page += 1;
                loadTracks(albumId);
            }
        }else if(contentType == 3){
            if(currentIndex >= playColumnItems.size() -1){
                page += 1;
                loadTracks(albumId);
            }
        }
    }

    /**
     * Playback completion triggers no action here.
     */
    private void onPlaybackEnded() {

    }

    /**
     * Reads the launch extras and splits the given index into a page and an index within that
     * page. A missing index stays -1, a missing or non-positive page becomes 1, and a missing
     * order leaves sortOrder null.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            currentIndex = intent.getIntExtra("KEY_ALBUM_INDEX", -1);
            albumId = intent.getLongExtra("KEY_ALBUM_ID", 0);
            contentType = intent.getIntExtra("KEY_ALBUM_CONTENT_TYPE", -1);
            sortOrder = intent.getStringExtra("KEY_ALBUM_ORDER");
            page = intent.getIntExtra("KEY_ALBUM_PAGE", -1);
            if (page <= 0) {
                page = 1;
            }
            // temp is the one-based position counted from the start of the given page.
            int temp = currentIndex + 1;
            // Both branches set 20.
            if (page == 1) {
                pageSize = 20;
            } else {
                pageSize = 20;
            }
            // With page 1 and index 45, temp is 46, count 2 and cur 6, so page becomes 3 and
            // currentIndex 5. With index 39, temp is 40 and cur 0, so page is 2 and currentIndex
            // 19. An index below 19 gives count 0 and leaves both unchanged.
            if(page == 1){
                int count = temp / (pageSize);
                int cur = temp % (pageSize);
                if (count > 0) {
                    if (cur > 0) {
                        page = count + 1;
                        currentIndex = cur - 1;
                    } else {
                        page = count;
                        currentIndex = pageSize- 1;
                    }
                }
            }else{
                //计算出一共有多少页
                int count = temp / (pageSize);//计算出页数
                int cur = temp % (pageSize);
                if (count > 0) {
                    if (cur > 0) {
                        // Same split shifted by the given page: page 2 with index 25 gives temp
                        // 26, count 1 and cur 6, so page becomes 3 and currentIndex 5.
                        page = (page - 1) + count + 1;
                        currentIndex = cur - 1;
                    } else {
                        page = page - 1 + count;
                        currentIndex = pageSize- 1;
                    }
                }
            }
            // basePage keeps this launch page for previous-page jumps and for the saved position.
            basePage = page;
        }
        // The controller and player are fetched even without an intent; the EventBus registration
        // here is undone in onDestroy.
        playerController = XiMaLaYaPlayerManager.getInstance(this);
        playerManager = playerController.getPlayerManager();
        EventBus.getDefault().register(this);
    }

    /**
     * Binds views and listeners and ends with restorePlayMode, which needs playerManager from
     * readIntent.
     */
    private void bindViews() {
        playTopButton = (ImageView) findViewById(R.id.play_top);
        playTopButton.setOnClickListener(this);
        playTopText = (TextView) findViewById(R.id.play_text_top);
        playingView = (XiMaLaYaPlayingView) findViewById(R.id.playing_top);

        recyclerView = (PullToRefreshRecycleView) findViewById(R.id.prrv);
        headerPager = (HeaderViewPager) findViewById(R.id.hv);
        modeButton = (ImageView) findViewById(R.id.iv2);
        prevButton = (ImageView) findViewById(R.id.iv3);
        nextButton = (ImageView) findViewById(R.id.iv4);
        playButton = (ImageView) findViewById(R.id.iv5);
        modeButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tv1);
        infoText = (TextView) findViewById(R.id.tv2);
        playCountText = (TextView) findViewById(R.id.tv3);
        hiddenText = (TextView) findViewById(R.id.tv4);
        // hiddenText is bound but kept invisible.
        hiddenText.setVisibility(View.INVISIBLE);

        coverImage = (ImageView) findViewById(R.id.iv);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        currentTimeText = (TextView) findViewById(R.id.current);
        totalTimeText = (TextView) findViewById(R.id.total);
        exitButton = (ImageView) findViewById(R.id.exit);
        exitButtonSecondary = (ImageView) findViewById(R.id.exit2);

        exitButton.setOnClickListener(this);
        // The first exit button and the top bar start hidden and are shown by the scroll listener;
        // exitButtonSecondary stays visible.
        exitButton.setVisibility(View.GONE);
        exitButtonSecondary.setOnClickListener(this);
        topView = findViewById(R.id.top);
        topView.setVisibility(View.INVISIBLE);
        headerPager.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // When the header has scrolled to its maximum or past it, the top bar and first
                // exit button are shown, and any smaller offset hides them. Comparing the parsed
                // floats gives the same result as comparing the two ints.
                if (currentY <= maxY) {
                    if (Float.parseFloat(currentY + "") == Float.parseFloat(maxY + "")) {
                        exitButton.setVisibility(View.VISIBLE);
                        topView.setVisibility(View.VISIBLE);
                    } else {
                        exitButton.setVisibility(View.GONE);
                        topView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    exitButton.setVisibility(View.VISIBLE);
                    topView.setVisibility(View.VISIBLE);
                }
            }
        });
        restorePlayMode();
    }

    @Override
    public void onClick(View v) {
        // iv2 switches play mode, iv3 and iv4 step to the previous and next item, iv5 and play_top
        // toggle play and pause, and both exit ids leave through exitPlayer.
        switch (v.getId()) {
            case R.id.iv2: {
                // Toggles playModeType between 1 (list loop) and 2 (random), sets the matching SDK
                // mode and swaps the icon; any other value is left as it is.
                if (playModeType == 1) {
                    playModeType = 2;
                    playerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM);
                    modeButton.setImageResource(R.drawable.player_button_order_selectd);
                } else if (playModeType == 2) {
                    playModeType = 1;
                    playerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP);
                    modeButton.setImageResource(R.drawable.player_button_loop_selectd);
                }
                break;
            }
            case R.id.iv3: {
                // If the player is paused, the controller flag and the buttons are switched to the
                // playing state before playPre is called.
                if (playerManager.hasPreSound()) {
                    if (!playerManager.isPlaying()) {
                        playerController.setPlaying(true);
                        playButton.setSelected(false);
                        playTopButton.setSelected(false);
                        playTopText.setText("播放中");
                        playingView.setPaused(false);
                    }
                    playerManager.playPre();
                    onSoundChanged();
                } else {
                    // With no earlier track loaded, the page before the earliest loaded one is
                    // fetched. The handler prepends it, sets currentIndex to 19, its last item,
                    // and starts playback there; fillPageParams stops the request when no earlier
                    // page exists.
                    jumpToSelected = true;
                    loadTracks(albumId);
                }
                break;
            }
            case R.id.iv4: {
                if (playerManager.hasNextSound()) {
                    if (!playerManager.isPlaying()) {
                        playerController.setPlaying(true);
                        playButton.setSelected(false);
                        playTopButton.setSelected(false);
                        playTopText.setText("播放中");
                        playingView.setPaused(false);
                    }
                    playerManager.playNext();
                    onSoundChanged();
                } else {
                    // At the end of the loaded list, playback wraps to index 0.
                    playerManager.play(0);
                }
                break;
            }
            case R.id.exit2:
            case R.id.exit:{
                exitPlayer();
                break;
            }
            case R.id.iv5:
            case R.id.play_top:{
                // Pauses or resumes depending on the SDK player. Selected buttons show the paused
                // state, and playingView is told whether playback is paused; the adapter is
                // refreshed after the change.
                if (playerManager.isPlaying()) {
                    playerManager.pause();
                    playerController.setPlaying(false);
                    playButton.setSelected(true);
                    playTopButton.setSelected(true);
                    playTopText.setText("暂停中");
                    playingView.setPaused(true);
                } else {
                    playerManager.play();
                    playerController.setPlaying(true);
                    playButton.setSelected(false);
                    playTopButton.setSelected(false);
                    playTopText.setText("播放中");
                    playingView.setPaused(false);
                }
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Back goes through exitPlayer, so the notification-permission check applies here too.
     */
    @Override
    public void onBackPressed() {
        exitPlayer();
    }

    /**
     * Finishes at once when nothing is playing or notifications are enabled; when audio is playing
     * and notifications are disabled, it shows the permission dialog instead of finishing.
     */
    private void exitPlayer(){
        if (playerManager.isPlaying() || playerController.isPlaying()) {
            if (!NotifyPermissionHelper.isNotificationEnabled(this)){
                showNotifyPermissionDialog();
            }else{
                finish();
            }
        }else{
            finish();
        }
    }

    /**
     * The dialog text points the user to the system notification settings. The cancel button
     * pauses playback and finishes; the settings button opens settings through
     * NotifyPermissionHelper and dismisses the dialog without finishing.
     */
    private void showNotifyPermissionDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this,"亲，宝宝听的音频播放需要使用通知栏权限，您可以前往【手机设置】-【通知与状态栏】-【通知管理】-【好孕妈】中，检查【允许通知】开关是否打开。","去设置","取消","温馨提示",true);
        confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playerManager.pause();
                playerController.setPlaying(false);
                finish();
            }
        });
        confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotifyPermissionHelper.openNotificationSettings(XiMaLaYaPlayActivity.this);
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Matches the mode button to the SDK player's current mode, so a reopened screen shows the
     * mode already in effect; any other mode leaves playModeType and the icon unchanged.
     */
    private void restorePlayMode() {
        XmPlayListControl.PlayMode playMode = playerManager.getPlayMode();
        if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP) {
            playModeType = 1;
            modeButton.setImageResource(R.drawable.player_button_loop_selectd);
        } else if (playMode == XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM) {
            playModeType = 2;
            modeButton.setImageResource(R.drawable.player_button_order_selectd);
        }
    }


    /**
     * Empty hook called after previous and next and from startPlayback.
     */
    private void onSoundChanged() {

    }

    /**
     * Zeroes both labels and the bar before progress for a new item arrives.
     */
    private void resetProgressUi() {
        currentTimeText.setText("00:00");
        totalTimeText.setText("00:00");
        seekBar.setProgress(0);
    }

    /**
     * Only releasing the thumb seeks. startPlayback calls this each time, replacing the previous
     * listener.
     */
    private void bindSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar holds a percentage, so 50 on a 200000 ms track seeks to 100000 ms and
                // the label shows formatDuration(100).
                int progress = seekBar.getProgress() * playerManager.getDuration() / 100;
                if (playerManager != null) {
                    playerManager.seekTo(progress);
                }
                if (currentTimeText != null) {
                    currentTimeText.setText(BaseProvider.formatDuration(progress / 1000));
                }
            }
        });
    }

    /**
     * Shows the current item's title, intro, play count and cover; the title and intro are also
     * logged.
     */
    private void updateTrackInfo(String title, String info, long count, String cover) {
        MiscUtils.logError(new Object[]{"----------title:" + title + "----info:" + info});
        titleText.setText(title);
        infoText.setText(info);
        // A zero count hides the view with INVISIBLE, which keeps its layout space; the text is
        // set either way.
        if (0 == count) {
            playCountText.setVisibility(View.INVISIBLE);
        } else {
            playCountText.setVisibility(View.VISIBLE);
        }
        playCountText.setText(BaseProvider.formatCount(count));
        // Loads the cover through Glide with a placeholder while loading and a fallback image on
        // error.
        GlideImageLoader.load(coverImage, cover, ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(R.drawable.forum_icon_dayima).error(R.drawable.comm_icon_pic_groupbanner).build(), null);
    }

    /**
     * Shows the item at index, stores its id as the controller's current track id, resets
     * progress, refreshes the list and records the album-wide position in AlbumStore. An index
     * past the end leaves the labels alone and stores id 0.
     */
    private void updatePlayingTrack(int index) {
        long trackId = 0;
        if (contentType == 1) {
            if (index < playTracks.size()) {
                Track track = playTracks.get(index);
                trackId = track.getDataId();
                updateTrackInfo(track.getTrackTitle(), track.getTrackIntro(), track.getPlayCount(), track.getCoverUrlMiddle());
            }
        } else if (contentType == 3) {
            if (index < playColumnItems.size()) {
                ColumnItems columnItems = playColumnItems.get(index);
                trackId = columnItems.getId();
                updateTrackInfo(columnItems.getTitle(), columnItems.getIntro(), columnItems.getPlayCount(), columnItems.getCoverUrlMiddle());
            }
        }
        playerController.currentTrackId = trackId;
        resetProgressUi();
        listAdapter.notifyDataSetChanged();
        SelectNumberEvent selectNumberEvent = new SelectNumberEvent();
        selectNumberEvent.setType(7);
        EventBus.getDefault().post(selectNumberEvent);
        // realPage is the page that currentIndex counts from, chosen in the same order as in
        // onStop.
        int realPage = 0;
        if(overridePage > 0){
            realPage=overridePage;
        }else{
            if(numberSelectMode){
                if(listPlaying){
                    realPage = selectedNumber;
                }else{
                    realPage=numberPage;
                }
            }else{
                realPage = basePage;
            }
        }
        // The magnitude is the one-based position across the album and the sign carries the order:
        // page 3, currentIndex 4 and 20 per page give 45 for desc and -45 for asc. With neither
        // order the value stays 0. The currentIndex field is used here, not the index argument.
        int realIndex = 0;
        if("desc".equals(sortOrder)){
            realIndex = (realPage -1) * pageSize + currentIndex + 1;
        }else if("asc".equals(sortOrder)){
            realIndex = -((realPage -1) * pageSize + currentIndex)- 1;
        }
        // needsRefresh is still true when startPlayback runs for the first page of a fresh list,
        // because the handler clears it only afterwards; then the whole album or column item is
        // saved with the position. Otherwise only the stored order for albumId is updated. Sources
        // of other types are ignored.
        if (needsRefresh) {
            Object selectedSource = playerController.getSelectedSource();
            if (selectedSource != null) {
                if (selectedSource instanceof ColumnAlbumItem) {
                    AlbumStore.getInstance().saveVoiceItem((ColumnAlbumItem) selectedSource, realIndex);
                } else if (selectedSource instanceof Album) {
                    AlbumStore.getInstance().saveVoiceAlbum((Album) selectedSource, realIndex);
                }
            }
        }else{
            Object selectedSource = playerController.getSelectedSource();
            if (selectedSource != null) {
                if (selectedSource instanceof ColumnAlbumItem) {
                    AlbumStore.getInstance().updateVoiceOrder(albumId, realIndex);
                } else if (selectedSource instanceof Album) {
                    AlbumStore.getInstance().updateVoiceOrder(albumId, realIndex);
                }
            }
        }
    }

    /**
     * Sets up the list: HeaderViewPager scrolls it as its content, load-more fetches the following
     * page, the empty view retries a full reload, and row clicks choose what plays. Ends with the
     * first loadTracks.
     */
    private void initList() {
        headerPager.setCurrentScrollableContainer(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listAdapter = new TrackAdapter(getContext());
        recyclerView.setAdapterWithLoading(listAdapter);
        recyclerView.setLoadMoreListener(new PullToRefreshRecycleView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more is a plain append, so refreshing is cleared. In number-select mode
                // before playback starts, the listed page counter downPage advances instead of
                // page.
                refreshing = false;
                if(numberSelectMode){
                    if(listPlaying){
                        page ++;
                    }else{
                        downPage ++;
                    }
                }else{
                    page++;
                }
                pageSize = 20;
                loadTracks(albumId);
            }
        });
        recyclerView.setEmptyViewCallback(new EmptyViewCallback() {
            @Override
            public void onEmptyView(View emptyView) {
                super.onEmptyView(emptyView);
                TextView emptyText = (TextView) emptyView.findViewById(R.id.list_empty_text);
                emptyText.setText("暂无数据");
                View supViewHoler = emptyView.findViewById(R.id.empty_supplement_view);
                supViewHoler.setVisibility(View.VISIBLE);
                // Tapping the empty view reloads with refreshing set, which in non-number mode
                // clears the play list and rebuilds the list with a header.
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refreshing = true;
                        loadTracks(albumId);
                    }
                });
            }

            @Override
            public void onErrorView(View emptyView) {
                super.onErrorView(emptyView);
                TextView emptyText = (TextView) emptyView.findViewById(R.id.list_empty_text);
                emptyText.setText(MiscUtils.getStringResource(R.string.shopping_tab_empty));
            }
        });
        listAdapter.setOnItemClickListener(new ItemClickListener() {
            // Row 0 is the header, so a track row's index minus one is its position in the play
            // list. Clicking the row that is already playing toggles play and pause; in
            // number-select mode this applies only once the listed page is the one playing.
            @Override
            public void onItemClick(View itemView, RecyclerView.ViewHolder holder, Object data, int index) {
                if (data instanceof TopSelectNumberBean) {
                    return;
                }
                if (numberSelectMode) {
                    if (listPlaying && ((index - 1) == currentIndex)) {
                        if (!playerManager.isPlaying()) {
                            playerController.setPlaying(true);
                            playButton.setSelected(false);
                            playTopButton.setSelected(false);
                            playTopText.setText("播放中");
                            playingView.setPaused(false);
                            playerManager.play();
                        } else {
                            playerManager.pause();
                            playerController.setPlaying(false);
                            playButton.setSelected(true);
                            playTopButton.setSelected(true);
                            playTopText.setText("暂停中");
                            playingView.setPaused(true);
                            playerManager.pause();
                        }
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                } else {
                    if ((index - 1) == currentIndex) {
                        if (!playerManager.isPlaying()) {
                            playerController.setPlaying(true);
                            playButton.setSelected(false);
                            playTopButton.setSelected(false);
                            playTopText.setText("播放中");
                            playingView.setPaused(false);
                            playerManager.play();
                        } else {
                            playerManager.pause();
                            playerController.setPlaying(false);
                            playButton.setSelected(true);
                            playTopButton.setSelected(true);
                            playTopText.setText("暂停中");
                            playingView.setPaused(true);
                            playerManager.pause();
                        }
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
                // Any other row starts playback of that row; if the player was paused, the UI
                // switches to playing first.
                if (!playerManager.isPlaying()) {
                    playerController.setPlaying(true);
                    playButton.setSelected(false);
                    playTopButton.setSelected(false);
                    playTopText.setText("播放中");
                    playingView.setPaused(false);
                }
                if (numberSelectMode) {
                    currentIndex = index - 1;
                    // Choosing a row from a number-selected page makes that page the playing one.
                    // Earlier-page jumps start over, load-more continues from downPage, and
                    // numberPage becomes the chosen page for the saved position.
                    overridePage = -1;
                    page = downPage;
                    numberPage = selectedNumber;
                    if (contentType == 1) {
                        if (listPlaying) {
                            playerManager.play(currentIndex);
                        } else {
                            // If the listed page is not yet the play list, the player's list is
                            // reset, the cached rows are copied in and playback starts at the
                            // clicked position. listPlaying then makes later clicks and loads work
                            // on that list.
                            playerManager.resetPlayList();
                            if (playTracks == null) {
                                playTracks = new ArrayList<Track>();
                            } else {
                                playTracks.clear();
                            }
                            playTracks.addAll(cachedTracks);
                            playerManager.playList(playTracks, currentIndex);
                            listPlaying = true;
                        }
                    } else if (contentType == 3) {
                        if (listPlaying) {
                            playerManager.play(currentIndex);
                        } else {
                            playerManager.resetPlayList();
                            if (playColumnItems == null) {
                                playColumnItems = new ArrayList<ColumnItems>();
                            } else {
                                playColumnItems.clear();
                            }
                            playColumnItems.addAll(cachedColumnItems);
                            // Column items are converted to SDK Track objects before they are
                            // handed to the player.
                            List<Track> tracks = XmCustomizedModelUtil.customizedTrackListToTrackList(playColumnItems);
                            playerManager.playList(tracks, currentIndex);
                            listPlaying = true;
                        }
                    }
                } else {
                    // Outside number-select mode, the adapter rows follow playTracks or
                    // playColumnItems, so the index maps straight to a player index.
                    currentIndex = index - 1;
                    playerManager.play(currentIndex);
                }
            }

            @Override
            public boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, Object data, int index) {
                return false;
            }
        });
        loadTracks(albumId);
    }

    /**
     * Builds request parameters for the current content type and page, then fetches. The callback
     * merges the reply into the play list, the caches and the adapter according to needsRefresh,
     * jumpToSelected, numberSelectMode and listPlaying. The albumId argument, not the field, is
     * what gets sent.
     */
    private void loadTracks(long albumId) {
        if (contentType == 1) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("album_id", albumId + "");
            params.put("sort", sortOrder);
            // fillPageParams also picks and records an earlier page for previous-page jumps. A
            // false result means none is left, so the jump flag is cleared and nothing is
            // requested.
            boolean isOk = fillPageParams(params);
            if (!isOk) {
                jumpToSelected = false;
                MiscUtils.logMessage("已经是第一首啦");
                return;
            }
            MiscUtils.logError(new Object[]{"----------------page:" + page +"--downPage"+downPage+ "----order" + sortOrder + "------count:" + pageSize + "-----index" + currentIndex});
            params.put("count", "" + pageSize);
            CommonRequest.getTracks(params, new IDataCallBack() {
                @Override
                public void onSuccess(Object object) {
                    handleTracks((TrackList) object);
                }

                @Override
                public void onError(int i, String s) {
                    // A failed album request is only logged.
                    MiscUtils.logError(new Object[]{"------i:" + i + "--s:" + s});
                }


                // A null reply is ignored. The nested contentType checks repeat the outer branch,
                // so only the type 1 parts take effect here.
                public void handleTracks(TrackList trackList) {
                    if (trackList != null) {
                        // A refresh empties the cached list and the adapter before anything is
                        // added; the play list itself is not cleared here.
                        if (needsRefresh) {
                            if (contentType == 1) {
                                if (cachedTracks == null) {
                                    cachedTracks = new ArrayList<Track>();
                                }
                                cachedTracks.clear();
                            } else if (contentType == 3) {
                                if (cachedColumnItems == null) {
                                    cachedColumnItems = new ArrayList<ColumnItems>();
                                }
                                cachedColumnItems.clear();
                            }
                            if (listAdapter != null) {
                                listAdapter.clearItems();
                            }
                        }
                        // Previous-page jump path: the fetched page is placed in front of the
                        // current play list, so existing indexes shift by the page length.
                        if (jumpToSelected) {
                            List<Track> preTracks = trackList.getTracks();
                            if (preTracks != null && preTracks.size() > 0) {
                                if (numberSelectMode) {
                                    if (listPlaying) {
                                        List<Track> tmpPlays = new ArrayList<Track>();
                                        TopSelectNumberBean topSelectNumberBean = new TopSelectNumberBean();
                                        totalCount = trackList.getTotalCount();
                                        topSelectNumberBean.setNumber(totalCount);
                                        Rect rectangle = new Rect();
                                        Window window = Base.getCurrentActivity().getWindow();
                                        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                                        int statusBarHeight = rectangle.top;
                                        topSelectNumberBean.setTopHeight(statusBarHeight);
                                        topSelectNumberBean.setSelectedPosition(selectedNumber - 1);
                                        topSelectNumberBean.setType(21);
                                        List<Object> tracks = new ArrayList<Object>();
                                        tracks.add(topSelectNumberBean);

                                        // The new order is the fetched page followed by the
                                        // previous play list; the adapter is rebuilt behind a new
                                        // header and the cache is made to match.
                                        tmpPlays.addAll(playTracks);
                                        playTracks.clear();
                                        playTracks.addAll(preTracks);
                                        playTracks.addAll(tmpPlays);

                                        tracks.addAll(playTracks);

                                        if (listAdapter != null) {
                                            listAdapter.clearItems();
                                            if (cachedTracks != null) {
                                                cachedTracks.clear();
                                                cachedTracks.addAll(playTracks);
                                            }
                                        }
                                        // 19 is the last item of a prepended page of 20, the item
                                        // just before the one that was first. After page 2 is
                                        // prepended in front of page 3, playback resumes at the
                                        // last track of page 2.
                                        currentIndex = 19;
                                        listAdapter.addItems(tracks);
                                    } else {
                                        // When the listed page is not yet playing, only playTracks
                                        // receives the earlier page; the adapter rows stay as they
                                        // are.
                                        List<Track> tmpPlays = new ArrayList<Track>();
                                        tmpPlays.addAll(playTracks);
                                        playTracks.clear();
                                        playTracks.addAll(preTracks);
                                        playTracks.addAll(tmpPlays);
                                        currentIndex = 19;
                                    }
                                } else {

                                    List<Track> tmpPlays = new ArrayList<Track>();
                                    TopSelectNumberBean topSelectNumberBean = new TopSelectNumberBean();
                                    totalCount = trackList.getTotalCount();
                                    topSelectNumberBean.setNumber(totalCount);

                                    Rect rectangle = new Rect();
                                    Window window = Base.getCurrentActivity().getWindow();
                                    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                                    int statusBarHeight = rectangle.top;
                                    topSelectNumberBean.setTopHeight(statusBarHeight);
                                    topSelectNumberBean.setSelectedPosition(selectedNumber - 1);
                                    topSelectNumberBean.setType(21);
                                    List<Object> tracks = new ArrayList<Object>();
                                    tracks.add(topSelectNumberBean);
                                    tmpPlays.addAll(playTracks);
                                    playTracks.clear();
                                    playTracks.addAll(preTracks);
                                    playTracks.addAll(tmpPlays);

                                    tracks.addAll(playTracks);

                                    if (listAdapter != null) {
                                        listAdapter.clearItems();
                                    }
                                    listAdapter.addItems(tracks);
                                    currentIndex = 19;
                                }
                                // The flag is cleared before startPlayback so later loads append
                                // normally.
                                jumpToSelected = false;
                                startPlayback();
                            }
                        } else {
                            // Number-select append path: new rows go to playTracks when the listed
                            // page is playing, otherwise to cachedTracks.
                            if (numberSelectMode) {
                                List<Track> refreshList = trackList.getTracks();
                                if (refreshList != null && refreshList.size() > 0) {
                                    if (listPlaying) {
                                        if (playTracks != null) {
                                            playTracks.addAll(refreshList);
                                        }
                                    } else {
                                        cachedTracks.addAll(refreshList);
                                    }
                                    // The first reply after a selection gets a header row with the
                                    // total count, the status bar height, the selected position
                                    // and type 21, and then needsRefresh is cleared.
                                    if (needsRefresh) {
                                        TopSelectNumberBean topSelectNumberBean = new TopSelectNumberBean();
                                        totalCount = trackList.getTotalCount();
                                        topSelectNumberBean.setNumber(totalCount);
                                        Rect rectangle = new Rect();
                                        Window window = Base.getCurrentActivity().getWindow();
                                        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                                        int statusBarHeight = rectangle.top;
                                        topSelectNumberBean.setTopHeight(statusBarHeight);
                                        topSelectNumberBean.setSelectedPosition(selectedNumber -1);
                                        topSelectNumberBean.setType(21);
                                        List<Object> tracks = new ArrayList<Object>();
                                        tracks.add(topSelectNumberBean);
                                        tracks.addAll(refreshList);
                                        listAdapter.addItems(tracks);
                                        needsRefresh = false;
                                    } else {
                                        listAdapter.addItems(refreshList);
                                    }
                                }else {
                                    // An empty or missing page is passed to addItems as null.
                                    listAdapter.addItems(null);
                                }
                                // When the listed page is playing, the player's list is reset and
                                // the whole, now longer, playTracks is resubmitted at
                                // currentIndex.
                                if (listPlaying) {
                                    playerManager.resetPlayList();
                                    if(contentType == 1){
                                        playerManager.playList(playTracks, currentIndex);
                                    }else if(contentType == 3){
                                        List<Track> tracks = XmCustomizedModelUtil.customizedTrackListToTrackList(playColumnItems);
                                        playerManager.playList(tracks, currentIndex);
                                    }
                                }
                            } else {
                                // Normal path: the reply is appended to playTracks, and a retry
                                // from the empty view first clears it and forces a header.
                                if (playTracks == null) {
                                    playTracks = new ArrayList<Track>();
                                }
                                if (refreshing) {
                                    playTracks.clear();
                                    needsRefresh = true;
                                    listAdapter.clearItems();
                                }
                                List<Track> refreshList = trackList.getTracks();
                                if (refreshList != null && refreshList.size() > 0) {
                                    playTracks.addAll(refreshList);
                                    if (needsRefresh) {
                                        TopSelectNumberBean topSelectNumberBean = new TopSelectNumberBean();
                                        totalCount = trackList.getTotalCount();
                                        topSelectNumberBean.setNumber(totalCount);
                                        Rect rectangle = new Rect();
                                        Window window = Base.getCurrentActivity().getWindow();
                                        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                                        int statusBarHeight = rectangle.top;
                                        topSelectNumberBean.setTopHeight(statusBarHeight);
                                        topSelectNumberBean.setSelectedPosition(selectedNumber -1);
                                        topSelectNumberBean.setType(21);
                                        List<Object> tracks = new ArrayList<Object>();
                                        tracks.add(topSelectNumberBean);
                                        tracks.addAll(refreshList);
                                        listAdapter.addItems(tracks);
                                    } else {
                                        listAdapter.addItems(refreshList);
                                    }
                                }else {
                                    listAdapter.addItems(null);
                                }
                                // For the first page this starts playback at the currentIndex
                                // computed in readIntent and clears needsRefresh; later pages
                                // resubmit the longer list at the same index.
                                if (needsRefresh) {
                                    startPlayback();
                                    playerController.setPlaying(true);
                                    needsRefresh = false;
                                } else {
                                    playerManager.resetPlayList();
                                    if(contentType == 1){
                                        playerManager.playList(playTracks, currentIndex);
                                    }else if(contentType == 3){
                                        List<Track> tracks = XmCustomizedModelUtil.customizedTrackListToTrackList(playColumnItems);
                                        playerManager.playList(tracks, currentIndex);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } else if (contentType == 3) {
            // The column request sends the id as id instead of album_id; otherwise it carries the
            // same page, count and sort.
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", albumId + "");
            boolean isOk = fillPageParams(params);
            if (!isOk) {
                jumpToSelected = false;
                MiscUtils.logMessage("已经是第一首啦");
                return;
            }
            params.put("count", "" + pageSize);
            params.put("sort", sortOrder);
            CommonRequest.getCustomizedTrackColumDetail(params, new IDataCallBack() {
                @Override
                public void onSuccess(Object object) {
                    handleColumnDetail((CustomizedTrackColumnDetail) object);
                }

                // On a failed column request, null is passed to addItems after logging.
                @Override
                public void onError(int i, String s) {
                    MiscUtils.logError(new Object[]{"------i:" + i + "--s:" + s});
                    if (listAdapter != null) {
                        listAdapter.addItems(null);
                    }
                }


                // Applies the same merge rules as handleTracks to playColumnItems and
                // cachedColumnItems. Header rows get type 22 in the append paths and type 21 in
                // the jump paths.
                public void handleColumnDetail(CustomizedTrackColumnDetail trackColumnDetail) {
                    if (trackColumnDetail != null) {
                        if (needsRefresh) {
                            if (contentType == 1) {
                                if (cachedTracks == null) {
                                    cachedTracks = new ArrayList<Track>();
                                }
                                cachedTracks.clear();
                            } else if (contentType == 3) {
                                if (cachedColumnItems == null) {
                                    cachedColumnItems = new ArrayList<ColumnItems>();
                                }
                                cachedColumnItems.clear();
                            }
                            if (listAdapter != null) {
                                listAdapter.clearItems();
                            }
                        }
                        if (jumpToSelected) {
                            List<ColumnItems> preItems = trackColumnDetail.getColumnItemses();
                            if (preItems != null && preItems.size() > 0) {
                                if (numberSelectMode) {
                                    if (listPlaying) {
                                        List<ColumnItems> preTempPlays = new ArrayList<ColumnItems>();//临时从选中页的上一页到第一页的数据
                                        TopSelectNumberBean topSelectNumberBean = new TopSelectNumberBean();
                                        totalCount = trackColumnDetail.getTotalCount();
                                        topSelectNumberBean.setNumber(totalCount);
                                        Rect rectangle = new Rect();
                                        Window window = Base.getCurrentActivity().getWindow();
                                        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                                        int statusBarHeight = rectangle.top;
                                        topSelectNumberBean.setTopHeight(statusBarHeight);
                                        topSelectNumberBean.setSelectedPosition(selectedNumber - 1);
                                        topSelectNumberBean.setType(21);
                                        List<Object> items = new ArrayList<Object>();
                                        items.add(topSelectNumberBean);

                                        // As for albums, the new order is the earlier page
                                        // followed by the items already in the play list.
                                        preTempPlays.addAll(playColumnItems);
                                        playColumnItems.clear();
                                        playColumnItems.addAll(preItems);
                                        playColumnItems.addAll(preTempPlays);

                                        items.addAll(playColumnItems);

                                        if (listAdapter != null) {
                                            listAdapter.clearItems();
                                            if (cachedColumnItems != null) {
                                                cachedColumnItems.clear();
                                                cachedColumnItems.addAll(playColumnItems);
                                            }
                                        }
                                        // As for albums, 19 points at the last item of the
                                        // prepended page.
                                        currentIndex = 19;
                                        listAdapter.addItems(items);
                                    } else {
                                        List<ColumnItems> preTempPlays = new ArrayList<ColumnItems>();
                                        preTempPlays.addAll(playColumnItems);
                                        playColumnItems.clear();
                                        playColumnItems.addAll(preItems);
                                        playColumnItems.addAll(preTempPlays);
                                        currentIndex = 19;
                                    }
                                } else {
                                    List<ColumnItems> preTempPlays = new ArrayList<ColumnItems>();
                                    TopSelectNumberBean topSelectNumberBean = new TopSelectNumberBean();
                                    totalCount = trackColumnDetail.getTotalCount();
                                    topSelectNumberBean.setNumber(totalCount);
                                    Rect rectangle = new Rect();
                                    Window window = Base.getCurrentActivity().getWindow();
                                    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                                    int statusBarHeight = rectangle.top;
                                    topSelectNumberBean.setTopHeight(statusBarHeight);
                                    topSelectNumberBean.setSelectedPosition(selectedNumber - 1);
                                    topSelectNumberBean.setType(21);
                                    List<Object> items = new ArrayList<Object>();
                                    items.add(topSelectNumberBean);
                                    preTempPlays.addAll(playColumnItems);
                                    playColumnItems.clear();
                                    playColumnItems.addAll(preItems);
                                    playColumnItems.addAll(preTempPlays);

                                    items.addAll(playColumnItems);

                                    if (listAdapter != null) {
                                        listAdapter.clearItems();
                                    }
                                    listAdapter.addItems(items);
                                    currentIndex = 19;
                                }
                                jumpToSelected = false;
                                startPlayback();
                            }
                        } else {
                            if (numberSelectMode) {
                                List<ColumnItems> refreshList = trackColumnDetail.getColumnItemses();
                                if (refreshList != null && refreshList.size() > 0) {
                                    if (listPlaying) {
                                        // The converted tracks are also added straight to the
                                        // player's current play list, and the full list is
                                        // resubmitted below.
                                        if (playColumnItems != null) {
                                            playColumnItems.addAll(refreshList);
                                            List<Track> tmpTracks = XmCustomizedModelUtil.customizedTrackListToTrackList(refreshList);
                                            playerManager.getPlayList().addAll(tmpTracks);
                                        }
                                    } else {
                                        cachedColumnItems.addAll(refreshList);
                                    }
                                    if (needsRefresh) {
                                        TopSelectNumberBean topSelectNumberBean = new TopSelectNumberBean();
                                        totalCount = trackColumnDetail.getTotalCount();
                                        topSelectNumberBean.setNumber(totalCount);
                                        topSelectNumberBean.setType(22);
                                        Rect rectangle = new Rect();
                                        Window window = Base.getCurrentActivity().getWindow();
                                        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                                        int statusBarHeight = rectangle.top;
                                        topSelectNumberBean.setTopHeight(statusBarHeight);
                                        topSelectNumberBean.setSelectedPosition(selectedNumber - 1);
                                        List<Object> items = new ArrayList<Object>();
                                        items.add(topSelectNumberBean);
                                        items.addAll(refreshList);

                                        listAdapter.addItems(items);
                                        needsRefresh = false;
                                    } else {
                                        listAdapter.addItems(refreshList);
                                    }
                                } else {
                                    listAdapter.addItems(null);
                                }
                                if (listPlaying) {
                                    playerManager.resetPlayList();
                                    if(contentType == 1){
                                        playerManager.playList(playTracks, currentIndex);
                                    }else if(contentType == 3){
                                        List<Track> tracks = XmCustomizedModelUtil.customizedTrackListToTrackList(playColumnItems);
                                        playerManager.playList(tracks, currentIndex);
                                    }
                                }
                            } else {
                                if (playColumnItems == null) {
                                    playColumnItems = new ArrayList<ColumnItems>();
                                }
                                // A retry from the empty view clears playColumnItems and forces a
                                // header row.
                                if (refreshing) {
                                    playColumnItems.clear();
                                    needsRefresh = true;
                                    listAdapter.clearItems();
                                }
                                List<ColumnItems> refreshList = trackColumnDetail.getColumnItemses();
                                if (refreshList != null && refreshList.size() > 0) {
                                    playColumnItems.addAll(refreshList);
                                    if (needsRefresh) {
                                        TopSelectNumberBean topSelectNumberBean = new TopSelectNumberBean();
                                        totalCount = trackColumnDetail.getTotalCount();
                                        topSelectNumberBean.setNumber(totalCount);
                                        topSelectNumberBean.setType(22);
                                        Rect rectangle = new Rect();
                                        Window window = Base.getCurrentActivity().getWindow();
                                        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                                        int statusBarHeight = rectangle.top;
                                        topSelectNumberBean.setTopHeight(statusBarHeight);
                                        topSelectNumberBean.setSelectedPosition(selectedNumber - 1);
                                        List<Object> items = new ArrayList<Object>();
                                        items.add(topSelectNumberBean);
                                        items.addAll(refreshList);
                                        listAdapter.addItems(items);
                                    } else {
                                        listAdapter.addItems(refreshList);
                                    }
                                }else {
                                    listAdapter.addItems(null);
                                }
                                // The first page starts playback; later pages resubmit the grown
                                // list at currentIndex.
                                if (needsRefresh) {
                                    startPlayback();
                                    playerController.setPlaying(true);
                                    needsRefresh = false;
                                } else {
                                    playerManager.resetPlayList();
                                    if(contentType == 1){
                                        playerManager.playList(playTracks, currentIndex);
                                    }else if(contentType == 3){
                                        List<Track> tracks = XmCustomizedModelUtil.customizedTrackListToTrackList(playColumnItems);
                                        playerManager.playList(tracks, currentIndex);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Jump requests ask for the page before the earliest loaded one, counting from selectedNumber
     * when a number-selected page is playing, from numberPage when a page is listed but not
     * playing, and from basePage otherwise. Plain loads send page, or downPage for a listed page
     * not yet playing. Only the jump helpers can return false.
     */
    private boolean fillPageParams(Map<String, String> params) {
        boolean isOkay = true;
        if (jumpToSelected) {
            if (numberSelectMode) {
                if (listPlaying) {
                    isOkay = fillPageBeforeSelected(params);
                } else {
                    isOkay = fillPageBeforeIndex(numberPage, params);
                }
            } else {
                isOkay = fillPageBeforeIndex(basePage, params);
            }
        } else {
            if (numberSelectMode) {
                if(listPlaying){
                    params.put("page", "" + page);
                }else{
                    params.put("page", "" + downPage);
                }
            } else {
                params.put("page", "" + page);
            }
        }
        return isOkay;
    }

    /**
     * The first jump from selected page 4 sets overridePage to 3, later jumps give 2 and then 1,
     * and the next returns false. A selectedNumber of 1 or lower returns false at once and adds no
     * page.
     */
    private boolean fillPageBeforeSelected(Map<String, String> params) {
        boolean isOk = false;
        if (selectedNumber > 1) {
            if (overridePage > 0) {
                if (overridePage > 1) {
                    overridePage -= 1;
                    isOk = true;
                }
            } else {
                isOk = true;
                overridePage = selectedNumber - 1;
            }
            params.put("page", "" + overridePage);
        }
        return isOk;
    }

    /**
     * Same countdown as fillPageBeforeSelected, starting from the given page; the parameter
     * shadows the basePage field. From page 3 the jumps request pages 2 and 1, then return false.
     */
    private boolean fillPageBeforeIndex(int basePage, Map<String, String> params) {
        boolean isOk = false;
        if (basePage > 1) {
            if (overridePage > 0) {
                if (overridePage > 1) {
                    overridePage -= 1;
                    isOk = true;
                }
            } else {
                isOk = true;
                overridePage = basePage - 1;
            }
            params.put("page", "" + overridePage);
        }
        return isOk;
    }

    /**
     * Marks playback as on, binds the seek bar, hands the whole list to the player starting at
     * currentIndex and shows that item. For type 3, the column items are converted to tracks
     * first.
     */
    private void startPlayback() {
        playerController.setPlaying(true);
        onSoundChanged();
        bindSeekBar();
        if(contentType == 1){
            playerManager.playList(playTracks, currentIndex);
        }else if(contentType == 3){
            List<Track> tracks = XmCustomizedModelUtil.customizedTrackListToTrackList(playColumnItems);
            playerManager.playList(tracks, currentIndex);
        }
        updatePlayingTrack(currentIndex);
    }


    /**
     * Shows the controller's notification; onStop calls it after setting the album arguments.
     */
    private void startPlayerService() {
        playerController.showNotification(getContext());
    }


    /**
     * Launches the screen. position is an index counted from the start of page, which readIntent
     * splits into a page and an in-page index; order becomes sortOrder.
     */
    public static void start(Context context, int position, long albumId,int contentType, String order, int page) {
        Intent intent = new Intent(context, XiMaLaYaPlayActivity.class);
        intent.putExtra("KEY_ALBUM_INDEX", position);
        intent.putExtra("KEY_ALBUM_ID", albumId);
        intent.putExtra("KEY_ALBUM_CONTENT_TYPE", contentType);
        intent.putExtra("KEY_ALBUM_ORDER", order);
        intent.putExtra("KEY_ALBUM_PAGE", page);
        context.startActivity(intent);
    }

    /**
     * Returns recyclerView.get(), the view HeaderViewPager treats as its scrollable content once
     * initList registers this activity.
     */
    @Override
    public View getScrollableView() {
        return recyclerView.get();
    }
}
