/*
 * Wraps user-related HTTP calls behind one lazily created singleton: each public method asks
 * RetrofitUtils for a service interface bound to an endpoint from ClientAPI, adds the inherited
 * public parameters, sends the request and hands the outcome back to the caller. Most methods
 * subscribe to an Observable<String> and pipe each body through the inherited flatStrResponse into
 * the caller's Subscriber<JSONObject>, with newErrorAction sending failures to that same
 * subscriber. A few instead use Retrofit Call callbacks, return an Observable for the caller to
 * subscribe to, or fire and forget statistics requests. addBabyInfo runs a silent registration
 * before the real request when no token is stored.
 */
package com.obnolio.controller.apinew.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obnolio.controller.api.builder.PostFormBuilder;
import com.obnolio.controller.apinew.ClientAPI;
import com.obnolio.controller.apinew.RetrofitAPIManager;
import com.obnolio.controller.apinew.callback.HttpResultCallBack;
import com.obnolio.controller.apinew.callback.HttpResultCallBack2;
import com.obnolio.controller.apinew.httpresult.HttpResponse;
import com.obnolio.controller.apinew.httpresult.deserializer.user.RelationDataDeserializer;
import com.obnolio.controller.apinew.httpresult.user.RelationResult;
import com.obnolio.controller.apinew.httpresult.user.UserDriveInfo;
import com.obnolio.controller.apinew.netservices.user.IDriveService;
import com.obnolio.controller.apinew.netservices.user.IEMService;
import com.obnolio.controller.apinew.netservices.user.IOrderService;
import com.obnolio.controller.apinew.netservices.user.IUserService;
import com.obnolio.controller.apinew.utils.RetrofitUtils;
import com.obnolio.controller.user.UserExtend;
import com.obnolio.libcore.util.Crypt;
import com.obnolio.libcore.util.Misc;
import com.obnolio.async.TaskExecutor;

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

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Inherits getPublicParams, applySchedulers, flatStrResponse, newErrorAction and getDeviceCode
 * from RetrofitAPIManager, which most methods here lean on.
 */
public class UserAPIManager extends RetrofitAPIManager {

	/**
	 * Private so that SingletonHolder is the only place an instance is created.
	 */
	private UserAPIManager(){}

	/**
	 * The JVM initializes SingletonHolder on the first call here, so INSTANCE is built once,
	 * lazily, under the class-initialization lock.
	 */
	public static final UserAPIManager getInstance(){
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 联系人关系链相关
	 */
	public void dealRelation(final HttpResultCallBack2 callback,Map<String, String> params){
		// RelationResult needs RelationDataDeserializer, so this service is built with its own
		// Gson instead of the default one.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(RelationResult.class, new RelationDataDeserializer());
		Gson gson = gsonBuilder.create();
		// The three-argument getAPIService overload binds the service to the custom gson built
		// above.
		IEMService topicService = RetrofitUtils.getInstance().getAPIService
				(IEMService.class, ClientAPI.getInstance().getUserEndPoint(), gson);
		Call<RelationResult> call = topicService.getRelationByStatus("im","relation",getPublicParams(),params);
		call.enqueue(new Callback<RelationResult>() {

			@Override
			public void onResponse(Call<RelationResult> call, Response<RelationResult> response) {
				if(null != callback){
					// Retrofit leaves response.body() null when the server answers with a non-2xx
					// status, so onResult can receive null on this path too.
					callback.onResult(response.body());
				}
			}

			@Override
			public void onFailure(Call<RelationResult> call, Throwable t) {
				if(null != callback){
					// Failure is reported with a null argument, and the error alert below is shown
					// whether or not a callback was given.
					callback.onFailure(null);
				}
				Misc.alertCenter(com.obnolio.controller.R.string.lib_core_ui_net_error_3);
			}
		});
	}

	/**
	 * 获取首页tabHost图标
	 */
	public void getHomePageTabImg(final HttpResultCallBack callback) {
		
		// startTime, preparedTime, responseTime and parsedTime only feed the log line at the end.
		// For example, stamps of 0, 3, 250 and 262 ms log prep 3, request 250 and parse 12.
		final long startTime = System.currentTimeMillis();
		final IEMService topicService = RetrofitUtils.getInstance().getAPIService(IEMService.class,ClientAPI.getInstance().getUserEndPoint());
		Call<String> call = topicService.downloadTabImg("tabImage","list",getPublicParams());
		final long preparedTime = System.currentTimeMillis();
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				final long responseTime = System.currentTimeMillis();
				if (null != callback) {
					String result = response.body();
					// An empty or null body goes to onError with an empty JSONObject, while a
					// network failure passes null, so callers can tell the two apart. A
					// JSONException from a malformed body or a reflective exception thrown by
					// onSuccess is printed and swallowed, and the timing log still runs.
					try {
						if (TextUtils.isEmpty(result)) {
							callback.onError(new JSONObject());
						} else {
							callback.onSuccess(new JSONObject(result));
						}
					} catch (JSONException e) {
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
				// Logged at error level under the tag tag_times; the request figure is measured
				// from startTime, so it includes preparation time.
				Log.e("tag_times","准备时间:"+(preparedTime-startTime)+"  请求时间:"+(responseTime-startTime)+"  数据解析时间:"+(parsedTime-responseTime));
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				if (null != callback) {
					// Unlike dealRelation, no alert is shown here.
					callback.onError(null);
				}
			}
		});
	}

