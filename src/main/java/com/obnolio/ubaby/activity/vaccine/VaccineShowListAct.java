/*
 * Shows a baby's vaccination schedule as a list, lets the user tick vaccines as given, and uploads
 * those ticks before the page closes or another baby is shown. onCreate picks the baby from intent
 * extras, or takes the first baby after sorting with BabyBirthdayComparator, and builds the
 * request parameters for VaccineListLoader. The loader delivers rows to ListLoadCallback, which
 * fills vaccineList (shared with TopicListAdapter) and scrolls toward the next due vaccine. Ticks
 * are held in injectedStatus until saveRecords posts them. A baby switch asked for while ticks are
 * pending waits in the pending fields until the save succeeds or the user declines it, and an
 * advert banner loads on its own and reports page views and clicks.
 */
package com.obnolio.ubaby.activity.vaccine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.apinew.httpresult.ViewStateProvider;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;
import com.obnolio.controller.pulltorefresh.PullToRefreshListView;
import com.obnolio.controller.utils.AppResources;
import com.obnolio.controller.ui.dialog.MessageDialog;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.dayima.v2.provider.TopicListAdapter;
import com.obnolio.libcore.libui.dialog.DialogListener;
import com.obnolio.libcore.net.NetConfig.JsonCallback;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.doctor.AnimationFactory;
import com.obnolio.ubaby.activity.knowledge.KnowledgeActivity;
import com.obnolio.ubaby.activity.userservice.views.AdvertBannerView;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.model.vaccine.VaccineListBean;
import com.obnolio.ubaby.views.banner.ScrollBannerView;
import com.obnolio.ubaby.views.banner.holder.BannerViewHolder;
import com.obnolio.ubaby.views.banner.holder.ViewHolderCreator;
import com.obnolio.ubaby.views.vaccine.VaccineDateItem;
import com.obnolio.ubaby.views.vaccine.VaccineItem;
import com.obnolio.ubaby.views.vaccine.VaccineListLoader;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back key and the left button both go through saveRecords(true), so leaving the page always
 * starts a save request first.
 */
public class VaccineShowListAct extends Main implements View.OnClickListener {
    /**
     * Overlay faded in behind the baby popup while it is open and faded out when it closes.
     */
    private View popupMask;
    private RecyclerView popupRecycler;
    private View headerView;
    private TextView titleText;
    private ImageView titleIcon;
    private PopupWindow babyPopup;
    private BabyInfoAdapter babySelectAdapter;
    private View popupContainer;
    /**
     * Babies from BabyStandards; the popup adapter gets this same list, so a popup click position
     * indexes it directly.
     */
    private ArrayList<BabyInfoModel> babyList;
    private ScrollBannerView bannerView;
    private List<Advert> adverts;

    /**
     * Created in initRequestParams; loadVaccineList and every baby switch call into it, so it must
     * exist before either runs.
     */
    private VaccineListLoader dataLoader = null;
    private ConfirmDialog confirmDialog;

    private List<BasicNameValuePair> requestParams;
    private PullToRefreshListView listView;
    private View emptyView;

    /**
     * Row provider classes handed to TopicListAdapter; the order is the one given in
     * initRequestParams.
     */
    private List<Class<? extends ItemProvider>> itemTypes = null;
    private ListLoadCallback loadCallback = null;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place rather than
     * replaced; every element is cast to VaccineListBean when read.
     */
    private List<ViewStateProvider> vaccineList = new ArrayList<ViewStateProvider>();
    private TopicListAdapter adapter = null;
    /**
     * Set to 1 after a replacing load, incremented on each appending load, and reset to 0 when a
     * replacing load returns null.
     */
    private int pageIndex = 0;
    /**
     * Vaccine id to "1" (given) or "0" (not given). Toggling a vaccine twice overwrites its entry
     * with "0" instead of removing it, so that vaccine is still sent on save.
     */
    private Map<Integer, String> injectedStatus = new HashMap<Integer, String>();
    private int currentVacId = 0;
    private String babyNick;
    /**
     * Birthday, id and nickname of a baby whose switch waits on unsaved ticks; the pending fields
     * are copied into the live ones only after a successful save or when the user declines saving.
     */
    protected long pendingBirthday;
    private int babyId;
    private int pendingBabyId;
    private String pendingBabyNick;
    /**
     * Becomes true on the first result with state code 1001; loadVaccineList does nothing once it
     * is set.
     */
    private boolean loaded = false;
    /**
     * True makes the next successful result replace vaccineList instead of appending to it.
     */
    private boolean resetList = true;

