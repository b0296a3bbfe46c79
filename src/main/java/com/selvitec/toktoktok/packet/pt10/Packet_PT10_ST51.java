/*
 * Carries one 4-byte uCode in either direction. The int constructor encodes it for sending, the
 * byte constructor keeps the first 4 bytes of a received body, and getByte returns only that
 * field.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT10_ST51 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST51);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST51);

	private byte[] uCode = new byte[4];

	/**
	 * Send Type ( C -> S)
	 * uCode                                0x00000004
	 */
	public Packet_PT10_ST51(int intUcode) {
		// intToByte gets the 4-byte buffer, and its result becomes the field.
		uCode = TelepathyPacketUtil.intToByte(intUcode, uCode);
	}
	
	/**
	 * Recv Type ( C <- S)
	 * uCode                                0x00000004
	 */
	public Packet_PT10_ST51(byte[] packetBodyData){
		int startIndex = 0;
		int uCodeIndex = startIndex + uCode.length;
		// Any bytes after the fourth are ignored; copyOfRange zero-pads a shorter body.
		uCode = Arrays.copyOfRange(packetBodyData, startIndex, uCodeIndex);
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
