/*
 * Sends the server the type 8 subtype 37 request for one chat room when the use button is tapped,
 * and reports the result. requestPT8_ST37 registers receivers for the two possible replies, ST36
 * and ST38, before it sends a packet carrying the room index. Whichever reply comes first
 * unregisters both receivers, dismisses this dialog and shows a toast: success for ST38, the
 * block_lack_ability text for ST36. No progress dialog is shown while the request is pending.
 * onPause drops both receivers, so a reply that arrives after pausing is ignored here.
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

import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST36;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST37;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST38;
import com.selvitec.toktoktok2.R;

public class TelepathyChatingAbleDialog extends DialogFragment implements OnClickListener{
	/**
	 * The room index is kept in the arguments bundle so onAttach can read it back from there.
	 */
	public static TelepathyChatingAbleDialog getInstance(int roomIndex){
		TelepathyChatingAbleDialog newInstance = new TelepathyChatingAbleDialog();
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
		// getArguments() is used without a null check, so this dialog must be created through
		// getInstance.
		roomIndex = getArguments().getInt("roomIndex");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// requestFeature has to come before the dialog's content is set, so it runs here before
		// the view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		

		View view = inflater.inflate(R.layout.dialog_telepathy_chating_able, null);
		view.findViewById(R.id.use).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);

		return view;
	}



	private final BroadcastReceiver receiver_PT8_ST38 = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST36", " \ufffd\u06b7\ufffd\ufffd\u013d\ufffd \u00e4\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			// Both receivers are unregistered so the other reply cannot also act. This relies on
			// requestPT8_ST37 having registered both, since unregistering an absent receiver
			// throws.
			mContext.unregisterReceiver(receiver_PT8_ST36);
			mContext.unregisterReceiver(receiver_PT8_ST38);
			TelepathyChatingAbleDialog.this.dismiss();
			TokTokTokApplication.showToast(mContext, R.string.success);
		}
	};

	private final BroadcastReceiver receiver_PT8_ST36 = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT8_ST38", " \ufffd\u06b7\ufffd\ufffd\u013d\ufffd \u00e4\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			// This is the same teardown as in the ST38 receiver, with a different toast.
			mContext.unregisterReceiver(receiver_PT8_ST36);
			mContext.unregisterReceiver(receiver_PT8_ST38);
			TelepathyChatingAbleDialog.this.dismiss();
			TokTokTokApplication.showToast(mContext, R.string.block_lack_ability);
		}
	};
	@Override
	public void onPause() {
		super.onPause();
		// Each call is wrapped on its own because, if use was never tapped or a reply already
		// unregistered both receivers, unregisterReceiver throws.
		try{mContext.unregisterReceiver(receiver_PT8_ST36);}catch(Exception e){}
		try{mContext.unregisterReceiver(receiver_PT8_ST38);}catch(Exception e){}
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
			requestPT8_ST37(roomIndex);
			break;
		}
	}

	private void requestPT8_ST37(int roomIndex) {
		// The receivers are registered before the packet is sent so a fast reply is not broadcast
		// to nobody.
		mContext.registerReceiver(receiver_PT8_ST36, new IntentFilter(Packet_PT8_ST36.ID_STRING));
		mContext.registerReceiver(receiver_PT8_ST38, new IntentFilter(Packet_PT8_ST38.ID_STRING));

		InterfacePacketBody body = new Packet_PT8_ST37(roomIndex);
		// The length field is the body size plus PacketHeader.SIZE, with type 8 and subtype 37.
		PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 8, 37);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);
	}
}
