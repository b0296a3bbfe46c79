/*
 * Payload-free packet body: it keeps no fields, returns a zero-length byte array and reports a
 * size of zero, so getByte and getSize always agree.
 */
package com.selvitec.toktoktok.packet.pt02;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT2_ST02 implements InterfacePacketBody {
    /**
     * Computed once when the class loads, from the same type and subtype pair that the string form
     * on the next line uses.
     */
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT2, PT2_ST2);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT2, PT2_ST2);

    public Packet_PT2_ST02(){

    }

    public Packet_PT2_ST02(byte[] packet){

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
