/*
 * Builds API URLs that carry device, app and session query parameters, sends multipart POST
 * requests either synchronously or through a JSON callback, and parses the reply into a
 * JSONObject. When a reply has errno 10010 or 10012, requestWithRelogin holds a shared lock and
 * either logs out a user who has a nick or registers a guest account and re-sends the request
 * once. Guest registration stores the returned token in preferences, and every later URL picks
 * that token up. Shared static state ties these paths together: the registered flag, retryCount,
 * the cached device code and the period values. The SHA-1 device code is generated lazily under
 * its own lock.
 */
package com.obnolio.controller.api;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import rx.Observable;
import rx.Subscriber;

import com.obnolio.controller.R;
import com.obnolio.controller.analytics.GaAnalytics;
import com.obnolio.controller.network.builder.MultipartRequestBuilder;
import com.obnolio.controller.network.builder.UrlRequestBuilder;
import com.obnolio.controller.network.error.ResponseCodeException;
import com.obnolio.controller.network.progress.ProgressCallback;
import com.obnolio.controller.network.progress.ProgressListener;
import com.obnolio.controller.apinew.ApiConfig;
import com.obnolio.controller.user.CountInfoCache;
import com.obnolio.controller.user.UserSession;
import com.obnolio.im.IMEngine;
import com.obnolio.im.ctrl.auth.AuthService;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.DeviceUtil;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.libcore.util.NetworkUtils;
import com.obnolio.libcore.util.text.StringUtils;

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
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

/**
 * Singleton reached through getInstance. Static fields hold the state that every caller shares.
 */
public class ApiClient {
	/**
	 * Serializes requestWithRelogin so that concurrent relogins cannot interleave their updates to
	 * registered and retryCount.
	 */
	private static Object syncLock = new Object();
	/**
	 * True after a successful guest registration. requestWithRelogin clears it when the token is
	 * empty or retryCount has passed maxRetry.
	 */
	private static boolean registered = false;
	private ApiClient() {

	}

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	public volatile static ApiClient instance = null;

	/**
	 * 当前的应用上下文
	 */
	public Context getContext() {
		return ApplicationManager.getInstance();
	}

	/**
	 * Holds only the result of the last isTestEnv call. That method recomputes it from the
	 * resource on each call.
	 */
	protected static Boolean testMode = false;

	/**
	 * 判断当前配置是否为测试MODE
	 */
	public static boolean isTestEnv() {
		// A configOnline resource equal to "0" selects the test hosts; any other value selects the
		// live hosts.
		if ("0".equals(MiscUtils.getStringResource(R.string.configOnline))){
			testMode = true;
		} else {
			testMode = false;
		}
        return testMode;
    }

	/**
	 * Double-checked locking: the unsynchronized check keeps the common path lock-free, and the
	 * second check stops two threads from both creating an instance.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			synchronized (ApiClient.class) {
				if (instance == null) {
					instance = new ApiClient();
				}
			}
		}
		return instance;
	}

	/**
	 * Guards the lazy creation of deviceCode in getDeviceCode.
	 */
	private static Object deviceLock = new Object();

	public Executor getExecutor() {
		return executorProvider.getExecutor();
	}

	/**
	 * 用来记录设备码
	 */
	private static String deviceCode = null;
	/**
	 * Cached Android ID used by buildCommonParams. generateDeviceCode also fills it.
	 */
	private static String androidId = null;
	/**
	 * Lowercase hex SHA-1 of the Android ID. It is written only by generateDeviceCode.
	 */
	private static String androidIdCode = null;
	/**
	 * Set when relogin is refused for a user with a nick. Cleared by a normal reply and by
	 * saveAccessToken.
	 */
	private volatile ResponseCodeException lastError = null;
	/**
	 * Channel read lazily from manifest meta-data and then reused for every URL.
	 */
	private String channel;

	public void requestAsync(final String opsKey, final String cmd, final NetConfig.JsonCallback callback) {
		this.requestAsync(opsKey, cmd, null, null, callback);
	}

	/**
	 * 在子线程内执行
	 */
	public void requestAsync(final String opsKey, final String cmd, final Map<String, String> params, final NetConfig.JsonCallback callback) {
		this.requestAsync(opsKey, cmd, params, null, callback);
	}

	/**
	 * 在子线程内执行
	 */
	public void requestAsync(final String opsKey, final String cmd, List<BasicNameValuePair> params, final NetConfig.JsonCallback callback) {
		// The same pair list becomes the query-parameter map and is also passed on as the files
		// argument.
		Map<String, String> pMap = listToMap(params);
		this.requestAsync(opsKey, cmd, pMap, params, callback);
	}

