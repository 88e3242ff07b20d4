/*
 * Builds and reads the fixed 16-byte packet header and compresses or expands payloads.
 * getInitHeaderBytes gives a zeroed header with magic and version, and the set methods fill type,
 * rpc and length in place. setZip either marks that header or gzips a payload, and unGZip reverses
 * the compression. isEffectData checks the magic, the get methods read the fields, and every
 * multi-byte field goes through readInt and writeInt.
 */
package com.obnolio.im.socket.tools;

import com.obnolio.im.ctrl.rpc.IMConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Function: 数据包头的读写
 * <p>
 * A packet is a 16-byte header followed by the payload. Header, big-endian: magic "IM" (2 bytes),
 * version (1), flags (1, bit 0: payload is gzipped), type (4), rpc (4), payload length (4).
 * A heartbeat is a bare header of type TYPE_KEEPALIVE.
 */
public class ClientBytesParser {
    private static final int HEADER_LENGTH = 16;
    private static final byte MAGIC_0 = 'I';
    private static final byte MAGIC_1 = 'M';
    private static final byte VERSION = 1;
    /**
     * FLAGS, TYPE, RPC and LENGTH are byte offsets into the header, not field values.
     */
    private static final int FLAGS = 3;
    private static final int TYPE = 4;
    private static final int RPC = 8;
    private static final int LENGTH = 12;
    private static final int FLAG_ZIP = 0x01;

    public static byte[] getInitHeaderBytes() {
        byte[] header = new byte[HEADER_LENGTH];
        header[0] = MAGIC_0;
        header[1] = MAGIC_1;
        header[2] = VERSION;
        return header;
    }

    /**
     * A heartbeat is a header whose type is the keepalive constant and whose flags, rpc and length
     * stay zero.
     */
    public static byte[] getHeartBytes() {
        byte[] header = getInitHeaderBytes();
        setType(header, IMConstants.HeaderType.TYPE_KEEPALIVE);
        return header;
    }

    /**
     * True when the data starts with the header's magic.
     */
    public static boolean isEffectData(byte[] data) {
        // Only the two magic bytes are checked; version and length are not.
        return data != null && data.length >= 2 && data[0] == MAGIC_0 && data[1] == MAGIC_1;
    }

    /**
     * The getters read fixed offsets as far as byte 15, so data must hold the whole 16-byte
     * header.
     */
    public static int getType(byte[] data) {
        return readInt(data, TYPE);
    }

    public static int getRPC(byte[] data) {
        return readInt(data, RPC);
    }

    public static int getLength(byte[] data) {
        return readInt(data, LENGTH);
    }

    public static boolean isZip(byte[] data) {
        return (data[FLAGS] & FLAG_ZIP) != 0;
    }

    public static void setType(byte[] header, int type) {
        writeInt(header, TYPE, type);
    }

    public static void setRPC(byte[] header, int rpc) {
        writeInt(header, RPC, rpc);
    }

    public static void setLength(byte[] header, int length) {
        writeInt(header, LENGTH, length);
    }

    /**
     * Given a bare header, marks it as carrying a gzipped payload and returns it; given a payload,
     * returns it gzipped.
     */
    public static byte[] setZip(byte[] data) {
        // setZip decides by two tests, an array of exactly header size and the magic; a header is
        // changed in place and the same array is returned.
        if (data.length == HEADER_LENGTH && isEffectData(data)) {
            data[FLAGS] |= FLAG_ZIP;
            return data;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // Closing flushes the compressed data and the gzip trailer before toByteArray reads
            // the result.
            gzip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] unGZip(byte[] data) {
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Input that is not valid gzip yields an empty array instead of an exception, so an
            // empty result can mean a failure or an empty payload.
            return new byte[0];
        }
    }

    private static int readInt(byte[] data, int offset) {
        // Masking with 0xff stops negative bytes from sign-extending; e.g. bytes 00 00 01 2C read
        // as 300.
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }
}
