/*
 * Shows a home-screen vaccine reminder card for a selected date and a baby birthday.
 * updateBirthday stores the selected date and draws the card at once from the cached reminder
 * list. It then asks the server for the baby's vaccine stages. On success, cacheWarnings rewrites
 * that cache and refreshWarning redraws from it, so the prefs entry under "vacine_warm_time" is
 * the only link between fetching and drawing. Every visibility change goes through showWarning or
 * hideWarning, and both also report to an optional ToggleListener.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.vaccine.VaccineShowListAct;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.views.home.model.ToggleListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexVaccineWarningWidget extends LinearLayout implements View.OnClickListener {

    private TextView contentView;
    private View vaccineView;

    /**
     * Number of days ahead that a reminder may appear. The constructor replaces it with
     * "advanceday" from the JSON stored under "vaccine_warning_time", and it stays 2 when that
     * entry is empty or malformed.
     */
    private int advanceDay = 2;
    private int daysLeft = 0;
    private long warmTime = 0;
    /**
     * loadVaccines builds these parameters and requestVaccines reads them, so requestVaccines must
     * not run first.
     */
    List<BasicNameValuePair> queryParams = null;
    // 疫苗名称
    String warmContent = "";

    private long babyBirthday = 0;

    //选择时间
    private long dateline;


    public void setModelShowListener(ToggleListener modelShowListener) {
        this.modelShowListener = modelShowListener;
    }

    /**
     * Receives true or false on every show or hide call. It is set only through the setter after
     * construction, so the hide in the constructor reports to no one.
     */
    private ToggleListener modelShowListener;

    public IndexVaccineWarningWidget(Context context) {
        this(context, null);
    }

    public IndexVaccineWarningWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.index_vaccine_warning_view, this, true);
        contentView = (TextView) findViewById(R.id.tv_content);
        vaccineView = findViewById(R.id.rl_vaccine);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("疫苗提醒");
        String vaccineDays = PrefsHelper.getString("vaccine_warning_time");
        if (!TextUtils.isEmpty(vaccineDays)) {
            try {
                JSONObject vaccineCache = new JSONObject(vaccineDays);
                advanceDay = vaccineCache.getInt("advanceday");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        bindClickListener();

        setPadding(0, 0, 0, 0);

        // Hidden until updateBirthday finds a reminder inside the advance window.
        hideWarning(); //默认隐藏
    }

    /**
     * Tapping the card body opens the vaccine list directly, without the page tracking that
     * onClick performs.
     */
    private void bindClickListener() {
        vaccineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent xiaomi = new Intent(getContext(), VaccineShowListAct.class);
                MiscUtils.startActivityForResultSafe(xiaomi, 0);
            }
        });
    }

    /**
     * 读取疫苗列表
     */

    private void loadVaccines(long birthday) {
        // A birthday of zero falls back to the default baby filter's birthday; any other value is
        // used as given. The chosen value is kept in babyBirthday for the log in requestVaccines.
        if (birthday == 0) {
            babyBirthday = FeedRecordLogic.defaultBabyFilter().getBabyBirthday();
        }else{
            babyBirthday=birthday;
        }
        // The birthday is sent as a decimal string, with an empty stage and source "0" (see deal
        // for the order).
        queryParams = deal("" + babyBirthday, "", "0");

        requestVaccines();
    }

    /**
     * 疫苗列表
     */

    private void requestVaccines() {
        Log.e("tag_vacc", "babyBirthday = " + babyBirthday + " " + queryParams.toString());

        // The call is asynchronous, so the card keeps whatever refreshWarning last drew until the
        // reply arrives.
        ApiClient.getInstance().requestAsync("user@babyVaccine",
                "queryBabyVaccines", queryParams, new NetConfig.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                        // A null success payload is ignored. Caching must come before refreshing
                        // because refreshWarning reads only the prefs cache.
                        if (json != null) {
                            cacheWarnings(json);
                            Log.e("tag_vacc", "json = ");
                            refreshWarning();
                        }
                    }

                    @Override
                    public void onError(JSONObject json, ErrorInfo error) {
                        // Errors are only logged, and the card keeps its current state.
                        if (null != error && StringUtils.isNotEmpty2(error.message)) {
                            MiscUtils.logMessage(error.message);
                        }
                    }
                });
    }

    /**
     * 疫苗缓存
     */
    private void cacheWarnings(JSONObject root) {
        try {
            // A missing list or field throws JSONException, which skips the write and leaves the
            // previous cache in place.
            JSONArray vaccineStage = root.getJSONArray("vaccineStageList");
            String sName, sDate;
            JSONArray warmTimes = new JSONArray();
            int j = 0;//最多提醒两次

            // Index 0 is skipped, and the cache is rewritten only when at least one later stage
            // exists. Example: stages dated 5, 10, 20, 30 with a selected date of 12 skip 5, drop
            // 10 as earlier, and store 20 and 30.
            if (vaccineStage.length() > 1) {
                for (int i = 1; i < vaccineStage.length(); i++) {
                    JSONObject v_stage = vaccineStage.getJSONObject(i);
                    sDate = v_stage.getString("vaccineDateFormat");
                    long dateline = Long.parseLong(sDate);
                    // j counts the stored entries, so the loop stops once two have been kept.
                    if (j >= 2) {
                        break;//只推送两个信息
                    }//早于选择时间的不推送
                    if (dateline >= this.dateline) {
                        JSONObject warmTime = new JSONObject();
                        sName = v_stage.getString("sname");
                        warmTime.put("warm_time", sDate);
                        warmTime.put("warm_content", sName);
                        warmTimes.put(warmTime);
                        j++;
                    }
                }
                // Stores a JSON array of {warm_time, warm_content}, both as strings.
                // refreshWarning reads warm_time back with getLong.
                PrefsHelper.put("vacine_warm_time", (Object) warmTimes.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 处理接口请求参数
     */
    public static List<BasicNameValuePair> deal(String... values) {

        // Needs at least three values or it throws ArrayIndexOutOfBoundsException. The order is
        // birthday, stage, source, and a null or empty birthday is sent as an empty string.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        //宝宝生日为空时传空串
        if (!TextUtils.isEmpty(values[0])) {
            params.add(new BasicNameValuePair("babyBirthday", values[0]));
        } else {
            params.add(new BasicNameValuePair("babyBirthday", ""));
        }
        //宝宝阶段类型
        params.add(new BasicNameValuePair("babyStage", values[1]));
        //查询来源
        params.add(new BasicNameValuePair("querySource", values[2]));

        return params;
    }


    /**
     * Walks the cached entries in stored order and shows only the first whose date lies from 0 to
     * advanceDay after the selected date. If none qualify, or the cache is empty, the card is
     * hidden.
     */
    private void refreshWarning() {
        boolean hasWarning = false;

        //疫苗缓存
        String warningCache = PrefsHelper.getString("vacine_warm_time");
        long curDateline = dateline;
        if (!TextUtils.isEmpty(warningCache)) {
            try {
                JSONArray vaccineList = new JSONArray(warningCache);
                for (int i = 0; i < vaccineList.length(); i++) {
                    JSONObject vaccine = vaccineList.getJSONObject(i);
                    warmTime = vaccine.getLong("warm_time");
                    warmContent = vaccine.getString("warm_content");
                    // Example with a selected date of 100 and advanceDay 2: a warm_time of 102
                    // gives daysLeft 2 and the days-ahead wording; 100 gives daysLeft 0 and the
                    // same-day wording; 99 or 103 is skipped.
                    if (warmTime - curDateline >= 0 && warmTime - curDateline <= advanceDay) {
                        hasWarning = true;
                        daysLeft = (int) (warmTime - curDateline);
                        if (daysLeft == 0) {
                            warmContent = "宝宝" + warmContent + "啦，快来了解下这一时期都有哪些要接种的疫苗吧～";
                        } else {
                            warmContent = "宝宝" + daysLeft + "天后就要满" + warmContent + "啦，快来了解下这一时期都有哪些要接种的疫苗吧～";
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                // A malformed cache leaves hasWarning false unless a match was already found, so
                // the card is hidden.
                e.printStackTrace();
            }
        }
        if (hasWarning) {
            contentView.setText(warmContent);
            showWarning();
        } else {
            hideWarning();
        }
    }

    //设置选择时间和宝宝生日
    public void updateBirthday(long day, long date) {
        // day is the selected date and date is the birthday. The card can appear only when the
        // selected date is today or later and the birthday is positive. It is drawn from the cache
        // first, then the fetch may redraw it with fresh data.
        Log.e("tag_vacc", "birthday = " + date + "  day =" + day);
        this.dateline = day;
        //选择的时间大于等于当天时间才展示
        if (this.dateline >= CalendarLogic20.getTodayDateline() && date > 0) {
            refreshWarning();
            loadVaccines(date);
        } else {
            hideWarning();
        }
    }

    /**
     * Notifies the listener on every call, even when the visibility already matched.
     */
    private void showWarning() {
        if (this.getVisibility() != VISIBLE)
            this.setVisibility(VISIBLE);

        if (modelShowListener != null) {
            modelShowListener.onToggle(true);
        }
    }

    private void hideWarning() {
        if (this.getVisibility() != GONE)
            this.setVisibility(GONE);

        if (modelShowListener != null) {
            modelShowListener.onToggle(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Acts only for the rl_vaccine view. It records a tracking event keyed by the host
        // context's class simple name, then opens the vaccine list.
        int id = v.getId();
        if (id == R.id.rl_vaccine) {
            String key[] = new String[2];
            key[0] = getContext().getClass().getSimpleName();
            key[1] = PageTracker.TrackEvent.Discovery_MakeRemind_PrenatalRemind.toKey();
            PageTracker.getInstance().track(key);

            Intent xiaomi = new Intent(getContext(), VaccineShowListAct.class);
            MiscUtils.startActivityForResultSafe(xiaomi, 0);
        }
    }
}
