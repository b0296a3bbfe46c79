/*
 * Holds a one-byte error report taken from the first byte of the received payload. getErrorCode
 * exposes that byte as an int, and getByte and getSize work on the same byte.
 */
package com.selvitec.toktoktok.packet.pt02;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT2_ST04 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT2, PT2_ST4);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT2, PT2_ST4);

    public static final int ERROR_RESEND = 1;
    public static final int ERROR_3TIME__OVER = 2;
    public static final int ERROR_SEND_FAIL = 3;
    private byte[] errorCode = new byte[1];

    public Packet_PT2_ST04(byte[] packet) {
        int count=0;
        // Arrays.copyOfRange pads with zeros, so an empty payload reads as error code 0, and a
        // null packet throws NullPointerException.
        errorCode = Arrays.copyOfRange(packet, count, count + errorCode.length);
    }

    public int getErrorCode(){
        // The byte is sign-extended, so a received 0xFF returns -1 rather than 255.
        return errorCode[0];
    }

    @Override
    public int getIntPacketType() {
        return ID_INT;
    }

    @Override
    public String getStringPacketType() {
        return ID_STRING;
    }

    @Override
    public byte[] getByte() {
        return TelepathyPacketUtil.getTotalByte(errorCode);
    }

    @Override
    public int getSize() {
        return errorCode.length;
    }

}
