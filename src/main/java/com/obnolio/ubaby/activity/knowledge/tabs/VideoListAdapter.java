/*
 * A list adapter over ViewStateProvider items that adds no binding code of its own. Its
 * constructor registers two delegates, a VideoTabProvider and then a KnowledgeHeaderProvider,
 * which handle the rows.
 */
package com.obnolio.ubaby.activity.knowledge.tabs;

import android.content.Context;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;
import com.obnolio.ubaby.activity.knowledge.tools.KnowledgeHeaderProvider;
import com.obnolio.ubaby.activity.knowledge.tools.VideoTabProvider;

public class VideoListAdapter extends BaseRecyclerAdapter<ViewStateProvider, RecyclerViewHolder> {

    public VideoListAdapter(Context context) {
        super(context);
        addDelegate(new VideoTabProvider());
        addDelegate(new KnowledgeHeaderProvider());
    }

}
