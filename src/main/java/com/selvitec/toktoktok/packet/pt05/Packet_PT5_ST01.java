/*
 * Empty body for the PT5/PT5_ST1 packet type. Neither constructor stores anything, so it
 * serializes to zero bytes and only its type identifiers carry meaning.
 */
package com.selvitec.toktoktok.packet.pt05;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT5_ST01 implements InterfacePacketBody {
	/*
	 * @byteData	:안의 byte데이터는 없음
	 * @function	Packet_PT5_ST01
	 */

	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT5, PT5_ST1);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT5, PT5_ST1);

	public Packet_PT5_ST01() {
	}

	/**
	 * Incoming bytes are ignored, because the body has no fields to fill.
	 */
	public Packet_PT5_ST01(byte[] byteData) {
	}

	@Override
	public byte[] getByte() {
		return new byte[0];
	}

	@Override
	public int getSize() {
		return 0;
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
