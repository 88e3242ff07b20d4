/*
 * Lets the user state whether there were pregnancy or delivery complications and, if so, mark any
 * of six named ones. The incoming complication_choose extra preselects the yes or no view and each
 * option by substring match. The option groups show only while yes is selected, and choosing no
 * clears them. finish() is overridden so that every exit returns result code 100 with the choice
 * rebuilt as one string.
 */
package com.obnolio.ubaby.activity.calendar.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

public class ChooseComplicationActivity extends Main {

	Intent intent;
	String choose;
	private View yesNoView, optionsView1, optionsView2, dividerView, yesView, noView;
	private TextView option1Text, option2Text, option3Text, option4Text, option5Text, option6Text;
	/**
	 * Display names in option order; finish() writes these same strings joined by "||", and
	 * onCreate matches against them.
	 */
	String[] complicationNames = {"胎儿宫内窘迫", "臀位剖宫产", "难产", "脐带绕颈", "妊娠期高血压", "妊娠期糖尿病"};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar(true, "妊娠或分娩并发症");
		
		intent = getIntent();
		if (intent != null) {
			// Expected in the form finish() produces, e.g. "有妊娠或分娩并发症||难产".
			choose = intent.getStringExtra("complication_choose");
		}
		
		yesNoView = findViewById(R.id.view_yes_no);
		optionsView1 = findViewById(R.id.view_show1);
		optionsView2 = findViewById(R.id.view_show2);
		dividerView = findViewById(R.id.view_divider);
		yesView = yesNoView.findViewById(R.id.iv_yes);
		noView = yesNoView.findViewById(R.id.iv_no);
		option1Text = (TextView) optionsView1.findViewById(R.id.tv_show1);
		option2Text = (TextView) optionsView1.findViewById(R.id.tv_show2);
		option3Text = (TextView) optionsView1.findViewById(R.id.tv_show3);
		option3Text = (TextView) optionsView1.findViewById(R.id.tv_show3);
		// The second group uses the same view ids in a different order: tv_show3 holds name index
		// 3, tv_show1 index 4 and tv_show2 index 5.
		option4Text = (TextView) optionsView2.findViewById(R.id.tv_show3);
		option5Text = (TextView) optionsView2.findViewById(R.id.tv_show1);
		option6Text = (TextView) optionsView2.findViewById(R.id.tv_show2);
		
		// Each group has a fourth slot that is made invisible but keeps its space, as each group
		// is given three names.
		optionsView2.findViewById(R.id.tv_show4).setVisibility(View.INVISIBLE);
		optionsView1.findViewById(R.id.tv_show4).setVisibility(View.INVISIBLE);
		
		option1Text.setText(complicationNames[0]);
		option2Text.setText(complicationNames[1]);
		option3Text.setText(complicationNames[2]);
		option4Text.setText(complicationNames[3]);
		option5Text.setText(complicationNames[4]);
		option6Text.setText(complicationNames[5]);
		
		// With no extra, or text matching neither marker, neither view is selected and the groups
		// keep their layout visibility; finish() then reports yes.
		if (choose != null) {
			if (choose.contains("无妊娠或分娩并发症")) {
				yesView.setSelected(false);
				noView.setSelected(true);
				hideOptions();
			} else if (choose.contains("有妊娠或分娩并发症")) {
				yesView.setSelected(true);
				noView.setSelected(false);
				showOptions();
				if (choose.contains("胎儿宫内窘迫")) option1Text.setSelected(true);
				if (choose.contains("臀位剖宫产")) option2Text.setSelected(true);
				if (choose.contains("难产")) option3Text.setSelected(true);
				if (choose.contains("脐带绕颈")) option4Text.setSelected(true);
				if (choose.contains("妊娠期高血压")) option5Text.setSelected(true);
				if (choose.contains("妊娠期糖尿病")) option6Text.setSelected(true);
			}
		}
		
		// Each option tap flips only its own selected state, so any number of options can be
		// selected.
		option1Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (option1Text.isSelected()) {
					option1Text.setSelected(false);
				} else {
					option1Text.setSelected(true);
				}
			}
		});
		option2Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (option2Text.isSelected()) {
					option2Text.setSelected(false);
				} else {
					option2Text.setSelected(true);
				}
			}
		});
		option3Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (option3Text.isSelected()) {
					option3Text.setSelected(false);
				} else {
					option3Text.setSelected(true);
				}
			}
		});
		option4Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (option4Text.isSelected()) {
					option4Text.setSelected(false);
				} else {
					option4Text.setSelected(true);
				}
			}
		});
		option5Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (option5Text.isSelected()) {
					option5Text.setSelected(false);
				} else {
					option5Text.setSelected(true);
				}
			}
		});
		option6Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (option6Text.isSelected()) {
					option6Text.setSelected(false);
				} else {
					option6Text.setSelected(true);
				}
			}
		});
		
		// Choosing no also clears every option through hideOptions, so switching back to yes
		// starts with none selected.
		noView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noView.setSelected(true);
				yesView.setSelected(false);
				hideOptions();
			}
		});
		yesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yesView.setSelected(true);
				noView.setSelected(false);
				showOptions();
			}
		});
	}
	
	private void showOptions(){
		dividerView.setVisibility(View.VISIBLE);
		optionsView1.setVisibility(View.VISIBLE);
		optionsView2.setVisibility(View.VISIBLE);
	}
	/**
	 * GONE removes the groups from layout, and clearing the selections here keeps finish() from
	 * appending hidden options.
	 */
	private void hideOptions() {
		dividerView.setVisibility(View.GONE);
		optionsView1.setVisibility(View.GONE);
		optionsView2.setVisibility(View.GONE);
		option1Text.setSelected(false);
		option2Text.setSelected(false);
		option3Text.setSelected(false);
		option4Text.setSelected(false);
		option5Text.setSelected(false);
		option6Text.setSelected(false);
	}
	/**
	 * Runs on every exit, including back. Anything other than a selected no is reported as yes,
	 * followed by "||" and each selected name in list order; options 1 and 3 give
	 * "有妊娠或分娩并发症||胎儿宫内窘迫||难产".
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();

		StringBuffer sb = new StringBuffer();
		if (noView.isSelected()) {
			sb.append("无妊娠或分娩并发症");
		} else {
			sb.append("有妊娠或分娩并发症");
			if (option1Text.isSelected()) {
				sb.append("||" + complicationNames[0]);
			}
			if (option2Text.isSelected()) {
				sb.append("||" + complicationNames[1]);
			}
			if (option3Text.isSelected()) {
				sb.append("||" + complicationNames[2]);
			}
			if (option4Text.isSelected()) {
				sb.append("||" + complicationNames[3]);
			}
			if (option5Text.isSelected()) {
				sb.append("||" + complicationNames[4]);
			}
			if (option6Text.isSelected()) {
				sb.append("||" + complicationNames[5]);
			}
		}
		intent.putExtra("complication_choose", sb.toString());
		setResult(100, intent);
		super.finish();
	}
}
