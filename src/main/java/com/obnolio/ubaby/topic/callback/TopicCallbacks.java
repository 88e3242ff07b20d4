/*
 * Groups the listener through which TopicListPresenter reports parsed topic rows.
 */
package com.obnolio.ubaby.topic.callback;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;

import java.util.List;

/**
 * <p>desp: Callback Container</p>
 */
public class TopicCallbacks {

    public interface TopicListListener {

        /**
         * refreshState is 0 after refresh, 1 after loadMore, and -1 on failure.
         */
        void onRefreshed(List<ViewStateProvider> result, int refreshState);

        void onLoadedMore(List<ViewStateProvider> result, int refreshState);
    }

}
