/*
 * Sends the app's HTTP requests through Retrofit services built by RetrofitFactory. Each service
 * uses one of several ApiConfig base URLs and carries the shared getCommonParams() parameters.
 * Results come back in three styles. Retrofit Callbacks feed DataCallback or JsonResultCallback.
 * Rx String responses go through parseJson and are then subscribed to the caller's
 * Subscriber<JSONObject>. Statistics and ad reports are sent and their results dropped. The class
 * holds no fields. The only state shared across calls is the access token in UserSession, which
 * postContent reads and, when it is absent, fills by registering first.
 */
package com.obnolio.controller.apinew.remote;

import android.text.TextUtils;
import android.util.Log;

import rx.Observable;
import rx.Subscriber;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnolio.async.TaskExecutor;
import com.obnolio.controller.R;
import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.apinew.BaseApi;
import com.obnolio.controller.apinew.a.DataCallback;
import com.obnolio.controller.apinew.a.JsonResultCallback;
import com.obnolio.controller.apinew.endpoints.user.AddressOrderApi;
import com.obnolio.controller.apinew.endpoints.user.BabyInfoApi;
import com.obnolio.controller.apinew.endpoints.user.RelationApi;
import com.obnolio.controller.apinew.endpoints.user.UserApi;
import com.obnolio.controller.apinew.http.RetrofitFactory;
import com.obnolio.controller.apinew.httpresult.ApiResult;
import com.obnolio.controller.apinew.httpresult.deserializer.user.RelationDeserializer;
import com.obnolio.controller.apinew.httpresult.user.RelationResult;
import com.obnolio.controller.apinew.httpresult.user.UserDriveInfo;
import com.obnolio.controller.network.builder.MultipartRequestBuilder;
import com.obnolio.controller.user.UserSession;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.MiscUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 各类接口请求：关系信息、图片、统计上报、广告上报等
 */
public class ForumApi extends BaseApi {

    /**
     * Lazy holder: INSTANCE is created when Holder is first initialised, which happens on the
     * first getInstance call, and JVM class initialisation guarantees it is built once even under
     * concurrent first calls.
     */
    private static class Holder {
        private static final ForumApi INSTANCE = new ForumApi();
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private ForumApi() {

    }

    /**
     * Every caller shares this one instance; since the class keeps no fields, sharing it carries
     * no per-request state.
     */
    public static final ForumApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 获取 im/relation 关系信息
     */
    public void getRelation(final DataCallback callback, Map<String, String> map) {
        // A new Gson is built per call, and only RelationResult gets the custom deserializer.
        // Other types use default mapping.
        GsonBuilder gsonBuilder = new GsonBuilder();
        //关注
        gsonBuilder.registerTypeAdapter(RelationResult.class, new RelationDeserializer());
        Gson gson = gsonBuilder.create();
        // Posts to the "im"/"relation" namespace with the common parameters plus the caller's map,
        // parsed by the Gson built above.
        Call<RelationResult> call = RetrofitFactory.getInstance()
                .createServiceWithGson(RelationApi.class, ApiConfig.getInstance().getBaseUrl(), gson)
                .postNamespacedRelation("im", "relation", getCommonParams(), map);
        // Asynchronous; exactly one of the two callbacks below runs per call.
        call.enqueue(new Callback<RelationResult>() {

            @Override
            public void onResponse(Call<RelationResult> call, Response<RelationResult> response) {
                // Retrofit leaves body() null on a non-2xx response, so onData can get null here
                // as well as on failure, and callers cannot tell those cases apart.
                if(callback != null) {
                    callback.onData(response.body());
                }
            }

            @Override
            public void onFailure(Call<RelationResult> call, Throwable t) {
                if(callback != null) {
                    callback.onData(null);
                }
                // Logged only on transport failure, after the callback has already been told null.
                MiscUtils.logResourceDetail(R.string.lib_core_ui_net_error_3);
            }

        });
    }

