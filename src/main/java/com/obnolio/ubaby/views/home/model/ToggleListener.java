/*
 * Single-method callback that receives an enabled or disabled flag.
 */
package com.obnolio.ubaby.views.home.model;

public interface ToggleListener {

    void onToggle(boolean enable);

}
