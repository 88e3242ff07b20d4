/*
 * Shows a paged list of one baby's stinky records read from the local event store, grouped under
 * date title rows, and lets the user switch baby, open a record for editing, or open a stat
 * screen. onCreate picks the baby from the intent, or else the first entry after sorting with
 * BabyBirthdayComparator. initViews then derives queryTime from the birthday and loads the first
 * page through loadPage. loadPage turns each UserEvent's JSON into rows through parseStinkyEvent
 * and the shared stinkyByTime map. The records list is handed to TopicListAdapter, and changes to
 * it are pushed to the list view with notifyDataSetChanged. Results from the edit screen either
 * remove one row with removeRecord or rebuild the list through reloadRecords, then trigger a sync.
 */
package com.obnolio.ubaby.activity.baby;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase.Mode;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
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
import com.obnolio.ubaby.detail.adapter.FeedStinkyAdapter;
import com.obnolio.ubaby.detail.adapter.TitleItemRenderer;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.model.baby.FeedStinkyModel;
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

/**
 * Serves as the click listener for the left and right bar buttons and for the title, which toggles
 * the baby picker popup.
 */
public class FeedStinkyDetailActivity extends Main implements OnClickListener {
    /**
     * Provider classes registered with TopicListAdapter; each row's viewProvider field must name
     * one of them.
     */
    private List<Class<? extends ItemProvider>> viewProviders = null;
    private TopicListAdapter recordAdapter = null;
    /**
     * Mix of UserCenterItem title rows, a trailing UserCenterItem footer, and FeedStinkyModel
     * rows; item clicks index into it after subtracting the list header count.
     */
    private List<ViewStateProvider> records = new ArrayList<ViewStateProvider>();
    private PullToRefreshListView recordListView;
    private TextView titleText;
    private ImageView titleIcon;
    /**
     * Page number passed to the event query; the pull-up handler increments it before loading, so
     * the first pull-up after the initial load asks for page 2.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private int babyId;
    private String babyNick;
    /**
     * Event type code sent to the edit screen as growth_type.
     */
    private final long mucId = BabyEventDb.EventType.EVENT_MUCID.getCode();
    /**
     * Stays 0 when the birthday is unset or after today; 0 disables loading and paging and blocks
     * the stat button.
     */
    private long queryTime = 0;
    /**
     * Comes from the intent or the chosen baby's record, and stays 0 when there is no baby.
     */
    protected long babyBirthday = 0;

    private View emptyView;

    private PopupWindow popupWindow;
    private RecyclerView popupRecyclerView;
    private BabyInfoAdapter babyAdapter;
    private ArrayList<BabyInfoModel> babyList;
    private View popupContainer;
    private View popupContentView;

    //当前解析事件中的臭臭记录，按时间排序
    private TreeMap<Long, FeedStinkyModel> stinkyByTime = new TreeMap<Long, FeedStinkyModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBarVisible(false);

        babyList = BabyStandards.getInstance().queryBabyInfos(null);
        babyList = BabyStandards.getInstance().queryBabyInfos(null);
        // The baby list must be read before initViews, because the chosen baby's birthday decides
        // queryTime and the first load there.
        int count = null == babyList ? 0 : babyList.size();

        // With no babies, babyId and babyBirthday stay 0, so initViews leaves queryTime at 0 and
        // disables the list.
        if (count > 0) {
            // A missing or unparsable baby_id gives 0, which falls back to the first baby after
            // sorting.
            babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"), 0);
            if (babyId == 0) {
                Collections.sort(babyList, new BabyBirthdayComparator());
                babyBirthday = babyList.get(0).babyBirthday;
                babyId = babyList.get(0).bid;
                babyNick = babyList.get(0).babyName;
            } else {
                babyNick = getIntent().getStringExtra("baby_nick");
                babyBirthday = getIntent().getLongExtra("baby_birthday", 0);
            }
        }

        // initViews looks up titleText and titleIcon, so they can only be used after this call.
        initViews();

