/*
 * Presents twelve category labels grouped into three sections and opens KnowledgeDisplayActivity
 * for whichever label is tapped. A search button in the title bar opens KnowledgeSearchActivity.
 * onCreate looks up each label and registers the activity itself as its click listener, and
 * onClick maps the clicked view id to the extras sent along.
 */
package com.obnolio.ubaby.activity.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

/**
 * Acts as the single click listener for all twelve labels, so adding a label needs both a
 * setOnClickListener call in onCreate and a case in onClick.
 */
public class KnowledgeCategory extends Main implements View.OnClickListener {
	private TextView prepareScience;// 备孕科普
	private TextView prepareLife;// 备孕生活
	private TextView prepareNy;// 难孕难育
	private TextView prepareQuestion;// 常见问题
	private TextView pregScience;//孕育科普
	private TextView pregLife;//孕期生活
	private TextView pregSick;//孕期健康
	private TextView pregQuestion;//常见问题
	private TextView afterScience;//月子科普
	private TextView afterLife;//育儿生活
	private TextView afterSick;//产后疾病
	private TextView afterQuestion;//常见问题
	/**
	 * categary_id: 1 备孕科普 2 备孕生活 3 难孕难育 4 常见问题 5 孕育科普 6 孕期生活 7 孕期健康 8 常见问题 9 月子科普 10
	 * 产后疾病 11 育儿生活 12常见问题
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(true, "知识库");
		// Opened with startActivity and this activity as the context, unlike the category taps,
		// which go through MiscUtils.startNewTask.
		setRightButton(R.drawable.topbar_search,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(KnowledgeCategory.this,KnowledgeSearchActivity.class);
				startActivity(intent);
			}
		});
		// Each id must exist in the current layout, or the setOnClickListener calls below throw
		// NullPointerException on a null view.
		prepareScience = (TextView) findViewById(R.id.prepare_science);
		prepareLife = (TextView) findViewById(R.id.prepare_life);
		prepareNy = (TextView) findViewById(R.id.prepare_ny);
		prepareQuestion = (TextView) findViewById(R.id.prepare_question);
		prepareScience.setOnClickListener(this);
		prepareLife.setOnClickListener(this);
		prepareNy.setOnClickListener(this);
		prepareQuestion.setOnClickListener(this);

		pregScience = (TextView) findViewById(R.id.preg_science);
		pregLife = (TextView) findViewById(R.id.preg_life);
		pregSick = (TextView) findViewById(R.id.preg_sick);
		pregQuestion = (TextView) findViewById(R.id.preg_question);
		pregScience.setOnClickListener(this);
		pregLife.setOnClickListener(this);
		pregSick.setOnClickListener(this);
		pregQuestion.setOnClickListener(this);

		afterScience = (TextView) findViewById(R.id.after_science);
		afterLife = (TextView) findViewById(R.id.after_life);
		afterSick = (TextView) findViewById(R.id.after_sick);
		afterQuestion = (TextView) findViewById(R.id.after_question);
		afterScience.setOnClickListener(this);
		afterLife.setOnClickListener(this);
		afterSick.setOnClickListener(this);
		afterQuestion.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// category_id 为字符串
		Intent intent = new Intent(KnowledgeCategory.this, KnowledgeDisplayActivity.class);
		// category_id is put as a String and knowledge_type as an int, so the receiver must read
		// each one with the getter of the matching type.
		switch (v.getId()) {
		case R.id.prepare_science:
			intent.putExtra("title", "备孕科普");
			intent.putExtra("category_id", "1");
			// All four prepare_* cases send knowledge_type 22.
			intent.putExtra("knowledge_type", 22);
			MiscUtils.startNewTask(intent);			
			break;
		case R.id.prepare_life:
			intent.putExtra("title", "备孕生活");
			intent.putExtra("category_id", "2");
			intent.putExtra("knowledge_type", 22);
			MiscUtils.startNewTask(intent);		
			break;
		case R.id.prepare_ny:
			intent.putExtra("title", "难孕难育");
			intent.putExtra("category_id", "3");
			intent.putExtra("knowledge_type", 22);
			MiscUtils.startNewTask(intent);
			break;
		case R.id.prepare_question:
			intent.putExtra("title", "常见问题");
			intent.putExtra("category_id", "4");
			intent.putExtra("knowledge_type", 22);
			MiscUtils.startNewTask(intent);
			break;
		case R.id.preg_science:
			intent.putExtra("title", "孕育科普");
			intent.putExtra("category_id", "5");
			// All four preg_* cases send knowledge_type 23.
			intent.putExtra("knowledge_type", 23);
			MiscUtils.startNewTask(intent);
			break;
		case R.id.preg_life:
			intent.putExtra("knowledge_type", 23);
			intent.putExtra("title", "孕期生活");
			intent.putExtra("category_id", "6");
			MiscUtils.startNewTask(intent);
			break;
		case R.id.preg_sick:
			intent.putExtra("knowledge_type", 23);
			intent.putExtra("title", "孕期健康");
			intent.putExtra("category_id", "7");
			MiscUtils.startNewTask(intent);
			break;
		case R.id.preg_question:
			intent.putExtra("knowledge_type", 23);
			intent.putExtra("title", "常见问题");
			intent.putExtra("category_id", "8");
			MiscUtils.startNewTask(intent);
			break;
		// The after_* cases put no knowledge_type extra, so the receiver gets whatever default it
		// reads with.
		case R.id.after_science:
			intent.putExtra("title", "月子科普");
			intent.putExtra("category_id", "9");
			MiscUtils.startNewTask(intent);
			break;
		case R.id.after_life:
			intent.putExtra("title", "育儿生活");
			// Here the ids do not follow field order: after_life sends 11 and after_sick sends 10,
			// matching the numbering in the class comment.
			intent.putExtra("category_id", "11");
			MiscUtils.startNewTask(intent);
			break;
		case R.id.after_sick:
			intent.putExtra("title", "产后疾病");
			intent.putExtra("category_id", "10");
			MiscUtils.startNewTask(intent);
			break;
		case R.id.after_question:
			intent.putExtra("title", "常见问题");
			intent.putExtra("category_id", "12");
			MiscUtils.startNewTask(intent);
			break;
		// Any other view id starts nothing.
		default:
			break;
		}
	}
}
