/*
 * Fixed 8-byte body for PT5/PT5_ST2: a 4-byte count followed by 4 bytes of time. The byte-array
 * constructor parses both fields, and getByte writes them back in the same order.
 */
package com.selvitec.toktoktok.packet.pt05;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT5_ST02 implements InterfacePacketBody {
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT5, PT5_ST2);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT5, PT5_ST2);
	
	public static final int MAX_TELEKINESIS = 7;

	private byte[] count = new byte[4];
	private byte[] time = new byte[4];

	public int getCount() {
		return TelepathyPacketUtil.byteToInt(count);
	}

	public String getTime() {
		// Decodes the four time bytes with the platform default charset and does no trimming.
		return new String(time);
	}

	public Packet_PT5_ST02(byte[] byteData) {
		int head = 0;
		int tail = 0;

		// copyOfRange pads with zeros, so any input of at least 4 bytes leaves both fields exactly
		// 4 bytes long and getSize at 8.
		tail = head + count.length;
		count = Arrays.copyOfRange(byteData, head, tail);
		head = tail;

		tail = head + time.length;
		time = Arrays.copyOfRange(byteData, head, tail);
	}

	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(count, time);
	}

	@Override
	public int getSize() {
		return count.length + time.length;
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
