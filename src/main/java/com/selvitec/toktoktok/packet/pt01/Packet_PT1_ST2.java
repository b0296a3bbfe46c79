/*
 * Empty body for main type 1, sub-type 2 (code 1002): it has no fields, so getSize is 0 and
 * getByte returns a new zero-length array.
 */
package com.selvitec.toktoktok.packet.pt01;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT1_ST2 implements InterfacePacketBody{

	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT1, PT1_ST2);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT1, PT1_ST2);
	
	@Override
	public byte[] getByte() {
		return new byte[getSize()];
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
	public int getSize() {
		return 0;
	}

}
