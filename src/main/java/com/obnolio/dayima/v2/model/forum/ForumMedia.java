/*
 * Lets adapters read any forum media item the same way: by its type code, whether it is a video,
 * and its url.
 */
package com.obnolio.dayima.v2.model.forum;

public interface ForumMedia {
    public int getType();
    public boolean isVideo();
    public String getUrl();
}
