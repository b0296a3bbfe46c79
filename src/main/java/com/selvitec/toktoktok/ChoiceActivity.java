/*
 * Lets the user pick people for a group chat, either to open a new chat or to invite them into the
 * room whose index arrives as EXTRA_ROOM_INDEX. Each onResume starts a two-step load: a PT11_ST01
 * request, whose PT11_ST02 reply yields user codes that are sent on with PT10_ST03, whose
 * PT10_ST04 reply fills the list. The title-bar button then sends either one PT8_ST04 request,
 * answered by PT8_ST05 or PT8_ST07 and leading into ChatingRoomActivity, or one PT8_ST41 per
 * selected person. Each receiver is registered just before its request and unregisters itself when
 * its reply arrives.
 */
package com.selvitec.toktoktok;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvitec.toktoktok.adapter.ChoiceListAdapter;
import com.selvitec.toktoktok.database.PictureIndexDbAdapter;
import com.selvitec.toktoktok.dto.PersonDTO;
import com.selvitec.toktoktok.dto.RoomListDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST04;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST05;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST07;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST41;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST02;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST03;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST04;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST01;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST02;
import com.selvitec.toktoktok.util.SoundSearcher;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * 그룹채팅, 그룹초대 등 그룹선택이 필요한 액티비티이다.
 *   
 */
public class ChoiceActivity extends DefaultActivity implements View.OnClickListener {
	// extra values
	public static final int	GROUP_CHATING	= 0;

	// extra String
	public static final String TAG_WHAT = "ChoiceActivity_What";
	public static final String TAG_ITEMS = "ChoiceActivity_Items";
	/**
	 * Room index for invitations; when the extra is absent onCreate stores -1, which onClick reads
	 * as "open a new chat".
	 */
	public static final String EXTRA_ROOM_INDEX = "EXTRA_ROOM_INDEX";

	// components
	private ListView listView;
	/**
	 * Stays null until the PT10_ST04 reply has been handled, so a click before the list is loaded
	 * does nothing.
	 */
	private ChoiceListAdapter adapter;

