/*
 * Carries a 4-byte count followed by 4 bytes per uCode. The object is built either from a received
 * body or from an Integer array for sending, and getByte writes the count and then the codes.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Packet_PT10_ST03 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST3);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST3);

	private byte[] number = new byte[4]; // uCode count
	private byte[] uCodes;

	/**
	 * Recv Type (Client <= Server)
	 * number    = 4 
	 * uCodes    = number * 4 B 
	 */
	public Packet_PT10_ST03(byte[] packetBodyData) {
		number = Arrays.copyOfRange(packetBodyData, 0, number.length); 
		// Takes every byte after the count, whatever value number holds.
		uCodes = Arrays.copyOfRange(packetBodyData, number.length, packetBodyData.length); 
	}
	
	/**
	 * Send Type
	 */
	public Packet_PT10_ST03(Integer[] intUcodes) {
		// Each code is encoded into a fresh 4-byte buffer and appended, so uCodes holds 4 bytes
		// per code in array order. A null element fails when it is unboxed.
		TelepathyPacketUtil.intToByte(intUcodes.length, number);
		
		ByteArrayOutputStream daos = new ByteArrayOutputStream();
		for(int i=0;i<intUcodes.length;i++) {
			// write(byte[]) is inherited from OutputStream and declares IOException, so the catch
			// is needed to compile; ByteArrayOutputStream does not raise it here.
			try {
				daos.write(TelepathyPacketUtil.intToByte(intUcodes[i], new byte[4]));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		uCodes = daos.toByteArray();
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(number, uCodes);
	}

	@Override
	public int getSize() {
		return number.length + uCodes.length;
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
