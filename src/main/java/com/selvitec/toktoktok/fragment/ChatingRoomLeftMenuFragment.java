/*
 * A slide-out menu inside ChatingRoomActivity that starts the ways of attaching content to a chat
 * and sends the results back through that activity. Each tap closes the menu and branches on the
 * tapped entry's text resource. Album and camera ask for image or video and record that choice in
 * mediaType. onActivityResult turns a returned media item into a File for sendFile, turns a
 * contact or a location into a comma-joined string for sendMessage, and passes message-box text to
 * setMsgBox. contentPickUri and mediaType carry state from launching an app to handling its result
 * and are kept in the saved instance state.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvitec.toktoktok.ChatingRoomActivity;
import com.selvitec.toktoktok.CollectionMediaActivity;
import com.selvitec.toktoktok.MessageBoxActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.dto.MsgDTO;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST10;
import com.selvitec.toktoktok2.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Request codes are 0 album, 1 camera, 2 contact, 3 voice mail and 4 location, with the message
 * box fixed at 6. They only need to differ so onActivityResult can tell the replies apart.
 */
public class ChatingRoomLeftMenuFragment extends ListFragment
{
	// 엘범에서 사진 가져오기
	private static final int REQUEST_ALBUM = 0;
	// 사진 찍기
	private static final int REQUEST_CAMERA = REQUEST_ALBUM + 1;
	// 연락처 가져오기
	private static final int REQUEST_CONTACT = REQUEST_CAMERA + 1;
	// 음성메모
	public static final int REQUEST_VOICE_MAIL = REQUEST_CONTACT + 1;
	// 위치 보내기
	private static final int REQUEST_LOCATION = REQUEST_VOICE_MAIL + 1;
	// 메시지 보관함
	private static final int REQUEST_MESSAGE_BOX = 6;
	
	/**
	 * Cast in onAttach, so hosting this fragment in any other activity throws ClassCastException.
	 */
	private ChatingRoomActivity activity;
	
	/**
	 * 5 when the first dialog entry (image) is chosen, 6 for the second (video). It is read back
	 * when the chosen app returns.
	 */
	private int mediaType;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		this.activity = (ChatingRoomActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The camera's file and the media type outlive a screen that is made again meanwhile.
		if (savedInstanceState != null)
		{
			contentPickUri = savedInstanceState.getParcelable("contentPickUri");
			mediaType = savedInstanceState.getInt("mediaType");
		}
	}
	
