/*
 * Parses a 4-byte room count followed by that many Packet_PT8_ST01 room records, each of which
 * reports its own length. The constructor walks the records in order, and getRoomList hands them
 * out. getByte and getSize rebuild the count plus every record's bytes.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Packet_PT8_ST56 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST56);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST56);

    private byte[] unit = new byte[4];
    private Packet_PT8_ST01[] roomList;

    public Packet_PT8_ST56(byte[] src) {
        int startPos = 0;
        int endPos = 0;

        startPos = endPos;
        endPos += unit.length;
        unit = Arrays.copyOfRange(src, startPos, endPos);

        int count = TelepathyPacketUtil.byteToInt(unit);
        // The count may not exceed the number of bytes left after it, so with 10 source bytes at
        // most 6 rooms pass this check.
        if (count < 0 || count > Math.max(0, src.length - endPos)) {
            throw new IllegalArgumentException("invalid room count: " + count);
        }
        roomList = new Packet_PT8_ST01[count];

        for (int i = 0; i < count; i++) {
            // Each record parses from the remainder at endPos, and its getSize moves endPos to
            // where the next record starts.
            roomList[i] = new Packet_PT8_ST01(Arrays.copyOfRange(src, endPos, src.length));
            endPos += roomList[i].getSize();
        }
    }

    public Packet_PT8_ST01[] getRoomList(){
        // Returns the internal array itself, so changes to its elements show up in later getByte
        // and getSize calls.
        return roomList;
    }

    @Override
    public byte[] getByte() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            baos.write(unit);
            for (int i = 0; i < roomList.length; i++) {
                baos.write(roomList[i].getByte());
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    @Override
    public int getSize() {
        int size = unit.length;
        for (int i = 0; i < roomList.length; i++) {
            size += roomList[i].getSize();
        }

        return size;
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
