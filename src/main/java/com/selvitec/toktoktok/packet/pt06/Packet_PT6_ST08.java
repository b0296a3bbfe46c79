/*
 * PT6/PT6_ST8 body with the same shape as PT6_ST06: a wrapped Packet_PT6_ST01 record, built from
 * search values or from bytes. getByte and getSize pass through to it, so its body follows the
 * 25-byte record layout.
 */
package com.selvitec.toktoktok.packet.pt06;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT6_ST08 implements InterfacePacketBody {

    public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT6, PT6_ST8);
    public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT6, PT6_ST8);

    private Packet_PT6_ST01 item;

    public Packet_PT6_ST08(String strWord, int intGender, int intAgeFrom, int intAgeTo) {
        item = new Packet_PT6_ST01(strWord, intGender, intAgeFrom, intAgeTo);
    }
    public Packet_PT6_ST08(byte[] byteData) {
        // Parsing follows PT6_ST01: the word at bytes 0 to 21, then gender, ageFrom and ageTo.
        item = new Packet_PT6_ST01(byteData);
    }

    @Override
    public byte[] getByte() {
        return item.getByte();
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
