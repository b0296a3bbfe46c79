/*
 * Carries one message: a 4-byte index, a 1-byte type, a 4-byte byte length and the message bytes.
 * The encoding constructor adds a terminator and sizes the buffer at two bytes per character. The
 * decoding constructor relies on the length field to know how many message bytes to take.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST39 implements InterfacePacketBody {
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST39);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST39);
	private byte[] index = new byte[4];
	private byte[] type = new byte[1];           //대화타입
	private byte[] msgLength = new byte[4];          //글자 바이트길이
	private byte[] msg;          //대화 정보
	
	public Packet_PT8_ST39(int msgIndex, int type, String msg) {
		this.index = TelepathyPacketUtil.intToByte(msgIndex, this.index);
		this.type[0] = (byte)type;
		// The terminator is counted in the length: "hi" becomes three characters, so msgLength is
		// 6 and getSize returns 4 + 1 + 4 + 6 = 15.
		msg+="\0";
		TelepathyPacketUtil.intToByte(msg.length()*2, msgLength);
		this.msg = new byte[msg.length()*2];
		this.msg = TelepathyPacketUtil.stringToByte(msg, this.msg);
	}

	public Packet_PT8_ST39(byte[] data) {
		int temp=0;
		this.index = Arrays.copyOfRange(data, temp, 	temp+=this.index.length);
		this.type = Arrays.copyOfRange(data, temp, 		temp+=this.type.length);
		this.msgLength = Arrays.copyOfRange(data, temp, 	temp+=this.msgLength.length);
		this.msg = Arrays.copyOfRange(data, temp, 		temp+=TelepathyPacketUtil.byteToInt(this.msgLength));
	}
 
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(index, type, msgLength, msg);
	}
	@Override
	public int getSize() {
		return this.index.length + this.type.length + this.msgLength.length + this. msg.length;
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
