/*
 * Points the GCM library's receiver at GcmIntentService, so incoming GCM intents start that
 * service.
 */
package com.selvitec.toktoktok.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GcmBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GcmIntentService.class.getName();
	}

}
