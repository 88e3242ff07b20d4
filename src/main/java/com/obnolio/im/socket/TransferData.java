/*
 * Mutable holder for one protocol frame: type, rpc, payload length, payload bytes and a position.
 */
package com.obnolio.im.socket;

public class TransferData {
    //协议类型
    private int mType;
    //业务类型
    private int mRpc;
    //协议长度
    private int mLength;
    //有效负载
    private byte[] mData;
    /**
     * Not taken by the copy constructor, so a copy starts at position 0.
     */
    private int mPosition;

    public int getType() {
        return mType;
    }

    public int getLength() {
        return mLength;
    }

    public int getRpc() {
        return mRpc;
    }

    public byte[] getData() {
        return mData;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setLength(int length) {
        this.mLength = length;
    }

    public void setRpc(int rpc) {
        this.mRpc = rpc;
    }

    public void setData(byte[] data) {
        this.mData = data;
    }

    /**
     * Resets every field, position included, so one instance can be reused for the next frame.
     */
    public void init() {
        this.mType = 0;
        this.mRpc = 0;
        this.mLength = 0;
        this.mData = null;
        this.setPosition(0);
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public TransferData() {

    }

    /**
     * Shallow copy: the payload array is shared with the source, so changing its bytes changes
     * both.
     */
    public TransferData(TransferData data) {
        this.mData = data.mData;
        this.mRpc = data.mRpc;
        this.mLength = data.mLength;
        this.mType = data.mType;
    }

}
