/*
 * Shows a grid of image and video messages passed in as a serialized MsgDTO list and opens
 * GalleryActivity when one is tapped. Image cells load their picture from GlobalDefine.PHP_IMAGE
 * plus the message text, and video cells show a fixed icon. On a tap every item is encoded as its
 * chat state, "|Cnb|" and its URL, the form GalleryActivity splits apart, and the tapped position
 * becomes the starting page.
 */
package com.selvitec.toktoktok;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvitec.toktoktok.dto.MsgDTO;
import com.selvitec.toktoktok2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

public class CollectionMediaActivity extends DefaultActivity implements AdapterView.OnItemClickListener {

	public static final String EXTRA_NAME_MEDIA_LIST = "EXTRA_NAME_MEDIA_LIST";

	private GridView gridView;
	private CollectionAdapter adapter;
	
	private ArrayList<MsgDTO> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_media);
		((TextView) findViewById(R.id.titlebarText)).setText(R.string.collection_show);
		// The extra must hold an ArrayList of MsgDTO; the same list backs the adapter, so adapter
		// positions match list indices.
		list = (ArrayList<MsgDTO>) getIntent().getSerializableExtra(EXTRA_NAME_MEDIA_LIST);
		adapter = new CollectionAdapter(this, R.layout.grid_item_collection, list);
		gridView = (GridView) findViewById(R.id.collectionMedia_gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every item, not only the tapped one, is sent so the gallery can page through all of
		// them, and video items get the same PHP_IMAGE prefix. Example: state S with message a.jpg
		// gives "S|Cnb|" + PHP_IMAGE + "a.jpg".
		String[] urls = new String[list.size()];
		MsgDTO item;
		String picUrl;
		for(int i = 0; i < list.size(); i++) {
			item = adapter.getItem(i);
			picUrl = GlobalDefine.PHP_IMAGE + item.getMsg();
			urls[i] =  item.getChatState() + "|Cnb|" + picUrl;
		}
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.putExtra(GalleryActivity.EXTRA_KEY_URLS, urls);
		intent.putExtra(GalleryActivity.EXTRA_KEY_NUMBER, position);
		startActivity(intent);
	}
	
	private class CollectionAdapter extends ArrayAdapter<MsgDTO> {
		private LayoutInflater inflater;
		private int rsc;
		private ImageLoader imageLoader;
		private DisplayImageOptions imageOptions;
		
		public CollectionAdapter(Context context, int textViewResourceId, List<MsgDTO> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
			this.rsc = textViewResourceId;
			// ImageLoader is a process-wide instance; it is configured only if nothing has done so
			// yet, and GalleryActivity makes the same check.
			imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				L.disableLogging();
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			// Pictures are cached in memory and on disc, and file_photo is shown both while
			// loading and when loading fails.
			imageOptions = new DisplayImageOptions.Builder().
					cacheInMemory(true).cacheOnDisc(true).showStubImage(R.drawable.file_photo).
					showImageOnFail(R.drawable.file_photo).showImageOnFail(R.drawable.file_photo).build();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not reused; an item that is
			// neither image nor video keeps the layout's own picture.
			View view = inflater.inflate(rsc, null);
			ImageView view1 = (ImageView) view.findViewById(R.id.girdItemColloction_imageView);
			MsgDTO item = getItem(position);

			if (item.getChatState() == MsgDTO.STATE_IMAGE) {
				String picUrl = item.getMsg();
				picUrl = GlobalDefine.PHP_IMAGE + picUrl;
				imageLoader.displayImage(picUrl, view1, imageOptions);
			} else if (item.getChatState() == MsgDTO.STATE_VIDEO){
				view1.setImageResource(R.drawable.file_video);
			}
			
			return view;
		}
	}
}
