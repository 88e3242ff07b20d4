/*
 * Exposes one native method backed by the Crypt library, which is loaded when the class
 * initializes.
 */
package com.obnolio.libcore.util;

public class Crypt {

    static {
        System.loadLibrary("Crypt");
    }

    public static native String encrypt_data(long dateline, String timeArr, long randarr);
}