	/**
	 * These keys must match the ones onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("contentPickUri", contentPickUri);
		outState.putInt("mediaType", mediaType);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// List order sets only display order. Clicks are dispatched by text resource, not by
		// position.
		ArrayList<LeftMenuItemDTO> list = new ArrayList<LeftMenuItemDTO>();
		list.add(new LeftMenuItemDTO(R.string.chatingRoomLeftMenu_album, R.drawable.add_album));
		list.add(new LeftMenuItemDTO(R.string.chatingRoomLeftMenu_camera, R.drawable.add_camera));
		list.add(new LeftMenuItemDTO(R.string.chatingRoomLeftMenu_contact, R.drawable.add_contact));
		list.add(new LeftMenuItemDTO(R.string.chatingRoomLeftMenu_collectMedia, R.drawable.add_collect_media));
		list.add(new LeftMenuItemDTO(R.string.message_box, R.drawable.message_box));
		
		// The host activity is the context for inflating the rows.
		setListAdapter(new LeftMenuListAdapter(activity, R.layout.item_chating_room_left_menu_list, list));
		
		getListView().setDividerHeight(0);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setBackgroundColor(Color.WHITE);
		getListView().setSelector(R.drawable.item_select);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		activity.closeLeftMenu();
		
		final Intent intent;
		
		// Switching on the string id ties each action to its entry wherever that entry sits in the
		// list.
		switch (((LeftMenuItemDTO) getListAdapter().getItem(position)).getTextRsc())
		{
			case R.string.chatingRoomLeftMenu_album:
				// While the activity reports its footer as added, a toast is shown instead of
				// starting another pick.
				if (activity.isFooterAdded())
					Toast.makeText(activity, R.string.fail_already_sending, Toast.LENGTH_SHORT).show();
				else
					new AlertDialog.Builder(activity).setItems(R.array.chatingRoomLeftMenu_cameraMenu, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.getMediaScannerUri());
							// Entry 0 picks images; any other entry picks videos.
							intent.setType(which == 0 ? "image/*" : "video/*");
							mediaType = which == 0 ? 5 : 6;
							startActivityForResult(intent, REQUEST_ALBUM);
							dialog.dismiss();
						}
					}).show();
				break;
			case R.string.chatingRoomLeftMenu_camera:
				if (activity.isFooterAdded())
					Toast.makeText(activity, R.string.fail_already_sending, Toast.LENGTH_SHORT).show();
				else
					new AlertDialog.Builder(activity).setItems(R.array.chatingRoomLeftMenu_cameraMenu, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// A millisecond stamp after the fixed prefix keeps each capture's file
							// name distinct, and the extension follows the chosen media.
							String tempFileName = TEMP_FILE_HEAD + System.currentTimeMillis() + (which == 0 ? ".png" : ".mp4");
							mediaType = which == 0 ? 5 : 6;
							// Stored on the fragment so the result handler can fall back to this
							// file when the camera returns no URI.
							contentPickUri = Uri.fromFile(new File(ChatingRoomLeftMenuFragment.this.activity.getExternalCacheDir(), tempFileName));
							Intent intent = new Intent(which == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, contentPickUri);
							// A quality of 0 asks the capture app for low-quality video.
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
							startActivityForResult(intent, REQUEST_CAMERA);
							dialog.dismiss();
						}
					}).show();
				break;
			case R.string.chatingRoomLeftMenu_contact:
				// Picking from phone rows makes the returned row carry both the display name and
				// the number read in onActivityResult.
				intent = new Intent(Intent.ACTION_PICK);
				intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(intent, REQUEST_CONTACT);
				break;
			case R.string.chatingRoomLeftMenu_voiceMail:
				{
					// The recorder gets the target file here; its result is read back from the
					// same contentPickUri under REQUEST_VOICE_MAIL.
					String tempFileName = TEMP_FILE_HEAD + System.currentTimeMillis() + ".mp3";
					contentPickUri = Uri.fromFile(new File(activity.getExternalCacheDir(), tempFileName));
					RecoderDialogFragment.getInstance(this, contentPickUri).show(activity.getSupportFragmentManager(), "");
				}
				break;
			case R.string.chatingRoomLeftMenu_collectMedia:
				ArrayList<MsgDTO> mediaList = new ArrayList<MsgDTO>();
				
				// Only image and video messages are collected, in chat order. The labelled break
				// leaves just the switch, not the loop.
				for (MsgDTO item : activity.getAdapter().getList())
				{
					label:
					switch (item.getChatState())
					{
						case MsgDTO.STATE_IMAGE:
						case MsgDTO.STATE_VIDEO:
							mediaList.add(item);
							break label;
					}
				}
				intent = new Intent(getActivity(), CollectionMediaActivity.class);
				intent.putExtra("EXTRA_NAME_MEDIA_LIST", mediaList);
				startActivity(intent);
				break;
			case R.string.message_box :
					// Type 0 is passed to the message box, and any text it returns is handled
					// under REQUEST_MESSAGE_BOX.
					intent = new Intent(activity, MessageBoxActivity.class);
					intent.putExtra("type", 0);
					startActivityForResult(intent, REQUEST_MESSAGE_BOX);
				break;
		}
	}
	
	/**
	 * Set by the camera and voice branches and read when their results arrive.
	 */
	private Uri contentPickUri;
	private static final String TEMP_FILE_HEAD = "temp_file_head_";
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results do nothing.
		if (resultCode == Activity.RESULT_OK)
		{
			File file;
			String strMsg;
			Cursor c = null;
			switch (requestCode)
			{
				case REQUEST_CAMERA :
					// Tries the media provider's DATA column for the returned URI. If there is no
					// intent, no URI or no column, the exception leads to the file given in
					// EXTRA_OUTPUT.
					try
					{
						c = activity.getContentResolver().query(data.getData(), null, null, null, null);
				        c.moveToFirst();
				        file = new File(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
					}
					catch (Exception e)
					{
						// A null contentPickUri here throws, because this fallback is outside the
						// try.
						file = new File(contentPickUri.getPath());
					}
					finally
					{
						// closed whether or not the provider has the column
						if (c != null) c.close();
					}
					
					Log.i("QWE", "file.getPath() : " + file.getPath());
					try
					{
						// A failed send is reported as a toast showing the exception's message.
						activity.sendFile(file, mediaType);
					}
					catch (Exception e)
					{
						Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case REQUEST_ALBUM :
					try
					{
						c = activity.getContentResolver().query(data.getData(), null, null, null, null);
				        c.moveToFirst();
				        file = new File(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)));
					}
					catch (Exception e)
					{
						// The album fallback uses the path part of the returned URI itself.
						file = new File(data.getData().getPath());
					}
					finally
					{
						if (c != null) c.close();
					}
					
					try
					{
						activity.sendFile(file, mediaType);
					}
					catch (Exception e)
					{
						Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case REQUEST_CONTACT :
					// Reads the first row of the picked phone entry, taking its display name and
					// number.
					Cursor cursor = activity.getContentResolver().query(data.getData(), null, null, null, null);
					cursor.moveToFirst();
					String argsFrom = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
					String argsValue = ContactsContract.CommonDataKinds.Phone.DATA1;
					String name = cursor.getString(cursor.getColumnIndex(argsFrom));
					String number = cursor.getString(cursor.getColumnIndex(argsValue));
					cursor.close();
					
					// Number first, then name: a number N and a name M give "N,M". It is sent only
					// when activity.isBlock is false, and then the temporary item for the own
					// uCode is removed.
					strMsg = number + "," + name; 
					if (!"".equals(strMsg) && !activity.isBlock)
					{
						activity.sendMessage(Packet_PT8_ST10.TYPE_CONTACT, Packet_PT8_ST10.STATE_COMPLETE, strMsg);
						activity.getAdapter().removeTempItem(TokTokTokApplication.uCode);
					}
					break;
				case REQUEST_VOICE_MAIL :
					try
					{
						file = new File(contentPickUri.getPath());
						// Voice memos use the fixed media type 8 rather than mediaType.
						activity.sendFile(file, 8);
					}
					catch (Exception e)
					{
						Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case REQUEST_LOCATION : // 위치 보내기
					// Missing extras default to 0. For example, 37.5 and 127.0 give the message
					// "37.5,127.0".
					double lat = data.getDoubleExtra("latitude", 0);
					double lon = data.getDoubleExtra("longitude", 0);
					
					strMsg = lat + "," + lon; 
					if (!"".equals(strMsg) && !activity.isBlock)
					{
						activity.sendMessage(Packet_PT8_ST10.TYPE_LOCATION, Packet_PT8_ST10.STATE_COMPLETE, strMsg);
						activity.getAdapter().removeTempItem(TokTokTokApplication.uCode);
					}
					break;
				case REQUEST_MESSAGE_BOX :
					try{
						String msg = data.getStringExtra("msg");
						// A null "msg" is ignored; other failures are only printed.
						if(msg != null) activity.setMsgBox(msg);
					}catch(Exception e){e.printStackTrace();}
					break;
			}
		}
	}
	
	/**
	 * Builds the menu rows from one layout and reuses recycled views through the holder kept in
	 * each view's tag.
	 */
	private class LeftMenuListAdapter extends ArrayAdapter<LeftMenuItemDTO>
	{
		private LayoutInflater inflater;
		private int resource;
		
		public LeftMenuListAdapter(Context context, int resource, List<LeftMenuItemDTO> objects)
		{
			super(context, resource, objects);
			
			this.inflater = LayoutInflater.from(context);
			this.resource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				// Inflated with no parent, since the ListView attaches the row itself.
				convertView = inflater.inflate(resource, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder) convertView.getTag();
			
			LeftMenuItemDTO item = getItem(position);
			holder.getTextView().setText(item.getTextRsc());
			holder.getImageView().setImageResource(item.getImageRsc());
			
			return convertView;
		}
	}
	
	/**
	 * Finds each child view on first access and then reuses it, so a recycled row is searched only
	 * once.
	 */
	private class ViewHolder
	{
		private View baseView;
		private ImageView imageView;
		private TextView textView;
		
		public ViewHolder(View view)
		{
			baseView = view;
		}
		
		public ImageView getImageView()
		{
			if (imageView == null)
				imageView = (ImageView) baseView.findViewById(R.id.itemChatingRoomLeftMenu_imageView);
			
			return imageView;
		}
		
		public TextView getTextView()
		{
			if (textView == null)
				textView = (TextView) baseView.findViewById(R.id.itemChatingRoomLeftMenu_text);
			
			return textView;
		}
	}
	
	/**
	 * Pairs a string resource with a drawable resource. The string id also serves as the click key
	 * in onListItemClick.
	 */
	private class LeftMenuItemDTO
	{
		int textRsc;
		int imageRsc;
		
		public LeftMenuItemDTO(int textRsc, int imageRsc)
		{
			this.textRsc = textRsc;
			this.imageRsc = imageRsc;
		}
		
		public int getTextRsc()
		{
			return textRsc;
		}
		
		public int getImageRsc()
		{
			return imageRsc;
		}
	}
}
