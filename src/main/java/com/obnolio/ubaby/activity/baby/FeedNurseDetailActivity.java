/*
 * Shows one baby's feeding records as a paged list grouped by day. The user can switch babies,
 * open a record for editing, or open feeding statistics. onCreate picks the baby from the intent
 * or from the stored baby list, then initViews builds the list and loads the first page through
 * loadRecords. loadRecords queries suckle events and passes each one to parseNurseRecords, which
 * fills the shared nurseModels map from the event's JSON; it then appends day title rows and
 * record models to items, the list behind recordAdapter. Results from the edit screen either
 * remove one row in place or reload the list, and the baby popup resets paging state before
 * loading again.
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
import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.dayima.v2.provider.impl.view.DividerViewProvider;
import com.obnolio.dayima.v2.util.RepeatClickGuard;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.course.BabyFeedStatAct;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.activity.menu.BabyGrowthPopMenu;
import com.obnolio.ubaby.detail.adapter.FeedNurseAdapter;
import com.obnolio.ubaby.detail.adapter.TitleItemRenderer;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.model.baby.FeedNurseModel;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.event.UserEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the back, statistics and title buttons share one onClick; all
 * list and popup state lives in fields, which is how the methods below reach each other.
 */
public class FeedNurseDetailActivity extends Main implements
        View.OnClickListener {
    /**
     * Renderer classes given to TopicListAdapter; every row added to items sets its viewProvider
     * to one of these three classes.
     */
    private List<Class<? extends ItemProvider>> viewProviders = null;
    private TopicListAdapter recordAdapter = null;
    private PullToRefreshListView recordList;
    /**
     * Rows shown by recordAdapter, changed in place: a UserCenterItem title opens each day,
     * FeedNurseModel rows follow, and a final UserCenterItem closes the list; each change is
     * followed by notifyDataSetChanged.
     */
    private List<ViewStateProvider> items = new ArrayList<ViewStateProvider>();
    /**
     * Page number passed to the query; it starts at 1, a pull-up adds one before loading, and
     * reloadRecords and the baby switch reset it.
     */
    private int page = 1;
    private final long suckleEventType = BabyEventDb.EventType.EVENT_SUCKLE.getCode();
    private int pageSize = 20;
    /**
     * Start dateline passed to the query; it stays 0 when the birthday is unset or after today,
     * and 0 turns off paging and the statistics button.
     */
    private long startDateline = 0;
    protected long babyBirthday = 0;
    /**
     * Scratch map refilled by parseNurseRecords for each event, keyed by timeKey; a repeated key
     * keeps only the last parsed entry.
     */
    private TreeMap<Long, FeedNurseModel> nurseModels = new TreeMap<>();
    private TextView leftText, centerText, rightText, titleText;
    private View emptyView, popupFrame, popupContainer;
    private ImageView titleIcon;
    private BabyInfoAdapter babyListAdapter;
    private PopupWindow babyPopup;
    private ArrayList<BabyInfoModel> babyList;
    private int babyId;
    private String babyName;
    private RecyclerView babyRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        // The baby list may be null, which count treats as zero babies; with none, babyId,
        // babyName and babyBirthday keep their defaults, so initViews leaves paging disabled.
        babyList = BabyStandards.getInstance().queryBabyInfos(null);
        int count = babyList == null ? 0 : babyList.size();
        if (count > 0) {
            // baby_id arrives as a string; a missing or unparsable value gives 0, meaning the
            // caller chose no baby.
            babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
            if (0 == babyId) {
                // Without a chosen baby, the list is sorted with BabyBirthdayComparator and its
                // first entry is used; the list stays sorted, so popup positions refer to this
                // order.
                Collections.sort(babyList, new BabyBirthdayComparator());
                babyBirthday = babyList.get(0).babyBirthday;
                babyId = babyList.get(0).bid;
                babyName = babyList.get(0).babyName;
            } else {
                // With baby_id given, name and birthday come from the intent rather than the baby
                // list; a missing birthday gives 0 and disables paging.
                babyName = getIntent().getStringExtra("baby_nick");
                babyBirthday = getIntent().getLongExtra("baby_birthday", 0L);
            }

        }
        // Must run before the title code below, because initViews is what assigns titleText and
        // titleIcon.
        initViews();

        // The switcher popup is built only for two or more babies; onClick's title_text case
        // relies on this, since babyPopup is created nowhere else.
        if (count > 1) {
            if (!TextUtils.isEmpty(babyName)) titleText.setText(babyName);
            titleText.setOnClickListener(this);
            titleIcon.setOnClickListener(this);
            initBabyPopup();
        } else {
            titleIcon.setVisibility(View.GONE);
            titleText.setText("喂奶明细");
        }

    }

    private void initViews() {
        leftText = (TextView) findViewById(R.id.leftTxt);
        centerText = (TextView) findViewById(R.id.cenTxt);
        rightText = (TextView) findViewById(R.id.rightTxt);

        // Column headings for start time, feeding method and amount or duration.
        leftText.setText("开始时间");
        centerText.setText("喂奶方式");
        rightText.setText("喂奶量/时长");

        emptyView = findViewById(R.id.emptyTxt);
        ((TextView) emptyView).setText(MiscUtils.getStringResource(R.string.list_no_data_tip_15));

        recordList = (PullToRefreshListView) findViewById(R.id.recordDetailList);
        recordList.getRefreshableView().setBackgroundColor(0xFFF6F6F6);
        recordList.setIsDark(false);
        viewProviders = new ArrayList<>();
        viewProviders.add(DividerViewProvider.class);
        viewProviders.add(TitleItemRenderer.class);
        viewProviders.add(FeedNurseAdapter.class);
        recordAdapter = new TopicListAdapter(getContext(), items, viewProviders);
        recordList.setAdapter(recordAdapter);
        // Only a pull-up from the end loads more rows; the pull-down callback is empty.
        recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page advances before the query, so each pull-up asks for the next block of
                // pageSize records; the list refreshes only when loadRecords reports rows, and
                // onRefreshComplete runs either way to end the refresh state.
                page += 1;
                if (loadRecords(pageSize) > 0) {
                    recordAdapter.notifyDataSetChanged();
                } else {
                    MiscUtils.logObjectDetail("没有更多内容了~~");
                }
                recordList.onRefreshComplete();
            }
        });
        long birthday = babyBirthday;
        long todayDateline = CalendarLogic20.getTodayDateline();
        // && binds tighter than ||, so this accepts a positive birthday before today or one equal
        // to today; a birthday after today leaves startDateline at 0.
        if (birthday > 0 && birthday < todayDateline || todayDateline == birthday) {
            startDateline = CalendarLogic20.offsetDateline(birthday, -1L);
        }

        // With no valid start, nothing is queried and the pull-up mode is switched off.
        if (startDateline > 0) {
            loadRecords(pageSize);
        } else {
            recordList.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // The empty view is attached only when the first load produced no rows.
        if (items.size() < 1) {
            recordList.setEmptyView(emptyView);
        }
        // Header count is read once at setup; ListView positions include headers, so subtracting
        // it turns a click position into an index in items.
        final int headerCount = recordList.getRefreshableView().getHeaderViewsCount();
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                position -= headerCount;
                final ViewStateProvider object = items.get(position);
                // Title and footer rows are UserCenterItem and ignore clicks; every other row is a
                // FeedNurseModel, so the cast below holds.
                if (object instanceof UserCenterItem) return;
                //==============  记录喂奶明细每次访问传入 =============================
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                        PageTracker.TrackEvent.Feeding_MilkDetails_Chart.toKey()});
                FeedNurseModel model = (FeedNurseModel) object;
                // The editor receives everything as strings; record_list_position comes back in
                // onActivityResult to find the row, and request code 96 is the one handled there.
                Intent intent = new Intent(getContext(), BabyGrowthPopMenu.class);
                intent.putExtra("growth_type", String.valueOf(suckleEventType));
                intent.putExtra("growth_date", String.valueOf(model.dateline));
                intent.putExtra("growth_date_key", String.valueOf(model.timeKey));
                intent.putExtra("record_list_position", String.valueOf(position));
                // nurseType 1 sends the duration as the value; any other type sends milkVolume.
                if (model.nurseType == 1) {
                    intent.putExtra("growth_data_value", String.valueOf(model.timeDuration));
                } else {
                    intent.putExtra("growth_data_value", String.valueOf(model.milkVolume));
                }
                intent.putExtra("growth_nick", babyName);
                intent.putExtra("growth_bid", String.valueOf(babyId));
                intent.putExtra("page_tab", String.valueOf(model.nurseType));
                startActivityForResult(intent, 96);
            }
        });

        titleText = (TextView) findViewById(R.id.title_text);
        titleIcon = (ImageView) findViewById(R.id.topBarTitleIcon);

        findViewById(R.id.right_btn).setOnClickListener(this);
        findViewById(R.id.left_btn).setOnClickListener(this);
    }

    /**
     * Appends one query page of suckle events to items. It returns 1 when the query gave records
     * and items is non-empty afterwards, else 0, and callers only test for > 0. The pageSize
     * parameter hides the field, which lets reloadRecords ask for a larger block.
     */
    private int loadRecords(int pageSize) {
        ArrayList<UserEvent> suckleRecords = FeedRecordLogic.defaultBabyFilter().queryUserEvents(String.valueOf(babyId), BabyEventDb.EventType.EVENT_SUCKLE, page, pageSize, startDateline, 0L);
        int loadedRows = 0;
        if (null != suckleRecords && suckleRecords.size() > 0) {
            // With more than two rows, the last row is the footer added by the previous call; it
            // is dropped so the new rows follow the earlier records and one new footer ends the
            // list.
            if (items.size() > 2) {
                items.remove(items.size() - 1);
            }
            int total = suckleRecords.size();


            // The first record's day header is built up front but added only if that record yields
            // at least one model.
            UserCenterItem headerItem = new UserCenterItem();
            headerItem.viewProvider = TitleItemRenderer.class;
            headerItem.setChecked(false);
            headerItem.setTitle(suckleRecords.get(0).getDateline() + "");

            long previousItemDate = suckleRecords.get(0).getDateline();
            for (int i = 0; i < total; i++) {
                UserEvent suckleRecord = suckleRecords.get(i);

                long eventDate = suckleRecord.getDateline();//用奶时间戳
                boolean isNewDay = eventDate != previousItemDate;//如果是新的一天实例化标题

                // parseNurseRecords clears and refills nurseModels, so its size after the call
                // shows whether this event had any usable feeding; an event with none adds no
                // rows.
                parseNurseRecords(suckleRecord);//返回的赋值model集合

                if (nurseModels.size() > 0) {
                    if (i == 0) {
                        items.add(headerItem);
                    } else {
                        if (isNewDay) {
                            UserCenterItem centerItem = new UserCenterItem();
                            centerItem.viewProvider = TitleItemRenderer.class;
                            centerItem.setTitle(eventDate + "");//标题赋值时间初始为时间戳
                            centerItem.setChecked(true);
                            items.add(centerItem);
                        }
                    }
                    // Rows go in descending timeKey order; keys 900, 300 and 600 are added as 900,
                    // 600, 300.
                    Set<Long> kes = nurseModels.descendingKeySet();
                    for (long key : kes) {
                        FeedNurseModel model = nurseModels.get(key);
                        items.add(model);
                    }
                }
            }
            // Any non-empty list gets a footer, including rows kept from earlier pages, so
            // loadedRows is a flag rather than a count.
            if (items.size() > 0) {
                UserCenterItem footerItem = new UserCenterItem();
                footerItem.setChecked(true);
                footerItem.viewProvider = TitleItemRenderer.class;
                items.add(footerItem);
                loadedRows = 1;
            }
        }

        return loadedRows;
    }

    /**
     * 解析详细喂奶记录数据
     *
     * @param event 查询出来的记录数
     * @return 详细喂奶事假
     */
    @SuppressWarnings("rawtypes")
    public TreeMap<Long, FeedNurseModel> parseNurseRecords(UserEvent event) {
        // A null event leaves nurseModels untouched and returns it; a non-null event always clears
        // it first, even if its data is empty or its dateline is 0.
        if (null != event) {
            nurseModels.clear();

            String jsonStr = event.getData();
            long eventDateline = event.getDateline();

            if (!TextUtils.isEmpty(jsonStr) && 0 != eventDateline) {
                try {
                    // The data is a JSON object whose keys are time keys and whose values are JSON
                    // text, each parsed again as an object.
                    JSONObject json = new JSONObject(jsonStr);

                    synchronized (nurseModels) {
                        Iterator it = json.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();

                            // getString throws for a missing key; any JSONException here or below
                            // goes to the catch, which ends this event's parsing and keeps the
                            // entries already put.
                            String value = json.getString(key);

                            if (!TextUtils.isEmpty(value)) {
                                //判断是同一timekey里是否有多次喂奶记录数据
                                JSONObject slipObj = new JSONObject(value);

                                // Values with no feedWay, or a JSON null feedWay, are skipped.
                                if (!slipObj.isNull("feedWay")) {
                                    FeedNurseModel slipModel = new FeedNurseModel();
                                    slipModel.dateline = eventDateline;
                                    // An unparsable key becomes 0, so several such keys collide on
                                    // 0 and only the last one is kept.
                                    slipModel.timeKey = MiscUtils.parseLongOr(key, 0L);
                                    slipModel.nurseType = MiscUtils.parseIntOr(slipObj.getString("feedWay"), 0);
                                    // volume and duration must both be present even though only
                                    // one is used, since getString throws otherwise.
                                    slipModel.milkVolume = MiscUtils.parseIntOr(slipObj.getString("volume"), 0);
                                    slipModel.timeDuration = MiscUtils.parseIntOr(slipObj.getString("duration"), 0);
                                    slipModel.viewProvider = FeedNurseAdapter.class;

                                    switch (slipModel.nurseType) {
                                        case 1:
                                            if (slipModel.timeDuration > 0) {
                                                // Integer division: a duration of 150 gives "2分钟"
                                                // and 59 gives "0分钟"; only zero or negative values
                                                // show "--".
                                                slipModel.feedResult = slipModel.timeDuration / 60 + "分钟";
                                            } else {
                                                slipModel.feedResult = "--";
                                            }
                                            // bfw picks the breast label; values 1, 2 and 3 add a
                                            // side suffix, while any other value or a missing bfw
                                            // gives the plain label.
                                            if (!slipObj.isNull("bfw")) {
                                                slipModel.breastFeedType = MiscUtils.parseIntOr(slipObj.getString("bfw"), 0);
                                                if (1 == slipModel.breastFeedType) {
                                                    slipModel.nurseTypeDesc = "母乳亲喂(双)";
                                                } else if (2 == slipModel.breastFeedType) {
                                                    slipModel.nurseTypeDesc = "母乳亲喂(左)";
                                                } else if (3 == slipModel.breastFeedType) {
                                                    slipModel.nurseTypeDesc = "母乳亲喂(右)";
                                                } else {
                                                    slipModel.nurseTypeDesc = "母乳亲喂";
                                                }
                                            } else {
                                                slipModel.nurseTypeDesc = "母乳亲喂";
                                            }
                                            slipModel.iconResid = R.drawable.feeding_breastmilk_icon;
                                            break;
                                        case 2:
                                            slipModel.nurseTypeDesc = "母乳瓶喂";
                                            slipModel.feedResult = slipModel.milkVolume + "ml";
                                            slipModel.iconResid = R.drawable.feeding_bottle_icon;
                                            break;
                                        case 3:
                                            slipModel.nurseTypeDesc = "配方奶    ";
                                            slipModel.feedResult = slipModel.milkVolume + "ml";
                                            slipModel.iconResid = R.drawable.feeding_formula_icon;
                                            break;
                                        // Other feedWay values set no description, result or icon
                                        // here.
                                        default:
                                            break;
                                    }

                                    // Only models with a non-empty feedResult are kept; cases 1 to
                                    // 3 always set one.
                                    if (!TextUtils.isEmpty(slipModel.feedResult)) {
                                        nurseModels.put(slipModel.timeKey, slipModel);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Returns the field itself, not a copy, so the next call changes what the caller holds.
        return nurseModels;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 96 is the request sent by a row click and 34 is the result this screen acts on; any
        // other pair only reaches super.
        if (requestCode == 96 && resultCode == 34) {
            // An empty growth_data_value is treated as a deleted record, and the row is removed in
            // place at the position sent with the request; otherwise the whole list is reloaded.
            if (TextUtils.isEmpty(data.getStringExtra("growth_data_value"))) {
                int postion = MiscUtils.parseIntOr(data.getStringExtra("record_list_position"), 0);
                int total = items.size();
                // Index 0 is skipped because, whenever records were loaded, it holds the first day
                // header.
                if (postion > 0 && postion < total) {
                    removeRecordAt(postion);
                }
            } else {
                reloadRecords();
            }
            // Sync is started after both the removal and the reload.
            SyncManager2.getInstance().syncKnowledgeNow();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //重新加载全部数据数据
    private void reloadRecords() {
        // page is reset to 1 and, as two page sizes are loaded, raised to 2 only when the reload
        // yields items, so the next pull-up asks for page 3.
        page = 1;
        // Because items is cleared first, loadRecords has no old footer to drop; it rebuilds from
        // page 1 with pageSize * 2, so 40 records.
        items.clear();
        if (loadRecords(pageSize * 2) > 0) {
            page += 1;
            recordAdapter.notifyDataSetChanged();
        }
    }

    //删除一条数据记录
    private void removeRecordAt(int postion) {
        // The neighbours decide whether the day header goes too: a title before the row and a
        // title or footer after it mean the row was the day's only record. The higher index is
        // removed first so forward still points at the header. For [header, A, dayTitle, B,
        // footer], removing B at 3 removes 3 then 2 and leaves [header, A, footer].
        int forward = postion - 1;
        int backward = postion + 1;

        if (items.get(forward) instanceof UserCenterItem) {
            if (items.get(backward) instanceof UserCenterItem) {
                items.remove(postion);
                items.remove(forward);
            } else {
                items.remove(postion);
            }
        } else {
            items.remove(postion);
        }
        // When exactly two rows remain, the list is cleared.
        if (items.size() == 2) {
            items.clear();
        }
        recordAdapter.notifyDataSetChanged();//刷新显示
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delegates to Main unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Any path that calls finish(), left_btn included, returns result code 0x42 (66) to the
        // caller.
        setResult(0x42);
        super.finish();
    }

    @Override
    protected View inflateContentView(View mainView) {
        // The mainView argument is ignored and replaced with the feed detail layout, which is then
        // passed on to Main.
        mainView = MiscUtils.inflateView(R.layout.baby_feed_detail);
        return super.inflateContentView(mainView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                // Statistics open only when a start dateline exists and RepeatClickGuard reports
                // no repeat; the baby fields go under the same keys onCreate reads, with baby_id
                // as a string.
                if (startDateline > 0 && !RepeatClickGuard.isRepeatClick()) {
                    //==============  记录每次喂奶统计情况访问传入 =============================
                    PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(),
                            PageTracker.TrackEvent.Tools_Feeding_Chart.toKey()});
                    Intent intent = new Intent(getContext(), BabyFeedStatAct.class);
                    intent.putExtra("page_from_feeddetail", true);
                    intent.putExtra("baby_id", String.valueOf(babyId));
                    intent.putExtra("baby_nick", babyName);
                    intent.putExtra("baby_birthday", babyBirthday);
                    intent.putExtra("displayPosition", "0");
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.title_text:
                // babyPopup exists here because title clicks are only wired after initBabyPopup
                // has run.
                if (babyPopup.isShowing()) {
                    babyPopup.dismiss();
                } else {
                    showBabyPopup();
                }
                break;
            default:
                break;
        }
    }


    private void initBabyPopup() {
        // The popup and its adapter are built once; later calls only load the baby list into the
        // adapter.
        if (null == babyListAdapter) {
            popupFrame = findViewById(R.id.fl_popup_fc);
            View babyListView = MiscUtils.inflateView(R.layout.babylist_popup_window);
            babyRecyclerView = (RecyclerView) babyListView.findViewById(R.id.recycler_view);
            popupContainer = babyListView.findViewById(R.id.containerView);

            babyListAdapter = new BabyInfoAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            babyRecyclerView.setLayoutManager(layoutManager);
            babyRecyclerView.setAdapter(babyListAdapter);

            babyPopup = new PopupWindow(babyListView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            babyPopup.setFocusable(true);
            // The popup is focusable and has a background drawable, so outside touches and the
            // back key can dismiss it.
            babyPopup.setBackgroundDrawable(new BitmapDrawable());
            // Every dismiss path ends here, so the frame fades out and the arrow turns back
            // however the popup closes.
            babyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideBabyPopup();
                }
            });

            popupContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    babyPopup.dismiss();
                }
            });

            babyListAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // position indexes babyList, the list given to the adapter through setItems
                    // and sorted in onCreate when no baby was passed.
                    int id = babyList.get(position).bid;
                    babyPopup.dismiss();

                    // Tapping the current baby only closes the popup; a different baby resets
                    // paging and reloads.
                    if (babyId != id) {
                        babyId = id;
                        babyName = babyList.get(position).babyName;
                        babyBirthday = babyList.get(position).babyBirthday;
                        if (!TextUtils.isEmpty(babyName)) titleText.setText(babyName);

                        long birthday = babyBirthday;
                        long todayDateline = CalendarLogic20.getTodayDateline();
                        // For a birthday outside the valid range, startDateline becomes 0 and
                        // paging is off, as in onCreate.
                        if (birthday > 0 && birthday < todayDateline || todayDateline == birthday) {
                            startDateline = CalendarLogic20.offsetDateline(birthday, -1L);
                        } else {
                            startDateline = 0;
                        }

                        // Page 0 reads from the start; a single page size is loaded.
                        page = 0;
                        if (null != items) {
                            items.clear();
                        }
                        // Records load only with a valid start, and page then moves past the block
                        // just read.
                        if (startDateline > 0 && loadRecords(pageSize) > 0) {
                            page += 1;
                        }
                        // Pull-up stays on only when the new baby has a valid start dateline.
                        recordList.setMode(startDateline > 0 ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);

                        if (items.size() < 1) {
                            recordList.setEmptyView(emptyView);
                        }

                        recordAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        if (null == babyList) {
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        babyListAdapter.setItems(babyList);
    }

    private void hideBabyPopup() {
        // Fades the frame from opaque to clear over 300 ms and hides it only when the fade ends,
        // so the fade can be seen.
        AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation(1.0f, 0.0f, 300L, false, 0);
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
        animateTitleIcon(false);
    }

    private void showBabyPopup() {
        // Marks the entry whose bid equals babyId as selected, since babyId may have changed since
        // the popup was last shown.
        for (BabyInfoModel model : babyList) {
            if (model.bid == babyId) {
                model.isSelected = true;
            } else {
                model.isSelected = false;
            }
        }
        babyListAdapter.notifyDataSetChanged();
        animateTitleIcon(true);

        babyPopup.setAnimationStyle(R.style.popup_animation);
        // Drops down below left_btn while popupFrame is made visible and fades in over 500 ms.
        babyPopup.showAsDropDown(findViewById(R.id.left_btn), 0, 0);
        popupFrame.setVisibility(View.VISIBLE);
        AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation(0f, 1f, 500L, false, 0);
        popupFrame.startAnimation(animation);
    }

    /**
     * Opening turns the title arrow from 0 to 180 degrees and closing from 180 to 360, so after an
     * open and a close it is back at its starting angle; each turn takes 300 ms.
     */
    private void animateTitleIcon(boolean show) {
        if (show) {
            RotateAnimation animation = AnimationFactory.getInstance().createRotateAnimation(0.0F, 180.0F, 300L, true, 0);
            titleIcon.startAnimation(animation);
        } else {
            RotateAnimation animation = AnimationFactory.getInstance().createRotateAnimation(180.0F, 360.0F, 300L, true, 0);
            titleIcon.startAnimation(animation);
        }
    }
}
