/*
 * Uses the same 8-byte layout as a 4-byte uCode then a 4-byte result, each read as an int through
 * byteToInt. The result is one of three codes, and getByte rebuilds the 8 bytes in the order they
 * were read.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT10_ST59 implements InterfacePacketBody {

	public static final int		ID_INT					= TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST59);
	public static final String	ID_STRING				= TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST59);
	
	/**
	 * Unlike PT10_ST58, 0 means failure here, and success is split into friend (1) and non-friend
	 * (2).
	 */
	public static final int		FAIL					= 0;
	public static final int		SUCCESS_FRIEND			= 1;
	public static final int		SUCCESS_NON_FRIEND		= 2;
		
	private byte[]				uCode					= new byte[4];
	private byte[]				result					= new byte[4];

	/**
	 * Slices bytes 0–3 and 4–7 in order. A short array is zero-padded by copyOfRange, so a
	 * truncated body reads as uCode or result 0 rather than throwing.
	 */
	public Packet_PT10_ST59(byte[] data) {
		int i = 0, j = 0;

		j = i + this.uCode.length;
		this.uCode = Arrays.copyOfRange(data, i, j);
		i = j;

		j = i + this.result.length;
		this.result = Arrays.copyOfRange(data, i, j);
	}

	public int getUcode(){
		return TelepathyPacketUtil.byteToInt(this.uCode);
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
