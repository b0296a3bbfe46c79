/*
 * Holds a profile with name 26, stateMsg 42, introMsg 82, gender 1 and age 1 bytes, a fixed
 * 152-byte body. One constructor encodes values for sending; the other slices a received body in
 * the same order that getByte writes. Unlike Packet_PT10_ST02, gender and age come after the texts
 * here.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT10_ST10 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST10);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST10);

	private byte[] name = new byte[26];
	private byte[] stateMsg = new byte[42];
	private byte[] introMsg = new byte[82];
	private byte[] gender = new byte[1];
	private byte[] age = new byte[1];

	public Packet_PT10_ST10(int profileGender, int profileAge, String profileName, String profileStateMsg, String profileIntroMsg) {
		// The casts keep only the low 8 bits, so an age of 300 is stored as 44.
		gender[0] = (byte) profileGender;
		age[0] = (byte) profileAge;
		// Each string is passed with its fixed-width buffer, and the returned array becomes the
		// field.
		name = TelepathyPacketUtil.stringToByte(profileName, name);
		stateMsg = TelepathyPacketUtil.stringToByte(profileStateMsg, stateMsg);
		introMsg = TelepathyPacketUtil.stringToByte(profileIntroMsg, introMsg);
	}
	
	/**
	 * name (26)
	 * stateMsg (42)
	 * introMsg (82)
	 * gender (1)
	 * age (1)
	 */
	public Packet_PT10_ST10(byte[] packetBodyData){
		int packetBodyDataIndex  = 0;
		int index0 = packetBodyDataIndex + name.length;
		// Offsets run 0, 26, 68, 150 and 151. copyOfRange zero-pads a field that the body cuts
		// short and throws if the body ends before a field starts.
		name = Arrays.copyOfRange(packetBodyData, packetBodyDataIndex, index0);
		
		int index1 = index0 + stateMsg.length;
		stateMsg = Arrays.copyOfRange(packetBodyData, index0, index1);
		
		int index2 = index1 + introMsg.length;
		introMsg = Arrays.copyOfRange(packetBodyData, index1, index2);
		
		int index3 = index2 + gender.length;
		gender = Arrays.copyOfRange(packetBodyData, index2, index3);
		
		int index4 = index3 + age.length;
		age = Arrays.copyOfRange(packetBodyData, index3, index4);
		
	}
	
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(name, stateMsg, introMsg, gender, age);
	}

	@Override
	public int getSize() {
		return 	name.length + 
				stateMsg.length + 
				introMsg.length + 
				gender.length +
				age.length;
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
