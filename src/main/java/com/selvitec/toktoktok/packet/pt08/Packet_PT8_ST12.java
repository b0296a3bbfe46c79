/*
 * Carries a single 4-byte room index, built from an int or parsed from the first 4 bytes of
 * received data, and serialized back as those 4 bytes.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST12 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST12);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST12);

	private byte[] roomIndex = new byte[4]; 

	public Packet_PT8_ST12(int index){
		// roomIndex becomes the array that intToByte returns, and the 4-byte field is passed in as
		// the buffer to fill.
		this.roomIndex = TelepathyPacketUtil.intToByte(index, this.roomIndex);
	}
	public Packet_PT8_ST12(byte[] data){
		int idx = 0;
		// Only the first 4 bytes are kept, and the rest of data is ignored.
		roomIndex = Arrays.copyOfRange(data, idx, idx += roomIndex.length);
	}

	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(roomIndex);
	}

	@Override
	public int getSize() {
		// Always 4.
		return roomIndex.length;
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
