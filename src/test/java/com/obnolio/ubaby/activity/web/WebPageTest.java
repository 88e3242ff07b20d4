package com.obnolio.ubaby.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.obnolio.ubaby.Screens;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static com.obnolio.ubaby.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's web pages: a picture that a page asks for (its uploadphoto link) is handed back to
 * the page as the file it is in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	@BeforeClass
	public static void startServers() throws Exception {
		Screens.startServers();
	}

	@AfterClass
	public static void stopServers() {
		Screens.stopServers();
	}

	/** the page's picture menu, as the page opens it, on a phone with a camera: a photo taken */
	@Test
	public void photoTakenForAPageIsHandedBackAtItsFile() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// the phone's Pictures folder lies on its storage
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		Activity menu = open(SelectedImgPopMenu.class, new Intent());
		tapText(menu, "拍照");
		Intent camera = shadowOf(menu).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(menu).receiveResult(camera, Activity.RESULT_OK, new Intent());
		finished(menu);
		File photo = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "camera_temp"),
				output.getLastPathSegment());
		assertEquals(photo.getAbsolutePath(), shadowOf(menu).getResultIntent().getStringExtra("localPath"));
	}
}
