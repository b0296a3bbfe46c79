/*
 * Carries one 4-byte room number, encoded from an int or copied from the start of received data,
 * and sent back as exactly those 4 bytes.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST34 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST34);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST34);
	private byte[] roomIndex = new byte[4]; //방번호
	
	public Packet_PT8_ST34(int roomIndex) {
		this.roomIndex = TelepathyPacketUtil.intToByte(roomIndex, this.roomIndex);
	}
	
	public Packet_PT8_ST34(byte[] data) {
		int temp=0;
		// Only the first four bytes are read; extra bytes in data are ignored, and shorter data is
		// zero-padded by copyOfRange.
		roomIndex = Arrays.copyOfRange(data, temp, temp+=this.roomIndex.length);
	}
	
	@Override
	public byte[] getByte() { 
		return TelepathyPacketUtil.getTotalByte(roomIndex);
	}
	@Override
	public int getSize() { 
		
		return this.roomIndex.length; 
	}
	@Override public int getIntPacketType() { return ID_INT; }
	@Override public String getStringPacketType() { return ID_STRING; } 

}
