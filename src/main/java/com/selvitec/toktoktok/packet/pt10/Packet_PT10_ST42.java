/*
 * Wraps a single Packet_PT10_ST02 profile record. The whole body is handed to that parser, and
 * getByte and getSize delegate to it, so the layout and the picture-count check are that class's.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT10_ST42 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST42);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST42);

	private Packet_PT10_ST02 item;
	
	/**
	 * Recv Type (Client <= Server)
	 * s02                     N B  
	 */
	public Packet_PT10_ST42(byte[] packetBodyData) {
		// An invalid picture count surfaces here as the IllegalArgumentException thrown by
		// Packet_PT10_ST02.
		item = new Packet_PT10_ST02(packetBodyData);
	}
	
	public Packet_PT10_ST02 getItem() {
		return item;
	}

	@Override
	public byte[] getByte() {
		return item.getByte();
	}

	@Override
	public int getSize() {
		return item.getSize();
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
