/*
 * Empty PT6/PT6_ST3 body: neither constructor stores anything, getByte returns a new zero-length
 * array and getSize is 0, so only the type identifiers tell it apart.
 */
package com.selvitec.toktoktok.packet.pt06;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT6_ST03 implements InterfacePacketBody {
	/*
	 * @byteData	:
	 * @correction	:N/A
	 * @function	Packet_PT6_ST03
	 */
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT6, PT6_ST3);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT6, PT6_ST3);

	public Packet_PT6_ST03() {
	}

	/**
	 * The argument is never read, so any input, including null, is ignored.
	 */
	public Packet_PT6_ST03(byte[] byteData) {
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
