/*
 * Builds and writes one outgoing frame as a pool task. The constructor compresses bodies over 1024
 * bytes and turns a null body into an empty one. run registers the response listener under the rpc
 * and fills a header with type, rpc and body length. It then writes header and body in one buffer.
 * On a write IOException it waits ten seconds, marks the socket disconnected and passes the error
 * message to the listener. With no channel, it reports "socket channel is null" instead.
 */
package com.obnolio.im.socket.thread;

import com.obnolio.im.socket.ResponseDispacher;
import com.obnolio.im.socket.interfaces.OnResponseListener;
import com.obnolio.im.socket.tools.CallbackUtils;
import com.obnolio.im.socket.tools.ClientBytesParser;
import com.obnolio.im.socket.tools.SocketState;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ClientWriteThread implements Runnable {
    private static final int LIMIT_ZIP_SIZE = 1024;
    private int mType;
    private int mRpc;
    private boolean mZip = false;
    private OnResponseListener mOnResponseListener;
    private SocketChannel mSocketChannel;
    private byte[] mMessage;


    public ClientWriteThread(byte[] message, int type, int rpc,
                             OnResponseListener onResponseListener, SocketChannel socketChannel) {
        // A 2000-byte body is compressed and flagged; a 1024-byte body goes out as is, since the
        // test is strictly greater.
        if (null != message && message.length > LIMIT_ZIP_SIZE) {
            this.mMessage = ClientBytesParser.setZip(message);
            mZip = true;
        } else if (message == null) {
            this.mMessage = new byte[]{};
        } else {
            this.mMessage = message;
        }
        mType = type;
        mRpc = rpc;
        mOnResponseListener = onResponseListener;
        mSocketChannel = socketChannel;
    }

    @Override
    public void run() {
        if (mSocketChannel != null) {
            // Registered before writing so the reader can find the listener when the reply
            // arrives; a listener already registered for this rpc keeps its place.
            ResponseDispacher.registResponseListener(String.valueOf(mRpc), mOnResponseListener);
            byte[] header = ClientBytesParser.getInitHeaderBytes();
            byte[] data = new byte[header.length + mMessage.length];
            try {
                if (mZip) {
                    ClientBytesParser.setZip(header);
                }
                ClientBytesParser.setType(header, mType);
                ClientBytesParser.setRPC(header, mRpc);
                // The length is that of the body as sent, so after compression when it applies.
                ClientBytesParser.setLength(header, mMessage.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.arraycopy(header, 0, data, 0, header.length);
            // The body follows the header directly: a 10-byte body gives a frame of header.length
            // + 10 bytes.
            System.arraycopy(mMessage, 0, data, header.length, mMessage.length);
            ByteBuffer writeBuffer = ByteBuffer.wrap(data);
            try {
                mSocketChannel.write(writeBuffer);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(10 * 1000);
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
                SocketState.onDissConnect();
                CallbackUtils.onException(mOnResponseListener, e.getMessage());
            }
        } else {
            if (mOnResponseListener != null) {
                CallbackUtils.onException(mOnResponseListener, "socket channel is null");
            }
        }
    }
}
