/*
 * Callbacks for list view events: attach, detach, click, long click, scroll, refresh and
 * load-more.
 */
package com.obnolio.controller.pulltorecycer;

import android.view.View;

public interface ItemEventListener {

    void onAttach(View v);

    void onDetach(View v);

    void onClick(View view);

    void onLongClick(View v);

    void onScroll(View v);

    void onRefresh(View v);

    void onLoadMore(View v);
}
