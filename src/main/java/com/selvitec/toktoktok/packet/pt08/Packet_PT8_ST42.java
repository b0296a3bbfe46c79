/*
 * Converts a list of int indexes to and from a byte body made of a 4-byte count followed by one
 * 4-byte value per index. The byte[] constructor parses received data, and the Integer[]
 * constructor builds an outgoing body. getByte and getSize report the two fields back in that
 * order.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Packet_PT8_ST42 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST42);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST42);

    private byte[] count = new byte[4];
    private byte[] indexs;

    public Packet_PT8_ST42(byte[] src){
        int startPos = 0;
        int endPos = 0;

        startPos = endPos;
        endPos += count.length;
        count = Arrays.copyOfRange(src,startPos,endPos);

        // each index is a 4-byte int
        int intCount = TelepathyPacketUtil.byteToInt(count);
        // Rejects a negative count or one needing more bytes than follow the count. With 12 source
        // bytes, 8 remain, so at most 2 indexes pass. Math.max keeps the limit at 0 when src is
        // shorter than 4 bytes.
        if (intCount < 0 || intCount > Math.max(0, src.length - endPos) / 4) {
            throw new IllegalArgumentException("invalid index count: " + intCount);
        }
        startPos = endPos;
        endPos += intCount * 4;
        indexs = Arrays.copyOfRange(src,startPos,endPos);
    }

    public Packet_PT8_ST42(Integer[] idxArr){
        // For example, {7, 9} gives a count field holding 2 and an 8-byte indexs array.
        TelepathyPacketUtil.intToByte(idxArr.length, count);
        ByteArrayOutputStream daos = new ByteArrayOutputStream();

        for(int i=0; i< idxArr.length; i++){
            try {
                daos.write(TelepathyPacketUtil.intToByte(idxArr[i],new byte[4]));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        indexs = daos.toByteArray();
    }

    @Override
    public byte[] getByte() {
        return TelepathyPacketUtil.getTotalByte(count, indexs);
    }

    @Override
    public int getSize() {
        return count.length+indexs.length;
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
