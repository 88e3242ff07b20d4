/*
 * Builds a multi-type recycler adapter over plain Object items by registering two item view
 * delegates with the base adapter when it is constructed.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;

import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;

public class XimaLaYaTrackAdapter extends MultiRecycleAdapter<Object, RecycleViewHolder> {
    public XimaLaYaTrackAdapter(Context context) {
        super(context);
        addItemViewDelegate(new XiMaLaYaTrackViewDelegate());
        addItemViewDelegate(new XiMaLaYaTrackTopSelectViewDelegate());
    }
}
