/*
 * Encodes a list of user codes as a 4-byte count followed by one 4-byte entry per code. The int[]
 * constructor builds both parts for sending, and the byte constructor keeps the received bytes
 * raw. getByte writes the count first and then the codes.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Packet_PT8_ST04 implements InterfacePacketBody{

	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST4);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST4);

	private byte[] count = new byte[4];
	private byte[] uCodes ;
	
	public Packet_PT8_ST04(byte[] data){
		count = Arrays.copyOfRange(data, 0, count.length);
		// Every byte after the first four becomes uCodes, so its length follows data.length rather
		// than the stored count.
		uCodes = Arrays.copyOfRange(data, count.length, data.length);
	}
	
	public Packet_PT8_ST04(int[] intUcode){
		// Example: {7, 9} gives a count of 2 and 8 bytes of uCodes, so getSize returns 12.
		TelepathyPacketUtil.intToByte(intUcode.length, count);
		
		ByteArrayOutputStream daos = new ByteArrayOutputStream();
		for (int i = 0; i < intUcode.length; i++) {
			try {
				// Each code gets a fresh 4-byte buffer. ByteArrayOutputStream.write(byte[]) is
				// declared to throw IOException, which is why the call sits inside the try.
				daos.write(TelepathyPacketUtil.intToByte(intUcode[i], new byte[4]));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.uCodes = daos.toByteArray();		
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(count, uCodes);
	}

	@Override
	public int getSize() {
		return count.length+uCodes.length;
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
