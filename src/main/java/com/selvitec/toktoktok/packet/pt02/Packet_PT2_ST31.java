/*
 * Holds a one-byte result code taken from the first byte of the received payload and returns it
 * through getResult; getByte and getSize work on that same single byte.
 */
package com.selvitec.toktoktok.packet.pt02;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT2_ST31 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT2, PT2_ST31);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT2, PT2_ST31);

    // 1 성공, 2 실패
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;
    private byte[] result = new byte[1];

    public Packet_PT2_ST31(byte[] packet) {
        int count=0;
        // An empty payload becomes a zero byte through Arrays.copyOfRange padding, so getResult
        // then returns 0, which matches neither result constant.
        result = Arrays.copyOfRange(packet, count, count + result.length);
    }

    public int getResult(){
        // Sign-extended from byte, so stored values above 127 come back negative.
        return result[0];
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
        return TelepathyPacketUtil.getTotalByte(result);
    }

    @Override
    public int getSize() {
        return result.length;
    }
}
