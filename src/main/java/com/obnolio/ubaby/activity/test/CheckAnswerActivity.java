/*
 * Replays a finished test for one category, one question at a time. initViews loads the saved
 * answer from TestManager, then the matching question set, and shows the first question. The saved
 * answer data is a JSON object keyed by question id. Each value is a comma-separated list of
 * chosen option ids. With fromType 1, showQuestion marks the correct option and any wrongly chosen
 * ones. With fromType 0, it marks only the user's choices. The last and next buttons move the
 * 1-based currentIndex and redraw.
 */
package com.obnolio.ubaby.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.test.AnswerBean;
import com.obnolio.ubaby.model.test.OptionBean;
import com.obnolio.ubaby.model.test.TestBean;
import com.obnolio.ubaby.utils.TestManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAnswerActivity extends Main implements
		android.view.View.OnClickListener {

	int screenWidth = MiscUtils.getScreenWidth();

	/**
	 * Replaced by the real question count in initViews.
	 */
	int questionCount = 15;

	private TextView numText, nextButton, lastButton, titleText, tipText;

	private LinearLayout optionContainer;

	private ArrayList<TestBean> testList;

	/**
	 * Counts from 1, so showQuestion reads testList at currentIndex - 1.
	 */
	private int currentIndex;

	int fromType;

	int testCategoryId;

	private AnswerBean answerBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		setupTitle(true, MiscUtils.getStringResource(R.string.setubaby_65));
		Intent intent = getIntent();
		fromType = intent.getIntExtra("from", 1);
		// getAnswer must return a saved answer for this id, because initViews calls getTime on it
		// right away.
		testCategoryId = intent.getIntExtra("test_category_id", -1);
		lastButton = (TextView) this.findViewById(R.id.last);
		nextButton = (TextView) this.findViewById(R.id.next);
		numText = (TextView) this.findViewById(R.id.tv_num);
		titleText = (TextView) this.findViewById(R.id.title);
		tipText = (TextView) this.findViewById(R.id.tip);
		optionContainer = (LinearLayout) this.findViewById(R.id.option_container);
		
		currentIndex = 1;
		lastButton.setVisibility(View.INVISIBLE);
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		//加载答案
		answerBean = TestManager.getInstance().getAnswer(testCategoryId);
		// TestActivity answers getQuestions(id, time) and passes time + 1 to buildSubmitData.
		// Subtracting one here lines up with that offset; for example, questions fetched with 0
		// were submitted with 1.
		testList = TestManager.getInstance().getQuestions(testCategoryId, answerBean.getTime()-1);
		questionCount = testList.size();
		numText.setText("1/" + questionCount);
		showQuestion();
	}

	private void showQuestion() {
		try {
			TestBean bean = testList.get(currentIndex - 1);
			ArrayList<OptionBean> options = bean.getOptionList();
			// Clears the rows of the previous question before adding this question's rows.
			optionContainer.removeAllViews();
			titleText.setText(bean.getTilte());
			// Parsed again on every call. A JSONException anywhere stops the loop, leaving only
			// the rows added so far and no tip text.
			JSONObject answeObj = new JSONObject(answerBean.getData());
			int size = options.size();
			OptionBean o;
			// Tips from all options are joined with no separator.
			String tips = "";
			for (int i = 0; i < size; i++) {
				o = options.get(i);
				View convertView = MiscUtils.inflateView(R.layout.option_item);
				TextView textView = (TextView) convertView
						.findViewById(R.id.tv_option);
				ImageView imgView = (ImageView) convertView
						.findViewById(R.id.img_option);
				
				if (fromType == 1) {
					textView.setText(o.getContent());
					tips += o.getTips();
					if (o.getId() == bean.getRightId()) {
						imgView.setImageResource(R.drawable.knowledge_test_answer_right);
					}else{
						imgView.setVisibility(View.INVISIBLE);
					}
					
					// Answers are keyed by the question id as a string.
					if(answeObj.has(bean.getId()+"")){
						String answerStr = answeObj.getString(bean.getId()+"");
						String[] strs = answerStr.split(",");
						for(String str : strs){
							// Only a chosen option that is not the right one gets the wrong icon.
							// If the right option was chosen, it keeps its right icon.
							if(str.equals(o.getId()+"") && !str.equals(bean.getRightId()+"")){
								imgView.setVisibility(View.VISIBLE);
								imgView.setImageResource(R.drawable.knowledge_test_answer_wrong);
							}
						}
					}
				}else if(fromType == 0){//只显示用户的选择
					textView.setText(o.getContent());
					tips += o.getTips();
					//先全隐藏
					imgView.setVisibility(View.INVISIBLE);
					
					if(answeObj.has(bean.getId()+"")){
						String answerStr = answeObj.getString(bean.getId()+"");
						String[] strs = answerStr.split(",");
						for(String str : strs){
							// In this mode, the right icon marks a choice whether or not it was
							// correct.
							if(str.equals(o.getId()+"")){//若是已选，显示对号
								imgView.setVisibility(View.VISIBLE);
								imgView.setImageResource(R.drawable.knowledge_test_answer_right);
							}
						}
					}
				}
				optionContainer.addView(convertView);
			}	
			tipText.setText(tips);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last:
			currentIndex--;
			// When the view reaches the first question again, the last button is hidden so
			// currentIndex cannot drop below 1.
			if (currentIndex == 1) {
				lastButton.setVisibility(View.INVISIBLE);
			}
			nextButton.setVisibility(View.VISIBLE);
			numText.setText(currentIndex + "/" + questionCount);
			showQuestion();
			break;

		case R.id.next:
			currentIndex++;
			if (currentIndex > 1) {
				lastButton.setVisibility(View.VISIBLE);
			}
			numText.setText(currentIndex + "/" + questionCount);
			// For example, with 5 questions, next from 4 gives "5/5" and hides the next button.
			if(currentIndex == questionCount){
				nextButton.setVisibility(View.INVISIBLE);
			}
			showQuestion();
			break;
		}
	}
}
