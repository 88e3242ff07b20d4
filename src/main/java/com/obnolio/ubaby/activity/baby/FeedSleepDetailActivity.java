/*
 * Shows one baby's sleep records as a pull-up-paged list grouped by day. Events are loaded per
 * baby from a start time one offset before the birthday. Each event's JSON data is turned by
 * parseSleepRecords into FeedSleepModel rows, newest first, with UserCenterItem title and trailing
 * rows around them. All rows go into the records list that TopicListAdapter renders. Tapping a row
 * opens an editor with request 96, and result 34 either removes that row or reloads the list. With
 * more than one baby, tapping the title opens a popup that switches baby and restarts paging.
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
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.adapter.ItemProvider;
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
import com.obnolio.ubaby.detail.adapter.FeedSleepAdapter;
import com.obnolio.ubaby.detail.adapter.TitleItemRenderer;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.model.baby.FeedSleepModel;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.event.UserEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class FeedSleepDetailActivity extends Main implements View.OnClickListener {
    private View emptyView;
    private PullToRefreshListView pullRefreshList;
    /**
     * Row renderer classes handed to TopicListAdapter; every row in records names one of them
     * through its viewProvider field.
     */
    private List<Class<? extends ItemProvider>> viewProviders = null;
    private TopicListAdapter recordAdapter = null;
    /**
     * Backing list shared with recordAdapter, changed in place and followed by
     * notifyDataSetChanged; it holds only UserCenterItem title or trailing rows and FeedSleepModel
     * rows, which the item click cast relies on.
     */
    private List<ViewStateProvider> records = new ArrayList<ViewStateProvider>();
    /**
     * Page number passed with every queryUserEvents call; pull-up increments it before querying.
     */
    private int pageIndex = 1;
    private final long eventType = BabyEventDb.EventType.EVENT_SLEEP.getCode();
    private int pageSize = 20;
    /**
     * Stays 0 when the birthday is unset or after today, which skips loading, disables pull-up and
     * blocks the stats button.
     */
    private long queryStartTime = 0;
    private TextView titleText;
    private ImageView titleIcon;
    private PopupWindow popupWindow;
    private View popupFrame;
    private View containerView;
    private RecyclerView recyclerView;
    private BabyInfoAdapter babyAdapter;
    private ArrayList<BabyInfoModel> babyList;
    private int babyId;
    private String babyNick;
    protected long babyBirthday = 0l;
    /**
     * Scratch map refilled by every parseSleepRecords call, so it only ever holds the last parsed
     * event; TreeMap keeps rows in ascending timeKey order.
     */
    private TreeMap<Long, FeedSleepModel> sleepRecords = new TreeMap<Long, FeedSleepModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        // With no babies babyId and babyBirthday stay 0, so queryStartTime stays 0 and only the
        // empty view shows.
        babyList = BabyStandards.getInstance().queryBabyInfos(null);
        int babyCount = (babyList == null) ? 0 : babyList.size();
        if (babyCount > 0) {
            // The id arrives as a string extra; a missing or unparsable value gives 0, which falls
            // back to the first baby after sorting with BabyBirthdayComparator.
            babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
            if (babyId == 0) {
                Collections.sort(babyList, new BabyBirthdayComparator());
                babyBirthday = babyList.get(0).babyBirthday;
                babyId = babyList.get(0).bid;
                babyNick = babyList.get(0).babyName;
            } else {
                babyNick = getIntent().getStringExtra("baby_nick");
                babyBirthday = getIntent().getLongExtra("baby_birthday", 0l);
            }
        }
        // Must run after the baby is chosen because it reads babyBirthday, and before the title
        // setup below because titleText and titleIcon are only found at its end.
        initViews();
        // The popup and title listeners exist only with two or more babies, so the title_text
        // branch in onClick, which uses popupWindow, is reachable only then.
        if (babyCount > 1) {
            if (!TextUtils.isEmpty(babyNick)) {
                titleText.setText(babyNick);
            }
            titleText.setOnClickListener(this);
            titleIcon.setOnClickListener(this);
            setupBabyPopup();
        } else {
            titleIcon.setVisibility(View.GONE);
            titleText.setText("睡眠明细");
        }
    }

    private void initViews() {
        emptyView = findViewById(R.id.emptyTxt);
        ((TextView) emptyView).setText(MiscUtils.getStringResource(R.string.list_no_data_tip_12));
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.recordDetailList);
        pullRefreshList.getRefreshableView().setBackgroundColor(0xFFF6F6F6);
        pullRefreshList.setIsDark(false);
        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(DividerViewProvider.class);
        viewProviders.add(TitleItemRenderer.class);
        viewProviders.add(FeedSleepAdapter.class);
        recordAdapter = new TopicListAdapter(getContext(), records, viewProviders);
        pullRefreshList.setAdapter(recordAdapter);
        // Only pull-from-end paging is used; the pull-down callback below does nothing.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageIndex is advanced before the query, whether or not that page returns
                // anything.
                pageIndex++;
                if (loadEvents(pageSize) > 0) {
                    recordAdapter.notifyDataSetChanged();
                } else {
                    MiscUtils.logObjectDetail("没有更多内容了~~");
                }
                // Called on both branches so the footer spinner always stops.
                pullRefreshList.onRefreshComplete();
            }
        });
        // ListView positions count header views, so the click handler subtracts this to index into
        // records.
        final int headerCount = pullRefreshList.getRefreshableView().getHeaderViewsCount();
        long birthday = babyBirthday;
        long today = CalendarLogic20.getTodayDateline();
        // && binds tighter than ||, so this means birthday in (0, today) or birthday equal to
        // today; a birthday after today leaves queryStartTime at 0.
        if (birthday > 0 && birthday < today || today == birthday) {
            queryStartTime = CalendarLogic20.offsetDateline(birthday, -1l);
        }
        if (queryStartTime > 0) {
            loadEvents(pageSize);
        } else {
            pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        if (records.size() < 1) {
            pullRefreshList.setEmptyView(emptyView);
        }
        pullRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After removing headers the position indexes records directly.
                position = position - headerCount;
                ViewStateProvider vsp = records.get(position);
                // Title and trailing rows are UserCenterItem and ignored; any other row is a
                // FeedSleepModel.
                if (!(vsp instanceof UserCenterItem)) {
                    PageTracker.getInstance().trackPage(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Feeding_BabySleepDetails_Chart.toKey() });
                    FeedSleepModel fsm = (FeedSleepModel) vsp;
                    Intent intent = new Intent(getContext(), BabyGrowthPopMenu.class);
                    intent.putExtra("growth_type", String.valueOf(eventType));
                    intent.putExtra("growth_date", String.valueOf(fsm.dateline));
                    intent.putExtra("growth_date_key", String.valueOf(fsm.timeKey));
                    // Sent back in the result so onActivityResult can remove the row at this index
                    // without reloading.
                    intent.putExtra("record_list_position", String.valueOf(position));
                    intent.putExtra("growth_data_value", String.valueOf(fsm.endTime));
                    intent.putExtra("growth_nick", babyNick);
                    intent.putExtra("growth_bid", String.valueOf(babyId));
                    // Request code 96 is the one onActivityResult reacts to.
                    startActivityForResult(intent, 96);
                }
            }
        });
        // These views are looked up last, so earlier code in initViews must not use titleText or
        // titleIcon.
        titleText = (TextView) findViewById(R.id.title_text);
        titleIcon = (ImageView) findViewById(R.id.topBarTitleIcon);
        findViewById(R.id.right_btn).setOnClickListener(this);
        findViewById(R.id.left_btn).setOnClickListener(this);
    }

    /**
     * Returns 1 when the query returned any event and 0 otherwise; a 1 does not guarantee rows
     * were added, since events with no parsable times add none. The page argument is passed with
     * pageIndex as the page size.
     */
    private int loadEvents(int page) {
        int result = 0;
        ArrayList<UserEvent> list = (ArrayList<UserEvent>) FeedRecordLogic.defaultBabyFilter().queryUserEvents(String.valueOf(babyId), BabyEventDb.EventType.EVENT_SLEEP, pageIndex, page, queryStartTime, 0);
        if (list != null && list.size() > 0) {
            // Drops the trailing row of the previous batch so only the new one ends the list; with
            // two rows or fewer nothing is removed.
            if (records.size() > 2) {
                records.remove(records.size() - 1);
            }
            int len = list.size();
            UserCenterItem po = new UserCenterItem();
            po.viewProvider = TitleItemRenderer.class;
            po.setChecked(false);
            // The title text is the raw dateline number as a string.
            po.setTitle(list.get(0).getDateline() + "");
            long lastDateLine = list.get(0).getDateline();
            for (int i = 0; i < len; i++) {
                UserEvent ue = list.get(i);
                long currDateLine = ue.getDateline();
                // Compares against the first event of this batch, since lastDateLine is never
                // updated; every later event with a different dateline gets its own title.
                boolean showTitle = currDateLine == lastDateLine ? false : true;
                parseSleepRecords(ue);
                // Only events that produce at least one sleep row add a title and rows; if event 0
                // yields nothing, its unchecked title po is never added.
                if (sleepRecords.size() > 0) {
                    if (i == 0) {
                        // The first title of a batch is unchecked, while later titles and the
                        // trailing row are checked.
                        records.add(po);
                    } else {
                        if (showTitle) {
                            UserCenterItem u = new UserCenterItem();
                            u.viewProvider = TitleItemRenderer.class;
                            u.setTitle(currDateLine + "");
                            u.setChecked(true);
                            records.add(u);
                        }
                    }
                    // Descending keys put the latest entry first, e.g. keys 100, 300, 200 become
                    // rows 300, 200, 100.
                    Iterator<Long> iterator = sleepRecords.descendingKeySet().iterator();
                    while (iterator.hasNext()) {
                        Long key = iterator.next();
                        records.add(sleepRecords.get(key));
                    }
                }
            }
            // Every non-empty batch ends with this untitled row; removeRecord depends on it as the
            // next neighbour of the last record.
            UserCenterItem ce = new UserCenterItem();
            ce.setChecked(true);
            ce.viewProvider = TitleItemRenderer.class;
            records.add(ce);
            result = 1;
        }
        return result;
    }
    
    /**
     * 解析睡眠数据
     */
    public TreeMap<Long, FeedSleepModel> parseSleepRecords(UserEvent event) {        
        // Returns the shared map itself; a null event leaves the previous contents untouched. Data
        // must be a JSON object whose keys are time keys and whose values are objects with
        // startTime and endTime.
        if (event != null) {
            sleepRecords.clear();
            String data = event.getData();
            long dateline = event.getDateline();
            // Empty data or a zero dateline leaves the map empty after the clear.
            if (!TextUtils.isEmpty(data) && 0l != dateline) {
                try {
                    // A missing startTime or endTime makes getString throw, which is caught below;
                    // entries stored before the exception stay in the map.
                    JSONObject jo = new JSONObject(data);
                    synchronized (sleepRecords) {
                        Iterator<String> iterator = jo.keys();
                        while (iterator.hasNext()) {
                            String timeKey = iterator.next();
                            String timeData = jo.getString(timeKey);
                            if (!TextUtils.isEmpty(timeData)) {
                                JSONObject timeJA = new JSONObject(timeData);
                                if (timeJA.length() > 0) {
                                    FeedSleepModel item = new FeedSleepModel();
                                    item.dateline = dateline;
                                    // An unparsable key becomes 0, and entries whose keys parse to
                                    // the same number overwrite each other in the map.
                                    item.timeKey = MiscUtils.parseLongOr(timeKey, 0l);
                                    item.startTime = MiscUtils.parseLongOr(timeJA.getString("startTime"), 0l);
                                    item.endTime = MiscUtils.parseLongOr(timeJA.getString("endTime"), 0l);
                                    item.viewProvider = FeedSleepAdapter.class;
                                    // An endTime of 0, or one that fails to parse, marks the baby
                                    // as still asleep.
                                    if (item.endTime < 1l) {
                                        item.feedResult = "宝宝熟睡中zZZ";
                                        item.sleepStatus = 1;
                                    } else {
                                        // The times are handled as seconds, e.g. 5400 gives
                                        // 1小时30分钟, 7200 gives 2小时, 300 gives 5分钟, and anything
                                        // under 60 gives 0分钟.
                                        long sleepTime = item.endTime - item.startTime;
                                        if (sleepTime < 3600) {
                                            item.feedResult = ((item.endTime - item.startTime) / 60) + "分钟";
                                        } else {
                                            if (((sleepTime % 3600) / 60) > 0) {
                                                item.feedResult = (sleepTime / 3600) + "小时" + ((sleepTime % 3600) / 60) + "分钟";
                                            } else {
                                                item.feedResult = (sleepTime / 3600) + "小时";
                                            }
                                        }
                                        item.sleepStatus = 0;
                                    }
                                    // Every branch above sets feedResult, so each parsed entry is
                                    // stored.
                                    if (!TextUtils.isEmpty(item.feedResult)) {
                                        sleepRecords.put(item.timeKey, item);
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
        return sleepRecords;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An empty growth_data_value in the result means the record was deleted, so only that row
        // is removed; any other value reloads the list.
        if (requestCode == 96 && resultCode == 34) {
            if (TextUtils.isEmpty(data.getStringExtra("growth_data_value"))) {
                int pos = MiscUtils.parseIntOr(data.getStringExtra("record_list_position"), 0);
                int len = records.size();
                // pos must be above 0 because removeRecord reads pos - 1, and below len; the
                // trailing row keeps pos + 1 in range.
                if (pos > 0 && pos < len) {
                    removeRecord(pos);
                }
            } else {
                reloadEvents();
            }
            // Requests a sync after either a removal or a reload.
            SyncManager2.getInstance().syncKnowledgeNow();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void reloadEvents() {
        // This loads with double page size from pageIndex 1, then moves pageIndex to 2 so the next
        // pull-up asks for page 3.
        pageIndex = 1;
        records.clear();
        if (loadEvents(pageSize * 2) > 0) {
            pageIndex++;
            recordAdapter.notifyDataSetChanged();
        }
    }

    // Removes a record, together with its date title when it was the only record of that day
    private void removeRecord(int position) {
        // Removing position before prevPos keeps prevPos valid. Example: [t1, A, t2, B, end] with
        // A at 1 sees titles on both sides and becomes [t2, B, end].
        int prevPos = position - 1;
        int nextPos = position + 1;
        if (records.get(prevPos) instanceof UserCenterItem) {
            if (records.get(nextPos) instanceof UserCenterItem) {
                records.remove(position);
                records.remove(prevPos);
            } else {
                records.remove(position);
            }
        } else {
            records.remove(position);
        }
        // When exactly two rows remain the list is emptied.
        if (records.size() == 2) {
            records.clear();
        }
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Every exit, including the back button, reports result code 66 to the caller.
        setResult(66);
        super.finish();
    }

    @Override
    protected View inflateContentView(View container) {
        return super.inflateContentView(MiscUtils.inflateView(R.layout.baby_feed_detail_sleep));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_btn) {
            finish();
        } else if (id == R.id.right_btn) {
            // Opens the stats page only when there is a valid start time, and ignores repeated
            // taps.
            if (queryStartTime > 0 && !RepeatClickGuard.isRepeatClick()) {
                PageTracker.getInstance().trackPage(new String[] { getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_Feeding_Chart.toKey() });
                Intent intent = new Intent(getContext(), BabyFeedStatAct.class);
                intent.putExtra("page_from_feeddetail", true);
                intent.putExtra("baby_id", String.valueOf(babyId));
                intent.putExtra("baby_nick", babyNick);
                intent.putExtra("baby_birthday", babyBirthday);
                intent.putExtra("displayPosition", "1");
                startActivityForResult(intent, 100);
            }
        } else if (id == R.id.title_text) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                showBabyPopup();
            }
        }
    }

    /**
     * The popup views and listeners are built only once, guarded by babyAdapter; the baby list is
     * set on the adapter every call.
     */
    private void setupBabyPopup() {
        if (babyAdapter == null) {
            popupFrame = findViewById(R.id.fl_popup_fc);
            View view = MiscUtils.inflateView(R.layout.babylist_popup_window);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            containerView = view.findViewById(R.id.containerView);
            babyAdapter = new BabyInfoAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(babyAdapter);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Every dismissal, whether by outside tap, container tap or selection, fades the frame
            // out and turns the icon back.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    hideBabyPopup();
                }
            });
            containerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            babyAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View view, final int position) {
                    // The id is read before dismissing; picking the baby already shown only closes
                    // the popup.
                    int newId = babyList.get(position).bid;
                    popupWindow.dismiss();
                    if (babyId != newId) {
                        babyId = newId;
                        babyNick = babyList.get(position).babyName;
                        babyBirthday = babyList.get(position).babyBirthday;
                        if (!TextUtils.isEmpty(babyNick)) {
                            titleText.setText(babyNick);
                        }
                        long birthday = babyBirthday;
                        long today = CalendarLogic20.getTodayDateline();
                        // Unlike initViews this resets queryStartTime to 0, so switching to a baby
                        // without a valid birthday stops loading.
                        if (birthday > 0 && birthday < today || today == birthday) {
                            queryStartTime = CalendarLogic20.offsetDateline(birthday, -1l);
                        } else {
                            queryStartTime = 0;
                        }
                        // Page 0 reads from the start, so the next pull-up asks for page 2.
                        pageIndex = 0;
                        if (records != null) {
                            records.clear();
                        }
                        if (queryStartTime > 0 && loadEvents(pageSize) > 0) {
                            pageIndex++;
                        }
                        // Pull-up is re-enabled or disabled to match the new baby's start time.
                        pullRefreshList.setMode(queryStartTime > 0 ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
                        if (records.size() < 1) {
                            pullRefreshList.setEmptyView(emptyView);
                        }
                        recordAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Falls back to a fresh query if babyList was never loaded.
        if (null == babyList) {
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        babyAdapter.setItems(babyList);
    }

    private void hideBabyPopup() {
        AlphaAnimation aa = AnimationFactory.getInstance().createAlphaAnimation(1f, 0f, 300, false, 0);
        aa.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The frame is only hidden when the 300 ms fade ends, so it stays visible while
                // fading.
                popupFrame.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupFrame.startAnimation(aa);
        rotateTitleIcon(false);
    }

    private void showBabyPopup() {
        // Marks only the current baby as selected before the adapter redraws.
        for (BabyInfoModel babyInfo : babyList) {
            if (babyInfo.bid == babyId) {
                babyInfo.isSelected = true;
            } else {
                babyInfo.isSelected = false;
            }
        }
        babyAdapter.notifyDataSetChanged();
        rotateTitleIcon(true);
        popupWindow.setAnimationStyle(R.style.popup_animation);
        // The popup drops down from the left button, while popupFrame fades in behind it over 500
        // ms.
        popupWindow.showAsDropDown(findViewById(R.id.left_btn), 0, 0);
        popupFrame.setVisibility(View.VISIBLE);
        AlphaAnimation aa = AnimationFactory.getInstance().createAlphaAnimation(0.0f, 1f, 500, false, 0);
        popupFrame.startAnimation(aa);
    }

    private void rotateTitleIcon(boolean flag) {
        if (flag) {
            // Opening turns the icon 0 to 180 degrees and closing turns it 180 to 360, so after a
            // close it is back at its starting orientation.
            RotateAnimation ra = AnimationFactory.getInstance().createRotateAnimation(0f, 180.0f, 300, true, 0);
            titleIcon.startAnimation(ra);
        } else {
            RotateAnimation ra = AnimationFactory.getInstance().createRotateAnimation(180f, 360.0f, 300, true, 0);
            titleIcon.startAnimation(ra);
        }
    }

}
