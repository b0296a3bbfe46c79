/*
 * Collects a name, age and gender and sends them to the server as a type 2, subtype 20 request.
 * onClick checks the inputs, then requestPT2_ST20 shows a progress dialog and registers two
 * broadcast receivers before sending the packet. The ST21 reply replaces this screen with
 * RegAddressFragment, and the ST22 reply shows an error toast. Both replies first dismiss the
 * dialog and unregister the pair. onPause unregisters them again, ignoring the error for receivers
 * not registered, and hides the keyboard.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST20;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST21;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST22;
import com.selvitec.toktoktok2.R;

public class RegInfoInputFragment extends Fragment implements View.OnClickListener, TextWatcher{
	private EditText name;
	private TextView nameCount;
	private EditText age;
	private View male;
	private View female;
	
	/**
	 * Host activity saved in onAttach. Toasts, the progress dialog and receiver registration all
	 * go through it, so they need the fragment to be attached.
	 */
	private Context mContext;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_info_input, null);
		
		TextView titlebar = (TextView) v.findViewById(R.id.titlebarText);
		titlebar.setText(R.string.title_info_input);
		
		name = (EditText) v.findViewById(R.id.info_name);
		nameCount = (TextView) v.findViewById(R.id.info_name_count);
		male = v.findViewById(R.id.info_male);
		female = v.findViewById(R.id.info_female);
		age = (EditText) v.findViewById(R.id.info_age);
		
		name.addTextChangedListener(this);
		male.setOnClickListener(this);
		female.setOnClickListener(this);
		v.findViewById(R.id.info_input__accept).setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException. The
			// pair is only registered while a request waits, so that exception is expected here
			// and ignored.
			mContext.unregisterReceiver(receiver_PT2_ST21);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT2_ST22);
		} catch (Exception e) {}
		
		InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard through the window token of the age field before the screen
		// goes to the background.
		mgr.hideSoftInputFromWindow(age.getWindowToken(), 0);
		
		TokTokTokApplication.globalUtil.pause(0);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		TokTokTokApplication.globalUtil.resume();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.info_male:
			// Tapping a selected button clears it, so no gender may be chosen at all. Choosing one
			// always clears the other, so at most one is selected.
			male.setSelected(male.isSelected() ? false : true);
			female.setSelected(false);
			break;
		case R.id.info_female:
			female.setSelected(female.isSelected() ? false : true);
			male.setSelected(false);
			break;
		case R.id.info_input__accept:
			String strName = name.getText().toString();
			String strAge = age.getText().toString();
			// 1 = male, 2 = female
			int gender = 0;
			gender += male.isSelected() ? 1 : 0;
			gender += female.isSelected() ? 2 : 0;
			
			if("".equals(strName)){
				TokTokTokApplication.showToast(mContext, R.string.reg_info_input_error_msg);
				break;
			}
			if("".equals(strAge)){
				TokTokTokApplication.showToast(mContext, R.string.reg_info_input_error_msg);
				break;
			}
			// Rejects 0, which means neither button is selected. Since the two buttons clear each
			// other, 3 cannot occur.
			if(1 > gender || gender > 2){
				TokTokTokApplication.showToast(mContext, R.string.reg_info_input_error_msg);
				break;
			}
			
			int age;
			try {
				// Text that is not a whole number, or lies outside int range such as
				// "99999999999", throws and ends with the same toast as the empty checks.
				age = Integer.parseInt(strAge);
			} catch (Exception e) {
				TokTokTokApplication.showToast(mContext, R.string.reg_info_input_error_msg);
				break;
			}
			
			requestPT2_ST20(strName, gender, age);
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		int count = s.length();
		// Keeps the maximum after the slash and replaces only the count: a label reading "3/10"
		// becomes "4/10" once a fourth character is typed. The label must contain a slash, or
		// max[1] throws.
		String[] max = nameCount.getText().toString().split("/");
		nameCount.setText(count + "/" + max[1]);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	
	private void registerReceiverForST20(){
		TokTokTokApplication.showProgressDialog(mContext, R.string.wait);
		mContext.registerReceiver(receiver_PT2_ST21, new IntentFilter(Packet_PT2_ST21.ID_STRING));
		mContext.registerReceiver(receiver_PT2_ST22, new IntentFilter(Packet_PT2_ST22.ID_STRING));
	}
	
	/**
	 * Runs from whichever reply arrives first. Removing both receivers means a later reply for the
	 * same request is not handled.
	 */
	private void unregisterReceiverForST20(){
		TokTokTokApplication.dismissProgressDialog();
		mContext.unregisterReceiver(receiver_PT2_ST21);
		mContext.unregisterReceiver(receiver_PT2_ST22);
	}
	
	private void requestPT2_ST20(String strName, int gender, int age){
		// Receivers are registered before the packet is sent, so that a reply broadcast arriving
		// at once still finds them.
		registerReceiverForST20();
		
		InterfacePacketBody body = new Packet_PT2_ST20(strName, gender, age);
		// The length passed is the body size plus PacketHeader.SIZE, the size of the whole packet;
		// 2 and 20 select this request.
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 2, 20);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}
	
	
	private final BroadcastReceiver receiver_PT2_ST21 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT2_ST21", "\u0238\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u03f7\ufffd");
			unregisterReceiverForST20();
			
			// The reply intent is not read; success alone moves to the address step in the
			// R.id.fragment container.
			getFragmentManager().beginTransaction().replace(R.id.fragment, new RegAddressFragment()).commit();
		}
	};
	
	private final BroadcastReceiver receiver_PT2_ST22 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT2_ST22", "\u0238\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiverForST20();
			
			// The screen keeps its inputs, so the user can correct them and press accept again.
			TokTokTokApplication.showToast(mContext, R.string.reg_info_input_error_msg);
		}
	};
}
