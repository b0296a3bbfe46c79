/*
 * Stand-in for the GCM client library (gcm.jar, com.google.android.gcm), which no registry serves.
 * GCMBroadcastReceiver is the manifest receiver for the REGISTRATION and RECEIVE intents; it hands
 * each one to the app's GCMBaseIntentService with startService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Forwards GCM intents to the service named by getGCMIntentServiceClassName.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "GCMBroadcastReceiver";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String className = getGCMIntentServiceClassName(context);
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), className);
		try {
			// Unlike the library's receiver, this one holds no wake lock while the service starts.
			context.startService(service);
		} catch (RuntimeException e) {
			// newer Androids refuse to start a service from the background
			Log.e(TAG, "Could not start " + className, e);
		}
	}

	/**
	 * Class name of the service that handles the intents; by default
	 * &lt;package&gt;.GCMIntentService.
	 */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

}