	// variable
	private int roomIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice);
		((TextView) findViewById(R.id.titlebarText)).setText(R.string.title_group_chating);
		((TextView) findViewById(R.id.titlebarRightBtn)).setText(R.string.chating);
		findViewById(R.id.titlebarRightBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.titlebarRightBtn).setOnClickListener(this);
		roomIndex = getIntent().getIntExtra(EXTRA_ROOM_INDEX, -1); 
		Log.i("QWEQWEQW", "QWEQWE :  " + roomIndex);
		listView = (ListView) findViewById(R.id.listView1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list is rebuilt each time the screen returns; onPause drops
		// any receiver still waiting.
		requestPT11_ST01();
		TokTokTokApplication.globalUtil.resume();
	}

	@Override
	public void onClick(View v) {
		// 선택된 사람이 없을 경우에는 아무 처리도 하지 않는다.
		if (adapter == null)
			return;
		// The selection comes from the adapter built in receiver_PT10_ST4, whose list never
		// contains the current user.
		ArrayList<PersonDTO> selectedList = adapter.getSelectedList();
		if (selectedList.size() == 0)
			return;

		// 요청값이 전달되면 어떤 항목을 선택해서 전달되는지를 확인후 선택처리해 준다.
		switch (getIntent().getIntExtra(TAG_WHAT, -1)) {
		case GROUP_CHATING:
			int[] uCodes = new int[selectedList.size()];
			for (int i = 0; i < uCodes.length; i++)
				uCodes[i] = selectedList.get(i).getuCode();
			// With no room index a single PT8_ST04 carries every code and the screen stays open
			// behind a progress dialog until a reply comes; with a room index each person gets a
			// separate PT8_ST41 and the screen closes at once without waiting for any reply.
			if (roomIndex == -1) {
				requestPT8_ST04(uCodes);
			} else {
				for (int i = 0; i < uCodes.length; i++) {
					requestPT8_ST41(uCodes[i]);
				}
				finish();
			}
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receivers may already have unregistered themselves after their replies. Unregistering
		// twice throws IllegalArgumentException, which is swallowed here. onResume asks again.
		try {
			unregisterReceiver(receiver_PT11_ST2);
		} catch (Exception e) {}
		try {
			unregisterReceiver(receiver_PT10_ST4);
		} catch (Exception e) {}
		TokTokTokApplication.globalUtil.pause(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a new chat's reply may come while the screen is paused; its receivers go with the screen
		try {
			unregisterReceiversForChat();
		} catch (Exception e) {}
	}

	///////////////////////////////////////////////////////////////////////////
	// request, receiver
	///////////////////////////////////////////////////////////////////////////

	// 1) request, receive Packet_PT11_ST02
	// 2) request Packet_PT10_ST03
	private void requestPT11_ST01() {
		// Registering before sending means a reply that comes back quickly still finds a receiver.
		registerReceiver(receiver_PT11_ST2, new IntentFilter(Packet_PT11_ST02.ID_STRING));
		InterfacePacketBody body = new Packet_PT11_ST01();
		// Header length counts body plus header bytes; the two numbers repeat the PT and ST of the
		// body class, as in every request in this class.
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 11, 1);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(this);
	}

	private final BroadcastReceiver receiver_PT11_ST2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT11_ST2", "\u0123\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			// Unregistering first means only one reply is handled per request.
			unregisterReceiver(receiver_PT11_ST2);
			byte[] data = intent.getByteArrayExtra(Packet_PT11_ST02.ID_STRING);
			Packet_PT11_ST02 body = new Packet_PT11_ST02(data);
			// One slot more than the reply's item count: with 3 items, slots 0 to 2 get their
			// codes and slot 3 gets the user's own code.
			Integer[] uCodes = new Integer[body.getNumber() + 1];
			for (int i = 0; i < body.getNumber(); i++) {
				uCodes[i] = body.getItem(i).getUcode();
			}
			uCodes[body.getNumber()] = TokTokTokApplication.uCode;
			
			// The codes, own included, go out as the next request; its answer arrives at
			// receiver_PT10_ST4.
			requestPT10_ST03(uCodes);
		}
	};

	private void requestPT10_ST03(Integer[] uCodes) {
		registerReceiver(receiver_PT10_ST4, new IntentFilter(Packet_PT10_ST04.ID_STRING));
		InterfacePacketBody body = new Packet_PT10_ST03(uCodes);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 10, 3);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(this);
	}

	private final BroadcastReceiver receiver_PT10_ST4 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT10_ST4", "\ufffd\u067c\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiver(receiver_PT10_ST4);
			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST04.ID_STRING);
			Packet_PT10_ST04 body = new Packet_PT10_ST04(data);
			Packet_PT10_ST02[] profiles = body.getProfiles();

			HashSet<Integer> nonFindProfileIndexList = new HashSet<Integer>();
			ArrayList<PersonDTO> list = new ArrayList<PersonDTO>();
			// The database stays open for the whole loop and is closed right after it, once per
			// reply.
			PictureIndexDbAdapter db = new PictureIndexDbAdapter(ChoiceActivity.this).open();
			for (Packet_PT10_ST02 profile : profiles) {
				PersonDTO item = new PersonDTO(profile.getUcode(), profile.getGender(), profile.getAge(), profile.getProfileIndexs(), 
						profile.getName(), profile.getStateMsg(), profile.getIntroMsg(), profile.isFriend(), profile.isBlock());
				// A URL is looked up only when the profile has at least one index and the last
				// index is nonzero; an empty result records that index in nonFindProfileIndexList,
				// otherwise the URL fills slot 0.
				if (item.getProfileIndexArray().length != 0 && item.getLastProfileIndex() != 0) {
					String profileUrl = db.getAddress(item.getLastProfileIndex());
					if ("".equals(profileUrl))
						nonFindProfileIndexList.add(item.getLastProfileIndex());
					else
						item.setProfileUrls(0, profileUrl);
				}
				list.add(item);
			}
			db.close();

			// Uses PersonDTO's own ordering; the split below walks the sorted list, so each group
			// keeps that order.
			Collections.sort(list);

			ArrayList<PersonDTO> engList = new ArrayList<PersonDTO>();
			ArrayList<PersonDTO> korList = new ArrayList<PersonDTO>();
			ArrayList<PersonDTO> etcList = new ArrayList<PersonDTO>();
			PersonDTO me = null;
			// The user's own entry is held apart, then the rest split by the first letter of the
			// name into Korean, English and other.
			for (PersonDTO person : list) {
				if (person.getuCode() == TokTokTokApplication.uCode)
					me = person;
				else if (SoundSearcher.isKorean(person.getName().charAt(0)))
					korList.add(person);
				else if (SoundSearcher.isEnglish(person.getName().charAt(0)))
					engList.add(person);
				else
					etcList.add(person);
			}
			list.clear();
			// Order of the final list: own entry first, then Korean, English, other names.
			list.add(me);
			list.addAll(korList);
			list.addAll(engList);
			list.addAll(etcList);
			adapter = new ChoiceListAdapter(ChoiceActivity.this, list);
			// Removes the user's own entry from the adapter's list; the break right after remove
			// ends the for-each loop before its iterator advances over the changed list.
			for(PersonDTO person : adapter.getList()) {
				if(person.getuCode() == TokTokTokApplication.uCode) {
					adapter.getList().remove(person);
					break;
				}
			}
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	};

	// request Packet_PT8_ST04
	private void requestPT8_ST04(int[] uCodes) {
		TokTokTokApplication.showProgressDialog(this, R.string.wait);
		// Both possible replies are listened for before the request goes out.
		registerReceiversForChat();
		InterfacePacketBody body = new Packet_PT8_ST04(uCodes);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 8, 4);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(this);
	}

	private void registerReceiversForChat() {
		registerReceiver(receiver_PT8_ST5, new IntentFilter(Packet_PT8_ST05.ID_STRING));
		registerReceiver(receiver_PT8_ST7, new IntentFilter(Packet_PT8_ST07.ID_STRING));
	}

	private void unregisterReceiversForChat() {
		unregisterReceiver(receiver_PT8_ST5);
		unregisterReceiver(receiver_PT8_ST7);
	}

	// receive Packet_PT8_ST05
	private final BroadcastReceiver receiver_PT8_ST5 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either reply ends the wait: the dialog opened in requestPT8_ST04 is dismissed and
			// both chat receivers are unregistered, so a second reply is ignored.
			TokTokTokApplication.dismissProgressDialog();
			Log.i("receiver_PT8_ST5", "\u00e4\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiversForChat();
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST05.ID_STRING);
			Packet_PT8_ST05 body = new Packet_PT8_ST05(data);
			Intent chatingRoomIntent = new Intent(ChoiceActivity.this, ChatingRoomActivity.class);
			// ChatingRoomActivity reads the room index as a string under its class-name key; this
			// screen does not finish and stays behind it.
			chatingRoomIntent.putExtra("ChatingRoomActivity", "" + body.getRoomIndex());
			startActivity(chatingRoomIntent);
		}
	};

	// receive Packet_PT8_ST07
	private final BroadcastReceiver receiver_PT8_ST7 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TokTokTokApplication.dismissProgressDialog();
			Log.i("receiver_PT8_ST7", "\u00e4\ufffd\ufffd \ufffd\ufffd \ufffd\u07fa\ufffd");
			unregisterReceiversForChat();
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST07.ID_STRING);
			Packet_PT8_ST07 body = new Packet_PT8_ST07(data);
			// Only this object's index reaches the intent; the title set here is not passed on.
			RoomListDTO next = new RoomListDTO();
			next.setIndex(body.getIndex());
			next.setTitle("title");
			Intent chatingRoomIntent = new Intent(ChoiceActivity.this, ChatingRoomActivity.class);
			chatingRoomIntent.putExtra("ChatingRoomActivity", "" + next.getIndex());
			startActivity(chatingRoomIntent);
		}
	};
	
	private void requestPT8_ST41(int uCode) {
		// Each call invites one user code into roomIndex, so onClick sends one packet per selected
		// person.
		InterfacePacketBody body = new Packet_PT8_ST41(uCode, roomIndex);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 8, 41);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(this);
	}
}
