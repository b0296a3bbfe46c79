/*
 * Parses and re-serializes the PT12 subtype 2 body, which is a 4-byte item count followed by that
 * many fixed 24-byte items, each made of a 4-byte code and a 20-byte phone-number field. Before
 * slicing, the constructor checks the count against the bytes actually present, so every Item gets
 * a full 24-byte slice. getByte and getSize both walk the same number and items fields, so the
 * serialized bytes and the reported length stay in step. The inner Item reports the outer packet's
 * type identifiers as its own.
 */
package com.selvitec.toktoktok.packet.pt12;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 공유API --> 앱푸쉬 싱크.
 */
public class Packet_PT12_ST02 implements InterfacePacketBody{
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT12, PT12_ST2);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT12, PT12_ST2);
	
	/**
	 * Keeps the raw count bytes as received, and getNumber decodes them again on each call.
	 */
	private byte[] number = new byte[4];
	private Item[] items;
	
	//=====================================================
	public Packet_PT12_ST02(byte[] data){
		int start = 0;
		int end = start + number.length;
		
		number = Arrays.copyOfRange(data, start, end);
		
		int num = TelepathyPacketUtil.byteToInt(this.number);
		// Counts the items that fully fit after the count field: 52 bytes of data give (52-4)/24 =
		// 2, so a count of 3 is rejected. Math.max keeps a short array from giving a negative
		// limit.
		int maxItems = Math.max(0, data.length - end) / Item.SIZE;
		if (num < 0 || num > maxItems) {
			throw new IllegalArgumentException("Invalid item count: " + num);
		}
		items = new Item[num];
		for (int i = 0; i < items.length; i++) {
			start = end;
			end = start + Item.SIZE; 
			
			// Each item gets its own copied slice, so later changes to data do not reach the
			// parsed items.
			items[i] = new Item(Arrays.copyOfRange(data, start, end));
		}
	}
	
	public int getNumber(){
		return TelepathyPacketUtil.byteToInt(number);
	}
	
	/**
	 * position is not range-checked here and must lie in 0..getNumber()-1.
	 */
	public Item getItem(int position){
		return items[position];
	}
	
	@Override
	public byte[] getByte() {
		ByteArrayOutputStream baos = null;
		try{
			baos = new ByteArrayOutputStream();
			baos.write(number);
			for (Item i : items){
				baos.write(i.getByte());
			}
		} catch(IOException e){
			e.printStackTrace();
		}
		return baos.toByteArray();
	}
	
	@Override
	public int getSize() {
		// For a parsed packet this equals 4 + 24 × item count, the same length that getByte
		// produces.
		int size = 0;
		size += number.length;
		for (Item i : items){
			size += i.getSize();
		}
		
		return size;
	}
	
	@Override
	public int getIntPacketType() {
		return ID_INT;
	}
	
	@Override
	public String getStringPacketType() {
		return ID_STRING;
	}
	
	//=====================================================
	public class Item implements InterfacePacketBody{
		/**
		 * Must equal uCode.length + phoneNum.length, because the outer constructor slices the data
		 * by this constant.
		 */
		private static final int SIZE = 24;
		private byte[] uCode = new byte[4];
		private byte[] phoneNum = new byte[20];

		public Item(byte[] data){
			int start = 0;
			int end = start;

			end = start + uCode.length;
			uCode = Arrays.copyOfRange(data, start, end);
			
			start = end;
			end = start + phoneNum.length;
			phoneNum = Arrays.copyOfRange(data, start, end);
			
		}
		
		public int getUcode(){
			return TelepathyPacketUtil.byteToInt(uCode);
		}
		
		@Override
		public byte[] getByte() {
			return TelepathyPacketUtil.getTotalByte(uCode, phoneNum);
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
			return (uCode.length + phoneNum.length);
		}
		
	}
}
