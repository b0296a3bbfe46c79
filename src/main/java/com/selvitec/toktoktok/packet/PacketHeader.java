/*
 * Fixed 8-byte header: a 4-byte size followed by a 4-byte type code, each stored little-endian
 * through TelepathyPacketUtil. It is built either from values or from received bytes, and getByte
 * writes size then type back out.
 */
package com.selvitec.toktoktok.packet;

import java.util.Arrays;

public class PacketHeader implements InterfacePacket{

	public static final int SIZE = 8; //packetSize(4) + packetType(4) = 8
	
	private static final int SIZE_PACKET_SIZE = 4;
	private static final int SIZE_PACKET_TYPE = 4;

	private byte[] packetSize = new byte[SIZE_PACKET_SIZE];
	private byte[] packetType = new byte[SIZE_PACKET_TYPE];
	
	public PacketHeader(int intSize, int intType){
		TelepathyPacketUtil.intToByte(intSize, packetSize);
		TelepathyPacketUtil.intToByte(intType, packetType);
	}

	/**
	 * Combines main and sub type before packing, e.g. (6, 100) is stored as 6100.
	 */
	public PacketHeader(int intSize, int intManType, int intSubType){
		int sendType = intManType * 1000 + intSubType;	
		TelepathyPacketUtil.intToByte(intSize, packetSize);
		TelepathyPacketUtil.intToByte(sendType, packetType);
	}
	
	/**
	 * Copies only the first 8 bytes; copyOfRange zero-pads a shorter array and anything past byte
	 * 8 is ignored.
	 */
	public PacketHeader(byte[] data){
		int start = 0;
		packetSize = Arrays.copyOfRange(data, start,start+=SIZE_PACKET_SIZE);
		packetType = Arrays.copyOfRange(data, start,start+=SIZE_PACKET_TYPE);		
	}
	
	public int getPacketSize(){
		return TelepathyPacketUtil.byteToInt(packetSize);
	}


	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(packetSize,packetType);
	}

	
	@Override
	public int getIntPacketType() {
		return TelepathyPacketUtil.byteToInt(packetType);
	}

	/**
	 * Reverses the combination by integer division: 8056 splits into 8 and 56, giving "PT-8
	 * ST-56".
	 */
	@Override
	public String getStringPacketType() {
		int sendType = TelepathyPacketUtil.byteToInt(packetType);
		int intType = sendType / 1000;
		int intSub = sendType - (intType * 1000); 
		
		return TelepathyPacketUtil.getStringPacketType(intType, intSub);
	}
	
}
