/*
 * Carries a chat message, built either from Java values for sending or from received bytes. The
 * value constructor encodes the text with a NUL appended and records its byte length. The byte
 * constructor reads that length from the wire and rejects any value that does not fit the
 * remaining data. getByte and getSize cover five fields, four fixed and one of variable length.
 */
package com.selvitec.toktoktok.packet.pt08;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

//(byte[4])roomIndex, (byte)state, (byte)type, (byte[4])msgLength( byteToInt: N), (byte[N])msg
public class Packet_PT8_ST10 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT8, PT8_ST10);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT8, PT8_ST10);

	public static final int STATE_PROGRESS = 0x00;
	public static final int STATE_COMPLETE = 0x01;

	//타입
	public static final int TYPE_TEXT = 0x00;
	public static final int TYPE_IMAGE = 0x01;
	
	public static final int TYPE_CONTACT = 0x07;
	public static final int TYPE_VOICE_MAIL = 0x08;
	public static final int TYPE_LOCATION = 0x09;
	

	private byte[] roomIndex = new byte[4]; 
	private byte[] state = new byte[1]; 
	private byte[] type = new byte[1]; 
	private byte[] msgLength = new byte[4]; 	
	private byte[] msg;
	
	public Packet_PT8_ST10(int _roomIndex, int _state, int _type, String _msg ){
		// The appended "\0" becomes part of the encoded message and is counted in msgLength.
		String s = _msg+"\0";
		TelepathyPacketUtil.intToByte(_roomIndex,roomIndex);
		// The cast keeps only the low 8 bits, so a value of 256 would be stored as 0.
		state[0] = (byte)_state;
		type[0] = (byte)_type;
		// The length is two bytes per char of s. For example, "hi" becomes "hi\0", which is 3
		// chars, so msgLength is 6 and msg is allocated 6 bytes.
		TelepathyPacketUtil.intToByte(s.length()*2, msgLength);
		msg = new byte[s.length()*2];
		// msg is replaced by whatever stringToByte returns, and the preallocated array is passed
		// in as its buffer.
		msg = TelepathyPacketUtil.stringToByte(s, msg);
		
	}
	
	public Packet_PT8_ST10(byte[] data){
		int idx = 0;
		roomIndex = Arrays.copyOfRange(data, idx, idx += roomIndex.length);
		state = Arrays.copyOfRange(data, idx, idx += state.length);
		type = Arrays.copyOfRange(data, idx, idx += type.length);
		msgLength = Arrays.copyOfRange(data, idx, idx += msgLength.length);
		int intMsgLength = TelepathyPacketUtil.byteToInt(msgLength);
		// A negative length, or one longer than the bytes left, is rejected before copying. With
		// 20 bytes of data, idx is 10 here, so lengths 0 to 10 pass and 11 throws.
		if (intMsgLength < 0 || intMsgLength > data.length - idx) {
			throw new IllegalArgumentException("invalid message length: " + intMsgLength);
		}
		// Any bytes after the message are ignored.
		msg = Arrays.copyOfRange(data, idx, idx += intMsgLength);
	}

	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(
				roomIndex
				,state
				,type
				,msgLength
				,msg
				);
	}

	@Override
	public int getSize() {
		// The fixed part is 10 bytes, so the total is 10 + msg.length.
		return roomIndex.length 
				+state.length
				+type.length
				+msgLength.length
				+msg.length;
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
