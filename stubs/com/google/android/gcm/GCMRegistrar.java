/*
 * Stand-in for the GCM client library (gcm.jar, com.google.android.gcm), which no registry serves
 * and whose service Google shut down. It keeps the registration id in its own SharedPreferences
 * and plays the GCM service's part itself: register() makes an id and sends the app the
 * REGISTRATION broadcast, which the app's GCMBroadcastReceiver hands to its GCMBaseIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Static helpers to register the application with (the stand-in for) GCM.
 */
public final class GCMRegistrar {

	/** Action of the intent that carries a registration result. */
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	/** Action of the intent that carries a message. */
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_SENDER = "sender";

	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/**
	 * Checks that the device can use GCM (API level 8 or later).
	 *
	 * @throws UnsupportedOperationException if it cannot.
	 */
	public static void checkDevice(Context context) {
		// The library also throws when the Google Services Framework package is not installed;
		// this stub checks only the API level.
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Checks that the manifest defines or uses the permission &lt;package&gt;.permission.C2D_MESSAGE
	 * and declares a receiver for the REGISTRATION and RECEIVE intents.
	 *
	 * @throws IllegalStateException if something is missing.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";

		PackageInfo info;
		try {
			info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get info for package " + packageName);
		}

		boolean hasPermission = false;
		if (info.permissions != null) {
			for (int i = 0; i < info.permissions.length; i++) {
				if (permission.equals(info.permissions[i].name)) {
					hasPermission = true;
				}
			}
		}
		if (info.requestedPermissions != null) {
			for (int i = 0; i < info.requestedPermissions.length; i++) {
				if (permission.equals(info.requestedPermissions[i])) {
					hasPermission = true;
				}
			}
		}
		if (!hasPermission) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}

		checkReceiver(context, info, INTENT_REGISTRATION);
		checkReceiver(context, info, INTENT_RECEIVE);
	}

	/**
	 * Checks that some receiver of the package takes the given action. When the package manager
	 * does not resolve intent filters, a declared GCMBroadcastReceiver subclass is enough.
	 */
	private static void checkReceiver(Context context, PackageInfo info, String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		List<?> found = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		if (found != null && !found.isEmpty()) {
			return;
		}
		if (info.receivers != null) {
			for (ActivityInfo receiver : info.receivers) {
				try {
					Class<?> c = Class.forName(receiver.name, false, context.getClassLoader());
					if (GCMBroadcastReceiver.class.isAssignableFrom(c)) {
						return;
					}
				} catch (ClassNotFoundException e) {
					// not a receiver this check can use
				}
			}
		}
		throw new IllegalStateException("No receiver allowed to receive " + action);
	}

	/**
	 * Returns the stored registration id, or "" if there is none.
	 */
	public static String getRegistrationId(Context context) {
		// The library also returns "" after the app's version changes; this stub keeps the id
		// across updates.
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers the application. Standing in for the GCM service, it makes a registration id,
	 * stores it and sends the REGISTRATION broadcast to the application's receiver.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		String regId = getRegistrationId(context);
		// The GCM service is asked on every register call; this stub reuses a stored id until
		// clearRegistrationId removes it.
		if ("".equals(regId)) {
			regId = "standin-gcm-" + UUID.randomUUID().toString();
			setRegistrationId(context, regId);
		}
		Log.v(TAG, "Registering " + context.getPackageName() + " as " + regId);

		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}

	/**
	 * Whether the application was marked as registered on its own server (never, in this
	 * project).
	 */
	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	/** Stores the registration id (used by GCMBaseIntentService). */
	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/** Removes the registration id (used by GCMBaseIntentService). */
	static void clearRegistrationId(Context context) {
		getPreferences(context).edit().remove(PROPERTY_REG_ID).putBoolean(PROPERTY_ON_SERVER, false).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

}
