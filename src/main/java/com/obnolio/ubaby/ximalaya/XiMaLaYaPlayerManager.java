/*
 * Singleton that drives the Ximalaya SDK player and mirrors its state into EventBus events, a
 * media notification and stored per-album play positions. The constructor initialises the SDK,
 * registers XiMaLaYaReceiver for the notification's button actions and listens to player status.
 * On each play start it records the track's position through onTrackSelected, and when the last
 * loaded track starts it fetches the next 20-track page and appends it; playPrevious fetches
 * earlier pages and prepends them. Callers set the source (setColumnItem or setAlbum) and the
 * paging Bundle (setAlbumArgs) before playback. release unregisters the receiver, releases the
 * player and drops the instance, so the next getInstance rebuilds everything.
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
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.callback.ImageCallback;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.ximalaya.SelectNumberEvent;
import com.obnolio.ubaby.utils.album.AlbumStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class XiMaLaYaPlayerManager {
    /**
     * Held statically and cleared by release, so a later getInstance creates, initialises and
     * registers a new manager.
     */
    private static XiMaLaYaPlayerManager instance;

    private Context context;
    /**
     * Data id of the track last reported by onTrackSelected; -1 after reset or release.
     */
    public long currentTrackId = -1L;
    public boolean playing;
    private XiMaLaYaReceiver receiver;

    private ColumnAlbumItem columnItem;
    /**
     * Chooses which reference getSelectedSource returns: 5 returns columnItem, 6 returns album,
     * and any other value returns null. It is written only by setColumnItem and setAlbum.
     */
    private int sourceType;
    private Album album;

    /**
     * String-valued paging arguments for the current album; while null, onPlayStart and
     * playPrevious do no page loading.
     */
    private Bundle albumArgs;
    /**
     * Page cursors for forward and backward loading; 0 means not yet moved, and setAlbumArgs
     * resets both to 0.
     */
    private int nextPage = 0;
    private int prevPage = 0;

    /**
     * The context argument is not used, because the constructor takes the application context from
     * ApplicationManager. Only the first call after creation or release builds an instance.
     */
    public static XiMaLaYaPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XiMaLaYaPlayerManager();
            return instance;
        }
        return instance;
    }

    private XiMaLaYaPlayerManager() {
        context = ApplicationManager.getContext();
        // The request layer and the player are initialised once per instance, before any
        // CommonRequest call or player use made through this manager.
        CommonRequest.getInstanse().init(context, "YOUR_XIMALAYA_APP_SECRET");
        XmPlayerManager player = XmPlayerManager.getInstance(context);
        player.init();

        receiver = new XiMaLaYaReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.haoyunma.next");
        intentFilter.addAction("com.haoyunma.pre");
        intentFilter.addAction("com.haoyunma.pause");
        intentFilter.addAction("com.haoyunma.play");
        intentFilter.addAction("com.haoyunma.delete");
        // Registering at runtime lets the broadcasts fired by the notification's PendingIntents
        // reach this receiver; release undoes it.
        context.registerReceiver(receiver, intentFilter);

        player.addPlayerStatusListener(new PlayerStatusListener() {
            @Override
            public void onPlayStart() {
                PlayStatusEvent playStatusEvent = new PlayStatusEvent();
                playStatusEvent.setType(2);
                // A type 2 event is posted on every play start, before any paging work.
                EventBus.getDefault().post(playStatusEvent);

                //播放下一首时 判断是否为多集歌曲如果是要拼接播放列表添加到播放器里面
                if (getAlbumArgs() != null) {
                    XmPlayerManager player = getPlayerManager();

                    int currentIndex = player.getCurrentIndex();
                    String id = albumArgs.getString("KEY_ALBUM_ID");
                    long id_ = Long.parseLong(id);
                    String _contentType = albumArgs.getString("KEY_ALBUM_CONTENT_TYPE");
                    int contentType = Integer.valueOf(_contentType);
                    String order = albumArgs.getString("KEY_ALBUM_ORDER");

                    String curPage = albumArgs.getString("KEY_ALBUM_PAGE");
                    int pageNum = Integer.valueOf(curPage);

                    String page = albumArgs.getString("page");
                    // nextPage is seeded from the "page" entry on the first start after
                    // setAlbumArgs and afterwards only grows, so it always names the furthest page
                    // fetched.
                    if (nextPage == 0) {
                        nextPage = Integer.valueOf(page);
                    }

                    // Once playPrevious has moved back, prevPage replaces the stored page number,
                    // so the position is counted from the earliest loaded page.
                    onTrackSelected(currentIndex, order, prevPage > 0 ? prevPage : pageNum);

                    //当前加载的列表真为播放的最后一首时
                    if (currentIndex >= player.getPlayListSize() - 1) {
                        nextPage += 1;
                        loadNextPage(currentIndex, id_, contentType, order, nextPage);

                    }

                }
            }

            @Override
            public void onPlayStop() {
                super.onPlayStop();
            }


            @Override
            public void onPlayProgress(int currPos, int duration) {
                // 播放进度改变时调用
                PlayStatusEvent playStatusEvent = new PlayStatusEvent();
                // Each progress callback is forwarded as a type 1 event carrying the position and
                // duration exactly as the player reports them.
                playStatusEvent.setType(1);
                playStatusEvent.setProgress(currPos);
                playStatusEvent.setDuration(duration);
                EventBus.getDefault().post(playStatusEvent);

            }

        });
    }


    /**
     * Records the starting track's id, posts a selection event, stores a position number for the
     * current source and refreshes the notification. The number counts tracks across 20-track
     * pages. For desc, page 2 index 3 gives (2-1)*20+3+1 = 24; for asc the same track gives
     * -((2-1)*20+3)-1 = -24, so the sign carries the order. Any other order stores 0.
     */
    private void onTrackSelected(int index, String order, int pageNum) {

        // The index comes from the player's current index, so it must fall inside the current play
        // list.
        Track track = getPlayerManager().getPlayList().get(index);
        currentTrackId = track.getDataId();
        postSelectNumberEvent();
        int num = 0;
        if ("desc".equals(order)) {
            num = (pageNum - 1) * 20 + index + 1;
        } else if ("asc".equals(order)) {
            num = -((pageNum - 1) * 20 + index) - 1;

        } else {
            num = 0;
        }
        Object object = getSelectedSource();
        // Nothing is stored when no source is selected or when the source is neither a
        // ColumnAlbumItem nor an Album.
        if (object != null) {
            if (object instanceof ColumnAlbumItem) {
                AlbumStore.getInstance().updateVoiceOrder(((ColumnAlbumItem) object).getId(), num);
            } else if (object instanceof Album) {
                AlbumStore.getInstance().updateVoiceOrder(((Album) object).getId(), num);
            }
        }

        showNotification(context);
        // 切换歌曲时调用
    }

    /**
     * A SelectNumberEvent of type 7 is posted whenever the selected track changes or a loaded page
     * alters the play list.
     */
    private void postSelectNumberEvent() {
        SelectNumberEvent selectNumberEvent = new SelectNumberEvent();
        selectNumberEvent.setType(7);
        EventBus.getDefault().post(selectNumberEvent);
    }


    /**
     * The order matters. The receiver is unregistered while context is still set, and instance and
     * context are cleared last. An IllegalArgumentException from a receiver that was never
     * registered is logged rather than thrown.
     */
    public void release() {
        currentTrackId = -1;
        playing = false;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            MiscUtils.logError(new Object[]{"----没有注册广播接受者异常-----"});
        }
        getPlayerManager().release();
        clearSelection();
        cancelNotification(context);
        receiver = null;
        instance = null;
        context = null;
    }

    /**
     * Only the track id and playing flag are cleared; the receiver, player, source and
     * notification stay as they are.
     */
    public void reset() {
        currentTrackId = -1;
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public XmPlayerManager getPlayerManager() {
        return XmPlayerManager.getInstance(context);
    }

    /**
     * This uses the field context, not ctx. Both notification builders post under id 107, so this
     * cancel removes that notification.
     */
    public void cancelNotification(Context ctx) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(107);
    }

    /**
     * 显示通知控制栏
     */
    public void showNotification(Context ctx) {

        // Builds the collapsed view with previous, pause and next buttons and a delete intent,
        // each sent as a broadcast to XiMaLaYaReceiver; the middle button always sends the pause
        // action here, unlike in updateNotification. The notification is posted only inside the
        // image callback, so nothing appears until the cover bitmap arrives, and nothing at all
        // when the player has no current index.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.obnolio.ubaby");
        builder.setSmallIcon(R.drawable.logo);
        builder.setAutoCancel(false);
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification_ximalaya);

        //  previous的事件监听
        Intent buttonPreviousIntent = new Intent("com.haoyunma.pre");
        buttonPreviousIntent.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent intent_prev = PendingIntent.getBroadcast(context, 0, buttonPreviousIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv1, intent_prev);


        //play的事件监听
        Intent buttonPlayIntent = new Intent("com.haoyunma.pause");
        buttonPlayIntent.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent intent_paly = PendingIntent.getBroadcast(context, 1, buttonPlayIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv2, intent_paly);


        //next的事件监听
        Intent buttonNextIntent = new Intent("com.haoyunma.next");
        buttonNextIntent.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent intent_next = PendingIntent.getBroadcast(context, 2, buttonNextIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv3, intent_next);


        builder.setCustomContentView(remoteViews);
        Intent intentDelete = new Intent("com.haoyunma.delete");
        intentDelete.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pIntentDele = PendingIntent.getBroadcast(context, 3, intentDelete, 0);
        builder.setDeleteIntent(pIntentDele);

        Intent mIntent = new Intent("com.haoyunma.start_play_act");
        mIntent.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, mIntent, 0);
        builder.setContentIntent(pendingIntent);

        final XmPlayerManager player = getPlayerManager();
        int currentIndex = player.getCurrentIndex();
        if (currentIndex > -1) {
            Track track = player.getPlayList().get(currentIndex);
            String title = track.getTrackTitle();
            remoteViews.setTextViewText(R.id.title, title);


            // The builder, views and title are captured by the callback and used after this method
            // returns, once the bitmap is delivered.
            GlideImageLoader.loadBitmap(context, track.getCoverUrlMiddle(), new ImageCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Bitmap bitmap) {
                    remoteViews.setImageViewBitmap(R.id.iv4, bitmap);
                    // The expanded view also gets the cover and title. createBigRemoteViews sets
                    // the delete and content intents on the same builder as a side effect.
                    RemoteViews bigRemoteViews = createBigRemoteViews(builder);
                    bigRemoteViews.setImageViewBitmap(R.id.iv4, bitmap);
                    bigRemoteViews.setTextViewText(R.id.title, title);
                    builder.setCustomBigContentView(bigRemoteViews);
                    Notification notification = builder.build();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // On Android O and later a notification must belong to a channel, so a channel
                    // with the builder's id is created before notify; creating it again with the
                    // same id does not add a second channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.createNotificationChannel(new NotificationChannel("com.obnolio.ubaby",
                                "宝宝听", NotificationManager.IMPORTANCE_HIGH));
                    }
                    notificationManager.notify(107, notification);
                }
            });

        }

    }

    /**
     * Works like showNotification, but the middle button follows the playing argument. True sends
     * the pause action with the play_top icon; false sends the play action with the suspend_top
     * icon. The expanded view from createBigRemoteViews reads the field playing instead of this
     * argument. The current index is used directly, so a current track must exist.
     */
    public void updateNotification(Context ctx, boolean playing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.obnolio.ubaby");
        builder.setSmallIcon(R.drawable.logo);
        builder.setAutoCancel(false);
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification_ximalaya);

        //  previous的事件监听
        Intent buttonPreviousIntent = new Intent("com.haoyunma.pre");
        buttonPreviousIntent.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent intent_prev = PendingIntent.getBroadcast(context, 0, buttonPreviousIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv1, intent_prev);


        //play的事件监听
        int resPlay = R.drawable.notification_button_suspend_top;
        if (playing) {
            Intent buttonPlayIntent = new Intent("com.haoyunma.pause");
            buttonPlayIntent.setClass(context, XiMaLaYaReceiver.class);
            PendingIntent intent_paly = PendingIntent.getBroadcast(context, 1, buttonPlayIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv2, intent_paly);
            resPlay = R.drawable.notification_button_play_top;
            remoteViews.setImageViewResource(R.id.iv2, resPlay);

        } else {
            Intent buttonPlayIntent = new Intent("com.haoyunma.play");
            buttonPlayIntent.setClass(context, XiMaLaYaReceiver.class);
            PendingIntent intent_paly = PendingIntent.getBroadcast(context, 1, buttonPlayIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv2, intent_paly);
            resPlay = R.drawable.notification_button_suspend_top;
            remoteViews.setImageViewResource(R.id.iv2, resPlay);
        }


        //next的事件监听
        Intent buttonNextIntent = new Intent("com.haoyunma.next");
        buttonNextIntent.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent intent_next = PendingIntent.getBroadcast(context, 2, buttonNextIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv3, intent_next);


        builder.setCustomContentView(remoteViews);
        Intent intentDelete = new Intent("com.haoyunma.delete");
        intentDelete.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pIntentDele = PendingIntent.getBroadcast(context, 3, intentDelete, 0);
        builder.setDeleteIntent(pIntentDele);

        Intent mIntent = new Intent("com.haoyunma.start_play_act");
        mIntent.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, mIntent, 0);
        builder.setContentIntent(pendingIntent);

        final XmPlayerManager player = getPlayerManager();
        int currentIndex = player.getCurrentIndex();
        Track track = player.getPlayList().get(currentIndex);
        String title = track.getTrackTitle();
        remoteViews.setTextViewText(R.id.title, title);


        GlideImageLoader.loadBitmap(context, track.getCoverUrlMiddle(), new ImageCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Bitmap bitmap) {
                remoteViews.setImageViewBitmap(R.id.iv4, bitmap);
                // Custom big content views need API 16 or higher, so the expanded layout is
                // attached only there.
                if (Build.VERSION.SDK_INT >= 16) {
                    RemoteViews bigRemoteViews = createBigRemoteViews(builder);
                    bigRemoteViews.setTextViewText(R.id.title, title);
                    bigRemoteViews.setImageViewBitmap(R.id.iv4, bitmap);
                    builder.setCustomBigContentView(bigRemoteViews);
                }
                Notification notification = builder.build();
                NotificationManager manage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manage.createNotificationChannel(new NotificationChannel("com.obnolio.ubaby",
                            "宝宝听", NotificationManager.IMPORTANCE_HIGH));
                }
                manage.notify(107, notification);
            }
        });

    }

    /**
     * Builds the expanded layout with the same broadcast actions and request codes as the
     * collapsed one and chooses pause or play by the playing field. It also sets the delete and
     * content intents on the given builder.
     */
    private RemoteViews createBigRemoteViews(NotificationCompat.Builder builder) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_notification_ximalaya2);
        Intent buttonPreviousIntent = new Intent("com.haoyunma.pre");
        buttonPreviousIntent.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent intent_prev = PendingIntent.getBroadcast(context, 0, buttonPreviousIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv1, intent_prev);

        //play的事件监听

        if (playing) {
            Intent buttonPlayIntent = new Intent("com.haoyunma.pause");
            buttonPlayIntent.setClass(context, XiMaLaYaReceiver.class);
            PendingIntent intent_pause = PendingIntent.getBroadcast(context, 1, buttonPlayIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv2, intent_pause);
            remoteViews.setImageViewResource(R.id.iv2, R.drawable.notification_button_play_top);

        } else {
            Intent buttonPlayIntent = new Intent("com.haoyunma.play");
            buttonPlayIntent.setClass(context, XiMaLaYaReceiver.class);
            PendingIntent intent_paly = PendingIntent.getBroadcast(context, 1, buttonPlayIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.iv2, intent_paly);
            remoteViews.setImageViewResource(R.id.iv2, R.drawable.notification_button_suspend_top);
        }


        //next的事件监听
        Intent buttonNextIntent = new Intent("com.haoyunma.next");
        buttonNextIntent.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent intent_next = PendingIntent.getBroadcast(context, 2, buttonNextIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv3, intent_next);

        Intent intentDelete = new Intent("com.haoyunma.delete");
        intentDelete.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pIntentDele = PendingIntent.getBroadcast(context, 3, intentDelete, 0);
        builder.setDeleteIntent(pIntentDele);

        Intent mIntent = new Intent("com.haoyunma.start_play_act");
        mIntent.setClass(context, XiMaLaYaReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, mIntent, 0);
        builder.setContentIntent(pendingIntent);
        return remoteViews;
    }

    //来源
    public Object getSelectedSource() {
        // 5 and 6 are the values written by setColumnItem and setAlbum. Only one reference is
        // returned, and the other stays stored but ignored.
        if (sourceType == 5) {
            return columnItem;
        } else if (sourceType == 6) {
            return album;
        }
        return null;
    }

    public void setColumnItem(ColumnAlbumItem columnItem) {
        sourceType = 5;
        this.columnItem = columnItem;
    }

    public void setAlbum(Album album) {
        sourceType = 6;
        this.album = album;
    }

    /**
     * Builds a ColumnAlbumItem from separate fields and selects it through setColumnItem, so
     * sourceType becomes 5.
     */
    public void setColumnItemInfo(int albumId, String title, String intro, String coverUrlMiddle, int contentType, int includeTrackCount, int playCount){
        ColumnAlbumItem columnItem = new ColumnAlbumItem();
        columnItem.setId(albumId);
        columnItem.setTitle(title);
        columnItem.setIntro(intro);
        columnItem.setCoverUrlMiddle(coverUrlMiddle);
        columnItem.setContentType(contentType);
        columnItem.setIncludeTrackCount(includeTrackCount);
        columnItem.setPlayCount(playCount);
        setColumnItem(columnItem);
      
    }

    /**
     * Both source references are dropped but sourceType is kept, so getSelectedSource returns null
     * afterwards.
     */
    public void clearSelection() {
        album = null;
        columnItem = null;
    }

    public Bundle getAlbumArgs() {
        return albumArgs;
    }

    /**
     * A new Bundle resets both page cursors, so paging restarts from the pages the Bundle names.
     */
    public void setAlbumArgs(Bundle albumArgs) {
        nextPage = 0;
        prevPage = 0;
        this.albumArgs = albumArgs;
    }


    /**
     * Fetches one 20-track page and appends it to the player's list, passing index back as the
     * playing position so playback continues on the same track. contentType 1 uses getTracks with
     * album_id; 3 uses the customized column detail with id; any other type fetches nothing.
     * Errors are only logged, and nextPage stays advanced.
     */
    private void loadNextPage(final int index, long albumId, final int contentType, String order, final int page) {
        MiscUtils.logError(new Object[]{
                "---------后台加载数据---" + albumId + "----page:" + page + "----order:" + order});
        if (contentType == 1) {

            Map<String, String> map = new HashMap<String, String>();
            map.put("album_id", "" + albumId);
            map.put("sort", order);
            map.put("page", page + "");
            map.put("count", "20");

            CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
                @Override
                public void onSuccess(TrackList trackList) {
                    handleTrackList(trackList);

                }

                public void handleTrackList(TrackList trackList) {
                    // A null result adds nothing and posts no event.
                    if (trackList != null) {
                        MiscUtils.logError(new Object[]{"-------------加载数据成功。。。。"});

                        List<Track> newList = trackList.getTracks();
                        // The list from getPlayList gets the new tracks added and is handed back
                        // through setPlayList, so the player holds the longer list.
                        List<Track> oldList = getPlayerManager().getPlayList();
                        oldList.addAll(newList);
                        getPlayerManager().setPlayList(oldList, index);
                        postSelectNumberEvent();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    MiscUtils.logError(new Object[]{"---错误---i:" + i + "--s:" + s});
                }
            });
        } else if (contentType == 3) {
            //获取订阅专辑下声音列表 。
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", "" + albumId);
            map.put("page", page + "");
            map.put("count", "20");
            map.put("sort", order);


            CommonRequest.getCustomizedTrackColumDetail(map, new IDataCallBack<CustomizedTrackColumnDetail>() {
                @Override
                public void onSuccess(CustomizedTrackColumnDetail customizedTrackColumnDetail) {
                    handleColumnDetail(customizedTrackColumnDetail);
                }

                public void handleColumnDetail(CustomizedTrackColumnDetail customizedTrackColumnDetail) {
                    if (customizedTrackColumnDetail != null) {

                        // Column items are converted to Track objects, so both content types feed
                        // the same kind of play list.
                        List<Track> newList = XmCustomizedModelUtil.customizedTrackListToTrackList(customizedTrackColumnDetail.getColumnItemses());

                        List<Track> oldList = getPlayerManager().getPlayList();
                        oldList.addAll(newList);
                        getPlayerManager().setPlayList(oldList, index);


                        postSelectNumberEvent();
                    }

                }

                @Override
                public void onError(int i, String s) {
                    MiscUtils.logError(new Object[]{"---错误---i:" + i + "--s:" + s});

                }
            });

        }
    }

    //播放上一首
    public void playPrevious() {
        // Moves the backward cursor one page earlier and fetches that page; at the first page it
        // instead plays the last track of the loaded list. Example: with stored page 3 and
        // prevPage 0, prevPage becomes 2 and page 2 is loaded; a second call moves to 1; a third
        // sees prevPage <= 1 and plays index size-1. A stored page of 1 or less plays the last
        // track at once.
        if (getAlbumArgs() != null) {
            XmPlayerManager player = getPlayerManager();
            int currentIndex = player.getCurrentIndex();
            String id = albumArgs.getString("KEY_ALBUM_ID");
            long id_ = Long.parseLong(id);
            String _contentType = albumArgs.getString("KEY_ALBUM_CONTENT_TYPE");
            final int contentType = Integer.valueOf(_contentType);
            String order = albumArgs.getString("KEY_ALBUM_ORDER");

            String curPage = albumArgs.getString("KEY_ALBUM_PAGE");
            final int pageNum = Integer.valueOf(curPage);
            if (prevPage == 0){
                if (pageNum <= 1){
                    getPlayerManager().play(getPlayerManager().getPlayListSize() - 1);

                    return;
                }else {
                    prevPage =pageNum -1;
                }

            }else {
                if (prevPage <= 1){
                    getPlayerManager().play(getPlayerManager().getPlayListSize() - 1);
                    return;
                }else {
                    prevPage -= 1;
                }
            }

            // This is reached only when a page earlier than the loaded ones remains.
            loadPreviousPage(currentIndex, id_, contentType, order, prevPage);

        }
    }
    /**
     * Fetches one page like loadNextPage but places it before the current tracks in a new list.
     * The player is then positioned at index 19, which with a full page of 20 is the last fetched
     * track, just before the track that was first; the index argument is not used.
     */
    private void loadPreviousPage(final int index, long albumId, final int contentType, String order, final int page) {
        MiscUtils.logError(new Object[]{
                "---------后台加载数据---" + albumId + "----page:" + page + "----order:" + order});
        if (contentType == 1) {

            Map<String, String> map = new HashMap<String, String>();
            map.put("album_id", "" + albumId);
            map.put("sort", order);
            map.put("page", page + "");
            map.put("count", "20");

            CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
                @Override
                public void onSuccess(TrackList trackList) {
                    handleTrackList(trackList);

                }

                public void handleTrackList(TrackList trackList) {
                    if (trackList != null) {
                        MiscUtils.logError(new Object[]{"-------------加载数据成功。。。pre。"});

                        List<Track> newList = trackList.getTracks();
                        List<Track> oldList = getPlayerManager().getPlayList();
                        // A new list is built so the fetched tracks come first and the old ones
                        // follow in their order.
                        List<Track> cloneList = new ArrayList<>();
                        cloneList.addAll(newList);
                        cloneList.addAll(oldList);
                        getPlayerManager().setPlayList(cloneList, 19);
                        postSelectNumberEvent();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    MiscUtils.logError(new Object[]{"---错误---i:" + i + "--s:" + s});
                }
            });
        } else if (contentType == 3) {
            //获取订阅专辑下声音列表 。
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", "" + albumId);
            map.put("page", page + "");
            map.put("count", "20");
            map.put("sort", order);


            CommonRequest.getCustomizedTrackColumDetail(map, new IDataCallBack<CustomizedTrackColumnDetail>() {
                @Override
                public void onSuccess(CustomizedTrackColumnDetail customizedTrackColumnDetail) {
                    handleColumnDetail(customizedTrackColumnDetail);
                }

                public void handleColumnDetail(CustomizedTrackColumnDetail customizedTrackColumnDetail) {
                    if (customizedTrackColumnDetail != null) {

                        List<Track> newList = XmCustomizedModelUtil.customizedTrackListToTrackList(customizedTrackColumnDetail.getColumnItemses());

                        List<Track> oldList = getPlayerManager().getPlayList();
                        List<Track> cloneList = new ArrayList<>();
                        cloneList.addAll(newList);
                        cloneList.addAll(oldList);
                        // The same prepend and index 19 apply to column content after conversion.
                        getPlayerManager().setPlayList(cloneList, 19);


                        postSelectNumberEvent();
                    }

                }

                @Override
                public void onError(int i, String s) {
                    // Failures are only logged; prevPage has already moved back.
                    MiscUtils.logError(new Object[]{"---错误---i:" + i + "--s:" + s});

                }
            });

        }
    }

}
