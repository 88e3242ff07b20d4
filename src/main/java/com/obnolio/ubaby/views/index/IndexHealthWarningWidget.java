/*
 * Shows a home-screen card of daily health tips that the user pages through, with a counter,
 * title, type badge, formatted content and an optional source link. loadTips gathers tips on a
 * background task: the tips TipLogic returns for the day, plus tips from a category chosen by the
 * type argument (2 by the day's cycle state, 1 by a week-and-day key, 3 or 4 by an age key). The
 * finished list goes back through WarningHandler, which swaps it into the tips field, sets
 * tipCount and renders the tip at tipIndex modulo the count. onClick moves tipIndex and re-renders
 * the same way, or opens the full list, the tip's type page, the content detail or the source
 * page. The canRefresh flag lets only one load run at a time and is set back only by the handler.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.dayima.v2.activity.topic.logic.SpanHelper;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.markup.MarkupUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.calendar.RecordFeedBackActivity;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.tip.TipLogic;
import com.obnolio.ubaby.logic.tip.TipRepository;
import com.obnolio.ubaby.model.tips.Tip;
import com.obnolio.ubaby.utils.BabyDateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 首页健康提示
 */
public class IndexHealthWarningWidget extends LinearLayout implements View.OnClickListener {
    //文章list
    private ArrayList<Tip> tips;
    private TextView numberText;    // (1/12)
    private TextView titleText;     // 标题
    private TextView contentText; // 内容
    private TextView sourceNameText;
    private View tipSourceView;
    /**
     * Created with the default Handler constructor on the thread that builds the view, so
     * loadTips' background result is handled on that thread.
     */
    private WarningHandler handler;
    private TextView checkAllView;
    private TextView nextView;
    private TextView lastView;
    private RelativeLayout feedbackLayout;
    private TextView typeText;
    /**
     * 文章总数与当前展示的文章下标
     */
    private int tipCount = 0;
    private int tipIndex = 0;
    private TipRepository tipSelector;
    /**
     * Reseeded with the day's timestamp on every load, so the same day always yields the same
     * picks.
     */
    private Random random;
    private boolean canRefresh = true;    //是否可以刷新
    /**
     * Timestamp of the day last passed to loadTips; sent as a string to the feedback screen when
     * check-all is tapped.
     */
    private long dateline;

    public IndexHealthWarningWidget(Context context) {
        this(context, null);
    }

