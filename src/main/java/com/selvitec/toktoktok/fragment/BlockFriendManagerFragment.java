/*
 * Loads a list of people each time the fragment resumes and shows it through a
 * NoneFriendListAdapter, using a chain of three requests. requestPT12_ST01 sends a 12/1 packet
 * whose reply lists ucodes; requestPT10_ST03 sends those ucodes as a 10/3 request; that reply's
 * profiles become the rows. Each row's last profile index is looked up in PictureIndexDbAdapter.
 * Any index not found there goes out in a 10/71 request, and that reply's file names are stored
 * and copied into the matching rows. Each receiver is registered just before its request and
 * unregisters itself on its first broadcast, while onPause removes all three.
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

import com.selvitec.toktoktok.ProfileViewActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.adapter.NoneFriendListAdapter;
import com.selvitec.toktoktok.database.PictureIndexDbAdapter;
import com.selvitec.toktoktok.dto.PersonDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST02;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST03;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST04;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST71;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST72;
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST01;
import com.selvitec.toktoktok.packet.pt12.Packet_PT12_ST02;
import com.selvitec.toktoktok2.R;

import java.util.Collections;
import java.util.HashSet;

public class BlockFriendManagerFragment extends Fragment implements AdapterView.OnItemClickListener
{
	/**
	 * Set to the hosting activity in onAttach, before any view exists. Every receiver
	 * registration, database open and packet send goes through it.
	 */
	private Context mContext;
	
    /**
     * A spinner used as a non-selectable list header. It is visible while a request chain runs and
     * is removed once the profile rows are filled.
     */
    private ProgressBar progress;
    private ListView listView;
    private NoneFriendListAdapter adapter;
    
    /**
     * First step of the chain. Because it unregisters itself on the first broadcast, each
     * requestPT12_ST01 call is handled at most once.
     */
    private final BroadcastReceiver receiver_PT12_ST2 = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("receiver_PT12_ST2", "\ufffd\ufffd\ufffd\ufffd \u0123\ufffd\ufffd\ufffd\ufffd\u00fb \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
            mContext.unregisterReceiver(receiver_PT12_ST2);
            byte[] data = intent.getByteArrayExtra(Packet_PT12_ST02.ID_STRING);
            Packet_PT12_ST02 body = new Packet_PT12_ST02(data);
            
            // Collects the ucodes of the reply items. An empty list ends the chain here: the spinner
            // is hidden and the rows of an earlier reply are dropped.
            Integer[] uCodes = new Integer[body.getNumber()];
            // For example, a reply with three items gives an array of three ucodes, which becomes
            // the body of the 10/3 request.
            for (int i = 0; i < body.getNumber(); ++i)
                uCodes[i] = body.getItem(i).getUcode();
            
            if (uCodes.length == 0)
            {
                progress.setVisibility(View.GONE);
                adapter.getList().clear();
                adapter.notifyDataSetChanged();
            }
            else
                requestPT10_ST03(uCodes);
        }
    };
	
	/**
	 * Registers the receiver before the packet goes out, so a reply broadcast after the send finds
	 * it.
	 */
	private void requestPT12_ST01()
	{
		progress.setVisibility(View.VISIBLE);
		mContext.registerReceiver(receiver_PT12_ST2, new IntentFilter(Packet_PT12_ST02.ID_STRING));
		InterfacePacketBody body = new Packet_PT11_ST01();
		// The header's length field counts the body plus the fixed header size; 12 and 1 are
		// passed alongside it.
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 12, 1);
		TelepathyPacket packet = new TelepathyPacket(header, body);
    	packet.threadSendSocket(mContext);
	}
	
	private final BroadcastReceiver receiver_PT10_ST4 = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i("receiver_PT10_ST4", "\ufffd\u067c\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			mContext.unregisterReceiver(receiver_PT10_ST4);
			
			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST04.ID_STRING);
			Packet_PT10_ST02[] profiles = new Packet_PT10_ST04(data).getProfiles();
			
			// A set, so an index shared by several rows is requested only once.
			HashSet<Integer> nonFindProfileIndexList = new HashSet<Integer>();
			
			// Clearing first makes each reply replace the rows instead of appending to those from
			// the last resume.
			adapter.getList().clear();
			
			// The database stays open for the whole loop and is closed after sorting.
			PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
			for (Packet_PT10_ST02 profile : profiles)
			{
				PersonDTO item = new PersonDTO(profile.getUcode(), profile.getGender(), profile.getAge(), profile.getProfileIndexs(), 
	    									   profile.getName(), profile.getStateMsg(), profile.getIntroMsg(), profile.isFriend(), profile.isBlock());
				// Rows with no profile indexes, or whose last index is 0, get no URL and are never
				// requested. An empty address counts as "not stored yet".
				if (item.getProfileIndexArray().length != 0)
				{
					if (item.getLastProfileIndex() != 0)
					{
						String profileUrl = db.getAddress(item.getLastProfileIndex());
						if ("".equals(profileUrl))
							nonFindProfileIndexList.add(item.getLastProfileIndex());
						else
							item.setProfileUrls(0, profileUrl);
					}
				}
				adapter.getList().add(item);
			}
			
			// Sorts by PersonDTO's own ordering before the adapter is notified, so the list is
			// drawn already sorted.
			Collections.sort(adapter.getList());
			db.close();
			adapter.notifyDataSetChanged();
			// Removing the header hides the spinner only after the new rows are in place.
			listView.removeHeaderView(progress);
			
			// The picture request is made only if at least one index had no stored address.
			if (nonFindProfileIndexList.size() != 0)
			{
				requestPT10_ST71(nonFindProfileIndexList.toArray(new Integer[]{}));
			}
		}
	};
	
	private void requestPT10_ST03(Integer[] uCodes)
	{
		mContext.registerReceiver(receiver_PT10_ST4, new IntentFilter(Packet_PT10_ST04.ID_STRING));
		InterfacePacketBody body = new Packet_PT10_ST03(uCodes);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 10, 3);
		TelepathyPacket packet = new TelepathyPacket(header, body);
    	packet.threadSendSocket(mContext);
	}
	
	/**
	 * Final step. Each picture is saved to the database first, so later replies find it locally,
	 * and then it is copied into URL slot 0 of every row whose last index matches. The work is
	 * pictures times rows.
	 */
	private final BroadcastReceiver receiver_PT10_ST72 = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.i("PT10_ST72_Receiver", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			mContext.unregisterReceiver(receiver_PT10_ST72);
			
			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST72.ID_STRING);
			Packet_PT10_ST72.Picture[] profiles = new Packet_PT10_ST72(data).getProfiles();

			PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
			for (int i = 0; i < profiles.length; ++i)
			{
				db.insert(profiles[i].getIndex(), profiles[i].getFileName());
				
				for (int j = 0; j < adapter.getCount(); ++j)
				{
					// Rows are matched on their last profile index, the one requested.
					if (adapter.getItem(j).getLastProfileIndex() == profiles[i].getIndex())
						adapter.getItem(j).setProfileUrls(0, profiles[i].getFileName());
				}
			}
			db.close();
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Same register-then-send order as the other requests, with 10 and 71 in the header.
	 */
	private void requestPT10_ST71(Integer[] profileIndexArray)
	{
		mContext.registerReceiver(receiver_PT10_ST72, new IntentFilter(Packet_PT10_ST72.ID_STRING));
		InterfacePacketBody body = new Packet_PT10_ST71(profileIndexArray);
		PacketHeader header = new PacketHeader(body.getSize() + PacketHeader.SIZE, 10, 71);
		TelepathyPacket packet = new TelepathyPacket(header, body);
    	packet.threadSendSocket(mContext);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		mContext = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent because the fragment returns the view itself.
		View view = inflater.inflate(R.layout.fragment_list, null);
		listView = (ListView) view.findViewById(R.id.listView1);
		progress = new ProgressBar(mContext);
		// The header is added before setAdapter, which older platform versions require. Passing
		// false keeps the spinner row from being clicked.
		listView.addHeaderView(progress, null, false);
		adapter = new NoneFriendListAdapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		((TextView) view.findViewById(R.id.titlebarText)).setText(R.string.title_block_friend_manager);
		
		return view;
	}
    
    @Override
	public void onResume()
	{
    	// A new request chain starts on every resume, so the list reloads after returning from a
    	// profile screen.
    	super.onResume();
		requestPT12_ST01();
		TokTokTokApplication.globalUtil.resume();
	}

    @Override
	public void onPause()
	{
		super.onPause();
		// Unregistering a receiver that already removed itself, or was never registered, throws;
		// each call is wrapped so the other two still run. A reply that arrives after pause is
		// dropped, and the next resume starts over.
		try	{ mContext.unregisterReceiver(receiver_PT12_ST2); }		catch (Exception e){}
		try	{ mContext.unregisterReceiver(receiver_PT10_ST4); }		catch (Exception e){}
		try	{ mContext.unregisterReceiver(receiver_PT10_ST72); }	catch (Exception e){}
		TokTokTokApplication.globalUtil.pause(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Sends the adapter item at the clicked position as the "Item" extra for the profile
		// screen.
		Intent intent = new Intent(mContext, ProfileViewActivity.class);
		intent.putExtra("Item", adapter.getItem(position));
		mContext.startActivity(intent);
	}
}
