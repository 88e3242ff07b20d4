/*
 * Reads framed packets from the socket channels registered on the given selector, on a thread
 * started by the constructor. Each read is copied out. If mTransferData holds no bytes of an
 * unfinished packet, handleData parses the read as a new packet; otherwise handleLeftData appends
 * it to those bytes and reparses from the start. A complete packet's payload is unzipped when
 * flagged and delivered through CallbackUtils to the one-shot listener for its rpc and to the
 * notify listener; bytes after it are parsed recursively. Any exception ends the loop, waits ten
 * seconds and reports a disconnect through SocketState.
 */
package com.obnolio.im.socket.thread;

import android.util.Log;

import com.obnolio.im.socket.ResponseDispacher;
import com.obnolio.im.socket.TransferData;
import com.obnolio.im.socket.interfaces.OnResponseListener;
import com.obnolio.im.socket.tools.CallbackUtils;
import com.obnolio.im.socket.tools.ClientBytesParser;
import com.obnolio.im.socket.tools.SocketState;
import com.obnolio.protobuf.common.CommonProtos;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Function: 读线程
 */
public class ClientReadThread implements Runnable {

    private Selector selector;
    private TransferData mTransferData;
    /**
     * The header size is the length of the heartbeat bytes; the packet's length field counts only
     * the payload that follows it.
     */
    private final static int HEADRE_LENGTH = ClientBytesParser.getHeartBytes().length;
    /**
     * Checked only after select() returns, so a stop takes effect at the next readiness event or
     * wakeup.
     */
    private boolean isStop = false;
    private final static int BYTE_BUFFER = 1024 * 100;


    /**
     * The reading thread starts here, so the selector already needs, or will soon need, channels
     * registered for reads.
     */
    public ClientReadThread(Selector selector) {

        this.selector = selector;
        mTransferData = new TransferData();
        new Thread(this).start();

    }

    public void setStop() {
        isStop = true;
    }

