/*
 * Shows a collapsible list of care tips for a selected day and reports each show or hide to a
 * ToggleListener. updateDate loads tips on a background thread only for today or later. That
 * thread stores them in tips and posts message 100 or 101 to handler, which renders or hides the
 * rows on the thread that created the widget. Each rendered row carries its Tip as a tag, and
 * clicking a row opens the matching care warning in CareDetailActivity.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.alarm.CareDetailActivity;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.alarm.AlarmWarningLogic;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.views.home.model.ToggleListener;

import java.io.Serializable;
import java.util.List;

public class IndexCareWarningWidget extends LinearLayout implements View.OnClickListener {

    /**
     * view显示的data，并非属性关联的变量
     */
    private List<Tip> tips;
    /**
     * Dateline passed to updateDate; dates before today hide the widget without loading anything.
     */
    private long selectedDate;

    private LinearLayout widgetContainer;
    private ToggleListener modelShowListener;

    public void setModelShowListener(ToggleListener modelShowListener) {
        this.modelShowListener = modelShowListener;
    }

    public IndexCareWarningWidget(Context context) {
        this(context, null);
    }

    public IndexCareWarningWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.index_care_warning_view, this, true);
        widgetContainer = (LinearLayout) findViewById(R.id.ll_index_care_widget);
        findViewById(R.id.check_more).setOnClickListener(this);
        // Starts hidden until a load produces tips; no listener can be set yet, so none is
        // notified here.
        hideWidget();
    }

    private void loadTipsAsync() {
        new Thread() {
            @Override
            public void run() {
                // Runs off the main thread; only the handler messages posted below touch views.
                tips = AlarmWarningLogic.getInstance().getTipsForDate(selectedDate);
                if (tips.size() > 0) {
                    handler.sendEmptyMessage(100);
                } else {
                    handler.sendEmptyMessage(101);
                }
            }
        }.start();
    }

    /**
     * Replaces the tips and hides the widget.
     * 
     * @param tips
     */
    public void setData(List<Tip> tips) {
        this.tips = tips;
        handler.sendEmptyMessage(101);
    }

    private void showTips() {
        if (tips == null) {
            return;
        }
        // Locks the list while iterating it; the rows are rebuilt from scratch on every render.
        synchronized (tips) {
            List<Tip> instanceTips = tips;
            if (instanceTips.size() > 0) {
                widgetContainer.removeAllViews();
                showWidget();
                int size = instanceTips.size();
                int i = 0;
                for (Tip t : instanceTips) {
                    View myView = MiscUtils.inflateView(R.layout.setubaby_care_item);
                    TextView title = (TextView) myView.findViewById(R.id.title11);
                    TextView content = (TextView) myView.findViewById(R.id.title12);
                    View line = myView.findViewById(R.id.itemLine);
                    // topicid receives the row index, while onClick reads the tip's id instead.
                    t.topicid = i;
                    title.setText(t.title);
                    content.setText("(" + t.content + ")");
                    myView.setTag(t);
                    myView.setOnClickListener(this);
                    widgetContainer.addView(myView);
                    i++;
                }
            } else {
                hideWidget();
            }
        }
    }

    /**
     * 更新日期.
     * 
     * @param startDate
     */
    public void updateDate(long startDate) {
        selectedDate = startDate;
        // A selected date equal to today's dateline still loads tips.
        if (selectedDate >= CalendarLogic20.getTodayDateline()) {
            loadTipsAsync();
        } else {
            hideWidget();
        }

    }

    /**
     * show the view and notify the listener
     */
    private void showWidget() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if (modelShowListener != null) {
            modelShowListener.onToggle(true);
        }
    }

    /**
     * notify there is no data to change with, so hide the view
     */
    private void hideWidget() {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
        if (modelShowListener != null) {
            modelShowListener.onToggle(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_more) {
            Intent intent = new Intent();
            intent.setClass(ApplicationManager.getContext(), PubWebActivity.class);
            intent.putExtra("com.obnolio.ubaby.action.from_type", "TypeB");
            MiscUtils.startNewTask(intent);
        } else {
            Tip dailyTips = (Tip) v.getTag();
            // 页面埋点
            PageTracker.getInstance().trackPage(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Reminder_ProductionInspection.toKey() });
            Intent intent = new Intent(getContext(), CareDetailActivity.class);
            // The tip's id indexes the care-warnings list and is also sent as the position extra.
            intent.putExtra("model", (Serializable) AlarmWarningLogic.getInstance().getCareWarnings().get((int) dailyTips.id));
            intent.putExtra("position", (int) dailyTips.id);
            MiscUtils.startActivityForResultSafe(intent, 0);
        }
    }

    /**
     * Created with no Looper argument, so messages run on the thread that constructs the widget.
     * 100 renders the tips; 101 hides the widget and clears the rows. Returning false lets
     * Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                showTips();
            } else if (msg.what == 101) {
                hideWidget();
                widgetContainer.removeAllViews();
            }
            return false;
        }
    });

}
