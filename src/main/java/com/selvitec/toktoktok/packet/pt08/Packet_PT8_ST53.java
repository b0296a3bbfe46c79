/*
 * Parses a 16-byte body of four 4-byte ints (room index, message index, total size, received size)
 * and exposes each as an int through its getter. getByte returns the raw fields in the same order.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST53 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST53);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST53);

    private byte[] roomIndex = new byte[4];
    private byte[] msgIndex = new byte[4];
    private byte[] totalSize = new byte[4];
    private byte[] recSize = new byte[4];

    /**
     * There is no length check here. A src shorter than 16 bytes has its missing tail padded with
     * zeros by copyOfRange, unless a field starts past the end, in which case copyOfRange throws
     * ArrayIndexOutOfBoundsException. For example, a 6-byte src fails at the third field, which
     * starts at offset 8.
     */
    public Packet_PT8_ST53(byte[] src){
        int startPos = 0;
        int endPos = 0;

        startPos = endPos;
        endPos += roomIndex.length;
        roomIndex = Arrays.copyOfRange(src,startPos,endPos);

        startPos = endPos;
        endPos += msgIndex.length;
        msgIndex = Arrays.copyOfRange(src,startPos,endPos);

        startPos = endPos;
        endPos += totalSize.length;
        totalSize = Arrays.copyOfRange(src,startPos,endPos);

        startPos = endPos;
        endPos += recSize.length;
        recSize = Arrays.copyOfRange(src,startPos,endPos);
    }

    /**
     * Each getter decodes its field on every call rather than caching the int.
     */
    public int getRoomIndex(){
        return TelepathyPacketUtil.byteToInt(roomIndex);
    }
    public int getMsgIndex() { return TelepathyPacketUtil.byteToInt(msgIndex); }
    public int getTotalSize(){
        return TelepathyPacketUtil.byteToInt(totalSize);
    }
    public int getRecSize(){
        return TelepathyPacketUtil.byteToInt(recSize);
    }

    @Override
    public byte[] getByte() {
        return TelepathyPacketUtil.getTotalByte(roomIndex, msgIndex, totalSize, recSize);
    }

    @Override
    public int getSize() {
        return roomIndex.length+msgIndex.length+totalSize.length+recSize.length;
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
