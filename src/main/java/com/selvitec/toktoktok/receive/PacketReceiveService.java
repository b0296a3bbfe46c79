/*
 * Android service that, when started with the expected extra, runs one background thread that
 * reads framed packets from the application's socket and rebroadcasts each one inside the app. The
 * thread reads a fixed-size header, takes the total packet size from it, and keeps reading until
 * that many bytes are buffered. It then builds a TelepathyPacket and sends an intent whose action
 * is the packet's type string. The static isRunning flag and thread reference are shared with the
 * rest of the app, and when the stream ends or fails the thread closes the socket and stops the
 * service.
 */
package com.selvitec.toktoktok.receive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * 패킷을 받는 서비스이다. 
 *
 */
public class PacketReceiveService extends Service{
	public static String TAG = "PacketReceiveService";
	
	/**
	 * A start intent must carry this value under the TAG extra key to launch the reader; any other
	 * start only logs.
	 */
	public static int START_INTRO = 241356314; //아무런 의미없는 숫자 oh~
	
	/**
	 * True while a ReceiveThread's run() is executing; its finally block resets it.
	 */
	public static boolean isRunning = false;
	public static ReceiveThread thread;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null){
			Log.i(TAG, "\ufffd\ufffd\u01ae\ufffd\u03bf\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
		} else if(intent.getIntExtra(TAG, -1) == START_INTRO){
			Log.i(TAG, "\ufffd\ufffd\u01ae\ufffd\u03bf\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			if(thread == null){
				thread = new ReceiveThread();
			}
			// Starts a new thread only when the current one is not alive, so repeated start
			// commands do not open a second reader on the socket.
			if(!thread.isAlive()){
				thread = new ReceiveThread();
				thread.start();
			}
		} else {
			Log.i(TAG, "\ufffd\ufffd\u01ae\ufffd\u03bf\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
		}
		// If the system kills the service, it is restarted with the last intent, which carries
		// START_INTRO again and restarts the reader.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class ReceiveThread extends Thread{
		public void run() {
			isRunning = true;
			Socket socket = null;
			try {
				Log.i("ReceiveThread", "\ufffd\ufffd\ufffd\ufffd");
				// With a one-byte buffer each read returns at most one byte, so the loops below
				// stop exactly at the target size and never read into the next packet.
				byte[] buffer = new byte[1];
				
				socket = TokTokTokApplication.getSocket(true);
				InputStream is = socket.getInputStream();
				
				ByteArrayOutputStream baos;
				while(true){
					int readCount = is.read(buffer, 0, buffer.length);
					if(readCount == -1){
						break;
					}else{
						baos = new ByteArrayOutputStream();
						baos.write(buffer, 0, readCount);
					}
					// 헤더는 8바이트
					int size = PacketHeader.SIZE;
				
					// Fills the buffer to the header size first, because the total length is only
					// known once the header is parsed.
					while(baos.size() != size){
						readCount = is.read(buffer, 0, buffer.length);
						baos.write(buffer, 0, readCount);
					}
					
					PacketHeader header = new PacketHeader(baos.toByteArray());
					
					// This total includes the header: the buffer already holds the header bytes
					// and grows to this size, and the log below subtracts SIZE to get the body
					// length.
					size = header.getPacketSize();
					
					Log.i("header", "header SIZE :" + header.getPacketSize());
					
					while(baos.size() != size){
						readCount = is.read(buffer, 0, buffer.length);
						baos.write(buffer, 0, readCount);
					}
					
					try{
						TelepathyPacket packet = new TelepathyPacket(baos.toByteArray());
						// Receivers subscribe using the packet type string as the action, and the
						// body bytes go in an extra under the same key.
						Intent intent = new Intent(packet.getStringPacketType());
						
						Log.i("TelepathyPacket", "Receive Packet Type : " + packet.getStringPacketType());
						Log.i("TelepathyPacket", "Receive Packet Length : " + (packet.getHeader().getPacketSize() - PacketHeader.SIZE));
						
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// setPackage limits delivery to receivers inside this application.
						intent.setPackage(getPackageName());
						intent.putExtra(packet.getStringPacketType(), packet.getBody().getByte());
						sendBroadcast(intent);
					} catch(Exception e){
						// A packet that fails to build or broadcast is logged with its raw bytes
						// and dropped, and the loop moves on to the next header.
						Log.e("ReceiveThread", "\ufffd\ufffd\u0176 \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
						Log.e("ReceiveThread", Arrays.toString(baos.toByteArray()));
						e.printStackTrace();
					}
					baos.close();
				}
				Log.i("ReceiveThread", "\ufffd\ufffd\ufffd\ufffd");
				
			} catch(Exception e) {
				Log.i("ReceiveThread", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
				e.printStackTrace();
			} finally {
				isRunning = false;
				try {
					socket.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// Stops the service once the reader exits, so receiving only resumes after another
				// start command.
				stopSelf();
			}
		}
	}
}
