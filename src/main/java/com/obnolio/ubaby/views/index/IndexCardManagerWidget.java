/*
 * Shows a home-page entry that, when tapped, logs the tap and opens the card management screen for
 * a result.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.card.CardActivity;

/**
 * Inflates its layout into itself with a 10-pixel top padding and wires its one click target in
 * the constructor.
 */
public class IndexCardManagerWidget extends LinearLayout {

    private View managerView;

    public IndexCardManagerWidget(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.index_card_manager_widget, this, true);
        setPadding(0, 10, 0, 0);
        initViews();
        bindListeners();
    }

    private void initViews() {
        managerView = findViewById(R.id.tv_card_manager);
    }

    private void bindListeners() {
        managerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_MainPage_Customize.toKey()});
                Intent intent = new Intent(ApplicationManager.getContext(), CardActivity.class);
                // Request code 401 identifies this launch when the result comes back to the host.
                MiscUtils.startActivityForResultSafe(intent, 401);
            }
        });
    }

}
