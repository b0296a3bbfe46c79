/*
 * Decodes a room-information body from received bytes and turns it into a RoomInfoDTO. The
 * constructor walks the data with one running offset. It reads a fixed 55-byte header, then a user
 * list and a message list whose lengths come from the 4-byte counts before them. getByte and
 * getSize re-emit and measure exactly those fields in the same order. There is no constructor for
 * building this body from values, so it can only be built from bytes.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.dto.RoomInfoDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST24 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST24);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST24);
	
	/**
	 * The initial array sizes here are the field widths the constructor reads, so changing one
	 * shifts every later offset.
	 */
	private byte[] index = new byte[4];     //방번호	
	private byte[] type = new byte[1];     //방타입
	private byte[] createTime = new byte[15];     //생성시간
	private byte[] searchWord = new byte[22];     //탐색어(태그)	
	private byte[] blockTime = new byte[4];     //차단시간
	private byte[] alarm = new byte[1];     //알람상태    
	private byte[] showCount = new byte[4];     //열람권개수
	private byte[] userNum = new byte[4];     //방참여인원
	private byte[] userIndexs;     //참여인원데이터	
	private byte[] msgNum = new byte[4];     //대화수
	private byte[] msgIndexs;     //대화데이터
	
	public Packet_PT8_ST24(byte[] data) {
		int temp=0;
		this.index = Arrays.copyOfRange(data, temp, 	temp+=this.index.length);
		this.type = Arrays.copyOfRange(data, temp, 		temp+=this.type.length);
		this.createTime = Arrays.copyOfRange(data, temp, 	temp+=this.createTime.length);
		this.searchWord = Arrays.copyOfRange(data, temp, 	temp+=this.searchWord.length);
		this.blockTime = Arrays.copyOfRange(data, temp,		temp+=this.blockTime.length);
		this.alarm = Arrays.copyOfRange(data, temp, 		temp+=this.alarm.length);
		this.showCount = Arrays.copyOfRange(data, temp, 	temp+=this.showCount.length);
		this.userNum = Arrays.copyOfRange(data, temp, 		temp+=this.userNum.length);
		int userCount = TelepathyPacketUtil.byteToInt(this.userNum);
		// Each user entry is 4 bytes, so a count of 2 takes 8 bytes; with 3 messages the whole
		// body is 55 + 8 + 4 + 12 = 79 bytes. A negative count makes copyOfRange throw, and a
		// range running past the end of data is zero-padded.
		this.userIndexs = Arrays.copyOfRange(data, temp, 	temp+=(userCount*4));
		this.msgNum = Arrays.copyOfRange(data, temp, 		temp+=this.msgNum.length);
		int msgCount = TelepathyPacketUtil.byteToInt(this.msgNum);
		this.msgIndexs = Arrays.copyOfRange(data, temp, 	temp+=(msgCount*4));
		
	}
	
	
	
	public RoomInfoDTO getRoomInfoDTO() {
		return new RoomInfoDTO(
				TelepathyPacketUtil.byteToInt(this.index),
				this.type[0],
				new String(this.createTime),
				TelepathyPacketUtil.byteToString(this.searchWord),
				TelepathyPacketUtil.byteToInt(this.blockTime),
				this.alarm[0],
				TelepathyPacketUtil.byteToInt(this.showCount),
				TelepathyPacketUtil.byteToIntArray(this.userIndexs),
				TelepathyPacketUtil.byteToIntArray(this.msgIndexs)
				);
	}
	


	@Override
	public byte[] getByte() { 
		return TelepathyPacketUtil.getTotalByte(
				index, type, createTime, searchWord, blockTime,
				alarm, showCount, userNum, userIndexs, msgNum, msgIndexs);
	}
	@Override
	public int getSize() { 
		
		return this.index.length + this.type.length + this.createTime.length + this.searchWord.length + 
				this.blockTime.length + this.alarm.length + this.showCount.length + this.userNum.length + 
				this.userIndexs.length + this.msgNum.length + this.msgIndexs.length;
	}
	@Override public int getIntPacketType() { return ID_INT; }
	@Override public String getStringPacketType() { return ID_STRING; } 

}
