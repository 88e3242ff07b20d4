/*
 * Shares content to Weibo in two ways: through the installed Weibo client via the share SDK, and
 * through direct calls to the Weibo web API with the stored access token. registerApp must run
 * first with an Activity context. It creates the shared API object and keeps the context that
 * every client request casts to Activity; until then sendMessage and the webpage share do nothing.
 * shareToWeibo keeps its text and bitmap in static fields that the object builders read, and
 * sendMessage picks a multi-object or single-object request from the client's supported API level.
 * sendWeibo posts synchronously with HttpClient, while update, upload and updateImgWithURL go
 * through request, which adds the token and runs asynchronously.
 */
package com.obnolio.dayima.v2.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.Utility;
import com.obnolio.controller.weibo.WeiboTokenStore;
import com.obnolio.controller.share.weibo.BindCallBack;
import com.obnolio.controller.utils.bitmap.BitmapUtils;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.activity.Base;
import com.obnolio.libcore.util.Misc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WBShare {

	/**
	 * Base of the Weibo REST endpoints; URL_STATUSES appends the statuses resource used by update,
	 * upload and updateImgWithURL.
	 */
	public static final String API_SERVER = "https://api.weibo.com/2";

	private static final String URL_STATUSES = API_SERVER + "/statuses";
	/**
	 * App key passed to the share SDK in registerApp and to every WeiboParameters built for the
	 * REST calls.
	 */
	private static final String WB_APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * Set by registerApp and cast to Activity for every sendRequest, so a non-Activity context
	 * makes those sends throw ClassCastException. It also builds the AsyncWeiboRunner in request.
	 */
	private static Context mContext;
	public static BindCallBack bindCallBack;
	private static IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Filled only by setErroCode, so it stays empty until that runs. Keys are the API's numeric
	 * error codes as strings, and values are localized messages from resources.
	 */
	private static Map<String, String> error_code = new HashMap<String, String>();

	/**
	 * Reads string resources through Misc, so resources must be loadable when it runs; calling it
	 * again only overwrites the same keys.
	 */
	public static void setErroCode() {
		error_code.put("20008", Misc.getStrValue(R.string.other_202));
		error_code.put("20012", Misc.getStrValue(R.string.other_203));
		error_code.put("20013", Misc.getStrValue(R.string.other_204));
		error_code.put("20015", Misc.getStrValue(R.string.other_205));
		error_code.put("20016", Misc.getStrValue(R.string.other_206));
		error_code.put("20017", Misc.getStrValue(R.string.other_207));
		error_code.put("20018", Misc.getStrValue(R.string.other_208));
		error_code.put("20019", Misc.getStrValue(R.string.other_209));
		error_code.put("20020", Misc.getStrValue(R.string.other_210));
		error_code.put("20021", Misc.getStrValue(R.string.other_211));
		error_code.put("20022", Misc.getStrValue(R.string.other_212));
		error_code.put("20032", Misc.getStrValue(R.string.other_213));
		error_code.put("20111", Misc.getStrValue(R.string.other_214));
		error_code.put("21601", Misc.getStrValue(R.string.other_215));
		error_code.put("21602", Misc.getStrValue(R.string.other_216));
		error_code.put("21603", Misc.getStrValue(R.string.other_217));
		error_code.put("10023", Misc.getStrValue(R.string.other_218));
		error_code.put("10022", Misc.getStrValue(R.string.other_219));
		error_code.put("10024", Misc.getStrValue(R.string.other_220));
	}

	public static void setCallBack(BindCallBack bindCallBack) {
		WBShare.bindCallBack = bindCallBack;
	}

	/**
	 * 注册到微博
	 * 
	 * @param context
	 */
	public static void registerApp(Context context) {
		// 微博接口
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, WB_APP_KEY);
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		mContext = context;
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
		}
	}

	/** 接收微客户端博请求的数据 */
	public static void weiboResponse(Intent intent, IWeiboHandler.Response listener) {
		// Before registerApp has run, the response is dropped and the listener is never called.
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, listener);
		}
	}

	private static String descContent = null;
	private static Bitmap imageBitmap = null;

	/**
	 * Text and bitmap go into static fields that getTextObj and getImageObj read while building
	 * the message. An image part is requested only when a bitmap is given.
	 */
	public static void shareToWeibo(String content, String pictureUrl, Bitmap pictureBitmap) {
		descContent = null;
		descContent = content;
		imageBitmap = pictureBitmap;
		sendMessage(true, pictureBitmap != null ? true : false, false, false, false, false);
	}

	public static void shareToWeiboByWebpage(String title, String desc, String url, String imageUrl, Bitmap imageBitmap) {
		sendMessageByWebpage(title, desc, url, imageUrl, imageBitmap);
	}

	/** 分享消息 */
	public static void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		// With no API object, or a client that lacks API support, nothing is sent. Clients
		// reporting level 10351 or higher get one request with text, image and media together;
		// lower levels get a single media object.
		if (mWeiboShareAPI == null) {
		} else if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
			} else {
				sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
			}
		}
	}

	/** 由第三方应用发送请求消息到微博，唤起微博分享界面。 */
	public static void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		// 2. 初始化从第三方到微博的消息请求
		final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		// A null from getTextObj or getImageObj leaves that part unset, for example when
		// descContent or imageBitmap is null.
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}
		// 用户可以分享其它媒体资源（网页、音乐、视频、声音中的一种）
		if (hasWebpage) {
			// mediaObject holds one item, so when several of these flags are true the last
			// assignment wins: voice over video over music over webpage.
			weiboMessage.mediaObject = getWebpageObj();
		}
		if (hasMusic) {
			weiboMessage.mediaObject = getMusicObj();
		}
		if (hasVideo) {
			weiboMessage.mediaObject = getVideoObj();
		}
		if (hasVoice) {
			weiboMessage.mediaObject = getVoiceObj();
		}

		// 3. 发送请求消息到微博，唤起微博分享界面
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest((Activity) mContext, request);
	}

	/* 分享网页, 图文 */
	private static void sendMessageByWebpage(String title, String desc, String url, String imageUrl, Bitmap bitmap) {
		TextObject textObject = null;
		ImageObject imgObject = null;
		if (mWeiboShareAPI == null) {
		} else {
			// An image URL takes precedence: the bitmap is embedded only when imageUrl is null or
			// empty. With any non-empty imageUrl, that URL becomes imagePath and the bitmap is
			// neither embedded nor recycled.
			if (bitmap != null && TextUtils.isEmpty(imageUrl)) {
				imgObject = new ImageObject();
				imgObject.setImageObject(bitmap);
				// The caller's bitmap is recycled at the end of this method, so the caller must
				// not draw or reuse it after this call.
			} else if (!TextUtils.isEmpty(imageUrl)) {
				imgObject = new ImageObject();
				imgObject.imagePath = imageUrl;
			}
			// The title becomes the post text; with an empty title no text object is made.
			if (!TextUtils.isEmpty(title)) {
				textObject = new TextObject();
				textObject.text = title;
			}

			if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
				int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
				if (supportApi >= 10351) {
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
					// In the multi-message path the webpage card carries the link and the app's
					// share_logo thumbnail, with blank title and description.
					WebpageObject mediaObject = new WebpageObject();
					mediaObject.title = "";
					mediaObject.identify = Utility.generateGUID();
					mediaObject.description = "";
					mediaObject.actionUrl = url;
					Bitmap thumbBmp = BitmapUtils.decodeResource(Base.getAppContext(), R.drawable.share_logo);
					mediaObject.setThumbImage(thumbBmp);
					weiboMessage.mediaObject = mediaObject;
					if (imgObject != null) {
						weiboMessage.imageObject = imgObject;
					}
					if (textObject != null) {
						weiboMessage.textObject = textObject;
					}
					SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.multiMessage = weiboMessage;
					mWeiboShareAPI.sendRequest((Activity) mContext, request);
				} else {
					// Older clients take one media object, so only the webpage is sent, with the
					// caller's bitmap as thumbnail. The image and text objects built above are not
					// sent.
					WeiboMessage weiboMessage = new WeiboMessage();
					weiboMessage.mediaObject = getWebpageObj(title, desc, url, bitmap);
					SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
					request.transaction = String.valueOf(System.currentTimeMillis());
					request.message = weiboMessage;
					mWeiboShareAPI.sendRequest((Activity) mContext, request);
				}
			}
			// This also runs when nothing was sent because the client lacks API support.
			if (bitmap != null && TextUtils.isEmpty(imageUrl)) {
				bitmap.recycle();
			}
		}
	}

	private static BaseMediaObject getVoiceObj() {
		return null;
	}

	// 分享网页
	private static WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "";
		mediaObject.description = "";

		Bitmap bitmap = null;
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = "";
		mediaObject.defaultText = "";
		return mediaObject;
	}

	// 分享网页
	private static WebpageObject getWebpageObj(String title, String desc, String url, Bitmap bitmap) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = desc;
		if (bitmap != null) {
			mediaObject.setThumbImage(bitmap);
		}
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "好孕妈";
		return mediaObject;
	}

	/** 由第三方应用发送请求消息到微博，唤起微博分享界面。 */
	public static void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo) {
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		// Each true flag overwrites mediaObject, so only the last one is sent; with hasText and
		// hasImage both set, the image replaces the text.
		if (hasText) {
			weiboMessage.mediaObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.mediaObject = getImageObj();
		}
		if (hasWebpage) {
			weiboMessage.mediaObject = getImageObj();
		}
		if (hasMusic) {
			weiboMessage.mediaObject = getMusicObj();
		}
		if (hasVideo) {
			weiboMessage.mediaObject = getVideoObj();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest((Activity) mContext, request);
	}

	/**
	 * Posts the status, the imagePath string under pic, and the stored token as a form-encoded
	 * body, waiting for the reply on the calling thread. A JSON reply with an error key shows a
	 * failure alert, and any other JSON reply shows a success alert. Encoding, transport or parse
	 * failures end the method with no alert.
	 */
	public static void sendWeibo(String text, String imagePath, Context context) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("status", text));
		params.add(new BasicNameValuePair("pic", imagePath));
		params.add(new BasicNameValuePair("access_token", WeiboTokenStore.getToken(context)));
		String url = "https://api.weibo.com/2/statuses/upload.json";
		HttpClient client = new DefaultHttpClient();
		try {
			context.getResources();
		} catch (Exception e) {

		}
		HttpPost postMethod = new HttpPost(url);
		try {

			postMethod.setHeader("Content-Type", "application/x-www-form-urlencoded");
			postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse httpResponse = client.execute(postMethod);
			String data = EntityUtils.toString(httpResponse.getEntity());
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.has("error")) {
				Misc.alertCenter("分享失败");
			} else {
				Misc.alertCenter("分享成功");
			}
		} catch (UnsupportedEncodingException e) {
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (ParseException e) {
		} catch (JSONException e) {
		}
	}


	private static BaseMediaObject getVideoObj() {
		return null;
	}

	private static BaseMediaObject getMusicObj() {
		return null;
	}

	/**
	 * Returns null when shareToWeibo stored no bitmap, so the message goes out without an image.
	 */
	private static ImageObject getImageObj() {
		ImageObject imgObject = null;
		if (imageBitmap != null) {
			imgObject = new ImageObject();
			imgObject.setImageObject(imageBitmap);
		}
		return imgObject;
	}

	/**
	 * Returns null when shareToWeibo stored null text, so the message goes out without text.
	 */
	private static TextObject getTextObj() {
		TextObject textObject = null;
		if (descContent != null) {
			textObject = new TextObject();
			textObject.text = descContent;
		}
		return textObject;
	}


	/**
	 * 附加 access_token 后通过 AsyncWeiboRunner 异步发送请求。
	 */
	private static void request(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		// The token is read through the application context, and the caller's params object is
		// changed in place, so reusing it resends the token.
		params.put("access_token", WeiboTokenStore.getToken(Base.getAppContext()));
		WeiboParameters parameters = params;
		// Results arrive on listener; this method returns before the request completes.
		new AsyncWeiboRunner(mContext).requestAsync(url, parameters, httpMethod, listener);
	}

	/**
	 * @param content
	 * @param lat 经纬度 如果为空则不传递参数
	 * @param _long 经纬度 如果为空则不传递参数
	 * @param listener 接受请求的回调接口。
	 */
	public static void update(String content, String lat, String _long, RequestListener listener) {

		// 对发布内容进行处理
		WeiboParameters parameters = new WeiboParameters(WB_APP_KEY);

		// 设置内容和经纬度
		parameters.put("status", content);
		// Each coordinate is checked on its own and added only when non-empty, so a missing one is
		// left out rather than sent blank.
		if (!TextUtils.isEmpty(_long)) {
			parameters.put("long", _long);
		}
		if (!TextUtils.isEmpty(lat)) {
			parameters.put("lat", lat);
		}

		// 将请求接口URL以及封装好的请求参数传入AsyncWeiboRunner。
		request(URL_STATUSES + "/update.json", parameters, "POST", listener);
	}

	/**
	 * @param content
	 * @param file 文件的路径。
	 * @param lat 经纬度 如果为空则不传递参数
	 * @param _long 经纬度 如果为空则不传递参数
	 * @param listener 接受请求的回调接口。
	 */
	public static void upload(String content, String file, String lat, String _long, RequestListener listener) {
		// 对发布内容进行处理
		WeiboParameters parameters = new WeiboParameters(WB_APP_KEY);

		// 设置内容、路径和经纬度
		parameters.put("status", content);
		// Unlike update, this adds the file path under pic and targets upload.json.
		parameters.put("pic", file);
		if (!TextUtils.isEmpty(_long)) {
			parameters.put("long", _long);
		}
		if (!TextUtils.isEmpty(lat)) {
			parameters.put("lat", lat);
		}

		// 将请求接口URL以及封装好的请求参数传入AsyncWeiboRunner。
		request(URL_STATUSES + "/upload.json", parameters, "POST", listener);
	}

	/**
	 * @param content
	 * @param url 图片的URL路径。
	 * @param listener 接受请求的回调接口。
	 */
	public static void updateImgWithURL(String content, String url, RequestListener listener) {

		// 对发布内容进行处理
		WeiboParameters parameters = new WeiboParameters(WB_APP_KEY);

		// 设置内容和图片URL
		parameters.put("status", content);
		// The picture is named by URL for the upload_url_text endpoint; no coordinates are sent.
		parameters.put("url", url);

		// 将请求接口URL以及封装好的请求参数传入AsyncWeiboRunner。
		request(URL_STATUSES + "/upload_url_text.json", parameters, "POST", listener);
	}
}
