package com.obnolio.ubaby.model.knowledge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obnolio.ubaby.model.tips.Tip;

import java.util.List;

/**
 * A list of tips; each row is the tip's own view (Tip.inflate and setView).
 */
public class TipsAdapter extends BaseAdapter {

	private List<Tip> tips;
	private Context context;

	public TipsAdapter(List<Tip> tips, Context context) {
		this.tips = tips;
		this.context = context;
	}

	@Override
	public int getCount() {
		return tips == null ? 0 : tips.size();
	}

	@Override
	public Tip getItem(int position) {
		return tips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Tip tip = getItem(position);
		View view = tip.inflate(context);
		tip.setView(context, view);
		return view;
	}
}
