/*
 * Contract for objects that expose a URL, an integer type and a video flag.
 */
package com.obnolio.dayima.v2.model.forum;

public interface AsyncImage {
	String getUrl();

	int getType();

	boolean isVideo();
}
