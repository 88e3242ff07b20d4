/*
 * Hands out int RPC ids and maps each one, as a decimal string, to its OnCallBack in a static
 * HashMap guarded by a single lock. Ids count up from 0, removeRpcId and clear release them, and
 * clear also restarts the count.
 */
package com.obnolio.im.ctrl;

import com.obnolio.im.ctrl.rpc.OnCallBack;

import java.util.HashMap;

public class RpcIdManager {

    private static HashMap<String,OnCallBack> mRpcIds;
    private static int mIndex = -1;
    private static final byte[] lock_rpc_id = new byte[0];

    static {
        mRpcIds = new HashMap<String,OnCallBack>();
    }

    public static int getRpcId(OnCallBack onCallBack) {
        synchronized (lock_rpc_id) {
            // Once the counter reaches 0xFFFF (65535), the next id is drawn at random from 0 to
            // 65534 instead of being incremented.
            if(mIndex >= 0xFFFF) {
                mIndex = (int) (Math.random() * 0xFFFF);

                if(mRpcIds.containsKey(String.valueOf(mIndex))) {
                    getRpcId(onCallBack);
                }

            }else{
                ++mIndex;
            }

            mRpcIds.put(String.valueOf(mIndex),onCallBack);
            return mIndex;
        }
    }

    public static void removeRpcId(int rpcId) {
        synchronized (lock_rpc_id) {
            mRpcIds.remove(String.valueOf(rpcId));
        }
    }

    public static void clear() {
        synchronized (lock_rpc_id) {
            mRpcIds.clear();
            mIndex = -1;
        }
    }
}
