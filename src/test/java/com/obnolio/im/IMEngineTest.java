/*
 * Runs the IM client end to end against a local ImServer, and separately checks RpcIdManager under
 * concurrent use. `into` turns a Callback into appends on a shared list, and `first` drives the
 * main looper until that list has an entry. Each asynchronous step therefore follows the same
 * order: create or clear a list, call the service with `into(list)`, then read `first(list)`. The
 * login test points the HTTPS proxy and trust-store system properties at the server before
 * IMContext.init, and clears them in its finally block. `restart` brings the server back on the
 * same port after a stop.
 */
package com.obnolio.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obnolio.im.context.IMContext;
import com.obnolio.im.ctrl.RpcIdManager;
import com.obnolio.im.ctrl.auth.AuthService;
import com.obnolio.im.ctrl.conversation.ConversationListener;
import com.obnolio.im.ctrl.conversation.ConversationService;
import com.obnolio.im.ctrl.db.tools.IMDBHelper;
import com.obnolio.im.ctrl.message.MessageListener;
import com.obnolio.im.ctrl.message.MessageService;
import com.obnolio.im.ctrl.user.UserService;
import com.obnolio.im.server.ImServer;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.protobuf.im.AuthProtos;
import com.obnolio.protobuf.im.ConversationProtos.Conversation;
import com.obnolio.protobuf.im.IMUserProtos.UserInfo;
import com.obnolio.protobuf.im.MessageProtos.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscriber;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IMEngineTest {

	/**
	 * Success and error both land in one list, so a failure becomes a String and makes the
	 * caller's later cast throw instead of waiting forever. Progress is ignored.
	 */
	private static <T> Callback<T> into(final List<Object> results) {
		return new Callback<T>() {
			public void onSuccess(T data) {
				results.add(data);
			}

			public void onException(String error) {
				results.add("error: " + error);
			}

			public void onProgress(TransferData data) {
			}
		};
	}

	/** idles the main looper until results holds something, and answers its first entry */
	private static Object first(List<?> results) throws InterruptedException {
		// The loop runs at most 600 rounds of 50 ms, about 30 seconds. Idling the main looper runs
		// whatever was posted to it, so results delivered on the main thread can reach the list.
		for (int i = 0; i < 600 && results.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", !results.isEmpty());
		return results.get(0);
	}

	/** the IM server again at its port, once the closed one has let the port go */
	private static ImServer restart(int port) throws Exception {
		// Only BindException is retried, every 100 ms, while the old socket releases the port. The
		// failure with i == 50 is rethrown, so the wait is bounded at about five seconds.
		for (int i = 0; ; i++) {
			try {
				return ImServer.start(port);
			} catch (BindException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	@Test
	public void rpcIdsTakenAtOnceAreEachTheirCallersOwn() throws Exception {
		// The list is synchronized because four threads append at once, 4 × 3000 = 12000 ids in
		// all.
		final List<Integer> ids = Collections.synchronizedList(new ArrayList<Integer>());
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> {
				for (int j = 0; j < 3000; j++) {
					ids.add(RpcIdManager.getRpcId(null));
				}
			});
			threads[i].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// The HashSet is smaller than the list only if some id was handed to two callers.
		assertEquals(ids.size(), new HashSet<Integer>(ids).size());
	}

	@Test
	public void logsInReceivesAMessageReadsItAndLogsInAgainAfterAServerRestart() throws Exception {
		// Port 0 lets the system choose a free port. It is read back through getPort, stored in
		// values[1] and reused by `restart`.
		ImServer server = ImServer.start(0);
		// These properties make the client's HTTPS go through the local server as a proxy and
		// trust that server's store. They are set before IMContext.init so the client sees them
		// from the start.
		String[] keys = {"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"};
		String[] values = {"127.0.0.1", String.valueOf(server.getPort()), server.getTrustStore().getPath(), ImServer.STORE_PASSWORD};
		for (int i = 0; i < keys.length; i++) {
			System.setProperty(keys[i], values[i]);
		}
		try {
			// User 7 with token "tok" is the account logged in below. User 8 with nick "小米妈妈" is
			// the sender whose profile is read later.
			server.putToken(7, "tok");
			server.putUser(8, "小米妈妈", "", "");
			IMContext.init(RuntimeEnvironment.getApplication());
			// CopyOnWriteArrayList because listeners may append from another thread while `first`
			// reads on this one.
			final List<Message> added = new CopyOnWriteArrayList<Message>();
			final List<List<Conversation>> conversations = new CopyOnWriteArrayList<List<Conversation>>();
			IMEngine.getIMService(MessageService.class).addMessageListener(new MessageListener() {
				public void onAdded(List<Message> messages) {
					added.addAll(messages);
				}

				public void onRemoved(List<Message> messages) {
				}
			});
			ConversationService conversationService = IMEngine.getIMService(ConversationService.class);
			conversationService.addConversationListener(new ConversationListener() {
				public void onAdded(List<Conversation> list) {
					conversations.add(list);
				}

				public void onRemoved(List<Conversation> list) {
				}
			});
			AuthService auth = IMEngine.getIMService(AuthService.class);
			List<Object> login = new CopyOnWriteArrayList<Object>();
			auth.login(into(login), 7L, "tok", "ubaby");
			assertEquals(0, ((AuthProtos.LoginResponse) first(login)).getCommonInfo().getErrCode());
			assertTrue(auth.isLogin());

			server.sendMessage(8, 7, 1, "宝宝今天会翻身了", "");
			assertEquals("宝宝今天会翻身了", ((Message) first(added)).getMessageContent());
			assertEquals("7:8", ((List<Conversation>) first(conversations)).get(0).getConversaionId());

			List<Object> stored = new CopyOnWriteArrayList<Object>();
			IMEngine.getIMService(MessageService.class).listMessages(into(stored), "7:8", 20, null, false);
			assertEquals(8, ((List<Message>) first(stored)).get(0).getSenderId());
			List<Object> unread = new CopyOnWriteArrayList<Object>();
			// One message has arrived, so the total unread count is 1. Resetting conversation
			// "7:8" must bring it to 0.
			conversationService.getTotalUnreadCount(into(unread));
			assertEquals(1, first(unread));
			List<Object> reset = new CopyOnWriteArrayList<Object>();
			conversationService.resetConversationUnread(into(reset), new ArrayList<String>(Arrays.asList("7:8")));
			first(reset);
			// The list is cleared so the next `first` returns the new count, not the earlier 1.
			unread.clear();
			conversationService.getTotalUnreadCount(into(unread));
			assertEquals(0, first(unread));
			List<Object> user = new CopyOnWriteArrayList<Object>();
			IMEngine.getIMService(UserService.class).getUserInfo(into(user), 8);
			assertEquals("小米妈妈", ((UserInfo) first(user)).getNick());
			// the server's newer profile of the stored user is emitted once and kept
			server.putUser(8, "小米", "", "");
			final List<String> nicks = new CopyOnWriteArrayList<String>();
			final List<Object> done = new CopyOnWriteArrayList<Object>();
			// onCompleted stores the collected nicks, so the assertion below checks both that
			// exactly one value, "小米", was emitted and that the stream finished. An error puts a
			// Throwable into `done` and fails the equality.
			IMEngine.getIMService(UserService.class).getUserInfo(8L).subscribe(new Subscriber<UserInfo>() {
				public void onNext(UserInfo info) {
					nicks.add(info.getNick());
				}

				public void onCompleted() {
					done.add(nicks);
				}

				public void onError(Throwable e) {
					done.add(e);
				}
			});
			assertEquals(Arrays.asList("小米"), first(done));
			// The newer nick must also have been written to the local database, not only emitted.
			assertEquals("小米", IMDBHelper.getInstance().getUserInfo("8").getNick());

			// the IM server restarts: the client notices, connects again and logs in again
			login.clear();
			server.stop();
			// values[1] holds the original port, which the proxy property still names, so the new
			// server must bind that same port.
			server = restart(Integer.parseInt(values[1]));
			// The restarted server is a new ImServer instance, so user 7's token is registered
			// again.
			server.putToken(7, "tok");
			assertEquals(0, ((AuthProtos.LoginResponse) first(login)).getCommonInfo().getErrCode());

			// an account login as LoginActivity does it: log out (local data cleared), sign in anew
			// (a new token), log in; the conversation list then comes from the server
			added.clear();
			conversations.clear();
			// A fresh message gives the server a latest message for the conversation. Waiting on
			// both listeners confirms it arrived before logging out.
			server.sendMessage(8, 7, 1, "宝宝会坐了", "");
			first(added);
			first(conversations);
			login.clear();
			auth.loginOut();
			// After logout the old token is replaced, so the second login must succeed with
			// "tok2".
			server.putToken(7, "tok2");
			auth.login(into(login), 7L, "tok2", "ubaby");
			assertEquals(0, ((AuthProtos.LoginResponse) first(login)).getCommonInfo().getErrCode());
			List<Object> listed = new CopyOnWriteArrayList<Object>();
			conversationService.listConversation(into(listed), 20, true);
			// The listed conversation's latest message is the one sent just before logout.
			assertEquals("宝宝会坐了", ((List<Conversation>) first(listed)).get(0).getLatestMessage().getMessageContent());
			auth.loginOut();
		} finally {
			// Stops whichever server instance is current, the restarted one if the restart
			// happened, and removes the four properties so later tests do not inherit the proxy.
			server.stop();
			for (String key : keys) {
				System.clearProperty(key);
			}
		}
	}
}
