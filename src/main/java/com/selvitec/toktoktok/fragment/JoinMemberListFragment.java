/*
 * Shows the members of the room held by the host ShowFragmentActivity, sorted, with their profile
 * pictures. onCreateView sends a PT10 ST03 request with the room's user codes, and the ST04 reply
 * becomes PersonDTO rows. Profile picture addresses come from the local database, and indexes not
 * found there are asked for with PT10 ST71. The ST72 reply is written to the database and set on
 * every matching member. Receivers remove themselves after one reply, and onDestroy removes any
 * still waiting. Tapping a row opens the user's own profile screen or another member's.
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

import com.selvitec.toktoktok.MyProfileViewActivity;
import com.selvitec.toktoktok.ProfileViewActivity;
import com.selvitec.toktoktok.ShowFragmentActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.adapter.NoneFriendListAdapter;
import com.selvitec.toktoktok.database.PictureIndexDbAdapter;
import com.selvitec.toktoktok.dto.PersonDTO;
import com.selvitec.toktoktok.dto.RoomInfoDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST02;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST03;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST04;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST71;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST72;
import com.selvitec.toktoktok2.R;

import java.util.Collections;
import java.util.HashSet;

public class JoinMemberListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private Context mContext;
	private NoneFriendListAdapter adapter;
	private ProgressBar progress;
	/**
	 * Room info taken from the host activity; only its user codes are used here.
	 */
	private RoomInfoDTO item;
	
	@Override
	public void onAttach(Activity activity) {
		// mContext is set before anything else runs, since onCreateView uses it for the progress
		// bar, adapter and requests.
		mContext = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, null);
		((TextView) view.findViewById(R.id.titlebarText)).setText(R.string.set_join_person);
		
		progress = new ProgressBar(mContext);
		listView = (ListView) view.findViewById(R.id.listView1);
		// Unlike the other list fragments, the adapter is made per view, and the request goes out
		// from onCreateView rather than onResume, so it is sent once per view creation.
		adapter = new NoneFriendListAdapter(mContext);
		listView.addHeaderView(progress, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The host must be a ShowFragmentActivity, otherwise this cast throws ClassCastException.
		item = ((ShowFragmentActivity)mContext).item;
		requestPT10_ST03(item.getUsers());
		
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PersonDTO item = adapter.getItem(position);
		// The user's own entry opens their own profile screen with no extras; any other member is
		// passed along as the "Item" extra.
		if (item.getuCode() == TokTokTokApplication.uCode) { // mySelf
			Intent intent = new Intent(mContext, MyProfileViewActivity.class);
			mContext.startActivity(intent);
		} else { // other user
			Intent intent = new Intent(mContext, ProfileViewActivity.class);
			intent.putExtra("Item", item);
			mContext.startActivity(intent);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Replies that never came; unregistering a receiver that is not registered throws.
		try {
			mContext.unregisterReceiver(receiver_PT10_ST4);
		} catch (Exception e) {}
		try {
			mContext.unregisterReceiver(receiver_PT10_ST72);
		} catch (Exception e) {}
	}
	
	private void requestPT10_ST03(Integer[] array){
		// Registered before sending so the ST04 reply has a listener; the packet is type 10,
		// subtype 3.
		mContext.registerReceiver(receiver_PT10_ST4, new IntentFilter(
				Packet_PT10_ST04.ID_STRING));
		
		InterfacePacketBody data = new Packet_PT10_ST03(array);
		PacketHeader header0 = new PacketHeader(data.getSize() + PacketHeader.SIZE, 10, 3);
		TelepathyPacket packet = new TelepathyPacket(header0, data);
		packet.threadSendSocket(mContext);
	}
	
	
	private final BroadcastReceiver receiver_PT10_ST4 = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent intent) {
			Log.i("receiver_PT10_ST4",
					"\ufffd\u067c\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			// One-shot: after this the ST04 receiver is gone, so onDestroy's attempt to remove it
			// just hits its catch.
			mContext.unregisterReceiver(receiver_PT10_ST4);
			
			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST04.ID_STRING);
			
			Packet_PT10_ST04 st4 = new Packet_PT10_ST04(data);
			Packet_PT10_ST02[] list = st4.getProfiles();
			
			HashSet<Integer> nonFindProfileIndexList = new HashSet<Integer>();
			
			adapter.getList().clear();
			
			PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
			for (Packet_PT10_ST02 i : list) {
				PersonDTO item = new PersonDTO(i.getUcode(), i.getGender(),
						i.getAge(), i.getProfileIndexs(), i.getName(), 
						i.getStateMsg(),i.getIntroMsg(), i.isFriend(), i.isBlock());
				
				// Only members with at least one profile index and a nonzero last index get a
				// picture lookup.
				if(item.getProfileIndexArray().length!=0 && item.getLastProfileIndex()!=0){
					String profileUrl = db.getAddress(item.getLastProfileIndex());
					// An empty address queues the index for the server; any other result becomes
					// the member's first profile URL.
					if("".equals(profileUrl)){
						nonFindProfileIndexList.add(item.getLastProfileIndex());
					}else{
						item.setProfileUrls(0, profileUrl);
					}
				}
				adapter.getList().add(item);
			}
			// Sorting uses PersonDTO's natural order, so positions in onItemClick refer to the
			// sorted list.
			Collections.sort(adapter.getList());
			db.close();
			adapter.notifyDataSetChanged();
			
			// The header is removed only after the sorted rows are in.
			listView.removeHeaderView(progress);
			// With no missing pictures no ST71 goes out, and the ST72 receiver is never
			// registered.
			if(nonFindProfileIndexList.size()!=0){
				requestPT10_ST71(nonFindProfileIndexList.toArray(new Integer[]{}));
			}
		}
	};
	
	private void requestPT10_ST71(Integer[] profileIndexArray) {
		// Same register-then-send order, with packet type 10, subtype 71.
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
			// Removes itself, so only the first ST72 broadcast after the request is handled.
			mContext.unregisterReceiver(receiver_PT10_ST72);
			
			byte[] data = intent
					.getByteArrayExtra(Packet_PT10_ST72.ID_STRING);
			
			Packet_PT10_ST72 st72 = new Packet_PT10_ST72(data);
			Packet_PT10_ST72.Picture[] profilesPics = st72.getProfiles();
			
			PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
			
			// Each picture is matched against every member's last profile index, so for n
			// pictures and m members this is n times m checks; all members sharing an index get
			// the URL.
			for (int i = 0 ; i < profilesPics.length; i++) {
				// Cached locally so the next load finds this index in the database.
				db.insert(profilesPics[i].getIndex(), profilesPics[i].getFileName());
				for (int j = 0; j < adapter.getCount(); j++) {
					if(adapter.getItem(j).getLastProfileIndex() == profilesPics[i].getIndex()){
						adapter.getItem(j).setProfileUrls(0, profilesPics[i].getFileName());
					}
				}
				
			}
			db.close();
			// Redraws once after every picture is applied, not once per match.
			adapter.notifyDataSetChanged();
		}
	};
	
}
