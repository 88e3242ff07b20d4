/*
 * Adapter for contraction history rows; the constructor registers one view delegate,
 * ContractionRecordViewDelege, which renders every item the list shows.
 */
package com.obnolio.ubaby.activity.contraction;

import android.content.Context;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;

public class ContractionRecordAdapter extends MultiRecycleAdapter<IBaseBean,RecycleViewHolder> {

	public ContractionRecordAdapter(Context context) {
		super(context);
		addItemViewDelegate(new ContractionRecordViewDelege());
	}


}
