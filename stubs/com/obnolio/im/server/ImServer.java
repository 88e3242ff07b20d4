package com.obnolio.im.server;

import com.google.protobuf.ByteString;
import com.obnolio.im.ctrl.rpc.IMConstants.HeaderType;
import com.obnolio.im.socket.tools.ClientBytesParser;
import com.obnolio.protobuf.common.CommonProtos.Common;
import com.obnolio.protobuf.im.AuthProtos;
import com.obnolio.protobuf.im.ConversationProtos;
import com.obnolio.protobuf.im.ConversationProtos.Conversation;
import com.obnolio.protobuf.im.IMUserProtos;
import com.obnolio.protobuf.im.IMUserProtos.UserInfo;
import com.obnolio.protobuf.im.MessageProtos;
import com.obnolio.protobuf.im.MessageProtos.Message;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's IM server, which can't be had. It listens on loopback only and speaks the
 * client's framing (ClientBytesParser's 16-byte header, then a protobuf payload) with the requests
 * of IMConstants.HeaderType: login, user info, conversation list/get/remove/reset-unread and
 * message list, each answered with type + 1 from what clients logged in and what was sent, and
 * pushes (type 309, 310, 401) to every connection of a conversation's two users.
 * <p>
 * The same port also answers the client's server lookup (AuthServiceImpl asks
 * https://im[-test].app.example/im/server/get?token=...) with its own address: as a plain HTTP
 * GET, or as an HTTPS proxy: a CONNECT is answered and the request inside is read over TLS with a
 * self-signed certificate for the lookup hosts. The client is pointed at it by JVM settings, not
 * by code: https.proxyHost=127.0.0.1, https.proxyPort=getPort(),
 * javax.net.ssl.trustStore=getTrustStore(), javax.net.ssl.trustStorePassword=STORE_PASSWORD.
 * <p>
 * Sending goes through the app's HTTP API ("user@im" "sendmsg"), whose stand-in hands the message
 * to sendMessage. Logins are checked against the tokens given to putToken. Times of messages and
 * conversations (createAt, createdAt, lastModifyTime) are in seconds, as the app's screens read them.
 */
public class ImServer {
	public static final String STORE_PASSWORD = "imserver";
	private static final String[] LOOKUP_HOSTS = {"im.app.example", "im-test.app.example"};
	private static final int TYPE_ERROR = 100;
	/** rpc of pushes: never one that RpcIdManager hands out */
	private static final int RPC_PUSH = -1;

	private final ServerSocket mServerSocket;
	private static File mTrustStore;
	private SSLContext mSslContext;
	/** every token handed out, to its open id: a new sign-in leaves the older ones valid */
	private final Map<String, Long> mTokens = new HashMap<String, Long>();
	private final Map<Long, UserInfo> mUsers = new HashMap<Long, UserInfo>();
	private final Map<Long, Map<String, Conversation>> mConversations = new HashMap<Long, Map<String, Conversation>>();
	private final Map<String, List<Message>> mMessages = new HashMap<String, List<Message>>();
	private final List<Session> mSessions = new ArrayList<Session>();
	private long mNextMessageId = 1;

	private ImServer(ServerSocket serverSocket) {
		mServerSocket = serverSocket;
	}

