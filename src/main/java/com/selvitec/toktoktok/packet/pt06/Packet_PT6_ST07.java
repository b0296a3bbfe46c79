/*
 * Empty PT6/PT6_ST7 body that can only be built from a byte array, which it ignores. getByte
 * returns a zero-length array and getSize returns 0, and there is no no-argument constructor.
 */
package com.selvitec.toktoktok.packet.pt06;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT6_ST07 implements InterfacePacketBody {

	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT6, PT6_ST7);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT6, PT6_ST7);

	public Packet_PT6_ST07(byte[] byteData) {	}

	@Override
	public byte[] getByte() { return new byte[0]; }

	@Override
	public int getSize() { return 0; }

	@Override
	public int getIntPacketType() { return ID_INT; }

	@Override
	public String getStringPacketType() { return ID_STRING; }

}
