/*
 * Abstract unit of work: subclasses implement process and may override the empty onEvent hook.
 */
package com.obnolio.dayima.v2.provider;

public abstract class Worker {

    public abstract void process();
    /**
     * 事件
     */
    public void onEvent(String arg0, Object arg1){
        
    }
}
