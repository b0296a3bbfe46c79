/*
 * Reads a 4-byte room number followed by a 4-byte time value from received data and exposes the
 * time as an int; it can only be built from bytes and serialises back to the same 8 bytes.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST28 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST28);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST28);  
	private byte[] roomIndex = new byte[4];
	private byte[] time = new byte[4];
	
	public Packet_PT8_ST28(byte[] data) {
		int temp=0;
		roomIndex = Arrays.copyOfRange(data, temp, temp+=this.roomIndex.length);
		// Takes bytes 4 to 8, since temp has already advanced past the room number.
		time = Arrays.copyOfRange(data, temp, temp+=this.time.length);
	}
	
	public int getTime() {
		return TelepathyPacketUtil.byteToInt(this.time);
	}
	

	@Override
	public byte[] getByte() { 
		return TelepathyPacketUtil.getTotalByte(roomIndex, time);
	}
	@Override
	public int getSize() { 
		return this.roomIndex.length + this.time.length; 
	}
	@Override public int getIntPacketType() { return ID_INT; }
	@Override public String getStringPacketType() { return ID_STRING; } 

}
