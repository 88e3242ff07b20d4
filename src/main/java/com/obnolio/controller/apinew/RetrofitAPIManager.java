/*
 * Base class for API callers that supplies the shared OkHttp client, the app context, a
 * process-wide map of public query parameters, a hashed device code and RxJava helpers.
 * getPublicParams fills the static queryMap on its first call and afterwards refreshes only
 * period, period_index and token. That first fill calls getDeviceCode, which runs setDeviceCode
 * once under a lock to SHA-1 hash several device identifiers and may also set androidId.
 * flatStrResponse and flatResponse turn a JSON string or an HttpResponse into an Observable that
 * errors on a nonzero errno or a failed response. applySchedulers moves work to io threads with
 * main-thread delivery, and newErrorAction forwards errors and shows a Misc.alertCenter message
 * chosen by exception type.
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

import com.obnolio.controller.R;
import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.apinew.httpresult.HttpResponse;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.DeviceUtil;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * api请求管理类
 */
public abstract class RetrofitAPIManager {

    /**
     * Static, so every instance shares and mutates one map; it is built once, on the first
     * getPublicParams call.
     */
    private static Map<String, String> queryMap = null;

    /**
     * Guards the lazy deviceCode set-up inside getDeviceCode.
     */
    private static Object lock_device = new Object();
    private static String deviceCode = null;
    /**
     * Set by setDeviceCode from Settings.Secure, or by getPublicParams through DeviceUtil if still
     * empty.
     */
    private static String androidId = null;
    /**
     * SHA-1 hex of the Android ID, written only in setDeviceCode.
     */
    private static String androidIdCode = null;

    public OkHttpClient genericClient() {
        return OkHttpUtils.getInstance().getOkHttpClient();
    }

    public Context getContext() {
        return ApplicationManager.getInstance();
    }

