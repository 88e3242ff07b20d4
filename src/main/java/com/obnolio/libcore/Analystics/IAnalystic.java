/*
 * Receiver of the page and event calls that BaseAnalystiscs fans out.
 */
package com.obnolio.libcore.Analystics;

public interface IAnalystic {
    public void sendPage(String page);

    public void sendEvent(long duration, String... event);

    public void sendEvent(long[] datas, String... extras);
}
