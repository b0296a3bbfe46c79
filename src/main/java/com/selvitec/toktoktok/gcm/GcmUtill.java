/*
 * Starts GCM registration and announces that the device has a registration id by sending a
 * broadcast with action "IntroActivity". GcmIntentService.onRegistered also calls sendBroadcast
 * once a new registration completes.
 */
package com.selvitec.toktoktok.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class GcmUtill {
	public final static String GCM_REG_ADDRESS = "http://push-server.example/push.php/register";
	public final static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "GcmUtill";
	private Context context;

	public GcmUtill(Context c) {
		this.context = c;
	}

	public void registGCM() {
		// If the device or manifest does not support GCM, the library throws and registration is
		// skipped silently.
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
		} catch (Exception e) {
			return;
		}

		// 기기가 등록되어있지 않으면 GCM에 등록하고, 이미 등록된 경우에는 Broadcast를 쏴준다.
		if (GCMRegistrar.getRegistrationId(context).equals("")) {
			// Registration runs asynchronously; the broadcast follows later from
			// GcmIntentService.onRegistered.
			GCMRegistrar.register(context, GCM_SENDER_ID);
		} else {
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				sendBroadcast();
			} else {
				sendBroadcast();
			}
		}
	}

	/**
	 * GCM 등록 완료를 알리는 Broadcast를 쏴준다.
	 */
	protected void sendBroadcast() {
		Log.i(TAG, "GCM \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
		// Receivers registered for the action string "IntroActivity" get this notice; it carries
		// no extras.
		Intent intent = new Intent("IntroActivity");
		context.sendBroadcast(intent);
	}

}
