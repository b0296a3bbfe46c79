/*
 * Decodes one profile record from a byte body. The constructor walks the body once, slicing each
 * field at a running offset, and the accessors later turn those slices into ints, strings and
 * flags. The layout is uCode 4, gender 1, age 1, a 4-byte picture count n, 4n bytes of profile
 * indexes, name 26, stateMsg 42, introMsg 82, isFriend 1 and isBlock 1, so a record takes 162 + 4n
 * bytes.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT10_ST02 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST2);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST2);

	/**
	 * These initial arrays only fix each field's width for the offset arithmetic; the constructor
	 * replaces them with the slices it copies.
	 */
	private byte[] uCode = new byte[4];
	private byte[] gender = new byte[1];
	private byte[] age = new byte[1];
	private byte[] profilePicNum = new byte[4];
	private byte[] name = new byte[26];
	private byte[] stateMsg = new byte[42];
	private byte[] introMsg = new byte[82];
	private byte[] isFriend = new byte[1];
	private byte[] isBlock = new byte[1];
	private byte[] profileIndex;
	
	public Packet_PT10_ST02(byte[] packetBodyData){
		int packetBodyDataIndex = 0;

		int index0 = packetBodyDataIndex + uCode.length;
		uCode = Arrays.copyOfRange(packetBodyData, packetBodyDataIndex, index0);
		
		int index1 = index0 + gender.length;
		gender = Arrays.copyOfRange(packetBodyData, index0, index1);
		
		int index2 = index1 + age.length;
		age = Arrays.copyOfRange(packetBodyData, index1, index2);
		
		int index3 = index2 + profilePicNum.length;
		profilePicNum = Arrays.copyOfRange(packetBodyData, index2, index3);
		
		int profilePicNumber = TelepathyPacketUtil.byteToInt(profilePicNum); 
		// Math.max keeps this at zero when the body ends before the count field does.
		int remainingLength = Math.max(0, packetBodyData.length - index3);
		// Each index needs 4 bytes, so the count may not exceed remaining/4. For example, a
		// 170-byte body leaves 160 bytes after offset 10 and allows up to 40. The later fixed
		// fields are outside this bound: copyOfRange zero-pads a field that is cut short and
		// throws if the body ends before a field starts.
		if (profilePicNumber < 0 || profilePicNumber > remainingLength / 4) {
			throw new IllegalArgumentException("invalid profile picture count: " + profilePicNumber);
		}
		
		// 4 bytes of profile index per profile picture
		int index4 = index3 + (profilePicNumber * 4);
		profileIndex = Arrays.copyOfRange(packetBodyData, index3, index4);

		int index5 = index4 + name.length;
		name = Arrays.copyOfRange(packetBodyData, index4, index5);
		
		int index6 = index5 + stateMsg.length;
		stateMsg = Arrays.copyOfRange(packetBodyData, index5, index6);
		
		int index7 = index6 + introMsg.length;
		introMsg = Arrays.copyOfRange(packetBodyData, index6, index7);
		
		int index8 = index7 + isFriend.length;
		isFriend = Arrays.copyOfRange(packetBodyData, index7, index8);
		
		int index9 = index8 + isBlock.length;
		isBlock = Arrays.copyOfRange(packetBodyData, index8, index9);
	}
	
	public int getUcode() {
		return TelepathyPacketUtil.byteToInt(uCode);
	}
	
	public int getGender() {
		// The signed byte widens to int, so stored values 128 to 255 come back negative; the same
		// holds for age.
		return gender[0];
	}
	
	public int getAge() {
		return age[0];
	}
	
	public int[] getProfileIndexs() {
		// Re-reads the count and slices profileIndex into 4-byte groups; with n = 2, the entries
		// come from bytes 0-3 and 4-7.
		int[] index = new int[TelepathyPacketUtil.byteToInt(profilePicNum)];
		for(int i=0;i<index.length;i++) {
			index[i] = TelepathyPacketUtil.byteToInt(Arrays.copyOfRange(profileIndex, i*4, (i+1)*4));
		}
		return index;
	}

	public int getLastProfileIndex() {
		int[] profileIndexs = getProfileIndexs();
		// Returns 0 when the record lists no pictures.
		return profileIndexs.length == 0 ?  0 :profileIndexs[profileIndexs.length - 1];
	}
	
	public String getName() {
		return TelepathyPacketUtil.byteToString(name);
	}
	
	public String getStateMsg() {
		return TelepathyPacketUtil.byteToString(stateMsg);
	}
	
	public String getIntroMsg() {
		return TelepathyPacketUtil.byteToString(introMsg);
	}
	
	public boolean isFriend() {
		// Only a byte equal to 1 reads as true; the same applies to isBlock.
		return isFriend[0] == 1;
	}
	
	public boolean isBlock() {
		return isBlock[0] == 1;
	}
	
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(uCode, gender, age, profilePicNum, profileIndex, name, stateMsg, introMsg, isFriend, isBlock);
	}

	@Override
	public int getSize() {
		// The result is 162 + 4n for a parsed record, and Packet_PT10_ST04 adds it to its offset
		// to reach the next record.
		return 	uCode.length +
				gender.length +
				age.length +
				profilePicNum.length + 
				profileIndex.length + 
				name.length + 
				stateMsg.length + 
				introMsg.length + 
				isFriend.length + 
				isBlock.length;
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
