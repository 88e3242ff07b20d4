/*
 * A LinearLayout that inflates its own child layout and wires a ScrollListView to an
 * ExplainAdapter backed by the explainItems list. It also keeps references to two header
 * TextViews.
 */
package com.obnolio.ubaby.views.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.ubaby.R;
import com.obnolio.ubaby.adapter.ExplainAdapter;
import com.obnolio.ubaby.exview.ScrollListView;
import com.obnolio.ubaby.model.event.ExplainItem;

import java.util.ArrayList;

public class CalendarExplainView extends LinearLayout {
	private static final String weekDayNames[] = {"星期日","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};	
	private ScrollListView recordsListView;
	private ArrayList<ExplainItem> explainItems = new ArrayList<ExplainItem>();
	/**
	 * Adapter and list are the same object, so items added to explainItems are what the adapter
	 * shows. Field initialisers run after super(), so getContext() already returns the passed
	 * context here.
	 */
	private ExplainAdapter adapter = new ExplainAdapter(getContext(), explainItems);
	private boolean isExpanded = false;
	private boolean isSelected = false;
	private boolean isShown = false;
	private TextView monthText;
	private TextView weekText;
	
	public CalendarExplainView(Context context) {
		this(context, null);
	}
	
	public CalendarExplainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot true makes the inflated views children of this layout, which is why
		// initViews must run after this line to find them.
		inflater.inflate(R.layout.calendar_explain_view, this, true);
		initViews();
		
		int rightPadding = 0;
		// Resets all four paddings to zero, replacing any padding given through XML attributes.
		setPadding(0, 0, rightPadding, 0);

	}

	private void initViews(){
		this.monthText = (TextView)findViewById(R.id.date_month_text);
		this.weekText =  (TextView)findViewById(R.id.date_week_text);
		recordsListView  = (ScrollListView) findViewById(R.id.recordsListView);
		recordsListView.setAdapter(adapter);
	}
}
