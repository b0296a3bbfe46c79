/*
 * Backs the friend list. It keeps the full list and a search result list, and setMode or the
 * filter decides which one the count, item, header and section methods read through getList. sort
 * orders the full list by PersonDTO's natural order, then puts the user's own entry (matched by
 * uCode) first, followed by names starting with a Korean character, then English, then the rest.
 * Sticky headers come from each name's initial sound, with position 0 given the my-profile header.
 * getSections builds the section labels and start positions that getPositionForSection and
 * getSectionForPosition read, so it must run before them.
 */
package com.selvitec.toktoktok.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selvitec.toktoktok.GlobalDefine;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.dto.PersonDTO;
import com.selvitec.toktoktok.util.SoundSearcher;
import com.selvitec.toktoktok2.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.Collections;

public class FriendListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer, Filterable {

	private ArrayList<PersonDTO> list;
	private ArrayList<PersonDTO> searchList;
	/**
	 * When true, getCount, getItem and getList use searchList; publishResults sets it from the
	 * query.
	 */
	private boolean showSearch;
	
    /**
     * Section labels and the list position where each section starts, filled only by getSections.
     */
    ArrayList<String> setChar;
    ArrayList<Integer> setInt;

	private LayoutInflater inflater;
	private int layoutResId;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	public FriendListAdapter(Context context) {
		this.showSearch = false;
		this.list = new ArrayList<PersonDTO>();
		this.searchList = new ArrayList<PersonDTO>();
		this.layoutResId = R.layout.list_item_friends;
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
				.showImageForEmptyUri(R.drawable.profile_freind)
				.showImageOnFail(R.drawable.profile_freind)
				.build();
	}
	
	public void setMode(boolean isSearch) {
		this.showSearch = isSearch;
	}
	
	public ArrayList<PersonDTO> getOriginalList() {
		return this.list;
	}
	
	public ArrayList<PersonDTO> getList() {
		if(showSearch == true) {
			return this.searchList;
		}
		
		return this.list;
	}
	
	public void sort() {
		// The natural sort runs first so that each bucket keeps that order when the list is
		// rebuilt below.
		Collections.sort(list);

		ArrayList<PersonDTO> engList = new ArrayList<PersonDTO>();
		ArrayList<PersonDTO> korList = new ArrayList<PersonDTO>();
		ArrayList<PersonDTO> etcLList = new ArrayList<PersonDTO>();
		
		PersonDTO me = null;
		for(PersonDTO i : list) {
			if(i.getuCode() == TokTokTokApplication.uCode) {
				me = i;
				continue;
			}
			
			// Names must be non-empty, since the first character decides the bucket.
			if(SoundSearcher.isKorean(i.getName().charAt(0))) {
				korList.add(i);
			} else if(SoundSearcher.isEnglish(i.getName().charAt(0))) {
				engList.add(i);
			} else {
				etcLList.add(i);
			}
		}
		
		// The list is refilled in place, so callers holding the reference from getOriginalList see
		// the new order; sort itself does not call notifyDataSetChanged.
		list.clear();
		if(me != null) {
			list.add(me);
		}
		
		list.addAll(korList);
		list.addAll(engList);
		list.addAll(etcLList);
	}

	@Override
	public int getCount() {
		if(showSearch == true) {
			return searchList.size();
		}
		
		return list.size();
	}

	@Override
	public PersonDTO getItem(int position) {
		if(showSearch == true) {
			return searchList.get(position);
		}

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
		
		String profileUrl = item.getProfileUrls(0);
		if(TextUtils.isEmpty(profileUrl)) {
			// An empty URI makes the loader show the empty-URI image instead of keeping a recycled
			// row's old picture.
			imageLoader.displayImage("", holder.getProfile(), imageOptions);
		} else {
			String newProfile = GlobalDefine.PHP_IMAGE + profileUrl;
			imageLoader.displayImage(newProfile, holder.getProfile(), imageOptions);
		}
		holder.getName().setText(item.getName());
		// Only an exact empty string hides the status line; any other value, including whitespace,
		// is shown.
		if("".equals(item.getStateMsg())) {
			holder.getStatusMsg().setVisibility(View.GONE);
		} else {
			holder.getStatusMsg().setVisibility(View.VISIBLE);
			holder.getStatusMsg().setText(item.getStateMsg());
		}
		
		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		return searchFilter;
	}

