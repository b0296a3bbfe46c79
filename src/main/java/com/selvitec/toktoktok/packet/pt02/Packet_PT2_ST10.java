/*
 * Carries a registration number field, built either from a string for sending or from received
 * bytes. getByte passes that single field to getTotalByte, and getSize reports the field's current
 * length, which is 28 after parsing.
 */
package com.selvitec.toktoktok.packet.pt02;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT2_ST10 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT2, PT2_ST10);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT2, PT2_ST10);

    // RegNum
    private byte[] RegNum = new byte[28];

    /**
     * The 28-byte buffer is handed to stringToByte and replaced by whatever array it returns, so
     * the field's length here depends on that helper.
     */
    public Packet_PT2_ST10(String regNum){
        // Byte로 파싱
        RegNum = TelepathyPacketUtil.stringToByte(regNum, RegNum);
    }

    public Packet_PT2_ST10(byte[] packet) {
        int count=0;
        // Copies bytes 0 to 27; a short payload is padded with zero bytes and a longer one is
        // truncated.
        RegNum = Arrays.copyOfRange(packet, count, count + RegNum.length);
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
        // 패킷 만들어서 제공
        return TelepathyPacketUtil.getTotalByte(RegNum);
    }

    @Override
    public int getSize() {
        return RegNum.length;
    }

}
