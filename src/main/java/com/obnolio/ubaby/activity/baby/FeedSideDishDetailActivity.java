/*
 * Shows one baby's food feeding records as a paged list grouped under date headings, and lets the
 * user switch to another baby from a dropdown when more than one baby is stored. onCreate picks
 * the baby, then initViews builds the list. loadRecords fetches a page, and parseRecords turns its
 * JSON into heading rows and record rows inside dataList, which the adapter also reads. Tapping a
 * record opens an edit screen, whose result either deletes that row through deleteRecord and
 * removeItem or clears everything and reloads. The popup, the overlay frame and the title icon
 * stay in step because every dismissal ends in hideBabyPopup.
 */
package com.obnolio.ubaby.activity.baby;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.dialog.LoadingDialog;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.activity.menu.BabyGrowthPopMenu;
import com.obnolio.ubaby.detail.adapter.FeedDishAdapter;
import com.obnolio.ubaby.detail.adapter.TitleItemRenderer;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.baby.FeedDishModel;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedSideDishDetailActivity extends Main implements View.OnClickListener {
    /**
     * Provider classes the adapter can render; each row picks one through its own viewProvider
     * field, so a row naming a class not listed here cannot be drawn.
     */
    private List<Class<? extends ItemProvider>> viewProviders = null;
    private TopicListAdapter feedAdapter = null;
    /**
     * Rows backing the adapter: UserCenterItem date headings interleaved with the FeedDishModel
     * records of that date, plus one trailing heading without a title; every change is followed by
     * notifyDataSetChanged.
     */
    private List<ViewStateProvider> dataList = new ArrayList<>();

    private int page = 1;
    private int pageSize = 20;
    private PullToRefreshListView listView;
    private View emptyView;
    /**
     * Stays 0 unless the birthday check in initViews passes; while it is 0 the first load is
     * skipped and pulling is disabled.
     */
    private long startDateline = 0L;
    /**
     * Paging cursor sent to the server; empty asks for the first page, and each successful
     * response replaces it with the value to send next.
     */
    private String lastRecordDate = "";

    private ImageView titleIcon;
    private TextView titleText;

    protected long babyBirthday = 0;
    private String babyName;
    private int babyId;//宝宝的id
    /**
     * Shared by the list and delete requests, so each request clears it before adding its own
     * pairs.
     */
    List<BasicNameValuePair> requestParams = new ArrayList<>();
    private TextView leftText;
    private TextView rightText;
    private TextView centerText;

    protected LoadingDialog loadingDialog;

    private PopupWindow babyPopup;
    private RecyclerView recyclerView;
    private BabyInfoAdapter babyPickerAdapter;
    private View popupContainer;

    private ArrayList<BabyInfoModel> babyList;
    private View popupFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindow(false);
        babyList = BabyStandards.getInstance().queryBabyInfos(null);

        // With no stored babies, babyId, babyName and babyBirthday keep their defaults.
        int babyListSize = babyList == null ? 0 : babyList.size();
        if (babyListSize > 0) {
            // A missing or unparsable baby_id extra yields 0, which selects the first baby after
            // sorting with BabyBirthdayComparator; otherwise name and birthday come from the
            // extras rather than from babyList.
            babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
            if (babyId == 0) {
                Collections.sort(babyList, new BabyBirthdayComparator());
                babyBirthday = babyList.get(0).babyBirthday;
                babyId = babyList.get(0).bid;
                babyName = babyList.get(0).babyName;
            } else {
                babyName = getIntent().getStringExtra("baby_nick");
                babyBirthday = getIntent().getLongExtra("baby_birthday", 0);
            }
        }

        // initViews must run before the title is set below, since it is where titleText and
        // titleIcon are looked up.
        initViews();

        // The switcher is wired only when there is a choice, so babyPopup exists only in this
        // branch, which is also the only one that routes title clicks to onClick.
        if (babyListSize > 1) {
            if (!TextUtils.isEmpty(babyName)) {
                titleText.setText(babyName);
            }
            titleText.setOnClickListener(this);
            titleIcon.setOnClickListener(this);
            initBabyPopup();
        } else {
            titleIcon.setVisibility(View.GONE);
            titleText.setText("辅食明细");
        }

    }

    private void initViews() {
        leftText = (TextView) findViewById(R.id.leftTxt);
        centerText = (TextView) findViewById(R.id.cenTxt);
        rightText = (TextView) findViewById(R.id.rightTxt);
        leftText.setText("喂食时间");
        centerText.setText("种类");
        rightText.setText("添加量");

        emptyView = findViewById(R.id.emptyTxt);
        ((TextView) emptyView).setText(MiscUtils.getStringResource(R.string.list_no_data_tip_13));

        listView = (PullToRefreshListView) findViewById(R.id.recordDetailList);
        listView.getRefreshableView().setBackgroundColor(0xFFF6F6F6);
        listView.setIsDark(false);
        viewProviders = new ArrayList<>();
        viewProviders.add(DividerViewProvider.class);
        viewProviders.add(TitleItemRenderer.class);
        viewProviders.add(FeedDishAdapter.class);


        feedAdapter = new TopicListAdapter(getContext(), dataList, viewProviders);
        listView.setAdapter(feedAdapter);

        // Only pulling from the end is allowed, which asks for the next page rather than
        // refreshing.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The request built by loadRecords uses lastRecordDate as its cursor; the
                // indicator is reset right away because loadRecords only starts the request.
                page++;
                loadRecords();
                listView.onRefreshComplete();
            }
        });

        //初始化时间
        long tmpBackBirthday = babyBirthday;
        long todayDatetime = CalendarLogic20.getTodayDateline();
        // && binds tighter than ||, so this reads (birthday is positive and before today) or
        // birthday is today; either way the start becomes one day before the birthday.
        if (tmpBackBirthday > 0 && tmpBackBirthday < todayDatetime || todayDatetime == tmpBackBirthday) {
            startDateline = CalendarLogic20.offsetDateline(tmpBackBirthday, -1L);
        }

        if (startDateline > 0) {
            loadRecords();
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // Attached while dataList has no rows; the list then shows it whenever the adapter is
        // empty.
        if (dataList.size() < 1) {
            listView.setEmptyView(emptyView);
        }

        // Captured once; positions handed to onItemClick count header views, so they are shifted
        // back to dataList indices.
        final int headerCount = listView.getRefreshableView().getHeaderViewsCount();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int position = i - headerCount;
                ViewStateProvider provider = dataList.get(position);
                // Heading rows are ignored; any other row is treated as a FeedDishModel, and its
                // fields go out as strings together with its dataList index so the result can find
                // the row again.
                if (!(provider instanceof UserCenterItem)) {
                    FeedDishModel growSubModel = (FeedDishModel) provider;
                    Intent intent = new Intent(getContext(), BabyGrowthPopMenu.class);
                    intent.putExtra("growth_type", "110");
                    intent.putExtra("growth_date", growSubModel.dateline + "");
                    intent.putExtra("growth_date_key", growSubModel.recordTime + "");
                    intent.putExtra("record_list_position", position + "");
                    intent.putExtra("growth_data_value", growSubModel.dosage + "");
                    intent.putExtra("time_stamp", growSubModel.createDate + "");
                    intent.putExtra("growth_nick", babyName);
                    intent.putExtra("growth_bid", String.valueOf(babyId));
                    // Request code 96 is the one onActivityResult checks for both deletion and
                    // reload.
                    startActivityForResult(intent, 96);
                }
            }
        });

        //中间标题
        titleText = (TextView) findViewById(R.id.title_text);
        // Looked up after the list setup above; onCreate uses these views only after initViews
        // returns.
        titleIcon = (ImageView) findViewById(R.id.topBarTitleIcon);
        View rightBtn = findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.GONE);

        View leftBtn = findViewById(R.id.left_btn);
        leftBtn.setOnClickListener(this);
    }

    /**
     * Shows the loading dialog, then asks the server for babyId's page after lastRecordDate; on
     * success the parsed rows are appended to dataList and the adapter is refreshed.
     */
    private void loadRecords() {
        showLoading();
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("bid", String.valueOf(babyId))); //宝宝ID
        requestParams.add(new BasicNameValuePair("lastRecordDate", lastRecordDate));
        requestParams.add(new BasicNameValuePair("pageSize", "10"));

        ApiClient.getInstance().requestAsync("user@auxiliaryRecord", "list", requestParams, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                if (jsonObject != null && jsonObject.getInt("errno") == 0) {
                    hideLoading();
                    // The cursor advances before parsing, so a page with no records still moves it
                    // on.
                    lastRecordDate = jsonObject.getString("lastRecordDate");
                    JSONArray dataArray = jsonObject.getJSONArray("auxiliaryRecordList");
                    // An empty array is only logged; dataList and the adapter are left as they
                    // were.
                    if (dataArray != null && dataArray.length() > 0) {
                        parseRecords(dataArray);
                        feedAdapter.notifyDataSetChanged();
                    } else {
                        MiscUtils.logObjectDetail("没有更多内容了~~");
                    }
                } else {
                    hideLoading();
                    MiscUtils.logMessage(jsonObject.getString("errdesc"));
                }
            }

            @Override
            public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                hideLoading();
                if (jsonObject == null) {
                    MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                } else {
                    try {
                        MiscUtils.logMessage(jsonObject.getString("errdesc"));
                    } catch (JSONException ignored) {
                    }
                }
            }
        });

    }

    /**
     * Each array element carries recordDate as a yyyyMMdd number and a recordList, and becomes one
     * heading row followed by one row per record.
     */
    private void parseRecords(JSONArray jsonArray) throws JSONException {
        // Drops the trailing heading left by the previous page, so the list ends with exactly one
        // after this call.
        if (dataList.size() > 0) {
            dataList.remove(dataList.size() - 1);
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonTest = (JSONObject) jsonArray.get(i);
            long recordDate = jsonTest.getLong("recordDate");
            // For example recordDate 10203 splits into y 1, m 2, d 3, and the heading reads
            // "1-02-03".
            int y = (int) (recordDate / 10000);
            int m = (int) (recordDate % 10000 / 100);
            int d = (int) (recordDate % 10000 % 100);

            UserCenterItem item = new UserCenterItem();
            item.viewProvider = TitleItemRenderer.class;
            // Only the very first heading of the whole list is unchecked; a heading that follows
            // earlier rows, including the first one of a later page, is checked.
            if (i == 0 && dataList.size() == 0) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }

            item.setTitle(y + "-" + String.format("%02d", m) + "-" + String.format("%02d", d));
            dataList.add(item);

            JSONArray recordList = (JSONArray) jsonTest.get("recordList");
            for (int j = 0; j < recordList.length(); j++) {
                JSONObject jsonObject = recordList.getJSONObject(j);
                FeedDishModel subModel = new FeedDishModel();
                subModel.viewProvider = FeedDishAdapter.class;
                subModel.foodName = jsonObject.getString("foodName");
                subModel.foodId = jsonObject.getInt("foodId");
                subModel.id = jsonObject.getInt("id");
                // datelineTime arrives as a string of epoch milliseconds and is kept whole in
                // createDate; hour and minute are read in the device's default time zone.
                long datelineTime = Long.parseLong(jsonObject.getString("datelineTime"));
                subModel.createDate = datelineTime;

                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(datelineTime);
                int h = instance.get(Calendar.HOUR_OF_DAY);
                int min = instance.get(Calendar.MINUTE);
                subModel.dateStr = String.format("%02d", h) + ":" + String.format("%02d", min);
                // Rebuilds the yyyyMMdd number from its parts; recordTime is seconds since
                // midnight, so 14:05 gives 14*3600 + 5*60 = 50700.
                subModel.dateline = y * 10000 + m * 100 + d;
                subModel.recordTime = h * 3600 + 60 * min;
                // A dosage that cannot be parsed becomes 0.0.
                subModel.dosage = MiscUtils.parseDoubleOr(jsonObject.getString("dosage"), 0.0);
                dataList.add(subModel);
            }
        }


        // Closing heading with no title, added whenever the list has rows; the next call to this
        // method removes it first.
        if (dataList.size() != 0) {
            UserCenterItem item = new UserCenterItem();
            item.setChecked(true);
            item.viewProvider = TitleItemRenderer.class;
            dataList.add(item);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 34 with an empty growth_data_value is taken as a delete. Position 0 is excluded
        // because parseRecords puts a heading there, and the row is cast to FeedDishModel before
        // the server call.
        if (requestCode == 96 && resultCode == 34) {
            if (TextUtils.isEmpty(data.getStringExtra("growth_data_value"))) {
                int position = MiscUtils.parseIntOr(data.getStringExtra("record_list_position"), 0);
                int size = dataList.size();
                if (position > 0 && position < size) {
                    FeedDishModel subModel = (FeedDishModel) dataList.get(position);
                    deleteRecord(subModel, position);
                }
            }
        }

        //记录2种情况
        if (requestCode == 96 && resultCode == 500) {
            // Result 500 for either request code reloads only when the extra reports success; a
            // null intent counts as no success.
            boolean isAddSuccess = false;
            if (data != null) {
                isAddSuccess = data.getBooleanExtra("is_add_recipe_success", false);
            }
            if (isAddSuccess) {
                reloadData();
            }
        }

        if (requestCode == 80 && resultCode == 500) {
            boolean isAddSuccess = false;
            if (data != null) {
                isAddSuccess = data.getBooleanExtra("is_add_recipe_success", false);
            }
            if (isAddSuccess) {
                reloadData();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets the cursor and empties the list before loading, so the first page replaces the old
     * rows instead of being appended; notifying first clears the screen while the request runs.
     */
    private void reloadData() {
        lastRecordDate = "";
        dataList.clear();
        feedAdapter.notifyDataSetChanged();
        loadRecords();

    }

    /**
     * Called after a successful delete. When the record is the only one under its heading, meaning
     * headings sit on both sides, the heading goes too, and position is removed first so residue
     * still points at it. In [heading, A, trailer], deleting A leaves [trailer]; in [heading, A,
     * B, trailer], deleting A leaves [heading, B, trailer].
     */
    private void removeItem(int position) {
        int residue = position - 1;
        int nextPosition = position + 1;
        if (dataList.get(residue) instanceof UserCenterItem) {
            if ((dataList.get(nextPosition)) instanceof UserCenterItem) {
                dataList.remove(position);
                dataList.remove(residue);
            } else {
                dataList.remove(position);
            }
        } else {
            dataList.remove(position);
        }
        // When exactly two rows are left, both are removed and the list becomes empty.
        if (dataList.size() == 2) {
            dataList.clear();
        }
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a delete for the record's id and removes the row only when the server answers errno 0;
     * position is the dataList index recorded when the edit screen was opened. Unlike loadRecords,
     * this shows no loading dialog.
     */
    private void deleteRecord(FeedDishModel subModel, final int position) {
        if (subModel != null) {
            requestParams.clear();
            requestParams.add(new BasicNameValuePair("bid", String.valueOf(babyId))); //宝宝ID
            requestParams.add(new BasicNameValuePair("id", subModel.id + "")); //辅食记录id
            ApiClient.getInstance().requestAsync("user@auxiliaryRecord", "delete", requestParams, new NetConfig.JsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    if (jsonObject != null && jsonObject.getInt("errno") == 0) {
                        removeItem(position);
                    }
                }

                @Override
                public void onError(JSONObject jsonObject, ErrorInfo errorInfo) {
                    if (jsonObject == null) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                    } else {
                        try {
                            MiscUtils.logMessage(jsonObject.getString("errdesc"));
                        } catch (JSONException ignored) {
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every exit reports result code 66 to the caller, whatever happened here.
        setResult(66);
        super.finish();
    }

    @Override
    protected View applyNightModeToView(View view) {
        // The view passed in is not used; the baby_feed_detail layout is inflated and run through
        // the base night-mode handling instead.
        view = super.applyNightModeToView(MiscUtils.inflateView(R.layout.baby_feed_detail));
        return view;
    }

    protected void showLoading() {
        // Posted to the UI thread so it can be called from callbacks; the dialog is created once
        // and reused, and is not shown once the activity is finishing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(FeedSideDishDetailActivity.this);
                }

                if (loadingDialog != null) {
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(true);
                    loadingDialog.setMessage("正在加载数据");
                    if (!isFinishing()) {
                        loadingDialog.show();
                    }
                }
            }
        });

    }

    public void hideLoading() {
        // Visibility is checked before posting, so a cancel is queued only for a dialog that was
        // showing at call time.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.cancel();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            // Reached only when more than one baby exists, the only case in which this listener
            // and babyPopup are set up.
            case R.id.title_text:
                if (babyPopup.isShowing()) {
                    babyPopup.dismiss();
                } else {
                    showBabyPopup();
                }
                break;
        }
    }

    /**
     * Builds the baby switcher once, guarded by babyPickerAdapter, and then gives the adapter the
     * current babyList.
     */
    private void initBabyPopup() {
        if (babyPickerAdapter == null) {
            popupFrame = findViewById(R.id.fl_popup_fc);
            View view = MiscUtils.inflateView(R.layout.babylist_popup_window);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            popupContainer = view.findViewById(R.id.containerView);
            babyPickerAdapter = new BabyInfoAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(babyPickerAdapter);

            babyPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            babyPopup.setFocusable(true);
            babyPopup.setBackgroundDrawable(new BitmapDrawable());
            // Every way the popup closes, including outside taps, the container click and picking
            // a baby, ends here, fading the overlay and turning the icon back.
            babyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    FeedSideDishDetailActivity.this.hideBabyPopup();
                }
            });

            //容器点击外部消失
            popupContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    babyPopup.dismiss();
                }
            });

            //选择宝宝监听
            babyPickerAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The popup closes before any switch; picking the baby already shown does
                    // nothing more.
                    int bid = babyList.get(position).bid;
                    babyPopup.dismiss();
                    if (babyId != bid) {
                        babyId = bid;
                        babyName = babyList.get(position).babyName;
                        babyBirthday = babyList.get(position).babyBirthday;
                        if (!TextUtils.isEmpty(babyName)) {
                            titleText.setText(babyName);
                        }

                        //更换宝宝时间轴
                        long tmpBackBirthday = babyBirthday;
                        long todayDatetime = CalendarLogic20.getTodayDateline();
                        // Same birthday rule as in initViews; if the new birthday fails it,
                        // startDateline keeps its previous value.
                        if (tmpBackBirthday > 0 && tmpBackBirthday < todayDatetime || todayDatetime == tmpBackBirthday) {
                            startDateline = CalendarLogic20.offsetDateline(tmpBackBirthday, -1L);
                        }
                        //重新加载喂食记录
                        page = 1;
                        // reloadData clears the rows and refetches with an empty cursor for the
                        // newly chosen babyId.
                        reloadData();
                        feedAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        if (babyList == null) {
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        babyPickerAdapter.setItems(babyList);
    }

    private void hideBabyPopup() {
        // Fades the overlay frame out over 300 ms and hides it only when the fade ends, so it
        // stays drawn during the animation.
        AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation(1.0f, 0, 300, false, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupFrame.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupFrame.startAnimation(animation);
        rotateTitleIcon(false);
    }

    private void showBabyPopup() {
        // Marks only the current baby as selected so the adapter can highlight it.
        for (BabyInfoModel model : babyList) {
            if (model.bid == babyId) {
                model.isSelected = true;
            } else {
                model.isSelected = false;
            }
        }
        babyPickerAdapter.notifyDataSetChanged();
        rotateTitleIcon(true);
        babyPopup.setAnimationStyle(R.style.popup_animation);
        // Drops below the left button while the overlay fades in over 500 ms and the title icon
        // turns half a circle.
        babyPopup.showAsDropDown(findViewById(R.id.left_btn), 0, 0);
        popupFrame.setVisibility(View.VISIBLE);
        Animation anim = AnimationFactory.getInstance().createAlphaAnimation(0, 1.0f, 500, false, 0);
        popupFrame.startAnimation(anim);
    }

    /**
     * 顶部标题小图标激活旋转（隐藏与显示宝宝列表）
     *
     * @param status true 显示宝宝列表时旋转，false 隐藏时转回
     */
    private void rotateTitleIcon(boolean status) {
        // Opening turns 0 to 180 degrees and closing turns 180 to 360, so after one open and close
        // the icon points the way it started.
        if (status) {
            RotateAnimation animation = AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
            titleIcon.startAnimation(animation);
        } else {
            RotateAnimation animation = AnimationFactory.getInstance().createRotateAnimation(180, 360, 300, true, 0);
            titleIcon.startAnimation(animation);
        }

    }

}
