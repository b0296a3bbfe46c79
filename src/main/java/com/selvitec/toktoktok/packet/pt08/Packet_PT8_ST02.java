/*
 * Carries only a 4-byte room index. It can be built from an int for sending or from received
 * bytes, and either way it serializes back to those same 4 bytes.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST02 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST2);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST2);
	
	private byte[] roomIndex = new byte[4]; 
	
	public Packet_PT8_ST02(int intRoomIndex){
		// intToByte fills the preallocated 4-byte array, so roomIndex keeps its length of 4 and
		// getSize stays 4.
		TelepathyPacketUtil.intToByte(intRoomIndex, roomIndex);
	}
	
	public Packet_PT8_ST02(byte[] data){
		// Only the first 4 bytes of data are kept, and anything after them is ignored.
		roomIndex = Arrays.copyOfRange(data, 0, roomIndex.length);
	}

	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(
				roomIndex);
	}

	@Override
	public int getSize() {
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
