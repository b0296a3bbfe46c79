/*
 * Lets the user set a room's background to a color from a grid dialog, or to an image taken with
 * the camera or picked from the gallery. The room comes from the item of the hosting
 * ShowFragmentActivity. Each result is saved in the "TokTokTokBackground" preferences under the
 * room's index: a color as its integer text, an image as a file path. An image goes from the
 * camera or gallery to the crop screen and then to the save, with onActivityResult dispatching on
 * the request code. The crop always writes to mImageCaptureUri, a file named after the room index
 * in TokTokTokApplication.FOLDER_BACK.
 */
package com.selvitec.toktoktok.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.selvitec.toktoktok.ShowFragmentActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.dto.RoomInfoDTO;
import com.selvitec.toktoktok2.R;

import java.io.File;

public class BackgroundSettingFragment extends Fragment implements View.OnClickListener{
	/**
	 * Target file for both the camera photo and the crop output. It is the same file for a given
	 * room: room 7 gives "7.png".
	 */
	Uri mImageCaptureUri;
	/**
	 * Request codes; onActivityResult uses them to tell the three returning screens apart.
	 */
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;
	private static final int CROP_FROM_CAMERA = 2;
	
	private Context mContext;
	private RoomInfoDTO item;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_background, null);
		((TextView)view.findViewById(R.id.titlebarText)).setText(R.string.title_set_background);
		
		view.findViewById(R.id.set_background_color).setOnClickListener(this);
		view.findViewById(R.id.set_background_pick_camera).setOnClickListener(this);
		view.findViewById(R.id.set_background_pick_albam).setOnClickListener(this);
		// The cast requires the fragment to be hosted by ShowFragmentActivity with its item
		// already set.
		item= ((ShowFragmentActivity)mContext).item;
		// Set here as well as on a pick, so that a fragment made again while the camera or the crop
		// screen is open still knows the file they write.
		mImageCaptureUri = Uri.fromFile(new File(new File(TokTokTokApplication.FOLDER_BACK), item.getIndex()+".png"));
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_background_color:
			// There is one dialog instance per fragment, created when the fragment is built.
			colorPickDialog.show(getFragmentManager(), "");
			break;
		case R.id.set_background_pick_camera:
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			String url = item.getIndex()+".png";
			File directory = new File(TokTokTokApplication.FOLDER_BACK);
			mImageCaptureUri = Uri.fromFile(new File(directory, url));
			// The camera writes its photo to this file, so the result intent's data is not needed
			// afterwards.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(intent, PICK_FROM_CAMERA);
			break;
		case R.id.set_background_pick_albam:
			intent = new Intent(Intent.ACTION_PICK);
			intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
			url = item.getIndex()+".png";
			directory = new File(TokTokTokApplication.FOLDER_BACK);
			mImageCaptureUri = Uri.fromFile(new File(directory, url));
			// For a gallery pick the image comes back in the returned data, and the crop step then
			// writes it into this file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(intent, PICK_FROM_ALBUM);
			break;

		default:
			break;
		}
	}
	
	private DialogFragment colorPickDialog = new ColorPickDialog();
	
	/**
	 * A public static class, so that the fragment manager can make the dialog again when it
	 * restores it; a chosen color is saved through the background fragment shown with it.
	 */
	public static class ColorPickDialog extends DialogFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.dialog_background_pick, container, false);
			getDialog().setTitle(R.string.set_background_color);
			GridView gridView = (GridView) view.findViewById(R.id.gridView1);
			final BaseAdapter adapter = new BaseAdapter() {
				
				int[] color = getActivity().getResources().getIntArray(R.array.background_color);
				
				@SuppressLint("NewApi")
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A new row is inflated on every call, so convertView is never reused.
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.grid_item_background_pick, null);
					// The eight values are the x and y radii of the four corners, 20 pixels each.
					ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(new float[] { 20, 20, 20, 20, 20, 20, 20, 20}, null, null));
					sd.getPaint().setColor(color[position]);  
					sd.getPaint().setAntiAlias(true);
					sd.setBounds(50, 500, 500, 500);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						view.findViewById(R.id.imageView1).setBackground(sd);
					}else{
						view.findViewById(R.id.imageView1).setBackgroundDrawable(sd);
					}
					return view;
				}
				
				@Override
				public long getItemId(int position) {
					return position;
				}
				
				@Override
				public Integer getItem(int position) {
					return color[position];
				}
				
				@Override
				public int getCount() {
					return color.length;
				}
			};
			gridView.setAdapter(adapter);
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// The fragment is looked up in the R.id.fragment container, so this dialog works
				// only while a BackgroundSettingFragment sits there. The color is saved as decimal
				// text: 0xFF000000 becomes "-16777216".
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					((BackgroundSettingFragment) getFragmentManager().findFragmentById(R.id.fragment)).saveBackgoundSrc(adapter.getItem(position)+"");
					// The dialog closes right after the save, so one tap both stores the color and
					// dismisses.
					dismiss();
				}
			});
			return view;
		}
	
	}
	
	/**
	 * Overwrites any earlier value for the room, whether that was a color or a path.
	 */
	private void saveBackgoundSrc(String src) {
		SharedPreferences.Editor e = mContext.getSharedPreferences("TokTokTokBackground", 0).edit();
		e.putString(item.getIndex()+"", src);
		e.commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_FROM_ALBUM:
			if (resultCode == Activity.RESULT_OK) {
				// The picked image's uri goes to the crop screen, which writes the result into
				// mImageCaptureUri.
				startImageCropActivityForResult(data.getData());
			}
			break;
		case PICK_FROM_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				// The camera result needs no uri from the intent, because the photo is already in
				// mImageCaptureUri.
				startImageCropActivityForResult(mImageCaptureUri);
			}
			break;
		case CROP_FROM_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				// The stored value is a plain file path, not a uri string.
				saveBackgoundSrc(mImageCaptureUri.getPath());
			}
			break;
		default:
			break;
		}
	}
	
	private void startImageCropActivityForResult(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		
		// shrink until both sides are below 2048
		while(screenHeight >=2048 || screenWidth >=2048){
			screenHeight*=0.9;
			screenWidth*=0.9;
		}
		
		Log.i("screenHeight", "screenHeight : "+screenHeight);
		Log.i("screenWidth", "screenWidth : "+screenWidth);
		
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		intent.putExtra("outputX", screenWidth);
		intent.putExtra("outputY", screenHeight);
		// The aspect equals the output size, so the crop box keeps the proportions of the shrunken
		// screen.
		intent.putExtra("aspectX", screenWidth);
		intent.putExtra("aspectY", screenHeight);
		intent.putExtra("setWallpaper", false);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("scale", true);
		// The cropped image is read from the EXTRA_OUTPUT file by its path in CROP_FROM_CAMERA,
		// not from returned data.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, CROP_FROM_CAMERA);
	}
}
