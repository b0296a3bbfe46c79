/*
 * Lets the user turn a password lock on or off and change the password. The on/off state is a
 * boolean in a private preference file and is mirrored in the selected state of the set row; the
 * modify row is enabled only while the lock is on. Turning the lock off happens at once. Turning
 * it on goes through the password input screen and is saved only when that screen returns
 * RESULT_OK to onActivityResult.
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

import com.selvitec.toktoktok.PasswordInputActivity;
import com.selvitec.toktoktok2.R;

public class PasswordSettingFragment extends Fragment implements View.OnClickListener{
	
	private Context mContext;
	private View setPassword;
	private View modifyPassword;
	private SharedPreferences pref;
	public static final int REQUSET_CODE_PASSWORD = 12;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_password_setting, null);
		((TextView)view.findViewById(R.id.titlebarText)).setText(R.string.set_password);
		pref = mContext.getSharedPreferences("toktoktok_password", 0);
		setPassword = view.findViewById(R.id.password_set);
		modifyPassword = view.findViewById(R.id.password_modify);
		setPassword.setOnClickListener(this);
		modifyPassword.setOnClickListener(this);
		// The saved flag, which defaults to false, restores both rows each time the view is built.
		setPassword.setSelected(pref.getBoolean("toktoktok_key_is_show", false));
		modifyPassword.setEnabled(setPassword.isSelected());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_set:
			if(setPassword.isSelected()){
				setPassword.setSelected(false);
				modifyPassword.setEnabled(false);
				SharedPreferences.Editor e = pref.edit();
				e.putBoolean("toktoktok_key_is_show", false);
				// commit writes synchronously, so the flag is stored before the click handler
				// returns.
				e.commit();
			}else{
				Intent intent = new Intent(mContext, PasswordInputActivity.class);
				intent.putExtra("type_extra_name", PasswordInputActivity.TYPE_MODIFY_PASSWORD);
				// Nothing is saved here. A cancelled or failed input leaves the lock off, because
				// onActivityResult ignores any result other than RESULT_OK.
				startActivityForResult(intent, REQUSET_CODE_PASSWORD);
			}
			break;
		case R.id.password_modify:
			Intent intent = new Intent(mContext, PasswordInputActivity.class);
			intent.putExtra("type_extra_name", PasswordInputActivity.TYPE_MODIFY_PASSWORD);
			startActivityForResult(intent, REQUSET_CODE_PASSWORD);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both click paths use request code 12, so a successful password change also writes true,
		// which the flag already held.
		if(requestCode == REQUSET_CODE_PASSWORD && resultCode == Activity.RESULT_OK){
			setPassword.setSelected(true);
			modifyPassword.setEnabled(true);
			SharedPreferences.Editor e = pref.edit();
			e.putBoolean("toktoktok_key_is_show", true);
			e.commit();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
