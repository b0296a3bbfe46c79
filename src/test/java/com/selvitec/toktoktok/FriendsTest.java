package com.selvitec.toktoktok;

import static org.junit.Assert.assertEquals;

import com.selvitec.toktoktok.adapter.FriendListAdapter;
import com.selvitec.toktoktok.fragment.Tab0_Fragment;
import com.selvitec.toktoktok2.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FriendsTest extends AppTest {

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
		me.phoneBook(hong, hana, tom, kim);
		me.close();

		host.login(me);
		host.tab(0);
		host.until("four friends", () -> host.text(R.id.titlebarText).equals(host.string(R.string.title_tab0) + "(4)"));
		FriendListAdapter adapter = Tab0_Fragment.adapter;
		assertEquals(List.of("나", "김철수", "하나", "홍길동", "Tom"), names(adapter));
		// my own row heads the list, then one section per initial sound
		assertEquals(0, adapter.getHeaderId(0));
		assertEquals(adapter.getHeaderId(2), adapter.getHeaderId(3));
		assertEquals('ㅎ', adapter.getHeaderId(2));
		assertEquals('T', adapter.getHeaderId(4));

		host.type(R.id.autoCompleteTextView, "ㅎㄱ");
		host.until("the search result", () -> adapter.getCount() == 1);
		assertEquals(List.of("홍길동"), names(adapter));
		host.type(R.id.autoCompleteTextView, "");
		host.until("the whole list again", () -> adapter.getCount() == 5);

		// the list's search bar is a header view: row 1 is the first friend
		host.clickItem(R.id.listView1, 2);
		host.until(ProfileViewActivity.class);
		host.until("the profile", () -> host.text(R.id.titlebarText).startsWith("김철수"));
	}
}
