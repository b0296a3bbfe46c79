package com.selvitec.toktoktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvitec.toktoktok.gcm.GcmMessageDatabase;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST11;
import com.selvitec.toktoktok2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends AppTest {

	// ---- helpers ----

	/** The push messages the app stored, oldest first. */
	private List<String> stored() {
		List<String> stored = new ArrayList<String>();
		new GcmMessageDatabase(host.app).open().close(); // makes the table before the first push
		// The query orders by _id, so rows come back in the order the app inserted them;
		// try-with-resources closes the cursor before the database.
		try (SQLiteDatabase db = host.app.openOrCreateDatabase("GcmMessage", 0, null);
				Cursor c = db.rawQuery("select text from message order by _id", null)) {
			while (c.moveToNext()) {
				stored.add(c.getString(0));
			}
		}
		return stored;
	}

	/** The peer writes into the room, and the server's push of it reaches the app. */
	private void write(Peer from, int room, String text) throws Exception {
		// The count is taken before sending, so the wait ends on the row this push adds. It waits
		// for storage, not for a notification, so it also returns when notifications are turned
		// off, as the last step of the settings test relies on.
		int before = stored().size();
		from.say(room, text);
		host.until("the push of " + text, () -> stored().size() > before);
	}

	private NotificationManager notifications() {
		return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void screenOn(boolean on) {
		// The app reads this flag when a push arrives; the tests toggle it to choose between a
		// plain notification and the popup.
		shadowOf((PowerManager) host.app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(on);
	}

	private static String text(Notification n) {
		// String.valueOf turns a missing text extra into "null", so an assertion fails on the text
		// rather than throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private ListView list() {
		// Looked up on the current top activity at each call, so it follows screen changes;
		// Host.view fails with an AssertionError if the id is absent.
		return (ListView) host.view(R.id.listView1);
	}

	/** The chat's message box (the message rows hold text views with the same id). */
	private static EditText messageBox(View v) {
		// Depth-first search that matches only an EditText, so the message rows' text views
		// sharing this id are skipped; null when no box is found.
		if (v instanceof EditText && v.getId() == R.id.msg) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText found = messageBox(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The notification sounds of the device, as the media provider lists them. */
	public static class Sounds extends ContentProvider {
		/**
		 * A sound's URI is this prefix plus its _id, for example URI + "7" for Chime.
		 */
		static final String URI = "content://media/internal/audio/media/";
		static final String[][] ROWS = { { "8", "Bell" }, { "7", "Chime" } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			// Only internal storage has sounds; any other path gets an empty cursor with the
			// asked-for columns.
			if (!uri.getPath().contains("internal")) {
				return c;
			}
			for (String[] row : ROWS) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// Fills each asked-for column: _id gets the id as a Long, title_key the
					// lowercased title, anything else the title. For projection {_id, title} the
					// row {"7", "Chime"} becomes {7L, "Chime"}.
					values[i] = projection[i].equals("_id") ? Long.valueOf(row[0])
							: projection[i].equals("title_key") ? row[1].toLowerCase() : row[1];
				}
				c.addRow(values);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Thrown instead of ending the JVM when the app calls System.exit. */
	private static class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	// ---- J22 push message ----

	@Test
	public void pushIsStoredAndRaisedAsANotificationOrAPopup() throws Exception {
		Peer ann = new Peer(host, "01080000221").register("Ann", 2, 25);
		Peer bob = new Peer(host, "01080000222").register("Bob", 1, 27);
		Peer me = new Peer(host, "01080000220").register("Me", 1, 30);
		// The app, not this connection, must be the logged-in client for my phone, so pushes for
		// me go to the app.
		me.close();
		int annRoom = ann.openRoom(me);
		int bobRoom = bob.openRoom(me);
		host.login(me);

		// I am on the tabs, in neither room: each message comes as a push from the server
		write(ann, annRoom, "hello");
		write(bob, bobRoom, "hi");
		write(ann, annRoom, "are!@you there?");
		// Each stored entry joins its parts with "!@"; a text that itself holds "!@" is stored as
		// it came.
		assertEquals(List.of("Ann!@" + annRoom + "!@-2!@hello", "Bob!@" + bobRoom + "!@-2!@hi",
				"Ann!@" + annRoom + "!@-2!@are!@you there?"), stored());
		// one notification per room, showing its newest message; the screen is on, so no popup
		assertEquals(2, shadowOf(notifications()).size());
		// The notification id is the room index, which keeps one notification per room, replaced
		// by each newer message.
		Notification n = shadowOf(notifications()).getNotification(annRoom);
		assertEquals("Ann", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("are!@you there?", text(n));
		assertEquals("hi", text(shadowOf(notifications()).getNotification(bobRoom)));
		assertFalse(host.top() instanceof PopupActivity);

		// Bob's notification opens Bob's room, though Ann's came later
		shadowOf(notifications()).getNotification(bobRoom).contentIntent.send();
		ChatingRoomActivity chat = host.until(ChatingRoomActivity.class);
		assertEquals("" + bobRoom, chat.getIntent().getStringExtra("ChatingRoomActivity"));
		assertNull(shadowOf(notifications()).getNotification(bobRoom));
		// Opening Bob's room cancels only its own notification; Ann's stays.
		assertEquals(1, shadowOf(notifications()).size());
		host.back();
		host.until(MainActivity.class);

		screenOn(false);
		write(bob, bobRoom, "wake up");
		PopupActivity popup = host.until(PopupActivity.class);
		assertEquals("Bob", ((TextView) popup.findViewById(R.id.name)).getText().toString());
		assertEquals("wake up", ((TextView) popup.findViewById(R.id.text)).getText().toString());
		// the screen came on with the popup: the next message goes to the popup on screen
		screenOn(true);
		write(ann, annRoom, "me too");
		// The same popup instance is checked, so the message replaced the popup's contents rather
		// than starting another popup.
		assertEquals("Ann", ((TextView) popup.findViewById(R.id.name)).getText().toString());
		assertEquals("me too", ((TextView) popup.findViewById(R.id.text)).getText().toString());
		host.click(R.id.show);
		chat = host.until(ChatingRoomActivity.class);
		assertEquals("" + annRoom, chat.getIntent().getStringExtra("ChatingRoomActivity"));
		assertNull(shadowOf(notifications()).getNotification(annRoom));
	}

	// ---- J23 notification settings ----

	@Test
	public void notificationSettingsAreStoredAndPushFollowsThem() throws Exception {
		Peer bob = new Peer(host, "01080000231").register("Bob", 1, 27);
		Peer me = new Peer(host, "01080000230").register("Me", 2, 30);
		me.close();
		int room = bob.openRoom(me);
		Robolectric.setupContentProvider(Sounds.class, "media");
		for (String[] sound : Sounds.ROWS) {
			// Gives ShadowMediaPlayer a duration of 500 ms and no preparation delay for each sound
			// URI, so playing a preview of it works.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, Uri.parse(Sounds.URI + sound[0])),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		host.login(me);
		host.tab(4);
		host.click(R.id.set_alarm);
		host.until("the notification settings", () -> host.top().findViewById(R.id.set_alarm_vibrate) != null);
		// Defaults before any change: vibration on and the default sound. The three clicks then
		// toggle vibration, the message preview and the screen-off popup.
		assertTrue(host.view(R.id.set_alarm_vibrate).isSelected());
		assertEquals(host.string(R.string.set_default), host.text(R.id.set_alarm_select_item));
		host.click(R.id.set_alarm_vibrate);
		host.click(R.id.message_preview);
		host.click(R.id.screen_off_message_show);

		host.click(R.id.set_alarm_select);
		// The list shows one row more than ROWS; position 2 is the second sound, Chime, whose id 7
		// the notification's sound is checked against below.
		host.until("the sounds", () -> host.top().findViewById(R.id.listView1) != null && list().getChildCount() == 3);
		host.clickItem(list(), 2);
		host.back();
		host.until("the picked sound shown", () -> "Chime".equals(host.text(R.id.set_alarm_select_item)));

		// screen off, but the popup is off: a notification only, with the picked sound, no vibration, no text
		screenOn(false);
		write(bob, room, "secret");
		assertFalse(host.top() instanceof PopupActivity);
		Notification n = shadowOf(notifications()).getNotification(room);
		assertEquals(host.string(R.string.new_message_receive), text(n));
		assertEquals(Uri.parse(Sounds.URI + "7"), n.sound);
		// No DEFAULT_VIBRATE bit in defaults means the notification asks for no vibration.
		assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
		screenOn(true);

		host.click(R.id.set_alarm_sound);
		// Cleared first, so the notification read next can only come from the new push.
		notifications().cancelAll();
		write(bob, room, "quiet");
		n = shadowOf(notifications()).getNotification(room);
		assertNull(n.sound);
		assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);

		host.click(R.id.message_push_alarm);
		notifications().cancelAll();
		write(bob, room, "unseen");
		// write still returned, so the push was stored, yet turning push alarms off raised
		// nothing.
		assertEquals(0, shadowOf(notifications()).size());
	}

	// ---- J24 app lock ----

	@Test
	public void appLockAsksForTheCodeWhenComingBack() throws Exception {
		Peer me = new Peer(host, "01080000240").register("Lock", 1, 30);
		me.close();
		host.login(me);
		host.tab(4);
		host.click(R.id.set_password);
		host.until("the lock settings", () -> host.top().findViewById(R.id.password_set) != null);
		host.click(R.id.password_set);
		host.until(PasswordInputActivity.class);
		// Typing alone triggers the check, with no button, as the toast after each entry shows:
		// the first entry asks for it again.
		host.type(R.id.editText5, "1234");
		assertEquals(host.string(R.string.password_again_input), host.toast());
		// A mismatch asks for the code from the start, so the two entries after it set the lock.
		host.type(R.id.editText5, "1243");
		assertEquals(host.string(R.string.password_again_input_first), host.toast());
		host.type(R.id.editText5, "1234");
		host.type(R.id.editText5, "1234");
		host.until("the lock set", () -> host.top() instanceof ShowFragmentActivity);
		assertTrue(host.view(R.id.password_set).isSelected());
		host.back();
		host.until(MainActivity.class);

		// Stopping and restarting the top activity, as when the user switches apps, must bring up
		// the code screen.
		host.leaveAndReturn();
		host.until(PasswordInputActivity.class);
		host.type(R.id.editText5, "9999");
		// A wrong code only shows a toast; the code screen stays on top.
		assertEquals(host.string(R.string.password_again_input), host.toast());
		assertTrue(host.top() instanceof PasswordInputActivity);
		host.type(R.id.editText5, "1234");
		host.until(MainActivity.class);

		// back on the last screen leaves the app: opening it again asks for the code too
		host.back();
		// Back on the only screen finishes it, so Host's stack holds no live activity.
		assertTrue(host.top() == null);
		host.launch(MainActivity.class);
		host.until(PasswordInputActivity.class);
		host.type(R.id.editText5, "1234");
		host.until(MainActivity.class);

		// turning the lock off asks for the code first
		host.click(R.id.set_password);
		host.until(PasswordInputActivity.class);
		host.type(R.id.editText5, "1234");
		host.until("the lock settings", () -> host.top().findViewById(R.id.password_set) != null);
		host.click(R.id.password_set);
		assertFalse(host.view(R.id.password_set).isSelected());
		host.back();
		host.until(MainActivity.class);
		host.leaveAndReturn();
		// With the lock off, coming back shows the tabs directly.
		assertTrue(host.top() instanceof MainActivity);
	}

	// ---- J25 Enter key sends ----

	@Test
	public void enterKeySendsWhenTurnedOn() throws Exception {
		Peer cho = new Peer(host, "01080000251").register("Cho", 2, 25);
		Peer me = new Peer(host, "01080000250").register("Me", 1, 30);
		me.close();
		int room = cho.openRoom(me);
		// Takes the join line out of the peer's queue, so the expects in the loop get only the
		// typed messages.
		cho.expect("PT-8 ST-11"); // the room's join line
		host.login(me);
		host.tab(4);
		host.click(R.id.enter_key_send);
		assertTrue(host.view(R.id.enter_key_send).isSelected());

		host.tab(1);
		// Waits until the rooms tab lists exactly the one room before clicking it.
		host.until("the room", () -> list().getAdapter() != null && list().getAdapter().getCount() == 1);
		host.clickItem(R.id.listView1, 0);
		host.until(ChatingRoomActivity.class);
		host.until("the room", () -> host.text(R.id.titlebarText).startsWith("Cho"));
		EditText box = messageBox(host.top().getWindow().getDecorView());
		for (String text : new String[] { "first", "second" }) {
			box.setText(text);
			// Both halves of the key press are sent; the pump after them lets the app send its
			// packet.
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			host.pump();
			Packet_PT8_ST11 got = new Packet_PT8_ST11(cho.expect("PT-8 ST-11"));
			assertEquals(text, got.getMsg());
			assertEquals(room, got.getRoomIndex());
			// The box is emptied after each send, so the second message does not carry the first.
			assertEquals("", box.getText().toString());
		}
	}

	// ---- J27 notices ----

	@Test
	public void noticesListTheServersNoticesAndATapOpensOne() throws Exception {
		Peer me = new Peer(host, "01080000270").register("Not", 1, 30);
		me.close();
		host.login(me);
		host.tab(4);
		host.click(R.id.set_notice);
		// Both counts must reach 3: the adapter has the rows, and the list has laid out a child
		// for each, which getChildAt below needs.
		host.until("the notices", () -> host.top().findViewById(R.id.listView1) != null && list().getAdapter().getCount() == 3
				&& list().getChildCount() == 3);
		ListView list = list();
		String[] titles = { "Welcome", "Telepathy", "Maintenance" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.notice_title)).getText().toString());
			assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.bottom_layout).getVisibility());
		}
		// The tapped row expands while the others stay collapsed.
		View row = host.clickItem(list(), 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.bottom_layout).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.bottom_layout).getVisibility());
		assertEquals("Register a keyword: whoever registers the same one meets you.",
				((TextView) row.findViewById(R.id.notice_content)).getText().toString());
		// a second tap closes it again
		host.clickItem(list(), 1);
		// The same row view collapses again, so the tap toggles it.
		assertEquals(View.GONE, row.findViewById(R.id.bottom_layout).getVisibility());
	}

	// ---- J28 version check ----

	@Test
	public void versionCheckOffersTheStoreOnlyForANewerVersion() throws Exception {
		Peer me = new Peer(host, "01080000280").register("Ver", 1, 30);
		me.close();
		host.login(me);
		host.tab(4);
		assertEquals("1.0.1", host.text(R.id.set_version_text));

		host.click(R.id.set_version);
		// With the server's version equal to the app's, only a toast is shown and no intent for
		// another app is started.
		host.until("told it is current", () -> host.string(R.string.set_version_not_upgrade).equals(host.toast()));
		assertTrue(host.outside.isEmpty());

		// Raised for this check only; the finally puts it back to 1 even if the wait fails.
		host.server.http.appVersion = 2;
		try {
			host.click(R.id.set_version);
			host.until("the store page", () -> !host.outside.isEmpty());
		} finally {
			host.server.http.appVersion = 1;
		}
		// The store page is an intent for another app, so Host keeps it in outside instead of
		// starting it.
		Intent store = host.outside.get(0).intent;
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.selvitec.toktoktok2"), store.getData());
	}

	// ---- J29 help (its pages and closing are run by StartTest.newPhoneRegisters) ----

	@Test
	public void helpOpensFromTheSettingsTab() throws Exception {
		Peer me = new Peer(host, "01080000290").register("Help", 1, 30);
		me.close();
		host.login(me);
		host.tab(4);
		host.click(R.id.set_help);
		host.until(HelpActivity.class);
	}

	// ---- J30 leave the service ----

	@Test
	public void leavingAsksThenTheServerForgetsTheUserAndTheAppEnds() throws Exception {
		Peer me = new Peer(host, "01080000300").register("Bye", 1, 30);
		me.close();
		host.login(me);
		host.tab(4);
		host.click(R.id.set_telepathytalk_member_leave);
		assertEquals(host.string(R.string.set_out_telepathy), shadowOf(host.dialog()).getMessage().toString());
		// backing out of the question leaves everything as it was
		host.dialog().cancel();
		host.pump();
		assertNotNull(host.server.store.user(me.uCode));

		host.click(R.id.set_telepathytalk_member_leave);
		// The previous manager is saved and put back in the finally. The replacement allows every
		// permission and only turns System.exit into an Exit.
		SecurityManager given = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		Exit exit = null;
		try {
			host.press(DialogInterface.BUTTON_POSITIVE);
			// The condition never holds, so pumping goes on until the app's exit throws out of a
			// pump or the wait times out.
			host.until("the app ends", () -> false);
		} catch (Throwable t) {
			// Walks the cause chain, since the Exit may come wrapped in other exceptions; anything
			// without an Exit in its chain, such as the timeout, is rethrown.
			for (Throwable c = t; c != null && exit == null; c = c.getCause()) {
				if (c instanceof Exit) {
					exit = (Exit) c;
				}
			}
			if (exit == null) {
				throw t;
			}
		} finally {
			System.setSecurityManager(given);
		}
		assertEquals(1, exit.status);
		// Besides exiting with status 1, the app killed its own process, the server forgot the
		// user and phone, and the stored phone and nation were cleared.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertNull(host.server.store.user(me.uCode));
		assertFalse(host.server.store.byPhone.containsKey(me.international()));
		assertEquals("", host.app.getSharedPreferences("DeviceInfo", 0).getString("phoneNum", null));
		assertEquals(0, host.app.getSharedPreferences("DeviceInfo", 0).getInt("nationCode", -1));
	}

	// ---- J31 the screen setting ----

	@Test
	public void screenSettingShowsAToast() throws Exception {
		Peer me = new Peer(host, "01080000310").register("Scr", 1, 30);
		me.close();
		host.login(me);
		host.tab(4);
		// Counted before the click, so toasts shown by earlier steps don't count.
		int shown = ShadowToast.shownToastCount();
		host.click(R.id.set_screen);
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}
}
