/*
 * Robolectric tests of the app's start: a registered device logging in through the intro screen, a
 * login that survives the screen being left while its answer is pending, a new phone going through
 * the number, code and profile steps to the help pages, and a known number on a new device
 * verifying again by SMS. Each test first prepares users through Peer connections to the server,
 * then drives the app through host, whose until calls wait for a screen or condition before the
 * next step. Results are checked against the app's static fields, its shared preferences and the
 * server's store and log.
 */
package com.selvitec.toktoktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvitec.toktoktok.fragment.RegInfoInputFragment;
import com.selvitec.toktoktok.fragment.RegNumInputFragment;
import com.selvitec.toktoktok2.R;

import standin.Store;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void registeredUserStartsAndLogsIn() throws Exception {
		// The peer registers over its own connection and is closed, so only the app's connection
		// remains; useDevice then starts the app as that registered device, which is why it logs
		// in instead of registering.
		Peer me = new Peer(host, "01011112222").register("Kim", 1, 30);
		me.close();
		host.useDevice(me);

		host.launch(MainActivity.class);
		// the tabs' first packet finds no socket yet, so the intro screen comes up to connect
		IntroActivity intro = host.until(IntroActivity.class);
		host.advance(1000);
		assertEquals(View.VISIBLE, intro.findViewById(R.id.progressBar1).getVisibility());

		host.until(MainActivity.class);
		// A successful login leaves the same uCode in the static field, in the "ucode" preferences
		// and in the server's login line; the preference default of 0 would fail the second check.
		assertEquals(me.uCode, TokTokTokApplication.uCode);
		assertEquals(me.uCode, host.app.getSharedPreferences("ucode", Context.MODE_PRIVATE).getInt("ucode", 0));
		assertTrue(host.server.getLog().contains("login " + me.uCode + " " + me.international()));
		// each packet received is handed to this app's receivers only
		int packets = 0;
		// Every broadcast whose action starts with PT- carries a packet; its package must be this
		// app's, and counting them keeps the loop from passing when no packet was broadcast at
		// all.
		for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
			if (sent.getAction().startsWith("PT-")) {
				assertEquals(sent.getAction(), host.app.getPackageName(), sent.getPackage());
				packets++;
			}
		}
		assertTrue(packets > 0);

		// turned, the tabs show the one tab page, not the old one under a new one
		MainActivity main = (MainActivity) host.recreate();
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_fragment)).getChildCount());
	}

	@Test
	public void introPausedWhileLoggingInLogsInWhenBack() throws Exception {
		Peer me = new Peer(host, "01011113333").register("Kim", 1, 30);
		me.close();
		host.useDevice(me);

		host.launch(MainActivity.class);
		host.until(IntroActivity.class);
		// the screen goes off and on again while the login is on its way: the server answers later
		synchronized (host.server.store) {
			host.advance(1000);
			host.leaveAndReturn();
		}
		host.until(MainActivity.class);
		assertEquals(me.uCode, TokTokTokApplication.uCode);
	}

	/**
	 * Waits until the top activity is a ShowFragmentActivity whose R.id.fragment container holds a
	 * fragment of the given type, labelling the wait with the type's simple name.
	 */
	private void untilFragment(final Class<?> type) {
		host.until(type.getSimpleName(), () -> host.top() instanceof ShowFragmentActivity
				&& type.isInstance(((ShowFragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.fragment)));
	}

	@Test
	public void newPhoneRegisters() throws Exception {
		Peer friend = new Peer(host, "01022223333").register("Lee", 2, 28);
		friend.close();
		// Of the two contacts only Lee is registered, so at the end Lee must be the new user's
		// single friend.
		host.contacts("Lee", "010-2222-3333", "Mom", "010-9999-0000");

		host.launch(MainActivity.class);
		host.until(ShowFragmentActivity.class);
		host.click(R.id.phone_input_country);
		// The first country is expected to be +82, which turns the typed 010-3333-4444 into
		// 821033334444 in the SMS log below.
		host.pick(0);
		assertEquals("+82", host.text(R.id.phone_input_country_num));
		host.type(R.id.phone_input_num, "010-3333-4444");
		// Accepting before both terms are ticked is refused with a toast; each tick opens a dialog
		// that must be confirmed.
		host.click(R.id.phone_input_accept);
		assertEquals(host.string(R.string.reg_all_accept_plz), host.toast());
		host.click(R.id.phone_input_check1);
		host.press(DialogInterface.BUTTON_POSITIVE);
		host.click(R.id.phone_input_check2);
		host.press(DialogInterface.BUTTON_POSITIVE);
		host.type(R.id.phone_input_num, " ");
		host.click(R.id.phone_input_accept);
		host.type(R.id.phone_input_num, "010-3333-4444");
		host.click(R.id.phone_input_accept);

		untilFragment(RegNumInputFragment.class);
		String code = host.smsCode("821033334444");
		// the blank number sent nothing: one code, for the number typed last
		assertEquals(1, host.server.getLog().stream().filter(l -> l.startsWith("SMS to 821033334444")).count());
		// Any code but the real one must be refused: typing 2222 when the real code is 1111, and
		// 1111 otherwise, keeps the guess wrong whatever the code is.
		host.type(R.id.num_input_number, code.equals("1111") ? "2222" : "1111");
		host.click(R.id.num_input__accept);
		host.until("wrong code refused", () -> host.string(R.string.reg_rewrite_num).equals(host.toast()));
		host.type(R.id.num_input_number, code);
		host.click(R.id.num_input__accept);

		untilFragment(RegInfoInputFragment.class);
		host.type(R.id.info_name, "Park");
		host.type(R.id.info_age, "31");
		// Name and age without a gender give the info error toast; after picking male the same
		// form goes through.
		host.click(R.id.info_input__accept);
		assertEquals(host.string(R.string.reg_info_input_error_msg), host.toast());
		host.click(R.id.info_male);
		host.click(R.id.info_input__accept);

		host.until("the phone book screen", () -> host.top().findViewById(R.id.address_used) != null);
		host.until("logged in", () -> TokTokTokApplication.uCode != 0);
		host.click(R.id.address_used);
		HelpActivity help = host.until(HelpActivity.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		// The pager has 9 pages, so item 8 is the last, the one showing manual9 whose click is
		// expected to close help.
		assertEquals(9, pager.getAdapter().getCount());
		pager.setCurrentItem(8);
		host.pump();
		// turned, the pages keep their pictures and the last one still closes the help
		help = (HelpActivity) host.recreate();
		pager = (ViewPager) help.findViewById(R.id.pager);
		clickPage(pager, R.drawable.manual9);
		host.until(MainActivity.class);

		// The server keeps the user under the international number; only Lee among the contacts is
		// registered, so exactly one friend is stored.
		Store.User me = host.server.store.byPhone.get("821033334444");
		assertEquals("Park", me.name);
		assertEquals(me.uCode, host.app.getSharedPreferences("ucode", Context.MODE_PRIVATE).getInt("ucode", 0));
		assertTrue(me.friends.contains(friend.uCode));
		assertEquals(1, me.friends.size());
	}

	/**
	 * Finds, among the page views the pager has created, the one whose first child image was made
	 * from the given drawable resource, clicks it and pumps the looper; matching by picture
	 * instead of child index does not depend on which pages exist or their child order. Throws
	 * when no created page shows it.
	 */
	private void clickPage(ViewPager pager, int drawable) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			ImageView image = (ImageView) ((ViewGroup) page).getChildAt(0);
			if (shadowOf(image.getDrawable()).getCreatedFromResId() == drawable) {
				image.performClick();
				host.pump();
				return;
			}
		}
		throw new AssertionError("no page shows that picture");
	}

	@Test
	public void samePhoneOnNewDeviceLogsInAgain() throws Exception {
		Peer me = new Peer(host, "01044445555").register("Choi", 2, 35);
		me.close();
		// Only the phone number and nation code are stored, so the app knows the number but has no
		// identity for this device and asks for the SMS code.
		host.app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit().putString("phoneNum", me.phone)
				.putInt("nationCode", Peer.NATION).commit();
		TokTokTokApplication.nationCode = Peer.NATION;

		host.launch(MainActivity.class);
		untilFragment(RegNumInputFragment.class);
		host.type(R.id.num_input_number, host.smsCode(me.international()));
		host.click(R.id.num_input__accept);

		host.until(MainActivity.class);
		assertEquals(me.uCode, TokTokTokApplication.uCode);
		// After verifying, the app holds a uuid other than the one the peer registered with, and
		// the server's record of the same uCode now carries the app's uuid.
		String uuid = host.app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).getString("uuid", "");
		assertFalse(uuid.equals(me.uuid));
		assertEquals(uuid, host.server.store.user(me.uCode).uuid);
	}
}
