/*
 * Holds a single 4-byte code, encoded from an int or read from the start of received data, with
 * getCode turning it back into an int; its serialised form and size are those 4 bytes.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST40 implements InterfacePacketBody {
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST40);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST40);
	private byte[] code = new byte[4];
	
	public Packet_PT8_ST40(int roomIndex) {
		// The parameter is named roomIndex but is stored as code, so getCode returns that same
		// number.
		this.code = TelepathyPacketUtil.intToByte(roomIndex, this.code);
	}
	
	public Packet_PT8_ST40(byte[] data) {
		int temp=0;
		this.code = Arrays.copyOfRange(data, temp, 	temp+=this.code.length);
	}
	
	public int getCode() {
		return TelepathyPacketUtil.byteToInt(this.code);
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(this.code);
	}
	@Override
	public int getSize() {
		return this.code.length;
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
