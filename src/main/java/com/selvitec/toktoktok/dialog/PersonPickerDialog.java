/*
 * Lets the user pick one other member of a room and sends the server the type 8 subtype 25 request
 * for that person, with the room index. The member codes come in through getInstance. The first
 * onResume asks for their profiles with a 10/3 packet while a progress bar sits in the list as a
 * header. The ST04 reply fills the adapter, takes photo URLs from the local picture-index
 * database, removes the header and asks with 10/71 for photos not in the database. The ST72 reply
 * stores those photos and updates matching rows. Tapping use registers receivers for ST26, ST27
 * and ST33 and sends 8/25. Any of those replies closes the dialog. onPause unregisters all five
 * receivers.
 */
package com.selvitec.toktoktok.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.adapter.NoneFriendListAdapter;
import com.selvitec.toktoktok.database.PictureIndexDbAdapter;
import com.selvitec.toktoktok.dto.PersonDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST25;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST26;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST27;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST33;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST02;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST03;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST04;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST71;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST72;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class PersonPickerDialog extends DialogFragment implements OnClickListener, OnItemClickListener{
	/**
	 * Codes equal to TokTokTokApplication.uCode are left out, so the list never offers the current
	 * user. A null array throws here.
	 */
	public static PersonPickerDialog getInstance(int roomIndex, Integer[] indexs){
		PersonPickerDialog newInstance = new PersonPickerDialog();
		Bundle args = new Bundle();
		args.putInt("roomIndex", roomIndex);
		ArrayList<Integer> index = new ArrayList<Integer>();
		for(int i=0;i<indexs.length;i++)
			if(indexs[i] != TokTokTokApplication.uCode)
				index.add(indexs[i]);
		args.putIntegerArrayList("indexs", index);
		newInstance.setArguments(args);
		return newInstance;
	}
	private Context mContext;
	private ListView listView;
	private NoneFriendListAdapter adapter;
	private ProgressBar progress;
	private int roomIndex;
	/**
	 * This stays -1 until a row is tapped. adapter.getItem(-1) then throws, and onClick turns that
	 * into the block_message3 toast.
	 */
	private int selectItemPosition = -1;
	private Integer[] indexs;

	@Override
	public void onAttach(Activity activity) {
		mContext = activity;
		roomIndex = getArguments().getInt("roomIndex");
		// The list is turned back into an Integer[] because the 10/3 packet takes an array.
		indexs = getArguments().getIntegerArrayList("indexs").toArray(new Integer[0]);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View view = inflater.inflate(R.layout.dialog_person_picker, null);
		// The progress bar is the list header while profiles load. Whether a header is still
		// attached is how onResume knows the list has not arrived yet.
		progress = new ProgressBar(mContext);

		view.findViewById(R.id.use).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		adapter = new NoneFriendListAdapter(mContext);
		listView = (ListView)view.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView after an adapter is set. Passing false makes it unselectable.
		listView.addHeaderView(progress,null,false);
		listView.setAdapter(adapter);


		return view;
	}






	//
	//[START BROADCAST] PT10_ST04 Receiver - 친구정보 불러오기 응답 데이터
	//	응답과 동시에 언레지스터
	//
	private final BroadcastReceiver receiver_PT10_ST4 = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("receiver_PT10_ST4", "\ufffd\u067c\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
			// The receiver unregisters itself at once, so each 10/3 request is matched with
			// exactly one reply.
			mContext.unregisterReceiver(receiver_PT10_ST4);
			byte[] data = intent.getByteArrayExtra(Packet_PT10_ST04.ID_STRING);
			Packet_PT10_ST04 packet_PT10_ST04 = new Packet_PT10_ST04(data);
			Packet_PT10_ST02[] profiles = packet_PT10_ST04.getProfiles();
			HashSet<Integer> nonFindProfileIndexList = new HashSet<Integer>();

			/////////////////////////////////////////////////////////////
			////////////친구목록 표시 작업 //////////////////////////////
			/////////////////////////////////////////////////////////////
			adapter.getList().clear();
			//DB어답터 오픈
			PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
			// The adapter list was cleared first, so a repeated reply rebuilds the rows and does
			// not append to them.
			for(Packet_PT10_ST02 profile: profiles){
				PersonDTO item = new PersonDTO(
						profile.getUcode(),
						profile.getGender(),
						profile.getAge(),
						profile.getProfileIndexs(),
						profile.getName(),
						profile.getStateMsg(),
						profile.getIntroMsg(),
						profile.isFriend(),
						profile.isBlock()
						);
				// The database is only checked when the person has profile indexes and the last
				// one is not 0. An empty string from getAddress means no cached URL. Missing
				// indexes go into a HashSet, so if two people share index 40 it is requested only
				// once.
				if(item.getProfileIndexArray().length != 0 && item.getLastProfileIndex() != 0){
					String profileUrl = db.getAddress(item.getLastProfileIndex());
					//DB 인덱스에 매핑된 프로파일 URL 주소값이 없다면...
					if("".equals(profileUrl)){
						//DB 인덱스를 임시 저장
						nonFindProfileIndexList.add(item.getLastProfileIndex());
					}else{
						//DB 인덱스에 매핑된 프로파일 URL 주소값 입력
						item.setProfileUrls(0, profileUrl);
					}
				}
				adapter.getList().add(item);
			}
			// The rows are sorted by PersonDTO's own ordering before they are shown, so they never
			// appear unsorted.
			Collections.sort(adapter.getList());
			// The database is closed only after every lookup in the loop has run.
			db.close();
			//프로그래스를 뺀다.
			listView.removeHeaderView(progress);
			// The header goes before the data change is signalled, so once rows exist, list
			// positions equal adapter indexes, which selectItemPosition relies on.
			adapter.notifyDataSetChanged();


			/////////////////////////////////////////////////////////////
			////////////프로파일 사진 불러오기 작업 //////////////////////
			/////////////////////////////////////////////////////////////
			//사진 불러오기
			if(nonFindProfileIndexList.size() != 0){  //DB에 수록되지 않은 사진 목록이 있다면...
				// The photo request and its receiver only happen when some index was not in the
				// database.
				requestPT10_ST71(nonFindProfileIndexList.toArray(new Integer[0]));
			}
		}};

		//
		// [START BROADCAST] PT10_ST72 RECEIVER 프로파일 사진 응답 받기
		// 
		private final BroadcastReceiver receiver_PT10_ST72 = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("PT10_ST72_Receiver", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
				//receiver 해제
				mContext.unregisterReceiver(receiver_PT10_ST72);
				//패킷 리시브
				byte[] data = intent.getByteArrayExtra(Packet_PT10_ST72.ID_STRING);
				// The receiver unregistered itself above, so each photo request is handled once.
				Packet_PT10_ST72 packet_PT10_ST72 = new Packet_PT10_ST72(data);
				//사진 정보를 얻고
				Packet_PT10_ST72.Picture[] profilePics = packet_PT10_ST72.getProfiles();
				//데이터베이스에 삽입
				PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
				// Each photo is saved to the database so a later load finds its URL locally. The
				// inner loop updates every row whose last profile index matches, so two rows with
				// index 40 both get the file name of photo 40.
				for(int i=0; i< profilePics.length; i++){
					db.insert(profilePics[i].getIndex(), profilePics[i].getFileName());
					for(int j=0;j<adapter.getCount(); j++){
						if(adapter.getItem(j).getLastProfileIndex() == profilePics[i].getIndex())
							adapter.getItem(j).setProfileUrls(0, profilePics[i].getFileName());
					}
				}
				db.close();
				// The list is refreshed once, after all the photos have been applied.
				adapter.notifyDataSetChanged();
			}
		};

		//
		// [START BROADCAST] PT08_ST26 Receiver
		// 
		private final BroadcastReceiver receiver_PT8_ST26 = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("receiver_PT8_ST26", "\ufffd\u0538\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
				// None of the three result receivers unregisters itself. Dismissing the fragment
				// leads to onPause, which removes all of them.
				TokTokTokApplication.showToast(mContext, R.string.success);
				TokTokTokApplication.dismissProgressDialog();
				dismiss();
			}
		};

		//
		// [START BROADCAST] PT08_ST27 Receiver
		// 
		private final BroadcastReceiver receiver_PT8_ST27 = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("receiver_PT8_ST27", "\ufffd\u0538\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
				// ST27 closes the dialog with no toast.
				TokTokTokApplication.dismissProgressDialog();
				dismiss();
			}
		};

		//
		// [START BROADCAST] PT08_ST33 Receiver - 어빌리티 부족
		// 
		private final BroadcastReceiver receiver_PT8_ST33 = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("receiver_PT8_ST33", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
				// ST33 shows the block_lack_ability text before closing.
				TokTokTokApplication.showToast(mContext, R.string.block_lack_ability);
				TokTokTokApplication.dismissProgressDialog();
				dismiss();
			}
		};

		@Override
		public void onPause() {
			super.onPause();
			// Each call has its own try because, depending on how far the flow got, any of these
			// may not be registered, and unregisterReceiver throws then.
			try{mContext.unregisterReceiver(receiver_PT10_ST4);}catch(Exception e){}
			try{mContext.unregisterReceiver(receiver_PT10_ST72);}catch(Exception e){}
			try{mContext.unregisterReceiver(receiver_PT8_ST26);}catch(Exception e){}
			try{mContext.unregisterReceiver(receiver_PT8_ST27);}catch(Exception e){}
			try{mContext.unregisterReceiver(receiver_PT8_ST33);}catch(Exception e){}
			TokTokTokApplication.globalUtil.pause(0);
		}

		@Override
		public void onResume() {
			super.onResume();
			// onPause drops the list's receiver, so the list is asked for until it comes.
			if(listView.getHeaderViewsCount() != 0)
				requestPT10_ST03(indexs);
			// globalUtil.resume here pairs with globalUtil.pause(0) in onPause.
			TokTokTokApplication.globalUtil.resume();
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.cancel:
				dismiss();
				break;
			case R.id.use:
				try{
					// A row with a code of -1 is ignored without a message. Any exception, such as
					// from no selection, shows block_message3.
					if(adapter.getItem(selectItemPosition).getuCode() != -1){
						// The result receivers are registered before the send so a fast reply is
						// not lost.
						registerReceiverForPT8_ST25();
						requestPT8_ST25(adapter.getItem(selectItemPosition).getuCode());
					}
				}catch(Exception e){
					TokTokTokApplication.showToast(mContext, R.string.block_message3);
				}
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The header is gone before any row exists, so the position can be used directly as
			// the adapter index.
			selectItemPosition = position;
		}

		//
		// [START NETWORK PACKET SEND] PT10_ST03 친구 정보 요청
		//
		private void requestPT10_ST03(Integer[] uCodes) {
			//브로트 캐스트 리시버 등록
			mContext.registerReceiver(receiver_PT10_ST4, new IntentFilter(Packet_PT10_ST04.ID_STRING));
			//데이터 생성~
			InterfacePacketBody body = new Packet_PT10_ST03(uCodes);
			// Type 10 subtype 3. The length field is the body size plus PacketHeader.SIZE.
			PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 10, 3);
			TelepathyPacket packet = new TelepathyPacket(header, body);
			packet.threadSendSocket(mContext);
		}

		//
		//[START NETWORK PACKET SEND] PT10_ST71 프로파일 사진 요청
		//
		private void requestPT10_ST71(Integer[] profileIndexArray) {
			// The receiver is registered before sending, and only when some photos are missing,
			// because receiver_PT10_ST72 unregisters itself on reply.
			mContext.registerReceiver(receiver_PT10_ST72, new IntentFilter(Packet_PT10_ST72.ID_STRING));
			InterfacePacketBody body = new Packet_PT10_ST71(profileIndexArray);
			PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 10, 71);
			TelepathyPacket packet = new TelepathyPacket(header, body);
			packet.threadSendSocket(mContext);
		}
		//
		// [START NETWORK PACKET SEND] PT08_ST25 텔레패시 채팅 요청
		//
		private void requestPT8_ST25(int ucode) {
			// The progress dialog is dismissed by whichever of the ST26, ST27 or ST33 receivers
			// fires.
			TokTokTokApplication.showProgressDialog(mContext, R.string.wait);
			InterfacePacketBody body = new Packet_PT8_ST25(roomIndex, ucode);
			PacketHeader header = new PacketHeader(body.getSize()+PacketHeader.SIZE, 8, 25);
			TelepathyPacket packet = new TelepathyPacket(header, body);
			packet.threadSendSocket(mContext);
		}

		//
		// PT08_ST26 / PT08_ST27 / PT08_ST33 결과 리시버 등록
		//
		private void registerReceiverForPT8_ST25(){
			// The three filters cover every reply this code handles for the 8/25 request.
			mContext.registerReceiver(receiver_PT8_ST26, new IntentFilter(Packet_PT8_ST26.ID_STRING));
			mContext.registerReceiver(receiver_PT8_ST27, new IntentFilter(Packet_PT8_ST27.ID_STRING));
			mContext.registerReceiver(receiver_PT8_ST33, new IntentFilter(Packet_PT8_ST33.ID_STRING));
		}
	}
