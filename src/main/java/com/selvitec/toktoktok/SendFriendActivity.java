/*
 * Lists device contacts who are not yet friends, lets the user check any number of them, and sends
 * one type 5, subtype 10 request for each checked number. On creation it asks the server for the
 * friends' phone numbers (11/1). When the 11/2 reply arrives it loads the contacts sorted by name
 * and keeps only the normalized numbers that are not on the server list. The array sendCount
 * tallies one batch: slot 0 holds requests sent, slot 1 successes (5/11), and slots 2 to 6 one
 * failure code each (5/12). Each reply redraws a progress dialog. The 5/11 and 5/12 receivers are
 * registered only between onResume and onPause.
 */
package com.selvitec.toktoktok;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt05.Packet_PT5_ST10;
import com.selvitec.toktoktok.packet.pt05.Packet_PT5_ST11;
import com.selvitec.toktoktok.packet.pt05.Packet_PT5_ST12;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST01;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST02;
import com.selvitec.toktoktok.util.PhoneState;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SendFriendActivity extends DefaultActivity implements View.OnClickListener {

	private ListView listView;
	private ArrayAdapter<Person> adapter;

	private AlertDialog dialog;
	/**
	 * Slot meanings: 0 requests sent, 1 successes, 2 already sent, 3 sent to self, 4 SMS failure,
	 * 5 general failure, 6 already joined.
	 */
	private int[] sendCount = new int[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_friend);
		((TextView) findViewById(R.id.titlebarText)).setText(getString(R.string.set_send_sms).split(Pattern.quote("("))[0]);
		
		// 타이틀바 오른쪽 버튼 설정
		((TextView) findViewById(R.id.titlebarRightBtn)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.titlebarRightBtn)).setText(R.string.set_send);
		findViewById(R.id.titlebarRightBtn).setOnClickListener(this);
		
		// Rows use the single-choice layout, but the list runs in multiple-choice mode, so any
		// number of rows can be checked at once.
		adapter = new ArrayAdapter<Person>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<Person>());
		listView = (ListView) findViewById(R.id.listView1);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(adapter);
		// This progress dialog stays up until the contact load finishes in onLoadComplete.
		TokTokTokApplication.showProgressDialog(this, R.string.wait);
		requestPT11_ST01();

		// This notice has no button listener; its button only closes it.
		new AlertDialog.Builder(this).setTitle(R.string.send_friend_save_tele).setMessage(R.string.send_friend_save_tele_msg)
				.setPositiveButton(R.string.set_send_sms, null).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 브로드 캐스트 수신기 등록
		registerReceiver(receiver_PT5_ST11, new IntentFilter(Packet_PT5_ST11.ID_STRING));
		registerReceiver(receiver_PT5_ST12, new IntentFilter(Packet_PT5_ST12.ID_STRING));
		TokTokTokApplication.globalUtil.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 브로드 캐스트 수신기 해제
		try {
			unregisterReceiver(receiver_PT5_ST11);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(receiver_PT5_ST12);
		} catch (Exception e) {
		}
		TokTokTokApplication.globalUtil.pause(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the friend list may not have come: its receiver goes with the screen
		try {
			unregisterReceiver(receiver_PT11_ST2);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		// The counters reset on each tap, so the progress dialog covers only the current batch.
		clearSendCount();
		try {
			SparseBooleanArray sba = listView.getCheckedItemPositions();
			for (int i = 0; i < adapter.getCount(); i++) {
				// The default false covers positions the SparseBooleanArray has never recorded.
				if (sba.get(i, false)) {
					addSendCount(0);
					Person item = adapter.getItem(i);
					requestPT5_ST10(item.number);
				}
			}

			// With nothing checked, this throw jumps to the same "no friend selected" toast that
			// any exception in the loop produces.
			if (getSendCount(0) == 0) {
				throw new Exception();
			}

			setProgressMessage();

		} catch (Exception e) {
			TokTokTokApplication.showToast(this, R.string.send_friend_fail_selected_friend);
		}
	}

	/**
	 * Opens the dialog on the first call of a batch, then shows "replies / requests" as the title
	 * and the success and failure totals as the message; for example, 3 requests with one 5/11 and
	 * one SMS failure give "2 / 3", success 1, fail 1.
	 */
	private void setProgressMessage() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setTitle(" ").setMessage("").show();
		}

		StringBuilder sb = new StringBuilder();
		sb.append(getSendingCount()).append(" / ").append(getSendCount(0));
		dialog.setTitle(sb);
		sb = new StringBuilder();
		sb.append(getString(R.string.success)).append(" : ").append(getSendCount(1)).append("\n");
		sb.append(getString(R.string.fail)).append(" : ").append(getSendingFailCount());
		dialog.setMessage(sb);

		// Once every request has a reply the field is cleared, so the next batch opens a new
		// dialog while the finished one stays on screen.
		if (getSendingCount() == getSendCount(0)) {
			dialog = null;
		}
	}

	private final BroadcastReceiver receiver_PT11_ST2 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT11_ST2", "\u0123\ufffd\ufffd\ufffd\ufffd\u00fb \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiver(receiver_PT11_ST2);
			// 패킷 원문 가져오기
			byte load[] = intent.getByteArrayExtra(Packet_PT11_ST02.ID_STRING);
			Packet_PT11_ST02 body = new Packet_PT11_ST02(load);

			// These server numbers are compared with each contact number after both are trimmed.
			final String[] numbers = new String[body.getNumber()];
			for (int i = 0; i < body.getNumber(); i++) {
				numbers[i] = body.getItem(i).getPhoneNumber();
			}
			// The loader is used without a LoaderManager, so its listener is registered by hand
			// and it is started explicitly.
			CursorLoader loader = new CursorLoader(SendFriendActivity.this, Phone.CONTENT_URI, null, null, null,
					Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

			loader.registerListener(loader.getId(), new Loader.OnLoadCompleteListener<Cursor>() {
				@Override
				public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
					// Phone.CONTENT_URI returns one row per phone number, so a contact with two
					// non-friend numbers appears twice.
					while (cursor.moveToNext()) {
						String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
						// Contact numbers pass through PhoneState.modifyPhoneNum before
						// comparison; a number that comes back empty drops the contact.
						String number = PhoneState.modifyPhoneNum(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)), true);
						boolean isFriend = false;
						for (String i : numbers) {
							if (i.trim().equals(number.trim())) {
								isFriend = true;
								break;
							}
						}
						if (!isFriend && !number.equals("")) {
							adapter.add(new Person(name, number));
						}
					}
					TokTokTokApplication.dismissProgressDialog();
					adapter.notifyDataSetChanged();
					// read once: the reset closes the cursor and stops the loader
					loader.reset();
				}
			});
			loader.startLoading();
		}
	};

	/**
	 * Sums slots 1 to 6, that is, every reply received so far, whether success or failure.
	 */
	private int getSendingCount() {
		int num = 0;
		for (int i = 1; i < sendCount.length; i++) {
			num += sendCount[i];
		}
		return num;
	}

	/**
	 * Sums slots 2 to 6, the failure replies only.
	 */
	private int getSendingFailCount() {
		int num = 0;
		for (int i = 2; i < sendCount.length; i++) {
			num += sendCount[i];
		}
		return num;
	}

	private void clearSendCount() {
		for (int i = 0; i < sendCount.length; i++) {
			sendCount[i] = 0;
		}
	}

	private int getSendCount(int index) {
		return sendCount[index];
	}

	private void addSendCount(int index) {
		sendCount[index]++;
	}

	// 친구 전화번호 목록 요청
	private void requestPT11_ST01() {
		// The receiver is registered before the request goes out, so the reply cannot arrive
		// unheard.
		registerReceiver(receiver_PT11_ST2, new IntentFilter(Packet_PT11_ST02.ID_STRING));

		// 형식에 맞추어 패킷 객채 생성
		InterfacePacketBody body = new Packet_PT11_ST01();
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 11, 1);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(this);
	}

	// 문자보내기
	private void requestPT5_ST10(String phoneNum) {
		// 형식에 맞추어 패킷 객채 생성
		InterfacePacketBody body = new Packet_PT5_ST10(phoneNum);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 5, 10);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(this);
	}

	private final BroadcastReceiver receiver_PT5_ST11 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i("receiver_PT5_ST11", "\u0123\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02f8\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");

			// The success is counted before the body is parsed.
			addSendCount(1);

			// 패킷 원문 가져오기
			byte load[] = intent.getByteArrayExtra(Packet_PT5_ST11.ID_STRING);
			Packet_PT5_ST11 body = new Packet_PT5_ST11(load);
			TokTokTokApplication.showToast(SendFriendActivity.this,
					getString(R.string.send_friend_success_message).replace("XXX", "" + body.getCount()));
			setProgressMessage();
		}
	};

	private final BroadcastReceiver receiver_PT5_ST12 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i("receiver_PT5_ST12", "\u0123\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02f8\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			// 패킷 원문 가져오기
			byte load[] = intent.getByteArrayExtra(Packet_PT5_ST12.ID_STRING);
			Packet_PT5_ST12 body = new Packet_PT5_ST12(load);
			// An error code outside these five adds to no slot, so that reply leaves the reply
			// count unchanged.
			switch (body.getErrorCode()) {
				case Packet_PT5_ST12.ERROR_ALREADY_SEND :
					addSendCount(2);
					break;
				case Packet_PT5_ST12.ERROR_SEND_TO_ME :
					addSendCount(3);
					break;
				case Packet_PT5_ST12.ERROR_SMS_FAIL :
					addSendCount(4);
					break;
				case Packet_PT5_ST12.ERROR_FAIL :
					addSendCount(5);
					break;
				case Packet_PT5_ST12.ERROR_ALREADY_JOIN :
					addSendCount(6);
					break;
			}
			setProgressMessage();
		}
	};

	/**
	 * One contact row: toString returns the name, which is what ArrayAdapter displays, while
	 * number is what gets sent.
	 */
	private class Person {
		String name;
		String number;

		public Person(String name, String number) {
			this.name = name;
			this.number = number;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
