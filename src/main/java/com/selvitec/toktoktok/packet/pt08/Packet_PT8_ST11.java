/*
 * Parses a stored chat message: nine fixed fields (35 bytes) followed by a message whose byte
 * length is given by the last fixed field. The getters decode fields on demand, getMsgDTO bundles
 * all decoded values, and getByte rebuilds the same layout. Packet_PT8_ST14 parses several of
 * these back to back and uses getSize to step from one to the next.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.dto.MsgDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT8_ST11 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST11);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST11);

	private byte[] roomIndex = new byte[4]; 
	private byte[] sendUcode = new byte[4]; 
	private byte[] msgIndex = new byte[4]; 
	private byte[] createTime = new byte[15]; 	
	private byte[] state = new byte[1]; 	
	private byte[] type = new byte[1]; 	
	private byte[] nonReadUser = new byte[1];
	private byte[] nonReadMe = new byte[1];
	private byte[] msgLength = new byte[4]; 	
	private byte[] msg;
	
	/**
	 * Fixed offsets: roomIndex 0-3, sendUcode 4-7, msgIndex 8-11, createTime 12-26, state 27, type
	 * 28, nonReadUser 29, nonReadMe 30, msgLength 31-34, with the message starting at byte 35.
	 */
	public Packet_PT8_ST11(byte[] data){
		int idx = 0;
		roomIndex 	= Arrays.copyOfRange(data, idx, idx += roomIndex.length);
		sendUcode 	= Arrays.copyOfRange(data, idx, idx += sendUcode.length);
		msgIndex 	= Arrays.copyOfRange(data, idx, idx += msgIndex.length);
		createTime 	= Arrays.copyOfRange(data, idx, idx += createTime.length);
		state 		= Arrays.copyOfRange(data, idx, idx += state.length);
		type 		= Arrays.copyOfRange(data, idx, idx += type.length);
		nonReadUser 	= Arrays.copyOfRange(data, idx, idx += nonReadUser.length);
		nonReadMe 	= Arrays.copyOfRange(data, idx, idx += nonReadMe.length);
		msgLength 	= Arrays.copyOfRange(data, idx, idx += msgLength.length);
		int intMsgLength = TelepathyPacketUtil.byteToInt(msgLength);
		// The declared length must fit in what is left after the header. With 50 bytes of data, 15
		// remain, so lengths 0 to 15 pass.
		if (intMsgLength < 0 || intMsgLength > data.length - idx) {
			throw new IllegalArgumentException("invalid message length: " + intMsgLength);
		}
		// Bytes after the message are ignored, which lets a caller pass in the whole rest of a
		// larger buffer.
		msg 		= Arrays.copyOfRange(data, idx, idx += intMsgLength);
	}
	
	/**
	 * Every field is decoded anew through its getter. getMsgLength returns the declared length,
	 * which equals msg.length after parsing.
	 */
	public MsgDTO getMsgDTO(){
		return new MsgDTO(getRoomIndex()
				, getSendUcode()
				, getMsgIndex()
				, getCreateTime()
				, getState()
				, getType()
				, getNonReadUser()
				, getNonReadMe()
				, getMsgLength()
				, getMsg());
	}

	public int getRoomIndex(){
		return TelepathyPacketUtil.byteToInt(roomIndex);
	}

	public int getSendUcode(){
		return TelepathyPacketUtil.byteToInt(sendUcode);
	}
	
	public int getMsgIndex(){
		return TelepathyPacketUtil.byteToInt(msgIndex); 
	}
	
	public String getCreateTime(){
		// Decoded with the platform default charset, taking all 15 bytes as they are.
		return new String(createTime); 
	}
	
	public int getState(){
		// Like the other one-byte getters, this returns a signed byte, so stored values of 0x80
		// and above come back negative.
		return state[0];
	}

	public int getType(){
		return type[0];
	}
	
	public int getNonReadUser(){
		return nonReadUser[0]; 
	}
	
	public int getNonReadMe(){
		return nonReadMe[0]; 
	}
	
	public int getMsgLength(){
		return TelepathyPacketUtil.byteToInt(msgLength);
	}
	
	public String getMsg(){
		return TelepathyPacketUtil.byteToString(msg);
	}

	@Override
	public byte[] getByte() {
		// The order must match the constructor's, or a re-parsed packet would misread its fields.
		return TelepathyPacketUtil.getTotalByte(
				roomIndex
				,sendUcode
				,msgIndex
				,createTime
				,state
				,type
				,nonReadUser
				,nonReadMe
				,msgLength
				,msg);
	}

	@Override
	public int getSize() {
		// The lengths are added in a different order than getByte writes them, but the total is
		// the same: 35 + msg.length.
		return roomIndex.length 
				+sendUcode.length
				+msgIndex.length
				+createTime.length
				+state.length
				+type.length
				+msgLength.length
				+msg.length
				+nonReadUser.length
				+nonReadMe.length;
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
