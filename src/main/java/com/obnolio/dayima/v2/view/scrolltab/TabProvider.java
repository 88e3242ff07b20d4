/*
 * Contract for supplying the view shown for the tab at a given position.
 */
package com.obnolio.dayima.v2.view.scrolltab;

import android.view.View;

public interface TabProvider {
    View getTabView(int position);
}
