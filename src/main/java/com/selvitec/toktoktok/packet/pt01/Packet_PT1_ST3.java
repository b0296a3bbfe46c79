/*
 * Body for main type 1, sub-type 3 (code 1003) holding a single 4-byte little-endian int, uCode,
 * either packed from an int or cut from received bytes.
 */
package com.selvitec.toktoktok.packet.pt01;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT1_ST3 implements InterfacePacketBody {

	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT1, PT1_ST3);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT1, PT1_ST3);
	
	private static final int SIZE_UCODE = 4;
	
	private byte[] uCode = new byte[SIZE_UCODE];
	
	/**
	 * intToByte writes straight into the uCode array, so its return value is not needed.
	 */
	public Packet_PT1_ST3(int intUCode){
		//유니코드
		TelepathyPacketUtil.intToByte(intUCode, uCode);
	}

	/**
	 * Uses only bytes 0–3 of data; a shorter array is zero-padded.
	 */
	public Packet_PT1_ST3(byte[] data){
		int start=0;
		//유니코드
		uCode = Arrays.copyOfRange(data, start,start+=SIZE_UCODE);
	}
	
	
	//-------------get Pack --------------------------------------------
	public int getUcodeInt(){		return TelepathyPacketUtil.byteToInt(uCode);	}
	/**
	 * Returns the field array itself, so a caller changing it changes what later getByte calls
	 * produce.
	 */
	public byte[] getUcodeBytes(){		return uCode;	}
	//-----------------------------------------------------------------------
	
	
	@Override
	public byte[] getByte() {
		// Copies the single field into a new 4-byte array.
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
