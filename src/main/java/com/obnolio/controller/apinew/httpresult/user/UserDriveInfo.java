/*
 * Result carrying a single user token string on top of BaseResult.
 */
package com.obnolio.controller.apinew.httpresult.user;

import com.obnolio.controller.apinew.httpresult.BaseResult;

public class UserDriveInfo extends BaseResult {
	public String userToken;
}
