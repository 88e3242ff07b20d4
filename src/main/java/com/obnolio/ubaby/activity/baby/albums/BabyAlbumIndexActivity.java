/*
 * Shows a baby photo album screen: a header with the selected baby's avatar, name and age or birth
 * countdown, an album list below it, and one ad banner. refreshBabyInfo loads the baby list,
 * selects the first entry after sorting, and may append a placeholder entry with bid 0 for the
 * unborn baby. It then pushes babyId, babyBirthday and startTime into the album view and refreshes
 * it. Those three fields are shared state that the popup selection, the button launches and
 * onActivityResult read or update. loadAd fetches ads asynchronously, and parseAds fills the
 * banner and reports its impression. onResume shows a login dialog when PostUtil.isNickEmpty() is
 * true, and reloads the baby info after the user confirms and later returns.
 */
package com.obnolio.ubaby.activity.baby.albums;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.dialog.ConfirmDialog;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.ad.AdInfo;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.ad.AdManager;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.LinkBuilder;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.baby.albums.views.AlbumListFragmentView;
import com.obnolio.ubaby.activity.baby.info.BabyInfoAdapter;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.logic.calendar.CalendarLogic20;
import com.obnolio.ubaby.logic.event2.BabyStandards;
import com.obnolio.ubaby.model.event.BabyBirthdayComparator;
import com.obnolio.ubaby.model.event.BabyInfoModel;
import com.obnolio.ubaby.utils.BabyDateUtils;
import com.obnolio.ubaby.views.tabs.shopping.HeaderViewPager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyAlbumIndexActivity extends Main implements View.OnClickListener {


    //顶部滑动容器
    private HeaderViewPager scrollLayout;
    private RecyclerView popupRecycler;
    private View popupContainer;
    private BabyInfoAdapter babyAdapter;
    private PopupWindow babyPopup;
    private ArrayList<BabyInfoModel> babyList;
    private ImageView avatarView, shoppingBanner;
    private TextView nickView, stepInfoView;
    private View attentionButton;
    private AlbumListFragmentView albumListView;
    private SwipeRefreshLayout refreshLayout;
    private String babyId;
    private String startTime;
    private String babyBirthday;
    protected BabyInfoModel currentBaby;
    /**
     * Circle-cropped avatar options with a gender-specific placeholder and error image;
     * updateHeader picks boyOptions when babySex is 0 and girlOptions otherwise.
     */
    ImageRequestOptions boyOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(R.drawable.add_icon_boy).error(R.drawable.add_icon_boy).build();
    ImageRequestOptions girlOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions).circleCrop(true).placeholder(R.drawable.add_icon_girl).error(R.drawable.add_icon_girl).build();
    /**
     * Assigned from the ad callback in loadAd; the banner click handler reads only its first
     * element.
     */
    private List<AdInfo> adList;
    /**
     * Set only when the user accepts the login dialog; onResume consumes it once to reload the
     * baby info.
     */
    private boolean pendingLogin = false;

    /**
     * 活动创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar(false);
        // Views must be bound before refreshBabyInfo runs, because that method writes to the
        // header views and the album view.
        initViews();
        refreshBabyInfo();
        //获取广告信息
        loadAd();
    }

    private void refreshBabyInfo() {
        babyList = BabyStandards.getInstance().getBabyList(null);
        // getBabyCount returns 0 for both a null and an empty list, so either case takes the
        // no-baby branch below.
        if (getBabyCount() != 0) {//有宝宝
            // After sorting, index 0 becomes the default selection, and its id and birthday become
            // the album query parameters.
            Collections.sort(babyList, new BabyBirthdayComparator());
            babyId = String.valueOf(babyList.get(0).bid);
            babyBirthday = String.valueOf(babyList.get(0).babyBirthday);
            currentBaby = babyList.get(0);
            // In mode "2" an extra entry with bid 0 is appended so the popup can offer it. This
            // happens only when the end of the pregnancy range is today or later (duration >= 0).
            if (TextUtils.equals(PostUtil.getUbabyMode(), "2")) {//怀孕中
                Pair<Long, Long> pair = CalendarLogic20.getPregnancyRange();
                if (pair != null && pair.second != null) {
                    // startTime keeps the range start even though the selected entry is still the
                    // first real baby, and it is passed to the album view at the end of this
                    // branch.
                    startTime = String.valueOf(pair.first);
                    // duration is the day count from today to the range end. For example, 30 days
                    // gives the text "距离宝宝出生还有30天", and a negative value adds no entry.
                    long duration = CalendarLogic20.daysBetween(CalendarLogic20.getTodayDateline(), pair.second);
                    if (duration >= 0) {
                        if (duration == 0) {
                            // On the due day itself the entry takes its birthday from the
                            // "info_yuchan" preference and leaves startTime unset. Selecting it
                            // later therefore yields an empty startTime in the popup handler.
                            BabyInfoModel yuchanBaby = new BabyInfoModel();
                            //用bid是否为0来区分怀孕中的宝宝和其它宝宝
                            yuchanBaby.bid = 0;
                            yuchanBaby.babyName = "胎宝宝";
                            yuchanBaby.babyBirthday = PrefsHelper.getLong("info_yuchan");
                            yuchanBaby.babyIconRes = R.drawable.home_icon_pregnancy;
                            yuchanBaby.desc = "宝宝即将和爸爸妈妈见面啦~";
                            babyList.add(yuchanBaby);
                        } else {
                            BabyInfoModel yuchanBaby = new BabyInfoModel();
                            yuchanBaby.bid = 0;
                            yuchanBaby.babyName = "胎宝宝";
                            yuchanBaby.startTime = pair.first;
                            yuchanBaby.babyBirthday = pair.second;
                            yuchanBaby.babyIconRes = R.drawable.home_icon_pregnancy;
                            yuchanBaby.desc = String.format("距离宝宝出生还有%s天", duration);
                            babyList.add(yuchanBaby);
                        }
                    }
                }
            }
            updateHeader();
            // The popup button is shown only for two or more entries, and the appended unborn
            // entry counts. One born baby plus that entry gives size 2, so the button appears.
            if (babyList.size() > 1) {
                setupBabyPopup();
                attentionButton.setOnClickListener(this);
                attentionButton.setVisibility(View.VISIBLE);
            } else {
                attentionButton.setVisibility(View.GONE);
            }
            albumListView.setBabyInfo(babyId, babyBirthday, startTime);
            albumListView.refresh();
        } else {//没有宝宝
            // No babies: mode "1" passes a message to MiscUtils.logObjectDetail and closes the
            // screen. Any mode other than "1" or "2" leaves the views as initialised and loads no
            // album.
            String mode = PostUtil.getUbabyMode();
            if (TextUtils.equals(mode, "1")) {//备孕中
                MiscUtils.logObjectDetail("别着急，怀孕之后再来记录TA的成长数据吧！");
                finish();
            } else if (TextUtils.equals(mode, "2")) {//怀孕中
                attentionButton.setVisibility(View.GONE);
                nickView.setText("胎宝宝");
                stepInfoView.setText("");
                GlideImageLoader.load(avatarView, R.drawable.home_icon_pregnancy, null, null);
                // babyId stays unset here, so the album view is queried with only the birthday and
                // the range start.
                Pair<Long, Long> pair = CalendarLogic20.getPregnancyRange();
                if (pair != null && pair.second != null) {
                    startTime = String.valueOf(pair.first);
                    babyBirthday = String.valueOf(pair.second);
                    long duration = CalendarLogic20.daysBetween(CalendarLogic20.getTodayDateline(), pair.second);
                    if (duration >= 0) {
                        if (duration == 0) {
                            // As in the branch above, on the due day the birthday comes from the
                            // "info_yuchan" preference instead of the range end.
                            babyBirthday = String.valueOf(PrefsHelper.getLong("info_yuchan"));
                            stepInfoView.setText("宝宝即将和爸爸妈妈见面啦~");
                        } else {
                            stepInfoView.setText(String.format("距离宝宝出生还有%s天", duration));
                        }
                    }
                }
                albumListView.setBabyInfo(babyId, babyBirthday, startTime);
                albumListView.refresh();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry data are told apart by resultCode under request 54. 99 deletes photos
        // with no label, 100 opens the label's detail album, and 101 deletes photos within the
        // given label.
        if (data != null) {
            if (requestCode == 54 && resultCode == 99) {
                String deletepicids = data.getStringExtra("deletepicids");
                albumListView.deletePhotos(deletepicids,null,null);
            }else if(requestCode == 54 && resultCode == 100){
                //打开相册详情界面
                Intent intent = new Intent(this, ThemeAlbumDetailActivity.class);
                // babyId and startTime are added only when non-empty, while the birthday is always
                // added, even when it is null.
                if (!TextUtils.isEmpty(babyId)) {
                    intent.putExtra("babyId", babyId);
                }
                if (!TextUtils.isEmpty(startTime)) {
                    intent.putExtra("startTime", startTime);
                }
                intent.putExtra("babyBirthDay", babyBirthday);
                //相册标签id，相册标签标题
                intent.putExtra("albumLabelId",data.getStringExtra("albumLabelId"));
                intent.putExtra("albumLabelTitle",data.getStringExtra("albumLabelTitle"));
                startActivityForResult(intent,119);
            }else if(requestCode == 54 && resultCode == 101){
                albumListView.deletePhotos(data.getStringExtra("deletepicids"),data.getStringExtra("albumLabelId"),data.getStringExtra("albumLabelTitle"));
            }
        }else {
            // Request 48 is the add-image launch in onClick; result 85 without data triggers a
            // plain album reload.
            if(requestCode==48&&resultCode == 85){//发布成功 刷新相册界面
                albumListView.refresh();
            }
        }
    }

    private void updateHeader() {
        // An empty babyId marks the unborn entry, because the popup handler sets babyId to null
        // for bid 0. That entry shows a fixed drawable and its stored description instead of an
        // avatar and age.
        if (!TextUtils.isEmpty(babyId)) {//宝宝
            // The avatar URL is sized to 58dp on both sides before loading.
            GlideImageLoader.load(avatarView, LinkBuilder.buildSizedUrl(currentBaby.headIcon, MiscUtils.dpToPx(58.0f), MiscUtils.dpToPx(58.0f), 100, 1, 1), currentBaby.babySex == 0 ? boyOptions : girlOptions, null);
            nickView.setText(currentBaby.babyName);
            stepInfoView.setText(formatAge(CalendarLogic20.getTodayDateline()));
        } else {//胎宝宝
            GlideImageLoader.load(avatarView, R.drawable.home_icon_pregnancy, null, null);
            nickView.setText(currentBaby.babyName);
            stepInfoView.setText(currentBaby.desc);
        }
    }

    /**
     * 格式化出生天数
     */
    protected String formatAge(long todayDateline) {
        // Each non-zero part of the age breakdown is appended with its unit, and zero parts are
        // skipped. For example, 1 year, 0 months and 5 days gives "1岁5天". A null breakdown or an
        // all-zero one gives an empty string.
        Map<String, Integer> ageBreakDown = BabyDateUtils.calcAgeBreakdown(todayDateline, currentBaby.babyBirthday);
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        if (ageBreakDown != null) {
            int years = ageBreakDown.get("yearOfAge");
            if (years > 0) {
                sb.append(years);
                sb.append("岁");
            }
            int months = ageBreakDown.get("monthOfAge");
            if (months > 0) {
                sb.append(months);
                sb.append("月");
            }
            int days = ageBreakDown.get("dayOfAge");
            if (days > 0) {
                sb.append(days);
                sb.append("天");
            }
        }
        return sb.toString();
    }

    private void setupBabyPopup() {
        // The popup views, adapter and listeners are built only on the first call; later calls
        // only refresh the adapter's items.
        if (babyAdapter == null) {
            View view = MiscUtils.inflateView(R.layout.babylist_home_popup_window);
            popupRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
            popupContainer = view.findViewById(R.id.containerView);
            //适配器 RecyclerView Adapter
            babyAdapter = new BabyInfoAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            popupRecycler.setLayoutManager(layoutManager);
            popupRecycler.setAdapter(babyAdapter);
            //宽度铺满的PopupWindow
            babyPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            babyPopup.setFocusable(true);
            // A background drawable is set together with focusable so that touches outside the
            // popup and the back key dismiss it.
            babyPopup.setBackgroundDrawable(new BitmapDrawable());
            babyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            // Taps on the container area around the list also close the popup.
            popupContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    babyPopup.dismiss();
                }
            });
            babyAdapter.setOnItemClickListener(new BabyInfoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The ad is requested again on every selection, before the early return below.
                    loadAd();
                    int bid = babyList.get(position).bid;
                    babyPopup.dismiss();
                    // parseIntOr maps a null babyId to 0, so re-selecting the current entry
                    // returns early, including the unborn entry with bid 0.
                    if (MiscUtils.parseIntOr(babyId, 0) == bid) return;
                    // A null babyId is what makes updateHeader and the album view treat the
                    // selection as the unborn baby.
                    if (bid == 0) {//点击的是胎宝宝
                        babyId = null;
                    } else {
                        babyId = String.valueOf(bid);
                    }
                    babyBirthday = String.valueOf(babyList.get(position).babyBirthday);
                    currentBaby = babyList.get(position);
                    // An entry whose startTime is not positive gives an empty string. onClick and
                    // onActivityResult then leave it out of their intents because of the isEmpty
                    // checks.
                    startTime = currentBaby.startTime > 0 ? String.valueOf(currentBaby.startTime) : "";
                    updateHeader();
                    albumListView.setBabyInfo(babyId, babyBirthday, startTime);
                    albumListView.refresh();
                }
            });
        }
        // If the list was never loaded, it is fetched here so the adapter has something to show.
        if (babyList == null) {
            babyList = BabyStandards.getInstance().getBabyList(null);
        }
        babyAdapter.setItems(babyList);
    }

    private void showBabyPopup() {
        // The entry whose bid matches the current babyId is flagged as selected. A null babyId
        // becomes 0, which highlights the unborn entry.
        int bid = MiscUtils.parseIntOr(babyId, 0);
        for (BabyInfoModel item : babyList) {
            if (item.bid == bid) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }
        // The adapter is notified so the changed isSelected flags are redrawn before the popup
        // opens.
        babyAdapter.notifyDataSetChanged();
        babyPopup.setAnimationStyle(R.style.popup_animation);
        babyPopup.showAsDropDown(attentionButton, 0, 0);
    }

    //宝宝数量
    private int getBabyCount() {
        return (babyList == null || babyList.size() == 0) ? 0 : babyList.size();
    }


    private void initViews() {
        int screenWidth = MiscUtils.getScreenWidth();
        View headerIV = findViewById(R.id.headerIV);
        // The header height is half the screen width; for example, a 1080px screen gives 540px.
        headerIV.getLayoutParams().height = screenWidth / 2;
        avatarView = (ImageView) findViewById(R.id.custom_topic_avatar);
        nickView = (TextView) findViewById(R.id.tv_topic_nick);
        stepInfoView = (TextView) findViewById(R.id.tv_user_stepinfo);
        attentionButton = findViewById(R.id.attention_btn);
        albumListView = (AlbumListFragmentView) findViewById(R.id.mHotProjectFragmentView);
        scrollLayout = (HeaderViewPager) findViewById(R.id.scrollableLayout);
        // The album list is registered as the scrollable child, so the header collapses while the
        // list scrolls.
        scrollLayout.setCurrentScrollableContainer(albumListView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh2);
        refreshLayout.setColorSchemeColors(0xff3cd3db);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                albumListView.refresh();
            }
        });
        // Any result from the album view, success or not, ends a running pull-to-refresh spinner.
        albumListView.setCallBack(new ResultCallback() {
            @Override
            public void onResult(Object data, Object flag, int statusCode) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        scrollLayout.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Pull-to-refresh is enabled only when currentY is 0. If maxY is also 0, the float
                // division gives NaN, the comparison fails, and refresh is disabled.
                float cx = 1.0f * currentY / maxY;
                //只有滚动到顶部时才允许下拉刷新
                if (0.0f == cx) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        //根据Banner的固定比例来计算高度
        shoppingBanner = (ImageView) findViewById(R.id.shopping_banner);
        // The banner is the screen width minus 20dp, with height in a 180:750 ratio using integer
        // math. For example, 1080px at density 3 gives a width of 1020 and a height of
        // 1020*180/750 = 244.
        shoppingBanner.getLayoutParams().height = (screenWidth - MiscUtils.dpToPx(20.0f)) * 180 / 750;
        shoppingBanner.getLayoutParams().width = screenWidth - MiscUtils.dpToPx(20.0f);
        findViewById(R.id.themealbum_btn).setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.addImageBtn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.attention_btn) {
            showBabyPopup();
        } else if (id == R.id.themealbum_btn) {//主题专辑
            // Opens the theme album list with the same optional babyId and startTime extras as the
            // detail launch in onActivityResult, using request 50.
            Intent intent = new Intent(this, ThemeAlbumActivity.class);
            if (!TextUtils.isEmpty(babyId)) {
                intent.putExtra("babyId", babyId);
            }
            if (!TextUtils.isEmpty(startTime)) {
                intent.putExtra("startTime", startTime);
            }
            intent.putExtra("babyBirthDay", babyBirthday);
            startActivityForResult(intent, 50);
        } else if (id == R.id.backBtn) {
            finish();
        } else if (id == R.id.addImageBtn) {//添加图片
            // babyId is added even when null. Request 48 is matched with result 85 in
            // onActivityResult to refresh the list.
            Intent intent = new Intent(this, AddAlbumPageActivity.class);
            intent.putExtra("babyId",babyId);
            intent.putExtra("babyBirthDay", babyBirthday);
            startActivityForResult(intent,48);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PostUtil.isNickEmpty()) {
            // The flag is cleared before asking again, so only a confirmation from the latest
            // dialog counts.
            pendingLogin = false;
            // Cancelling closes the screen, while confirming opens LoginAndReg and leaves this
            // screen in place.
            ConfirmDialog dialog = new ConfirmDialog(this, "宝宝相册需要登录后才能使用，马上去登陆？", "确定", "取消", "温馨提示", false);
            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pendingLogin = true;
                    Intent intent = new Intent(BabyAlbumIndexActivity.this, LoginAndReg.class);
                    startActivity(intent);
                }
            });
            dialog.show();
        }else if(pendingLogin){
            pendingLogin = false;
            refreshBabyInfo();
        }
    }


    private void loadAd() {
        HashMap<String, String> map = new HashMap<>();
        // The ad space is fixed, and the module is the current mode string, so the result can vary
        // with mode.
        map.put("adspace", "baby_photo");
        map.put("module", PostUtil.getUbabyMode());
        ApiClient.getInstance().requestAsync("ad@ubabyAD", "getAD", map, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                // parseAds both returns the list stored here and updates the banner. A response
                // without a "list" array hides the banner and leaves adList null.
                adList = parseAds(response.optJSONArray("list"));
            }

            @Override
            public void onError(JSONObject errorData, ErrorInfo errorInfo) {
                // On a request error the banner is hidden, and adList keeps whatever value it had
                // before.
                shoppingBanner.setVisibility(View.GONE);
            }
        });

    }

    public List<AdInfo> parseAds(JSONArray adArr) throws JSONException {
        // adList stays null when the array is null. imgList decides whether the banner is shown.
        List<AdInfo> adList = null;
        List<String> imgList = new ArrayList<String>();
        if (adArr != null) {
            adList = new ArrayList<AdInfo>();
            int len = adArr.length();

            for (int i = 0; i < len; ++i) {
                JSONObject object = adArr.getJSONObject(i);
                AdInfo info = new AdInfo();
                // getString throws JSONException when "id", "title" or "linkUrl" is missing, which
                // ends the whole parse for this response.
                info.id = object.getString("id");
                info.picPath = object.optString("picPath");
                info.id = object.getString("id");
                info.description = object.getString("title");
                info.linkUrl = object.getString("linkUrl");
                info.title = object.getString("linkUrl");
                info.adType = object.optString("saleType");
                info.uniqueKey = object.optString("thirdAdId");
                // Click and impression trackers are collected only when their keys exist, so these
                // lists may stay null.
                if (object.has("click_trackers")) {
                    JSONArray array = object.getJSONArray("click_trackers");
                    int length = array.length();
                    info.clickTrackers = new ArrayList<String>();
                    for (int f = 0; f < length; f++) {
                        info.clickTrackers.add(String.valueOf(array.get(f)));
                    }
                }
                if (object.has("imp_trackers")) {
                    JSONArray array = object.getJSONArray("imp_trackers");
                    int length = array.length();
                    info.showTrackers = new ArrayList<String>();
                    for (int f = 0; f < length; f++) {
                        info.showTrackers.add(String.valueOf(array.get(f)));
                    }
                }

                // monitorLink is stored in imageUrl and later prefetched as an impression ping.
                if (object.has("monitorLink")) {
                    info.imageUrl = object.getString("monitorLink");
                }

                //解析deeplink跳转信息
                JSONObject deeplinkObj = object.optJSONObject("deeplinkObj");
                // Deeplink fields are read only when the object has "deeplinkurl".
                if (deeplinkObj != null && deeplinkObj.has("deeplinkurl")) {
                    info.deeplink = deeplinkObj.optString("deeplinkurl");
                    info.dpAdType = deeplinkObj.optInt("adtype");
                    info.packageName = deeplinkObj.optString("packagename");

                    if (deeplinkObj.has("dptrackers")) {
                        // optJSONArray returns null if "dptrackers" is not an array.
                        JSONArray array = deeplinkObj.optJSONArray("dptrackers");
                        int length = array.length();
                        info.dpTrackers = new ArrayList<String>();

                        for (int f = 0; f < length; f++) {
                            info.dpTrackers.add(String.valueOf(array.opt(f)));
                        }
                    }
                    // A non-empty clkurl replaces the landing URL taken from linkUrl.
                    if (!TextUtils.isEmpty(deeplinkObj.optString("clkurl"))) {
                        info.linkUrl = deeplinkObj.optString("clkurl");
                    }
                }
                adList.add(info);
                imgList.add(info.picPath);
            }
        }
        // An empty array leads to the else branch below, which hides the banner.
        if (imgList.size() > 0) {
            shoppingBanner.setVisibility(View.VISIBLE);
            shoppingBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler reads the activity field, which loadAd assigns once
                    // parseAds returns, and uses only the first ad.
                    if (BabyAlbumIndexActivity.this.adList != null) {

                        AdInfo item = BabyAlbumIndexActivity.this.adList.get(0);
                        boolean ret = false;
                        // The deeplink is tried first, and a true result from AdLauncher ends the
                        // click handling. Otherwise a "CK" statistic is sent, the click trackers
                        // are fetched, and linkUrl opens in a web screen.
                        if (!TextUtils.isEmpty(item.deeplink)) {

                            ret = AdLauncher.handleAdInfoClick(item, BabyAlbumIndexActivity.this);
                        }

                        if (ret) {
                            return;
                        }
                        AdManager.getInstance().submitStatistic(item.id, "CK", item.uniqueKey, item.adType);

                        if (item.clickTrackers != null && item.clickTrackers.size() > 0) {
                            for (String url : item.clickTrackers) {
                                ForumApi.getInstance().prefetchUrl(url);
                            }
                        }
                        WebIntent intent = new WebIntent(getContext());
                        intent.setTagUrl(item.linkUrl);
                        startActivity(intent);
                    }
                }
            });
            // Only the first ad is displayed, with rounded corners of radius 8.
            AdInfo item = adList.get(0);
            ImageRequestOptions options = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .placeholder(R.drawable.comm_icon_pic_groupbanner).error(R.drawable.comm_icon_pic_groupbanner)
                    .setRoundedCorners(true).setCornerRadius(8).build();
            GlideImageLoader.load(shoppingBanner, item.picPath, options, null);
            // The impression is reported as "AE" in one of two ways: adType "1" uses submitAction
            // and "2" uses reportAdDetail. Other types report nothing here.
            if (TextUtils.equals(item.adType, "1")) {
                ForumApi.getInstance().submitAction(item.id, "AE", "shoppingBanner");
            } else if (TextUtils.equals(item.adType, "2")) {
                ForumApi.getInstance().reportAdDetail(item.id, "AE", item.uniqueKey, item.adType);
            }
            if (!TextUtils.isEmpty(item.imageUrl)) {
                ForumApi.getInstance().prefetchUrl(item.imageUrl);
            }
            // Each impression tracker URL is fetched once, each time the banner is filled.
            if (item.showTrackers != null && item.showTrackers.size() > 0) {
                for (String url : item.showTrackers) {
                    ForumApi.getInstance().prefetchUrl(url);
                }
            }
        } else {
            shoppingBanner.setVisibility(View.GONE);
        }
        return adList;
    }
}
