/*
 * Holds app-wide state in static fields: the user code and nation code read from preferences at
 * startup, the external-storage folders created then, one reused toast and progress dialog, and
 * one shared socket to the server. The static uCode and nationCode are 0 until onCreate loads the
 * stored values. setSocket builds a fresh socket to the current port, and getSocket decides when
 * to call it and advances GlobalDefine.portCount after a failed connect, so all callers share both
 * the socket and the port rotation.
 */
package com.selvitec.toktoktok;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class TokTokTokApplication extends Application {
	
	public static final String PREF_NAME_DEVICE = "DeviceInfo";
	public static final String PREF_NAME_BACKGROUND = "TokTokTokBackground";
	public static final String PREF_KEY_SOUND_TITLE = "sound_title";
	public static final String PREF_KEY_SOUND_RSC = "sound_rsc";
	public static final String PREF_KEY_VIBRATE_PLAY = "vibrate_play";
	public static final String PREF_KEY_SOUND_PLAY = "sound_play";
	
	public static final String PREF_NAME_PASSWORD = "toktoktok_password";
	public static final String PASSWORD_KEY_IS_SHOW = "toktoktok_key_is_show";
	public static final String PASSWORD_KEY_NUMBER = "toktoktok_key_number";
	
	public static final String PREF_NAME_NOTIFICATION = "TokTokTok_Notification";
	public static final String PREF_KEY_MESSAGE_PREVIEW = "PREF_KEY_MESSAGE_PREVIEW";
	public static final String PREF_KEY_SCREEN_OFF_MESSAGE_SHOW = "PREF_KEY_SCREEN_OFF_MESSAGE_SHOW";
	public static final String PREF_KEY_MESSAGE_PUSH_ALARM = "PREF_KEY_MESSAGE_PUSH_ALARM";
	public static final String ENTER_KEY_MESSAGE_SEND = "ENTER_KEY_MESSAGE_SEND";
	
	public static final String DEVICE_KEY_NATION_CODE = "nationCode";
	public static final String DEVICE_KEY_PHONE_NUM = "phoneNum";
	
	public static int appVersion;
	public static int uCode;
	public static int nationCode;
	
	public static final GlobalUtil globalUtil = new GlobalUtil();
	public static final GlobalDown globalDown = new GlobalDown();
	
	public static final String FOLDER_PATH = Environment.getExternalStorageDirectory() + "/.TokTokTok";
	public static final String FOLDER_FILE = FOLDER_PATH + "/file/";
	public static final String FOLDER_TEMP = FOLDER_PATH + "/temp/";
	public static final String FOLDER_BACK = FOLDER_PATH + "/background/";
	
	@Override
	public void onCreate() {
		super.onCreate();
		appVersion = 16777472;
		SharedPreferences sp = getSharedPreferences("ucode", Context.MODE_PRIVATE);
		// Defaults to 0 when no code has been saved yet; setUserCode writes the same file and key.
		uCode = sp.getInt("ucode", 0);
		
		SharedPreferences sp2 = getSharedPreferences(PREF_NAME_DEVICE, Context.MODE_PRIVATE);
		nationCode = sp2.getInt(DEVICE_KEY_NATION_CODE, 0);
		
		File file = new File(FOLDER_FILE); 
		// mkdirs also creates the parent .TokTokTok folder; its false result when the folders
		// already exist is ignored.
		file.mkdirs();
		file = new File(FOLDER_TEMP); 
		file.mkdirs();
		file = new File(FOLDER_BACK);
		file.mkdirs();
		
		globalDown.create(this);
		globalUtil.init(this);
	}
	
	/**
	 * Updates the static copy first so readers in this process see the new code at once, then
	 * persists it with commit, which writes synchronously before returning.
	 */
	public void setUserCode(int value) {
		uCode = value;
		SharedPreferences sp = getSharedPreferences("ucode", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("ucode", value);
		ed.commit();
	}
	
	private volatile static Socket sock;

	/**
	 * One Toast is created on first use and then reused, so a new message replaces the text of the
	 * one on screen instead of queuing another; the context passed in later calls is not used.
	 */
	private static Toast toast = null;
	public static final void showToast(Context context, String msg) {
		if(toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		
		toast.show();
	}
	
	public static final void showToast(Context context, int msg) {
		if(toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		
		toast.show();
	}
	

	private static ProgressDialog progress = null;
	/**
	 * Dismisses any tracked dialog first so only one is tracked at a time; the dialog is
	 * indeterminate and not cancelable, and a failure to show it is swallowed, leaving progress
	 * null.
	 */
	public static final void showProgressDialog(Context context, String msg) {
		dismissProgressDialog();
		
		try {
			progress = ProgressDialog.show(context, "", msg, true, false);
		} catch (Exception e) {}
	}
	
	public static final void showProgressDialog(Context context, int msg) {
		try {
			showProgressDialog(context, context.getString(msg));
		} catch (Exception e) {}
	}
	
	public static final void dismissProgressDialog() {
		if(progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		// progress is cleared even when it was not showing, so a later call starts from a clean
		// state.
		progress = null;
	}
	
	/**
	 * Replaces sock with a new Socket aimed at PORT plus portCount. Connection errors are
	 * swallowed; when connect fails, sock stays a new unconnected socket, which getSocket detects
	 * through isConnected.
	 */
	public static final void setSocket() {
		final int timeout = GlobalDefine.SOCKET_TIME_OUT;
		
		try {
		
            SocketAddress sockaddr;
            
			sockaddr = new InetSocketAddress(GlobalDefine.SOCKET_IP, GlobalDefine.PORT+GlobalDefine.portCount);
			sock = new Socket();
			sock.connect(sockaddr, timeout);
        } catch (UnknownHostException e) {
			
        } catch (IOException e) {
        }
	}
	
	/**
	 * With connect false, the current sock is returned untouched and may be null. With connect true, it
	 * reconnects whenever the socket is unusable, at most twice, and moves to the other port after
	 * each failure.
	 */
	public static synchronized Socket getSocket(boolean connect) throws UnknownHostException, IOException {
		for (int i=0; i<2; ++i) {
			if (connect) {
				if (sock == null) {
					setSocket();
				}
				else if (sock.isClosed()) {
					setSocket();
				}
				else if (!sock.isConnected()) {
					setSocket();
				}
				else if (sock.isInputShutdown()) {
					// A half-shut socket still reports itself connected, so it is closed before
					// being replaced.
					sock.close();
					setSocket();
				}
				else if (sock.isOutputShutdown()) {
					sock.close();
					setSocket();
				}
				
				// connectStatus becomes 2 on success and 0 on failure; the second loop pass only
				// reconnects if the socket is still unusable.
				if (sock.isConnected()) {
					GlobalDefine.connectStatus = 2;
				}
				else {
					GlobalDefine.connectStatus = 0;
					
					// switch to the other port for the next attempt
					++GlobalDefine.portCount;
			        // Wraps the offset back to 0; for example, if MAX_PORT_COUNT were 2, the port
			        // offset would go 0, 1, 0 across failures.
			        if (GlobalDefine.portCount >= GlobalDefine.MAX_PORT_COUNT) GlobalDefine.portCount = 0;
				}
				
				
			} else {
				break;
			}
		}
		
		return sock;
	}
}
