/*
 * Shows a list of people that the caller fills through getList(), followed by
 * notifyDataSetChanged(). Each row loads the person's first profile image through the shared
 * ImageLoader and shows the name, the age and a gender icon. Rows are recycled, and a Holder
 * caches the looked-up child views of each one.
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
import com.selvitec.toktoktok.dto.PersonDTO;
import com.selvitec.toktoktok2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;

public class NoneFriendListAdapter extends BaseAdapter{
	private ArrayList<PersonDTO> list;
	private int layoutResId;
	private LayoutInflater inflater;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	public NoneFriendListAdapter(Context context) {
		this.list = new ArrayList<PersonDTO>();
		
		this.layoutResId = R.layout.list_item_none_friend;
		this.inflater = LayoutInflater.from(context);
		
		// The ImageLoader singleton is set up with the default configuration only if nothing has
		// initialised it yet; logging is switched off first.
		this.imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited()){
			L.disableLogging();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		
		// Images are cached in memory and on disk, and the friend placeholder shows while loading
		// and when a load fails.
		this.imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showStubImage(R.drawable.profile_freind)
		.showImageOnFail(R.drawable.profile_freind)
		.showImageOnFail(R.drawable.profile_freind)
		.build();
		
	}
	
	/**
	 * Returns the live list, so changes show only after notifyDataSetChanged().
	 */
	public ArrayList<PersonDTO> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PersonDTO getItem(int position) {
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
			// The holder rides on the view's tag, so a recycled row reuses its looked-up views
			// instead of searching again.
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		PersonDTO dto = getItem(position);

		
		
		// The image URL is the base GlobalDefine.PHP_IMAGE followed by the person's first profile
		// path.
		imageLoader.displayImage(GlobalDefine.PHP_IMAGE+dto.getProfileUrls(0), holder.getProfile(), imageOptions);
		
		holder.getName().setText(dto.getName());
		// The age is shown in the status field, turned into text by appending an empty string.
		holder.getStatusMsg().setText(dto.getAge()+"");
		
		if(dto.getGender() == PersonDTO.GENDER_MAN){
			holder.getStatusMsg().setCompoundDrawablesWithIntrinsicBounds(R.drawable.man, 0, 0, 0);
		}else if(dto.getGender() == PersonDTO.GENDER_WOMAN){
			holder.getStatusMsg().setCompoundDrawablesWithIntrinsicBounds(R.drawable.woman, 0, 0, 0);
		}else{
			holder.getStatusMsg().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		
		return convertView;
	}
	
	
	
	
	
	
	/**
	 * Looks up each child view on first access and keeps it for later calls.
	 */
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
