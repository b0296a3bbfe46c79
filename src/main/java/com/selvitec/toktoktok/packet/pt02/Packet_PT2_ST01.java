/*
 * Body of a packet type that carries no payload: neither constructor stores anything, and the body
 * serializes to an empty array with a reported size of zero.
 */
package com.selvitec.toktoktok.packet.pt02;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT2_ST01 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT2, PT2_ST1);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT2, PT2_ST1);

    public Packet_PT2_ST01() {

    }
    /**
     * The received bytes are never read, so an empty or null array gives the same body.
     */
    public Packet_PT2_ST01(byte[] packet){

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
