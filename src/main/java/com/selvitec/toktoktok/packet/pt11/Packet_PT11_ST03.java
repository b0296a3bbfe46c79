/*
 * Carries phone numbers as a 4-byte count followed by 20 bytes per number. One constructor keeps
 * received bytes as they are, and the other builds the same layout from strings.
 */
package com.selvitec.toktoktok.packet.pt11;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class Packet_PT11_ST03 implements InterfacePacketBody {

	public static final int		ID_INT		= TelepathyPacketUtil.getIntPacketType(PT11, PT11_ST3);
	public static final String	ID_STRING	= TelepathyPacketUtil.getStringPacketType(PT11, PT11_ST3);

	private byte[] count = new byte[4];
	private byte[] numbers;

	public Packet_PT11_ST03(byte[] data) {
		
		int i=0,j=0;
		
		j=i+this.count.length;
		this.count = Arrays.copyOfRange(data, i,j);
		i=j;
		
		// Everything after the count is kept as one block; it is not split or checked against
		// count.
		this.numbers = Arrays.copyOfRange(data, i, data.length);
	}

	public Packet_PT11_ST03(String[] strNumbers) {
		
		this.count = TelepathyPacketUtil.intToByte(strNumbers.length, this.count);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for(String i : strNumbers){
			try {
				// Each number becomes exactly 20 bytes in the default charset. An 11-byte number
				// gets 9 zero bytes appended, and anything past 20 bytes is dropped.
				baos.write(Arrays.copyOfRange(i.getBytes(), 0, 20));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.numbers = baos.toByteArray();
		
	}

	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(this.count,this.numbers);
	}

	@Override
	public int getSize() {
		return this.count.length + this.numbers.length;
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
