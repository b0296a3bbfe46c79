/*
 * Splash screen that drives the first login. Each onResume checks GlobalDefine.connectStatus on a
 * worker thread and does its UI work through runOnUiThread. When the status is nonzero, it starts
 * PacketReceiveService if that is not running. After a delay it waits for a broadcast whose action
 * is this class's TAG. That broadcast either sends the user to registration or sends a PT1_ST1
 * login packet, and five reply receivers then route to the next screen. A zero status shows a
 * network dialog instead. isStartLogin is shared across these steps and keeps a second chain from
 * starting while one is active.
 */
package com.selvitec.toktoktok;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.selvitec.toktoktok.gcm.GcmUtill;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST1;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST2;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST3;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST4;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST5;
import com.selvitec.toktoktok.packet.pt01.Packet_PT1_ST8;
import com.selvitec.toktoktok.receive.PacketReceiveService;
import com.selvitec.toktoktok.util.PhoneState;
import com.selvitec.toktoktok2.R;

public class IntroActivity extends Activity {
    public static final String TAG = "IntroActivity";

    /**
     * Delay in milliseconds between starting the service and the GCM registration step, passed to
     * postDelayed.
     */
    private static final int NEXT_ACTIVITY_TIME = 1000;

    private View progress;

    /**
     * Read and written only on the main thread, because the worker thread in onResume reaches it
     * solely through runOnUiThread.
     */
    private boolean isStartLogin = false;

    /**
     * Created when the activity is constructed, so its posted runnables run on the main thread;
     * onDestroy empties its queue.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        this.progress = findViewById(R.id.progressBar1);
    }

    @Override
    public void onBackPressed() {
        // The default implementation finishes this activity, and the home screen is then launched
        // in a new task.
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status read happens off the main thread, while every view, dialog and receiver call
        // is posted back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                if (GlobalDefine.connectStatus != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against a second login chain on repeated onResume calls. It
                            // is cleared again when the phone number is empty, in
                            // unregisterReceivers and when onPause removes the chain's receivers.
                            if (isStartLogin == false) {
                                isStartLogin = true;

                                // The static isRunning flag decides whether the service is
                                // started; the extra tells the service it was started from this
                                // screen.
                                if (PacketReceiveService.isRunning == false) {
                                    Intent serviceIntent = new Intent(IntroActivity.this, PacketReceiveService.class);
                                    serviceIntent.putExtra(PacketReceiveService.TAG, PacketReceiveService.START_INTRO);
                                    startService(serviceIntent);
                                }

                                // After NEXT_ACTIVITY_TIME (1000 ms) the progress bar appears. The
                                // receiver is registered before registGCM is called, so a TAG
                                // broadcast sent during or after that call can reach it.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setVisibility(View.VISIBLE);
                                        registerReceiver(receiver_GcmRegistrationId, new IntentFilter(TAG));
                                        new GcmUtill(IntroActivity.this).registGCM();
                                    }
                                }, NEXT_ACTIVITY_TIME);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Confirming the dialog calls onBackPressed, which finishes this
                            // screen and goes to the home screen.
                            new AlertDialog.Builder(IntroActivity.this).setMessage(R.string.network_message)
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            onBackPressed();
                                        }
                                    }).show();
                        }
                    });
                    // Set after the dialog is posted, so the next onResume takes the login branch
                    // instead of showing the dialog again.
                    GlobalDefine.connectStatus = 1;
                }
            }
        }.start();

        // Runs on every resume, whichever branch the worker thread takes.
        TokTokTokApplication.globalUtil.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any of these receivers may not be registered at this point. The empty catches absorb the
        // exception unregisterReceiver throws in that case. A chain whose receivers are removed
        // starts again on the next onResume.
        try {
            unregisterReceiver(receiver_GcmRegistrationId);
            // The flag is cleared only when the unregister succeeded, meaning a chain was waiting,
            // so the next onResume may start it again.
            isStartLogin = false;
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(receiver_PT1_ST2);
            isStartLogin = false;
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(receiver_PT1_ST3);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(receiver_PT1_ST4);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(receiver_PT1_ST5);
        } catch (Exception e) {
        }

        try {
            unregisterReceiver(receiver_PT1_ST8);
        } catch (Exception e) {
        }

        TokTokTokApplication.globalUtil.pause(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the delayed start of the chain must not register a receiver on a closed screen
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reply receivers are registered before the packet is sent, so a reply cannot arrive with no
     * receiver listening. The header length covers the body plus the header itself, so a body of N
     * bytes gives N + PacketHeader.SIZE.
     */
    private void login(String phoneNumber, String uuid, String gcmRegistrationId) {
        registerReceivers();

        InterfacePacketBody pb = new Packet_PT1_ST1(TokTokTokApplication.nationCode, phoneNumber, uuid,
                gcmRegistrationId);
        PacketHeader ph = new PacketHeader(pb.getSize() + PacketHeader.SIZE, 1, 1);
        TelepathyPacket tp = new TelepathyPacket(ph, pb);
        tp.threadSendSocket(IntroActivity.this);
    }

