/*
 * Process-wide static flags: onConnect and onDissConnect toggle the value isConnect reads, while
 * isNeedConnect is a separate public flag that starts true.
 */
package com.obnolio.im.socket.tools;

public class SocketState {
    private static boolean mConnect = false;

    public static boolean isNeedConnect = true;

    public static void onConnect() {
        mConnect = true;
    }

    public static void onDissConnect() {
        mConnect = false;
    }

    public static boolean isConnect() {
        return mConnect;
    }

}
