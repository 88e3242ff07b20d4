/*
 * Base for API classes that provides the shared HTTP client, the application context and a static
 * cache of common request parameters. The parameters describe app version, device, screen,
 * network, period and session token. Only period, period_index and token are refreshed on later
 * calls. The device id is a SHA-1 hex digest of several hardware and system identifiers, computed
 * once per process under paramLock; that computation also fills the static androidId that the
 * parameter builder reads. Responses flow through a scheduler transformer (work on io, results on
 * the main thread), parseJson, which turns errno into success or error, and an error action that
 * forwards the failure and logs a network message.
 */
package com.obnolio.controller.apinew;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import rx.Observable;
import rx.Subscriber;

import com.obnolio.controller.R;
import com.obnolio.controller.api.ApiClient;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.DeviceUtil;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

public abstract class BaseApi {

    /**
     * Every subclass gets the one client held by the OkHttpUtils singleton, so connection pools
     * and settings are shared.
     */
    public OkHttpClient getHttpClient() {
        return OkHttpUtils.getInstance().getOkHttpClient();
    }

    /**
     * The application-level instance is returned, so it can be kept without tying it to any
     * screen's lifetime.
     */
    public Context getContext() {
        return ApplicationManager.getInstance();
    }
    /**
     * 公共参数
     */
    private static Map<String, String> paramCache = null;

