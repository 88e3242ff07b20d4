/*
 * Builds a video card from recyclerview_list_video_item, sized to the screen width, and keeps its
 * cover, start button and loading bar in step with player events. The constructor computes one
 * height and applies it to the player, cover and player root. It then wraps the view in a
 * VideoViewHolder, exposed as videoHolder and stored as the view's tag. Finally it registers a
 * main-thread player listener that toggles those three views.
 */
package com.obnolio.ubaby.views.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnolio.controller.medialib.DurationFormatter;
import com.obnolio.controller.medialib.ui.MediaPlayerWrapper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.testassistant.listvideo.component.card.VideoViewHolder;

public class IndexVideoAdvertWidget extends LinearLayout {

	private final int screenWidth = MiscUtils.getScreenWidth();
	public VideoViewHolder videoHolder = null;

	public IndexVideoAdvertWidget(Context context) {
		this(context, null);
	}

	public IndexVideoAdvertWidget(Context context,AttributeSet attrs){
		super(context,attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.recyclerview_list_video_item,this,true);
		int height = 326;
		final float pWidth = 580.0F;
		// Keeps a 580:326 ratio over the screen width minus 32dp. A 1080px screen with 32dp at
		// 96px gives 984 * 326 / 580, about 553px.
		int videoHeight = (int) ((screenWidth - MiscUtils.dpToPx(32.0F)) * height / pWidth);
		// These casts require the player, cover and playerRootView to sit in RelativeLayouts.
		RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.player).getLayoutParams();
		playerParams.height = videoHeight;
		RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.cover).getLayoutParams();
		coverParams.height = videoHeight;
		RelativeLayout.LayoutParams playerRootParams = (RelativeLayout.LayoutParams) view.findViewById(R.id.playerRootView).getLayoutParams();
		playerRootParams.height = videoHeight;
		final VideoViewHolder holder = new VideoViewHolder(view);
		// The callbacks read this public field rather than the local holder, so setting it to null
		// turns off their visibility updates.
		videoHolder = holder;
		view.setTag(holder);
		// The cover and start button are hidden while playing and shown again on completion, stop
		// or error. The loading bar is visible only between buffering 500 and the next 400, start,
		// stop or completion.
		holder.player.addMediaPlayerListener(new MediaPlayerWrapper.MainThreadMediaPlayerListener() {
			@Override
			public void onVideoSizeChangedMainThread(int width, int height) {
			}
			@Override
			public void onVideoPreparedMainThread() {
				if (videoHolder != null) {
					videoHolder.cover.setVisibility(View.INVISIBLE);
					videoHolder.startButton.setVisibility(View.INVISIBLE);
					videoHolder.loadingBar.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onVideoCompletionMainThread() {
				if (videoHolder != null) {
					videoHolder.cover.setVisibility(View.VISIBLE);
					videoHolder.startButton.setVisibility(View.VISIBLE);
					videoHolder.loadingBar.setVisibility(View.INVISIBLE);
				}
				// Uses the local holder, so saved progress is cleared on completion even when
				// videoHolder is null.
				DurationFormatter.clearSavedProgress(holder.title.getContext(), "");
			}

			@Override
			public void onVideoStoppedMainThread() {
				if (videoHolder != null) {
					videoHolder.cover.setVisibility(View.VISIBLE);
					videoHolder.startButton.setVisibility(View.VISIBLE);
					videoHolder.loadingBar.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onBufferingUpdateMainThread(int what) {
				if (videoHolder != null) {
					if (500 == what) {
						videoHolder.startButton.setVisibility(View.INVISIBLE);
						videoHolder.loadingBar.setVisibility(View.VISIBLE);
					} else if (400 == what) {
						videoHolder.loadingBar.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onErrorMainThread(int what, int extra) {
				// Unlike stop and completion, an error leaves the loading bar as it was.
				if (videoHolder != null) {
					videoHolder.cover.setVisibility(View.VISIBLE);
					videoHolder.startButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
