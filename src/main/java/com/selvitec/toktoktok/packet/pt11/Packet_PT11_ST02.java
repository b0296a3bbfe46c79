/*
 * Parses a 4-byte item count followed by that many fixed 24-byte Item records, each a 4-byte uCode
 * and a 20-byte phone number. The count is checked before the array is allocated, and items are
 * sliced at fixed offsets. getByte writes the count and then each item back in the same order.
 */
package com.selvitec.toktoktok.packet.pt11;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Packet_PT11_ST02 implements InterfacePacketBody {

	public static final int		ID_INT		= TelepathyPacketUtil.getIntPacketType(PT11, PT11_ST2);
	public static final String	ID_STRING	= TelepathyPacketUtil.getStringPacketType(PT11, PT11_ST2);

	private byte[]				number		= new byte[4];
	private Item[]		items;

	public Packet_PT11_ST02(byte[] data) {
		int i=0,j=0;

		j += this.number.length;
		this.number = Arrays.copyOfRange(data, i, j);
		i=j;
		
		int friendSize = TelepathyPacketUtil.byteToInt(this.number);
		// The count must fit in the bytes after the header. With 52 bytes of data, (52 - 4) / 24 =
		// 2 items at most; integer division drops a trailing partial record.
		if (friendSize < 0 || friendSize > (data.length - i) / Item.SIZE) {
			throw new IllegalArgumentException("invalid item count: " + friendSize);
		}
		this.items = new Item[friendSize];
		for(int k=0;k<friendSize;k++){
			j=i+Item.SIZE;
			this.items[k] = new Item(Arrays.copyOfRange(data, i, j));
			i=j;
		}
		
	}

	public int getNumber(){
		return TelepathyPacketUtil.byteToInt(this.number);
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException for a position outside 0 to getNumber() - 1.
	 */
	public Item getItem(int position){
		return this.items[position];
	}
		
	@Override
	public byte[] getByte() {
		
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			baos.write(this.number);
			for(Item i : this.items){
				baos.write(i.getByte());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return baos.toByteArray();
	}

	@Override
	public int getSize() {
		int size = this.number.length;
		for(Item i : this.items){
			size+=i.getSize();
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

	public class Item implements InterfacePacketBody{

		/**
		 * Must equal the uCode plus phoneNum lengths (4 + 20), because the outer parser slices
		 * records by this value.
		 */
		private static final int SIZE = 24;
		
		private byte[] 			uCode = new byte[4];
		private byte[]          phoneNum = new byte[20];
	
		public Item(byte[] data){
			int i=0,j=0;
			
			j+=this.uCode.length;
			this.uCode = Arrays.copyOfRange(data, i, j);
			i=j;
			
			j+=this.phoneNum.length;
			this.phoneNum = Arrays.copyOfRange(data, i, j);
			
		}
		
		public int getUcode(){
			return TelepathyPacketUtil.byteToInt(this.uCode);
		}
		
		/**
		 * Decodes with the platform default charset. trim strips leading and trailing characters
		 * up to U+0020, which includes zero padding.
		 */
		public String getPhoneNumber(){
			return new String(this.phoneNum).trim();
		}
		
		@Override
		public byte[] getByte() {
			return TelepathyPacketUtil.getTotalByte(this.uCode,this.phoneNum);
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
			return this.uCode.length + this.phoneNum.length;
		}
		
	}
}
