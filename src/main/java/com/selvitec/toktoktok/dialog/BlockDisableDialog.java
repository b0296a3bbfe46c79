/*
 * Asks the server, for one chat room, for the action named by packet type 8 subtype 34, and
 * reports the answer. Tapping the use button shows a progress dialog, registers receivers for the
 * two possible replies, ST35 and ST33, and only then sends the packet with the room index.
 * Whichever reply comes first unregisters both receivers, closes the progress dialog and this
 * dialog, and shows a toast: success for ST35, the block_lack_ability text for ST33. ST35 also
 * stops and finishes the host chat room's countDownTimer. onPause drops both receivers, so a reply
 * that arrives after this dialog has paused is not handled here.
 */
package com.selvitec.toktoktok.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selvitec.toktoktok.ChatingRoomActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST33;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST34;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST35;
import com.selvitec.toktoktok2.R;

public class BlockDisableDialog extends DialogFragment implements OnClickListener{
	/**
	 * The room index goes into the arguments bundle, not a field, so that onAttach can read it
	 * back from the same bundle.
	 */
	public static BlockDisableDialog getInstance(int roomIndex){
		BlockDisableDialog newInstance = new BlockDisableDialog();
		Bundle args = new Bundle();
		args.putInt("roomIndex", roomIndex);
		newInstance.setArguments(args);
		return newInstance;
	}
	private Context mContext;
	private int roomIndex;


	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		// getArguments() is dereferenced directly, so this dialog must be built through
		// getInstance or this line throws.
		roomIndex = getArguments().getInt("roomIndex");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature only works before the dialog's content is set, which is why it is done
		// here, before the view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		

		View view = inflater.inflate(R.layout.dialog_block_disable, null);
		view.findViewById(R.id.use).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);

		return view;
	}




	private final BroadcastReceiver receiver_PT8_ST35 = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST35", "\ufffd\u0538\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			TokTokTokApplication.dismissProgressDialog();
			// Both receivers are dropped so the other reply cannot also run. Unregistering a
			// receiver that is not registered throws, so this relies on requestPT8_ST34 having
			// registered both.
			mContext.unregisterReceiver(receiver_PT8_ST33);
			mContext.unregisterReceiver(receiver_PT8_ST35);
			BlockDisableDialog.this.dismiss();
			
			// The cast fails when the host is not a ChatingRoomActivity, and that exception is
			// swallowed. Calling onFinish right after cancel runs the timer's finish step now
			// instead of waiting for it to run out.
			try{
				((ChatingRoomActivity)getActivity()).countDownTimer.cancel();
				((ChatingRoomActivity)getActivity()).countDownTimer.onFinish();
			}catch(Exception e){
			}
			
			TokTokTokApplication.showToast(mContext, R.string.success);
		}
	};

	private final BroadcastReceiver receiver_PT8_ST33 = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST33", "\ufffd\u0538\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			TokTokTokApplication.dismissProgressDialog();
			mContext.unregisterReceiver(receiver_PT8_ST33);
			mContext.unregisterReceiver(receiver_PT8_ST35);
			BlockDisableDialog.this.dismiss();
			TokTokTokApplication.showToast(mContext, R.string.block_lack_ability);
		}
	};
	@Override
	public void onPause() {
		super.onPause();
		// Each call has its own try because on the cancel path, or before use is tapped, nothing
		// is registered and unregisterReceiver throws.
		try{mContext.unregisterReceiver(receiver_PT8_ST35);}catch(Exception e){}
		try{mContext.unregisterReceiver(receiver_PT8_ST33);}catch(Exception e){}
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
		case R.id.cancel:
			dismiss();
			break;
		case R.id.use:
			requestPT8_ST34(roomIndex);
			break;
		}
	}

	private void requestPT8_ST34(int roomIndex) {
		// The progress dialog stays up until one of the two receivers dismisses it.
		TokTokTokApplication.showProgressDialog(mContext, R.string.wait);
		// Registering before the send means a fast reply cannot be broadcast before anything is
		// listening for it.
		mContext.registerReceiver(receiver_PT8_ST35, new IntentFilter(Packet_PT8_ST35.ID_STRING));
		mContext.registerReceiver(receiver_PT8_ST33, new IntentFilter(Packet_PT8_ST33.ID_STRING));

		InterfacePacketBody body = new Packet_PT8_ST34(roomIndex);
		// The length field covers header and body, so a body of 4 bytes gives 4 +
		// PacketHeader.SIZE.
		PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 8, 34);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}
}
