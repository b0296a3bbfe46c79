/*
 * Encodes a list of indexes as a 4-byte count followed by one 4-byte entry per index. The
 * Integer[] constructor builds both parts, and the byte constructor keeps the received bytes raw.
 * getByte writes the count first and then the entries.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class Packet_PT8_ST13 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST13);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST13);

	private byte[] num = new byte[4];
	private byte[] indexs ; // size = 4byte*num
	
	
	public Packet_PT8_ST13(byte[] data){
		this.num = Arrays.copyOfRange(data, 0, num.length);
		// Every byte after the count is kept, so the length of indexs follows data.length rather
		// than the stored count.
		indexs = Arrays.copyOfRange(data, num.length, data.length);
	}
	
	public Packet_PT8_ST13(Integer[] intIndexs){
		// Example: {3, 5, 8} gives num = 3 and 12 bytes of indexs, so getSize returns 16.
		TelepathyPacketUtil.intToByte(intIndexs.length, num);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Each Integer is unboxed to int and encoded into its own fresh 4-byte buffer.
			for (int i : intIndexs) {
				baos.write(TelepathyPacketUtil.intToByte(i, new byte[4]));				
			}
		} catch (Exception e) {
		}
		this.indexs = baos.toByteArray();		
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(num, indexs);
	}

	@Override
	public int getSize() {
		return num.length+indexs.length;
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
