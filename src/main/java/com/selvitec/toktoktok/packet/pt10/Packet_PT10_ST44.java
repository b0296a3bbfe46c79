/*
 * Decodes an 8-byte reply made of a 4-byte ucode followed by a 4-byte result. getResult decodes
 * only the result, and getByte writes ucode and then result, in the order the constructor read
 * them.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT10_ST44 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST44);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST44);

	/**
	 * Unlike the CODE_ constants in the other classes, success here is 1 and failure is 0.
	 */
	public static final int RESULT_FAIL = 0;
	public static final int RESULT_SUCCESS = 1;
	
	private byte[] ucode = new byte[4];
	private byte[] result = new byte[4];

	/**
	 * Send Type ( C <- S)
	 * uCode            4 B
	 * result           4 B
	 */
	public Packet_PT10_ST44(byte[] packetBodyData){
		int startIndex = 0;
		int ucodeIndex = startIndex + ucode.length;
		ucode = Arrays.copyOfRange(packetBodyData, startIndex, ucodeIndex);

		int resultIndex = ucodeIndex + result.length;
		// The result occupies bytes 4 to 7; copyOfRange zero-pads whatever part is missing.
		result = Arrays.copyOfRange(packetBodyData, ucodeIndex, resultIndex);
	}
	
	public int getResult() {
		return TelepathyPacketUtil.byteToInt(result);
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(ucode, result);
	}

	@Override
	public int getSize() {
		return result.length + ucode.length;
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
