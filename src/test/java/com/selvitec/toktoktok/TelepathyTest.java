/*
 * End-to-end tests of the telepathy features: keyword registration and deletion on tab 2 with its
 * points and refill timer, earning points by inviting contacts over SMS, keyword matches leading
 * into shared rooms and the counts on tab 3, icon reuse in the room list, and the block powers in
 * a room of three. Other users are Peer connections that send the app's own packet classes to the
 * server and wait for named replies, while the app is driven through host. Helpers read what the
 * screen shows, such as list rows as their adapter renders them, the latest dialog's title and
 * message and the chat adapter's messages, and read the server's store under its lock.
 */
package com.selvitec.toktoktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvitec.toktoktok.adapter.NoneRoomListAdapter;
import com.selvitec.toktoktok.dialog.BlockDisableDialog;
import com.selvitec.toktoktok.dialog.PersonPickerDialog;
import com.selvitec.toktoktok.dialog.TelepathyChatingAbleDialog;
import com.selvitec.toktoktok.dto.MsgDTO;
import com.selvitec.toktoktok.dto.RoomListDTO;
import com.selvitec.toktoktok.fragment.HaveRoomListFragment;
import com.selvitec.toktoktok.fragment.HaveTelepathyListFragment;
import com.selvitec.toktoktok.packet.pt05.Packet_PT5_ST10;
import com.selvitec.toktoktok.packet.pt06.Packet_PT6_ST01;
import com.selvitec.toktoktok.packet.pt07.Packet_PT7_ST01;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST23;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST25;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST28;
import com.selvitec.toktoktok2.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

public class TelepathyTest extends AppTest {

	// ---- other users, through the project's packets ----

	/** The peer registers a keyword for anyone, as tab 2 does, and waits for the answer. */
	private static void keyword(Peer p, String word) throws Exception {
		// Sending PT-6 ST-1 and waiting for PT-6 ST-2 means the keyword is stored before the
		// caller goes on, so a later registration by the app can match it.
		p.send(new Packet_PT6_ST01(word, 0, 0, 0), 6, 1);
		p.expect("PT-6 ST-2");
	}

	/** The peer opens the room, as the chat screen does, so room pushes reach it. */
	private static void view(Peer p, int room) throws Exception {
		// Waiting for PT-8 ST-24 means the server has the peer in the room before anything that
		// pushes to it happens.
		p.send(new Packet_PT8_ST23(room), 8, 23);
		p.expect("PT-8 ST-24");
	}

	/**
	 * Sends the block request without waiting; callers wait for PT-8 ST-26 themselves.
	 */
	private static void block(Peer p, Peer target, int room) throws Exception {
		p.send(new Packet_PT8_ST25(room, target.uCode), 8, 25);
	}

	// ---- reading the app ----

