/*
 * Decides, for a given position, whether an external Q&A button should appear on a statistics
 * page, and builds its link by adding the user's id, token and app details to URLs on the domain
 * whitelist. queryExKnowledge calls the "queryButton" API asynchronously. When the response's
 * data.isShow is "1", it fills an AskDomain with the title and a link from dealRealLinkUrl and
 * passes it to the callback. getRealLinkUrl builds the same parameters and also adds the encoded
 * nickname. One lazily created instance is shared.
 */
package com.obnolio.ubaby.activity.course;

import android.text.TextUtils;

import com.obnolio.controller.api.PeriodAPI;
import com.obnolio.controller.user.UserExtend;
import com.obnolio.libcore.api.ApiModel;
import com.obnolio.libcore.api.BasicNetWork;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.database.child.Settings;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.PageUrlLogic;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计页面的外联问答入口，后续逻辑
 */
public class StatExAskLogic {
	// Singleton lazy initialization
	private static class SingletonHolder {
		/**
		 * The holder class is loaded only on the first getInstance call, so class initialization
		 * creates the instance lazily and once.
		 */
		private final static StatExAskLogic INSTANCE = new StatExAskLogic();
	}

	public final static StatExAskLogic getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public interface ResultCallBack {
		void onResult(AskDomain bean);
	}

	private StatExAskLogic() {
	}

	/**
	 * 查询外联问答入口
	 * 
	 * 如果需要，回调跳转
	 * 
	 * @param parmam
	 */
	public void queryExKnowledge(String parmam,final ResultCallBack mListener) {
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("position", parmam));
		// The callback fires only for a visible button, so an API error, a missing "data" or an
		// isShow other than "1" all give the caller no call at all.
		PeriodAPI.getInstance().apiAsync("user@button", "queryButton", pairs, new BasicNetWork.JsonCallBack() {

			@Override
			public void onSuccess(JSONObject json) throws JSONException, SecurityException, IllegalArgumentException,
					NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
				if (json.has("data")) {
					JSONObject data = json.getJSONObject("data");
					// Because of this check, showStatus on any delivered bean is always "1".
					if ("1".equals(data.getString("isShow"))) {// 可以展示的处理
						AskDomain bean = new AskDomain();
						bean.title = data.getString("buttonName");
						bean.linkUrl = dealRealLinkUrl(data.getString("buttonUrl"));
						bean.showStatus = data.getString("isShow");
						if(mListener != null){
							mListener.onResult(bean);
						}
					}
				}
			}

			@Override
			public void onError(JSONObject json, ApiModel err) {
			}
		});
	}

	/**
	 * 获取真实的显示路径
	 * 
	 * @param oldurl
	 */
	public String dealRealLinkUrl(String oldurl) {
		if (PageUrlLogic.getInstance().hasDomainWhiteList(oldurl)) {
			String user_uid = Settings.get("user_id");
			String user_token = UserExtend.getToken();
			// A user without both a stored uid and a token gets the link back unchanged, with no
			// parameters added.
			if (TextUtils.isEmpty(user_uid)||TextUtils.isEmpty(user_token)) {
				return oldurl;
			} else {
				try {
					// If encoding throws, the raw token is appended as it is.
					user_token = URLEncoder.encode(user_token, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
				}
				StringBuilder url_sb = new StringBuilder();
				if (!TextUtils.isEmpty(oldurl)) {
					url_sb.append(oldurl);
					// The separator depends on an existing query: "p?a=1" becomes
					// "p?a=1&uid=7&token=…", while "p" becomes "p?uid=7&token=…".
					if (oldurl.contains("?")) {
						url_sb.append("&uid=");
					} else {
						url_sb.append("?uid=");
					}
				} else {
					// Reached only when the whitelist accepts an empty url, and the result is then
					// a bare query string starting with "?uid=".
					url_sb.append("?uid=");
				}
				url_sb.append(user_uid);
				url_sb.append("&token=");
				url_sb.append(user_token);
				url_sb.append("&platform=android");
				url_sb.append("&channel=");
				url_sb.append(Misc.getAppMeta(ApplicationManager.getContext(), "UMENG_CHANNEL"));
				url_sb.append("&ver=");
				url_sb.append(Misc.getStrValue(R.string.appver));
				oldurl = url_sb.toString();
				return oldurl;
			}
		} else {
			return oldurl;
		}
	}

	/**
	 * 获取真实的显示路径
	 * 
	 * @param oldurl
	 */
	public String getRealLinkUrl(String oldurl) {
		// Unlike dealRealLinkUrl, an empty url is returned before the whitelist is consulted.
		if (TextUtils.isEmpty(oldurl)) {
			return oldurl;
		}
		if (!PageUrlLogic.getInstance().hasDomainWhiteList(oldurl)) {
			return oldurl;
		}
		String user_uid = Settings.get("user_id");
		String user_token = UserExtend.getToken();
		if (TextUtils.isEmpty(user_uid)||TextUtils.isEmpty(user_token)) {
			return oldurl;
		} else {
			try {
				user_token = URLEncoder.encode(user_token, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}
			StringBuilder url_sb = new StringBuilder();
			if (!TextUtils.isEmpty(oldurl)) {
				url_sb.append(oldurl);
				if (oldurl.contains("?")) {
					url_sb.append("&uid=");
				} else {
					url_sb.append("?uid=");
				}
			} else {
				return null;
			}
			url_sb.append(user_uid);
			url_sb.append("&token=");
			url_sb.append(user_token);
			url_sb.append("&platform=android");
			url_sb.append("&channel=");
			url_sb.append(Misc.getAppMeta(ApplicationManager.getContext(), "UMENG_CHANNEL"));
			url_sb.append("&ver=");
			url_sb.append(Misc.getStrValue(R.string.appver));
			
			// Only this method adds the nickname, URL-encoded, and a missing nick still yields an
			// empty "&userNick=" parameter.
			String nick = Settings.get("user_nick");
			url_sb.append("&userNick=");
			try {
				if(TextUtils.isEmpty(nick)){
					nick = "";
				}
				url_sb.append(URLEncoder.encode(nick, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			oldurl = url_sb.toString();
			return oldurl;
		}
	}
}
