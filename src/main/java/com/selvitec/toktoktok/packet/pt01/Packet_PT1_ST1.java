/*
 * Body for main type 1, sub-type 1 (code 1001), laid out as fixed-width fields: type, nationNum,
 * phoneNum, uuid, regId, 703 bytes in all. One constructor packs caller values into this layout,
 * the other slices received bytes back into the same fields, and getByte joins them in that order.
 */
package com.selvitec.toktoktok.packet.pt01;

import android.util.Log;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.nio.charset.Charset;
import java.util.Arrays;

public class Packet_PT1_ST1 implements InterfacePacketBody{
	
	/**
	 * Offsets: type 0, nationNum 1–4, phoneNum 5–24, uuid 25–100, regId 101–702.
	 */
	private byte[] type = new byte[1];
	private byte[] nationNum = new byte[4];
	private byte[] phoneNum = new byte[20];
	private byte[] uuid = new byte[76]; 
	private byte[] regId = new byte[602];	
	
	
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT1, PT1_ST1);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT1, PT1_ST1);
	
	/**
	 * Sets type to 1; nationNum goes in little-endian, phoneNum uses the platform default charset,
	 * and uuid and regId use UTF-16LE, each cut or zero-padded to its field width (38 and 301
	 * UTF-16 units).
	 */
	public Packet_PT1_ST1(int intNationNum, String strPhoneNum, String strUuid,String strRegId){
		//type = 1 : 최초
		type[0] = 1;
		
		Log.i("QWE,", "QWE : " + strPhoneNum);
		//국가번호
		nationNum = TelepathyPacketUtil.intToByte(intNationNum, nationNum);
		//전화번호
		phoneNum = Arrays.copyOfRange(strPhoneNum.getBytes(),0,phoneNum.length); 
		uuid = Arrays.copyOf(strUuid.getBytes(Charset.forName(TelepathyPacketUtil.CHARSET)),uuid.length);
		regId = Arrays.copyOf(strRegId.getBytes(Charset.forName(TelepathyPacketUtil.CHARSET)), regId.length );
	}

	
	/**
	 * Reads in the same order and widths as getByte; copyOfRange zero-pads a short input but
	 * throws once a field's start lies past the end of data.
	 */
	public Packet_PT1_ST1(byte[] data){
		int start = 0;
		type = Arrays.copyOfRange(data, start,start+=type.length);
		nationNum = Arrays.copyOfRange(data, start,start+=nationNum.length);
		phoneNum = Arrays.copyOfRange(data, start,start+=phoneNum.length);
		uuid = Arrays.copyOfRange(data, start,start+=uuid.length);
		regId = Arrays.copyOfRange(data, start,start+=regId.length);
		
	}
	
	
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(type,nationNum,phoneNum,uuid,regId);
	}

	@Override
	public int getIntPacketType() {
		return ID_INT;
	}

	@Override
	public String getStringPacketType() {
		return ID_STRING;
	}

	@Override
	public int getSize() {
		// 1 + 20 + 76 + 602 + 4 = 703, matching the length of getByte.
		return type.length + phoneNum.length + uuid.length + regId.length + nationNum.length;
	}
	
}
