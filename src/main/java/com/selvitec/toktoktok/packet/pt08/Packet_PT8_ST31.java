/*
 * Holds one 4-byte user code, built either from an int or from the first four bytes of received
 * data, and serialised back as those 4 bytes.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST31 implements InterfacePacketBody {
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST31);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST31);
	private byte[] uCode = new byte[4];
	
	public Packet_PT8_ST31(int ucode) {
		// The result of intToByte is not assigned, so the field is the array that was passed to
		// it.
		TelepathyPacketUtil.intToByte(ucode, this.uCode);
	}
	
	public Packet_PT8_ST31(byte[] data) {
		int temp=0;
		this.uCode = Arrays.copyOfRange(data, temp, temp+=this.uCode.length);
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(uCode);
	}
	@Override
	public int getSize() {
		return this.uCode.length;
	}
	@Override
	public int getIntPacketType() { return ID_INT; }
	@Override
	public String getStringPacketType() { return ID_STRING; }
}
