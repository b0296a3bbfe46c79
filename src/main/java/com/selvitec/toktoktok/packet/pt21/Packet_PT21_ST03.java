/*
 * Body for PT21 subtype 3, a single 4-byte code field. The constructor copies it from the start of
 * the data and getByte writes it back unchanged, so bytes after the first four are dropped.
 */
package com.selvitec.toktoktok.packet.pt21;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

/**
 * Block 친구 
 */
public class Packet_PT21_ST03 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT21, PT21_ST3);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT21, PT21_ST3);
	
	/**
	 * Value that getCode() returns for a block-friend notice.
	 */
	public static final int CODE_BLOCK_FRIEND = 16; //Block 친구 
	
	private byte[] code = new byte[4];
	
	public Packet_PT21_ST03(byte[] data){
		// If data is shorter than 4 bytes, copyOfRange pads the rest with zeros instead of
		// failing.
		code = Arrays.copyOfRange(data, 0, code.length);
	}
	
	public int getCode(){
		return TelepathyPacketUtil.byteToInt(code);
	}
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(new byte[][]{code});
	}
	
	@Override
	public int getSize() {
		return code.length;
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
