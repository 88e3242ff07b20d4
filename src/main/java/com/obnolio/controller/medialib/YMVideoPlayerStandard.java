/*
 * Adds code-built controls over the inherited surface: a cover image, a top bar with back button
 * and title, a centred start button and loading spinner, and a bottom bar with times, a 0–100 seek
 * bar and a fullscreen button. onStateChanged maps each state to which of these show and starts or
 * stops progressUpdater. Clicks route to togglePlay, startPlay, enterFullscreen or backPress, and
 * releasing the seek bar seeks by percentage of the duration.
 */
package com.obnolio.controller.medialib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obnolio.controller.medialib.ui.MediaPlayerWrapper;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;

/**
 * 带封面、标题、播放按钮、进度条和全屏/返回按钮的播放器
 */
public class YMVideoPlayerStandard extends YMVideoPlayer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public final ImageView thumbImageView;
    public final ImageView startButton;
    public final ImageView backButton;
    public final ImageView fullscreenButton;
    public final TextView titleTextView;
    public final TextView currentTimeTextView;
    public final TextView totalTimeTextView;
    public final SeekBar progressBar;
    public final ProgressBar loadingProgressBar;
    private final LinearLayout bottomContainer;

    /**
     * Polls position and duration every 500 ms, stopping when the shared state is no longer
     * PLAYING or PAUSE.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (playState == STATE_PLAYING || playState == STATE_PAUSE) {
                int position = surfaceView.getCurrentPosition();
                int duration = surfaceView.getDuration();
                // A duration of 0 means not yet known, so the bar keeps its value rather than
                // dividing by zero.
                if (duration > 0) {
                    // Example: 30,000 of 120,000 ms gives 25; multiplying as long keeps position ×
                    // 100 from overflowing int.
                    progressBar.setProgress((int) (position * 100L / duration));
                }
                currentTimeTextView.setText(DurationFormatter.format(position));
                totalTimeTextView.setText(DurationFormatter.format(duration));
                postDelayed(this, 500);
            }
        }
    };

    public YMVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public YMVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added after the surface that the parent constructor placed, so the cover hides the video
        // while idle.
        addView(thumbImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        top.addView(backButton);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine(true);
        top.addView(titleTextView);
        addView(top, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        addView(startButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingProgressBar = new ProgressBar(context);
        loadingProgressBar.setVisibility(View.GONE);
        addView(loadingProgressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bottomContainer = new LinearLayout(context);
        bottomContainer.setGravity(Gravity.CENTER_VERTICAL);
        currentTimeTextView = new TextView(context);
        currentTimeTextView.setTextColor(Color.WHITE);
        currentTimeTextView.setText(DurationFormatter.format(0));
        bottomContainer.addView(currentTimeTextView);
        progressBar = new SeekBar(context);
        progressBar.setMax(100);
        // Width 0 with weight 1 lets the seek bar take whatever width the two time labels leave.
        bottomContainer.addView(progressBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        totalTimeTextView = new TextView(context);
        totalTimeTextView.setTextColor(Color.WHITE);
        totalTimeTextView.setText(DurationFormatter.format(0));
        bottomContainer.addView(totalTimeTextView);
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        bottomContainer.addView(fullscreenButton);
        addView(bottomContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        thumbImageView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        // Runs after every view is assigned, so the idle controls show from the start; as this
        // instance is not current yet, the shared state is unchanged.
        onStateChanged(STATE_NORMAL);
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        titleTextView.setText(getTitle());
        // Hidden when setUp asked for no fullscreen button or when this already is the fullscreen
        // player.
        fullscreenButton.setVisibility(fullscreenButtonShown && !isFullscreenPlayer() ? View.VISIBLE : View.GONE);
    }

    public void setThumbImage(String imageUrl) {
        GlideUtils.loadStringRes(thumbImageView, imageUrl, GlideUtils.defConfig, null);
    }

    @Override
    protected void onStateChanged(int state) {
        super.onStateChanged(state);
        // Guards calls that arrive while the final view fields are still null, before this
        // constructor has assigned them.
        if (thumbImageView == null) {
            return;
        }
        // Idle states show the cover and hide the bottom bar; PREPARING swaps the start button for
        // the spinner.
        boolean idle = state == STATE_NORMAL || state == STATE_AUTO_COMPLETE || state == STATE_ERROR;
        thumbImageView.setVisibility(idle ? View.VISIBLE : View.GONE);
        loadingProgressBar.setVisibility(state == STATE_PREPARING ? View.VISIBLE : View.GONE);
        startButton.setVisibility(state == STATE_PREPARING ? View.GONE : View.VISIBLE);
        // The icon offers pause only while playing; every other state offers play.
        startButton.setImageResource(state == STATE_PLAYING ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        bottomContainer.setVisibility(idle ? View.INVISIBLE : View.VISIBLE);
        // Removing first keeps a single update chain even when PLAYING is entered repeatedly.
        removeCallbacks(progressUpdater);
        if (state == STATE_PLAYING) {
            post(progressUpdater);
        } else if (idle) {
            // Idle states reset the bar; PAUSE and PREPARING keep it where it was.
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onBufferingUpdateMainThread(int percent) {
        // The start and end sentinels toggle the spinner; other values outside 0–100 are ignored.
        if (percent == MediaPlayerWrapper.BUFFERING_START) {
            loadingProgressBar.setVisibility(View.VISIBLE);
        } else if (percent == MediaPlayerWrapper.BUFFERING_END) {
            loadingProgressBar.setVisibility(View.GONE);
        } else if (percent >= 0 && percent <= 100) {
            progressBar.setSecondaryProgress(percent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            togglePlay();
        } else if (v == thumbImageView) {
            // Tapping the cover sends its own event, then starts like a fresh play with the
            // network check.
            onEvent(VideoPlayerCallback.ON_CLICK_START_THUMB);
            startPlay();
        } else if (v == fullscreenButton) {
            enterFullscreen();
        } else if (v == backButton) {
            // In fullscreen, back quits the registered fullscreen player; inline, it only reports
            // ON_CLICK_BACK.
            if (isFullscreenPlayer()) {
                backPress();
            } else {
                onEvent(VideoPlayerCallback.ON_CLICK_BACK);
            }
        } else if (v == surfaceView) {
            onEvent(VideoPlayerCallback.ON_CLICK_BLANK);
            // Tapping the video toggles the bottom bar; the next state change sets it again.
            bottomContainer.setVisibility(bottomContainer.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks by the bar's percentage: progress 25 of a 120,000 ms video goes to 30,000 ms. With
        // duration 0 the drag is ignored and no event is sent.
        int duration = surfaceView.getDuration();
        if (duration > 0) {
            surfaceView.seekTo((int) ((long) seekBar.getProgress() * duration / 100));
            onEvent(VideoPlayerCallback.ON_SEEK_POSITION);
        }
    }
}
