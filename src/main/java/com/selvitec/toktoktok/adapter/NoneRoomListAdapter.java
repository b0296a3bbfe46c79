/*
 * Shows a list of rooms in the same row layout as the people list. The caller fills getList() with
 * rooms and getPicIndexKey() with picture paths keyed by user code. A one-to-one room loads the
 * picture of its first user through the shared ImageLoader, a group room shows a fixed group icon,
 * and the rest of each row shows the title, an unread badge, the age and a gender icon.
 */
package com.selvitec.toktoktok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvitec.toktoktok.GlobalDefine;
import com.selvitec.toktoktok.dto.RoomListDTO;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST01;
import com.selvitec.toktoktok2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.HashMap;

public class NoneRoomListAdapter extends BaseAdapter{
	private ArrayList<RoomListDTO> list;
	/**
	 * Maps a user code, as text, to the picture path appended to GlobalDefine.PHP_IMAGE; getView
	 * looks it up with the room's first user code.
	 */
	private HashMap<String, String> picIndexKey;
	
	private int layoutResId;
	private LayoutInflater inflater;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	public NoneRoomListAdapter(Context context) {
		this.list = new ArrayList<RoomListDTO>();
		this.picIndexKey = new HashMap<String, String>();
		
		this.layoutResId = R.layout.list_item_none_friend;
		this.inflater = LayoutInflater.from(context);
		
		this.imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited()){
			L.disableLogging();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		
		this.imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showStubImage(R.drawable.profile_freind)
		.showImageOnFail(R.drawable.profile_freind)
		.showImageOnFail(R.drawable.profile_freind)
		.build();
	}
	
	/**
	 * Returns the live map; it must hold an entry for each one-to-one room's first user code
	 * before its row is drawn.
	 */
	public HashMap<String, String> getPicIndexKey() {
		return picIndexKey;
	}
	public ArrayList<RoomListDTO> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RoomListDTO getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		if(convertView == null){
			convertView = inflater.inflate(layoutResId, null);
			
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		RoomListDTO dto = getItem(position);
		switch (dto.getType()) {
		case Packet_PT8_ST01.TYPE_FRIEND_1:
		case Packet_PT8_ST01.TYPE_TELE_1:
			// The talk icon is set first so a recycled row does not show the previous room's
			// picture while the new one loads.
			holder.getProfile().setImageResource(R.drawable.profile_talk);
			imageLoader.displayImage(GlobalDefine.PHP_IMAGE+picIndexKey.get(dto.getFirstUcode()+""), holder.getProfile(), imageOptions);
			break;
		case Packet_PT8_ST01.TYPE_FRIEND_N:
		case Packet_PT8_ST01.TYPE_TELE_N:
			// Cancels any load still pending for this recycled ImageView, so a late picture from
			// an earlier one-to-one row cannot replace the group icon; other room types leave the
			// image as it was.
			imageLoader.cancelDisplayTask(holder.getProfile());
			holder.getProfile().setImageResource(R.drawable.profile_group);
			break;
		}
		
		holder.getName().setText(dto.getTitle());
		// The new badge appears only when the room has unread messages and is cleared otherwise.
		if(dto.getNonReadNum() == 0){
			holder.getName().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}else{
			holder.getName().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.is_new, 0);
		}
		// An age of 0 shows as an empty field rather than "0".
		holder.getStatusMsg().setText((dto.getAge() == 0)? "":dto.getAge()+"");
		
		// Gender 1 gets the man icon and 2 the woman icon; any other value clears the icon for the
		// recycled view.
		if(dto.getGender() == 1){
			holder.getStatusMsg().setCompoundDrawablesWithIntrinsicBounds(R.drawable.man, 0, 0, 0);
		}else if(dto.getGender() == 2){
			holder.getStatusMsg().setCompoundDrawablesWithIntrinsicBounds(R.drawable.woman, 0, 0, 0);
		}else{
			holder.getStatusMsg().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		
		return convertView;
	}
	
	
	
	
	
	
	private class Holder{
		private View baseView;
		private ImageView profile;
		private TextView name;
		private TextView statusMsg;
		
		
		public Holder(View baseView) {
			this.baseView = baseView;
		}
		
		public ImageView getProfile(){
			if(profile == null)
				this.profile = (ImageView) baseView.findViewById(R.id.profileImage);
			return this.profile;
		}
		
		public TextView getName(){
			if(name == null)
				this.name = (TextView) baseView.findViewById(R.id.name);
			return this.name;
		}
		
		public TextView getStatusMsg(){
			if(statusMsg == null)
				this.statusMsg = (TextView) baseView.findViewById(R.id.statusMsg);
			return this.statusMsg;
		}
	}

}
