/*
 * Defines four callbacks, each handed a list of protobuf user info messages for users added,
 * removed, changed or alias-changed.
 */
package com.obnolio.im.ctrl.user;

import com.obnolio.protobuf.im.IMUserProtos;

import java.util.List;

public interface UserListener {
    void onAdded(List<IMUserProtos.UserInfo> userInfo);
    void onRemoved(List<IMUserProtos.UserInfo> userInfo);
    void onChanged(List<IMUserProtos.UserInfo> userInfo);
    void onAliasChanged(List<IMUserProtos.UserInfo> userInfo);
}
