/*
 * Shows one baby's hush events as a paged list of entries grouped under date titles, and lets the
 * user open an entry, switch baby or open a chart. onCreate picks the baby from the intent extras,
 * or else the first after sorting with BabyBirthdayComparator, and then initViews builds the list
 * and loads the first page. loadPage queries events from one day before the birthday onward.
 * parseHushEvent turns each event's JSON into per-time entries in the shared hushModels map, and
 * loadPage flattens them into dataList between title rows. A result from the entry screen either
 * removes one row in place or reloads everything. Picking another baby in the popup resets paging
 * and reloads.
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
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase.Mode;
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
import com.obnolio.ubaby.detail.adapter.FeedHushAdapter;
import com.obnolio.ubaby.detail.adapter.TitleItemRenderer;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyEventDb.EventType;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.logic.event2.FeedRecordLogic;
import com.obnolio.ubaby.logic.sync.SyncManager2;
import com.obnolio.ubaby.model.baby.FeedHushModel;
import com.obnolio.ubaby.model.chat.UserCenterItem;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.event.UserEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 哺乳-喂奶-嘘嘘详情
 */
public class FeedHushDetailActivity extends Main implements android.view.View.OnClickListener {

    //Activity级别通用参数
    private View containerView;
    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    private View popupContainer;
    /**
     * Babies from BabyStandards; setupBabyPopup hands this same list to BabyInfoAdapter, and its
     * click handler reads babyList.get(position), so popup positions index into this list.
     */
    private ArrayList<BabyInfoModel> babyList;
    private View emptyView;
    private PullToRefreshListView listView;
    private ImageView arrowImage;
    private TextView titleText;
    private String babyName;
    /**
     * Id of the baby being shown; when the intent extra gives 0, onCreate takes the first baby
     * after sorting.
     */
    private int babyId;
    private BabyInfoAdapter babyInfoAdapter;
    
    //列表条目类型：分割线、日期标题、嘘嘘内容
    private List<Class<? extends ItemProvider>> viewProviders = null;
    private TopicListAdapter adapter = null;
    /**
     * Flat rows backing the adapter: UserCenterItem rows for date titles and the bottom row, and
     * FeedHushModel rows for entries. The item click and the edit result both use indexes into
     * this list.
     */
    private List<ViewStateProvider> dataList = new ArrayList<ViewStateProvider>();
    
    /**
     * Page number passed to the event query; the pull-up handler increments it before loading, so
     * the first pull-up asks for page 2.
     */
    private int pageIndex = 1; // default 1
    private int pageSize = 20; // default 20
    
    private final long hushEventCode = EventType.EVENT_HUSH.getCode();//特定类型
    /**
     * Lower date bound for the query, set to the day before the birthday; while it is 0 nothing is
     * loaded, and pull-up paging and the chart button stay inactive.
     */
    private long startDateline = 0L;//初始启用时间
    
    protected long babyBirthday = 0L;
    
    /**
     * Entries parsed from a single event, keyed by time key so that descendingKeySet yields the
     * latest first; parseHushEvent clears and refills it for each event.
     */
    private TreeMap<Long, FeedHushModel> hushModels = new TreeMap<Long, FeedHushModel>();
    
