/*
 * Runnable that starts its own thread when constructed. Until stopped, it sleeps one keep-alive
 * interval, then writes a heartbeat frame to the channel. A successful write marks SocketState
 * connected. A failure waits ten seconds and marks it disconnected, so TCPClient's connect loop
 * opens a new channel.
 */
package com.obnolio.im.socket.thread;

import com.obnolio.im.socket.tools.ClientBytesParser;
import com.obnolio.im.socket.tools.SocketState;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ClientHeartThread implements Runnable {
    private long mSleepTime;
    /**
     * Zero-length array used only as the monitor for the write block.
     */
    private byte[] lock_ = new byte[0];
    private boolean isStop = false;
    private SocketChannel mSocketChannel;
    private String mHostIp;
    private int mPort;

    public ClientHeartThread(long time, SocketChannel socketChannel, String hostIp, int port) {
        this.mSocketChannel = socketChannel;
        this.mSleepTime = time;
        this.mHostIp = hostIp;
        this.mPort = port;
        // Starting here means the first heartbeat goes out one full interval after construction.
        new Thread(this).start();
    }

    public void setStop() {
        isStop = true;
    }

    @Override
    public void run() {
        // The interval is read on every pass, so setKeepAliveTime takes effect after the current
        // sleep ends.
        while (!isStop) {
            try {
                Thread.sleep(mSleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (null == mSocketChannel) {
                continue;
            }
            try {
                synchronized (lock_) {
                    if (mSocketChannel.isOpen()) {
                        if (!mSocketChannel.isConnected()) {
                            mSocketChannel.connect(new InetSocketAddress(mHostIp, mPort));
                        }
                        ByteBuffer mWriteBuffer = ByteBuffer.wrap(ClientBytesParser.getHeartBytes());
                        mSocketChannel.write(mWriteBuffer);
                        SocketState.onConnect();
                    } else {
                        // A closed channel ends this loop; TCPClient creates a new heartbeat on
                        // its next successful connect.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(10 * 1000);
                } catch (Exception ie) {
                    e.printStackTrace();
                }
                SocketState.onDissConnect();
            }
        }
    }

    public void setKeepAliveTime(long time) {
        mSleepTime = time;
    }
}
