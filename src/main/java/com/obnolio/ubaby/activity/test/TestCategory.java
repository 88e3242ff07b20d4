/*
 * Lists test categories for the stored user mode. The mode values "beiyun" and "huaiyun" each
 * select one category group from TestManager. For any other mode, categories stays null when the
 * adapter is built. Tapping a category starts TestActivity at time 0 when no answer is saved.
 * Otherwise it opens TestEndActivity with the saved score and attempt time.
 */
package com.obnolio.ubaby.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.test.AnswerBean;
import com.obnolio.ubaby.model.test.TestCategoryAdapter;
import com.obnolio.ubaby.model.test.TestCategoryBean;
import com.obnolio.ubaby.utils.TestManager;

import java.util.ArrayList;

public class TestCategory extends Main {

    private ListView listView;
    private ArrayList<TestCategoryBean> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitle(true, MiscUtils.getStringResource(R.string.setubaby_66));
        listView = (ListView) this.findViewById(R.id.listView);

        String userMode = PrefsHelper.getString("ubaby_info_mode");
        if ("beiyun".equals(userMode)) {
            categories = TestManager.getInstance().getCategories("备孕");
        } else if ("huaiyun".equals(userMode)) {
            categories = TestManager.getInstance().getCategories("怀孕");

        }
        listView.setAdapter(new TestCategoryAdapter(categories));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                TestCategoryBean bean = categories.get(position);
                // Keeps the text before the first bar; for example, "X|Y" becomes "X", and a title
                // with no bar is kept whole.
                intent.putExtra("test_category", bean.getTitle().split("\\|")[0]);
                intent.putExtra("test_category_id", bean.getId());
                intent.putExtra("test_gategory_analyse", bean.getScoreAnalyse());
                AnswerBean answer = TestManager.getInstance().getAnswer(bean.getId());
                // No saved answer means a first attempt, which begins at time 0.
                if (answer == null) {
                    intent.setClass(TestCategory.this, TestActivity.class);
                    intent.putExtra("time", 0);
                } else {
                    // A saved answer skips the test and passes its score and attempt time straight
                    // to the result screen.
                    intent.putExtra("test_score", answer.getScore());
                    intent.putExtra("time", answer.getTime());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(TestCategory.this, TestEndActivity.class);
                }
                MiscUtils.startNewTask(intent);
            }
        });

    }
}
