/*
 * Builds the settings tab, where every row in the inflated layout sends its click to one onClick
 * switch. Most rows open another screen, save the enter-key-send flag, or check the app version in
 * an AsyncTask. Phone book sync and account withdrawal are request/response exchanges: the
 * fragment registers a BroadcastReceiver for the reply packet's ID string, sends a
 * TelepathyPacket, and acts when the reply broadcast arrives. Sync sends contacts in batches of
 * 2000. count and isLastPacket carry its state between requestPT11_ST03 and its receiver, so each
 * reply sends the next batch until the last one is acknowledged. mContext is set in onAttach, and
 * every later method relies on it.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvitec.toktoktok.DefaultActivity;
import com.selvitec.toktoktok.HelpActivity;
import com.selvitec.toktoktok.MessageBoxActivity;
import com.selvitec.toktoktok.MyProfileViewActivity;
import com.selvitec.toktoktok.PasswordInputActivity;
import com.selvitec.toktoktok.SendFriendActivity;
import com.selvitec.toktoktok.ShowFragmentActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST30;
import com.selvitec.toktoktok.packet.pt02.Packet_PT2_ST31;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST03;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST04;
import com.selvitec.toktoktok.util.PhoneState;
import com.selvitec.toktoktok.util.VersionParser;
import com.selvitec.toktoktok2.R;

import java.util.Arrays;

public class Tab4_Fragment extends Fragment implements View.OnClickListener {
    /**
     * The attached activity; every preference read, receiver registration and screen start in this
     * fragment goes through it.
     */
    private Context mContext;
    /**
     * Index in the phone book array where the next sync batch begins; reset to 0 when a sync
     * starts and moved forward by requestPT11_ST03 after each batch that is not the last.
     */
    private int count = 0;
    /**
     * Set once the batch reaching the end of the phone book has been sent, so the next PT11_ST04
     * reply ends the sync instead of sending another batch.
     */
    private boolean isLastPacket;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab4, null);

        ((TextView) view.findViewById(R.id.titlebarText)).setText(R.string.title_tab4);

        view.findViewById(R.id.set_send_sms).setOnClickListener(this);
        view.findViewById(R.id.set_my_profile_view).setOnClickListener(this);
        view.findViewById(R.id.set_alarm).setOnClickListener(this);
        view.findViewById(R.id.set_notice).setOnClickListener(this);
        view.findViewById(R.id.set_help).setOnClickListener(this);
        view.findViewById(R.id.set_version).setOnClickListener(this);
        view.findViewById(R.id.set_synchronize_phonebook).setOnClickListener(this);
        view.findViewById(R.id.set_block_friend_manager).setOnClickListener(this);
		view.findViewById(R.id.set_screen).setOnClickListener(this);
		view.findViewById(R.id.set_password).setOnClickListener(this);
        view.findViewById(R.id.set_telepathytalk_member_leave).setOnClickListener(this);
        view.findViewById(R.id.enter_key_send).setOnClickListener(this);
        view.findViewById(R.id.messag_box).setOnClickListener(this);

		// The enter-key row shows the stored ENTER_KEY_MESSAGE_SEND value, false when it was never
		// saved; onClick writes the same key back.
		SharedPreferences pref = mContext.getSharedPreferences("DeviceInfo", 0);

        view.findViewById(R.id.enter_key_send)
                .setSelected(pref.getBoolean("ENTER_KEY_MESSAGE_SEND", false));

		// If the package info lookup fails, the exception is dropped and the version text keeps
		// whatever the layout defines.
		try {
			String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			((TextView) view.findViewById(R.id.set_version_text)).setText(version);
        } catch (Exception e) {
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        TokTokTokApplication.globalUtil.pause(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A sync or a withdrawal goes on while the tab is paused, and while MainActivity removes
        // the tab to add it again on resume; the activity's end releases its receivers.
        // Unregistering a receiver that is not registered throws, so each call is wrapped on its
        // own.
        if (!isRemoving()) {
            try { mContext.unregisterReceiver(receiver_PT11_ST4); } catch (Exception e) { }
            try { mContext.unregisterReceiver(receiver_PT2_ST31); } catch (Exception e) { }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TokTokTokApplication.globalUtil.resume();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.set_send_sms:
        		startActivity(new Intent(mContext, SendFriendActivity.class));     
        		break;
        		
            case R.id.set_my_profile_view:
            	mContext.startActivity(new Intent(mContext, MyProfileViewActivity.class));
                break;

            // 알람 설정
            case R.id.set_alarm:
                Intent intent_alarm = new Intent(mContext, ShowFragmentActivity.class);
                intent_alarm.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_SET_ALARM_SETTING);
                mContext.startActivity(intent_alarm);
                break;

            // The receiver is registered before the first send so the first reply is caught, and
            // count is reset so a repeated sync starts again at the first contact.
            case R.id.set_synchronize_phonebook: 	//전화번호부와 동기화
                TokTokTokApplication.showProgressDialog(mContext, R.string.wait);
                mContext.registerReceiver(receiver_PT11_ST4, new IntentFilter(Packet_PT11_ST04.ID_STRING));
                count = 0;
                requestPT11_ST03();
                break;

            case R.id.set_notice:  //공지
                Intent intent_notice = new Intent(mContext, ShowFragmentActivity.class);
                intent_notice.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_NOTICE);
                mContext.startActivity(intent_notice);
                break;

            case R.id.set_help: //도움말
                mContext.startActivity(new Intent(mContext, HelpActivity.class));
                break;

            case R.id.set_version: //버전 확인
                // A new task instance is created on each click, since an AsyncTask can be executed
                // only once.
                new VersionCheckTast().execute();
                break;

            case R.id.set_block_friend_manager:
                Intent intent1 = new Intent(mContext, ShowFragmentActivity.class);
                intent1.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_BLOCK_PERSON_LIST);
                mContext.startActivity(intent1);
                break;

            case R.id.set_screen:
            	// Shows a fixed message and opens nothing.
            	TokTokTokApplication.showToast(mContext, "\ufffd\u063a\ufffd\ufffd\ufffd \ufffd\u0534\u03f4\ufffd.");
                break;

            case R.id.set_telepathytalk_member_leave:
                // Withdrawal starts only after the user confirms; dismissing the dialog sends
                // nothing.
                new AlertDialog.Builder(mContext)
                        .setMessage(R.string.set_out_telepathy)
                        .setPositiveButton(R.string.set_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPT2_ST30();
                            }
                        }).show();
                break;

            case R.id.set_password:
				SharedPreferences pref = mContext.getSharedPreferences("toktoktok_password", Context.MODE_PRIVATE);
				// When this flag is true, the current password must be entered first, and the
				// settings screen opens only from onActivityResult on request 12; the flag is
				// false when never saved.
				boolean isShowPassword = pref.getBoolean("toktoktok_key_is_show", false);

                if (isShowPassword) {
                    Intent intent_pass = new Intent(mContext, PasswordInputActivity.class);
                    intent_pass.putExtra("type_extra_name", PasswordInputActivity.TYPE_ENTER_PASSWORD);
                    startActivityForResult(intent_pass, 12);
                }
                else {
                    Intent intent_password = new Intent(mContext, ShowFragmentActivity.class);
                    intent_password.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_SET_PASSWORD_SETTING);
                    mContext.startActivity(intent_password);
                }
                break;

            case R.id.enter_key_send:
                // The row's selected state is flipped first and then committed, so the view and
                // the stored flag hold the same value; commit writes synchronously.
                v.setSelected(!v.isSelected());
                SharedPreferences pref2 = mContext.getSharedPreferences("DeviceInfo", 0);
                SharedPreferences.Editor e = pref2.edit();
                e.putBoolean("ENTER_KEY_MESSAGE_SEND", v.isSelected());
                e.commit();
                break;
            case R.id.messag_box:
            	startActivity(new Intent(mContext, MessageBoxActivity.class));
            	break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12 comes only from the password row; a cancelled or failed entry leaves the
        // settings screen closed.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12:
                    Intent intent_password = new Intent(mContext, ShowFragmentActivity.class);
                    intent_password.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_SET_PASSWORD_SETTING);
                    DefaultActivity.isPassActivity = true;
                    mContext.startActivity(intent_password);
                    break;

            }
        }
    }

    private void requestPT11_ST03() {
		isLastPacket = false;
        // The phone book is read again for each batch, and each call sends at most 2000 entries
        // starting at count. With 4500 contacts the batches cover 0–2000, 2000–4000 and 4000–4500;
        // the third sets isLastPacket, and its reply finishes the sync. An empty phone book gives
        // lastCount 0, so one empty batch is sent and marked last.
        String[] list = PhoneState.getPhoneBookList(mContext).toArray(new String[] {});
        int lastCount = count + 2000 < list.length ? count + 2000 : list.length;

		InterfacePacketBody body = new Packet_PT11_ST03(Arrays.copyOfRange(list, count, lastCount));
		// The header carries the total length (body size plus header size), packet type 11 and
		// subtype 3.
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 11, 3);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(mContext);

		// count moves forward only after batches that are not the last, so after the final batch
		// it still points at that batch's start.
		if (lastCount == list.length) {
			isLastPacket = true;
		} else {
			count = lastCount;
		}
    }

    private void requestPT2_ST30() {
        // The receiver is registered before sending so the PT2_ST31 reply cannot arrive
        // unobserved.
        TokTokTokApplication.showProgressDialog(mContext, R.string.wait);
        mContext.registerReceiver(receiver_PT2_ST31, new IntentFilter(Packet_PT2_ST31.ID_STRING));
		InterfacePacketBody body = new Packet_PT2_ST30();
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 2, 30);
		TelepathyPacket packet = new TelepathyPacket(header, body);
        packet.threadSendSocket(mContext);
    }

    private final BroadcastReceiver receiver_PT11_ST4 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			// The reply's contents are never read; any PT11_ST04 broadcast counts as the
			// acknowledgment of the batch just sent.
			if (isLastPacket) {
        		Log.i("receiver_PT11_ST4", "\ufffd\ufffd\u022d\ufffd\ufffd\u0223 \ufffd\ufffd\ufffd\ufffd\u022d \ufffd\ufffd\ufffd\ufffd \ufffd\u03f7\ufffd");
        		// Unregistering here ends the exchange; the next sync registers the receiver again
        		// in onClick.
        		mContext.unregisterReceiver(receiver_PT11_ST4);
        		TokTokTokApplication.dismissProgressDialog();
				TokTokTokApplication.showToast(mContext, R.string.success);
        	} else {
        		requestPT11_ST03();
        	}
        }
    };

    private final BroadcastReceiver receiver_PT2_ST31 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is removed on the first reply, so each withdrawal request handles one
            // answer.
            mContext.unregisterReceiver(receiver_PT2_ST31);
        	TokTokTokApplication.dismissProgressDialog();
			// The reply bytes travel in the intent extra keyed by the packet's own ID string.
			int result = new Packet_PT2_ST31(intent.getByteArrayExtra(Packet_PT2_ST31.ID_STRING)).getResult();
			// A result other than the two handled constants only dismisses the progress dialog.
			switch (result) {
				case Packet_PT2_ST31.RESULT_SUCCESS: { // 탈퇴성공
					TokTokTokApplication.showToast(mContext, R.string.success);
					// The phone number and nation code are cleared and committed synchronously, so
					// the cleared values are saved before the process is killed.
					SharedPreferences pref = mContext.getSharedPreferences("DeviceInfo", 0);
					SharedPreferences.Editor e = pref.edit();
					e.putString("phoneNum", "");
					e.putInt("nationCode", 0);
					
					e.commit();
					//process kill
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
					break;
				}
				case Packet_PT2_ST31.RESULT_FAIL: { // 요청실패
					TokTokTokApplication.showToast(mContext, R.string.fail);
					break;
				}
			}
        }
    };
    
    /**
     * Shows a progress dialog, runs VersionParser off the main thread, then, back on the main
     * thread, opens the store page for this package when the result is true or shows the
     * not-upgrade toast when it is false.
     */
    private class VersionCheckTast extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			TokTokTokApplication.showProgressDialog(mContext, R.string.wait);
		}
    	
		@Override
		protected Boolean doInBackground(Void... params) {
			return new VersionParser().parsingData(mContext);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			TokTokTokApplication.dismissProgressDialog();
            if (result) {
				Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
				marketLaunch.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));
				mContext.startActivity(marketLaunch);
            }
			else
                TokTokTokApplication.showToast(mContext, R.string.set_version_not_upgrade);
		}
    }
}
