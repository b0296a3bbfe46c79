/*
 * Shows the notification settings screen: five on/off rows mirror boolean keys in the
 * "TokTokTok_Notification" preferences, and one row opens the sound picker through
 * ShowFragmentActivity. Each toggle flips its row's selected state and writes that state back at
 * once with commit, so the screen and the stored values stay equal. The picker row is enabled only
 * while sound is on, and the chosen sound's title is read again on every resume.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvitec.toktoktok.ShowFragmentActivity;
import com.selvitec.toktoktok2.R;

public class AlarmSettingFragment extends Fragment implements View.OnClickListener{
	private Context mContext;
	private View selectAlarm, soundAlarm,vibrateAlarm, messagePreView,messagePushAlarm,screenOffMessageShow;
	
	private SharedPreferences pref;
	private TextView alarmText;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alarm_setting, null);
		((TextView)view.findViewById(R.id.titlebarText)).setText(R.string.set_alarm);
		
		// This is the same preferences file the sound picker writes, so both screens share the
		// keys.
		pref = mContext.getSharedPreferences("TokTokTok_Notification", 0);
		
		alarmText = (TextView) view.findViewById(R.id.set_alarm_select_item);
		selectAlarm = view.findViewById(R.id.set_alarm_select);
		soundAlarm = view.findViewById(R.id.set_alarm_sound);
		vibrateAlarm = view.findViewById(R.id.set_alarm_vibrate);
		messagePreView = view.findViewById(R.id.message_preview);
		messagePushAlarm = view.findViewById(R.id.message_push_alarm);
		screenOffMessageShow = view.findViewById(R.id.screen_off_message_show);
		
		selectAlarm.setOnClickListener(this);
		soundAlarm.setOnClickListener(this);
		vibrateAlarm.setOnClickListener(this);
		messagePreView.setOnClickListener(this);
		messagePushAlarm.setOnClickListener(this);
		screenOffMessageShow.setOnClickListener(this);
		
		// A missing key reads as true, so on first use every option shows as on.
		selectAlarm.setEnabled(pref.getBoolean("sound_play", true));
		soundAlarm.setSelected(pref.getBoolean("sound_play", true));
		vibrateAlarm.setSelected(pref.getBoolean("vibrate_play", true));
		messagePreView.setSelected(pref.getBoolean("PREF_KEY_MESSAGE_PREVIEW", true));
		messagePushAlarm.setSelected(pref.getBoolean("PREF_KEY_MESSAGE_PUSH_ALARM", true));
		screenOffMessageShow.setSelected(pref.getBoolean("PREF_KEY_SCREEN_OFF_MESSAGE_SHOW", true));
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reading this on resume means that returning from the picker shows the new choice. When
		// the picker has cleared the title, the default label appears.
		alarmText.setText(pref.getString("sound_title", getString(R.string.set_default)));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_alarm_select:
			// The picker opens as its own activity, chosen by the TYPE_KEY extra.
			Intent intent = new Intent(mContext, ShowFragmentActivity.class);
			intent.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_ALARM_PICK);
			mContext.startActivity(intent);
			break;
		case R.id.set_alarm_sound:
			// The selected state is the source of the stored value: the view is flipped first,
			// then whatever it now holds is saved.
			v.setSelected(!v.isSelected());
			// This local declaration stays in scope for the later cases of the switch, which
			// assign to it again.
			SharedPreferences pref = mContext.getSharedPreferences("TokTokTok_Notification", 0);
			SharedPreferences.Editor e = pref.edit();
			e.putBoolean("sound_play", v.isSelected());
			e.commit();
			// Turning sound off also disables the picker row, matching the check made in
			// onCreateView.
			selectAlarm.setEnabled(v.isSelected());
			break;
		case R.id.set_alarm_vibrate:
			v.setSelected(!v.isSelected());
			pref = mContext.getSharedPreferences("TokTokTok_Notification", 0);
			e = pref.edit();
			e.putBoolean("vibrate_play", v.isSelected());
			e.commit();
			break;
		case R.id.message_preview:
			v.setSelected(!v.isSelected());
			pref = mContext.getSharedPreferences("TokTokTok_Notification", 0);
			e = pref.edit();
			e.putBoolean("PREF_KEY_MESSAGE_PREVIEW", v.isSelected());
			e.commit();
			break;
		case R.id.message_push_alarm:
			v.setSelected(!v.isSelected());
			pref = mContext.getSharedPreferences("TokTokTok_Notification", 0);
			e = pref.edit();
			e.putBoolean("PREF_KEY_MESSAGE_PUSH_ALARM", v.isSelected());
			e.commit();
			break;
		case R.id.screen_off_message_show:
			v.setSelected(!v.isSelected());
			pref = mContext.getSharedPreferences("TokTokTok_Notification", 0);
			e = pref.edit();
			e.putBoolean("PREF_KEY_SCREEN_OFF_MESSAGE_SHOW", v.isSelected());
			e.commit();
			break;

		default:
			break;
		}
	}
	
}
