/*
 * Body for a packet subtype that carries no payload; it keeps no state and serializes to an empty
 * array of size zero.
 */
package com.selvitec.toktoktok.packet.pt02;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT2_ST12 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT2, PT2_ST12);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT2, PT2_ST12);

    /**
     * The received bytes are never read, so any array, even an empty one, yields the same body.
     */
    public Packet_PT2_ST12(byte[] packet) {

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
