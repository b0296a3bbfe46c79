/*
 * Body for a packet subtype with no payload: it holds no state, and getByte and getSize both
 * describe an empty body.
 */
package com.selvitec.toktoktok.packet.pt02;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT2_ST03 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT2, PT2_ST3);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT2, PT2_ST3);

    public Packet_PT2_ST03() {

    }
    /**
     * The argument is ignored and nothing is copied from it, so short, empty or null input cannot
     * make this constructor fail.
     */
    public Packet_PT2_ST03(byte[] packet){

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
