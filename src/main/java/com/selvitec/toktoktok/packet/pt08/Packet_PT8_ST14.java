/*
 * Parses a count followed by that many Packet_PT8_ST11 messages laid end to end. Because the
 * messages vary in length, each one is parsed from the current offset, and its getSize gives the
 * offset of the next. getByte writes the count and then each message's bytes, and getSize adds up
 * the same parts.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class Packet_PT8_ST14 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST14);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST14);

	private byte[] num = new byte[4];
	private Packet_PT8_ST11[] msgs ;
	
	
	public Packet_PT8_ST14(byte[] data){
		int idx = 0;
		this.num = Arrays.copyOfRange(data, idx, idx += num.length);
		int numOfdata = TelepathyPacketUtil.byteToInt(num);
		// This is only a coarse bound on the count; each message then checks its own length
		// against the bytes it is given.
		if (numOfdata < 0 || numOfdata > data.length - idx) {
			throw new IllegalArgumentException("invalid message count: " + numOfdata);
		}
		msgs = new Packet_PT8_ST11[numOfdata];
		for (int i = 0; i < msgs.length; i++) {
			// Each message receives everything from idx to the end and reads only its own 35-byte
			// header plus message.
			msgs[i] = new Packet_PT8_ST11(Arrays.copyOfRange(data, idx, data.length));
			// Example: with two messages whose texts are 6 and 10 bytes, the first starts at 4,
			// the second at 4 + 41 = 45, and parsing ends at 45 + 45 = 90.
			idx += msgs[i].getSize();
		}
		
	}
	
	/**
	 * Returns the stored array itself, so changes made by a caller affect what getByte and getSize
	 * later see.
	 */
	public Packet_PT8_ST11[] getMsgList(){
		return msgs;
	}
	
	@Override
	public byte[] getByte() {
		// Unlike getTotalByte, this method must recurse into each message, because their lengths
		// vary.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(num);
			for (int i = 0; i < msgs.length; i++) {
				baos.write(msgs[i].getByte());
			}
		} catch (Exception e) {
		}
		
		return baos.toByteArray();
	}

	@Override
	public int getSize() {
		// Starts at 4 for the count and adds 35 plus the message length for each message.
		int ret = this.num.length;
		for (int i = 0; i < msgs.length; i++) {
			ret += msgs[i].getSize();
		}
		return ret;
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
