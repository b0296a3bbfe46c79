/*
 * Payload-free packet body identified only by its type constants; it serialises to zero bytes and
 * reports size zero.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

public class Packet_PT8_ST33 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST33);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST33);
	
	/**
	 * The data argument is not read because there is no field to fill.
	 */
	public Packet_PT8_ST33(byte[] data) {
		
	}
	

	@Override
	public byte[] getByte() { 
		return new byte[0];
	}
	@Override
	public int getSize() { 
		return 0; 
	}
	@Override public int getIntPacketType() { return ID_INT; }
	@Override public String getStringPacketType() { return ID_STRING; } 

}
