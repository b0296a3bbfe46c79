/*
 * Wraps a single 4-byte code that can be built from an int or read from bytes, and is sent back as
 * those 4 bytes.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST55 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST55);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST55);

    private byte[] uCode = new byte[4];

    public Packet_PT8_ST55(int intUcode){
        TelepathyPacketUtil.intToByte(intUcode, uCode);
    }
    public Packet_PT8_ST55(byte[] byteUcode){
        // Only the first 4 bytes are used; extra bytes are ignored and a shorter array is
        // zero-padded by copyOfRange.
        uCode = Arrays.copyOfRange(byteUcode, 0, uCode.length);
    }

    @Override
    public byte[] getByte() {
        return TelepathyPacketUtil.getTotalByte(uCode);
    }

    @Override
    public int getSize() {
        return uCode.length;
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
