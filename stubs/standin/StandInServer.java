/*
 * Stand-in for the app's own servers, which can't be had: the TCP packet server (ports 50038 and
 * 50039, the client's framing: an 8-byte header of the total length including the header and
 * main*1000+sub, both little-endian, then the body) and the HTTP server on port 80 (upload.php,
 * download.php, the notice and version XML and the real-time keyword XML).
 * It keeps its data in memory and writes each SMS it would send to its log, where a user reads it;
 * each GCM push it would send is kept as sent to its registration id and written to the log too.
 * Accounts answers login, registration, friends and profiles; Chats answers rooms, messages,
 * telepathy and invitations.
 */
package standin;

import com.selvitec.toktoktok.packet.PacketHeader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	public static final int[] PORTS = { 50038, 50039 };

	/** What one request type does: parse the body and answer on the connection. */
	public interface Handler {
		void handle(Connection c, byte[] body) throws Exception;
	}

	/** One client connection and the user it logged in as. */
	public static class Connection {
		final Socket socket;
		public Store.User user;
		/** Login data of the last PT1_ST1 and the SMS flow pending on this connection. */
		public String phone;
		public int nation;
		public String uuid;
		public String regId;
		public String smsCode;
		public boolean deviceChange;
		/** The room this connection has open (PT8_ST23 until PT8_ST12), 0 for none. */
		public int viewingRoom;
		/** A chunked upload in progress. */
		public Object upload;

		Connection(Socket socket) {
			this.socket = socket;
		}

		public synchronized void send(int main, int sub, byte[] body) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(new PacketHeader(body.length + PacketHeader.SIZE, main, sub).getByte());
				out.write(body);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static StandInServer running;

	public final Store store = new Store();
	public final Http http;
	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	private final List<Connection> connections = new ArrayList<Connection>();
	private final List<String> log = new ArrayList<String>();
	/** The pushes sent to each GCM registration id, oldest first. */
	private final Map<String, List<String>> gcm = new HashMap<String, List<String>>();

	private StandInServer(InetAddress address, int httpPort) throws IOException {
		http = new Http(this, new InetSocketAddress(address, httpPort));
		Accounts.register(this);
		Chats.register(this);
		for (int port : PORTS) {
			final ServerSocket server = new ServerSocket(port, 50, address);
			new Thread("standin-" + port) {
				public void run() {
					accept(server);
				}
			}.start();
		}
		log("listening on " + address.getHostAddress() + " ports 50038, 50039 and " + httpPort);
	}

	/** Starts the server once on this machine's loopback address, or returns the one running. */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			running = new StandInServer(InetAddress.getLoopbackAddress(), 80);
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	public void on(int main, int sub, Handler handler) {
		handlers.put(main * 1000 + sub, handler);
	}

	public synchronized void log(String line) {
		log.add(line);
		System.out.println("[standin] " + line);
	}

	/** The server's log so far, one line per entry. */
	public synchronized List<String> getLog() {
		return new ArrayList<String>(log);
	}

	/** With no SMS gateway, an SMS the server would send goes to its log. */
	public void sms(String phone, String text) {
		log("SMS to " + phone + ": " + text);
	}

	/** With no GCM service to carry it, a push the server would send is kept as sent to the registration id and goes to its log. */
	public synchronized void gcm(String regId, String message) {
		if (!gcm.containsKey(regId)) {
			gcm.put(regId, new ArrayList<String>());
		}
		gcm.get(regId).add(message);
		log("GCM to " + regId + ": " + message);
	}

	/** The pushes sent to this registration id so far, oldest first. */
	public synchronized List<String> gcmSentTo(String regId) {
		return gcm.containsKey(regId) ? new ArrayList<String>(gcm.get(regId)) : new ArrayList<String>();
	}

	public static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** The connections logged in as this user. */
	public synchronized List<Connection> connectionsOf(Store.User user) {
		List<Connection> list = new ArrayList<Connection>();
		for (Connection c : connections) {
			if (c.user == user) {
				list.add(c);
			}
		}
		return list;
	}

	public void push(Store.User user, int main, int sub, byte[] body) {
		for (Connection c : connectionsOf(user)) {
			c.send(main, sub, body);
		}
	}

	private void accept(ServerSocket server) {
		while (true) {
			try {
				final Socket socket = server.accept();
				new Thread("standin-connection") {
					public void run() {
						serve(new Connection(socket));
					}
				}.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Connection c) {
		synchronized (this) {
			connections.add(c);
		}
		try {
			DataInputStream in = new DataInputStream(c.socket.getInputStream());
			byte[] head = new byte[PacketHeader.SIZE];
			while (true) {
				in.readFully(head);
				PacketHeader header = new PacketHeader(head);
				byte[] body = new byte[header.getPacketSize() - PacketHeader.SIZE];
				in.readFully(body);
				int type = header.getIntPacketType();
				Handler handler = handlers.get(type);
				if (handler == null) {
					log("no handler for " + header.getStringPacketType());
					continue;
				}
				try {
					synchronized (store) {
						handler.handle(c, body);
					}
				} catch (Exception e) {
					log(header.getStringPacketType() + " failed: " + e);
				}
			}
		} catch (IOException e) {
			// the client closed the connection
		} finally {
			synchronized (this) {
				connections.remove(c);
			}
			synchronized (store) {
				Chats.disconnected(this, c);
			}
			c.close();
		}
	}
}
