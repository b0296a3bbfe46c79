/*
 * Drives the app end to end against a test server: each test registers Peer accounts, lets some of
 * them act on the server first, then logs the host in as one of them and steers its screens. The
 * tests check what the screens show and what the server answers. The host and its server come from
 * AppTest. host.until waits either for a condition to hold or for an activity to reach the top, so
 * the assertions after it read settled state. Picture bytes are put into host.server.store under
 * its lock before the packet naming them is sent, and myProfileIsSavedAndShownAgain holds that
 * same lock to delay a server answer.
 */
package com.selvitec.toktoktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvitec.toktoktok.adapter.FriendListAdapter;
import com.selvitec.toktoktok.adapter.ProfilesGridAdapter;
import com.selvitec.toktoktok.fragment.Tab0_Fragment;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST04;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST05;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST10;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST03;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST04;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST10;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST20;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST71;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST72;
import com.selvitec.toktoktok.widget.ViewTouchImage;
import com.selvitec.toktoktok2.R;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class FriendsTest extends AppTest {

	/**
	 * Reads names straight from the adapter, so it sees the adapter's current, possibly filtered
	 * rows. The ListView's search bar header is not among them, so position 0 is my own row.
	 */
	private static List<String> names(FriendListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).getName());
		}
		return names;
	}

	@Test
	public void friendsTabListsSectionsAndSearchesByInitialSound() throws Exception {
		Peer hong = new Peer(host, "01050000001").register("홍길동", 1, 30);
		Peer hana = new Peer(host, "01050000002").register("하나", 2, 25);
		Peer tom = new Peer(host, "01050000003").register("Tom", 1, 40);
		Peer kim = new Peer(host, "01050000004").register("김철수", 1, 33);
		Peer me = new Peer(host, "01050000000").register("나", 1, 30);
		// register takes a name, then gender then age: myProfileIsSavedAndShownAgain shows gender
		// 1 as Male and age 30 from these arguments.
		me.phoneBook(hong, hana, tom, kim);
		me.close();

		host.login(me);
		host.tab(0);
		// The title counts friends only: four friends give "(4)", while the adapter holds five
		// names, my own row included.
		host.until("four friends", () -> host.text(R.id.titlebarText).equals(host.string(R.string.title_tab0) + "(4)"));
		FriendListAdapter adapter = Tab0_Fragment.adapter;
		// My row comes first, then the Korean names, then the Latin one last.
		assertEquals(List.of("나", "김철수", "하나", "홍길동", "Tom"), names(adapter));
		// my own row heads the list, then one section per initial sound
		assertEquals(0, adapter.getHeaderId(0));
		// 하나 and 홍길동 share one header because both begin with ㅎ. The char literal widens to the
		// long header id, so the id is the initial sound itself.
		assertEquals(adapter.getHeaderId(2), adapter.getHeaderId(3));
		assertEquals('ㅎ', adapter.getHeaderId(2));
		assertEquals('T', adapter.getHeaderId(4));
		// the fast-scroll labels: an empty one for my row, then each initial sound at its section's start
		assertEquals(List.of("", "ㄴ", "ㄱ", "ㅎ", "T"), List.of(adapter.getSections()));
		// Section 3 starts at position 2 (하나), and position 3 (홍길동) maps back to section 3, so
		// each position maps to the section its row falls in.
		assertEquals(2, adapter.getPositionForSection(3));
		assertEquals(3, adapter.getSectionForPosition(3));

		// The query matches the initial sounds of successive syllables: 홍(ㅎ)길(ㄱ) matches, while 하나
		// gives ㅎㄴ and is dropped.
		host.type(R.id.autoCompleteTextView, "ㅎㄱ");
		host.until("the search result", () -> adapter.getCount() == 1);
		assertEquals(List.of("홍길동"), names(adapter));
		host.type(R.id.autoCompleteTextView, "");
		// Clearing the query restores all five rows, my own included.
		host.until("the whole list again", () -> adapter.getCount() == 5);

		// the list's search bar is a header view: row 1 is the first friend
		host.clickItem(R.id.listView1, 2);
		host.until(ProfileViewActivity.class);
		// clickItem position 2 counts the search bar header: header, me, 김철수.
		host.until("the profile", () -> host.text(R.id.titlebarText).startsWith("김철수"));

		// the list outlives the main screen: one made again gets no rows made with the old one
		host.back();
		// recreate builds a new main activity, while the static Tab0_Fragment.adapter is the same
		// object as before.
		Activity first = host.until(MainActivity.class);
		host.recreate();
		// getView gets no convertView, so it must inflate a fresh row, and that row's context must
		// not be the first activity.
		assertNotSame(first, adapter.getView(0, null, (ListView) host.view(R.id.listView1)).getContext());
	}

	/** A small PNG picture of one colour. */
	static byte[] png(int width, int rgb) throws Exception {
		// The height is fixed at 30. Only the width varies, so a test can tell pictures apart by
		// width alone.
		BufferedImage image = new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// java.awt and ImageIO build and encode the bytes; nothing Android is needed for them.
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The peer's phone writes its profile and adds pictures, as its app does. */
	private void profile(Peer peer, String name, String state, String intro, String... pictures) throws Exception {
		// The two numbers after each packet repeat its PT and ST, as in every send here. Waiting
		// for ST-11 makes the profile exist before any picture is added to it.
		peer.send(new Packet_PT10_ST10(1, 30, name, state, intro), 10, 10);
		peer.expect("PT-10 ST-11");
		for (int i = 0; i < pictures.length; i++) {
			// The file must be in the store before the ST-20 packet naming it arrives. Picture i
			// is 40 + 10 * i wide, so the first is 40 and the second 50.
			synchronized (host.server.store) {
				host.server.store.files.put(pictures[i], png(40 + 10 * i, 0x102030 * (i + 1)));
			}
			peer.send(new Packet_PT10_ST20(pictures[i]), 10, 20);
			peer.expect("PT-10 ST-21");
		}
	}

	@Test
	public void friendsProfileShowsIntroAndPicturesInTheGallery() throws Exception {
		Peer hong = new Peer(host, "01051000001").register("홍길동", 1, 30);
		Peer hana = new Peer(host, "01051000002").register("하나", 2, 25);
		Peer me = new Peer(host, "01051000000").register("나", 1, 30);
		// 홍길동 gets an intro and two pictures; 하나 gets an empty state and intro and one picture.
		profile(hong, "홍길동", "busy", "Hello from Seoul", "hong1.png", "hong2.png");
		profile(hana, "하나", "", "", "hana1.png");
		me.phoneBook(hong, hana);
		me.close();
		hong.close();
		hana.close();

		host.login(me);
		host.tab(0);
		host.until("two friends", () -> host.text(R.id.titlebarText).equals(host.string(R.string.title_tab0) + "(2)"));
		// rows: the search bar, me, 하나, 홍길동
		host.clickItem(R.id.listView1, 3);
		// Position 3 counts the search bar: header, me, 하나, 홍길동.
		ProfileViewActivity profile = host.until(ProfileViewActivity.class);
		assertEquals("홍길동-" + host.string(R.string.title_profile), host.text(R.id.titlebarText));
		assertEquals("Hello from Seoul", host.text(R.id.introText));
		GridView grid = (GridView) host.view(R.id.gridView1);
		ProfilesGridAdapter pictures = (ProfilesGridAdapter) grid.getAdapter();
		// Picture names arrive asynchronously. Once loaded, the grid lists them in upload order,
		// and a cell past the last picture gives an empty string.
		host.until("both pictures", () -> pictures.getItem(0).equals("hong1.png") && pictures.getItem(1).equals("hong2.png"));
		assertEquals("", pictures.getItem(2));

		// an empty cell opens nothing
		grid.performItemClick(null, 4, 4);
		// pump runs the pending UI work, so any started activity would be on top by now. The
		// profile still being on top shows that the empty cell opened nothing.
		host.pump();
		assertTrue(host.top() == profile);

		// Cell 1 is the second picture, so the gallery opens on page 1 of its two pages.
		grid.performItemClick(null, 1, 1);
		GalleryActivity gallery = host.until(GalleryActivity.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// the pager's page for the picture tapped: its fragment's view holds the zoomable image
		ViewTouchImage page = (ViewTouchImage) ((ViewGroup) gallery.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView()).getChildAt(0);
		// the stub is a bitmap too, so the picture is told by its width
		host.until("the second picture shown", () -> page.getDrawable() instanceof BitmapDrawable
				&& page.getDrawable().getIntrinsicWidth() == 50);

		// turned, the gallery's pages keep their pictures
		GalleryActivity turned = (GalleryActivity) host.recreate();
		// The tag is the one FragmentPagerAdapter gives a page (pager id and position), so page 1
		// is found again in the new activity's fragment manager.
		ViewTouchImage again = (ViewTouchImage) ((ViewGroup) turned.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView()).getChildAt(0);
		// 50 is hong2.png's width (40 + 10 * 1), so the restored page must show the second
		// picture, not the first.
		host.until("the second picture again", () -> again.getDrawable() instanceof BitmapDrawable
				&& again.getDrawable().getIntrinsicWidth() == 50);
	}

	@Test
	public void friendRemovedFromTheirProfileAndStrangerAddedFromTheirs() throws Exception {
		Peer hong = new Peer(host, "01052000001").register("홍길동", 1, 30);
		Peer hana = new Peer(host, "01052000002").register("하나", 2, 25);
		Peer kim = new Peer(host, "01052000003").register("김철수", 1, 33);
		Peer me = new Peer(host, "01052000000").register("나", 1, 30);
		me.phoneBook(hong, hana);
		me.close();
		hong.close();
		hana.close();
		// 김철수, not in my phone book, opens a chat with me and writes
		kim.send(new Packet_PT8_ST04(new int[] { me.uCode }), 8, 4);
		// The ST-5 reply carries the room index that the message packet must name.
		int room = new Packet_PT8_ST05(kim.expect("PT-8 ST-5")).getRoomIndex();
		kim.send(new Packet_PT8_ST10(room, 1, 0, "Hi, I am Kim"), 8, 10);
		// Waiting for ST-11 makes sure the server has the message before the host logs in, so the
		// chat tab lists the room.
		kim.expect("PT-8 ST-11");

		host.login(me);
		host.tab(0);
		// 김철수 is not counted: writing to me does not make him a friend.
		host.until("two friends", () -> host.text(R.id.titlebarText).equals(host.string(R.string.title_tab0) + "(2)"));
		// my own row opens my own profile, which has no friend buttons
		host.clickItem(R.id.listView1, 1);
		// Position 1 is my own row, right after the search bar.
		host.until(MyProfileViewActivity.class);
		host.back();
		host.until(MainActivity.class);

		// rows: the search bar, me, 하나, 홍길동
		host.clickItem(R.id.listView1, 3);
		host.until(ProfileViewActivity.class);
		// The buttons are set once the friend's profile has loaded, which is why the test waits. A
		// friend gets delete, and add stays hidden.
		host.until("the friend's buttons", () -> host.view(R.id.deleteFriend).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, host.view(R.id.addFriend).getVisibility());
		host.click(R.id.deleteFriend);
		// Deleting leads back to the main screen with a success toast, and the count drops from
		// two to one.
		host.until(MainActivity.class);
		assertEquals(host.string(R.string.success), host.toast());
		host.until("one friend left", () -> host.text(R.id.titlebarText).equals(host.string(R.string.title_tab0) + "(1)"));
		assertEquals(List.of("나", "하나"), names(Tab0_Fragment.adapter));

		// 김철수's avatar in the chat opens his profile, which offers to add him
		host.tab(1);
		// The only room is the one 김철수 opened.
		host.until("the chat room", () -> ((ListView) host.view(R.id.listView1)).getAdapter().getCount() == 1);
		host.clickItem(R.id.listView1, 0);
		host.until(ChatingRoomActivity.class);
		ListView messages = (ListView) host.view(R.id.listView1);
		// Messages load asynchronously; avatar stays null until a row with a profile view is
		// present.
		host.until("김철수's message", () -> avatar(messages) != null);
		avatar(messages).performClick();
		// pump lets the click's work run before waiting for the profile screen.
		host.pump();
		host.until(ProfileViewActivity.class);
		host.until("the stranger's profile", () -> host.text(R.id.titlebarText).startsWith("김철수")
				&& host.view(R.id.addFriend).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, host.view(R.id.deleteFriend).getVisibility());
		host.click(R.id.addFriend);
		// Adding swaps the buttons in place, without leaving the profile.
		host.until("a friend now", () -> host.view(R.id.deleteFriend).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, host.view(R.id.addFriend).getVisibility());

		host.back();
		host.until(ChatingRoomActivity.class);
		host.back();
		host.until(MainActivity.class);
		host.tab(0);
		host.until("two friends again", () -> host.text(R.id.titlebarText).equals(host.string(R.string.title_tab0) + "(2)"));
		// 김철수 now sorts before 하나, since ㄱ comes before ㅎ.
		assertEquals(List.of("나", "김철수", "하나"), names(Tab0_Fragment.adapter));
	}

	/** The names a list of people shows, row by row after its header rows. */
	private static List<String> rowNames(ListView list) {
		List<String> names = new ArrayList<String>();
		// When a list has header views, its adapter's count includes them. The loop therefore
		// starts past the headers and runs to that count, building a fresh view for each row and
		// reading its name text.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	@Test
	public void blockedUsersAreListedUntilUnblocked() throws Exception {
		Peer hong = new Peer(host, "01053000001").register("홍길동", 1, 30);
		Peer hana = new Peer(host, "01053000002").register("하나", 2, 25);
		Peer me = new Peer(host, "01053000000").register("나", 1, 30);
		me.phoneBook(hong, hana);
		me.close();
		hong.close();
		hana.close();

		host.login(me);
		host.tab(0);
		host.until("two friends", () -> host.text(R.id.titlebarText).equals(host.string(R.string.title_tab0) + "(2)"));
		// rows: the search bar, me, 하나, 홍길동
		for (int row : new int[] { 3, 2 }) {
			// 홍길동 (position 3) is blocked first, so 하나 stays at position 2 for the second pass.
			host.clickItem(R.id.listView1, row);
			host.until(ProfileViewActivity.class);
			host.until("the block button", () -> host.view(R.id.block).getVisibility() == View.VISIBLE);
			host.click(R.id.block);
			host.until(MainActivity.class);
			assertEquals(host.string(R.string.success), host.toast());
		}
		// Blocked users drop out of the friends count, which goes from two to none.
		host.until("no friends left", () -> host.text(R.id.titlebarText).equals(host.string(R.string.title_tab0) + "(0)"));

		host.tab(4);
		host.click(R.id.set_block_friend_manager);
		host.until(ShowFragmentActivity.class);
		ListView blocked = (ListView) host.view(R.id.listView1);
		// The block list shows 하나, then 홍길동.
		host.until("both blocked", () -> rowNames(blocked).equals(List.of("하나", "홍길동")));

		// a blocked user's profile offers nothing but unblocking: no chat with them by mistake
		host.clickItem(R.id.listView1, 1);
		host.until(ProfileViewActivity.class);
		// Position 1 here opened 홍길동, the second name rowNames returned.
		assertEquals("홍길동-" + host.string(R.string.title_profile), host.text(R.id.titlebarText));
		assertEquals(View.VISIBLE, host.view(R.id.cancelBlock).getVisibility());
		assertEquals(View.GONE, host.view(R.id.chating).getVisibility());
		host.click(R.id.cancelBlock);
		// a friend before the block is a friend again
		host.until("a friend again", () -> host.view(R.id.deleteFriend).getVisibility() == View.VISIBLE);
		assertEquals(host.string(R.string.success), host.toast());
		host.back();
		// Back on the block list, it refreshes to the one user still blocked.
		host.until("one blocked", () -> rowNames(blocked).equals(List.of("하나")));

		// Position 0 is now 하나, the last one blocked.
		host.clickItem(R.id.listView1, 0);
		host.until(ProfileViewActivity.class);
		host.until("the unblock button", () -> host.view(R.id.cancelBlock).getVisibility() == View.VISIBLE);
		host.click(R.id.cancelBlock);
		host.until("a friend again", () -> host.view(R.id.deleteFriend).getVisibility() == View.VISIBLE);
		host.back();
		host.until("nobody blocked", () -> rowNames(blocked).isEmpty());
	}

	@Test
	public void myProfileIsSavedAndShownAgain() throws Exception {
		Peer me = new Peer(host, "01054000000").register("나", 1, 30);
		me.close();

		host.login(me);
		host.tab(4);
		// the screen goes off and on again while my profile is on its way: the server answers later
		synchronized (host.server.store) {
			// Holding the store's lock keeps the server's answer back, per the comment above,
			// until this block ends. The screen must still fill in once the answer comes after
			// leaveAndReturn.
			host.click(R.id.set_my_profile_view);
			host.until(MyProfileViewActivity.class);
			host.leaveAndReturn();
		}
		host.until("my profile", () -> host.text(R.id.nameText).equals("나"));
		assertEquals("30", host.text(R.id.ageText));
		// 30 and Male come from register("나", 1, 30).
		assertEquals("Male", host.text(R.id.genderText));

		// a profile without a name is not sent
		host.type(R.id.nameText, "");
		host.click(R.id.titlebarRightBtn);
		// The toast is read right after the click with no wait, because the empty name is refused
		// before anything goes to the server.
		assertEquals(host.string(R.string.profile_write_name_plz), host.toast());

		host.type(R.id.nameText, "나래");
		host.type(R.id.stateText, "On holiday");
		host.type(R.id.introText, "I like hiking");
		host.type(R.id.ageText, "31");
		host.click(R.id.genderText);
		// pick(1) takes the second choice of the gender dialog, which reads back as Female below.
		host.pick(1);
		host.click(R.id.titlebarRightBtn);
		host.until("saved", () -> host.string(R.string.set_success).equals(host.toast()));

		host.back();
		host.until(MainActivity.class);
		host.click(R.id.set_my_profile_view);
		host.until(MyProfileViewActivity.class);
		host.until("my profile again", () -> host.text(R.id.nameText).equals("나래"));
		assertEquals("On holiday", host.text(R.id.stateText));
		assertEquals("I like hiking", host.text(R.id.introText));
		assertEquals("Female", host.text(R.id.genderText));
		assertEquals("31", host.text(R.id.ageText));
	}

	/**
	 * Picks a picture for the empty grid cell: the album hands back the picked image and the crop
	 * app writes the cropped one where the app asked, as those apps do; some crop apps hand back no
	 * data then.
	 */
	private void pickPicture(GridView grid, int cell, byte[] cropped, boolean cropData) throws Exception {
		// Tapping an empty cell opens a choice dialog. pick(1) starts the album; on a filled cell,
		// pick(0) deletes the picture, as the last picture test shows.
		grid.performItemClick(null, cell, cell);
		host.pump();
		host.pick(1);
		// host.outside records activities started outside the app; the last entry is the album
		// request.
		Host.Started album = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// cell + 7 just makes the picked Uri differ per cell; the crop request must carry that
		// same Uri as its data.
		Uri picked = Uri.parse("content://media/external/images/media/" + (cell + 7));
		host.answer(Activity.RESULT_OK, new Intent().setData(picked));
		Host.Started crop = host.outside.get(host.outside.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// The app names the file for the cropped image in the "output" extra. The PNG is written
		// to that path before the result is given.
		Uri output = crop.intent.getParcelableExtra("output");
		Files.write(new File(output.getPath()).toPath(), cropped);
		// With cropData, the result intent has the output Uri string as its action and an empty
		// bundle. Without it the result is null, and the upload must still happen from the file
		// the app named.
		host.answer(Activity.RESULT_OK, cropData ? new Intent(output.toString()).putExtras(new Bundle()) : null);
	}

	@Test
	public void myPicturesAreUploadedShownToFriendsAndDeleted() throws Exception {
		Peer hong = new Peer(host, "01055000001").register("홍길동", 1, 30);
		Peer me = new Peer(host, "01055000000").register("나", 1, 30);
		hong.phoneBook(me);
		me.close();

		host.login(me);
		host.tab(4);
		host.click(R.id.set_my_profile_view);
		host.until(MyProfileViewActivity.class);
		host.until("my profile", () -> host.text(R.id.nameText).equals("나"));
		GridView grid = (GridView) host.view(R.id.gridView1);
		ProfilesGridAdapter pictures = (ProfilesGridAdapter) grid.getAdapter();

		// the album closed without a pick: nothing is uploaded
		grid.performItemClick(null, 0, 0);
		host.pump();
		host.pick(1);
		host.answer(Activity.RESULT_CANCELED, null);
		// A cancelled album result leaves cell 0 empty and uploads nothing.
		assertEquals("", pictures.getItem(0));

		// The first picture (60 wide) comes back with crop data and the second (80 wide) without,
		// so both result forms are covered.
		pickPicture(grid, 0, png(60, 0xff0000), true);
		host.until("the first picture", () -> !pictures.getItem(0).equals(""));
		pickPicture(grid, 1, png(80, 0x00ff00), false);
		host.until("the second picture", () -> !pictures.getItem(1).equals(""));
		// The grid's names come from the app after the upload, so they are read back here and
		// compared with the server's.
		String first = pictures.getItem(0);
		String second = pictures.getItem(1);
		assertEquals("", pictures.getItem(2));

		// a friend sees both: the profile lists them and download.php serves them
		hong.send(new Packet_PT10_ST03(new Integer[] { me.uCode }), 10, 3);
		// The friend asks for my profile; its index list has one entry per uploaded picture.
		int[] indexes = new Packet_PT10_ST04(hong.expect("PT-10 ST-4")).getProfiles()[0].getProfileIndexs();
		assertEquals(2, indexes.length);
		// ST-71 turns those indexes into file names, which must match the grid's names in the same
		// order.
		hong.send(new Packet_PT10_ST71(new Integer[] { indexes[0], indexes[1] }), 10, 71);
		Packet_PT10_ST72.Picture[] names = new Packet_PT10_ST72(hong.expect("PT-10 ST-72")).getProfiles();
		assertEquals(first, names[0].getFileName());
		assertEquals(second, names[1].getFileName());
		for (String name : new String[] { first, second }) {
			// PHP_IMAGE followed by a file name is the download address; each file must decode as
			// an image.
			try (InputStream in = new URL(GlobalDefine.PHP_IMAGE + name).openStream()) {
				assertTrue(ImageIO.read(in) != null);
			}
		}
		// small enough already, so it goes up at its full size
		try (InputStream in = new URL(GlobalDefine.PHP_IMAGE + first).openStream()) {
			// 60 is the width png(60, ...) produced, so the server got the picture at its original
			// width.
			assertEquals(60, ImageIO.read(in).getWidth());
		}

		grid.performItemClick(null, 0, 0);
		host.pump();
		host.pick(0);
		// After the first picture is deleted, the second moves up to cell 0 and cell 1 becomes
		// empty.
		host.until("the first picture deleted", () -> pictures.getItem(0).equals(second));
		assertEquals(host.string(R.string.set_success), host.toast());
		assertEquals("", pictures.getItem(1));
		hong.send(new Packet_PT10_ST03(new Integer[] { me.uCode }), 10, 3);
		// The server now lists one picture for my profile.
		assertEquals(1, new Packet_PT10_ST04(hong.expect("PT-10 ST-4")).getProfiles()[0].getProfileIndexs().length);
		hong.close();
	}

	@Test
	public void phoneBookResyncMakesNewMembersFriends() throws Exception {
		Peer hong = new Peer(host, "01056000001").register("홍길동", 1, 30);
		Peer me = new Peer(host, "01056000000").register("나", 1, 30);
		me.phoneBook(hong);
		me.close();
		hong.close();
		// two contacts join after my registration; numbers are saved in local and international
		// forms, and one contact has none
		Peer kim = new Peer(host, "01056000002").register("김철수", 1, 33);
		Peer hana = new Peer(host, "01056000003").register("하나", 2, 25);
		kim.close();
		hana.close();
		// The arguments alternate name and number. "Office" has the number-less value, and the
		// other three are written in different formats.
		host.contacts("Hong", "010-5600-0001", "Kim", "010 5600 0002", "Office", "none", "Hana", "+82 10-5600-0003");

		host.login(me);
		host.tab(0);
		// Before the resync, only 홍길동, from my registration's phone book, is a friend.
		host.until("one friend", () -> host.text(R.id.titlebarText).equals(host.string(R.string.title_tab0) + "(1)"));
		host.tab(4);
		host.click(R.id.set_synchronize_phonebook);
		host.until("synchronized", () -> host.string(R.string.success).equals(host.toast()));
		host.tab(0);
		host.until("three friends", () -> host.text(R.id.titlebarText).equals(host.string(R.string.title_tab0) + "(3)"));
		// Both new members are friends now; 김철수 (ㄱ) sorts before 하나 (ㅎ), and 홍길동 stays last.
		assertEquals(List.of("나", "김철수", "하나", "홍길동"), names(Tab0_Fragment.adapter));
	}

	@Test
	public void phoneBookResyncGoesOnWhenTheAppIsLeftMidway() throws Exception {
		Peer kim = new Peer(host, "01056100001").register("김철수", 1, 33);
		Peer me = new Peer(host, "01056100000").register("나", 1, 30);
		kim.close();
		me.close();
		host.contacts("Kim", "010-5610-0001");

		host.login(me);
		host.tab(4);
		// the user leaves before the server answers, and comes back
		host.view(R.id.set_synchronize_phonebook).performClick();
		host.leaveAndReturn();
		host.until("synchronized", () -> host.string(R.string.success).equals(host.toast()));
	}

	/** The avatar of the first message from someone else in the chat's message list, or null. */
	private static View avatar(ListView messages) {
		// Each row is built fresh with no convertView; rows without a profile view are skipped,
		// and the first one that has it is returned.
		for (int i = 0; i < messages.getAdapter().getCount(); i++) {
			View profile = messages.getAdapter().getView(i, null, messages).findViewById(R.id.profile);
			if (profile != null) {
				return profile;
			}
		}
		return null;
	}
}
