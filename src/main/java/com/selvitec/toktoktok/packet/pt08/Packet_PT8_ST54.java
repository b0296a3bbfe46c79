/*
 * Parses an 8-byte body of a 4-byte room index and a 4-byte show count. Only the count is exposed
 * as an int, while getByte returns both fields unchanged.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST54 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST54);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST54);

    private byte[] roomIndex = new byte[4];
    private byte[] showCount = new byte[4];

    public Packet_PT8_ST54(byte[] src){
        int startPos = 0;
        int endPos = 0;

        startPos = endPos;
        endPos += roomIndex.length;
        roomIndex = Arrays.copyOfRange(src,startPos,endPos);

        // showCount starts at offset 4, so a src of fewer than 4 bytes throws
        // ArrayIndexOutOfBoundsException here, and one of 4 to 7 bytes is padded with zeros.
        startPos = endPos;
        endPos += showCount.length;
        showCount = Arrays.copyOfRange(src,startPos,endPos);
    }

    public int getShowCount(){
        return TelepathyPacketUtil.byteToInt(showCount);
    }

    @Override
    public byte[] getByte() {
        return TelepathyPacketUtil.getTotalByte(roomIndex, showCount);
    }

    @Override
    public int getSize() {
        return roomIndex.length+showCount.length;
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
