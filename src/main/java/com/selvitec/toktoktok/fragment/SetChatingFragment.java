/*
 * Runs a chat room's settings screen for the room held in the hosting ShowFragmentActivity's item.
 * The background and participant buttons open another ShowFragmentActivity that carries the room
 * and a screen type. The alarm button sends PT8/ST50 and waits for ST51 before flipping its own
 * state. The leave button sends PT8/ST02 and waits for ST06, then finishes the activity with
 * RESULT_OK. Each receiver is registered just before its request goes out and unregisters itself
 * on the reply, and onDestroy removes any receiver still waiting.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvitec.toktoktok.ShowFragmentActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.dto.RoomInfoDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST02;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST06;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST50;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST51;
import com.selvitec.toktoktok2.R;

public class SetChatingFragment extends Fragment implements View.OnClickListener {

	private Context mContext;

	private RoomInfoDTO item;
	private View alarm;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_chating, null);
		((TextView) view.findViewById(R.id.titlebarText)).setText(R.string.title_set_chating);

		// Read once when the view is built, so the activity must already hold the room before this
		// fragment is shown.
		item = ((ShowFragmentActivity) (mContext)).item;

		view.findViewById(R.id.set_background).setOnClickListener(this);
		view.findViewById(R.id.set_join_person).setOnClickListener(this);
		alarm = view.findViewById(R.id.set_alarm);
		alarm.setOnClickListener(this);
		// The alarm view's selected state stands in for the room's alarm setting and changes only
		// after a successful ST51 reply.
		alarm.setSelected(item.getAlarm());// STATUS ALARM
		view.findViewById(R.id.set_chatingroom_out).setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.set_background: // 배경화면 설정
			intent = new Intent(mContext, ShowFragmentActivity.class);
			// The room travels under the key "ShowFragmentActivity" and the screen choice under
			// "TYPE_KEY"; both buttons differ only in the type value.
			intent.putExtra("ShowFragmentActivity", ((ShowFragmentActivity) getActivity()).item);
			intent.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_SET_CHATING_BACKGROUND);
			mContext.startActivity(intent);
			break;
		case R.id.set_join_person: // 참여인원
			intent = new Intent(mContext, ShowFragmentActivity.class);
			intent.putExtra("ShowFragmentActivity", ((ShowFragmentActivity) getActivity()).item);
			intent.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_PERSON_LIST);
			mContext.startActivity(intent);
			break;
		case R.id.set_alarm: // 알람 설정
			// The flag is the inverse of the current selection: selected sends 0 and unselected
			// sends 1.
			requestPT8_ST50(item.getIndex(), alarm.isSelected() ? 0 : 1);
			break;
		case R.id.set_chatingroom_out: // 채팅방 나가기
			requestPT8_ST02(item.getIndex());
			break;
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with globalUtil.resume() in onResume.
		TokTokTokApplication.globalUtil.pause(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A reply due while the screen is paused still closes the progress dialog or the screen.
		try {
			mContext.unregisterReceiver(receiver_PT8_ST6);
		} catch (Exception e) {
		}
		try {
			mContext.unregisterReceiver(receiver_PT8_ST51);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		TokTokTokApplication.globalUtil.resume();
	}

	/** 대화방 퇴장 요청 패킷 */
	private void requestPT8_ST02(Integer roomIndex) {
		// Registered before sending so that a fast reply cannot arrive with no receiver in place.
		mContext.registerReceiver(receiver_PT8_ST6, new IntentFilter(Packet_PT8_ST06.ID_STRING));
		InterfacePacketBody body = new Packet_PT8_ST02(roomIndex);
		// Header length is the body size plus PacketHeader.SIZE, with packet type 8 and subtype 2.
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 8, 2);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}

	/** 대화방 알림 상태 변경 요청 패킷 */
	private void requestPT8_ST50(int roomIndex, int flag) {
		// The dialog stays up until the ST51 receiver dismisses it; if no reply arrives, only
		// onDestroy removes the receiver.
		TokTokTokApplication.showProgressDialog(mContext, R.string.wait);
		mContext.registerReceiver(receiver_PT8_ST51, new IntentFilter(Packet_PT8_ST51.ID_STRING));
		InterfacePacketBody body = new Packet_PT8_ST50(roomIndex, flag);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 8, 50);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}

	/** 대화방 퇴장 결과 수신 후 화면 종료 */
	private final BroadcastReceiver receiver_PT8_ST6 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST6", "\u00e4\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			// Unregistering first means any further ST06 broadcast is no longer handled here.
			mContext.unregisterReceiver(receiver_PT8_ST6);
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST06.ID_STRING);
			Packet_PT8_ST06 body = new Packet_PT8_ST06(data);
			Log.i("receiver_PT8_ST6", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd : " + body.getRoomIndex() + "  \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd : " + body.getOutUcode());
			// RESULT_OK tells the starting activity that the room was left.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		}
	};

	/** 대화방 알림 상태 변경 요청 결과 패킷 */
	private final BroadcastReceiver receiver_PT8_ST51 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST51", "\u00e4\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			// Dismissed before parsing, so the dialog closes whatever the result is.
			TokTokTokApplication.dismissProgressDialog();
			
			mContext.unregisterReceiver(receiver_PT8_ST51);
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST51.ID_STRING);
			Packet_PT8_ST51 body = new Packet_PT8_ST51(data);

			// A result code other than these two constants only closes the dialog and shows no
			// toast.
			switch (body.getResult()) {
			case Packet_PT8_ST51.RESULT_FALSE:
				TokTokTokApplication.showToast(mContext, R.string.fail);
				break;
			case Packet_PT8_ST51.RESULT_SUCCESS:
				TokTokTokApplication.showToast(mContext, R.string.success);
				// The local toggle flips only on success, keeping the view in step with the
				// server.
				alarm.setSelected(!alarm.isSelected());
				
				break;
			}
		}
	};

}
