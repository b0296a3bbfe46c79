package com.selvitec.toktoktok;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvitec.toktoktok.fragment.Tab0_Fragment;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST10;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST11;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST23;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST52;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST53;
import com.selvitec.toktoktok2.R;

import standin.Store;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class ChatTest extends AppTest {

	/** The peer sends a text into the room and waits for it to come back. */
	private static void say(Peer from, int room, String text) throws Exception {
		from.say(room, text);
		// The empty body is meant. Each turn consumes one ST-11, and the loop ends at the first
		// echo of this exact text, which could be an earlier identical line.
		while (!new Packet_PT8_ST11(from.expect("PT-8 ST-11")).getMsg().equals(text)) {
		}
	}

	/** The next message the peer receives, passing over typing previews and join or leave lines. */
	private static Packet_PT8_ST11 heard(Peer peer) throws Exception {
		while (true) {
			Packet_PT8_ST11 message = new Packet_PT8_ST11(peer.expect("PT-8 ST-11"));
			// A msgIndex of 0 is a typing preview, and states 2 and 3 are the join and leave
			// lines.
			if (message.getMsgIndex() != 0 && message.getState() != 2 && message.getState() != 3) {
				return message;
			}
		}
	}

	/** Lets the server's clock (whole seconds) move on, so the next message is newer. */
	private static void nextSecond() throws InterruptedException {
		// Over one second, so two timestamps at whole-second resolution differ.
		Thread.sleep(1100);
	}

	/** What each row of the list shows, as its adapter draws it. */
	private List<List<String>> rows(int listId) {
		ListView list = (ListView) host.view(listId);
		ListAdapter adapter = list.getAdapter();
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			// A null convertView makes the adapter build a fresh row, so the texts are what it
			// draws now.
			texts.addAll(Host.texts(adapter.getView(i, null, list)));
			rows.add(texts);
		}
		return rows;
	}

	/** The texts of the screen on top. */
	private List<String> texts() {
		return Host.texts(host.top());
	}

	/** The chat rows as their texts joined by "|", the times left out. */
	private List<String> chatRows() {
		List<String> out = new ArrayList<String>();
		for (List<String> row : rows(R.id.listView1)) {
			// Drops times such as "PM 03 : 07", so rows compare the same on any run.
			row.removeIf(t -> t.matches("(AM|PM) \\d\\d : \\d\\d"));
			out.add(String.join("|", row));
		}
		return out;
	}

	/** Scrolls the chat to its top, again while a page is still on its way, until it holds this many rows. */
	private void scrollToTop(int rows) {
		ListView list = (ListView) host.view(R.id.listView1);
		// setSelection runs again while short, because each page arrives later. Ending with more
		// rows than asked never matches, and until fails.
		host.until(rows + " rows", () -> {
			if (chatRows().size() < rows) {
				list.setSelection(0);
			}
			return chatRows().size() == rows;
		});
	}

	private static String day(LocalDateTime time) {
		// The English locale makes EEEE give English day names whatever the machine's default.
		return time.format(DateTimeFormatter.ofPattern("yyyy. M. d. EEEE", Locale.ENGLISH));
	}

	/** The chat screen's input box (the message rows hold views of the same id). */
	private EditText input() {
		// Found through the send button's parent, because bubbles also carry R.id.msg and a search
		// from the top could hit one.
		return (EditText) ((View) host.view(R.id.send).getParent()).findViewById(R.id.msg);
	}

	/** The peer uploads a file into the room in chunks, as the app's PT8_ST52 does, and returns its message index. */
	private static int upload(Peer from, int room, byte[] file, int type, String extension) throws Exception {
		int msgIndex = 0;
		int sent = 0;
		while (sent < file.length) {
			// 31 KiB chunks are 31744 bytes, so 50000 bytes go as 31744 + 18256.
			int size = Math.min(31 * 1024, file.length - sent);
			from.send(new Packet_PT8_ST52(room, msgIndex, file.length, sent, type, size, extension,
					Arrays.copyOfRange(file, sent, sent + size)), 8, 52);
			Packet_PT8_ST53 progress = new Packet_PT8_ST53(from.expect("PT-8 ST-53"));
			msgIndex = progress.getMsgIndex();
			// The next offset is what the server reports received, and later chunks carry the
			// index it gave. If recSize never grows, the loop never ends.
			sent = progress.getRecSize();
		}
		return msgIndex;
	}

	/** A row of the chat list as its adapter draws it. */
	private View chatRow(int position) {
		ListView list = (ListView) host.view(R.id.listView1);
		return list.getAdapter().getView(position, null, list);
	}

	/** The last intent for another app. */
	private Intent outside() {
		// Throws when no outside intent has been started yet.
		return host.outside.get(host.outside.size() - 1).intent;
	}

	/** Opens the chat screen's left menu and picks a row. */
	private void leftMenu(int item) {
		host.click(R.id.option1);
		host.clickItem(android.R.id.list, item);
	}

	/** Logs in and opens the only room from the chat tab. */
	private ChatingRoomActivity openOnlyRoom(Peer me, String title) {
		host.login(me);
		host.tab(1);
		host.until("the room", () -> rows(R.id.listView1).size() == 1);
		host.clickItem(R.id.listView1, 0);
		ChatingRoomActivity chat = host.until(ChatingRoomActivity.class);
		untilTitle(title);
		return chat;
	}

	/** The position of the message with this text in the chat list. */
	private int position(ChatingRoomActivity chat, String text) {
		for (int i = 0; i < chat.getAdapter().getCount(); i++) {
			if (text.equals(chat.getAdapter().getItem(i).getMsg())) {
				return i;
			}
		}
		// Used to fail the test at once when a message is not in the list.
		throw new AssertionError("no message " + text);
	}

	/** Long-presses a text message's bubble and picks an item of its menu. */
	private void messageMenu(ChatingRoomActivity chat, String text, int item) {
		chatRow(position(chat, text)).findViewById(R.id.msg).performLongClick();
		host.pick(item);
	}

	/** Long-presses a message's row (outside its bubble) and picks an item of its menu. */
	private void rowMenu(ChatingRoomActivity chat, String text, int item) {
		ListView list = (ListView) host.view(R.id.listView1);
		int position = position(chat, text);
		// The listener is called directly, with the position also passed as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, chatRow(position), position, position);
		host.pick(item);
	}

	/** The titles the message box lists. */
	private List<String> boxTitles() {
		List<String> titles = new ArrayList<String>();
		for (List<String> row : rows(R.id.notice_listView)) {
			titles.add(row.get(0));
		}
		return titles;
	}

	/** The room-list rows as title, last message and unread badge (time left out). */
	private List<String> roomRows() {
		List<String> out = new ArrayList<String>();
		for (List<String> row : rows(R.id.listView1)) {
			// Row texts are 0 title, 1 time, 2 last message and 3 the unread badge, which is
			// present only when unread.
			out.add(row.get(0) + "|" + row.get(2) + (row.size() > 3 ? "|" + row.get(3) : ""));
		}
		return out;
	}

	/** The index of the room the chat screen on top shows. */
	private int openedRoom() {
		// The room index comes as a string extra keyed by the activity's name.
		return Integer.parseInt(host.until(ChatingRoomActivity.class).getIntent().getStringExtra("ChatingRoomActivity"));
	}

	/** The chat screen's title once it shows this text. */
	private void untilTitle(final String title) {
		host.until("title " + title, () -> host.top() instanceof ChatingRoomActivity && host.text(R.id.titlebarText).equals(title));
	}

	/** Opens a friend's profile from the friends tab. */
	private void openProfile(String name) {
		host.tab(0);
		host.until("the friends list", () -> Tab0_Fragment.adapter != null && Tab0_Fragment.adapter.getCount() > 1);
		for (int i = 0; i < Tab0_Fragment.adapter.getCount(); i++) {
			if (Tab0_Fragment.adapter.getItem(i).getName().equals(name)) {
				// the search bar is the list's header view
				host.clickItem(R.id.listView1, i + 1);
			}
		}
		host.until(ProfileViewActivity.class);
		host.until("the profile", () -> host.text(R.id.titlebarText).startsWith(name));
	}

	/** Ticks these friends on the choice screen. */
	private void choose(String... names) {
		ChoiceActivity choice = host.until(ChoiceActivity.class);
		host.until("the friends to choose", () -> ((ListView) host.view(R.id.listView1)).getAdapter() != null);
		ListView list = (ListView) choice.findViewById(R.id.listView1);
		for (String name : names) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textView1);
				// A name that is not in the list is passed over without failing.
				if (row.getText().toString().equals(name)) {
					row.performClick();
				}
			}
		}
	}

	@Test
	public void chatTabListsRoomsAndMovesTheNewestUp() throws Exception {
		// Each test uses its own block of numbers, so registrations in one test never meet
		// another's.
		Peer ann = new Peer(host, "01061000001").register("Ann", 2, 25);
		Peer bob = new Peer(host, "01061000002").register("Bob", 1, 27);
		Peer me = new Peer(host, "01061000000").register("Me", 1, 30);
		me.phoneBook(ann, bob);
		me.close();
		int annRoom = ann.openRoom(me);
		say(ann, annRoom, "hi from Ann");
		// Ann's room was last written to just after midnight
		String midnight = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "000000";
		for (int index : host.server.store.rooms.get(annRoom).messages) {
			host.server.store.messages.get(index).time = midnight;
		}
		int bobRoom = bob.openRoom(me);
		say(bob, bobRoom, "hi from Bob");
		say(bob, bobRoom, "are you there?");
		// Keeps what comes after login at least a second newer than Bob's last line.
		nextSecond();

		host.login(me);
		host.tab(1);
		// newest first; the unread count holds the join line too
		host.until("two rooms", () -> roomRows().size() == 2);
		// Bob's 3 is his join line plus two lines; Ann's 2 is her join line plus one.
		assertEquals(List.of("Bob|are you there?|3", "Ann|hi from Ann|2"), roomRows());
		assertEquals("AM 12 : 00", rows(R.id.listView1).get(1).get(1));

		say(ann, annRoom, "still there?");
		host.until("Ann's room on top", () -> roomRows().get(0).startsWith("Ann"));
		assertEquals(List.of("Ann|still there?|3", "Bob|are you there?|3"), roomRows());
	}

	@Test
	public void profileOpensOneRoomAndPlusMakesAGroupAndInvites() throws Exception {
		Peer ann = new Peer(host, "01062000001").register("Ann", 2, 25);
		Peer bob = new Peer(host, "01062000002").register("Bob", 1, 27);
		Peer cat = new Peer(host, "01062000003").register("Cat", 2, 22);
		Peer me = new Peer(host, "01062000000").register("Me", 1, 30);
		me.phoneBook(ann, bob, cat);
		me.close();
		host.login(me);

		openProfile("Ann");
		host.click(R.id.chating);
		int pair = openedRoom();
		untilTitle("Ann(2)");
		host.back();
		host.until(MainActivity.class);
		// lines that came while the room was closed show last when it opens again
		say(ann, pair, "Are you home?");
		say(ann, pair, "Call me");
		openProfile("Ann");
		host.click(R.id.chating);
		assertEquals(pair, openedRoom());
		untilTitle("Ann(2)");
		host.until("the lines", () -> chatRows().size() == 3);
		assertEquals(List.of("Ann|Are you home?", "Ann|Call me"), chatRows().subList(1, 3));
		// Tapping chat on the profile again reused the pair room rather than opening a second one.
		assertEquals(1, host.server.store.rooms.values().stream().filter(r -> r.members.contains(me.uCode)).count());
		host.back();
		host.until(MainActivity.class);

		host.tab(1);
		// tapped before the friends have come, the button does nothing: the server answers later
		synchronized (host.server.store) {
			// Both taps happen while this thread holds the store's lock.
			host.click(R.id.titlebarRightBtn);
			host.until(ChoiceActivity.class);
			host.click(R.id.titlebarRightBtn);
		}
		assertEquals(ChoiceActivity.class, host.top().getClass());
		choose();
		// nobody ticked: the button does nothing
		host.click(R.id.titlebarRightBtn);
		assertEquals(ChoiceActivity.class, host.top().getClass());
		choose("Ann", "Bob");
		host.click(R.id.titlebarRightBtn);
		int group = openedRoom();
		// The title is the first friend's name plus the number of others, with the member count in
		// brackets.
		untilTitle("Ann and 2 more(3)");
		assertEquals(Set.of(me.uCode, ann.uCode, bob.uCode), host.server.store.rooms.get(group).members);

		host.click(R.id.titlebarLeftBtn);
		choose("Cat");
		host.click(R.id.titlebarRightBtn);
		untilTitle("Ann and 2 more(4)");
		host.until("the join line", () -> texts().contains("Cat joined"));
		assertEquals("Cat joined", chatRows().get(chatRows().size() - 1));
		// Cat's first ST-11 is the join line for the group.
		Packet_PT8_ST11 joined = new Packet_PT8_ST11(cat.expect("PT-8 ST-11"));
		assertEquals(group, joined.getRoomIndex());
	}

	@Test
	public void roomSendsReceivesPagesAndCountsUnread() throws Exception {
		Peer ann = new Peer(host, "01063000001").register("Ann", 2, 25);
		Peer me = new Peer(host, "01063000000").register("Me", 1, 30);
		me.phoneBook(ann);
		me.close();
		int room = ann.openRoom(me);
		// 20 old lines plus the join line are dated yesterday and 19 new ones today, so the room
		// holds 40.
		for (int i = 1; i <= 20; i++) {
			say(ann, room, "old " + i);
		}
		// the join line and the old ones were sent yesterday
		LocalDateTime yesterday = LocalDateTime.now().minusDays(1);
		for (int index : host.server.store.rooms.get(room).messages) {
			host.server.store.messages.get(index).time = yesterday.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
		}
		for (int i = 1; i <= 19; i++) {
			say(ann, room, "new " + i);
		}
		String today = day(LocalDateTime.now());

		host.login(me);
		host.tab(1);
		host.until("the room", () -> rows(R.id.listView1).size() == 1);
		host.clickItem(R.id.listView1, 0);
		untilTitle("Ann(2)");
		host.until("the newest 18", () -> chatRows().size() == 18);
		// The newest 18 are new 2..new 19. Day headers share a row's text and do not add rows.
		assertEquals(today + "|Ann|new 2", chatRows().get(0));
		assertEquals("Ann|new 19", chatRows().get(17));
		// scrolled to the top, the older ones page in by 18, each day under its own header
		scrollToTop(36);
		assertEquals(day(yesterday) + "|Ann|old 4", chatRows().get(0));
		assertEquals(today + "|Ann|new 1", chatRows().get(17));
		scrollToTop(40);
		// The last page holds the join line and old 1..old 3, which makes 40.
		assertEquals(day(yesterday) + "|Ann, Me joined", chatRows().get(0));

		// Ann types, then sends
		ann.send(new Packet_PT8_ST10(room, 0, 0, "typing"), 8, 10);
		host.until("Ann's preview", () -> chatRows().get(chatRows().size() - 1).equals("Ann|typing"));
		say(ann, room, "are you there?");
		host.until("Ann's message", () -> chatRows().get(chatRows().size() - 1).equals("Ann|are you there?"));
		// scrolled up, the list stays and a strip tells of it
		assertEquals("Ann : are you there?", host.text(R.id.tempMsg));
		// 41 is the 40 plus Ann's line; her preview row did not stay.
		assertEquals(41, chatRows().size());

		// a text goes to Ann, unread by her until she opens the room
		input().setText("yes, here");
		host.click(R.id.send);
		Packet_PT8_ST11 got = heard(ann);
		assertEquals("yes, here", got.getMsg());
		assertEquals(me.uCode, got.getSendUcode());
		// The leading "1" is my bubble's unread count, which goes once Ann reads.
		host.until("my message, unread", () -> chatRows().get(chatRows().size() - 1).equals("1|yes, here"));
		assertEquals("", input().getText().toString());
		// ST-23 marks the room read for Ann, and ST-24 is the answer to it.
		ann.send(new Packet_PT8_ST23(room), 8, 23);
		ann.expect("PT-8 ST-24");
		host.until("read by Ann", () -> chatRows().get(chatRows().size() - 1).equals("yes, here"));

		// with Ann in the room, she sees my typing
		input().setText("bye");
		// Typing alone sends Ann an ST-11 with msgIndex 0 holding the draft.
		Packet_PT8_ST11 typing = new Packet_PT8_ST11(ann.expect("PT-8 ST-11"));
		assertEquals(0, typing.getMsgIndex());
		assertEquals("bye", typing.getMsg());
		host.click(R.id.send);
		assertEquals("bye", heard(ann).getMsg());
		host.until("my second message", () -> chatRows().get(chatRows().size() - 1).equals("bye"));

		// reopened, the room shows its newest 18 again
		host.back();
		host.until(MainActivity.class);
		host.tab(1);
		host.clickItem(R.id.listView1, 0);
		untilTitle("Ann(2)");
		host.until("the history", () -> chatRows().size() == 18);
		// The newest 18 now end with Ann's line, then my two.
		assertEquals("Ann|are you there?", chatRows().get(15));
		assertEquals(List.of("yes, here", "bye"), chatRows().subList(16, 18));
		// older ones page in again, now from the phone's own store
		scrollToTop(36);
		// Three more messages moved both pages three on, from old 4 to old 7.
		assertEquals(day(yesterday) + "|Ann|old 7", chatRows().get(0));
	}

	@Test
	public void roomOpenedEmptyShowsWhatCameWhileAway() throws Exception {
		Peer ann = new Peer(host, "01063100001").register("Ann", 2, 25);
		Peer me = new Peer(host, "01063100000").register("Me", 1, 30);
		me.phoneBook(ann);
		me.close();
		int room = ann.openRoom(me);
		// a room with no messages yet
		synchronized (host.server.store) {
			// Cleared under the store's lock, as the other direct store changes are.
			host.server.store.rooms.get(room).messages.clear();
		}
		openOnlyRoom(me, "Ann(2)");
		assertEquals(0, chatRows().size());

		// Ann writes while I am in the room's settings
		host.click(R.id.titlebarRightBtn);
		host.until(ShowFragmentActivity.class);
		say(ann, room, "while you were away");
		host.back();
		host.until(ChatingRoomActivity.class);
		host.until("Ann's message", () -> chatRows().equals(List.of(day(LocalDateTime.now()) + "|Ann|while you were away")));
	}

	@Test
	public void photoGoesUpInChunksAndAVideoComesDownAndOpens() throws Exception {
		Peer ann = new Peer(host, "01064000001").register("Ann", 2, 25);
		Peer me = new Peer(host, "01064000000").register("Me", 1, 30);
		me.phoneBook(ann);
		me.close();
		int room = ann.openRoom(me);
		// a noisy photo, large enough to go in several chunks
		Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int y = 0; y < 1000; y++) {
			for (int x = 0; x < 1000; x++) {
				// Random colours keep PNG from compressing the photo under one chunk. The seed
				// makes every run the same.
				bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
			}
		}
		File photo = new File(host.app.getCacheDir(), "beach.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		ChatingRoomActivity chat = openOnlyRoom(me, "Ann(2)");
		// the album, photo; given up once, then picked
		leftMenu(0);
		host.pick(0);
		assertEquals(Intent.ACTION_PICK, outside().getAction());
		assertEquals("image/*", outside().getType());
		host.answer(Activity.RESULT_CANCELED, null);
		assertFalse(chat.isFooterAdded());
		leftMenu(0);
		host.pick(0);
		// answered as Host.answer does, but without letting the upload run yet
		shadowOf(chat).receiveResult(outside(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The toast text is shown if the footer is missing.
		assertTrue(host.toast(), chat.isFooterAdded());
		ListView list = (ListView) host.view(R.id.listView1);
		ProgressBar progress = (ProgressBar) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.progressBar1);
		assertEquals(0, progress.getProgress());
		host.until("the upload", () -> !chat.isFooterAdded() && chat.getAdapter().getCount() == 2);
		assertEquals(100, progress.getProgress());

		// Ann gets the photo the app sent
		Packet_PT8_ST11 got = heard(ann);
		// State 5 is a photo, 6 a video and 7 a contact.
		assertEquals(5, got.getState());
		File mine = new File(TokTokTokApplication.FOLDER_FILE + room + "/" + got.getMsgIndex() + "_");
		// More than one 31 KiB chunk was needed.
		assertTrue(mine.length() > 31 * 1024);
		// halved, the most that brings it within the app's limit
		assertEquals(500, BitmapFactory.decodeFile(mine.getPath()).getWidth());
		try (InputStream in = new URL(GlobalDefine.PHP_DOWNLOAD + got.getMsg()).openStream()) {
			assertArrayEquals(Files.readAllBytes(mine.toPath()), in.readAllBytes());
		}
		assertEquals(View.VISIBLE, chatRow(1).findViewById(R.id.preview).getVisibility());

		// Ann sends a video: it comes down and opens
		byte[] video = new byte[50000];
		random.nextBytes(video);
		int videoIndex = upload(ann, room, video, 6, "mp4");
		host.until("the video", () -> chat.getAdapter().getCount() == 3);
		// Completes the pending downloads of the shadowed DownloadManager.
		host.completeDownloads();
		File copy = new File(TokTokTokApplication.FOLDER_FILE + room + "/" + videoIndex + "_");
		host.until("the video downloaded", () -> copy.exists());
		assertArrayEquals(video, Files.readAllBytes(copy.toPath()));
		// the finished download stays with the download manager, as removing it there deletes its file
		assertEquals(1, shadowOf((DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		Thread.sleep(2100);
		chatRow(2).findViewById(R.id.preview).performClick();
		host.pump();
		assertEquals(Intent.ACTION_VIEW, outside().getAction());
		assertEquals("video/*", outside().getType());
		assertEquals(Uri.fromFile(copy), outside().getData());
		// my own photo opens from the copy kept when it went up
		Thread.sleep(2100);
		chatRow(1).findViewById(R.id.preview).performClick();
		host.pump();
		assertEquals("image/*", outside().getType());
		assertEquals(Uri.fromFile(mine), outside().getData());
	}

	@Test
	public void contactGoesAsABubbleThatOffersToAddIt() throws Exception {
		Peer ann = new Peer(host, "01065000001").register("Ann", 2, 25);
		Peer me = new Peer(host, "01065000000").register("Me", 1, 30);
		me.phoneBook(ann);
		me.close();
		int room = ann.openRoom(me);
		host.contacts("Dan", "010-5555-6666", "Eve", "010-7777-8888");
		ChatingRoomActivity chat = openOnlyRoom(me, "Ann(2)");

		// the picker given up sends nothing; then Eve is picked
		leftMenu(2);
		assertEquals(Intent.ACTION_PICK, outside().getAction());
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, outside().getData());
		host.answer(Activity.RESULT_CANCELED, null);
		leftMenu(2);
		// Row 2 is Eve, the second contact added. The message is "number,name".
		host.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/2")));
		Packet_PT8_ST11 got = heard(ann);
		assertEquals(7, got.getState());
		assertEquals("010-7777-8888,Eve", got.getMsg());
		// Ann sends one back
		ann.send(new Packet_PT8_ST10(room, 1, 7, "010-1234-5678,Fay"), 8, 10);
		host.until("two contacts", () -> chat.getAdapter().getCount() == 3);
		for (int i = 1; i <= 2; i++) {
			assertEquals(7, chat.getAdapter().getItem(i).getChatState());
			assertEquals(View.VISIBLE, chatRow(i).findViewById(R.id.preview).getVisibility());
			assertEquals(View.GONE, chatRow(i).findViewById(R.id.msg).getVisibility());
		}
		assertEquals("Ann", ((TextView) chatRow(2).findViewById(R.id.name)).getText().toString());

		chatRow(2).findViewById(R.id.preview).performClick();
		host.pump();
		assertEquals(Intent.ACTION_INSERT, outside().getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, outside().getData());
		assertEquals("010-1234-5678", outside().getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("Fay", outside().getStringExtra(ContactsContract.Intents.Insert.NAME));
	}

	@Test
	public void messageMenuCopiesDeletesReportsAndSavesToTheBox() throws Exception {
		Peer ann = new Peer(host, "01066000001").register("Ann", 2, 25);
		Peer me = new Peer(host, "01066000000").register("Me", 1, 30);
		me.phoneBook(ann);
		me.close();
		int room = ann.openRoom(me);
		for (String text : List.of("first", "second", "third")) {
			say(ann, room, text);
		}
		ChatingRoomActivity chat = openOnlyRoom(me, "Ann(2)");
		host.until("the messages", () -> chat.getAdapter().getCount() == 4);

		// the row's menu copies, saves and deletes; the bubble's saves and reports
		rowMenu(chat, "first", 1);
		ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		messageMenu(chat, "second", 0);
		rowMenu(chat, "third", 0);
		rowMenu(chat, "first", 2);
		assertEquals(List.of("Ann|second", "Ann|third"), chatRows().subList(1, 3));
		// The 3 rows are the join line, second and third.
		assertEquals(3, chatRows().size());

		// a report with no reason picked is refused; with one it goes
		int second = chat.getAdapter().getItem(position(chat, "second")).getMsgIndex();
		messageMenu(chat, "second", 3);
		host.until(ReportMessageActivity.class);
		host.click(R.id.report_message_send);
		assertEquals(host.string(R.string.fail), host.toast());
		host.click(R.id.report_message_promote);
		host.type(R.id.msg, "selling things");
		host.click(R.id.report_message_send);
		host.until(ChatingRoomActivity.class);
		assertEquals(host.string(R.string.success), host.toast());
		Store.Report report = host.server.store.reports.get(host.server.store.reports.size() - 1);
		assertEquals(second, report.msgIndex);
		// The promote choice is sent as reason 2.
		assertEquals(2, report.reason);
		assertEquals("selling things", report.text);

		// the box lists the saved two; one goes, the other back into the input
		leftMenu(4);
		host.until(MessageBoxActivity.class);
		assertEquals(List.of("second", "third"), boxTitles());
		ListView box = (ListView) host.view(R.id.notice_listView);
		// In the box menu, item 0 deletes and item 1 puts the text into the input.
		box.getOnItemLongClickListener().onItemLongClick(box, null, 0, 0);
		host.pick(0);
		assertEquals(List.of("third"), boxTitles());
		box.getOnItemLongClickListener().onItemLongClick(box, null, 0, 0);
		host.pick(1);
		host.until(ChatingRoomActivity.class);
		// The input fills only once the clock has moved on 300 ms.
		host.advance(300);
		assertEquals("third", input().getText().toString());
	}

	@Test
	public void mediaCollectionShowsTheRoomsPhotosAndOpensTheGallery() throws Exception {
		Peer ann = new Peer(host, "01067000001").register("Ann", 2, 25);
		Peer me = new Peer(host, "01067000000").register("Me", 1, 30);
		me.phoneBook(ann);
		me.close();
		int room = ann.openRoom(me);
		Random random = new Random(2);
		byte[] file = new byte[2000];
		random.nextBytes(file);
		int first = upload(ann, room, file, 5, "jpg");
		say(ann, room, "look at these");
		int second = upload(ann, room, file, 5, "jpg");
		int video = upload(ann, room, file, 6, "mp4");
		ChatingRoomActivity chat = openOnlyRoom(me, "Ann(2)");
		// The 5 rows are the join line, three uploads and one text.
		host.until("the messages", () -> chat.getAdapter().getCount() == 5);

		leftMenu(3);
		host.until(CollectionMediaActivity.class);
		GridView grid = (GridView) host.view(R.id.collectionMedia_gridView);
		// Only the three media messages are listed; the text is left out.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		host.pump();
		GalleryActivity gallery = host.until(GalleryActivity.class);
		String url = GlobalDefine.PHP_IMAGE + "chat_";
		// Each entry is state|Cnb|url, with the url built as chat_<msgIndex>.<extension>.
		assertArrayEquals(new String[] { "5|Cnb|" + url + first + ".jpg", "5|Cnb|" + url + second + ".jpg", "6|Cnb|" + url + video + ".mp4" },
				gallery.getIntent().getStringArrayExtra(GalleryActivity.EXTRA_KEY_URLS));
		ViewPager pager = (ViewPager) host.view(R.id.pager);
		// The gallery opens at the tapped item.
		assertEquals(1, pager.getCurrentItem());
		// the video's page plays it
		pager.setCurrentItem(2, false);
		host.pump();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// the fragments' views come wrapped; only a video's page answers a tap
			View page = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			if (page.hasOnClickListeners()) {
				page.performClick();
			}
		}
		host.pump();
		assertEquals(Intent.ACTION_VIEW, outside().getAction());
		assertEquals(Uri.parse(url + video + ".mp4"), outside().getData());
	}

	@Test
	public void roomSettingsColourMembersAlarmAndLeave() throws Exception {
		Peer ann = new Peer(host, "01068000001").register("Ann", 2, 25);
		Peer bob = new Peer(host, "01068000002").register("Bob", 1, 27);
		Peer me = new Peer(host, "01068000000").register("Me", 1, 30);
		me.phoneBook(ann, bob);
		me.close();
		ann.openRoom(me);
		int group = ann.openRoom(bob, me);
		host.login(me);
		host.tab(1);
		host.until("two rooms", () -> rows(R.id.listView1).size() == 2);
		// The group is whichever row is not titled "Ann".
		host.clickItem(R.id.listView1, rows(R.id.listView1).get(0).get(0).equals("Ann") ? 1 : 0);
		untilTitle("Ann and 2 more(3)");

		// a background colour
		host.click(R.id.titlebarRightBtn);
		host.until(ShowFragmentActivity.class);
		host.click(R.id.set_background);
		host.until("the background screen", () -> ((ShowFragmentActivity) host.top()).type == 11);
		// a photo from the album, cropped: the screen is made again while the gallery is up
		host.click(R.id.set_background_pick_albam);
		Uri photo = host.outside.get(host.outside.size() - 1).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop step after the screen is rebuilt still writes to the same EXTRA_OUTPUT.
		host.recreate();
		host.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(photo, host.outside.get(host.outside.size() - 1).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		host.answer(Activity.RESULT_OK, null);
		// The path is kept in TokTokTokBackground under the room index.
		assertEquals(photo.getPath(), host.app.getSharedPreferences("TokTokTokBackground", 0).getString(group + "", null));
		// a background colour, offered still when the screen is made again
		host.click(R.id.set_background_color);
		host.recreate();
		DialogFragment colours = (DialogFragment) ((ShowFragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("");
		GridView grid = (GridView) colours.getDialog().findViewById(R.id.gridView1);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		host.pump();
		host.back();
		host.back();
		ChatingRoomActivity chat = host.until(ChatingRoomActivity.class);
		int colour = host.app.getResources().getIntArray(R.array.background_color)[2];
		assertEquals(colour, ((ColorDrawable) chat.findViewById(R.id.chatingRoom).getBackground()).getColor());

		// the members
		host.click(R.id.titlebarRightBtn);
		host.click(R.id.set_join_person);
		host.until("the members", () -> host.top() instanceof ShowFragmentActivity && ((ShowFragmentActivity) host.top()).type == 12
				&& rows(R.id.listView1).size() == 3);
		List<String> names = new ArrayList<String>();
		for (List<String> row : rows(R.id.listView1)) {
			names.add(row.get(0));
		}
		assertEquals(List.of("Ann", "Bob", "Me"), names);
		host.back();

		// the alarm, off and on again
		View alarm = host.view(R.id.set_alarm);
		// Selected means the alarm is on; the server keeps the members who turned it off.
		assertTrue(alarm.isSelected());
		host.click(R.id.set_alarm);
		host.until("the alarm off", () -> !alarm.isSelected());
		assertTrue(host.server.store.rooms.get(group).alarmOff.contains(me.uCode));
		host.click(R.id.set_alarm);
		host.until("the alarm on", () -> alarm.isSelected());
		assertFalse(host.server.store.rooms.get(group).alarmOff.contains(me.uCode));

		// leaving, from the settings opened again, closes the room and takes it off the list
		host.back();
		host.until(ChatingRoomActivity.class);
		host.click(R.id.titlebarRightBtn);
		host.until(ShowFragmentActivity.class);
		host.click(R.id.set_chatingroom_out);
		host.until(MainActivity.class);
		host.until("one room", () -> rows(R.id.listView1).size() == 1);
		assertEquals("Ann", rows(R.id.listView1).get(0).get(0));
		Packet_PT8_ST11 left = new Packet_PT8_ST11(bob.expect("PT-8 ST-11"));
		// Bob's earlier ST-11s are passed over until the leave line, which is state 3.
		while (left.getState() != 3) {
			left = new Packet_PT8_ST11(bob.expect("PT-8 ST-11"));
		}
		assertEquals("Me left", left.getMsg());
	}
}