    /**
     * 获取 tab 图片列表，并打印准备、请求和解析的耗时
     */
    public void loadTabImages(final JsonResultCallback callback) {
        // Taken before the service and Call are built, so the first logged figure covers that
        // setup.
        final long startTime = System.currentTimeMillis();

        Call<String> call = RetrofitFactory.getInstance()
                .createService(RelationApi.class, ApiConfig.getInstance().getBaseUrl())
                .postCachedNamespaced("tabImage", "list", getCommonParams());

        // Taken after the Call exists but before enqueue, closing the preparation interval.
        final long nowTime = System.currentTimeMillis();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Marks when the response arrived; the request time below is measured from
                // startTime, so it includes preparation.
                final long responseTime = System.currentTimeMillis();
                if(callback != null) {
                    String json = response.body();
                    try {
                        // A null or empty body goes to onResponse with an empty JSONObject, while
                        // any other body goes to onSuccess. A body that is not valid JSON throws
                        // JSONException before either is called, so the callback then receives
                        // nothing.
                        if (TextUtils.isEmpty(json)) {
                            callback.onResponse(new JSONObject());
                        } else {
                            callback.onSuccess(new JSONObject(json));
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                final long parsedTime = System.currentTimeMillis();
                // Example: startTime 1000, nowTime 1005, responseTime 1300, parsedTime 1310 log 5,
                // 300 and 10 ms. Nothing is logged on failure.
                Log.e("tag_times", "准备时间:" + (nowTime - startTime)
                        + "  请求时间:" + (responseTime - startTime)
                        + "  数据解析时间:" + (parsedTime -responseTime)
                );
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Failure passes null, unlike an empty body, which passes an empty JSONObject, so
                // callers can tell a failed request (null) from an empty answer.
                if(callback != null){
                    callback.onResponse(null);
                }
            }
        });
    }

