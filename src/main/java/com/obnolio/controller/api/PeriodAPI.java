/*
 * Sends the app's HTTP API requests through one shared singleton. Each request URL is built by
 * combineUrl, which appends a query string of device, app, period and token values from
 * setPostData. The request body is then posted either synchronously through api and apiQuery, or
 * asynchronously through apiAsync with a JsonCallBack. When the server returns errno 10010 or
 * 10012, which the code treats as an invalid token, retryWhen runs under lock_login. It either
 * re-queries, logs out a registered user, or silently registers a new account and then retries.
 * The token, the retry counter and the login flag are shared state for all callers.
 */
package com.obnolio.controller.api;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obnolio.controller.R;
import com.obnolio.controller.analytics.GaAnalytics;
import com.obnolio.controller.api.builder.PostFileBuilder;
import com.obnolio.controller.api.builder.PostFormBuilder;
import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.apinew.OkHttpUtils;
import com.obnolio.controller.network.builder.UrlRequestBuilder;
import com.obnolio.controller.network.error.ResponseCodeException;
import com.obnolio.controller.network.progress.ProgressCallback;
import com.obnolio.controller.network.progress.ProgressListener;
import com.obnolio.controller.user.UserChangeLogic;
import com.obnolio.controller.user.UserExtend;
import com.obnolio.im.IMEngine;
import com.obnolio.im.ctrl.auth.AuthService;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.DeviceUtil;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.NetStreamUtil;
import com.obnolio.libcore.util.strings.StringsUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * API接口调用类
 */
public class PeriodAPI {
	/**
	 * Settings key set to "need_upload" after each successful automatic registration, alongside
	 * EVENTS_DATAS_FOR_UPLOAD_2.
	 */
	public static final String EVENTS_DATAS_FOR_UPLOAD = "events_datas_for_upload";
	public static final String EVENTS_DATAS_FOR_UPLOAD_2 = "events_datas_for_upload2";
	
	/**
	 * Lazily created in getInstance with double-checked locking; volatile so other threads see the
	 * fully constructed object.
	 */
	public volatile static PeriodAPI instance = null;
	/**
	 * Set by retryWhen when a registered user's token is rejected; cleared by any non-token-error
	 * response and by setToken.
	 */
	private volatile ResponseCodeException mTokenException = null;
	private static Object lock_login = new Object();
	/**
	 * Shared across threads and read only inside retryWhen, which holds lock_login, or in
	 * registerNewAccount, which retryWhen calls. It starts false, so the first token error in a
	 * process always goes down the logout or registration path.
	 */
	private static boolean loginSusscess = false;
	/**
	 * Refreshed on each isDebug call rather than read directly.
	 */
	protected static Boolean DEBUG = false;
	private static Object lock_device = new Object();
	/**
	 * Cached SHA-1 hex of device identifiers; null until first getDeviceCode, "NotFound" if
	 * hashing fails.
	 */
	private static String deviceCode = null;
	/**
	 * Filled by setPostData or setDeviceCode, whichever reads the Android ID first.
	 */
	private static String androidId = null;
	private static String androidIdCode = null;
	private String channel;
	private ExecutorProvider mNetApiExecutor;
	/**
	 * Static period values appended to every query string by setPostData; written through
	 * setPeriodValue.
	 */
	public static long period = 0;// 经期
	public static long periodIndex = 0;

    private static int DEFAULT_MAX_RETRIES = 5;
	/**
	 * Starts equal to DEFAULT_MAX_RETRIES (5). A retry still rejected raises it to 6, and
	 * retryWhen then treats any value above 5 as a failed login. Any accepted retry resets it to
	 * 5.
	 */
	private static int CURRENT_RETRIES = DEFAULT_MAX_RETRIES;// 当前重试次数

	private PeriodAPI() {
		// All callbacks from sendFailResultCallback and sendSuccessResultCallback run on this
		// executor.
		mNetApiExecutor = ExecutorProvider.getInstance();
	}

	public Context getContext() {
		return ApplicationManager.getInstance();
	}

	public static boolean isDebug() {
		// The configOnline string resource is read on every call, so all URL and domain choices
		// follow it at call time; "0" selects the debug hosts.
		if ("0".equals(Misc.getStrValue(R.string.configOnline))) {
			DEBUG = true;
		} else {
			DEBUG = false;
		}
		return DEBUG;
	}

	public static PeriodAPI getInstance() {
		if (instance == null) {
			synchronized (PeriodAPI.class) {
				if (instance == null)
					instance = new PeriodAPI();
			}
		}
		return instance;
	}

	/**
	 * Exposes the executor used for callback delivery.
	 */
	public Executor getDelivery() {
		return mNetApiExecutor.getExecutor();
	}

	public void apiAsync(final String module, final String action,
			final BasicNetWork.JsonCallBack jsonCallBack) {
		apiAsync(module, action, null, null, jsonCallBack);
	}

	public void apiAsync(final String module, final String action,
			final Map<String,String> realParams, final BasicNetWork.JsonCallBack jsonCallBack) {
		apiAsync(module, action, realParams, null, jsonCallBack);
	}

