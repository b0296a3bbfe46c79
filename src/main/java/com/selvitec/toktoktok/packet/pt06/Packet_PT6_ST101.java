/*
 * List of search records for PT6/PT6_ST101: a 4-byte count followed by packed records. The
 * constructor only splits the input into those two parts. getList later walks the record bytes in
 * 25-byte Packet_PT6_ST01 steps and turns each record into a SearchWordDTO.
 */
package com.selvitec.toktoktok.packet.pt06;

import com.selvitec.toktoktok.dto.SearchWordDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class Packet_PT6_ST101 implements InterfacePacketBody {
	/*
	 * @correction	:n
	 */
	public static final int ID_INT = TelepathyPacketUtil.getIntPacketType(PT6, PT6_ST101);
	public static final String ID_STRING = TelepathyPacketUtil.getStringPacketType(PT6, PT6_ST101);

	private byte[] count = new byte[4];
	private byte[] list;

	public Packet_PT6_ST101(byte[] byteData) {
		int head = 0;
		int tail = 0;
		tail = head + count.length;
		count = Arrays.copyOfRange(byteData, head, tail);
		head = tail;
		// count 뒤의 나머지 전부가 목록
		tail = Math.max(head, byteData.length);
		list = Arrays.copyOfRange(byteData, head, tail);
	}

	public ArrayList<SearchWordDTO> getList() {
		ArrayList<SearchWordDTO> itemList = new ArrayList<SearchWordDTO>();
		int head = 0;
		Packet_PT6_ST01 item;
		int intCount = TelepathyPacketUtil.byteToInt(count);

		// The loop stops at the count or at the end of the bytes, whichever comes first. A count
		// of 3 with 50 list bytes yields two records, and a count of 0 or below yields none.
		for (int i = 0; i < intCount && head < list.length; i++) {
			item = new Packet_PT6_ST01(Arrays.copyOfRange(list, head, list.length));
			itemList.add(new SearchWordDTO(item.getSearchWord(), item.getGender(), item.getAgeFrom(), item.getAgeTo()));
			// Every parsed record is 25 bytes long, so head moves from 0 to 25 to 50.
			head += item.getSize();
		}

		return itemList;
	}

	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte(count, list);
	}

	@Override
	public int getSize() {
		return count.length + list.length;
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
