/*
 * Plays one video full screen using the "videoUrl" extra; the thumbnail and title extras are
 * stored but not passed to the player. The activity finishes when the player reports action type
 * 8. Back presses go to the player first, and all videos are released when the screen pauses.
 */
package com.obnolio.dayima.v2.activity.video;

import android.os.Bundle;

import com.obnolio.controller.medialib.VideoPlayerCallback;
import com.obnolio.controller.medialib.YMVideoPlayerStandard;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;

public class FullScreenPlayVideoActivity extends Base {
    public String videoUrl;
    public String thumbImageUrl;
    public String videoTitle;
    private YMVideoPlayerStandard videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitleBarVisible(false);
        videoUrl = getIntent().getStringExtra("videoUrl");
        thumbImageUrl = getIntent().getStringExtra("thumbImage");
        videoTitle = getIntent().getStringExtra("videoTitle");
        videoPlayer = findViewById(R.id.video_fullscreen_id);
        YMVideoPlayerStandard.startFullscreen(getContext(), YMVideoPlayerStandard.class, videoUrl, "");
        videoPlayer.setYMUserAction(new VideoPlayerCallback() {
            @Override
            public void onAction(int type, String url, int screen, Object... objects) {
                if (8 == type) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A true result means the player handled the press, so the activity stays open.
        if (YMVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on pause stops playback once the screen is no longer in front.
        YMVideoPlayerStandard.releaseAllVideos();
    }
}
