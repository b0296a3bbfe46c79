/*
 * Turns raw bytes received from the network into a header plus a typed body object, and turns a
 * header and body back into bytes for sending. The byte-array constructor reads the packet type
 * from the header and picks the matching body class, while the other constructor takes objects
 * that were already built. threadSendSocket serializes the packet through getByte and writes it to
 * the socket supplied by TokTokTokApplication on a single static worker thread that every instance
 * shares. If a send fails, it closes that socket, downgrades GlobalDefine.connectStatus from 2 to
 * 1 and brings IntroActivity back to the front.
 */
package com.selvitec.toktoktok.packet;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvitec.toktoktok.GlobalDefine;
import com.selvitec.toktoktok.IntroActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST1;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST2;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST3;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST4;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST5;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST7;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST8;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST01;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST02;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST03;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST04;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST05;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST10;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST11;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST12;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST20;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST21;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST22;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST30;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST31;
import com.selvitec.toktoktok.packet.pt05.Packet_PT5_ST01;
import com.selvitec.toktoktok.packet.pt05.Packet_PT5_ST02;
import com.selvitec.toktoktok.packet.pt05.Packet_PT5_ST10;
import com.selvitec.toktoktok.packet.pt05.Packet_PT5_ST11;
import com.selvitec.toktoktok.packet.pt05.Packet_PT5_ST12;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST01;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST02;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST03;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST04;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST05;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST06;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST07;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST08;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST100;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST101;
import com.selvitec.toktoktok.packet.pt07.Packet_PT7_ST01;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST01;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST02;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST04;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST05;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST06;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST07;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST11;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST13;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST14;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST23;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST24;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST25;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST26;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST27;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST28;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST31;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST32;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST33;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST34;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST35;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST36;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST37;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST38;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST39;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST40;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST42;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST43;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST44;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST50;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST51;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST52;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST53;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST54;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST55;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST56;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST02;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST03;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST04;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST10;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST11;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST20;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST21;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST30;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST31;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST40;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST42;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST43;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST44;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST50;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST51;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST58;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST59;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST71;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST72;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST01;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST02;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST03;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST04;
import com.selvitec.toktoktok.packet.pt12.Packet_PT12_ST01;
import com.selvitec.toktoktok.packet.pt12.Packet_PT12_ST02;
import com.selvitec.toktoktok.packet.pt21.Packet_PT21_ST03;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 쓰레드 방식으로 요청.
 * 스레드 큐 개수 1임.
 *
 */
public class TelepathyPacket implements InterfacePacket, Serializable {
	/**
	 * Log tag used by the send error path in threadSendSocket.
	 */
	private static final String TAG = "TelepathyPacket";

	/**
	 * Fixed serialization id, so Java serialization keeps accepting streams written under this id
	 * as long as the value does not change. Serialization succeeds only when the header and body
	 * objects held here are serializable themselves.
	 */
	private static final long serialVersionUID = 5330178691021676830L;

	/**
	 * One static pool shared by every instance, so sends from all packets run one at a time in the
	 * order they were submitted. Executors.newFixedThreadPool has an unbounded queue, so calls
	 * never block or get rejected; they wait behind whatever send is running.
	 */
	private static final ExecutorService threadQueue = Executors.newFixedThreadPool(1);

