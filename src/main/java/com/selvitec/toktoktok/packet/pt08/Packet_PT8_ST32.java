/*
 * Decodes a list of rooms: a 4-byte count followed by that many Packet_PT8_ST01 bodies laid end to
 * end. Each room's length is only known once it is parsed. So the constructor hands each room the
 * rest of the data and advances by the size that room reports. getByte and getSize rebuild and
 * measure the same sequence.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Packet_PT8_ST32 implements InterfacePacketBody {
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST32);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST32);
	private byte[] unit = new byte[4]; //방 개수
	private Packet_PT8_ST01[] roomList;
	
	
	public Packet_PT8_ST32(byte[] data) {
		int temp = 0;
		unit = Arrays.copyOfRange(data, temp, temp+=this.unit.length);
		int length = TelepathyPacketUtil.byteToInt(this.unit);
		// A negative count, or one larger than the bytes left after the count, is rejected; with
		// 10 bytes of data at most 6 rooms pass this check.
		if (length < 0 || length > data.length - temp) {
			throw new IllegalArgumentException("invalid room count: " + length);
		}
		this.roomList = new Packet_PT8_ST01[length];
		for (int i = 0; i < length; i++) {
			this.roomList[i] = new Packet_PT8_ST01(Arrays.copyOfRange(data, temp, data.length));
			temp+=this.roomList[i].getSize();
		}
	}
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public Packet_PT8_ST01[] getRoomList() {
		return this.roomList;
	}
	

	@Override
	public byte[] getByte() { 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(this.unit);
			for (int i = 0; i < roomList.length; i++) {
				baos.write(this.roomList[i].getByte());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray(); 
	}
	@Override
	public int getSize() { 
		
		int count = this.unit.length;
		for (int i = 0; i < this.roomList.length; i++) {
			count+=this.roomList[i].getSize();
		}
		return count; 
	}
	@Override public int getIntPacketType() { return ID_INT; }
	@Override public String getStringPacketType() { return ID_STRING; } 

}
