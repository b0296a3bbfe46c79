/*
 * One-byte result body for PT5/PT5_ST12. The constructor keeps the first byte of the input, and
 * getErrorCode returns it as an int to be matched against the ERROR_ constants.
 */
package com.selvitec.toktoktok.packet.pt05;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT5_ST12 implements InterfacePacketBody {
    public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT5, PT5_ST12);
    public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT5, PT5_ST12);

    /**
     * These are codes 0 to 4 as returned by getErrorCode; any other byte value has no named
     * constant here.
     */
    public static final int ERROR_ALREADY_SEND = 0;
    public static final int ERROR_SEND_TO_ME = 1;
    public static final int ERROR_SMS_FAIL = 2;
    public static final int ERROR_FAIL = 3;
    public static final int ERROR_ALREADY_JOIN = 4;

    private byte[] errorCode = new byte[1];
    public int getErrorCode() {
        // The byte is sign-extended, so a raw value of 128 or more comes back negative; for
        // example, 0xFF gives -1.
        return errorCode[0];
    }

    /**
     * Reads only the first byte; an empty array gives code 0, which equals ERROR_ALREADY_SEND, so
     * a missing byte cannot be told from that error.
     */
    public Packet_PT5_ST12(byte [] byteData) {
        int head = 0;
        int tail = 0;
        tail = head + errorCode.length;
        // Bytes after the first are dropped, so getSize stays 1.
        errorCode = Arrays.copyOfRange(byteData, head, tail);
    }

    @Override
    public byte[] getByte() {
        return TelepathyPacketUtil.getTotalByte(errorCode);
    }

    @Override
    public int getSize() {
        return errorCode.length;
    }

    @Override
    public int getIntPacketType() {
        return ID_INT;
    }

    @Override
    public String getStringPacketType() {
        return ID_STRING;
    }
}
