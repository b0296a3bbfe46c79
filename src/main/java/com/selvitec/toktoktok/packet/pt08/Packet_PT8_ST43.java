/*
 * Parses a body made of a 4-byte count and a trailing results block, and writes the two fields
 * back unchanged through getByte.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST43 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST43);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST43);

    private byte[] count = new byte[4];
    private byte[] results;

    public Packet_PT8_ST43(byte[] src){
        int startPos = 0;
        int endPos = 0;

        startPos = endPos;
        endPos += count.length;
        count = Arrays.copyOfRange(src,startPos,endPos);

        // results takes every byte after the count, so its length comes from src and not from the
        // count value; a 4-byte src leaves it empty.
        startPos = endPos;
        endPos = src.length;
        results = Arrays.copyOfRange(src,startPos,endPos);
    }

    @Override
    public byte[] getByte() {
        return TelepathyPacketUtil.getTotalByte(count, results);
    }

    @Override
    public int getSize() {
        return count.length+results.length;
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
