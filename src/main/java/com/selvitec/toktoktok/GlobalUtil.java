/*
 * Moves files between the app's file folder and the PHP download and upload endpoints using
 * blocking HttpURLConnection calls. The Do* wrappers call the Http* workers up to MAX_TRY times
 * while they return false. Image bytes are downsampled with getSampleSize and re-encoded as JPEG
 * before upload. init() stores the context and starts a watcher thread that checks once a second
 * whether pause() has left the app paused longer than WAIT_QUIT_TIME; if so, it calls quit(),
 * which stops this process's services and exits. resume() clears the pause, and quit() depends on
 * init() having run.
 */
package com.selvitec.toktoktok;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.HttpResponseCache;
import android.os.StrictMode;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GlobalUtil {
	private static final int MAX_TIME = 3000;
	private static final int MAX_TRY = 2;

	/**
	 * Multipart framing: the part opens with "--" + boundary, and the body closes with "--" +
	 * boundary + "--".
	 */
	String lineEnd = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";
	Context m_context;
	/**
	 * The watcher thread keeps running while m_threadStatus is 1. m_pauseStatus is 1 while paused,
	 * and m_pauseTime holds when pause() was last called.
	 */
	int m_threadStatus = 1;
	int m_pauseStatus = 0;
	long m_pauseTime = 0;
	
	public String randFileName()
	{
		// Joins the current milliseconds with an unpadded random number from 0 to 9999; for
		// example, 1000 ms and 42 give "100042".
		return "" + System.currentTimeMillis() + (int)(Math.random() * 10000);
	}
	
	public boolean DoFileDownload(String filename)
	{
		// A false result tries again. An exception skips the retry through the break and returns
		// false.
		for(int i = 0; i < MAX_TRY; i++)
		{
			try {
				if (HttpFileDownload(filename) == false) {
					continue;
				} else {
					return true;
				}

			} catch (Exception e) {
				Log.e("Test", "exception " + e.getMessage());
			}
			break;
		}
		return false;
	}	
		
	public boolean DoFileUpload(String filename)
	{
		for(int i = 0; i < MAX_TRY; i++)
		{
			try {
				if (HttpFileUpload(filename) == false) {
					continue;
				} else {
					return true;
				}

			} catch (Exception e) {
				Log.e("Test", "exception " + e.getMessage());
			}
			break;
		}
		return false;
	}

	public int getSampleSize(byte[] data){
		
		// Raises inSampleSize one step at a time until the decoded width plus height fits
		// MAX_LENGTH (1720). For example, a 2000x1200 image sums to 3200 at size 1, then to 1000 +
		// 600 = 1600 at size 2, so 2 is returned.
		int i = 1;
		while(true){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = i;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if( (options.outHeight + options.outWidth) <= GlobalDefine.MAX_LENGTH){
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * Same search as the byte-array version, but it decodes the file at this path on each step.
	 */
	public int getSampleSize(String filename){
		
		int i = 1;
		while(true){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = i;
			BitmapFactory.decodeFile(filename, options);
			if( (options.outHeight + options.outWidth) <= GlobalDefine.MAX_LENGTH){
				break;
			}
			i++;
		}
		return i;
	}	
		
	public boolean DoFileUpload(String filename, byte[] data)
	{
		try{
			// Any exception here, including a null bitmap from undecodable data, ends in the catch
			// and returns false.
			int sampleSize = getSampleSize(data);
			//업로드 하기 전에 데이터 사이즈를 줄인다.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			Bitmap src = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();	
			// Re-encodes as JPEG at quality 30. Only these smaller bytes are sent, and the decoded
			// bitmap is recycled once they exist.
			src.compress(Bitmap.CompressFormat.JPEG, GlobalDefine.COMPRESS_QUALITY1, baos);
	        byte[] output = baos.toByteArray();
	        src.recycle();

			for(int i = 0; i < MAX_TRY; i++){
				if(HttpFileUpload(filename, output) == false)
				{
					continue;
				}
				else
				{
					return true;
				}
			}
		}catch (Exception e) {
			Log.e("Test", "exception " + e.getMessage());
		}
		
		return false;
	}
	
	public boolean HttpFileDownload(String filename)
	{
		try{

	        // Allowing everything on this thread's StrictMode policy keeps the blocking network
	        // calls below from being rejected when made on the main thread.
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);

			String filePath = TokTokTokApplication.FOLDER_FILE + filename;
			// Rejects names such as "../x" that would resolve outside FOLDER_FILE before any
			// request is made.
			if (!isInsideFolder(TokTokTokApplication.FOLDER_FILE, filePath)) {
				return false;
			}
					

			URL connectUrl = new URL(GlobalDefine.PHP_DOWNLOAD + filename);
			HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
			
			conn.setConnectTimeout(MAX_TIME);
			conn.setReadTimeout(MAX_TIME);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			// Uninstalls the process-wide installed response cache, not just the cache for this
			// connection.
			HttpResponseCache.setDefault(null);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary);
			// Sends the request and waits for the status. Anything but 200 returns false without
			// creating the local file.
			int status = conn.getResponseCode();

			//정상 응답
			if (status == 200) {
				InputStream dis = conn.getInputStream();
				FileOutputStream dos = new FileOutputStream(filePath);
				byte[] buffer = new byte[GlobalDefine.PHP_BUFFER];
				boolean end = false;
	            // Copies the response in chunks of at most PHP_BUFFER (1 MiB) until read reports
	            // end of stream with -1.
	            while(end == false) {
		            // 서버에서 데이터 읽음
	            	int readBufferSize = dis.read(buffer);
		            //더이상 읽을 데이터가 없음
		            if(readBufferSize == -1){
		            	break;
		            }

		            dos.write(buffer, 0, readBufferSize);	            	
	            }
				dis.close();
				dos.flush();
				dos.close();
				Log.e("Test", "download = " + filename);
            }else{
        		return false;
            }
	        return true;
		} catch (Exception e) {
			Log.e("Test", "exception " + e.getMessage());
			return false;
		}
	}	
	
	private static boolean isInsideFolder(String folder, String path) throws IOException
	{
		// Canonical paths resolve ".", ".." and symbolic links, and an empty folder means the
		// current directory.
		File base = new File(folder.isEmpty() ? "." : folder).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling from matching by prefix: with base "/a/files/",
		// the path "/a/files2/x" does not start with it.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getPath().startsWith(basePath);
	}

	/**
	 * Posts the file as one multipart part named uploadedfile, with the full local path as its
	 * filename attribute. It returns true once the response body has been read, because
	 * HttpURLConnection throws on error statuses, which lands in the catch.
	 */
	public boolean HttpFileUpload(String filename)
	{
		try{
			
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	        
			String filePath = TokTokTokApplication.FOLDER_FILE + filename;
			FileInputStream dis = new FileInputStream(filePath);
			URL connectUrl = new URL(GlobalDefine.PHP_UPLOAD);

			HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
			
			conn.setConnectTimeout(MAX_TIME);
			conn.setReadTimeout(MAX_TIME);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			HttpResponseCache.setDefault(null);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";" + "filename=\"" + filePath + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
			// Chunk size comes from available(), capped at PHP_BUFFER. The loop ends when a read
			// returns 0 or -1, which happens once available() reaches 0. tempSize only feeds the
			// log.
			int bytesAvailable = dis.available();
			int maxBufferSize = GlobalDefine.PHP_BUFFER;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			// read file and write it into form...
			int bytesRead = dis.read(buffer, 0, bufferSize);

			int tempSize = 0;
			while (bytesRead > 0) {
				tempSize = tempSize + bufferSize;
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = dis.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = dis.read(buffer, 0, bufferSize);
			}

			// send multipart form data necesssary after file data...
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dis.close();
			dos.flush();

			// Reading the response waits for the server to answer. The body is collected only to
			// log it.
			InputStream is = conn.getInputStream();
			StringBuffer b = new StringBuffer();
			while (true) {
				int ch = is.read();
				if (ch == -1) {
					break;
				}
				b.append((char) ch);
			}
			Log.e("Test", "result = " + b.toString() + ", size=" + tempSize);

			return true;
		} catch (Exception e) {
			Log.e("Test", "exception " + e.getMessage());
			return false;
		}
	}	

	/**
	 * Same request as the file version, but the bytes come from memory and filename is sent as
	 * given.
	 */
	public boolean HttpFileUpload(String filename, byte[] data)
	{
		try{
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	        
			URL connectUrl = new URL(GlobalDefine.PHP_UPLOAD);
			HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
			
			conn.setConnectTimeout(MAX_TIME);
			conn.setReadTimeout(MAX_TIME);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			HttpResponseCache.setDefault(null);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";" + "filename=\"" + filename + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
			dos.write(data, 0, data.length);

			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.flush();

			InputStream is = conn.getInputStream();
			StringBuffer b = new StringBuffer();
			while (true) {
				int ch = is.read();
				if (ch == -1) {
					break;
				}
				b.append((char) ch);
			}
			Log.e("Test", "result = " + b.toString() + ", size=" + data.length);

			dos.close();
			return true;
		} catch (Exception e) {
			Log.e("Test", "exception " + e.getMessage());
			return false;
		}
	}

	/**
	 * Must run before pause() can lead to quit(), because quit() uses the context stored here.
	 */
	public void init(Context context){
		m_context = context;
		Log.e("Test", "start");
		Thread mThread = new Thread() {
			public void run() {
				while (true) {
					if (m_threadStatus == 1) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}

						if (m_pauseStatus == 1) {
							// The check runs about once a second, so the process exits within
							// roughly a second after the pause passes 60000 ms. For example, with
							// a pause at t, a check at t + 61 s calls quit().
							if (System.currentTimeMillis()
									- m_pauseTime > GlobalDefine.WAIT_QUIT_TIME) {
								Log.e("Test", "exit");
								// Stops the loop before quit() runs, in case the process outlives
								// the call.
								m_threadStatus = 0;
								quit();
							}
						}
					} else {
						break;
					}
				}
			}
		};
		mThread.start();
	}	
	
	/**
	 * flag is only logged. Each call restarts the pause clock.
	 */
	public void pause(int flag) {
		Log.e("Test", "pause:" + flag);
			m_pauseStatus = 1;
			m_pauseTime = System.currentTimeMillis();
	}	
	
	public void resume(){
		Log.e("Test", "resume");
			m_pauseStatus = 0;
	}
	
	public void quit(){
		// Walks up to 100 running services, stops those whose pid is this process, then ends the
		// process with System.exit(0), so this call does not return normally.
		final int myPID = android.os.Process.myPid();
		ActivityManager manager = 
				(ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE); 
		List< ActivityManager.RunningServiceInfo > procList = 
				manager.getRunningServices(100); 
		for(ActivityManager.RunningServiceInfo proc : procList) 
		{ 
			if(proc.pid == myPID) 
			{	/** 자기 자신을 검색해 발견한 시점에 종료한다.*/ 
				Intent service = new Intent(); 
				service.setComponent(proc.service);
				m_context.stopService(service); 
			} 
		}
	
	    System.exit(0);
	    
	}	
	
}
