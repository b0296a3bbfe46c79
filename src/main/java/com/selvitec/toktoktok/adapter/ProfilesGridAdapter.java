/*
 * Backs a grid with exactly eight picture slots, each holding a path appended to
 * GlobalDefine.PHP_IMAGE, where an empty string means an empty slot. addItem fills one slot by
 * index, and clear() resets all eight to empty. The caller then calls notifyDataSetChanged().
 * getView shows the thumbnail placeholder in every cell and loads a picture only for a filled
 * slot.
 */
package com.selvitec.toktoktok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvitec.toktoktok.GlobalDefine;
import com.selvitec.toktoktok2.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;

public class ProfilesGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> list;
	private int layoutResc;
	
	
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	public ProfilesGridAdapter(Context context) {
		this.list = new ArrayList<String>();
		
		// Pre-filled so that list.set in addItem works for indexes 0 to 7; any other index throws.
		for (int i = 0; i < 8; i++) {
			list.add("");
		}
		
		layoutResc = R.layout.grid_item_profile_pic;
		inflater = LayoutInflater.from(context);
		


		this.imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited()){
			L.disableLogging();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		
		this.imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showStubImage(0)
		.showImageOnFail(0)
		.showImageOnFail(0)
		.build();
		
		
	}
	
	public void clear(){
		list.clear();
		
		for (int i = 0; i < 8; i++) {
			list.add("");
		}
	}
	/**
	 * Only passes the call to the base class.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the slot in place and never grows the list, so the count stays at eight.
	 */
	public void addItem(int index, String data){
		list.set(index, data);
	

	}

	@Override
	public int getCount() {
		// Fixed at eight, matching the list size kept by the constructor and clear().
		return 8;
	}

	@Override
	public String getItem(int position) {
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
			convertView = inflater.inflate(layoutResc, null);
			holder = new Holder(convertView);
			
			convertView.setTag(holder);
			
		}else{
			holder = (Holder) convertView.getTag();
		}
		

		// Resets the recycled cell and cancels its pending load before any new load, so a picture
		// for an earlier slot cannot land in an empty one.
		holder.getImageView().setImageResource(R.drawable.profile_thumb);
		imageLoader.cancelDisplayTask(holder.getImageView());
		
		if(!"".equals(list.get(position)))
			imageLoader.displayImage(GlobalDefine.PHP_IMAGE+list.get(position), holder.getImageView(), imageOptions);
	
		
		return convertView;
	}
	
	
	private class Holder{
		View baseView;
		ImageView imageView;
		
		public Holder(View baseView) {
			this.baseView = baseView;
		}
		
		public ImageView getImageView(){
			if(imageView == null)
				this.imageView = (ImageView) baseView.findViewById(R.id.imageView1);
			return imageView;
		}
	}

}
