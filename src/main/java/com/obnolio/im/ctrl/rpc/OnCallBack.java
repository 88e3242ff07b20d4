/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.obnolio.im.ctrl.rpc;

public interface OnCallBack {

}
