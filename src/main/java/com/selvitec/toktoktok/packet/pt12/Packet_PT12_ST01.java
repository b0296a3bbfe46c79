/*
 * Empty-bodied packet for type PT12 subtype 1: it carries no payload, so its serialized body is a
 * zero-length array and its reported size is zero.
 */
package com.selvitec.toktoktok.packet.pt12;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

/**
 * 공유API --> 앱푸쉬 싱크.
 */
public class Packet_PT12_ST01 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT12, PT12_ST1);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT12, PT12_ST1);
	
	
	public Packet_PT12_ST01(){}
	
	@Override
	public byte[] getByte() {
		// getSize() is 0, so this returns an empty array instead of null, and callers can append
		// or measure it without a special case.
		return new byte[getSize()];
	}
	
	@Override
	public int getSize() {
		return 0;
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
