/*
 * Recycler adapter that registers BabyItemDelegate, so rows whose state type matches it use the
 * baby row layout.
 */
package com.obnolio.ubaby.activity.user.baby;

import android.content.Context;

import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorecycer.BaseRecyclerAdapter;
import com.obnolio.controller.pulltorecycer.RecyclerViewHolder;

public class BabyListAdapter extends BaseRecyclerAdapter<ViewStateProvider, RecyclerViewHolder> {

	public BabyListAdapter(Context context) {
		super(context);
		addDelegate(new BabyItemDelegate());
	}

}