	/**
	 * 获取某个user维基总数
	 */
	public void getUserWikiCountQuery(final Subscriber<JSONObject> subscriber,String userId) {
		final IUserService service = RetrofitUtils.getInstance().getAPIService(IUserService.class,ClientAPI.getInstance().getUserEndPoint());

		// The userId is sent as a string request body built by createStrRequestBody, not as a
		// query parameter.
		Observable<String> stringObservable  = service.wikiCountQuery(getPublicParams(),RetrofitUtils.getInstance().createStrRequestBody(userId)).compose(this.<String>applySchedulers());
		stringObservable.subscribe(new Action1<String>() {
			@Override
			public void call(String responseBody) {
				// Each emitted body is turned into an Observable<JSONObject> and the caller's
				// subscriber is attached to it; failures of the outer request reach the subscriber
				// through newErrorAction.
				flatStrResponse(responseBody).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}

	/**
	 * 获取名人榜数据
	 * @param params  period
	 */
	public void getUserWrapData(final Subscriber<JSONObject> subscriber,Map<String, String> params) {
		IUserService service = RetrofitUtils.getInstance().getAPIService(IUserService.class,ClientAPI.getInstance().getUserEndPoint());
		// Only the caller's params, such as period, vary; the two leading arguments pick the
		// ranking action on the user endpoint.
		Observable<String> stringObservable = service.userWrapService("replyRanking","getTop100",getPublicParams(),params).compose(this.<String>applySchedulers());
		stringObservable.subscribe(new Action1<String>() {
			@Override
			public void call(String responseBody) {
				flatStrResponse(responseBody).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	

	/**
	 * 刷新token 静默注册
	 */
	public Observable<UserDriveInfo> requestTokenRefresh() {
		// Builds a six-digit password one character at a time from SecureRandom; indices 0, 4, 8,
		// 2, 1, 3 give "048213", and leading zeros survive because it is kept as a string.
		String RANDOM_STR = "0123456789";
		Random random = new SecureRandom();
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			int number = random.nextInt(RANDOM_STR.length());
			stringBuilder.append(RANDOM_STR.charAt(number));
		}
		IDriveService service = RetrofitUtils.getInstance().getAPIService(IDriveService.class, ClientAPI.getInstance().getUserEndPoint());
		Map<String, String> realParams = new HashMap<>();
		StringBuilder builder = new StringBuilder();
		// The signed text is device code, then "user/reg", then the password; with a 16-character
		// device code the length passed to encrypt_data is 16 + 8 + 6 = 30.
		builder.append(getDeviceCode());
		builder.append("user/reg");
		builder.append("");
		builder.append(stringBuilder.toString());
		String postCipher = Crypt.encrypt_data(0L, builder.toString(), builder.length());
		// The same password goes out in plain form and inside the signed text, so both must come
		// from the same stringBuilder.
		realParams.put("password", stringBuilder.toString());
		realParams.put("sign", postCipher);
		realParams.put("noinit", "0");
		// Returned with no schedulers attached and nothing sent yet; the request runs only when
		// the caller subscribes, on threads the caller chooses.
		return service.requestUserInfo(realParams);
	}

	/**
	 * 上传头像
	 *
	 * @param subscriber 回调接口
	 * @param path       照片地址
	 */
	public void uploadavatar(final Subscriber<HttpResponse> subscriber, final String path) {
		// Only fields marked with @Expose are read from or written to JSON with this Gson.
		final Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.create();
		IUserService service = RetrofitUtils.getInstance().getAPIService(IUserService.class, ClientAPI.getInstance().getUICEndPoint(false), gson);
		Observable<HttpResponse> observable = service.uploadUserIocn(getPublicParams(), RetrofitUtils.getInstance().createPicRequestBody(path, "pic"));
		// The subscriber receives the parsed HttpResponse directly, without flatStrResponse, with
		// work on the io scheduler and delivery on the main thread.
		observable.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * Fetches the avatar from the UIC endpoint; no caller parameters are sent besides the public
	 * ones.
	 */
	public void getUserAvatar(final Subscriber<JSONObject> subscriber) {
		final IUserService service = RetrofitUtils.getInstance().getAPIService(IUserService.class, ClientAPI.getInstance().getUICEndPoint(false));
		Observable<String> observable = service.userWrapService("user", "getavatar", getPublicParams());
		observable.compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}

	/**
	 * 添加第三方链接数据监测
	 */
	public void addThirdPartStatistics(final String url) {
		if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
			try {
				// executeSync blocks, so it runs on a TaskExecutor thread; the response is
				// discarded and only an IOException is printed.
				TaskExecutor.start(new Runnable() {
					@Override
					public void run() {
						try {
							new PostFormBuilder().url(url).build().executeSync();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {

			}

		}
	}

	/**
	 * 提交自家广告点击下载监测
	 */
	public void addSelfStatistics(final String id,final String opt, final String type) {
		// Goes to the user endpoint, while addSelfNormalStatistics reports to the AD endpoint with
		// different key names.
		IDriveService service = RetrofitUtils.getInstance().getAPIService(IDriveService.class, ClientAPI.getInstance().getUserEndPoint());
		Map<String, String> realParams = new HashMap<>();
		realParams.put("type", type);
		realParams.put("opt", opt);
		realParams.put("id", id);
		realParams.put("addSource", "APP");
		Observable<String> observable = service.advertStatistics(realParams, getPublicParams());
		// Fire and forget: the result is ignored, and the empty error action keeps RxJava 1 from
		// throwing OnErrorNotImplementedException on a failed request.
		observable.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String s) {

					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
					}
				});
	}

	/**
	 * 提交自家广告点击下载监测
	 */
	public void addSelfNormalStatistics(final String id, final String opt) {
		// Passes null for both optional values, so saleType and thirdAdId are left out of the
		// request.
		addSelfNormalStatistics(id, opt, null, null);
	}
	/**
	 * 提交自家广告点击下载监测
	 */
	public void addSelfNormalStatistics(final String id, final String opt, final String thirdAdId, final String saleType) {
		IDriveService service = RetrofitUtils.getInstance().getAPIService(IDriveService.class, ClientAPI.getInstance().getADEndPoint());
		Map<String, String> realParams = new HashMap<>();
		realParams.put("stsType", opt);
		realParams.put("adId", id);
		// Optional keys are added only when non-empty; TextUtils.isEmpty treats null as empty.
		if(!TextUtils.isEmpty(saleType)){
			realParams.put("saleType", saleType);
		}
		if(!TextUtils.isEmpty(thirdAdId)){
			realParams.put("thirdAdId", thirdAdId);
		}
		Observable<String> observable = service.advertNormalStatistics(realParams, getPublicParams());
		// Same fire-and-forget pattern as addSelfStatistics, with errors silently dropped.
		observable.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<String>() {
					@Override
					public void call(String s) {

					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
					}
				});
	}

	/**
	 * 学霸榜数据
	 *
	 * @param params     period
	 */
	public void getXMRankData(final Subscriber<JSONObject> subscriber, Map<String, String> params) {
		// Ranking data comes from the Open endpoint rather than the user endpoint.
		IUserService service = RetrofitUtils.getInstance().getAPIService(IUserService.class, ClientAPI.getInstance().getOpenEndPoint());
		Observable<String> stringObservable = service.userWrapService("policy", "userXMPointsRank", getPublicParams(), params).compose(this.<String>applySchedulers());
		stringObservable.subscribe(new Action1<String>() {
			@Override
			public void call(String responseBody) {
				flatStrResponse(responseBody).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}

	/**
	 * 添加宝宝信息，未登录时先静默注册
	 */
	public void addBabyInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params, final String picUrl) {
		// Built before the branch because both the registration chain and the logged-in path post
		// to this service.
		final IUserService service = RetrofitUtils.getInstance().getAPIService(IUserService.class, ClientAPI.getInstance().getBABYCALEndPoint());
		// A null or empty token means no session, so a registration request runs first and the
		// baby info is posted from inside its flatMap.
		if(TextUtils.isEmpty(UserExtend.getToken())){
			IUserService regservice = RetrofitUtils.getInstance().getAPIService(IUserService.class, ClientAPI.getInstance().getUICEndPoint(false));
			HashMap<String,String> regparams = new HashMap<String,String>();
			String RANDOM_STR = "0123456789";
			Random random = new SecureRandom();
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				int number = random.nextInt(RANDOM_STR.length());
				stringBuilder.append(RANDOM_STR.charAt(number));
			}
			regparams.put("password", stringBuilder.toString());
			regparams.put("noinit", "0");
			// The random password is sent only to this call and is not kept or handed back to the
			// caller.
			Observable<String> regObservable = regservice.registerService("user", "reg",getPublicParams(), regparams);
			regObservable.flatMap(new Func1<String, Observable<String>>() {
				@Override
				public Observable<String> call(String s) {
					try {
						JSONObject json = new JSONObject(s);
						// optString returns an empty string when a key is missing, so a reply
						// without access_token stores an empty token.
						UserExtend.saveToken(json.optString("access_token"));
						UserExtend.SetUserInfo(json.optString("uid"),null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Built only after the token and uid are saved, so the public parameters are
					// fetched after registration. A JSON parse failure is printed and this request
					// still goes out; in this branch the picture part is attached without checking
					// picUrl.
					return service.addBabyInfoService(getPublicParams(), params,RetrofitUtils.getInstance().createPicRequestBody(picUrl, "pic[]"));
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
				@Override
				public void call(String s) {
					flatStrResponse(s).subscribe(subscriber);
				}
			}, newErrorAction(subscriber));
		}else{
			// Chooses the overload: with a picture it sends a multipart part named pic[],
			// otherwise only the parameters.
			if(!TextUtils.isEmpty(picUrl)){
				service.addBabyInfoService(getPublicParams(), params,RetrofitUtils.getInstance().createPicRequestBody(picUrl, "pic[]")).compose(this.<String>applySchedulers()).
						subscribe(new Action1<String>() {
							@Override
							public void call(String s) {
								flatStrResponse(s).subscribe(subscriber);
							}
						}, newErrorAction(subscriber));
			}else{
				service.addBabyInfoService(getPublicParams(), params).compose(this.<String>applySchedulers()).
				subscribe(new Action1<String>() {
					@Override
					public void call(String s) {
						flatStrResponse(s).subscribe(subscriber);
					}
				}, newErrorAction(subscriber));
			}
		}
	}

	/**
	 * 修改宝宝信息
	 */
	public void updateBabyInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params, final String picUrl) {
		final IUserService service = RetrofitUtils.getInstance().getAPIService(IUserService.class, ClientAPI.getInstance().getBABYCALEndPoint());
		// An empty or null picUrl selects the overload without a picture part.
		if(TextUtils.isEmpty(picUrl)){
			service.updateBabyInfoService(getPublicParams(), params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
				@Override
				public void call(String s) {
					flatStrResponse(s).subscribe(subscriber);
				}
			}, newErrorAction(subscriber));
		}else{
			service.updateBabyInfoService(getPublicParams(), params,RetrofitUtils.getInstance().createPicRequestBody(picUrl, "pic[]")).compose(this.<String>applySchedulers()).
			subscribe(new Action1<String>() {
				@Override
				public void call(String s) {
					flatStrResponse(s).subscribe(subscriber);
				}
			}, newErrorAction(subscriber));
		}
	}
	
	/**
	 * 批量修改宝宝信息
	 */
	public void updateBatchBabyInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params) {
		// Sends the caller's params as they are with no picture part; the server decides how they
		// hold several babies.
		final IUserService service = RetrofitUtils.getInstance().getAPIService(IUserService.class, ClientAPI.getInstance().getBABYCALEndPoint());
		service.updateBatchBabyInfoService(getPublicParams(), params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	/**
	 * 获取默认地址
	 */
	public void getDefaultAddressInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params) {
		// Address methods use the user endpoint, while the order and payment methods below use the
		// business endpoint.
		final IOrderService service = RetrofitUtils.getInstance().getAPIService(IOrderService.class, ClientAPI.getInstance().getUserEndPoint());
		service.getDefaultAddress(getPublicParams(),params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	/**
	 * 获取中国行政划分信息
	 */
	public void getgetChinaAreaInfo(final Subscriber<JSONObject> subscriber) {
		// Takes no caller parameters; only the public ones are sent.
		final IOrderService service = RetrofitUtils.getInstance().getAPIService(IOrderService.class, ClientAPI.getInstance().getUserEndPoint());
		service.getChinaArea(getPublicParams()).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	/**
	 * 获取地址列表
	 */
	public void getUserAddressListInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params) {
		final IOrderService service = RetrofitUtils.getInstance().getAPIService(IOrderService.class, ClientAPI.getInstance().getUserEndPoint());
		service.getUserAddressList(getPublicParams(),params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	/**
	 * 设置默认地址
	 */
	public void setDefaultAddressInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params) {
		final IOrderService service = RetrofitUtils.getInstance().getAPIService(IOrderService.class, ClientAPI.getInstance().getUserEndPoint());
		service.setDefaultAddress(getPublicParams(),params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	/**
	 * 添加地址
	 */
	public void addUserAddressInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params) {
		final IOrderService service = RetrofitUtils.getInstance().getAPIService(IOrderService.class, ClientAPI.getInstance().getUserEndPoint());
		service.addUserAddress(getPublicParams(),params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	/**
	 * 更新地址
	 */
	public void updateUserAddressInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params) {
		final IOrderService service = RetrofitUtils.getInstance().getAPIService(IOrderService.class, ClientAPI.getInstance().getUserEndPoint());
		service.updateUserAddress(getPublicParams(),params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	/**
	 * 删除地址
	 */
	public void deleteUserAddressInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params) {
		final IOrderService service = RetrofitUtils.getInstance().getAPIService(IOrderService.class, ClientAPI.getInstance().getUserEndPoint());
		service.deleteUserAddress(getPublicParams(),params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	/**
	 * 创建订单
	 */
	public void createUserOrderInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params) {
		// Order creation, list, detail and payment parameters all go to the business endpoint
		// through the same flatStrResponse pattern.
		final IOrderService service = RetrofitUtils.getInstance().getAPIService(IOrderService.class, ClientAPI.getInstance().getBusinessEndPoint());
		service.createUserOrder(getPublicParams(),params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	/**
	 * 获取订单列表
	 */
	public void getUserOrderListInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params) {
		final IOrderService service = RetrofitUtils.getInstance().getAPIService(IOrderService.class, ClientAPI.getInstance().getBusinessEndPoint());
		service.getUserOrderList(getPublicParams(),params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	/**
	 * 获取订单详情
	 */
	public void getUserOrderDetailInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params) {
		final IOrderService service = RetrofitUtils.getInstance().getAPIService(IOrderService.class, ClientAPI.getInstance().getBusinessEndPoint());
		service.getUserOrderDetail(getPublicParams(),params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	/**
	 * 获取支付参数
	 */
	public void getAppPayParamInfo(final Subscriber<JSONObject> subscriber, final Map<String, String> params) {
		final IOrderService service = RetrofitUtils.getInstance().getAPIService(IOrderService.class, ClientAPI.getInstance().getBusinessEndPoint());
		// Returns the raw JSON reply to the subscriber; this method neither reads nor changes the
		// payment fields.
		service.getAppPayParam(getPublicParams(),params).compose(this.<String>applySchedulers()).subscribe(new Action1<String>() {
			@Override
			public void call(String s) {
				flatStrResponse(s).subscribe(subscriber);
			}
		}, newErrorAction(subscriber));
	}
	
	
	/**
	 * 静态内部类初始化 APIManager 单例
	 */
	private static class SingletonHolder{
		/**
		 * Created when the JVM first initializes this holder, which happens on the first call to
		 * getInstance.
		 */
		private static final UserAPIManager INSTANCE = new UserAPIManager();
	}
}