	/**
	 * Starts listening on 127.0.0.1 at port (0: any free port).
	 */
	public static ImServer start(int port) throws IOException {
		final ImServer server = new ImServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		Thread accept = new Thread("im-server") {
			@Override
			public void run() {
				server.acceptLoop();
			}
		};
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	public int getPort() {
		return mServerSocket.getLocalPort();
	}

	/**
	 * The key store (PKCS12, STORE_PASSWORD) whose certificate the lookup is served with; made on
	 * the first call with the JDK's keytool, and shared by the servers of one JVM (a client keeps the
	 * trust store it took on first). A client trusts it as javax.net.ssl.trustStore.
	 */
	public synchronized File getTrustStore() throws IOException {
		if (mTrustStore == null) {
			File store = new File(Files.createTempDirectory("imserver").toFile(), "imserver.p12");
			StringBuilder san = new StringBuilder("SAN=");
			for (String host : LOOKUP_HOSTS) {
				san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
			}
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD,
					"-keypass", STORE_PASSWORD, "-alias", "imserver", "-keyalg", "RSA", "-keysize", "2048",
					"-validity", "3650", "-dname", "CN=" + LOOKUP_HOSTS[0], "-ext", san.toString())
					.redirectErrorStream(true).start();
			try {
				if (keytool.waitFor() != 0 || !store.isFile()) {
					throw new IOException("keytool failed");
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			mTrustStore = store;
		}
		return mTrustStore;
	}

	public void stop() {
		try {
			mServerSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (this) {
			for (Session session : mSessions) {
				session.close();
			}
			mSessions.clear();
		}
	}

	/**
	 * A token with which openId may log in (what the app's login handed out).
	 */
	public synchronized void putToken(long openId, String token) {
		mTokens.put(token, openId);
	}

	/**
	 * Profile of a user, as the app's account data gives it; answered to user info requests.
	 */
	public synchronized void putUser(long openId, String nick, String avatar, String extension) {
		mUsers.put(openId, UserInfo.newBuilder().setOpenid(openId).setNick(nick).setAvatar(avatar)
				.setExtension(extension).setLastUpdateTime(System.currentTimeMillis()).setIsActive(true).build());
	}

	/**
	 * Stores a message from senderId to targetId in their conversation ("smaller:larger" id),
	 * updates both users' conversations and pushes them and the message to both users' connections.
	 * Returns the new message id.
	 */
	public synchronized long sendMessage(long senderId, long targetId, int tag, String content, String extension) {
		String cid = Math.min(senderId, targetId) + ":" + Math.max(senderId, targetId);
		long now = System.currentTimeMillis() / 1000;
		Message message = Message.newBuilder().setMessageid(mNextMessageId++).setConversationId(cid)
				.setCreateAt(now).setTag(tag).setExtension(extension == null ? "" : extension)
				.setMessageContent(content == null ? "" : content).setSenderId(senderId).build();
		messagesOf(cid).add(message);
		long[] owners = senderId == targetId ? new long[]{senderId} : new long[]{senderId, targetId};
		for (long owner : owners) {
			boolean added = !conversationsOf(owner).containsKey(cid);
			Conversation.Builder conversation = conversation(owner, cid).toBuilder().setLatestMessage(message)
					.setLastModifyTime(now).setConversationStatus(Conversation.ConversationStatus.NORMAL);
			if (owner != senderId) {
				conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
			}
			Conversation built = conversation.build();
			conversationsOf(owner).put(cid, built);
			if (added) {
				push(owner, HeaderType.TYPE_CONVERSATION_NOTIFICATION,
						ConversationProtos.ConversationNotification.newBuilder().addAddedList(built).build().toByteString());
			} else {
				push(owner, HeaderType.TYPE_CONVERSATION_CHANGENOTIFICATION,
						ConversationProtos.ConversationChangeNotification.newBuilder().addChangedList(built).build().toByteString());
			}
			push(owner, HeaderType.TYPE_MESSAGE_NOTIFICATION,
					MessageProtos.MessageNotification.newBuilder().addAddedList(message).build().toByteString());
		}
		return message.getMessageid();
	}

	/**
	 * The conversations of openId, newest first (the app's history sync over HTTP reads them).
	 */
	public synchronized List<Conversation> conversations(long openId) {
		List<Conversation> list = new ArrayList<Conversation>(conversationsOf(openId).values());
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation c1, Conversation c2) {
				return Long.compare(c2.getLastModifyTime(), c1.getLastModifyTime());
			}
		});
		return list;
	}

	/**
	 * The messages of conversation cid, oldest first.
	 */
	public synchronized List<Message> messages(String cid) {
		return new ArrayList<Message>(messagesOf(cid));
	}

