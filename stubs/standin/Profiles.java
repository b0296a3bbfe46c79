/*
 * The stand-in server's friends, profiles, pictures and blocks (PT10, PT11_ST01, PT12). Friendship
 * goes one way, as the phone book makes it: a user's friends are the users it added. Blocking
 * takes a user out of the friend list and remembers whether it was a friend, so that unblocking
 * gives the friendship back. Pictures are files already uploaded to upload.php; a user's last
 * picture is its current one.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import standin.StandInServer.Connection;
import standin.Store.Picture;
import standin.Store.User;

public class Profiles {
	/** The picture grid of the profile screens has 8 slots. */
	static final int MAX_PICTURES = 8;

	static void register(final StandInServer server) {
		final Store store = server.store;

		// the friend list: {uCode, international phone A[20]} of each friend, without the user itself or users it blocked
		server.on(11, 1, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body out = new Body();
				int count = 0;
				if (c.user != null) {
					for (int code : c.user.friends) {
						User friend = store.user(code);
						if (friend != null && friend != c.user && friend.isRegistered() && !c.user.blocked.contains(code)) {
							out.i32(friend.uCode).ascii(friend.phone, 20);
							count++;
						}
					}
				}
				c.send(11, 2, new Body().i32(count).bytes(out.bytes()).bytes());
			}
		});

		// profiles of the asked users that exist, in the asked order, with isFriend and isBlock as the asker sees them
		server.on(10, 3, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body out = new Body();
				int count = 0;
				for (int code : ints(data)) {
					User user = store.user(code);
					if (user != null) {
						out.bytes(profile(c.user, user));
						count++;
					}
				}
				c.send(10, 4, new Body().i32(count).bytes(out.bytes()).bytes());
			}
		});

		// picture file names: a picture index gets its picture's file, a uCode its user's current picture;
		// unknown ints and users without pictures are left out (at most 255, the count is one byte)
		server.on(10, 71, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body out = new Body();
				int count = 0;
				for (int index : new LinkedHashSet<Integer>(ints(data))) {
					Picture picture = store.picture(index);
					if (picture == null) {
						User user = store.user(index);
						picture = user == null ? null : store.lastPicture(user);
					}
					if (picture != null && count < 255) {
						out.i32(index).u16v(picture.fileName);
						count++;
					}
				}
				c.send(10, 72, new Body().u8(count).bytes(out.bytes()).bytes());
			}
		});

		// add a friend (the body is a PT10_ST43 uCode): the target's new profile as the requester sees it
		server.on(10, 40, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				int code = new Body(data).i32();
				User target = store.user(code);
				if (target == null) {
					c.send(10, 42, unknownProfile(code));
					return;
				}
				if (c.user != null && target != c.user && !c.user.blocked.contains(code)) {
					c.user.friends.add(code);
					server.log("friend " + c.user.uCode + " added " + code);
				}
				c.send(10, 42, profile(c.user, target));
			}
		});

		// delete a friend: {uCode, 1 success | 0 fail}
		server.on(10, 43, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				int code = new Body(data).i32();
				if (c.user == null || store.user(code) == null) {
					c.send(10, 44, new Body().i32(code).i32(0).bytes());
					return;
				}
				c.user.friends.remove(code);
				c.user.blockedFriends.remove(code);
				server.log("friend " + c.user.uCode + " deleted " + code);
				c.send(10, 44, new Body().i32(code).i32(1).bytes());
			}
		});

		// block a user: it leaves the friend list; {uCode, 0 success | 1 fail}
		server.on(10, 50, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				int code = new Body(data).i32();
				if (c.user == null || store.user(code) == null || code == c.user.uCode) {
					c.send(10, 58, new Body().i32(code).i32(1).bytes());
					return;
				}
				if (c.user.blocked.add(code) && c.user.friends.remove(code)) {
					c.user.blockedFriends.add(code);
				}
				server.log("block " + c.user.uCode + " blocked " + code);
				c.send(10, 58, new Body().i32(code).i32(0).bytes());
			}
		});

		// unblock a user: a friend before the block is a friend again; {uCode, 1 now a friend | 2 not a friend | 0 fail}
		server.on(10, 51, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				int code = new Body(data).i32();
				if (c.user == null || store.user(code) == null) {
					c.send(10, 59, new Body().i32(code).i32(0).bytes());
					return;
				}
				c.user.blocked.remove(code);
				if (c.user.blockedFriends.remove(code)) {
					c.user.friends.add(code);
				}
				server.log("block " + c.user.uCode + " unblocked " + code);
				c.send(10, 59, new Body().i32(code).i32(c.user.friends.contains(code) ? 1 : 2).bytes());
			}
		});

		// the block list: {uCode, international phone A[20]} of each user the requester blocked
		server.on(12, 1, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body out = new Body();
				int count = 0;
				if (c.user != null) {
					for (int code : c.user.blocked) {
						User user = store.user(code);
						if (user != null) {
							out.i32(user.uCode).ascii(user.phone, 20);
							count++;
						}
					}
				}
				c.send(12, 2, new Body().i32(count).bytes(out.bytes()).bytes());
			}
		});

		// own profile: name U16[26], state U16[42], intro U16[82], gender u8, age u8; code 0 stored | 1 refused
		server.on(10, 10, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				Body in = new Body(data);
				String name = in.u16(26).trim();
				String state = in.u16(42);
				String intro = in.u16(82);
				int gender = in.u8();
				int age = in.u8();
				if (c.user == null || name.isEmpty() || (gender != 1 && gender != 2) || age < 1 || age > 120) {
					c.send(10, 11, new Body().i32(1).bytes());
					return;
				}
				c.user.name = name;
				c.user.state = state;
				c.user.intro = intro;
				c.user.gender = gender;
				c.user.age = age;
				server.log("profile " + c.user.uCode + " " + name);
				c.send(10, 11, new Body().i32(0).bytes());
			}
		});

		// a new picture from a file uploaded to upload.php: {0, index, name byte length, name} or
		// {1 unknown file | 4 grid full, 0, 0}
		server.on(10, 20, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				String fileName = new Body(data).u16(42).trim();
				int code = 0;
				if (c.user == null || !store.files.containsKey(fileName)) {
					code = 1;
				} else if (c.user.pictures.size() >= MAX_PICTURES) {
					code = 4;
				}
				if (code != 0) {
					c.send(10, 21, new Body().i32(code).i32(0).i32(0).bytes());
					return;
				}
				Picture picture = store.addPicture(c.user, fileName);
				server.log("picture " + c.user.uCode + " " + picture.index + " " + fileName);
				c.send(10, 21, new Body().i32(0).i32(picture.index).u16v(fileName).bytes());
			}
		});

		// delete one of the user's pictures by index: code 0 deleted | 1 not the user's
		server.on(10, 30, new StandInServer.Handler() {
			public void handle(Connection c, byte[] data) {
				int index = new Body(data).i32();
				Picture picture = null;
				if (c.user != null) {
					for (Picture p : c.user.pictures) {
						if (p.index == index) {
							picture = p;
						}
					}
				}
				if (picture == null) {
					c.send(10, 31, new Body().i32(1).bytes());
					return;
				}
				c.user.pictures.remove(picture);
				server.log("picture " + c.user.uCode + " deleted " + index);
				c.send(10, 31, new Body().i32(0).bytes());
			}
		});
	}

	/** A PT10_ST02 profile record of the user as the asker (null when not logged in) sees it. */
	static byte[] profile(User asker, User user) {
		Body out = new Body().i32(user.uCode).u8(user.gender).u8(user.age).i32(user.pictures.size());
		for (Picture p : user.pictures) {
			out.i32(p.index);
		}
		boolean friend = asker != null && asker.friends.contains(user.uCode);
		boolean block = asker != null && asker.blocked.contains(user.uCode);
		return out.u16(user.name, 26).u16(user.state, 42).u16(user.intro, 82).u8(friend ? 1 : 0).u8(block ? 1 : 0).bytes();
	}

	/** The record of a user that does not exist (any more): its uCode and nothing else. */
	private static byte[] unknownProfile(int uCode) {
		return new Body().i32(uCode).u8(0).u8(0).i32(0).u16("", 26).u16("", 42).u16("", 82).u8(0).u8(0).bytes();
	}

	/** A body of an i32 count and that many i32 values; a count beyond the body is cut to it. */
	private static List<Integer> ints(byte[] data) {
		List<Integer> list = new ArrayList<Integer>();
		if (data.length < 4) {
			return list;
		}
		Body in = new Body(data);
		int count = Math.min(in.i32(), (data.length - 4) / 4);
		for (int i = 0; i < count; i++) {
			list.add(in.i32());
		}
		return list;
	}
}
