/*
 * Holds a fixed 52-byte body of three fields, a 4-byte room index, a 22-byte word and a 26-byte
 * name, which the byte constructor slices in that order and getByte writes back in the same order.
 * Only the raw slices are stored, and each getter decodes its slice through TelepathyPacketUtil
 * every time it is called.
 */
package com.selvitec.toktoktok.packet.pt07;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT7_ST01 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT7, PT7_ST1);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT7, PT7_ST1);
	
	private byte[] roomIndex = new byte[4]; 
	private byte[] word = new byte[22];
	private byte[] name = new byte[26];
	
	/**
	 * Fields are read back to back from offset 0. If data is shorter than 52 bytes,
	 * Arrays.copyOfRange zero-fills a field's missing tail as long as the field's start offset
	 * still lies within data.
	 */
	public Packet_PT7_ST01(byte[] data){
		int idx = 0;
		roomIndex = Arrays.copyOfRange(data, idx, idx += roomIndex.length);
		word = Arrays.copyOfRange(data, idx, idx += word.length);
		name = Arrays.copyOfRange(data, idx, idx += name.length);	
	}

	public int getRoomIndex(){
		return TelepathyPacketUtil.byteToInt(roomIndex);
	}

	public String getWord(){
		return TelepathyPacketUtil.byteToString(word);
	}
	
	public String getName(){
		return TelepathyPacketUtil.byteToString(name);
	}

	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(
				roomIndex
				,word
				,name);
	}

	@Override
	public int getSize() {
		// Always 4 + 22 + 26 = 52, since each slice keeps its declared length.
		return roomIndex.length 
				+word.length
				+name.length;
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
