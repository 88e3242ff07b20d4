/*
 * Keeps one shared controller that starts the audio SDK player, turns its playback callbacks into
 * EventBus posts, and drives a media notification whose buttons broadcast action intents to
 * XiMaLaYaReceiver. Callers hand in a play bundle holding the album id, content type, sort order
 * and page. On each track start, onPlayStart records the selected track, saves a signed
 * play-history position for the current album item, and on the last track fetches the next page of
 * 20 and appends it. loadPrePage walks pages backwards and prepends them. release tears everything
 * down and clears the singleton, so the next getInstance builds and registers a fresh one.
 */
package com.obnolio.ubaby.ximalaya;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.customized.ColumnAlbumItem;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedTrackColumnDetail;
import com.ximalaya.ting.android.opensdk.model.customized.XmCustomizedModelUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.controller.utils.glide.listener.BitmapLoadingListener;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.ximalaya.SelectNumberEvent;
import com.obnolio.ubaby.utils.event.VoiceManageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class XiMaLaYaPlayManager {

    /**
     * Created lazily by getInstance and set back to null by release, which lets a later
     * getInstance call rebuild and re-register everything.
     */
    private static XiMaLaYaPlayManager instance;
    /**
     * Application context taken in the constructor; every notification and player lookup uses it,
     * and release nulls it last.
     */
    private Context context;

    /**
     * Mirrors playback state for callers and decides which middle button the big notification view
     * gets; release and resetPlayParams clear it.
     */
    public boolean isPlaying;

    /**
     * Data id of the track that last started playing, or -1 when nothing is selected.
     */
    public long selectId = -1;

    private XiMaLaYaReceiver receiver;
    /**
     * 5 when the current album item is a ColumnAlbumItem, 6 when it is an Album; getAlbumItem
     * returns null for any other value.
     */
    private int type;
    private ColumnAlbumItem columnAlbumItem;
    private Album album;
    /**
     * String-valued paging parameters read on every track start and by loadPrePage; setPlayBundle
     * also resets both page counters.
     */
    private Bundle playBundle;

    /**
     * Initializes the request SDK and the player, registers the receiver for the five notification
     * actions, and attaches the playback listener; all of this runs once per instance.
     */
    private XiMaLaYaPlayManager() {
        context = ApplicationManager.getContext();
        //初始化喜马拉雅
        final CommonRequest mXimalaya = CommonRequest.getInstanse();
        mXimalaya.init(context, "YOUR_XIMALAYA_APP_SECRET");
        final XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context);
        xmPlayerManager.init();

        receiver = new XiMaLaYaReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.haoyunma.next");
        intentFilter.addAction("com.haoyunma.pre");
        intentFilter.addAction("com.haoyunma.pause");
        intentFilter.addAction("com.haoyunma.play");
        intentFilter.addAction("com.haoyunma.delete");
        // Registered on the application context; release has to unregister it, which is why
        // release catches the exception thrown when it is already gone.
        context.registerReceiver(receiver,intentFilter);

        //添加播放监听者
        xmPlayerManager.addPlayerStatusListener(new PlayerStatusListener() {
            // Progress callbacks become type-1 events carrying position and duration, so screens
            // follow playback through EventBus without holding the player.
            @Override
            public void onPlayProgress(int currPos, int duration) {
                XimalayaPlayListenerEvent ximalayaPlayListenerEvent = new XimalayaPlayListenerEvent();
                ximalayaPlayListenerEvent.setType(1);
                ximalayaPlayListenerEvent.setCurrPos(currPos);
                ximalayaPlayListenerEvent.setDuration(duration);
                EventBus.getDefault().post(ximalayaPlayListenerEvent);
            }
            @Override
            public void onPlayStart() {
                // The start event is posted as type 2 before the paging work below.
                XimalayaPlayListenerEvent ximalayaPlayListenerEvent = new XimalayaPlayListenerEvent();
                ximalayaPlayListenerEvent.setType(2);
                EventBus.getDefault().post(ximalayaPlayListenerEvent);

                //开始播放了，预加载下一页数据
                if(getPlayBundle() != null) {
                    // Every bundle value is stored as a string and parsed here, so a missing or
                    // non-numeric KEY_ALBUM_ID, KEY_ALBUM_CONTENT_TYPE, KEY_ALBUM_PAGE or, on the
                    // first start, page entry makes the parse throw.
                    int pos = getXmPlayerManager().getCurrentIndex();
                    long id = Long.parseLong(playBundle.getString("KEY_ALBUM_ID"));
                    int contentType = Integer.valueOf(playBundle.getString("KEY_ALBUM_CONTENT_TYPE"));
                    String order = playBundle.getString("KEY_ALBUM_ORDER");
                    int page = Integer.valueOf(playBundle.getString("KEY_ALBUM_PAGE"));

                    //判断加载
                    if(loadPage == 0){
                        //第一次加载,为当前页
                        loadPage = Integer.valueOf(playBundle.getString("page"));
                    }
                    //处理播放的音乐
                    dealMusicItem(pos,order,loadPrePage > 0 ? loadPrePage : page);

                    // A forward fetch happens only when the current index is the last one in the
                    // play list. For example, with page set to 1 and 20 tracks, starting index 19
                    // raises loadPage to 2 and requests page 2, which loadData appends as indexes
                    // 20 to 39.
                    if(pos>=(getXmPlayerManager().getPlayListSize()-1)){
                        loadPage++;
                        loadData(pos,id,contentType,order,loadPage);
                    }
                }
            }
            @Override
            public void onPlayStop() {

                super.onPlayStop();
            }
        });
    }
    /**
     * Records the started track, refreshes album screens, stores the history position and redraws
     * the notification. page must be the page that playlist index 0 belongs to, which is why the
     * caller passes loadPrePage once earlier pages have been prepended.
     */
    private void dealMusicItem(int pos,String order,int page){
        //处理播放项目
        List<Track> trackList = getXmPlayerManager().getPlayList();
        // pos comes from the player's current index and must lie inside the play list, or get
        // throws.
        Track track = trackList.get(pos);
        selectId = track.getDataId();
        //更新Ui
        updateAlbumUi();
        //保存播放历史
        int position = 0;
        // History position is a 1-based absolute track number that assumes 20 tracks per page and
        // is positive for desc. For example, page 2 with pos 3 gives 3 + 20 + 1 = 24.
        if("desc".equals(order)){
            //降序
            position = pos + (page - 1)*20 + 1;
        }else if("asc".equals(order)){
            // For asc the same number is stored negated: page 2 with pos 3 gives -(20 + 3) - 1 =
            // -24. Any other order leaves it at 0.
            position = -((page - 1)*20 + pos) -1;
        }
        // History is keyed by the id of whichever item getAlbumItem reports, so nothing is saved
        // when no item is set or the items were cleared.
        Object item = getAlbumItem();
        if(item != null){
            if(item instanceof ColumnAlbumItem){
                //保存播放位置
                VoiceManageUtil.getInstance().updateAlbumPlayHistoryPosition(((ColumnAlbumItem) item).getId(),position);
            }else if(item instanceof Album){
                //保存播放位置
                VoiceManageUtil.getInstance().updateAlbumPlayHistoryPosition(((Album) item).getId(),position);
            }
        }
        //更新通知栏
        showPlayNotification(context);
    }
    /**
     * Posts a type-7 SelectNumberEvent with no payload; it runs on each track start and after each
     * page is added.
     */
    private void updateAlbumUi(){
        //更新专辑通知数据
        final SelectNumberEvent selectNumberEvent = new SelectNumberEvent();
        selectNumberEvent.setType(7);
        EventBus.getDefault().post(selectNumberEvent);
    }
    /**
     * The instance is built from the application context held by ApplicationManager; the argument
     * plays no part.
     */
    public static XiMaLaYaPlayManager getInstance(Context context) {
        if (instance == null) {
            instance = new XiMaLaYaPlayManager();
        }
        return instance;
    }

    /**
     * Clears the flags, unregisters the receiver, releases the player, clears the album items and
     * cancels notification 107 while context is still set, then drops the receiver, the singleton
     * and the context.
     */
    public void release() {
        selectId = -1;
        isPlaying = false;
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // catching it lets the rest of the teardown still run when release is called twice.
        try {
            context.unregisterReceiver(receiver);
        }catch(IllegalArgumentException e){
            Misc.log_e("----没有注册广播接受者异常-----");
        }
        getXmPlayerManager().release();
        //清空专辑数据
        clearAlbumItem();
        //取消通知栏
        hidePlayNotification(context);

        receiver = null;
        instance = null;
        context = null;
    }

    //重置播放信号
    public void resetPlayParams(){
        // Clears selection and playing state without touching the player, receiver or
        // notification, unlike release.
        selectId = -1;
        isPlaying = false;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * Looked up on each call rather than stored in a field.
     */
    public XmPlayerManager getXmPlayerManager() {
        return XmPlayerManager.getInstance(context);
    }

    /**
     * 取消notification
     */
    public void hidePlayNotification(Context contextx) {
        // Cancels id 107, the same id both show methods post under, so whichever version is shown
        // goes away.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(107);
    }

    /**
     * Builds the compact view with previous, pause and next buttons. If the player has a current
     * index, it then loads the track cover and posts notification 107 from the load callback, with
     * a big view added. Here the middle button always sends the pause action; the overload taking
     * playing chooses between pause and play.
     */
    public void showPlayNotification(Context contextx) {
        //初始化
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"com.obnolio.ubaby");
        builder.setSmallIcon(R.drawable.logo);
        builder.setAutoCancel(false);    //点击后是否可以消失标志
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification_ximalaya);
        Intent intentPre = new Intent("com.haoyunma.pre");
        intentPre.setClass(context, XiMaLaYaReceiver.class);
        // Each button gets a broadcast PendingIntent aimed explicitly at XiMaLaYaReceiver, with
        // its own action string.
        PendingIntent pendingIntentPre = PendingIntent.getBroadcast(context, 0, intentPre, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv1, pendingIntentPre);
        Intent intentPause = new Intent("com.haoyunma.pause");
        intentPause.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentPause = PendingIntent.getBroadcast(context, 1, intentPause, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv2, pendingIntentPause);
        Intent intentNext = new Intent("com.haoyunma.next");
        intentNext.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 2, intentNext, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv3, pendingIntentNext);
        builder.setCustomContentView(remoteViews);

        //当用户删除点击这个通知的时候
        Intent intentDelete = new Intent("com.haoyunma.delete");
        intentDelete.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(context, 3, intentDelete, 0);
        // Fires when the user dismisses the notification, sending the delete action to the
        // receiver.
        builder.setDeleteIntent(pendingIntentDelete);

        //当用户点击了notification表现如今
        Intent intentNotficationStartActivity = new Intent("com.haoyunma.start_play_act");
        intentNotficationStartActivity.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentNotification = PendingIntent.getBroadcast(context, 2, intentNotficationStartActivity, 0);
        // Tapping the notification body broadcasts the start_play_act action to the receiver
        // instead of opening an activity directly.
        builder.setContentIntent(pendingIntentNotification);

        XmPlayerManager xmPlayerManager = getXmPlayerManager();
        int pos = xmPlayerManager.getCurrentIndex();
        // A current index of -1 means no track is current, and then nothing is built or posted.
        if (pos > -1) {
            List<Track> tracks = xmPlayerManager.getPlayList();
            Track track = tracks.get(pos);
            final String trackTitle = track.getTrackTitle();
            remoteViews.setTextViewText(R.id.title, trackTitle);
            String imageUrl = track.getCoverUrlMiddle();
            // The notification is posted only after the cover bitmap loads; onError leaves any
            // earlier notification as it was.
            GlideUtils.loadBitmap(context, imageUrl, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    remoteViews.setImageViewBitmap(R.id.iv4, bitmap);
                    // getBigRemoteView sets the delete and content intents on this builder again
                    // and picks its middle button from the isPlaying field.
                    RemoteViews bigRemoteViews = getBigRemoteView(builder);
                    bigRemoteViews.setImageViewBitmap(R.id.iv4, bitmap);
                    bigRemoteViews.setTextViewText(R.id.title, trackTitle);
                    builder.setCustomBigContentView(bigRemoteViews);
                    Notification notification = builder.build();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // On Android 8.0 and later a notification needs its channel to exist. Creating
                    // a channel whose id already exists does not make a second one, so repeating
                    // it on each post adds nothing new.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelId = "com.obnolio.ubaby";
                        String channleName = "宝宝听";
                        NotificationChannel channel = new NotificationChannel(channelId, channleName,
                                NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(channel);
                    }
                    notificationManager.notify(107, notification);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    /**
     * Same build as the other overload, but the middle button follows playing. true wires the
     * pause action with the play_top image, and false wires the play action with the suspend_top
     * image. It reads the current index without checking it, so a track must be loaded.
     */
    public void showPlayNotification(Context contextx, boolean playing) {
        //初始化
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"com.obnolio.ubaby");
        builder.setSmallIcon(R.drawable.logo);
        builder.setAutoCancel(false);    //点击后是否可以消失标志
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification_ximalaya);
        Intent intentPre = new Intent("com.haoyunma.pre");
        intentPre.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentPre = PendingIntent.getBroadcast(context, 0, intentPre, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv1, pendingIntentPre);
        if (playing) {
            Intent intentPause = new Intent("com.haoyunma.pause");
            intentPause.setClass(context, XiMaLaYaReceiver.class);
            PendingIntent pendingIntentPause = PendingIntent.getBroadcast(context, 1, intentPause, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv2, pendingIntentPause);
            remoteViews.setImageViewResource(R.id.iv2, R.drawable.notification_button_play_top);
        } else {
            Intent intentPause = new Intent("com.haoyunma.play");
            intentPause.setClass(context, XiMaLaYaReceiver.class);
            PendingIntent pendingIntentPause = PendingIntent.getBroadcast(context, 1, intentPause, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv2, pendingIntentPause);
            remoteViews.setImageViewResource(R.id.iv2, R.drawable.notification_button_suspend_top);
        }
        Intent intentNext = new Intent("com.haoyunma.next");
        intentNext.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 2, intentNext, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv3, pendingIntentNext);
        builder.setCustomContentView(remoteViews);

        //当用户删除点击这个通知的时候
        Intent intentDelete = new Intent("com.haoyunma.delete");
        intentDelete.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(context, 3, intentDelete, 0);
        builder.setDeleteIntent(pendingIntentDelete);

        //当用户点击了notification表现如今
        Intent intentNotficationStartActivity = new Intent("com.haoyunma.start_play_act");
        intentNotficationStartActivity.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentNotification = PendingIntent.getBroadcast(context, 2, intentNotficationStartActivity, 0);
        builder.setContentIntent(pendingIntentNotification);

        XmPlayerManager xmPlayerManager = getXmPlayerManager();
        int pos = xmPlayerManager.getCurrentIndex();
        Track track = xmPlayerManager.getPlayList().get(pos);
        final String trackTitle = track.getTrackTitle();
        remoteViews.setTextViewText(R.id.title, trackTitle);

        String imageUrl = track.getCoverUrlMiddle();
        GlideUtils.loadBitmap(context, imageUrl, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                remoteViews.setImageViewBitmap(R.id.iv4, bitmap);
                int currentapiVersion = android.os.Build.VERSION.SDK_INT;
                // Custom big content views need API 16; below that only the compact view is used.
                if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    RemoteViews bigRemoteViews = getBigRemoteView(builder);
                    bigRemoteViews.setTextViewText(R.id.title, trackTitle);
                    bigRemoteViews.setImageViewBitmap(R.id.iv4, bitmap);
                    builder.setCustomBigContentView(bigRemoteViews);
                }
                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("com.obnolio.ubaby", "宝宝听",
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }
                notificationManager.notify(107, notification);
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Builds the expanded layout with the same button actions as the compact one, choosing pause
     * or play from the isPlaying field. As a side effect it sets the builder's delete and content
     * intents.
     */
    private RemoteViews getBigRemoteView(final NotificationCompat.Builder builder) {
        // Using RemoteViews to bind custom layouts into Notification大视图
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification_ximalaya2);
        Intent intentPre = new Intent("com.haoyunma.pre");
        intentPre.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentPre = PendingIntent.getBroadcast(context, 0, intentPre, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv1, pendingIntentPre);

        if (isPlaying) {
            Intent intentPause = new Intent("com.haoyunma.pause");
            intentPause.setClass(context, XiMaLaYaReceiver.class);
            PendingIntent pendingIntentPause = PendingIntent.getBroadcast(context, 1, intentPause, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv2, pendingIntentPause);
            remoteViews.setImageViewResource(R.id.iv2, R.drawable.notification_button_play_top);
        } else {
            Intent intentPause = new Intent("com.haoyunma.play");
            intentPause.setClass(context, XiMaLaYaReceiver.class);
            PendingIntent pendingIntentPause = PendingIntent.getBroadcast(context, 1, intentPause, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv2, pendingIntentPause);
            remoteViews.setImageViewResource(R.id.iv2, R.drawable.notification_button_suspend_top);
        }

        Intent intentNext = new Intent("com.haoyunma.next");
        intentNext.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentNext = PendingIntent.getBroadcast(context, 2, intentNext, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv3, pendingIntentNext);

        //当用户删除点击这个通知的时候
        Intent intentDelete = new Intent("com.haoyunma.delete");
        intentDelete.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(context, 3, intentDelete, 0);
        builder.setDeleteIntent(pendingIntentDelete);

        //当用户点击了notification表现如今
        Intent intentNotficationStartActivity = new Intent("com.haoyunma.start_play_act");
        intentNotficationStartActivity.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntentNotification = PendingIntent.getBroadcast(context, 2, intentNotficationStartActivity, 0);
        builder.setContentIntent(pendingIntentNotification);

        return remoteViews;
    }

    /**
     * Returns the item set last through setColumnAlbumItem or setAlbum, chosen by type, so setting
     * one kind hides the other without clearing it.
     */
    public Object getAlbumItem() {
        if (type == 5) {
            return columnAlbumItem;
        } else if (type == 6) {
            return album;
        }
        return null;
    }

    public void setColumnAlbumItem(ColumnAlbumItem columnAlbumItem) {
        type = 5;
        this.columnAlbumItem = columnAlbumItem;
    }

    public void setAlbum(Album album) {
        type = 6;
        this.album = album;
    }

    /**
     * Wraps raw album fields in a ColumnAlbumItem and makes it current; trackNum is stored as the
     * play count.
     */
    public void setAlbumDetail(int id, String title,String content,String iamgeUrl ,int conteType, int trackCount, int trackNum) {
        ColumnAlbumItem item = new ColumnAlbumItem();
        item.setId(id);
        item.setTitle(title);
        item.setIntro(content);
        item.setCoverUrlMiddle(iamgeUrl);
        item.setContentType(conteType);
        item.setIncludeTrackCount(trackCount);
        item.setPlayCount(trackNum);
        setColumnAlbumItem(item);
    }
    /**
     * Nulls both items but keeps type, so getAlbumItem returns null until a setter runs again.
     */
    public void clearAlbumItem(){
        album = null;
        columnAlbumItem = null;
    }

    public Bundle getPlayBundle() {
        return playBundle;
    }

    /**
     * Resetting both counters makes the next track start reseed loadPage from the new bundle, and
     * lets loadPrePage count back from the new bundle page.
     */
    public void setPlayBundle(Bundle playBundle) {
        this.loadPage = 0;
        this.loadPrePage = 0;
        this.playBundle = playBundle;
    }

    //处理数据加载
    private int loadPage = 0;
    /**
     * loadPage is the last page requested forward and loadPrePage the last requested backward; 0
     * in either means none yet for the current bundle.
     */
    private int loadPrePage = 0;
    /**
     * Fetches one page of 20 tracks, from the album track list for content type 1 and from the
     * customized column detail for type 3; any other type sends no request. On success the tracks
     * are appended and the list is set again at index, so the current track keeps its position.
     */
    private void loadData(final int index, long id, int contentType, String order, int page){
        Misc.log_e("---------后台加载数据---"+id+"----page:"+page+"----order:"+order);
        if(contentType == 1){
            //如果是专辑
            final Map<String,String> map = new HashMap<String,String>();
            map.put("album_id", ""+id);//硬编码
            map.put("sort", order);
            map.put("page", ""+page);  //第一页开始,硬编码
            map.put("count","20");//硬编码
            CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
                @Override
                public void onSuccess(TrackList trackList) {
                    // A null result adds nothing. Because loadPage was already raised, the next
                    // forward fetch asks for the following page.
                    if(trackList!=null){
                        Misc.log_e("-------------加载数据成功。。。。");
                        List<Track> tracks = trackList.getTracks();
                        List<Track> resource = getXmPlayerManager().getPlayList();
                        // addAll appends to the list returned by the player, which then goes back
                        // through setPlayList with the same index.
                        resource.addAll(tracks);
                        getXmPlayerManager().setPlayList(resource,index);
                        //更新专辑通知
                        updateAlbumUi();
                    }

                }

                @Override
                public void onError(int i, String s) {
                    Misc.log_e("---错误---i:"+i+"--s:"+s);

                }
            });
        }else if(contentType==3){
            //如果是栏目

            Map<String,String> specificParams = new HashMap<>();
            specificParams.put("id", "" + id);
            specificParams.put("page", "" + page);
            specificParams.put("count", "20");
            specificParams.put("sort", order);

            CommonRequest.getCustomizedTrackColumDetail(specificParams, new IDataCallBack<CustomizedTrackColumnDetail>() {
                @Override
                public void onSuccess(CustomizedTrackColumnDetail customizedTrackColumnDetail) {
                    if(customizedTrackColumnDetail!=null) {
                        // Column items are converted to Track objects so both content types feed
                        // the player the same way.
                        List<Track> trackList = XmCustomizedModelUtil.customizedTrackListToTrackList(customizedTrackColumnDetail.getColumnItemses());
                        List<Track> tracks = getXmPlayerManager().getPlayList();
                        tracks.addAll(trackList);
                        getXmPlayerManager().setPlayList(tracks,index);
                        //更新专辑通知
                        updateAlbumUi();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Misc.log_e("---错误---i:"+i+"--s:"+s);
                }
            });
        }
    }
    //处理前一页的音乐数据加载
    public void loadPrePage(){
        // Steps one page back from the bundle page and prepends it, or plays the last track of the
        // current list when no earlier page exists. For example, KEY_ALBUM_PAGE 3 makes the first
        // call fetch page 2 and the second fetch page 1; a third call plays the last track.
        if(getPlayBundle() != null) {
            int pos = getXmPlayerManager().getCurrentIndex();
            long id = Long.parseLong(playBundle.getString("KEY_ALBUM_ID"));
            int contentType = Integer.valueOf(playBundle.getString("KEY_ALBUM_CONTENT_TYPE"));
            String order = playBundle.getString("KEY_ALBUM_ORDER");
            int page = Integer.valueOf(playBundle.getString("KEY_ALBUM_PAGE"));//当前页,第一页开始,硬编码
            //判断加载
            if(loadPrePage == 0){
                //第一次加载
                if(page <=1 ){
                    //如果当前页小于或者第一页，就不加载了
                    getXmPlayerManager().play(getXmPlayerManager().getPlayListSize() - 1);
                    // Page 1 or lower has nothing before it, so playback jumps to the end of the
                    // list and the counter stays 0.
                    return;
                }else{
                    loadPrePage = page - 1;
                }
            }else {
                //后续加载
                if(loadPrePage<=1){
                    // Once page 1 has been prepended, further calls also jump to the last track
                    // instead of fetching.
                    getXmPlayerManager().play(getXmPlayerManager().getPlayListSize() - 1);
                    return;
                }else {
                    loadPrePage--;
                }
            }
            loadPreData(pos,id,contentType,order,loadPrePage);
        }
    }
    /**
     * Fetches one earlier page the same way loadData does, but builds a new list with the fetched
     * tracks first and the existing ones after them. It then sets that list at index 19, which for
     * a full page of 20 is the last prepended track, just before the old first track.
     */
    private void loadPreData(final int index, long id, int contentType, String order, int page){
        Misc.log_e("---------后台加载数据---"+id+"----page:"+page+"----order:"+order);
        if(contentType == 1){
            //如果是专辑
            final Map<String,String> map = new HashMap<String,String>();
            map.put("album_id", ""+id);//硬编码
            map.put("sort", order);
            map.put("page", ""+page);  //第一页开始,硬编码
            map.put("count","20");//硬编码
            CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
                @Override
                public void onSuccess(TrackList trackList) {
                    if(trackList!=null){
                        Misc.log_e("-------------加载数据成功。。。pre。");
                        List<Track> tracks = trackList.getTracks();
                        List<Track> track = getXmPlayerManager().getPlayList();
                        List<Track> resource = new ArrayList<Track>();
                        resource.addAll(tracks);
                        resource.addAll(track);
                        getXmPlayerManager().setPlayList(resource, 19);
                        //更新专辑通知
                        updateAlbumUi();
                    }

                }

                @Override
                public void onError(int i, String s) {
                    Misc.log_e("---错误---i:"+i+"--s:"+s);

                }
            });
        }else if(contentType==3){
            //如果是栏目

            Map<String,String> specificParams = new HashMap<>();
            specificParams.put("id", "" + id);
            specificParams.put("page", "" + page);
            specificParams.put("count", "20");
            specificParams.put("sort", order);

            CommonRequest.getCustomizedTrackColumDetail(specificParams, new IDataCallBack<CustomizedTrackColumnDetail>() {
                @Override
                public void onSuccess(CustomizedTrackColumnDetail customizedTrackColumnDetail) {
                    if(customizedTrackColumnDetail!=null) {
                        List<Track> trackList = XmCustomizedModelUtil.customizedTrackListToTrackList(customizedTrackColumnDetail.getColumnItemses());
                        List<Track> track = getXmPlayerManager().getPlayList();
                        List<Track> resource = new ArrayList<Track>();
                        // Column tracks go first too, so the list stays in page order after
                        // prepending.
                        resource.addAll(trackList);
                        resource.addAll(track);
                        getXmPlayerManager().setPlayList(resource, 19);
                        //更新专辑通知
                        updateAlbumUi();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Misc.log_e("---错误---i:"+i+"--s:"+s);
                }
            });
        }
    }
}
