/*
 * Encodes a user code and a room number as an 8-byte outgoing body; it has no byte-array
 * constructor, so it can only be built from values.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT8_ST41 implements InterfacePacketBody {
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST41);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST41);
	private byte[] userCode = new byte[4];
	private byte[] roomIndex = new byte[4];
	
	public Packet_PT8_ST41(int uCode, int roomIndex) {
		this.userCode = TelepathyPacketUtil.intToByte(uCode, this.userCode);
		this.roomIndex = TelepathyPacketUtil.intToByte(roomIndex, this.roomIndex);
	}
	
	@Override
	public byte[] getByte() {
		// Field order here sets the wire layout: bytes 0 to 3 hold the user code and bytes 4 to 7
		// the room number.
		return TelepathyPacketUtil.getTotalByte(userCode, roomIndex);
	}

	@Override
	public int getIntPacketType() { return ID_INT; }
	@Override
	public String getStringPacketType() { return ID_STRING; }

	@Override
	public int getSize() {
		return this.userCode.length + this.roomIndex.length;
	}
}
