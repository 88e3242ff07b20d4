/*
 * Tests that taking a photo from MutiPhotoPickerActvity asks for storage and camera permissions
 * and reports a failure when storage is refused. It also checks that the camera opens only once
 * both permissions are granted. PhotoScreen subclasses the picker to collect failure messages.
 * answer() feeds the user's choice back as the result of the activity the permission request
 * started.
 */
package com.obnolio.controller.photochoser.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.obnolio.controller.photochoser.model.ImgSelectorResult;
import com.obnolio.dayima.v2.activity.photo.MutiPhotoPickerActvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

	public static class PhotoScreen extends MutiPhotoPickerActvity {
		final List<String> fails = new ArrayList<String>();

		@Override
		public void takeSuccess(ImgSelectorResult result) {
		}

		@Override
		public void takeFail(ImgSelectorResult result, String msg) {
			fails.add(msg);
		}
	}

	/** the user's answer to the permission dialog the screen opened */
	private static void answer(PhotoScreen screen, String[] asked, int... results) {
		// Names and results are paired by position, so results[i] answers asked[i].
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	@Test
	public void takingAPhotoWaitsForThePermissionsAndGoesOnOnlyOnceBothAreGranted() {
		PhotoScreen screen = Robolectric.buildActivity(PhotoScreen.class).setup().get();
		// A resolvable camera activity is registered so the capture intent can start once the
		// permissions are granted.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

		// tapped twice while the user is being asked
		screen.getTakePhoto().onPickFromCapture(null);
		screen.getTakePhoto().onPickFromCapture(null);
		// The request lists storage first and camera second, and no failure is reported while the
		// answer is pending.
		assertArrayEquals(asked, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
		assertEquals("[]", screen.fails.toString());
		// the user allows the camera only
		answer(screen, asked, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
		// Refusing storage alone fails with the storage message, even though the camera was
		// granted.
		assertEquals("[没有获取到存储权限]", screen.fails.toString());

		// asked again, the user allows both: the camera opens
		screen.getTakePhoto().onPickFromCapture(null);
		// The grant is set on the application before the answer arrives, so any later permission
		// check sees both permissions granted.
		shadowOf(screen.getApplication()).grantPermissions(asked);
		answer(screen, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
		// Still one failure, because the second, fully granted attempt added none.
		assertEquals(1, screen.fails.size());
	}
}
