/*
 * Shows the user's chat rooms, loading the cached list from the room database on first attach and
 * refreshing it from the server on every resume. requestPT8_ST31 registers receiver_PT8_ST32 and
 * sends the room-list request. That receiver rebuilds the adapter, persists the rooms in the
 * background and requests any picture addresses it can't find locally, which receiver_PT10_ST72
 * then fills in. receiver_PT8_ST11 stays registered while the tab is visible and updates a room
 * when a new message arrives, refetching the whole list if the room is unknown. onPause removes
 * all three receivers.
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
import com.selvitec.toktoktok.ChoiceActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.adapter.RoomListAdatper;
import com.selvitec.toktoktok.database.PictureIndexDbAdapter;
import com.selvitec.toktoktok.database.RoomListDatabaseAdapter;
import com.selvitec.toktoktok.dto.MsgDTO;
import com.selvitec.toktoktok.dto.RoomListDTO;
import com.selvitec.toktoktok.packet.InterfacePacketBody;
import com.selvitec.toktoktok.packet.PacketHeader;
import com.selvitec.toktoktok.packet.TelepathyPacket;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST01;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST11;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST31;
import com.selvitec.toktoktok.packet.pt08.Packet_PT8_ST32;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST71;
import com.selvitec.toktoktok.packet.pt10.Packet_PT10_ST72;
import com.selvitec.toktoktok2.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * 채팅 탭(방 창)
 */
