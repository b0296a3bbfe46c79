/*
 * PT6/PT6_ST6 body that wraps a Packet_PT6_ST01 search record, built from search terms or parsed
 * from bytes. Serialization and size delegate to that record, and unlike PT6_ST02 this class has
 * no getter for it.
 */
package com.selvitec.toktoktok.packet.pt06;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT6_ST06 implements InterfacePacketBody {

	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT6, PT6_ST6);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT6, PT6_ST6);

	private Packet_PT6_ST01 item;

	public Packet_PT6_ST06(String strWord, int genderTerm, int ageFromTerm, int ageToTerm) {
		// The gender and age terms pass through the PT6_ST01 byte casts, so only their low 8 bits
		// are sent.
		item = new Packet_PT6_ST01(strWord, genderTerm, ageFromTerm, ageToTerm);
	}

	public Packet_PT6_ST06(byte[] byteData) {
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
