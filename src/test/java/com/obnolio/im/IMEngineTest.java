package com.obnolio.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obnolio.im.context.IMContext;
import com.obnolio.im.ctrl.auth.AuthService;
import com.obnolio.im.ctrl.message.MessageListener;
import com.obnolio.im.ctrl.message.MessageService;
import com.obnolio.im.server.ImServer;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.protobuf.im.AuthProtos;
import com.obnolio.protobuf.im.MessageProtos.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMEngineTest {

	@Test
	public void logsInAndReceivesAMessageThatIsStored() throws Exception {
		ImServer server = ImServer.start(0);
		String[] keys = {"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"};
		String[] values = {"127.0.0.1", String.valueOf(server.getPort()), server.getTrustStore().getPath(), ImServer.STORE_PASSWORD};
		for (int i = 0; i < keys.length; i++) {
			System.setProperty(keys[i], values[i]);
		}
		try {
			server.putToken(7, "tok");
			server.putUser(8, "小米妈妈", "", "");
			IMContext.init(RuntimeEnvironment.getApplication());
			final List<Object> logins = new CopyOnWriteArrayList<Object>();
			final List<Message> added = new CopyOnWriteArrayList<Message>();
			IMEngine.getIMService(MessageService.class).addMessageListener(new MessageListener() {
				public void onAdded(List<Message> messages) {
					added.addAll(messages);
				}

				public void onRemoved(List<Message> messages) {
				}
			});
			AuthService auth = IMEngine.getIMService(AuthService.class);
			auth.login(new Callback<AuthProtos.LoginResponse>() {
				public void onSuccess(AuthProtos.LoginResponse data) {
					logins.add(data);
				}

				public void onException(String error) {
					logins.add(error);
				}

				public void onProgress(TransferData data) {
				}
			}, 7L, "tok", "ubaby");
			idleUntil(logins);
			assertEquals(0, ((AuthProtos.LoginResponse) logins.get(0)).getCommonInfo().getErrCode());
			assertTrue(auth.isLogin());

			server.sendMessage(8, 7, 1, "宝宝今天会翻身了", "");
			idleUntil(added);
			assertEquals("宝宝今天会翻身了", added.get(0).getMessageContent());
			assertEquals("7:8", added.get(0).getConversationId());

			final List<List<Message>> stored = new CopyOnWriteArrayList<List<Message>>();
			IMEngine.getIMService(MessageService.class).listMessages(new Callback<List<Message>>() {
				public void onSuccess(List<Message> data) {
					stored.add(data);
				}

				public void onException(String error) {
				}

				public void onProgress(TransferData data) {
				}
			}, "7:8", 20, null, false);
			idleUntil(stored);
			assertEquals(8, stored.get(0).get(0).getSenderId());
			auth.loginOut();
		} finally {
			server.stop();
			for (String key : keys) {
				System.clearProperty(key);
			}
		}
	}

	private static void idleUntil(List<?> list) throws InterruptedException {
		for (int i = 0; i < 300 && list.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", !list.isEmpty());
	}
}
