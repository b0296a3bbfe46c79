package com.selvitec.toktoktok;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.selvitec.toktoktok.gcm.GcmIntentService;
import com.selvitec.toktoktok.receive.PacketReceiveService;
import com.selvitec.toktoktok2.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Plays Android's part around the app under Robolectric, against the stand-in server: it runs the
 * main looper, starts the activities and services the app asks for, keeps the activity stack,
 * hands results back and delivers the server's GCM pushes. Intents for other apps are kept in
 * {@link #outside} for the test to answer.
 */
public class Host {
	/**
	 * Milliseconds of wall-clock time that until() and Peer.expect wait before failing.
	 */
	public static final long TIMEOUT = 15000;

	/** An activity on the stack, or an intent for another app. */
	public static class Started {
		public final Intent intent;
		public final int requestCode;
		final Screen caller;
		ActivityController<? extends Activity> controller;

		Started(Intent intent, int requestCode, Screen caller) {
			this.intent = intent;
			this.requestCode = requestCode;
			this.caller = caller;
		}
	}

	private static class Screen extends Started {
		boolean stopped;

		Screen(Intent intent, int requestCode, Screen caller) {
			super(intent, requestCode, caller);
		}

		Activity activity() {
			return controller.get();
		}
	}

	public final Application app = RuntimeEnvironment.getApplication();
	public final StandInServer server;
	public final List<Started> outside = new ArrayList<Started>();
	private final List<Screen> stack = new ArrayList<Screen>();
	private final ShadowApplication shadowApp = shadowOf(app);
	/** How many of the pushes sent to this device the app got. */
	private int pushed;

	public Host() {
		try {
			server = StandInServer.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Runs after the server starts, clearing what an earlier test in this process left in
		// statics.
		resetStatics();
		// as on Android, the first download's id is 1
		set(ShadowDownloadManager.class, "queueCounter", 0L);
		// a phone used by touch is in touch mode, where a list's setSelection(count) scrolls to its end
		new Instrumentation().setInTouchMode(true);
	}

	private static void set(Class<?> type, String field, Object value) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Object get(Class<?> type, String field) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The process-wide state the app keeps in statics, which one process shares between tests. */
	private static void resetStatics() {
		// The socket is closed first so the receiver thread's blocking read ends. Joining it
		// before the fields are cleared keeps it from writing into the next test's state; after 5
		// s the reset goes on anyway.
		Socket socket = (Socket) get(TokTokTokApplication.class, "sock");
		try {
			if (socket != null) {
				socket.close();
			}
			Thread receiver = (Thread) get(PacketReceiveService.class, "thread");
			if (receiver != null) {
				receiver.join(5000);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		set(TokTokTokApplication.class, "sock", null);
		set(TokTokTokApplication.class, "toast", null);
		set(TokTokTokApplication.class, "progress", null);
		PacketReceiveService.thread = null;
		PacketReceiveService.isRunning = false;
		GlobalDefine.connectStatus = 1;
		GlobalDefine.portCount = 0;
		MainActivity.nowTab = 2;
		DefaultActivity.isMoveActivity = false;
		DefaultActivity.isShownPasswordActivity = true;
		DefaultActivity.isPassActivity = false;
		PopupActivity.isShown = false;
		com.selvitec.toktoktok.fragment.Tab0_Fragment.adapter = null;
		set(com.selvitec.toktoktok.fragment.Tab2_Fragment.class, "count", "");
		set(com.selvitec.toktoktok.fragment.Tab2_Fragment.class, "searchWordListAdapter", null);
		set(com.selvitec.toktoktok.fragment.Tab2_Fragment.class, "realTimeSearchWordGridAdapter", null);
		set(com.selvitec.toktoktok.database.FriendListDatabaseAdapter.class, "mPersonDataBase", null);
		set(com.selvitec.toktoktok.database.RoomListDatabaseAdapter.class, "mRoomDataBase", null);
		set(PasswordInputActivity.class, "modiPass", "");
	}

	/** Leaves the app resumed, so its idle watchdog never ends the process, and closes the socket. */
	public void close() {
		TokTokTokApplication.globalUtil.resume();
		resetStatics();
	}

	/** Starts an activity the way the launcher does. */
	public <T extends Activity> T launch(Class<T> type) {
		Intent intent = new Intent(app, type).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Screen s = new Screen(intent, -1, null);
		startActivity(s);
		pump();
		return type.cast(s.activity());
	}

	/**
	 * Skips activities that are finishing but not yet taken off the stack. Null when none are
	 * left, as after back() on the last screen.
	 */
	public Activity top() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).activity().isFinishing()) {
				return stack.get(i).activity();
			}
		}
		return null;
	}

	/** The activities on the stack, bottom first. */
	public List<Activity> activities() {
		List<Activity> list = new ArrayList<Activity>();
		for (Screen s : stack) {
			list.add(s.activity());
		}
		return list;
	}

	/** One round of what Android would do by itself. */
	public void pump() {
		// the GCM service hands the app each push the server sent to this device, once
		List<String> pushes = server.gcmSentTo(GCMRegistrar.getRegistrationId(app));
		// pushed carries over between rounds, so each push the server sent to this registration id
		// is broadcast once, in the order sent.
		for (; pushed < pushes.size(); pushed++) {
			app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", pushes.get(pushed)));
		}
		// time goes on while the host works, so delayed work comes due
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent service;
		// Services run before activities start, so intents that services start are handled in the
		// same round.
		while ((service = shadowApp.getNextStartedService()) != null) {
			runService(service);
		}
		List<Intent> intents = new ArrayList<Intent>();
		List<IntentForResult> forResults = new ArrayList<IntentForResult>();
		Intent intent;
		while ((intent = shadowApp.getNextStartedActivity()) != null) {
			intents.add(intent);
			forResults.add(shadowOf(app).getNextStartedActivityForResult());
		}
		// The shadow hands started intents back newest first, so both lists are reversed to start
		// them in the order the app asked. Each intent stays paired with the request record taken
		// in the same step.
		Collections.reverse(intents);
		Collections.reverse(forResults);
		for (int i = 0; i < intents.size(); i++) {
			IntentForResult r = forResults.get(i);
			// The caller is whatever is on top now; within one batch, an activity just pushed
			// becomes the caller of the next. A request code of -1 means no result is wanted.
			startActivity(new Screen(intents.get(i), r == null ? -1 : r.requestCode, topScreen()));
		}
		// Runs what the new activities posted before finished ones are taken off, so finish()
		// calls made during that work are seen in this round.
		shadowOf(Looper.getMainLooper()).idle();
		// Activities that called finish() are destroyed here, not when finish() ran.
		finishActivities();
	}

	/** Pumps until the condition holds; fails after TIMEOUT. */
	public void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				List<String> log = server.getLog();
				throw new AssertionError("timed out waiting for " + what + "; on screen: " + top() + " "
						+ (top() == null ? "" : texts(top())) + "; server log: "
						+ log.subList(Math.max(0, log.size() - 8), log.size()));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Pumps until the top activity is of this type, and returns it. */
	public <T extends Activity> T until(final Class<T> type) {
		until(type.getSimpleName(), new BooleanSupplier() {
			public boolean getAsBoolean() {
				return type.isInstance(top());
			}
		});
		return type.cast(top());
	}

	/** Lets time pass on the main looper, for postDelayed work. */
	public void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		pump();
	}

	public void back() {
		top().onBackPressed();
		pump();
	}

	/** Answers the last intent for another app that asked for a result, as that app would. */
	public void answer(int resultCode, Intent data) {
		// Takes the newest outside entry; its caller must be a screen, or this throws.
		deliver(outside.get(outside.size() - 1), resultCode, data);
		pump();
	}

	/** Hands a result to the activity that asked for it, with the request code it asked with. */
	private static void deliver(Started s, int resultCode, Intent data) {
		try {
			Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			result.setAccessible(true);
			// onActivityResult is protected, hence the reflection.
			result.invoke(s.caller.activity(), s.requestCode, resultCode, data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The user leaves the app for another and comes back: the top activity stops, then restarts. */
	public void leaveAndReturn() {
		Screen top = topScreen();
		top.controller.pause().stop();
		pump();
		top.controller.restart().resume();
		pump();
	}

	/** The top activity is made again from its saved state, as on turning the phone; returns the new one. */
	public Activity recreate() {
		Screen top = topScreen();
		top.controller.recreate();
		// recreate() makes a new activity object, so the task-root flag set on the old one's
		// shadow must be set again.
		shadowOf(top.activity()).setIsTaskRoot(stack.indexOf(top) == 0);
		pump();
		return top.activity();
	}

	private Screen topScreen() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	private void runService(Intent intent) {
		// Intents without a component, and services other than these two, are dropped.
		String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
		if (name.equals(PacketReceiveService.class.getName())) {
			Robolectric.buildService(PacketReceiveService.class, intent).create().startCommand(0, 1);
		} else if (name.equals(GcmIntentService.class.getName())) {
			ServiceController<GcmIntentService> c = Robolectric.buildService(GcmIntentService.class, intent).create();
			// onHandleIntent is called directly on the test thread, so the GCM work completes
			// within this pump.
			c.get().onHandleIntent(intent);
			c.destroy();
		}
	}

	private void startActivity(Screen s) {
		Intent intent = s.intent;
		Class<? extends Activity> type = activityClass(intent);
		if (type == null) {
			outside.add(s);
			return;
		}
		int flags = intent.getFlags();
		Screen existing = null;
		// The loop keeps the last match, so existing is the highest non-finishing screen of this
		// class.
		for (Screen e : stack) {
			if (e.activity().getClass() == type && !e.activity().isFinishing()) {
				existing = e;
			}
		}
		// CLEAR_TOP finishes and destroys every screen above the match. Without SINGLE_TOP, a new
		// instance is then still started above it.
		if (existing != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			while (topScreen() != existing) {
				Screen above = stack.remove(stack.size() - 1);
				above.activity().finish();
				end(above);
			}
		}
		Screen top = topScreen();
		if (top != null && top.activity().getClass() == type && !top.activity().isFinishing()
				&& (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
			// A stopped top is restarted and a resumed one paused, so onNewIntent always arrives
			// in the paused state, followed by a resume.
			if (top.stopped) {
				top.controller.restart();
				top.stopped = false;
			} else {
				top.controller.pause();
			}
			top.controller.newIntent(intent);
			top.controller.resume();
			return;
		}
		// The old top is paused before the new activity is set up and stopped only after it,
		// giving pause, create/start/resume, stop.
		if (top != null && !top.activity().isFinishing()) {
			top.controller.pause();
		}
		s.controller = Robolectric.buildActivity(type, intent);
		// as on Android, only the activity at the bottom of the task is its root
		shadowOf(s.activity()).setIsTaskRoot(stack.isEmpty());
		s.controller.setup();
		stack.add(s);
		if (top != null && !top.activity().isFinishing()) {
			top.controller.stop();
			top.stopped = true;
		}
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		// Components outside this package, or classes that cannot be loaded, count as other apps
		// and go to outside.
		if (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("com.selvitec.toktoktok.")) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** Takes finished activities off the stack, hands their results back and resumes the one below. */
	private void finishActivities() {
		// The scan starts over after every removal, because indexes shift and idling may finish
		// more activities.
		boolean changed = true;
		while (changed) {
			changed = false;
			for (int i = stack.size() - 1; i >= 0; i--) {
				Screen s = stack.get(i);
				if (!s.activity().isFinishing()) {
					continue;
				}
				// Only removing the top screen resumes the one below and hands back a result. A
				// finishing screen lower down is just destroyed.
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				end(s);
				Screen below = topScreen();
				if (wasTop && below != null) {
					if (below.stopped) {
						below.controller.restart();
						below.stopped = false;
					}
					if (s.requestCode >= 0 && s.caller != null) {
						// The result is delivered before the resume, so onActivityResult runs
						// while the caller is paused.
						deliver(s, shadowOf(s.activity()).getResultCode(), shadowOf(s.activity()).getResultIntent());
					}
					below.controller.resume();
				}
				shadowOf(Looper.getMainLooper()).idle();
				changed = true;
				break;
			}
		}
	}

	private void end(Screen s) {
		// A stopped screen is already past pause and stop; they are not repeated.
		if (!s.stopped) {
			s.controller.pause().stop();
		}
		s.controller.destroy();
	}

	// ---- reading and using the screen ----

	/** The texts the screen shows, in layout order. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts a view shows, in layout order. */
	public static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		collect(view, list);
		return list;
	}

	private static void collect(View v, List<String> list) {
		// GONE and INVISIBLE views are skipped with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Includes EditText and Button, which are TextViews; empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			list.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), list);
			}
		}
	}

	public View view(int id) {
		View v = top().findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on " + top());
		}
		return v;
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	public void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	public void click(int id) {
		view(id).performClick();
		pump();
	}

	public Context context() {
		return top();
	}

	/** The phone book of this device: name, number pairs. */
	public void contacts(String... nameAndNumber) {
		Contacts.rows.clear();
		// Arguments go in pairs; an odd count throws on the missing number.
		for (int i = 0; i < nameAndNumber.length; i += 2) {
			Contacts.rows.add(new String[] { nameAndNumber[i], nameAndNumber[i + 1] });
		}
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** The dialog on screen. */
	public AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is checked: once it is dismissed this fails, even if an older one
		// is still showing.
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no dialog on screen");
		}
		return dialog;
	}

	/** Presses a dialog's button (DialogInterface.BUTTON_POSITIVE ...). */
	public void press(int button) {
		dialog().getButton(button).performClick();
		pump();
	}

	/** Picks an item of the dialog's list. */
	public void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		pump();
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public String string(int id) {
		return app.getString(id);
	}

	/** Makes this device the phone the peer registered, as if the app had registered it before. */
	public void useDevice(Peer peer) {
		// commit() writes before launch, so the app reads these values on its first start.
		app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit().putString("phoneNum", peer.phone)
				.putInt("nationCode", Peer.NATION).putString("uuid", peer.uuid).commit();
		TokTokTokApplication.nationCode = Peer.NATION;
	}

	/** Starts the app on the device of a registered user and waits until it is logged in on the tabs. */
	public MainActivity login(Peer me) {
		useDevice(me);
		launch(MainActivity.class);
		// Waits for both the user code and the tabs, so a login that shows another screen first
		// does not count.
		until("logged in", () -> TokTokTokApplication.uCode == me.uCode && top() instanceof MainActivity);
		return (MainActivity) top();
	}

	private static final int[] TABS = { R.id.main_tab0, R.id.main_tab1, R.id.main_tab2, R.id.main_tab3, R.id.main_tab4 };

	/** Opens a tab of the main screen. */
	public void tab(int tab) {
		// tab runs from 0 to 4; other values throw.
		click(TABS[tab]);
	}

	/** Clicks a row of a list view, counting its header views as the list does. */
	public View clickItem(int listId, int position) {
		return clickItem((ListView) view(listId), position);
	}

	/** Clicks a row of this list: the row on screen, or as the adapter draws it when scrolled away. */
	public View clickItem(ListView list, int position) {
		// Children are indexed from the first visible row; getChildAt gives null for rows scrolled
		// away.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) {
			row = list.getAdapter().getView(position, null, list);
		}
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		pump();
		return row;
	}

	/** Plays DownloadManager: fetches each request's file to its destination and says it is complete. */
	public void completeDownloads() throws Exception {
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadow = shadowOf(manager);
		long last = (Long) get(ShadowDownloadManager.class, "queueCounter");
		// Ids run from 0 through the last one queued. Requests already marked successful are
		// skipped, so calling this again fetches only new downloads.
		for (long id = 0; id <= last; id++) {
			if (shadow.getRequest(id) == null || shadowOf(shadow.getRequest(id)).getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
				continue;
			}
			ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
			try (InputStream in = new URL(request.getUri().toString()).openStream()) {
				Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		pump();
	}

	/** The last code the server sent this phone by SMS, read from its log. */
	public String smsCode(String phone) {
		List<String> log = server.getLog();
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith("SMS to " + phone + ":")) {
				// "SMS to 821012345678: code 4821" gives "4821"; the last run of digits wins, not
				// the number in the prefix.
				return log.get(i).replaceAll(".*?(\\d+)\\D*$", "$1");
			}
		}
		throw new AssertionError("no SMS to " + phone);
	}
}
