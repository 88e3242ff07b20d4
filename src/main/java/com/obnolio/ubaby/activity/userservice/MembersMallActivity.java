/*
 * Mall home screen. onCreate starts three independent loads: the product container's refresh, an
 * ad request and a category request, which fill the product list, an image ad grid and a category
 * strip. The category strip and its click handler share toolBeans, which showCategories refills in
 * place; a tap opens MembersCategoryActivity for that entry. Swipe-to-refresh reloads only the
 * product container, and it is enabled only while the header pager is at its top; the container's
 * callback stops the spinner. Buttons lead to orders, the member center, feedback chat, search or
 * back, asking for login first where an account is needed.
 */
package com.obnolio.ubaby.activity.userservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.photochoser.nice9.ImageNice9Layout;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.dayima.v2.ad.AdInfo;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.activity.forum.UserInfoKeys;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.provider.ResultCallback;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.text.StringUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.chat.ChatActivity;
import com.obnolio.ubaby.activity.user.LoginAndReg;
import com.obnolio.ubaby.activity.userservice.fragments.MemberMallContainer;
import com.obnolio.ubaby.activity.userservice.mallorder.MallOrderListActivity;
import com.obnolio.ubaby.activity.userservice.views.CategoryToolAdapter;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.ToolBean;
import com.obnolio.ubaby.model.User;
import com.obnolio.ubaby.views.tabs.shopping.HeaderViewPager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembersMallActivity extends Main implements View.OnClickListener {

    CategoryToolAdapter categoryAdapter;
    private RecyclerView categoryRecyclerView;
    private View adView;
    private List<AdInfo> adList;
    MemberMallContainer mallContainer;
    private HeaderViewPager headerPager;
    /**
     * Handed to categoryAdapter.setTools below and never replaced, only cleared and refilled, so
     * the adapter and the click handler always read the same entries.
     */
    private List<ToolBean> toolBeans = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    private View categoryParentView;
    ImageNice9Layout imageLayout;
    private ImageView vipButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar(false);
        // Back, chat and the title area all route to onClick below.
        findViewById(R.id.gobackbtn).setOnClickListener(this);
        findViewById(R.id.openchatbtn).setOnClickListener(this);
        findViewById(R.id.shopping_title_root).setOnClickListener(this);
        categoryAdapter = new CategoryToolAdapter();
        categoryAdapter.setItemClickListener(new CategoryToolAdapter.CategoryItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position indexes toolBeans directly. hcode holds the youzan_id and title holds
                // the name set in showCategories; the category screen reads them back as its
                // extras.
                ToolBean toolBean = toolBeans.get(position);
                Intent intent = new Intent(MembersMallActivity.this.getContext(), MembersCategoryActivity.class);
                intent.putExtra("categoryCode", toolBean.getHcode());
                intent.putExtra("categoryName", toolBean.getTitle());
                startActivity(intent);
            }
        });
        categoryParentView = findViewById(R.id.categoryparentview);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getContext());
        recyclerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecyclerView.setLayoutManager(recyclerLayoutManager);
        categoryRecyclerView.setAdapter(categoryAdapter);
        // The adapter receives the still-empty list now; showCategories fills it later and
        // notifies.
        categoryAdapter.setTools(toolBeans);

        mallContainer = (MemberMallContainer) findViewById(R.id.mMemberMallContainer);
        findViewById(R.id.myOrderBtn).setOnClickListener(this);
        findViewById(R.id.myVipBtn).setOnClickListener(this);
        vipButton = (ImageView) findViewById(R.id.myVipBtnNew);
        adView = findViewById(R.id.jxhdLv);
        imageLayout = (ImageNice9Layout) findViewById(R.id.niceImageLyt);
        headerPager = (HeaderViewPager) findViewById(R.id.scrollableLayout);
        headerPager.setCurrentScrollableContainer(mallContainer);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh2);
        swipeRefresh.setColorSchemeColors(0xff3cd3db);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mallContainer.refresh();
            }
        });
        // Stops the spinner on any result from the container, whatever the status, so both success
        // and failure end a pull.
        mallContainer.setCallBack(new ResultCallback() {
            @Override
            public void onResult(Object result, Object data, int status) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        headerPager.setOnScrollListener(new HeaderViewPager.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // The ratio is zero only when currentY is zero. At 0 of 400, refresh is enabled;
                // at 10 of 400 (0.025), it is disabled.
                if (0 == (1.0f * currentY / maxY)) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });

        // First load; the ad and category requests below run independently of it and of each
        // other.
        mallContainer.refresh();

        loadAds();
        loadCategories();

        // The animated button is shown only while the stored flag is 0.
        if (PrefsHelper.getInt("member_vip_btn") == 0) {
            vipButton.setVisibility(View.VISIBLE);

            GlideImageLoader.loadCircle(vipButton, "file:///android_asset/tab_service_btn_new.gif", GlideImageLoader.defaultOptions, null);
        }

    }

    private void loadCategories() {
        HashMap<String, String> params = new HashMap<>();
        // The module value comes from PostUtil.getUbabyMode, the same value sent with the ad
        // request.
        params.put("module", PostUtil.getUbabyMode());
        ApiClient.getInstance().requestAsync("openapi@youzan/prod", "types", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                JSONArray data = result.optJSONArray("data");
                showCategories(data);
            }

            @Override
            public void onError(JSONObject errorResult, ErrorInfo info) {
                // On failure the whole category strip is hidden.
                categoryParentView.setVisibility(View.GONE);
            }
        });
    }

    private void showCategories(JSONArray data) {
        // Missing or empty data hides the strip and leaves the previous entries in toolBeans
        // untouched.
        if (data == null || data.length() == 0) {
            categoryParentView.setVisibility(View.GONE);
            return;
        }
        categoryParentView.setVisibility(View.VISIBLE);
        // Cleared before refilling so that a repeated load replaces the entries instead of
        // appending to them.
        toolBeans.clear();
        for (int i = 0, count = data.length(); i < count; i++) {
            JSONObject item = data.optJSONObject(i);
            ToolBean bean = new ToolBean();
            // Each element maps name to title, img_path to tname and youzan_id to hcode; optString
            // gives empty strings for absent keys.
            bean.setTitle(item.optString("name"));
            bean.setTname(item.optString("img_path"));
            bean.setHcode(item.optString("youzan_id"));
            toolBeans.add(bean);
        }
        categoryAdapter.notifyDataSetChanged();
    }


    private void loadAds() {
        HashMap<String, String> params = new HashMap<>();
        params.put("adspace", "youzan_jx");
        params.put("module", PostUtil.getUbabyMode());
        // Requests the ads for the youzan_jx ad space. The parsed list is kept in adList for the
        // grid's click handler, and a failed request hides the ad area.
        ApiClient.getInstance().requestAsync("ad@ubabyAD", "getAD", params, new NetConfig.JsonCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                JSONArray ads = result.optJSONArray("list");
                adList = parseAds(ads);
            }

            @Override
            public void onError(JSONObject errorResult, ErrorInfo info) {
                adView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Turns the JSON ad array into AdInfo objects and, as a side effect, fills the image grid with
     * their pictures. The ad area is shown when there is at least one ad and hidden otherwise; a
     * null array returns null and hides it. id, title and linkUrl are read with getString, so a
     * single ad missing any of them throws JSONException and stops the parse before the grid is
     * touched.
     */
    public List<AdInfo> parseAds(JSONArray array) throws JSONException {
        List<AdInfo> ads = null;
        List<String> adImageUrls = new ArrayList<>();
        if (array != null) {
            ads = new ArrayList<>();
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.getJSONObject(i);
                AdInfo ad = new AdInfo();
                ad.id = obj.getString("id");
                ad.picPath = obj.optString("picPath");
                ad.id = obj.getString("id");
                ad.description = obj.getString("title");
                ad.linkUrl = obj.getString("linkUrl");
                ad.title = obj.getString("linkUrl");
                ad.adType = obj.optString("saleType");
                ad.uniqueKey = obj.optString("thirdAdId");
                // Tracker arrays are optional; each element is stored as its string form, and the
                // list stays null when the key is absent.
                if (obj.has("click_trackers")) {
                    JSONArray clki = obj.getJSONArray("click_trackers");
                    int clkilen = clki.length();
                    ad.clickTrackers = new ArrayList<String>();
                    for (int j = 0; j < clkilen; j++) {
                        ad.clickTrackers.add(String.valueOf(clki.get(j)));
                    }
                }
                if (obj.has("imp_trackers")) {
                    JSONArray impi = obj.getJSONArray("imp_trackers");
                    int impilen = impi.length();
                    ad.showTrackers = new ArrayList<>();
                    for (int j = 0; j < impilen; j++) {
                        ad.showTrackers.add(String.valueOf(impi.get(j)));
                    }
                }
                if (obj.has("monitorLink")) {
                    ad.imageUrl = obj.getString("monitorLink");
                }
                JSONObject dpObject = obj.optJSONObject("deeplinkObj");
                // Deep-link fields are read only when the object has a deeplinkurl.
                if (dpObject != null && dpObject.has("deeplinkurl")) {
                    ad.deeplink = dpObject.optString("deeplinkurl");
                    ad.dpAdType = dpObject.optInt("adtype");
                    ad.packageName = dpObject.optString("packagename");
                    if (dpObject.has("dptrackers")) {
                        JSONArray imp = dpObject.optJSONArray("dptrackers");
                        int impilen = imp.length();
                        ad.dpTrackers = new ArrayList<>();
                        for (int j = 0; j < impilen; j++) {
                            ad.dpTrackers.add(String.valueOf(imp.opt(j)));
                        }
                    }
                    // A non-empty clkurl replaces the linkUrl read above as the page opened on
                    // click.
                    if (!TextUtils.isEmpty(dpObject.optString("clkurl"))) {
                        ad.linkUrl = dpObject.optString("clkurl");
                    }
                }
                ads.add(ad);
                // Picture URLs are added in the same order as the ads, so grid index i corresponds
                // to ads index i.
                adImageUrls.add(ad.picPath);
            }
        }
        if (adImageUrls.size() > 0) {
            adView.setVisibility(View.VISIBLE);
            imageLayout.setImageUrls(adImageUrls);
            imageLayout.setItemDelegate(new ImageNice9Layout.ItemDelegate() {
                @Override
                public void onItemClick(int index) {
                    // adList is set from this method's return value, so by the time an item is
                    // tapped it holds the ads whose pictures are shown. The bounds check guards
                    // against a mismatch.
                    if (adList != null && index < adList.size()) {
                        AdInfo adInfo = adList.get(index);
                        // If there is a deep link and AdLauncher reports that it handled the
                        // click, nothing else happens. Otherwise every click tracker URL is
                        // fetched and linkUrl opens in the web screen.
                        if (!TextUtils.isEmpty(adInfo.deeplink) && AdLauncher.handleAdInfoClick(adInfo, MembersMallActivity.this)) {
                            return;
                        }
                        if (adInfo.clickTrackers != null && adInfo.clickTrackers.size() > 0) {
                            for (String url : adInfo.clickTrackers) {
                                ForumApi.getInstance().prefetchUrl(url);
                            }
                        }
                        WebIntent intent = new WebIntent(getContext());
                        intent.setTagUrl(adInfo.linkUrl);
                        startActivity(intent);
                    }
                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }
        // Returns null when the array was null; otherwise a list with one entry per element.
        return ads;
    }

    /**
     * Users without a nickname are sent to login. Otherwise the feedback contact is requested and
     * a chat with that contact is opened.
     */
    private void openFeedbackChat() {
        if (PostUtil.isNickEmpty()) {
            Intent intent = new Intent(this, LoginAndReg.class);
            MiscUtils.startNewTask(intent);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("chatTypePositon", "2");
            ApiClient.getInstance().requestAsync("user@app", "getFeedbackInfo", params, new NetConfig.JsonCallback() {
                @Override
                public void onSuccess(JSONObject result) throws JSONException, SecurityException, IllegalArgumentException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
                    if (result != null) {
                        String feedbackUserName = result.getString("feedback_user_name");
                        String feedbackUserId = result.getString("feedback_user_id");
                        Intent intent = new Intent(MembersMallActivity.this, ChatActivity.class);
                        long userId1 = PrefsHelper.getLong("user_id");
                        // An unparsable id becomes 0.
                        long userId2 = MiscUtils.parseLongOr(feedbackUserId, 0L);
                        // The smaller id always goes first so both sides derive the same
                        // conversation id; for example, user 500 with feedback account 120 gives
                        // "120:500".
                        String conversationId = userId1 + ":" + userId2;
                        if (userId1 > userId2) {
                            conversationId = userId2 + ":" + userId1;
                        }
                        intent.putExtra("chat_userid", feedbackUserId);
                        intent.putExtra("chat_conversationid", conversationId);
                        intent.putExtra("chat_typeid", 21);
                        if (!TextUtils.isEmpty(feedbackUserName)) {
                            intent.putExtra(UserInfoKeys.userNickKey, feedbackUserName);
                        }
                        intent.putExtra("isFromSetUbaby", true);
                        MiscUtils.startNewTask(intent);
                    }
                }

                @Override
                public void onError(JSONObject errorResult, ErrorInfo info) {
                    // Failures are only logged, and only when they carry a message.
                    if (info != null && StringUtils.isNotEmpty2(info.message)) {
                        MiscUtils.logMessage(info.message);
                    }
                }
            });
        }
    }


    /**
     * The order list and the member center need a signed-in user; anonymous users are sent to
     * login instead.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.myOrderBtn) {
            if (User.isAnonymouse()) {
                startActivity(new Intent(this, LoginAndReg.class));
            } else {
                startActivity(new Intent(this, MallOrderListActivity.class));
            }
        } else if (id == R.id.myVipBtn) {
            if (User.isAnonymouse()) {
                startActivity(new Intent(this, LoginAndReg.class));
            } else {
                // Writing 1 here is what the check in onCreate reads to keep the animated button
                // hidden on later visits.
                PrefsHelper.put("member_vip_btn", 1);
                vipButton.setVisibility(View.GONE);
                Intent intent = new Intent(this, UserMemberCenterActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.gobackbtn) {
            finish();
        }
        else if (id == R.id.openchatbtn) {
            openFeedbackChat();
        } else if (id == R.id.shopping_title_root) {
            startActivity(new Intent(this, MallSearchActivity.class));
        }
    }

}
