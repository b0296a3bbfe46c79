/*
 * Body for a packet subtype with no payload: both constructors store nothing, and getByte and
 * getSize describe an empty body.
 */
package com.selvitec.toktoktok.packet.pt02;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT2_ST21 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT2, PT2_ST21);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT2, PT2_ST21);

    public Packet_PT2_ST21(){

    }
    /**
     * The received bytes are never read, so an empty or null array gives the same body.
     */
    public Packet_PT2_ST21(byte[] packet) {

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
