/*
 * PT5/PT5_ST11 body that reuses the PT5_ST02 layout. A wrapped Packet_PT5_ST02 parses the bytes,
 * and every getter, size and byte call delegates to it, while the type identifiers belong to this
 * class.
 */
package com.selvitec.toktoktok.packet.pt05;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT5_ST11 implements InterfacePacketBody {
    public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT5, PT5_ST11);
    public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT5, PT5_ST11);

    private Packet_PT5_ST02 item;

    public Packet_PT5_ST11(byte [] byteData) {
        // Parsing follows the PT5_ST02 rules: a 4-byte count, then 4 bytes of time, zero-padded
        // when the input is short.
        item = new Packet_PT5_ST02(byteData);
    }

    public int getCount() {
        return item.getCount();
    }

    public String getTime() {
        return item.getTime();
    }

    @Override
    public byte[] getByte() {
        return TelepathyPacketUtil.getTotalByte(item.getByte());
    }

    @Override
    public int getSize() {
        return item.getSize();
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
