/*
 * Parses a 4-byte count followed by that many Items, each a 4-byte ucode and a 20-byte number.
 * Each Item is cut from the remaining data, and the offset advances by that Item's size of 24
 * bytes. getByte and getSize walk the same array to rebuild the body and compute its length.
 */
package com.selvitec.toktoktok.packet.pt11;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class Packet_PT11_ST04 implements InterfacePacketBody {

	public static final int		ID_INT		= TelepathyPacketUtil.getIntPacketType(PT11, PT11_ST4);
	public static final String	ID_STRING	= TelepathyPacketUtil.getStringPacketType(PT11, PT11_ST4);

	private byte[] count = new byte[4];
	private Item[] resuItems;

	public Packet_PT11_ST04(byte[] data) {

		int i=0,j=0;
		
		j=i+this.count.length;
		this.count = Arrays.copyOfRange(data, i,j);
		i=j;
		
		int itemCount = TelepathyPacketUtil.byteToInt(this.count);
		// The count must be nonnegative and no larger than the number of bytes left after the
		// header.
		if (itemCount < 0 || itemCount > data.length - i) {
			throw new IllegalArgumentException("invalid item count: " + itemCount);
		}
		this.resuItems = new Item[itemCount];
		Item item;
		
		for(int k=0;k<this.resuItems.length;k++){
			// If fewer than 24 bytes remain, the slice is zero-padded. Once the offset is beyond
			// the end of the array, copyOfRange throws.
			item = new Item(Arrays.copyOfRange(data, i, data.length));
			resuItems[k] = item;
			i+=item.getSize();
		}
		
	}

	public Item[] getItems(){
		return this.resuItems;
	}
	
	@Override
	public byte[] getByte() {
		// Any exception while writing is discarded, and the bytes written so far are returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try{
			baos.write(this.count);
			for(int i=0;i<this.resuItems.length;i++){
				baos.write(this.resuItems[i].getByte());
			}
		}catch(Exception e){
			
		}
		
		return baos.toByteArray();
	}

	@Override
	public int getSize() {
		int size = this.count.length;
		for(int i=0;i<this.resuItems.length;i++){
			size += this.resuItems[i].getSize();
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
		private byte[] ucode = new byte[4];
		private byte[] number = new byte[20];
		
		public Item(byte[] data){
			int i=0,j=0;
			
			j=i+this.ucode.length;
			this.ucode = Arrays.copyOfRange(data, i,j);
			i=j;
			
			j=i+this.number.length;
			this.number = Arrays.copyOfRange(data, i,j);
			
		}
		
		public int getUcode(){
			return TelepathyPacketUtil.byteToInt(this.ucode);
		}
		/**
		 * Unlike the PT11_ST02 item, the 20 bytes are decoded as they are, so padding stays in the
		 * returned string.
		 */
		public String getNumber(){
			return new String(this.number);
		}
		
		@Override
		public byte[] getByte() {
			return TelepathyPacketUtil.getTotalByte(this.ucode, this.number);
		}

		@Override
		public int getSize() {
			return this.ucode.length+this.number.length;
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

}
