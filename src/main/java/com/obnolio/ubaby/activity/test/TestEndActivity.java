/*
 * Shows the result screen after a test. It reads the score, category id, mode and time from the
 * launching intent, shows the analysis text whose score range contains the score, and changes the
 * layout for the mode. Category data and score-range analysis come from the TestManager singleton.
 * The buttons open either the answer review or a new run of the test, and each passes the same
 * category id and mode so the next screen can rebuild the same context.
 */
package com.obnolio.ubaby.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.test.OptionBean;
import com.obnolio.ubaby.model.test.ScoreAnalyseBean;
import com.obnolio.ubaby.model.test.TestCategoryBean;
import com.obnolio.ubaby.utils.TestManager;

import java.util.ArrayList;

public class TestEndActivity extends Main implements View.OnClickListener {

	private TextView scoreText;
	private TextView analysisText;
	private TextView retestText;
	private TextView checkAnswerText;
	private Intent launchIntent;

	ArrayList<OptionBean> options= new ArrayList<OptionBean>();
	int categoryId;
	TestCategoryBean testCategory;
	int from;
	int time;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		scoreText=(TextView) findViewById(R.id.tv_score);
		analysisText=(TextView) findViewById(R.id.tv_analysis);
		retestText=(TextView) findViewById(R.id.tv_retest);
		checkAnswerText=(TextView) findViewById(R.id.tv_check_answer);
		
		scoreText.setOnClickListener(this);
		analysisText.setOnClickListener(this);
		retestText.setOnClickListener(this);
		checkAnswerText.setOnClickListener(this);
		
		launchIntent=getIntent();
		// "from" picks the layout: 1, the default when the extra is absent, is the standard result
		// view; 0 hides the score container and shows the plan view; any other value keeps the
		// layout and sets no title.
		from = launchIntent.getIntExtra("from", 1);
		time = launchIntent.getIntExtra("time", 0);
		int result = launchIntent.getIntExtra("test_score", 100);
		categoryId = launchIntent.getIntExtra("test_category_id", -1);
		testCategory = TestManager.getInstance().getCategory(categoryId);
		
		ArrayList<ScoreAnalyseBean> sb = TestManager.getInstance().parseScoreAnalyse(testCategory.getScoreAnalyse());
		
		// 显示分数所在区间的分析内容
		for (ScoreAnalyseBean scoreAnalyseBean : sb) {
			// Both bounds are inclusive, so a score of 60 matches a range of 60–80. Because of the
			// break, the first matching range wins when ranges overlap. If no range matches, the
			// analysis view keeps its layout text.
			if (result >= scoreAnalyseBean.getLow() && result <= scoreAnalyseBean.getHigh()) {
				analysisText.setText(scoreAnalyseBean.getAnalyse());
				break;
			}
		}
		scoreText.setText(result+"");
		if (1 == from) {
			setTitleBar(true, MiscUtils.getStringResource(R.string.setubaby_64));
			// The answer review button is hidden only in mode 1, and only when the category's
			// exit_answer flag is 0.
			if (testCategory.getExit_answer()==0) {
				checkAnswerText.setVisibility(View.GONE);
			}
		} else if (0 == from) {
			findViewById(R.id.rl_container).setVisibility(View.GONE);
			findViewById(R.id.plan).setVisibility(View.VISIBLE);
			setTitleBar(true, MiscUtils.getStringResource(R.string.setubaby_76));
			checkAnswerText.setText(R.string.setubaby_68);
			retestText.setText(R.string.setubaby_77);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		// The score and analysis views share this listener but fall through to default, so tapping
		// them does nothing.
		switch (v.getId()) {
		case R.id.tv_check_answer:
			//进入查看答案
			intent.setClass(this, CheckAnswerActivity.class);
			intent.putExtra("test_category_id", categoryId);
			intent.putExtra("from", from);
			startActivity(intent);
			break;
		case R.id.tv_retest://进入测试

			String category = testCategory.getTitle(); 
			intent.putExtra("test_category_id", categoryId);
			// A title can hold several parts separated by '|', and only the first is passed on, so
			// "A|B" gives "A". split takes a regex, which is why the pipe is escaped.
			intent.putExtra("test_category", category.split("\\|")[0]);
			intent.putExtra("time", time);
			intent.putExtra("from", from);
			intent.setClass(this, TestActivity.class);
			startActivity(intent);
			// The screen is closed after a new test starts, so this result is left out of the back
			// stack. Checking answers does not finish it, so Back returns here.
			finishPage();
			break;

		default:
			break;
		}
	}
	
}