	/**
	 * The profile of openId given to putUser, or null.
	 */
	public synchronized UserInfo user(long openId) {
		return mUsers.get(openId);
	}

	private void acceptLoop() {
		while (!mServerSocket.isClosed()) {
			try {
				final Socket socket = mServerSocket.accept();
				Thread reader = new Thread("im-server-" + socket.getPort()) {
					@Override
					public void run() {
						serve(socket);
					}
				};
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				if (!mServerSocket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private void serve(Socket socket) {
		Session session = null;
		try {
			PushbackInputStream in = new PushbackInputStream(socket.getInputStream(), 2);
			byte[] start = new byte[2];
			new DataInputStream(in).readFully(start);
			in.unread(start);
			if (!ClientBytesParser.isEffectData(start)) {
				serveLookup(socket, in);
				return;
			}
			session = new Session(socket);
			synchronized (this) {
				mSessions.add(session);
			}
			DataInputStream data = new DataInputStream(in);
			byte[] header = ClientBytesParser.getInitHeaderBytes();
			while (true) {
				data.readFully(header);
				byte[] payload = new byte[ClientBytesParser.getLength(header)];
				data.readFully(payload);
				if (ClientBytesParser.isZip(header)) {
					payload = ClientBytesParser.unGZip(payload);
				}
				handle(session, ClientBytesParser.getType(header), ClientBytesParser.getRPC(header), payload);
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			if (session != null) {
				synchronized (this) {
					mSessions.remove(session);
				}
				session.close();
			} else {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Answers GET .../im/server/get with {"serverUrl":"127.0.0.1:port"}, directly or inside the
	 * TLS of a CONNECT.
	 */
	private void serveLookup(Socket socket, InputStream in) throws IOException {
		String[] request = readHttpHead(in);
		if (request.length == 3 && request[0].equals("CONNECT")) {
			OutputStream out = socket.getOutputStream();
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
			out.flush();
			SSLSocket tls = (SSLSocket) sslContext().getSocketFactory().createSocket(socket, null,
					socket.getPort(), true);
			tls.setUseClientMode(false);
			request = readHttpHead(tls.getInputStream());
			answerLookup(request, tls.getOutputStream());
			tls.close();
			return;
		}
		answerLookup(request, socket.getOutputStream());
	}

	private void answerLookup(String[] request, OutputStream out) throws IOException {
		boolean found = request.length == 3 && request[0].equals("GET") && request[1].contains("/im/server/get");
		String body = found ? "{\"serverUrl\":\"" + mServerSocket.getInetAddress().getHostAddress() + ":" + getPort() + "\"}" : "";
		byte[] bytes = body.getBytes("UTF-8");
		out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: application/json\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(bytes);
		out.flush();
	}

	private static String[] readHttpHead(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"), 1);
		String requestLine = reader.readLine();
		String line;
		while ((line = reader.readLine()) != null && line.length() > 0) {
			// headers are not needed
		}
		return requestLine == null ? new String[0] : requestLine.split(" ");
	}

	private synchronized SSLContext sslContext() throws IOException {
		if (mSslContext == null) {
			try {
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				FileInputStream in = new FileInputStream(getTrustStore());
				keyStore.load(in, STORE_PASSWORD.toCharArray());
				in.close();
				KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keys.init(keyStore, STORE_PASSWORD.toCharArray());
				mSslContext = SSLContext.getInstance("TLS");
				mSslContext.init(keys.getKeyManagers(), null, null);
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		return mSslContext;
	}

	private synchronized void handle(Session session, int type, int rpc, byte[] payload) throws IOException {
		if (type == HeaderType.TYPE_KEEPALIVE) {
			return;
		}
		if (type == HeaderType.TYPE_LOGIN_REQUEST) {
			AuthProtos.LoginRequest request = AuthProtos.LoginRequest.parseFrom(payload);
			Long owner = mTokens.get(request.getToken());
			boolean ok = request.getOpenId() != 0 && owner != null && owner == request.getOpenId();
			if (ok) {
				session.openId = request.getOpenId();
				if (!mUsers.containsKey(session.openId)) {
					mUsers.put(session.openId, UserInfo.newBuilder().setOpenid(session.openId)
							.setLastUpdateTime(System.currentTimeMillis()).setIsActive(true).build());
				}
			}
			session.send(type + 1, rpc, AuthProtos.LoginResponse.newBuilder()
					.setCommonInfo(ok ? common(0, "") : common(401, "token 无效")).build().toByteString());
			return;
		}
		if (session.openId == 0) {
			session.send(TYPE_ERROR, rpc, common(401, "未登录").toByteString());
			return;
		}
		switch (type) {
		case HeaderType.TYPE_USERINFO_REQUEST: {
			IMUserProtos.UserInfoResponse.Builder response = IMUserProtos.UserInfoResponse.newBuilder()
					.setCommonInfo(common(0, ""));
			for (Long openId : IMUserProtos.UserInfoRequest.parseFrom(payload).getOpenidsList()) {
				if (mUsers.containsKey(openId)) {
					response.addListUserInfos(mUsers.get(openId));
				}
			}
			session.send(type + 1, rpc, response.build().toByteString());
			break;
		}
		case HeaderType.TYPE_LISTCONVERSATION_REQUEST: {
			ConversationProtos.ListConversationRequest request = ConversationProtos.ListConversationRequest.parseFrom(payload);
			List<Conversation> list = new ArrayList<Conversation>();
			for (Conversation conversation : conversationsOf(session.openId).values()) {
				if (conversation.getConversationType() == request.getType()
						&& conversation.getLastModifyTime() > request.getLastUpdateTime()) {
					list.add(conversation);
				}
			}
			Collections.sort(list, new Comparator<Conversation>() {
				@Override
				public int compare(Conversation c1, Conversation c2) {
					return Long.compare(c2.getLastModifyTime(), c1.getLastModifyTime());
				}
			});
			session.send(type + 1, rpc, ConversationProtos.ListConversationResponse.newBuilder().setCommonInfo(common(0, ""))
					.addAllListConversations(list.subList(0, Math.min(list.size(), Math.max(request.getSize(), 0))))
					.build().toByteString());
			break;
		}
		case HeaderType.TYPE_GETCONVERSATION_REQUEST: {
			String cid = ConversationProtos.GetConversationRequest.parseFrom(payload).getConversationId();
			ConversationProtos.GetConversationResponse.Builder response = ConversationProtos.GetConversationResponse.newBuilder();
			if (isMember(session.openId, cid)) {
				Conversation conversation = conversation(session.openId, cid);
				conversationsOf(session.openId).put(cid, conversation);
				response.setCommonInfo(common(0, "")).setConversationInfo(conversation);
			} else {
				response.setCommonInfo(common(403, "不是会话成员"));
			}
			session.send(type + 1, rpc, response.build().toByteString());
			break;
		}
		case HeaderType.TYPE_REMOVECONVERSATIONS_REQUEST: {
			for (String cid : ConversationProtos.RemoveConversationsRequest.parseFrom(payload).getConversationIdList()) {
				conversationsOf(session.openId).remove(cid);
			}
			session.send(type + 1, rpc, common(0, "").toByteString());
			break;
		}
		case HeaderType.TYPE_LISTMESSAGES_REQUEST: {
			ConversationProtos.ListMessagesRequest request = ConversationProtos.ListMessagesRequest.parseFrom(payload);
			ConversationProtos.ListMessagesResponse.Builder response = ConversationProtos.ListMessagesResponse.newBuilder();
			if (isMember(session.openId, request.getConversationId())) {
				response.setCommonInfo(common(0, ""));
				List<Message> messages = messagesOf(request.getConversationId());
				int size = Math.max(request.getSize(), 0);
				if (request.getIsNext()) {
					// newer than messageId, oldest first
					for (int i = 0; i < messages.size() && response.getMessagesCount() < size; i++) {
						if (messages.get(i).getMessageid() > request.getMessageId()) {
							response.addMessages(messages.get(i));
						}
					}
				} else {
					// older than messageId (0: the newest), newest first
					for (int i = messages.size() - 1; i >= 0 && response.getMessagesCount() < size; i--) {
						if (request.getMessageId() == 0 || messages.get(i).getMessageid() < request.getMessageId()) {
							response.addMessages(messages.get(i));
						}
					}
				}
			} else {
				response.setCommonInfo(common(403, "不是会话成员"));
			}
			session.send(type + 1, rpc, response.build().toByteString());
			break;
		}
		case HeaderType.TYPE_CONVERSATION_RESET: {
			for (String cid : ConversationProtos.ResetConversationUnreadRequest.parseFrom(payload).getConversationIdList()) {
				Conversation conversation = conversationsOf(session.openId).get(cid);
				if (conversation != null) {
					conversationsOf(session.openId).put(cid, conversation.toBuilder().setUnreadMessageCount(0)
							.setLastModifyTime(System.currentTimeMillis() / 1000).build());
				}
			}
			session.send(type + 1, rpc, ConversationProtos.ResetConversationUnreadResponse.newBuilder()
					.setCommonInfo(common(0, "")).build().toByteString());
			break;
		}
		default:
			session.send(TYPE_ERROR, rpc, common(404, "unknown type " + type).toByteString());
		}
	}

	private static Common common(int errCode, String errDesc) {
		return Common.newBuilder().setErrCode(errCode).setErrDesc(errDesc).build();
	}

	private static boolean isMember(long openId, String cid) {
		String[] ids = cid.split(":");
		return ids.length == 2 && (ids[0].equals(String.valueOf(openId)) || ids[1].equals(String.valueOf(openId)));
	}

	private Map<String, Conversation> conversationsOf(long openId) {
		Map<String, Conversation> map = mConversations.get(openId);
		if (map == null) {
			map = new HashMap<String, Conversation>();
			mConversations.put(openId, map);
		}
		return map;
	}

	private List<Message> messagesOf(String cid) {
		List<Message> list = mMessages.get(cid);
		if (list == null) {
			list = new ArrayList<Message>();
			mMessages.put(cid, list);
		}
		return list;
	}

	/**
	 * The owner's conversation cid, or a new empty one (not yet stored), tagged as the message center
	 * lists it: 6, a consultation, where its messages are a doctor's talk (tag 5), else 1, a
	 * one-to-one chat.
	 */
	private Conversation conversation(long owner, String cid) {
		Conversation conversation = conversationsOf(owner).get(cid);
		if (conversation == null) {
			long now = System.currentTimeMillis() / 1000;
			conversation = Conversation.newBuilder().setConversaionId(cid).setTag(!messagesOf(cid).isEmpty() && messagesOf(cid).get(0).getTag() == 5 ? 6 : 1)
					.setConversationType(Conversation.ConversationType.CHAT).setCreatedAt(now).setLastModifyTime(now)
					.setConversationStatus(Conversation.ConversationStatus.NORMAL).setTotalMembers(2).build();
		}
		return conversation;
	}

	private void push(long openId, int type, ByteString payload) {
		for (Session session : new ArrayList<Session>(mSessions)) {
			if (session.openId == openId) {
				try {
					session.send(type, RPC_PUSH, payload);
				} catch (IOException e) {
					session.close();
				}
			}
		}
	}

	private static class Session {
		final Socket socket;
		long openId;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(int type, int rpc, ByteString payload) throws IOException {
			byte[] header = ClientBytesParser.getInitHeaderBytes();
			ClientBytesParser.setType(header, type);
			ClientBytesParser.setRPC(header, rpc);
			ClientBytesParser.setLength(header, payload.size());
			OutputStream out = socket.getOutputStream();
			out.write(header);
			out.write(payload.toByteArray());
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
