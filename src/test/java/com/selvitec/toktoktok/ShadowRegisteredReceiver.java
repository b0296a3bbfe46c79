package com.selvitec.toktoktok;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * As on Android, a broadcast already on its way is not delivered to a receiver that was
 * unregistered meanwhile. (Robolectric would deliver it, so a receiver registered twice and
 * unregistered by its first delivery would run again.)
 */
@Implements(BroadcastReceiver.class)
public class ShadowRegisteredReceiver extends ShadowBroadcastReceiver {
	@RealObject
	private BroadcastReceiver real;

	@Override
	public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
		// Delivers only while this receiver is still among the application's registered ones. A
		// broadcast that reaches a receiver unregistered meanwhile is dropped, and its onReceive
		// never runs.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Compared by identity: it must be the same receiver object, not an equal one.
			if (w.broadcastReceiver == real) {
				super.onReceive(context, intent, abort);
				return;
			}
		}
	}
}
