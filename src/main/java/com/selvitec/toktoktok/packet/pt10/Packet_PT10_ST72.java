/*
 * Parses a list of profile pictures: a one-byte count, then that many variable-length Picture
 * records, each a 4-byte index, a 4-byte name length and that many name bytes. Parsing walks an
 * offset through the array, hands each Picture the rest of the data and advances by the size that
 * Picture reports. getByte and getSize sum the same parts, so a parsed body re-serializes to
 * exactly the bytes it consumed.
 */
package com.selvitec.toktoktok.packet.pt10;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Packet_PT10_ST72 implements InterfacePacketBody {

	public static final int		ID_INT		= TelepathyPacketUtil.getIntPacketType(PT10, PT10_ST72);
	public static final String	ID_STRING	= TelepathyPacketUtil.getStringPacketType(PT10, PT10_ST72);

	private byte[]				count		= new byte[1];
	private Picture[]			profilesPic;

	public Packet_PT10_ST72(byte[] data) {
		int i = 0, j = 0;

		j = i + this.count.length;
		this.count = Arrays.copyOfRange(data, i, j);
		i = j;

		// The count byte is read unsigned, so the list holds 0 to 255 pictures.
		int size = this.count[0] & 0xFF;
		this.profilesPic = new Picture[size];
		for (int k = 0; k < size; k++) {
			// Each Picture gets the data from its own start to the end, reads only what it needs,
			// and the loop skips exactly getSize() bytes. For example, a 5-byte name moves the
			// offset by 4 + 4 + 5 = 13.
			this.profilesPic[k] = new Picture(Arrays.copyOfRange(data, i, data.length));
			i += profilesPic[k].getSize();
		}
	}

	public Picture[] getProfiles(){
		return this.profilesPic;
	}
	
	@Override
	public byte[] getByte() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			baos.write(this.count);
			for (int i = 0; i < this.profilesPic.length; i++) {
				baos.write(this.profilesPic[i].getByte());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return baos.toByteArray();
	}

	@Override
	public int getSize() {
		int size = this.count.length;
		for (int i = 0; i < this.profilesPic.length; i++) {
			size += this.profilesPic[i].getSize();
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

	/**
	 * This is an inner class, so its packet type ids are those of the enclosing packet.
	 */
	public class Picture implements InterfacePacketBody {
		private byte[]	index		= new byte[4];
		private byte[]	fileNameNum	= new byte[4];
		private byte[]	fileName;

		public Picture(byte[] data) {
			int i = 0, j = 0;

			j = i + this.index.length;
			this.index = Arrays.copyOfRange(data, i, j);
			i = j;

			j = i + this.fileNameNum.length;
			this.fileNameNum = Arrays.copyOfRange(data, i, j);
			i = j;

			int nameLength = TelepathyPacketUtil.byteToInt(this.fileNameNum);
			// Rejects negative lengths and any length larger than the bytes left after the 8-byte
			// header, so a bad length throws instead of reading past the slice.
			if (nameLength < 0 || nameLength > data.length - i) {
				throw new IllegalArgumentException("invalid file name length: " + nameLength);
			}
			j = i + nameLength;
			this.fileName = Arrays.copyOfRange(data, i, j);
		}

		public int getIndex() {
			return TelepathyPacketUtil.byteToInt(this.index);
		}

		public String getFileName() {
			return TelepathyPacketUtil.byteToString(this.fileName);
		}

		@Override
		public byte[] getByte() {
			return TelepathyPacketUtil.getTotalByte(this.index, this.fileNameNum, this.fileName);
		}

		@Override
		public int getSize() {
			return this.index.length + this.fileNameNum.length + this.fileName.length;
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
