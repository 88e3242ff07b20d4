/*
 * Stand-in for the Ximalaya open SDK's CommonRequest (the Ximalaya open SDK is not on Maven Central). Each request is an HTTP GET
 * of the catalogue server with the caller's parameters as the query; the JSON answer (snake_case
 * keys) becomes the model the callback gets, on the main thread. The server's base URL is the
 * system property ximalaya.api.url (a stand-in of the server can listen on loopback).
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedAlbumColumnDetail;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedAlbumList;
import com.ximalaya.ting.android.opensdk.model.customized.CustomizedTrackColumnDetail;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonRequest {
	private static final CommonRequest INSTANCE = new CommonRequest();
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
	private Context context;
	private String appSecret;

	public static CommonRequest getInstanse() {
		return INSTANCE;
	}

	/**
	 * Both values are only stored and no request uses them, so requests go out unsigned; the SDK's
	 * init keeps the app secret to sign each request.
	 */
	public void init(Context context, String appSecret) {
		this.context = context.getApplicationContext();
		this.appSecret = appSecret;
	}

	public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callback) {
		get("/albums/list", params, AlbumList.class, callback);
	}

	public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callback) {
		get("/search/albums", params, SearchAlbumList.class, callback);
	}

	public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callback) {
		get("/albums/browse", params, TrackList.class, callback);
	}

	public static void getCustomizedAlbumColumns(Map<String, String> params, IDataCallBack<CustomizedAlbumList> callback) {
		get("/customized/album_columns", params, CustomizedAlbumList.class, callback);
	}

	public static void getCustomizedAlbumColumDetail(Map<String, String> params, IDataCallBack<CustomizedAlbumColumnDetail> callback) {
		get("/customized/album_column_detail", params, CustomizedAlbumColumnDetail.class, callback);
	}

	public static void getCustomizedTrackColumDetail(Map<String, String> params, IDataCallBack<CustomizedTrackColumnDetail> callback) {
		get("/customized/track_column_detail", params, CustomizedTrackColumnDetail.class, callback);
	}

	private static <T> void get(String path, Map<String, String> params, final Class<T> type, final IDataCallBack<T> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		HttpUrl base = HttpUrl.parse(System.getProperty("ximalaya.api.url", "https://api.ximalaya.com") + path);
		if (base == null) {
			answerError(main, callback, -1, "bad catalogue server URL");
			return;
		}
		HttpUrl.Builder url = base.newBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			url.addQueryParameter(param.getKey(), param.getValue());
		}
		CLIENT.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				answerError(main, callback, -1, String.valueOf(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String body = response.body().string();
				if (!response.isSuccessful()) {
					answerError(main, callback, response.code(), body);
					return;
				}
				final T result;
				try {
					result = GSON.fromJson(body, type);
				} catch (RuntimeException e) {
					answerError(main, callback, -2, "bad answer: " + e.getMessage());
					return;
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(result);
					}
				});
			}
		});
	}

	private static void answerError(Handler main, final IDataCallBack<?> callback, final int code, final String message) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(code, message);
			}
		});
	}
}
