/*
 * Shows one ad image on a floating screen and sends taps on it to an app deep link or a web page.
 * startAd creates an AdCache preload task and passes its key in the intent. loadAd attaches to
 * that task, or calls fetchAd itself when no task exists under the key; fetchAd queries the server
 * on a worker thread and completes an AdResult. loadCallback then either closes the screen or
 * shows the image and fires impression tracking, and onDestroy releases the task key.
 */
package com.obnolio.ubaby.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obnolio.preload.AdCache;
import com.obnolio.preload.AdLoadCallback;
import com.obnolio.preload.AdResult;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.apinew.remote.ForumApi;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.dayima.v2.ad.AdLauncher;
import com.obnolio.dayima.v2.activity.topic.util.PostUtil;
import com.obnolio.dayima.v2.model.forum.Advert;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.route.RouteTable;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.Main;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FloatDrawADActivity extends Main implements View.OnClickListener {

    private View rootView;

    private ImageView advertImage;

    private Advert advert;
    ImageRequestOptions imageOptions;
    private String taskKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenWidth = MiscUtils.getScreenWidth();
        if (imageOptions == null) {
            // Width is 550/750 of the screen and height keeps a 550:720 ratio: a 1080-pixel screen
            // gives 1080 * 550 / 750 = 792 wide and 792 * 720 / 550 = 1036 high after integer
            // division.
            int width = screenWidth * 550 / 750;
            int height = width * 720 / 550;
            imageOptions = ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .setSize(new ImageRequestOptions.ImageSize(width, height))
                    .placeholder(R.drawable.forum_icon_dayima).build();
        }
        // Made visible only once a usable ad has arrived.
        rootView = findViewById(R.id.root);

        findViewById(R.id.closeBtn).setOnClickListener(this);
        advertImage = (ImageView) findViewById(R.id.advertIV);
        advertImage.setOnClickListener(this);

        loadAd();
    }

    private AdLoadCallback<Advert> loadCallback = new AdLoadCallback<Advert>() {
        @Override
        public void onLoaded(final AdResult<Advert> result) {
            // The result can be completed on fetchAd's worker thread, so the view work is posted
            // to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // fetchAd sets code -1 for a missing response, a missing list or any exception
                    // it catches, so the screen closes without ever showing.
                    if (result == null || result.getCode() != 0) {
                        finish();
                        return;
                    }
                    Advert advert = result.getData();
                    // A success code with no Advert closes the screen as well.
                    if (advert == null) {
                        finish();
                        return;
                    }
                    FloatDrawADActivity.this.advert = advert;
                    rootView.setVisibility(View.VISIBLE);
                    GlideImageLoader.load(advertImage, advert.getUrl(), imageOptions, null);

                    // Records, in milliseconds, when this ad was shown.
                    PrefsHelper.put("mainTopAdTime", System.currentTimeMillis());

                    // Impression tracking: the monitor link and each impression tracker URL are
                    // fetched, then the display is reported with type AE.
                    if (!TextUtils.isEmpty(advert.monitorLink)) {
                        ForumApi.getInstance().prefetchUrl(advert.monitorLink);
                    }
                    if(advert.imp_trackers != null && advert.imp_trackers.size() > 0){
                        for (String url : advert.imp_trackers) {
                            ForumApi.getInstance().prefetchUrl(url);
                        }
                    }
                    ForumApi.getInstance().reportAdDetail(FloatDrawADActivity.this.advert.getId(), "AE",FloatDrawADActivity.this.advert.thirdAdId,FloatDrawADActivity.this.advert.saleType);
                }
            });
        }
    };


    private void loadAd() {
        // startAd puts the key here; when AdCache has no task under it, a fresh fetch is started
        // instead.
        taskKey = getIntent().getStringExtra("AOT_LOADER_TASK_KEY");
        if (AdCache.hasTask(taskKey)) {
            AdCache.attach(taskKey, loadCallback);
        } else {
            fetchAd().setCallback(loadCallback);
        }
    }

    /**
     * Returns the AdResult at once and fills it from a new thread; the success path and both catch
     * blocks end in complete(), with code 0 and an Advert on success or code -1 otherwise.
     */
    public static AdResult<Advert> fetchAd() {
        final AdResult<Advert> result = new AdResult<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json;
                    List<BasicNameValuePair> pairs = new ArrayList<>();
                    pairs.add(new BasicNameValuePair("module", PostUtil.getUbabyMode()));
                    pairs.add(new BasicNameValuePair("adspace", "main_top"));
                    json = ApiClient.getInstance().requestSync("ad@ubabyAD", "getAD", pairs);
                    if (json != null && json.optJSONArray("list") != null) {
                        result.setCode(0);
                        // Only the first list entry is used; an empty list leaves jsonItem null,
                        // and the exception that follows is caught below, turning the code already
                        // set to 0 back into -1.
                        JSONObject jsonItem = json.optJSONArray("list").optJSONObject(0);
                        Advert advert = Advert.obtain(jsonItem.optString("picPath"));
                        advert.setId(jsonItem.optString("id"));
                        advert.setLinkurl(jsonItem.optString("linkUrl"));
                        advert.setPosition(jsonItem.optString("adSort"));
                        if (jsonItem.has("topic_id")) {
                            advert.setTopic_id(jsonItem.optString("topic_id"));
                        }
                        if (jsonItem.has("monitorLink")) {
                            advert.monitorLink = jsonItem.optString("monitorLink");

                        }
                        if (jsonItem.has("click_trackers")) {
                            JSONArray array = jsonItem.optJSONArray("click_trackers");
                            int size = array.length();
                            advert.click_trackers = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                advert.click_trackers.add(String.valueOf(array.opt(i)));
                            }
                        }
                        if (jsonItem.has("imp_trackers")) {
                            JSONArray array = jsonItem.optJSONArray("imp_trackers");
                            int size = array.length();
                            advert.imp_trackers = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                advert.imp_trackers.add(String.valueOf(array.opt(i)));
                            }
                        }
                        // An explicit sourceType wins, falling back to 0 when it cannot be read as
                        // a number; otherwise saleType "self" gives 0 and any other value,
                        // including none, gives 2.
                        if (jsonItem.has("sourceType")) {
                            advert.sourceType = jsonItem.optInt("sourceType", 0);
                        } else {
                            if (TextUtils.equals(jsonItem.optString("saleType"), "self")) {
                                advert.sourceType = 0;
                            } else {
                                advert.sourceType = 2;
                            }
                        }
                        advert.thirdAdId = jsonItem.optString("thirdAdId");
                        advert.saleType = jsonItem.optString("saleType");

                        JSONObject deeplinkObject = jsonItem.optJSONObject("deeplinkObj");
                        // Deep-link fields are read only when deeplinkObj has deeplinkurl; a
                        // non-empty clkurl then replaces the linkUrl set above, so the web
                        // fallback in onClick opens clkurl.
                        if (deeplinkObject != null && deeplinkObject.has("deeplinkurl")) {
                            advert.deeplink = deeplinkObject.optString("deeplinkurl");
                            advert.dpAdType = deeplinkObject.optInt("adtype");
                            advert.packageName = deeplinkObject.optString("packagename");
                            if (deeplinkObject.has("dptrackers")) {
                                JSONArray jsondptrackers = deeplinkObject.optJSONArray("dptrackers");
                                int trackersSize = jsondptrackers.length();
                                advert.dp_trackers = new ArrayList<>();
                                for (int j = 0; j < trackersSize; j++) {
                                    advert.dp_trackers.add(String.valueOf(jsondptrackers.opt(j)));
                                }
                            }
                            if (!TextUtils.isEmpty(deeplinkObject.optString("clkurl"))) {
                                advert.setLinkurl(deeplinkObject.optString("clkurl"));
                            }
                        }

                        List<BasicNameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("adId", advert.getId()));
                        params.add(new BasicNameValuePair("stsType", "AE"));

                        result.setData(advert);
                    } else {
                        result.setCode(-1);
                    }

                    result.complete();
                } catch (CacheException e) {
                    e.printStackTrace();
                    result.setCode(-1);
                    result.complete();
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setCode(-1);
                    result.complete();
                }
            }
        }).start();
        return result;
    }

    /**
     * The preload that RouteTable names for MOCK_PATH: AdCache runs it when startAd creates the
     * task, before the screen opens.
     */
    public static AdResult<Advert> loadMockData() {
        return fetchAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the task that startAd created once the screen is gone.
        AdCache.release(taskKey);
    }

    public static void startAd(Context context) {
        Intent intent = new Intent(context, FloatDrawADActivity.class);
       // Creating the task before startActivity lets the preload run while the screen opens;
       // loadAd finds the task through this key.
       intent.putExtra("AOT_LOADER_TASK_KEY", AdCache.createTask(RouteTable.MOCK_PATH));
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                finish();
                break;
            case R.id.advertIV:
                // Taps on the image before an ad arrives do nothing, since advert is still null.
                if (advert != null) {
                    ForumApi.getInstance().reportAdDetail(advert.getId(), "AE", advert.thirdAdId, advert.saleType);
                    // When a deep link exists and AdLauncher reports it handled the click, the
                    // screen closes at once, skipping the click trackers and the CK report below.
                    if (!TextUtils.isEmpty(advert.deeplink) && AdLauncher.handleAdClickAutoDownload(advert, this, true)) {
                        finish();
                    } else {
                        if (advert.click_trackers != null && advert.click_trackers.size() > 0) {
                            for (String monitorUrl : advert.click_trackers) {
                                ForumApi.getInstance().prefetchUrl(monitorUrl);
                            }
                        }
                        // Click trackers fire even without a link; the CK report and the web page
                        // need a non-empty link, and the screen closes either way.
                        if (!TextUtils.isEmpty(advert.getLinkurl())) {
                            ForumApi.getInstance().reportAdDetail(advert.getId(), "CK", advert.thirdAdId,advert.saleType);
                            WebIntent webIntent = new WebIntent(getActivityContext());
                            webIntent.setTagUrl(advert.getLinkurl());
                            webIntent.setBannerId(advert.getId());
                            webIntent.setFromType("forum_banner");
                            startActivity(webIntent);
                        }
                        finish();
                    }
                }
                break;
            default: {
            }
        }
    }
}
