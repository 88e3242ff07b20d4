/*
 * Connection outcome callback; TCPClient runs both methods on the UI thread.
 */
package com.obnolio.im.socket.interfaces;

public interface OnConnectListener {
    void onConnect();

    void onError(Exception e);
}
