/*
 * Compound view with three test shortcuts and a more button, inflated from its own layout. A
 * shortcut click takes the category at that slot's index in categoryIndices. If TestManager holds
 * an answer for that category, it opens the result screen with the score and time; otherwise it
 * opens the test screen with time 0. The more button opens the category list.
 */
package com.obnolio.ubaby.views.course;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.test.TestActivity;
import com.obnolio.ubaby.activity.test.TestCategory;
import com.obnolio.ubaby.activity.test.TestEndActivity;
import com.obnolio.ubaby.model.test.AnswerBean;
import com.obnolio.ubaby.model.test.TestCategoryBean;
import com.obnolio.ubaby.utils.TestManager;

import java.util.ArrayList;

public class TestStatistic extends LinearLayout implements View.OnClickListener {
	TextView title1View;
	TextView title2View;
	TextView title3View;
	TextView test1Button;
	TextView test2Button;
	TextView test3Button;
	ImageView moreButton;
	private ArrayList<TestCategoryBean> categories;
	/**
	 * Indexes into categories for the three shortcut slots, in button order; -1 marks an empty
	 * slot, and clicking it does nothing.
	 */
	int[] categoryIndices = new int[]{-1,-1,-1};
	Context context;
	
	public TestStatistic(Context context) {
		this(context, null);
	}

	public TestStatistic(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// attachToRoot true places the layout's views directly under this LinearLayout.
		LayoutInflater.from(context).inflate(R.layout.test_statistic_view, this,true);
	}
	@Override
	protected void onFinishInflate() {
		// Children are looked up here, once the framework reports that inflating this view from
		// XML has finished.
		super.onFinishInflate();
		bindViews();
	}


	private void bindViews(){
		title1View = (TextView) findViewById(R.id.tv_test1);
		title2View = (TextView) findViewById(R.id.tv_test2);
		title3View = (TextView) findViewById(R.id.tv_test3);
		test1Button =(TextView)findViewById(R.id.test1);
		test1Button.setOnClickListener(this);
		test2Button =(TextView)findViewById(R.id.test2);
		test2Button.setOnClickListener(this);
		test3Button =(TextView)findViewById(R.id.test3);
		test3Button.setOnClickListener(this);
		moreButton = (ImageView)findViewById(R.id.more);
		moreButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Defaults to the first slot for test1; test2 and test3 replace it with their own slot.
		int index = categoryIndices[0];
		switch (v.getId()) {
		case R.id.more:
			intent.setClass(context, TestCategory.class);
			MiscUtils.startNewTask(intent);
			break;
		case R.id.test1:
			if(index != -1){
				TestCategoryBean testCategoryBean = categories.get(index);
				// Only the text before the first "|" in the title is passed as the category name.
				// Extra keys such as "test_gategory_analyse" are repeated verbatim in all three
				// branches, so renaming one means changing each branch.
				intent.putExtra("test_category", testCategoryBean.getTitle().split("\\|")[0]);
				intent.putExtra("test_category_id",testCategoryBean.getId());
				intent.putExtra("test_gategory_analyse",testCategoryBean.getScoreAnalyse());
				// A null answer means nothing is stored for this category id, which sends the user
				// to the test itself rather than to the result screen.
				AnswerBean bean = TestManager.getInstance().getAnswer(testCategoryBean.getId());
				if (bean == null) {
					intent.setClass(context, TestActivity.class);
					intent.putExtra("time", 0);
				} else {
					intent.putExtra("test_score", bean.getScore());
					intent.putExtra("time", bean.getTime());
					intent.setClass(context, TestEndActivity.class);
				}
				MiscUtils.startNewTask(intent);
			}
			break;
		case R.id.test2:
			// Same launch steps as test1, using the second slot's index.
			index = categoryIndices[1];
			if(index != -1){
				TestCategoryBean testCategoryBean = categories.get(index);
				intent.putExtra("test_category", testCategoryBean.getTitle().split("\\|")[0]);
				intent.putExtra("test_category_id",testCategoryBean.getId());
				intent.putExtra("test_gategory_analyse",testCategoryBean.getScoreAnalyse());
				AnswerBean bean = TestManager.getInstance().getAnswer(testCategoryBean.getId());
				if (bean == null) {
					intent.setClass(context, TestActivity.class);
					intent.putExtra("time", 0);
				} else {
					intent.putExtra("time", bean.getTime());
					intent.putExtra("test_score", bean.getScore());
					intent.setClass(context, TestEndActivity.class);
				}
				MiscUtils.startNewTask(intent);
			}
			break;
		case R.id.test3:
			// Same launch steps as test1, using the third slot's index.
			index = categoryIndices[2];
			if(index != -1){
				TestCategoryBean testCategoryBean = categories.get(index);
				intent.putExtra("test_category", testCategoryBean.getTitle().split("\\|")[0]);
				intent.putExtra("test_category_id",testCategoryBean.getId());
				intent.putExtra("test_gategory_analyse",testCategoryBean.getScoreAnalyse());
				AnswerBean bean = TestManager.getInstance().getAnswer(testCategoryBean.getId());
				if (bean == null) {
					intent.setClass(context, TestActivity.class);
					intent.putExtra("time", 0);
				} else {
					intent.putExtra("time", bean.getTime());
					intent.putExtra("test_score", bean.getScore());
					intent.setClass(context, TestEndActivity.class);
				}
				MiscUtils.startNewTask(intent);
			}
			break;
		default:
			break;
		}
	}

}