    /**
     * 公参
     */
    public Map<String, String> getPublicParams() {
        // If anything throws while the map is being filled, the keys after it are skipped. That
        // partial map is kept, because every later call takes the refresh branch.
        if (queryMap == null) {
            queryMap = new HashMap<String, String>();
            PackageInfo info = null;
            try {
                try {
                    info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (info != null) {
                    // Missing package info leaves ver out of the map.
                    queryMap.put("ver", URLEncoder.encode(Integer.toString(info.versionCode), "UTF-8"));
                }
                queryMap.put("platform", "android");
                // getDeviceCode may run setDeviceCode, which also sets androidId, so the check
                // below often finds it already filled.
                queryMap.put("device", getDeviceCode());
                String wifiStr = DeviceUtil.getMacAddress(ApplicationManager.getInstance());
                // The MAC is encoded as GBK, unlike the UTF-8 used for the other values; a null
                // MAC becomes an empty string.
                queryMap.put("mac", wifiStr == null ? "" : URLEncoder.encode(wifiStr, "GBK"));
                if (TextUtils.isEmpty(androidId)) {
                    androidId = DeviceUtil.getAndroidId(getContext());
                }
                // A null androidId makes URLEncoder.encode throw here, skipping every key below.
                queryMap.put("anroidid", URLEncoder.encode(androidId, "UTF-8"));
                queryMap.put("sdkver", URLEncoder.encode("" + Build.VERSION.SDK, "UTF-8"));
                queryMap.put("model", URLEncoder.encode(Build.MODEL, "UTF-8"));
                queryMap.put("releasever", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
                queryMap.put("channel", Misc.getAppMeta(getContext(), "UMENG_CHANNEL"));
                queryMap.put("softsource", "ubaby");
                // Period values are copied at build time and rewritten on each later call in the
                // else branch.
                queryMap.put("period", String.valueOf(PeriodAPI.period));
                queryMap.put("period_index", String.valueOf(PeriodAPI.periodIndex));
                queryMap.put("networkType", String.valueOf(NetStreamUtil.getCurrentNetworkType()));
                queryMap.put("screenWidth", String.valueOf(DeviceUtil.getScreenWidth(ApplicationManager.getContext())));
                queryMap.put("screenHeight ", String.valueOf(DeviceUtil.getScreenHeight(ApplicationManager.getContext())));
                queryMap.put("deviceppi ", String.valueOf(DeviceUtil.getDeviceDpi(ApplicationManager.getContext())));


                String access_token = PeriodAPI.getInstance().getToken();

                // With no token, the key is left out rather than sent empty.
                if (StringsUtils.isNotEmpty(access_token)) {

                    queryMap.put("token", URLEncoder.encode(access_token, "UTF-8"));
                }

                String oaid = DeviceUtil.getOaid();
                // oaid and imsi are added without URL encoding and only when non-empty.
                if (!TextUtils.isEmpty(oaid)) {
                    queryMap.put("oaid", oaid);
                }

                String imsi = DeviceUtil.getImsi(getContext());
                if (!TextUtils.isEmpty(imsi)) {
                    queryMap.put("imsi", imsi);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {

                // This log line also encodes androidId, so a null androidId throws before the
                // refresh below and the old period and token stay.
                Log.e("api_pram", "anroidid =" + androidId + " ---- androidId:" + URLEncoder.encode(androidId, "UTF-8") + " queryMap =" + queryMap.get("anroidid"));
                queryMap.remove("period");
                queryMap.remove("period_index");
                // Removing token first means an empty current token leaves no stale token in the
                // map.
                queryMap.remove("token");

                queryMap.put("period", String.valueOf(PeriodAPI.period));
                queryMap.put("period_index", String.valueOf(PeriodAPI.periodIndex));

                String access_token = PeriodAPI.getInstance().getToken();

                if (StringsUtils.isNotEmpty(access_token)) {
                    queryMap.put("token", URLEncoder.encode(access_token, "UTF-8"));
                }
            } catch (Exception e) {

                e.printStackTrace();
            }


        }
        // Returns the shared live map itself, so a caller's change reaches every later request.
        return queryMap;
    }

    public String getDeviceCode() {
        synchronized (lock_device) {
            // After one setDeviceCode call deviceCode is never null again, so the work runs once;
            // the lock stops two getDeviceCode callers from both starting it.
            if (TextUtils.isEmpty(deviceCode)) {
                setDeviceCode();
            }
            return deviceCode;
        }
    }

    public void setDeviceCode() {
        if (deviceCode == null) {
            String m_szImei = null;
            String m_szDevIDShort = null;
            String m_szAndroidID = null;
            String m_szWLANMAC = null;
            String m_szBTMAC = null;
            // Placeholder kept if hashing below throws before deviceCode is assigned.
            deviceCode = "NotFound";
            try {
                m_szImei = DeviceUtil.getImei(ApplicationManager.getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                try {
                    m_szDevIDShort = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE + Build.USER;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    m_szAndroidID = Settings.Secure.getString(ApplicationManager.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    androidId = m_szAndroidID;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    m_szWLANMAC = DeviceUtil.getMacAddress(ApplicationManager.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                m_szBTMAC = "";
                // 兼容 vivo X1w 4.1.1
                if (!(Build.MODEL.equals("vivo X1w") && Build.VERSION.RELEASE.equals("4.1.1"))) {
                    try {
                        BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (m_BluetoothAdapter != null) {
                            m_szBTMAC = m_BluetoothAdapter.getAddress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // String concatenation turns a null part into the text null, e.g. a null IMEI
                // followed by Android ID abc gives nullabc.
                String m_szLongID = m_szImei + m_szAndroidID + m_szDevIDShort + m_szWLANMAC + m_szBTMAC;
                // SHA-1 yields 20 bytes, written below as 40 lowercase hex characters; getBytes
                // uses the platform default charset.
                MessageDigest m = MessageDigest.getInstance("sha-1");
                m.update(m_szLongID.getBytes());
                byte p_md5Data[] = m.digest();
                StringBuffer buf = new StringBuffer();
                for (byte b : p_md5Data) {
                    // 0xFF & b reads the byte as unsigned, and short results get a leading zero:
                    // e.g. -1 gives ff, and 10 gives a, padded to 0a.
                    String t = Integer.toHexString(0xFF & b).toLowerCase(Locale.getDefault());
                    if (t.length() < 2) {
                        t = "0" + t;
                    }
                    buf.append(t);
                }
                // deviceCode is assigned before the Android ID hash, so a failure there still
                // keeps this value.
                deviceCode = buf.toString();

                MessageDigest androidIdM = MessageDigest.getInstance("sha-1");
                // A null Android ID throws here, is caught below, and leaves androidIdCode null.
                androidIdM.update(m_szAndroidID.getBytes());
                byte p_androidMd5Data[] = androidIdM.digest();
                StringBuffer buf2 = new StringBuffer();
                for (byte b : p_androidMd5Data) {
                    String t = Integer.toHexString(0xFF & b).toLowerCase(Locale.getDefault());
                    if (t.length() < 2) {
                        t = "0" + t;
                    }
                    buf2.append(t);
                }
                androidIdCode = buf2.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //转换stream流为byte数组
    public byte[] getBytesFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf, 0, 1024)) != -1) {
            bos.write(buf, 0, len);
        }
        return bos.toByteArray();
    }


    /**
     * io线程订阅，主线程观察
     */

    public <T> Observable.Transformer<T, T> applySchedulers() {
        // One raw transformer serves every T through an unchecked cast, which works because it
        // never touches element values.
        return (Observable.Transformer<T, T>) schedulersTransformer;
    }

    /**
     * 转换为Observable<JSONObject>
     */
    public Observable<JSONObject> flatStrResponse(final String response) {

        return Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {

                // Null or empty input ends in an error with no value.
                if (TextUtils.isEmpty(response)) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new Throwable("response body is null"));
                    }
                } else {

                    JSONObject json = null;

                    try {
                        json = new JSONObject(response);
                        // getInt throws JSONException when errno is missing or not a number, which
                        // surfaces as the generic JSONException error.
                        int errno = json.getInt("errno");
                        if (errno != 0) {
                            if (!subscriber.isUnsubscribed()) {
                                // A nonzero errno sends errdesc as the error message, or an empty
                                // string when errdesc is absent.
                                subscriber.onError(new Throwable(json.optString("errdesc")));
                            }
                        } else {
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(json);
                            }
                        }
                    } catch (JSONException e) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new Throwable("JSONException"));
                        }
                    }
                }
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onCompleted();
                }

            }
        });
    }

