/*
 * Round-trips packet bodies through TelepathyPacket: each test frames a body under a header,
 * parses the bytes back, and checks that the packet type and every field of the body survive, once
 * for a fixed-size body and once for a counted list body.
 */
package com.selvitec.toktoktok.packet;

import static org.junit.Assert.assertEquals;

import com.selvitec.toktoktok.dto.SearchWordDTO;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST01;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST101;

import org.junit.Test;

import java.util.ArrayList;

public class PacketFramingTest {

	private static TelepathyPacket frameAndParse(InterfacePacketBody body, int main, int sub) {
		// The declared size is the body size plus 8 header bytes, so a body of n bytes gives a
		// frame n + 8 bytes long.
		byte[] frame = new TelepathyPacket(new PacketHeader(body.getSize() + 8, main, sub), body).getByte();
		TelepathyPacket parsed = new TelepathyPacket(frame);
		// the header counts itself: the reader stops after exactly this many bytes
		assertEquals(frame.length, parsed.getHeader().getPacketSize());
		return parsed;
	}

	@Test
	public void fixedSizeBodyComesBackWithItsTypeAndFields() {
		TelepathyPacket parsed = frameAndParse(new Packet_PT6_ST01("바다", 2, 20, 40), 6, 1);

		// Main type 6 and sub type 1 read back as the single number 6001.
		assertEquals(6001, parsed.getIntPacketType());
		assertEquals("PT-6 ST-1", parsed.getStringPacketType());
		Packet_PT6_ST01 body = (Packet_PT6_ST01) parsed.getBody();
		assertEquals("바다", body.getSearchWord());
		assertEquals(2, body.getGender());
		assertEquals(20, body.getAgeFrom());
		assertEquals(40, body.getAgeTo());
	}

	@Test
	public void listBodyComesBackWithEachRecord() {
		// The list body is a four-byte record count of 2 followed by the two records back to back,
		// each encoded the way a Packet_PT6_ST01 body encodes itself.
		byte[] list = TelepathyPacketUtil.getTotalByte(TelepathyPacketUtil.intToByte(2, new byte[4]),
				new Packet_PT6_ST01("sea", 0, 0, 0).getByte(), new Packet_PT6_ST01("바람", 1, 30, 50).getByte());
		TelepathyPacket parsed = frameAndParse(new Packet_PT6_ST101(list), 6, 101);

		assertEquals("PT-6 ST-101", parsed.getStringPacketType());
		ArrayList<SearchWordDTO> words = ((Packet_PT6_ST101) parsed.getBody()).getList();
		assertEquals(2, words.size());
		assertEquals("sea", words.get(0).getSearchWord());
		assertEquals("바람", words.get(1).getSearchWord());
		assertEquals(1, words.get(1).getGender());
		assertEquals(30, words.get(1).getAgeFrom());
		assertEquals(50, words.get(1).getAgeTo());
	}
}