    /**
     * Sends jsonStr as a text request body to queryWikiCount. The String response goes through
     * parseJson, and the Observable that parseJson returns is subscribed with the caller's
     * Subscriber. Request errors go to createErrorAction(callback) instead.
     */
    public void requestEncoded(final Subscriber<JSONObject> callback, String jsonStr) {
        Observable<String> observable = RetrofitFactory.getInstance()
                .createService(BabyInfoApi.class, ApiConfig.getInstance().getBaseUrl())
                .queryWikiCount(getCommonParams(), RetrofitFactory.getInstance().createTextBody(jsonStr));
        observable
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // The caller's Subscriber is attached to the parsed result, not to the raw
                        // request, so it sees JSONObject values; every method below that uses this
                        // pattern follows the same flow.
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

    /**
     * Posts the caller's map to the "replyRanking"/"getTop100" namespace and hands the parsed JSON
     * to the Subscriber.
     */
    public void getTopReplies(final Subscriber<JSONObject> callback, Map<String, String> map) {
        Observable<String> observable = RetrofitFactory.getInstance()
                .createService(BabyInfoApi.class, ApiConfig.getInstance().getBaseUrl())
                .postNamespacedUpdate("replyRanking", "getTop100", getCommonParams(), map);
        observable
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

    /**
     * 用随机生成的6位数字密码注册，并附带签名
     */
    public Observable<UserDriveInfo> register() {
        // Builds a six-character password, each character drawn uniformly from the ten digits by
        // nextInt(10). Leading zeros are kept because it is a string, for example "042917".
        Random rand = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 6; ++i) {
            builder.append("0123456789".charAt(rand.nextInt("0123456789".length())));
        }
        UserApi service = RetrofitFactory.getInstance().createService(UserApi.class, ApiConfig.getInstance().getBaseUrl());
        Map<String, String> map = new HashMap<>();
        StringBuilder sbTemp = new StringBuilder();
        // The signed text is device id, "user/reg", an empty string and the password. For device
        // id "abc" and password "042917" that gives "abcuser/reg042917", and its length, 17, is
        // what the next line passes.
        sbTemp.append(getDeviceId()).append("user/reg").append("").append(builder.toString());
        String sign = Crypt.encrypt_data(0, sbTemp.toString(), sbTemp.length());
        // The same password string that was signed is sent, so the sign and the password field
        // match.
        map.put("password", builder.toString());
        map.put("sign", sign);
        map.put("noinit", "0");
        // Nothing is sent until the caller subscribes to the returned Observable, and no
        // schedulers are applied here, so the caller chooses the threads.
        return service.registerUser(map);
    }

    public void uploadPicture(final Subscriber<ApiResult> callback, String path) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        Observable<ApiResult> observable = RetrofitFactory.getInstance()
                .createServiceWithGson(BabyInfoApi.class, ApiConfig.getInstance().getAvatarBaseUrl(false), gson)
                .uploadAvatar(getCommonParams(), RetrofitFactory.getInstance().createFilePart(path,"pic"));

        // Schedulers are set explicitly here rather than through getSchedulerTransformer. The
        // ApiResult reaches the Subscriber directly, without parseJson.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Posts to the "user"/"getavatar" namespace on the avatar base URL with only the common
     * parameters.
     */
    public void getAvatar(final Subscriber<JSONObject> callback) {
        RetrofitFactory.getInstance()
                .createService(BabyInfoApi.class, ApiConfig.getInstance().getAvatarBaseUrl(false))
                .postNamespacedSimple("user", "getavatar", getCommonParams())
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

    public void prefetchUrl(final String url) {
        if(!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            try {
                // The request runs on TaskExecutor's async path. Any exception thrown while
                // scheduling it is swallowed by the empty catch below.
                TaskExecutor.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MultipartRequestBuilder multipartRequestBuilder =
                                    new MultipartRequestBuilder();
                            // The synchronous request runs on that background task and its
                            // response is discarded, so only the side effect of fetching remains.
                            // IOException is only printed.
                            multipartRequestBuilder.setUrl(url).build().executeSync();
                        }catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * The parameters do not map to keys of the same names. For submitAction("12", "like", "feed"),
     * the request sends id=12, opt=like, type=feed and addSource=APP.
     */
    public void submitAction(String feedId, String type, String soure) {
        UserApi service = RetrofitFactory.getInstance()
                .createService(UserApi.class, ApiConfig.getInstance().getBaseUrl());
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", soure);
        map.put("opt", type);
        map.put("id", feedId);
        map.put("addSource", "APP");

        // Unlike most calls here, the map comes before the common parameters in this service
        // method's arguments.
        Observable<String> observable = service.addStatistics(map,
                getCommonParams());
        // Both handlers are no-ops. Passing an error Action1 still matters: in RxJava 1,
        // subscribing with only onNext turns an error into OnErrorNotImplementedException.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   onResult(s);
                               }

                               public void onResult(String result) {

                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }
                            public void onError(Throwable throwable) {

                            }
                        });
    }

    /**
     * 广告统计上报
     */
    public void reportAd(String adId, String sType) {
        // Passes null for both optional fields; TextUtils.isEmpty(null) is true, so neither
        // saleType nor thirdAdId is added.
        reportAdDetail(adId, sType, null,null);
    }
    /**
     * Sends an ad statistic to the ad base URL. stsType and adId are always sent, while saleType
     * and thirdAdId are sent only when non-empty.
     */
    public void reportAdDetail(String adId, String sType, String thirdId, String adSource) {
        UserApi service = RetrofitFactory.getInstance()
                .createService(UserApi.class, ApiConfig.getInstance().getAdBaseUrl());
        Map<String, String> map = new HashMap<String, String>();
        map.put("stsType", sType);
        map.put("adId", adId);
        // Example: reportAdDetail("7", "click", "", "cpc") sends stsType=click, adId=7 and
        // saleType=cpc, and leaves thirdAdId out because it is empty.
        if (!TextUtils.isEmpty(adSource)) {
            map.put("saleType", adSource);
        }
        if (!TextUtils.isEmpty(thirdId)) {
            map.put("thirdAdId", thirdId);
        }

        Observable<String> observable = service.fetchUbabyAdStatistic(map,
                getCommonParams());
        // As in submitAction, the response is discarded and errors are absorbed by the error
        // Action1 rather than reaching RxJava's default handler.
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                               @Override
                               public void call(String s) {
                                   onResult(s);
                               }

                               public void onResult(String result) {

                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onError(throwable);
                            }
                            public void onError(Throwable throwable) {

                            }
                        });
    }

