package com.obnolio.ubaby.ximalaya;

/**
 * Posted when an album's track list arrives, so the album screen can show its title, cover and
 * intro.
 */
public class AlbumEvent {
    private String title;
    private String coverUrl;
    private String intro;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
