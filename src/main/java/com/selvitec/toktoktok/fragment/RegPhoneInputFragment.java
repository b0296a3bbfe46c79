/*
 * Runs the sign-up step that collects a phone number and country, requires two consent dialogs,
 * and then sends a PT1/ST1 packet and waits for the server's broadcast reply. The country label is
 * pre-filled from the default locale, and the number from the "DeviceInfo" preferences or else
 * from the device. A leading nation code is stripped from the number and replaced with "0".
 * Accepting saves the number and nation code before login() registers five receivers and sends the
 * packet. The first reply to arrive unregisters all five receivers, so only one reply per login is
 * acted on.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvitec.toktoktok.ShowFragmentActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.localization.LocalDTO;
import com.selvitec.toktoktok.localization.LocalUtil;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST1;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST2;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST3;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST4;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST5;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST8;
import com.selvitec.toktoktok.util.PhoneState;
import com.selvitec.toktoktok2.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class RegPhoneInputFragment extends Fragment implements View.OnClickListener {// 회원가입 - 전화번호 입력

	/**
	 * Hosting activity set in onAttach; the ST2 and ST5 receivers cast it to ShowFragmentActivity,
	 * so this fragment must live in that activity for those replies to work.
	 */
	private Activity mContext;
	private TextView country, nationNum;
	private EditText phoneNum;
	private View check1, check2, accept;
	private LocalUtil localUtil;
	private SharedPreferences pref;
	private boolean isConfirm;

	/**
	 * isConfirm is kept in a plain field rather than the arguments Bundle, so this factory is the
	 * only place it gets set.
	 */
	public static RegPhoneInputFragment getInstance(boolean isConfirm) {
		RegPhoneInputFragment fragment = new RegPhoneInputFragment();
		fragment.isConfirm = isConfirm;
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reg_phone_input, null);
		((TextView) view.findViewById(R.id.titlebarText)).setText(R.string.title_phone_input);

		try {
			// Supplies the country entries (name and nation number) used by the picker, the
			// prefill and the prefix stripping below.
			localUtil = LocalUtil.getInstance(mContext);
		} catch (Exception e) {
		}

		country = (TextView) view.findViewById(R.id.phone_input_country);
		nationNum = (TextView) view.findViewById(R.id.phone_input_country_num);
		phoneNum = (EditText) view.findViewById(R.id.phone_input_num);
		check1 = view.findViewById(R.id.phone_input_check1);
		check2 = view.findViewById(R.id.phone_input_check2);
		accept = view.findViewById(R.id.phone_input_accept);

		country.setOnClickListener(this);
		check1.setOnClickListener(this);
		check2.setOnClickListener(this);
		accept.setOnClickListener(this);

		// Matches the locale's country code against the list, and falls back to the first entry
		// when no entry matches.
		LocalDTO item = localUtil.getItem(Locale.getDefault().getCountry());
		if (item != null) {
			setCountry(item);
		} else {
			setCountry(0);
		}

		// An empty saved number means none has been accepted on this screen yet, so the device's
		// own number is tried instead.
		pref = mContext.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
		String sPhoneNum = pref.getString("phoneNum", "");
		if (sPhoneNum.equals("")) {
			sPhoneNum = PhoneState.getPhoneNum(mContext, false);
		}

		// The first entry whose nation number, without '+', prefixes the number wins, so list
		// order decides between overlapping codes; e.g. code "82" turns "821012345678" into "0" +
		// "1012345678" = "01012345678".
		for (int i = 0; i < localUtil.size(); i++) {
			if (sPhoneNum.startsWith(localUtil.getItem(i).getNationNum().replace("+", ""))) {
				sPhoneNum = "0"
						+ sPhoneNum.substring(localUtil.getItem(i).getNationNum().replace("+", "").length(),
								sPhoneNum.length());
				break;
			}
		}
		
		phoneNum.setText(sPhoneNum);

		return view;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Names are listed in localUtil order, so the dialog's `which` index maps straight back to
		// setCountry(int).
		case R.id.phone_input_country:

			ArrayList<String> nameList = new ArrayList<String>();
			for (LocalDTO i : localUtil.getList()) {
				nameList.add(i.getName());
			}

			new AlertDialog.Builder(mContext).setItems(nameList.toArray(new String[0]), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					setCountry(which);
				}
			}).show();

			break;
		// Accept selects the box and Cancel clears it; a dialog dismissed any other way leaves the
		// box as it was.
		case R.id.phone_input_check1:

			new AlertDialog.Builder(mContext).setTitle(R.string.reg_check1)
					.setMessage(readAssetsFile("telepathy_text1.txt"))
					.setPositiveButton(R.string.reg_accept, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							check1.setSelected(true);
						}
					}).setNegativeButton(R.string.reg_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							check1.setSelected(false);
						}
					}).show();

			break;
		case R.id.phone_input_check2:

			new AlertDialog.Builder(mContext).setTitle(R.string.reg_check2)
					.setMessage(readAssetsFile("telepathy_text2.txt"))
					.setPositiveButton(R.string.reg_accept, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							check2.setSelected(true);
						}
					}).setNegativeButton(R.string.reg_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							check2.setSelected(false);
						}
					}).show();

			break;
		case R.id.phone_input_accept:

			// Both consent boxes must be selected; an empty or blank number then does nothing,
			// with no toast.
			if (check1.isSelected() && check2.isSelected()) {
				if (!phoneNum.getText().toString().trim().equals("")) {
					String number = PhoneState.modifyPhoneNum(phoneNum.getText().toString().trim(), false);
					// Parsing works because the label is only ever set by setCountry as "+" plus
					// the nation number; e.g. "+82" gives 82.
					int nationCode = Integer.parseInt(nationNum.getText().toString().trim().replace("+", ""));
					// Must be set before login(), which reads this static field into the packet
					// body.
					TokTokTokApplication.nationCode = nationCode;

					SharedPreferences.Editor e = pref.edit();
					e.putString("phoneNum", number);
					e.putInt("nationCode", nationCode);
					e.commit();

					if(isConfirm) {
						// Both branches send the same login request.
						login(number, PhoneState.getUUID(mContext), PhoneState.getRegid(mContext));
					} else {
						login(number, PhoneState.getUUID(mContext), PhoneState.getRegid(mContext));
					}
				}
			} else {
				TokTokTokApplication.showToast(mContext, R.string.reg_all_accept_plz);
			}

			break;
		}

	}

	private void setCountry(int position) {
		country.setText(localUtil.getItem(position).getName());
		nationNum.setText("+" + localUtil.getItem(position).getNationNum());
	}

	private void setCountry(LocalDTO item) {
		country.setText(item.getName());
		nationNum.setText("+" + item.getNationNum());
	}

	/**
	 * Sizes the buffer from available(), fills it with a single read, and decodes with the
	 * platform default charset; an IOException yields an empty dialog message.
	 */
	private String readAssetsFile(String fileName) {
		String result = "";
		try {
			InputStream is = mContext.getAssets().open(fileName);

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			result = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private void login(String phoneNum, String uuid, String regId) {
		// A second tap before the reply registers the receivers once, not twice.
		try { unregisterReceivers(); } catch (Exception e) {}
		registerReceivers();
		
		// Header length is the body size plus PacketHeader.SIZE, with packet type 1 and subtype 1;
		// the reply comes back as a broadcast whose action is one of the five ID_STRINGs.
		InterfacePacketBody body = new Packet_PT1_ST1(TokTokTokApplication.nationCode, phoneNum, uuid, regId);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 1, 1);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}

	private void registerReceivers() {
		mContext.registerReceiver(receiver_PT1_ST2, new IntentFilter(Packet_PT1_ST2.ID_STRING));
		mContext.registerReceiver(receiver_PT1_ST3, new IntentFilter(Packet_PT1_ST3.ID_STRING));
		mContext.registerReceiver(receiver_PT1_ST4, new IntentFilter(Packet_PT1_ST4.ID_STRING));
		mContext.registerReceiver(receiver_PT1_ST5, new IntentFilter(Packet_PT1_ST5.ID_STRING));
		mContext.registerReceiver(receiver_PT1_ST8, new IntentFilter(Packet_PT1_ST8.ID_STRING));
	}

	/**
	 * unregisterReceiver throws for a receiver that is not registered, which is why the calls from
	 * login() and onDestroy are wrapped in try/catch.
	 */
	private void unregisterReceivers() {
		mContext.unregisterReceiver(receiver_PT1_ST2);
		mContext.unregisterReceiver(receiver_PT1_ST3);
		mContext.unregisterReceiver(receiver_PT1_ST4);
		mContext.unregisterReceiver(receiver_PT1_ST5);
		mContext.unregisterReceiver(receiver_PT1_ST8);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A login still waiting for its reply; unregistering a receiver that is not registered throws.
		try { unregisterReceivers(); } catch (Exception e) {}
	}

	/** PT1_ST2 수신: type 0 으로 인증번호 입력 화면 이동 */
	private final BroadcastReceiver receiver_PT1_ST2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT1_ST2_Receiver", "\ufffd\ufffd\u0238\ufffd\ufffd");
			// Clears all five receivers, so a later ST3/ST4/ST5/ST8 for the same login is ignored.
			unregisterReceivers();

			((ShowFragmentActivity) mContext).type = ShowFragmentActivity.TYPE_REGISTRATION;

			// ST5 takes the same path with TYPE_DEVICE_CHANGE, so the activity's type field is the
			// only difference between the two flows into RegNumInputFragment.
			getFragmentManager().beginTransaction().replace(R.id.fragment, RegNumInputFragment.getInstance()).commit();
			// 인증번호 입력 프래그먼트
		}
	};

	/** PT1_ST3 수신: uCode 저장 후 종료 */
	private final BroadcastReceiver receiver_PT1_ST3 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT1_ST3_Receiver", "\u0238\ufffd\ufffd");
			unregisterReceivers();

			// The payload sits under the same key as the action; the parsed user code is stored on
			// the application before the activity closes.
			byte[] data = intent.getByteArrayExtra(Packet_PT1_ST3.ID_STRING);
			((TokTokTokApplication) mContext.getApplication()).setUserCode(new Packet_PT1_ST3(data).getUcodeInt());

			mContext.finish();
		}
	};

	/** PT1_ST4 수신: 회원정보 입력 화면 이동 */
	private final BroadcastReceiver receiver_PT1_ST4 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT1_ST4_Receiver", "SMS\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u03f7\ufffd\ufffd \u0238\ufffd\ufffd");
			unregisterReceivers();
			// Unlike ST2 and ST5, this leaves the activity's type untouched.
			getFragmentManager().beginTransaction().replace(R.id.fragment, new RegInfoInputFragment()).commit();

		}
	};

	/** PT1_ST5 수신: type 1 로 인증번호 입력 화면 이동 */
	private final BroadcastReceiver receiver_PT1_ST5 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT1_ST5_Receiver", "\ufffd\ufffd\u2eaf\ufffd\ufffd");
			unregisterReceivers();

			((ShowFragmentActivity) mContext).type = ShowFragmentActivity.TYPE_DEVICE_CHANGE;

			getFragmentManager().beginTransaction().replace(R.id.fragment, RegNumInputFragment.getInstance()).commit();
			//인증번호 화면으로 걍 바로 감
		}
	};

	/** PT1_ST8 수신: 리시버 해제만 함 */
	private final BroadcastReceiver receiver_PT1_ST8 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT1_ST8_Receiver", "\ufffd\u07fa\ufffd\ufffd\ufffd\ufffd\ufffd");
			// Only the receivers are cleared; the screen stays open, so the user can press accept
			// and log in again.
			unregisterReceivers();
		}
	};

}
