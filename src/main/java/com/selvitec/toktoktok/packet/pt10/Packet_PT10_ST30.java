/*
 * Carries one 4-byte index. It is built from an int for sending or sliced from a received body,
 * and getByte and getSize cover only those 4 bytes.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT10_ST30 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST30);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST30);

	private byte[] index = new byte[4];

	/**
	 * Send Type (Client => Server)
	 * index         4          index
	 */
	public Packet_PT10_ST30(int intIndex) {
		// intToByte gets the 4-byte buffer, and its result becomes the field.
		index = TelepathyPacketUtil.intToByte(intIndex, index);
	}
	
	/**
	 * Recv Type (Client <= Server)
	 * index             4 B                            index
	 */
	public Packet_PT10_ST30(byte[] packetBodyData){
		int startIndex = 0;
		int index0 = startIndex + index.length;
		// Only the first 4 bytes are read; extra bytes are ignored, and copyOfRange zero-pads a
		// shorter body.
		index = Arrays.copyOfRange(packetBodyData, startIndex, index0);
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(index);
	}

	@Override
	public int getSize() {
		return index.length;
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
