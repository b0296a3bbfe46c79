/*
 * Handles GCM callbacks for the app. Errors are logged, and a completed registration sends
 * GcmUtill's broadcast. Each pushed message is stored with a timestamp in GcmMessageDatabase
 * before generateNotification shows it. The payload is one string whose fields are separated by
 * "!@": field 0 becomes the notification title, field 1 selects the chat room and notification id,
 * and fields from index 3 onward form the body. Display choices come from the
 * TokTokTok_Notification preferences, and each boolean setting defaults to true.
 */
package com.selvitec.toktoktok.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.selvitec.toktoktok.ChatingRoomActivity;
import com.selvitec.toktoktok.PopupActivity;
import com.selvitec.toktoktok2.R;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GcmIntentService extends GCMBaseIntentService {

	public GcmIntentService() {
		// The sender ID is handed to the base service, which registers against it.
		super(GcmUtill.GCM_SENDER_ID);
	}

	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Called on registration error.
	 * 
	 * @param context
	 *            application's context.
	 * @param errorId
	 *            error id returned by the GCM service.
	 */
	@Override
	public void onError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "Received error: " + errorId);
	}

	/**
	 * Called on device registered.
	 * 
	 * @param context
	 *            application's context.
	 * @param registrationId
	 *            the registration id.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i("GCMBaseIntentService", "Device registered: regId = "
				+ registrationId);

		// Both outcomes send the same broadcast, so listeners hear of the registration whether or
		// not the server flag is set.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			new GcmUtill(context).sendBroadcast();
		} else {
			new GcmUtill(context).sendBroadcast();
		}
	}

	/**
	 * Called on device unregistered.
	 * 
	 * @param context
	 *            application's context.
	 * @param registrationId
	 *            the registration id.
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i("GCMBaseIntentService", "Device unregistered");
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			Log.i("GCMBaseIntentService", "Ignoring unregister callback");
		} else {
			Log.i("GCMBaseIntentService", "Ignoring unregister callback");
		}
	}

	/**
	 * Called when a cloud message has been received.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		Log.i("GCMBaseIntentService", "Received message");

		Date date = new Date();
		// The stored date string uses the default locale and separates date and time with three
		// spaces.
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd   HH:mm:ss",
				Locale.getDefault());
		String inDate = df.format(date);

		// The database is opened and closed around this single insert, so each message uses its
		// own connection.
		GcmMessageDatabase openHelper = new GcmMessageDatabase(context).open();
		openHelper.insert(inDate, message);
		openHelper.close();
		
		generateNotification(context, message);
	}

	/**
	 * Called when a cloud message has been deleted from the server.
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i("GCMBaseIntentService", "Received deleted messages notification");
	}

	/**
	 * Called on a recoverable GCM error.
	 * 
	 * @param context
	 *            application's context.
	 * @param errorId
	 *            error id returned by the GCM service.
	 */
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i("GCMBaseIntentService", "Received recoverable error: "
				+ errorId);
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message) {
		SharedPreferences prefs = context.getSharedPreferences( "TokTokTok_Notification", 0);
		
		// The popup appears only when this setting is on and either a popup is already showing or
		// the screen is off; it receives the raw, unsplit message.
		if (prefs.getBoolean("PREF_KEY_SCREEN_OFF_MESSAGE_SHOW", true)) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if(PopupActivity.isShown || !pm.isScreenOn()){
				Intent intent = new Intent(context, PopupActivity.class);			
				intent.putExtra("PopupActivity", message);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intent);
			}
		}

		// Example: "A!@17!@x!@hi!@there" splits into five fields. The loop appends "hi", then
		// "!@", then "there", giving the body "hi!@there". With fewer than four fields the loop
		// never runs and no notification is posted; split also drops trailing empty fields.
		String[] data = message.split("!@");
		String rvMessage = "";
		
		for(int i = 3 ; i < data.length ; i++){
			rvMessage += data[i];
			// Settings are checked and the notification is built only on the last field; earlier
			// fields just get the separator put back after them.
			if(data.length == i + 1){
				// With preview off, the collected text is replaced by a generic new-message
				// string.
				if(!prefs.getBoolean("PREF_KEY_MESSAGE_PREVIEW", true)){
					rvMessage = context.getString(R.string.new_message_receive);
				}
				
				// With push alarm off no notification is posted, though the popup above may
				// already have opened.
				if(prefs.getBoolean("PREF_KEY_MESSAGE_PUSH_ALARM", true)){
					Intent notificationIntent = new Intent(context, ChatingRoomActivity.class);
					notificationIntent.putExtra("ChatingRoomActivity", data[1]);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					// Using the room field's hash as the request code together with
					// FLAG_UPDATE_CURRENT keeps one pending intent per room, refreshed with the
					// latest extras, so a tap opens ChatingRoomActivity for that room.
					PendingIntent intent = PendingIntent.getActivity(context, data[1].hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					builder.setSmallIcon(R.drawable.ic_launcher);
					builder.setContentTitle(data[0]);
					builder.setContentText(rvMessage);
					builder.setContentIntent(intent);
					builder.setTicker(data[0] + " " + rvMessage);
					
					Notification notification = builder.getNotification();
					
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.flags |= Notification.FLAG_SHOW_LIGHTS;
					// White LED blinking one second on and one second off; FLAG_AUTO_CANCEL
					// removes the notification when it is tapped.
					notification.ledARGB = 0xffffffff;
					notification.ledOffMS = 1000;
					notification.ledOnMS = 1000;
					
					if (prefs.getBoolean("vibrate_play", true)) {
						notification.defaults |= Notification.DEFAULT_VIBRATE;
					}
					if (prefs.getBoolean("sound_play", true)) {
						// 알람음 설정 후 URI값을 가져온다.
						String rsc = prefs.getString("sound_rsc", "");
						// An empty sound_rsc, which is also the value when it was never saved,
						// selects the system default sound; otherwise the stored string is parsed
						// as the sound URI.
						if ("".equals(rsc)) {
							// 시스템 기본 알람음을 가져온다.
							notification.defaults |= Notification.DEFAULT_SOUND;
						}
						else {
							// 알람음을 재설정한다.
							notification.sound = Uri.parse(rsc);
						}
					}
					
					// The notification id is the room field read as an integer, so a new message
					// replaces the previous notification for the same room; a non-numeric field
					// leaves id 0, which all such rooms share.
					int pNumTagId = 0;
					try {
						pNumTagId = Integer.parseInt(data[1]);
					} catch (Exception e) {
					}
					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					manager.notify(pNumTagId, notification);
				}
				
				// Leaves the loop after the last field, where it would have ended anyway.
				break;
			}else{
				rvMessage += "!@";
			}
		}
	}

}
