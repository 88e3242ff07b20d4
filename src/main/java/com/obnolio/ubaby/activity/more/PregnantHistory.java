/*
 * Shows the user's pregnancy records as a list of start–end dateline ranges and lets them add a
 * record through an editor screen or delete one through a popup menu. The ranges are read on a
 * worker thread and turned into PeriodBean rows on the UI thread. Those rows live in one shared
 * list that backs the adapter. When the screen closes, the last row decides whether a pregnancy is
 * ongoing; that answer is stored as a mode preference and returned to the caller with result code
 * 48. The flag pregnantRecorded is true when an end event with data '1' exists for today; row
 * building and the popup menu both read it.
 */
package com.obnolio.ubaby.activity.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnolio.dayima.v2.adapter.base.BaseListAdapter;
import com.obnolio.libcore.database.Where;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.database.DatabaseHelper;
import com.obnolio.ubaby.exview.ScrollListView;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event.PeriodData;
import com.obnolio.ubaby.logic.sync.SyncManager;
import com.obnolio.ubaby.menu.PregnantPopMenu;
import com.obnolio.ubaby.model.period.PeriodBean;
import com.obnolio.ubaby.utils.album.PregnancyEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener only for the add-record view; list item taps use their own listener,
 * set in bindViews.
 */
public class PregnantHistory extends Main implements View.OnClickListener {
    private TextView titleText;
    private ScrollListView recordsListView;
    private LinearLayout addRecordView;
    private ScrollView rootScroll;
    private PeriodAdapter adapter;
    /**
     * Captured once in init and never refreshed, so row building, delete fallbacks and saveResult
     * all compare against the day the screen opened.
     */
    private long today;
    /**
     * Written by the worker thread in loadHistory and read on the UI thread after runOnUiThread;
     * null until the first load finishes.
     */
    private ArrayList<Pair<Long, Long>> periodRanges;
    /**
     * The same instance is handed to the adapter in bindViews, so it is changed in place (clear,
     * add, remove) rather than reassigned, or notifyDataSetChanged would not see the changes.
     */
    private List<PeriodBean> periods = new ArrayList<>();
    private boolean pregnantRecorded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(true, Misc.getString(R.string.activity_history_pregnant_title));
        init();
    }

    private void init() {
        // today and the views must exist before loadHistory, because its UI callbacks use
        // titleText, the adapter and today.
        today = CalendarLogic20.getTodayDateline();
        bindViews();
        loadHistory();
        setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A null or empty range list only hides the header and divider; otherwise the rows are rebuilt
     * on the UI thread.
     */
    private void loadHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                periodRanges = CalendarLogic20.getPeriodRanges();
                if (periodRanges != null && periodRanges.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buildPeriodList();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleText.setVisibility(View.GONE);
                            findViewById(R.id.line).setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread, including the database query inside updatePregnantFlag. Any rows from
     * a previous load are discarded first.
     */
    private void buildPeriodList() {
        periods.clear();
        // Must run before the loop, which reads the flag to decide whether a range ending today is
        // still open.
        updatePregnantFlag();
        for (int i = 0; i < periodRanges.size(); i++) {
            Pair<Long, Long> period = periodRanges.get(i);
            long start = period.first;
            long end = period.second;
            PeriodBean periodBean = new PeriodBean();
            // An open pregnancy ends "today" unless an end event was recorded for today
            if (end == today && !pregnantRecorded) {
                // An empty endTime marks an open record. The row shows nothing after the dash,
                // saveResult falls back to the start dateline, and delete treats the end as today.
                periodBean.endTime = "";
            } else {
                periodBean.endTime = end + "";
            }
            periodBean.startTime = start + "";
            periods.add(periodBean);
        }
        refreshView();
    }

    private void refreshView() {
        // periods is initialised at declaration, so the size check is what decides whether the
        // header and divider are shown.
        if (periods != null && periods.size() > 0) {
            titleText.setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses a fresh today rather than the field. The open-query-close sequence runs while holding
     * DatabaseHelper.dbLock, so it cannot interleave with other code locking the same object.
     */
    private void updatePregnantFlag() {
        if (periodRanges == null || periodRanges.size() == 0) {
            pregnantRecorded = false;
        } else {
            long today = CalendarLogic20.getTodayDateline();
            Where query = new Where(" event = '" + PeriodData.PeriodType.PREGNANT_END.getId() + "' and data "
                    + " ='1'" + " and dateline = " + today, null);
            synchronized (DatabaseHelper.dbLock) {
                DatabaseHelper db = null;
                HashMap<String, String> map = null;
                try {
                    db = new DatabaseHelper("events");

                    // Any non-null result counts as recorded; its contents are never read. An
                    // exception leaves map null, which makes the flag false.
                    map = db.query(query, " dateline desc ");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                if (map == null) {
                    pregnantRecorded = false;
                } else {
                    pregnantRecorded = true;
                }
            }
        }
    }

    /**
     * Only the last row decides. Suppose today is 20200305. An end of 20200310 or 20200305 gives
     * true, and 20200301 gives false. An empty or unparsable end with a positive start gives true,
     * and an empty list gives false.
     */
    private void saveResult() {
        boolean isPregnant = false;
        if (periods != null && periods.size() > 0) {
            long endDateline = Misc.parseLongOr(periods.get(periods.size() - 1).endTime, 0L);
            if (endDateline > 0) {
                isPregnant = endDateline >= today;
            } else {
                long startDateline = Misc.parseLongOr(periods.get(periods.size() - 1).startTime, 0L);
                if (startDateline > 0) {
                    isPregnant = true;
                }
            }
        }
        Intent it = new Intent();
        it.putExtra("ispregnant", isPregnant);
        if (isPregnant) {
            saveModeInfo("huaiyun");
        } else {
            saveModeInfo("beiyun");
        }
        // Called from finish, so every exit path (the back key and the title-bar left button)
        // attaches this result.
        setResult(48, it);
    }

    @Override
    public void finish() {
        // The result must be set before super.finish, because a result set after the activity
        // finishes is not delivered.
        saveResult();
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is routed through finish so the result is saved; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 24 reloads the list; any other result leaves the current rows as they
        // are.
        if (resultCode == 24) {
            loadHistory();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addNewRecord) {
            launchForResult(new Intent(this, EditorPregnantInfo.class), 24);
        }
    }


    /**
     * Renders each bean as a single "start-end" string in startText.
     */
    public class PeriodAdapter extends BaseListAdapter<PeriodBean> {

        public PeriodAdapter(Context context, List<PeriodBean> list) {
            super(context, list);
        }

        @Override
        public View createItemView(int position, View convertView, ViewGroup parent) {
            PeriodViewHolder holder;
            if (null == convertView) {
                // Inflates once and caches the view lookups in the tag, so recycled rows skip
                // findViewById.
                convertView = Misc.inflateView(R.layout.calendar_event_pailuan_item);
                holder = new PeriodViewHolder();
                holder.startText = (TextView) convertView.findViewById(R.id.title11);
                holder.endText = (TextView) convertView.findViewById(R.id.title12);
                convertView.setTag(holder);
            } else {
                holder = (PeriodViewHolder) convertView.getTag();
            }

            PeriodBean periodBean = this.getItems().get(position);
            if (periodBean != null && !"".equals(periodBean)) {
                String startTimeStr = "";
                String endTimeStr = "";
                // Datelines are yyyyMMdd numbers, shown as yyyy.MM.dd
                if (!TextUtils.isEmpty(periodBean.startTime)) {
                    long startTime = Long.parseLong(periodBean.startTime);
                    String mm = "";
                    String dd = "";

                    // Example: 20200305 % 10000 = 305, 305 / 100 = 3 gives "03", 20200305 % 100 =
                    // 5 gives "05", and 20200305 / 10000 = 2020, so the row shows "2020.03.05".
                    if ((startTime % 10000 / 100) >= 10) {
                        mm = startTime % 10000 / 100 + "";
                    } else {
                        mm = "0" + startTime % 10000 / 100;
                    }
                    if ((startTime % 100) >= 10) {
                        dd = startTime % 100 + "";
                    } else {
                        dd = "0" + startTime % 100;
                    }

                    startTimeStr = startTime / 10000 + "." + mm + "." + dd;
                }
                // An empty endTime leaves endTimeStr empty, so an open record ends with the dash.
                if (!TextUtils.isEmpty(periodBean.endTime)) {
                    long endTime = Long.parseLong(periodBean.endTime);
                    String mm = "";
                    String dd = "";

                    if ((endTime % 10000 / 100) >= 10) {
                        mm = endTime % 10000 / 100 + "";
                    } else {
                        mm = "0" + endTime % 10000 / 100;
                    }
                    if ((endTime % 100) >= 10) {
                        dd = endTime % 100 + "";
                    } else {
                        dd = "0" + endTime % 100;
                    }

                    endTimeStr = endTime / 10000 + "." + mm + "." + dd;
                }
                holder.startText.setText(startTimeStr +"-"+endTimeStr);
            }
            return convertView;
        }

    }

    public class PeriodViewHolder {
        TextView startText;
        TextView endText;
    }

    private void bindViews() {
        rootScroll = (ScrollView) findViewById(R.id.sv_scroll_root);
        addRecordView = (LinearLayout) findViewById(R.id.addNewRecord);
        recordsListView = (ScrollListView) findViewById(R.id.recordsListView);
        titleText = (TextView) findViewById(R.id.titleTxt);
        adapter = new PeriodAdapter(this.getActivityContext(), periods);
        recordsListView.setAdapter(adapter);
        // Keeps the page at the top when the list is first bound.
        rootScroll.smoothScrollTo(0, 0);
        addRecordView.setOnClickListener(this);
        recordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PeriodBean periodBean = (PeriodBean) adapter.getItem(position);
                Intent it = new Intent(PregnantHistory.this, PregnantPopMenu.class);
                it.putExtra("startTime", periodBean.startTime);
                it.putExtra("endTime", periodBean.endTime);
                it.putExtra("position", position);
                if (periods != null && periods.size() > 0) {
                    // The popup receives the flag computed at the last rebuild or delete, not a
                    // fresh query.
                    it.putExtra("isPregnant", pregnantRecorded);
                }
                // The listener is static on PregnantPopMenu and is replaced on every tap. The
                // position it receives indexes periods as they stood when the menu opened.
                PregnantPopMenu.setDeleteListener(new PregnantPopMenu.DeleteListener() {

                    @Override
                    public void onDelete(int position) {
                        String startTimeStr = periods.get(position).startTime;
                        String endTimeStr = periods.get(position).endTime;
                        long startTime = Misc.parseLongOr(startTimeStr, 0L);
                        long endTime = Misc.parseLongOr(endTimeStr, 0L);
                        // An empty or unparsable start or end parses to 0 and falls back to today.
                        // An open end also clears the info_yuchan preference.
                        if (startTime < 1) {
                            startTime = today;
                        }
                        if (endTime < 1) {
                            endTime = today;
                            PrefsHelper.put("info_yuchan", "");
                        }
                        // Writing "0" events clears the pregnancy start and end
                        PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_ST.getId(), "0", startTime);
                        PregnancyEvents.insertEvent(PeriodData.PeriodType.PREGNANT_END.getId(), "0", endTime);
                        // The sync runs on its own thread, and the local list is updated right
                        // away without waiting for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SyncManager.getInstance().sync(true, false);
                            }
                        }).start();
                        // The row is removed locally instead of reloading from the database, then
                        // the flag and header visibility are recomputed.
                        periods.remove(position);
                        updatePregnantFlag();
                        refreshView();
                    }
                });
                launchForResult(it, 0);
            }
        });
    }

    /**
     * Only saveResult calls this; it writes the chosen mode under ubaby_info_mode.
     */
    private void saveModeInfo(String mode) {
        PrefsHelper.put("ubaby_info_mode", mode);
    }

}
