/*
 * Reads a server result held in a single 4-byte code; bytes after the first four are ignored, and
 * getByte re-emits only the code.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT10_ST11 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST11);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST11);

	/**
	 * getCode is compared against these values: 0 for success, 1 for failure.
	 */
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_FAIL = 1;
	
	private byte[] code = new byte[4];
	
	/**
	 * Send Type (Client <= Server)
	 * Code (4B)
	 */
	public Packet_PT10_ST11(byte[] packetBodyData) {
		int packetBodyDataIndex = 0;
		
		int index0 = packetBodyDataIndex + code.length;
		code = Arrays.copyOfRange(packetBodyData, packetBodyDataIndex, index0);
	}
	
	public int getCode() {
		// Decodes the 4 stored bytes with byteToInt; copyOfRange fills any missing bytes of a
		// shorter body with zeros.
		return TelepathyPacketUtil.byteToInt(code);
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(code);
	}

	@Override
	public int getSize() {
		return code.length;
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
