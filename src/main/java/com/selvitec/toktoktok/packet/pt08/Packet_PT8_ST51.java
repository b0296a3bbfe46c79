/*
 * Carries a 4-byte room index and a one-byte result code, built from ints or parsed from a 5-byte
 * body. getResult exposes the code for comparison with RESULT_SUCCESS and RESULT_FALSE.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST51 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST51);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST51);

    public final static int RESULT_FALSE = 0;
    public final static int RESULT_SUCCESS = 1;

    private byte[] index = new byte[4];
    private byte[] result = new byte[1];

    public Packet_PT8_ST51(int iRoomIndex, int iValue){
        index = TelepathyPacketUtil.intToByte(iRoomIndex,index);
        // Only the low 8 bits of iValue are kept.
        result[0] = (byte)iValue;
    }

    public Packet_PT8_ST51(byte[] src){
        int startPos = 0;
        int endPos = 0;

        startPos = endPos;
        endPos += index.length;
        index = Arrays.copyOfRange(src,startPos,endPos);

        startPos = endPos;
        endPos += result.length;
        // A src of 4 bytes gets a zero result byte from copyOfRange, while one shorter than 4
        // bytes throws ArrayIndexOutOfBoundsException here.
        result = Arrays.copyOfRange(src,startPos,endPos);

    }

    public int getResult(){
        // The byte widens with its sign, so a stored 0xFF returns -1, while 0 and 1 match
        // RESULT_FALSE and RESULT_SUCCESS.
        return result[0];
    }

    @Override
    public byte[] getByte() {
        return TelepathyPacketUtil.getTotalByte(index,result);
    }

    @Override
    public int getSize() {
        return index.length+result.length;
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
