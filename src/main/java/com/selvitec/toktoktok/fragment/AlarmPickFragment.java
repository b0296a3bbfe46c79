/*
 * Lists the device's notification sounds after a leading default entry, marks the one whose title
 * is saved in the "TokTokTok_Notification" preferences, and on a tap saves that choice and plays
 * it. onAttach has to run before onCreate, because both the adapter and the preferences are built
 * from the stored context. onCreate fills the adapter once, and onCreateView only binds it to the
 * list. Position 0 always means the default, so the selection mark and the save step both treat it
 * apart from the device sounds.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvitec.toktoktok2.R;

import java.util.ArrayList;

public class AlarmPickFragment extends Fragment implements AdapterView.OnItemClickListener{
	private ListView listView;
	private RingtoneListAdapter adapter;
	private Context mContext;
	private SharedPreferences pref;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pref = mContext.getSharedPreferences("TokTokTok_Notification", 0);
		
		adapter = new RingtoneListAdapter();
		// Position 0 is the default entry, with an empty uri and id 0; onItemClick relies on this
		// position to clear the saved sound rather than store this entry.
		adapter.getList().add(new RingtoneDTO(getString(R.string.set_default), "",0));
		
		RingtoneManager rm= new RingtoneManager((Activity) mContext);
		rm.setType(RingtoneManager.TYPE_NOTIFICATION); //알림음만
		Cursor c=rm.getCursor(); 
		
		if (c.moveToFirst()) { 
			do {
				// RingtoneManager's cursor holds the id in column 0, the title in 1 and the base
				// uri in 2. The slash is added so that uri+id forms the full sound uri: a base
				// ".../media" and id 12 give ".../media/12".
				RingtoneDTO item =new RingtoneDTO(c.getString(1),c.getString(2)+"/",c.getInt(0) );
				adapter.getList().add(item);
			} while (c.moveToNext());
		}
		
		// When nothing was saved, or the saved title matches no entry, getPositionForTitle returns
		// 0, so the default entry gets the mark.
		String nowTitle = pref.getString("sound_title", "");
		adapter.setSeletItem(adapter.getPositionForTitle(nowTitle));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list2, null);
		((TextView)view.findViewById(R.id.titlebarText)).setText(R.string.set_alarm_select);

		listView = (ListView) view.findViewById(R.id.listView1);
		listView.setBackgroundResource(R.drawable.bg_whitebox);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final RingtoneDTO item = adapter.getItem(position);
		// The mark moves at once, and notifyDataSetChanged redraws the rows so the old row loses
		// its check icon.
		adapter.setSeletItem(position);
		adapter.notifyDataSetChanged();
		// Saving and playing run in a posted task, after the click handling has returned.
		view.post(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor e = pref.edit();
				Uri ringtoneUri;
				if(position==0){
					// Putting null removes the keys, so readers fall back to their defaults, such
					// as the default label that AlarmSettingFragment shows.
					e.putString("sound_rsc", null);
					e.putString("sound_title", null);
					ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
				}else{
					e.putString("sound_rsc", item.uri+item.id);
					e.putString("sound_title", item.title);
					ringtoneUri = Uri.parse(item.uri +item.id);
				}
				e.commit();
				Ringtone r = RingtoneManager.getRingtone(mContext,ringtoneUri);
				// The preview plays on the ring stream.
				r.setStreamType(AudioManager.STREAM_RING);
				r.play();
			}
		});
	}


	
	private class RingtoneListAdapter extends BaseAdapter{
		/**
		 * Position of the row that shows the check icon; it starts at 0.
		 */
		private int selectItem;
		private ArrayList<RingtoneDTO> list;
		private LayoutInflater inflater;
		private int layoutRsc;
		public RingtoneListAdapter(){
			list = new ArrayList<RingtoneDTO>();
			inflater = LayoutInflater.from(mContext);
			layoutRsc  = R.layout.list_item_ringtone_pick;
		}
		
		public void setSeletItem(int selectItem) {
			this.selectItem = selectItem;
		}
		
		public ArrayList<RingtoneDTO> getList(){
			return list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public RingtoneDTO getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Linear search by title. With duplicate titles the first match wins, and no match gives
		 * 0.
		 */
		public int getPositionForTitle(String title){
			for(int i =0; i< list.size();i++){
				if(list.get(i).title.equals(title)){
					return i;
				}
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			// A reused row keeps its TextView in the tag, so findViewById runs only when a row is
			// first inflated.
			if(convertView==null){
				convertView = inflater.inflate(layoutRsc, null);
				textView = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(textView);
			}else{
				textView = (TextView) convertView.getTag();
			}
			textView.setText(getItem(position).title);
			// The icon is set or cleared on every bind, because a recycled row may still carry the
			// check from another position.
			if(position==selectItem)
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bell_check, 0);
			else
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			return convertView;
		}
	}
	
	/**
	 * Holds the title shown in the list, a base uri ending in a slash, and the id that is appended
	 * to that uri.
	 */
	private class RingtoneDTO{
		String title;
		String uri;
		int id;
		public RingtoneDTO(String title, String uri, int id){
			this.title = title;
			this.uri = uri;
			this.id = id;
		}
	}
}
