/*
 * Shows one user's profile: the name in the title bar, an intro text, a grid of profile pictures,
 * and action buttons chosen by the user's block and friend state. The person comes either as a
 * serialized intent extra or, when that extra is absent, from a PT10_ST03 request keyed by an
 * integer extra, and the screen fills in when the PT10_ST04 reply arrives. Each action shows a
 * progress dialog, registers a broadcast receiver for its reply and sends a TelepathyPacket. That
 * receiver removes itself, then redraws the screen, opens a chat or finishes. Picture file names
 * come from a local index database first; only the missing indexes are requested, and the replies
 * are stored back into it.
 */
package com.selvitec.toktoktok;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.selvitec.toktoktok.adapter.ProfilesGridAdapter;
import com.selvitec.toktoktok.database.PictureIndexDbAdapter;
import com.selvitec.toktoktok.dto.PersonDTO;
import com.selvitec.toktoktok.dto.RoomListDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST04;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST05;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST07;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST02;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST03;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST04;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST42;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST43;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST44;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST50;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST51;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST58;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST59;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST71;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST72;
import com.selvitec.toktoktok2.R;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The activity is its own click and item-click listener, so the buttons go to onClick and the grid
 * cells go to onItemClick.
 */
public class ProfileViewActivity extends DefaultActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Intent extra key for a serialized PersonDTO; when it is present, the screen opens without
	 * any network request.
	 */
	public static final String TAG_OBJECT = "Item";
	/**
	 * Intent extra key for the user code used when no PersonDTO is passed.
	 */
	public static final String TAG_INTEGER = "Integer";

	private GridView gridView;
	private ProfilesGridAdapter adapter;

	/**
	 * The profile on screen. It is null until the intent extra or a PT10_ST04 reply supplies it,
	 * and PT10_ST04 and PT10_ST42 replies replace it. onClick reads it without a null check, which
	 * works because the button listeners are attached only in setInfoLayout, after it is set.
	 */
	private PersonDTO item;
	/** The picture indexes asked for with PT10_ST71. */
	private HashSet<Integer> askedPictures = new HashSet<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_profile_view);

		gridView = (GridView) findViewById(R.id.gridView1);
		adapter = new ProfilesGridAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		// getSerializableExtra gives null when the extra is missing, and that null selects the
		// request path below.
		item = (PersonDTO) getIntent().getSerializableExtra(TAG_OBJECT);
		if(item != null) {
			setInfoLayout();
		}
		else {
			// If the integer extra is also missing, the default 0 is sent as the user code.
			requestPT10_ST03(getIntent().getIntExtra(TAG_INTEGER, 0));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with globalUtil.resume() in onResume, so each pause is matched when the screen
		// comes back.
		TokTokTokApplication.globalUtil.pause(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A reply may come while the screen is paused, so the receivers go only with the screen.
		// Each unregister sits in its own try because the platform throws when a receiver isn't
		// registered. A receiver is registered only while its request is in flight, so most are
		// absent here.
		try { unregisterReceiver(receiver_PT8_ST05); }catch(Exception e){}
		try { unregisterReceiver(receiver_PT8_ST07); }catch(Exception e){}
		try { unregisterReceiver(receiver_PT10_ST04); }catch(Exception e){}
		try { unregisterReceiver(receiver_PT10_ST42); }catch(Exception e){}
		try { unregisterReceiver(receiver_PT10_ST44); }catch(Exception e){}
		try { unregisterReceiver(receiver_PT10_ST58); }catch(Exception e){}
		try { unregisterReceiver(receiver_PT10_ST59); }catch(Exception e){}
		try { unregisterReceiver(receiver_PT10_ST72); }catch(Exception e){}
		try { unregisterReceiver(receiver_PT10_ST42); }catch(Exception e){}
	}

	@Override
	public void onResume() {
		super.onResume();
		TokTokTokApplication.globalUtil.resume();
	}

	@Override
	public void onClick(View v) {
		// Each button only sends a request; the reply's receiver decides what the screen does
		// next.
		switch (v.getId()) {
		// 친구추가 
		case R.id.addFriend:
			requestPT10_ST40(item.getuCode());
			break; 
			// 친구삭제
		case R.id.deleteFriend:
			requestPT10_ST43(item.getuCode());
			break;
			// 채팅
		case R.id.chating:
			requestPT8_ST04();
			break;
			// 차단
		case R.id.block:
			requestPT10_ST50(item.getuCode());
			break;
			// 차단해제
		case R.id.cancelBlock:
			requestPT10_ST51(item.getuCode());
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks at positions past the number of profile indexes are ignored.
		if(position < item.getProfileIndexArray().length) {
			// urls has one slot per profile index. Slots whose adapter entry is empty stay null.
			// Example: three indexes with only the second one known give {null, PHP_IMAGE + name,
			// null}.
			String[] urls = new String[item.getProfileIndexArray().length];

			for(int i=0; i<urls.length; i++) {
				if(!adapter.getItem(i).equals("")) {
					urls[i] = GlobalDefine.PHP_IMAGE + adapter.getItem(i);
				}
			}

			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra("urls", urls);
			// The clicked position points into urls directly, because setInfoLayout and the
			// PT10_ST72 receiver both add grid items at the index's own array position.
			intent.putExtra("number", position);
			startActivity(intent);
		}
	}

	/**
	 * Fills the screen from item and starts loading pictures. It runs from onCreate and from the
	 * PT10_ST04 and PT10_ST42 receivers, so every branch sets the visibility of all five buttons
	 * rather than relying on an earlier state.
	 */
	private void setInfoLayout() {
		// Title bar
		((TextView) findViewById(R.id.titlebarText)).setText(R.string.title_profile);

		((TextView) findViewById(R.id.titlebarText))
		.setText(item.getName() + "-" + getString(R.string.title_profile));

		// Intro message
		((TextView) findViewById(R.id.introText)).setText(item.getIntroMsg());

		// Buttons depending on block / friend state
		if(item.isBlock()) {
			// Blocked user: only the unblock button is wired and shown; the other four are hidden.
			findViewById(R.id.cancelBlock).setOnClickListener(this);
			findViewById(R.id.cancelBlock).setVisibility(View.VISIBLE);
			findViewById(R.id.addFriend).setVisibility(View.GONE);
			findViewById(R.id.deleteFriend).setVisibility(View.GONE);
			findViewById(R.id.chating).setVisibility(View.GONE);
			findViewById(R.id.block).setVisibility(View.GONE);
		}
		else if(item.isFriend()) {
			// Friend: delete, chat and block are offered; add and unblock are hidden.
			findViewById(R.id.deleteFriend).setOnClickListener(this);
			findViewById(R.id.chating).setOnClickListener(this);
			findViewById(R.id.block).setOnClickListener(this);
			findViewById(R.id.deleteFriend).setVisibility(View.VISIBLE);
			findViewById(R.id.chating).setVisibility(View.VISIBLE);
			findViewById(R.id.block).setVisibility(View.VISIBLE);
			findViewById(R.id.cancelBlock).setVisibility(View.GONE);
			findViewById(R.id.addFriend).setVisibility(View.GONE);
		}
		else {
			// Neither friend nor blocked: add friend and block are offered.
			findViewById(R.id.addFriend).setOnClickListener(this);
			findViewById(R.id.block).setOnClickListener(this);
			findViewById(R.id.addFriend).setVisibility(View.VISIBLE);
			findViewById(R.id.block).setVisibility(View.VISIBLE);
			findViewById(R.id.cancelBlock).setVisibility(View.GONE);
			findViewById(R.id.deleteFriend).setVisibility(View.GONE);
			findViewById(R.id.chating).setVisibility(View.GONE);
		}

		// Profile pictures: cached addresses go to the adapter, unknown ones are requested
		int[] profileIndes = item.getProfileIndexArray();
		String address;
		// A set, so an index that appears twice in the profile array is requested only once.
		HashSet<Integer> nonFindProfileList = new HashSet<Integer>();

		// The database stays open only for this loop; getAddress gives an empty string for an
		// index with no cached file name.
		PictureIndexDbAdapter db = new PictureIndexDbAdapter(this).open();

		for(int i=0; i<profileIndes.length; i++) {
			address = db.getAddress(profileIndes[i]);
			if("".equals(address)) {
				nonFindProfileList.add(profileIndes[i]);
			}
			else {
				// addItem takes the position i, so each cell keeps its place in the profile order
				// even when other cells are filled in later.
				adapter.addItem(i, address);
			}
		}

		db.close();

		// With every picture cached, the grid refreshes now. Otherwise, the cached names added
		// above stay hidden until the PT10_ST72 receiver posts its refresh.
		if(nonFindProfileList.size() == 0) {
			adapter.notifyDataSetChanged();
		}
		else {
			requestPT10_ST71(nonFindProfileList.toArray(new Integer[0]));
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	/*                                    Protocol                                                 */
	/////////////////////////////////////////////////////////////////////////////////////////////////

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//    PT 08 - Chatting Protocol
	/////////////////////////////////////////////////////////////////////////////////////////////////
	private void requestPT8_ST04() { 
		// Opens a one-to-one chat with this user. The reply is either PT8_ST05 or PT8_ST07, so
		// both receivers are registered, and whichever fires first removes both.
		TokTokTokApplication.showProgressDialog(this, R.string.wait);   

		registerReceiversForChat();

		// The body holds a one-element array with the user code. The header carries the total
		// length, body size plus PacketHeader.SIZE, then protocol type 8 and subtype 4. Every
		// request in this class builds its header this way.
		InterfacePacketBody body = new Packet_PT8_ST04(new int[] { item.getuCode() });
		PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 8, 4);

		TelepathyPacket chatingRoomListPacket	= new TelepathyPacket( header, body );
		// The result does not come back from this call; it arrives later as a broadcast caught by
		// the receivers above.
		chatingRoomListPacket.threadSendSocket( this );
	}

	private void registerReceiversForChat() {
		registerAppReceiver(receiver_PT8_ST05, new IntentFilter(Packet_PT8_ST05.ID_STRING));
		registerAppReceiver(receiver_PT8_ST07, new IntentFilter(Packet_PT8_ST07.ID_STRING));
	}

	/**
	 * API level 33 added the export flag for receivers registered at run time.
	 * RECEIVER_NOT_EXPORTED limits these replies to broadcasts sent from inside the app; older
	 * versions use the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Both chat receivers are always registered together, so they are removed together;
	 * unregisterReceiver throws for a receiver that is not registered.
	 */
	private void unregisterReceiversForChat() {
		this.unregisterReceiver(receiver_PT8_ST05);
		this.unregisterReceiver(receiver_PT8_ST07);
	}

	private final BroadcastReceiver receiver_PT8_ST05 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TokTokTokApplication.dismissProgressDialog();
			Log.i("receiver_PT8_ST5", "\u00e4\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			// Removing both receivers here stops a later PT8_ST07 reply from opening a second chat
			// room.
			unregisterReceiversForChat();

			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST05.ID_STRING);
			Packet_PT8_ST05 body = new Packet_PT8_ST05(data);

			Intent nextIntent = new Intent(ProfileViewActivity.this, ChatingRoomActivity.class);
			// The room index is passed as a String under the extra key "ChatingRoomActivity".
			nextIntent.putExtra("ChatingRoomActivity", body.getRoomIndex()+"");
			startActivity(nextIntent);
		} 
	};

	private final BroadcastReceiver receiver_PT8_ST07 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TokTokTokApplication.dismissProgressDialog();

			Log.i("receiver_PT8_ST7", "\u00e4\ufffd\ufffd \ufffd\ufffd \ufffd\u07fa\ufffd");
			unregisterReceiversForChat();

			byte[] data = intent.getByteArrayExtra(Packet_PT8_ST07.ID_STRING);
			Packet_PT8_ST07 body = new Packet_PT8_ST07(data);

			// Only the index of nextItem goes into the intent; the title set below is not
			// forwarded.
			RoomListDTO nextItem = new RoomListDTO();
			nextItem.setIndex(body.getIndex());
			nextItem.setTitle(item.getName());

			Intent nextIntent = new Intent(ProfileViewActivity.this, ChatingRoomActivity.class);
			nextIntent.putExtra("ChatingRoomActivity", nextItem.getIndex()+"");
			ProfileViewActivity.this.startActivity(nextIntent);
		}
	};

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//    PT 10 - Profile Protocol
	/////////////////////////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////	
	// 	     request PT10_ST3, receive PT10_ST4
	///////////////////////////////////////////////////////
	private void requestPT10_ST03(int ucode) {
		// Fetches one user's profile by user code, and the PT10_ST04 receiver turns it into item.
		// The unblock reply also calls this to reload the screen.
		TokTokTokApplication.showProgressDialog(this, R.string.wait);

		registerAppReceiver(receiver_PT10_ST04, new IntentFilter(Packet_PT10_ST04.ID_STRING));

		// create body
		InterfacePacketBody body = new Packet_PT10_ST03(new Integer[] { ucode });
		// create header
		PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 10, 3);
		// send packet
		TelepathyPacket profileRequestPacket	= new TelepathyPacket( header, body );
		profileRequestPacket.threadSendSocket( this );
	}

	private final BroadcastReceiver receiver_PT10_ST04 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PT10_ST4_Receiver", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			// Unregistering first makes the receiver fire once per request.
			unregisterReceiver(receiver_PT10_ST04);
			TokTokTokApplication.dismissProgressDialog();

			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST04.ID_STRING);
			Packet_PT10_ST04 body = new Packet_PT10_ST04(data);
			// Only the first profile is read, because the request names a single user code.
			Packet_PT10_ST02 profile = body.getProfiles()[0];

			// The profile fields are copied in the order the PersonDTO constructor takes them; the
			// PT10_ST42 receiver uses the same mapping.
			item = new PersonDTO(profile.getUcode(),
					profile.getGender(),
					profile.getAge(),
					profile.getProfileIndexs(),
					profile.getName(),
					profile.getStateMsg(),
					profile.getIntroMsg(),
					profile.isFriend(),
					profile.isBlock());

			setInfoLayout();
		}
	};

	/**
	 * Asks the server for the file names of picture indexes that the local cache does not have.
	 */
	private void requestPT10_ST71(Integer[] profileIndexes) {
		// askedPictures is replaced, not extended, so the receiver matches only the indexes of the
		// latest request.
		askedPictures = new HashSet<Integer>(Arrays.asList(profileIndexes));
		registerAppReceiver(receiver_PT10_ST72, new IntentFilter(Packet_PT10_ST72.ID_STRING));

		InterfacePacketBody body = new Packet_PT10_ST71(profileIndexes);
		PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 10, 71);
		TelepathyPacket packet = new TelepathyPacket(header, body);
		packet.threadSendSocket(this);
	}

	private final BroadcastReceiver receiver_PT10_ST72 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT10_ST72", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			// A reply naming a picture not asked for answers another screen's request: ours is yet to come.
			for (Packet_PT10_ST72.Picture picture : new Packet_PT10_ST72(intent.getByteArrayExtra(Packet_PT10_ST72.ID_STRING)).getProfiles()) {
				if (!askedPictures.contains(picture.getIndex()))
					return;
			}
			// The receiver stays registered until a reply arrives whose every picture index is in
			// askedPictures.
			unregisterReceiver(receiver_PT10_ST72);

			// The extra is parsed a second time here; the parse above served only the membership
			// check.
			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST72.ID_STRING);
			Packet_PT10_ST72 body = new Packet_PT10_ST72(data);
			Packet_PT10_ST72.Picture[] profiles = body.getProfiles();

			PictureIndexDbAdapter db = new PictureIndexDbAdapter(ProfileViewActivity.this).open();

			int[] array = item.getProfileIndexArray();
			for(int i=0; i<profiles.length; i++) {
				// Every returned name is cached under its index, so a later visit finds it in
				// setInfoLayout without sending a request.
				db.insert(profiles[i].getIndex(), profiles[i].getFileName());

				// The inner loop puts the name at every grid position whose index matches.
				// Example: an array {7, 9, 7} and a picture with index 7 fill positions 0 and 2.
				for(int j=0; j<array.length; j++) {
					if(profiles[i].getIndex() == array[j])
						adapter.addItem(j, profiles[i].getFileName());
				}
			}

			db.close();

			// The refresh is posted to the grid's message queue, so it runs after this method
			// returns, on the thread that owns the view.
			gridView.post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	};

	///////////////////////////////////////////////////////	
	// 	     request PT10_ST40, receive PT10_ST42
	///////////////////////////////////////////////////////
	private void requestPT10_ST40(int ucode) {
		// Friend-add request: the header uses subtype 40, and the reply is PT10_ST42.
		TokTokTokApplication.showProgressDialog(this, R.string.wait);

		registerAppReceiver(receiver_PT10_ST42, new IntentFilter(Packet_PT10_ST42.ID_STRING));

		// create body
		InterfacePacketBody body = new Packet_PT10_ST43(ucode);
		// create header
		PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 10, 40);
		// send packet
		TelepathyPacket profileRequestPacket	= new TelepathyPacket( header, body );
		profileRequestPacket.threadSendSocket( this );
	}

	/**
	 * The reply carries the updated profile, so the screen is rebuilt in place and now shows the
	 * friend buttons.
	 */
	private final BroadcastReceiver receiver_PT10_ST42 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TokTokTokApplication.dismissProgressDialog();
			Log.i("receiver_PT10_ST42", "\u0123\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiver(receiver_PT10_ST42);

			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST42.ID_STRING);
			Packet_PT10_ST42 body = new Packet_PT10_ST42(data);
			Packet_PT10_ST02 profile = body.getItem();

			item = new PersonDTO(profile.getUcode(),
					profile.getGender(),
					profile.getAge(),
					profile.getProfileIndexs(),
					profile.getName(),
					profile.getStateMsg(),
					profile.getIntroMsg(),
					profile.isFriend(),
					profile.isBlock());

			setInfoLayout();
		}
	};

	///////////////////////////////////////////////////////	
	// 	     request PT10_ST43, receive PT10_ST44
	///////////////////////////////////////////////////////
	private void requestPT10_ST43(int ucode) {
		// Friend-delete request; the PT10_ST44 reply carries a result code.
		TokTokTokApplication.showProgressDialog(this, R.string.wait);

		registerAppReceiver(receiver_PT10_ST44, new IntentFilter(Packet_PT10_ST44.ID_STRING));

		// create body
		InterfacePacketBody body = new Packet_PT10_ST43(ucode);
		// create header
		PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 10, 43);
		// send packet
		TelepathyPacket profileRequestPacket	= new TelepathyPacket( header, body );
		profileRequestPacket.threadSendSocket( this );
	}

	private final BroadcastReceiver receiver_PT10_ST44 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TokTokTokApplication.dismissProgressDialog();
			Log.i("receiver_PT10_ST44", "\u0123\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiver(receiver_PT10_ST44);

			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST44.ID_STRING);
			Packet_PT10_ST44 body = new Packet_PT10_ST44(data);

			// Success closes the screen and failure leaves it open. Any other result code only
			// dismisses the dialog, with no toast.
			switch(body.getResult()) {
			case Packet_PT10_ST44.RESULT_FAIL:
				TokTokTokApplication.showToast(ProfileViewActivity.this, R.string.fail);
				break;
			case Packet_PT10_ST44.RESULT_SUCCESS:
				TokTokTokApplication.showToast(ProfileViewActivity.this, R.string.success);
				finish();
				break;
			}
		}
	};

	///////////////////////////////////////////////////////	
	// 	     request PT10_ST50, receive PT10_ST58
	///////////////////////////////////////////////////////
	private void requestPT10_ST50(int ucode) {
		// Block request with subtype 50; the PT10_ST58 reply carries a result code.
		TokTokTokApplication.showProgressDialog(this, R.string.wait);

		registerAppReceiver(receiver_PT10_ST58, new IntentFilter(Packet_PT10_ST58.ID_STRING));

		// create body
		InterfacePacketBody body = new Packet_PT10_ST50(ucode);
		// create header
		PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 10, 50);
		// send packet
		TelepathyPacket packet	= new TelepathyPacket( header, body );
		packet.threadSendSocket( this );
	}

	private final BroadcastReceiver receiver_PT10_ST58 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TokTokTokApplication.dismissProgressDialog();
			Log.i("receiver_PT10_ST58", "\u0123\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiver(receiver_PT10_ST58);

			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST58.ID_STRING);
			Packet_PT10_ST58 body = new Packet_PT10_ST58(data);

			// As with delete, success finishes the screen and failure only shows a toast.
			switch(body.getResult()) {
			case Packet_PT10_ST58.SUCCESS:
				TokTokTokApplication.showToast(ProfileViewActivity.this, R.string.success);
				finish();
				break;
			case Packet_PT10_ST58.FAIL:
				TokTokTokApplication.showToast(ProfileViewActivity.this, R.string.fail);
				break;
			}
		}
	};

	///////////////////////////////////////////////////////	
	// 	     request PT10_ST51, receive PT10_ST59
	///////////////////////////////////////////////////////
	private void requestPT10_ST51(int ucode) {
		// Unblock request with subtype 51; the PT10_ST59 reply reports failure or one of two
		// success codes.
		TokTokTokApplication.showProgressDialog(this, R.string.wait);

		registerAppReceiver(receiver_PT10_ST59, new IntentFilter(Packet_PT10_ST59.ID_STRING));

		// create body
		InterfacePacketBody body = new Packet_PT10_ST51(ucode);
		// create header
		PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 10, 51);
		// send packet
		TelepathyPacket packet = new TelepathyPacket( header, body );
		packet.threadSendSocket( this );
	}

	private final BroadcastReceiver receiver_PT10_ST59 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TokTokTokApplication.dismissProgressDialog();
			Log.i("receiver_PT10_ST59", "\u0123\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			unregisterReceiver(receiver_PT10_ST59);

			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST59.ID_STRING);
			Packet_PT10_ST59 body = new Packet_PT10_ST59(data);

			// Both success codes reload the profile by the user code in the reply instead of
			// finishing. The reload registers the PT10_ST04 receiver again and redraws the buttons
			// for the new state.
			switch(body.getResult()) {
			case Packet_PT10_ST59.FAIL:
				TokTokTokApplication.showToast(ProfileViewActivity.this, R.string.fail);
				break;
			case Packet_PT10_ST59.SUCCESS_FRIEND:
				TokTokTokApplication.showToast(ProfileViewActivity.this, R.string.success);
				requestPT10_ST03(body.getUcode());
				break;
			case Packet_PT10_ST59.SUCCESS_NON_FRIEND:
				TokTokTokApplication.showToast(ProfileViewActivity.this, R.string.success);
				requestPT10_ST03(body.getUcode());
				break;
			}
		}
	};
}
