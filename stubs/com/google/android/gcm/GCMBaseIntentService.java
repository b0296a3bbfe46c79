/*
 * Stand-in for the GCM client library (gcm.jar, com.google.android.gcm), which no registry serves.
 * GCMBaseIntentService is the IntentService an app extends: it reads the REGISTRATION and RECEIVE
 * intents that GCMBroadcastReceiver forwards and calls the matching callback on its worker thread.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Base class of the service that handles GCM intents.
 */
public abstract class GCMBaseIntentService extends IntentService {

	/** Error sent when the GCM service cannot be reached; worth a retry. */
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static final String TAG = "GCMBaseIntentService";
	private static final String EXTRA_ERROR = "error";
	private static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String EXTRA_MESSAGE_TYPE = "message_type";
	private static final String EXTRA_TOTAL_DELETED = "total_deleted";
	private static final String VALUE_DELETED_MESSAGES = "deleted_messages";

	private final String[] senderIds;

	/**
	 * @param senderIds the sender ids this service takes messages from.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds != null && senderIds.length > 0 ? senderIds[0] : ""));
		this.senderIds = senderIds;
	}

	/** Called when a message arrives; the payload is in the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	/** Called when the server deleted pending messages (too many or too old). */
	protected void onDeletedMessages(Context context, int total) {
	}

	/** Called on an error that a retry will not fix. */
	protected abstract void onError(Context context, String errorId);

	/**
	 * Called on an error worth retrying (SERVICE_NOT_AVAILABLE).
	 *
	 * @return true to register again (the default); false to give up and report it through onError.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	/** Called after the device registered; the id is already stored. */
	protected abstract void onRegistered(Context context, String registrationId);

	/** Called after the device unregistered; the stored id is already removed. */
	protected abstract void onUnregistered(Context context, String registrationId);

	/**
	 * Dispatches a REGISTRATION or RECEIVE intent to the callbacks. Public so a test driver may
	 * also call it directly on its own thread.
	 */
	@Override
	public final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();

		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
			if (VALUE_DELETED_MESSAGES.equals(messageType)) {
				int total = 0;
				String totalText = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				if (totalText != null) {
					try {
						total = Integer.parseInt(totalText);
					} catch (NumberFormatException e) {
						Log.e(TAG, "Bad total_deleted: " + totalText);
					}
				} else {
					total = intent.getIntExtra(EXTRA_TOTAL_DELETED, 0);
				}
				onDeletedMessages(context, total);
			} else {
				onMessage(context, intent);
			}
		} else {
			Log.w(TAG, "Ignoring intent with action " + action);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(EXTRA_ERROR);
		String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);

		if (regId != null) {
			GCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		} else if (unregistered != null) {
			GCMRegistrar.clearRegistrationId(context);
			onUnregistered(context, unregistered);
		} else if (error != null) {
			if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				// The library waits with a growing backoff before it registers again; this stub
				// registers again at once.
				if (onRecoverableError(context, error)) {
					// the retry asks the stand-in service again
					GCMRegistrar.register(context, senderIds);
				} else {
					onError(context, error);
				}
			} else {
				onError(context, error);
			}
		}
	}

}
