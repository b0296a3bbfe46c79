/*
 * Empty body with type code 1007 (main 1, sub 7): getSize is 0 and getByte returns a new
 * zero-length array on each call.
 */
package com.selvitec.toktoktok.packet.pt01;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT1_ST7 implements InterfacePacketBody{

	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT1, PT1_ST7);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT1, PT1_ST7);
	
	/**
	 * Nothing to set, since the body has no fields.
	 */
	public Packet_PT1_ST7(){
		
	}

	@Override
	public byte[] getByte() {
		return new byte[this.getSize()];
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
