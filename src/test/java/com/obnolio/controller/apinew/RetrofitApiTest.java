/*
 * Exercises the Retrofit-based managers and services against ApiServer and ImServer, which are
 * started once for the class. Each request gets a fresh Subscriber, and its onNext or onError adds
 * the JSON answer or the error message to one shared results list. next() then waits for the
 * oldest entry by idling the main looper, so callbacks posted there can run. Because successes are
 * JSONObjects and failures are Strings, a test can check either a value or just the type of what
 * arrived.
 */
package com.obnolio.controller.apinew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnolio.controller.api.ApiClient;
import com.obnolio.controller.api.builder.PostFormBuilder;
import com.obnolio.controller.apinew.endpoints.GenericJsonApi;
import com.obnolio.controller.apinew.http.RetrofitFactory;
import com.obnolio.controller.apinew.http.RetrofitServiceFactory;
import com.obnolio.controller.apinew.http.TokenInvocationHandler;
import com.obnolio.controller.apinew.manager.ForumAPIManager;
import com.obnolio.controller.apinew.manager.RxHttpManager;
import com.obnolio.controller.apinew.manager.TopicApiWrapManager;
import com.obnolio.controller.apinew.netservices.ApiRxHttpService;
import com.obnolio.controller.apinew.remote.TopicAnswerService;
import com.obnolio.controller.apinew.remote.TopicService;
import com.obnolio.im.server.ImServer;
import com.obnolio.libcore.net.NetRequest;
import com.obnolio.libcore.storage.prefs.PrefsHelper;
import com.obnolio.server.ApiServer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscriber;

