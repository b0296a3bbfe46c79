/*
 * Carries a single 4-byte room index that can be built from an int or parsed from bytes. getIndex
 * decodes it, and getByte returns the 4 bytes.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST07 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST7);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST7);

	private byte[] roomIndex = new byte[4]; 
	
	/**
	 * Takes the room index value.
	 */
	public Packet_PT8_ST07(int intRoomIndex){
		// intToByte fills the existing 4-byte array, so getSize stays 4.
		TelepathyPacketUtil.intToByte(intRoomIndex, roomIndex);
	}

	public Packet_PT8_ST07(byte[] data){
		// Only the first 4 bytes of data are kept, and any extra bytes are ignored.
		roomIndex = Arrays.copyOfRange(data, 0, roomIndex.length);
	}

	/**
	 * Decodes whichever 4 bytes the constructor stored, whether they came from an int or from
	 * received data.
	 */
	public int getIndex(){
		return TelepathyPacketUtil.byteToInt(roomIndex);
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(roomIndex);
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
