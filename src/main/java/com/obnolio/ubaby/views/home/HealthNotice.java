/*
 * Home-page card listing health tips. Tips arrive either from setData or from a background
 * SimpleTask started by setKeywordOfTips, which asks TipLogic for tips by keyword and type id.
 * Both paths store the list in tips and send message 101, so showTips builds the rows on the
 * handler's thread. The card shows only for one to five tips, and its shown or hidden state is
 * reported to the ToggleListener. Clicking a row logs tracking events and opens the tip's link in
 * PubWebActivity.
 */
package com.obnolio.ubaby.views.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.async.SimpleTask;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.cache.RecyclingImageView;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.views.home.model.ToggleListener;

import java.util.List;

public class HealthNotice extends LinearLayout implements View.OnClickListener {
    private String keyword;
    /**
     * Sent with each fetch, and passed with 2 as the alternative to MiscUtils.parseLongOr for each
     * click's position event.
     */
    private String tipTypeId = "2";
    private LinearLayout container;

    /**
     * Bound to the constructing thread's looper. Code 100 returns at once, 101 rebuilds the rows
     * from tips and 102 hides the card; every code reports the message as unhandled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    return false;
                case 101:
                    showTips();
                    break;
                default:
                    break;
            }

            if (msg.what == 102) {
                hide();
            }

            return false;
        }
    });

    private List<Tip> tips;
    private ToggleListener modelShowListener;

    public void setModelShowListener(ToggleListener modelShowListener) {
        this.modelShowListener = modelShowListener;
    }

    public HealthNotice(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.index_healthnotice_widget, this, true);
        container = (LinearLayout) findViewById(R.id.ll_index_reading_widget);
        setPadding(0, 0, 0, 0);
    }

    public HealthNotice(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private SimpleTask<Integer> getTask() {
        // Copied into finals when the task is built, so a later setKeywordOfTips call does not
        // change the query of a task already running.
        final String keyword = this.keyword;
        final String tipTypeId = this.tipTypeId;
        SimpleTask<Integer> task = new SimpleTask<Integer>() {
            @Override
            protected Integer runInBackground() {
                return fetchTips();
            }

            protected Integer fetchTips() {
                // Replaces tips from the background thread, then hands rendering to the handler,
                // because Android views may only be changed on the UI thread.
                tips = TipLogic.getInstance().fetchTips(keyword, tipTypeId);
                handler.sendEmptyMessage(101);
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {

            }

            @Override
            protected void onCancelled() {

            }
        };
        return task;
    }

    public void setData(List<Tip> tips) {
        this.tips = tips;
        // Rendering is deferred through the handler, so the rows change after this method returns.
        handler.sendEmptyMessage(101);
    }

    public void setKeywordOfTips(String keyword, String tipTypeId) {
        this.keyword = keyword;
        this.tipTypeId = tipTypeId;
        // Each call starts a new task; overlapping tasks each overwrite tips and request a render
        // when they finish.
        getTask().execute();
    }

    private void showTips() {
        if (tips != null) {
            // Locks on the list object itself, which is shared with whatever code supplied it.
            synchronized (tips) {
                List<Tip> list = tips;
                int size = list.size();
                // Only one to five tips show the card; an empty list or six or more tips hide it,
                // so seven tips give no rows at all.
                if (size > 0 && size < 6) {
                    show();
                    container.removeAllViews();
                    int i = 0;
                    for (Tip info : list) {
                        View view = MiscUtils.inflateView(R.layout.tabindexview_health_notice_text);
                        ViewGroup po = view.findViewById(R.id.topic_text_root);
                        TextView title = po.findViewById(R.id.health_tip_title);
                        TextView content = po.findViewById(R.id.health_tip_content);
                        RecyclingImageView picView = po.findViewById(R.id.health_tip_pic);
                        // The divider line shows above every row except the first.
                        if (i > 0) {
                            view.findViewById(R.id.itemLine).setVisibility(View.VISIBLE);
                        } else {
                            view.findViewById(R.id.itemLine).setVisibility(View.GONE);
                        }
                        // Overwrites topicid with the row position, which onClick uses to pick the
                        // position tracking event.
                        info.topicid = i;
                        String url = "";
                        // An empty pkg leaves url as an empty string; the load request still
                        // carries the home_default_image placeholder.
                        if (!TextUtils.isEmpty(info.pkg)) {
                            url = info.pkg;
                        }
                        ImageRequestOptions requestOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).placeholder(Integer.valueOf(R.drawable.home_default_image)).build();
                        GlideImageLoader.load(ApplicationManager.getContext(), picView, url, requestOptions, null);
                        title.setText((info.title));
                        content.setText(info.content);
                        // The Tip is stored as the row's tag so onClick can read it back.
                        po.setTag(info);
                        po.setOnClickListener(this);
                        container.addView(view);
                        i++;
                    }
                } else {
                    hide();
                }
            }
        } else {
            hide();
        }
    }

    /**
     * Calls showTips directly, so unlike setData it must run on the UI thread.
     */
    public void refresh() {
        showTips();
    }

    private void show() {
        // Visibility is set only when it changes, but the listener is notified on every call.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if (modelShowListener != null) {
            modelShowListener.onToggle(true);
        }
    }

    private void hide() {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
        if (modelShowListener != null) {
            modelShowListener.onToggle(false);
        }
    }


    @Override
    public void onClick(View view) {
        Tip info = (Tip) view.getTag();
        // A row without a Tip tag or with an empty link does nothing and logs nothing.
        if ((info == null || TextUtils.isEmpty(info.link))) {
            return;
        }

        // Every click logs the tip id. Rows 0 to 3 also log a position event against the tip type,
        // while row 4 logs none.
        PageTracker.getInstance().track(info.id, new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Daily_Tip.toKey()});
        if (info.topicid == 0) {
            PageTracker.getInstance().track(MiscUtils.parseLongOr(tipTypeId, 2L), new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Daily_First.toKey()});
        } else if (info.topicid == 1) {
            PageTracker.getInstance().track(MiscUtils.parseLongOr(tipTypeId, 2L), new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Daily_Second.toKey()});
        } else if (info.topicid == 2) {
            PageTracker.getInstance().track(MiscUtils.parseLongOr(tipTypeId, 2L), new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Daily_Third.toKey()});
        } else if (info.topicid == 3) {
            PageTracker.getInstance().track(MiscUtils.parseLongOr(tipTypeId, 2L), new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Daily_Fourth.toKey()});
        }

        // The link travels under the extra key tag_url, and MiscUtils.startNewTask launches the
        // page.
        Intent intent = new Intent(getContext(), PubWebActivity.class);
        intent.putExtra("tag_url", info.link);
        MiscUtils.startNewTask(intent);

    }
}
