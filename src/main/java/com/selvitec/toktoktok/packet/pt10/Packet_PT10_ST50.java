/*
 * Carries one 4-byte uCode. It is encoded from an int for sending or sliced from the start of a
 * received body, and getByte and getSize cover only that field.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT10_ST50 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST50);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST50);

	private byte[] uCode = new byte[4];

	/**
	 * Send Type (Client => Server)
	 */
	public Packet_PT10_ST50(int intUcode) {
		// intToByte gets the 4-byte buffer, and the returned array replaces the field.
		uCode = TelepathyPacketUtil.intToByte(intUcode, uCode);
	}
	
	/**
	 * Recv Type (Client <= Server)
	 */
	public Packet_PT10_ST50(byte[] packetBodyData) {
		int index0 = 0 + uCode.length;
		// Bytes after the fourth are ignored; copyOfRange zero-pads a shorter body.
		uCode = Arrays.copyOfRange(packetBodyData, 0, index0);
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(uCode);
	}

	@Override
	public int getSize() {
		return uCode.length;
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
