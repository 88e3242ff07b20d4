/*
 * Inflates a three-tab header into itself and forwards each tab's click to a TabClickListener,
 * passing it the clicked TextView. Registering a listener also hands it each tab through the bind
 * methods so it can set their content.
 */
package com.obnolio.ubaby.ximalaya;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class XiMaLaYaRecommendTopView extends FrameLayout implements View.OnClickListener {

    private TextView firstTab;

    private TextView secondTab;

    private TextView thirdTab;

    private TabClickListener listener;

    public XiMaLaYaRecommendTopView(Context context) {
        super(context);
        initView();
    }


    public XiMaLaYaRecommendTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Attaching the layout to this FrameLayout makes the tabs descendants, so findViewById in
        // bindViews finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_ximalaya_recommend_top, this, true);
        bindViews();
    }

    private void bindViews() {
        firstTab = (TextView) findViewById(R.id.tv1);
        secondTab = (TextView) findViewById(R.id.tv2);
        thirdTab = (TextView) findViewById(R.id.tv3);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a listener is registered are ignored.
        switch (view.getId()) {
            case R.id.tv1:
                if (listener != null)
                    listener.onFirstTabClick(firstTab);
                break;
            case R.id.tv2:
                if (listener != null)
                    listener.onSecondTabClick(secondTab);
                break;
            case R.id.tv3:
                if (listener != null)
                    listener.onThirdTabClick(thirdTab);
                break;
        }
    }

    /**
     * A null listener is ignored and the previous one kept; a non-null one is bound to all three
     * tabs at once, which works because both constructors have already inflated them.
     */
    public void setOnThreeItemClickListener(TabClickListener listener) {
        if (listener == null)
            return;
        this.listener = listener;
        listener.bindFirstTab(firstTab);
        listener.bindSecondTab(secondTab);
        listener.bindThirdTab(thirdTab);
    }

    /**
     * Each tab has a click callback and a bind callback, and both receive the same TextView.
     */
    interface TabClickListener {
        void onFirstTabClick(TextView tabView);

        void onSecondTabClick(TextView tabView);

        void onThirdTabClick(TextView tabView);

        void bindFirstTab(TextView tabView);

        void bindSecondTab(TextView tabView);

        void bindThirdTab(TextView tabView);
    }

}