    /**
     * Handles the end of the GCM step. It unregisters itself first, and the catch absorbs the case
     * where onPause already removed it. The phone number defaults to "" when none is stored under
     * phoneNum in DeviceInfo.
     */
    private final BroadcastReceiver receiver_GcmRegistrationId = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            Log.i("gcmRegistrationIdSender", "RegistrationId \ufffd\ufffd\ufffd\ufffd");
            try {
                unregisterReceiver(this);
            } catch (Exception e) {
            }
            SharedPreferences deviceInfo = getSharedPreferences("DeviceInfo", MODE_PRIVATE);
            String phoneNumber = deviceInfo.getString("phoneNum", "");
            // With no stored number there is nothing to log in with, so the flag is cleared and
            // the registration confirm screen replaces this one.
            if (phoneNumber.equals("")) {
                isStartLogin = false;
                Intent intent = new Intent(IntroActivity.this, ShowFragmentActivity.class);
                intent.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_REGISTRATION_CONFIRM);
                startActivity(intent);
                finish();
            } else {
                login(phoneNumber, PhoneState.getUUID(IntroActivity.this),
                        PhoneState.getRegid(IntroActivity.this));
            }
        }
    };

    /**
     * Each reply receiver below first calls unregisterReceivers, which removes all five at once,
     * so only the first reply of a chain is acted on.
     */
    private final BroadcastReceiver receiver_PT1_ST2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("PT1_ST2_Receiver", "\ufffd\ufffd\u0238\ufffd\ufffd");
            unregisterReceivers();
            Intent startIntent = new Intent(IntroActivity.this, ShowFragmentActivity.class);
            startIntent.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_REGISTRATION);
            startActivity(startIntent);
            finish();
        }
    };

    /**
     * The reply payload arrives as bytes under the packet's ID_STRING extra. It is parsed into a
     * user code that is stored in the application, and this screen just finishes without opening
     * another one.
     */
    private final BroadcastReceiver receiver_PT1_ST3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("PT1_ST3_Receiver", "\u0238\ufffd\ufffd");
            unregisterReceivers();

            byte[] data = intent.getByteArrayExtra(Packet_PT1_ST3.ID_STRING);
            Packet_PT1_ST3 pb = new Packet_PT1_ST3(data);
            ((TokTokTokApplication) getApplication()).setUserCode(pb.getUcodeInt());
            finish();
        }
    };

    /**
     * This reply opens the SMS-complete screen.
     */
    private final BroadcastReceiver receiver_PT1_ST4 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("PT1_ST4_Receiver",
                    "SMS\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u03f7\ufffd\ufffd \u0238\ufffd\ufffd");
            unregisterReceivers();
            Intent startIntent = new Intent(IntroActivity.this, ShowFragmentActivity.class);
            startIntent.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_COMPLETE_SMS);
            startActivity(startIntent);
            finish();
        }
    };

    /**
     * This reply opens the device-change screen.
     */
    private final BroadcastReceiver receiver_PT1_ST5 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("PT1_ST5_Receiver", "\ufffd\ufffd\u2eaf\ufffd\ufffd");
            unregisterReceivers();
            Intent startIntent = new Intent(IntroActivity.this, ShowFragmentActivity.class);
            startIntent.putExtra("TYPE_KEY", ShowFragmentActivity.TYPE_DEVICE_CHANGE);
            startActivity(startIntent);
            finish();
        }
    };

    /**
     * Only tears the chain down and stays on this screen, and the cleared flag lets the next
     * onResume start a new chain.
     */
    private final BroadcastReceiver receiver_PT1_ST8 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("PT1_ST8_Receiver", "\ufffd\u07fa\ufffd\ufffd\ufffd\ufffd\ufffd");
            unregisterReceivers();
        }
    };

    /**
     * Each reply is told apart by its intent action, which is the ID_STRING of the matching packet
     * class.
     */
    private void registerReceivers() {
        registerReceiver(receiver_PT1_ST2, new IntentFilter(Packet_PT1_ST2.ID_STRING));
        registerReceiver(receiver_PT1_ST3, new IntentFilter(Packet_PT1_ST3.ID_STRING));
        registerReceiver(receiver_PT1_ST4, new IntentFilter(Packet_PT1_ST4.ID_STRING));
        registerReceiver(receiver_PT1_ST5, new IntentFilter(Packet_PT1_ST5.ID_STRING));
        registerReceiver(receiver_PT1_ST8, new IntentFilter(Packet_PT1_ST8.ID_STRING));
    }

    /**
     * No try/catch is used because its only callers are the five reply receivers. A receiver can
     * fire only while all five are registered, since registerReceivers adds them together and
     * every removal path removes them all.
     */
    private void unregisterReceivers() {
        isStartLogin = false;
        unregisterReceiver(receiver_PT1_ST2);
        unregisterReceiver(receiver_PT1_ST3);
        unregisterReceiver(receiver_PT1_ST4);
        unregisterReceiver(receiver_PT1_ST5);
        unregisterReceiver(receiver_PT1_ST8);
    }
}
