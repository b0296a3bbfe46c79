/*
 * Lets the user report a message, whose index comes in the launching intent, by picking one of
 * four reasons and adding optional text, then sends it as a type 8, subtype 39 packet. The chosen
 * reason exists only as the selected state of the four reason views. When sending, its position
 * plus one becomes the reason code. A receiver registered just before the send waits for the 8/40
 * reply, unregisters itself, closes the progress dialog, and then either finishes on success or
 * shows a failure toast.
 */
package com.selvitec.toktoktok;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST39;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST40;
import com.selvitec.toktoktok2.R;

public class ReportMessageActivity extends DefaultActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the reported message's index; when it is missing the index stays -1 and
	 * sending is refused.
	 */
	public static final String EXTRA_NAME_MESSAGE_INDEX = "extra-name-message-index";

	private View[] items;
	private EditText msg;
	private int msgIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_message);
		((TextView) findViewById(R.id.titlebarText)).setText(R.string.report_message_title);
		msgIndex = getIntent().getIntExtra(EXTRA_NAME_MESSAGE_INDEX, -1);

		// Array order sets the reason code sent later: index 0 (abuse) goes out as 1 and index 3
		// (etc) as 4.
		items = new View[4];
		msg = (EditText) findViewById(R.id.msg);
		items[0] = findViewById(R.id.report_message_abuse);
		items[1] = findViewById(R.id.report_message_promote);
		items[2] = findViewById(R.id.report_message_obscene);
		items[3] = findViewById(R.id.report_message_etc);
		for (View i : items) {
			i.setOnClickListener(this);
		}
		findViewById(R.id.report_message_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.report_message_abuse :
			case R.id.report_message_promote :
			case R.id.report_message_obscene :
			case R.id.report_message_etc :
				// Clearing every reason before selecting the tapped one keeps at most one reason
				// selected, like a radio group.
				for (View i : items) {
					i.setSelected(false);
				}
				v.setSelected(true);
				break;
			case R.id.report_message_send :
				int selectItem = -1;
				// The first selected view gives the reason; for example, with obscene selected,
				// selectItem is 2 and the code sent is 3.
				for (int i = 0; i < items.length; i++) {
					if (items[i].isSelected()) {
						selectItem = i;
						break;
					}
				}

				// A missing message index or no chosen reason shows a failure toast and sends
				// nothing.
				if (msgIndex == -1 || selectItem == -1) {
					TokTokTokApplication.showToast(this, R.string.fail);
					return;
				}
				// The extra text is trimmed and may be empty.
				requestPT8_ST39(msgIndex, selectItem + 1, msg.getText().toString().trim());
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// no reply may come: the receiver goes with the screen
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered, for example when send was never tapped or the reply already removed it;
			// the empty catch absorbs that.
			unregisterReceiver(receiver_PT8_ST40);
		} catch (Exception e) {
		}
	}

	// 메시지 신고 요청
	private void requestPT8_ST39(int msgIndex, int type, String msg) {
		// 프로그레스 다이얼로그 실행
		TokTokTokApplication.showProgressDialog(ReportMessageActivity.this, R.string.wait);

		// receiver 등록
		registerReceiver(receiver_PT8_ST40, new IntentFilter(Packet_PT8_ST40.ID_STRING));

		// 형식에 맞추어 패킷 객채 생성
		InterfacePacketBody body = new Packet_PT8_ST39(msgIndex, type, msg);
		// The header's length field is the body size plus the fixed header size; 8 and 39 are the
		// type and subtype that the packet class names also carry.
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 8, 39);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(this);
	}

	private final BroadcastReceiver receiver_PT8_ST40 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST40", "\ufffd\u07bd\ufffd\ufffd\ufffd \ufffd\u0170\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			// receiver 해제
			unregisterReceiver(receiver_PT8_ST40);

			TokTokTokApplication.dismissProgressDialog();

			// 패킷 원문 가져오기
			byte load[] = intent.getByteArrayExtra(Packet_PT8_ST40.ID_STRING);
			Packet_PT8_ST40 body = new Packet_PT8_ST40(load);
			// Codes 0 and 1 both count as success and close the screen; codes 2 to 4 keep it open
			// with the code shown, so the user can try again; any other code shows nothing.
			switch (body.getCode()) {
				case 0 :
				case 1 :
					TokTokTokApplication.showToast(ReportMessageActivity.this, R.string.success);
					finish();
					break;
				case 2 :
					TokTokTokApplication.showToast(ReportMessageActivity.this, getString(R.string.fail) + " E2");
					break;
				case 3 :
					TokTokTokApplication.showToast(ReportMessageActivity.this, getString(R.string.fail) + " E3");
					break;
				case 4 :
					TokTokTokApplication.showToast(ReportMessageActivity.this, getString(R.string.fail) + " E4");
					break;
			}
		}
	};

}
