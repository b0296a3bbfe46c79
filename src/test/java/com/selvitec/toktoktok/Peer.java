package com.selvitec.toktoktok;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST1;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST3;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST01;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST10;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST20;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST04;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST05;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST10;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST03;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Another user: a second client connection that speaks the protocol with the project's packet
 * classes, as another phone's app would.
 */
public class Peer {
	public static final int NATION = 82;

	public final String phone;
	public final String uuid = UUID.randomUUID().toString();
	public int uCode;
	private final Host host;
	private Socket socket;
	private final List<TelepathyPacket> received = new ArrayList<TelepathyPacket>();

	public Peer(Host host, String phone) {
		this.host = host;
		this.phone = phone;
	}

	/** The phone's international form, as the phone book and the server know it. */
	public String international() {
		// "01080000221" becomes "821080000221": the leading 0 gives way to the nation code.
		return NATION + phone.substring(1);
	}

	public Peer connect() throws IOException {
		socket = new Socket(InetAddress.getLoopbackAddress(), 50038);
		new Thread("peer-" + phone) {
			public void run() {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					while (true) {
						byte[] head = new byte[8];
						in.readFully(head);
						// The header's packet size counts the whole frame, header included. The
						// first 8 bytes are copied and the rest is read after them.
						byte[] frame = Arrays.copyOf(head, new PacketHeader(head).getPacketSize());
						in.readFully(frame, 8, frame.length - 8);
						synchronized (received) {
							received.add(new TelepathyPacket(frame));
							received.notifyAll();
						}
					}
				} catch (IOException e) {
					// closed
				}
			}
		}.start();
		return this;
	}

	public void send(InterfacePacketBody body, int main, int sub) throws IOException {
		// The header's size is the body plus its 8 header bytes.
		socket.getOutputStream().write(new TelepathyPacket(new PacketHeader(body.getSize() + 8, main, sub), body).getByte());
	}

	/** Waits for the next frame of this type ("PT-m ST-s") and returns its body bytes. */
	public byte[] expect(String type) throws InterruptedException {
		long end = System.currentTimeMillis() + Host.TIMEOUT;
		synchronized (received) {
			while (true) {
				// Takes the oldest frame of the type and leaves frames of other types queued for
				// later calls.
				for (TelepathyPacket p : received) {
					if (p.getStringPacketType().equals(type)) {
						// Removing inside the loop is safe only because the method returns right
						// after.
						received.remove(p);
						return p.getBody().getByte();
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError(phone + " got no " + type);
				}
				// wait() releases the lock so the reader thread can add frames; the remaining time
				// is recomputed on each wake-up.
				received.wait(left);
			}
		}
	}

	public void login() throws Exception {
		send(new Packet_PT1_ST1(NATION, phone, uuid, "peer"), 1, 1);
	}

	/** Registers this phone as a new member, as the registration screens do, and logs in. */
	public Peer register(String name, int gender, int age) throws Exception {
		connect();
		login();
		expect("PT-1 ST-2");
		send(new Packet_PT2_ST01(), 2, 1);
		expect("PT-2 ST-3");
		send(new Packet_PT2_ST10(host.smsCode(international())), 2, 10);
		expect("PT-2 ST-11");
		send(new Packet_PT2_ST20(name, gender, age), 2, 20);
		expect("PT-2 ST-21");
		// The second login, after registration, answers with the user code.
		login();
		uCode = new Packet_PT1_ST3(expect("PT-1 ST-3")).getUcodeInt();
		return this;
	}

	/** Uploads a phone book: the members among these peers become this user's friends. */
	public void phoneBook(Peer... friends) throws Exception {
		String[] numbers = new String[friends.length];
		for (int i = 0; i < friends.length; i++) {
			numbers[i] = friends[i].international();
		}
		send(new Packet_PT11_ST03(numbers), 11, 3);
		expect("PT-11 ST-4");
	}

	/** Opens a room with the others, as the app's PT8_ST04 does, and returns its index. */
	public int openRoom(Peer... with) throws Exception {
		int[] codes = new int[with.length];
		for (int i = 0; i < with.length; i++) {
			codes[i] = with[i].uCode;
		}
		send(new Packet_PT8_ST04(codes), 8, 4);
		return new Packet_PT8_ST05(expect("PT-8 ST-5")).getRoomIndex();
	}

	/** Sends a text into the room, as the chat screen does. */
	public void say(int room, String text) throws Exception {
		send(new Packet_PT8_ST10(room, 1, 0, text), 8, 10);
	}

	public void close() throws IOException {
		socket.close();
	}
}
