/*
 * Runs one attempt at a category's test. It loads the question list for the category and attempt
 * number, then shows one question at a time. Option rows live in optionList, which is refilled for
 * each question. A tap toggles an option. A single-choice question (type 0) clears the other
 * options and moves on by itself. Other types need the next button, which works only once an
 * option is checked. After the last question, goToNext saves and uploads the answers and opens
 * TestEndActivity with the score.
 */
package com.obnolio.ubaby.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.test.OptionBean;
import com.obnolio.ubaby.model.test.TestAdapter;
import com.obnolio.ubaby.model.test.TestBean;
import com.obnolio.ubaby.utils.TestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TestActivity extends Main implements android.view.View.OnClickListener {

    int screenWidth = MiscUtils.getScreenWidth();

    private int questionCount = 15;

    private ListView listView;
    private TextView progressText, numText, nextButton, lastButton, titleText;

    private TestAdapter optionAdapter;
    private ArrayList<TestBean> testList;
    /**
     * The adapter is built over this list once. Later questions refill it in place and call
     * notifyDataSetChanged instead of making a new adapter.
     */
    private ArrayList<OptionBean> optionList;

    /**
     * Counts from 1, so testList is read at currentIndex - 1.
     */
    private int currentIndex;
    private TestBean currentQuestion;

    int fromType = 1;

    int categoryId;
    /**
     * Attempt number from the caller, 0 by default. It selects the question set, and time + 1 is
     * what gets submitted.
     */
    int time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        fromType = intent.getIntExtra("from", 1);
        lastButton = (TextView) this.findViewById(R.id.last);
        nextButton = (TextView) this.findViewById(R.id.next);
        numText = (TextView) this.findViewById(R.id.tv_num);
        listView = (ListView) this.findViewById(R.id.listView);
        progressText = (TextView) this.findViewById(R.id.process);
        titleText = (TextView) this.findViewById(R.id.title);

        categoryId = intent.getIntExtra("test_category_id", -1);
        time =  intent.getIntExtra("time", 0);

        currentIndex = 1;

        lastButton.setVisibility(View.INVISIBLE);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        if (intent != null) {
            setupTitle(true, intent.getStringExtra("test_category"));
        }

        testList =  TestManager.getInstance().getQuestions(categoryId, time);
        questionCount = testList.size();
        // Starts the progress bar at one question's share; for example, 1080 / 15 gives 72. An
        // empty question list would make this division throw.
        progressText.setWidth(screenWidth / questionCount);
        numText.setText("1/" + questionCount);

        //第一题
        currentQuestion = testList.get(currentIndex - 1);
        titleText.setText(currentQuestion.getTilte());

        optionList = new ArrayList<OptionBean>();
        optionList.clear();
        // Copies references to the question's own OptionBean objects, so setChecked changes stay
        // with the question after the list is refilled.
        optionList.addAll(currentQuestion.getOptionList());

        optionAdapter = new TestAdapter(optionList);
        listView.setAdapter(optionAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CheckedTextView checkTextView = (CheckedTextView) view
                        .findViewById(R.id.checkbox);

                // The checkbox is toggled first, and its new state is then copied into the tapped
                // bean.
                checkTextView.toggle();
                int size = optionList.size();
                OptionBean bean;
                boolean isChecked = false;
                for (int i = 0; i < size; i++) {
                    bean = optionList.get(i);
                    if (i == position) {
                        bean.setChecked(checkTextView.isChecked());
                    } else {
                        // For example, with B checked, tapping C checks C and clears B.
                        if (currentQuestion.getQuestion_type() == 0) {
                            //单选题 互斥
                            bean.setChecked(false);
                        }
                    }
                    if (bean.isChecked()) {
                        isChecked = true;
                    }
                }

                // The question counts as answered while any option is checked. Unchecking the last
                // checked option clears it again.
                if (isChecked) {
                    currentQuestion.setAnswered(true);
                } else {
                    currentQuestion.setAnswered(false);
                }

                // Only single-choice questions move on by themselves. Other types wait for the
                // next button.
                if (currentQuestion.getQuestion_type() == 0) {
                    if (currentQuestion.isAnswered()) {
                        goToNext();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last:
                currentIndex--;
                if (currentIndex == 1) {
                    lastButton.setVisibility(View.INVISIBLE);
                }
                if (currentIndex < questionCount && nextButton.getVisibility() != View.VISIBLE) {
                    nextButton.setVisibility(View.VISIBLE);
                }
                numText.setText(currentIndex + "/" + questionCount);
                // Multiplying before dividing keeps integer precision; for example, 1080 * 3 / 15
                // gives 216.
                progressText.setWidth(screenWidth * currentIndex / questionCount);
                currentQuestion = testList.get(currentIndex - 1);
                optionList.clear();
                optionList.addAll(currentQuestion.getOptionList());
                titleText.setText(currentQuestion.getTilte());
                optionAdapter.notifyDataSetChanged();
                break;

            case R.id.next:
                // The next button does nothing but show a message until at least one option is
                // checked.
                if (currentQuestion.isAnswered()) {
                    goToNext();
                } else {
                    MiscUtils.logResource(R.string.setubaby_67);
                }
                break;
        }
    }


    private void goToNext() {
        currentIndex++;
        // Moving past the last question submits the attempt instead of showing another question.
        if (currentIndex > testList.size()) {
            JSONArray array = TestManager.getInstance().buildSubmitData(testList, time + 1);
            TestManager.getInstance().saveAnswer(array);
            TestManager.getInstance().uploadAnswers();
            closePage();
            Intent intent = new Intent(this, TestEndActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from", fromType);
            try {
                // The score is read from index 2 of the submit array. If that read fails, no score
                // extra is set.
                intent.putExtra("test_score", array.getInt(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("time", time + 1);
            intent.putExtra("test_category_id", categoryId);
            startActivity(intent);
        } else {
            currentQuestion = testList.get(currentIndex - 1);
            final TestBean nextQuestion = currentQuestion;
            titleText.setText(currentQuestion.getTilte());

            // The views keep showing the previous question for 200 ms. After that, the list is
            // refilled with the next question's options and notify runs back on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the user moved to another question during the 200 ms wait,
                                // currentQuestion has changed, so this stale refill is skipped.
                                if (nextQuestion != currentQuestion) {
                                    return;
                                }
                                optionList.clear();
                                optionList.addAll(nextQuestion.getOptionList());
                                optionAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            if (currentIndex > 1) {
                lastButton.setVisibility(View.VISIBLE);
            }
            // Only a single-choice last question hides next, because tapping an option already
            // submits. A multi-choice last question keeps next so the user can submit.
            if (currentIndex == questionCount && currentQuestion.getQuestion_type() == 0) {
                nextButton.setVisibility(View.GONE);
            }
            numText.setText(currentIndex + "/" + questionCount);
            progressText.setWidth(screenWidth * currentIndex / questionCount);
        }
    }


}