    /**
     * 获取积分和排名
     */
    public void getPointsRank(final Subscriber<JSONObject> callback, Map<String, String> body) {
        // Uses the policy base URL and the "policy"/"userXMPointsRank" namespace, passing the
        // caller's body map.
        Observable<String> observable = RetrofitFactory.getInstance()
                .createService(BabyInfoApi.class, ApiConfig.getInstance().getPolicyBaseUrl())
                .postNamespacedUpdate("policy", "userXMPointsRank", getCommonParams(), body);
        observable
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

    /**
     * Chooses among three requests. With no stored token, it registers and then submits with the
     * picture. With a token and a picture path, it submits with the picture. Otherwise it submits
     * the parameters alone.
     */
    public void postContent(final Subscriber<JSONObject> callback, final Map<String, String> params, final String picPath) {
        final BabyInfoApi babyApi = RetrofitFactory.getInstance()
                .createService(BabyInfoApi.class, ApiConfig.getInstance().getBabyBaseUrl());
        // Read once per call; a token saved by a concurrent registration after this point is not
        // seen here.
        String token = UserSession.getAccessToken();
        Observable<String> observable = null;
        if (TextUtils.isEmpty(token)) {
            // 没有 token 时先注册账号并保存登录信息，再带图片提交
            BabyInfoApi api = RetrofitFactory.getInstance()
                    .createService(BabyInfoApi.class, ApiConfig.getInstance().getAvatarBaseUrl(false));
            // The password is built the same way as in register, but this registration sends no
            // sign, and it goes through postNamespacedCall on the avatar base URL.
            final HashMap<String, String> map = new HashMap<>();
            Random rand = new SecureRandom();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 6; ++i) {
                builder.append("0123456789".charAt(rand.nextInt("0123456789".length())));
            }
            map.put("password", builder.toString());
            map.put("noinit", "0");
            // Once registration answers, its JSON supplies access_token and uid; optString yields
            // "" for a missing key. If the JSON cannot be parsed, the error is printed, nothing is
            // saved, and the upload below still runs.
            observable = api.postNamespacedCall("user", "reg", getCommonParams(), map).flatMap(new Func1<String, Observable<String>>() {
                @Override
                public Observable<String> call(String s) {
                    try {
                        JSONObject json = new JSONObject(s);
                        UserSession.saveAccessToken(json.optString("access_token"));
                        UserSession.saveUser(json.optString("uid"), null);
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }
                    // This branch always uses the with-picture call, whatever picPath holds.
                    // getCommonParams() is evaluated here, after the token is saved, not when
                    // postContent started.
                    return babyApi.addBabyInfoWithAvatar(getCommonParams(), params, RetrofitFactory.getInstance().createFilePart(picPath, "pic[]"));
                }
            });
            // Both requests in the chain subscribe on the io scheduler, because flatMap subscribes
            // the inner Observable on the thread that emitted the registration result; the final
            // String is delivered on the main thread.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            onResult(s);
                        }
                        // Parses the final upload response and passes it to the caller; the
                        // registration response never reaches the Subscriber.
                        public void onResult(String s) {
                            ForumApi.this.parseJson(s).subscribe(callback);
                        }

                    }, createErrorAction(callback));
        } else if (!TextUtils.isEmpty(picPath)) {
            // Token present and picPath non-empty: the file is sent as a part named "pic[]".
            observable = babyApi.addBabyInfoWithAvatar(getCommonParams(), params, RetrofitFactory.getInstance().createFilePart(picPath, "pic[]"));
            observable
                    .compose(this.<String>getSchedulerTransformer())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            ForumApi.this.parseJson(s).subscribe(callback);
                        }
                    },createErrorAction(callback));
        } else {
            // Token present but no picture: only the parameter map is sent.
            observable = babyApi.addBabyInfo(getCommonParams(), params);
            observable
                    .compose(this.<String>getSchedulerTransformer())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            ForumApi.this.parseJson(s).subscribe(callback);
                        }
                    }, createErrorAction(callback));
        }
    }

    /**
     * Unlike postContent, there is no token check. An empty path sends only the map through
     * updateBabyInfo, and any other path adds a "pic[]" file part.
     */
    public void postContentWithPic(final Subscriber<JSONObject> callback, final Map<String, String> params, String path) {
        BabyInfoApi babyApi = RetrofitFactory.getInstance()
                .createService(BabyInfoApi.class, ApiConfig.getInstance().getBabyBaseUrl());
        Observable<String> observable = null;
        if (TextUtils.isEmpty(path)) {
            observable = babyApi.updateBabyInfo(getCommonParams(), params);
            observable
                    .compose(this.<String>getSchedulerTransformer())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            ForumApi.this.parseJson(s).subscribe(callback);
                        }
                    },createErrorAction(callback));
        } else {
            observable = babyApi.updateBabyInfoWithAvatar(getCommonParams(), params, RetrofitFactory.getInstance().createFilePart(path, "pic[]"));
            observable
                    .compose(this.<String>getSchedulerTransformer())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            ForumApi.this.parseJson(s).subscribe(callback);
                        }
                    },createErrorAction(callback));
        }
    }

    /**
     * Calls getChinaArea on the default base URL with only the common parameters; the caller
     * supplies no map.
     */
    public void loadDiaryDetail(final Subscriber<JSONObject> callback) {
        RetrofitFactory.getInstance()
                .createService(AddressOrderApi.class, ApiConfig.getInstance().getBaseUrl())
                .getChinaArea(getCommonParams())
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));

    }

    /**
     * Sends the map to updateBatchBabyInfo on the baby base URL.
     */
    public void loadDiaryList(final Subscriber<JSONObject> callback, Map<String, String> map) {
        RetrofitFactory.getInstance()
                .createService(BabyInfoApi.class, ApiConfig.getInstance().getBabyBaseUrl())
                .updateBatchBabyInfo(getCommonParams(), map)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));

    }

    /**
     * Sends the map to queryAddressInfo on the default base URL.
     */
    public void loadFeedList(final Subscriber<JSONObject> callback, Map<String, String> map) {
        RetrofitFactory.getInstance()
                .createService(AddressOrderApi.class, ApiConfig.getInstance().getBaseUrl())
                .queryAddressInfo(getCommonParams(), map)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

    /**
     * Sends the map to queryAddressInfoAll on the default base URL.
     */
    public void loadFavorites(final Subscriber<JSONObject> callback, Map<String, String> map) {
        RetrofitFactory.getInstance()
                .createService(AddressOrderApi.class, ApiConfig.getInstance().getBaseUrl())
                .queryAddressInfoAll(getCommonParams(), map)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));

    }

    /**
     * Sends the map to addAddressInfo on the default base URL.
     */
    public void loadReplies(final Subscriber<JSONObject> callback, Map<String, String> map) {
        RetrofitFactory.getInstance()
                .createService(AddressOrderApi.class, ApiConfig.getInstance().getBaseUrl())
                .addAddressInfo(getCommonParams(), map)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

    /**
     * Sends the map to updateAddressInfo on the default base URL.
     */
    public void loadLikes(final Subscriber<JSONObject> callback, Map<String, String> map) {
        RetrofitFactory.getInstance()
                .createService(AddressOrderApi.class, ApiConfig.getInstance().getBaseUrl())
                .updateAddressInfo(getCommonParams(), map)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

    /**
     * Sends the map to deleteAddressInfo on the default base URL.
     */
    public void loadFollowers(final Subscriber<JSONObject> callback, Map<String, String> map) {
        RetrofitFactory.getInstance()
                .createService(AddressOrderApi.class, ApiConfig.getInstance().getBaseUrl())
                .deleteAddressInfo(getCommonParams(), map)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

    /**
     * From here on, requests use the order base URL; this one sends the map to createOrder.
     */
    public void loadFollowing(final Subscriber<JSONObject> callback, Map<String, String> map) {
        RetrofitFactory.getInstance()
                .createService(AddressOrderApi.class, ApiConfig.getInstance().getOrderBaseUrl())
                .createOrder(getCommonParams(), map)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

    /**
     * Sends the map to listOrders on the order base URL.
     */
    public void loadNotices(final Subscriber<JSONObject> callback, Map<String, String> map) {
        RetrofitFactory.getInstance()
                .createService(AddressOrderApi.class, ApiConfig.getInstance().getOrderBaseUrl())
                .listOrders(getCommonParams(), map)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

    /**
     * Sends the map to getOrderDetail on the order base URL.
     */
    public void loadMessages(final Subscriber<JSONObject> callback, Map<String, String> map) {
        RetrofitFactory.getInstance()
                .createService(AddressOrderApi.class, ApiConfig.getInstance().getOrderBaseUrl())
                .getOrderDetail(getCommonParams(), map)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

    /**
     * Sends the map to getAppPayParam on the order base URL, with the same parse-then-subscribe
     * flow as the methods above.
     */
    public void loadSettings(final Subscriber<JSONObject> callback, Map<String, String> map) {
        RetrofitFactory.getInstance()
                .createService(AddressOrderApi.class, ApiConfig.getInstance().getOrderBaseUrl())
                .getAppPayParam(getCommonParams(), map)
                .compose(this.<String>getSchedulerTransformer())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        ForumApi.this.parseJson(s).subscribe(callback);
                    }
                },createErrorAction(callback));
    }

}
