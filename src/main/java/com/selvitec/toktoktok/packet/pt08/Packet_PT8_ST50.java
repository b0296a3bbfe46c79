/*
 * Carries a 4-byte room index and a one-byte alarm flag. It is built from ints for sending or
 * parsed from a 5-byte body, and getByte writes it back in that order.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST50 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST50);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST50);

    /**
     * Values for the flag byte; the int constructor accepts any int and keeps only its low 8 bits.
     */
    public final static int FLAG_ALARM_ABLE = 1;
    public final static int FLAG_ALARM_DISABLE = 0;


    private byte[] index = new byte[4];
    private byte[] flag = new byte[1];

    public Packet_PT8_ST50(int iRoomIndex, int iValue){
        index = TelepathyPacketUtil.intToByte(iRoomIndex,index);
        // The cast drops everything above the low 8 bits, so 257 is stored as 1.
        flag[0] = (byte)iValue;
    }

    public Packet_PT8_ST50(byte[] src){
        int startPos = 0;
        int endPos = 0;

        startPos = endPos;
        endPos += index.length;
        index = Arrays.copyOfRange(src,startPos,endPos);

        startPos = endPos;
        endPos += flag.length;
        flag = Arrays.copyOfRange(src,startPos,endPos);

    }


    @Override
    public byte[] getByte() {
        return TelepathyPacketUtil.getTotalByte(index,flag);
    }

    @Override
    public int getSize() {
        return index.length+flag.length;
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