        // The title works as a baby picker only with two or more babies; with one or none the
        // arrow icon is hidden and a fixed caption is shown.
        if (count > 1) {
            if (!TextUtils.isEmpty(babyNick)) {
                titleText.setText(babyNick);
            }
            titleText.setOnClickListener(this);
            titleIcon.setOnClickListener(this);

            initBabyPopup();
        } else {
            titleIcon.setVisibility(View.GONE);

            titleText.setText("臭臭明细");
        }
    }

    private void initViews() {
        emptyView = findViewById(R.id.emptyTxt);
        ((TextView) emptyView).setText(MiscUtils.getStringResource(R.string.list_no_data_tip_11));

        recordListView = (PullToRefreshListView) findViewById(R.id.recordDetailList);
        recordListView.getRefreshableView().setBackgroundColor(0xFFF6F6F6);
        recordListView.setIsDark(false);

        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        viewProviders.add(DividerViewProvider.class);
        viewProviders.add(TitleItemRenderer.class);
        viewProviders.add(FeedStinkyAdapter.class);
        recordAdapter = new TopicListAdapter(this.getContext(), records, viewProviders);
        recordListView.setAdapter(recordAdapter);

        // Only pull-up loads more pages; the pull-down callback is left empty.
        recordListView.setMode(Mode.PULL_FROM_END);
        recordListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉事件
                pageIndex++;
                // pageIndex stays advanced even when this page comes back empty.
                int count = loadPage(pageSize);

                if (count > 0) {
                    recordAdapter.notifyDataSetChanged();
                } else {
                    MiscUtils.logObjectDetail("没有更多内容了~~");
                }
                // The refresh indicator is closed whether or not new rows arrived.
                recordListView.onRefreshComplete();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        long babyBirthday = this.babyBirthday;
        long todayDateline = CalendarLogic20.getTodayDateline();
        // A query start is derived only when the birthday is set and not after today. Example: a
        // birthday equal to today's dateline qualifies and queryTime becomes
        // CalendarLogic20.offsetDateline(birthday, -1), while a future birthday keeps queryTime at
        // 0.
        if ((babyBirthday > 0 && babyBirthday < todayDateline) || todayDateline == babyBirthday) {
            queryTime = CalendarLogic20.offsetDateline(babyBirthday, -1);
        }

        if (queryTime > 0) {
            loadPage(pageSize);
        } else {
            // Without a query start the list neither loads nor accepts pulls, and the empty view
            // set below is shown.
            recordListView.setMode(Mode.DISABLED);
        }

        if (records.size() < 1) {
            recordListView.setEmptyView(emptyView);
        }

        // The header count is captured once here and subtracted from every click position to index
        // records.
        final int a = recordListView.getRefreshableView().getHeaderViewsCount();
        recordListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int recordPos = position - a;
                ViewStateProvider rv= records.get(recordPos);
                // Title and footer rows are UserCenterItem and ignore clicks; every other row in
                // records is a FeedStinkyModel from parseStinkyEvent.
                if(!(rv instanceof UserCenterItem)) {
                    PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Feeding_BabyPoopDetails_Chart.toKey()});
                    FeedStinkyModel sm = (FeedStinkyModel) rv;
                    Intent intent = new Intent(getContext(), BabyGrowthPopMenu.class);
                    intent.putExtra("growth_type", String.valueOf(mucId));
                    intent.putExtra("growth_date", String.valueOf(sm.dateline));
                    intent.putExtra("growth_date_key", String.valueOf(sm.timeKey));
                    // The list position comes back in onActivityResult, where it picks the row
                    // that removeRecord deletes.
                    intent.putExtra("record_list_position", String.valueOf(recordPos));
                    intent.putExtra("growth_nick", babyNick);
                    intent.putExtra("growth_bid", String.valueOf(babyId));
                    // The current value goes out as shape and color joined by a comma.
                    intent.putExtra("growth_data_value", sm.stinkyShape+","+sm.stinkyColor);
                    // Request code 96 is matched in onActivityResult.
                    startActivityForResult(intent, 96);
                }
            }
        });

        // Assigned last, so nothing earlier in this method may touch titleText or titleIcon.
        titleText = (TextView) findViewById(R.id.title_text);
        titleIcon = (ImageView) findViewById(R.id.topBarTitleIcon);
        findViewById(R.id.right_btn).setOnClickListener(this);
        findViewById(R.id.left_btn).setOnClickListener(this);
    }

    /**
     * 加载某一页，有数据返回1，否则返回0。
     */
    private int loadPage(int pageSize) {
        int ret = 0;
        // Asks for the current baby's EVENT_MUCID events at pageIndex with the given page size,
        // passing queryTime along.
        ArrayList<UserEvent> results = FeedRecordLogic.defaultBabyFilter().queryUserEvents(String.valueOf(babyId), BabyEventDb.EventType.EVENT_MUCID, pageIndex, pageSize, queryTime, 0);
        if (results != null && results.size() > 0) {
            ret = 1;
            // Rows from earlier pages end with a footer, which is dropped so the new rows follow
            // the last record; a page that produced records leaves at least a title, a record and
            // a footer.
            if (records.size() > 2) {
                records.remove(records.size() - 1);
            }
            int resultCount = results.size();
            UserCenterItem item = new UserCenterItem();
            item.viewProvider = TitleItemRenderer.class;
            item.setChecked(false);
            item.setTitle(results.get(0).getDateline() + "");
            long curTitle = results.get(0).getDateline();
            long nextTitle = 0;
            // diff turns true at the first event whose dateline differs from the first event's and
            // never resets within this page.
            boolean diff = false;
            for (int i = 0; i < resultCount; i++) {
                UserEvent ue = results.get(i);

                nextTitle = ue.getDateline();
                if (nextTitle != curTitle) {
                    diff = true;
                }

                //解析臭臭
                parseStinkyEvent(ue);
                // Events that yield no parsed record add neither a title nor rows.
                if (stinkyByTime.size() > 0) {
                    // Trace with datelines D1, D1, D2: event 0 adds the unchecked D1 title and its
                    // rows, event 1 appends its rows under that title, and event 2 adds a checked
                    // D2 title; once diff is set, each later event with records gets its own
                    // title.
                    if (i == 0) {
                        records.add(item);
                    } else if (diff) {
                        UserCenterItem item2 = new UserCenterItem();
                        item2.viewProvider = TitleItemRenderer.class;
                        item2.setTitle(nextTitle + "");
                        item2.setChecked(true);
                        records.add(item2);
                    }

                    Iterator<Long> iterator = stinkyByTime.descendingKeySet().iterator();
                    while(iterator.hasNext()){
                        records.add(stinkyByTime.get(iterator.next()));
                    }
                }
            }
            // The untitled footer closes the page; the next loadPage removes it before appending.
            UserCenterItem item2 = new UserCenterItem();
            item2.setChecked(true);
            item2.viewProvider = TitleItemRenderer.class;
            records.add(item2);
        }
        return ret;
    }

    /**
     * Turns one event's JSON into FeedStinkyModel rows inside stinkyByTime and returns that same
     * shared map, so a caller sees it change on the next call.
     */
    public TreeMap<Long, FeedStinkyModel> parseStinkyEvent(UserEvent event) {
        if (event != null) {
            stinkyByTime.clear();//先清空，只保留当前事件的数据
            String data = event.getData();
            long dateline = event.getDateline();

            // Empty data or a zero dateline leaves the map empty.
            if(!TextUtils.isEmpty(data) && 0 != dateline) {
                try {
                    JSONObject root = new JSONObject(data);
                    synchronized (stinkyByTime) {
                        Iterator<String> iterator = root.keys();
                        while (iterator.hasNext()) {
                            // Each top-level key is a time key whose value is JSON object text
                            // with shape and color fields; a key that does not parse as a long
                            // becomes 0, so several such keys overwrite one another.
                            String timeKey = iterator.next();
                            String jsValue = root.getString(timeKey);
                            if(!TextUtils.isEmpty(jsValue)){
                                JSONObject stinky = new JSONObject(jsValue);
                                // Empty objects add no row; every row from one event shares that
                                // event's dateline.
                                if (stinky.length() > 0) {
                                    FeedStinkyModel m = new FeedStinkyModel();
                                    m.dateline = dateline;
                                    m.timeKey = MiscUtils.parseLongOr(timeKey, 0L);
                                    m.stinkyShape = MiscUtils.parseIntOr(stinky.getString("shape"), 0);
                                    m.stinkyColor = MiscUtils.parseIntOr(stinky.getString("color"), 0);
                                    m.viewProvider = FeedStinkyAdapter.class;
                                    stinkyByTime.put(m.timeKey, m);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return stinkyByTime;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on result 34 from the edit screen opened with request 96; an empty
        // growth_data_value takes the delete path, and any other value reloads the whole list.
        if (requestCode == 96 && resultCode == 34) {
            if(TextUtils.isEmpty(data.getStringExtra("growth_data_value"))){
                // 删除处理
                int pos = MiscUtils.parseIntOr(data.getStringExtra("record_list_position"), 0);
                int dataSize = records.size();
                // Position 0 and positions past the end are ignored, so removeRecord always has a
                // row before pos.
                if (pos > 0 && pos < dataSize) removeRecord(pos);
            } else {
                this.reloadRecords();
            }
            SyncManager2.getInstance().syncKnowledgeNow();//立即同步一次
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 重新加载Records.
     */
    private void reloadRecords() {
        // The reload queries index 1 with twice the page size, then moves pageIndex to 2 if rows
        // came back. The next pull-up then asks for index 3.
        pageIndex = 1;
        // Clearing first makes loadPage skip its footer removal and start again from a first title
        // row.
        records.clear();
        int count = loadPage(pageSize * 2);
        if (count > 0) {
            pageIndex++;
            recordAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Deletes the record at pos and, when it was the only record under its date title, that title
     * too. Example: with [title A, m1, title B, m2, footer] and pos 1, a title sits on both sides,
     * so m1 and then title A are removed, leaving [title B, m2, footer].
     */
    private void removeRecord(int pos) {
        int titlePos = pos - 1;
        int nextTitlePos = pos + 1;
        if (records.get(titlePos) instanceof UserCenterItem) {
            // 该日期下只剩这一条时，连同标题一起删除
            if (records.get(nextTitlePos) instanceof UserCenterItem) {
                // The higher index is removed first so titlePos still points at the title after
                // the shift.
                records.remove(pos);
                records.remove(titlePos);
            } else {
                records.remove(pos);
            }
        } else {
            records.remove(pos);
        }

        // Exactly two rows left empties the list entirely.
        if(records.size() == 2) {
            records.clear();
        }

        recordAdapter.notifyDataSetChanged();
    }

    //返回时
    @Override
    public void finish() {
        // Result 66 is set on every finish, including the left button path through onClick.
        this.setResult(66);
        super.finish();
    }

    @Override
    protected View applyNightModeToView(View view) {
        // The incoming view is discarded; the baby_feed_detail layout is inflated instead and
        // handed to the base class.
        view = MiscUtils.inflateView(R.layout.baby_feed_detail);
        return super.applyNightModeToView(view);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_btn) {
            this.finish();
        } else if (id == R.id.right_btn) {
            // The stat screen opens only while a query start exists and RepeatClickGuard does not
            // report a repeated click.
            if(queryTime > 0 && !RepeatClickGuard.isRepeatClick()) {
                PageTracker.getInstance().track(new String[]{getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Tools_Feeding_Chart.toKey()});

                Intent intent = new Intent(this.getContext(), BabyFeedStatAct.class);
                intent.putExtra("page_from_feeddetail", true);
                intent.putExtra("baby_id", String.valueOf(babyId));
                intent.putExtra("baby_nick", babyNick);
                intent.putExtra("baby_birthday", babyBirthday);
                intent.putExtra("displayPosition", "2");
                startActivityForResult(intent, 100);
            }
        } else if (id == R.id.title_text) {
            // popupWindow exists only after initBabyPopup, which onCreate calls in the same branch
            // that attaches this listener to title_text.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                showPopup();
            }
        }
    }

    /**
     * 宝宝选择POPUP
     */
    private void initBabyPopup() {
        // Builds the popup once; later calls only refresh the adapter's baby list.
        if (null == babyAdapter) {
            popupContainer = findViewById(R.id.fl_popup_fc);

            View popupView = MiscUtils.inflateView(R.layout.babylist_popup_window);


            popupRecyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
            popupContentView = popupView.findViewById(R.id.containerView);

            babyAdapter = new BabyInfoAdapter();

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            popupRecyclerView.setLayoutManager(layoutManager);

            popupRecyclerView.setAdapter(babyAdapter);

            // The popup spans the full width and wraps its content height.
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Whatever closes the popup, hidePopup runs to fade out the container and turn the
            // arrow back.
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    hidePopup();
                }
            });

            popupContentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on the popup content close it, which then triggers the dismiss
                    // listener above.
                    popupWindow.dismiss();
                }
            });

            babyAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    int selectBabyId = babyList.get(position).bid;
                    // Dismisses before comparing, so picking the current baby only closes the
                    // popup.
                    popupWindow.dismiss();
                    if (babyId != selectBabyId) {
                        babyId = selectBabyId;
                        babyNick = babyList.get(position).babyName;
                        babyBirthday = babyList.get(position).babyBirthday;
                        if (!TextUtils.isEmpty(babyNick)) {
                            titleText.setText(babyNick);
                        }
                        long babyBirthday = FeedStinkyDetailActivity.this.babyBirthday;
                        long todayDateline = CalendarLogic20.getTodayDateline();
                        // Same birthday rule as in initViews, but an invalid birthday resets
                        // queryTime to 0 here so the previous baby's query start is not kept.
                        if ((babyBirthday > 0 && babyBirthday < todayDateline) || todayDateline == babyBirthday) {
                            queryTime = CalendarLogic20.offsetDateline(babyBirthday, -1);
                        } else {
                            queryTime = 0;
                        }

                        // Trace: the first query after switching uses page 0 and moves to 1 when
                        // rows came back, so the next pull-up asks for page 2.
                        pageIndex = 0;
                        if (records != null) {
                            records.clear();
                        }

                        int count = queryTime > 0 ? loadPage(pageSize) : 0;
                        if (count > 0) {
                            pageIndex++;
                        }
                        // Paging follows the new baby's query start, so a baby without one gets a
                        // disabled list.
                        recordListView.setMode(queryTime > 0 ? Mode.PULL_FROM_END : Mode.DISABLED);
                        if (records.size() < 1) {
                            recordListView.setEmptyView(emptyView);
                        }
                        recordAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        if (babyList == null) {
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        // The adapter gets the same list objects whose isSelected flags showPopup later updates.
        babyAdapter.setItems(babyList);
    }

    /**
     * 隐藏Popup
     */
    private void hidePopup() {
        // Fades out over 300 ms and hides the container only when the fade ends, so the fade stays
        // visible.
        AlphaAnimation aa = AnimationFactory.getInstance().createAlphaAnimation(1f, 0f, 300, false, 0);
        aa.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupContainer.setVisibility(View.GONE);
            }
        });
        popupContainer.startAnimation(aa);
        rotateArrow(false);
    }

    /**
     * 展示下拉的Popup
     */
    private void showPopup() {
        // 预选择
        for (BabyInfoModel babyInfo : babyList) {
            if (babyInfo.bid == babyId) {
                babyInfo.isSelected = true;
            } else {
                babyInfo.isSelected = false;
            }
        }
        babyAdapter.notifyDataSetChanged();
        rotateArrow(true);
        popupWindow.setAnimationStyle(R.style.popup_animation);
        // Anchored below the left button with no offset.
        popupWindow.showAsDropDown(findViewById(R.id.left_btn), 0, 0);
        popupContainer.setVisibility(View.VISIBLE);
        // The container is made visible and fades in over 500 ms.
        popupContainer.startAnimation(AnimationFactory.getInstance().createAlphaAnimation(0f, 1f, 500, false, 0));
    }

    /**
     * 旋转箭头动画
     */
    private void rotateArrow(boolean up) {
        // Up turns the icon from 0 to 180 degrees and down from 180 to 360, so opening and closing
        // both rotate in the same direction and each ends at the matching orientation.
        if (up) {
            RotateAnimation aa = AnimationFactory.getInstance().createRotateAnimation(0f, 180f, 300, true, 0);
            titleIcon.startAnimation(aa);
        } else {
            RotateAnimation aa = AnimationFactory.getInstance().createRotateAnimation(180, 360f, 300, true, 0);
            titleIcon.startAnimation(aa);
        }
    }
}
