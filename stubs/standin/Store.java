/*
 * The stand-in server's data, kept in memory: users with their profiles, pictures, friends and
 * blocks, and the files served over HTTP. Users and pictures share one id counter, because the
 * client caches picture names under both kinds of id in one table.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
	public static class Picture {
		public final int index;
		public final String fileName;

		Picture(int index, String fileName) {
			this.index = index;
			this.fileName = fileName;
		}
	}

	public static class User {
		public int uCode;
		/** International form without "+", e.g. 821012345678. */
		public String phone;
		public String uuid;
		public String regId;
		public String name = "";
		public int gender;
		public int age;
		public String state = "";
		public String intro = "";
		public final List<Picture> pictures = new ArrayList<Picture>();
		public final Set<Integer> friends = new LinkedHashSet<Integer>();
		public final Set<Integer> blocked = new LinkedHashSet<Integer>();
		/** The blocked users that were friends when blocked: unblocking makes them friends again. */
		public final Set<Integer> blockedFriends = new LinkedHashSet<Integer>();

		/** A user is registered once PT2_ST20 gave its name. */
		public boolean isRegistered() {
			return uCode != 0;
		}
	}

	private int lastId = 0;
	/** Phones whose SMS code was confirmed, with their user once registered. */
	public final Map<String, User> byPhone = new HashMap<String, User>();
	public final Map<Integer, User> byCode = new LinkedHashMap<Integer, User>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** How many SMS codes each phone asked for since its last right code. */
	public final Map<String, Integer> codesSent = new HashMap<String, Integer>();

	public int nextId() {
		return ++lastId;
	}

	public User user(int uCode) {
		return byCode.get(uCode);
	}

	/** The user's current picture, the last one added, or null. */
	public Picture lastPicture(User user) {
		return user.pictures.isEmpty() ? null : user.pictures.get(user.pictures.size() - 1);
	}

	/** Finds a picture by its index among all users' pictures. */
	public Picture picture(int index) {
		for (User u : byCode.values()) {
			for (Picture p : u.pictures) {
				if (p.index == index) {
					return p;
				}
			}
		}
		return null;
	}

	public Picture addPicture(User user, String fileName) {
		Picture p = new Picture(nextId(), fileName);
		user.pictures.add(p);
		return p;
	}

	/** International form of a login phone: the nation code, then the national number without its leading 0. */
	public static String international(int nation, String national) {
		return nation + (national.startsWith("0") ? national.substring(1) : national);
	}

	/** A chat room: friend rooms are type 0 (two members) and 1 (more), telepathy rooms 2 and 3. */
	public static class Room {
		public int index;
		public int type;
		public String created;
		/** The telepathy keyword, "" for friend rooms. */
		public String searchWord = "";
		public final Set<Integer> members = new LinkedHashSet<Integer>();
		/** Message indexes, ascending. */
		public final List<Integer> messages = new ArrayList<Integer>();
		/** Members who turned the room's notification off. */
		public final Set<Integer> alarmOff = new LinkedHashSet<Integer>();
		/** Members blocked by a room power, with the time (ms) their block ends. */
		public final Map<Integer, Long> blockedUntil = new HashMap<Integer, Long>();
	}

	/** A stored message: state as the readers switch on it, type as the sender gave it. */
	public static class Message {
		public int index, room, sender, state, type;
		public String time, text;
		/** Members who have not read it yet. */
		public final Set<Integer> unread = new LinkedHashSet<Integer>();
	}

	/** A telepathy keyword registration: gender 0 any, 1, 2; ages from (0 none) up to, not including, ageTo (0 none). */
	public static class Keyword {
		public int uCode, gender, ageFrom, ageTo;
		public String word;
	}

	/** A user's telekinesis points and the time (ms) the refill clock counts from. */
	public static class Points {
		public int count;
		public long since;
	}

	public static class Report {
		public int reporter, msgIndex, reason;
		public String text;
	}

	private int lastRoom = 0;
	private int lastMessage = 0;
	public final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
	public final Map<Integer, Message> messages = new HashMap<Integer, Message>();
	public final List<Keyword> keywords = new ArrayList<Keyword>();
	public final Map<Integer, Points> points = new HashMap<Integer, Points>();
	/** The phones each user invited by SMS. */
	public final Map<Integer, Set<String>> invited = new HashMap<Integer, Set<String>>();
	public final List<Report> reports = new ArrayList<Report>();
	/** Each keyword's place in the ranking asked for last, to tell a rise from a fall. */
	public final Map<String, Integer> keywordRanks = new HashMap<String, Integer>();

	public int nextRoom() {
		return ++lastRoom;
	}

	public int nextMessage() {
		return ++lastMessage;
	}
}
