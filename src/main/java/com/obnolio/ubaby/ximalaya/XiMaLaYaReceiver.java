/*
 * Turns playback broadcast actions into calls on the shared XiMaLaYaPlayerManager and its
 * XmPlayerManager, keeping the manager's playing flag and notification in step with play and
 * pause. Previous and next fall back when the player's list has no neighbour, and another action
 * reopens the play screen from album arguments the manager stored. Whatever the action, even an
 * unmatched one, a SelectNumberEvent of type 7 is posted on the default EventBus afterwards.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.model.ximalaya.SelectNumberEvent;

import org.greenrobot.eventbus.EventBus;

public class XiMaLaYaReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        XiMaLaYaPlayerManager manager = XiMaLaYaPlayerManager.getInstance(context);
        XmPlayerManager player = manager.getPlayerManager();
        // 播放,暂停的逻辑
        if ("com.haoyunma.play".equals(action)) {//播放
            player.play();
            manager.setPlaying(true);
            manager.updateNotification(ApplicationManager.getContext(), true);
        } else if ("com.haoyunma.pause".equals(action)) {//暂停
            player.pause();
            manager.setPlaying(false);
            manager.updateNotification(ApplicationManager.getContext(), false);
        } else if ("com.haoyunma.pre".equals(action)) {//上一首
            if (player.hasPreSound()) {
                // The flag and notification are updated before the skip only when the player is
                // stopped, so it is then marked as playing.
                if (player.isPlaying() == false) {
                    manager.setPlaying(true);
                    manager.updateNotification(ApplicationManager.getContext(), true);
                }
                player.playPre();
            } else {
                // With no earlier sound in the player's list, stepping back is left to the
                // manager's playPrevious.
                manager.playPrevious();
            }
        } else if ("com.haoyunma.next".equals(action)) {//下一首
            if (player.hasNextSound()) {
                if (player.isPlaying() == false) {
                    manager.setPlaying(true);
                    manager.updateNotification(ApplicationManager.getContext(), true);
                }
                player.playNext();
            } else {
                // At the end of the list, next wraps to index 0.
                player.play(0);
            }
        } else if ("com.haoyunma.delete".equals(action)) {//停止并清除
            if (player.isPlaying()) {
                player.pause();
            }
            // Playback is paused first only if it is running, then the manager's state is reset.
            manager.reset();
        } else if ("com.haoyunma.start_play_act".equals(action)) {//启动Activity
            manager.cancelNotification(context);
            Bundle bundle = manager.getAlbumArgs();
            if (bundle != null) {
                int index = player.getCurrentIndex();
                Intent playIntent = new Intent(context, XiMaLaYaPlayActivity.class);
                // A receiver context is not an activity, so the new-task flag is needed to start
                // one from it.
                playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                playIntent.putExtra("KEY_ALBUM_INDEX", index);
                // The stored bundle holds these values as strings; a missing or non-numeric entry
                // makes parseLong or valueOf throw NumberFormatException.
                playIntent.putExtra("KEY_ALBUM_ID", Long.parseLong(bundle.getString("KEY_ALBUM_ID")));
                playIntent.putExtra("KEY_ALBUM_CONTENT_TYPE", Integer.valueOf(bundle.getString("KEY_ALBUM_CONTENT_TYPE")));
                playIntent.putExtra("KEY_ALBUM_ORDER", bundle.getString("KEY_ALBUM_ORDER"));
                playIntent.putExtra("KEY_ALBUM_PAGE", Integer.valueOf(bundle.getString("KEY_ALBUM_PAGE")));
                context.startActivity(playIntent);
            } else {
                MiscUtils.logError("---------------bundle  is  null");
            }

        }
        SelectNumberEvent event = new SelectNumberEvent();
        event.setType(7);
        EventBus.getDefault().post(event);
        MiscUtils.logError("------------------------收到广播："+action);
    }

}
