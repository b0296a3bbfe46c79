/*
 * Runs a four-digit passcode screen. One hidden EditText takes the typed digits, and four boxes
 * that can't take focus each show one of those digits. The int extra picks the mode: a finished
 * code is either checked against the code saved under "toktoktok_key_number" or set as a new code
 * by typing it twice. A code is finished when the text reaches four characters or when the
 * keyboard's done action is pressed. Either way, completeInputPassword handles it.
 */
package com.selvitec.toktoktok;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selvitec.toktoktok2.R;

public class PasswordInputActivity extends DefaultActivity implements TextWatcher, TextView.OnEditorActionListener {
	public static final int TYPE_MODIFY_PASSWORD = 0;
	public static final int TYPE_CONFIRM_PASSWORD = 1;
	public static final int TYPE_ENTER_PASSWORD = 2;
	public static final String TYPE_EXTRA_NAME = "type_extra_name";

	private int type;

	/**
	 * Slots 0 to 3 only show the digits. Slot 4 is the one field that takes input.
	 */
	private EditText[] password = new EditText[5];
	private SharedPreferences pref;
	/**
	 * Static, so the first entry of a new passcode survives recreation of this screen until the
	 * second entry matches or fails, or back cancels.
	 */
	static String modiPass = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_input);

		// If the extra is missing, type is -1. No switch case matches -1, so completing a code or
		// pressing back then does nothing.
		type = getIntent().getIntExtra(TYPE_EXTRA_NAME, -1);
		pref = getSharedPreferences("toktoktok_password", Context.MODE_PRIVATE);
		password[0] = (EditText) findViewById(R.id.editText1);
		password[1] = (EditText) findViewById(R.id.editText2);
		password[2] = (EditText) findViewById(R.id.editText3);
		password[3] = (EditText) findViewById(R.id.editText4);
		password[4] = (EditText) findViewById(R.id.editText5);

		// These boxes can't take clicks or focus, so every keystroke goes to password[4].
		for (int i = 0; i < 4; i++) {
			password[i].setSelected(false);
			password[i].setClickable(false);
			password[i].setFocusable(false);
			password[i].setFocusableInTouchMode(false);
		}

		password[4].requestFocus();
		password[4].addTextChangedListener(this);
		password[4].setOnEditorActionListener(this);
	}

	@Override
	protected void onResume() {
		isShownPasswordActivity = false;
		super.onResume();
		TokTokTokApplication.globalUtil.resume();
	}

	public void onBackPressed() {
		switch (type) {
		case TYPE_MODIFY_PASSWORD:
		case TYPE_ENTER_PASSWORD: {
			modiPass = "";
			setResult(RESULT_CANCELED);
			super.onBackPressed();
			break;
		}
		// In confirm mode, back starts the home screen instead. This activity is not finished and
		// no result is set.
		case TYPE_CONFIRM_PASSWORD: {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			break;
		}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Hides the soft keyboard opened for the input field's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(password[4].getWindowToken(), 0);

		TokTokTokApplication.globalUtil.pause(0);

	}

	private void completeInputPassword(String pass) {
		switch (type) {
		case TYPE_MODIFY_PASSWORD: {
			modifyPassword(pass);
			break;
		}
		case TYPE_ENTER_PASSWORD:
		case TYPE_CONFIRM_PASSWORD: {
			confirmPassword(pass);
			break;
		}
		}
	}

	private void confirmPassword(String inputPass) {
		// If no code has been saved, an empty string is used.
		String savePass = pref.getString("toktoktok_key_number", "");
		if (savePass.equals(inputPass)) {
			setResult(RESULT_OK);
			finish();
		} else {
			// Clearing the field calls onTextChanged again with length 0. That blanks the four
			// boxes without completing a code.
			password[4].setText("");

			TokTokTokApplication.showToast(PasswordInputActivity.this, R.string.password_again_input);
			vibrator();
		}
	}

	private void modifyPassword(String inputPass) {
		// An empty modiPass means this is the first entry. It is kept, and the field is cleared so
		// the code can be typed again.
		if (modiPass.length() == 0) {
			modiPass = inputPass;

			password[4].setText("");
			TokTokTokApplication.showToast(PasswordInputActivity.this, R.string.password_again_input);
		} else {
			if (modiPass.equals(inputPass)) {
				SharedPreferences.Editor e = pref.edit();
				// commit writes synchronously, so the new code is stored before finish returns
				// RESULT_OK.
				e.putString("toktoktok_key_number", inputPass);
				e.commit();

				modiPass = "";

				TokTokTokApplication.showToast(PasswordInputActivity.this, R.string.success);
				setResult(RESULT_OK);
				finish();
			} else {
				// On a mismatch the first entry is dropped too, so the user has to type both
				// entries again.
				modiPass = "";
				password[4].setText("");
				vibrator();

				TokTokTokApplication.showToast(PasswordInputActivity.this, R.string.password_again_input_first);
			}
		}
	}

	private void vibrator() {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence pass, int start, int before, int count) {
		// charAt throws for indexes past the end of the text, and the catch blanks those boxes.
		// For example, "12" fills the boxes with "1", "2", "" and "".
		for (int i = 0; i < 4; i++) {
			try {
				password[i].setText(pass.charAt(i) + "");
			} catch (Exception e) {
				password[i].setText("");
			}
		}

		// Runs as soon as the fourth digit is typed. The setText("") calls inside completion come
		// back here with an empty text.
		if (pass.length() == 4)
			completeInputPassword(pass.toString());

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;

		// If done is pressed with fewer than four characters, the phone vibrates. Returning true
		// uses up the action either way.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			String pass = v.getText().toString();

			if (pass.length() == 4) {
				completeInputPassword(pass);
			} else vibrator();
			
			result = true;
		}

		return result;
	}

}