    /**
     * Wraps onNext as a subscriber; onCompleted and every onError branch do nothing, so errors of
     * any type end here silently.
     */
    protected <T> Subscriber newSubscriber(final Action1<? super T> onNext) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof UnknownHostException) {

                } else if (e instanceof UnknownServiceException) {

                } else if (e instanceof HttpException) {

                } else if (e instanceof SocketTimeoutException) {

                } else if (e instanceof ConnectException) {

                }
            }

            @Override
            public void onNext(T t) {
                onNext.call(t);
            }
        };
    }

    /**
     * 转换为Observable<T>
     */
    public <T> Observable<T> flatResponse(final HttpResponse<T> response) {
        // On success, emits response.data and then completes. Otherwise, emits a CacheException
        // carrying errno and errdesc.
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {

                if (response.isSuccess()) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(response.data);
                    }
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                } else {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new CacheException(response.errno, response.errdesc));
                    }
                }
            }
        });
    }

    /**
     * Forwards the error to subscriber when it is non-null and still subscribed, then shows an
     * alert chosen by exception type; other types show none.
     */
    protected <T> Action1 newErrorAction(final Subscriber<? super T> subscriber) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                if (null != subscriber) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                }
                // Unknown host and unknown service share one message, while timeout and connect
                // failures share another.
                if (e instanceof UnknownHostException) {
                    Misc.alertCenter(R.string.lib_core_ui_net_error_3);
                } else if (e instanceof UnknownServiceException) {
                    Misc.alertCenter(R.string.lib_core_ui_net_error_3);
                } else if (e instanceof HttpException) {
                    Misc.alertCenter(R.string.lib_core_ui_net_error_4);
                } else if (e instanceof SocketTimeoutException) {
                    Misc.alertCenter(R.string.lib_core_ui_net_error_5);
                } else if (e instanceof ConnectException) {
                    Misc.alertCenter(R.string.lib_core_ui_net_error_5);
                }
            }
        };
    }

    /**
     * Instance field, created per manager and applied through applySchedulers.
     */
    final Observable.Transformer schedulersTransformer = new Observable.Transformer() {
        @Override
        public Object call(Object observable) {
            // Subscription and unsubscription run on io threads, while onNext, onError and
            // onCompleted arrive on the Android main thread.
            return ((Observable) observable).subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    };

}
