/*
 * Builds a home-page card that asks the server for the vaccines of one baby stage and lists them
 * as rows, each with a checkbox for marking a shot as done. A caller feeds it through load, which
 * stores the baby data, decides via updateShowFlag whether dated details are shown, and sends a
 * query. The reply is parsed into the shared vaccines list and then rendered, so list index, row
 * tag and container child index all match. Ticking a row's checkbox posts the new status and
 * restyles the row, or reverts the box if the post fails. Tapping the empty view reruns load with
 * the stored arguments.
 */
package com.obnolio.ubaby.views.index;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.activity.vaccine.VaccineShowListAct;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.model.vaccine.VaccineListBean;
import com.obnolio.ubaby.views.vaccine.VaccineItem;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vaccine card shown on the main page.
 */
public class IndexBabyVaccine extends LinearLayout implements View.OnClickListener {

    private TextView moreView;
    private TextView babyNameView;
    private TextView stageView;
    private LinearLayout containerLayout;
    private View emptyView;

    /**
     * Last arguments passed to load, kept so a tap on the empty view can repeat the same query.
     */
    private String babyBirthday;
    private int babyStage;
    private long birthdayMillis;
    private CalendarLogic20.DayInfo calendarInfo;

    private String title;
    private String stageName;
    /**
     * Parsed rows of the latest reply, in server order; onClick reads it by the position stored in
     * each row's tag, so it must stay in step with the container's children.
     */
    List<VaccineListBean> vaccines = new ArrayList<VaccineListBean>();
    /**
     * Query arguments built by load and read by queryVaccines; each load replaces the list.
     */
    private List<BasicNameValuePair> params;
    /**
     * Date taken from the calendar info in updateShowFlag and compared against the birthday.
     */
    private long referenceTime = 0;
    /**
     * True only when a birthday is set and the calendar date is not before it; it drives the
     * title, the stage label and whether rows keep their detail entrance.
     */
    private boolean showVaccines = false;
    /**
     * Set when the user retries through the empty view, so a network failure with no reply body is
     * reported only for that retry.
     */
    private boolean refreshRequested = false;