	/**
	 * 在子线程执行
	 * 
	 * @param params 请求参数
	 */
	public void requestAsync(final String opsKey, final String cmd, final Map<String, String> params, final List<BasicNameValuePair> files, final NetConfig.JsonCallback callback) {
		// The URL already carries the common parameters and the current token.
		String requestUrl = buildUrl(opsKey, cmd);
		try {
			// Start time for the request duration reported to analytics after the reply.
			final long curTime = System.currentTimeMillis();
			((MultipartRequestBuilder) newAgentPostBuilder()
					.setUrl(requestUrl))
					.setQueryParams(params)
					.addFiles(files, null, null)
					.build()
					.execute(new JsonCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							// Maps transport failures to a message: unknown host or service gives
							// net_error_3, timeout or refused connection gives net_error_5,
							// CacheException gives net_error_4. Any other exception reaches the
							// callback with a null ErrorInfo.
							if (callback != null) {
								String desc = null;
								if (e instanceof UnknownHostException || e instanceof UnknownServiceException) {
									desc = MiscUtils.getStringResource(R.string.lib_core_ui_net_error_3);
								} else if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
									desc = MiscUtils.getStringResource(R.string.lib_core_ui_net_error_5);
								} else if (e instanceof CacheException) {
									desc = MiscUtils.getStringResource(R.string.lib_core_ui_net_error_4);
								}
								ErrorInfo errorInfo = null;
								if (StringUtils.isNotEmpty2(desc)) {
									errorInfo = new ErrorInfo();
									errorInfo.message = desc;
								}
								callback.onError(null, errorInfo);
							}
						}

						@Override
						public void onSuccess(JSONObject jsonObject, int currentRetryCount) {
							try {
								// errno 10010 or 10012 sends the request down the relogin path
								// instead of straight to the callback.
								if (jsonObject != null && (jsonObject.getLong("errno") == 10010l || jsonObject.getLong("errno") == 10012L)) {
									// requestWithRelogin blocks on the lock and the network, so it
									// runs on the io scheduler and its result comes back on the
									// main thread.
									Observable.just((Object) null)
											.subscribeOn(rx.schedulers.Schedulers.io())
											.map(new rx.functions.Func1() {
												@Override
												public JSONObject call(Object o) {
													JSONObject ret = null;
													try {
														// Passes the map as paramMap and the pair list as
														// params, with no upload files. Any exception here
														// is swallowed, so the map emits null and the
														// callback's onSuccess receives null.
														ret = requestWithRelogin(jsonObject, opsKey, cmd, params, files, null, null, false);
													} catch (Exception e) {
														e.printStackTrace();
													}
													return ret;
												}
											}).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
											.subscribe(new Subscriber() {
												@Override
												public void onCompleted() {
												}

												@Override
												public void onError(Throwable e) {
													// Reached only if something in the chain throws
													// outside the map's own try. The mapping differs
													// from the first onError: timeouts give net_error_4
													// and HttpException gives net_error_5.
													if (callback != null) {
														String desc = null;
														if (e instanceof UnknownHostException || e instanceof UnknownServiceException) {
															desc = MiscUtils.getStringResource(R.string.lib_core_ui_net_error_3);
														} else if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
															desc = MiscUtils.getStringResource(R.string.lib_core_ui_net_error_4);
														} else if (e instanceof HttpException) {
															desc = MiscUtils.getStringResource(R.string.lib_core_ui_net_error_5);
														}
														ErrorInfo errorInfo = null;
														if (StringUtils.isNotEmpty2(desc)) {
															errorInfo = new ErrorInfo();
															errorInfo.message = desc;
														}
														callback.onError(null, errorInfo);
													}
												}

												@Override
												public void onNext(Object o) {
													deliverSuccess((JSONObject) o);
												}

												// If callback.onSuccess itself throws, the callback
												// then also receives onError(null, null).
												public void deliverSuccess(JSONObject response) {
													if (callback != null) {
														try {
															callback.onSuccess(response);
														} catch (Exception e) {
															e.printStackTrace();
															callback.onError(null, null);
														}
													}
												}
											});
								} else {
									lastError = null;
									if (callback != null) {
										// errno 0 is success. Any other errno goes to onError with
										// errdesc as the message. A missing errdesc makes
										// getString throw, which ends in onError(null, null)
										// below.
										if (jsonObject.getInt("errno") == 0) {
											callback.onSuccess(jsonObject);
										} else {
											ErrorInfo errorInfo = null;
											if (!TextUtils.isEmpty(jsonObject.getString("errdesc"))) {
												errorInfo = new ErrorInfo();
												errorInfo.message = jsonObject.getString("errdesc");
											}
											callback.onError(jsonObject, errorInfo);
										}
									}
								}
								// On the relogin branch the duration is recorded before the
								// background retry has finished.
								long endTime = System.currentTimeMillis();
								GaAnalytics.trackCategoryEvent("HttpResponse", "Connection", cmd, endTime - curTime);
							} catch (Exception e) {
								// Any failure in parsing or in the callback, including a null
								// reply reaching getInt, is reported as onError(null, null).
								if (callback != null) {
									callback.onError(null, null);
								}
							}
						}
					});
		} catch (Exception e) {
		}

	}

	/**
	 * Plain GET. Returns null when there is no response, when the body is empty, or when any
	 * exception occurs, because the catch swallows everything.
	 */
	public JSONObject fetchJson(String url) {
		JSONObject json = null;
		try {
			Response response = newGetBuilder()
					.setUrl(url)
					.build()
					.executeSync();
			if (response != null) {
				String result = response.body().string();
				if (StringUtils.isNotEmpty2(result)) {
					return new JSONObject(result);
				}
			}
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * 用于在子线程中执行
	 * 
	 * @param opsKey 运维的服务key
	 * @param cmd    url上的请求key
	 * @throws CacheException
	 */
	public JSONObject requestSync(String opsKey, String cmd) throws CacheException {
		// An empty list makes listToMap return null, so no query-parameter map is set.
		return this.requestSync(opsKey, cmd, new ArrayList<BasicNameValuePair>());
	}

	/**
	 * 用于在子线程中执行
	 * 
	 * @param opsKey 运维的服务key
	 * @param cmd    url上的请求key
	 * @param params 请求参数
	 * @throws CacheException
	 */
	public JSONObject requestSync(String opsKey, String cmd, List<BasicNameValuePair> params) throws CacheException {
		return this.requestSync(opsKey, cmd, params, null, null);
	}

	/**
	 * 用于在子线程中执行
	 *
	 * @param uploadFiles 上传的文件信息
	 * @throws CacheException
	 */
	public JSONObject requestSync(String opsKey, String cmd, List<BasicNameValuePair> params, ArrayList<NetRequest> uploadFiles) throws CacheException {
		return this.requestSync(opsKey, cmd, params, uploadFiles, null);
	}

	/**
	 * 用于在子线程中执行
	 * 
	 * @param params         请求参数
	 * @param uploadFiles    上传的文件信息
	 * @throws CacheException
	 */
	public JSONObject requestSync(String opsKey, String cmd, final List<BasicNameValuePair> params, final ArrayList<NetRequest> uploadFiles, NetConfig.ProgressListener onProgressEvt)
			throws CacheException {
		return this.requestSync(opsKey, cmd, params, uploadFiles, onProgressEvt, false);
	}

	/**
	 * 用于在子线程中执行
	 * 
	 * @param opsKey 后台的服务key
	 * @param cmd    后台的cmd
	 * @throws CacheException
	 */
	public JSONObject requestSync(String opsKey, String cmd, final List<BasicNameValuePair> params, final ArrayList<NetRequest> uploadFiles, NetConfig.ProgressListener onProgressEvt, boolean isUseRxProgress)
			throws CacheException {
		// The call order is: build the URL with the token, post, check errno, relogin if needed,
		// then record the timing.
		String requestUrl = buildUrl(opsKey, cmd);
		Map<String, String> paramMap = listToMap(params);
		JSONObject jsonObject = null;
		try {
			final long curTime = System.currentTimeMillis();
			// Throws CacheException for a non-2xx status, and may return null for an empty body.
			jsonObject = executeRequest(requestUrl, paramMap, params, uploadFiles, onProgressEvt, isUseRxProgress);
			if (jsonObject != null && (jsonObject.getLong("errno") == 10010l || jsonObject.getLong("errno") == 10012L)) {
				// The relogin result replaces the first reply, so the caller may receive null
				// after a logout.
				jsonObject = requestWithRelogin(jsonObject, opsKey, cmd, paramMap, params, uploadFiles, onProgressEvt, isUseRxProgress);
			} else {
				lastError = null;
			}
			long endTime = System.currentTimeMillis();
			GaAnalytics.trackCategoryEvent("HttpResponse", "Connection", cmd, endTime - curTime);
		} catch (Exception e) {
			// Every exception, including the CacheException thrown inside relogin, is rewrapped
			// with the parameters and the partial reply text. That text reads "null" when no JSON
			// was parsed.
			throw new CacheException(opsKey, cmd, buildParamString(params), jsonObject + " Exception: " + e);
		}

		return jsonObject;
	}

	private JSONObject executeRequest(String requestUrl, Map<String, String> paramMap, final List<BasicNameValuePair> params,
									  final ArrayList<NetRequest> uploadFiles, NetConfig.ProgressListener onProgressEvt, boolean isUseRxProgress) throws Exception {
		JSONObject jsonObject = null;
		ProgressListener progressListener = null;
		// Adapts the library's progress callback to the NetConfig listener, swapping the argument
		// order. With 4096 of 10000 bytes sent, onProgress(4096, 10000) is called.
		if (onProgressEvt != null) {
			// Chooses the ProgressCallback subtype or the plain ProgressListener. Both forward the
			// same values.
			if (isUseRxProgress) {
				final NetConfig.ProgressListener listener = onProgressEvt;
				progressListener = new ProgressCallback() {
					@Override
					public void onProgressChanged(long contentLength, long numBytes, boolean done) {
						listener.onProgress(numBytes, contentLength);
					}
				};
			} else {
				final NetConfig.ProgressListener listener = onProgressEvt;
				progressListener = new ProgressListener() {
					@Override
					public void onProgress(long contentLength, long numBytes, boolean done) {
						listener.onProgress(numBytes, contentLength);
					}
				};
			}
		}
		MultipartRequestBuilder postBuilder = ((MultipartRequestBuilder) newAgentPostBuilder()
				.setUrl(requestUrl))
				.setQueryParams(paramMap)
				.addFiles(params, uploadFiles, progressListener);
		final Response response = postBuilder.build().executeSync();
		if (response != null) {
			// A status outside 200..299 throws with the code and message, and the body is not
			// read.
			if (response.isSuccessful() == false) {
				int code = response.code();
				String message = response.message();
				throw new CacheException(requestUrl, buildParamString(params), "{code:" + code + "; message:" + message + "}");
			} else {
				// An empty body leaves jsonObject null, so callers must handle a null reply.
				String result = response.body().string();
				if (StringUtils.isNotEmpty2(result)) {
					jsonObject = new JSONObject(result);
				}
			}
		}
		return jsonObject;
	}

	/**
	 * Unlike executeRequest, sends no files and does not check the status, so an error page body
	 * is still parsed as JSON.
	 */
	private JSONObject executeSimple(String requestUrl, Map<String, String> paramMap) throws Exception {
		MultipartRequestBuilder postBuilder = ((MultipartRequestBuilder) newAgentPostBuilder()
				.setUrl(requestUrl))
				.setQueryParams(paramMap);
		final Response response = postBuilder.build().executeSync();
		if (response != null) {
			String result = response.body().string();
			if (StringUtils.isNotEmpty2(result)) {
				return new JSONObject(result);
			}
		}
		return null;
	}

	/**
	 * retryCount starts equal to maxRetry. One failed retry raises it to 6, which is above
	 * maxRetry, so the next relogin forces a fresh guest registration.
	 */
	private static int maxRetry = 5;
	private static int retryCount = maxRetry;

	private JSONObject requestWithRelogin(JSONObject jsonObject, String opsKey, String cmd, Map<String, String> paramMap, List<BasicNameValuePair> params, ArrayList<NetRequest> uploadFiles, NetConfig.ProgressListener onProgressEvt,
										  boolean isUseRxProgress) throws Exception {
		synchronized (syncLock) {
			String requestUrl = buildUrl(opsKey, cmd);
			// An empty token or an exhausted retry count clears registered and forces the
			// registration branch.
			if (TextUtils.isEmpty(getAccessToken()) || retryCount > maxRetry) {
				registered = false;
			}
			if (!registered) {
				// A stored nick marks a registered user. No guest account is created; the user is
				// logged out and null is returned.
				if (StringUtils.isNotEmpty2(getUserNick())) {
					MiscUtils.logError("当前用户身份非游客(已注册用户)");
					lastError = new ResponseCodeException(jsonObject.getLong("errno"));
					if (jsonObject.has("errdesc")) {
						// Only overwrites errdesc when the reply already has that key.
						jsonObject.put("errdesc", "加载失败");
					}
					IMEngine.getIMService(AuthService.class).loginOut();
					jsonObject = null;
				} else {
					registerGuest();
					if (registered) {
						if (!TextUtils.isEmpty(getAccessToken())) {
							// The URL built before registration carries the old token, so it is
							// rebuilt to include the one that registerGuest just saved.
							requestUrl = buildUrl(opsKey, cmd);
							retryCount = maxRetry;
						}
						jsonObject = executeRequest(requestUrl, paramMap, params, uploadFiles, onProgressEvt, isUseRxProgress);
						if (jsonObject != null && (jsonObject.getLong("errno") == 10010l || jsonObject.getLong("errno") == 10012L)) {
							// A second 10010 or 10012 after registering bumps retryCount past
							// maxRetry and throws, so the next call registers again.
							retryCount++;
							throw new CacheException(opsKey, cmd, buildParamString(params), jsonObject);
						} else {
							retryCount = maxRetry;
							registered = true;
						}
					} else {
						jsonObject = null;
					}
				}
			} else {
				// Already registered: the request is simply re-sent once with the current token.
				jsonObject = executeRequest(requestUrl, paramMap, params, uploadFiles, onProgressEvt, isUseRxProgress);
				if (jsonObject != null && (jsonObject.getLong("errno") == 10010l || jsonObject.getLong("errno") == 10012L)) {
					retryCount++;
					throw new CacheException(opsKey, cmd, buildParamString(params), jsonObject);
				} else {
					// Any other reply resets the counter to its starting value.
					retryCount = maxRetry;
				}
			}
			return jsonObject;
		}
	}

	/**
	 * With a callback the GET runs asynchronously; without one it runs synchronously and the
	 * response is discarded. An IOException is only logged.
	 */
	public void sendCallback(String url, FileDownloadCallback callback) {
		try {
			if (callback != null) {
				newGetBuilder()
						.setUrl(url)
						.build()
						.execute(callback);
			} else {
				newGetBuilder()
						.setUrl(url)
						.build()
						.executeSync();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private UrlRequestBuilder newGetBuilder() {
		return new UrlRequestBuilder();
	}

	/**
	 * The user agent is added through addFormParam on every POST built here.
	 */
	private MultipartRequestBuilder newAgentPostBuilder() {
		String userAgent = ApiConfig.getUserAgent(false);
		userAgent = userAgent.replace(String.valueOf(R.string.appverValue), "");
		MultipartRequestBuilder postBuilder = new MultipartRequestBuilder();
		return postBuilder.addFormParam("User-Agent", userAgent);
	}

	public void enqueueCall(final RequestCall requestCall, final Callback callback) {
		// A null callback is replaced by Callback.EMPTY, so the notify methods always have a
		// target.
		final Callback resolved = callback == null ? Callback.EMPTY : callback;
		// The request type is read once and passed to every notify and Callback method.
		final int requestType = requestCall.getBaseRequest().getType();
		requestCall.getCall().enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				notifyFailure(call, e, resolved, requestType);
			}
			@Override
			public void onResponse(final Call call, final Response response) {
				try {
					// A cancelled call is reported as a failure carrying an IOException with the
					// message "Canceled!".
					if (call.isCanceled()) {
						notifyFailure(call, new IOException("Canceled!"), resolved, requestType);
						return;
					}
					// The Callback decides whether the response counts as success. If it does not,
					// the failure message includes the status code.
					if (!resolved.checkResponse(response, requestType)) {
						notifyFailure(call, new IOException("request failed , reponse's code is : " + response.code()), resolved, requestType);
						return;
					}
					Object resultData = resolved.parseResponse(response, requestType);
					notifySuccess(resultData, resolved, requestType);
				} catch (Exception e) {
					// Exceptions from checkResponse or parseResponse also become failures.
					notifyFailure(call, e, resolved, requestType);
				} finally {
					// The body is closed on every path once a response arrives, including after
					// parseResponse has read it.
					if (response.body() != null) {
						response.body().close();
					}
				}
			}
		});
	}

	/**
	 * Rewrites the exception by matching its class name. For example, java.net.ConnectException
	 * becomes a plain SocketTimeoutException, and a class named HttpException becomes
	 * CacheException(3000, ""). The original exception's message is dropped in those cases.
	 */
	public void notifyFailure(final Call call, final Exception e, final Callback callback, final int requestType) {
		if (callback != null) {
			executorProvider.execute(new Runnable() {
				@Override
				public void run() {
					Class clazz = e.getClass();
					Exception error = e;
					if (clazz != null) {
						String name = clazz.getName();
						if (StringUtils.countOccurrences(name, "UnknownHostException") == 1 || StringUtils.countOccurrences(name, "UnknownServiceException") == 1) {
							error = new UnknownHostException();
						} else if (StringUtils.countOccurrences(name, "SocketTimeoutException") == 1 || StringUtils.countOccurrences(name, "ConnectException") == 1) {
							error = new SocketTimeoutException();
						} else if (StringUtils.countOccurrences(name, "HttpException") == 1) {
							error = new CacheException(3000, "");
						}
					}
					// onRetry always follows onError, and both run on the executor supplied by
					// executorProvider.
					callback.onError(call, error, requestType);
					callback.onRetry(requestType);
				}
			});
		}
	}

	/**
	 * Runs onSuccess and then onRetry on the provider's executor.
	 */
	public void notifySuccess(final Object responsePart, final Callback callback, final int requestType) {
		if (callback != null) {
			executorProvider.execute(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(responsePart, requestType);
					callback.onRetry(requestType);
				}
			});
		}
	}

	/**
	 * 使用设备码注册
	 */
	private void registerGuest() throws CacheException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		SecureRandom random = new SecureRandom();
		StringBuilder passCode = new StringBuilder();
		// Builds a six-digit numeric password from SecureRandom.
		for (int i = 0; i < 6; i++) {
			passCode.append("0123456789".charAt(random.nextInt("0123456789".length())));
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		params.add(new BasicNameValuePair("password", passCode.toString()));
		params.add(new BasicNameValuePair("noinit", "0"));
		// The sign input is the device code, then "user/reg", then the password, and the whole
		// string is passed to Crypt.encrypt_data along with its length.
		StringBuilder sign = new StringBuilder();
		sign.append(getDeviceCode());
		sign.append("user/reg");
		sign.append("");
		sign.append(passCode.toString());
		String signData = Crypt.encrypt_data(0L, sign.toString(), sign.length());
		params.add(new BasicNameValuePair("sign", signData));

		// Only this map is sent. The pair list is kept just for the text of error messages.
		paramMap.put("password", passCode.toString());
		paramMap.put("sign", signData);
		paramMap.put("noinit", "0");

		// The "dym" prefix rule in buildUrl picks the host, and the path becomes "user/reg". The
		// current token, possibly empty, is still appended.
		String url = buildUrl("dymuicapi@user", "reg", true);
		try {
			// A null reply makes getInt throw, which lands in the catch below.
			JSONObject jsonObject = executeSimple(url, paramMap);
			Log.e("retrofit-->", "registerNewAccount registerNewAccount " + "\n \n ");
			// A non-zero errno throws here. The catch below rewraps it in a new CacheException.
			if (jsonObject.getInt("errno") != 0) {
				registered = false;
				throw new CacheException("user", "reg", buildParamString(params), "自动注册用户失败");
			} else {
				PrefsHelper.put("events_datas_for_upload", "need_upload");
				PrefsHelper.put("events_datas_for_upload2", "need_upload");
				// Saves the token before saving the uid, so URLs built after this return carry the
				// new token.
				saveToken(jsonObject);
				CountInfoCache.resetCountInfo();
				UserSession.saveUser(jsonObject.getString("uid"), "");
				registered = true;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new CacheException("user", "reg", new StringBuilder().append(e), "自动注册用户失败");
		}
	}

	/**
	 * Returns null for a null or empty list. When names repeat, the last value wins.
	 */
	private Map<String, String> listToMap(List<BasicNameValuePair> params) {
		Map<String, String> paramMap = null;
		if (params != null && params.size() > 0) {
			paramMap = new HashMap<String, String>();
			for (BasicNameValuePair param : params) {
				paramMap.put(param.getName(), param.getValue());
			}
		}
		return paramMap;
	}

	/**
	 * 在调用api时,组装请求URL
	 */
	private String buildUrl(String opsKey, String cmd) {
		// Always includes the token parameter.
		return buildUrl(opsKey, cmd, true);
	}

	/**
	 * 在调用api时,组装请求URL
	 * 
	 * @param opsKey 路径中第一个斜杠之前的部分，可用“前缀@路径”指定服务
	 * @param cmd    正常请求cmd值
	 */
	private String buildUrl(String opsKey, String cmd, boolean needToken) {
		String baseUrl = getBaseUrl();
		if (!TextUtils.isEmpty(opsKey)) {
			// "prefix@path" replaces the base host and uses only the text between the first and
			// second "@" as the path; anything after a second "@" is dropped.
			if (opsKey.contains("@")) {
				// 指定固定 servicekey
				String[] v = opsKey.split("@");
				String servicePrefix = v[0];
				// Prefixes starting with "dym" in any case are passed through StringUtils.delete,
				// and the result becomes the host label. Other prefixes are combined with
				// getDomainSuffix.
				if (StringUtils.startsWithIgnoreCase(servicePrefix, "dym")) {
					servicePrefix = StringUtils.delete(servicePrefix, "dym");
					baseUrl = isTestEnv() ? "http://" + servicePrefix + ".test.apphost.example/" : "https://" + servicePrefix + ".apphost.example/";
				} else {
					baseUrl = isTestEnv() ? "http://" + v[0] + getDomainSuffix() : "https://" + v[0] + getDomainSuffix();
				}
				opsKey = v[1];
			}
		}
		// The result has the shape base + opsKey + "/" + cmd + "?" + common parameters. For
		// example, opsKey "user" and cmd "info" give ".../v1/user/info?device=...".
		StringBuilder urlSb = new StringBuilder(baseUrl);
		try {
			if (isTestEnv()) {
				Log.e("tag_lv", "api url = " + opsKey + " / " + cmd);
			}
			urlSb.append(opsKey);
			urlSb.append("/");
			urlSb.append(cmd);
			urlSb.append("?");
			urlSb.append(buildCommonParams(needToken));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return urlSb.toString();
	}

	/**
	 * 组装公用请求参数
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public StringBuilder buildCommonParams(boolean needToken) throws UnsupportedEncodingException {
		// Any exception inside resets the builder to empty, so the URL then ends at "?".
		StringBuilder sb = null;
		try {
			sb = new StringBuilder();
			PackageInfo pinfo = null;
			try {
				// If the package lookup fails, pinfo stays null and ver is sent with an empty
				// value.
				pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			sb.append("device=");
			// The first call may generate the device code here, on the calling thread.
			sb.append(URLEncoder.encode(getDeviceCode(), "UTF-8"));
			if (TextUtils.isEmpty(androidId)) {
				androidId = DeviceUtil.getAndroidId(getContext());
			}
			sb.append("&anroidid=");
			sb.append(URLEncoder.encode(androidId, "UTF-8"));

			String mac = ((WifiManager) getContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			sb.append("&mac=");
			// A null MAC address gives an empty mac value.
			sb.append(mac == null ? "" : URLEncoder.encode(mac, "GBK"));

			sb.append("&ver=");
			if (pinfo != null) {
				sb.append(URLEncoder.encode(Integer.toString(pinfo.versionCode), "UTF-8"));
			}

			sb.append("&model=");
			sb.append(URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));

			sb.append("&sdkver=");
			sb.append(URLEncoder.encode(android.os.Build.VERSION.SDK, "UTF-8"));

			sb.append("&platform=");
			sb.append("android");

			sb.append("&releasever=");
			sb.append(URLEncoder.encode(android.os.Build.VERSION.RELEASE));

			// Read from meta-data only while channel is empty.
			if (TextUtils.isEmpty(channel)) {
				channel = MiscUtils.getMetaDataString(getContext(), "UMENG_CHANNEL");
			}
			sb.append("&channel=");
			sb.append(channel);

			sb.append("&softsource=ubaby");

			sb.append("&period=");
			// Values come from setPeriod and are 0 until it is called.
			sb.append(period);

			sb.append("&period_index=");
			sb.append(periodIndex);

			sb.append("&networkType=");
			sb.append(NetworkUtils.getNetworkTypeCode());
			sb.append("&screenWidth=");
			sb.append(String.valueOf(DeviceUtil.getScreenWidth(ApplicationManager.getContext())));
			sb.append("&screenHeight=");
			sb.append(String.valueOf(DeviceUtil.getScreenHeight(ApplicationManager.getContext())));
			sb.append("&deviceppi=");
			sb.append(String.valueOf(DeviceUtil.getDeviceDpi(ApplicationManager.getContext())));
			String token = getAccessToken();
			// When a token is requested, the token key is always present, with an empty value if
			// no token is stored.
			if (needToken) {
				sb.append("&token=");
				if (StringUtils.isNotEmpty2(token)) {
					sb.append(URLEncoder.encode(token, "UTF-8"));
				}
			}
			String oaId = DeviceUtil.getOaid();
			// oaid and imsi are appended without URL encoding, and only when they are non-empty.
			if (!TextUtils.isEmpty(oaId)) {
				sb.append("&oaid=" + oaId);
			}
			String imsi = DeviceUtil.getImsi(getContext());
			if (!TextUtils.isEmpty(imsi)) {
				sb.append("&imsi=" + imsi);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sb = new StringBuilder();
		}
		return sb;
	}

	/**
	 * 拼装请求参数
	 */
	public StringBuilder buildParamString(List<BasicNameValuePair> pairs) {
		// Formats each pair as "name:value" followed by five spaces. The result is used only in
		// exception text.
		StringBuilder searchContent = new StringBuilder();
		if (pairs != null) {
			for (BasicNameValuePair item : pairs) {
				searchContent.append(item.getName()).append(":").append(item.getValue()).append("     ");
			}
		} else {
			searchContent = new StringBuilder();
		}
		return searchContent;
	}

	public static long period = 0;
	public static long periodIndex = 0;

	/**
	 * 保存token
	 */
	protected void saveToken(final JSONObject json) {
		// Does nothing when the reply has no access_token.
		if (json != null && json.has("access_token")) {
			try {
				saveAccessToken(json.getString("access_token"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存token
	 */
	public void saveAccessToken(String token) {
		// Storing a token also clears lastError.
		PrefsHelper.put("user_access_token", token);
		lastError = null;
	}

	/**
	 * 获取表里保存的用户token
	 */
	public String getAccessToken() {
		// Rewrites any "%23" in the stored token to "-" and then reads it back. For example,
		// "ab%23cd" is stored and returned as "ab-cd".
		String saveToken = PrefsHelper.getString("user_access_token");
		if (saveToken.contains("%23")) {
			PrefsHelper.put("user_access_token", saveToken.replace("%23", "-"));
		}
		return PrefsHelper.getString("user_access_token");
	}

	public String getUserNick() {
		// A non-empty nick stops requestWithRelogin from registering a guest account.
		return PrefsHelper.getString("user_nick");
	}

	public ResponseCodeException getLastError() {
		return lastError;
	}

	public String getApiHost() {
		return isTestEnv() ? "testapi.apphost.example/v1/" : "api.apphost.example/v1/";
	}

	public String getBaseUrl() {
		// The test environment uses plain http; the live environment uses https.
		return isTestEnv() ? "http://" + getApiHost() : "https://" + getApiHost();
	}

	public String getDomainSuffix() {
		// Host suffix for "prefix@path" keys whose prefix does not start with "dym".
		return isTestEnv() ? ".test.sisterhost.example/" : ".sisterhost.example/";
	}

	/**
	 * 获取deviceCode，子线程使用
	 */
	public String getDeviceCode() {
		// The lock ensures that at most one thread generates the code. Later calls return the
		// cached value.
		synchronized (deviceLock) {
			if (deviceCode == null) {
				generateDeviceCode();
			}
			return deviceCode;
		}
	}

	/**
	 * Sets deviceCode to "NotFound" before any work, so if hashing fails the fallback stays cached
	 * and generation is never retried.
	 */
	public void generateDeviceCode() {
		if (deviceCode == null) {
			deviceCode = "NotFound";
			try {
				String IMEI = null;
				try {
					// Each source has its own try, so a failing source leaves its part null
					// instead of aborting the whole process.
					IMEI = DeviceUtil.getImei(ApplicationManager.getInstance());
				} catch (Exception e) {
					e.printStackTrace();
				}

				String randomCode = null;
				try {
					randomCode = Build.BOARD + Build.BRAND + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TYPE
							+ Build.USER;
				} catch (Exception e) {
					e.printStackTrace();
				}

				String androidId = null;
				try {
					// Also fills the static androidId cache that buildCommonParams reads.
					androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
					this.androidId = androidId;
				} catch (Exception e) {
					e.printStackTrace();
				}

				String macAddress = null;
				try {
					macAddress = ((WifiManager) getContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String btAddress = "";
				// vivo X1w 4.1.1 上不读取蓝牙地址
				if (!(android.os.Build.MODEL.equals("vivo X1w") && android.os.Build.VERSION.RELEASE.equals("4.1.1"))) {
					try {
						BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
						if (bt != null) {
							btAddress = bt.getAddress();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Null parts are concatenated as the text "null", which keeps the input
				// deterministic for the same device state.
				String macData = IMEI + androidId + randomCode + macAddress + btAddress;
				// SHA-1 gives 20 bytes, which become 40 hex characters. Each byte is masked with
				// 0xff and zero-padded, so 0x0a becomes "0a".
				MessageDigest sha1 = MessageDigest.getInstance("sha-1");
				sha1.update(macData.getBytes());
				byte[] b = sha1.digest();
				StringBuffer sb = new StringBuffer();
				for (byte tmp : b) {
					String tmpStr = Integer.toHexString(tmp & 0xff).toLowerCase(Locale.getDefault());
					if (tmpStr.length() < 2) {
						tmpStr = "0" + tmpStr;
					}
					sb.append(tmpStr);
				}
				deviceCode = sb.toString();

				sha1 = MessageDigest.getInstance("sha-1");
				// A null Android ID throws here. deviceCode has already been assigned, so it keeps
				// its hash and androidIdCode stays null.
				sha1.update(androidId.getBytes());
				b = sha1.digest();
				sb = new StringBuffer();
				for (byte tmp : b) {
					String tmpStr = Integer.toHexString(tmp & 0xff).toLowerCase(Locale.getDefault());
					if (tmpStr.length() < 2) {
						tmpStr = "0" + tmpStr;
					}
					sb.append(tmpStr);
				}
				androidIdCode = sb.toString();

				Log.e("tag_api", "deviceCode = " + deviceCode + "   androidIdCode = " + androidIdCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static, so the new values appear in every URL built afterwards by any caller.
	 */
	public static void setPeriod(int period, long periodIndex) {
		ApiClient.period = period;
		ApiClient.periodIndex = periodIndex;
	}

	/**
	 * Supplies the executor returned by getExecutor and runs the notify callbacks.
	 */
	private ExecutorProvider executorProvider = ExecutorProvider.getInstance();
}