public class Tab1_Fragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
    private ListView listView;
    private ProgressBar progress;
    private Context mContext;
    /**
     * An instance field, unlike the friends tab's static adapter: it survives reattachment of this
     * fragment instance, but each new fragment instance reloads from the database.
     */
    private RoomListAdatper adapter;
    
    /**
     * onPause() 혹은 onResume() 되어도 OnAttach() , OnCreate() 는 중복호출 되지 않는다.
     */
    @Override
    public void onAttach(Activity activity)
    {// 초반 생성
        super.onAttach(activity);
        
        // context 초기화
        mContext = activity;
        
        // Returns when this fragment instance is reattached with its adapter already built,
        // keeping the rooms it holds.
        if (adapter != null) return;
        
        // 사용자 데이터 (채팅리스트) 로드
        ArrayList<RoomListDTO> list = RoomListDatabaseAdapter.getInstance(activity).getRoomList();
        adapter = new RoomListAdatper(mContext);
        adapter.getList().addAll(list);
        // Sorted by the rooms' natural ordering, the same sort applied after each refresh and each
        // new message.
        Collections.sort(adapter.getList());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {// 레이아웃 Resource 에서 생성
        View view = inflater.inflate(R.layout.fragment_tab1, container, false);
        
        // 타이틀 설정
        ((TextView) view.findViewById(R.id.titlebarText)).setText(R.string.title_tab1);
        
        // UI 와 변수 연결
        TextView rightBtn = ((TextView) view.findViewById(R.id.titlebarRightBtn));
        
        // 버튼 연결
        rightBtn.setVisibility(View.VISIBLE);
        // The title bar's right button is shown as a plus, and its clicks go to onClick.
        rightBtn.setText(R.string.plus);
        rightBtn.setOnClickListener(this);
        
        // UI 와 변수 연결
        listView = (ListView) view.findViewById(R.id.listView1);
        progress = (ProgressBar) view.findViewById(R.id.progressBar1);
        
        // 리스트 뷰 어댑터 연결
        listView.setAdapter(adapter);
        
        // 아이템 온 클릭 리스너 연결
        listView.setOnItemClickListener(this);
        
        return view;
    }
    
    @Override
    public void onClick(View v)
    {// 추가 버튼 클릭시
        
        Intent intent = new Intent(mContext, ChoiceActivity.class);
        // Passes 0 as ChoiceActivity_What and the current room list as ChoiceActivity_Items, so
        // the chooser receives the rooms as they are shown right now.
        intent.putExtra("ChoiceActivity_What", 0);
        intent.putExtra("ChoiceActivity_Items", adapter.getList());
        mContext.startActivity(intent);
        
    }
    
    @Override
    public void onResume()
    {// 화면에 보일때 호출
        // Besides the room request, resume registers receiver_PT8_ST11. Unlike the reply
        // receivers, it doesn't unregister itself and stays active until onPause.
        super.onResume();
        
        // 서버에 채팅방 리스트 요청
        requestPT8_ST31();
        
        // 브로드 캐스트 리시버 등록
        mContext.registerReceiver(receiver_PT8_ST11, new IntentFilter(Packet_PT8_ST11.ID_STRING));
        
        TokTokTokApplication.globalUtil.resume();
    }
    
    
    @Override
    public void onPause()
    {// 화면에서 보이지 않게될때 호출
        super.onPause();
        
        // Unregistered one by one in separate try blocks: the reply receivers may already have
        // removed themselves, and unregisterReceiver throws for a receiver that isn't registered.
        try
        {
            mContext.unregisterReceiver(receiver_PT8_ST32);
        }
        catch (Exception e)
        {
        }
        
        try
        {
            mContext.unregisterReceiver(receiver_PT8_ST11);
        }
        catch (Exception e)
        {
        }
        
        try
        {
            mContext.unregisterReceiver(receiver_PT10_ST72);
        }
        catch (Exception e)
        {
        }
        
        TokTokTokApplication.globalUtil.pause(1);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {// 리스트 아이템 클릭시
        // 방 코드와 함께 액티비티 시작
        Intent intent = new Intent(mContext, ChatingRoomActivity.class);
        // There is no position adjustment here because this list has no header view; the room
        // index is passed as a string.
        intent.putExtra("ChatingRoomActivity", "" + adapter.getList().get(position).getIndex());
        mContext.startActivity(intent);
    }
    
    /**
     * 서버에 채팅방 리스트 요청
     */
    private void requestPT8_ST31()
    {
        // As in the friends tab, the spinner appears only when there are no cached rooms to show.
        if (adapter.isEmpty()) progress.setVisibility(View.VISIBLE);
        else progress.setVisibility(View.GONE);
        
        // 소켓 이벤트 리시버 등록
        mContext.registerReceiver(receiver_PT8_ST32, new IntentFilter(Packet_PT8_ST32.ID_STRING));
        
        // 패킷 작성
        InterfacePacketBody packetBody = new Packet_PT8_ST31(TokTokTokApplication.uCode);
        // The body carries the current user's uCode, and the header numbers match the PT and ST
        // numbers of the body class name.
        PacketHeader packetHeader = new PacketHeader(packetBody.getSize() + PacketHeader.SIZE, 8, 31);
        TelepathyPacket packet = new TelepathyPacket(packetHeader, packetBody);
        
        // 패킷 전송
        packet.threadSendSocket(mContext);
    }
    
    /**
     * 서버에 유저들의 프로필 사진을 요청
     */
    private void requestPT10_ST71(Integer[] profileIndexArray)
    {
        // 소켓 이벤트 리시버 등록
        mContext.registerReceiver(receiver_PT10_ST72, new IntentFilter(Packet_PT10_ST72.ID_STRING));
        
        // 패킷 작성
        InterfacePacketBody packetBody = new Packet_PT10_ST71(profileIndexArray);
        PacketHeader packetHeader = new PacketHeader(packetBody.getSize() + PacketHeader.SIZE, 10, 71);
        TelepathyPacket packet = new TelepathyPacket(packetHeader, packetBody);
        
        // 패킷 전송
        packet.threadSendSocket(mContext);
    }
    
    /**
     * 서버에서 수신된 Packet_PT8_ST32 Object를 추출해 어댑터에 업데이트 <br />
     * 업데이트 이후, 유저의 프로필 사진이 없을경우, PT10_ST71 을 요청
     */
    private final BroadcastReceiver receiver_PT8_ST32 = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("receiver_PT8_ST32", "\u00e4\ufffd\u00f9\ufffd \ufffd\ufffd\ufffd\ufffd\u022d \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
            // 리시버 해제
            mContext.unregisterReceiver(receiver_PT8_ST32);
            
            byte[] data = intent.getByteArrayExtra(Packet_PT8_ST32.ID_STRING);
            
            // object 화
            Packet_PT8_ST32 recvPacket_PT8_ST32 = new Packet_PT8_ST32(data);
            
            // Data값 뽑기
            Packet_PT8_ST01[] rooms = recvPacket_PT8_ST32.getRoomList();
            
            // 프로필 사진 DB 열기
            PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
            
            // 요청 리스트 생성
            HashSet<Integer> set = new HashSet<Integer>();
            
            // 리스트 비우기
            adapter.getList().clear();
            
            // 정보 할당
            for (Packet_PT8_ST01 room : rooms)
            {
                String path;
                
                // Only rooms of TYPE_FRIEND_1 or TYPE_FRIEND_N are added. A room of any other type
                // falls through the switch and is left out of both the list and what gets
                // persisted.
                switch (room.getType())
                {
                    case Packet_PT8_ST01.TYPE_FRIEND_1:
                    case Packet_PT8_ST01.TYPE_FRIEND_N:
                        RoomListDTO item1 = new RoomListDTO(room.getIndex(), room.getType(), room.getFirstUcode(),
                                room.getCreateTime(), room.getTitle(), room.getLastMsg(), room.getSearchWord(),
                                room.getNonReadNum(), room.getAge(), room.getGender(), room.getAlarm());
                        
                        adapter.getList().add(item1);
                        
                        // Picture addresses are looked up with the room's first uCode as the key,
                        // and its string form keys the adapter's picIndexKey map. A first uCode of
                        // zero skips the lookup.
                        if (item1.getFirstUcode() != 0)
                        {
                            path = db.getAddress(item1.getFirstUcode());
                            
                            // A null or empty address counts as missing; the set keeps each uCode
                            // once even when it heads several rooms.
                            if (path == null || "".equals(path)) set.add(item1.getFirstUcode());
                            else adapter.getPicIndexKey().put(item1.getFirstUcode() + "", path);
                        }
                        break;
                    
                    
                }
                
            }
            
            // 프로필 사진 DB 닫기
            db.close();
            
            // 정렬
            Collections.sort(adapter.getList());
            
            // 로딩 바 제거
            progress.setVisibility(View.GONE);
            
            // 어댑터 데이터셋 갱신
            adapter.notifyDataSetChanged();
            
            // 프로필 URL이 필요한 경우, 다시 요청
            if (set.size() != 0) requestPT10_ST71(set.toArray(new Integer[0]));
            
            // 별도 쓰레드로 로컬 데이터베이스에 업데이트 (목록은 UI 쓰레드에서 복사)
            final RoomListDTO[] roomArray = adapter.getList().toArray(new RoomListDTO[0]);
            // Persists on a background thread from the array snapshot taken above, so the
            // UI-thread list can change meanwhile without affecting the write.
            new Thread()
            {
                public void run()
                {
                    RoomListDatabaseAdapter db = RoomListDatabaseAdapter.getInstance(mContext);
                    db.putRoomList(roomArray);
                }
            }.start();
        }
    };
    
    /**
     * 서버로부터 프로필 사진 주소를 수신받아 내부 DB와 어댑터에 저장
     */
    private final BroadcastReceiver receiver_PT10_ST72 = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("PT10_ST72_Receiver", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
            // 브로드캐스트 해제
            mContext.unregisterReceiver(receiver_PT10_ST72);
            
            byte[] data = intent.getByteArrayExtra(Packet_PT10_ST72.ID_STRING);
            
            // object 생성
            Packet_PT10_ST72 packet = new Packet_PT10_ST72(data);
            
            Packet_PT10_ST72.Picture[] profiles = packet.getProfiles();
            
            // 프로필 URL을 내부 DB에 저장
            PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
            // Each returned index goes into the picture database and also into picIndexKey under
            // its string form. These are the same keys receiver_PT8_ST32 uses, so rooms waiting on
            // that uCode show the picture after the notify.
            for (int i = 0; i < profiles.length; i++)
            {
                db.insert(profiles[i].getIndex(), profiles[i].getFileName());
                adapter.getPicIndexKey().put(profiles[i].getIndex() + "", profiles[i].getFileName());
            }
            // 데이터 베이스 닫기
            db.close();
            
            // 뷰 업데이트
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * 서버로부터 새로운 채팅 메세지를 받고 처리하는 리시버
     */
    private final BroadcastReceiver receiver_PT8_ST11 = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            Log.i("receiver_PT8_ST11", "\u00e4\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
            
            byte[] data = intent.getByteArrayExtra(Packet_PT8_ST11.ID_STRING);
            
            // MsgDTO 생성
            MsgDTO msg = new Packet_PT8_ST11(data).getMsgDTO();
            
            // 채팅 상태가 1 또는 100 인 경우에만 방 목록 갱신
            if (msg.getChatState() == MsgDTO.STATE_COMPLETE || msg.getChatState() == MsgDTO.STATE_ETC)
            {
                // Searches for the message's room by index. On a match, the unread count rises by
                // one, the last message and time take the message's values, and the list is
                // re-sorted and redrawn.
                boolean haveRoom = false;
                for (RoomListDTO room : adapter.getList())
                {
                    Log.i("QEQWE : " + room.getIndex(), "QWEQWE : " + msg.getRoomIndex());
                    if (room.getIndex() == msg.getRoomIndex())
                    {
                        room.setNonReadNum(room.getNonReadNum() + 1);
                        room.setLastMsg(msg.getMsg());
                        room.setCreateTime(msg.getSendTime());
                        haveRoom = true;
                        Collections.sort(adapter.getList());
                        adapter.notifyDataSetChanged();
                        // Leaves the loop right after the list was re-sorted, so iteration doesn't
                        // continue over the reordered list.
                        break;
                    }
                }
                // A message for a room missing from the list triggers a full room-list refresh,
                // which registers receiver_PT8_ST32 again.
                if (!haveRoom)
                {
                    requestPT8_ST31();
                }
            }
        }
    };
}
