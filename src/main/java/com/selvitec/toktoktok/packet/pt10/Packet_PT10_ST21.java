/*
 * Decodes a server reply made of code 4, index 4, a 4-byte length X and then X bytes of file name.
 * The constructor must read the length before the name to know where the name ends. getByte writes
 * the four parts in that order, and getSize is 12 + X.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT10_ST21 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST21);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST21);

	/**
	 * getCode yields one of these values, 0 to 4, as listed in the layout below.
	 */
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_FAIL = 1;
	public static final int CODE_TIME_OUT = 2;
	public static final int CODE_OVER_SIZE = 3;
	public static final int CODE_MAX_REG = 4;
	
	private byte[] code = new byte[4];
	private byte[] index = new byte[4];
	private byte[] fileNameNum = new byte[4];
	private byte[] fileName;
	
	/**
	 * Send Type (Client <= Server)
	 * code             4 B                             0 0 0 0 - Success
	 *                                                  0 0 0 1 - Fail
	 *                                                  0 0 0 2 - Time out
	 *                                                  0 0 0 3 - Over size
	 *                                                  0 0 0 4 - Max reg
	 * index             4 B                            index
	 * fileNameNum         4 B                          X
	 * fileName            X  B
	 */
	public Packet_PT10_ST21(byte[] packetBodyData){

		int startIndex = 0;
		
		int index0 = startIndex + code.length;
		code = Arrays.copyOfRange(packetBodyData, startIndex, index0);
		
		int index1 = index0 + index.length;
		index = Arrays.copyOfRange(packetBodyData, index0, index1);
		
		int index2 = index1 + fileNameNum.length;
		fileNameNum = Arrays.copyOfRange(packetBodyData, index1, index2);

		// The name ends X bytes after offset 12; for example, X = 10 gives bytes 12 to 21 and a
		// 22-byte body. copyOfRange zero-pads a length that runs past the body end, and a negative
		// length makes it throw IllegalArgumentException.
		int index3 = index2 + TelepathyPacketUtil.byteToInt(fileNameNum);
		fileName = Arrays.copyOfRange(packetBodyData, index2, index3);
	}
	
	public int getCode() {
		return TelepathyPacketUtil.byteToInt(code);
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(code, index, fileNameNum, fileName);
	}

	@Override
	public int getSize() {
		return code.length + index.length + fileNameNum.length + fileName.length;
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
