/*
 * A mutable holder for a duration, a current position and an integer type, with only getters and
 * setters and no validation.
 */
package com.obnolio.ubaby.ximalaya;

public class XimalayaPlayListenerEvent {

    private int duration;

    private int currPos;

    /**
     * Starts at -1 rather than 0, so an event whose type was never set reads -1.
     */
    private int type = -1;


    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCurrPos() {
        return currPos;
    }

    public void setCurrPos(int currPos) {
        this.currPos = currPos;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
