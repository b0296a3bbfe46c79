/*
 * Contract for wire messages: their raw bytes and their type as number and label.
 */
package com.selvitec.toktoktok.packet;

public interface InterfacePacket {
	public byte[] getByte();
	public int getIntPacketType();
	public String getStringPacketType();
}
