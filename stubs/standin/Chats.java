/*
 * The stand-in server's rooms, messages, media, reports, telepathy and invitations (PT5 to PT8,
 * PT21). A connection views the room of its last PT8_ST23 until PT8_ST12; a message is unread by
 * the members that were viewing no connection of the room when it came, and goes to them as a GCM
 * push, but for those who turned the room's alarm off. Telekinesis points: a new
 * user has 3, one comes back every 10 minutes up to 7, an SMS invitation earns one; registering a
 * keyword and each room power cost one. Two registrations of the same word (case ignored) match
 * when each user meets the other's gender and age filters. In type-3 rooms a member can block
 * another for 60 s, lift its own block, or use "chatting able", which lifts the other members'
 * blocks (its own stays: the client keeps its countdown); the PT8_ST24 blockTime (the client's
 * chatingAbleTime) is the requester's block left.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Connection;
import standin.Store.Keyword;
import standin.Store.Message;
import standin.Store.Points;
import standin.Store.Room;
import standin.Store.User;

public class Chats {
	static final int START_POINTS = 3;
	static final int MAX_POINTS = 7;
	static final long REFILL_MS = 10 * 60 * 1000;
	static final int BLOCK_SECONDS = 60;

	/** A chunked media upload in progress on one connection. */
	private static class Upload {
		int room, msgIndex, total, type;
		String ext;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	/** Answers requests of logged-in users only; others are logged and dropped. */
	private static void on(final StandInServer server, final int main, final int sub, final StandInServer.Handler handler) {
		server.on(main, sub, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) throws Exception {
				if (c.user == null || server.store.user(c.user.uCode) != c.user) {
					server.log(main + "/" + sub + " without a login");
				} else {
					handler.handle(c, data);
				}
			}
		});
	}

	static void register(final StandInServer server) {
		final Store store = server.store;

		// PT8_ST31: the user's friend rooms (types 0 and 1) as PT8_ST32
		on(server, 8, 31, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				c.send(8, 32, roomList(store, c.user, false));
			}
		});

		// PT8_ST55: the user's telepathy rooms (types 2 and 3) as PT8_ST56
		on(server, 8, 55, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				c.send(8, 56, roomList(store, c.user, true));
			}
		});

		// PT8_ST04 (invitees): PT8_ST07 for the friend room with exactly these members, else a new room and PT8_ST05
		on(server, 8, 4, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				int count = in.i32();
				Set<Integer> members = new LinkedHashSet<Integer>();
				members.add(c.user.uCode);
				for (int i = 0; i < count && in.more(); i++) {
					int code = in.i32();
					if (store.user(code) != null) {
						members.add(code);
					}
				}
				int type = members.size() > 2 ? 1 : 0;
				if (members.size() < 2) {
					server.log("8/4 with no member to invite");
					c.send(8, 7, new Body().i32(0).bytes());
					return;
				}
				for (Room r : store.rooms.values()) {
					if (r.type == type && r.members.equals(members)) {
						c.send(8, 7, new Body().i32(r.index).bytes());
						return;
					}
				}
				Room r = newRoom(server, type, "", members, c.user.uCode);
				c.send(8, 5, new Body().i32(c.user.uCode).i32(r.index).bytes());
			}
		});

		// PT8_ST23 (room): PT8_ST24 room info; the connection now views the room, which is read, and viewers get PT8_ST44
		on(server, 8, 23, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				int index = new Body(data).i32();
				Room r = member(store, c.user, index);
				if (r == null) {
					c.send(8, 24, new Body().i32(index).u8(0).ascii(StandInServer.now(), 15).u16("", 22).i32(0).u8(0)
							.i32(0).i32(0).i32(0).bytes());
					return;
				}
				Body out = new Body().i32(r.index).u8(r.type).ascii(r.created, 15).u16(r.searchWord, 22)
						.i32(blockLeft(r, c.user.uCode)).u8(r.alarmOff.contains(c.user.uCode) ? 0 : 1)
						.i32(r.members.size()).i32(r.members.size());
				for (int m : r.members) {
					out.i32(m);
				}
				out.i32(r.messages.size());
				for (int m : r.messages) {
					out.i32(m);
				}
				c.viewingRoom = r.index;
				c.send(8, 24, out.bytes());
				markRead(server, r, c.user.uCode);
			}
		});

		// PT8_ST13 (message indexes): PT8_ST14 with those of the user's rooms, in the asked order
		on(server, 8, 13, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				int count = in.i32();
				Body out = new Body();
				int found = 0;
				for (int i = 0; i < count && in.more(); i++) {
					Message m = store.messages.get(in.i32());
					if (m != null && member(store, c.user, m.room) != null) {
						out.bytes(record(m, c.user.uCode));
						found++;
					}
				}
				c.send(8, 14, new Body().i32(found).bytes(out.bytes()).bytes());
			}
		});

		// PT8_ST10: state 1 stores the message and sends PT8_ST11 to every member (PT8_ST28 while blocked,
		// PT21_ST03 16 when the other member of a 1:1 room blocked the sender); state 0 is a typing
		// preview, sent as PT8_ST11 with msgIndex 0 to the other members viewing the room
		on(server, 8, 10, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				Room r = member(store, c.user, in.i32());
				int state = in.u8();
				int type = in.u8();
				String text = in.u16v();
				if (r == null) {
					return;
				}
				int left = blockLeft(r, c.user.uCode);
				if (state == 0) {
					if (left == 0 && !refused(store, r, c.user)) {
						Message m = new Message();
						m.room = r.index;
						m.sender = c.user.uCode;
						m.time = StandInServer.now();
						m.text = text;
						for (Connection v : viewers(server, r)) {
							if (v.user != c.user) {
								v.send(8, 11, record(m, v.user.uCode));
							}
						}
					}
				} else if (text.isEmpty()) {
					return;
				} else if (left > 0) {
					c.send(8, 28, new Body().i32(r.index).i32(left).bytes());
				} else if (refused(store, r, c.user)) {
					c.send(21, 3, new Body().i32(16).bytes());
				} else {
					post(server, r, c.user.uCode, 0, type == 7 || type == 8 || type == 9 ? type : 1, type, text);
				}
			}
		});

		// PT8_ST12: the connection no longer views the room (no answer)
		on(server, 8, 12, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				int index = new Body(data).i32();
				if (index == 0 || index == c.viewingRoom) {
					c.viewingRoom = 0;
				}
			}
		});

		// PT8_ST41 (uCode, room): the user joins the room with a join line and PT8_ST54 (no answer)
		on(server, 8, 41, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				User user = store.user(in.i32());
				Room r = member(store, c.user, in.i32());
				if (r != null && user != null && !r.members.contains(user.uCode)) {
					join(server, r, user);
				}
			}
		});

		// PT8_ST02 (room): the user leaves it with a leave line to the rest; PT8_ST06
		on(server, 8, 2, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				int index = new Body(data).i32();
				Room r = member(store, c.user, index);
				if (r != null) {
					leave(server, r, c.user);
				}
				c.send(8, 6, new Body().i32(index).i32(c.user.uCode).bytes());
			}
		});

		// PT8_ST50 (room, flag): the user's notification of the room; PT8_ST51 1, or 0 for a room it is not in
		on(server, 8, 50, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				int index = in.i32();
				int flag = in.u8();
				Room r = member(store, c.user, index);
				if (r != null && flag == 0) {
					r.alarmOff.add(c.user.uCode);
				} else if (r != null) {
					r.alarmOff.remove(c.user.uCode);
				}
				c.send(8, 51, new Body().i32(index).u8(r == null ? 0 : 1).bytes());
			}
		});

		// PT8_ST52 (a media chunk): PT8_ST53 with the size received so far; once complete the file is
		// served by download.php and PT8_ST11 goes to the members with state = the media type
		on(server, 8, 52, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				Room r = member(store, c.user, in.i32());
				int msgIndex = in.i32();
				int total = in.i32();
				in.i32();
				int type = in.u8();
				int size = in.i32();
				String ext = in.u16(16).replaceAll("[^A-Za-z0-9]", "");
				byte[] chunk = Arrays.copyOfRange(data, Math.min(37, data.length), Math.min(37 + Math.max(size, 0), data.length));
				Upload up = c.upload instanceof Upload ? (Upload) c.upload : null;
				if (r == null) {
					server.log("8/52 for a room the user is not in");
					return;
				}
				int left = blockLeft(r, c.user.uCode);
				if (left > 0) {
					c.upload = null;
					c.send(8, 28, new Body().i32(r.index).i32(left).bytes());
					return;
				}
				if (msgIndex == 0) {
					up = new Upload();
					up.room = r.index;
					up.msgIndex = store.nextMessage();
					up.total = Math.max(total, 0);
					up.type = type;
					up.ext = ext.isEmpty() ? "bin" : ext;
					c.upload = up;
				} else if (up == null || up.msgIndex != msgIndex || up.room != r.index) {
					server.log("8/52 for no upload in progress");
					return;
				}
				up.data.write(chunk, 0, Math.min(chunk.length, up.total - up.data.size()));
				c.send(8, 53, new Body().i32(up.room).i32(up.msgIndex).i32(up.total).i32(up.data.size()).bytes());
				if (up.data.size() < up.total) {
					return;
				}
				c.upload = null;
				String name = "chat_" + up.msgIndex + "." + up.ext;
				store.files.put(name, up.data.toByteArray());
				server.log("chat media stored " + name + " (" + up.total + " bytes)");
				if (refused(store, r, c.user)) {
					c.send(21, 3, new Body().i32(16).bytes());
				} else {
					post(server, r, c.user.uCode, up.msgIndex, up.type, up.type, name);
				}
			}
		});

		// PT8_ST39 (msgIndex, reason, text): the report is kept; PT8_ST40 1 (success), 2 for an unknown message
		on(server, 8, 39, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				Store.Report report = new Store.Report();
				report.reporter = c.user.uCode;
				report.msgIndex = in.i32();
				report.reason = in.u8();
				report.text = in.more() ? in.u16v() : "";
				if (!store.messages.containsKey(report.msgIndex)) {
					c.send(8, 40, new Body().i32(2).bytes());
					return;
				}
				store.reports.add(report);
				server.log("report by " + report.reporter + " of message " + report.msgIndex + " reason " + report.reason + ": " + report.text);
				c.send(8, 40, new Body().i32(1).bytes());
			}
		});

		// PT8_ST25 (uCode, room): blocks another member of a type-3 room for 60 s for a point; PT8_ST26 and
		// PT8_ST28 to the target's connections viewing the room, PT8_ST27 for no such member, PT8_ST33 for no point
		on(server, 8, 25, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				int target = in.i32();
				Room r = member(store, c.user, in.i32());
				if (r == null || r.type != 3 || target == c.user.uCode || !r.members.contains(target)) {
					c.send(8, 27, new byte[0]);
				} else if (!spend(store, c.user)) {
					c.send(8, 33, new byte[0]);
				} else {
					r.blockedUntil.put(target, System.currentTimeMillis() + BLOCK_SECONDS * 1000L);
					c.send(8, 26, new byte[0]);
					tellBlock(server, r, target, BLOCK_SECONDS);
				}
			}
		});

		// PT8_ST34 (room): lifts the user's own block for a point; PT8_ST35 (free when not blocked), PT8_ST33 for no point
		on(server, 8, 34, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Room r = member(store, c.user, new Body(data).i32());
				if (r != null && blockLeft(r, c.user.uCode) > 0) {
					if (!spend(store, c.user)) {
						c.send(8, 33, new byte[0]);
						return;
					}
					r.blockedUntil.remove(c.user.uCode);
				}
				c.send(8, 35, new byte[0]);
			}
		});

		// PT8_ST37 (room): "chatting able" lifts the other members' blocks in a type-3 room for a point, PT8_ST28 0
		// to those blocked viewing it; PT8_ST38, or PT8_ST36 for no point (or no such room)
		on(server, 8, 37, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Room r = member(store, c.user, new Body(data).i32());
				if (r == null || r.type != 3 || !spend(store, c.user)) {
					c.send(8, 36, new byte[0]);
					return;
				}
				for (int m : r.members) {
					if (m != c.user.uCode && blockLeft(r, m) > 0) {
						tellBlock(server, r, m, 0);
					}
				}
				r.blockedUntil.keySet().retainAll(Collections.singleton(c.user.uCode));
				c.send(8, 38, new byte[0]);
			}
		});

		// PT5_ST01: the user's points and the time to the next one as PT5_ST02
		on(server, 5, 1, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				c.send(5, 2, pointsBody(store, c.user));
			}
		});

		// PT5_ST10 (international phone): the invitation SMS goes to the log and earns a point, PT5_ST11 with
		// the points; PT5_ST12 1 own number, 4 a member already, 3 not a phone, 0 invited before
		on(server, 5, 10, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				String phone = new Body(data).ascii(20);
				User other = store.byPhone.get(phone);
				Set<String> invited = store.invited.get(c.user.uCode);
				if (invited == null) {
					invited = new LinkedHashSet<String>();
					store.invited.put(c.user.uCode, invited);
				}
				int code;
				if (phone.equals(c.user.phone)) {
					code = 1;
				} else if (other != null && other.isRegistered()) {
					code = 4;
				} else if (!phone.matches("\\d{8,15}")) {
					code = 3;
				} else if (!invited.add(phone)) {
					code = 0;
				} else {
					server.sms(phone, c.user.name + " invites you to TokTokTok: find your friends and chat with them.");
					Points p = points(store, c.user);
					if (p.count < MAX_POINTS) {
						p.count++;
					}
					c.send(5, 11, pointsBody(store, c.user));
					return;
				}
				c.send(5, 12, new Body().u8(code).bytes());
			}
		});

		// PT6_ST01 (keyword record): PT6_ST05 for an empty word or bad filters, PT6_ST03 for a word the user has,
		// PT6_ST04 for no point; else the point is spent, PT6_ST02, PT5_ST02, and the registration is matched
		on(server, 6, 1, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Keyword k = keyword(c.user, data);
				if (k.word.isEmpty() || k.gender < 0 || k.gender > 2 || k.ageFrom < 0 || k.ageTo < 0
						|| (k.ageTo != 0 && k.ageTo <= k.ageFrom)) {
					c.send(6, 5, new byte[0]);
				} else if (find(store, c.user, k.word) != null) {
					c.send(6, 3, new byte[0]);
				} else if (!spend(store, c.user)) {
					c.send(6, 4, new byte[0]);
				} else {
					store.keywords.add(k);
					c.send(6, 2, keywordRecord(k));
					c.send(5, 2, pointsBody(store, c.user));
					match(server, k);
				}
			}
		});

		// PT6_ST06 (keyword record): the user's registration of that word goes, PT6_ST08; PT6_ST07 if it has none
		on(server, 6, 6, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Keyword k = find(store, c.user, keyword(c.user, data).word);
				if (k == null) {
					c.send(6, 7, new byte[0]);
				} else {
					store.keywords.remove(k);
					c.send(6, 8, keywordRecord(k));
				}
			}
		});

		// PT6_ST100: the user's registrations as PT6_ST101
		on(server, 6, 100, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body out = new Body();
				int count = 0;
				for (Keyword k : store.keywords) {
					if (k.uCode == c.user.uCode) {
						out.bytes(keywordRecord(k));
						count++;
					}
				}
				c.send(6, 101, new Body().i32(count).bytes(out.bytes()).bytes());
			}
		});
	}

	/** A connection closed: it views no room any more and its upload is dropped. */
	static void disconnected(StandInServer server, Connection c) {
		c.viewingRoom = 0;
		c.upload = null;
	}

	/** The user left the service: it leaves its rooms, and its keywords, points and invitations go. */
	static void forget(StandInServer server, User user) {
		Store store = server.store;
		for (Room r : new ArrayList<Room>(store.rooms.values())) {
			if (r.members.contains(user.uCode)) {
				leave(server, r, user);
			}
		}
		for (Iterator<Keyword> it = store.keywords.iterator(); it.hasNext();) {
			if (it.next().uCode == user.uCode) {
				it.remove();
			}
		}
		store.points.remove(user.uCode);
		store.invited.remove(user.uCode);
	}

	/** The most registered keywords, each as {keyword, "new"/"up"/"down"/"same" since last asked, count}. */
	static List<String[]> keywordRanking(Store store) {
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		Map<String, String> shown = new HashMap<String, String>();
		for (Keyword k : store.keywords) {
			String key = k.word.toLowerCase();
			Integer n = counts.get(key);
			counts.put(key, n == null ? 1 : n + 1);
			if (!shown.containsKey(key)) {
				shown.put(key, k.word);
			}
		}
		List<String> keys = new ArrayList<String>(counts.keySet());
		Collections.sort(keys, (a, b) -> counts.get(b) - counts.get(a));
		List<String[]> ranking = new ArrayList<String[]>();
		Map<String, Integer> before = new HashMap<String, Integer>(store.keywordRanks);
		store.keywordRanks.clear();
		for (int i = 0; i < keys.size() && i < 10; i++) {
			String key = keys.get(i);
			Integer was = before.get(key);
			String move = was == null ? "new" : was > i ? "up" : was < i ? "down" : "same";
			ranking.add(new String[] { shown.get(key), move, "" + counts.get(key) });
			store.keywordRanks.put(key, i);
		}
		return ranking;
	}

	/** The room if the user is one of its members, else null. */
	private static Room member(Store store, User user, int index) {
		Room r = store.rooms.get(index);
		return r != null && r.members.contains(user.uCode) ? r : null;
	}

	/** Seconds left of the member's block in the room, rounded up. */
	private static int blockLeft(Room r, int uCode) {
		Long until = r.blockedUntil.get(uCode);
		long left = until == null ? 0 : until - System.currentTimeMillis();
		return left <= 0 ? 0 : (int) ((left + 999) / 1000);
	}

	/** Whether the other member of a 1:1 friend room blocked the sender. */
	private static boolean refused(Store store, Room r, User sender) {
		for (int m : r.members) {
			User other = store.user(m);
			if (r.type == 0 && other != null && other.blocked.contains(sender.uCode)) {
				return true;
			}
		}
		return false;
	}

	/** The members' connections viewing the room. */
	private static List<Connection> viewers(StandInServer server, Room r) {
		List<Connection> list = new ArrayList<Connection>();
		for (int m : r.members) {
			User user = server.store.user(m);
			for (Connection c : user == null ? new ArrayList<Connection>() : server.connectionsOf(user)) {
				if (c.viewingRoom == r.index) {
					list.add(c);
				}
			}
		}
		return list;
	}

	/** PT8_ST28 (room, seconds) to the member's connections viewing the room. */
	private static void tellBlock(StandInServer server, Room r, int uCode, int seconds) {
		for (Connection c : viewers(server, r)) {
			if (c.user.uCode == uCode) {
				c.send(8, 28, new Body().i32(r.index).i32(seconds).bytes());
			}
		}
	}

	/** A PT8_ST11 record of the message as the member sees it. */
	private static byte[] record(Message m, int to) {
		return new Body().i32(m.room).i32(m.sender).i32(m.index).ascii(m.time, 15).u8(m.state).u8(m.type)
				.u8(Math.min(m.unread.size(), 127)).u8(m.unread.contains(to) ? 1 : 0).u16v(m.text).bytes();
	}

	/** Stores a message (index 0 for a new one), sends it to every connection of every member and pushes it to those who have not read it. */
	private static Message post(StandInServer server, Room r, int sender, int index, int state, int type, String text) {
		Store store = server.store;
		Message m = new Message();
		m.index = index != 0 ? index : store.nextMessage();
		m.room = r.index;
		m.sender = sender;
		m.time = StandInServer.now();
		m.state = state;
		m.type = type;
		m.text = text;
		m.unread.addAll(r.members);
		m.unread.remove(sender);
		for (Connection c : viewers(server, r)) {
			m.unread.remove(c.user.uCode);
		}
		store.messages.put(m.index, m);
		r.messages.add(m.index);
		Collections.sort(r.messages);
		for (int u : r.members) {
			User user = store.user(u);
			if (user != null) {
				server.push(user, 8, 11, record(m, u));
			}
		}
		// a GCM push "name!@room!@picture!@text" to each member who has not read it, unless its alarm is off
		User from = store.user(sender);
		Store.Picture picture = from == null ? null : store.lastPicture(from);
		for (int u : m.unread) {
			User user = store.user(u);
			if (from != null && user != null && user.regId != null && !user.regId.isEmpty() && !r.alarmOff.contains(u)) {
				server.gcm(user.regId, from.name + "!@" + r.index + "!@" + (picture == null ? "-2" : picture.fileName) + "!@" + text);
			}
		}
		return m;
	}

	/** The member has read every message of the room; viewers get the changed unread counts (PT8_ST44). */
	private static void markRead(StandInServer server, Room r, int uCode) {
		Body items = new Body();
		int count = 0;
		for (int index : r.messages) {
			Message m = server.store.messages.get(index);
			if (m.unread.remove(uCode)) {
				items.i32(m.index).i32(m.unread.size());
				count++;
			}
		}
		if (count > 0) {
			byte[] body = new Body().i32(count).bytes(items.bytes()).bytes();
			for (Connection c : viewers(server, r)) {
				c.send(8, 44, body);
			}
		}
	}

	/** PT8_ST54 (room, member count) to the connections viewing the room. */
	private static void headCount(StandInServer server, Room r) {
		for (Connection c : viewers(server, r)) {
			c.send(8, 54, new Body().i32(r.index).i32(r.members.size()).bytes());
		}
	}

	private static Room newRoom(StandInServer server, int type, String word, Set<Integer> members, int by) {
		Room r = new Room();
		r.index = server.store.nextRoom();
		r.type = type;
		r.searchWord = word;
		r.created = StandInServer.now();
		r.members.addAll(members);
		server.store.rooms.put(r.index, r);
		StringBuilder names = new StringBuilder();
		for (int m : members) {
			names.append(names.length() == 0 ? "" : ", ").append(server.store.user(m).name);
		}
		post(server, r, by, 0, 2, 0, names + " joined");
		return r;
	}

	/** The user joins: a pair room becomes a group room, a join line goes out, viewers get the head count. */
	private static void join(StandInServer server, Room r, User user) {
		r.members.add(user.uCode);
		if (r.members.size() > 2 && (r.type == 0 || r.type == 2)) {
			r.type++;
		}
		post(server, r, user.uCode, 0, 2, 0, user.name + " joined");
		headCount(server, r);
	}

	/** The user leaves: its unread marks and block go, the rest get a leave line; an empty room goes. */
	private static void leave(StandInServer server, Room r, User user) {
		markRead(server, r, user.uCode);
		r.members.remove(user.uCode);
		r.alarmOff.remove(user.uCode);
		r.blockedUntil.remove(user.uCode);
		for (Connection c : server.connectionsOf(user)) {
			if (c.viewingRoom == r.index) {
				c.viewingRoom = 0;
			}
		}
		if (r.members.isEmpty()) {
			server.store.rooms.remove(r.index);
			for (int index : r.messages) {
				server.store.messages.remove(index);
			}
		} else {
			post(server, r, user.uCode, 0, 3, 0, user.name + " left");
			headCount(server, r);
		}
	}

	/** PT8_ST32/PT8_ST56 body: the user's friend rooms or telepathy rooms as 113-byte records. */
	private static byte[] roomList(Store store, User user, boolean telepathy) {
		Body out = new Body();
		int count = 0;
		for (Room r : store.rooms.values()) {
			if (r.members.contains(user.uCode) && (r.type >= 2) == telepathy) {
				out.bytes(roomRecord(store, r, user));
				count++;
			}
		}
		return new Body().i32(count).bytes(out.bytes()).bytes();
	}

	/** The room as the user sees it: other members' names as title, its unread count, the partner's age and gender (type 2). */
	private static byte[] roomRecord(Store store, Room r, User user) {
		Message last = r.messages.isEmpty() ? null : store.messages.get(r.messages.get(r.messages.size() - 1));
		StringBuilder title = new StringBuilder();
		User partner = null;
		for (int m : r.members) {
			User other = store.user(m);
			if (other != null && other != user) {
				title.append(title.length() == 0 ? "" : ", ").append(other.name);
				partner = partner == null ? other : partner;
			}
		}
		int unread = 0;
		for (int index : r.messages) {
			unread += store.messages.get(index).unread.contains(user.uCode) ? 1 : 0;
		}
		String lastText = "";
		if (last != null) {
			String[] kinds = { "Picture", "Video", "Contact", "Voice memo", "Location" };
			lastText = last.state >= 5 && last.state <= 9 ? kinds[last.state - 5] : last.text;
		}
		boolean pair = r.type == 2 && partner != null;
		return new Body().i32(r.index).u8(r.type).i32(last == null ? 0 : last.sender).ascii(last == null ? r.created : last.time, 15)
				.u16(title.length() == 0 ? r.searchWord : title.toString(), 30).u16(lastText, 30).u16(r.searchWord, 22).i32(unread)
				.u8(pair ? partner.age : 0).u8(pair ? partner.gender : 0).u8(r.alarmOff.contains(user.uCode) ? 0 : 1).bytes();
	}

	/** The user's points brought up to date: one back per REFILL_MS since the clock's start, up to MAX_POINTS. */
	private static Points points(Store store, User user) {
		long now = System.currentTimeMillis();
		Points p = store.points.get(user.uCode);
		if (p == null) {
			p = new Points();
			p.count = START_POINTS;
			p.since = now;
			store.points.put(user.uCode, p);
		}
		while (p.count < MAX_POINTS && now - p.since >= REFILL_MS) {
			p.count++;
			p.since += REFILL_MS;
		}
		if (p.count >= MAX_POINTS) {
			p.since = now;
		}
		return p;
	}

	private static boolean spend(Store store, User user) {
		Points p = points(store, user);
		if (p.count <= 0) {
			return false;
		}
		p.count--;
		return true;
	}

	/** PT5_ST02/PT5_ST11 body: the count and "mmss" to the next point. */
	private static byte[] pointsBody(Store store, User user) {
		Points p = points(store, user);
		long left = p.count >= MAX_POINTS ? 0 : (REFILL_MS - (System.currentTimeMillis() - p.since) + 999) / 1000;
		return new Body().i32(p.count).ascii(String.format("%02d%02d", left / 60, left % 60), 4).bytes();
	}

	/** A 25-byte keyword record {word U16[22], gender, ageFrom, ageTo} read for the user. */
	private static Keyword keyword(User user, byte[] data) {
		Body in = new Body(data);
		Keyword k = new Keyword();
		k.uCode = user.uCode;
		k.word = in.u16(22).trim();
		k.gender = in.u8();
		k.ageFrom = in.u8();
		k.ageTo = in.u8();
		return k;
	}

	private static byte[] keywordRecord(Keyword k) {
		return new Body().u16(k.word, 22).u8(k.gender).u8(k.ageFrom).u8(k.ageTo).bytes();
	}

	/** The user's registration of the word, or null. */
	private static Keyword find(Store store, User user, String word) {
		for (Keyword k : store.keywords) {
			if (k.uCode == user.uCode && k.word.equalsIgnoreCase(word)) {
				return k;
			}
		}
		return null;
	}

	/** Whether the user meets the registration's gender and age filters. */
	private static boolean meets(User user, Keyword k) {
		return (k.gender == 0 || user.gender == k.gender) && (k.ageFrom == 0 || user.age >= k.ageFrom)
				&& (k.ageTo == 0 || user.age < k.ageTo);
	}

	/**
	 * Matches a new registration: it joins a telepathy room of the word that holds a matching registrant
	 * (type 2 becomes 3), or opens a type-2 room with the first matching registrant; each newly matched
	 * user gets PT7_ST01 (room, word, the other party or the room's first member).
	 */
	private static void match(StandInServer server, Keyword k) {
		Store store = server.store;
		User me = store.user(k.uCode);
		Set<Integer> together = new LinkedHashSet<Integer>();
		for (Room r : store.rooms.values()) {
			if (r.type >= 2 && r.searchWord.equalsIgnoreCase(k.word) && r.members.contains(me.uCode)) {
				together.addAll(r.members);
			}
		}
		List<User> found = new ArrayList<User>();
		for (Keyword o : store.keywords) {
			User other = store.user(o.uCode);
			if (other != null && !together.contains(o.uCode) && o.uCode != me.uCode && o.word.equalsIgnoreCase(k.word)
					&& meets(me, o) && meets(other, k) && !me.blocked.contains(o.uCode) && !other.blocked.contains(me.uCode)) {
				found.add(other);
			}
		}
		if (found.isEmpty()) {
			return;
		}
		for (Room r : store.rooms.values()) {
			for (User other : found) {
				if (r.type >= 2 && r.searchWord.equalsIgnoreCase(k.word) && r.members.contains(other.uCode)) {
					join(server, r, me);
					chain(server, me, r, store.user(r.members.iterator().next()));
					return;
				}
			}
		}
		User other = found.get(0);
		Room r = newRoom(server, 2, k.word, new LinkedHashSet<Integer>(Arrays.asList(other.uCode, me.uCode)), me.uCode);
		chain(server, me, r, other);
		chain(server, other, r, me);
	}

	/** PT7_ST01 (room, word, name) to the user's connections. */
	private static void chain(StandInServer server, User user, Room r, User other) {
		server.push(user, 7, 1, new Body().i32(r.index).u16(r.searchWord, 22).u16(other.name, 26).bytes());
	}
}
