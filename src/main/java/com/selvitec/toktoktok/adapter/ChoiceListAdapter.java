/*
 * Shows a list of people with profile pictures, lets the user toggle each row by tapping its name,
 * and then hands back the chosen people. The checked state lives in the isChecked array, indexed
 * by list position, rather than in the row views, because ListView recycles views. getView copies
 * that state onto the name view's selected flag, and each tap both flips the flag and records it.
 * getSelectedList walks the list and collects the entries whose flag is set.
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

public class ChoiceListAdapter extends BaseAdapter {
	
	private ArrayList<PersonDTO> list;
	private LayoutInflater inflater;
	private int layoutResId;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	/**
	 * One flag per list position; it needs at least as many entries as the list, since getView and
	 * getSelectedList index it by position.
	 */
	private boolean[] isChecked;
	
	public ChoiceListAdapter(Context context, ArrayList<PersonDTO> list) {
		this.list = list;
		this.isChecked = new boolean[list.size()];
		this.layoutResId = R.layout.list_item_choice;
		inflater = LayoutInflater.from(context);
		
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so only the first adapter that finds it
		// uninitialised configures it.
		if(!imageLoader.isInited()) {
			L.disableLogging();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showStubImage(R.drawable.profile_freind)
				.showImageOnFail(R.drawable.profile_freind)
				.showImageOnFail(R.drawable.profile_freind)
				.build();
	}
	
	/**
	 * Same as the first constructor except that the checked array is sized by imageLength rather
	 * than by the list.
	 */
	public ChoiceListAdapter(Context context, ArrayList<PersonDTO> list, int imageLength) {
		this.list = list;
		this.isChecked = new boolean[imageLength];
		this.layoutResId = R.layout.list_item_choice;
		inflater = LayoutInflater.from(context);
		
		imageLoader = ImageLoader.getInstance();
		if(!imageLoader.isInited()) {
			L.disableLogging();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showStubImage(R.drawable.profile_freind)
				.showImageOnFail(R.drawable.profile_freind)
				.showImageOnFail(R.drawable.profile_freind)
				.build();
	}
	
	public ArrayList<PersonDTO> getList() {
		return this.list;
	}
	
	/**
	 * Returns a new list in the original order; for example, flags {true, false, true} give
	 * entries 0 and 2.
	 */
	public ArrayList<PersonDTO> getSelectedList() {
		ArrayList<PersonDTO> selectedList = new ArrayList<PersonDTO>();
		
		for(int i = 0; i < list.size(); i++) {
			if(isChecked[i] == true) {
				selectedList.add(list.get(i));
			}
		}
		
		return selectedList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		
		if(convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		PersonDTO item = getItem(position);
		
		// Only the first profile URL is shown, prefixed by the image server base.
		String newProfile = GlobalDefine.PHP_IMAGE + item.getProfileUrls(0);
		imageLoader.displayImage(newProfile, holder.getProfile(), imageOptions);
		holder.getName().setText(item.getName());
		
		holder.getName().setSelected(isChecked[position]);
		// A new listener per bind captures the current position, so a recycled row records taps
		// against the item it now shows.
		holder.getName().setOnClickListener(new CheckClickListener(position));
		
		return convertView;
	}
	
	private class Holder {
		
		private View baseView;
		
		public Holder(View v) {
			baseView = v;
		}
		
		private ImageView profile;
		public ImageView getProfile() {
			if(profile == null) {
				profile = (ImageView)baseView.findViewById(R.id.imageView1);
			}
			return profile;
		}
		
		private TextView name;
		public TextView getName() {
			if(name == null) {
				name = (TextView)baseView.findViewById(R.id.textView1);
			}
			return name;
		}
	}
	
	private class CheckClickListener implements View.OnClickListener {
		
		int position = 0;
		
		public CheckClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The view's selected state is toggled and then read back, so the array and the
			// highlight stay equal.
			v.setSelected(!v.isSelected());
			isChecked[position] = v.isSelected();
		}
		
	}

}
