/*
 * Mutable int holder, letting callers share and update one retry count.
 */
package com.obnolio.dayima.v2.util.net;

public class RetryCounter {
    public int value = 1;
    public RetryCounter(int value){
        this.value = value;
    }
}
