package com.obnolio.controller.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnolio.controller.apinew.OkHttpUtils;
import com.obnolio.controller.network.progress.ProgressRequestBody;
import com.obnolio.im.server.ImServer;
import com.obnolio.libcore.cache.exception.CacheException;
import com.obnolio.libcore.net.ErrorInfo;
import com.obnolio.libcore.net.NetConfig;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.server.ApiServer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

/**
 * The old form-post client (ApiClient, PeriodAPI) against the loopback stand-in: token expiry and
 * the server's error envelope.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private static ImServer imServer;
	private static ApiServer apiServer;

	@BeforeClass
	public static void startServers() throws Exception {
		imServer = ImServer.start(0);
		apiServer = ApiServer.start(0, imServer);
		apiServer.setAsProxy();
		// kept-alive connections lead to the servers of other test classes
		OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
	}

	@AfterClass
	public static void stopServers() {
		apiServer.stop();
		imServer.stop();
		OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
	}

	private static List<BasicNameValuePair> topic(String title) {
		return Arrays.asList(new BasicNameValuePair("topicgroupid", "3"), new BasicNameValuePair("title", title));
	}

	@Test
	public void anExpiredTokenMakesAGuestAnewButSendsAUserBackToTheLogin() throws Exception {
		ApiClient api = ApiClient.getInstance();
		// a guest without a token: registered as a new guest, and the call goes through
		PrefsHelper.remove("user_nick");
		api.saveAccessToken("");
		assertEquals(0, api.requestSync("topic@topic", "addtopic", topic("第一帖")).getInt("errno"));
		assertNotEquals("", api.getAccessToken());

		// a user (with a nick) whose token the server no longer knows: the call is retried once
		// and fails; the next one answers nothing and leaves the error for the home screen's
		// notice; the user keeps the token (no guest is made in their place)
		PrefsHelper.put("user_nick", "小雨");
		api.saveAccessToken("stale");
		assertThrows(CacheException.class, () -> api.requestSync("topic@topic", "addtopic", topic("第二帖")));
		assertNull(api.requestSync("topic@topic", "addtopic", topic("第二帖")));
		assertEquals(10010, api.getLastError().getCode());
		assertEquals("stale", api.getAccessToken());

		JSONObject answer = PeriodAPI.getInstance().api("topic@topic", "addtopic", topic("第三帖"));
		assertEquals("加载失败", answer.getString("errdesc"));
		assertEquals(10010, PeriodAPI.getInstance().getTokenException().getCode());
	}

	@Test
	public void anAsyncRequestHandsOnTheAnswerOrTheServersErrorText() throws Exception {
		final List<Object> results = new CopyOnWriteArrayList<Object>();
		NetConfig.JsonCallback callback = new NetConfig.JsonCallback() {
			public void onSuccess(JSONObject response) {
				results.add(response);
			}

			public void onError(JSONObject response, ErrorInfo errorInfo) {
				results.add(errorInfo.message);
			}
		};
		ApiClient.getInstance().requestAsync("topic@topic", "detail",
				Arrays.asList(new BasicNameValuePair("id", "404")), callback);
		ApiClient.getInstance().requestAsync("topic@topic", "groupTopic", (List<BasicNameValuePair>) null, callback);
		for (int i = 0; i < 600 && results.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(results.remove("内容不存在"));
		assertTrue(((JSONObject) results.get(0)).has("list"));
	}

	@Test
	public void anUploadWrittenAgainAsOnARetryReachesTheNewConnectionAndCountsAfresh() throws Exception {
		List<Long> progress = new ArrayList<Long>();
		ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3}),
				(currentBytes, contentLength, done) -> progress.add(currentBytes));
		body.writeTo(new Buffer());
		Buffer again = new Buffer();
		body.writeTo(again);
		assertEquals(3, again.size());
		assertEquals("[3, 3]", progress.toString());
	}
}
