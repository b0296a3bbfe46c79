/*
 * Parses a list of profile records: a 4-byte count followed by that many Packet_PT10_ST02 bodies
 * laid end to end. Each record is parsed from the remaining tail, and its getSize moves the
 * offset, so the records must be decoded in order. getByte concatenates the count and the records,
 * and getSize sums them.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Packet_PT10_ST04 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST4);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST4);

	private byte[] unit = new byte[4]; // profile count
	private Packet_PT10_ST02[] profiles;

	/**
	 * unit        4 B
	 * profiles    unit * Packet_PT10_ST02
	 */
	public Packet_PT10_ST04(byte[] packetBodyData) {
		
		int index = 0;
		
		int index0 = index + unit.length;
		unit = Arrays.copyOfRange(packetBodyData, index, index0);
		index = index0;
		
		int num = TelepathyPacketUtil.byteToInt(unit);
		// Bounds the count by the bytes left so the array allocation cannot exceed the body
		// length; a negative count is also rejected.
		if (num < 0 || num > Math.max(0, packetBodyData.length - index)) {
			throw new IllegalArgumentException("invalid profile count: " + num);
		}
		
		profiles = new Packet_PT10_ST02[num];
		
		for(int i=0;i<num;i++) {
			// Example: with two 170-byte records, the first is read from offset 4, index becomes
			// 174, and the second is read from offset 174.
			profiles[i] = new Packet_PT10_ST02(Arrays.copyOfRange(packetBodyData, index, packetBodyData.length));
			index += profiles[i].getSize();
		}
		
	}
	
	/**
	 * Returns the internal array itself, so changes made by the caller are seen by getByte and
	 * getSize.
	 */
	public Packet_PT10_ST02[] getProfiles() {
		return profiles;
	}

	@Override
	public byte[] getByte() {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(unit);
			
			for(int i=0;i<profiles.length;i++) {
				baos.write(profiles[i].getByte());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return baos.toByteArray();
	}
	
	@Override
	public int getSize() {
		int totalSize = unit.length;
		
		for(int i=0;i<profiles.length;i++) {
			totalSize += profiles[i].getSize();
		}
		
		return totalSize;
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
