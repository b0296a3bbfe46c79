/*
 * Pairs a room index with a user code named outUcode, 4 bytes each and 8 bytes in all, with the
 * room index first. The constructor slices both fields, and the getters decode them with
 * byteToInt.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST06 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST6);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST6);

	private byte[] roomIndex = new byte[4]; 
	private byte[] outUcode = new byte[4]; 
	
	/**
	 * roomIndex takes bytes 0-3 and outUcode takes bytes 4-7. A field that runs past the end of a
	 * shorter array is zero-filled by Arrays.copyOfRange, as long as its start offset lies within
	 * data.
	 */
	public Packet_PT8_ST06(byte[] data){
		int idx = 0;
		roomIndex = Arrays.copyOfRange(data, idx, idx += roomIndex.length);
		outUcode = Arrays.copyOfRange(data, idx, idx += outUcode.length);
	}

	public int getRoomIndex(){
		return TelepathyPacketUtil.byteToInt(roomIndex);
	}

	public int getOutUcode(){
		return TelepathyPacketUtil.byteToInt(outUcode); 
	}

	@Override
	public byte[] getByte() {
		// The room index goes first, matching the constructor, so serializing a parsed packet
		// yields the same 8 bytes.
		return TelepathyPacketUtil.getTotalByte(
				roomIndex,
				outUcode
				);
	}

	@Override
	public int getSize() {
		return roomIndex.length
				+outUcode.length;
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
