/*
 * Tracks up to 16 DownloadManager requests for room media files in a fixed ring of slots. create()
 * must run first: it gets the DownloadManager, fills the slots and registers a receiver for
 * completion broadcasts, which release() unregisters. insert() enqueues a download into the next
 * slot. The receiver passes each finished id to update(), which checks the status, renames the
 * file to its "_"-suffixed final name and, while setStatus(true) holds, opens it in a viewer. A
 * slot counts as active only while its id is positive.
 */
package com.selvitec.toktoktok;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.selvitec.toktoktok.dto.MsgDTO;
import com.selvitec.toktoktok2.R;

import java.io.File;

public class GlobalDown {
	/**
	 * One request slot. id is the DownloadManager id, or -1 when free. name is the target path
	 * without the "_" suffix. time is when the request was enqueued, which checkUsed reads.
	 */
	class ObjDownload {
		long id;
		String name;
		Context context;
		int type;
		int room;
		int index;
		long time;
	}
	
	private final int MAX_DOWNLOAD_REQUEST = 16;

	private DownloadManager m_downloadManager = null;
	private BroadcastReceiver m_completeReceiver = null;
	/**
	 * m_count walks these slots round-robin. Once it wraps, insert cancels whatever the reused
	 * slot still holds before enqueuing into it.
	 */
	private ObjDownload[] m_RT = new ObjDownload[MAX_DOWNLOAD_REQUEST];
	private int m_count = 0;
	private Context m_context = null;
	/**
	 * Opening the viewer after a download finishes happens only while this is true.
	 */
	private boolean m_roomCheck = false;
	
	public boolean create(Context context){
		m_context = context;
		m_downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		for(int i = 0; i < MAX_DOWNLOAD_REQUEST; i++){
			m_RT[i] = new ObjDownload();
		}
		for(int i = 0; i < MAX_DOWNLOAD_REQUEST; i++){
			m_RT[i].id = -1;
		}
		m_count = 0;
		m_roomCheck = false;

        m_completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries the id of the finished download. update() maps it back to
                // a slot, and an id held by no slot is removed from the manager.
                long id = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                update(id);
            }
        };
        
        context.registerReceiver(m_completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        
		return true;
	}
	
	public void release(){
        if(m_completeReceiver != null){
        	m_context.unregisterReceiver(m_completeReceiver);
        	m_completeReceiver = null;
        }
	}
	
	/**
	 * id here is a slot index from 0 to 15, not a DownloadManager id. A positive stored id is
	 * cancelled in the manager, and the slot is marked free either way.
	 */
	public void remove(int id){
		if(m_RT[id].id> 0){
			Log.e("test", "remove : " + m_RT[id].id);
			m_downloadManager.remove(m_RT[id].id);
		}
		m_RT[id].id = -1;
	}
	
	public void remove(int room, int index){
		for(int i = 0; i < MAX_DOWNLOAD_REQUEST; i++){
			if(m_RT[i].id > 0){
				if( (m_RT[i].room == room)&&(m_RT[i].index == index) ){
					remove(i);
				}
			}
		}		
	}
	
	public void setStatus(boolean status){
		m_roomCheck = status;
	}
	
	/**
	 * Returns true only for an active slot for this room and index that was enqueued less than
	 * 5000 ms ago. For example, a second request 3 s after the first returns true and insert does
	 * nothing, while after 6 s it returns false and insert restarts the download.
	 */
	public boolean checkUsed(int room, int index){
		long curr = System.currentTimeMillis();
		for(int i = 0; i < MAX_DOWNLOAD_REQUEST; i++){
			if(m_RT[i].id > 0){
				if( (m_RT[i].room == room)&&(m_RT[i].index == index) ){
					if( curr - m_RT[i].time < 5000){
						return true;
					}
				}
			}
		}	
		return false;
	}
	
	public void insert(Context context, int type, int room, int index, String filename){
		// Files live in FOLDER_FILE + room + "/" under the message index as their name.
		String folderStr = TokTokTokApplication.FOLDER_FILE + room + "/";
		File folder = new File(folderStr);
		folder.mkdirs();
		m_RT[m_count].name = folderStr + index;
		// update() renames finished downloads to the "_" name, so an existing "_" file means the
		// item is already here and nothing is enqueued.
		File file = new File(m_RT[m_count].name + "_");
		if(file.exists() == false) {
			if(checkUsed(room, index) == false) {
				// Cancels any older request for the same item, then frees the slot about to be
				// reused.
				remove(room, index);
				remove(m_count);
				Uri uri = Uri.parse(GlobalDefine.PHP_DOWNLOAD + filename);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setTitle(m_context.getText(R.string.app_name));
				File tmpFile = new File(m_RT[m_count].name);
				// Clears any leftover file at the destination before the new request writes there.
				tmpFile.delete();
				request.setDestinationUri(Uri.fromFile(tmpFile));
				m_RT[m_count].id = m_downloadManager.enqueue(request);

				m_RT[m_count].context = context;
				m_RT[m_count].type = type;
				m_RT[m_count].room = room;
				m_RT[m_count].index = index;
				m_RT[m_count].time = System.currentTimeMillis();
				Log.e("test", "count : " + m_count + "," + m_RT[m_count].id + " name = " + m_RT[m_count].name);
				m_count++;
				// Wraps the ring index back to 0 after slot 15.
				if(m_count >= MAX_DOWNLOAD_REQUEST){
					m_count = 0;
				}
			}
		}
	}
	
	private int getNumFromID(long id){
		for(int i = 0; i < MAX_DOWNLOAD_REQUEST; i++){
			if(m_RT[i].id == id){
				return i;
			}
		}
		// No slot holds this id, for example because remove() already freed it.
		return -1;
	}
	
	/**
	 * Returns true only when the manager still has a row for the id and its status is
	 * STATUS_SUCCESSFUL. The cursor is closed on every path.
	 */
	private boolean validDownload(long id) {
		Cursor cursor = m_downloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor.moveToFirst()) {
			int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			Log.e("test", "Status : " + status);
		    if(status != DownloadManager.STATUS_SUCCESSFUL){
		        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
		        Log.e("test", "Download not correct, status [" + status + "] " + "reason [" + reason + "]");
		        cursor.close();
		        return false;
		    }
		    cursor.close();
		    return true;
		}
		cursor.close();
		return false;
	 }	
	
	private void update(long id){
		int num = getNumFromID(id);
		if(num >= 0){
			if(validDownload(id)){
				// The slot is freed before the rename, so a failed rename leaves no active slot
				// but also no "_" file, and insert will download again.
				m_RT[num].id = -1;
				File src = new File(m_RT[num].name);
				File dst = new File(m_RT[num].name + "_");
				if(src.renameTo(dst)){
					if(m_roomCheck){
						if(m_RT[num].context != null){
							contentView(m_RT[num].context, dst, m_RT[num].type);
						}
					}
				}
			}else{
				Log.e("test", "remove : " + m_RT[num].id);
			    // A failed download is cancelled in the manager and its slot freed.
			    remove(num);
			}
		}else{
			Log.e("test", "remove : " + id);
			m_downloadManager.remove(id);
		}
	}	
	
	private void contentView(Context context, final File file, int type){
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// 5: picture, 6: video
		if(type == MsgDTO.STATE_IMAGE){
			intent.setDataAndType(uri, "image/*");
		}else if(type == MsgDTO.STATE_VIDEO){
			intent.setDataAndType(uri, "video/*");
		}
		context.startActivity(intent);
	}	
	
}
