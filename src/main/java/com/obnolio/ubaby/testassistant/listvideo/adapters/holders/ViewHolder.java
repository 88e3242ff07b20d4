/*
 * Declares a single play operation for list item holders to implement.
 */
package com.obnolio.ubaby.testassistant.listvideo.adapters.holders;

public interface ViewHolder {

    void play();

}
