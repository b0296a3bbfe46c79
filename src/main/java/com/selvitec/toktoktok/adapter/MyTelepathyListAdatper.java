/*
 * Feeds a list view with one row per keyword, each keyword standing for a list of rooms, kept in a
 * LinkedHashMap whose key order is the row order. Two maps are held: the full map and a search map
 * that the filter fills on a worker thread with the keys SoundSearcher matches. publishResults
 * then stores that result and sets showSearch, and getCount, getKey, getItem and getMap all read
 * whichever map that flag selects. getView marks a row as new from the room states and from the
 * keyword database, which it opens and closes on every call.
 */
package com.selvitec.toktoktok.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selvitec.toktoktok.database.TelepathyKeywordDbAdapter;
import com.selvitec.toktoktok.dto.RoomListDTO;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST01;
import com.selvitec.toktoktok.util.SoundSearcher;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;

public class MyTelepathyListAdatper extends BaseAdapter implements Filterable{
	/**
	 * Values for setMode: false reads the full map, true reads the search map.
	 */
	public static final boolean SHOW_ORIGINAL_MAP = false;
	public static final boolean SHOW_SEARCH_MAP = true;
	
	TelepathyKeywordDbAdapter db;
	boolean showSearch = false;
	
	/**
	 * Key order here is row order, so sort() and the order of puts decide what the list shows.
	 */
	private LinkedHashMap<String, ArrayList<RoomListDTO>> map;
	private LinkedHashMap<String, ArrayList<RoomListDTO>> searchMap;
	
	private int layoutResId;
	private LayoutInflater inflater;
	
	
	public MyTelepathyListAdatper(Context context) {
		this.db = new TelepathyKeywordDbAdapter(context);
		
		this.map = new LinkedHashMap<String, ArrayList<RoomListDTO>>();
		this.searchMap = new LinkedHashMap<String, ArrayList<RoomListDTO>>();
		
		this.layoutResId = R.layout.list_item_my_telepathy;
		this.inflater = LayoutInflater.from(context);
	}
	
	// Reorders keys: Korean first, then English, then the rest, each sorted
	public void sort(){
		// Sorts whichever map the current mode selects, in place, so any caller holding that map
		// sees the new order; keys must be non-empty, as charAt(0) is read.
		LinkedHashMap<String, ArrayList<RoomListDTO>> tempMap = getMap();
		
		TreeMap<String, ArrayList<RoomListDTO>> korMap = new TreeMap<String, ArrayList<RoomListDTO>>();
		TreeMap<String, ArrayList<RoomListDTO>> engMap = new TreeMap<String, ArrayList<RoomListDTO>>();
		TreeMap<String, ArrayList<RoomListDTO>> etcMap = new TreeMap<String, ArrayList<RoomListDTO>>();
		
		
		for (String key : tempMap.keySet()) {
			// English is tested before Korean, so a character that passes both tests lands in the
			// English group.
			if(SoundSearcher.isEnglish(key.charAt(0))){
				engMap.put(key, tempMap.get(key));
			}else if(SoundSearcher.isKorean(key.charAt(0))){
				korMap.put(key, tempMap.get(key));
			}else{
				etcMap.put(key, tempMap.get(key));
			}
		}
		
		// Reusing the same LinkedHashMap and re-adding the groups fixes the row order; e.g. keys
		// "b", "가", "1" become "가", "b", "1", each group ordered by TreeMap's natural String
		// order.
		tempMap.clear();
		tempMap.putAll(korMap);
		tempMap.putAll(engMap);
		tempMap.putAll(etcMap);
	}
	
	public void setMode(boolean showSearch){
		this.showSearch = showSearch;
	}
	
	
	public LinkedHashMap<String, ArrayList<RoomListDTO>> getMap(){
		return (showSearch)? this.searchMap : this.map;
	}
	
	@Override
	public int getCount() {
		return (showSearch)?searchMap.size() : map.size();
	}
	
	
	
	/**
	 * Copies the key set to an array on every call, so each lookup walks the whole map; position
	 * must be below getCount() or the array index throws.
	 */
	public String getKey(int position){
		Set<String> keySet = (showSearch)? searchMap.keySet() : map.keySet();
		
		String[] keyList = keySet.toArray(new String[]{});
		return keyList[position];
	}

	@Override
	public ArrayList<RoomListDTO> getItem(int position) {
		// Looks up the room list by the key at the same position, in the same map that getKey
		// used.
		return (showSearch)? searchMap.get(getKey(position)) : map.get(getKey(position));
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
		
		String key = getKey(position);
		ArrayList<RoomListDTO> list = getItem(position);
		
		holder.getTextView().setText(key);
		// Cleared first because recycled rows may still carry the badge from an earlier keyword.
		holder.getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		
		// The database stays open only for this loop; one badge is enough, so the loop breaks at
		// the first room that earns it.
		db.open();
		for (RoomListDTO room : list) {
			if(room.getNonReadNum() != 0){
				holder.getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.is_new, 0);
				break;
			}
			// A single-type room also counts as new when the database's stored index for it
			// differs from the room's own index.
			if(room.getType() == Packet_PT8_ST01.TYPE_TELE_1 && db.getRoomIndexs(room.getIndex()) != room.getIndex()){
				holder.getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.is_new, 0);
				break;
			}
		}
		db.close();
		return convertView;
	}
	
	
	
	
	private class Holder{
		private View baseView;
		private TextView textView;
		
		
		public Holder(View baseView) {
			this.baseView = baseView;
		}
		
		public TextView getTextView(){
			
			if(textView == null)
				this.textView = (TextView) baseView.findViewById(R.id.text1);
			return this.textView;
		}
		
	}
	
	
	

	@Override
	public Filter getFilter() {
		return searchFilter;
	}
	
	
	/**
	 * Returned by getFilter(); a search runs through filter(text), which calls performFiltering
	 * off the UI thread and then publishResults on it.
	 */
	private Filter searchFilter = new Filter() {
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			// Null or empty text returns to the full map; any other text shows searchMap, which
			// is taken here, on the UI thread, from what performFiltering has just built.
			if(results.values != null){
				searchMap = (LinkedHashMap<String, ArrayList<RoomListDTO>>) results.values;
			}
			if(constraint == null){
				showSearch = false;
				notifyDataSetChanged();
			}else{
				if("".equals(constraint.toString())){
					showSearch = false;
					notifyDataSetChanged();	
				}else{
					showSearch = true;
					notifyDataSetChanged();
				}
			}
			
			
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			// The search result is built apart on the filter's worker thread, as the UI thread may
			// still be reading searchMap.
			FilterResults results = new FilterResults();
			// With a null constraint results.values stays null, so publishResults keeps the
			// previous searchMap.
			if(constraint != null){
				Set<String> keySet = map.keySet();
				String[] keyList = keySet.toArray(new String[]{});
				
				LinkedHashMap<String, ArrayList<RoomListDTO>> found = new LinkedHashMap<String, ArrayList<RoomListDTO>>();
				
				for (String key : keyList) {
					if(SoundSearcher.matchString(key, constraint.toString())){
						found.put(key, map.get(key));
						
					}
				}
				results.values = found;
			}
			
			
			return results;
		};
	};

}