    @Override
    public void run() {

        try {
            // select() blocks until a key is ready; a return of 0 or a stop ends the loop without
            // the disconnect handling below.
            while (selector.select() > 0 && !isStop) {

                for (SelectionKey key : selector.selectedKeys()) {

                    if (key.isReadable()) {

                        SocketChannel sc = (SocketChannel) key.channel();
                        ByteBuffer buff = ByteBuffer.allocate(BYTE_BUFFER);
                        int count;
                        // Drains the channel until read returns 0 (nothing more for now) or -1
                        // (end of stream).
                        while ((count = sc.read(buff)) > 0) {

                            sc.read(buff);
                            int length = buff.position();
                            byte[] data = new byte[length];
                            System.arraycopy(buff.array(), 0, data, 0, length);
                            // A non-null pending array means the previous read ended inside a
                            // packet.
                            if (mTransferData.getData() == null) {
                                handleData(data);
                            } else {
                                handleLeftData(data);
                            }
                            buff.flip();
                        }
                        if (count < 0) {
                            // 服务器关闭了连接：按断线处理，之后重连
                            throw new IOException("connection closed by server");
                        }
                        key.interestOps(SelectionKey.OP_READ);
                    }
                    selector.selectedKeys().remove(key);
                }
            }
        } catch (Exception e) {
            // Everything that escapes lands here, including the end-of-stream IOException and the
            // invalid-length IllegalArgumentException from handleData.
            e.printStackTrace();

            try {
                Thread.sleep(10000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            SocketState.onDissConnect();
        }

    }

    /**
     * Joins the pending bytes (their first position bytes) with the new read, clears the pending
     * state with init(), and parses the result as one chunk. For example, with a 10-byte header,
     * 25 pending bytes of a packet of length 20 plus a 10-byte read give 35 bytes. Of these, 30
     * form the packet and 5 start the next one.
     */
    private void handleLeftData(byte[] data) {

        if (data != null && data.length > 0) {

            int length = mTransferData.getPosition() + data.length;
            int position = mTransferData.getPosition();
            byte[] result = new byte[length];
            System.arraycopy(mTransferData.getData(), 0, result, 0, position);
            System.arraycopy(data, 0, result, position, data.length);
            mTransferData.init();
            handleData(result);
        }

    }

    /**
     * Parses one packet at the start of data. A chunk no longer than the heartbeat, or rejected by
     * isEffectData, is kept whole as pending bytes. Otherwise the header fields are stored and at
     * most one packet's bytes are kept. If the whole packet is present, it is dispatched and the
     * pending state is cleared.
     */
    private void handleData(byte[] data) {

        if (data != null && data.length > 0) {
            boolean result = ClientBytesParser.isEffectData(data);
            if (data.length > ClientBytesParser.getHeartBytes().length && result) {

                int dataLength = ClientBytesParser.getLength(data);
                int type = ClientBytesParser.getType(data);
                int rpc = ClientBytesParser.getRPC(data);
                boolean zip = ClientBytesParser.isZip(data);

                int effevtiveLength = dataLength + HEADRE_LENGTH;
                // The second test catches int overflow when the header size is added to a huge
                // length field.
                if (dataLength < 0 || effevtiveLength < 0) {
                    throw new IllegalArgumentException("invalid packet length: " + dataLength);
                }
                mTransferData.setLength(dataLength);
                mTransferData.setRpc(rpc);
                mTransferData.setType(type);

                int position;
                // Keeps min(packet size, bytes available), so an incomplete packet holds only its
                // own bytes.
                if (effevtiveLength >= data.length) {
                    position = data.length;
                } else {
                    position = effevtiveLength;
                }
                mTransferData.setData(new byte[position]);
                mTransferData.setPosition(position);
                System.arraycopy(data, 0, mTransferData.getData(), 0,
                        position);

                // 判断当前接收的数据包长度是否大于长度值之和，如果小于，则说明粘包，继续进行补全数据包
                if (effevtiveLength <= data.length) {

                    OnResponseListener listener = ResponseDispacher
                            .getResponseListener(String.valueOf(rpc));
                    // 处理数据包
                    byte[] backData = new byte[dataLength];
                    System.arraycopy(data, HEADRE_LENGTH, backData, 0,
                            backData.length);
                    if (zip) {
                        mTransferData.setData(ClientBytesParser.unGZip(backData));
                    } else {
                        mTransferData.setData(backData);
                    }
                    if (listener != null) {

                        // Each callback gets a new TransferData because mTransferData is reset by
                        // init() below, while CallbackUtils may run the callback later on the main
                        // thread.
                        TransferData transferData = new TransferData(mTransferData);
                        CallbackUtils.onSuccess(listener, transferData);
                        ResponseDispacher.removeResponseListener(String.valueOf(rpc));

                    }

                    if (ResponseDispacher.getNotifyListener() != null) {

                        TransferData transferData = new TransferData(mTransferData);
                        CallbackUtils.onSuccess(
                                ResponseDispacher.getNotifyListener(), transferData);
                    }

                    // Type 100 payloads are also parsed as a Common message, only to log its error
                    // description; parse failures are printed and ignored.
                    if (type == 100) {
                        try {
                            CommonProtos.Common common = CommonProtos.Common.parseFrom(mTransferData
                                    .getData());
                            Log.v("ClientReadThread", " ErrDesc  " + common.getErrDesc());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mTransferData.init();
                    // 判断粘包
                    int leftLength = data.length - dataLength - HEADRE_LENGTH;
                    // For example, with a 10-byte header, 50 bytes holding a packet of length 20
                    // leave 50-20-10 = 20 bytes. These are copied from offset 30 and parsed as the
                    // next packet.
                    if (leftLength > 0) {
                        byte[] leftData = new byte[leftLength];
                        System.arraycopy(data, effevtiveLength, leftData, 0,
                                leftLength);
                        handleData(leftData);
                    }
                }
            } else {
                // The next read is appended to these bytes before parsing again.
                mTransferData.setData(data);
                mTransferData.setPosition(data.length);
            }
        }
    }
}
