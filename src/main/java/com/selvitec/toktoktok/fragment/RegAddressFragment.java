/*
 * Drives a registration screen. On opening it logs in with the saved phone number; when the user
 * accepts, it uploads the phone book to the server in chunks, then closes the activity and opens
 * the help screen. Packets go out through TelepathyPacket, and replies arrive as broadcasts keyed
 * by each packet class's ID_STRING. Five login receivers are registered together before the login
 * packet and removed together by whichever reply comes first. The upload is a chain in which each
 * reply to a chunk triggers the next chunk, with count and isLastPacket carrying the position
 * between calls.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvitec.toktoktok.HelpActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST1;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST2;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST3;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST4;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST5;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST8;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST03;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST04;
import com.selvitec.toktoktok.util.PhoneState;
import com.selvitec.toktoktok2.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class RegAddressFragment extends Fragment implements View.OnClickListener{
	private Activity mContext;
	/**
	 * This is true once the chunk holding the final contact has been sent, and the next reply then
	 * ends the upload.
	 */
	private boolean isLastPacket;
	/**
	 * This is the index of the next contact to send. It only grows and is never reset within this
	 * fragment.
	 */
	private int count = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reg_address, null);
		((TextView)view.findViewById(R.id.titlebarText)).setText(R.string.address_used);
		view.findViewById(R.id.address_used).setOnClickListener(this);
		((TextView)view.findViewById(R.id.address_text)).setText(readAssetsFile("telepathy_text1.txt"));
		SharedPreferences pref = mContext.getSharedPreferences("DeviceInfo", 0);
		// The number is empty when none has been saved, and the login packet is sent anyway.
		String num = pref.getString("phoneNum", "");
		login(num, PhoneState.getUUID(mContext), PhoneState.getRegid(mContext));
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_used:
			TokTokTokApplication.showProgressDialog(mContext, R.string.wait);
			// The receiver is registered before the first chunk is sent so its reply cannot be
			// missed, and it stays registered for the whole chain.
			mContext.registerReceiver(receiver_PT11_ST4, new IntentFilter(Packet_PT11_ST04.ID_STRING));
			requestPT11_ST03();
			break;
		}
	}
	
	private String readAssetsFile(String fileName) {
		String str = "";
		try {
			InputStream is = mContext.getAssets().open(fileName);
			// The buffer is sized from available() and filled by one read, then decoded with the
			// platform default charset. On IOException the empty string is returned.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			str = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	private final BroadcastReceiver receiver_PT11_ST4 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isLastPacket){
				Log.i("receiver_PT11_ST4", "\ufffd\ufffd\u022d\ufffd\ufffd\u0223 \ufffd\ufffd\ufffd\ufffd\u022d \ufffd\ufffd\ufffd\ufffd \ufffd\u03f7\ufffd");
				mContext.unregisterReceiver(receiver_PT11_ST4);
				TokTokTokApplication.dismissProgressDialog();
				// The last reply ends the chain: the receiver and dialog are removed first, then
				// this activity finishes and the help screen is started.
				mContext.finish();
				startActivity(new Intent(mContext, HelpActivity.class));
			}else{
				// Any reply before the last one asks for the next chunk, and the reply's content
				// is not read.
				requestPT11_ST03();
			}
		}
	};
	
	// 연락처 목록을 최대 2000개씩 나누어 전송한다.
	private void requestPT11_ST03() {
		isLastPacket = false;
		// The phone book is read again for every chunk, so the slice bounds assume it is unchanged
		// between calls. With 4,500 entries the calls send 0 to 2000, then 2000 to 4000, then 4000
		// to 4500, which sets isLastPacket. With 0 entries a single empty chunk is sent and marked
		// last.
		String[] list = PhoneState.getPhoneBookList(mContext).toArray(new String[0]);
		int lastCount;
		if(count + 2000 < list.length){
			lastCount = count + 2000;
		}else{
			lastCount = list.length;
			
		}
		InterfacePacketBody body = new Packet_PT11_ST03(Arrays.copyOfRange(list, count, lastCount));
		PacketHeader header = new PacketHeader (body.getSize() + PacketHeader.SIZE, 11, 3);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
		if(lastCount == list.length){
			isLastPacket = true;
		}else{
			count = lastCount;
		}
	}
	
	private void login(String phoneNum, String uuid, String regId){
		// The receivers go in before the packet is sent so that a quick reply is not lost.
		registerReceivers();
		// 사용자 정보를 담은 로그인 패킷을 서버로 전송한다.
		InterfacePacketBody body = new Packet_PT1_ST1(TokTokTokApplication.nationCode, phoneNum, uuid, regId);
		PacketHeader header = new PacketHeader (body.getSize() + PacketHeader.SIZE, 1, 1);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}
	
	// login 과 관련된 리시버를 등록하는 함수
	private void registerReceivers(){
		mContext.registerReceiver(receiver_PT1_ST2, new IntentFilter(Packet_PT1_ST2.ID_STRING));
		mContext.registerReceiver(receiver_PT1_ST3, new IntentFilter(Packet_PT1_ST3.ID_STRING));
		mContext.registerReceiver(receiver_PT1_ST4, new IntentFilter(Packet_PT1_ST4.ID_STRING));
		mContext.registerReceiver(receiver_PT1_ST5, new IntentFilter(Packet_PT1_ST5.ID_STRING));
		mContext.registerReceiver(receiver_PT1_ST8, new IntentFilter(Packet_PT1_ST8.ID_STRING));
	}

	// login 과 관련된 리시버를 제거하는 함수
	private void unregisterReceivers(){
		mContext.unregisterReceiver(receiver_PT1_ST2);
		mContext.unregisterReceiver(receiver_PT1_ST3);
		mContext.unregisterReceiver(receiver_PT1_ST4);
		mContext.unregisterReceiver(receiver_PT1_ST5);
		mContext.unregisterReceiver(receiver_PT1_ST8);
	}
	
	// 응답을 받지 못한 리시버는 화면이 없어질 때 제거한다 (등록되지 않은 리시버의 제거는 예외를 던진다)
	@Override
	public void onDestroy() {
		super.onDestroy();
		// All five receivers are always removed together, so if they are gone the first unregister
		// throws and the exception is dropped.
		try { unregisterReceivers(); } catch (Exception e) {}
		try { mContext.unregisterReceiver(receiver_PT11_ST4); } catch (Exception e) {}
	}
	
	private final BroadcastReceiver receiver_PT1_ST2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT1_ST2_Receiver", "\ufffd\ufffd\u0238\ufffd\ufffd");
			// Each login reply removes all five receivers, so only the first reply is handled.
			unregisterReceivers();
		}
	};
	
	private final BroadcastReceiver receiver_PT1_ST3 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT1_ST3_Receiver", "\u0238\ufffd\ufffd");
			unregisterReceivers();
			// This reply carries the user code. It is parsed from the broadcast's byte extra and
			// stored in the application object.
			Packet_PT1_ST3 packet = new Packet_PT1_ST3(intent.getByteArrayExtra(Packet_PT1_ST3.ID_STRING));
			((TokTokTokApplication)mContext.getApplication()).setUserCode(packet.getUcodeInt());
		}
	};
	
	private final BroadcastReceiver receiver_PT1_ST4 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT1_ST4_Receiver", "SMS\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u03f7\ufffd\ufffd \u0238\ufffd\ufffd");
			unregisterReceivers();
		}
	};
	
	private final BroadcastReceiver receiver_PT1_ST5 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT1_ST5_Receiver", "\ufffd\ufffd\u2eaf\ufffd\ufffd");
			unregisterReceivers();
		}
	};
	
	private final BroadcastReceiver receiver_PT1_ST8 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT1_ST8_Receiver", "\ufffd\u07fa\ufffd\ufffd\ufffd\ufffd\ufffd");
			unregisterReceivers();
		}
	};
}
