/*
 * Shows the rooms whose indexes are in a given list, loaded fresh from the server on each resume.
 * onResume registers a receiver for the PT8 ST56 reply and sends a PT8 ST55 request carrying the
 * user's code. The receiver keeps only the listed rooms and fills the adapter. Picture addresses
 * come from the local picture database when it has them. Any picture owner not found there is
 * asked for with PT10 ST71, and that reply is written to the database and to the adapter's key
 * map. Both receivers remove themselves after one reply, and onPause removes any still waiting.
 */
package com.selvitec.toktoktok.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvitec.toktoktok.ChatingRoomActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.adapter.NoneRoomListAdapter;
import com.selvitec.toktoktok.database.PictureIndexDbAdapter;
import com.selvitec.toktoktok.dto.RoomListDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST01;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST55;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST56;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST71;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST72;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;
import java.util.HashSet;

public class HaveRoomListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private Context mContext;
	private NoneRoomListAdapter adapter;
	/**
	 * Indexes of the rooms to show; a room in the server reply whose index is not here is skipped.
	 */
	private ArrayList<Integer> newMsgList;
	private ProgressBar progress;
	/**
	 * Used only as the title bar text.
	 */
	private String searchWord;
	/**
	 * When true, listed rooms with zero unread messages are shown too; when false, only listed
	 * rooms with unread messages appear.
	 */
	private boolean nonReadShow;
	
	/**
	 * The state goes in the arguments, so that a fragment recreated by the system has it again in
	 * onCreate.
	 */
	public static HaveRoomListFragment getInstance(String searchWord, ArrayList<Integer> list, boolean nonReadShow) {
		HaveRoomListFragment f = new HaveRoomListFragment();
		Bundle args = new Bundle();
		args.putIntegerArrayList("newMsgList", list);
		args.putString("searchWord", searchWord);
		args.putBoolean("nonReadShow", nonReadShow);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreate builds the adapter from mContext, so this must run first, which the fragment
		// lifecycle does.
		mContext = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newMsgList = getArguments().getIntegerArrayList("newMsgList");
		searchWord = getArguments().getString("searchWord");
		nonReadShow = getArguments().getBoolean("nonReadShow");
		// The adapter belongs to the fragment, not the view, so a rebuilt view in onCreateView
		// reuses the same list.
		adapter = new NoneRoomListAdapter(mContext);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab1, null);
		
		TextView text = (TextView) view.findViewById(R.id.titlebarText);
		text.setText(searchWord);
		
		progress = new ProgressBar(mContext);
		listView = (ListView) view.findViewById(R.id.listView1);
		view.findViewById(R.id.progressBar1).setVisibility(View.GONE);
		// The footer is added before setAdapter and removed right after, so the list accepts
		// footers later; requestPT8_ST55 re-adds it while loading.
		listView.addFooterView(this.progress, null, false);
		
		listView.setAdapter(adapter);
		listView.removeFooterView(this.progress);
		listView.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every return to the foreground sends a new request, so the list is reloaded rather than
		// kept from last time.
		requestPT8_ST55();
		TokTokTokApplication.globalUtil.resume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering a receiver that is not registered throws; a receiver may already have
		// removed itself, and the ST72 one is only registered when pictures were missing.
		try {
			mContext.unregisterReceiver(receiver_PT8_ST56);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT10_ST72);
		} catch (Exception e) {}
		// The request is dropped, so is its footer; onResume adds it again with the next request.
		listView.removeFooterView(progress);
		TokTokTokApplication.globalUtil.pause(0);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, ChatingRoomActivity.class);
		// The footer comes after the items, so position maps straight onto the adapter list; the
		// extra is the room index as a string.
		intent.putExtra("ChatingRoomActivity", "" + adapter.getList().get(position).getIndex());
		mContext.startActivity(intent);
	}
	
	/**
	 * The receiver is registered before the request goes out, so the reply broadcast has a
	 * listener when it arrives.
	 */
	private void requestPT8_ST55() {
		listView.addFooterView(progress, null, false);
		mContext.registerReceiver(receiver_PT8_ST56, new IntentFilter(
				Packet_PT8_ST56.ID_STRING));
		
		InterfacePacketBody st55 = new Packet_PT8_ST55(
				TokTokTokApplication.uCode);
		// The length field counts header plus body; a body of N bytes gives N + PacketHeader.SIZE,
		// then packet type 8, subtype 55.
		PacketHeader header0 = new PacketHeader(st55.getSize() + PacketHeader.SIZE, 8, 55);
		TelepathyPacket packet = new TelepathyPacket(header0, st55);
		packet.threadSendSocket(mContext);
	}
	
	private final BroadcastReceiver receiver_PT8_ST56 = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Log.i("receiver_PT8_ST56",
					"\u00e4\ufffd\u00f9\ufffd \ufffd\ufffd\ufffd\ufffd\u022d \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			try {
				// One-shot: the receiver removes itself so a later broadcast is handled only after
				// a new request.
				mContext.unregisterReceiver(receiver_PT8_ST56);
			} catch (Exception e) {}
			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST56.ID_STRING);
			
			Packet_PT8_ST56 st56 = new Packet_PT8_ST56(data);
			Packet_PT8_ST01[] list = st56.getRoomList();
			
			// The list is rebuilt from scratch on each reply, so rooms dropped on the server
			// disappear here too.
			adapter.getList().clear();
			PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
			// A set, so an owner who heads several rooms is asked for only once.
			HashSet<Integer> nonFindPictureList = new HashSet<Integer>();
			
			for (Packet_PT8_ST01 i : list) {
				// Example: a room with index 7 in newMsgList and zero unread is kept only when
				// nonReadShow is true; a room with index 9 not in the list is never kept.
				if (newMsgList.contains(i.getIndex()) && (nonReadShow || i.getNonReadNum() != 0)) {
					RoomListDTO item = new RoomListDTO(i.getIndex(),
							i.getType(), i.getFirstUcode(), i.getCreateTime(), i.getTitle(),
							i.getLastMsg(), i.getSearchWord(), i.getNonReadNum(), i
									.getAge(), i.getGender(), i.getAlarm());
					adapter.getList().add(item);
					
					// A first user code of 0 gets no picture lookup at all.
					if (item.getFirstUcode() != 0) {
						String tempAddress = db.getAddress(item.getFirstUcode());
						// A null or empty address counts as not stored locally, so that owner is
						// queued for the server.
						if(tempAddress!=null && !"".equals(tempAddress)) {
							adapter.getPicIndexKey().put(item.getFirstUcode()+"",tempAddress);
						}else {
							if (item.getFirstUcode() != 0){
								nonFindPictureList.add(item.getFirstUcode());
							}
						}
							
					}
				}
			}
			db.close();
			
			// move the first room of type 3 to the top
			for (int i = 0; i < adapter.getCount(); i++) {
				RoomListDTO temp = adapter.getItem(i);
				if (temp.getType() == Packet_PT8_ST01.TYPE_TELE_N) {
					// Removing and re-inserting inside the index loop is safe only because the
					// break ends the loop right after.
					adapter.getList().remove(temp);
					adapter.getList().add(0, temp);
					break;
				}
			}
			
			// The footer goes only after the list is filled, so it stays visible for the whole
			// wait.
			listView.removeFooterView(progress);
			adapter.notifyDataSetChanged();
			
			
			// With no missing pictures no ST71 is sent, and the ST72 receiver stays unregistered.
			if (nonFindPictureList.size() != 0) {
				requestPT10_ST71(nonFindPictureList.toArray(new Integer[]{}));
			}
		}
	};
	
	/**
	 * Same register-then-send order as requestPT8_ST55, with packet type 10, subtype 71.
	 */
	private void requestPT10_ST71(Integer[] profileIndexArray) {
		mContext.registerReceiver(receiver_PT10_ST72, new IntentFilter(
				Packet_PT10_ST72.ID_STRING));
		InterfacePacketBody data1 = new Packet_PT10_ST71(profileIndexArray);
		PacketHeader header1 = new PacketHeader(data1.getSize() + PacketHeader.SIZE, 10, 71);

		TelepathyPacket packet = new TelepathyPacket(header1, data1);
		packet.threadSendSocket(mContext);

	}

	private final BroadcastReceiver receiver_PT10_ST72 = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Log.i("PT10_ST72_Receiver",
					"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			try {
				mContext.unregisterReceiver(receiver_PT10_ST72);
			} catch (Exception e) {}
			
			byte[] data = intent
					.getByteArrayExtra(Packet_PT10_ST72.ID_STRING);
			
			Packet_PT10_ST72 st72 = new Packet_PT10_ST72(data);
			Packet_PT10_ST72.Picture[] profilesPics = st72.getProfiles();
			
			PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
			
			for (int i = 0 ; i < profilesPics.length; i++) {
				// Storing the file name locally lets the next load find it in the database and
				// skip this request.
				db.insert(profilesPics[i].getIndex(), profilesPics[i].getFileName());
				// Keyed by user code as a string, the same key format used when the address came
				// from the database.
				adapter.getPicIndexKey().put(profilesPics[i].getIndex()+"", profilesPics[i].getFileName());
			}
			db.close();
			// Redraws the rows so the new pictures show.
			adapter.notifyDataSetChanged();
		}
	};
	
}
