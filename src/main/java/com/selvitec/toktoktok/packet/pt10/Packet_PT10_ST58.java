/*
 * Decodes a fixed 8-byte body into a 4-byte uCode followed by a 4-byte result, and writes them
 * back in that same order. getResult turns the result bytes into an int, which callers compare
 * against SUCCESS or FAIL.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT10_ST58 implements InterfacePacketBody {

	public static final int		ID_INT					= TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST58);
	public static final String	ID_STRING				= TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST58);
	
	/**
	 * Result codes for getResult: in this packet 0 means success and 1 means failure.
	 */
	public static final int		SUCCESS					= 0;
	public static final int		FAIL					= 1;
	
	
	private byte[]				uCode					= new byte[4];
	private byte[]				result					= new byte[4];

	/**
	 * Copies bytes 0–3 into uCode and bytes 4–7 into result. Arrays.copyOfRange pads with zeros if
	 * data is shorter than 8 bytes, and any bytes past the eighth are ignored.
	 */
	public Packet_PT10_ST58(byte[] data) {
		int i = 0, j = 0;

		j = i + this.uCode.length;
		this.uCode = Arrays.copyOfRange(data, i, j);
		i = j;

		j = i + this.result.length;
		this.result = Arrays.copyOfRange(data, i, j);
	}

	
	public int getResult(){
		return TelepathyPacketUtil.byteToInt(this.result);
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(this.uCode, this.result);
	}

	@Override
	public int getSize() {
		return this.result.length + this.uCode.length;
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
