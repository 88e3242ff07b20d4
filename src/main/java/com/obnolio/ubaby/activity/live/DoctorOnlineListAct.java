/*
 * Shows a paged list of online doctors loaded from the "topic@doctorOnline" "homeList" request,
 * turning each JSON entry into a DoctorBean drawn by DoctorOnlineItem through a TopicListAdapter.
 * lastEndDate is the paging cursor: an empty string asks for the first page, each reply stores the
 * server's next value, pull-up sends it, and pull-down clears both the cursor and the list before
 * loading again. Tapping a row logs a tracking event and opens the doctor's link in
 * PubWebActivity.
 */
package com.obnolio.ubaby.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PubWebActivity;
import com.obnolio.ubaby.model.DoctorBean;
import com.obnolio.ubaby.views.DoctorOnlineItem;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家在线
 */

public class DoctorOnlineListAct extends Main {

    private PullToRefreshListView listView;
    private TopicListAdapter doctorAdapter;
    /**
     * The empty string means the first page. onSuccess also reads it to decide whether to show the
     * load-finished message.
     */
    private String lastEndDate = "";

    /**
     * The same list reference is handed to doctorAdapter. onSuccess appends to it, and pull-down
     * clears it.
     */
    private ArrayList<ViewStateProvider> doctors = new ArrayList<ViewStateProvider>();
    private List<Class<? extends ItemProvider>> viewProviders = null;


    /**
     * loadDoctors starts before setupList builds the list and adapter, and its callback uses both,
     * so this order depends on the async reply arriving after setupList has run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(true, "专家在线");
        showLoading();
        loadDoctors("");
        setupList();
    }

    private void setupList() {
        listView = (PullToRefreshListView) findViewById(R.id.doctor_online_list);
        viewProviders = new ArrayList<>();
        viewProviders.add(DoctorOnlineItem.class);
        listView.getRefreshableView().setDividerHeight(0);
        listView.setIsDark(false);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        doctorAdapter = new TopicListAdapter(getContext(), doctors, viewProviders);
        listView.setAdapter(doctorAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing the cursor and the list before loading makes pull-down a full reload
                // rather than an append.
                lastEndDate = "";
                doctors.clear();
                doctorAdapter.notifyDataSetChanged();
                loadDoctors("");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadDoctors(lastEndDate);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position - 1 skips the pull-to-refresh header row. The tracked id falls back to
                // 0 when the doctor id is not a valid long.
                DoctorBean doctor = (DoctorBean) doctorAdapter.getItem(position - 1);
                PageTracker.getInstance().track(Misc.parseLongOr(doctor.getId(), 0L), new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.ExpertsOnline_List_Topic.toKey()});
                Intent intent = new Intent(getContext(), PubWebActivity.class);
                intent.putExtra("tag_url", doctor.linkUrl);
                Misc.startNewTask(intent);
            }
        });
    }

    /**
     * 获取专家在线列表
     */
    private void loadDoctors(String endDate) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("lastEndDate", endDate));
        ApiClient.getInstance().requestAsync("topic@doctorOnline", "homeList", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jo) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

                if (jo != null && jo.has("doctorOnlineList")) {
                    // The cursor is updated whenever the list key is present, even when the page
                    // is empty. getString throws JSONException if the reply has no lastEndDate.
                    DoctorOnlineListAct.this.lastEndDate = jo.getString("lastEndDate");
                    JSONArray list = jo.getJSONArray("doctorOnlineList");
                    if (list != null) {
                        int len = list.length();
                        if (len > 0) {
                            for (int i = 0; i < len; i++) {
                                DoctorBean doctor = new DoctorBean();
                                JSONObject doctorJson = list.getJSONObject(i);
                                doctor.id = doctorJson.getString("id");
                                doctor.onlineStatus = doctorJson.getInt("onlineStatus");
                                doctor.doctorImage = doctorJson.getString("doctorImage");
                                doctor.dname = doctorJson.getString("dname");
                                doctor.doctorDes = doctorJson.getString("doctorDes");
                                doctor.title = doctorJson.getString("title");
                                doctor.linkUrl = doctorJson.getString("linkUrl");
                                doctor.bannerImg = doctorJson.getString("bannerImg");
                                long beginDate = doctorJson.getLong("beginDate");
                                long endDate = doctorJson.getLong("endDate");
                                // beginDate and endDate are read as epoch milliseconds and
                                // formatted in the device's default time zone. The start shows
                                // month, day, hour and minute, and the end after the dash shows
                                // only hour and minute.
                                SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日  HH:mm");
                                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                                Date date1 = new Date();
                                Date date2 = new Date();
                                date1.setTime(beginDate);
                                date2.setTime(endDate);
                                doctor.onLineTime = sdf1.format(date1) + "-" + sdf2.format(date2);
                                doctor.viewProvider = DoctorOnlineItem.class;
                                doctors.add(doctor);
                            }
                            doctorAdapter.notifyDataSetChanged();
                        } else {
                            // lastEndDate already holds this reply's value, so the load-finished
                            // message depends on the cursor the server just returned, not on the
                            // one that was sent.
                            if (!lastEndDate.equals("") && len == 0) {
                                Misc.logResource(R.string.public_load_finish);
                            }
                        }
                    }
                }
                // The loading view and the refresh indicator are cleared whether or not the reply
                // contained a list.
                hideLoading();
                listView.onRefreshComplete();
            }

            @Override
            public void onError(JSONObject response, ErrorInfo error) {
                listView.onRefreshComplete();
                // Only a missing response body is reported. With nothing loaded, the list shows
                // its network error view; otherwise a short message appears and the shown items
                // stay.
                if (response == null) {
                    if (doctors.size() == 0) {
                        listView.notifyNetError();
                    } else {
                        Misc.logMessage(Misc.getStringResource(R.string.public_refresh_net_err));
                    }
                }
                hideLoading();
            }
        });
    }
}
