/*
 * Shows the full list for one recommendation column. It reads the column id and title from the
 * intent, shows the title in the title bar, puts an AlbumColumnFragment into the content container
 * and asks that fragment to load the column. XimaLaYaRecommendView's "more" button opens it
 * through start.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;

public class XimaLaYaRecommendMoreActivity extends Main {
    private int columnId;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        initFragment();
        initPlaceholder();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves columnId -1, which is still passed to loadData.
            columnId = intent.getIntExtra(ID_MORERECOMMEND_KEY, -1);
            title = intent.getStringExtra(TITLE_MORERECOMMEND_KEY);
        }
        // Runs even when there is no intent, in which case the title bar gets a null title.
        initTitleBar(true, title);
    }

    private void initFragment() {
        FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
        AlbumColumnFragment fragment = AlbumColumnFragment.newInstance();
        // replace leaves only this fragment in R.id.content, so any fragment added earlier to that
        // container is removed.
        transation.replace(R.id.content, fragment).commit();
        // commit() is asynchronous, so loadData is called before the fragment is attached to
        // this activity.
        fragment.loadData(columnId);
    }

    private void initPlaceholder() {

    }

    private static final String ID_MORERECOMMEND_KEY = "idkeymorerecommend";
    private static final String TITLE_MORERECOMMEND_KEY = "titlekeymorerecommend";

    /**
     * columnId and title are the values XimaLaYaRecommendView received in loadColumn.
     */
    public static void start(Context context, int columnId, String title) {
        Intent intent = new Intent(context, XimaLaYaRecommendMoreActivity.class);
        intent.putExtra(ID_MORERECOMMEND_KEY, columnId);
        intent.putExtra(TITLE_MORERECOMMEND_KEY, title);
        context.startActivity(intent);
    }
}