/**
 * The Retrofit layer (RetrofitFactory/RetrofitUtils, scalar bodies turned into JSON by the
 * managers) against the loopback stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitApiTest {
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

	/**
	 * Shared by every subscriber of a test, and copy-on-write because answers may be added from
	 * other threads while next() reads the list.
	 */
	private final List<Object> results = new CopyOnWriteArrayList<Object>();

	/** a new subscriber for each request, as the screens make them (a finished one is unsubscribed) */
	private Subscriber<JSONObject> subscriber() {
		return new Subscriber<JSONObject>() {
			public void onCompleted() {
			}

			public void onError(Throwable e) {
				results.add(e.getMessage());
			}

			public void onNext(JSONObject json) {
				results.add(json);
			}
		};
	}

	/**
	 * Waits up to 600 rounds of 10 ms, about six seconds, idling the main looper each round, then
	 * removes the oldest result; if nothing arrived, remove(0) throws IndexOutOfBoundsException
	 * and fails the test.
	 */
	private Object next() throws InterruptedException {
		for (int i = 0; i < 600 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.remove(0);
	}

	@Test
	public void showsATopicAndTellsTheServersErrorTextForAMissingOne() throws Exception {
		// With no nick and an empty token the client acts as a guest, so the synchronous addtopic
		// goes through and returns the new topic's id.
		PrefsHelper.remove("user_nick");
		ApiClient.getInstance().saveAccessToken("");
		String id = ApiClient.getInstance().requestSync("topic@topic", "addtopic", Arrays.asList(
				new BasicNameValuePair("topicgroupid", "3"), new BasicNameValuePair("title", "宝宝出牙了"))).getString("id");
		TopicService.getInstance().fetchTopicDetail(subscriber(), Collections.singletonMap("id", id));
		assertEquals("宝宝出牙了", ((JSONObject) next()).getJSONObject("topic_info").getString("title"));
		// Id 404 names no topic, so the server's error text is expected to reach onError as the
		// message.
		ForumAPIManager.getInstance().queryTopicDetailInfoById(subscriber(), Collections.singletonMap("id", "404"));
		assertEquals("内容不存在", next());
	}

	@Test
	public void postsATopicWithItsTextAndWithItsPicture() throws Exception {
		PrefsHelper.remove("user_nick");
		ApiClient.getInstance().saveAccessToken("");
		ApiClient.getInstance().requestSync("topic@topic", "mytopiclist");
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicgroupid", "3");
		params.put("title", "宝宝出牙了");
		// The same params are posted first with no pictures and then with one picture, and next()
		// is awaited after each post so the two are stored in that order.
		TopicApiWrapManager.getInstance().postTopic(subscriber(), params, null, "长了两颗下门牙");
		next();
		NetRequest picture = new NetRequest();
		picture.setType("pic[]");
		picture.setContent(new byte[] {1, 2, 3});
		TopicApiWrapManager.getInstance().postTopic(subscriber(), params, new ArrayList<NetRequest>(Arrays.asList(picture)), "牙齿的照片");
		next();
		// The second-to-last stored topic is the text-only post. The last one has the picture, and
		// its content and piclist length are joined as 牙齿的照片 1.
		JSONArray topics = apiServer.stored("topics");
		assertEquals("长了两颗下门牙", topics.getJSONObject(topics.length() - 2).getString("content"));
		assertEquals("牙齿的照片 1", topics.getJSONObject(topics.length() - 1).getString("content") + " "
				+ topics.getJSONObject(topics.length() - 1).getJSONArray("piclist").length());
	}

	@Test
	public void aServiceMadeBeforeAnotherOfTheSameFactoryStillAnswersItsCalls() throws Exception {
		// The factory wraps a Gson-option Retrofit for the topic base URL with a
		// TokenInvocationHandler. Creating ApiRxHttpService after GenericJsonApi must leave the
		// earlier service answering.
		RetrofitServiceFactory factory = new RetrofitServiceFactory(RetrofitFactory.getInstance()
				.createRetrofitWithGsonOption(ApiConfig.getInstance().getTopicBaseUrl(), 1), new TokenInvocationHandler());
		GenericJsonApi topicApi = factory.createService(GenericJsonApi.class);
		factory.createService(ApiRxHttpService.class);
		topicApi.postRawJson("topicAnswer", "allQuestion", TopicAnswerService.getInstance().getCommonParams(),
				Collections.singletonMap("refreshtime", "0")).subscribe(subscriber());
		assertTrue(((JSONObject) next()).has("topicList"));
	}

	@Test
	public void anUploadTakesPicturesGivenAsBytesAndNoPicturesWithoutThrowing() throws Exception {
		String url = ClientAPI.getInstance().getUserEndPoint();
		List<PostFormBuilder.FileInput> picture = Collections.singletonList(
				new PostFormBuilder.FileInput("avatar", "a.png", new byte[]{1, 2, 3}));
		// The same picture is uploaded with the sixth argument 0 and then 1, and both uploads are
		// expected to answer errno 0.
		RxHttpManager.getInstance().upLoadFiles("user", "uploadavatar", url, null, picture, 0, subscriber(), null);
		assertEquals(0, ((JSONObject) next()).getInt("errno"));
		RxHttpManager.getInstance().upLoadFiles("user", "uploadavatar", url, null, picture, 1, subscriber(), null);
		assertEquals(0, ((JSONObject) next()).getInt("errno"));
		// no pictures: an upload fails to its subscriber, a topic is posted with its text alone
		RxHttpManager.getInstance().upLoadFiles("user", "uploadavatar", url, null, Collections.emptyList(), 1, subscriber(), null);
		assertTrue(next() instanceof String);
		// uploadBabyPhotos with empty params and no pictures must likewise end in onError rather
		// than throw.
		ForumAPIManager.getInstance().uploadBabyPhotos(subscriber(), Collections.emptyMap(), new ArrayList<>());
		assertTrue(next() instanceof String);
		TopicApiWrapManager.getInstance().addTopic(subscriber(), Collections.singletonMap("topicgroupid", "3"),
				new ArrayList<>(), "今天没有配图", "一个文字帖");
		assertEquals(0, ((JSONObject) next()).getInt("errno"));
	}
}
