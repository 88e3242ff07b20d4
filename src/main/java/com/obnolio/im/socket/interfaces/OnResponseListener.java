/*
 * Callback fixed to TransferData; ResponseDispacher keeps one of these per rpc.
 */
package com.obnolio.im.socket.interfaces;

import com.obnolio.im.socket.TransferData;

public interface OnResponseListener extends Callback<TransferData> {
}
