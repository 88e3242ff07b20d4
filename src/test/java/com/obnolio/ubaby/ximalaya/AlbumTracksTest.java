package com.obnolio.ubaby.ximalaya;

import android.app.Activity;
import android.content.Intent;

import com.obnolio.ubaby.Screens;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.obnolio.ubaby.Screens.*;

/**
 * The audio catalogue: an album of a recommended column lists its tracks, and a track opens the
 * player on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTracksTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	@Test
	public void trackOfAnAlbumOpensThePlayer() throws Exception {
		long album = api.add("columnalbums", new JSONObject().put("title", "胎教故事").put("intro", "睡前听").put("content_type", 1));
		api.add("tracks", new JSONObject().put("album_id", album).put("track_title", "小星星").put("duration", 60));
		// the album screen asks for its tracks before its list is made
		api.latency = 200;
		Intent intent = new Intent();
		intent.putExtra("idkeymorerecommend", 5);
		intent.putExtra("titlekeymorerecommend", "胎教");
		Activity albums = open(XimaLaYaRecommendMoreActivity.class, intent);
		tapText(albums, "胎教故事");
		Activity tracks = next(albums);
		tapText(tracks, "小星星");
		// on mobile data (the test device's network) the app asks first
		tap(tracks, "dialog_positivebutton");
		shows(next(tracks), "小星星");
	}
}
