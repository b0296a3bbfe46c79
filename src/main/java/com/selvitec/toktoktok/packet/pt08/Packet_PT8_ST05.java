/*
 * Pairs a 4-byte user code with a 4-byte room index, 8 bytes in all, with the user code first on
 * the wire. The constructor slices both fields, and the getters decode them with byteToInt.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST05 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST5);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST5);

	private byte[] Ucode = new byte[4]; 
	private byte[] roomIndex = new byte[4]; 

	/**
	 * Ucode takes bytes 0-3 and roomIndex takes bytes 4-7, the reverse of the room-index-first
	 * layout that Packet_PT8_ST06 uses.
	 */
	public Packet_PT8_ST05(byte[] data){
		int idx = 0;
		Ucode = Arrays.copyOfRange(data, idx, idx += Ucode.length);
		roomIndex = Arrays.copyOfRange(data, idx, idx += roomIndex.length);
	}

	public int getRoomIndex(){
		return TelepathyPacketUtil.byteToInt(roomIndex);
	}

	public int getUcode(){
		return TelepathyPacketUtil.byteToInt(Ucode); 
	}

	@Override
	public byte[] getByte() {
		// Written in the same order the constructor reads, Ucode then roomIndex, so a parsed
		// packet re-serializes unchanged.
		return TelepathyPacketUtil.getTotalByte(
				Ucode,
				roomIndex
				);
	}

	@Override
	public int getSize() {
		return roomIndex.length
				+Ucode.length;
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