	/** The first text of each row of the list, as its adapter draws it (header views left out). */
	private static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			List<String> texts = new ArrayList<String>();
			texts.addAll(Host.texts(adapter.getView(i, null, list)));
			rows.add(String.join(" ", texts));
		}
		return rows;
	}

	/** The fragment shown last in the main screen's container. */
	private Fragment shown() {
		return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/**
	 * Waits for a fragment of the type in the main container, then takes listView1 from that
	 * fragment's own view, so a list left from an earlier fragment is not returned.
	 */
	private ListView shownList(Class<? extends Fragment> type) {
		host.until(type.getSimpleName(), () -> type.isInstance(shown()));
		return (ListView) shown().getView().findViewById(R.id.listView1);
	}

	/** The dialog fragment of this type on the chat screen, once it is showing. */
	private <T extends DialogFragment> T dialogFragment(Class<T> type) {
		// Being added is not enough: the fragment must also have a Dialog that is showing, which
		// is what a click inside it needs.
		host.until(type.getSimpleName(), () -> {
			Fragment f = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("");
			return type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing();
		});
		return type.cast(((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag(""));
	}

	/**
	 * Clicks a view inside the dialog fragment's content, then pumps so the work the click queues
	 * has run before the caller checks.
	 */
	private void clickIn(DialogFragment f, int id) {
		f.getView().findViewById(id).performClick();
		host.pump();
	}

	private void untilToast(String text) {
		host.until("toast " + text, () -> text.equals(host.toast()));
	}

	/**
	 * Reads under the store's lock so the keyword list is not read while server code holding the
	 * same lock changes it; null means the peer has no such keyword, which the deletion check
	 * relies on.
	 */
	private Store.Keyword stored(Peer p, String word) {
		synchronized (host.server.store) {
			for (Store.Keyword k : host.server.store.keywords) {
				if (k.uCode == p.uCode && k.word.equals(word)) {
					return k;
				}
			}
		}
		return null;
	}

	/** Types the keyword on tab 2 and sends it with the filters picked. */
	private void registerOnTab2(String word) {
		host.type(R.id.teleWord, word);
		host.click(R.id.teleSend);
	}

	// ---- J18 ----

	@Test
	public void telepathyTabRegistersListsAndDeletesKeywords() throws Exception {
		Peer me = new Peer(host, "01070000000").register("Me", 1, 30);
		me.close();

		// A new user starts with 3 points, shown as the third ability selected and the fourth not.
		host.login(me);
		host.until("the points", () -> host.text(R.id.count).equals(host.string(R.string.tele_telekinesis) + " : 3"));
		assertTrue(host.view(R.id.teleAbility3).isSelected());
		assertFalse(host.view(R.id.teleAbility4).isSelected());
		// a point comes back every 10 minutes: the timer counts down from there
		host.until("the refill timer", () -> host.text(R.id.time).matches("09 : 5\\d"));
		// away from the tab the timer stops; back on it, it runs again
		TextView time = (TextView) host.view(R.id.time);
		// The text is kept so that a minute off the tab can be compared: had the timer run, 09 :
		// 5x would have become 08 : 5x.
		String shown = time.getText().toString();
		host.tab(0);
		host.advance(60000);
		assertEquals(shown, time.getText().toString());
		host.tab(2);
		// Back on the tab any value under ten minutes is accepted, as the exact point it resumes
		// from is not pinned.
		host.until("the refill timer again", () -> host.text(R.id.time).matches("0\\d : \\d\\d"));

		// men in their 20s
		host.click(R.id.teleGender);
		// Gender item 1 is Male and age item 2 the 20s; the upper age then shows 20s by itself,
		// and the store keeps the range as 20 to 30.
		host.pick(1);
		host.click(R.id.teleAgeFrom);
		host.pick(2);
		assertEquals("20s", host.text(R.id.teleAgeTo));
		registerOnTab2("coffee");
		untilToast(host.string(R.string.tele_reg_success));
		ListView list = (ListView) host.view(R.id.listView1);
		// Each registration spends one point: 3 becomes 2 here, tea and juice bring it to 0, and
		// so milk is refused.
		host.until("the keyword listed", () -> rows(list).equals(List.of("coffee Male 20s ~ 20s")));
		host.until("a point spent", () -> host.text(R.id.count).endsWith(" : 2"));
		Store.Keyword coffee = stored(me, "coffee");
		assertEquals(1, coffee.gender);
		assertEquals(20, coffee.ageFrom);
		assertEquals(30, coffee.ageTo);

		// anyone of any age
		host.click(R.id.teleGender);
		host.pick(0);
		host.click(R.id.teleAgeFrom);
		host.pick(0);
		registerOnTab2("tea");
		host.until("two keywords", () -> rows(list).size() == 2);
		assertEquals(List.of("coffee Male 20s ~ 20s", "tea Any Any ~ Any"), rows(list));

		// The empty word is refused with no wait, while the repeated coffee is refused only after
		// the server answers, so that toast needs a wait.
		registerOnTab2("");
		assertEquals(host.string(R.string.tele_write_msg), host.toast());
		registerOnTab2("coffee");
		untilToast(host.string(R.string.tele_reg_arleady_send));
		registerOnTab2("juice");
		host.until("three keywords", () -> rows(list).size() == 3);
		host.until("no point left", () -> host.text(R.id.count).endsWith(" : 0"));
		registerOnTab2("milk");
		untilToast(host.string(R.string.tele_reg_lack_telekinesis));
		assertEquals(3, rows(list).size());

		// Row 1 is tea; the first choice of the menu it opens deletes it from both the list and
		// the store, leaving coffee and juice in order.
		host.clickItem(R.id.listView1, 1);
		host.pick(0);
		host.until("tea deleted", () -> rows(list).size() == 2);
		assertEquals(List.of("coffee Male 20s ~ 20s", "juice Any Any ~ Any"), rows(list));
		assertEquals(null, stored(me, "tea"));
	}

	// ---- J19 ----

	@Test
	public void invitingContactsBySmsEarnsPoints() throws Exception {
		// Of four contacts Friend is already a friend and Member is registered; only Sue and Tom
		// get an SMS invitation, and the send to Member is the one failure.
		Peer friend = new Peer(host, "01071000001").register("Friend", 2, 28);
		Peer member = new Peer(host, "01071000002").register("Member", 1, 33);
		Peer me = new Peer(host, "01071000000").register("Me", 1, 30);
		me.phoneBook(friend);
		me.close();
		host.contacts("Friend", "010-7100-0001", "Member", "010-7100-0002", "Sue", "010-7100-0003", "Tom", "010-7100-0004");

		host.login(me);
		host.until("the points", () -> host.text(R.id.count).endsWith(" : 3"));
		host.click(R.id.teleAbilityAdd);
		host.until(SendFriendActivity.class);
		host.press(DialogInterface.BUTTON_POSITIVE);
		ListView list = (ListView) host.view(R.id.listView1);
		// a friend is not offered
		host.until("the contacts", () -> rows(list).size() == 3);
		assertEquals(List.of("Member", "Sue", "Tom"), rows(list));

		// Sending with nothing checked gives the no-selection toast.
		host.click(R.id.titlebarRightBtn);
		assertEquals(host.string(R.string.send_friend_fail_selected_friend), host.toast());

		// All three offered rows are checked: 2 sends succeed and 1 fails, and the toast names 5
		// points, the 3 held plus one per successful invitation.
		for (int i = 0; i < 3; i++) {
			list.setItemChecked(i, true);
		}
		host.click(R.id.titlebarRightBtn);
		// The dialog's title counts answered sends out of those checked, so 3 / 3 means every
		// answer has come.
		host.until("all answered", () -> "3 / 3".equals(shadowTitle()));
		assertEquals(host.string(R.string.success) + " : 2\n" + host.string(R.string.fail) + " : 1", shadowMessage());
		assertEquals(host.string(R.string.send_friend_success_message).replace("XXX", "5"), host.toast());
		List<String> log = host.server.getLog();
		assertTrue(log.stream().anyMatch(l -> l.startsWith("SMS to 821071000003: Me invites you")));
		assertTrue(log.stream().anyMatch(l -> l.startsWith("SMS to 821071000004: Me invites you")));
		assertFalse(log.stream().anyMatch(l -> l.startsWith("SMS to 821071000002: Me invites")));

		host.back();
		host.until(MainActivity.class);
		host.until("the points raised", () -> host.text(R.id.count).endsWith(" : 5"));
	}

	/** The title of the dialog on screen, or null. */
	private String shadowTitle() {
		// Null both when no alert dialog has been shown and when the latest one is no longer
		// showing, so a wait on a title cannot match a closed dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getTitle());
	}

	/**
	 * String.valueOf turns a missing message into the text "null", which then fails the comparison
	 * instead of throwing.
	 */
	private String shadowMessage() {
		return String.valueOf(shadowOf(host.dialog()).getMessage());
	}

	// ---- J20 ----

	/** Waits for the match dialog, checks what it shows, and returns the peer's own match push. */
	private Packet_PT7_ST01 matched(Peer other, String word, String otherName, String myName) throws Exception {
		host.until("the match dialog", () -> host.string(R.string.tele_chain).equals(shadowTitle()));
		assertEquals(host.string(R.string.chain_word) + " : " + word + "\n" + host.string(R.string.name) + " : " + otherName,
				shadowMessage());
		Packet_PT7_ST01 chain = new Packet_PT7_ST01(other.expect("PT-7 ST-1"));
		assertEquals(word, chain.getWord());
		assertEquals(myName, chain.getName());
		return chain;
	}

	/**
	 * The room index travels as a string extra keyed ChatingRoomActivity on the chat screen's
	 * intent; parseInt throws when it is absent.
	 */
	private int roomOnScreen() {
		return Integer.parseInt(host.top().getIntent().getStringExtra("ChatingRoomActivity"));
	}

	private List<String> messages() {
		List<String> texts = new ArrayList<String>();
		for (MsgDTO m : ((ChatingRoomActivity) host.top()).getAdapter().getList()) {
			texts.add(m.getMsg());
		}
		return texts;
	}

	@Test
	public void matchDialogAndMyTelepathyTabLeadToTheRooms() throws Exception {
		// Ann holds three keywords before the login, so each of the app's registrations matches
		// her at once and opens a room.
		Peer ann = new Peer(host, "01072000001").register("Ann", 2, 25);
		Peer me = new Peer(host, "01072000000").register("Me", 1, 30);
		me.close();
		keyword(ann, "rain");
		keyword(ann, "snow");
		keyword(ann, "wind");

		host.login(me);
		host.until("the points", () -> host.text(R.id.count).endsWith(" : 3"));
		registerOnTab2("rain");
		matched(ann, "rain", "Ann", "Me");
		// Negative leaves rain's room unopened, positive opens snow's and negative again leaves
		// wind's; these choices set the tab 3 counts.
		host.press(DialogInterface.BUTTON_NEGATIVE);
		registerOnTab2("snow");
		int snow = matched(ann, "snow", "Ann", "Me").getRoomIndex();
		host.press(DialogInterface.BUTTON_POSITIVE);
		host.until(ChatingRoomActivity.class);
		assertEquals(snow, roomOnScreen());
		host.until("the room's first line", () -> messages().equals(List.of("Ann, Me joined")));
		host.back();
		host.until(MainActivity.class);
		registerOnTab2("wind");
		int wind = matched(ann, "wind", "Ann", "Me").getRoomIndex();
		host.press(DialogInterface.BUTTON_NEGATIVE);
		// Ann waits for both PT-8 ST-11 replies, so both messages have reached the server before
		// tab 3 is read.
		ann.say(snow, "snowing here");
		ann.say(wind, "windy");
		ann.expect("PT-8 ST-11");
		ann.expect("PT-8 ST-11");

		// rain and wind were never opened; snow and wind have a message I have not read
		host.tab(3);
		host.until("the counts", () -> host.text(R.id.my_new_telepathy).equals("2") && host.text(R.id.my_new_message).equals("2"));
		host.click(R.id.my_new_telepathy_layout);
		// The new-telepathy list shows the unopened keywords, rain then wind; row 1 is wind, whose
		// room list holds only Ann's room.
		ListView keywords = shownList(HaveTelepathyListFragment.class);
		host.until("the keywords", () -> rows(keywords).equals(List.of("rain", "wind")));
		host.clickItem(keywords, 1);
		ListView rooms = shownList(HaveRoomListFragment.class);
		host.until("wind's room", () -> rows(rooms).size() == 1);
		assertTrue(rows(rooms).get(0).startsWith("Ann"));
		host.clickItem(rooms, 0);
		host.until(ChatingRoomActivity.class);
		assertEquals(wind, roomOnScreen());
		host.until("the message", () -> messages().equals(List.of("Ann, Me joined", "windy")));

		host.back();
		host.until(MainActivity.class);
		// Opening wind lowers both counts from 2 to 1: rain stays unopened and snow's message
		// stays unread.
		host.until("the counts after reading wind", () -> host.text(R.id.my_new_telepathy).equals("1") && host.text(R.id.my_new_message).equals("1"));
	}

	@Test
	public void aRoomRowReusedForAGroupRoomKeepsTheGroupIcon() throws Exception {
		// The picture key 7 maps to ann.png, an image 40 pixels wide; both rows carry 7, while the
		// second is named as a group room.
		synchronized (host.server.store) {
			host.server.store.files.put("ann.png", FriendsTest.png(40, 0x336699));
		}
		NoneRoomListAdapter adapter = new NoneRoomListAdapter(host.app);
		adapter.getPicIndexKey().put("7", "ann.png");
		adapter.getList().add(new RoomListDTO(1, 2, 7, "20261213000000", "Ann", "", "rain", 0, 25, 2, 1));
		adapter.getList().add(new RoomListDTO(2, 3, 7, "20261213000000", "rain-Group(3)", "", "rain", 0, 0, 0, 1));
		ListView list = new ListView(host.app);
		// Ann's photo starts loading, and her row is reused for the group room
		ImageView icon = (ImageView) adapter.getView(1, adapter.getView(0, null, list), list).findViewById(R.id.profileImage);
		// another row for Ann shows her photo once it has come
		ImageView ann = (ImageView) adapter.getView(0, null, list).findViewById(R.id.profileImage);
		// Once Ann's photo has arrived in another row and half a second more has passed, the
		// reused view must still show the group icon, so the late photo load did not overwrite it.
		host.until("Ann's photo", () -> ann.getDrawable() != null && ann.getDrawable().getIntrinsicWidth() == 40);
		host.advance(500);
		assertEquals(R.drawable.profile_group, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	// ---- J21 ----

	/** Does what the chat screen's option opens, and waits for the toast of the server's answer. */
	private <T extends DialogFragment> void usePower(int option, Class<T> type, String toast) {
		// ShadowToast.reset clears earlier toasts, so the wait matches only the answer to this
		// use; the dialog must close whether the power was granted or refused.
		host.click(R.id.option2);
		host.click(option);
		T dialog = dialogFragment(type);
		ShadowToast.reset();
		clickIn(dialog, R.id.use);
		untilToast(toast);
		host.until("the dialog closed", () -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
	}

	/**
	 * Blocked means the message field takes no focus and the clear option is enabled; once either
	 * fails the input counts as free.
	 */
	private boolean inputBlocked() {
		return !host.view(R.id.msg).isFocusable() && host.view(R.id.option2_clear).isEnabled();
	}

	@Test
	public void groupRoomPowersBlockAndLiftAsTheServerDecides() throws Exception {
		Peer quinn = new Peer(host, "01073000002").register("Quinn", 2, 26);
		Peer paul = new Peer(host, "01073000001").register("Paul", 1, 31);
		Peer me = new Peer(host, "01073000000").register("Me", 1, 30);
		// an invitation earns me a fourth point
		me.send(new Packet_PT5_ST10("821073009999"), 5, 10);
		me.expect("PT-5 ST-11");
		me.close();
		keyword(quinn, "star");
		keyword(paul, "star");
		// Paul's star matches Quinn's, so his push gives the room the app will join as its third
		// member.
		int room = new Packet_PT7_ST01(paul.expect("PT-7 ST-1")).getRoomIndex();

		host.login(me);
		registerOnTab2("star");
		matched(quinn, "star", "Quinn", "Paul");
		host.press(DialogInterface.BUTTON_POSITIVE);
		host.until(ChatingRoomActivity.class);
		assertEquals(room, roomOnScreen());
		// a room of three: the powers are offered
		host.until("the powers", () -> host.view(R.id.option2).getVisibility() == View.VISIBLE);
		// Both peers open the room so that its pushes, such as PT-8 ST-28, reach them.
		view(paul, room);
		view(quinn, room);

		// I block Paul: the server refuses his messages for 60 seconds
		host.click(R.id.option2);
		host.click(R.id.option2_block);
		PersonPickerDialog picker = dialogFragment(PersonPickerDialog.class);
		ListView members = (ListView) picker.getView().findViewById(R.id.listView1);
		host.until("the members", () -> rows(members).size() == 2);
		ShadowToast.reset();
		// Using the picker with nobody chosen is refused at once with block_message3.
		clickIn(picker, R.id.use);
		assertEquals(host.string(R.string.block_message3), host.toast());
		// The members' order is not fixed, so Paul's row is found by its text.
		int paulRow = rows(members).get(0).startsWith("Paul") ? 0 : 1;
		assertTrue(rows(members).get(paulRow).startsWith("Paul"));
		host.clickItem(members, paulRow);
		clickIn(picker, R.id.use);
		untilToast(host.string(R.string.success));
		// Paul is blocked for 60 seconds; his message while blocked brings another PT-8 ST-28 with
		// time left, and it never appears in the room.
		assertEquals(60, new Packet_PT8_ST28(paul.expect("PT-8 ST-28")).getTime());
		paul.say(room, "let me talk");
		assertTrue(new Packet_PT8_ST28(paul.expect("PT-8 ST-28")).getTime() > 0);

		// Quinn blocks me: my input stops, counting down
		block(quinn, me, room);
		quinn.expect("PT-8 ST-26");
		host.until("my input blocked", this::inputBlocked);
		host.advance(20000);
		// After 20 of the 60 seconds the field shows the block text with 39 or 40 seconds left,
		// allowing for where the countdown's second falls.
		assertTrue(host.text(R.id.msg).matches(host.string(R.string.block_already).replace("XXX", "(39|40)")));

		// "chatting able" frees the others; my own block stays. The screen turns with the dialog open.
		host.click(R.id.option2);
		host.click(R.id.option2_telepathy);
		dialogFragment(TelepathyChatingAbleDialog.class);
		// The screen turns with the dialog open; the helper then waits for the restored dialog
		// before using it.
		host.recreate();
		ShadowToast.reset();
		clickIn(dialogFragment(TelepathyChatingAbleDialog.class), R.id.use);
		untilToast(host.string(R.string.success));
		// Time 0 in Paul's PT-8 ST-28 means his block is lifted, so his next message shows while
		// the app's own input stays blocked.
		assertEquals(0, new Packet_PT8_ST28(paul.expect("PT-8 ST-28")).getTime());
		paul.say(room, "free again");
		host.until("Paul's message", () -> messages().contains("free again"));
		assertFalse(messages().contains("let me talk"));
		assertTrue(inputBlocked());

		// Clear spends the last point and lifts the app's own block.
		usePower(R.id.option2_clear, BlockDisableDialog.class, host.string(R.string.success));
		assertFalse(inputBlocked());

		// no points left: both powers are refused, and the block runs its time
		block(quinn, me, room);
		quinn.expect("PT-8 ST-26");
		host.until("my input blocked again", this::inputBlocked);
		usePower(R.id.option2_clear, BlockDisableDialog.class, host.string(R.string.block_lack_ability));
		assertTrue(inputBlocked());
		usePower(R.id.option2_telepathy, TelepathyChatingAbleDialog.class, host.string(R.string.block_lack_ability));
		assertTrue(inputBlocked());
		// With the powers refused, the full 60 seconds end Quinn's block on their own.
		host.advance(60000);
		assertFalse(inputBlocked());
	}
}
