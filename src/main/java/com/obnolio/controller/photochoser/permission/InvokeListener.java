/*
 * Callback that takes an InvokeParam and returns a PermissionManager.TPermissionType.
 */
package com.obnolio.controller.photochoser.permission;

import com.obnolio.controller.photochoser.model.InvokeParam;

/**
 * 权限申请回调接口
 */
public interface InvokeListener {

    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
