/*
 * Shows and edits the signed-in user's own profile by exchanging type-10 packets with the server.
 * onCreate sends PT10_ST03, and receiver_PT10_ST4 fills the form and the picture grid. File names
 * missing from the local picture index database are fetched with PT10_ST71, whose ST72 reply
 * stores them and places them in the grid. Saving sends ST10, adding a picture goes camera or
 * album, then crop, then PNG upload, then ST20, and deleting sends ST30. Each request registers
 * its reply receiver just before sending, each receiver unregisters itself on arrival, and the
 * ST11, ST21 and ST31 success replies re-run ST03 to reload the screen.
 */
package com.selvitec.toktoktok;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selvitec.toktoktok.adapter.ProfilesGridAdapter;
import com.selvitec.toktoktok.database.PictureIndexDbAdapter;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST02;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST03;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST04;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST10;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST11;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST20;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST21;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST30;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST31;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST71;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST72;
import com.selvitec.toktoktok2.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class MyProfileViewActivity extends DefaultActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String TAG = "ProfileViewActivity";
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to choose the next
	 * step, and the crop result is the only one that leads to an upload.
	 */
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;
	private static final int CROP_FROM_CAMERA = 2;

	private ProfilesGridAdapter adapter;
	private GridView gridView;
	private EditText nameMsg;
	private EditText ageMsg;
	private TextView genderMsg;
	private EditText stateMsg;
	private EditText introMsg;

	private String[] genderList;

	/**
	 * The profile from the latest ST04 reply. Delete and the ST72 receiver read its index array to
	 * turn a grid position into a picture index and back, so it must be loaded before either runs.
	 */
	private Packet_PT10_ST02 myProfile;
	/**
	 * Temporary file shared by the capture, crop and result steps: the camera writes it, the crop
	 * writes its output to it, and onActivityResult reads and then deletes it.
	 */
	private Uri mImageCaptureUri;
	/** The picture indexes asked for with PT10_ST71. */
	private HashSet<Integer> askedPictures = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_view);

		// 타이틀 바 설정
		((TextView) findViewById(R.id.titlebarText)).setText(R.string.title_my_profile);

		((TextView) findViewById(R.id.titlebarRightBtn)).setText(R.string.title_save);
		findViewById(R.id.titlebarRightBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.titlebarRightBtn).setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.gridView1);

		nameMsg = (EditText) findViewById(R.id.nameText);
		ageMsg = (EditText) findViewById(R.id.ageText);
		genderMsg = (TextView) findViewById(R.id.genderText);
		genderMsg.setOnClickListener(this);

		stateMsg = (EditText) findViewById(R.id.stateText);
		introMsg = (EditText) findViewById(R.id.introText);

		adapter = new ProfilesGridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		genderList = getResources().getStringArray(R.array.profile_reg_gender);
		
		// The first load starts here; the form stays empty until the ST04 reply arrives.
		requestPT10_ST03();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// The application-wide helper is told when this screen resumes and pauses, so that state
		// follows whichever activity is in front.
		TokTokTokApplication.globalUtil.resume();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		TokTokTokApplication.globalUtil.pause(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a reply may come while the screen is paused, so the receivers go only with the screen
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, which is the normal case here because each receiver removes itself on
			// reply. Each call has its own try so that one failure does not skip the rest.
			unregisterReceiver(receiver_PT10_ST11);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(receiver_PT10_ST21);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(receiver_PT10_ST31);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(receiver_PT10_ST4);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(receiver_PT10_ST72);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.genderText:
			new AlertDialog.Builder(this).setItems(R.array.profile_reg_gender, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog lists the same string array as genderList, so which is a direct
					// index into it.
					genderMsg.setText(genderList[which]);
				}
			}).show();
			break;

		case R.id.titlebarRightBtn:
			// Save reads the form in requestPT10_ST10, which does its own validation.
			requestPT10_ST10();
			break;
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		
		// An empty-string item marks a free slot, so it offers camera or album. A filled slot
		// offers deletion instead.
		if ("".equals(adapter.getItem(position))) { //비어있으면
			new AlertDialog.Builder(this).setItems(R.array.profile_reg_pic_exist, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent;
					String url;
					File temp;
					switch (which) {
					case 0: // 카메라
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Naming the file by the current millisecond keeps each capture in its own
						// temp file.
						url = "temp_" + System.currentTimeMillis() + ".png";
						temp = new File(TokTokTokApplication.FOLDER_TEMP);

						mImageCaptureUri = Uri.fromFile(new File(temp, url));
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
						startActivityForResult(intent, PICK_FROM_CAMERA);
						break;

					case 1: // 앨범
						intent = new Intent(Intent.ACTION_PICK);
						intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

						url = "temp_" + System.currentTimeMillis() + ".png";
						temp = new File(TokTokTokApplication.FOLDER_TEMP);

						mImageCaptureUri = Uri.fromFile(new File(temp, url));
						// The album pick returns its own content URI, which onActivityResult hands
						// to the crop. The crop then writes its result to this temp file.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
						startActivityForResult(intent, PICK_FROM_ALBUM);
						break;
					}
				}
			}).show();
		} else {
			new AlertDialog.Builder(this).setItems(R.array.profile_reg_pic_nonexist, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						try {
							// Grid positions line up with the profile index array because the
							// receivers call addItem with the array position. For example, tapping
							// position 2 deletes the picture whose index is getProfileIndexs()[2].
							requestPT10_ST30(myProfile.getProfileIndexs()[position]);
						} catch (IndexOutOfBoundsException e) {
							Log.e("MyProfileViewActivity", e.toString());
							e.printStackTrace();
						}

						break;
					}
				}
			}).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				// The camera wrote to mImageCaptureUri, so that file is cropped. For the album,
				// the picked image's URI comes in data instead.
				startImageCropActivityForResult(mImageCaptureUri);
				break;

			case PICK_FROM_ALBUM:
				startImageCropActivityForResult(data.getData());
				break;

			case CROP_FROM_CAMERA:
				// return-data is off: the crop writes mImageCaptureUri and may hand back no extras or data
				if (new File(mImageCaptureUri.getPath()).exists()) {
					Bitmap photo = BitmapFactory.decodeFile(mImageCaptureUri.getPath());
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value of 100 has no effect. The bytes are
					// copied into the stream before recycle frees the bitmap.
					photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
					photo.recycle();
					byte[] byteArray = stream.toByteArray();

					//전송할부분
					requestPT10_ST20(byteArray);
				}

				// The temp file is removed once its bytes are in memory, so each capture leaves no
				// file behind.
				File f = new File(mImageCaptureUri.getPath());

				if (f.exists()) {
					f.delete();
				}

				break;
			default:
				break;
			}
		}
	}
	

	private void startImageCropActivityForResult(Uri uri) {
		// Uses the camera app's crop action with output pointed at mImageCaptureUri, so the
		// cropped image replaces the temp file rather than coming back as data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("output", mImageCaptureUri);
		intent.putExtra("setWallpaper", false);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, CROP_FROM_CAMERA);
	}

	//--------------------------------------------------------------------
	// request Packet Method
	//--------------------------------------------------------------------
	private void requestPT10_ST03() {
		// The progress dialog stays up until receiver_PT10_ST4 dismisses it.
		TokTokTokApplication.showProgressDialog(this, R.string.wait);
		this.registerReceiver(receiver_PT10_ST4, new IntentFilter(Packet_PT10_ST04.ID_STRING));

		InterfacePacketBody body = new Packet_PT10_ST03(new Integer[] { TokTokTokApplication.uCode });
		// The header length is the body size plus PacketHeader.SIZE, and 10 and 3 match the
		// packet's PT10 and ST03 names. The request asks for one profile, the current user's
		// uCode.
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 10, 3);

		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(this);
	}
	
	private void requestPT10_ST71(Integer[] profileIndes) {
		//요청하고자 하는 사진 정보가 없으면 안되니깐,-_-;;
		if (profileIndes.length == 0) {
			return;
		}
		// Replaces the whole set, so only the indexes in this request count when the ST72 receiver
		// filters replies.
		askedPictures = new HashSet<Integer>(Arrays.asList(profileIndes));
		this.registerReceiver(receiver_PT10_ST72, new IntentFilter(Packet_PT10_ST72.ID_STRING));

		InterfacePacketBody body = new Packet_PT10_ST71(profileIndes);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 10, 71);

		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(this);
	}

	
	private void requestPT10_ST10() {
		try {
			String strName = nameMsg.getText().toString();
			// An empty or non-numeric age makes parseInt throw, which the catch at the end turns
			// into the fail toast. This happens before the name check, so an empty name and empty
			// age together show the fail toast.
			int intAge = Integer.parseInt(ageMsg.getText().toString());

			int intGender = 0;
			for (int i=0; i<genderList.length; i++) {
				if (genderMsg.getText().toString().equals(genderList[i])) {
					// Gender is sent 1-based: the second entry in genderList is sent as 2, and 0
					// is sent if the text matches no entry.
					intGender = i +1;
				}
			}
			String strStateMsg = stateMsg.getText().toString();
			String strIntroMsg = introMsg.getText().toString();
	
			if ("".equals(strName)) {
				TokTokTokApplication.showToast(this, R.string.profile_write_name_plz);
				return;
			}
			
			// The receiver is registered only after validation passes, so an early return leaves
			// nothing registered.
			TokTokTokApplication.showProgressDialog(this, R.string.wait);
			this.registerReceiver(receiver_PT10_ST11, new IntentFilter(Packet_PT10_ST11.ID_STRING));
	
			InterfacePacketBody body = new Packet_PT10_ST10(intGender, intAge, strName, strStateMsg, strIntroMsg);
			PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 10, 10);
	
			TelepathyPacket packet = new TelepathyPacket(header, body);
			packet.threadSendSocket(this);
		} catch (Exception e) {
			TokTokTokApplication.showToast(this, R.string.fail);
		}
	}


	private void requestPT10_ST20(byte[] bitmap) {
		TokTokTokApplication.showProgressDialog(this, R.string.wait);

		this.registerReceiver(receiver_PT10_ST21, new IntentFilter(Packet_PT10_ST21.ID_STRING));

		String name = TokTokTokApplication.globalUtil.randFileName();		
		Packet_PT10_ST20 body = new Packet_PT10_ST20(name);
		// DoFileUpload is given the bytes under the generated name. The ST20 packet is sent only
		// when that call returns true, and the packet's body is built from the name alone.
		if (TokTokTokApplication.globalUtil.DoFileUpload(name, bitmap)) {
			PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 10, 20);

			TelepathyPacket packet = new TelepathyPacket(header, body);
			Log.i("requestPT10_ST20", "Siez : " + body.getSize());
			packet.threadSendSocket(this);
		} else {
			Log.i("requestPT10_ST20", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			// No packet goes out on this path, so the dialog is dismissed here, because no ST21
			// reply will come to close it.
			TokTokTokApplication.dismissProgressDialog();
			TokTokTokApplication.showToast(this, R.string.profile_pic_upload_error);
		}
	}
	

	private void requestPT10_ST30(int index) {
		TokTokTokApplication.showProgressDialog(this, R.string.wait);
		this.registerReceiver(receiver_PT10_ST31, new IntentFilter(Packet_PT10_ST31.ID_STRING));

		InterfacePacketBody body = new Packet_PT10_ST30(index);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 10, 30);

		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(this);
	}


	//--------------------------------------------------------------------
	// Broad Cast 
	//--------------------------------------------------------------------


	private final BroadcastReceiver receiver_PT10_ST4 = new BroadcastReceiver() {
		
		@Override 
		public void onReceive(Context context, Intent intent) { 
			Log.i("PT10_ST4_Receiver", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			
			unregisterReceiver(receiver_PT10_ST4);
			TokTokTokApplication.dismissProgressDialog();
			
			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST04.ID_STRING); 
			// Only the first profile in the reply is used, since ST03 asked for one.
			myProfile = new Packet_PT10_ST04(data).getProfiles()[0];
			
			nameMsg.setText(myProfile.getName());
			ageMsg.setText(myProfile.getAge()+"");
			// Gender arrives 1-based, so 1 maps to genderList[0], the reverse of the mapping in
			// requestPT10_ST10.
			genderMsg.setText(genderList[myProfile.getGender() -1]);
			stateMsg.setText(myProfile.getStateMsg());
			introMsg.setText(myProfile.getIntroMsg());

			//사진을 가져와야지요
			int[] profileIndes = myProfile.getProfileIndexs();
			HashSet<Integer> nonFindProfileList = new HashSet<Integer>();
			// Clearing first makes a reload, such as after save, upload or delete, replace the
			// grid instead of adding to it.
			adapter.clear();
			PictureIndexDbAdapter pictureIndexDbAdapter = new PictureIndexDbAdapter(MyProfileViewActivity.this).open();
			
			for (int i=0; i<profileIndes.length; i++) {
				String address = pictureIndexDbAdapter.getAddress(profileIndes[i]);
				
				// An empty address means the local database has no file name for that index. Those
				// indexes are gathered into a set, so a repeated index is requested once.
				if ("".equals(address)) {
					nonFindProfileList.add(profileIndes[i]);
				} else {
					// Known pictures go in at their array position i, which onItemClick relies on
					// to find the index again.
					adapter.addItem(i, address);
				}
			}
			
			pictureIndexDbAdapter.close();
			
			// The grid is refreshed now only if every picture was found locally; otherwise the
			// ST72 receiver refreshes it after filling the gaps.
			if (nonFindProfileList.size() == 0) {
				adapter.notifyDataSetChanged();
			} else {
				requestPT10_ST71(nonFindProfileList.toArray(new Integer[0]));
			}
		}
	};
	
	private final BroadcastReceiver receiver_PT10_ST72= new BroadcastReceiver() {
		@Override 
		public void onReceive(Context context, Intent intent) { 
			Log.i("PT10_ST72_Receiver", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			// a reply naming a picture not asked for answers another screen's request: ours is yet to come
			for (Packet_PT10_ST72.Picture picture : new Packet_PT10_ST72(intent.getByteArrayExtra(Packet_PT10_ST72.ID_STRING)).getProfiles()) {
				// One foreign index is enough to ignore the whole reply and leave the receiver
				// registered for the reply that was requested.
				if (!askedPictures.contains(picture.getIndex()))
					return;
			}
			unregisterReceiver(receiver_PT10_ST72);
	
			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST72.ID_STRING);
			Packet_PT10_ST72.Picture[] profilesPics = new Packet_PT10_ST72(data).getProfiles();

			PictureIndexDbAdapter pictureIndexDbAdapter = new PictureIndexDbAdapter(MyProfileViewActivity.this).open();
			
			int[] array = myProfile.getProfileIndexs();
			
			for (int i=0; i<profilesPics.length; i++) {
				// Each file name is saved to the local database, so the next ST04 reply finds it
				// locally and does not ask again.
				pictureIndexDbAdapter.insert(profilesPics[i].getIndex(), profilesPics[i].getFileName());
				
				for (int j=0; j<array.length; j++) {
					// An inner scan places the picture at every array position holding its index,
					// keeping grid positions aligned with getProfileIndexs().
					if (profilesPics[i].getIndex() == array[j]) {
						adapter.addItem(j, profilesPics[i].getFileName());
					}
				}
			}
			pictureIndexDbAdapter.close();

			adapter.notifyDataSetChanged();
			
		}
	};
	
	private final BroadcastReceiver receiver_PT10_ST11= new BroadcastReceiver() {
		@Override 
		public void onReceive(Context context, Intent intent) { 
			Log.i("PT10_ST11_Receiver", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiver(receiver_PT10_ST11);
			
			TokTokTokApplication.dismissProgressDialog();
			final byte[] data = intent.getByteArrayExtra(Packet_PT10_ST11.ID_STRING);
			
			int code = new Packet_PT10_ST11(data).getCode();
			
			switch (code) {
			case Packet_PT10_ST11.CODE_SUCCESS://설정 성공
				TokTokTokApplication.showToast(MyProfileViewActivity.this, R.string.set_success);
				// After a successful save the profile is fetched again, so the form shows what the
				// server stored.
				requestPT10_ST03();
				break;
				
			case Packet_PT10_ST11.CODE_FAIL://설정 실패
				TokTokTokApplication.showToast(MyProfileViewActivity.this, R.string.set_fail);
				break;
			}
			
		}
	};
	
	private final BroadcastReceiver receiver_PT10_ST21= new BroadcastReceiver() {
		@Override 
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT10_ST21", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiver(receiver_PT10_ST21);
			TokTokTokApplication.dismissProgressDialog();
			
			final byte[] data = intent.getByteArrayExtra(Packet_PT10_ST21.ID_STRING);
			final Packet_PT10_ST21 receivedData = new Packet_PT10_ST21(data);
			int code = receivedData.getCode();
			
			switch (code) {
			case Packet_PT10_ST21.CODE_SUCCESS://성공
				// On success the profile reload brings in the new index, and any file name not yet
				// known locally is then fetched through ST71.
				requestPT10_ST03();
				Log.i("PT10_ST21_Receiver", "\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
				break;
				
			// Each listed error code shows the same upload error toast. Any other code only
			// dismisses the dialog.
			case Packet_PT10_ST21.CODE_FAIL:
			case Packet_PT10_ST21.CODE_TIME_OUT:
			case Packet_PT10_ST21.CODE_OVER_SIZE:
			case Packet_PT10_ST21.CODE_MAX_REG:
				Log.i("PT10_ST21_Receiver", "error code : " + code);
				TokTokTokApplication.showToast(MyProfileViewActivity.this, R.string.profile_pic_upload_error);
				break;
			}
		}
	};
	
	private final BroadcastReceiver receiver_PT10_ST31= new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT10_ST31_Receiver", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiver(receiver_PT10_ST31);
			TokTokTokApplication.dismissProgressDialog();
			
			final byte[] data = intent.getByteArrayExtra(Packet_PT10_ST31.ID_STRING);
			final Packet_PT10_ST31 revPacket = new Packet_PT10_ST31(data);
			int code = revPacket.getCode();
			
			switch(code) {
			case Packet_PT10_ST31.CODE_SUCCESS://성공 사진을 새로 받아오자..
				TokTokTokApplication.showToast(MyProfileViewActivity.this, R.string.set_success);
				// The reload rebuilds the grid from the server's updated index list, so the
				// deleted picture's slot disappears or becomes empty.
				requestPT10_ST03();
				break;
			case Packet_PT10_ST31.CODE_FAIL://실패
				TokTokTokApplication.showToast(MyProfileViewActivity.this, R.string.profile_pic_delete_error);
				Log.i("PT10_ST31_Receiver", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
				break;
			}
		}
		
	};

	
	
}
