/*
 * Shows the friend list in a sticky-header list with a search header, seeding a shared static
 * adapter from the local friend and picture databases and refreshing it from the server each time
 * the fragment resumes. The refresh is a chain of one-shot broadcast receivers. requestPT11_ST01
 * sends the friend-list request, and receiver_PT11_ST2 turns its reply into a profile request for
 * those friends plus the current user. receiver_PT10_ST4 rebuilds the adapter and asks for any
 * picture addresses the picture database lacks, which receiver_PT10_ST72 then stores. Each request
 * registers its reply receiver before sending, each receiver unregisters itself when its reply
 * arrives, and onPause unregisters whatever is still pending.
 */
package com.selvitec.toktoktok.fragment;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvitec.toktoktok.MyProfileViewActivity;
import com.selvitec.toktoktok.ProfileViewActivity;
import com.selvitec.toktoktok.TokTokTokApplication;
import com.selvitec.toktoktok.adapter.FriendListAdapter;
import com.selvitec.toktoktok.database.FriendListDatabaseAdapter;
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
import com.selvitec.toktoktok.packet.pt11.Packet_PT11_ST02;
import com.selvitec.toktoktok2.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 친구 탭(친구 창)
 */
public class Tab0_Fragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Carries the search bar as a header row, so list positions run one ahead of adapter
     * positions.
     */
    private StickyListHeadersListView listView;
    /**
     * Shown during a refresh only when the adapter is empty, and hidden once the profile reply has
     * been applied.
     */
    private ProgressBar progress;
    private TextView titlebar;
    /**
     * The attached activity; every receiver is registered and unregistered through this same
     * context, so both sides must keep using it.
     */
    private Context mContext;
    private AutoCompleteTextView searchEditText;
    /**
     * Static, so it outlives the fragment and its activity. onAttach fills it only the first time,
     * later fragment instances reuse the loaded list, and it also backs the search box.
     */
    public static FriendListAdapter adapter = null;
    
    /**
     * onPause() 혹은 onResume() 되어도 OnAttach() , OnCreate() 는 중복호출 되지 않는다.
     */
    @Override
    public void onAttach(Activity activity)
    {// 초반 생성
        super.onAttach(activity);
        
        // context 초기화
        mContext = activity;
        
        // Skips the database load when an earlier fragment instance already filled the shared
        // adapter, so the cached list is read once while the class stays loaded.
        if (adapter != null) return;
        
        // 사용자 데이터 (친구 리스트) 로드
        ArrayList<PersonDTO> list = FriendListDatabaseAdapter.getInstance(activity).getPerson();
        // 정적 어댑터는 액티비티보다 오래 남으므로 애플리케이션 context 로 만든다
        adapter = new FriendListAdapter(mContext.getApplicationContext());
        
        // The stored friends are copied in and sorted so the list has content before the server
        // reply arrives.
        adapter.getList().addAll(list);
        adapter.sort();
        
        // Fills in the first profile URL for each friend whose last profile index is nonzero and
        // whose address is cached. An empty string from getAddress means no cached address, and
        // those rows stay without a URL until the refresh requests them.
        PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
        for (PersonDTO item : adapter.getList())
        {
            if (item.getProfileIndexArray().length != 0 && item.getLastProfileIndex() != 0)
            {
                String profileUrl = db.getAddress(item.getLastProfileIndex());
                if (!"".equals(profileUrl)) item.setProfileUrls(0, profileUrl);
            }
        }
        // The picture database is opened per use, here and in both receivers, and closed right
        // after the loop rather than kept open.
        db.close();
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {// 레이아웃 Resource 에서 생성
        View view = inflater.inflate(R.layout.fragment_tab0, container, false);
        
        // UI 와 변수 연결
        titlebar = (TextView) view.findViewById(R.id.titlebarText);
        listView = (StickyListHeadersListView) view.findViewById(R.id.listView1);
        progress = (ProgressBar) view.findViewById(R.id.progressBar1);
        
        /*
         *  리스트뷰 스크롤시, 키보드 가리기
         */
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Hides the soft keyboard on any scroll state change. getCurrentFocus is checked
                // first because its window token is needed and it can be null when nothing has
                // focus.
                if (getActivity().getWindow().getCurrentFocus() != null)
                {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
        
        // 타이틀바 글자 수정
        titlebar.setText(R.string.title_tab0);
        
        // 헤더 생성
        listView.addHeaderView(inflater.inflate(R.layout.search_bar, null));
        
        // 리스트 뷰 어댑터 연결
        listView.setAdapter(adapter);
        
        // 리스너 연결
        listView.setOnItemClickListener(this);
        
        // 서치뷰
        searchEditText = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteTextView);
        
        // A zero drop-down height keeps the suggestion popup from showing, while typed text still
        // goes to the adapter's filter, since AutoCompleteTextView filters through its adapter as
        // the text changes.
        searchEditText.setDropDownHeight(0);
        searchEditText.setAdapter(adapter);

        // 타이틀 개수 설정
        if (adapter.isEmpty())
        {
            titlebar.setText(mContext.getString(R.string.title_tab0) + "(" + 0 + ")");
        }
        else
        {
            // Subtracts one because the profile request always appends the current user's own
            // code, so the user is one of the rows; with 6 rows the title ends in (5).
            titlebar.setText(mContext.getString(R.string.title_tab0) + "(" + (adapter.getList().size()  - 1) + ")");
        }
         
        return view;
    }
    
    @Override
    public void onResume()
    {// 화면에 보일때 호출
        super.onResume();
        
        // Clearing the search text on each resume resets any filter left from the previous visit
        // before the list is refreshed.
        searchEditText.setText("");
        
        // 서버에 친구 리스트 요청
        requestPT11_ST01();
        
        // Paired with globalUtil.pause(1) in onPause.
        TokTokTokApplication.globalUtil.resume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // Each unregister gets its own try block because a receiver may already have unregistered
        // itself on reply or never have been registered on this visit. unregisterReceiver throws
        // for a receiver that isn't registered, and one failure must not skip the others.
        try
        {
            mContext.unregisterReceiver(receiver_PT10_ST4);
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
        
        try
        {
            mContext.unregisterReceiver(receiver_PT11_ST2);
        }
        catch (Exception e)
        {
        }
        
        TokTokTokApplication.globalUtil.pause(1);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {// 리스트 뷰 아이템 클릭시 (헤더 뷰 만큼 위치 보정)
        // Shifts by one to skip the search bar header row; tapping the first friend gives position
        // 1, which is read as adapter item 0.
        position--;
        
        // The list includes the signed-in user's own entry, and tapping it opens the own-profile
        // screen. Any other row passes its PersonDTO to ProfileViewActivity under the Item extra.
        if (adapter.getItem(position).getuCode() == TokTokTokApplication.uCode)
        {// 현재 유저가 클릭되었을때
            Intent intent = new Intent(mContext, MyProfileViewActivity.class);
            mContext.startActivity(intent);
        }
        else
        {// 보통의 유저가 클릭되었을때
            Intent intent = new Intent(mContext, ProfileViewActivity.class);
            intent.putExtra("Item", adapter.getItem(position));
            mContext.startActivity(intent);
        }
    }
    
    /**
     * 서버에 친구 리스트 요청
     */
    private void requestPT11_ST01()
    {
        
        // The spinner shows only when there is nothing cached to display; with cached friends the
        // refresh runs without it.
        if (adapter.isEmpty()) progress.setVisibility(View.VISIBLE);
        else progress.setVisibility(View.GONE);
        
        // 소켓 이벤트 리시버 등록
        mContext.registerReceiver(receiver_PT11_ST2, new IntentFilter(Packet_PT11_ST02.ID_STRING));
        
        // 패킷 작성
        InterfacePacketBody packetBody = new Packet_PT11_ST01();
        // The header length is body size plus header size, and the two numbers match the PT and ST
        // numbers in the body class name; every request in this class builds its header this way.
        PacketHeader packetHeader = new PacketHeader(packetBody.getSize() + PacketHeader.SIZE, 11, 1);
        TelepathyPacket packet = new TelepathyPacket(packetHeader, packetBody);
        
        // 패킷 전송
        packet.threadSendSocket(mContext);
    }
    
    /**
     * 서버에 친구들의 정보를 요청
     */
    private void requestPT10_ST03(Integer[] codes)
    {
        // 소켓 이벤트 리시버 등록
        mContext.registerReceiver(receiver_PT10_ST4, new IntentFilter(Packet_PT10_ST04.ID_STRING));
        
        // 패킷 작성
        InterfacePacketBody packetBody = new Packet_PT10_ST03(codes);
        // The body carries the codes gathered by receiver_PT11_ST2, including the current user's
        // own code at the end.
        PacketHeader packetHeader = new PacketHeader(packetBody.getSize() + PacketHeader.SIZE, 10, 3);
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
     * 서버에서 수신된 친구 리스트에 본인을 더해 친구들의 정보를 요청 (PT10_ST03)
     */
    private final BroadcastReceiver receiver_PT11_ST2 = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("receiver_PT11_ST2", "\u0123\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd");
            // 브로드캐스트 해제
            mContext.unregisterReceiver(receiver_PT11_ST2);
            
            // The reply bytes arrive as a byte-array extra keyed by the packet's ID string, the
            // same string used as the action this receiver was registered for.
            byte[] data = intent.getByteArrayExtra(Packet_PT11_ST02.ID_STRING);
            
            // 버퍼링된 패킷 Object 생성
            Packet_PT11_ST02 packet = new Packet_PT11_ST02(data);
            
            // 요청할 유저리스트 생성
            Integer[] codes = new Integer[packet.getNumber() + 1];
            // The array is one longer than the friend count so the current user's code fits at the
            // end; with 3 friends, slots 0 to 2 hold their codes and slot 3 holds the user's
            // uCode.
            for (int i = 0; i < packet.getNumber(); i++)
            {
                codes[i] = packet.getItem(i).getUcode();
            }
            codes[packet.getNumber()] = TokTokTokApplication.uCode;
            
            // Chains the next request, whose receiver is registered inside requestPT10_ST03 before
            // the packet is sent.
            requestPT10_ST03(codes);
        }
    };
    
    /**
     * 서버에서 수신된 FRIEND UserInfo string 을 파싱해 어댑터에 업데이트 <br />
     * 업데이트 이후, 유저의 프로필 사진이 없을경우, PT10_ST71 을 요청
     */
    private final BroadcastReceiver receiver_PT10_ST4 = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("receiver_PT10_ST4", "\ufffd\u067c\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
            // 브로드캐스트 해제
            mContext.unregisterReceiver(receiver_PT10_ST4);
            
            byte[] data = intent.getByteArrayExtra(Packet_PT10_ST04.ID_STRING);
            
            // Object 로 데이터 페키징
            Packet_PT10_ST04 recvPacket_PT10_ST4 = new Packet_PT10_ST04(data);
            
            // 프로필 객체 읽기
            Packet_PT10_ST02[] profiles = recvPacket_PT10_ST4.getProfiles();
            
            // 프로파일 사진 필요 리스트 작성
            HashSet<Integer> set = new HashSet<Integer>();
            
            // After this, the list is cleared and rebuilt from the reply rather than merged, so
            // any friend absent from the reply disappears from the view.
            adapter.setMode(false);
            
            // 리스트 뷰 비우기
            adapter.getList().clear();
            
            // 로컬 데이터베이스 open
            PictureIndexDbAdapter db = new PictureIndexDbAdapter(mContext).open();
            
            // 실제로 보여질 Array
            for (Packet_PT10_ST02 profile : profiles)
            {
                // 읽기
                PersonDTO item = new PersonDTO(profile.getUcode(), profile.getGender(), profile.getAge(),
                        profile.getProfileIndexs(), profile.getName(), profile.getStateMsg(),
                        profile.getIntroMsg(), profile.isFriend(), profile.isBlock());
                
                // 프로필 url 을 내부데이터베이스에서 읽기
                if (item.getProfileIndexArray().length != 0 && item.getLastProfileIndex() != 0)
                {// 프로파일 사진이 있는 경우
                    // Missing addresses go into a set, so a picture index shared by several rows
                    // is requested only once, while addresses found locally are applied right
                    // away.
                    String profileUrl = db.getAddress(item.getLastProfileIndex());
                    if ("".equals(profileUrl))
                    {// db 에서 사진 URL 을 찾지 못한 경우
                        set.add(item.getLastProfileIndex());
                    }
                    else
                    {// db 에서 사진 URL 을 찾은 경우
                        item.setProfileUrls(0, profileUrl);
                    }
                }
                
                // 할당
                adapter.getList().add(item);
            }
            
            // 정렬
            adapter.sort();
            
            // 사용자 DB 닫기
            db.close();
            
            // 뷰 업데이트
            adapter.notifyDataSetChanged();
            // Recomputed after the rebuild with the same minus-one rule as onCreateView.
            titlebar.setText(mContext.getString(R.string.title_tab0) + "(" + (adapter.getList().size() - 1) + ")");
            
            // 로딩 바 제거
            progress.setVisibility(View.GONE);
            
            // 프로필 URL이 필요한 경우, 다시 요청
            if (set.size() != 0) requestPT10_ST71(set.toArray(new Integer[0]));
            
            // 별도 쓰레드로 로컬 데이터베이스에 업데이트 (목록은 UI 쓰레드에서 복사)
            final PersonDTO[] persons = adapter.getOriginalList().toArray(new PersonDTO[0]);
            // The write runs off the UI thread. The array snapshot taken just before means later
            // UI-thread changes to the adapter's list don't alter what the thread writes.
            new Thread()
            {
                @Override
                public void run()
                {
                    FriendListDatabaseAdapter db = FriendListDatabaseAdapter.getInstance(mContext);
                    db.putPerson(persons);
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
            
            // Addresses are saved to the picture database first, so later loads in onAttach and
            // receiver_PT10_ST4 find them locally and don't request them again.
            for (int i = 0; i < profiles.length; i++)
                db.insert(profiles[i].getIndex(), profiles[i].getFileName());
            
            // 실제 URL을 어댑터에 등록 (프로필 사진)
            for (int i = 0; i < profiles.length; i++)
            {
                // Every returned picture is matched against every adapter row by last profile
                // index, so several friends sharing one index all receive the address.
                for (int j = 0; j < adapter.getCount(); j++)
                {
                    if (adapter.getItem(j).getLastProfileIndex() == profiles[i].getIndex())
                        adapter.getItem(j).setProfileUrls(0, profiles[i].getFileName());
                }
            }
            
            // 데이터 베이스 닫기
            db.close();
            
            // 뷰 업데이트
            adapter.notifyDataSetChanged();
        }
    };
    
    
}
