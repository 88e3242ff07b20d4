package com.obnolio.im.ctrl.auth;

import com.obnolio.im.socket.interfaces.Callback;
import com.obnolio.protobuf.im.AuthProtos;

/**
 * IM 登录服务.
 */
public interface AuthService {

	/**
	 * Looks up the IM server, connects and logs in with the user's id and token.
	 */
	void login(Callback<AuthProtos.LoginResponse> callback, Long userid, String token, String domin);

	long getOpenid();

	void loginOut();

	boolean isLogin();

	void clearData();

	boolean isConnect();
}