	/**
	 * performFiltering runs off the UI thread and reads the full list; publishResults runs on the
	 * UI thread and swaps in the result.
	 */
	private Filter searchFilter = new Filter() {
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The UI thread takes the new searchList here. A null or empty query goes back to the
			// full list; searchList is then no longer shown.
			if(results.values != null) {
				searchList = (ArrayList<PersonDTO>) results.values;
			}
			if(constraint == null) {
				showSearch = false;
				
				FriendListAdapter.this.notifyDataSetChanged();
			} else if("".equals(constraint.toString())) {
				showSearch = false;
				
				FriendListAdapter.this.notifyDataSetChanged();
			} else {
				showSearch = true;
				
				FriendListAdapter.this.notifyDataSetChanged();
			}
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null query leaves results.values null, so publishResults keeps the previous
			// searchList. Each name is tested with SoundSearcher.matchString, so matches keep the
			// full list's order.
			if(constraint != null) {
				ArrayList<PersonDTO> found = new ArrayList<PersonDTO>();
				
				for(PersonDTO i : list) {
					if(SoundSearcher.matchString(i.getName(), constraint.toString())) {
						found.add(i);
					}
				}
				results.values = found;
			}
			
			return results;
		}
	};
	
	private class Holder {
		
		private View baseView;
		
		public Holder(View v) {
			baseView = v;
		}
		
		private ImageView profile;
		public ImageView getProfile() {
			if(profile == null) {
				profile = (ImageView)baseView.findViewById(R.id.profileImage);
			}
			return profile;
		}
		
		private TextView name;
		public TextView getName() {
			if(name == null) {
				name = (TextView)baseView.findViewById(R.id.name);
			}
			return name;
		}

		private TextView statusMsg;
		public TextView getStatusMsg() {
			if(statusMsg == null) {
				statusMsg = (TextView)baseView.findViewById(R.id.statusMsg);
			}
			return statusMsg;
		}
		
	}

	@Override
	public long getHeaderId(int position) {
		// Position 0 always gets header id 0, so it forms its own section. Other rows share a
		// header when their names start with the same initial sound, and that char's value is the
		// id.
		if(position == 0) {
			return 0;
		}
		
		return SoundSearcher.getInitialSound(getList().get(position).getName());
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A new header view is inflated on each call; convertView is not reused.
		View v = inflater.inflate(R.layout.section_friend_list, parent, false);
		
		if(position == 0) {
			((TextView)v.findViewById(R.id.textView1)).setText(R.string.profile_my);
		} else {
			((TextView)v.findViewById(R.id.textView1)).setText("" + SoundSearcher.getInitialSound(getList().get(position).getName()));
		}
		
		return v;
	}

	public int getPositionForSection(int section) {
        // Clamps the section into range; for example, with 4 sections, 7 becomes 3 and -1 becomes
        // 0.
        if (section >= setInt.size()) {
            section = setInt.size() - 1;
        } else if (section < 0) {
            section = 0;
        }
        return setInt.get(section);
    }

    public int getSectionForPosition(int position) {
        // Finds the first section that starts after position and returns the one before it. For
        // example, with starts {0, 0, 1, 5}, position 3 stops at index 3 and returns 2. A position
        // past the last start returns the last section.
        for (int i = 0; i < setInt.size(); i++) {
            if (position < setInt.get(i)) {
                return i - 1;
            }
        }
        return setInt.size() - 1;
    }

    public String[] getSections() {
        setChar = new ArrayList<String>();
        setInt = new ArrayList<Integer>();
        String temp = null;
        
        // Each initial sound is recorded once, together with the position where it first appears
        // in the list now shown.
        for (int i = 0; i < getList().size(); i++) {
        	temp = "" + SoundSearcher.getInitialSound(getList().get(i).getName());
        	
            if (setChar.contains(temp)) {
                continue;
            } else {
            	setChar.add(temp);
            	setInt.add(i);
            }
        }
        
        // The empty label for my row starts at position 0, so label index k and setInt index k
        // name the same section.
        setChar.add(0, "");
        setInt.add(0, 0);
        
        return setChar.toArray(new String[0]);
    }

}
