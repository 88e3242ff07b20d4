package com.obnolio.ubaby.ximalaya;

/**
 * Player event: type 1 carries progress and duration, type 2 marks a track start.
 */
public class PlayStatusEvent {
    private int type = -1;
    private int progress;
    private int duration;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
