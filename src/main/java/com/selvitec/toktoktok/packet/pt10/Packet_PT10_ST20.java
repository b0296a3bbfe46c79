/*
 * Carries a single 42-byte name field. It is encoded from a string for sending or sliced from the
 * start of a received body, and getByte and getSize cover only that field.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT10_ST20 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST20);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST20);

	private byte[] name = new byte[42];

	/**
	 * Send Type (Client => Server)
	 */
	public Packet_PT10_ST20(String strName) {
		// The 42-byte buffer is handed to stringToByte, and the returned array becomes the field.
		name = TelepathyPacketUtil.stringToByte(strName, name);
	}
	
	/**
	 * Recv Type (Client <= Server)
	 */
	public Packet_PT10_ST20(byte[] bodyData){
		int index0 = 0 + name.length;
		// Bytes after the 42nd are ignored; copyOfRange zero-pads a shorter body.
		name = Arrays.copyOfRange(bodyData, 0, index0);
	}

	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(name);
	}

	@Override
	public int getSize() {
		return name.length;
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
