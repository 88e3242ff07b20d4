/*
 * Base for analytics dispatchers: each send method fetches the subclass's IAnalystic list afresh
 * and forwards the same page or event arguments to every entry in list order. Subclasses only
 * supply getAnalystics, which must not return null because size is read on it.
 */
package com.obnolio.libcore.Analystics;

import java.util.List;

abstract public class BaseAnalystiscs {

    abstract public List<IAnalystic> getAnalystics();

    public void sendPage(String page) {
        List<IAnalystic> array = getAnalystics();
        int arraylength = array.size();
        for (int i = 0; i < arraylength; i++) {
            array.get(i).sendPage(page);
        }
    }

    public void sendEvent(long duration, String... event) {
        List<IAnalystic> array = getAnalystics();
        int arraylength = array.size();
        for (int i = 0; i < arraylength; i++) {
            array.get(i).sendEvent(duration, event);
        }
    }

    public void sendEvent(long[] duration, String... event) {
        List<IAnalystic> array = getAnalystics();
        int arraylength = array.size();
        for (int i = 0; i < arraylength; i++) {
            array.get(i).sendEvent(duration, event);
        }
    }

    public void sendEvent(String... event) {
        // Events without a duration are forwarded with -1 as the duration.
        this.sendEvent(-1, event);
    }

}
