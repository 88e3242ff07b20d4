/*
 * Logs in to the IM server in two stages. On an RxJava io scheduler thread it asks an HTTP lookup
 * endpoint, keyed by the token, for a "host:port" address. On the main thread it then connects
 * TCPClient, registers the push listener and sends a protobuf login request. Login state is the
 * stored open id: nonzero means logged in, and loginOut sets it back to zero after clearing the
 * database and disconnecting.
 */
package com.obnolio.im.ctrl.auth;

import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obnolio.im.context.IMContext;
import com.obnolio.im.ctrl.IMNotifyManager;
import com.obnolio.im.ctrl.RpcIdManager;
import com.obnolio.im.ctrl.db.tools.IMDBHelper;
import com.obnolio.im.ctrl.rpc.IMConstants;
import com.obnolio.im.socket.TCPClient;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.im.socket.interfaces.OnConnectListener;
import com.obnolio.im.socket.interfaces.OnResponseListener;
import com.obnolio.im.socket.tools.SocketState;
import com.obnolio.im.socket.tools.UrlConnection;
import com.obnolio.protobuf.im.AuthProtos;

import org.json.JSONObject;

public class AuthServiceImpl implements AuthService {
	/**
	 * Zero means not logged in. It is set to the user id only when the login request gets a
	 * success response.
	 */
	private long mOpenid;


	private void setOpenId(long openid) {
		mOpenid = openid;
	}

	@Override
	public void login(final Callback<AuthProtos.LoginResponse> callback, final Long userid, final String token, final String domin) {
		Log.e("meessage_data", "AuthServiceImpl login");
		Observable.create(new Observable.OnSubscribe<Pair<String, Integer>>() {

			@Override
			public void call(Subscriber<? super Pair<String, Integer>> subscriber) {
				String userServerUrl;
				String ip;
				int port;
				// Set before the lookup starts; loginOut sets it back to false.
				SocketState.isNeedConnect = true;
				// Debug builds use the test lookup endpoint, and all other builds use the
				// production one.
				if (!IMContext.isDebug()) {
					userServerUrl = "https://im.app.example/im/server/get";
				} else {
					userServerUrl = "https://im-test.app.example/im/server/get";

				}
				Log.e("meessage_data", "UrlConnection request");

				JSONObject jsonObject = UrlConnection.request(userServerUrl + "?token=" + token, null);

				Log.e("meessage_data", "UrlConnection request  end:" + jsonObject);
				if (jsonObject != null) {
					String addr = jsonObject.optString("serverUrl");
					String[] address = addr.split(":");
					if (address != null && address.length == 2) {
						ip = address[0];
						port = Integer.parseInt(address[1]);

						subscriber.onNext(new Pair<>(ip, port));
						// Returns so the lookup-failure onError below is not also emitted after a
						// valid address.
						return;
					}
				}
				subscriber.onError(new Exception("server lookup failed"));

			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<String, Integer>>() {
			@Override
			public void call(Pair<String, Integer> data) {
				Log.e("meessage_data", "connectServer");

				// Connection failures reach the caller's onException as the exception's string
				// form.
				TCPClient.getInstance().connectServer(data.first, data.second, new OnConnectListener() {
					@Override
					public void onError(Exception e) {
						if (callback != null) {
							callback.onException(String.valueOf(e));
						}
					}

					@Override
					public void onConnect() {
						// 5 * 60 * 1000 ms sets a keep-alive interval of 300000 ms, or five
						// minutes.
						TCPClient.getInstance().setKeepAliveTime(5 * 60 * 1000L);
						// Registered before the login request is sent, so the push listener is in
						// place before any server reply arrives.
						IMNotifyManager.registNotifyListener();
						AuthProtos.LoginRequest.Builder builder = AuthProtos.LoginRequest.newBuilder();
						builder.setOpenId(userid);
						builder.setDomain(domin);
						builder.setToken(token);
						TCPClient.getInstance().sendMsg(builder.build(), IMConstants.HeaderType.TYPE_LOGIN_REQUEST, RpcIdManager.getRpcId(null), new OnResponseListener() {

							@Override
							public void onSuccess(TransferData data) {
								if (IMContext.isDebug()) {
									Toast.makeText(IMContext.getContext(), "登录成功", Toast.LENGTH_LONG).show();
								}
								// The open id is recorded before the response is parsed.
								setOpenId(userid);
								if (callback != null) {
									// If the response bytes fail to parse, only a stack trace is
									// printed and the callback receives neither onSuccess nor
									// onException.
									try {
										callback.onSuccess(AuthProtos.LoginResponse.parseFrom(data.getData()));
									} catch (InvalidProtocolBufferException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onProgress(TransferData data) {
								if (callback != null) {
									callback.onProgress(data);
								}
							}

							@Override
							public void onException(String e) {
								if (callback != null) {
									callback.onException(e);
								}
							}
						});
					}
				});
			}
		}, new Action1<Throwable>() {
			// Lookup failures reach the callback as the throwable's message; String.valueOf turns
			// a null message into "null".
			@Override
			public void call(Throwable throwable) {
				if (callback != null) {
					callback.onException(String.valueOf(throwable.getMessage()));
				}
			}
		});


	}


	@Override
	public long getOpenid() {
		return mOpenid;
	}


	/**
	 * Clears local data first, then stops the need-to-connect flag and disconnects, and only then
	 * resets the open id, so isLogin turns false last.
	 */
	@Override
	public void loginOut() {
		AuthServiceImpl.this.clearData();
		SocketState.isNeedConnect = false;
		synchronized (this) {
			SocketState.onDissConnect();
		}
		setOpenId(0);
	}

	/**
	 * True once a login has succeeded, until loginOut resets the id.
	 */
	@Override
	public boolean isLogin() {
		return mOpenid != 0;
	}

	@Override
	public void clearData() {
		IMDBHelper.getInstance().clearData();
	}

	@Override
	public boolean isConnect() {
		return SocketState.isConnect();
	}
}
