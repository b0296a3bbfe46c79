/*
 * Pairs a 4-byte user code with a 4-byte room number, encoding both from ints or reading them from
 * the first eight bytes of data; the user code comes first both when parsing and in getByte.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST25 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST25);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST25);
	private byte[] ucode = new byte[4];
	private byte[] index = new byte[4];
	
	/**
	 * The arguments are room first and user second, but the user code is stored and sent first.
	 */
	public Packet_PT8_ST25(int roomIndex, int userIndex) {
		this.ucode = TelepathyPacketUtil.intToByte(userIndex, this.ucode);
		this.index = TelepathyPacketUtil.intToByte(roomIndex, this.index);
	}
	
	public Packet_PT8_ST25(byte[] data) {
		int temp = 0;
		this.ucode = Arrays.copyOfRange(data, temp, temp += this.ucode.length);
		this.index = Arrays.copyOfRange(data, temp, temp += this.index.length);
	}

	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(this.ucode, this.index);
	}

	@Override
	public int getSize() {
		return this.index.length + this.ucode.length;
	}

	@Override
	public int getIntPacketType() { return ID_INT; }

	@Override
	public String getStringPacketType() { return ID_STRING; }

}
