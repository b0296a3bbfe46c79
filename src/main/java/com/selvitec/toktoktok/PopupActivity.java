/*
 * Shows an incoming message in a popup window that can appear over the lock screen and turn the
 * screen on. The message arrives as one string extra split on "!@". Field 0 is the sender name,
 * field 1 is the value passed on to the chat room, field 2 is the image key, and the fields from 3
 * on are joined back into the body. onNewIntent swaps in the newest intent, so onResume always
 * reads the latest message. isShown is true only between onResume and onPause.
 */
package com.selvitec.toktoktok;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvitec.toktoktok2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

public class PopupActivity extends Activity implements View.OnClickListener {
	public final static String EXTRA_KEY_MESSAGE = "PopupActivity";
	public static boolean isShown = false;

	private static ImageLoader imageLoader;
	private static com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
	private static com.nostra13.universalimageloader.core.DisplayImageOptions icOptions;
	private String[] info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// ImageLoader is a singleton shared across the process, so it is set up only on the first
		// popup.
		imageLoader = ImageLoader.getInstance();

		if (!imageLoader.isInited()) {
			L.disableLogging();
			imageLoader.init(ImageLoaderConfiguration.createDefault(PopupActivity.this));
		}

		// Both option sets cache in memory and on disc. They differ only in the placeholder shown
		// while loading or after a failed load.
		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showStubImage(R.drawable.profile_talk).showImageOnFail(R.drawable.profile_talk)
				.showImageOnFail(R.drawable.profile_talk).build();

		icOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showStubImage(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).build();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in onResume would still return the message that first
		// started this popup.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShown = true;

		// The split must give at least three fields, because info[0] to info[2] are read below.
		info = getIntent().getStringExtra(EXTRA_KEY_MESSAGE).split("!@");

		String message = "";
		// Joining again puts back any "!@" that was inside the body. For example,
		// "Ann!@7!@-2!@hi!@there" gives the body "hi!@there". With exactly three fields, the body
		// stays "".
		for (int i = 3; i < info.length; i++) {
			message += info[i];
			if (info.length != i + 1)
				message += "!@";
			else
				break;
		}

		SharedPreferences sp = getSharedPreferences("TokTokTok_Notification", Context.MODE_PRIVATE);
		// Previews are on by default. When the setting is off, the body is replaced by a generic
		// new-message text.
		if (!sp.getBoolean("PREF_KEY_MESSAGE_PREVIEW", true)) {
			message = getString(R.string.new_message_receive);
		}

		((TextView) findViewById(R.id.name)).setText(info[0]);
		((TextView) findViewById(R.id.text)).setText(message);
		// For the keys "-1" and "-2", a local drawable is set right away and the matching option
		// set goes to the loader.
		if (info[2].equals("-1")) {
			((ImageView) findViewById(R.id.profile)).setImageResource(R.drawable.ic_launcher);
			imageLoader.displayImage(GlobalDefine.PHP_IMAGE + info[2], ((ImageView) findViewById(R.id.profile)),
					icOptions);
		} else if (info[2].equals("-2")) {
			((ImageView) findViewById(R.id.profile)).setImageResource(R.drawable.profile_talk);
			imageLoader.displayImage(GlobalDefine.PHP_IMAGE + info[2], ((ImageView) findViewById(R.id.profile)),
					imageOptions);
		} else {
			imageLoader.displayImage(GlobalDefine.PHP_IMAGE + info[2], ((ImageView) findViewById(R.id.profile)),
					imageOptions);
		}

		((TextView) findViewById(R.id.show)).setOnClickListener(this);
		((TextView) findViewById(R.id.cancel)).setOnClickListener(this);
		TokTokTokApplication.globalUtil.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShown = false;
		TokTokTokApplication.globalUtil.pause(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show: {
			Intent chatRoomIntent = new Intent(this, ChatingRoomActivity.class);
			// info[1] is passed on under the key the chat room activity reads.
			chatRoomIntent.putExtra("ChatingRoomActivity", info[1]);
			// This popup is not finished here. It stays on its own back stack while the chat room
			// starts in its task.
			chatRoomIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(chatRoomIntent);
			break;
		}
		case R.id.cancel: {
			// Cancel goes to the home screen and then finishes this popup.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			finish();
			break;
		}
		}
	}
}