    /**
     * The map is static, so all instances share one map, and callers get the live cached object
     * itself: anything they add or remove stays for later calls.
     */
    public Map<String, String> getCommonParams() {

        // The map is assigned before it is filled; if an exception occurs partway through, the
        // partial map is returned once and the cache is cleared so that the next call rebuilds it.
        if (paramCache == null) {
            paramCache = new HashMap<>();
            try {
                PackageInfo pi = null;
                try {
                    // A failed lookup of the app's own package is only logged, and the "ver" key
                    // is then left out.
                    pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (pi != null) {
                    paramCache.put("ver", URLEncoder.encode(Integer.toString(pi.versionCode), "UTF-8"));
                }
                paramCache.put("platform", "android");
                // The first call may run initDeviceInfo, which also sets the static androidId as a
                // side effect, so the check below usually finds it already filled.
                paramCache.put("device", getDeviceId());
                String mac = DeviceUtil.getMacAddress(ApplicationManager.getInstance());
                // Unlike the other encoded values, the MAC is encoded as GBK; a null address
                // becomes an empty string.
                paramCache.put("mac", mac == null ? "" : URLEncoder.encode(mac, "GBK"));
                // Falls back to DeviceUtil only when the Settings lookup in initDeviceInfo left
                // androidId empty.
                if (TextUtils.isEmpty(androidId)) {
                    androidId = DeviceUtil.getAndroidId(getContext());
                }
                paramCache.put("anroidid", androidId == null ? "" : URLEncoder.encode(androidId, "UTF-8"));
                paramCache.put("sdkver", URLEncoder.encode(android.os.Build.VERSION.SDK, "UTF-8"));
                paramCache.put("model", URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
                paramCache.put("releasever", URLEncoder.encode(android.os.Build.VERSION.RELEASE, "UTF-8"));
                // The channel is read from application meta-data and stored without URL encoding.
                paramCache.put("channel", MiscUtils.getMetaData(getContext(), "UMENG_CHANNEL"));
                paramCache.put("softsource", "ubaby");
                // These values are taken from ApiClient's static fields at build time and are
                // rewritten on every later call.
                paramCache.put("period", String.valueOf(ApiClient.period));
                paramCache.put("period_index", String.valueOf(ApiClient.periodIndex));
                paramCache.put("networkType", String.valueOf(NetworkUtils.getNetworkTypeCode()));

                paramCache.put("screenWidth", String.valueOf(DeviceUtil.getScreenWidth(ApplicationManager.getContext())));
                paramCache.put("screenHeight ", String.valueOf(DeviceUtil.getScreenHeight(ApplicationManager.getContext())));
                paramCache.put("deviceppi ", String.valueOf(DeviceUtil.getDevicePpi(ApplicationManager.getContext())));

                // The token is added, URL-encoded, only when it is non-empty, so a logged-out
                // user's requests carry no token key.
                String token = ApiClient.getInstance().getAccessToken();
                if (StringUtils.isNotEmpty(token)) {
                    paramCache.put("token", URLEncoder.encode(token, "UTF-8"));
                }

                // The oaid and imsi values go in raw, with no URL encoding, and only when
                // non-empty.
                String oaidUdid = DeviceUtil.getOaid();
                if (!TextUtils.isEmpty(oaidUdid)) {
                    paramCache.put("oaid", oaidUdid);
                }


                String imsi = DeviceUtil.getImsi(getContext());
                if (!TextUtils.isEmpty(imsi)) {
                    paramCache.put("imsi", imsi);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Map<String, String> partial = paramCache;
                paramCache = null;
                return partial;
            }
        } else {

            try {

                Log.e("api_pram", "anroidid =" + androidId + " ---- androidId:" + URLEncoder.encode(String.valueOf(androidId), "UTF-8") + " queryMap =" + paramCache.get("anroidid"));

                paramCache.remove("period");
                paramCache.remove("period_index");
                // The token is removed before it is re-read, so a token that has since become
                // empty is dropped instead of staying stale in the shared map.
                paramCache.remove("token");
                paramCache.put("period", String.valueOf(ApiClient.period));
                paramCache.put("period_index", String.valueOf(ApiClient.periodIndex));

                String token = ApiClient.getInstance().getAccessToken();
                if (StringUtils.isNotEmpty(token)) {
                    paramCache.put("token", URLEncoder.encode(token, "UTF-8"));
                }
            } catch (Exception e) {
                // An encoding failure is only logged, and the cached map is still returned with
                // whatever refresh had already happened.
                e.printStackTrace();
            }
        }
        return paramCache;
    }

    /**
     * Only getDeviceId takes this lock; initDeviceInfo itself does no locking.
     */
    private static Object paramLock = new Object();
    /**
     * Null until initDeviceInfo runs, "NotFound" while it runs or if hashing fails early,
     * otherwise a 40-character lowercase hex SHA-1.
     */
    private static String deviceId = null;
    private static String androidId = null;
    private static String androidIdDigest = null;

    /**
     * @return 设备id
     */
    public String getDeviceId() {
        // The lock makes concurrent first callers compute the id once; TextUtils.isEmpty treats
        // null as not yet computed.
        synchronized (paramLock) {
            if (TextUtils.isEmpty(deviceId)) {
                initDeviceInfo();
            }
            return deviceId;
        }
    }

    /**
     * 初始化设备信息
     */
    public void initDeviceInfo() {

        // Runs at most once per process: any non-null value, including "NotFound", stops
        // recomputation.
        if (deviceId != null) {
            return;
        }
        // This placeholder is set before any work, so if a failure occurs before the digest is
        // assigned, "NotFound" stays as the id for the rest of the process.
        deviceId = "NotFound";
        try {
            // Each source is read in its own try, so one failing source only leaves its part null
            // instead of aborting the whole id.
            String tmDevice = null, dui = null, currentAndroidId = null, mac = null,
                    btMac = "";
            try {
                tmDevice = DeviceUtil.getTelephonyDeviceId(ApplicationManager.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                dui = android.os.Build.BOARD
                        + android.os.Build.BRAND
                        + android.os.Build.CPU_ABI
                        + android.os.Build.DEVICE
                        + android.os.Build.DISPLAY
                        + android.os.Build.HOST
                        + android.os.Build.ID
                        + android.os.Build.MANUFACTURER
                        + android.os.Build.MODEL
                        + android.os.Build.PRODUCT
                        + android.os.Build.TAGS
                        + android.os.Build.TYPE
                        + android.os.Build.USER;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The value is kept locally for hashing and also published to the static androidId
                // that getCommonParams sends.
                currentAndroidId = Settings.Secure.getString(ApplicationManager.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
                androidId = currentAndroidId;
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                mac = DeviceUtil.getMacAddress(ApplicationManager.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On this one model and release pair the Bluetooth address is not read, so btMac stays
            // "".
            if (!(Build.MODEL.equals("vivo X1w") && Build.VERSION.RELEASE.equals("4.1.1"))) {
                try {
                    BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (m_BluetoothAdapter != null) {
                        btMac = m_BluetoothAdapter.getAddress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // String concatenation turns null parts into the text "null"; for example, a null
            // telephony id and Android ID "abc" give "nullabc" followed by the build string.
            String str = tmDevice + currentAndroidId + dui + mac + btMac;
            MessageDigest localMessageDigest = MessageDigest
                    .getInstance("sha-1");
            // getBytes uses the platform default charset, so the digest depends on it for any
            // non-ASCII input.
            localMessageDigest.update(str.getBytes());
            byte[] digest = localMessageDigest.digest();
            int value = 0;
            StringBuffer buffer = new StringBuffer();
            // Each byte is masked to 0..255 and padded to two hex digits, e.g. byte -1 gives 255
            // and "ff", and byte 10 gives "a" then "0a"; 20 bytes yield 40 characters.
            for (byte byteVal : digest) {
                value = byteVal & 0xFF;
                String hex = Integer.toHexString(value).toLowerCase(Locale.getDefault());
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }
                buffer.append(hex);
            }
            deviceId = buffer.toString();

            localMessageDigest = MessageDigest
                    .getInstance("sha-1");
            // With a null Android ID this throws a NullPointerException, which the outer catch
            // takes; deviceId is already assigned above, so only androidIdDigest stays null.
            localMessageDigest.update(currentAndroidId.getBytes());
            digest = localMessageDigest.digest();
            value = 0;
            buffer = new StringBuffer();
            for (byte byteVal : digest) {
                value = byteVal & 0xFF;
                String hex = Integer.toHexString(value).toLowerCase(Locale.getDefault());
                if (hex.length() < 2) {
                    hex = "0" + hex;
                }
                buffer.append(hex);
            }
            androidIdDigest = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Raw-typed so one instance can be cast to any element type: subscription and unsubscription
     * run on the io scheduler and emissions are delivered on the Android main thread.
     */
    final Observable.Transformer schedulerTransformer = new Observable.Transformer() {
        @Override
        public Object call(Object observable) {
            return ((Observable) observable).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

        }

    };


    public <T> Observable.Transformer<T, T> getSchedulerTransformer() {
        // The unchecked cast is sound because the transformer only changes schedulers and never
        // touches the element type.
        return (Observable.Transformer<T, T>) schedulerTransformer;
    }


    /**
     * Emits the parsed object when errno is 0; a nonzero errno errors with errdesc, unparseable
     * text or a missing errno errors with "JSONException", and empty input errors with "response
     * body is null".
     */
    public Observable<JSONObject> parseJson(final String apiResult) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object subscriber) {
                // The raw OnSubscribe callback only delegates to the typed method below.
                subscribe((Subscriber<? super JSONObject>) subscriber);
            }

            public void subscribe(Subscriber<? super JSONObject> subscriber) {
                if (!TextUtils.isEmpty(apiResult)) {
                    try {
                        JSONObject resultObj = new JSONObject(apiResult);
                        // getInt throws JSONException when errno is absent or not numeric, which
                        // leads to the "JSONException" error below.
                        int ret = resultObj.getInt("errno");
                        if (ret != 0) {
                            if (!subscriber.isUnsubscribed()) {
                                // optString yields an empty message when errdesc is missing.
                                subscriber.onError(new Throwable(resultObj.optString("errdesc")));
                            }

                        } else {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(resultObj);
                            }
                        }
                    } catch (JSONException e) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new Throwable("JSONException"));
                        }
                    }
                } else {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new Throwable("response body is null"));
                    }
                }
                // Every emission is guarded by isUnsubscribed, so nothing is delivered to a
                // subscriber that has already left.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Gives an onError handler that first forwards the throwable to the given subscriber, if
     * present and still subscribed, and then logs a message resource chosen by exception type.
     */
    protected <T> rx.functions.Action1 createErrorAction(final Subscriber<? super T> subscriber) {
        return new rx.functions.Action1() {
            @Override
            public void call(Object throwable) {
                handleError((Throwable) throwable);
            }

            public void handleError(Throwable throwable) {
                if (subscriber != null && !subscriber.isUnsubscribed()) {
                    subscriber.onError(throwable);
                }
                // Unknown host or service maps to error_3, HttpException to error_4, and socket
                // timeout or refused connection to error_5; any other throwable logs nothing.
                if (throwable instanceof UnknownHostException || throwable instanceof UnknownServiceException) {
                    MiscUtils.logResourceDetail(R.string.lib_core_ui_net_error_3);
                } else if (throwable instanceof HttpException) {
                    MiscUtils.logResourceDetail(R.string.lib_core_ui_net_error_4);
                } else if (throwable instanceof SocketTimeoutException) {
                    MiscUtils.logResourceDetail(R.string.lib_core_ui_net_error_5);
                } else if (throwable instanceof ConnectException) {
                    MiscUtils.logResourceDetail(R.string.lib_core_ui_net_error_5);
                }
            }
        };
    }
}