	/**
	 * A null or empty pairs list becomes a null parameter map, not an empty one.
	 */
	public void apiAsync(final String module, final String action, final List<BasicNameValuePair> pairs,
			final BasicNetWork.JsonCallBack jsonCallBack) {
		final Map<String, String> realParams = getRealParams(pairs);
		apiAsync( module,  action,  realParams,  pairs,
				  jsonCallBack);
	}

	public void apiAsync(final String module,final String action, final Map<String, String> realParams,final List<BasicNameValuePair> pairs,
			final BasicNetWork.JsonCallBack jsonCallBack) {
			// The URL already contains the current token in its query string, so a retry must
			// rebuild the URL to pick up a new token.
			String url = combineUrl(module, action);
			try {
				final long startTimeMills = System.currentTimeMillis();
				((PostFormBuilder)post().url(url)).params(realParams).addMultipartBody(pairs, null, null).build().execute(new JsonCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						if (jsonCallBack != null) {
							ApiModel mApiModel = null;
							String errdesc = null;
							if(e instanceof UnknownHostException || e instanceof UnknownServiceException){
								errdesc = Misc.getStrValue(R.string.lib_core_ui_net_error_3);
							}else if(e instanceof SocketTimeoutException || e instanceof ConnectException){
								errdesc = Misc.getStrValue(R.string.lib_core_ui_net_error_5);
							}else if(e instanceof CacheException){
								errdesc = Misc.getStrValue(R.string.lib_core_ui_net_error_4);
							}
							if(StringsUtils.isNotEmpty(errdesc)){
				                mApiModel = new ApiModel();
				                mApiModel.errdesc = errdesc;
								}
							jsonCallBack.onError( null,mApiModel);
						}
					}
					@Override
					public void onSuccess(final JSONObject response, final int id) {
						try {
							// A null response skips this branch and reaches the else path. There,
							// response.getInt throws, and the outer catch reports onError(null,
							// null).
							if (response != null && (response.getLong("errno") == 10010 || response.getLong("errno") == 10012)) {
								// Token-invalid codes are retried on an io thread and the result
								// is delivered on the main thread. Exceptions from retryWhen, an
								// error errno and a null result reach onError, as on the normal path.
								Observable.just(null).subscribeOn(Schedulers.io()).map(new Func1<Object, JSONObject>() {
									@Override
									public JSONObject call(Object o) {
										JSONObject object = null;
										try {
											// retryWhen blocks on lock_login and may run network
											// calls, so it runs on the io scheduler rather than
											// the callback thread.
											object = retryWhen(response, module, action, realParams, pairs,null, null, false);
										} catch (Exception e) {
											e.printStackTrace();
											throw new RuntimeException(e);
										}
										return object;
									}
								}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
									@Override
									public void onCompleted() {
									}

									@Override
									public void onError(Throwable e) {
										if (jsonCallBack != null) {
											String errdesc = null;
											if (e instanceof UnknownHostException || e instanceof UnknownServiceException) {
												errdesc = Misc.getStrValue(R.string.lib_core_ui_net_error_3);
											} else if (e instanceof HttpException) {
												errdesc = Misc.getStrValue(R.string.lib_core_ui_net_error_5);
											} else if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
												errdesc = Misc.getStrValue(R.string.lib_core_ui_net_error_4);
											}
											ApiModel mApiModel = null;
											if (StringsUtils.isNotEmpty(errdesc)) {
												mApiModel = new ApiModel();
												mApiModel.errdesc = errdesc;
											}
											jsonCallBack.onError(null, mApiModel);
										}
									}

									@Override
									public void onNext(JSONObject jsonObject) {
										if (jsonCallBack != null) {
											try {
												int errno = jsonObject.getInt("errno");
												if (errno != 0) {// errno=0为正确返回
													ApiModel mApiModel = null;
													if (!TextUtils.isEmpty(jsonObject.getString("errdesc"))) {
														mApiModel = new ApiModel();
														mApiModel.errdesc = jsonObject.getString("errdesc");
													}
													jsonCallBack.onError(jsonObject, mApiModel);
												} else {
													jsonCallBack.onSuccess(jsonObject);
												}
											} catch (Exception e) {
												e.printStackTrace();
												jsonCallBack.onError(null, null);
											}

										}
									}
								});
							} else {
								// Any non-token answer, including an error errno, clears the
								// stored token exception.
								mTokenException = null;
								if (jsonCallBack != null) {
									int errno = response.getInt("errno");
									// errno 0 goes to onSuccess. Any other errno goes to onError
									// with the full JSON, and with an ApiModel only when errdesc
									// is non-empty.
									if (errno != 0) {// errno=0为正确返回
										ApiModel mApiModel=null;
										if (!TextUtils.isEmpty(response.getString("errdesc"))){
											mApiModel = new ApiModel();
											mApiModel.errdesc = response
													.getString("errdesc");
										}
											jsonCallBack.onError(response,mApiModel);
									} else {
										jsonCallBack.onSuccess(response);
									}
								}
							}
							// In the token branch this runs right after the retry is scheduled, so
							// the recorded duration covers only the first request.
							long end = System.currentTimeMillis();
							GaAnalytics.trackCategoryEvent("HttpResponse", "Connection", action, end - startTimeMills);
						} catch (Exception e2) {
							if(jsonCallBack != null){
								jsonCallBack.onError(null,null);
							}
						}
					}
				});
			} catch (Exception e) {
			}
	}

	/**
	 * Synchronous GET on the caller's thread. It returns null on any exception, a null response or
	 * an empty body.
	 */
	public JSONObject get(String url) {
		JSONObject json = null;
		try {
			Response response = get().setUrl(url).build().executeSync();
			if (response != null) {
				String result = response.body().string();
				if (StringsUtils.isNotEmpty(result)) {
					json = new JSONObject(result);
				}
			}
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * Passes an empty list, which getRealParams turns into a null map, so no form parameters are
	 * sent.
	 */
	public JSONObject api(String module, String action) throws CacheException {
		return api(module, action, new ArrayList<BasicNameValuePair>());
	}

	public JSONObject api(String module, String action, List<BasicNameValuePair> params) throws CacheException {
		return api(module, action, params, null, null);
	}
	
	public JSONObject api(String module, String action, List<BasicNameValuePair> params, ArrayList<NetRequest> fileArray)throws CacheException {
		return api(module, action, params, fileArray, null);
	}
	
	public JSONObject api(String module, String action, List<BasicNameValuePair> params, ArrayList<NetRequest> fileArray,
		final  BasicNetWork.ProgressCallBack progressCallBack) throws CacheException {
		return api(module, action, params, fileArray, progressCallBack, false);
	}

	/**
	 * API服务请求
	 *
	 * @param params    API参数列表
	 * @param fileArray 参数文件列表
	 * @param isMainThread 更新进度是否在主线程
	 */
	public JSONObject api(String module, String action, final List<BasicNameValuePair> params, ArrayList<NetRequest> fileArray,
			final  BasicNetWork.ProgressCallBack progressCallBack, boolean isMainThread) throws CacheException {
		// Example: api("dymuicapi@user", "reg", ...) posts to the uicapi host, with module "user"
		// and action "reg" plus the shared query string.
		String url = combineUrl(module, action);
		Map<String, String> realParams = getRealParams(params);
		JSONObject json = null;
		try {
			long startTimeMills = System.currentTimeMillis();
			// Blocking call; callers must not be on the main thread for network I/O.
			json = apiQuery(url, realParams, params, fileArray, progressCallBack, isMainThread);
			if (json != null && (json.getLong("errno")==10010||json.getLong("errno")==10012)) { // token失效，重新获取后重试
				json = retryWhen(json, module, action, realParams, params, fileArray, progressCallBack, isMainThread);
			} else {
				mTokenException = null;
			}
			long end = System.currentTimeMillis();
			GaAnalytics.trackCategoryEvent("HttpResponse", "Connection", action, end - startTimeMills);
		} catch (Exception e) {
			// Every failure, including the CacheException from a failed retry, is rethrown as a
			// CacheException. It carries module, action, the parameters and the last JSON
			// received, which is null if none arrived.
			throw new CacheException(module, action, paramToString(params), json+" Exception: "+e);
		}
		return json;
	}

	/**
	 * Builds the progress listener, posts the form plus multipart files, and parses the body as
	 * JSON.
	 */
	private JSONObject apiQuery(String url, Map<String, String> realParams, List<BasicNameValuePair> oldParams, ArrayList<NetRequest> fileArray,
			final BasicNetWork.ProgressCallBack progressCallBack, boolean isMainThread) throws Exception {
		JSONObject json = null;
		ProgressListener progressListener = null;
		if (progressCallBack != null) {
			if (isMainThread) {//主线程更新进度
				progressListener = new ProgressCallback() {
					@Override
					public void onProgressChanged(long currentBytes, long contentLength, boolean done) {
						progressCallBack.setProgress(contentLength, currentBytes);
					}
				};
			} else {//子线程更新进度
				progressListener = new ProgressListener() {
					@Override
					public void onProgress(long currentBytes, long contentLength, boolean done) {
						progressCallBack.setProgress(contentLength, currentBytes);
					}
				};
			}
		}
		// setProgress receives the total length first and then the bytes done, in both listener
		// variants.
		Response response = ((PostFormBuilder) post().url(url)).params(realParams).addMultipartBody(oldParams, fileArray, progressListener).build().executeSync();
		//检测请求成功和失败
		if (response != null) {
			// A non-2xx status raises a CacheException with code and message. A 2xx response
			// with an empty body returns null instead of throwing.
			if (!response.isSuccessful()) {
				int code = response.code();
				String s = response.message();
				throw new CacheException(url, paramToString(oldParams), "{code:" + code + "; message:" + s + "}");
			}
			// The body is read as a string once, so it cannot be read again after this line.
			String result = response.body().string();
			if (StringsUtils.isNotEmpty(result)) {
				json = new JSONObject(result);
			}
		}
		return json;
	}

	// 不带文件与进度的post请求
	private JSONObject apiQuery(String url, Map<String, String> realParams) throws Exception {
		// Plain form POST without files or progress. Unlike the other apiQuery, it parses the body
		// without checking the status code.
		JSONObject json = null;
		Response response = ((PostFormBuilder) post().url(url)).params(realParams).build().executeSync();
		if (response != null) {
			String result = response.body().string();
			if (StringsUtils.isNotEmpty(result)) {
				json = new JSONObject(result);
			}
		}
		return json;
	}
	
	/**
	 * Handles a token-error response; json is the rejected reply. It returns either that reply
	 * (possibly with errdesc changed), a fresh reply after one retry, or throws CacheException if
	 * the retry is still rejected.
	 */
	private JSONObject retryWhen(JSONObject json, String module, String action, Map<String,String> realParams, List<BasicNameValuePair> oldParams, ArrayList<NetRequest> fileArray,
			final BasicNetWork.ProgressCallBack progressCallBack, boolean isMainThread) throws Exception {

        // Serialises concurrent token failures, so only one thread at a time registers or retries,
        // and the static login state stays consistent.
        synchronized (lock_login) {
            String url = combineUrl(module, action);
            String token_value = getToken();
            boolean needRegister = false;
            
            // Example: after one rejected retry CURRENT_RETRIES is 6. Since 6 > 5, the next call
            // drops loginSusscess and takes the logout or registration path instead of retrying
            // again.
            if (TextUtils.isEmpty(token_value) || CURRENT_RETRIES > DEFAULT_MAX_RETRIES) {
                loginSusscess = false;
            }
            if (!loginSusscess) {
            	// A stored nick means the account was registered by the user, so it is logged out
            	// rather than replaced with a new automatic account.
            	if (StringsUtils.isNotEmpty(getNick())) {// 用户已经注册成功
                    Misc.log_e("当前用户身份非游客(已注册用户)");
                    mTokenException = new ResponseCodeException(json.getLong("errno"));
                    // Only an existing errdesc is overwritten; the rest of the reply is returned
                    // unchanged to the caller.
                    if (json.has("errdesc")) {
                        json.put("errdesc", "加载失败");
                    }
                    IMEngine.getIMService(AuthService.class).loginOut();
                } else {
                    needRegister = true;
                }
            } else {
            	// A fresh apiQuery with the already-built URL, which carries the token read at the
            	// start of this method.
            	json = apiQuery(url, realParams, oldParams, fileArray, progressCallBack, isMainThread);
            	// A token that is still rejected raises the counter and surfaces as a
            	// CacheException, which api() wraps again.
            	if (json != null && (json.getLong("errno")==10010||json.getLong("errno")==10012)) { // token仍然失效
            		CURRENT_RETRIES++;
                    throw new CacheException(module, action, paramToString(oldParams), json);
            	} else {
            		// Any non-token reply, including null, resets the counter to 5.
            		CURRENT_RETRIES = DEFAULT_MAX_RETRIES;
            	}
            }
            
            if (needRegister) {
            	// Throws CacheException on failure, which leaves this method before the retry
            	// below.
            	registerNewAccount();
            	if (loginSusscess) {
            		// 重试一遍
            		String tokenString = getToken();
					if (!TextUtils.isEmpty(tokenString)) {
						// The URL built above holds the pre-registration token, so it is rebuilt
						// to carry the token that registerNewAccount just saved.
						url = combineUrl(module, action);
						CURRENT_RETRIES = DEFAULT_MAX_RETRIES;
					}
            		// Retries once with the new token; a second token error raises the counter and
            		// throws, as in the branch above.
            		json = apiQuery(url, realParams, oldParams, fileArray, progressCallBack, isMainThread);
            		if (json != null && (json.getLong("errno")==10010||json.getLong("errno")==10012)) { // token仍然失效
                		CURRENT_RETRIES++;
                        throw new CacheException(module, action, paramToString(oldParams), json);
                	} else {
                		CURRENT_RETRIES = DEFAULT_MAX_RETRIES;
                		loginSusscess = true;
                	}
            	}
            }
            
            return json;
        }
    }
	
	
	/**
	 * With a callback the download is queued and reported through it; with null it runs
	 * synchronously on the caller's thread and the response is discarded.
	 */
	public void downLoadFile(String url, FileDownloadCallback callback) {
		try {
			if (callback != null) {
				get().setUrl(url).build().execute(callback);
			} else {
				get().setUrl(url).build().executeSync();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as downLoadFile: asynchronous with a callback, blocking and result-discarding
	 * without one.
	 */
	public void upLoadFile(String url, File file, Callback callback) {
		try {
			if (callback != null) {
				postFile().url(url).file(file).build().execute(callback);
			} else {
				postFile().url(url).file(file).build().executeSync();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private UrlRequestBuilder get() {
		return new UrlRequestBuilder();
	}

	/**
	 * Each POST carries a User-Agent header taken from ApiConfig, adjusted by the replace below.
	 */
	private PostFormBuilder post(){
		 String Agent = ApiConfig.getUserAgent(false);
		Agent = Agent.replace(String.valueOf(R.string.appverValue),"");
		return new PostFormBuilder().addHeader("User-Agent",(Agent));
	}

	private PostFileBuilder postFile() {
		return new PostFileBuilder();
	}

	/**
	 * Runs the call on OkHttp's own threads. Every outcome is forwarded through
	 * sendFailResultCallback or sendSuccessResultCallback, so results reach the callback on
	 * mNetApiExecutor.
	 */
	public void execute(final RequestCall requestCall, Callback callback) {
		// Callback.EMPTY stands in for null, so the code below never needs null checks on the
		// callback.
		final Callback finalCallback = callback == null ? Callback.EMPTY : callback;
		// The request's type doubles as the id passed back in every callback.
		final int id = requestCall.getBaseRequest().getType();
		requestCall.getCall().enqueue(new okhttp3.Callback()
        {
        	@Override
			public void onFailure(final Call call, final IOException e){
				sendFailResultCallback(call, e, finalCallback, id);
			}

            @Override
            public void onResponse(final Call call, final Response response)
            {
                try {
                	if (call.isCanceled()) {
                        sendFailResultCallback(call, new IOException("Canceled!"), finalCallback, id);
                        return;
                    }
                    // checkResponse decides success; a false result becomes an IOException that
                    // includes the HTTP status code.
                    if (!finalCallback.checkResponse(response, id)) {
                        sendFailResultCallback(call, new IOException("request failed , reponse's code is : " + response.code()), finalCallback, id);
                        return;
                    }
                    // parseResponse must fully consume the body here, because the finally block
                    // closes it before the queued callback runs.
                    Object o = finalCallback.parseResponse(response, id);
            		sendSuccessResultCallback(o, finalCallback, id);
                } catch (Exception e) {
                	sendFailResultCallback(call, e, finalCallback, id);
                	return;
				} finally { 
					// Closing the body releases the connection whether parsing succeeded, failed
					// or was skipped.
					if (response.body() != null) {
						response.body().close();
					}
				}
            }
        });
	}
	
	/**
	 * Posts the failure to mNetApiExecutor after mapping network exceptions to a few plain types.
	 */
	public void sendFailResultCallback(final Call call, final Exception e, final Callback callback, final int id) {
        if (callback != null) {
    		mNetApiExecutor.execute(new Runnable() {
                @Override
                public void run() {
                	Exception throwable = e;
                	Class eClass = e.getClass();
            		if (eClass != null) {
						String className = eClass.getName();
						// Matching works on the class name, and the checks run in order. For
						// example, java.net.ConnectException becomes a new SocketTimeoutException,
						// and any name containing HttpException becomes CacheException(3000, "").
						// The replacement exceptions carry no message.
						if (StringsUtils.countOccurrencesOf(className, "UnknownHostException") == 1 || StringsUtils.countOccurrencesOf(className, "UnknownServiceException") == 1) {
					 		throwable = new UnknownHostException();
					 	} else if (StringsUtils.countOccurrencesOf(className, "SocketTimeoutException") == 1 || StringsUtils.countOccurrencesOf(className, "ConnectException") == 1) {
					 		throwable = new SocketTimeoutException();
					 	} else if (StringsUtils.countOccurrencesOf(className, "HttpException") == 1) {
					 		throwable = new CacheException(3000, "");
					 	}
					}
                    // onRetry always follows onError or onSuccess, and both run on
                    // mNetApiExecutor.
                    callback.onError(call, throwable, id);
                    callback.onRetry(id);
                }
            });     
        }
    }
	
	/**
	 * Posts onSuccess and then onRetry to mNetApiExecutor, in that order.
	 */
	public void sendSuccessResultCallback(final Object object, final Callback callback, final int id) {
        if (callback != null) {
    		mNetApiExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(object, id);
                    callback.onRetry(id);
                }
            });
        }
    }
	
	/**
	 * Creates an account from the device code with a random password and stores its token and uid.
	 * It sets loginSusscess to true only on errno 0, and throws CacheException on any failure.
	 */
	private void registerNewAccount() throws CacheException {
		ArrayList<BasicNameValuePair> param = new ArrayList<>();
		String src = "0123456789";
        Random random = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        // Six digits from SecureRandom, each 0 to 9, for example "407213".
        for (int i = 0; i < 6; i++) {
            builder.append(src.charAt(random.nextInt(src.length())));
        }
		Map<String, String> realParams = new HashMap<>();
		param.add(new BasicNameValuePair("password", builder.toString()));
		param.add(new BasicNameValuePair("noinit", "0"));
		StringBuilder cipherValue = new StringBuilder();
        // The signed text is deviceCode + "user/reg" + password. Its character length is passed to
        // Crypt.encrypt_data along with it.
        cipherValue.append(getDeviceCode()).append("user/reg").append("").append(builder.toString());
		String postCipher = Crypt.encrypt_data(0L, cipherValue.toString(), cipherValue.length());
		param.add(new BasicNameValuePair("sign", postCipher));
		// 自动注册用户的请求参数
		realParams.put("password", builder.toString());
		realParams.put("sign", postCipher);
		realParams.put("noinit", "0");
		// Example: "dymuicapi@user" resolves to the uicapi host with module "user". The query
		// string still includes the current token, which may be empty.
		String url = combineUrl("dymuicapi@user", "reg", true);
		
		try {
			// A null reply makes json.getInt throw; the catch below turns that into a registration
			// CacheException.
			JSONObject json = apiQuery(url, realParams);

			Log.e("retrofit-->","registerNewAccount registerNewAccount \n \n ");
			// The CacheException thrown here is caught by the catch below and rethrown with the
			// exception text as its parameter string.
			if (json.getInt("errno") != 0) {
				loginSusscess = false;
				throw new CacheException("user", "reg", paramToString(param), "自动注册用户失败");
			}
			Settings.set(EVENTS_DATAS_FOR_UPLOAD, "need_upload");

			Settings.set(EVENTS_DATAS_FOR_UPLOAD_2, "need_upload");

			// The token must be saved before the user-change hook and before retryWhen rebuilds
			// its URL, since both read it from Settings.
			saveToken(json);
			UserChangeLogic.onFemaleUserChangeOrLogout();

			UserExtend.SetUserInfo(json.getString("uid"), "");
			loginSusscess = true;
		} catch (Exception e) {
			e.printStackTrace();
			StringBuilder exception_sb = new StringBuilder();
			exception_sb.append(e);
			throw new CacheException("user", "reg", exception_sb, "自动注册用户失败");
		}
	}



	/**
	 * Returns null for a null or empty list. A name that occurs twice keeps only its last value.
	 */
	private Map<String,String> getRealParams(List<BasicNameValuePair> param){
		Map<String,String> params = null;
		if (param != null && param.size()>0) {
				params = new HashMap<>();
				for (BasicNameValuePair value : param) {
					params.put(value.getName(), value.getValue());
				}
			}
		return params;
	}

	private String combineUrl(String module, String action) {
		return combineUrl(module, action, true);
	}

	/**
	 * A module of the form "prefix@name" selects a host by prefix; only the first two parts of the
	 * split are used. A module without "@" uses getUrlRoot.
	 */
	private String combineUrl(String module, String action, boolean needToken) {
		String defaultUrl = getUrlRoot();
		if (!TextUtils.isEmpty(module) && module.contains("@")) {
			String[] s = module.split("@");
			String modulePrefix = s[0];
			// The match is case-insensitive, for example "DYMabc" also counts. Debug builds use
			// http, release builds use https.
			if (StringsUtils.startsWithIgnoreCase(modulePrefix, "dym")) {
				// Example: "dymuicapi" becomes hostName "uicapi".
				String hostName = StringsUtils.delete(modulePrefix, "dym");// 去掉前缀dym
				if (isDebug())
					defaultUrl = "http://" + hostName + ".test.periodapp.example/";
				else
					defaultUrl = "https://" + hostName + ".periodapp.example/";
			} else {
				// Other prefixes become a subdomain of the getUbabyUrlRoot domain, for example
				// "abc@user" gives the abc host with module "user".
				if (isDebug())
					defaultUrl = "http://" + s[0] + getUbabyUrlRoot();
				else
					defaultUrl = "https://" + s[0] + getUbabyUrlRoot();
			}
			module = s[1];
		}
		StringBuilder url = new StringBuilder(defaultUrl);
		try {
			if (isDebug()) {
				android.util.Log.e("tag_lv", "api url = " + module + " / "
						+ action);
			}
			// The final form is root + module + "/" + action + "?" + query string. If setPostData
			// fails, the URL ends with "?" and no parameters.
			url.append(module).append("/").append(action).append("?").append(setPostData(needToken));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url.toString();
	}


	public StringBuilder setPostData()throws UnsupportedEncodingException {
		return setPostData(true);
	}

	/**
	 * 构造post请求参数
	 */
	public StringBuilder setPostData(boolean needToken)throws UnsupportedEncodingException {
		// Any exception while building the query string replaces it with an empty builder, so
		// callers get either the whole string or nothing.
		StringBuilder dataBfr = null;
		try {
			dataBfr = new StringBuilder();
			PackageInfo info = null;
			try {
				info = getContext().getPackageManager()
						.getPackageInfo(getContext().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// getDeviceCode may compute and cache the hashed device code on first use.
			dataBfr.append("device=").append(
					URLEncoder.encode(getDeviceCode(), "UTF-8"));
			// The Android ID is read once and then reused from the static field.
			if (TextUtils.isEmpty(androidId)) {
				androidId = DeviceUtil.getAndroidId(getContext());
			}
			dataBfr.append("&anroidid=").append(
					URLEncoder.encode(androidId, "UTF-8"));
			WifiManager wifi = (WifiManager) getContext().getSystemService(
					Context.WIFI_SERVICE);
			// The MAC is URL-encoded as GBK; every other encoded value uses UTF-8 or the platform
			// default.
			String wifiStr = wifi.getConnectionInfo().getMacAddress(); // 获取MAC地址
			dataBfr.append("&mac=").append(
					wifiStr == null ? "" : URLEncoder.encode(wifiStr, "GBK"));
			dataBfr.append("&ver=");
			if (info != null) {
				dataBfr.append(URLEncoder.encode(
						Integer.toString(info.versionCode), "UTF-8"));
			}
			dataBfr.append("&model=").append(
					URLEncoder.encode(Build.MODEL, "UTF-8"));
			dataBfr.append("&sdkver=").append(
					URLEncoder.encode(Build.VERSION.SDK, "UTF-8"));
			dataBfr.append("&platform=android");
			dataBfr.append("&releasever=").append(
					URLEncoder.encode(Build.VERSION.RELEASE));
			// The channel comes from the app meta-data on first use and is then cached per
			// instance.
			if (TextUtils.isEmpty(channel)) {
				channel = Misc.getAppMeta(getContext(), "UMENG_CHANNEL");
			}
			dataBfr.append("&channel=").append(channel);
			dataBfr.append("&softsource=ubaby");
			
			dataBfr.append("&period=").append(period);// 经期
			dataBfr.append("&period_index=").append(periodIndex);
			dataBfr.append("&networkType=").append(NetStreamUtil.getCurrentNetworkType());
			//添加屏幕宽度、高度、分辨率
			dataBfr.append("&screenWidth=").append(String.valueOf(DeviceUtil.getScreenWidth(ApplicationManager.getContext())));
			dataBfr.append("&screenHeight=").append(String.valueOf(DeviceUtil.getScreenHeight(ApplicationManager.getContext())));
			dataBfr.append("&deviceppi=").append(String.valueOf(DeviceUtil.getDeviceDpi(ApplicationManager.getContext())));
			String access_token = getToken();
			// With needToken true, "&token=" is always present, with an empty value when no token
			// is stored; with false, the parameter is left out.
			if(needToken){
				dataBfr.append("&token=");
				if (StringsUtils.isNotEmpty(access_token)) {
					dataBfr.append(URLEncoder.encode(access_token, "UTF-8"));
				}
			}

			String oaid = DeviceUtil.getOaid();
			// oaid and imsi are appended raw, without URL encoding, and only when non-empty.
			if (!TextUtils.isEmpty(oaid)) {
				dataBfr.append("&oaid=").append(oaid);
			}

			String imsi = DeviceUtil.getImsi(getContext());
			if (!TextUtils.isEmpty(imsi)) {
				dataBfr.append("&imsi=").append(imsi);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataBfr = new StringBuilder();
		}
		return dataBfr;
	}

	/**
	 * 把参数list转换为字符串 .
	 */
	public StringBuilder paramToString(List<BasicNameValuePair> params) {
		// Each pair becomes "name:value" followed by five spaces, for example "a:1     b:2     ".
		// A null list gives an empty builder.
		StringBuilder builder = new StringBuilder();
		if (params != null) {
			for (BasicNameValuePair pair : params) {
				builder.append(pair.getName());
				builder.append(":");
				builder.append(pair.getValue());
				builder.append("     ");
			}
		} else {
			builder = new StringBuilder();
		}
		return builder;
	}

	/**
	 * 保存登录返回的token
	 * 
	 * @param json
	 *            jsonObject数据
	 */
	protected void saveToken(JSONObject json) {
		// A reply without access_token leaves the stored token unchanged.
		if (json != null && json.has("access_token")) {
			try {
				setToken(json.getString("access_token"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置access_token
	 * 
	 * @param token
	 */
	public void setToken(String token) {
		// Storing a new token also clears the token exception, so getTokenException returns null
		// afterwards.
		Settings.set("user_access_token", token);
		mTokenException = null;
	}

	/**
	 * 获取access_token
	 * 
	 * @return token
	 */
	public String getToken() {
		// Assumes Settings.get returns non-null here; a null would throw on contains.
		String token = Settings.get("user_access_token");
		// Example: "ab%23cd" is rewritten in Settings as "ab-cd", and the re-read value is
		// returned.
		if (token.contains("%23")) {
			Settings.set("user_access_token", token.replace("%23", "-"));
		}
		return Settings.get("user_access_token");
	}

	/**
	 * 获取当前用户的nick
	 */
	public String getNick() {
		// A non-empty nick is what retryWhen uses to tell a user-registered account from an
		// automatic one.
		return Settings.get("user_nick");
	}

	/**
	 * 获取错误结果
	 */
	public ResponseCodeException getTokenException() {
		// Non-null only after retryWhen rejected a registered user's token and no later request or
		// setToken has cleared it.
		return mTokenException;
	}

	/**
	 * 获取API地址
	 * 
	 * @return 接口地址
	 */
	public String getDomain() {
		// Follows isDebug at call time, so it can change if the configOnline resource differs.
		return isDebug() ? "testapi.periodapp.example/v1/" : "api.periodapp.example/v1/";
	}

	/**
	 * 获取API域名
	 * 
	 * @return 域名组合
	 */
	public String getUrlRoot() {
		return isDebug() ? "http://" + getDomain() : "https://" + getDomain();
	}

	/**
	 * 获取子站域名
	 *
	 * @return url root
	 */
	public String getUbabyUrlRoot() {
		// Used by combineUrl as the suffix after a non-"dym" prefix.
		return isDebug() ? ".test.babyhub.example/" : ".babyhub.example/";
	}

	/**
	 * 获取Device的hashcode，做一次缓存然后延迟初始化，这样程序启动的时候如果没有用到，就不会费事了
	 */
	public String getDeviceCode() {
		// Holding lock_device makes the lazy computation run once even with concurrent callers.
		synchronized (lock_device) {
			if (deviceCode == null)
				setDeviceCode();
			return deviceCode;
		}
	}

	/**
	 * 设置deviceCode
	 */
	public void setDeviceCode() {
		// setDeviceCode is public and takes no lock. Called directly, it only recomputes while
		// deviceCode is still null.
		if (deviceCode == null) {
			// Set before hashing, so any failure below leaves "NotFound" as the cached value.
			deviceCode = "NotFound";
			try {
				String m_szDevIDShort = null;
				String m_szImei = null;
				String m_szAndroidId = null;
				String m_szWLANMAC = null;
				String m_szBTMAC = "";
				String m_szLongID = null;
				try {
					m_szImei = DeviceUtil.getImei(ApplicationManager
							.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					m_szDevIDShort = Build.BOARD + Build.BRAND
							+ Build.CPU_ABI + Build.DEVICE + Build.DISPLAY
							+ Build.HOST + Build.ID + Build.MANUFACTURER
							+ Build.MODEL + Build.PRODUCT + Build.TAGS
							+ Build.TYPE + Build.USER;
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					m_szAndroidId = android.provider.Settings.Secure
							.getString(getContext().getContentResolver(),
									android.provider.Settings.Secure.ANDROID_ID);
					androidId = m_szAndroidId;
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					WifiManager wm = (WifiManager) getContext()
							.getSystemService(Context.WIFI_SERVICE);
					m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// vivo X1w 系统4.1.1 上不读取蓝牙地址
				if (Build.MODEL.equals("vivo X1w")
						&& Build.VERSION.RELEASE.equals("4.1.1")) {
				} else {
					try {
						BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter
								.getDefaultAdapter(); // Local Bluetooth adapter
						if (m_BluetoothAdapter != null)
							m_szBTMAC = m_BluetoothAdapter.getAddress();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Missing parts join as the text "null", and the Bluetooth part stays empty when
				// skipped or unavailable.
				m_szLongID = m_szImei + m_szAndroidId + m_szDevIDShort
						+ m_szWLANMAC + m_szBTMAC;
				MessageDigest sha1 = MessageDigest.getInstance("sha-1");
				sha1.update(m_szLongID.getBytes());
				byte[] hex = sha1.digest();
				StringBuffer buf = new StringBuffer();
				for (byte b : hex) {
					// b & 0xFF turns a signed byte into 0 to 255, so -1 becomes "ff", and padding
					// turns 0x0A into "0a". The result is always 40 hex characters for SHA-1.
					String t = Integer.toHexString(b & 0xFF).toLowerCase(
							Locale.getDefault());
					if (t.length() < 2)
						t = "0" + t;
					buf.append(t);
				}
				deviceCode = buf.toString();
				MessageDigest androidIdSha1 = MessageDigest.getInstance("sha-1");
				androidIdSha1.update(m_szAndroidId.getBytes());
				byte[] hex2 = androidIdSha1.digest();
				StringBuffer buf2 = new StringBuffer();
				for (byte b : hex2) {
					String t = Integer.toHexString(b & 0xFF).toLowerCase(
							Locale.getDefault());
					if (t.length() < 2)
						t = "0" + t;
					buf2.append(t);
				}
				androidIdCode = buf2.toString();
				android.util.Log.e("tag_api", "deviceCode = " + deviceCode + "   androidIdCode = " + androidIdCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * IM登录
	 */
	public void imAuthLogin() {
		// Nothing happens when no user_id is stored. A uid that is not a number logs in with
		// openId 0.
		String uid = Settings.get("user_id");
		if (StringsUtils.isNotEmpty(uid)) {
			long openId = Misc.parseLong(uid, 0L);
			AuthService mAuthService = IMEngine.getIMService(AuthService.class);
			if (mAuthService != null) {
				IMEngine.getIMService(AuthService.class).login(null, openId, UserExtend.getToken(), "ubaby");
				if (!mAuthService.isLogin()) {
				}
			}
		}

	}

	/**
	 * The int period is widened to long; both values are sent with every later request.
	 */
	public static void setPeriodValue(int mperiod, long mperiodIndex){
		period = mperiod;
		periodIndex = mperiodIndex;
	}



	
	/**
	 * Cancels both queued and running calls on the shared OkHttp client whose request tag equals
	 * this tag. The tag must be non-null, since equals is called on it.
	 */
	public void cancelTag(Object tag){
		OkHttpClient mOkHttpClient = OkHttpUtils.getInstance().getOkHttpClient();
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()){
            if (tag.equals(call.request().tag())){
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()){
            if (tag.equals(call.request().tag())){
                call.cancel();
            }
        }
	} 
}
