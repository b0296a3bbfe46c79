/*
 * Fixed 25-byte search record for PT6/PT6_ST1: 22 bytes of search word, then one byte each for
 * gender, lower age and upper age. It is built either from values for sending or from received
 * bytes. Other PT6 bodies wrap it or read lists of it, so its field order and lengths fix their
 * layout too.
 */
package com.selvitec.toktoktok.packet.pt06;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.Arrays;

public class Packet_PT6_ST01 implements InterfacePacketBody {

	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT6, PT6_ST1);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT6, PT6_ST1);

	private byte[] searchWord = new byte[22];
	private byte[] gender = new byte[1];
	private byte[] ageFrom = new byte[1];
	private byte[] ageTo = new byte[1];

	public String getSearchWord() {
		return TelepathyPacketUtil.byteToString(searchWord);
	}

	public int getGender() {
		// Bytes are signed, so a stored value above 127 reads back negative.
		return (int) gender[0];
	}

	public int getAgeFrom() {
		return (int) ageFrom[0];
	}

	public int getAgeTo() {
		return (int) ageTo[0];
	}

	public Packet_PT6_ST01(String strWord, int intGender, int intAgeFrom, int intAgeTo) {
		searchWord = TelepathyPacketUtil.stringToByte(strWord, searchWord);
		// The cast keeps only the low 8 bits: 200 is stored as -56, and 300 as 44.
		gender[0] = (byte) intGender;
		ageFrom[0] = (byte) intAgeFrom;
		ageTo[0] = (byte) intAgeTo;
	}

	public Packet_PT6_ST01(byte[] byteData) {
		int head = 0;
		int tail = 0;

		// The offsets are: word at bytes 0 to 21, gender at 22, ageFrom at 23 and ageTo at 24.
		tail = head + searchWord.length;
		searchWord = Arrays.copyOfRange(byteData, head, tail);
		head = tail;

		tail = head + gender.length;
		gender = Arrays.copyOfRange(byteData, head, tail);
		head = tail;

		tail = head + ageFrom.length;
		ageFrom = Arrays.copyOfRange(byteData, head, tail);
		head = tail;

		tail = head + ageTo.length;
		ageTo = Arrays.copyOfRange(byteData, head, tail);

	}

	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(searchWord, gender, ageFrom, ageTo);
	}

	@Override
	public int getSize() {
		return searchWord.length + gender.length + ageFrom.length + ageTo.length;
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
