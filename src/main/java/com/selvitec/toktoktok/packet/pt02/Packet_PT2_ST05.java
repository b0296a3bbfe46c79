/*
 * Body whose byte-array constructor keeps the first 20 bytes of the payload as the phone number
 * field; the no-argument constructor leaves that field as 20 zero bytes.
 */
package com.selvitec.toktoktok.packet.pt02;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT2_ST05 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT2, PT2_ST5);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT2, PT2_ST5);

    // 전화번호
    private byte[] phoneNum = new byte[20];

    public Packet_PT2_ST05(){


    }
    public Packet_PT2_ST05(byte[] packet) {
        int count=0;
        // Shorter payloads are zero-padded and longer ones are cut at 20, so after this copy the
        // field is exactly 20 bytes long.
        phoneNum = Arrays.copyOfRange(packet, count, count + phoneNum.length);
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
        return new byte[0];
    }

    @Override
    public int getSize() {
        return 0;
    }
}
