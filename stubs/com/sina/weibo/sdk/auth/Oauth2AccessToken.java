/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken (the Weibo SDK is not on Maven Central): a Weibo
 * access token and when it expires, read from a sign-in's result bundle or a token JSON answer.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only uid, access_token and expires_in, unlike the Weibo SDK's token, which also holds a
 * refresh token.
 */
public class Oauth2AccessToken {
	private String uid = "";
	private String token = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			accessToken.uid = values.getString("uid", "");
			accessToken.token = values.getString("access_token", "");
			accessToken.setExpiresIn(values.getString("expires_in"));
		}
		return accessToken;
	}

	public static Oauth2AccessToken parseAccessToken(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(json);
			Oauth2AccessToken accessToken = new Oauth2AccessToken();
			accessToken.uid = object.optString("uid");
			accessToken.token = object.optString("access_token");
			accessToken.setExpiresIn(object.optString("expires_in"));
			return accessToken;
		} catch (JSONException e) {
			return null;
		}
	}

	private void setExpiresIn(String expiresIn) {
		if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn) && !"0".equals(expiresIn)) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
