/*
 * Body with a single fixed 20-byte field for PT5/PT5_ST10, filled either from a string or from
 * received bytes. Both constructors leave the field exactly 20 bytes long, so getSize is always 20
 * and getByte has only that one field to emit.
 */
package com.selvitec.toktoktok.packet.pt05;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT5_ST10 implements InterfacePacketBody {
	/*
	 * 전화번호 보내기-------------------------
	 * @byteData	: byte;
	 * @correction	:20
	 */

	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT5, PT5_ST10);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT5, PT5_ST10);

	private byte[] phoneNum = new byte[20];

	public Packet_PT5_ST10(String phoneNum) {
		// 20바이트로 자르거나 0으로 채움
		this.phoneNum = Arrays.copyOfRange(phoneNum.getBytes(), 0, 20);

	}

	public Packet_PT5_ST10(byte[] byteData) {
		int head = 0;
		int tail = 0;
		tail = head + phoneNum.length;
		phoneNum = Arrays.copyOfRange(byteData, head, tail);

	}

	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(phoneNum);
	}

	@Override
	public int getSize() {
		return phoneNum.length;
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
