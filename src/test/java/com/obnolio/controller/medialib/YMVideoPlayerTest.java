/*
 * Drives the video player and the video advert cards under Robolectric, with ShadowMediaPlayer
 * supplying a 60-second clip for one address. The first test walks YMVideoPlayerStandard through
 * the mobile-data prompt, preparing, playing, pausing, release and resuming to completion, reading
 * the static playState at each step. The other tests bind VideoAdvertHolder cards to views built
 * from the holder's layout. They check the shown title and which ad's pause is reported after a
 * view is reused for another ad. idle() advances the main looper's clock so delayed work runs.
 */
package com.obnolio.controller.medialib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import com.obnolio.controller.medialib.bean.CurrentItemMetaData;
import com.obnolio.controller.medialib.manager.MediaController;
import com.obnolio.controller.medialib.model.VideoAdModel;
import com.obnolio.controller.medialib.ui.VideoPlayerView;
import com.obnolio.controller.pulltorecycer.lokubuka.CardViewHolder;
import com.obnolio.ubaby.testassistant.advert.VideoAdvertHolder;
import com.obnolio.ubaby.testassistant.listvideo.component.card.VideoViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YMVideoPlayerTest {
	private static final String URL = "https://video.apphost.example/fushi.mp4";

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void playsOnMobileDataOnlyWhenAllowedAndResumesWhereItWasLeft() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The phone-state permission is granted and an LTE mobile connection is reported, so the
		// player sees mobile data.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// ShadowMediaPlayer gives this data source a 60000 ms duration and a 500 ms preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 500));
		YMVideoPlayerStandard player = new YMVideoPlayerStandard(activity);
		activity.setContentView(player);
		player.setUp(URL, YMVideoPlayer.SCREEN_NORMAL, "宝宝辅食");

		// on mobile data the user is asked first
		player.startButton.performClick();
		// The first tap only opens the mobile-data prompt, so the state stays normal until the
		// prompt's positive button is pressed.
		assertEquals(YMVideoPlayer.STATE_NORMAL, YMVideoPlayer.playState);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(YMVideoPlayer.STATE_PREPARING, YMVideoPlayer.playState);
		// the picture becomes available: the video is prepared and plays
		player.surfaceView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
		idle(5);
		assertEquals(YMVideoPlayer.STATE_PLAYING, YMVideoPlayer.playState);
		player.startButton.performClick();
		assertEquals(YMVideoPlayer.STATE_PAUSE, YMVideoPlayer.playState);
		// The paused position is kept to compare with the position after release; it must be above
		// 0 because playback ran.
		int left = player.surfaceView.getCurrentPosition();

		// closed and played again: it goes on where it was left, and at its end forgets the place
		YMVideoPlayer.releaseAllVideos();
		player.startButton.performClick();
		idle(1);
		assertTrue(left > 0 && player.surfaceView.getCurrentPosition() >= left);
		// Sixty more seconds of idling run past the 60000 ms duration, so the clip completes and
		// the saved progress for the address reads 0.
		idle(60);
		assertEquals(YMVideoPlayer.STATE_AUTO_COMPLETE, YMVideoPlayer.playState);
		assertEquals(0, DurationFormatter.getSavedProgress(activity, URL));
	}

	@Test
	public void homeVideoAdCardShowsItsTitle() {
		VideoAdvertHolder ad = new VideoAdvertHolder(new MediaController(null), ad("宝宝辅食小课堂"));
		// CardViewHolder inflates the holder's layout into a parent, and update is expected to
		// leave a VideoViewHolder in the view's tag.
		View card = new CardViewHolder(new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get()), ad.getLayout()).itemView;
		ad.update(0, card);
		assertEquals("宝宝辅食小课堂", ((VideoViewHolder) card.getTag()).title.getText().toString());
	}

	@Test
	public void adCardViewRecycledForAnotherAdReportsOnlyThatAdsPause() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 500));
		final List<String> paused = new ArrayList<String>();
		MediaController manager = new MediaController(null);
		VideoAdvertHolder first = new VideoAdvertHolder(manager, pausing(ad("first"), paused));
		VideoAdvertHolder second = new VideoAdvertHolder(manager, pausing(ad("second"), paused));
		View card = new CardViewHolder(new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get()), first.getLayout()).itemView;
		// the list shows the first ad, recycles its view as it scrolls away and shows the second in it
		first.update(0, card);
		first.unbind(card);
		second.update(1, card);
		VideoPlayerView player = ((VideoViewHolder) card.getTag()).player;
		// Playback is started for the second ad in the reused view and then stopped, so only the
		// second ad's pause trackers may be walked.
		manager.playNewVideo(new CurrentItemMetaData(1, card), player, URL);
		player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
		manager.stopAnyPlayback();
		idle(1);
		assertEquals(Collections.singletonList("second"), paused);
	}

	/** the ad's pause tracker is no address: reporting it only notes the ad's title */
	private static VideoAdModel pausing(final VideoAdModel ad, final List<String> paused) {
		// Overriding iterator() makes every walk of the tracker list add the ad's title to paused,
		// which shows whose pause was reported.
		ad.pauseTrackers = new ArrayList<String>(Collections.singletonList(ad.title)) {
			@Override
			public Iterator<String> iterator() {
				paused.add(ad.title);
				return super.iterator();
			}
		};
		return ad;
	}

	private static VideoAdModel ad(String title) {
		VideoAdModel ad = new VideoAdModel();
		ad.title = title;
		ad.videoUrl = URL;
		return ad;
	}
}
