/*
 * Drives NetworkUtils through Robolectric's ConnectivityManager and TelephonyManager shadows. The
 * active network is switched between Wi-Fi, mobile LTE and none, and the static getters are read
 * after each switch.
 */
package com.obnolio.libcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	private static NetworkInfo connected(int type) {
		// Builds a network that is connected and available, of the given type, with subtype 0.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}

	@Test
	public void tellsWhetherAndHowTheAppIsOnline() {
		Application app = RuntimeEnvironment.getApplication();
		// The phone-state permission is granted before any NetworkUtils call.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
		assertTrue(NetworkUtils.isActiveNetworkAvailable());
		// Wi-Fi gives 0 from both getNetworkState and getNetworkTypeCode.
		assertEquals(0, NetworkUtils.getNetworkState(app));
		assertEquals(0, NetworkUtils.getNetworkTypeCode());

		shadowOf(connectivity).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// Mobile gives state 1. With the telephony type set to LTE, the type code is 4.
		assertEquals(1, NetworkUtils.getNetworkState(app));
		assertEquals(4, NetworkUtils.getNetworkTypeCode());

		// With no active network, availability is false and both codes are -1.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(NetworkUtils.isActiveNetworkAvailable());
		assertEquals(-1, NetworkUtils.getNetworkState(app));
		assertEquals(-1, NetworkUtils.getNetworkTypeCode());
	}
}
