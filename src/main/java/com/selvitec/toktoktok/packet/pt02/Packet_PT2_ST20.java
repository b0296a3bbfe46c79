/*
 * User profile body laid out as name (26 bytes), gender (1 byte) and age (4 bytes), 31 bytes in
 * total when parsed. One constructor encodes values for sending, the other slices received bytes
 * in that order, and getByte passes the fields to getTotalByte in the same order.
 */
package com.selvitec.toktoktok.packet.pt02;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT2_ST20 implements InterfacePacketBody {
    public final static int ID_INT = TelepathyPacketUtil.getIntPacketType(PT2, PT2_ST20);
    public final static String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT2, PT2_ST20);

    // 유저 이름
    private byte[] name = new byte[26];
    // 성별
    private byte[] gender = new byte[1];
    // 나이
    private byte[] age = new byte[4];

    public Packet_PT2_ST20(String strName, int intGender, int intAge){
        // 파싱한다.
        name = TelepathyPacketUtil.stringToByte(strName,name);
        // The cast keeps only the low 8 bits, so 1 stays 1 and 257 also becomes 1.
        gender[0] = (byte) intGender;
        age = TelepathyPacketUtil.intToByte(intAge,age );
    }

    public Packet_PT2_ST20(byte[] packet) {
        int count=0;
        name = Arrays.copyOfRange(packet, count, count + name.length);
        // Offsets advance by each field's length: name at 0, gender at 26, age at 27 through 30;
        // reordering these steps would misalign every later field.
        count += name.length;
        gender = Arrays.copyOfRange(packet, count, count + gender.length);
        count += gender.length;
        age = Arrays.copyOfRange(packet, count, count + age.length);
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
        return TelepathyPacketUtil.getTotalByte(name, gender, age);
    }

    @Override
    public int getSize() {
        // Sum of the three field lengths; after parsing this is 26 + 1 + 4 = 31.
        return name.length + gender.length + age.length;
    }

}
