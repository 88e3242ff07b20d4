/*
 * Singleton that opens a TCP connection on a background ConnectThread and keeps retrying while
 * SocketState asks for one. After each successful connect it replaces the read and heartbeat
 * threads with new ones bound to the new selector and channel. Outgoing messages become
 * ClientWriteThread tasks run by ClientWritePool, each holding the channel current at submit time.
 * The channel, selector and worker threads are static and shared with the connect thread. Until a
 * connect succeeds, sends report "socket channel is null".
 */
package com.obnolio.im.socket;

import com.google.protobuf.GeneratedMessageLite;
import com.obnolio.im.context.IMContext;
import com.obnolio.im.socket.interfaces.OnConnectListener;
import com.obnolio.im.socket.interfaces.OnResponseListener;
import com.obnolio.im.socket.thread.ClientHeartThread;
import com.obnolio.im.socket.thread.ClientReadThread;
import com.obnolio.im.socket.thread.ClientWritePool;
import com.obnolio.im.socket.thread.ClientWriteThread;
import com.obnolio.im.socket.tools.CallbackUtils;
import com.obnolio.im.socket.tools.SocketState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class TCPClient {
    private static TCPClient mInstance;
    private static SocketChannel mSocketChannel;
    private static Selector mSelector;
    private static ClientReadThread mTCPClientReadThread;
    private static ClientHeartThread mHeartThread;
    private ConnectThread connectThread;

    public synchronized static TCPClient getInstance() {
        if (mInstance == null) {
            mInstance = new TCPClient();
        }
        return mInstance;
    }

    public void connectServer(String hostIp, int port, OnConnectListener onConnectListener) {
        // A new connect loop starts only when none is alive, so calls made while one runs are
        // ignored, along with their host, port and listener.
        if (connectThread == null
                || (connectThread != null && !connectThread.isAlive())) {
            connectThread = new ConnectThread(hostIp, port, onConnectListener);
            connectThread.start();
        }
    }

    private void connect(final String hostIp, final int port, final OnConnectListener onConnectListener) throws IOException {
        // Opening with an address blocks until connected; an IOException here goes to
        // ConnectThread, which waits and retries. Non-blocking mode is set only afterwards, for
        // selector-driven reads.
        mSocketChannel = SocketChannel.open(new InetSocketAddress(hostIp, port));
        mSocketChannel.configureBlocking(false);
        mSelector = Selector.open();
        mSocketChannel.register(mSelector, SelectionKey.OP_READ);

        // Marking the state connected makes ConnectThread stop reconnecting and just poll; the
        // listener is told on the UI thread.
        SocketState.onConnect();
        if (onConnectListener != null) {
            CallbackUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectListener.onConnect();
                }
            });
        }

        /* 开启读Socket的线程  */
        if (mSelector != null) {
            // The previous reader is asked to stop before a reader for the new selector is
            // created.
            if (null != mTCPClientReadThread) {
                mTCPClientReadThread.setStop();
            }
            mTCPClientReadThread = new ClientReadThread(mSelector);
        }
        /* 开启心跳包的线程  */
        if (null != mHeartThread) {
            mHeartThread.setStop();
        }
        // 1000 * 60 * 5 = 300000 ms, a heartbeat every five minutes.
        mHeartThread = new ClientHeartThread(1000 * 60 * 5, mSocketChannel, hostIp, port);
    }

    /**
     * Joins the lines of the assets file server.json without newlines; returns an empty string on
     * any failure.
     */
    private String getFromAssets() {
        try {
            InputStreamReader inputReader = new InputStreamReader(IMContext
                    .getContext().getResources().getAssets()
                    .open("server.json"));// 配置文件存放在assets目录下
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void registNotifyLitener(OnResponseListener onResponseListener) {
        ResponseDispacher.registNotifyLitener(onResponseListener);
    }

    /**
     * Changes only the current heartbeat thread; before the first connect it does nothing. A
     * reconnect creates a heartbeat with the five-minute default again. Returns the singleton for
     * chaining.
     */
    public TCPClient setKeepAliveTime(long aliveTime) {
        if (null != mHeartThread) {
            mHeartThread.setKeepAliveTime(aliveTime);
        }
        return mInstance;
    }

    public void sendMsg(byte[] message, int type, int rpc, OnResponseListener onResponseListener) {
        ClientWritePool.submit(new ClientWriteThread(message, type, rpc, onResponseListener, mSocketChannel));
    }

    /**
     * A null message goes out as a header with an empty body.
     */
    public void sendMsg(GeneratedMessageLite generatedMessageLite, int type, int rpc, OnResponseListener onResponseListener) {
        if (null != generatedMessageLite) {
            ClientWritePool.submit(new ClientWriteThread(generatedMessageLite.toByteArray(),
                    type, rpc, onResponseListener, mSocketChannel));
        } else {
            ClientWritePool.submit(new ClientWriteThread(null, type, rpc, onResponseListener, mSocketChannel));
        }
    }


    // 连接线程
    private class ConnectThread extends Thread {
        private String hostIp;
        private int port;
        private OnConnectListener onConnectListener;

        public ConnectThread(String hostIp, int port,
                             OnConnectListener onConnectListener) {
            super();
            this.hostIp = hostIp;
            this.port = port;
            this.onConnectListener = onConnectListener;
        }

        /**
         * While SocketState.isNeedConnect holds, a disconnected pass tries to connect and a
         * connected pass sleeps 10 seconds. On an Exception it waits 10 seconds, marks the state
         * disconnected and reports the error on the UI thread. An AssertionError is only printed,
         * so the next try follows at once.
         */
        @Override
        public void run() {
            super.run();
            while (SocketState.isNeedConnect) {
                if (!SocketState.isConnect()) {
                    try {
                        TCPClient.this.connect(hostIp, port, onConnectListener);
                    } catch (final AssertionError err) {
                        err.printStackTrace();
                    } catch (final Exception e) {
                        e.printStackTrace();
                        try {
                            Thread.sleep(10 * 1000);
                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                        SocketState.onDissConnect();
                        if (null != onConnectListener) {
                            CallbackUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onConnectListener.onError(e);
                                }
                            });
                        }
                    }
                } else {
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
