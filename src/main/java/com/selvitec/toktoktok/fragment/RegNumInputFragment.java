/*
 * Runs the verification-number step for registration or device change. When the view is created,
 * it shows the saved phone number and asks the server to send an SMS. It uses subtype 1 or 5,
 * chosen by the host ShowFragmentActivity's type. SMS_Receiver copies the digits of incoming SMS
 * into the static number field, and the accept button sends that number as subtype 10. Each
 * request shows a progress dialog and registers receivers for its possible replies. Each reply
 * handler dismisses the dialog and unregisters its group before moving on, finishing, or showing a
 * toast. onPause unregisters all seven receivers, ignoring those not registered.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvitec.toktoktok.IntroActivity;
import com.selvitec.toktoktok.ShowFragmentActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST7;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST01;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST02;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST03;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST04;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST05;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST10;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST11;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST12;
import com.selvitec.toktoktok.packet.pt21.Packet_PT21_ST03;
import com.selvitec.toktoktok2.R;

public class RegNumInputFragment extends Fragment implements View.OnClickListener{
	private String phoneNum;
	/**
	 * Static so that the nested static SMS_Receiver, which has no fragment instance, can write to
	 * it. It stays null whenever no view of this screen exists.
	 */
	private static EditText number;
	private View accept;
	private View resend;
	
	/**
	 * Set in onAttach. sendSmsMsg also casts it to ShowFragmentActivity, so the fragment must be
	 * hosted by that activity.
	 */
	private Context mContext;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	public static RegNumInputFragment getInstance(){
		return new RegNumInputFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_reg_number_input, container, false);
		
		TextView titlebar = (TextView) v.findViewById(R.id.titlebarText);
		titlebar.setText(R.string.title_num_input);
		
		// Reads the number saved under "phoneNum" in the "DeviceInfo" preferences. If none is
		// stored it is empty, and the message shows nothing where "XXXX" stood.
		SharedPreferences pref = mContext.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
		phoneNum = pref.getString("phoneNum", "");
		TextView text_phone = (TextView) v.findViewById(R.id.num_input_phone);
		text_phone.setText(mContext.getString(R.string.reg_send_ok).replace("XXXX", phoneNum));
		
		number = (EditText) v.findViewById(R.id.num_input_number);
		accept = v.findViewById(R.id.num_input__accept);
		resend = v.findViewById(R.id.num_input_resend);
		
		accept.setOnClickListener(this);
		resend.setOnClickListener(this);
		
		// Each creation of the view sends a new SMS request; the resend button repeats the same
		// call.
		sendSmsMsg();
		
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The receivers in use depend on how far the flow got. Each call is wrapped because
		// unregistering one that is not registered throws.
		try {
			mContext.unregisterReceiver(receiver_PT1_ST7);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT2_ST2);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT2_ST3);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT2_ST4);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT2_ST11);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT2_ST12);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT21_ST3);
		} catch (Exception e) {}
		
		TokTokTokApplication.globalUtil.pause(0);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		TokTokTokApplication.globalUtil.resume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The static field would keep the view, and its activity, after the screen is gone.
		number = null;
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.num_input__accept:
			String num = number.getText().toString();
			// Only an empty field is refused here; any other text, digits or not, is sent to the
			// server, which decides through the ST11 or ST12 reply.
			if("".equals(num)){
				TokTokTokApplication.showToast(mContext, R.string.reg_input_msg);
				break;
			}else{
				requestPT2_ST10(num);
			}
			break;
		case R.id.num_input_resend:
			sendSmsMsg();
			break;
		}
	}
	
	/**
	 * SMS 메세지 발송하기
	 */
	private void sendSmsMsg(){
		// The cast throws ClassCastException under any other activity. A type matching neither
		// constant sends nothing and registers no receivers.
		final int type = ((ShowFragmentActivity)mContext).type;
		
		if(type == ShowFragmentActivity.TYPE_REGISTRATION)
			requestPT2_ST01();
		else if(type == ShowFragmentActivity.TYPE_DEVICE_CHANGE)
			requestPT2_ST05();
	}
	
	
	/**
	 * 가입 번호 요청하기 (ST1)
	 */
	private void requestPT2_ST01(){
		// Registers before sending so an immediate reply broadcast is still received.
		registerReceiverForST1orST5();
		
		InterfacePacketBody body = new Packet_PT2_ST01();
		// Length is the body size plus PacketHeader.SIZE; 2 and 1 select the registration request,
		// where requestPT2_ST05 passes 2 and 5.
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 2, 1);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}
	
	/**
	 * 가입 번호 재요청하기 (ST5)
	 */
	private void requestPT2_ST05(){
		registerReceiverForST1orST5();
		
		InterfacePacketBody body = new Packet_PT2_ST05();
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 2, 5);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}
	
	/**
	 * Besides the ST2, ST3, ST4 and PT21 ST3 replies, it also registers receiver_PT1_ST7 and
	 * receiver_PT2_ST11, the receivers registerReceiverForST10 uses for the number reply.
	 */
	private void registerReceiverForST1orST5(){
		TokTokTokApplication.showProgressDialog(mContext, R.string.wait);
		mContext.registerReceiver(receiver_PT2_ST2, new IntentFilter(Packet_PT2_ST02.ID_STRING));
		mContext.registerReceiver(receiver_PT2_ST3, new IntentFilter(Packet_PT2_ST03.ID_STRING));
		mContext.registerReceiver(receiver_PT2_ST4, new IntentFilter(Packet_PT2_ST04.ID_STRING));
		mContext.registerReceiver(receiver_PT1_ST7, new IntentFilter(Packet_PT1_ST7.ID_STRING));
		mContext.registerReceiver(receiver_PT2_ST11, new IntentFilter(Packet_PT2_ST11.ID_STRING));
		mContext.registerReceiver(receiver_PT21_ST3, new IntentFilter(Packet_PT21_ST03.ID_STRING));
	}
	
	// receiver_PT1_ST7 stays registered here
	private void unregisterReceiverForST1orST5(){
		// Each call is wrapped because any receiver may already be gone, for example after onPause
		// or an earlier reply; the resulting exception is discarded.
		TokTokTokApplication.dismissProgressDialog();
		try {
			mContext.unregisterReceiver(receiver_PT2_ST2);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT2_ST3);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT2_ST4);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT2_ST11);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT21_ST3);
		} catch (Exception e) {}
	}
	private final BroadcastReceiver receiver_PT2_ST2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT2_ST2", "\ufffd\ufffd\ufffd\ufffd \ufffd\u04b0\ufffd \ufffd\ufffd\u022d\ufffd\ufffd\u0223");
			unregisterReceiverForST1orST5();
			TokTokTokApplication.showToast(mContext, R.string.reg_not_regable_num);
			// Finishes the host activity after the toast, ending the flow; receiver_PT21_ST3 below
			// reacts the same way.
			getActivity().finish();
		}
	};
	
	private final BroadcastReceiver receiver_PT2_ST3 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT2_ST3", "SMS \ufffd\u06fd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiverForST1orST5();
			
			// The screen stays open so the number received by SMS can be entered and accepted.
			TokTokTokApplication.showToast(mContext, R.string.reg_success_send_num);
		}
	};
	
	private final BroadcastReceiver receiver_PT21_ST3 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT21_ST3", "\ufffd\ufffd\ufffd\ufffd \ufffd\u04b0\ufffd \ufffd\ufffd\u022d\ufffd\ufffd\u0223");
			unregisterReceiverForST1orST5();
			TokTokTokApplication.showToast(mContext, R.string.reg_not_regable_num);
			getActivity().finish();
		}
	};
	
	private final BroadcastReceiver receiver_PT2_ST4 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT2_ST4", "SMS \ufffd\u06fd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiverForST1orST5();
			
			// The reply bytes are stored in the intent extra keyed by the same ID_STRING used as
			// the broadcast action. An error code matching none of the three constants shows no
			// toast.
			Packet_PT2_ST04 packet = new Packet_PT2_ST04(intent.getByteArrayExtra(Packet_PT2_ST04.ID_STRING));
			int errorCode = packet.getErrorCode();
			
			switch(errorCode){
			case Packet_PT2_ST04.ERROR_RESEND:
				TokTokTokApplication.showToast(mContext, R.string.reg_error_msg_resend);
				break;
			case Packet_PT2_ST04.ERROR_3TIME__OVER:
				TokTokTokApplication.showToast(mContext, R.string.reg_error_msg_3time);
				break;
			case Packet_PT2_ST04.ERROR_SEND_FAIL:
				TokTokTokApplication.showToast(mContext, R.string.reg_error_msg_send_fail);
				break;
			}
		}
	};
	
	/**
	 * Fills the number field with the digits of each received SMS.
	 */
	public static class SMS_Receiver extends BroadcastReceiver {
		private static final String SMS_RECEIVE_ACTION = "android.provider.Telephony.SMS_RECEIVED";

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// An intent with no action makes getAction() return null; that exception, like any
				// other failure here, is caught at the end and ignored.
				if(intent.getAction().equals(SMS_RECEIVE_ACTION)) {
					Bundle bundle = intent.getExtras();
					if(bundle != null) {
						// "pdus" holds one byte array per SMS PDU, and a long message can arrive
						// split across several of them.
						Object[] pdusObj = (Object[]) bundle.get("pdus");
						
						if(pdusObj != null) {
							SmsMessage[] smsMessages = new SmsMessage[pdusObj.length];
							
							for(int i=0; i<pdusObj.length; i++) {
								smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
								String msg = smsMessages[i].getMessageBody();
								
								StringBuffer sb = new StringBuffer();
								// Keeps only digit characters: a body "Code: 12-34" yields "1234".
								for(int j=0; j<msg.length(); j++) {
									if(Character.isDigit(msg.charAt(j))) {
										sb.append(msg.charAt(j));
									}
								}
								// Every PDU overwrites the field, so with several PDUs only the
								// digits of the last one remain. While number is null, the
								// NullPointerException falls into the catch below.
								number.setText(sb.toString());				
							}
						}
					}
				}
			} catch(Exception e) {
				e.toString();
			}
		}
	}

	private final BroadcastReceiver receiver_PT1_ST7 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT1_ST7", "\ufffd\ufffd\u2eaf\ufffd\ufffd\ufffd \ufffd\ufffd\u0121");
			// This receiver is also registered by registerReceiverForST1orST5, so this reply can
			// come before a number is submitted; the ST10 cleanup runs either way.
			unregisterReceiverForST10();
			
			mContext.startActivity(new Intent(mContext, IntroActivity.class));
			// Starting IntroActivity and then finishing the host leaves the registration screens
			// behind.
			getActivity().finish();
		}
	};
	
	
	/**
	 * 번호 입력받기 (ST10)
	 */
	private void requestPT2_ST10(String num){
		// Registers before sending, so the ST7, ST11 or ST12 reply is not missed.
		registerReceiverForST10();
		
		InterfacePacketBody body = new Packet_PT2_ST10(num);
		// Length is the body size plus PacketHeader.SIZE; 2 and 10 select the number submission.
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 2, 10);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}
	
	private void registerReceiverForST10(){
		TokTokTokApplication.showProgressDialog(mContext, R.string.wait);
		mContext.registerReceiver(receiver_PT1_ST7, new IntentFilter(Packet_PT1_ST7.ID_STRING));
		mContext.registerReceiver(receiver_PT2_ST11, new IntentFilter(Packet_PT2_ST11.ID_STRING));
		mContext.registerReceiver(receiver_PT2_ST12, new IntentFilter(Packet_PT2_ST12.ID_STRING));
	}
	
	private void unregisterReceiverForST10(){
		TokTokTokApplication.dismissProgressDialog();
		try {
			mContext.unregisterReceiver(receiver_PT1_ST7);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT2_ST11);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT2_ST12);
		} catch (Exception e) {}
	}
	
	private final BroadcastReceiver receiver_PT2_ST11 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT2_ST11", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0223 \ufffd\ufffd\u0121");
			unregisterReceiverForST10();
			
			// Accepted number: the R.id.fragment container moves on to the personal-information
			// step.
			getFragmentManager().beginTransaction().replace(R.id.fragment, new RegInfoInputFragment()).commit();
		}
	};
	
	private final BroadcastReceiver receiver_PT2_ST12 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT2_ST12", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0223 \ufffd\ufffd\ufffd\ufffd\u0121");
			unregisterReceiverForST10();
			
			// The screen stays in place so the number can be corrected and accepted again, which
			// sends a fresh ST10 request.
			TokTokTokApplication.showToast(mContext, R.string.reg_rewrite_num);
		}
	};
	
}
