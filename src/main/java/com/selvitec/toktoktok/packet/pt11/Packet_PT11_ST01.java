/*
 * Builds an empty-body request: getSize is 0, getByte returns a new zero-length array, and only
 * the PT11/PT11_ST1 type ids set it apart.
 */
package com.selvitec.toktoktok.packet.pt11;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

// 폰북요청
public class Packet_PT11_ST01 implements InterfacePacketBody {

	public static final int		ID_INT		= TelepathyPacketUtil.getIntPacketType(PT11, PT11_ST1);
	public static final String	ID_STRING	= TelepathyPacketUtil.getStringPacketType(PT11, PT11_ST1);

	@Override
	public byte[] getByte() {
		return new byte[this.getSize()];
	}

	@Override
	public int getSize() {
		return 0;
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