    public IndexHealthWarningWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.index_health_warning_view, this);
        setPadding(0, 10, 0, 0);
        tips = new ArrayList<>();
        numberText = (TextView) findViewById(R.id.num);
        titleText = (TextView) findViewById(R.id.warning_title);
        contentText = (TextView) findViewById(R.id.warning_content);
        sourceNameText = (TextView) findViewById(R.id.sourceName);
        tipSourceView = findViewById(R.id.tipSource);
        checkAllView = (TextView) findViewById(R.id.checkall);
        nextView = (TextView) findViewById(R.id.next);
        lastView = (TextView) findViewById(R.id.last);
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_type);
        typeText = (TextView) findViewById(R.id.tv_type);
        nextView.setOnClickListener(this);
        lastView.setOnClickListener(this);
        checkAllView.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        tipSelector = new TipRepository();
        handler = new WarningHandler();
        random = new Random();
    }

    // 加载tip
    public void loadTips(final CalendarLogic20.DayInfo dayInfo, final int type, final long totalDays, final long offset) {
        //非法数据-中断执行
        if (dayInfo == null || !canRefresh) {
            // A call made while an earlier load is still running is dropped here, not queued.
            return;
        }

        dateline = dayInfo.timestamp;

        // 异步加载期间禁止重复刷新
        canRefresh = false;
        // Both this and canRefresh are restored only in WarningHandler once the result arrives.
        checkAllView.setClickable(false);
        TaskExecutor.executeAsync(new Runnable() {

            @Override
            public void run() {
                // This local list shadows the field; the field is replaced only when the handler
                // receives the message.
                ArrayList<Tip> tips = new ArrayList<>();
                // 读取当天的文章
                List<Tip> tmp = TipLogic.getInstance().getTipsForDay(dayInfo.timestamp, dayInfo.cycleIndex);
                if (tmp != null) {
                    tips.addAll(tmp);
                }
                //类型des标识
                Set<String> desp = new HashSet<String>();
                // The same timestamp gives the same randomInt, so repeated loads of one day show
                // the same tips.
                random.setSeed(dayInfo.timestamp);
                int randomInt = Math.abs(random.nextInt());
                // Type 2 uses exactly one cycle key, taken by the priority below even if several
                // flags are set.
                if (type == 2) {
                    // 优先级: egg > period > safe1 > safe2 > general
                    if (dayInfo.isEgg) {
                        desp.add("_egg");
                    } else if (dayInfo.isPeriod) {
                        desp.add("_period");
                    } else if (dayInfo.isSafe1) {
                        desp.add("_safe1");
                    } else if (dayInfo.isSafe2) {
                        desp.add("_safe2");
                    } else {
                        desp.add("_general");
                    }
                    List<Tip> category2TipsCache = tipSelector.queryTipsExcluding(desp, null, "22");
                    // Picks by randomInt modulo size, stepping one each time: with size 5 and
                    // randomInt 7 the picks are indices 2, 3, 4; with size 2 the third pick
                    // repeats the first.
                    for (int i = 0; i < 3 && !category2TipsCache.isEmpty(); ++i) {//获取三篇
                        tips.add(category2TipsCache.get(randomInt % category2TipsCache.size()));
                        randomInt++;
                    }
                } else if (type == 1) {
                    // For example totalDays 45 gives week 6 and tday 3, so the key is "6w3d";
                    // totalDays 0 becomes "0w1d".
                    int week = (int) (totalDays / 7);
                    int tday = (int) (totalDays % 7);
                    if (week == 0 && tday == 0) {//第0周第0天按第1天处理
                        tday = 1;
                    }
                    desp.clear();
                    // Every day from week 42 onward shares the single key "42w0d".
                    if (week >= 42) {
                        desp.add("42w0d");
                    } else {
                        desp.add(week + "w" + tday + "d");
                    }
                    List<Tip> tipsTmp = null;
                    if (desp.size() == 0) {
                        desp.add("_general");//默认加上_general
                        tipsTmp = tipSelector.getCategory23Tips(desp, null);
                    } else {
                        tipsTmp = tipSelector.getCategory23Tips(desp, null);
                        int tipsize = tipsTmp.size();
                        // Fills the shortfall with random _general tips, which may repeat; if
                        // _general is empty the list stays short.
                        if (tipsize < 3) {//不够3篇，用_general补足
                            desp.clear();
                            desp.add("_general");
                            List<Tip> generalTipsTmp = tipSelector.getCategory23Tips(desp, null);
                            for (int i = 0; i < (3 - tipsize) && !generalTipsTmp.isEmpty(); ++i) {
                                tipsTmp.add(generalTipsTmp.get(randomInt % generalTipsTmp.size()));
                                randomInt++;
                            }
                        }
                    }
                    // Takes indices 0, 1, 2 modulo size, so a list of 1 adds the same tip three
                    // times and a list of 2 adds indices 0, 1, 0.
                    for (int i = 0; i < 3 && !tipsTmp.isEmpty(); ++i) {//获取三篇
                        tips.add(tipsTmp.get(i % tipsTmp.size()));
                        randomInt++;
                    }
                } else if (type == 3 || type == 4) {
                    // The key is the age text such as "01Y02M03D"; every matching tip is added,
                    // with no limit of three.
                    desp.add(getAgeText(dayInfo.timestamp, CalendarLogic20.getDayKey(dayInfo.timestamp, 1 - offset)));
                    List<Tip> category24TipsTmp = tipSelector.getCategory24Tips(desp, null);
                    tips.addAll(category24TipsTmp);
                }

                // what 100 is the only code WarningHandler renders; the list travels in obj.
                Message msg = handler.obtainMessage();
                msg.what = 100;
                msg.obj = tips;
                handler.sendMessage(msg);
            }
        });
    }

    protected StringBuilder ageBuilder = new StringBuilder();

    protected String getAgeText(long birthday, long seldate) {
        // Reuses the shared ageBuilder, so each call replaces the text of the previous one.
        StringBuilder ret = ageBuilder;
        ret.setLength(0);
        Map<String, Integer> age = BabyDateUtils.calcAgeBreakdown(birthday, seldate);
        if (age != null) {
            // Each part is padded to at least two digits: 1 year, 2 months, 3 days gives
            // "01Y02M03D".
            int year = age.get("yearOfAge");
            if (year < 10) {
                ret.append("0");
            }
            ret.append(year);
            ret.append("Y");
            int mouth = age.get("monthOfAge");
            if (mouth < 10) {
                ret.append("0");
            }
            ret.append(mouth);
            ret.append("M");
            int day = age.get("dayOfAge");
            if (day < 10) {
                ret.append("0");
            }
            ret.append(day);
            ret.append("D");
        }
        // Returns an empty string when calcAgeBreakdown gives null.
        return ret.toString();
    }

    @Override
    public void onClick(View v) {
        // With no tips loaded, no button does anything and the counter is left as it is.
        if (tipCount == 0) {
            return;
        }
        final Tip tip;
        switch (v.getId()) {
            case R.id.last:
                tipIndex--;
                // Going back from the first tip wraps to the last: with 3 tips, index 0 becomes 2.
                if (tipIndex < 0) {
                    tipIndex = tipCount - 1;
                }
                tip = tips.get(tipIndex % tipCount);
                titleText.setText(tip.title);
                showType(tip.exname);
                showContent(tip.content, tip.id + "", tip.isFeedBack);
                showSource(tip.label, tip.link);

                // 追踪
                PageTracker.getInstance().track(new String[]{v.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MAINPAGE_MAINPAGE_TIPPRE.toKey()});
                AdManager.getInstance().submitUserStatistic(tip.id + "", "CK", "hometips");
                break;

            case R.id.next:
                // tipIndex is never wrapped here; every read uses tipIndex % tipCount, so with 3
                // tips index 4 shows tip 1.
                tipIndex++;
                tip = tips.get(tipIndex % tipCount);
                titleText.setText(tip.title);
                showType(tip.exname);
                showContent(tip.content, tip.id + "", tip.isFeedBack);
                showSource(tip.label, tip.link);

                AdManager.getInstance().submitUserStatistic(tip.id + "", "CK", "hometips");
                // 追踪
                PageTracker.getInstance().track(new String[]{v.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MAINPAGE_MAINPAGE_TipNext.toKey()});
                break;
            case R.id.checkall:
                PageTracker.getInstance().track(new String[]{v.getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Mainpage_Remind_All.toKey()});
                Intent intent = new Intent(getContext(), RecordFeedBackActivity.class);
                // dateline is sent as its decimal string, and the whole current list goes in a
                // bundle under "data".
                intent.putExtra("feed_back_dateline", dateline + "");
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", tips);
                intent.putExtra("bundle", bundle);
                // Started with request code 36.
                MiscUtils.startActivityForResultSafe(intent, 36);
                break;
            case R.id.feedback_type:
                // Opens the type page only when the current tip has a non-empty exurl.
                tip = tips.get(tipIndex % tipCount);
                if (tip != null && !TextUtils.isEmpty(tip.exurl)) {
                    Intent skipIntent = new Intent(getContext(), PubWebActivity.class);
                    skipIntent.putExtra("tag_url", tip.exurl);
                    MiscUtils.startNewTask(skipIntent);
                }
                break;
        }
        // Runs after every case: tipIndex 4 with 3 tips shows "(2/3)".
        numberText.setText("(" + (tipIndex % tipCount + 1) + "/" + tipCount + ")");
    }

    private void showContent(String html, final String id, final boolean isfdb) {
        // Markup is first turned into HTML, then into spans; LinkMovementMethod makes links in the
        // text tappable.
        String postBody = MarkupUtils.toHtml(html);
        Spanned ret = Html.fromHtml(postBody);
        contentText.setText(ret);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder ssb = SpanHelper.replaceUrlSpans(ret, ApplicationManager.getContext());
        // If replaceUrlSpans returns null, the plain Html.fromHtml result set above stays shown.
        if (ssb != null) {
            contentText.setText(ssb);
            contentText.setFocusableInTouchMode(false);
        }
        contentText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), KnowledgeActivity.class);
                // The "fdb" type is added only for feedback tips; the id is always passed as a
                // string.
                if (isfdb) intent.putExtra("knowledgeType", "fdb");
                intent.putExtra("knowledge_id", id);
                MiscUtils.startNewTask(intent);
            }
        });
    }

    private void showSource(final String exname, final String url) {
        // The source row is hidden unless both the name and the link are non-empty.
        if (TextUtils.isEmpty(exname) || TextUtils.isEmpty(url)) {
            tipSourceView.setVisibility(View.GONE);
        } else {
            sourceNameText.setText(exname);
            tipSourceView.setVisibility(View.VISIBLE);
            sourceNameText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), PubWebActivity.class);
                    intent.putExtra("banner_id", "-1");
                    intent.putExtra("tag_url", url);
                    intent.putExtra("com.obnolio.dayima.action.from_type", "");
                    MiscUtils.startNewTask(intent);
                }
            });
        }
    }

    public void showType(String lateName) {
        if (TextUtils.isEmpty(lateName)) {
            // INVISIBLE, unlike GONE in showSource, keeps the badge's space in the layout.
            feedbackLayout.setVisibility(View.INVISIBLE);
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
            this.typeText.setText(lateName);
        }
    }


    class WarningHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.what == 100) {
                // Replaces the whole list; tipIndex is kept, so the new list opens at tipIndex
                // modulo its size.
                tips = (ArrayList<Tip>) msg.obj;
                tipCount = tips.size();
                // An empty result hides the whole card instead of showing blank text.
                if (tipCount != 0) {
                    IndexHealthWarningWidget.this.setVisibility(View.VISIBLE);
                    final Tip tip = tips.get(tipIndex % tipCount);
                    numberText.setText("(" + (tipIndex % tipCount + 1) + "/" + tipCount + ")");
                    titleText.setText(tip.title);
                    showType(tip.exname);
                    showContent(tip.content, tip.id + "", tip.isFeedBack);
                    showSource(tip.label, tip.link);
                } else {
                    IndexHealthWarningWidget.this.setVisibility(View.GONE);
                }
            }
            // Refresh is re-enabled for any message, not only what 100, so a load cannot leave the
            // card locked.
            checkAllView.setClickable(true);
            canRefresh = true;
            super.handleMessage(msg);
        }
    }
}