	/**
	 * Parsed or supplied header; every packet-type query is delegated to it.
	 */
	private PacketHeader header;
	/**
	 * Typed payload chosen from the header's packet type; it stays null when the byte-array
	 * constructor finds no matching type.
	 */
	private InterfacePacketBody body;
	/**
	 * Expects data to start with exactly PacketHeader.SIZE header bytes followed by the body. If
	 * data is shorter than the header, copyOfRange pads the header copy with zeros, and any branch
	 * that slices a body then throws IllegalArgumentException because the start index passes the
	 * end. If no branch matches the type, body is left null and getByte will throw
	 * NullPointerException.
	 */
	public TelepathyPacket(byte[] data) {
		this.header = new PacketHeader(Arrays.copyOfRange(data, 0, PacketHeader.SIZE));
		// Read the type once and reuse it, so the long comparison chain below does not decode the
		// header again for each test.
		int type = this.header.getIntPacketType();
		// Branches are tested in order and the first one whose ID_INT equals the type wins. Most
		// branches pass the body a fresh copy of everything after the header; for example, 20
		// bytes of data past PacketHeader.SIZE give the body a 20-byte array.
		if (type == Packet_PT1_ST1.ID_INT) {
			this.body = new Packet_PT1_ST1(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT1_ST2.ID_INT) {
			// This type is built without bytes, so any payload after the header is ignored for it.
			this.body = new Packet_PT1_ST2();
		} else if (type == Packet_PT1_ST3.ID_INT) {
			this.body = new Packet_PT1_ST3(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT1_ST4.ID_INT) {
			this.body = new Packet_PT1_ST4(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT1_ST5.ID_INT) {
			// Also built with no arguments; trailing bytes are dropped, as in the branch above.
			this.body = new Packet_PT1_ST5();
		} else if (type == Packet_PT1_ST7.ID_INT) {
			this.body = new Packet_PT1_ST7();
		} else if (type == Packet_PT1_ST8.ID_INT) {
			this.body = new Packet_PT1_ST8();
		} else if (type == Packet_PT2_ST01.ID_INT) {
			// From here on the body classes parse their own slice; the slice is a copy, so changes
			// a body makes never touch the caller's data array.
			this.body = new Packet_PT2_ST01(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST02.ID_INT) {
			this.body = new Packet_PT2_ST02(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST03.ID_INT) {
			this.body = new Packet_PT2_ST03(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST04.ID_INT) {
			this.body = new Packet_PT2_ST04(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST05.ID_INT) {
			this.body = new Packet_PT2_ST05(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST10.ID_INT) {
			this.body = new Packet_PT2_ST10(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST11.ID_INT) {
			this.body = new Packet_PT2_ST11(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST12.ID_INT) {
			this.body = new Packet_PT2_ST12(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST20.ID_INT) {
			this.body = new Packet_PT2_ST20(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST21.ID_INT) {
			this.body = new Packet_PT2_ST21(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST22.ID_INT) {
			this.body = new Packet_PT2_ST22(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST30.ID_INT) {
			this.body = new Packet_PT2_ST30(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT2_ST31.ID_INT) {
			this.body = new Packet_PT2_ST31(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT5_ST01.ID_INT) {
			this.body = new Packet_PT5_ST01(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT5_ST02.ID_INT) {
			this.body = new Packet_PT5_ST02(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT5_ST10.ID_INT) {
			this.body = new Packet_PT5_ST10(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT5_ST11.ID_INT) {
			this.body = new Packet_PT5_ST11(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT5_ST12.ID_INT) {
			this.body = new Packet_PT5_ST12(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT6_ST01.ID_INT) {
			this.body = new Packet_PT6_ST01(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT6_ST02.ID_INT) {
			this.body = new Packet_PT6_ST02(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT6_ST03.ID_INT) {
			this.body = new Packet_PT6_ST03(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT6_ST04.ID_INT) {
			this.body = new Packet_PT6_ST04(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT6_ST05.ID_INT) {
			this.body = new Packet_PT6_ST05(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT6_ST06.ID_INT) {
			this.body = new Packet_PT6_ST06(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT6_ST07.ID_INT) {
			this.body = new Packet_PT6_ST07(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT6_ST08.ID_INT) {
			this.body = new Packet_PT6_ST08(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT6_ST100.ID_INT) {
			this.body = new Packet_PT6_ST100(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT6_ST101.ID_INT) {
			this.body = new Packet_PT6_ST101(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT7_ST01.ID_INT) {
			this.body = new Packet_PT7_ST01(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST01.ID_INT) {
			this.body = new Packet_PT8_ST01(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST02.ID_INT) {
			this.body = new Packet_PT8_ST02(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST04.ID_INT) {
			this.body = new Packet_PT8_ST04(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST05.ID_INT) {
			this.body = new Packet_PT8_ST05(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST06.ID_INT) {
			this.body = new Packet_PT8_ST06(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST07.ID_INT) {
			this.body = new Packet_PT8_ST07(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST11.ID_INT) {
			this.body = new Packet_PT8_ST11(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST13.ID_INT) {
			this.body = new Packet_PT8_ST13(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST14.ID_INT) {
			this.body = new Packet_PT8_ST14(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST23.ID_INT) {
			this.body = new Packet_PT8_ST23(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST24.ID_INT) {
			this.body = new Packet_PT8_ST24(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST25.ID_INT) {
			this.body = new Packet_PT8_ST25(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST26.ID_INT) {
			this.body = new Packet_PT8_ST26(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST27.ID_INT) {
			this.body = new Packet_PT8_ST27(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST28.ID_INT) {
			this.body = new Packet_PT8_ST28(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST31.ID_INT) {
			this.body = new Packet_PT8_ST31(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST32.ID_INT) {
			this.body = new Packet_PT8_ST32(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST33.ID_INT) {
			this.body = new Packet_PT8_ST33(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST34.ID_INT) {
			this.body = new Packet_PT8_ST34(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST35.ID_INT) {
			this.body = new Packet_PT8_ST35(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST36.ID_INT) {
			this.body = new Packet_PT8_ST36(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST37.ID_INT) {
			this.body = new Packet_PT8_ST37(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST38.ID_INT) {
			this.body = new Packet_PT8_ST38(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST39.ID_INT) {
			this.body = new Packet_PT8_ST39(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST40.ID_INT) {
			this.body = new Packet_PT8_ST40(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST42.ID_INT) {
			this.body = new Packet_PT8_ST42(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST43.ID_INT) {
			this.body = new Packet_PT8_ST43(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST44.ID_INT) {
			this.body = new Packet_PT8_ST44(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST50.ID_INT) {
			this.body = new Packet_PT8_ST50(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST51.ID_INT) {
			this.body = new Packet_PT8_ST51(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST52.ID_INT) {
			this.body = new Packet_PT8_ST52(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST53.ID_INT) {
			this.body = new Packet_PT8_ST53(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST54.ID_INT) {
			this.body = new Packet_PT8_ST54(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST55.ID_INT) {
			this.body = new Packet_PT8_ST55(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT8_ST56.ID_INT) {
			this.body = new Packet_PT8_ST56(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST02.ID_INT) {
			this.body = new Packet_PT10_ST02(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST03.ID_INT) {
			this.body = new Packet_PT10_ST03(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST04.ID_INT) {
			this.body = new Packet_PT10_ST04(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST10.ID_INT) {
			this.body = new Packet_PT10_ST10(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST11.ID_INT) {
			this.body = new Packet_PT10_ST11(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST20.ID_INT) {
			this.body = new Packet_PT10_ST20(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST21.ID_INT) {
			this.body = new Packet_PT10_ST21(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST30.ID_INT) {
			this.body = new Packet_PT10_ST30(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST31.ID_INT) {
			this.body = new Packet_PT10_ST31(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST40.ID_INT) {
			this.body = new Packet_PT10_ST40(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST42.ID_INT) {
			this.body = new Packet_PT10_ST42(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST43.ID_INT) {
			this.body = new Packet_PT10_ST43(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST44.ID_INT) {
			this.body = new Packet_PT10_ST44(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST50.ID_INT) {
			this.body = new Packet_PT10_ST50(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST51.ID_INT) {
			this.body = new Packet_PT10_ST51(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST58.ID_INT) {
			this.body = new Packet_PT10_ST58(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST59.ID_INT) {
			this.body = new Packet_PT10_ST59(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST71.ID_INT) {
			this.body = new Packet_PT10_ST71(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT10_ST72.ID_INT) {
			this.body = new Packet_PT10_ST72(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT11_ST01.ID_INT) {
			// Another body built without arguments, so trailing bytes are ignored.
			this.body = new Packet_PT11_ST01();
		} else if (type == Packet_PT11_ST02.ID_INT) {
			this.body = new Packet_PT11_ST02(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT11_ST03.ID_INT) {
			this.body = new Packet_PT11_ST03(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT11_ST04.ID_INT) {
			this.body = new Packet_PT11_ST04(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT12_ST01.ID_INT) {
			// Built without arguments as well, so any payload is discarded.
			this.body = new Packet_PT12_ST01();
		} else if (type == Packet_PT12_ST02.ID_INT) {
			this.body = new Packet_PT12_ST02(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		} else if (type == Packet_PT21_ST03.ID_INT) {
			// Last branch. A type that falls through here leaves body null, and callers of getBody
			// must allow for that.
			this.body = new Packet_PT21_ST03(Arrays.copyOfRange(data, PacketHeader.SIZE, data.length));
		}
	}

	/**
	 * Used for packets built in code, normally ones about to be sent. Both references are stored
	 * as they are, without copying or checking, so a null body only shows up later when getByte
	 * runs.
	 */
	public TelepathyPacket(PacketHeader header, InterfacePacketBody body) {
		this.header = header;
		this.body = body;
	}

	/**
	 * Each byte becomes two lowercase hex digits with a "/" in front, and a newline goes in before
	 * indexes 0, 10, 20 and so on. For example {0x0A, (byte)0xFF} gives "\n/0a/ff", and an empty
	 * array gives "".
	 */
	String getHexCode(byte[] data) {
		StringBuilder sbder = new StringBuilder();
		for(int i=0; i<data.length; i++) {
			if(i%10 == 0) {
				sbder.append("\n");
			}
			// Masking with 0xFF maps negative bytes to 0..255; without it, (byte)0xFF would print
			// as "ffffffff".
			String hexCode = Integer.toHexString(data[i] & 0xFF);
			// Single-digit results get a leading zero so every byte takes exactly two characters.
			sbder.append("/").append( hexCode.length()==1 ? ("0"+hexCode) : hexCode );
		}
		return sbder.toString();
	}

	/**
	 * Returns at once after queueing the write; the packet bytes are built later, on the worker
	 * thread. The context is used only in the failure path, to start IntroActivity.
	 */
	public void threadSendSocket(final Context context) {
		// The Thread object is passed only as a Runnable; the executor calls its run method on the
		// pool thread, and start is never called on it.
		threadQueue.execute(new Thread() {
			public void run() {
				Socket socket = null;
				try {
					// The socket is fetched again for every send and is not closed on success, so
					// the connection stays open for the packets that follow.
					socket = TokTokTokApplication.getSocket(false);
					DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
					// getByte runs here, on the worker thread, so the header and body state it
					// reads is whatever they hold when the task starts, not when threadSendSocket
					// was called.
					ByteArrayInputStream input = new ByteArrayInputStream( TelepathyPacket.this.getByte() );
					int available = 0;
					// Chunk buffer; its size only bounds how many bytes go into each write call.
					byte[] buf = new byte[GlobalDefine.PACKET_BUFF_SIZE];
					while( true ) {
						// For a ByteArrayInputStream, available() is the exact count of bytes
						// still unread.
						available = input.available();
						// Reads the smaller of the remaining bytes and the buffer size. For
						// example, 2500 bytes with a 1024-byte buffer are read as 1024, 1024 and
						// 452 bytes; after that the stream is exhausted.
						int length = input.read(buf, 0, Math.min(available, buf.length) );
						// Once the stream is exhausted, ByteArrayInputStream.read returns -1
						// before it looks at the zero length, so the loop ends instead of spinning
						// on zero-length reads.
						if( length == -1 ) break;
						// Writes only the bytes actually read, so a short final chunk does not
						// send stale buffer contents.
						dos.write(buf, 0, length);
						// Flushing after each chunk pushes it out right away instead of leaving it
						// in the stream.
						dos.flush();
					}
				} catch (Exception e) {
					// Any exception ends up here, including a failed socket fetch, a failed write,
					// or a NullPointerException from a null socket or body.
					Log.e(TAG, e.toString() );
					e.printStackTrace();
					try {
						// Closes the socket that failed; close can throw IOException, which the
						// inner catch handles.
						if(socket!=null) socket.close();
						// Only the value 2 is changed, to 1; every other status value is left as
						// it is.
						if(GlobalDefine.connectStatus==2) {
							GlobalDefine.connectStatus = 1;
						}
						// Brings the user back to IntroActivity after any send failure.
						Intent i = new Intent(context, IntroActivity.class);
						// CLEAR_TOP removes the activities above an existing IntroActivity in the
						// task, and SINGLE_TOP passes the intent to that instance instead of
						// creating a new one.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(i);
					} catch (IOException ioe) {
						// Only an IOException from close is caught here; the status change and
						// activity start are skipped if close throws.
						ioe.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Returns the stored reference, so changes made through it affect this packet.
	 */
	public PacketHeader getHeader() {
		return header;
	}
	/**
	 * May be null for packets parsed from a type that no branch recognised.
	 */
	public InterfacePacketBody getBody() {
		return body;
	}

	/**
	 * The type comes from the header, not from the body's class, so for a packet built with the
	 * two-argument constructor the two can disagree.
	 */
	@Override
	public int getIntPacketType() {
		return header.getIntPacketType();
	}
	/**
	 * Also delegated to the header, so it matches getIntPacketType whenever both come from the
	 * same header.
	 */
	@Override
	public String getStringPacketType() {
		return header.getStringPacketType();
	}
	/**
	 * Rebuilt on every call from the header bytes and the body bytes through
	 * TelepathyPacketUtil.getTotalByte. A null body throws NullPointerException here, and inside
	 * threadSendSocket that lands in the error path.
	 */
	@Override
	public byte[] getByte() {
		return TelepathyPacketUtil.getTotalByte( header.getByte(), body.getByte());
	}
}
