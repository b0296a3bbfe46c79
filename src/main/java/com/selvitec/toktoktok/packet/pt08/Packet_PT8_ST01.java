/*
 * Describes one chat-room entry as a fixed 113-byte body of eleven fields. The byte constructor
 * slices the fields in a fixed order, the getters decode them on demand, and getByte writes them
 * back in that same order. Numbers go through byteToInt, most text goes through byteToString, and
 * one-byte flags are read directly.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST01 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST1);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST1);
	public static final int TYPE_FRIEND_1 = 0x00;
	public static final int TYPE_FRIEND_N = 0x01;
	public static final int TYPE_TELE_1 = 0x02;		
	public static final int TYPE_TELE_N = 0x03;

	
	private byte[] index = new byte[4]; 
	private byte[] type = new byte[1]; 
	private byte[] firstUcode = new byte[4]; //최신 메세지의 주인
	private byte[] createTime = new byte[15]; //생성 날짜
	private byte[] title = new byte[30]; //채팅방 이름
	private byte[] lastMsg = new byte[30];
	private byte[] searchWord = new byte[22];
	private byte[] nonReadNum = new byte[4];
	private byte[] age = new byte[1];
	private byte[] gender = new byte[1];
	private byte[] alarm = new byte[1];
	

	/**
	 * Offsets follow from the slice lengths: index 0-3, type 4, firstUcode 5-8, createTime 9-23,
	 * title 24-53, lastMsg 54-83, searchWord 84-105, nonReadNum 106-109, age 110, gender 111 and
	 * alarm 112, for 113 bytes in all.
	 */
	public Packet_PT8_ST01(byte[] data){
		int idx = 0;
		index = Arrays.copyOfRange(data, idx, idx += index.length);
		type = Arrays.copyOfRange(data, idx, idx += type.length);
		firstUcode = Arrays.copyOfRange(data, idx, idx += firstUcode.length);
		createTime = Arrays.copyOfRange(data, idx, idx += createTime.length);
		title = Arrays.copyOfRange(data, idx, idx += title.length);
		lastMsg = Arrays.copyOfRange(data, idx, idx += lastMsg.length);
		searchWord = Arrays.copyOfRange(data, idx, idx += searchWord.length);
		nonReadNum = Arrays.copyOfRange(data, idx, idx += nonReadNum.length);
		age = Arrays.copyOfRange(data, idx, idx += age.length);
		gender = Arrays.copyOfRange(data, idx, idx += gender.length);
		alarm = Arrays.copyOfRange(data, idx, idx += alarm.length);
	}
	
	/**
	 * The one-byte fields come back as Java's signed byte widened to int, so a stored 0xFF reads
	 * as -1, not 255. The same holds for getGender, getAlarm and getType.
	 */
	public int getAge(){
		return age[0];
	}
	public int getGender(){
		return gender[0];
	}
	public int getAlarm(){
		return alarm[0];
	}
	public int getIndex(){
		return TelepathyPacketUtil.byteToInt(index);
	}
	
	public int getType(){
		return type[0];
	}
	
	public int getFirstUcode(){
		return TelepathyPacketUtil.byteToInt(firstUcode);
	}
	
	/**
	 * Decoded with the platform default charset through new String, unlike the title and message
	 * fields that go through byteToString. All 15 bytes are taken, including any padding.
	 */
	public String getCreateTime(){
		return new String(createTime);
	}

	public String getTitle(){
		return TelepathyPacketUtil.byteToString(title);
	}

	public String getLastMsg(){
		return TelepathyPacketUtil.byteToString(lastMsg);
	}

	public String getSearchWord(){
		return TelepathyPacketUtil.byteToString(searchWord);
	}
	
	public int getNonReadNum(){
		return TelepathyPacketUtil.byteToInt(nonReadNum);
	}
	
	@Override
	public byte[] getByte() {
		// The order must match the constructor's slicing, so that a parsed entry re-serializes
		// byte for byte.
		return TelepathyPacketUtil.getTotalByte(
										index
										,type
										,firstUcode
										,createTime
										,title
										,lastMsg
										,searchWord
										,nonReadNum
										,age
										,gender
										,alarm);
	}

	@Override
	public int getSize() {
		// Always 113, because each field keeps the length it was sliced to.
		return index.length 
		+ type.length
		+ firstUcode.length
		+ createTime.length 
		+ title.length
		+ lastMsg.length
		+ searchWord.length
		+ nonReadNum.length 
		+ age.length
		+ gender.length
		+ alarm.length;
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
