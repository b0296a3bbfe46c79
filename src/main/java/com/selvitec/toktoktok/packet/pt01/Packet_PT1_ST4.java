/*
 * Same 4-byte little-endian uCode layout as Packet_PT1_ST3 but with type code 1004, and with no
 * getters for the value.
 */
package com.selvitec.toktoktok.packet.pt01;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT1_ST4 implements InterfacePacketBody {
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT1, PT1_ST4);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT1, PT1_ST4);
	
	private static final int SIZE_UCODE = 4;
	
	private byte[] uCode = new byte[SIZE_UCODE];
	
	/**
	 * intToByte returns the array it filled, so the assignment leaves uCode as the same object.
	 */
	public Packet_PT1_ST4(int intUCode){
		//유니코드
		uCode = TelepathyPacketUtil.intToByte(intUCode, uCode);
	}

	/**
	 * Reads bytes 0–3 only; shorter input is zero-padded and extra bytes are ignored.
	 */
	public Packet_PT1_ST4(byte[] data){
		int start=0;
		//유니코드
		uCode = Arrays.copyOfRange(data, start,start+=SIZE_UCODE);
	}

	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(uCode);
	}

	@Override
	public int getSize() {
		return SIZE_UCODE;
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