    //颜色描述库
    private HashMap<Integer, String> colorNames = null; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitleBarVisible(false);
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
            // A null list counts as zero babies; then no baby id, name or birthday is set from the
            // list or the extras.
            int size = babyList==null?0:babyList.size();
            if(size > 0){
                babyId = MiscUtils.parseIntOr(getIntent().getStringExtra("baby_id"),0);
                // An extra that gives 0 means no baby was chosen, so the first baby after sorting
                // with BabyBirthdayComparator is used.
                if(babyId == 0){
                    Collections.sort(babyList, new BabyBirthdayComparator());
                    babyBirthday = babyList.get(0).babyBirthday;
                    babyId = babyList.get(0).bid;
                    babyName = babyList.get(0).babyName;
                }else{
                    // With an explicit id, the name and birthday come from the extras rather than
                    // from babyList; a missing birthday extra gives 0.
                    babyName = getIntent().getStringExtra("baby_nick");
                    babyBirthday = getIntent().getLongExtra("baby_birthday",0);
                }
            }
            // Must run before the title setup below, because initViews is where titleText and
            // arrowImage are looked up.
            initViews();
            // The baby switcher is offered only with more than one baby; otherwise a fixed title
            // is shown and the arrow is hidden.
            if(size > 1){
                if(!TextUtils.isEmpty(babyName)){
                    titleText.setText(babyName);
                }
                titleText.setOnClickListener(this);
                arrowImage.setOnClickListener(this);
                setupBabyPopup();
            }else{
                arrowImage.setVisibility(View.GONE);
                titleText.setText("嘘嘘明细");
            }
    }
    
    private void initViews(){
        emptyView = findViewById(R.id.emptyTxt);
        ((TextView)emptyView).setText(MiscUtils.getStringResource(R.string.list_no_data_tip_16));
        
        //wrapper
        listView = (PullToRefreshListView)findViewById(R.id.recordDetailList);
        listView.getRefreshableView().setBackgroundColor(0xfff6f6f6);
        listView.setIsDark(false);
        
        //buffer contents
        viewProviders = new ArrayList<Class<? extends ItemProvider>>();
        // Rows added to dataList set their viewProvider to TitleItemRenderer or FeedHushAdapter
        // from this registered list.
        viewProviders.add(DividerViewProvider.class);
        viewProviders.add(TitleItemRenderer.class);
        viewProviders.add(FeedHushAdapter.class);
        
        //final adapter
        adapter = new TopicListAdapter(getContext(), dataList,viewProviders);
        listView.setAdapter(adapter);
        
        //pull up to load more
        listView.setMode(Mode.PULL_FROM_END);

        //listener
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The index is advanced before the query and stays advanced when the page
                        // comes back empty.
                        pageIndex++;
                        // loadPage returns 1 or 0, not a row count, so this only tells whether the
                        // page had any events.
                        if(loadPage(pageSize) > 0){
                            adapter.notifyDataSetChanged();
                        }else{
                            MiscUtils.logObjectDetail("没有更多内容了~~");
                        }
                        // Called on both branches so the pull indicator always resets.
                        listView.onRefreshComplete();
                }
        });
      //Time parameter
        long birth = babyBirthday;
        long today = CalendarLogic20.getTodayDateline();
        // The start is one day before the birthday, and only when the birthday is set and not in
        // the future. For example, a birthday equal to today gives yesterday as the start, while a
        // future birthday leaves startDateline at 0.
        if ((birth > 0 && birth < today) || today == birth) {
            startDateline = CalendarLogic20.plusDays(birth,-1);
        }
        
        if (startDateline > 0) {
            loadPage(pageSize); // start loading
        } else {
            // With no start date nothing is queried and paging is turned off.
            listView.setMode(Mode.DISABLED);
        }
        if (dataList.size() < 1) {
            listView.setEmptyView(emptyView);
        }
        // Read once here; list positions include header views, so this count is subtracted to get
        // the dataList index.
        final int headerCount = listView.getRefreshableView().getHeaderViewsCount();
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int p = position-headerCount;
                ViewStateProvider data= dataList.get(p);
                // Title and bottom rows are UserCenterItem and are ignored; every other row
                // loadPage adds is a FeedHushModel.
                if(!(data instanceof UserCenterItem)){
                    FeedHushModel temp = (FeedHushModel)data;
                    Intent intent = new Intent(getContext(),BabyGrowthPopMenu.class);
                    // All values are passed as strings, including the dataList index p, which
                    // comes back in onActivityResult to locate the row to remove.
                    intent.putExtra("growth_type", String.valueOf(hushEventCode));
                    intent.putExtra("growth_date", String.valueOf(temp.dateline));
                    intent.putExtra("growth_date_key", String.valueOf(temp.timeKey));
                    intent.putExtra("record_list_position", String.valueOf(p));
                    intent.putExtra("growth_nick", babyName);
                    intent.putExtra("growth_bid", String.valueOf(babyId));
                    intent.putExtra("growth_data_value", String.valueOf(temp.hushColor));
                    startActivityForResult(intent, 96);
                }
            }
        });
        titleText = (TextView) findViewById(R.id.title_text);
        arrowImage = (ImageView) findViewById(R.id.topBarTitleIcon);
        findViewById(R.id.right_btn).setOnClickListener(this);
        findViewById(R.id.left_btn).setOnClickListener(this);
    }
    
    /**
     * Queries one page of hush events for the current baby and pageIndex and appends their rows to
     * dataList. It returns 1 if any events came back and 0 otherwise; callers notify the adapter
     * themselves. A successful load always ends with a bottom UserCenterItem, which the next load
     * removes first.
     */
    private int loadPage(int pageSize){
        int result = 1;
        List<UserEvent> newModels = FeedRecordLogic.defaultBabyFilter().queryUserEvents(String.valueOf(babyId), EventType.EVENT_HUSH, pageIndex, pageSize, startDateline, 0);
        if(null!=newModels && newModels.size() >0){
            //日期偏移
            final int offsetOfDate = 1;
            //清理尾部
            if(dataList.size()>offsetOfDate+1){
                dataList.remove(dataList.size()-1);//移除尾部记录
            }
            //头尾记录条数
            int size = newModels.size();
            //头部日期、尾部日期，用于判断标题大小写
            UserCenterItem title = new UserCenterItem();
            title.viewProvider = TitleItemRenderer.class;
            title.setChecked(false);
            title.setTitle(""+newModels.get(0).getDateline());
            long a_date = newModels.get(0).getDateline();
            //dataList add
            boolean isDiff = false;//多条目日期
            // Worked example: events A and B on day D1 and C on day D2 give title(D1), A's
            // entries, B's entries, title(D2), C's entries, bottom row. isDiff never resets, so
            // once C is reached every later event gets its own title, even one on the same date as
            // C.
            for(int i=0;i<size;i++){
                UserEvent newItem = newModels.get(i);
                long b_date = newItem.getDateline();
                if(b_date != a_date){//日期不相等，首尾都需要标题
                    isDiff = true;
                }
                // Refills hushModels with this event's entries. When n is 0 the event had no
                // parsable entries, and neither a title nor rows are added for it; with i at 0,
                // that includes the first title.
                parseHushEvent(newItem);
                int n = hushModels.size();
                if(n > 0){
                    //加入日期
                    if(i == 0){
                        dataList.add(title);
                    }else{
                        if(isDiff){//后条目是否需要标题
                            title = new UserCenterItem();
                            title.viewProvider = TitleItemRenderer.class;
                            title.setTitle(""+b_date);
                            title.setChecked(true);
                            dataList.add(title);
                        }
                    }
                    //加入内容（从底部添加顶部列表）
                    FeedHushModel temp;
                    // Within one event, entries are appended with the latest time key first.
                    for(Long key:hushModels.descendingKeySet()){
                        temp = hushModels.get(key);
                        dataList.add(temp);
                    }
                }
                
            }
            //加入底部分割
            title = new UserCenterItem();
            title.setChecked(true);
            title.viewProvider = TitleItemRenderer.class;
            dataList.add(title);
        }else{
            result = 0;
        }
        return result;
    }

    /**
     * Parses one event's data into hushModels and returns that same map. The data is a JSON object
     * whose keys are time keys and whose values are objects with a color field. For example, key
     * 1000 with value {"color":"2"} gives an entry with timeKey 1000, hushColor 2 and desc
     * colorNames.get(2).
     */
    public TreeMap<Long, FeedHushModel> parseHushEvent(UserEvent event){
        if(null!=event){
            // Cleared before the checks below, so an event with empty data or dateline 0 leaves
            // the map empty.
            hushModels.clear();
            //颜色描述库
            if(null==colorNames){
                colorNames = FeedRecordLogic.colorNames(); 
            }
            //解析事件
            String data = event.getData();
            long dateTime = event.getDateline();
            if((!TextUtils.isEmpty(data)) && 0L!=dateTime){
                try {
                    JSONObject json = new JSONObject(data);
                    synchronized (hushModels) {
                        for (Iterator<String> iter = json.keys(); iter.hasNext();) {
                            String key = iter.next();
                            String value = json.getString(key);
                            if(!TextUtils.isEmpty(value)){
                                JSONObject jItem = new JSONObject(value);
                                // Empty objects are skipped, and entries with the same parsed
                                // timeKey overwrite each other in the map.
                                if(jItem.length() > 0){
                                    FeedHushModel aItem = new FeedHushModel();
                                    aItem.dateline = dateTime;
                                    aItem.timeKey = MiscUtils.parseLongOr(key, 0L);
                                    // A missing color field throws a JSONException; the catch
                                    // below then stops parsing the remaining keys but keeps the
                                    // entries already put.
                                    aItem.hushColor = MiscUtils.parseIntOr(jItem.getString("color"),0);
                                    //描述信息
                                    aItem.desc = colorNames.get(aItem.hushColor);
                                    aItem.viewProvider = FeedHushAdapter.class;
                                    hushModels.put(aItem.timeKey,aItem);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return hushModels;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 34 from the entry screen opened with request code 96 is handled. An empty
        // growth_data_value removes that one row in place, and any other value reloads the whole
        // list.
        if (requestCode == 96 && resultCode == 34) {
            String changed = data.getStringExtra("growth_data_value");
            if(TextUtils.isEmpty(changed)){
                int p = MiscUtils.parseIntOr(data.getStringExtra("record_list_position"), 0);
                int n = dataList.size();
                // p is the dataList index sent at launch; 0 is excluded, and 0 is also what an
                // unparsable position gives.
                if(p >0 && p < n){
                    removeItemAt(p);
                }
            }else{
                reloadAll();
            }
            //更新事件
            SyncManager2.getInstance().syncKnowledgeNow();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    //重新加载列表数据
    private void reloadAll(){
        // Page 1 is loaded with twice the page size, then the index is set to 2, so the next
        // pull-up asks for page 3.
        pageIndex = 1;
        // With the list emptied, loadPage has no bottom row to trim and rebuilds the rows from
        // scratch.
        dataList.clear();
        if(loadPage(pageSize*2) > 0){
            pageIndex++;
            adapter.notifyDataSetChanged();
        }
    }

    //头部、尾部移除：移除内容之前要删除标题（头部、尾部及大小写）
    private void removeItemAt(int position){
        // Worked example: for [title, X, bottom], removing X at 1 finds UserCenterItem rows at 0
        // and 2, so X and then its title are removed, leaving [bottom]. For [title, X, Y, bottom],
        // removing X removes only X. A row below the content always exists, because each load ends
        // with the bottom row.
        final int offset = 1;//日期偏移值
        int head = position - offset;
        int tail = position+offset;
        //移除依次要判断是否为个人中心数据
        if(dataList.get(head) instanceof UserCenterItem ){
            if(dataList.get(tail) instanceof UserCenterItem){
                // Content goes first; its title sits at a lower index, so head still points to the
                // title after this removal.
                dataList.remove(position);//移除内容
                dataList.remove(head); //移除标题
            }else{
                //头部
                dataList.remove(position);//移除内容
            }
        }else{
            dataList.remove(position);//中间
        }
        //只剩两项时清空
        if(dataList.size() == 2){
            dataList.clear();
        }
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void finish() {
        // Result 66 is set on every close, including the back button path through onClick.
        setResult(66);
        super.finish();
    }
    
    
    @Override
    protected View applyNightModeToView(View contentView) {
        // The passed-in view is ignored; the detail layout is inflated here and handed to the
        // superclass implementation instead.
        contentView =  MiscUtils.inflateView(R.layout.baby_feed_hush_detail);
        return super.applyNightModeToView(contentView);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.left_btn == id){
            finish();
        }else if(R.id.right_btn == id){
            // The chart opens only while a start date exists, and repeated taps are dropped by
            // RepeatClickGuard.
            if (startDateline > 0) {
            //防止多次点击
            if (RepeatClickGuard.isRepeatClick()) {
                return;
            }
            //log记录
            PageTracker.getInstance().track(new String[] {getContext().getClass().getSimpleName(), PageTracker.TrackEvent.Feeding_BabyPeeDetails_Chart.toKey()});
            Intent go = new Intent(getContext(),BabyFeedStatAct.class);
            go.putExtra("page_from_feeddetail", true);
            go.putExtra("baby_id", String.valueOf(babyId));
            go.putExtra("baby_nick", babyName);
            go.putExtra("baby_birthday", babyBirthday);
            go.putExtra("displayPosition", "3");
            // Request code 100 has no branch in onActivityResult, so only the superclass handles
            // the chart's result.
            startActivityForResult(go, 100);
            }
        }else if(R.id.title_text == id){
            // popupWindow exists only when setupBabyPopup has run, which onCreate does together
            // with registering this title listener, so this branch is reached only with more than
            // one baby.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                showPopup();
            }
        }
    }
    
    private void setupBabyPopup() {
        // Views and listeners are built once; later calls only refresh the adapter's items.
        if (babyInfoAdapter == null) {
            // 初始化弹出框
            View popupView;
            popupContainer = findViewById(R.id.fl_popup_fc);
            popupView = MiscUtils.inflateView(R.layout.babylist_popup_window);
            recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_view);
            containerView = popupView.findViewById(R.id.containerView);
            babyInfoAdapter = new BabyInfoAdapter();
            LinearLayoutManager manager = new LinearLayoutManager(getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(babyInfoAdapter);
            popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Every dismiss, whether from the container click, picking a baby or the window
            // closing, goes through this listener, which fades the overlay out and turns the arrow
            // back.
            popupWindow.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    hidePopup();
                }
            });
            containerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            babyInfoAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    int bid = babyList.get(position).bid;
                    popupWindow.dismiss();
                    // Picking the baby already shown only closes the popup; a different baby
                    // resets paging and reloads.
                    if (babyId != bid) {
                        babyId = bid;
                        babyName = babyList.get(position).babyName;
                        babyBirthday = babyList.get(position).babyBirthday;
                        if (!TextUtils.isEmpty(babyName)) {
                            titleText.setText(babyName);
                        }
                      //Refresh
                        long birth = babyBirthday;
                        long today = CalendarLogic20.getTodayDateline();
                        // Same start rule as initViews, except that a missing or future birthday
                        // explicitly resets startDateline to 0, which turns paging off below.
                        if ((birth > 0 && birth < today) || today == birth) {
                            startDateline = CalendarLogic20.plusDays(birth,-1);
                        } else {
                            startDateline = 0L;
                        }
                        // Page 0 reads from the start, then index 1 once rows load.
                        pageIndex = 0;
                        if(null!=dataList){dataList.clear();}
                        // loadPage runs only when a start date exists; after a non-empty load the
                        // next pull-up asks for page 2, as in the first load.
                        if(startDateline > 0 && loadPage(pageSize) > 0){
                            pageIndex++;
                        }
                        listView.setMode(startDateline > 0 ? Mode.PULL_FROM_END : Mode.DISABLED);
                        if (dataList.size() < 1) {
                            listView.setEmptyView(emptyView);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Re-queried only when the list is null; otherwise the list loaded in onCreate is shown.
        if (babyList == null) {
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        babyInfoAdapter.setItems(babyList);
    }
    /**
     * Hide popup window
     */
    private void hidePopup() {
        // Fades out over 300 ms; the overlay is set to GONE only when the animation ends, so it
        // stays visible during the fade.
        AlphaAnimation animation = AnimationFactory.getInstance().createAlphaAnimation(1, 0, 300, false, 0);
        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                popupContainer.setVisibility(View.GONE);
            }
        });
        popupContainer.startAnimation(animation);
        rotateArrow(false);
    }
    /**
     * Show popup window
     */
    private void showPopup() {
        // Marks only the baby currently shown as selected before the adapter redraws.
        for (BabyInfoModel item : babyList) {
            if (item.bid == babyId) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }
        babyInfoAdapter.notifyDataSetChanged();
        rotateArrow(true);
        popupWindow.setAnimationStyle(R.style.popup_animation);
        // The popup drops below the left title-bar button while the overlay fades in over 500 ms.
        popupWindow.showAsDropDown(findViewById(R.id.left_btn), 0, 0);
        popupContainer.setVisibility(View.VISIBLE);
        popupContainer.startAnimation(AnimationFactory.getInstance().createAlphaAnimation(0, 1, 500, false, 0));
    }
    /**
     * Rotate the arrow
     */
    private void rotateArrow(boolean up) {
        // Showing turns the arrow from 0 to 180 and hiding from 180 to 360, so a show followed by
        // a hide returns it to its starting direction.
        if (up) {
            RotateAnimation animation =  AnimationFactory.getInstance().createRotateAnimation(0, 180, 300, true, 0);
            arrowImage.startAnimation(animation);
        } else {
            RotateAnimation animation = AnimationFactory.getInstance().createRotateAnimation(180, 360, 300, true, 0);;
            arrowImage.startAnimation(animation);
        }
    }
}