    private boolean resumed = false;

    /**
     * Fallback for the loading spinner: loadVaccineList posts what 10086 with a 120000 ms (two
     * minute) delay, and when it arrives the spinner is dismissed only while resumed is true.
     * Every message is reported as handled.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.what == 10086) {
                if (resumed) {
                    dismissLoading();
                }
            }
            return true;
        }
    });
    /**
     * Created lazily by showNetworkErrorDialog and reused for later failures.
     */
    protected MessageDialog alertDialog;
    /**
     * 0 means unknown; initRequestParams then sends an empty birthday instead of "0".
     */
    protected long babyBirthday = 0L;
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // ListView positions count header rows first, so subtracting the header count
                // gives the vaccineList index, clamped at 0. With one header, position 3 maps to
                // index 2 and a tap on the header maps to index 0.
                int headerViewsCount = listView.getRefreshableView().getHeaderViewsCount();
                position = position - headerViewsCount < 0 ? 0 : position - headerViewsCount;
                VaccineListBean bean = (VaccineListBean) vaccineList.get(position);
                // Only rows with dataType 0 open KnowledgeActivity; any exception from the cast or
                // the lookup is caught, so the tap then does nothing.
                if (bean.dataType == 0) {
                    Intent intent = new Intent(getContext(), KnowledgeActivity.class);
                    intent.putExtra("knowledge_id", bean.knowledgeId);
                    startActivity(intent);
                }
            } catch (Exception e) {

            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before the baby logic below, because that logic writes titleText and
        // titleIcon.
        super.onCreate(savedInstanceState);

        initContent(false);

        initViews();

        // May return null or an empty list; babyCount treats both as zero babies, which leaves
        // babyId and babyBirthday at 0.
        babyList = BabyStandards.getInstance().queryBabyInfos(null);
        int babyCount = babyList == null ? 0 : babyList.size();

        // 查询宝宝的个数 大于0 才能获得一些必要的信息
        if (babyCount > 0) {
            String stringExtra = getIntent().getStringExtra("baby_id");
            // A result of 0 sends the code down the first-baby branch, as if no baby was given.
            babyId = MiscUtils.parseIntOr(stringExtra, 0);
            if (babyId == 0) {
                // 不显示baby_id的时候需要显示第一个宝宝的内容
                Collections.sort(babyList, new BabyBirthdayComparator());
                babyBirthday = babyList.get(0).babyBirthday;
                babyId = babyList.get(0).bid;
                babyNick = babyList.get(0).babyName;
            } else {
                // With an explicit baby id, the nickname and birthday come only from extras; a
                // missing birthday extra leaves 0.
                babyNick = getIntent().getStringExtra("baby_nick");
                babyBirthday = getIntent().getLongExtra("baby_birthday", 0);
            }
        }

        // 多个宝宝显示popup
        if (babyCount > 1) {
            if (!TextUtils.isEmpty(babyNick)) {
                titleText.setText(babyNick);
            }
            titleText.setOnClickListener(this);
            titleIcon.setOnClickListener(this);
            setupBabyPopup();
        } else {
            titleIcon.setVisibility(View.GONE);
            titleText.setText("宝宝疫苗");
        }

        // Creates dataLoader and itemTypes, which loadData needs, so it must come before loadData.
        initRequestParams();
        setupListView();

        setupItemListener();
        loadData();
        loadAds();
    }

    private void initRequestParams() {
        initLoadCallback();

        // An unknown birthday is sent as an empty string; the two "0" arguments are passed through
        // as given.
        requestParams = VaccineListLoader.buildParams(babyBirthday == 0 ? "" : String.valueOf(babyBirthday), "0", "0");
        // babyId 0 is sent as an empty string, matching how an unknown birthday is sent.
        requestParams.add(new BasicNameValuePair("babyId", babyId == 0 ? "" : String.valueOf(babyId)));
        // The loader gets this same parameter list, with babyId already appended.
        dataLoader = new VaccineListLoader(requestParams, loadCallback);
        itemTypes = new ArrayList<Class<? extends ItemProvider>>();
        itemTypes.add(VaccineDateItem.class);
        itemTypes.add(VaccineItem.class);
    }

    /**
     * The callback is created once and reused, so every load reports to the same ListLoadCallback.
     */
    private void initLoadCallback() {
        if (loadCallback == null) {
            loadCallback = new ListLoadCallback();
        }
    }

    /**
     * Requests adverts for the "baby_vaccine" space. On success parseAdverts both builds the list
     * and sets up the banner; on error the banner is hidden.
     */
    private void loadAds() {
        HashMap<String, String> params = new HashMap<>();
        params.put("adspace", "baby_vaccine");
        params.put("module", PostUtil.getUbabyMode());

        ApiClient.getInstance().requestAsync("ad@ubabyAD", "getAD", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
                // A missing "list" array makes parseAdverts return null, which hides the banner
                // and leaves adverts null.
                adverts = parseAdverts(result.optJSONArray("list"));
            }

            @Override
            public void onError(JSONObject result, ErrorInfo error) {
                bannerView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Turns each JSON entry into an Advert. "id" and "linkUrl" are read with getString, so an
     * entry missing either throws JSONException and ends the parse. The other fields are optional
     * and default to empty text or 0. Tracker arrays are copied with String.valueOf, so numeric
     * entries become text. The banner listeners read the adverts field, which loadAds assigns from
     * this method's return value.
     */
    public List<Advert> parseAdverts(JSONArray jsonArray) throws JSONException {
        List<Advert> adlist = null;
        if (null != jsonArray) {
            adlist = new ArrayList<Advert>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Advert advert = Advert.obtain(jsonObject.optString("picPath"));
                advert.setId(jsonObject.getString("id"));
                advert.setLinkurl(jsonObject.getString("linkUrl"));
                advert.setLinktype(jsonObject.optString("linktype"));
                advert.saleType = jsonObject.optString("saleType");
                advert.thirdAdId = jsonObject.optString("thirdAdId");
                advert.sourceType = jsonObject.optInt("sourceType", 0);
                if (jsonObject.has("click_trackers")) {
                    JSONArray clickTrackers = jsonObject.getJSONArray("click_trackers");
                    int len = clickTrackers.length();
                    advert.click_trackers = new ArrayList<String>();
                    for (int j = 0; j < len; j++) {
                        advert.click_trackers.add(String.valueOf(clickTrackers.get(j)));
                    }
                }
                if (jsonObject.has("imp_trackers")) {
                    JSONArray impTrackers = jsonObject.getJSONArray("imp_trackers");
                    int len = impTrackers.length();
                    advert.imp_trackers = new ArrayList<String>();
                    for (int j = 0; j < len; j++) {
                        advert.imp_trackers.add(String.valueOf(impTrackers.get(j)));
                    }
                }
                if (jsonObject.has("monitorLink")) {
                    advert.monitorLink = jsonObject.getString("monitorLink");
                }

                adlist.add(advert);
            }
        }
        // The banner is shown only with at least one advert; a null or empty result hides it.
        if (adlist != null && adlist.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // On each page shown, an "AE" report goes to reportAd for sourceType 1 or to
                    // reportAdDetail for sourceType 2; other source types skip the report but
                    // still fetch monitorLink and the impression trackers.
                    if (adverts != null && adverts.size() != 0 && position <= adverts.size()) {
                        Advert advert = adverts.get(position);
                        if (1 == advert.sourceType) {
                            ForumApi.getInstance().reportAd(advert.getId(), "AE");
                        } else if (2 == advert.sourceType) {
                            ForumApi.getInstance().reportAdDetail(advert.getId(), "AE", advert.thirdAdId, advert.saleType);
                        }
                        if (!TextUtils.isEmpty(advert.monitorLink)) {
                            ForumApi.getInstance().prefetchUrl(advert.monitorLink);
                        }
                        if (advert.imp_trackers != null && advert.imp_trackers.size() > 0) {
                            for (String tracker : advert.imp_trackers) {
                                ForumApi.getInstance().prefetchUrl(tracker);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            bannerView.setBannerPageClickListener(new ScrollBannerView.BannerClickListener() {

                @Override
                public void onBannerClick(View view, int position) {
                    // A click opens the advert link in WebIntent when one is present, then fires
                    // every click tracker and sends a "CK" report chosen by sourceType, the same
                    // way page views do.
                    if (adverts != null && adverts.size() != 0 && position <= adverts.size()) {
                        Advert advert = adverts.get(position);
                        if (!TextUtils.isEmpty(advert.getLinkurl())) {
                            WebIntent intent = new WebIntent(getContext());
                            intent.setBannerId(advert.getId());
                            intent.setTagUrl(advert.getLinkurl());
                            intent.setFromType("forum_banner");
                            startActivity(intent);
                        }
                        if (advert.click_trackers != null && advert.click_trackers.size() > 0) {
                            for (String tracker : advert.click_trackers) {
                                ForumApi.getInstance().prefetchUrl(tracker);
                            }
                        }
                        if (1 == advert.sourceType) {
                            ForumApi.getInstance().reportAd(advert.getId(), "CK");
                        } else if (2 == advert.sourceType) {
                            ForumApi.getInstance().reportAdDetail(advert.getId(), "CK", advert.thirdAdId, advert.saleType);
                        }
                    }
                }
            });

            // Each banner page is drawn by a new AdvertBannerView holder.
            bannerView.setPages(adlist, new ViewHolderCreator() {
                @Override
                public BannerViewHolder createHolder() {
                    return new AdvertBannerView();
                }
            });

        } else {
            bannerView.setVisibility(View.GONE);
        }
        return adlist;
    }

    private void initViews() {

        listView = (PullToRefreshListView) findViewById(R.id.mygrouptablist);
        emptyView = findViewById(R.id.emptyTxt);
        headerView = MiscUtils.inflateView(R.layout.vaccine_list_header);
        // The header is added here, before loadVaccineList sets the adapter; older ListView
        // versions reject headers added after an adapter is set.
        listView.getRefreshableView().addHeaderView(headerView);
        titleText = (TextView) findViewById(R.id.title_text);
        titleIcon = (ImageView) findViewById(R.id.topBarTitleIcon);
        findViewById(R.id.left_btn).setOnClickListener(this);

        int width = MiscUtils.getScreenWidth();
        bannerView = (ScrollBannerView) findViewById(R.id.my_banner);
        // The banner spans the screen width at one third of that height; a 1080 px wide screen
        // gives 1080 by 360.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, width / 3);
        bannerView.setLayoutParams(linearParams);
        bannerView.setIndicatorVisible(true);
        bannerView.setDelayedTime(6000);
    }

    private void setupListView() {
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        listView.setBackgroundColor(AppResources.getResources().getColor(R.color.transparent));
        listView.getRefreshableView().setBackgroundColor(AppResources.getResources().getColor(R.color.other_4));

        // Pull-to-refresh is off, so loads come only from loadVaccineList and baby switches.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void setupItemListener() {
        listView.setOnItemClickListener(itemClickListener);

        // The listener is set on the VaccineItem class, so one listener serves every vaccine row;
        // position is used directly as a vaccineList index.
        VaccineItem.setListener(new VaccineItem.OnVaccineCheckedListener() {
            @Override
            public void onChecked(int position) {
                VaccineListBean bean = (VaccineListBean) vaccineList.get(position);
                // The last toggled vaccine id is kept in currentVacId and used as the key for its
                // status below.
                currentVacId = bean.vacID;

                if (bean.isUsed) {
                    bean.isUsed = false;
                } else {
                    bean.isUsed = true;
                }

                String status = bean.isUsed ? "1" : "0";
                // Records the new state, overwriting any earlier tick of the same vaccine, then
                // redraws so the row's check state updates.
                injectedStatus.put(currentVacId, status);
                adapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The save starts with finishAfter true, so the page closes once the server accepts it.
        // The back key is consumed here so the page waits for the save.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveRecords(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serialises injectedStatus as a JSON array of {vid, status} objects; for example {12:"1",
     * 15:"0"} gives [{"vid":12,"status":"1"},{"vid":15,"status":"0"}], in HashMap order. The
     * request is sent even when nothing was ticked, as an empty array. finishAfter true closes the
     * page on success; false applies the pending baby switch instead.
     */
    private void saveRecords(final boolean finishAfter) {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<Integer, String> entry : injectedStatus.entrySet()) {
            JSONObject object = new JSONObject();
            try {
                object.put("vid", entry.getKey());
                object.put("status", entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("records", jsonArray.toString()));
        // Unlike initRequestParams, a babyId of 0 is sent here as "0".
        params.add(new BasicNameValuePair("babyId", String.valueOf(babyId)));

        ApiClient.getInstance().requestAsync("user@babyVaccine", "recordBabyVaccineInst", params, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException,
                    InvocationTargetException {
                if (finishAfter) {
                    finish();
                    return;
                }
                // Only showUnsavedDialog calls with finishAfter false, and only after the pending
                // fields were filled by a popup click, so copying them here completes the switch.
                babyNick = pendingBabyNick;
                babyId = pendingBabyId;
                babyBirthday = pendingBirthday;
                injectedStatus.clear();
                resetList = true;

                // resetList was just set, so the refreshed result replaces the list instead of
                // appending to the old baby's rows.
                dataLoader.setBabyInfo(String.valueOf(babyBirthday), String.valueOf(babyId));
                dataLoader.refresh();

                if (!TextUtils.isEmpty(babyNick)) {
                    titleText.setText(babyNick);
                }

            }

            @Override
            public void onError(JSONObject result, ErrorInfo error) {
                {
                    // The dialog lets the user close without saving; on the switch path the
                    // pending baby is not applied and the old list stays.
                    showNetworkErrorDialog();
                }
            }
        });
    }

    private void loadData() {
        loadVaccineList();
    }

    /**
     * Runs at most until the first successful result. The adapter is created once over
     * vaccineList, dataLoader.reset starts the load, and the delayed handler message dismisses the
     * spinner after two minutes if no result came.
     */
    public void loadVaccineList() {
        if (!loaded) {
            showLoading();
            if (adapter == null) {
                adapter = new TopicListAdapter(getContext(), vaccineList, itemTypes);
                listView.setAdapter(adapter);
            }
            dataLoader.reset();
            handler.sendEmptyMessageDelayed(10086, 120000);
        }

    }

    // List position to scroll to: near the first vaccine due today or later
    private int findNextVaccineIndex() {
        Calendar calendar = Calendar.getInstance();
        int yearInt = calendar.get(Calendar.YEAR);
        int monthInt = calendar.get(Calendar.MONTH);
        int dayInt = calendar.get(Calendar.DATE);
        // Builds today's date as year, two-digit month and two-digit day, so later days compare
        // greater as integers against vacInjectTime.
        String currentYYMMDD = yearInt + String.format("%02d", (monthInt + 1)) + String.format("%02d", dayInt);
        if (!TextUtils.isEmpty(currentYYMMDD)) {
            int nowYYMMDD = Integer.parseInt(currentYYMMDD);
            if (vaccineList.size() > 0) {
                int lastIndex = 0;
                // Rows with empty vaccineTime are skipped. At the first dated row whose
                // vacInjectTime is not before today, the method returns the previous dated row's
                // index plus two. With dated rows at 0, 2 and 3 and row 3 the first due, lastIndex
                // is 2, becomes 3, and 4 is returned.
                for (int i = 0; i < vaccineList.size(); i++) {
                    VaccineListBean vaccine = (VaccineListBean) vaccineList.get(i);
                    if (TextUtils.isEmpty(vaccine.vaccineTime)) {
                        continue;
                    } else {
                        if (vaccine.vacInjectTime - nowYYMMDD >= 0) {
                            lastIndex++;
                            return lastIndex + 1;
                        }
                        lastIndex = i;
                    }
                }
                // If no vaccine is due today or later, this returns the list size; an empty list
                // falls through to 1.
                return vaccineList.size();
            }
        }
        return 1;
    }

    private void scrollToNextVaccine() {
        int nextVacNextIndex = findNextVaccineIndex();
        // With a header, the adapter returned here includes the header in its count, so more than
        // 1 means at least one vaccine row exists.
        if (listView.getRefreshableView().getAdapter().getCount() > 1) {
            listView.getRefreshableView().setSelectionFromTop(nextVacNextIndex, 0);
        }
    }

    /**
     * Receives every load result from VaccineListLoader; state code 1001 is the only code whose
     * rows are used.
     */
    public class ListLoadCallback implements com.obnolio.dayima.v2.provider.ResultCallback<List<ViewStateProvider>> {

        @Override
        public void onResult(List<ViewStateProvider> result, Object extra, int statecode) {

            // The spinner is dismissed for every state code, ahead of the handler's two-minute
            // fallback.
            dismissLoading();
            if (statecode == 1001) {
                loaded = true;
                if (result != null) {

                    // A replacing load clears the list and restarts pageIndex at 1; an appending
                    // load adds after the existing rows.
                    if (resetList) {
                        pageIndex = 1;
                        vaccineList.clear();
                    } else {
                        pageIndex++;
                    }
                    vaccineList.addAll(result);
                    for (int i = 0; i < vaccineList.size(); i++) {
                        VaccineListBean vaccine = (VaccineListBean) vaccineList.get(i);
                        if (TextUtils.isEmpty(vaccine.vaccineTime)) {
                            continue;
                        } else {
                            VaccineListBean vaccine2 = new VaccineListBean();
                            vaccine2.vacInjectTime = vaccine.vacInjectTime;
                            vaccine2.vaccineUseDate = vaccine.vaccineUseDate;
                        }
                    }

                    adapter.notifyDataSetChanged();

                } else if (resetList) {
                    pageIndex = 0;
                    vaccineList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    // A null result on an appending load keeps the rows and only logs whether
                    // loading finished or found nothing.
                    if (vaccineList.size() > 0) {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_load_finish));
                    } else {
                        MiscUtils.logMessage(MiscUtils.getStringResource(R.string.public_refresh_net_err));
                    }
                }

                // An empty list shows emptyView; the view is hidden again once rows arrive.
                if (vaccineList.size() < 1) {
                    vaccineList.clear();
                    listView.setEmptyView(emptyView);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }

            // These run for every state code, so the list also scrolls after a failed load.
            listView.onRefreshComplete();

            scrollToNextVaccine();
        }
    }

    /**
     * Posts to the UI thread because the save callback's thread is not known here. The dialog is
     * built once; its positive button closes the page without saving and the others only dismiss
     * it.
     */
    protected void showNetworkErrorDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (alertDialog == null) {
                    alertDialog = new MessageDialog(MiscUtils.getStringResource(R.string.dialog_title_27), "您的网络罢工了，数据无法保存。确定要关闭页面吗？", new DialogListener() {

                        @Override
                        public View getCustomView() {
                            return null;
                        }

                        @Override
                        public void onNegativeClick() {
                            alertDialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick() {
                            alertDialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onCancelClick() {
                            alertDialog.dismiss();
                        }

                    }, 2);
                }
                alertDialog.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same path as the back key: save, then close on success.
            case R.id.left_btn:
                saveRecords(true);
                break;
            case R.id.title_text:
                // Reached only with more than one baby, the only case where setupBabyPopup has
                // created babyPopup.
                if (babyPopup.isShowing()) {
                    babyPopup.dismiss();
                } else {
                    showBabyPopup();
                }
                break;
        }
    }

    /**
     * Builds the popup once, then refreshes its items. A background drawable is set because older
     * PopupWindow versions need one to dismiss on outside touches.
     */
    private void setupBabyPopup() {
        if (babySelectAdapter == null) {
            popupMask = findViewById(R.id.fl_popup_fc);
            View popupView = MiscUtils.inflateView(R.layout.babylist_popup_window);
            popupRecycler = (RecyclerView) popupView.findViewById(R.id.recycler_view);
            popupContainer = popupView.findViewById(R.id.containerView);
            babySelectAdapter = new BabyInfoAdapter();

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            popupRecycler.setLayoutManager(layoutManager);
            popupRecycler.setAdapter(babySelectAdapter);

            babyPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            babyPopup.setFocusable(true);
            babyPopup.setBackgroundDrawable(new BitmapDrawable());
            // Every dismissal, by outside touch, container tap or baby choice, fades the mask out
            // and turns the arrow back.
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

            babySelectAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // The id is read before dismissal; dismissal runs hideBabyPopup through the
                    // listener above.
                    int tempId = babyList.get(position).bid;
                    babyPopup.dismiss();

                    // Choosing the baby already shown changes nothing.
                    if (babyId != tempId) {

                        // With unsaved ticks, the chosen baby is parked in the pending fields and
                        // the user is asked whether to save first.
                        if (injectedStatus.size() > 0) {
                            pendingBirthday = babyList.get(position).babyBirthday;
                            pendingBabyId = tempId;
                            pendingBabyNick = babyList.get(position).babyName;
                            showUnsavedDialog();

                        } else {

                            // With nothing unsaved, the switch happens at once: the title, loader
                            // parameters and list are reset, then reloaded.
                            babyId = tempId;
                            babyNick = babyList.get(position).babyName;
                            babyBirthday = babyList.get(position).babyBirthday;

                            if (!TextUtils.isEmpty(babyNick)) {
                                titleText.setText(babyNick);
                            }
                            long birthdayTemps = babyBirthday;
                            dataLoader.setBabyInfo(String.valueOf(birthdayTemps), String.valueOf(babyId));
                            injectedStatus.clear();
                            resetList = true;
                            dataLoader.refresh();
                        }
                    }
                }
            });
        }
        if (babyList == null) {
            babyList = BabyStandards.getInstance().queryBabyInfos(null);
        }
        // The adapter gets the same list the click handler indexes, so positions line up.
        babySelectAdapter.setItems(babyList);
    }

    /**
     * Fades the mask from opaque to clear over 300 ms and hides it only when the fade ends, so the
     * fade stays visible.
     */
    private void hideBabyPopup() {
        AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(1f, 0f, 300, false, 0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupMask.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popupMask.startAnimation(alphaAnimation);

        rotateArrow(false);

    }

    /**
     * Marks only the current baby as selected before showing, so the highlight follows the baby
     * actually displayed.
     */
    private void showBabyPopup() {
        for (BabyInfoModel babyInfo : babyList) {
            if (babyInfo.bid == babyId) {
                babyInfo.isSelected = true;
            } else {
                babyInfo.isSelected = false;
            }
        }
        babySelectAdapter.notifyDataSetChanged();

        rotateArrow(true);

        babyPopup.setAnimationStyle(R.style.popup_animation);
        // The popup drops below the left button, and the mask fades in over 500 ms behind it.
        babyPopup.showAsDropDown(findViewById(R.id.left_btn), 0, 0);
        popupMask.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = AnimationFactory.getInstance().createAlphaAnimation(0f, 1f, 500, false, 0);
        popupMask.startAnimation(alphaAnimation);
    }

    /**
     * Opening turns the arrow from 0 to 180 degrees and closing from 180 to 360, so after a full
     * cycle it rests as it started.
     */
    private void rotateArrow(boolean isUp) {
        if (isUp) {
            RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(0f, 180f, 300, true, 0);
            titleIcon.startAnimation(rotateAnimation);
        } else {
            RotateAnimation rotateAnimation = AnimationFactory.getInstance().createRotateAnimation(180f, 360f, 300, true, 0);
            titleIcon.startAnimation(rotateAnimation);
        }
    }

    /**
     * The dialog is built once and reused. Submit saves with finishAfter false, so the switch
     * waits for the server. Cancel discards the ticks and switches at once.
     */
    private void showUnsavedDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this, "您为宝宝" + babyNick + " 接种了疫苗,数据还没有提交,现在需要提交么?", "提交", "取消", "温馨提示", true);
            confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    saveRecords(false);
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Declining drops the ticks, so the pending baby is applied and loaded
                    // directly without a save request.
                    babyNick = pendingBabyNick;
                    babyId = pendingBabyId;
                    babyBirthday = pendingBirthday;

                    injectedStatus.clear();
                    resetList = true;

                    dataLoader.setBabyInfo(String.valueOf(babyBirthday), String.valueOf(babyId));
                    dataLoader.refresh();

                    if (!TextUtils.isEmpty(babyNick)) {
                        titleText.setText(babyNick);
                    }
                }
            });
        }
        confirmDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The banner turns only with more than one advert; with one, there is nothing to turn
        // between.
        if (adverts != null && adverts.size() > 1) {
            bannerView.stopTurning();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adverts != null && adverts.size() > 1) {
            bannerView.startTurning();
        }
    }
}
