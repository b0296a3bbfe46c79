/*
 * Shows a list of search words, each grouping the rooms that carry it, built from the same PT8
 * ST55 request and ST56 reply as HaveRoomListFragment. Only rooms whose search word is a key of
 * the map passed to getInstance are kept, grouped in the adapter's map by search word. Tapping a
 * group adds a HaveRoomListFragment on the back stack with that word's index list and the same
 * nonReadShow flag. The request is resent on each resume, and the receiver removes itself after
 * one reply.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.adapter.MyTelepathyListAdatper;
import com.selvitec.toktoktok.dto.RoomListDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST01;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST55;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST56;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HaveTelepathyListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private Context mContext;
	private MyTelepathyListAdatper adapter;
	private ProgressBar progress;
	/**
	 * Maps a search word to the room indexes for it; the keys decide which groups appear, and each
	 * value is handed on unchanged to HaveRoomListFragment.
	 */
	private HashMap<String,ArrayList<Integer>> newMessageList;
	private boolean nonReadShow;
	
	/**
	 * Like HaveRoomListFragment, the state goes in the arguments, so that a fragment recreated by
	 * the system has it again in onCreate.
	 */
	public static HaveTelepathyListFragment getInstance(HashMap<String,ArrayList<Integer>> map, boolean nonReadShow){
		HaveTelepathyListFragment instance = new HaveTelepathyListFragment();
		Bundle args = new Bundle();
		args.putSerializable("newMessageList", map);
		args.putBoolean("nonReadShow", nonReadShow);
		instance.setArguments(args);
		return instance;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast is unchecked; it gets back the HashMap stored by getInstance.
		newMessageList = (HashMap<String,ArrayList<Integer>>) getArguments().getSerializable("newMessageList");
		nonReadShow = getArguments().getBoolean("nonReadShow");
		adapter = new MyTelepathyListAdatper(mContext);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab1, null);
		
		TextView text = (TextView) view.findViewById(R.id.titlebarText);
		// The same flag that chooses the title is passed on to the room list, where it decides
		// whether rooms with no unread messages show.
		text.setText(nonReadShow ? R.string.my_new_telepathy : R.string.my_new_message);
		
		progress = new ProgressBar(mContext);
		listView = (ListView) view.findViewById(R.id.listView1);
		view.findViewById(R.id.progressBar1).setVisibility(View.GONE);
		// The progress header is added once per view and removed by the first reply; later resumes
		// reload without showing it.
		listView.addHeaderView(this.progress, null, false);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		requestPT8_ST55();
		TokTokTokApplication.globalUtil.resume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// The receiver may already have removed itself after its reply, and unregistering it
			// again throws.
			mContext.unregisterReceiver(receiver_PT8_ST56);
		} catch (Exception e) {}
		TokTokTokApplication.globalUtil.pause(0);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String keyword = adapter.getKey(position);
		
		// newMessageList.get(keyword) is the index list that becomes the room list's filter.
		Fragment f = HaveRoomListFragment.getInstance(keyword, newMessageList.get(keyword), nonReadShow);
		// add rather than replace keeps this fragment under the new one, and the back stack entry
		// lets Back remove the room list again.
		getFragmentManager().beginTransaction().add(R.id.main_fragment, f).addToBackStack("")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
	}
	
	private void requestPT8_ST55() {
		// Registered before the request is sent, so the reply has a listener.
		mContext.registerReceiver(receiver_PT8_ST56, new IntentFilter(
				Packet_PT8_ST56.ID_STRING));
		
		InterfacePacketBody data0 = new Packet_PT8_ST55(
				TokTokTokApplication.uCode);
		PacketHeader header0 = new PacketHeader(data0.getSize() + PacketHeader.SIZE, 8, 55);
		TelepathyPacket packet = new TelepathyPacket(header0, data0);
		packet.threadSendSocket(mContext);
	}
	
	private final BroadcastReceiver receiver_PT8_ST56 = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Log.i("receiver_PT8_ST56",
					"\u00e4\ufffd\u00f9\ufffd \ufffd\ufffd\ufffd\ufffd\u022d \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			try {
				mContext.unregisterReceiver(receiver_PT8_ST56);
			} catch (Exception e) {}
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST56.ID_STRING);
			
			Packet_PT8_ST56 st56 = new Packet_PT8_ST56(data);
			Packet_PT8_ST01[] list = st56.getRoomList();
			
			// Groups are rebuilt from each reply, so a search word with no rooms left disappears.
			adapter.getMap().clear();
			
			for (Packet_PT8_ST01 i : list) {
				// Only the search word filters here; the unread count and nonReadShow are applied
				// later, in HaveRoomListFragment.
				if(newMessageList.containsKey(i.getSearchWord())) {
					RoomListDTO item = new RoomListDTO(i.getIndex(), i.getType(), i.getFirstUcode(),
							i.getCreateTime(), i.getTitle(), i.getLastMsg(), i.getSearchWord(), i.getNonReadNum(),
							i.getAge(), i.getGender(), i.getAlarm());
					// The first room for a word creates its list; later ones append. Rooms A then
					// B with word "x" give "x" mapped to [A, B], in reply order.
					ArrayList<RoomListDTO> itemList = adapter.getMap().get(i.getSearchWord());
					if(itemList==null) {
						itemList = new ArrayList<RoomListDTO>();
						itemList.add(item);
						adapter.getMap().put(i.getSearchWord(), itemList);
					}else {
						itemList.add(item);
					}
				}
			}
			
			// The header goes once the groups are in place, just before the redraw.
			listView.removeHeaderView(progress);
			adapter.notifyDataSetChanged();
		}
	};
	
}
