/*
 * The stand-in server's login and registration (PT1, PT2), the phone-book upload (PT11_ST03) and
 * leaving the service (PT2_ST30). A phone is verified by a code sent by SMS (written to the log);
 * PT2_ST20 then gives it a user code.
 */
package standin;

import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST3;

import java.util.Random;

import standin.StandInServer.Connection;
import standin.Store.User;

public class Accounts {
	/** How many codes one phone may ask for before PT2_ST04 (3 times over). */
	static final int MAX_CODES = 3;

	private static final Random random = new Random();

	static void register(final StandInServer server) {
		final Store store = server.store;

		// login: a type byte, the nation code, the national phone, the device's uuid and regId
		server.on(1, 1, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				in.u8();
				c.nation = in.i32();
				String national = in.ascii(20);
				c.uuid = in.u16(76);
				c.regId = in.u16(602);
				c.phone = Store.international(c.nation, national);
				User user = store.byPhone.get(c.phone);
				if (user == null) {
					c.send(1, 2, new byte[0]);
				} else if (!user.isRegistered()) {
					c.send(1, 4, new Body().i32(0).bytes());
				} else if (!user.uuid.equals(c.uuid)) {
					c.send(1, 5, new byte[0]);
				} else {
					user.regId = c.regId;
					c.user = user;
					server.log("login " + user.uCode + " " + user.phone);
					c.send(1, 3, new Packet_PT1_ST3(user.uCode).getByte());
				}
			}
		});

		// an SMS code for a new member (2/1) or for a new device (2/5), to the phone of the login
		StandInServer.Handler code = new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				if (c.phone == null || !c.phone.matches("\\d{8,15}")) {
					c.send(2, 2, new byte[0]);
					return;
				}
				int sent = store.codesSent.containsKey(c.phone) ? store.codesSent.get(c.phone) : 0;
				if (sent >= MAX_CODES) {
					c.send(2, 4, new Body().u8(2).bytes());
					return;
				}
				store.codesSent.put(c.phone, sent + 1);
				c.smsCode = String.format("%04d", random.nextInt(10000));
				c.deviceChange = store.byPhone.containsKey(c.phone);
				server.sms(c.phone, "Your code is " + c.smsCode);
				c.send(2, 3, new byte[0]);
			}
		};
		server.on(2, 1, code);
		server.on(2, 5, code);

		// the typed code: a new member goes on to its name (2/11), a new device logs in again (1/7)
		server.on(2, 10, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				String typed = new Body(data).u16(28);
				if (c.smsCode == null || !c.smsCode.equals(typed)) {
					c.send(2, 12, new byte[0]);
					return;
				}
				c.smsCode = null;
				store.codesSent.remove(c.phone);
				User user = store.byPhone.get(c.phone);
				if (c.deviceChange && user != null && user.isRegistered()) {
					user.uuid = c.uuid;
					user.regId = c.regId;
					c.send(1, 7, new byte[0]);
				} else {
					if (user == null) {
						user = new User();
						user.phone = c.phone;
						store.byPhone.put(c.phone, user);
					}
					user.uuid = c.uuid;
					user.regId = c.regId;
					c.send(2, 11, new byte[0]);
				}
			}
		});

		// name, gender (1 male, 2 female) and age of a verified phone
		server.on(2, 20, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				String name = in.u16(26).trim();
				int gender = in.u8();
				int age = in.i32();
				User user = c.phone == null ? null : store.byPhone.get(c.phone);
				if (user == null || user.isRegistered() || name.isEmpty() || (gender != 1 && gender != 2) || age < 1 || age > 120) {
					c.send(2, 22, new byte[0]);
					return;
				}
				user.name = name;
				user.gender = gender;
				user.age = age;
				user.uCode = store.nextId();
				store.byCode.put(user.uCode, user);
				server.log("registered " + user.uCode + " " + user.phone + " " + name);
				c.send(2, 21, new byte[0]);
			}
		});

		// the phone book, international numbers of 20 bytes each: members found become friends
		server.on(11, 3, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				int count = in.i32();
				Body out = new Body();
				int found = 0;
				for (int i = 0; i < count; i++) {
					String phone = in.ascii(20);
					User friend = store.byPhone.get(phone);
					if (c.user != null && friend != null && friend.isRegistered() && friend != c.user) {
						if (!c.user.blocked.contains(friend.uCode)) {
							c.user.friends.add(friend.uCode);
						}
						out.i32(friend.uCode).ascii(phone, 20);
						found++;
					}
				}
				c.send(11, 4, new Body().i32(found).bytes(out.bytes()).bytes());
			}
		});

		// leaving the service: the user, its friendships, rooms and keywords are forgotten
		server.on(2, 30, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				User user = c.user;
				if (user == null) {
					c.send(2, 31, new Body().u8(2).bytes());
					return;
				}
				store.byPhone.remove(user.phone);
				store.byCode.remove(user.uCode);
				for (User other : store.byCode.values()) {
					other.friends.remove(user.uCode);
					other.blocked.remove(user.uCode);
				}
				Chats.forget(server, user);
				server.log("left " + user.uCode + " " + user.phone);
				c.send(2, 31, new Body().u8(1).bytes());
			}
		});

		Profiles.register(server);
	}
}