    public IndexBabyVaccine(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.index_baby_vaccine_widget, this, true);
        setPadding(0, 10, 0, 0);
        initViews();
        bindListeners();
    }

    private void initViews() {
        moreView = (TextView) findViewById(R.id.tv_vaccine_more);
        babyNameView = (TextView) findViewById(R.id.tv_vaccine_baby_name);
        stageView = (TextView) findViewById(R.id.tv_vaccine_stage);
        containerLayout = (LinearLayout) findViewById(R.id.ll_index_vaccine_container);
        emptyView = findViewById(R.id.ll_index_vaccine_empty);
    }

    private void bindListeners() {
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap with the host activity's class name before opening the full vaccine
                // list with request code 500.
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_BabyVaccine_More.toKey()});
                Intent intent = new Intent(getContext(), VaccineShowListAct.class);
                MiscUtils.startActivityForResultSafe(intent, 500);
            }
        });
        emptyView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this as a user retry and reruns load with the stored arguments, which are
                // still null or zero if load has never run.
                refreshRequested = true;
                load(babyBirthday, babyStage, birthdayMillis, calendarInfo);
            }
        });
    }

    public void load(String babyBirthday, int babyStage, long birthdayMillis, CalendarLogic20.DayInfo calendarInfo) {
        this.babyBirthday = babyBirthday;
        this.babyStage = babyStage;
        this.birthdayMillis = birthdayMillis;
        this.calendarInfo = calendarInfo;

        String keyTime = "";
        // An empty or null birthday skips the date check entirely, so calendarInfo is only read
        // when a birthday is present.
        if (!TextUtils.isEmpty(this.babyBirthday)) {
            updateShowFlag(this.calendarInfo, this.birthdayMillis);
        } else {
            showVaccines = false;
        }
        // When dates are shown the title is the birthday string and the query carries the birthday
        // in milliseconds as decimal text; otherwise a fixed title is used and the birthday
        // parameter is sent as an empty string.
        if (this.showVaccines) {
            this.title = this.babyBirthday;
            keyTime = this.birthdayMillis + "";
        } else {
            this.title = "宝宝疫苗";
        }
        // A fresh parameter list is built on each load; querySource is always sent as "1".
        params = new ArrayList<>();
        params.add(new BasicNameValuePair("babyBirthday", keyTime + ""));
        params.add(new BasicNameValuePair("babyStage", this.babyStage + ""));
        params.add(new BasicNameValuePair("querySource", "1"));
        queryVaccines();
    }

    private void queryVaccines() {
        ApiClient.getInstance().requestAsync("user@babyVaccine", "queryBabyVaccines", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException,
                    IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // A null reply body is ignored, leaving the earlier rows on screen; otherwise the
                // list is cleared before parsing so a new load never adds to old rows.
                if (jsonObject != null) {
                    vaccines.clear();
                    parseVaccines(jsonObject);
                    renderVaccines();
                }
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                // Any failure removes all rows and shows the empty view, which the user can tap to
                // retry.
                containerLayout.removeAllViews();
                emptyView.setVisibility(VISIBLE);
                // Without a reply body the network error message is logged only if this request
                // came from a retry, and the retry flag is reset; with a body, the server's
                // errdesc text is logged instead.
                if (jsonObject == null) {
                    if (refreshRequested) {
                        MiscUtils.logResource(R.string.public_refresh_net_err);
                        refreshRequested = false;
                    }
                } else {
                    try {
                        MiscUtils.logObjectDetail(jsonObject.getString("errdesc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    private void parseVaccines(JSONObject result) {
        try {
            // Only the first entry of vaccineStageList is read: its sname becomes the stage label
            // and its babyVaccineList supplies the rows. An empty stage list leaves the empty
            // view's visibility as it was.
            JSONArray stageList = result.getJSONArray("vaccineStageList");
            if (stageList.length() > 0) {
                emptyView.setVisibility(GONE);
                JSONObject vaccineStageList = stageList.getJSONObject(0);
                stageName = vaccineStageList.getString("sname");
                JSONArray vaccList = vaccineStageList.getJSONArray("babyVaccineList");
                int count = vaccList.length();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        // Each row copies showVaccines into isShow at parse time, and the integer
                        // flags isMust, isGratis and inoculate count as true for any nonzero
                        // value, e.g. isMust 2 gives isnecessary true.
                        VaccineListBean vaccineListBean = new VaccineListBean();
                        JSONObject vaccineJson = vaccList.getJSONObject(i);
                        vaccineListBean.isShow = showVaccines;
                        vaccineListBean.knowledgeId = vaccineJson.getString("knowledgeId");
                        vaccineListBean.isnecessary = vaccineJson.getInt("isMust") != 0;
                        vaccineListBean.vaccineName = vaccineJson.getString("vname");
                        vaccineListBean.vaccinefunction = vaccineJson.getString("vdesc");
                        vaccineListBean.vaccineNum = vaccineJson.getString("vdetail");
                        vaccineListBean.isFree = vaccineJson.getInt("isGratis") != 0;
                        vaccineListBean.isUsed = vaccineJson.getInt("inoculate") != 0;
                        vaccineListBean.vacID = vaccineJson.getInt("id");
                        vaccineListBean.dataType = 0;
                        vaccineListBean.viewProvider = VaccineItem.class;
                        vaccines.add(vaccineListBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void renderVaccines() {
        // Wraps the stage name in parentheses for display, e.g. sname X becomes (X); the label is
        // only shown when dates are shown, else it is cleared.
        stageName = "(" + stageName + ")";
        babyNameView.setText(title);
        if (showVaccines) {
            stageView.setText(stageName);
        } else {
            stageView.setText("");
        }
        // The rows of an earlier load go first, also when this one lists no vaccine.
        containerLayout.removeAllViews();
        if (vaccines.size() > 0) {
            // The last index is passed on so the final row hides its divider; with three vaccines
            // it is 2.
            int lastIndex = vaccines.size() - 1;
            for (int i = 0; i < vaccines.size(); i++) {
                View vccItem = MiscUtils.inflateView(R.layout.vaccine_item_content);
                vccItem.setPadding(10, 0, 0, 0);
                bindVaccineItem(vccItem, vaccines.get(i), i, lastIndex);
                containerLayout.addView(vccItem);
            }
        }
    }

    /**
     * Fill in data for one vaccine row.
     *
     * @param vccItem       Row view
     * @param vaccineInfo   Vaccine data
     * @param position      Current row position
     * @param lastItemIndex Last row index
     */
    private void bindVaccineItem(View vccItem, VaccineListBean vaccineInfo, int position, int lastItemIndex) {
        TextView isnecesseryTv = (TextView) vccItem.findViewById(R.id.tv_vac_isneccery);
        TextView nameTv = (TextView) vccItem.findViewById(R.id.tv_vac_name);
        TextView numTv = (TextView) vccItem.findViewById(R.id.tv_vac_num);
        TextView funcTv = (TextView) vccItem.findViewById(R.id.tv_vac_func);
        TextView isfreeTv = (TextView) vccItem.findViewById(R.id.tv_vac_isfree);
        CheckBox usedCb = (CheckBox) vccItem.findViewById(R.id.cb_vac_used);
        View detailEntranceLayout = vccItem.findViewById(R.id.rl_right_content);
        View buttomLayout = vccItem.findViewById(R.id.rl_detail_more);
        View divider = vccItem.findViewById(R.id.tv_divider1);
        if (position == lastItemIndex) {
            divider.setVisibility(View.GONE);
        }
        // The row position is stored in both clickable views' tags; onClick uses it to find the
        // bean in vaccines and the row in containerLayout.
        buttomLayout.setTag(position);
        usedCb.setTag(position);
        buttomLayout.setOnClickListener(this);
        usedCb.setOnClickListener(this);
        // The required/optional and free/paid labels come from the two boolean flags of the bean.
        if (vaccineInfo.isnecessary) {
            isnecesseryTv.setText("必打");

        } else {
            isnecesseryTv.setText("可选");
        }
        nameTv.setText(vaccineInfo.vaccineName);
        numTv.setText(vaccineInfo.vaccineNum);
        funcTv.setText(vaccineInfo.vaccinefunction);
        if (vaccineInfo.isFree) {
            isfreeTv.setText("免费");
        } else {
            isfreeTv.setText("付费");
        }
        // The checkbox is set before styling because applyItemStyle reads the checkbox, not the
        // bean.
        usedCb.setChecked(vaccineInfo.isUsed);
        applyItemStyle(vccItem, vaccineInfo.isnecessary);

        // Rows parsed while dates were hidden lose their detail entrance.
        if (!vaccineInfo.isShow) {
            detailEntranceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Style vaccine row based on completion state.
     */
    private void applyItemStyle(View vccItem, boolean isnecessary) {
        TextView isneccery = (TextView) vccItem.findViewById(R.id.tv_vac_isneccery);
        TextView name = (TextView) vccItem.findViewById(R.id.tv_vac_name);
        TextView num = (TextView) vccItem.findViewById(R.id.tv_vac_num);
        TextView func = (TextView) vccItem.findViewById(R.id.tv_vac_func);
        TextView isfree = (TextView) vccItem.findViewById(R.id.tv_vac_isfree);
        CheckBox isused = (CheckBox) vccItem.findViewById(R.id.cb_vac_used);
        // Done rows turn grey in the badge and all four text fields; pending rows get a dark name,
        // a lighter count and a green free label, with a green badge for required shots and
        // another drawable for optional ones.
        if (isused.isChecked()) {
            isneccery.setBackgroundResource(R.drawable.vaccine__grey_icon);
            name.setTextColor(0xffa8a8a8);
            num.setTextColor(0xffa8a8a8);
            func.setTextColor(0xffa8a8a8);
            isfree.setTextColor(0xffa8a8a8);
        } else {
            name.setTextColor(0xff333333);
            num.setTextColor(0xff999999);
            if (isnecessary) {
                isneccery.setBackgroundResource(R.drawable.vaccine__green_icon);
            } else {
                isneccery.setBackgroundResource(R.drawable.order_pay);

            }
            isfree.setTextColor(0xff7cdb7a);
        }
    }

    @Override
    public void onClick(final View v) {
        Intent intent;
        int vid = v.getId();
        // The tag holds the row position set in bindVaccineItem; it indexes both vaccines and
        // containerLayout, which were filled in the same order.
        final int itemPosition = (int) v.getTag();
        final VaccineListBean vaccineInfo = vaccines.get(itemPosition);
        switch (vid) {
            case R.id.rl_detail_more:
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_BabyVaccine_Details.toKey()});
                intent = new Intent(getContext(), KnowledgeActivity.class);
                intent.putExtra("knowledge_id", vaccineInfo.knowledgeId);
                MiscUtils.startNewTask(intent);
                break;
            case R.id.cb_vac_used:
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.MainPage_BabyVaccine_Check.toKey()});
                // The CheckBox has already toggled itself before this listener runs, so checked is
                // the new state the user chose.
                final View itemView = containerLayout.getChildAt(itemPosition);
                final CheckBox checkBox = (CheckBox) v;
                final boolean checked = checkBox.isChecked();
                final boolean necessary = vaccineInfo.isnecessary;
                // Sends a one-element records array, e.g. ticking vaccine id 12 posts
                // records=[{"vid":12,"status":1}] and unticking posts status 0.
                JSONArray data = new JSONArray();
                int status = checked ? 1 : 0;
                JSONObject vacInfo = new JSONObject();
                try {
                    vacInfo.put("vid", vaccineInfo.vacID);
                    vacInfo.put("status", status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                data.put(vacInfo);
                List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("records", data.toString()));
                ApiClient.getInstance().requestAsync("user@babyVaccine", "recordBabyVaccineInst", params, new NetConfig.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) throws JSONException,
                            SecurityException, IllegalArgumentException, NoSuchMethodException,
                            InstantiationException, IllegalAccessException, InvocationTargetException {
                        // Both branches restyle the row from the checkbox's state; only a
                        // completed shot also logs a confirmation message.
                        if (checked) {
                            MiscUtils.logObjectDetail("完成一个疫苗棒棒嗒");
                            applyItemStyle(itemView, necessary);
                        } else {
                            applyItemStyle(itemView, necessary);
                        }
                    }

                    @Override
                    public void onError(JSONObject jSONObject, ErrorInfo e) {
                        // On failure the checkbox is flipped back to its earlier state and the row
                        // keeps its old style; the error message is logged when non-empty.
                        checkBox.setChecked(!checked);
                        if (e != null && StringUtils.isNotEmpty2(e.message)) {
                            MiscUtils.logMessage(e.message);
                        }
                    }
                });
                break;

        }

    }

    private void updateShowFlag(CalendarLogic20.DayInfo calendarInfo, long babyBirthdayMs) {
        // Stores the calendar date, then hides dates when the birthday is unset (0) or lies after
        // that date. E.g. a date of 2000 against a birthday of 1000 shows them; against 3000, or a
        // birthday of 0, it hides them.
        this.referenceTime = calendarInfo.dateMillis;
        boolean refSmaller = this.referenceTime < babyBirthdayMs;
        boolean babyBirthdayMsNotSet = babyBirthdayMs == 0;
        if (babyBirthdayMsNotSet | refSmaller) {
            this.showVaccines = false;
        } else {
            this.showVaccines = true;

        }
    }

}
