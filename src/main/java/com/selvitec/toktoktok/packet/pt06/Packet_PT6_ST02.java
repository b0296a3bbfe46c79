/*
 * PT6/PT6_ST2 body that holds one Packet_PT6_ST01 search record and passes bytes and size through
 * to it, so its wire layout is the same 25 bytes. getItem exposes the record so callers can read
 * its fields.
 */
package com.selvitec.toktoktok.packet.pt06;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT6_ST02 implements InterfacePacketBody {
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT6, PT6_ST2);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT6, PT6_ST2);

	private Packet_PT6_ST01 item;
	public Packet_PT6_ST01 getItem(){
		return this.item;
	}

	/**
	 * After this constructor item is an empty record: no word, and 0 for gender and both ages.
	 */
	public Packet_PT6_ST02(){
		item = new Packet_PT6_ST01("", 0, 0, 0);
	}

	public Packet_PT6_ST02(byte[] byteData) {
		// Parses with the PT6_ST01 field offsets; getItem hands callers this same record object.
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
