/*
 * Base screen that asks for the app password when the app comes back from outside, and shows a
 * chat invitation dialog while resumed. Three static flags shared by every subclass instance
 * record whether the next onResume follows in-app navigation: the navigation overrides set
 * isMoveActivity, onResume consumes it, and onPause may set it from isPassActivity. Between
 * onResume and onPause a receiver for PT7_ST01 is registered, and its dialog can move into the
 * announced chat room.
 */
package com.selvitec.toktoktok;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.selvitec.toktoktok.packet.pt07.Packet_PT7_ST01;
import com.selvitec.toktoktok2.R;

public class DefaultActivity extends FragmentActivity {
	/**
	 * Set by the in-app navigation calls below and cleared by the next onResume; while true, that
	 * resume skips the password check.
	 */
	public static boolean isMoveActivity = false;
	/**
	 * Reset to true on every pause; onResume considers the lock screen only while it is true.
	 */
	public static boolean isShownPasswordActivity = true;
	/**
	 * If true when a screen pauses, the following resume counts as in-app; it is cleared on every
	 * pause.
	 */
	public static boolean isPassActivity = false;

	/**
	 * Every in-app navigation path below sets the flag after delegating. This is how a return from
	 * a sibling screen is told apart from coming back from outside the app. Leaving the task's root
	 * leaves the app, so that sets no flag.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		isMoveActivity = true;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		isMoveActivity = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(!isTaskRoot()) {
			isMoveActivity = true;
		}
	}

	@Override
	public void finish() {
		super.finish();
		if(!isTaskRoot()) {
			isMoveActivity = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back with a result is also in-app, so the resume that follows skips the lock.
		isMoveActivity = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver_PT7_ST01, new IntentFilter(Packet_PT7_ST01.ID_STRING));
		
		// Clearing the flag here exempts only the first resume after a navigation; a later return
		// from outside is checked again.
		if(isMoveActivity) {
			isMoveActivity = false;
		} else if (isShownPasswordActivity) {
			// The lock is shown only when this stored flag is true; with no stored value it
			// defaults to false and no password is asked.
			SharedPreferences sp = getSharedPreferences("toktoktok_password", MODE_PRIVATE);
			boolean isShown = sp.getBoolean("toktoktok_key_is_show", false);
			if(isShown) {
				Intent intentPassword = new Intent(this, PasswordInputActivity.class);
				intentPassword.putExtra("type_extra_name", PasswordInputActivity.TYPE_CONFIRM_PASSWORD);
				// Calls the parent's startActivity, bypassing this class's override, so opening
				// the lock screen does not set isMoveActivity.
				super.startActivity(intentPassword);
			}
		}
		TokTokTokApplication.globalUtil.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that is not registered throws, which is swallowed here.
			unregisterReceiver(receiver_PT7_ST01);
		} catch(Exception e) {}
		// Read before being reset, so it affects only the next resume.
		if(isPassActivity) {
			isMoveActivity = true;
		}
		isPassActivity = false;
		isShownPasswordActivity = true;
		TokTokTokApplication.globalUtil.pause(2);
	}
	

	///////////////////////////////////////////////////////////////////////////
	// receiver Packet_PT7_ST01
	///////////////////////////////////////////////////////////////////////////
	private final BroadcastReceiver receiver_PT7_ST01 = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			Log.i("receiver_PT7_ST01", "\ufffd\u06b7\ufffd\ufffd\u013d\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd");
			byte[] data = intent.getByteArrayExtra(Packet_PT7_ST01.ID_STRING);
			final Packet_PT7_ST01 body = new Packet_PT7_ST01(data);
			Log.i("receiver_PT7_ST01", "\ufffd\ufffd\ufffd\u0223 : " + body.getRoomIndex());
			Log.i("receiver_PT7_ST01", "\ufffd\ufffd\ufffd\u0223 : " + body.getWord());
			Log.i("receiver_PT7_ST01", "\ufffd\ufffd\ufffd\u0223 : " + body.getName());
			// Message layout: chain_word text, " : ", the word, a line break, then name text, " :
			// ", the name.
			String message = "";
			message += getString(R.string.chain_word);
			message += " : " + body.getWord() + "\n";
			message += getString(R.string.name);
			message += " : " + body.getName();
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(R.string.tele_chain)
			.setMessage(message)
			.setNegativeButton(R.string.after, null)
			.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent newIntent = new Intent(context, ChatingRoomActivity.class);
					newIntent.putExtra("ChatingRoomActivity", "" + body.getRoomIndex());
					// Goes through this class's startActivity override, so moving into the room
					// counts as in-app navigation.
					startActivity(newIntent);
				}
			})
			.show();
		}
	};
}
