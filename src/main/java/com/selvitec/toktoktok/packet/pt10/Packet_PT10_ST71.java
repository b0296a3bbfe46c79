/*
 * Carries a list of int indexes as a 4-byte count followed by 4 bytes per index. One constructor
 * parses received bytes and the other builds the same layout from an Integer array; getByte joins
 * count and indexes.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Packet_PT10_ST71 implements InterfacePacketBody {

	public static final int		ID_INT		= TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST71);
	public static final String	ID_STRING	= TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST71);

	private byte[]				count		= new byte[4];
	private byte[]				indexs;

	/**
	 * Takes the first 4 bytes as count and every remaining byte as index data without checking it
	 * against count, so getSize follows the array actually received.
	 */
	public Packet_PT10_ST71(byte[] data) {
		this.count = Arrays.copyOfRange(data, 0, this.count.length);
		this.indexs = Arrays.copyOfRange(data, this.count.length,data.length);
	}

	/**
	 * Example: {3, 7} gives count 2 and 8 bytes of index data, 12 bytes in all. A null element
	 * fails when it is unboxed.
	 */
	public Packet_PT10_ST71(Integer[] intIndexs) {

		TelepathyPacketUtil.intToByte(intIndexs.length, this.count);

		ByteArrayOutputStream daos = new ByteArrayOutputStream();
		for (int i = 0; i < intIndexs.length; i++) {
			try {
				daos.write(TelepathyPacketUtil.intToByte(intIndexs[i],new byte[4]));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		this.indexs = daos.toByteArray();
	}

	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(this.count, this.indexs);
	}

	@Override
	public int getSize() {
		return this.count.length + this.indexs.length;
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
