/*
 * Stand-in for small-video-record2's camera recorder (small-video-record2 is not on Maven
 * Central; names as the app calls them): the recorder of g, let go of when its screen stops and
 * taken up again when it comes back.
 */
package com.mabeijianxi.smallvideorecord2;

public class h extends g {

	/** Ends any part still being recorded before the camera is set up again. */
	public void p() {
		h();
	}

	/** Closes the camera while the screen is not shown. */
	public void o() {
		h();
		closeCamera();
	}
}
